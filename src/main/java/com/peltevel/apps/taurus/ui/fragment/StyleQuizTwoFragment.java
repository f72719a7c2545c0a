/*
 * Shows a grid of brands for one quiz step; the brands are loaded from the server for a style id.
 * The user must pick between three and ten, and Next writes the picked brand ids, comma-joined,
 * into q2 of the parent's QuizResult before moving the pager. The selection lives in three places
 * kept in step by the click handler: grid positions in mBrands, brand ids in mSelectedBrandsId,
 * and the isClick flag of each item in branItems. These are fields rather than view state, so they
 * survive view recreation and onInitView reuses them.
 */
package com.peltevel.apps.taurus.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.adapter.StyleGridAdapter;
import com.peltevel.apps.taurus.entity.Brand;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.SettingStyleItem;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.util.DialogUtil;
import com.peltevel.apps.taurus.util.QuizHelper;
import com.peltevel.apps.view.MyGridView;
import com.peltevel.apps.view.MyViewPage;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StyleQuizTwoFragment extends StyleQuizXBaseFragment implements View.OnClickListener {
	private ViewGroup mQuizTwo;
	private MyGridView mBrandGrid;
	private ProgressBar mBrandBar;
	private StyleGridAdapter mBrandAdapter;
	private Button btn;
	/**
	 * Picked grid positions; only its size gates the three-to-ten rule.
	 */
	private ArrayList<Integer> mBrands = new ArrayList<Integer>();
	private TextView mTitleName;
	private ImageView mBackBtn;
	private StyleQuizFragment mQuizFragment;
	private MyViewPage mViewPage;
	/**
	 * Backing list handed to the adapter; updateBrandGridView empties and refills it in place, so
	 * the adapter keeps the same list.
	 */
	private List<SettingStyleItem> branItems;
	/**
	 * Brand ids parsed from each cell's tag text, in tap order; this, not mBrands, is what gets
	 * saved.
	 */
	private List<Integer> mSelectedBrandsId;
	private String mChooseBrands;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_style_test2:
			// Fewer than three picks only shows a hint and leaves the page and answer unchanged.
			if (mBrands.size() < 3) {
				DialogUtil.buildAlertDialog(mContext,
			    		mContext.getString(R.string.atleast_choose_three_brands), 
			    		mContext.getString(R.string.choose_i_konw), null).show();
			} else {
				// The first-time path has one page fewer, so targets are one lower than on the
				// repeat path: 2 versus 3 for Next, and 0 versus 1 for back.
				if (mQuizFragment.从没做过测试()) {
					mViewPage.setCurrentItem(2, true);
					TrackHelper.track(mContext, TaurusTrackEvent._207_首次风格测试品牌选择);
				} else {
					mViewPage.setCurrentItem(3, true);
					TrackHelper.track(mContext, TaurusTrackEvent._211_风格测试品牌选择);
				}
				
				// For example, picked ids 12, 7 and 30 become "12,7,30".
				mChooseBrands = StringUtils.join(mSelectedBrandsId, ",");
				mQuizFragment.getqResult().q2 = mChooseBrands;
				mQuizFragment.updateThreeFragmentUI();
			}
			break;
		case R.id.title_back:
			if (mQuizFragment.从没做过测试()) {
				mViewPage.setCurrentItem(0, true);
			} else {
				mViewPage.setCurrentItem(1, true);
			}
			TrackHelper.track(mContext, TaurusTrackEvent._05_点击返回, Pages.风格测试品牌选择);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mBrandAdapter != null) {
			mBrandAdapter.recycleBitmap();
		}
	}

	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mQuizTwo = (ViewGroup) inflater.inflate(R.layout.style_test2, container, false);
		mBrandGrid = (MyGridView) mQuizTwo.findViewById(R.id.test2_grid);
		btn = (Button) mQuizTwo.findViewById(R.id.btn_style_test2);
		mBrandBar = (ProgressBar) mQuizTwo.findViewById(R.id.brand_progressBar);
		// A non-null list means the view is being rebuilt after an earlier load, so the grid and
		// button are shown and the spinner hidden at once instead of waiting for a load.
		if (branItems == null) {
			branItems = new ArrayList<SettingStyleItem>();
		} else {
			mBrandGrid.setVisibility(View.VISIBLE);
			btn.setVisibility(View.VISIBLE);
			mBrandBar.setVisibility(View.GONE);
		}
		// Kept across view recreation, like branItems and mBrands, so picked ids stay in step.
		if (mSelectedBrandsId == null) {
			mSelectedBrandsId = new ArrayList<Integer>();
		}
		mTitleName = (TextView) mQuizTwo.findViewById(R.id.title_name);
		mBackBtn = (ImageView) mQuizTwo.findViewById(R.id.title_back);
		mQuizFragment = mOnStyleQuizXFragmentListener.styleQuizFragmentWraper();
		mViewPage = mQuizFragment.getmViewPage();
		return mQuizTwo;
	}

	@Override
	protected void onInitViewAttribute(Bundle savedInstanceState) {
		mBackBtn.setImageResource(R.drawable.btn_back);
		mBackBtn.setOnClickListener(this);
		mTitleName.setText(getString(R.string.style_test_title));
		mBrandAdapter = new StyleGridAdapter(mContext, StyleQuizTwoFragment.this, mBrandGrid, R.layout.style_test2_item, (ArrayList<SettingStyleItem>)branItems, false);
		mBrandGrid.setAdapter(mBrandAdapter);
		
		mBrandGrid.setSelector(new ColorDrawable(0));
		mBrandGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> preant, View view, int position, long id) {
				// Up to ten picks a tap toggles; at ten, only deselecting works and a new tap
				// shows atmost_choose_ten_brands.
				if (mBrands.size() < 10) {
					if (mBrands.contains(position)) {
						view.findViewById(R.id.broad).setVisibility(View.GONE);
						mBrands.remove((Integer)position);
						// Removes by value through an Integer object. The tag's text must be a
						// String holding a number, or the cast or the parse throws.
						mSelectedBrandsId.remove(Integer.valueOf((String)((TextView)view.findViewById(R.id.tag)).getText()));
						branItems.get(position).isClick = false;
					} else {
						view.findViewById(R.id.broad).setVisibility(View.VISIBLE);
						mBrands.add(position);
						mSelectedBrandsId.add(Integer.valueOf((String)((TextView)view.findViewById(R.id.tag)).getText()));
						// Keeps the item's isClick flag matching its membership in mBrands.
						branItems.get(position).isClick = true;
					}
				} else {
					if (mBrands.contains(position)) {
						view.findViewById(R.id.broad).setVisibility(View.GONE);
						mBrands.remove((Integer)position);
						mSelectedBrandsId.remove(Integer.valueOf((String)((TextView)view.findViewById(R.id.tag)).getText()));
						branItems.get(position).isClick = false;
					} else {
						DialogUtil.buildAlertDialog(mContext,
			    		mContext.getString(R.string.atmost_choose_ten_brands), 
			    		mContext.getString(R.string.choose_i_konw), null).show();
					}
				}
			}
		});
		
		btn.setOnClickListener(this);
	}
	
	/**
	 * onPreExecute empties the list on the UI thread, doInBackground fetches brands for styleId
	 * off it, and onPostExecute builds one item per brand and shows the grid. The two selection
	 * lists are cleared right after execute() returns, before any result arrives.
	 */
	public void updateBrandGridView(int styleId) {
		mBrandBar.setVisibility(View.VISIBLE);
		btn.setVisibility(View.GONE);
		new AsyncTask<Integer, Void, List<Brand>>(){
			@Override
			protected List<Brand> doInBackground(Integer... params) {
				return ServerHelper.getQuizBrands(params[0]);
			}

			@Override
			protected void onPostExecute(List<Brand> result) {
				for (int i = 0; i < result.size(); i++) {
					SettingStyleItem settingItem = new SettingStyleItem();
					settingItem.imageId = QuizHelper.getResourceIdByBrandId(result.get(i).id);
					// The brand id is carried as text; for example, id 42 becomes "42".
					settingItem.styleName = "" + result.get(i).id;
					settingItem.isClick = false;
					branItems.add(settingItem);
				}
				mBrandAdapter.notifyDataSetChanged();
				btn.setVisibility(View.VISIBLE);
				mBrandBar.setVisibility(View.GONE);
			}

			@Override
			protected void onPreExecute() {
				// The list is emptied and the adapter notified before its bitmaps are recycled, so
				// the grid has no items left that use them.
				branItems.clear();
				mBrandAdapter.notifyDataSetChanged();
				mBrandAdapter.recycleBitmap();
			}
		}.execute(styleId);
		
		mBrands.clear();		
		mSelectedBrandsId.clear();
		
	}
	
}
