/*
 * Drives the home screen's centre page: a street-snap photo with a blurred copy as backgrounds,
 * today's and four more days' weather, attire tips, products and recommendations, all filled from
 * one WeatherAttire by notifyUpdate. The image pair is requested from StreetPicLoadManager and
 * returned as a message to mStreetLoadHandler, which swaps the backgrounds with a fade and keeps
 * both bitmaps so they can be recycled or shared later. A monitored scroll view fades the title
 * and blurred layer and reports which sub-page was reached, and a pull-refresh layout reports the
 * forecast panel to the hosting HomePageActivity. Listeners and data updates both dereference the
 * views found in onInitView, and sharing waits for a share URL fetched in the background.
 */
package com.peltevel.apps.taurus.component.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.config.Configs;
import com.peltevel.apps.entity.TrackEvent;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.sns.Share;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.ChangeCityActivity;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.config.UrlConstants;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.TrackPages;
import com.peltevel.apps.taurus.entity.TrackSharePageEntity;
import com.peltevel.apps.taurus.entity.WeatherAttire;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.lastpage.LastEventPage;
import com.peltevel.apps.taurus.lastpage.LastPageManager;
import com.peltevel.apps.taurus.lastpage.LastTopicPage;
import com.peltevel.apps.taurus.load.BmpLoadResult;
import com.peltevel.apps.taurus.load.ImageMetadata;
import com.peltevel.apps.taurus.load.LoadOwnerAct;
import com.peltevel.apps.taurus.load.LoadOwnerBF;
import com.peltevel.apps.taurus.load.StreetPicLoadManager;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.taurus.util.TrackSlidingHelper;
import com.peltevel.apps.taurus.util.UserIdDataHelper;
import com.peltevel.apps.taurus.util.WeatherHelper;
import com.peltevel.apps.taurus.view.ProductsLayout;
import com.peltevel.apps.taurus.view.RecmLayout;
import com.peltevel.apps.taurus.view.WeatherDetailsView;
import com.peltevel.apps.util.DateUtil;
import com.peltevel.apps.util.DialogUtil;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.util.ToastUtil;
import com.peltevel.apps.util.graphics.BmpUtil;
import com.peltevel.apps.util.graphics.ViewUtil;
import com.peltevel.apps.view.InterceptLayout;
import com.peltevel.apps.view.MonitorScrollView;
import com.peltevel.apps.view.PullRefreshLayout;

import java.io.Serializable;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * The host context is cast to HomePageActivity in several callbacks, so this fragment only works
 * inside that activity.
 */
