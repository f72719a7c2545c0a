/*
 * Hosts the two "my collections" pages in a ViewPager: page 0 is CollectionsKeywordsFragment and
 * page 1 is CollectionsItemsFragment. onInitView finds the title, tab and pager views, and
 * onInitViewAttribute builds both fragments and the pager adapter. A page-change listener moves
 * the tab underline and asks the items fragment to request its data when page 1 is selected. Tab
 * clicks switch pages, record tracking events and report the page to HomePageActivity.
 * onDestroyView removes both child fragments from the fragment manager that the adapter uses.
 */
package com.peltevel.apps.taurus.component.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.adapter.SimpleFragmentStatePagerAdapter;
import com.peltevel.apps.entity.TrackEvent;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.TrackPages;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 我的收藏Tab页
 * 
 */
public class CollectionsTabHostFragment extends BaseFragment implements View.OnClickListener,CollectionsItemsFragment.GetTabHostFragmentListener {

	private ImageView mBackIV;
	private TextView mTitleTV;
	private TextView mTabTV1;
	private TextView mTabTV2;
	private View mTabBottomLine1;
	private View mTabBottomLine2;
	private ViewPager mCollectionsViewpager;
	/**
	 * List order is page order: index 0 is the keywords page and index 1 is the items page.
	 */
	private List<BaseFragment> mFragmentList;
	private SimpleFragmentStatePagerAdapter<BaseFragment> mPagerAdapter;
	private CollectionsKeywordsFragment mCollectionsKeywordsFragment;
	private CollectionsItemsFragment mCollectionsItemsFragment;
	/**
	 * When non-zero, the next onResume tracks the wish-list page instead of the diary page and
	 * then resets this to 0.
	 */
	private int cachePagePosition = 0;

	public static CollectionsTabHostFragment newInstance() {
		return new CollectionsTabHostFragment();
	}
	
	public ViewPager getCollectionsViewpager() {
		return mCollectionsViewpager;
	}

	@Override
	public CollectionsTabHostFragment getTabhostFragmentWraper() {
		return this ;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collections_tabhost_tab1:
			mCollectionsViewpager.setCurrentItem(0);
			TrackHelper.track(mContext, TrackEvent._999_页面跳转, TrackPages. _21501_我的收藏页面穿衣日志);
			((HomePageActivity)mContext).setWhichPage(9);

			break;

		case R.id.collections_tabhost_tab2:
			mCollectionsViewpager.setCurrentItem(1);
			TrackHelper.track(mContext, TrackEvent._999_页面跳转, TrackPages. _21502_我的收藏页面欲望清单);
			((HomePageActivity)mContext).setWhichPage(10);

			break;
		// Toggles the side menu and tracks the click against the page now shown; currentPages
		// stays null for any index other than 0 or 1.
		case R.id.title_back:
			( (HomePageActivity) mContext ).toggleLeftView();
			Pages currentPages = null ;
			switch (mCollectionsViewpager.getCurrentItem()) {
			case 0:
				currentPages = Pages.我的收藏页面穿衣日志;
				break;
			case 1:
				currentPages = Pages.我的收藏页面欲望清单;
				break;
			}
			TrackHelper.track(mContext, TaurusTrackEvent._02_点击菜单按钮, currentPages);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter was built on getFragmentManager() rather than a child manager, so its
		// fragments are removed here by hand. commitAllowingStateLoss avoids an exception if state
		// has already been saved.
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		for (BaseFragment fm : mFragmentList) {
			if (fm != null) {
				fm.setRetainInstance(false);
				fragmentTransaction.remove(fm);
			}
		}
		fragmentTransaction.commitAllowingStateLoss();

	}

	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View collectionsTabHostLayout = inflater.inflate(R.layout.collections_tabhost, container, false);
		mBackIV = (ImageView) collectionsTabHostLayout.findViewById(R.id.title_back);
		mTitleTV = (TextView) collectionsTabHostLayout.findViewById(R.id.title_name);
		mTabTV1 = (TextView) collectionsTabHostLayout.findViewById(R.id.collections_tabhost_tab1);
		mTabTV2 = (TextView) collectionsTabHostLayout.findViewById(R.id.collections_tabhost_tab2);
		mTabBottomLine1 = collectionsTabHostLayout.findViewById(R.id.collections_tab_bottom_horizontal_line1);
		mTabBottomLine2 = collectionsTabHostLayout.findViewById(R.id.collections_tab_bottom_horizontal_line2);
		mCollectionsViewpager = (ViewPager) collectionsTabHostLayout.findViewById(R.id.collections_tabhost_viewpager);
		return collectionsTabHostLayout;
	}

	@Override
	protected void onInitViewAttribute(Bundle savedInstanceState) {
		super.onInitViewAttribute(savedInstanceState);
		mTitleTV.setText(mContext.getString(R.string.my_collections));
		mBackIV.setOnClickListener(this);
		mTabTV1.setOnClickListener(this);
		mTabTV2.setOnClickListener(this);
		
		mCollectionsKeywordsFragment = CollectionsKeywordsFragment.newInstance();
		mCollectionsItemsFragment = CollectionsItemsFragment.newInstance();
		// Set before the pager creates the fragment, so the items page can call back into this
		// host.
		mCollectionsItemsFragment.setGetTabHostFragmentListener(this);
		mFragmentList = new ArrayList<BaseFragment>();
		mFragmentList.add(mCollectionsKeywordsFragment);
		mFragmentList.add(mCollectionsItemsFragment);
		mPagerAdapter = new SimpleFragmentStatePagerAdapter<BaseFragment>(getFragmentManager(), mFragmentList);
		mCollectionsViewpager.setAdapter(mPagerAdapter);
		mCollectionsViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int index) {
				switch (index) {
				case 0:
					mTabBottomLine1.setVisibility(View.VISIBLE);
					mTabBottomLine2.setVisibility(View.INVISIBLE);
					break;

				case 1:
					mTabBottomLine1.setVisibility(View.INVISIBLE);
					mTabBottomLine2.setVisibility(View.VISIBLE);
					mCollectionsItemsFragment.doPageSelectedToRequest();
					break;
				}
			}
		});
		mCollectionsViewpager.setCurrentItem(0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// With the default 0 this tracks the diary page and reports page 9; otherwise it tracks
		// the wish-list page once and clears the flag.
		if (cachePagePosition == 0) {
			TrackHelper.track(mContext, TrackEvent._999_页面跳转, TrackPages. _21501_我的收藏页面穿衣日志 );
			((HomePageActivity)mContext).setWhichPage( 9 );
		} else {
			cachePagePosition = 0;
			TrackHelper.track(mContext, TrackEvent._999_页面跳转, TrackPages. _21502_我的收藏页面欲望清单 );
		}
	}
	
	/**
	 * Called from outside to make the next onResume track the wish-list page.
	 */
	public void setCachePagePosition(int cachePagePosition) {
		this.cachePagePosition = cachePagePosition;
	}

}
