/*
 * Drives the home screen, which shows a street-snap outfit photo over weather details, forecasts
 * for the coming days, an outfit tip with voting, and a list of recommended items. notifyUpdate is
 * where data enters: it stores the weather and attire data, picks the last attire entry and either
 * today's or tomorrow's weather, fills the views, starts loading the paired clear and blurred
 * photos, and fetches the share URL in the background. Photo results arrive on
 * mStreetPicCtrlHandler, which swaps in both images only after both bitmaps of a pair are present.
 * The scroll offset of the monitored scroll view drives overlay alpha, mHotScrollFlag and the
 * gesture guide. The 首页提示层消失 flag lets the click, vote and item handlers swallow the first tap
 * after the guide closes.
 */
package com.peltevel.apps.taurus.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.controller.UMServiceFactory;
import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.TaurusInitializer;
import com.peltevel.apps.taurus.adapter.RecommendItemsAdapter;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.WeatherAttire;
import com.peltevel.apps.taurus.entity.WeatherContextAndData;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.http.StreetPicLoadManager;
import com.peltevel.apps.taurus.share.AddWXPlatfromToUmeng;
import com.peltevel.apps.taurus.share.HomepageShareClickListener;
import com.peltevel.apps.taurus.ui.ChangeCityActivity;
import com.peltevel.apps.taurus.ui.HomePageActivity;
import com.peltevel.apps.taurus.ui.ItemActivity;
import com.peltevel.apps.taurus.util.DataHelper;
import com.peltevel.apps.taurus.util.DialogUtil;
import com.peltevel.apps.taurus.util.TrackSlidingLeftHelper;
import com.peltevel.apps.taurus.util.WeatherHelper;
import com.peltevel.apps.util.AblistViewUtility;
import com.peltevel.apps.util.DateUtil;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.view.InterceptLayout;
import com.peltevel.apps.view.MonitorScrollView;
import com.peltevel.apps.view.PullRefreshLayout;
import com.peltevel.apps.view.ViewUtil;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * Acts as its own click, list-item and scroll listener. setListener and onInitViewAttribute
 * register it, and Android delivers all three callbacks on the UI thread.
 */
public class HomepageCenterFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		MonitorScrollView.OnMonitorScrollListener {
	private ViewGroup mHotArea, mWeatherFragmentContainer, mTipsPositiveContainer,
			mTipsNagetiveContainer, mWeatherItemContainer1, mWeatherItemContainer2,
			mWeatherItemContainer3, mWeatherItemContainer4, mWeatherDetailsShadeContainer;
	private ImageView mTransparentHalfBg,mFutureWeatherImg1, mFutureWeatherImg2,
			mFutureWeatherImg3, mFutureWeatherImg4, mFuzzyBg, mDistinctBg, mWeatherDetailsImg;
	private TextView mCurrentTempTxt, mWeatherDetailsTxt, mTempRangeTxt, mDetailsWindTxt,
			mDetailsDateTxt, mFutureTemptureTxt1,mFutureTemptureTxt2, mFutureTemptureTxt3, mFutureTemptureTxt4,
			mFutureDay1, mFutureDay2, mFutureDay3, mFutureDay4, mTipsTxt,mSuggestTXt, mTipsContentTxt,
			mTipsPositiveVoteTxt, mTipsNagetiveVoteTxt, mTitleCity,	mPicSrc,
			mTitleWhichDay;
	private RelativeLayout mTipsContainer, mStreetPicContainer,	mGestureGuideContainer;
	private View mTitleSlideLeftV, mTitleShareV, mTitleActionV, mHideView;
	private ListView mListView;
	private RecommendItemsAdapter mRecommendItemsAdapter;
	private PullRefreshLayout mPullRefreshLayout;
	private MonitorScrollView mMIScrollView;
	private InterceptLayout mInterceptLayout;
	private ProgressBar mStreetLoadingbar;
	// 是否正在下拉加载数据。一次下拉中仅加载一次
	private boolean mInLoading = false, mHotScrollFlag = true;
	/**
	 * Scroll offset from the previous onMonitorScroll call. A value of 0 arms
	 * mMarkPullUpViewProductsFlag, so the pull-up tracking event fires once for each scroll that
	 * begins at the top.
	 */
	private int mOldScrollY = 0;
	private boolean mMarkPullUpViewProductsFlag = false;
	/**
	 * Backing list shared with mRecommendItemsAdapter. setRecommendItems appends to it and
	 * initDefault clears it, so the adapter must be notified after each change.
	 */
	private ArrayList<Item> mRecommendItemList;
	/**
	 * The data currently on screen. notifyUpdate compares mWAttire to skip redundant refreshes.
	 * mAttire is the last entry of its l array and mWeather is w[0] or w[1]. The vote and share
	 * paths read them.
	 */
	private WeatherAttire mWAttire;
	private WeatherAttire.Attire mAttire;
	private WeatherAttire.Weather mWeather;
	/**
	 * loadPairStreetPic compares against these so the same URL is not requested twice.
	 * onDestroyView clears them so that a rebuilt view loads the photos again.
	 */
	private String mStreetSnapPicUrlTmp,mBlurStreetSnapPicUrlTmp;// 清晰街拍图与模糊图地址临时值
	/**
	 * Encoded bytes of the clear photo. They are set in the same step as mDistinctBitmap when the
	 * fade-in starts, and the share action passes them on.
	 */
	private byte[] mAttireBytes;
	/**
	 * Filled in asynchronously by GetShareAttireUrlTask. While it is null, the share button shows
	 * a wait dialog instead of sharing.
	 */
	private String mShareUrl;
	/**
	 * The bitmaps currently on screen. Each is recycled when it is replaced or when the view is
	 * destroyed, so no other code may keep drawing from them after that.
	 */
	private Bitmap mDistinctBitmap,mFuzzyBitmap;

