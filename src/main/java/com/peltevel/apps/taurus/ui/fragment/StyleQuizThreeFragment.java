/*
 * Shows a grid of twelve colour swatches for one step of the style quiz and lets the user toggle
 * up to four of them. On Next, the picked grid positions are joined into a comma string in the
 * shared QuizResult and the pager moves forward. The parent StyleQuizFragment is reached through
 * the listener held by the base class. In onInitView it supplies the pager and the QuizResult, so
 * that listener must be set before the view is built. updateColorGridView empties and refills the
 * grid and drops the selection, and onDestroyView frees the adapter's bitmaps.
 */
package com.peltevel.apps.taurus.ui.fragment;

import android.graphics.drawable.ColorDrawable;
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
import com.peltevel.apps.taurus.adapter.StyleTestAdapter;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.QuizResult;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.util.DialogUtil;
import com.peltevel.apps.view.MyGridView;
import com.peltevel.apps.view.MyViewPage;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StyleQuizThreeFragment extends StyleQuizXBaseFragment implements View.OnClickListener{	
	private ViewGroup mQuizThree;
	private MyGridView mColorGrid;
	private ProgressBar mColorBar;
	private List<Integer> mColorsList;
	private StyleTestAdapter mColorAdapter;
	/**
	 * The order fixes what a grid position means: position 0 is red and position 11 is silvery,
	 * and those positions are what get stored as the answer.
	 */
	private int[] mColorsImage = {R.drawable.red, R.drawable.orange, R.drawable.yellow, R.drawable.green, 
			R.drawable.blue, R.drawable.purple, R.drawable.black, R.drawable.nude, R.drawable.white,
			R.drawable.pink, R.drawable.gold, R.drawable.silvery};
	/**
	 * Holds selected grid positions, not drawable ids, in tap order. The click handler keeps it at
	 * four entries or fewer.
	 */
	private ArrayList<Integer> colors = new ArrayList<Integer>();
	private Button btnNext;
	private TextView mTitleName;
	private ImageView mBackBtn;
	private StyleQuizFragment mQuizFragment;
	private MyViewPage mViewPage;
	private QuizResult qResult;
	private String mChooseColors;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.color_btn_next:
			// Next does nothing but show a hint until at least one colour is picked.
			if (colors.size() == 0) {
				DialogUtil.buildAlertDialog(mContext,
		    		mContext.getString(R.string.atleast_choose_one), 
		    		mContext.getString(R.string.choose_i_konw), null).show();
			} else {
				// The first-time path has one page fewer, so every target index is one lower than
				// on the repeat path: 3 versus 4 here, and 1 versus 2 for back.
				if (mQuizFragment.从没做过测试()) {
					mViewPage.setCurrentItem(3, true);
					TrackHelper.track(mContext, TaurusTrackEvent._208_首次风格测试颜色选择);
				} else {
					mViewPage.setCurrentItem(4, true);
					TrackHelper.track(mContext, TaurusTrackEvent._212_风格测试颜色选择);
				}
				// For example, tapping positions 2, 0 and 5 gives "2,0,5", kept in tap order and
				// not sorted.
				mChooseColors = StringUtils.join(colors, ",");
				qResult.q3 = mChooseColors;
				mQuizFragment.updateResultFragmentUI(qResult, colors);
			}
			break;

		case R.id.title_back:
			if (mQuizFragment.从没做过测试()) {
				mViewPage.setCurrentItem(1, true);
			} else {
				mViewPage.setCurrentItem(2, true);
			}
			TrackHelper.track(mContext, TaurusTrackEvent._05_点击返回, Pages.风格测试颜色选择);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mColorAdapter != null) {
			// Null when the view was never set up through onInitViewAttribute.
			mColorAdapter.recycleBitmap();
		}
	}

	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		mQuizThree = (ViewGroup) inflater.inflate(R.layout.style_test3, container, false);
		mColorGrid = (MyGridView) mQuizThree.findViewById(R.id.test3_grid);
		btnNext = (Button) mQuizThree.findViewById(R.id.color_btn_next);
		mTitleName = (TextView) mQuizThree.findViewById(R.id.title_name);
		mBackBtn = (ImageView) mQuizThree.findViewById(R.id.title_back);
		mColorsList = new ArrayList<Integer>();
		mColorBar = (ProgressBar) mQuizThree.findViewById(R.id.color_progressBar);
		// Throws if setOnStyleQuizFragmentListener was not called before the view was created.
		mQuizFragment = mOnStyleQuizXFragmentListener.styleQuizFragmentWraper();
		mViewPage = mQuizFragment.getmViewPage();
		qResult = mQuizFragment.getqResult();
		return mQuizThree;
	}

	@Override
	protected void onInitViewAttribute(Bundle savedInstanceState) {
		mBackBtn.setImageResource(R.drawable.btn_back);
		mBackBtn.setOnClickListener(this);
		mTitleName.setText(getString(R.string.style_test_title));
		for (int i = 0; i < mColorsImage.length; i++) {
			mColorsList.add(mColorsImage[i]);
		}
		
		mColorAdapter = new StyleTestAdapter(mContext, mColorsList, R.layout.style_test3_item, StyleQuizThreeFragment.this, mColorGrid);		
		mColorGrid.setAdapter(mColorAdapter);
		
		// A transparent selector hides the default press highlight; selection is shown only
		// through each cell's R.id.broad overlay.
		mColorGrid.setSelector(new ColorDrawable(0)); 
		mColorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> preant, View view, int position, long id) {
				// Below four picks, a tap toggles the cell. At four picks, a tap on a picked cell
				// still removes it, and a tap on a new cell only shows choose_more_four. For
				// example, with 1, 3, 5 and 7 picked, tapping 3 removes it and tapping 9 shows the
				// dialog.
				if (colors.size() < 4) {
					if (colors.contains(position)) {
						view.findViewById(R.id.broad).setVisibility(View.GONE);
						// The cast makes this remove(Object), which removes by value; remove(3) on
						// an int would instead drop the element at index 3.
						colors.remove((Integer)position);
					} else {
						view.findViewById(R.id.broad).setVisibility(View.VISIBLE);
						colors.add(position);
					}
				} else {
					if (colors.contains(position)) {
						view.findViewById(R.id.broad).setVisibility(View.GONE);
						colors.remove((Integer)position);
					} else {
						DialogUtil.buildAlertDialog(mContext,
		    		    		mContext.getString(R.string.choose_more_four), 
		    		    		mContext.getString(R.string.choose_i_konw), null).show();
					}
				}
			}
		});
		
		btnNext.setOnClickListener(this);
	}
	
	/**
	 * Clears the list, notifies the adapter and recycles bitmaps, then refills after 100 ms.
	 * During that gap the progress bar shows and Next is hidden, so Next cannot be pressed on an
	 * empty grid.
	 */
	public void updateColorGridView() {
		mColorBar.setVisibility(View.VISIBLE);
		btnNext.setVisibility(View.GONE);
		mColorsList.clear();
		mColorAdapter.notifyDataSetChanged();
		mColorAdapter.recycleBitmap();
		mColorGrid.postDelayed(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < mColorsImage.length; i++) {
					mColorsList.add(mColorsImage[i]);
				}
				mColorBar.setVisibility(View.GONE);
				mColorAdapter.notifyDataSetChanged();
				btnNext.setVisibility(View.VISIBLE);									
			}
		}, 100);
		// Runs at once, before the delayed refill, so the old selection is gone as soon as this
		// method returns.
		colors.clear();
	}
}
