/*
 * Shows two collection pages in a ViewPager under a title bar with two tab labels and two
 * underline views. onInitView finds the views, and onInitViewAttribute then builds the keywords
 * and items fragments, gives them to a SimpleFragmentPagerAdapter on getFragmentManager(), and
 * wires the click and page-change handlers. Tapping a tab moves the pager. Selecting a page swaps
 * which underline is visible, and selecting the items page also asks that fragment to request its
 * data. The back icon toggles the host's left view and tracks the page shown, and onDestroyView
 * takes the page fragments back out of the manager.
 */
package com.peltevel.apps.taurus.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.adapter.SimpleFragmentPagerAdapter;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.ui.HomePageActivity;

import java.util.ArrayList;

public class CollectionsTabHostFragment extends BaseFragment implements
		View.OnClickListener {
	private ImageView mBackIV;// 顶部Banner的返回按钮
	private TextView mTitleTV;// 标题
	private TextView mTabTV1;// 导航tab的左按钮
	private TextView mTabTV2;// 导航tab的右按钮
	/**
	 * line2 underlines the first tab and line3 the second; onPageSelected keeps exactly one of
	 * them visible.
	 */
	private View line2 = null;
	private View line3 = null;
	private ViewPager mCollectionsViewpager;

	private CollectionsKeywordsFragment mCollectionsKeywordsFragment;
	private CollectionsItemsFragment mCollectionsItemsFragment;
	/**
	 * List order fixes the pager positions: 0 is the keywords fragment and 1 the items fragment,
	 * the same indices the click and page-change switches test.
	 */
	private ArrayList<Fragment> mFragmentList;
	private SimpleFragmentPagerAdapter mPagerAdapter;

	public static CollectionsTabHostFragment newInstance() {
		CollectionsTabHostFragment collectionsTabHostFragment = new CollectionsTabHostFragment();
		return collectionsTabHostFragment;
	}

	/**
	 * Null until onInitView has run.
	 */
	public ViewPager getCollectionsViewpager() {
		return mCollectionsViewpager;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The cast requires the host activity to be a HomePageActivity.
		case R.id.title_back:
			((HomePageActivity) mContext).toggleLeftView();
			// If the current item is neither 0 nor 1, page stays null and track receives null.
			Pages page = null;
			switch (mCollectionsViewpager.getCurrentItem()) {
			case 0:
				page = Pages.我的收藏页面穿衣日志;
				break;
			case 1:
				page = Pages.我的收藏页面欲望清单;
				break;
			default:
				break;
			}
			TrackHelper.track(mContext, TaurusTrackEvent._02_点击菜单按钮, page);
			break;

		case R.id.collections_tabhost_tab1:
			mCollectionsViewpager.setCurrentItem(0);
			break;
		case R.id.collections_tabhost_tab2:
			mCollectionsViewpager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The pages were given to the adapter through getFragmentManager(), so they are added to
		// that manager rather than owned by this view. Each one still added is removed here, and
		// the step is skipped while the activity is finishing.
		if (!mContext.isFinishing()) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			for (Fragment fragment : mFragmentList) {
				if (fragment != null && fragment.isAdded()) {
					ft.remove(fragment);
				}
			}
			// onDestroyView can run after the activity saved its state, where a plain commit()
			// would throw IllegalStateException.
			ft.commitAllowingStateLoss();
		}
	}

	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		View contentView = inflater.inflate(R.layout.collections_tabhost,
				container, false);
		mBackIV = (ImageView) contentView.findViewById(R.id.title_back);
		mTitleTV = (TextView) contentView.findViewById(R.id.title_name);
		mTabTV1 = (TextView) contentView.findViewById(R.id.collections_tabhost_tab1);
		mTabTV2 = (TextView) contentView.findViewById(R.id.collections_tabhost_tab2);
		line2 = contentView.findViewById(R.id.collections_tab_bottom_horizontal_line1);
		line3 = contentView.findViewById(R.id.collections_tab_bottom_horizontal_line2);
		mCollectionsViewpager = (ViewPager) contentView.findViewById(R.id.collections_tabhost_viewpager);
		return contentView;
	}

	@Override
	protected void onInitViewAttribute(Bundle bundle) {
		super.onInitViewAttribute(bundle);
		mTitleTV.setText(mContext.getString(R.string.collections));
		mBackIV.setOnClickListener(this);
		mTabTV1.setOnClickListener(this);
		mTabTV2.setOnClickListener(this);

		// New page fragments are created each time the view is initialised, so mFragmentList
		// always holds the current pair.
		mCollectionsKeywordsFragment = CollectionsKeywordsFragment
				.newInstance();
		mCollectionsItemsFragment = CollectionsItemsFragment.newInstance();

		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(mCollectionsKeywordsFragment);
		mFragmentList.add(mCollectionsItemsFragment);

		mPagerAdapter = new SimpleFragmentPagerAdapter(getFragmentManager(),
				mFragmentList);
		mCollectionsViewpager.setAdapter(mPagerAdapter);
		mCollectionsViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				switch (index) {
				case 0:
					line2.setVisibility(View.VISIBLE);
					line3.setVisibility(View.INVISIBLE);
					break;
				case 1:
					line2.setVisibility(View.INVISIBLE);
					line3.setVisibility(View.VISIBLE);
					// Only the second page triggers a request on selection; the first page loads
					// without one.
					mCollectionsItemsFragment.doPageSelectedToRequest();
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Opens on the keywords page.
		mCollectionsViewpager.setCurrentItem(0);

	}
}