public class HomepageCenterFragment extends BaseFragment implements
		View.OnClickListener {

	private ViewGroup mWeatherFragmentContainer;
	private InterceptLayout mInterceptLayout;
	private RelativeLayout mDistinctBgContainer;
	private RelativeLayout mGestureGuideContainer;
	private ImageView mFuzzyBg;
	private ProgressBar mStreetLoadingbar;
	private PullRefreshLayout mPullRefreshLayout;
	private ViewGroup mWeatherItemContainer1;
	private ViewGroup mWeatherItemContainer2;
	private ViewGroup mWeatherItemContainer3;
	private ViewGroup mWeatherItemContainer4;
	private ImageView mFutureWeatherImg1;
	private ImageView mFutureWeatherImg2;
	private ImageView mFutureWeatherImg3;
	private ImageView mFutureWeatherImg4;
	private TextView mFutureTemptureTxt1;
	private TextView mFutureTemptureTxt2;
	private TextView mFutureTemptureTxt3;
	private TextView mFutureTemptureTxt4;
	private TextView mFutureDay1;
	private TextView mFutureDay2;
	private TextView mFutureDay3;
	private TextView mFutureDay4;
	private MonitorScrollView mMIScrollView;
	private View mTitleLine;
	private ImageView mTitleGradient;
	private RecmLayout mRecmOthersContainer;
	private ProductsLayout mProductContainer;
	private WeatherDetailsView mWeatherView;
	private ImageView mEnterSelectedBrand;
	private RelativeLayout mEnterSelectedBrandLayout;
	private TextView mTitleCity;
	private TextView mWeatherDetailsTxt;
	private TextView mTempRangeTxt;
	private TextView mSuggestTXt;
	private TextView mTitleWhichDay;
	private TextView mChangeHomepagePicTxt;
	private TextView mCurrentTempTxt;
	private ImageView mImageDot;
	private RelativeLayout mTipAndProductsContainer;
	private TextView mTipsContentTxt, mPicSrc;
	private RelativeLayout mChangeHomePagePicContainer;
	private ImageView mEnterSelectedBrandNew;
	private View mTitleShareV;
	private View mTitleSlideLeftV;
	private View mTitleActionV;
	private WeatherAttire mWAttire;
	private WeatherAttire.Attire mAttire;
	private WeatherAttire.Weather mWeather;
	/**
	 * Formatted day text from setDate, reused in the share message.
	 */
	private String mWhichDay = "";
	/**
	 * Original bytes of the sharp street image, set when a loaded pair is applied; sharing is
	 * refused while it is null.
	 */
	private byte[] mAttireBytes;
	/**
	 * Filled asynchronously by GetShareAttireUrlTask; null until then or when the server gives no
	 * result.
	 */
	private String mShareUrl;
	/**
	 * Guards the pull-to-refresh cycle so a second snap to top does not start another
	 * PullRefreshTask before the first finishes.
	 */
	private boolean mInLoading = false;
	/**
	 * True while the scroll offset is above the threshold distance; the weather details click uses
	 * it to pick the scroll direction.
	 */
	private boolean mHotScrollFlag = true;
	/**
	 * Last scroll offset seen; a value of 0 re-arms the three tracking flags below.
	 */
	private int mOldScrollY = 0;
	/**
	 * One-shot flags, each armed at scroll offset 0 and cleared when its upward-scroll event is
	 * tracked, so each event is sent once per return to the top.
	 */
	private boolean mMarkPullUpViewProductsFlag = false;
	private boolean mMarkPullUpViewVoteFlag = false;
	private boolean mMarkPullUpViewRecmFlag = false;
	/**
	 * Set to false when a touch dismisses the gesture guide; onClick then swallows one click and
	 * sets it back to true.
	 */
	private boolean 首页提示层消失 = true;
	/**
	 * Bitmaps currently shown as backgrounds; they are recycled when replaced and in
	 * onDestroyView.
	 */
	private Bitmap mDistinctBitmap;
	private Bitmap mFuzzyBitmap;

	/**
	 * Runs on the thread that created the fragment and receives the result of a street image pair
	 * load.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mStreetLoadHandler = new Handler() {

		// A result counts as unusable when it, its bitmap, or the bitmap's recycled state says
		// nothing can be drawn.
		private boolean isBmpLoadResultRecycleable(BmpLoadResult blr) {
			return blr == null || blr.getBmp() == null
					|| blr.getBmp().isRecycled();
		}

		// Clearing both remembered URLs lets loadStreetPair request the same pair again, since it
		// skips URLs equal to these.
		private void loadFail2Toast(boolean loadingFlagTmp) {
			mStreetSnapPicUrlTmp = null;
			mBlurStreetSnapPicUrlTmp = null;
			ToastUtil.showToast(mContext,
					"街拍图加载失败",
					Toast.LENGTH_SHORT);
		}

		// Applies a loaded pair: fade the sharp background out, then at the start of the fade-in
		// swap in the new bitmaps, so the change happens while the view is hidden.
		private void loadSuccess2Update(final Bitmap distinctBmp,
				final Bitmap fuzzyBmp, final byte[] distinctBytes) {
			// If the views are gone or either bitmap is unusable, both are recycled here because
			// nothing else will hold them.
			if (mDistinctBgContainer == null || mFuzzyBg == null
					|| !BmpUtil.bmpAvaliable(distinctBmp)
					|| !BmpUtil.bmpAvaliable(fuzzyBmp)) {
				BmpUtil.recycleBmp(distinctBmp);
				BmpUtil.recycleBmp(fuzzyBmp);
				return;
			}

			final Animation animFadeIn = AnimationUtils.loadAnimation(mContext,
					R.anim.streetpic_fade_in);
			final Animation animFadeOut = AnimationUtils.loadAnimation(
					mContext, R.anim.streetpic_fade_out);
			animFadeIn.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// Each old bitmap is recycled only after the new drawable is set on the view,
					// so the view never draws a recycled bitmap.
					if (mDistinctBgContainer != null) {
						mAttireBytes = distinctBytes;
						
						mDistinctBgContainer.setBackgroundDrawable(new BitmapDrawable(distinctBmp));
						if(mDistinctBitmap != null){
							mDistinctBitmap.recycle();
						}
						mDistinctBitmap = distinctBmp;
					}
					if (mFuzzyBg != null) {
						mFuzzyBg.setBackgroundDrawable(new BitmapDrawable(fuzzyBmp));
						if(mFuzzyBitmap != null){
							mFuzzyBitmap.recycle();
						}
						mFuzzyBitmap = fuzzyBmp;
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {}
			});
			animFadeOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (mDistinctBgContainer != null) {
						mDistinctBgContainer.startAnimation(animFadeIn);
					}
				}
			});
			// Starting the fade-out triggers the whole chain: fade-out end starts the fade-in,
			// whose start swaps the images.
			mDistinctBgContainer.startAnimation(animFadeOut);
		}

		private void recycleBmpLoadResult(BmpLoadResult blr) {
			if (blr != null) {
				BmpUtil.recycleBmp(blr.getBmp());
			}
		}

		// Every message hides the progress bar, cancels any pending change toast and clears the
		// loading flag before checking the result.
		@Override
		public void handleMessage(Message msg) {
			ViewUtil.setViewVisibility(mStreetLoadingbar, View.GONE);

			if (mChangeToast != null) {
				mChangeToast.cancel();
				mChangeToast = null;
			}

			boolean loadingFlagTmp = mStreetLoadingFlag;
			mStreetLoadingFlag = false;

			if (msg == null || msg.obj == null
					|| !(msg.obj instanceof StreetPicLoadManager.AttiresLoadResults)) {
				loadFail2Toast(loadingFlagTmp);
				return;
			}

			/* 移除与该加载结果相关的待处理消息 */
			removeCallbacksAndMessages(msg.obj);

			// The first URL result is the sharp image and the second the blurred one, matching the
			// argument order in loadStreetPair.
			StreetPicLoadManager.AttiresLoadResults lr = (StreetPicLoadManager.AttiresLoadResults) msg.obj;
			if (isBmpLoadResultRecycleable(lr.url1LoadResult)
					|| isBmpLoadResultRecycleable(lr.url2LoadResult)) {
				/* 至少返回一个图是空的，说明加载失败，清理已加载到的图 */
				recycleBmpLoadResult(lr.url1LoadResult);
				recycleBmpLoadResult(lr.url2LoadResult);
				loadFail2Toast(loadingFlagTmp);
				return;
			}

			// Only the sharp image's original bytes are kept, for sharing.
			loadSuccess2Update(lr.url1LoadResult.getBmp(), lr.url2LoadResult.getBmp(),lr.url1LoadResult.getOrignalData());
		}
	};

	private Toast mChangeToast;

	/**
	 * Starts as true and is set true whenever a load is requested and false once it ends or is
	 * skipped.
	 */
	private boolean mStreetLoadingFlag = true;
	/**
	 * URLs of the pair last requested, used to skip repeat loads and as the image source when
	 * sharing.
	 */
	private String mStreetSnapPicUrlTmp;
	private String mBlurStreetSnapPicUrlTmp;
	
	/**
	 * Returns the cached sharp bitmap, or, if none is cached yet, takes it from the container's
	 * background drawable when that is a BitmapDrawable and caches it.
	 */
	private Bitmap getDistinctBitmap(){
		Drawable bmpDrawable;
		
		if(mDistinctBitmap == null && mDistinctBgContainer != null){
			bmpDrawable = mDistinctBgContainer.getBackground();
			if(bmpDrawable != null && bmpDrawable instanceof BitmapDrawable){
				mDistinctBitmap = ((BitmapDrawable)bmpDrawable).getBitmap();
			}
		}
		
		return mDistinctBitmap;
	}

	/**
	 * Adds delta days to the parsed date, formats it with FORMATTER4 and replaces every "周" with
	 * "星期".
	 */
	private static String getWeekText(Date dateParsed, int delta) {
		Date date = DateUtils.addDays(dateParsed, delta);
		return StringUtils.replace(
				DateUtil.FORMATTER4.format(date),
				"周", "星期"); 
	}

	/**
	 * Resets scroll position, tracking flags and cached data and empties the product and
	 * recommendation containers before notifyUpdate fills them again.
	 */
	private void initDefault() {
		mInLoading = false;
		mHotScrollFlag = true;
		mOldScrollY = 0;

		mMarkPullUpViewProductsFlag = false;
		mMarkPullUpViewVoteFlag = false;
		mMarkPullUpViewRecmFlag = false;

		mWAttire = null;
		mAttire = null;
		mWeather = null;
		mShareUrl = null;
		
		setScrollTo(0);

		mRecmOthersContainer.removeAllViews();
		mProductContainer.removeAllViews();
		
		mTitleCity.setText(mContext
				.getString(R.string.homepage_main_title) + AppIdDataHelper.getCityNameOrDefault());
	}

	/**
	 * The loader is owned by this fragment through LoadOwnerBF, and the result comes back through
	 * mStreetLoadHandler.
	 */
	private void loadStreetPair(String streetSnapPicUrl, String blurStreetSnapPicUrl,String extra) {
		
		LoadOwnerBF lo = new LoadOwnerBF(this);
		
		/* 如果url为空，或者有一个url与当前加载到的图url相同，则不加载 */
			if(StringUtils.isNotEmpty(streetSnapPicUrl) && !StringUtils.equals(mStreetSnapPicUrlTmp, streetSnapPicUrl) && StringUtils.isNotEmpty(blurStreetSnapPicUrl) && !StringUtils.equals(mBlurStreetSnapPicUrlTmp,blurStreetSnapPicUrl)){
			// Both URLs are remembered before the request so a repeated notifyUpdate with the same
			// pair does not start a second load.
			mStreetLoadingFlag = true;
			mStreetSnapPicUrlTmp = streetSnapPicUrl;
			mBlurStreetSnapPicUrlTmp = blurStreetSnapPicUrl;
			ViewUtil.setViewVisibility(mStreetLoadingbar, View.VISIBLE);
			StreetPicLoadManager.getInstance().loadStreetPair(lo,
					streetSnapPicUrl, blurStreetSnapPicUrl, extra, mStreetLoadHandler);
		} else {
			mStreetLoadingFlag = false;
			ViewUtil.setViewVisibility(mStreetLoadingbar, View.GONE);
		}
	}

	/**
	 * The attire is stored under "splash_weather_attire", the key onDo reads back.
	 */
	public static HomepageCenterFragment newInstance(WeatherAttire weatherAttire) {

		HomepageCenterFragment f = new HomepageCenterFragment();

		Bundle bundle = new Bundle();
		bundle.putSerializable(
				"splash_weather_attire", weatherAttire);

		f.setArguments(bundle);

		return f;
	}

	/**
	 * Parses date as yyyyMMdd and labels the forecast slots; on a parse error it logs and leaves
	 * every label unchanged.
	 */
	private void setDate(boolean isToday, String date) {
		int i = 1;
		Date aDate = null;

		try {
			aDate = DateUtils.parseDate(date, "yyyyMMdd");
		} catch (ParseException e) {
			Logger.e(HomepageCenterFragment.class, "解析街拍日期时发生异常。date="
					+ date, e);
			return;
		}

		// The first slot is always labelled tomorrow; the rest are offset from the parsed date. If
		// isToday, i=1 so slots 2–4 get date+2, +3, +4; otherwise i=0 and they get date+1, +2, +3.
		i = isToday ? 1 : 0;
		mFutureDay1.setText(mContext.getString(R.string.tomorrow));
		mFutureDay2.setText(getWeekText(aDate, ++i));
		mFutureDay3.setText(getWeekText(aDate, ++i));
		mFutureDay4.setText(getWeekText(aDate, ++i));

		String whichDay = DateUtil.FORMATTER12.format(aDate);
		mTitleWhichDay.setText(whichDay);
		mWhichDay = whichDay;

	}

	/**
	 * A null weather leaves the slot as it was; if the icon lookup throws, the error is printed
	 * and the temperature text is still set.
	 */
	private void setFutureDay(ImageView futureWeather, TextView futureTempture,
			WeatherAttire.Weather aWeather) {

		if (aWeather != null) {
			try {

				Integer weatherIconId = WeatherHelper.getBigIcon(
						aWeather.iconId);
				futureWeather.setBackgroundResource(weatherIconId);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			// temp_range_top receives the low temperature first, then the high.
			futureTempture.setText(String.format(mContext
					.getString(R.string.temp_range_top), aWeather.tempLow,
					aWeather.tempHigh));
		}

	}

	/**
	 * Wires clicks, the gesture-guide intercept, scroll tracking and pull-to-refresh; it
	 * dereferences views found in onInitView.
	 */
	private void setListener() {
		mTitleSlideLeftV.setOnClickListener(this);
		mTitleShareV.setOnClickListener(this);
		mTitleActionV.setOnClickListener(this);

		mWeatherView.setOnClickListener(this);
		mEnterSelectedBrand.setOnClickListener(this);
		mChangeHomePagePicContainer.setOnClickListener(this);
		ViewUtil.setViewVisibility(mChangeHomePagePicContainer, View.GONE);
		
		mInterceptLayout.setOnInterceptListener(new InterceptLayout.OnInterceptListener() {

			@Override
			public boolean onIntercept(MotionEvent event) {
				// Only a down event while the guide is visible is consumed: it stores that the
				// guide is no longer needed and hides it.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (mGestureGuideContainer.getVisibility() != View.GONE) {
						AppIdDataHelper
								.setNotNeedGestureGuide();
						首页提示层消失 = false;
						mGestureGuideContainer.setVisibility(View.GONE);
						return true;
					}
					break;
				}
				return false;
			}
		});

		mMIScrollView
				.setOnMonitorScrollListener(new MonitorScrollView.OnMonitorScrollChangedListener() {
					
					// 根据滚动距离实时改变title,titleline外层大背景图透明度
					private void changeAlphaByScrollY(int y) {
						// Threshold = blank height of the weather view + height of the enter-brand
						// layout + 56 scaled by wScale720, the same distance used in
						// onMonitorScrollChanged and onClick.
						float desAlphaV = (int) mWeatherView.getBlankHeight()
								+ mEnterSelectedBrandLayout.getHeight()
								+ (int) (56.0f * Configs.wScale720);
						// Title alpha reaches 1 at the full threshold, the blurred layer at half
						// of it. With a threshold of 400 and y = 100, title alpha is 0.25 and
						// blurred alpha 0.5; at y = 200 the blurred layer is already fully opaque.
						float desAlpha = Math.min(y / desAlphaV, 1);
						float fuzzyDesAlpha = Math.min(y / (desAlphaV * 0.5f), 1);

						ViewUtil.controlAlpha(mTitleLine, desAlpha);
						ViewUtil.controlAlpha(mTitleGradient, desAlpha);
						ViewUtil.controlAlpha(mFuzzyBg, fuzzyDesAlpha);
					}

					@Override
					public void onMonitorScrollChanged(int l, int t, int oldl,
							int oldt) {

						// 执行根据滚动距离实时改变title,titleline外层大背景图透明度
						int blankHeight = (int) mWeatherView.getBlankHeight()
								+ mEnterSelectedBrandLayout.getHeight();

						int distance = blankHeight
								+ (int) (56.0f * Configs.wScale720);
						// Above the threshold the page counts as the top area, which decides the
						// scroll direction in onClick.
						mHotScrollFlag = (t < distance);

						changeAlphaByScrollY(t);

						// The change-picture control shows only once the scroll reaches the
						// threshold.
						ViewUtil.setViewVisibility(mChangeHomePagePicContainer,
								t >= distance ? View.VISIBLE : View.GONE);

						final HomePageActivity activity = (HomePageActivity) mContext;
						// 判断是否滑到顶，即为底部出现投票
						if (distance >= t && mMarkPullUpViewVoteFlag) {
							// Only an upward-moving scroll (offset grows) fires, and the flag is
							// cleared so it fires once until the next return to offset 0.
							if ((t - mOldScrollY) > 0) {
								mMarkPullUpViewVoteFlag = false;

								activity.setWhichPage(2);
								activity.setCacheWhichHomepage(2);
								
								TrackHelper.track(mContext
										, TrackEvent._999_页面跳转, TrackPages._20102_着装建议投票);
							}

						}

						// 滚动到投票位置后，如需要则显示手势引导层
						if (t >= distance) {
							// The guide appears only while stored preferences still say it is
							// needed; the intercept above clears that.
							if (AppIdDataHelper.getIsNeedGestureGuide()) {
								mGestureGuideContainer
										.setVisibility(View.VISIBLE);
							}
						}

						// 判断是否滑到顶，即为底部出现推荐理由
						if (distance >= t && (t - mOldScrollY) > 0 && mMarkPullUpViewProductsFlag) {
							mMarkPullUpViewProductsFlag = false;

							TrackHelper.track(mContext, TaurusTrackEvent._19_上划查看街拍图着装搭配推荐商品, 2);
							
							activity.setWhichPage(3);
							activity.setCacheWhichHomepage(3);
							
							TrackHelper.track(mContext
									, TrackEvent._999_页面跳转, TrackPages._20103_推荐单品);

						}

						// 向上滑过提示和商品区域后，统计查看推荐内容
						if (t > mTipAndProductsContainer.getHeight()
								&& (t - mOldScrollY) > 0
								&& mMarkPullUpViewRecmFlag) {

							mMarkPullUpViewRecmFlag = false;
							
							TrackHelper.track(mContext, TaurusTrackEvent._19_上划查看街拍图着装搭配推荐商品, 3);

						}

						// Reaching offset 0 re-arms all three one-shot tracking flags for the next
						// upward scroll.
						if (mOldScrollY == 0) {
							mMarkPullUpViewProductsFlag = true;
							mMarkPullUpViewRecmFlag = true;

							mMarkPullUpViewVoteFlag = true;
						}

						// Stored after all checks so each check compares against the previous
						// offset.
						mOldScrollY = t;

					}
				});

		mPullRefreshLayout
				.setOnActionPullListener(new PullRefreshLayout.OnPullListener() {

					@Override
					public void onHide() {
						// Pages reported to the activity are 1 for the street image, 2 for the
						// vote area, 3 for products and 4 for the forecast.
						final HomePageActivity activity = (HomePageActivity) mContext;

						activity.setWhichPage(1);
						activity.setCacheWhichHomepage(1);
						TrackHelper.track(
								mContext,
								TrackEvent._999_页面跳转,
								TrackPages._20101_主页街拍图);
					}

					@Override
					public void onShow() {

						TrackHelper
								.track(mContext,
										TaurusTrackEvent._18_下拉街拍图查看未来天气);
						final HomePageActivity activity = (HomePageActivity) mContext;

						activity.setWhichPage(4);
						activity.setCacheWhichHomepage(4);
						TrackHelper.track(
								mContext,
								TrackEvent._999_页面跳转,
								TrackPages._20104_未来天气预报);
					}

					@Override
					public void onSnapToTop() {
						// Keeps the action view in place and starts a short task whose completion
						// hides it.
						if (!mInLoading) {
							mInLoading = true;

							mPullRefreshLayout
									.setEnableStopInActionView(true);
							new PullRefreshTask().execute();
						}
					}
				});
	}

	/**
	 * Each text is set only when its source is non-empty, so missing fields keep what was shown
	 * before; the tip also needs weather to append careTip.
	 */
	private void setTips(WeatherAttire.Attire attire, WeatherAttire.Weather weather) {

		if (attire != null) {
			if (StringUtils.isNotEmpty(attire.suggestion)) {
				mSuggestTXt.setText(String.format(
						mContext.getString(R.string.suggest),
						attire.suggestion));
			}

			if (StringUtils.isNotEmpty(attire.tip) && weather != null) {
				mTipsContentTxt.setText(attire.tip + weather.careTip);
			}

			if (StringUtils.isNotEmpty(attire.picSrc)) {
				mPicSrc.setText(mContext.getString(R.string.pic_src) + attire.picSrc);
			}
		}
	}

	/**
	 * Sets the small weather icon to the left of the weather text, then the text, the temperature
	 * range and the current temperature.
	 */
	@SuppressWarnings("deprecation")
	private void setWeatherDetails(WeatherAttire.Weather weather) {

		if (weather != null) {
			try {
				Integer weatherIconId = WeatherHelper.getSmallIcon(
						weather.iconId);

				Drawable bitmapDrawable = getResources().getDrawable(
						weatherIconId);

				// setCompoundDrawables draws using the drawable's existing bounds, so they are set
				// to its intrinsic size first.
				bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());// 设置边界
				mWeatherDetailsTxt.setCompoundDrawables(bitmapDrawable, null, null, null);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			
			mWeatherDetailsTxt.setText(StringUtils.isNotEmpty(weather.weather) ? weather.weather : "");
			
			// Padding scales with wScale720; at a scale of 1.5 the 8 units become 12 pixels.
			mWeatherDetailsTxt.setCompoundDrawablePadding((int) (8.0f* Configs.wScale720));

			if (StringUtils.isNotEmpty(weather.tempLow) && StringUtils.isNotEmpty(weather.tempHigh)) {
				mTempRangeTxt.setText(String.format(mContext.getString(R.string.temp_range_main),weather.tempLow, weather.tempHigh));
			}
			if(StringUtils.isNotEmpty(weather.temp)){
				mCurrentTempTxt.setText(weather.temp + mContext.getString(R.string.centi_degree_short));
			}
		}

	}

	@Override
	public String getFragmentName() {
		return mContext.getString(R.string.left_menu_name_home_page);
	}
	
	/**
	 * Returns 0 before the scroll view exists.
	 */
	public int getScrollViewScrollY(){
		
		if(mMIScrollView != null){
			return mMIScrollView.getScrollY();
		}
		return 0;
	}
	
	public enum WhichImageAlert{
		IMGDOT, IMGNEW
	}
	
	/**
	 * Shows or hides the menu dot or the new-brand badge; the visibility value is passed through
	 * unchanged.
	 */
	public void notifyImageViewShowOrHide(WhichImageAlert whichImageAlert, int visibility){
		
		switch (whichImageAlert) {
		case IMGDOT:
			ViewUtil.setViewVisibility(mImageDot, visibility);
			break;
			
		case IMGNEW:
			ViewUtil.setViewVisibility(mEnterSelectedBrandNew, visibility);
			break;
		}
		
	}

	/**
	 * Fills the page from wAttire. It returns early on null, or when no image update is wanted and
	 * the JSON text equals the current one, so identical data without a forced image change does
	 * nothing.
	 */
	public void notifyUpdate(WeatherAttire wAttire, boolean needUpdateImg,
			boolean needResetDefault, boolean istoResume) {

		if (wAttire == null
				|| (!needUpdateImg
						&& mWAttire != null
						&& StringUtils.equals(mWAttire.originalJsonText,
								wAttire.originalJsonText))) {
			return;
		}

		if (needResetDefault) {
			initDefault();
		}

		mWAttire = wAttire;
		
		mTitleCity.setText(mContext
				.getString(R.string.homepage_main_title) + AppIdDataHelper.getCityNameOrDefault());

		// With an image update, istoResume chooses between the resume and change labels; otherwise
		// the change label is always shown.
		if (needUpdateImg) {
			mChangeHomepagePicTxt
					.setText(istoResume ? R.string.nagetive_vote_resume
							: R.string.nagetive_vote_change);
		} else {
			mChangeHomepagePicTxt
					.setText(R.string.nagetive_vote_change);
		}

		/* 街拍单元，取第一个 */
		WeatherAttire.Attire[] aAttires = null;
		boolean isToday = false;

		// The stored style chooses the l list or the ol list; only the first entry is shown.
		aAttires =
				AppIdDataHelper.checkWeatherAttireStyle() ?
				mWAttire.l : mWAttire.ol;
		
		if (aAttires != null && aAttires.length > 0) {
			mAttire = aAttires[0];

			// isToday holds when today's FORMATTER1 text, as an integer, is at least the attire
			// date as an integer; a non-numeric date becomes 0, which makes isToday true.
			isToday =
					Integer.valueOf(DateUtil.FORMATTER1.format(new Date())).intValue() >=
					Integer.valueOf(
					StringUtils.isNumeric(mAttire.date) ? mAttire.date : "0")
							.intValue();

			setDate(isToday, mAttire.date);

			loadStreetPair(mAttire.streetSnapPicUrl, mAttire.blurStreetSnapPicUrl,mAttire.extra);

			// Products are loaded with an owner tied to the host activity rather than this
			// fragment.
			mProductContainer.addProducts(mAttire.items, new LoadOwnerAct(mContext));
		} else {
			mAttire = null;
		}
		
		// Current weather is w[0] when the attire is for today, otherwise w[1]; the four forecast
		// slots always use w[1] to w[4].
		if (mWAttire.w != null && mWAttire.w.length > 0) {
			// 天气，当天取第一个，否则取第二个
			mWeather = isToday ? mWAttire.w[0] : mWAttire.w[1];

			setFutureDay(mFutureWeatherImg1, mFutureTemptureTxt1,
					mWAttire.w[1]);
			setFutureDay(mFutureWeatherImg2, mFutureTemptureTxt2,
					mWAttire.w[2]);
			setFutureDay(mFutureWeatherImg3, mFutureTemptureTxt3,
					mWAttire.w[3]);
			setFutureDay(mFutureWeatherImg4, mFutureTemptureTxt4,
					mWAttire.w[4]);

			setWeatherDetails(mWeather);
		}

		mRecmOthersContainer.addRecmItems(mWAttire.recm, new LoadOwnerAct(
				mContext));

		setTips(mAttire, mWeather);

		// Runs even when mAttire or mWeather is null; the task then yields null and mShareUrl
		// becomes null.
		new GetShareAttireUrlTask().execute(mAttire, mWeather);

	}

	/**
	 * While 首页提示层消失 is false, the click is not handled and only resets the flag to true.
	 */
	@Override
	public void onClick(View v) {
		if(首页提示层消失){
			HomePageActivity mContext = (HomePageActivity) this.mContext;
			switch (v.getId()) {
			case R.id.homepage_center_slide_left_menu:
				mContext.toggleLeftView();
				TrackHelper.track(mContext, TaurusTrackEvent._02_点击菜单按钮, Pages.主页街拍图);
				break;
				
			case R.id.main_fragment_weather_details:
				int distance = (int) mWeatherView.getBlankHeight()
						+ mEnterSelectedBrandLayout.getHeight()
						+ (int) (56.0f * Configs.wScale720);
				// Near the top it scrolls down to the threshold; past it, it targets minus the
				// threshold, toward the top.
				int desY = !mHotScrollFlag ? -distance : distance;
				mMIScrollView.smoothScrollTo(0, desY);
				TrackHelper.track(mContext, TaurusTrackEvent._15_点击街拍图);
				break;
			case R.id.homepage_center_title_action:
				startActivity(new Intent(mContext, ChangeCityActivity.class));
				TrackHelper.track(mContext, TaurusTrackEvent._06_点击城市名称切换城市);
				break;
				
			case R.id.daily_attire_enter_brand:
				mContext.autoToggleLeftView2Brand();
				ViewUtil.setViewVisibility(mEnterSelectedBrandNew, View.GONE);
				try {
					LastPageManager lpm = LastPageManager.getInstance();
					
					// The menu dot is hidden only if both last pages were clicked, there are no
					// new quiz styles and no new version is available.
					if(lpm.isLastPageClicked(HomepageLeftMenuFragment.LAST_PAGE_TAG, LastTopicPage.class)
							&& lpm.isLastPageClicked(HomepageLeftMenuFragment.LAST_PAGE_TAG, LastEventPage.class)
							&& !AppIdDataHelper.isNewQuizStyles()
							&& !AppIdDataHelper.isNewVersionAvailable()){
						notifyImageViewShowOrHide(WhichImageAlert.IMGDOT, View.GONE);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
				if (mAttire != null) {
					TrackHelper.track(mContext, TaurusTrackEvent._118_街拍图点击shop按钮
							, 0, String.valueOf(mAttire.id));
				}
				break;
			case R.id.homepage_center_share:
				// Sharing needs the image bytes, the share URL and a live sharp bitmap; otherwise
				// a wait dialog is shown.
				Bitmap bmp = getDistinctBitmap();
				
				if ((mAttireBytes != null) && (mShareUrl != null) && bmp != null && !bmp.isRecycled()) {
					// The shared image is described by the last requested sharp URL, scaled and
					// centre-cropped to the device's point size.
					ImageMetadata bgImage = ImageMetadata.fqimage(mStreetSnapPicUrlTmp)
							.缩放参数((int) Configs.devicePointWidth, ImageMetadata.ThumbnailMode.限定短边_长边自适应缩放, (int) Configs.devicePointHeight)
							.裁剪参数((int) Configs.devicePointWidth, ImageMetadata.CropAnchor.正中, (int) Configs.devicePointHeight)
							.setExtra(mAttire.extra);								
					
					String cityText = AppIdDataHelper.getCityCodeOrDefault();
					String shareText = String.format(
							getString(R.string.share_attire),
							AppIdDataHelper.getCityNameOrDefault(), mWhichDay,
							mWeather.weather, mWeather.tempLow,
							mWeather.tempHigh, mAttire.suggestion
							);
					
					// Tracking parameters are the attire id and the city code.
					Object[] params = (new Object[] {mAttire.id, cityText });
					
					TrackSharePageEntity entity = new TrackSharePageEntity(TrackSharePageEntity.SharePageTrackEvent.街拍图分享, params);
					
					Share share = new Share(mContext
							, bgImage, shareText, mShareUrl, entity);
					
					share.show();
				} else {
					
					DialogUtil.buildAlertDialog(mContext,
							getString(R.string.wait),
							getString(R.string.isloading_img),
							getString(R.string.is_ok), null).show();
				}
				break;
				
			case R.id.hidden_or_show:
				
				// Flips the stored l/ol style, stamped with today's FORMATTER1 date, then reloads
				// with a reset and a forced image update.
				AppIdDataHelper.storeWeatherAttireStyle(!AppIdDataHelper.checkWeatherAttireStyle(), DateUtil.FORMATTER1.format(new Date()));
				
				// istoResume is true when the label is not currently the resume text, so each tap
				// alternates between the change and resume labels.
				notifyUpdate(mWAttire, true, true, !StringUtils.equals(mChangeHomepagePicTxt.getText(), mContext.getString(R.string.nagetive_vote_resume)));
				
				break;
			}
		
		}else{
			首页提示层消失 = true;
		}

	}

	/**
	 * Takes the attire and weather as params[0] and params[1]; the server result is placed into
	 * the UrlConstants.SHARE_ATTIRE pattern on the UI thread.
	 */
	class GetShareAttireUrlTask extends AsyncTask<Object, Integer, String> {

		@Override
		protected String doInBackground(Object... params) {
			String rs = null;
			WeatherAttire.Attire attire = (WeatherAttire.Attire) params[0];
			WeatherAttire.Weather weather = (WeatherAttire.Weather) params[1];

			if (attire != null && weather != null) {
				// Requests the share id from the attire id, its date and the current temperature.
				rs = ServerHelper.getShareAttireUrl(attire.id,
						attire.date, weather.temp);
			}

			return rs;
		}

		@Override
		protected void onPostExecute(String result) {

			mShareUrl = result == null ? null : MessageFormat.format(UrlConstants.SHARE_ATTIRE, result);
		}

	}

	/**
	 * Waits about 100 ms in the background, then, if a refresh is still marked as running,
	 * releases and hides the pull action view.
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

	/**
	 * Recycles the background bitmaps still held; the view drawables that used them go away with
	 * the view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mDistinctBitmap != null && !mDistinctBitmap.isRecycled()){
			mDistinctBitmap.recycle();
		}
		if(mFuzzyBitmap != null && !mFuzzyBitmap.isRecycled()){
			mFuzzyBitmap.recycle();
		}
	}

	@Override
	protected void onDo(Bundle savedInstanceState) {
		super.onDo(savedInstanceState);
		// The pre-draw listener runs on every draw, but its own flag limits the automatic
		// right-panel opening to one time.
		ViewTreeObserver viewTreeObserver = mWeatherFragmentContainer.getViewTreeObserver();
		if(viewTreeObserver != null){
			viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				
				boolean flag = true;

				@Override
				public boolean onPreDraw() {
					// The stored preference is marked done at once so the opening is not repeated;
					// the toggle itself is posted 100 ms later on the main thread.
					if (flag && AppIdDataHelper.是否需要自动拉开显示关键字列表()) {
						flag = false;
						AppIdDataHelper.已自动拉开显示了关键字列表();
						
						Handler handler=new Handler(Looper.getMainLooper());
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								
								((HomePageActivity)mContext).autoToggleRightView();
							}
						}, 100);
					}
					
					// Returning true lets each draw go ahead.
					return true;
				}
			});
		}
		
		
		TrackSlidingHelper.setsSlidingLeftFragment(this);

		Bundle bundle = getArguments();

		if (bundle != null) {

			Serializable serializable = bundle
					.getSerializable("splash_weather_attire");

			// Data passed through newInstance goes through the full notifyUpdate with a forced
			// image load.
			if (serializable != null) {
				notifyUpdate((WeatherAttire) serializable, true, false, false);
			} else {
				// Without passed data, only the street image pair from the cached WeatherAttire is
				// loaded; the rest of the page is not filled here.
				WeatherAttire weatherAttrie = UserIdDataHelper.getWeatherAttrie();

				if (weatherAttrie != null) {

					WeatherAttire.Attire[] aAttires = null;
						
						aAttires =
								AppIdDataHelper.checkWeatherAttireStyle() ?
								weatherAttrie.l : weatherAttrie.ol;
					
					/* 如果加载到的街拍单元不为空，则异步加载街拍图 */
					if (aAttires != null && aAttires.length > 0) {
						WeatherAttire.Attire aAttire = aAttires[0];

						loadStreetPair(aAttire.streetSnapPicUrl,
								aAttire.blurStreetSnapPicUrl,aAttire.extra);
					}
				}
			}
		}
	}

	/**
	 * Inflates the layout and looks up every view once; the four forecast items share child ids,
	 * so each lookup is scoped to its own container.
	 */
	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mWeatherFragmentContainer = (ViewGroup) inflater.inflate(
				R.layout.homepage_center_content, container, false);
		
		mInterceptLayout = (InterceptLayout) mWeatherFragmentContainer.findViewById(R.id.daily_attire_interceptLayout);

		mTitleSlideLeftV = mWeatherFragmentContainer
				.findViewById(R.id.homepage_center_slide_left_menu);
		mTitleShareV = mWeatherFragmentContainer
				.findViewById(R.id.homepage_center_share);
		mTitleActionV = mWeatherFragmentContainer
				.findViewById(R.id.homepage_center_title_action);
		mImageDot = (ImageView) mWeatherFragmentContainer.findViewById(R.id.slide_to_left_dot);
		mDistinctBgContainer = (RelativeLayout) mWeatherFragmentContainer
				.findViewById(R.id.daily_attire_distinct_bg_container);
		mFuzzyBg = (ImageView) mWeatherFragmentContainer
				.findViewById(R.id.daily_attire_fuzzy_bg);
		mStreetLoadingbar = (ProgressBar) mWeatherFragmentContainer
				.findViewById(R.id.daily_attire_bg_loading_bar);

		mGestureGuideContainer = (RelativeLayout) mWeatherFragmentContainer
				.findViewById(R.id.gesure_guide_container);

		mPullRefreshLayout = (PullRefreshLayout) mWeatherFragmentContainer
				.findViewById(R.id.pull_container);

		mWeatherItemContainer1 = (ViewGroup) mPullRefreshLayout
				.findViewById(R.id.first_day_weather);
		mWeatherItemContainer2 = (ViewGroup) mPullRefreshLayout
				.findViewById(R.id.second_day_weather);
		mWeatherItemContainer3 = (ViewGroup) mPullRefreshLayout
				.findViewById(R.id.third_day_weather);
		mWeatherItemContainer4 = (ViewGroup) mPullRefreshLayout
				.findViewById(R.id.fourth_day_weather);

		mFutureWeatherImg1 = (ImageView) mWeatherItemContainer1
				.findViewById(R.id.one_day_weather);
		mFutureWeatherImg2 = (ImageView) mWeatherItemContainer2
				.findViewById(R.id.one_day_weather);
		mFutureWeatherImg3 = (ImageView) mWeatherItemContainer3
				.findViewById(R.id.one_day_weather);
		mFutureWeatherImg4 = (ImageView) mWeatherItemContainer4
				.findViewById(R.id.one_day_weather);

		mFutureTemptureTxt1 = (TextView) mWeatherItemContainer1
				.findViewById(R.id.one_day_tempture);
		mFutureTemptureTxt2 = (TextView) mWeatherItemContainer2
				.findViewById(R.id.one_day_tempture);
		mFutureTemptureTxt3 = (TextView) mWeatherItemContainer3
				.findViewById(R.id.one_day_tempture);
		mFutureTemptureTxt4 = (TextView) mWeatherItemContainer4
				.findViewById(R.id.one_day_tempture);

		mFutureDay1 = (TextView) mWeatherItemContainer1
				.findViewById(R.id.which_day);
		mFutureDay2 = (TextView) mWeatherItemContainer2
				.findViewById(R.id.which_day);
		mFutureDay3 = (TextView) mWeatherItemContainer3
				.findViewById(R.id.which_day);
		mFutureDay4 = (TextView) mWeatherItemContainer4
				.findViewById(R.id.which_day);

		mTitleCity = (TextView) mPullRefreshLayout
				.findViewById(R.id.homepage_center_title_city);
		mTitleWhichDay = (TextView) mPullRefreshLayout
				.findViewById(R.id.homepage_center_title_which_day);

		mTitleLine = mPullRefreshLayout.findViewById(R.id.below_title_line);
		mTitleGradient = (ImageView) mPullRefreshLayout
				.findViewById(R.id.home_page_title_gradient);

		mMIScrollView = (MonitorScrollView) mPullRefreshLayout
				.findViewById(R.id.pullup);

		mTipAndProductsContainer = (RelativeLayout) mMIScrollView
				.findViewById(R.id.tips_products_layout);

		mTipsContentTxt = (TextView) mMIScrollView
				.findViewById(R.id.tips_content);
		mPicSrc = (TextView) mMIScrollView.findViewById(R.id.pic_src);
		
		mProductContainer = (ProductsLayout) mMIScrollView
				.findViewById(R.id.products_layout);

		mRecmOthersContainer = (RecmLayout) mMIScrollView
				.findViewById(R.id.recommend_others_things_layout);

		mWeatherView = (WeatherDetailsView) mMIScrollView
				.findViewById(R.id.main_fragment_weather_details);
		mEnterSelectedBrand = (ImageView) mWeatherView
				.findViewById(R.id.daily_attire_enter_brand);
		mEnterSelectedBrandNew = (ImageView)mWeatherView
				.findViewById(R.id.daily_attire_enter_brand_new);
		mEnterSelectedBrandLayout = (RelativeLayout) mWeatherView
				.findViewById(R.id.main_fragment_enter_title);

		mWeatherDetailsTxt = (TextView) mWeatherView
				.findViewById(R.id.weather_details);
		mSuggestTXt = (TextView) mWeatherView.findViewById(R.id.suggest);
		mChangeHomePagePicContainer = (RelativeLayout) mWeatherView
				.findViewById(R.id.hidden_or_show);
		mChangeHomepagePicTxt = (TextView) mWeatherView
				.findViewById(R.id.change_homepage_pic);

		mTempRangeTxt = (TextView) mWeatherView.findViewById(R.id.temp_range);
		
		mCurrentTempTxt = (TextView) mWeatherView.findViewById(R.id.current_tempture);
		
		mFutureTemptureTxt1.setTypeface(Configs.robotoRegular);
		mFutureTemptureTxt2.setTypeface(Configs.robotoRegular);
		mFutureTemptureTxt3.setTypeface(Configs.robotoRegular);
		mFutureTemptureTxt4.setTypeface(Configs.robotoRegular);
		
		mChangeHomepagePicTxt.setTypeface(Configs.robotoThin);

		// Hardware layers for the views whose alpha or visibility changes while scrolling.
		ViewUtil.setLayerType(mTitleLine, View.LAYER_TYPE_HARDWARE, null);
		ViewUtil.setLayerType(mTitleGradient, View.LAYER_TYPE_HARDWARE, null);
		ViewUtil.setLayerType(mFuzzyBg, View.LAYER_TYPE_HARDWARE, null);
		ViewUtil.setLayerType(mChangeHomePagePicContainer, View.LAYER_TYPE_HARDWARE, null);

		return mWeatherFragmentContainer;
	}

	/**
	 * setListener runs after the base class setup.
	 */
	@Override
	protected void onInitViewAttribute(Bundle savedInstanceState) {
		super.onInitViewAttribute(savedInstanceState);
		setListener();
	}

	public void setSelectedBrandNew(){
		ViewUtil.setViewVisibility(mEnterSelectedBrandNew, View.VISIBLE);
	}

	/**
	 * Scrolls without animation; does nothing before the scroll view exists.
	 */
	public void setScrollTo(int y) {
		if (mMIScrollView != null) {
			mMIScrollView.scrollTo(0, y);
		}
	}

}