	/**
	 * Both are rebuilt on every share click and then given click listeners that carry the share
	 * texts.
	 */
	private CustomPlatform mWXPlatform,mWXCircle;
	/**
	 * Label for the day the outfit is meant for. notifyUpdate sets it and the share texts insert
	 * it.
	 */
	private String mWhichDay="";
	// 手势引导层消失后置为false，此后的第一次点击不响应
	private boolean 首页提示层消失 =true;
	/**
	 * Returns the clear photo bitmap. When no loaded bitmap is cached, it takes one lazily from
	 * mDistinctBg's drawable, so sharing can use whatever image the layout shows. It returns null
	 * if the view is gone or holds a non-bitmap drawable.
	 */
	private Bitmap getDistinctBitmap() {
		if (mDistinctBitmap == null) {
			if (mDistinctBg != null) {
				Drawable d = mDistinctBg.getDrawable();
				if (d != null && d instanceof BitmapDrawable) {
					mDistinctBitmap = ((BitmapDrawable) d).getBitmap();
				}
			}
		}
		return mDistinctBitmap;
	}

	/**
	 * Collects the clear (what 1) and blurred (what 2) photo results requested by
	 * loadPairStreetPic. They may arrive in either order, so each waits in a temporary field until
	 * both are present.
	 */
	private Handler mStreetPicCtrlHandler = new Handler() {
		// Pending bitmaps of the pair, not yet shown. Both are nulled once handed to the image
		// views, so the next pair must again deliver both halves before anything changes.
		private Bitmap distinctBmpTmp, fuzzyBmpTmp;
		private byte[] distinctBytesTmp;

		// Does nothing until both halves are pending. It then fades the container out; when the
		// fade-out ends it starts the fade-in, and the fade-in's start swaps the new images in, so
		// the change happens while the container is faded.
		private void loadFinish() {
			if (distinctBmpTmp != null && fuzzyBmpTmp != null) {
				Logger.d(HomepageCenterFragment.class, "街拍图加载完成");
				if (mStreetPicContainer != null) {
					final Animation fadeInAnim = AnimationUtils.loadAnimation(
							mContext, R.anim.streetpic_fade_in);
					final Animation fadeOutAnim = AnimationUtils.loadAnimation(
							mContext, R.anim.streetpic_fade_out);
					fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							if (mDistinctBg != null) {
								// The bytes belong to the clear bitmap and are handed over in the
								// same step, so a share always pairs the bytes and the bitmap of
								// the same photo.
								mAttireBytes = distinctBytesTmp;
								distinctBytesTmp = null;
								mDistinctBg.setImageBitmap(distinctBmpTmp);
								// 回收内存
								if (mDistinctBitmap != null) {
									mDistinctBitmap.recycle();
								}
								mDistinctBitmap = distinctBmpTmp;
								distinctBmpTmp = null;
							}
							if (mFuzzyBg != null) {
								mFuzzyBg.setImageBitmap(fuzzyBmpTmp);
								if (mFuzzyBitmap != null) {
									mFuzzyBitmap.recycle();
								}
								mFuzzyBitmap = fuzzyBmpTmp;
								fuzzyBmpTmp = null;
							}
							// loadPairStreetPic shows this bar for the clear photo; it is hidden
							// only once the swap has happened.
							if (mStreetLoadingbar != null) {
								mStreetLoadingbar.setVisibility(View.GONE);
							}
						}
						@Override
						public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationEnd(Animation animation) {}
					});
					fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {}
						@Override
						public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationEnd(Animation animation) {
							if (mStreetPicContainer != null) {
								mStreetPicContainer.startAnimation(fadeInAnim);
							}
						}
					});
					mStreetPicContainer.startAnimation(fadeOutAnim);
				}
			}
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 清晰街拍图
				if (msg.obj != null) {
					StreetPicLoadManager.StreetPicHolder h = (StreetPicLoadManager.StreetPicHolder) msg.obj;
					// The bytes are replaced right away. The bitmap is recycled first if an
					// earlier clear result is still waiting for its blurred partner, so only the
					// newest one is kept.
					distinctBytesTmp = h.getStreetBytes();
					// 回收内存
					if (distinctBmpTmp != null) {
						distinctBmpTmp.recycle();
					}
					distinctBmpTmp = h.getStreetBmp();
					loadFinish();
				}
				break;
			case 2: // 模糊街拍图
				if (msg.obj != null) {
					StreetPicLoadManager.StreetPicHolder h = (StreetPicLoadManager.StreetPicHolder) msg.obj;
					// 回收内存
					if (fuzzyBmpTmp != null) {
						fuzzyBmpTmp.recycle();
					}
					fuzzyBmpTmp = h.getStreetBmp();
					loadFinish();
				}
				break;
			}
		}
	};

	/**
	 * Adds afterDayCount days to date, formats the result with FORMATTER4 and swaps every 周 for
	 * 星期. For example, a count of 2 labels the day two days after the given date.
	 */
	private static String getWeekText(Date date, int afterDayCount) {
		Date afterDate = DateUtils.addDays(date, afterDayCount);
		String dateText = DateUtil.FORMATTER4.format(afterDate);
		dateText = StringUtils.replace(dateText, "周", "星期");
		return dateText;
	}

	/**
	 * Resets the screen before new data is shown. It clears the flags, the held data and the share
	 * URL, scrolls to the top, restores the title and empties the recommended list. It leaves the
	 * street photo fields alone, so the old photo stays visible until the new pair arrives.
	 */
	private void initDefault() {
		mInLoading = false;
		mHotScrollFlag = true;
		mOldScrollY = 0;
		mMarkPullUpViewProductsFlag = false;
		// 清空以前的属性数据
		mWAttire = null;
		mAttire = null;

		mWeather = null;
		mShareUrl = null;

		// 恢复默认滚动
		setScrollTo(0);
		// Sets every overlay alpha to 0, to match the top position just set.
		changeAlphaByScrollY(0);

		// 恢复标题默认显示文字
		mTitleCity.setText(mContext.getString(R.string.homepage_main_title)
				+ DataHelper.getCityNameOrDefault());

		// 清空推荐商品列表
		if (mRecommendItemList != null && !mRecommendItemList.isEmpty()) {
			// The adapter is notified before its bitmaps are recycled. The list height is then
			// recomputed because it is sized from its children.
			mRecommendItemList.clear();
			if (mRecommendItemsAdapter != null) {
				mRecommendItemsAdapter.notifyDataSetChanged();
				mRecommendItemsAdapter.recycleBitmaps();// 回收推荐商品的Bitmap
				// 重新计算商品列表的高度
				AblistViewUtility.setListViewHeightBasedOnChildren(mListView);
			}
		}
	}

	/**
	 * Requests each URL only when it is non-empty and differs from the last URL requested for that
	 * kind, so repeated notifyUpdate calls with the same attire do not reload. Only the clear
	 * photo shows the loading bar. Results come back through mStreetPicCtrlHandler.
	 */
	private void loadPairStreetPic(String streetSnapPicUrl,	String blurStreetSnapPicUrl) {
		StreetPicLoadManager mgr = StreetPicLoadManager.getInstance();
		if (StringUtils.isNotEmpty(streetSnapPicUrl)
				&& !StringUtils.equals(mStreetSnapPicUrlTmp, streetSnapPicUrl)) {
			mStreetSnapPicUrlTmp = streetSnapPicUrl;
			ViewUtil.setViewVisibility(mStreetLoadingbar, View.VISIBLE);
			mgr.loadStreetPic(this, streetSnapPicUrl, mStreetPicCtrlHandler,StreetPicLoadManager.StreetPicType.清晰街拍图);
		}
		if (StringUtils.isNotEmpty(blurStreetSnapPicUrl)
				&& !StringUtils.equals(mBlurStreetSnapPicUrlTmp, blurStreetSnapPicUrl)) {
			mBlurStreetSnapPicUrlTmp = blurStreetSnapPicUrl;
			mgr.loadStreetPic(this, blurStreetSnapPicUrl,mStreetPicCtrlHandler, StreetPicLoadManager.StreetPicType.模糊街拍图);
		}
	}

	public static HomepageCenterFragment newInstance() {
		return new HomepageCenterFragment();
	}

	/**
	 * Sets the title day label, the four forecast day labels and the details date from a yyyyMMdd
	 * string. If parsing fails, it logs and leaves the forecast labels and details date unchanged.
	 */
	private void setDate(boolean isToday, String whichDay, String date) {
		mTitleWhichDay.setText(whichDay);
		// 未来四天的日期
		Date d = null;
		try {
			d = DateUtils.parseDate(date, "yyyyMMdd");
		} catch (ParseException e) {
			Logger.e(HomepageCenterFragment.class, "解析街拍日期时发生异常。date=" + date, e);
			return;
		}
		// The first label is always the tomorrow string. When isToday is true, skip starts at 1,
		// so labels 2 to 4 show the date plus 2, 3 and 4 days. When it is false, skip starts at 0,
		// giving plus 1, 2 and 3.
		int skip = isToday ? 1 : 0;
		mFutureDay1.setText(mContext.getString(R.string.tomorrow));
		// 其余三天显示为星期X
		mFutureDay2.setText(getWeekText(d, ++skip));
		mFutureDay3.setText(getWeekText(d, ++skip));
		mFutureDay4.setText(getWeekText(d, ++skip));

		// 着装详情-日期
		String dateFormat = DateUtil.FORMATTER3.format(d);
		mDetailsDateTxt.setText(StringUtils.replace(dateFormat, "周", "星期"));
	}

	/**
	 * 设置未来四天天气 mFutureWeatherImg1 、mFutureWeatherImg2、
	 * mFutureWeatherImg3、mFutureWeatherImg4
	 * 
	 * @param w
	 */
	private void setFutureFourDays(WeatherAttire.Weather[] w) {
		// Reads indices 1 to 4, so the array needs at least five entries, with index 0 being the
		// current day. An entry whose weather text is empty keeps whatever icon and range its slot
		// already shows.
		if (w != null) {
			// temp_range_top takes the low temperature and then the high as its two format
			// arguments.
			String tempRangeFormat = mContext
					.getString(R.string.temp_range_top);
			// w[0]存放当天的天气数据
			if (StringUtils.isNotEmpty(w[1].weather)) {
				// 温度范围 - 1
				mFutureWeatherImg1.setBackgroundResource(WeatherHelper.getBigIcon(w[1].iconId));
				mFutureTemptureTxt1.setText(String.format(tempRangeFormat, w[1].tempLow,w[1].tempHigh));
			}
			if (StringUtils.isNotEmpty(w[2].weather)) {
				// 温度范围 - 2
				mFutureWeatherImg2.setBackgroundResource(WeatherHelper.getBigIcon(w[2].iconId));
				mFutureTemptureTxt2.setText(String.format(tempRangeFormat, w[2].tempLow,w[2].tempHigh));
			}
			if (StringUtils.isNotEmpty(w[3].weather)) {
				// 温度范围 - 3
				mFutureWeatherImg3.setBackgroundResource(WeatherHelper.getBigIcon(w[3].iconId));
				mFutureTemptureTxt3.setText(String.format(tempRangeFormat, w[3].tempLow,w[3].tempHigh));
			}
			if (StringUtils.isNotEmpty(w[4].weather)) {
				// 温度范围 - 4
				mFutureWeatherImg4.setBackgroundResource(WeatherHelper.getBigIcon(w[4].iconId));
				mFutureTemptureTxt4.setText(String.format(tempRangeFormat, w[4].tempLow,w[4].tempHigh));
			}
		}
	}

	/**
	 * Registers every user-input handler. It dereferences the views directly, so it must run after
	 * onInitView has found them.
	 */
	private void setListener() {

		mTitleSlideLeftV.setOnClickListener(this);
		mTitleShareV.setOnClickListener(this);
		mTitleActionV.setOnClickListener(this);
		mHotArea.setOnClickListener(this);
		// 投票标签事件
		mTipsPositiveContainer.setOnTouchListener(new OnVoteTouchListener(true));
		mTipsNagetiveContainer.setOnTouchListener(new OnVoteTouchListener(false));
		// While the gesture guide is visible, the first touch-down only dismisses it. The guide is
		// marked as no longer needed, the event is reported consumed, and 首页提示层消失 is set false so
		// the next click is swallowed as well.
		mInterceptLayout.setOnInterceptListener(new InterceptLayout.OnInterceptListener() {
			@Override
			public boolean onIntercept(MotionEvent ev) {
				boolean consumed = false;
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (mGestureGuideContainer.getVisibility() != View.GONE) {
						DataHelper.setNotNeedGestureGuide();
							consumed = true;
						首页提示层消失=false;
						mGestureGuideContainer.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
				return consumed;
			}
		});
		mMIScrollView.setOnMonitorScrollListener(this);
		// 监听下拉
		mPullRefreshLayout.setOnActionPullListener(new 	PullRefreshLayout.OnPullListener() {

			@Override
			public void onHide() {
			}

			@Override
			public void onShow() {
				TrackHelper.track(mContext, TaurusTrackEvent._18_下拉街拍图查看未来天气);
			}

			@Override
			public void onSnapToTop() {
				if (!mInLoading) {
					mInLoading = true;
					// 显示视图
					mPullRefreshLayout.setEnableStopInActionView(true);
					// 加载数据
					new PullRefreshTask().execute();
				}
			}
		});

	}

	/**
	 * 设置推荐商品
	 * 
	 * @param items
	 */
	private void setRecommendItems(final Item[] items) {
		// Appends the items after a 100 ms delay on the list's message queue, then recomputes the
		// list height from its children. A null array adds nothing. Because it appends,
		// initDefault must clear the list first when new data replaces old.
		if (items != null) {
			mListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mRecommendItemList.addAll(Arrays.asList(items));
					mRecommendItemsAdapter.notifyDataSetChanged();
					AblistViewUtility.setListViewHeightBasedOnChildren(mListView);
				}
			}, 100);
		}
	}

	/**
	 * Fills the suggestion, tip, vote percentages and picture source from the attire; a null
	 * attire leaves all of them unchanged. The tip text is the attire tip followed by the
	 * weather's care tip, and it is set only when weather is present.
	 */
	private void setTips(WeatherAttire.Attire attire, WeatherAttire.Weather weather) {
		if (attire != null) {
			// 着装建议
			if (StringUtils.isNotEmpty(attire.suggestion)) {
				mSuggestTXt.setText(String.format(mContext.getString(R.string.suggest),
						attire.suggestion));
			}
			// 着装提醒
			if (StringUtils.isNotEmpty(attire.tip) && weather != null) {
				mTipsContentTxt.setText(attire.tip + weather.careTip);
			}
			// 投票
			setVoteTxt(attire.usefulRate);

			// 图片来源
			if (StringUtils.isNotEmpty(attire.picSrc)) {
				mPicSrc.setText(mContext.getString(R.string.pic_src)+ attire.picSrc);
			}
		}
	}
	/**
	 * 设置投票百分比
	 * 
	 * @param usefulRate
	 *            认为有用的百分比
	 */
	private void setVoteTxt(int usefulRate) {
		// The negative share is derived, so the two always add up to 100. A usefulRate of 70 shows
		// 70% and 30%.
		mTipsPositiveVoteTxt.setText(usefulRate + "%");
		mTipsNagetiveVoteTxt.setText((100 - usefulRate) + "%");
	}
	/**
	 * 设置天气的详情
	 * 
	 * @param w
	 *            当前天气对象
	 */
	private void setWeatherDetails(WeatherAttire.Weather w) {
		// Each text is set only when its value is non-empty, so missing fields keep the previous
		// text. The icon is set whenever w is non-null.
		if (w != null) {
			mWeatherDetailsImg.setBackgroundResource(WeatherHelper.getSmallIcon(w.iconId));
			if (StringUtils.isNotEmpty(w.temp)) {
				mCurrentTempTxt.setText(w.temp + mContext.getString(R.string.centi_degree_short));
			}
			if (StringUtils.isNotEmpty(w.weather)) {
				mWeatherDetailsTxt.setText(w.weather);
			}
			if (StringUtils.isNotEmpty(w.tempLow)&& StringUtils.isNotEmpty(w.tempHigh)) {
				mTempRangeTxt.setText(String.format(mContext.getString(R.string.temp_range_main), w.tempLow, w.tempHigh));
			}
			if (StringUtils.isNotEmpty(w.windDesc)) {
				mDetailsWindTxt.setText(w.windDesc);
			}
		}
	}

	/**
	 * 把焦点从ListView上移走
	 */
	private void wrestFocus() {
		// Focus goes to the hidden view first, and only then is the list made unfocusable.
		mHideView.setFocusable(true);
		mHideView.setFocusableInTouchMode(true);
		mHideView.requestFocus();
		mListView.setFocusable(false);
		mListView.setFocusableInTouchMode(false);
		mListView.requestFocus();
	}

	/**
	 * 投票（false则为不够好）
	 * 
	 * @param isLike
	 */
	class OnVoteTouchListener implements View.OnTouchListener {

		/**
		 * zoomFlag's parity tracks the button state: even means released, odd means pressed.
		 * Touch-down zooms out only from even, and touch-up or cancel zooms in only from odd, so
		 * repeated events cannot stack animations.
		 */
		private int zoomFlag = 0;
		/**
		 * A cancel event sets isActionCancel and vote checks it, so a cancelled press animates
		 * back without voting.
		 */
		private boolean isActionCancel = false, isLike;

		OnVoteTouchListener(boolean isLike) {
			this.isLike = isLike;
		}

		/**
		 * Runs when the zoom-in animation ends. It votes at most once per attire id, checking and
		 * storing the id through DataHelper; a repeat shows the already-voted dialog. A new vote
		 * shows a success dialog for the chosen side, sends message code 30 to the activity's
		 * service, and records a tracking event with the attire id and city code.
		 */
		private void vote() {
			if (!isActionCancel && (mAttire != null)) {
				
				if (!DataHelper.checkVote(mAttire.id)) {
					DataHelper.storeVote(mAttire.id);
					String tipsMessage = isLike ? mContext.getString(R.string.vote_sucess_message_useful): 
						mContext.getString(R.string.vote_sucess_message_unuseful);
						DialogUtil.buildAlertDialog(mContext, tipsMessage,
								mContext.getString(R.string.dialog_yes), null).show();
					/**
					 * 数据分析相关业务逻辑
					 */
					WeatherContextAndData data = new WeatherContextAndData();
					data.like = isLike;
					data.attire = mAttire;
					data.context = mContext;
					// 调用服务投票
					((HomePageActivity) mContext).sendMessageToService(30, data);

					// 打点（投票）
					if (isLike) {
						TrackHelper.track(mContext,	TaurusTrackEvent._110_给着装建议TIPS投票真贴心,String.valueOf(mAttire.id), DataHelper.getCityCodeOrDefault());
					} else {
						TrackHelper.track(mContext,	TaurusTrackEvent._111_给着装建议TIPS投票不够好,String.valueOf(mAttire.id), DataHelper.getCityCodeOrDefault());
					}
				} else {
					DialogUtil.buildAlertDialog(mContext,getResources().getString(R.string.voted_message),getResources().getString(R.string.dialog_yes), null).show();
				}
			}
		}

		private void zoomIn(final View v) {
			if (zoomFlag % 2 == 1) {
				v.clearAnimation();
				Animation zoomInAnim = AnimationUtils.loadAnimation(mContext,R.anim.tips_vote_zoom_in);
				zoomInAnim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						// 调用投票
						vote();
					}
				});
				v.startAnimation(zoomInAnim);
				// Incrementing back to even lets the next touch-down zoom out again.
				zoomFlag++;
			}
		}

		private void zoomOut(View v) {
			if (zoomFlag % 2 == 0) {
				v.clearAnimation();
				v.startAnimation(AnimationUtils.loadAnimation(mContext,	R.anim.tips_vote_zoom_out));
				zoomFlag++;
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// When 首页提示层消失 is false, this one touch only resets it and returns false. Otherwise
			// down, up and cancel are all reported as consumed.
			boolean consumed = false;
			if (!首页提示层消失) {
				首页提示层消失 = true;
			} else {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isActionCancel = false;
					zoomOut(v);
					consumed = true;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Cancel takes the same zoom-in path, so the button always returns to its
					// normal size.
					if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						isActionCancel = true;
					}
					zoomIn(v);
					consumed = true;
					break;

				}
			}
			return consumed;
		}
	}

	/**
	 * Waits 100 ms off the UI thread. Then, on the UI thread, it closes the pull view if a load is
	 * still marked in progress. The returned text is not used.
	 */
	class PullRefreshTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return "new item refreshed";
		}

		@Override
		protected void onPostExecute(String result) {
			if (mInLoading) {
				mInLoading = false;
				mPullRefreshLayout.setEnableStopInActionView(false);
				mPullRefreshLayout.hideActionView();
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Ignored once after the gesture guide is dismissed. Otherwise it dispatches on the view
		// id: menu toggle, share, city change with request code 900, or a scroll of the hot area,
		// each followed by a tracking event.
		if(!首页提示层消失){
			首页提示层消失 = true;
		}else{
			switch (v.getId()) {
			case R.id.homepage_center_slide_left_menu:
				((HomePageActivity) mContext).toggleLeftView();
				TrackHelper.track(mContext, TaurusTrackEvent._02_点击菜单按钮,Pages.主页街拍图);
				break;
			case R.id.homepage_center_share:
				Bitmap bitmap = getDistinctBitmap();
				// 分享街拍图
				if (mAttireBytes != null && mShareUrl != null && bitmap != null&& !bitmap.isRecycled()) {
					String cityName = DataHelper.getCityNameOrDefault();
					// 街拍日期
					String date = "";
					try {
						date = DateUtil.FORMATTER2.format(DateUtils.parseDate(mAttire.date, "yyyyMMdd"));
					} catch (ParseException e) {
						Logger.e(HomepageCenterFragment.class,	"解析街拍日期字符串时发生异常。date=" + mAttire.date+ ", pattern=yyyyMMdd");
					}
					// 微信
					//分享平台对象
					mWXPlatform = new CustomPlatform(mContext.getString(R.string.weixin),R.drawable.weixin_icon);
					mWXCircle = new CustomPlatform(mContext.getString(R.string.circle),R.drawable.wxcircel);
					//初始化微信平台
					AddWXPlatfromToUmeng addWX = new AddWXPlatfromToUmeng();
					addWX.initWeixinCustomPlatform(mWXPlatform, mWXCircle, mContext);
					//分享文本
					String shareText = String.format(
							getString(R.string.share_attire_weibo), date,
							cityName, "示例站点", mWeather.weather,
							mWeather.tempLow, mWeather.tempHigh,
							mAttire.suggestion, mShareUrl);
					//设置分享内容和图标
					UMServiceFactory.shareTo(mContext, shareText,mAttireBytes);
					//微信朋友分享内容
					String wxUrl = mContext.getString(R.string.share_attire_weixin_title);
					String wxText = String.format(getString(R.string.share_attire_weixin_content),
							cityName,mWhichDay, mWeather.weather, mWeather.tempLow,
							mWeather.tempHigh, mAttire.suggestion);
					// Each listener gets its own text and title plus the shared bitmap and URL.
					// The fourth argument is false for the session target and true for the
					// timeline target.
					mWXPlatform.clickListener = new HomepageShareClickListener("wxsession", wxText, bitmap, false, wxUrl, mContext, mAttire, mShareUrl);
					//微信朋友圈分享内容
					String wxCircleTitle = String.format(
							getString(R.string.share_attire_weixin_circle_title),
							cityName, mWhichDay, mWeather.weather,
							mWeather.tempLow,
							mWeather.tempHigh, mAttire.suggestion);
					String wxCircleContent = String
							.format(getString(R.string.share_attire_weixin_circle_content),
								mAttire.suggestion);
					mWXCircle.clickListener = new HomepageShareClickListener("wxtimeline", wxCircleContent, bitmap, true, wxCircleTitle, mContext, mAttire, mShareUrl);
				} else {
					DialogUtil.buildAlertDialog(
							mContext, getString(R.string.wait),
							getString(R.string.isloading_img),
							getString(R.string.is_ok), null).show();
				}
				break;
			case R.id.homepage_center_title_action:
				// 切换城市
				startActivityForResult(new Intent(mContext, ChangeCityActivity.class), 900);
				TrackHelper.track(mContext, TaurusTrackEvent._06_点击城市名称切换城市);
				break;
			case R.id.hot_area:
				// Scrolls to the tips container height while the photo area is still visible, or
				// to its negative otherwise, so repeated taps switch between the two positions.
				int hideH = 0;
				int titleHeight = mTipsContainer.getHeight();
				hideH = mHotScrollFlag ? titleHeight : -titleHeight;
				mMIScrollView.smoothScrollTo(0, hideH);
				TrackHelper.track(mContext,TaurusTrackEvent._15_点击街拍图);
				break;
			}
		}
	}
	@Override
	public void onDestroyView() {
		// Releases the displayed bitmaps, the share bytes and the adapter's bitmaps. Clearing the
		// remembered URLs matters: without it, loadPairStreetPic would treat the same URLs as
		// already loaded and would not load them into a recreated view.
		super.onDestroyView();
		// 回收内存
		if (mDistinctBitmap != null && !mDistinctBitmap.isRecycled()) {
			mDistinctBitmap.recycle();
		}
		mDistinctBitmap = null;
		if (mFuzzyBitmap != null && !mFuzzyBitmap.isRecycled()) {
			mFuzzyBitmap.recycle();
		}
		mFuzzyBitmap = null;
		mAttireBytes = null;
		mStreetSnapPicUrlTmp = null;
		mBlurStreetSnapPicUrlTmp = null;
		if (mRecommendItemsAdapter != null) {
			mRecommendItemsAdapter.recycleBitmaps();
		}
	}

	@Override
	protected void onDo(Bundle savedInstanceState) {
		// Enables sliding on the host activity and registers this fragment with
		// TrackSlidingLeftHelper. It then shows the stored weather data with onInitView set to
		// true, which skips both the equality check and the reset.
		super.onDo(savedInstanceState);
		((HomePageActivity) mContext).setCanSliding(true, true);
		// 记录当前的侧滑Fragment
		TrackSlidingLeftHelper.setsSlidingLeftFragment(this);
		notifyUpdate(DataHelper.getWeatherAttrie(), true);
	}

	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the layout and caches every view. The four forecast slots share child ids, so
		// each lookup goes through its own container. Later methods dereference these fields
		// without checks.
		mWeatherFragmentContainer = (ViewGroup) inflater.inflate(R.layout.homepage_center_content,container, false);
		mInterceptLayout = (InterceptLayout) mWeatherFragmentContainer.findViewById(R.id.daily_attire_interceptLayout);
		mTitleSlideLeftV = mWeatherFragmentContainer.findViewById(R.id.homepage_center_slide_left_menu);
		mTitleShareV = mWeatherFragmentContainer.findViewById(R.id.homepage_center_share);
		mTitleActionV = mWeatherFragmentContainer.findViewById(R.id.homepage_center_title_action);
		mHotArea = (ViewGroup) mWeatherFragmentContainer.findViewById(R.id.hot_area);
		mStreetPicContainer = (RelativeLayout) mWeatherFragmentContainer.findViewById(R.id.street_pic_container);
		mStreetLoadingbar = (ProgressBar) mWeatherFragmentContainer.findViewById(R.id.daily_attire_bg_loading_bar);
		mTipsContainer = (RelativeLayout) mWeatherFragmentContainer.findViewById(R.id.tips);
		mGestureGuideContainer = (RelativeLayout)mWeatherFragmentContainer.findViewById(R.id.gesure_guide_container);
		mDistinctBg = (ImageView) mStreetPicContainer.findViewById(R.id.daily_attire_distinct_bg);
		mFuzzyBg = (ImageView) mStreetPicContainer.findViewById(R.id.daily_attire_fuzzy_bg);
		mTransparentHalfBg = (ImageView) mStreetPicContainer.findViewById(R.id.daily_attire_transparent_half_bg);
		mPullRefreshLayout = (PullRefreshLayout) mWeatherFragmentContainer.findViewById(R.id.pull_container);
		// 投票容器
		mTipsPositiveContainer = (ViewGroup) mPullRefreshLayout.findViewById(R.id.tips_positive_container);
		mTipsNagetiveContainer = (ViewGroup) mPullRefreshLayout.findViewById(R.id.tips_nagetive_container);
		mWeatherItemContainer1 = (ViewGroup) mPullRefreshLayout.findViewById(R.id.first_day_weather);
		mWeatherItemContainer2 = (ViewGroup) mPullRefreshLayout.findViewById(R.id.second_day_weather);
		mWeatherItemContainer3 = (ViewGroup) mPullRefreshLayout.findViewById(R.id.third_day_weather);
		mWeatherItemContainer4 = (ViewGroup) mPullRefreshLayout.findViewById(R.id.fourth_day_weather);
		mFutureWeatherImg1 = (ImageView) mWeatherItemContainer1.findViewById(R.id.one_day_weather);
		mFutureWeatherImg2 = (ImageView) mWeatherItemContainer2.findViewById(R.id.one_day_weather);
		mFutureWeatherImg3 = (ImageView) mWeatherItemContainer3.findViewById(R.id.one_day_weather);
		mFutureWeatherImg4 = (ImageView) mWeatherItemContainer4.findViewById(R.id.one_day_weather);
		mFutureTemptureTxt1 = (TextView) mWeatherItemContainer1.findViewById(R.id.one_day_tempture);
		mFutureTemptureTxt2 = (TextView) mWeatherItemContainer2.findViewById(R.id.one_day_tempture);
		mFutureTemptureTxt3 = (TextView) mWeatherItemContainer3.findViewById(R.id.one_day_tempture);
		mFutureTemptureTxt4 = (TextView) mWeatherItemContainer4.findViewById(R.id.one_day_tempture);
		mFutureDay1 = (TextView) mWeatherItemContainer1.findViewById(R.id.which_day);
		mFutureDay2 = (TextView) mWeatherItemContainer2.findViewById(R.id.which_day);
		mFutureDay3 = (TextView) mWeatherItemContainer3.findViewById(R.id.which_day);
		mFutureDay4 = (TextView) mWeatherItemContainer4.findViewById(R.id.which_day);
		mTitleCity = (TextView) mPullRefreshLayout.findViewById(R.id.homepage_center_title_city);
		mTitleWhichDay = (TextView) mPullRefreshLayout.findViewById(R.id.homepage_center_title_which_day);
		mMIScrollView = (MonitorScrollView) mPullRefreshLayout.findViewById(R.id.pullup);

		// 天气详情
		mWeatherDetailsShadeContainer = (ViewGroup) mMIScrollView.findViewById(R.id.weather_details_shade_container);
		mWeatherDetailsImg = (ImageView) mMIScrollView.findViewById(R.id.weather_details_img);
		mWeatherDetailsTxt = (TextView) mMIScrollView.findViewById(R.id.weather_details_txt);
		mTempRangeTxt = (TextView) mMIScrollView.findViewById(R.id.weather_details_temperature_range);
		mDetailsDateTxt = (TextView) mMIScrollView.findViewById(R.id.weaher_details_shade_date);
		mDetailsWindTxt = (TextView) mMIScrollView.findViewById(R.id.weaher_details_shade_wind);
		mCurrentTempTxt = (TextView) mMIScrollView.findViewById(R.id.weather_details_current_temperature);
		//着装建议的提示
		mSuggestTXt = (TextView) mMIScrollView.findViewById(R.id.details_suggest);
		mTipsTxt = (TextView) mMIScrollView.findViewById(R.id.tips_txt);
		mTipsContentTxt = (TextView) mMIScrollView.findViewById(R.id.tips_content);
		mTipsPositiveVoteTxt = (TextView) mMIScrollView.findViewById(R.id.tips_positive_vote);
		mTipsNagetiveVoteTxt = (TextView) mMIScrollView.findViewById(R.id.tips_nagetive_vote);
		mPicSrc = (TextView) mMIScrollView.findViewById(R.id.pic_src);
		mHideView = mMIScrollView.findViewById(R.id.hide_view);

		// 推荐商品
		mListView = (ListView) mWeatherFragmentContainer.findViewById(R.id.recommend_items);

		// 设置自定义字体
		mFutureTemptureTxt1.setTypeface(TaurusInitializer.sRobotoRegular);
		mFutureTemptureTxt2.setTypeface(TaurusInitializer.sRobotoRegular);
		mFutureTemptureTxt3.setTypeface(TaurusInitializer.sRobotoRegular);
		mFutureTemptureTxt4.setTypeface(TaurusInitializer.sRobotoRegular);
		mTempRangeTxt.setTypeface(TaurusInitializer.sRobotoRegular);
		mCurrentTempTxt.setTypeface(TaurusInitializer.sRobotoThin);
		mTipsTxt.setTypeface(TaurusInitializer.sRobotoThin);
		mTipsPositiveVoteTxt.setTypeface(TaurusInitializer.sRobotoLight);
		mTipsNagetiveVoteTxt.setTypeface(TaurusInitializer.sRobotoLight);
		return mWeatherFragmentContainer;
	}

	@Override
	protected void onInitViewAttribute(Bundle savedInstanceState) {
		// Creates the recommended-item list and adapter, which setRecommendItems and initDefault
		// both use, then moves focus off the list and registers the listeners.
		super.onInitViewAttribute(savedInstanceState);
		// 初始化推荐商品列表
		mRecommendItemList = new ArrayList<Item>();
		mRecommendItemsAdapter = new RecommendItemsAdapter(mContext, this,
				mRecommendItemList, mListView);
		mListView.setAdapter(mRecommendItemsAdapter);
		AblistViewUtility.setListViewHeightBasedOnChildren(mListView);
		mListView.setOnItemClickListener(HomepageCenterFragment.this);
		// 把焦点从ListView上移走
		wrestFocus();
		setListener();

	}

	public void notifyUpdate(WeatherAttire wAttire, boolean onInitView) {
		// Entry point for new data; a null wAttire does nothing. Except on the initial call, data
		// equal to what is already shown is skipped, and any other data resets the screen first.
		// The initial call only sets the title.
		if (wAttire != null) {
			// 是否已显示的是相同的街拍天气数据，如果相同则不再刷新
			if (!onInitView && wAttire.equals(mWAttire)) {
				return;
			} else {
				if (!onInitView) {
					// 恢复默认值
					initDefault();
				}else{
					// 设置标题中的城市
					mTitleCity.setText(mContext.getString(R.string.homepage_main_title)
					+ DataHelper.getCityNameOrDefault());	
				}
				// Persists the raw JSON text through DataHelper before the fields are updated.
				DataHelper.storeWeatherAttire(wAttire.originalJsonText);
				mWAttire = wAttire;

				boolean isToday = false;
				if (wAttire.l != null && wAttire.l.length > 0) {
					// 取最后一项穿衣数据
					mAttire = wAttire.l[wAttire.l.length - 1];
					// 根据当前与街拍日期判断是今天还是明天
					int curDay = Integer.valueOf(DateUtil.FORMATTER1
							.format(new Date()));
					// 街拍日期 yyyyMMdd
					String attireDate = mAttire.date;
					// date为空时按0处理
					attireDate=StringUtils.isNotEmpty(attireDate)?attireDate:"0";
					int streetSnapDay = Integer.valueOf(attireDate);
					isToday = curDay >= streetSnapDay;

					mWhichDay = mContext.getString(isToday ? R.string.today: R.string.tomorrow);
					setDate(isToday, mWhichDay, mAttire.date);
					// 加载街拍图
					loadPairStreetPic(mAttire.streetSnapPicUrl,mAttire.blurStreetSnapPicUrl);

					setRecommendItems(mAttire.items);
				}
				Logger.d(getClass(), "isToday:" + isToday);
				// w[0]表示当天，w[1]明天、w[2]后天，以此类推
				if (wAttire.w != null && wAttire.w.length > 0) {
					mWeather = isToday ? wAttire.w[0] : wAttire.w[1];
					// 未来四天的天气
					setFutureFourDays(wAttire.w);
					// 天气详情
					setWeatherDetails(mWeather);
				}
				// 着装提醒
				setTips(mAttire, mWeather);
				// 在后台异步获取分享url
				new GetShareAttireUrlTask().execute(mAttire, mWeather);
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignored once after the gesture guide is dismissed. Otherwise it opens ItemActivity with
		// the item and fixed type and entry-page values, using request code 300, and records a
		// tracking event with a 1-based position.
		if(!首页提示层消失){
			首页提示层消失 = true;
		}else{
			Item item = (Item) parent.getItemAtPosition(position);
			Intent intent = new Intent();
			intent.setClass(mContext, ItemActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("item", item);
			bundle.putInt("type", 1);
			bundle.putInt("whichpage_enter_item", 1);
			intent.putExtras(bundle);
			startActivityForResult(intent, 300);
			// 打点（点击推荐商品）
			TrackHelper.track(mContext,	TaurusTrackEvent._25_点击首页推荐单品,item._id, position+1);
		}
	}

	@Override
	public void onMonitorScroll() {
		// With a tips height of 200, offsets below 200 keep mHotScrollFlag true. At 200 or more,
		// the gesture guide appears if DataHelper still reports it as needed.
		int scrollY = mMIScrollView.getScrollY();
		int titleHeight = mTipsContainer.getHeight();
		// 判断是否全部滚动到街拍图，false为街拍图不可见
		mHotScrollFlag = scrollY < titleHeight ? true : false;
		changeAlphaByScrollY(scrollY);
		// 需要手势引导并且滚动超过提示区高度时，显示手势引导
		if(scrollY >= titleHeight && DataHelper.getIsNeedGestureGuide()){
			mGestureGuideContainer.setVisibility(View.VISIBLE);
		}
		// The pull-up event fires once per scroll that starts at offset 0: reaching 0 arms the
		// flag, and the first later increase past the tips height fires and disarms it. For a
		// height of 200, the offsets 0, 120, 250 fire at 250, and a following 260 does not fire.
		if (scrollY > titleHeight && scrollY - mOldScrollY > 0	&& mMarkPullUpViewProductsFlag) {
			mMarkPullUpViewProductsFlag = false;
			// 打点（上划查看商品推荐列表）
			TrackHelper.track(mContext,	TaurusTrackEvent._19_上划查看街拍图着装搭配推荐商品);
		}
		if (mOldScrollY == 0) {
			mMarkPullUpViewProductsFlag = true;
		}
		mOldScrollY = scrollY;
	}

	class GetShareAttireUrlTask extends AsyncTask<Object, Integer, String> {

		@Override
		protected String doInBackground(Object... params) {
			// Fetches the share URL off the UI thread from the attire id, the attire date and the
			// current temperature. It returns null when either argument is null.
			WeatherAttire.Attire a = (WeatherAttire.Attire) params[0];
			WeatherAttire.Weather w = (WeatherAttire.Weather) params[1];
			String shareUrl = null;
			if (a!=null && w!=null) {
				shareUrl = ServerHelper.getShareAttireUrl(a.id, a.date,
						w.temp);
			}
			return shareUrl;
		}

		@Override
		protected void onPostExecute(String shareUrl) {
			// 没有取到分享url时保持为空
			if (shareUrl == null) {
				return;
			}
			// 安卓平台的渠道来源为：360zhushou
			mShareUrl = MessageFormat
					.format("{0}?mms=MMS_ID_PLACEHOLDER&channel=360zhushou",
							shareUrl);
		}

	}
	/**
	 * 根据Y轴的滚动值（scrollY）改变各图片的透明度
	 * @param scrollY
	 */
	public void changeAlphaByScrollY(int scrollY){
		// 计算透明度
		float mFuzzyBgAlphaFloat = Math.min((float) scrollY	/ mTipsContainer.getHeight(), 1f);
		// The blurred layer reaches full opacity at a scroll of one tips height; the
		// half-transparent layer and the details shade reach it at half that height. With a height
		// of 200, a scroll of 50 gives 0.25 and 0.5, and 100 gives 0.5 and 1.0; min caps both at
		// 1.
		float mStreetPicContainerAlphaFloat = Math.min(scrollY/ (mTipsContainer.getHeight()*0.5f), 1f);
		mFuzzyBg.setAlpha(mFuzzyBgAlphaFloat);
		mTransparentHalfBg.setAlpha(mStreetPicContainerAlphaFloat);
		mWeatherDetailsShadeContainer.setAlpha(mStreetPicContainerAlphaFloat);
	}
	/**
	 * 设置滚动条滑到对应位置（0则滚动到顶部）
	 * @param scrollY
	 */
	public void setScrollTo(int scrollY){
		// Does nothing before the scroll view exists.
		if(mMIScrollView != null){
			mMIScrollView.scrollTo(0, scrollY);
		}
	}
	/**
	 * Exposes mHotScrollFlag. A value set through the setter lasts only until the next
	 * onMonitorScroll recomputes it.
	 */
	public boolean getmHotScrollFlag() {
		return mHotScrollFlag;
	}

	public void setmHotScrollFlag(boolean mHotScrollFlag) {
		this.mHotScrollFlag = mHotScrollFlag;
	}
	
	public int getScrollViewScrollY(){
		// Returns 0 when the scroll view has not been created.
		return mMIScrollView != null ? mMIScrollView.getScrollY():0;
	}
	@Override
	public String getFragmentName() {
		// Reads the home page name from resources, so mContext must already be set.
		return mContext.getString(R.string.left_menu_name_home_page);
	}
}
