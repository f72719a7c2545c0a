/*
 * Sends page-jump and menu-slide tracking events for the sliding menus of HomePageActivity, based
 * on which fragment was registered as the sliding-left fragment and on the page numbers the
 * activity reports. Nothing is tracked until setsSlidingLeftFragment has been called with a
 * non-null fragment. The page-jump events share a static trackPage field, so a page number with no
 * mapping reuses whatever page was tracked last.
 */
package com.peltevel.apps.taurus.util;

import android.content.Context;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.entity.TrackEvent;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.activity.fragment.HomepageCenterFragment;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.TrackPages;

public class TrackSlidingHelper {

	/**
	 * Keeps its last value between calls; it is null until a mapped page number is seen.
	 */
	private static TrackPages trackPage = null;

	private static BaseFragment sSlidingLeftFragment;

	public static void setsSlidingLeftFragment(BaseFragment sSlidingLeftFragment) {
		TrackSlidingHelper.sSlidingLeftFragment = sSlidingLeftFragment;
	}

	/**
	 * Every Context passed to these methods is cast to HomePageActivity, so passing any other
	 * Context throws ClassCastException.
	 */
	public static void trackEventCloseSlidingLeftFragment(Context context) {
		if (sSlidingLeftFragment != null) {
			if (!(sSlidingLeftFragment instanceof HomepageCenterFragment)) {
				// 除了主页之外，其他页面的滑出左边，首次跳出主页
				trackSlidingCloseOtherFragment(((HomePageActivity) context).getWhichPage(), context);
			} else {
				// 主页内的滑动
				trackSlidingClose(((HomePageActivity) context).getCacheWhichHomepage(), context);
			}
			// Sent after the page-jump event, tagged with the registered fragment's name.
			TrackHelper.track(context, TaurusTrackEvent._04_滑动收起菜单, sSlidingLeftFragment.getFragmentName());
		}
	}

	public static void trackEventCloseSlidingRightFragment(Context context) {
		if (sSlidingLeftFragment != null) {
			// Only the cached homepage number is used here, whatever fragment is registered.
			trackSlidingClose(((HomePageActivity) context).getCacheWhichHomepage(), context);
		}
	}

	public static void trackEventOpenSlidingLeftFragment(Context context) {

		if (sSlidingLeftFragment != null) {
			TrackHelper.track(context, TaurusTrackEvent._03_滑出菜单, sSlidingLeftFragment.getFragmentName());
		}
	}

	public static void trackEventOpenSlidingRightFragment(Context context) {
		if (sSlidingLeftFragment != null) {

			TrackHelper.track(context, TaurusTrackEvent._88_左划查看关键词列表);

			((HomePageActivity) context).setWhichPage(6);
		}
	}

	/**
	 * Example: page 8 sets the order page and tracks it; pages 7 and 13 to 15 return with no
	 * event; an unmatched number tracks the previous trackPage.
	 */
	public static void trackSlidingCloseOtherFragment(int whichPage, Context context) {
		switch (whichPage) {
		case 7:
		case 13:
		case 14:
		case 15:
			// 这些页面不记录页面跳转
			return;
		case 8:
			trackPage = TrackPages._21401_我的订单页面;
			break;
		case 9:
			trackPage = TrackPages._21501_我的收藏页面穿衣日志;
			break;
		case 10:
			trackPage = TrackPages._21502_我的收藏页面欲望清单;
			break;
		case 11:
			trackPage = TrackPages._20614_风格测试重新测试;
			break;
		case 12:
			trackPage = TrackPages._21601_关于天气衣报;
			break;
		default:
			break;
		}

		TrackHelper.track(context, TrackEvent._999_页面跳转, trackPage);
	}

	/**
	 * Only pages 1 to 3 change trackPage; any other number re-tracks the last page stored.
	 */
	public static void trackSlidingClose(int whichPage, Context context) {

		switch (whichPage) {
		case 1:
			trackPage = TrackPages._20101_主页街拍图;
			break;
		case 2:
			trackPage = TrackPages._20102_着装建议投票;
			break;
		case 3:
			trackPage = TrackPages._20103_推荐单品;
			break;
		default:
			break;
		}
		TrackHelper.track(context, TrackEvent._999_页面跳转, trackPage);
	}
}
