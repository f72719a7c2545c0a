/*
 * Shows the first quiz question as a grid of five styles and records the chosen style in the
 * host's shared QuizResult. The items are built once from three parallel arrays. A tap marks that
 * item, moves the host pager to the second question and tells the host to refresh that page with
 * the tapped position. The host later calls back to clear or re-bind the selection, and the
 * adapter's bitmaps are recycled when the view is destroyed.
 */
package com.peltevel.apps.taurus.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.adapter.StyleGridAdapter;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.SettingStyleItem;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.ui.HomePageActivity;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.view.MyGridView;
import com.peltevel.apps.view.MyViewPage;

import java.util.ArrayList;
import java.util.List;

public class StyleQuizOneFragment extends StyleQuizXBaseFragment implements View.OnClickListener{
	
	
	private ViewGroup mQuizOne;
	private MyGridView mStyleGrid;
	private TextView   mTitleName;
	private ImageView  mBackBtn;
	
	private StyleQuizFragment mQuizFragment;
	
	private MyViewPage mViewPage;
	
	private List<SettingStyleItem> styleItems;
	private StyleGridAdapter   styleAdapter;
	
	private int[] mStyleNameId = new int[] {
			R.string.business_style, 
			R.string.commuting_style, 
			R.string.fashion_style, 
			R.string.relaxation_style, 
			R.string.individuality_style
	};
	
	private int[] mStyleImage = new int[] {
		R.drawable.question_pic1,
		R.drawable.question_pic2,
		R.drawable.question_pic3,
		R.drawable.question_pic4,
		R.drawable.question_pic5
	};
	
	//与上面各风格一一对应的风格Id
	private int[] ids = {0, 4, 2, 1, 3};
	/**
	 * Appends one item per name id to styleItems, reading the image and id arrays at the same
	 * index, so both must be at least as long as nameIds and styleItems must already exist. For
	 * example, index 1 gets commuting_style, the second picture and id 4.
	 */
	private List<SettingStyleItem> getStyleData(int[] nameIds, int[] imageIds, int[] id) {
		
		SettingStyleItem item;
		for (int i = 0; i < nameIds.length; i++) {
			item = new SettingStyleItem();
			item.imageId = imageIds[i];
			item.styleName = getString(nameIds[i]);
			item.isClick = false;
			item.id = id[i];
			styleItems.add(item);
		}
		
		return styleItems;
	}
	
	public static StyleQuizOneFragment newInstance() {
		StyleQuizOneFragment styleQuizOneFragment = new StyleQuizOneFragment();
		return styleQuizOneFragment;
	}
	
	/**
	 * Acts only once the grid has an adapter; during a first quiz it binds a fresh adapter over
	 * the same items, otherwise it just notifies the current one.
	 */
	public void againNotifyStyleAdapter() {
		if (mStyleGrid.getAdapter() != null) {
			if (mQuizFragment.从没做过测试()) {
				styleAdapter = new StyleGridAdapter(mContext, this, mStyleGrid, R.layout.style_test1_item, (ArrayList<SettingStyleItem>) styleItems, true);
				mStyleGrid.setAdapter(styleAdapter);
				styleAdapter.notifyDataSetChanged();
			} else {
				BaseAdapter adapter = (BaseAdapter)mStyleGrid.getAdapter();
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_back:
			// During a first quiz, back toggles the activity's left view; otherwise it returns to
			// the restart page at index 0.
			if (mQuizFragment.从没做过测试()) {
				((HomePageActivity)mContext).toggleLeftView();
			} else {
				mViewPage.setCurrentItem(0, true);
			}
		
			TrackHelper.track(mContext, TaurusTrackEvent._05_点击返回, Pages.风格测试着装状态);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mQuizOne = (ViewGroup) inflater.inflate(R.layout.style_test1, container, false);
		
		mStyleGrid = (MyGridView) mQuizOne.findViewById(R.id.test1_grid);
		// Built only once per fragment instance, so a recreated view keeps the earlier selections
		// instead of gaining a second set of five items.
		if (null == styleItems) {
			styleItems = new ArrayList<SettingStyleItem>();
			styleItems = getStyleData(mStyleNameId, mStyleImage, ids);
		}
		
		mTitleName = (TextView) mQuizOne.findViewById(R.id.title_name);
		mBackBtn   = (ImageView) mQuizOne.findViewById(R.id.title_back);
		
		// The host must set the listener before this view is created; the pager comes from the
		// host rather than from this layout.
		mQuizFragment = mOnStyleQuizXFragmentListener.styleQuizFragmentWraper();
		mViewPage = mQuizFragment.getmViewPage();
		
		return mQuizOne;
	}
	

	@Override
	protected void onInitViewAttribute(Bundle savedInstanceState) {
		mTitleName.setText(getString(R.string.style_test_title));
		
		if (mQuizFragment.从没做过测试()) {
			mBackBtn.setVisibility(View.GONE);
		} else {
			mBackBtn.setImageResource(R.drawable.btn_back);
			mBackBtn.setOnClickListener(this);
			mBackBtn.setVisibility(View.VISIBLE);
		}
		
		styleAdapter = new StyleGridAdapter(mContext, this, mStyleGrid, R.layout.style_test1_item, (ArrayList<SettingStyleItem>) styleItems, true);
		mStyleGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mStyleGrid.setAdapter(styleAdapter);
		mStyleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// Afterwards only the tapped item has isClick set.
					for (int i = 0; i < styleItems.size(); i++) {
						if (i == position) {
							styleItems.get(i).isClick = true;
						} else {
							styleItems.get(i).isClick = false;
						}
					}
					
					// The second question is at index 1 in a first quiz and at 2 when the restart
					// page occupies 0.
					if (mQuizFragment.从没做过测试()) {
						mViewPage.setCurrentItem(1, true);
						TrackHelper.track(mContext, TaurusTrackEvent._206_首次风格测试着装状态);
					} else {
						mViewPage.setCurrentItem(2, true);
						TrackHelper.track(mContext, TaurusTrackEvent._210_风格测试着装状态);
					}
					
					// q1 holds the mapped id, not the position: tapping position 3 stores "1",
					// while the brand page below receives 3.
					mQuizFragment.getqResult().q1 = String.valueOf(styleItems.get(position).id);
					Logger.d("Taurus", "风格测试第一题选择的是==" + styleItems.get(position).styleName + ",id==" + styleItems.get(position).id);
					
					//通知二级品牌Fragment更新；
					mQuizFragment.updateTwoFragmentUI(position);
				}
		        
			});
	}
	
	
	/**
	 * Clears every selection and redraws the grid, but only once the grid has an adapter.
	 */
	public void updateStyleGridView() {
		if (mStyleGrid.getAdapter() != null) {
			for (int i = 0; i < styleItems.size(); i++) {
				if (styleItems.get(i).isClick) {
					styleItems.get(i).isClick = false;
				}
			}
			
			styleAdapter.notifyDataSetChanged();
		}
	}
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		if (null != styleAdapter) {
			styleAdapter.recycleBitmap();
		}
	}
}
