/*
 * Shows one keyword as swipeable pages with a dot indicator, optional background audio, sharing
 * and a vote dialog. onInit reads the keyword id, modified time and title from the launching
 * Intent. onInitView builds the views and starts GetKeywordsDetailsTask, which loads the keyword
 * off the UI thread (from a local cache or the server) and then fills mFragmentList, the pager
 * adapter and the dots. The page listener keeps mPagePosition and pageName current, and the share
 * and vote actions read the current fragment's bitmap through that position. onResume and onStop
 * drive the shared media player through mPauseFlag, which mIsPauseWraper exposes to it.
 */
package com.peltevel.apps.taurus.component.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltevel.apps.BaseBindActivity;
import com.peltevel.apps.adapter.SimpleFragmentStatePagerAdapter;
import com.peltevel.apps.config.Configs;
import com.peltevel.apps.entity.TrackEvent;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.load.ILoadResultHandle;
import com.peltevel.apps.load.LoadResult;
import com.peltevel.apps.media.MediaPlayerSingleton;
import com.peltevel.apps.sns.Share;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.fragment.KeywordBaseFragment;
import com.peltevel.apps.taurus.component.activity.fragment.KeywordDetailsContentFragment;
import com.peltevel.apps.taurus.component.activity.fragment.KeywordDetailsFirstFragment;
import com.peltevel.apps.taurus.component.activity.fragment.KeywordDetailsLastFragment;
import com.peltevel.apps.taurus.config.UrlConstants;
import com.peltevel.apps.taurus.dialog.ShowKeywordVoteDialog;
import com.peltevel.apps.taurus.entity.Keyword;
import com.peltevel.apps.taurus.entity.KeywordPage;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.TrackPages;
import com.peltevel.apps.taurus.entity.TrackSharePageEntity;
import com.peltevel.apps.taurus.entity.UserKeywordInfo;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.load.AudioLoader;
import com.peltevel.apps.taurus.load.BmpLoadResult;
import com.peltevel.apps.taurus.load.ImageMetadata;
import com.peltevel.apps.taurus.load.LoadOwnerAct;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.util.DialogUtil;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.util.graphics.ViewUtil;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

public class KeywordDetailsActivity extends BaseBindActivity implements View.OnClickListener {
	/**
	 * Values of KeywordPage.layout that notifyUpdateKeywordFragments maps to fragment classes; a
	 * page with any other value gets no fragment.
	 */
	private static final int LAYOUT_FIRST_PAGE = 0;
	private static final int LAYOUT_CONTENT_PAGE = 1;
	private static final int LAYOUT_LAST_PAGE = 2;

	private TextView mKeyWordsTitle;
	private TextView mShareBT;
	private ImageView mBackBT;

	private String mKeywordShareText;
	private String mKeywordId;
	private String mModified;

	private ViewPager mViewPager;
	private LinearLayout mDotsContainer;
	/**
	 * Passed to mPagerAdapter's constructor. Fragments are appended here and then
	 * notifyDataSetChanged is called to show them; its size also decides which index counts as the
	 * last page.
	 */
	private List<KeywordBaseFragment> mFragmentList = new ArrayList<>();
	/**
	 * Indexed like mFragmentList, so onPageSelected can highlight the dot at the selected
	 * position.
	 */
	private List<View> mDotViewList = new ArrayList<>();
	private SimpleFragmentStatePagerAdapter<KeywordBaseFragment> mPagerAdapter;

	private TrackPages trackPage = null;
	/**
	 * Index of the selected page, updated only in onPageSelected; share and vote use it to pick
	 * the fragment whose bitmap they read.
	 */
	private int mPagePosition = 0;

	private ProgressBar mProgressBar;

	private String mKeywordName;
	private ShowKeywordVoteDialog dialogVote;
	private UserKeywordInfo voteInfo;
	/**
	 * Set by getVoteInfo from voteInfo.type and sent with the interact-button track event.
	 */
	private int personNum = 0;
	private ImageView mInteractBtn;
	/**
	 * Name returned by getCurrentPageAndTrackPage for the last selected page; stays null until the
	 * first page change and is used as the parameter of the back-button track events.
	 */
	private String pageName = null;
	private int cachePagePosition = 0; // 推荐搭配页角标位置

	@Override
	protected void onInit(final Bundle savedInstanceState) {

		mKeywordId = getIntent().getStringExtra("keywords_id");
		Logger.d(KeywordDetailsActivity.class, "点击关键字查看详情[id=" + mKeywordId + "]");
		mModified = getIntent().getStringExtra("keywords_modified");
		mKeywordShareText = getIntent().getStringExtra("keywords_title");
	}


	@Override
	protected void onInitView(final Bundle savedInstanceState) {
		super.onInitView(savedInstanceState);
		this.setContentView(R.layout.activity_keyword_details);

		this.mKeyWordsTitle = (TextView) findViewById(R.id.title_name);
		this.mShareBT = (TextView) findViewById(R.id.btn_share);
		this.mShareBT.setVisibility(View.VISIBLE);

		mBackBT = (ImageView) findViewById(R.id.title_back);

		mProgressBar = (ProgressBar) findViewById(R.id.loading);

		mInteractBtn = (ImageView) findViewById(R.id.interact_btn);

		// Chooses the gray or green icon from a per-keyword flag in AppIdDataHelper. The green
		// branch sets that flag at once, so the next opening of the same keyword shows gray.
		if (AppIdDataHelper.弹出关键字投票页的按钮是否已点击(mKeywordId)) {
			mInteractBtn.setImageDrawable(getResources().getDrawable(R.drawable.selector_interactiongary_btn));
		} else {
			mInteractBtn.setImageDrawable(getResources().getDrawable(R.drawable.selector_interactiongreen_btn));
			AppIdDataHelper.弹出关键字投票页的按钮已点击(mKeywordId);
		}
		mInteractBtn.setPadding((int) (23 * Configs.wScale720), (int) (23 * Configs.wScale720), (int) (23 * Configs.wScale720), (int) (23 * Configs.wScale720));
		mInteractBtn.setOnClickListener(KeywordDetailsActivity.this);

		mShareBT.setOnClickListener(this);
		mBackBT.setOnClickListener(this);
		mBackBT.setImageResource(R.drawable.btn_back);

		mViewPager = (ViewPager) findViewById(R.id.keywords_content_viewpager);
		mDotsContainer = (LinearLayout) findViewById(R.id.dots_container);


		mPagerAdapter = new SimpleFragmentStatePagerAdapter<KeywordBaseFragment>(
				getSupportFragmentManager(), mFragmentList);
		mViewPager.setAdapter(mPagerAdapter);

		mViewPager.setCurrentItem(0);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Holds the latest state from onPageScrollStateChanged; 2 is
			// ViewPager.SCROLL_STATE_SETTLING.
			int scrollStateFlag = 0;
			@Override
			public void onPageSelected(int position) {
				pageName = getCurrentPageAndTrackPage(position);

				// The interact button is hidden on the first page and shown on every other page.
				ViewUtil.setViewVisibility(mInteractBtn, position == 0 ? View.GONE : View.VISIBLE);
				final int dotSize = mDotViewList.size();
				for(int i = 0 ; i < dotSize ; i++){
					View view = mDotViewList.get(i);
					if(null != view){
						view.setBackgroundResource(i == position ? R.drawable.dot_selector : R.drawable.dot_default);
					}
				}
				mPagePosition = position;

				//关键字专题页翻页事件
				TrackHelper.track(KeywordDetailsActivity.this, TaurusTrackEvent._81_关键字专题翻页, mKeywordName);

				//滑动的时候才能弹出,并且只弹出一次
				if (scrollStateFlag == 2 && position == mFragmentList.size() - 1 && !AppIdDataHelper.关键字投票页是否已出现()) {
					// Runs only when the pager is settling, the last fragment is selected and
					// AppIdDataHelper says the vote page has not yet appeared. The flag is set
					// afterward even if getVoteInfo returns early because voteInfo is still null,
					// so this automatic popup gets one chance.
					getVoteInfo(position);
					AppIdDataHelper.关键字投票页已出现();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				scrollStateFlag = state;
			}
		});

		// Arguments are read as params[0] (id) and params[1] (modified time) in doInBackground.
		new GetKeywordsDetailsTask().execute(mKeywordId, mModified);
	}

	class GetKeywordsDetailsTask extends AsyncTask<String, Void, Keyword> {
		@Override
		protected Keyword doInBackground(String... params) {
			Date dModified = null;
			Keyword keyword = null;
			// A blank or unparsable modified time leaves dModified null, which skips the cache and
			// forces a server fetch.
			if (StringUtils.isNotBlank(params[1])) {
				try {
					dModified = DateUtils.parseDate(params[1], "yyyy-MM-dd HH:mm:ss");
				} catch (Throwable e) {
					Logger.e(KeywordDetailsActivity.class, "解析关键字的modified时发生解析错误。modified=[" + params[1] + "]", e);
				}
			}
			if (dModified != null) {
				// 获取缓存关键字
				keyword = AppIdDataHelper.getKeyword(params[0]);
			}

			// keyword can only be non-null here if dModified parsed, so calling dModified.after
			// cannot hit null. The cache is used when its modified time is the same as or later
			// than the Intent's; a newer Intent time refetches from the server.
			if (keyword != null && keyword.modified != null && !dModified.after(keyword.modified)) {
				Logger.d(getClass(), "从缓存取得关键字[id=" + params[0] + "]");
			} else {
				// 获取服务端关键字信息
				keyword = ServerHelper.getKwdDetail(params[0]);
				Logger.d(getClass(), "从服务器取得关键字[id=" + params[0] + "]");
			}
			if (keyword != null) {
				// Vote info is always fetched from the server, whichever source supplied the
				// keyword, and it replaces the keyword's userKeywordInfo.
				voteInfo = ServerHelper.getUserKeywordInfo(params[0]);
				keyword.userKeywordInfo=voteInfo;
			}
			return keyword;
		}

		@Override
		protected void onPostExecute(Keyword result) {
			if (result != null) {
				if (voteInfo == null) {
					voteInfo = result.userKeywordInfo;
				}
				mProgressBar.setVisibility(View.GONE);
				//设置关键字标题
				mKeywordName = result.word;
				mKeyWordsTitle.setText(mKeywordName);

				// Audio loads only when a URL is present. mMediaPlayerSingleton is assigned only
				// after the file exists, which is why onResume, onStop and
				// doFadeoutCleanMediaPlayer null-check it.
				if (StringUtils.isNotEmpty(result.audio)) {
					AudioLoader loader = new AudioLoader();
					loader.loadAudio(result.audio, new LoadOwnerAct(KeywordDetailsActivity.this),
							new ILoadResultHandle<LoadResult<File>>() {

						@Override
						public void onResultHandle(final LoadResult<File> loadResult) {
							if (loadResult != null) {
								File file = loadResult.getOrignalData();
								if (file != null && file.exists()) {
									Logger.i(KeywordDetailsActivity.class, file.getAbsolutePath());
									mMediaPlayerSingleton = MediaPlayerSingleton.getSingleInstance(mContext);
									try {
										mMediaPlayerSingleton.initialize(mIsPauseWraper, file.getAbsolutePath(), result.loop);
									} catch (Exception e) {
										Logger.e(MediaPlayerSingleton.class, e.getMessage(), e);
									}
								}
							}
						
						}
					});
				}
				notifyUpdateKeywordFragments(result.pages, result);
			}
		}

		private void notifyUpdateKeywordFragments(KeywordPage[] pages, Keyword keyword) {
			if (pages != null && pages.length > 0) {
				for (KeywordPage page : pages) {
					// Example: layouts [0,1,1,2] give four fragments in that order. A page whose
					// layout is 5 is skipped, so mFragmentList and the dots can be shorter than
					// pages.length.
					if (page.layout == LAYOUT_FIRST_PAGE) {
						mFragmentList.add(KeywordDetailsFirstFragment.newInstance(page));
					} else if (page.layout == LAYOUT_CONTENT_PAGE) {
						mFragmentList.add(KeywordDetailsContentFragment.newInstance(page));
					} else if (page.layout == LAYOUT_LAST_PAGE) {
						mFragmentList.add(KeywordDetailsLastFragment.newInstance(page, keyword, pages.length));
					}
				}
				mPagerAdapter.notifyDataSetChanged();
				// With a limit of 2, ViewPager keeps up to two pages on each side of the current
				// one alive, so a three-page keyword never has its pages destroyed while swiping.
				if (pages.length >= 3) {
					mViewPager.setOffscreenPageLimit(2);
				}
				// One dot per created fragment; the dot at index 0 starts selected to match
				// setCurrentItem(0).
				creatDotView(mFragmentList.size());
			}
		}

	}

	/**
	 * A single LayoutParams object is reused for every dot; the size and margins are multiplied by
	 * Configs.wScale640.
	 */
	private void creatDotView(int length) {
		LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(
				(int) (15 * Configs.wScale640), (int) (15 * Configs.wScale640));
		dotParams.bottomMargin = (int) (46 * Configs.wScale640);

		for (int i = 0; i < length; i++) {
			dotParams.leftMargin = (int) (10 * Configs.wScale640);
			dotParams.rightMargin = (int) (10 * Configs.wScale640);
			loadDotView(i, dotParams);
		}

	}

	/**
	 * Adds the view to both the container and mDotViewList at the same index; only index 0 starts
	 * with the selected background.
	 */
	private void loadDotView(int position, LinearLayout.LayoutParams dotParams) {
		ImageView view = new ImageView(this);
		view.setLayoutParams(dotParams);

		if (position == 0) {
			view.setBackgroundResource(R.drawable.dot_selector);
		} else {
			view.setBackgroundResource(R.drawable.dot_default);
		}
		mDotsContainer.addView(view);
		mDotViewList.add(position, view);
	}

	private MediaPlayerSingleton mMediaPlayerSingleton;

	/**
	 * Lets MediaPlayerSingleton ask whether the activity is paused by reading mPauseFlag at call
	 * time.
	 */
	private MediaPlayerSingleton.IsPauseWraper mIsPauseWraper = new MediaPlayerSingleton.IsPauseWraper() {

		@Override
		public boolean isPause() {
			return mPauseFlag;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		this.mPauseFlag = false;
		if (mMediaPlayerSingleton != null) {
			mMediaPlayerSingleton.play(mIsPauseWraper);
		}
		// cachePagePosition changes only through setCachePagePosition. A nonzero value makes the
		// resume track event report the last-page constant instead of the first-page one.
		if (cachePagePosition != 0) {
			TrackHelper.track(mContext, TrackEvent._999_页面跳转, TrackPages._21903_关键字的推荐搭配页);
		} else {
			TrackHelper.track(mContext, TrackEvent._999_页面跳转, TrackPages._21901_关键字初始页);
		}
	}

	/**
	 * Set false in onResume and true in onStop, before the player is told to play or fade out.
	 */
	private boolean mPauseFlag = false;

	@Override
	protected void onStop() {
		super.onStop();
		this.mPauseFlag = true;
		if (mMediaPlayerSingleton != null) {
			mMediaPlayerSingleton.fadeOutToChean(mIsPauseWraper);
		}
	}

	/**
	 * Shared by back navigation, sharing and onDestroy; does nothing until audio has loaded.
	 */
	public void doFadeoutCleanMediaPlayer() {
		if (mMediaPlayerSingleton != null) {
			mMediaPlayerSingleton.fadeOutToChean(mIsPauseWraper);
		}
	}

	private BmpLoadResult obtainBmpLoadResult() {
		BmpLoadResult rst = null;
		// Returns null while fragments are not yet loaded or the position is past the list end,
		// instead of throwing on get.
		if (mFragmentList != null && mFragmentList.size() >= mPagePosition + 1) {
			rst = mFragmentList.get(mPagePosition).getShareBmpLoadResult();
		}
		return rst;
	}

	public ImageMetadata obtainShareImageMetadata() {
		ImageMetadata meta = null;
		if (mFragmentList != null && mFragmentList.size() >= mPagePosition + 1) {
			meta = mFragmentList.get(mPagePosition).getMeta();
		}
		return meta;
	}

	/**
	 * 根据当前指定页面的角标位置，获取页面名称和页面埋点
	 */
	public String getCurrentPageAndTrackPage(int cachePagePosition) {

		// The parameter shadows the field of the same name. With 5 fragments, keywordPageNum is 3:
		// position 0 gives the first-page name, 4 the last-page name, and 2 the content name
		// followed by "2/3". Each call also stores and tracks trackPage.
		String cuePageName = null;
		int keywordPageNum = mFragmentList.size() - 2;//中间内容页的总数

		if (cachePagePosition == 0) { //第一页
			trackPage = TrackPages._21901_关键字初始页;
			cuePageName = Pages.关键字初始页.toString();
		} else if (cachePagePosition == mFragmentList.size() - 1) { //推荐搭配页
			trackPage = TrackPages._21903_关键字的推荐搭配页;
			cuePageName = Pages.关键字的推荐搭配页.toString();
		} else { //中间内容页,根据滑动的角标位置动态设置页码数
			trackPage = TrackPages._21902_关键字的内容页;
			String contentPageIndex = cachePagePosition + "/" + keywordPageNum;
			cuePageName = Pages.关键字的内容页.toString() + contentPageIndex;
		}

		//每页埋点
		TrackHelper.track(mContext, TrackEvent._999_页面跳转, trackPage);
		return cuePageName;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				doBackToFinish();
				// pageName is null if the user never changed page.
				TrackHelper.track(this, TaurusTrackEvent._05_点击返回, pageName);
				break;
			case R.id.interact_btn:
				// getVoteInfo runs first so the personNum sent with the track event comes from the
				// current voteInfo.
				getVoteInfo(mPagePosition);
				//投票弹出事件
				TrackHelper.track(this, TaurusTrackEvent._93_点击按钮弹出关键字投票页面, mKeywordName, AppIdDataHelper.getCityCodeOrDefault(), personNum);
				break;

			case R.id.btn_share:

				// No fragment exists yet at the current position (the keyword is still loading),
				// so a wait dialog is shown instead of sharing.
				if (mFragmentList.size() <= mPagePosition) {
					DialogUtil.buildAlertDialog(mContext, getString(R.string.wait), getString(R.string.isloading_img), getString(R.string.is_ok), null).show();
					return;
				}

				Bitmap bmp = null;
				byte[] data = null;
				BmpLoadResult rst = obtainBmpLoadResult();
				if (rst != null) {
					bmp = rst.getBmp();
					data = rst.getOrignalData();
				}

				Logger.d(getClass(), "当前分享是第 " + mPagePosition + "页（页码从0开始）");
				// Sharing needs both the decoded bitmap and its original bytes; a recycled bitmap
				// counts as not loaded.
				if (bmp == null || bmp.isRecycled() || data == null) {
					DialogUtil.buildAlertDialog(this, getString(R.string.wait), getString(R.string.isloading_img), getString(R.string.is_ok), null).show();
					return;
				}
				ImageMetadata meta = obtainShareImageMetadata();

				// MessageFormat places mKeywordId as argument 0 of SHARE_KEYWORD_URL.
				String shareUrl = MessageFormat.format(UrlConstants.SHARE_KEYWORD_URL, mKeywordId);

				String title = String.format(getString(R.string.share_keyword), Keyword.lastKeywordsTitle, mKeywordName);
				Object[] trackEventParams = new Object[]{mKeywordName, AppIdDataHelper.getCityCodeOrDefault()};

				TrackSharePageEntity trackSharePageEntity = new TrackSharePageEntity(TrackSharePageEntity.SharePageTrackEvent.关键字分享, trackEventParams);
				Share share = new Share(mContext, meta, title, shareUrl, trackSharePageEntity);
				share.show();
				// Audio fades out once the share UI is shown.
				doFadeoutCleanMediaPlayer();
				break;
		}
	}

	public void getVoteInfo(int position) {

		// voteInfo stays null until GetKeywordsDetailsTask has returned it, so the vote dialog
		// cannot open before the data is loaded.
		if (voteInfo == null) {
			return;
		}

		// The dialog is built once with the values current at that time and reused on later calls;
		// only the bitmap and position change.
		if(dialogVote == null) {
			dialogVote = new ShowKeywordVoteDialog(voteInfo, mKeywordId,mKeywordName, mContext, mKeywordShareText);
		}

		Bitmap bmp = null;
		BmpLoadResult rst = obtainBmpLoadResult();
		if (rst != null) {
			bmp = rst.getBmp();
		}

		dialogVote.showDialogInteractionVote(bmp, position);

		AppIdDataHelper.关键字投票页已出现();
		// Type 0 gives 1, type 1 parses captions[0].value and type 2 parses captions[1].value; any
		// other type keeps the previous personNum.
		switch (voteInfo.type) {
			case 0:
				personNum = 1;
			break;
			case 1:
				personNum = Integer.parseInt(voteInfo.captions[0].value);
			break;
			case 2:
				personNum = Integer.parseInt(voteInfo.captions[1].value);
			break;
		}
		// After any vote dialog, the button switches to the gray icon, matching what the next
		// opening shows.
		mInteractBtn.setImageDrawable(getResources().getDrawable(R.drawable.selector_interactiongary_btn));

	}

	private void doBackToFinish() {
		doFadeoutCleanMediaPlayer();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume = true;
		// Android手机返回键事件
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back steps the pager one page left and only finishes from the first page; either way
			// the event is consumed and tracked.
			int currentItem = mViewPager.getCurrentItem();
			if (currentItem != 0) {
				mViewPager.setCurrentItem(currentItem - 1);
			} else {
				doBackToFinish();
			}
			TrackHelper.track(this, TaurusTrackEvent._51_点击物理返回按钮, pageName);
		} else {
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		doFadeoutCleanMediaPlayer();
		// Each fragment has retain-instance turned off so the fragment manager does not keep it
		// after this activity is destroyed.
		for (KeywordBaseFragment f1 : mFragmentList) {
			if (f1 != null) {
				f1.setRetainInstance(false);
			}
		}
		/**
		 * 取消点击的关键字的感兴趣标记
		 */
		if (voteInfo != null && voteInfo.fav == 0) {
			// Sent only when the loaded vote info has fav equal to 0, carrying this keyword's id.
			Intent intent = new Intent("keywords.action");
			intent.putExtra("keyword_id_unfav", mKeywordId);
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * 保存当前页面的角标位置
	 */
	public void setCachePagePosition(int cachePagePosition) {
		// Only read in onResume to pick which page-jump event to track.
		this.cachePagePosition = cachePagePosition;
	}
}
