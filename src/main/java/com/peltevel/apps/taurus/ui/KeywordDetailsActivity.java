/*
 * Shows a keyword's detail pages in a swipeable pager with a row of position dots, plays a
 * downloaded background audio track, and offers sharing and a vote dialog. onInit reads the
 * keyword id, modified timestamp and share text from the intent. onInitView builds the views and
 * starts GetKeywordsDetailsTask, which loads the keyword from the local cache or the server in the
 * background, then fills mFragmentList, the dots and the audio player on the UI thread.
 * putToBitmapMap and putToByteMap fill maps keyed by picture id, and sharing reads those maps for
 * the current page. A pause flag, read through mIsPauseWraper, tells the media player whether the
 * screen is stopped.
 */
package com.peltevel.apps.taurus.ui;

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

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.controller.UMServiceFactory;
import com.peltevel.apps.BaseActivity;
import com.peltevel.apps.config.Configs;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.media.MediaPlayerSingleton;
import com.peltevel.apps.taurus.Dialog.ShowKeywordVoteDialog;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.adapter.KeywordFragmentPagerAdapter;
import com.peltevel.apps.taurus.entity.Keyword;
import com.peltevel.apps.taurus.entity.KeywordPage;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.UserKeywordInfo;
import com.peltevel.apps.taurus.http.AudioDownloader;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.share.AddWXPlatfromToUmeng;
import com.peltevel.apps.taurus.share.KeywordShareClickListener;
import com.peltevel.apps.taurus.ui.fragment.KeywordBaseFragment;
import com.peltevel.apps.taurus.ui.fragment.KeywordDetailsContentFragment;
import com.peltevel.apps.taurus.ui.fragment.KeywordDetailsFirstFragment;
import com.peltevel.apps.taurus.ui.fragment.KeywordDetailsLastFragment;
import com.peltevel.apps.taurus.util.DataHelper;
import com.peltevel.apps.taurus.util.DialogUtil;
import com.peltevel.apps.util.Logger;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * 关键字详情页
 */
public class KeywordDetailsActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mBackBT;
	private TextView mShareBT;
	private TextView mKeyWordsTitle;
	private ProgressBar mProgressBar;
	private ImageView mInteractBtn;
	private ViewPager mViewPager;
	
	/**
	 * Stays null until the audio download returns an existing file, so every player call checks
	 * for null first.
	 */
	private MediaPlayerSingleton mMediaPlayerSingleton;
	/**
	 * The adapter is given this same list, so adding pages here and then calling
	 * notifyDataSetChanged updates the pager.
	 */
	private ArrayList<KeywordBaseFragment> mFragmentList = new ArrayList<KeywordBaseFragment>();
	
	/**
	 * Both maps are keyed by a page's picture id and filled through putToBitmapMap and
	 * putToByteMap; the bitmaps are recycled in onDestroy.
	 */
	private Map<String, Bitmap> mBitmapMap = new HashMap<String, Bitmap>();
	private Map<String, byte[]> mByteMap = new HashMap<String, byte[]>();
	private Bitmap mShareBitmap;
	private byte[] mShareByte;
	private int mLayout;
	
	private String mKeywordId;
	private String mModified;
	private String mKeywordName;
	private String mKeywordShareText;
	/**
	 * onPageSelected sets both this and pagePosition; sharing reads this one, and the last-page
	 * vote check reads pagePosition.
	 */
	private int mPagePosition = 0;

	private LinearLayout mDotsContainer;// 点的容器
	private List<View> mDotViewList = new ArrayList<View>();// 点的视图
	
	private KeywordDetailsFirstFragment mKeywordsFirstFragment;
	private KeywordDetailsLastFragment mKeywordslastFragment;
	private KeywordFragmentPagerAdapter mPagerAdapter;
	/**
	 * Stays 0 until getVoteInfo derives it from the vote info; it is sent with the vote-button
	 * tracking event.
	 */
	private int personNum = 0;
	
	private CustomPlatform mWXPlatform;
	private CustomPlatform mWXCircle;
	
	/**
	 * The label from getCurrentPage for the selected page, used by the back-tracking events; it is
	 * null until the first page change.
	 */
	private String pageName;
	private int pagePosition;
	

	@Override
	protected void onInit(Bundle savedInstanceState) {
		mKeywordId = getIntent().getStringExtra("keywords_id");
		Logger.d("Taurus", "点击关键字查看详情[id=" + mKeywordId + "]");
		mModified = getIntent().getStringExtra("keywords_modified");
		mKeywordShareText = getIntent().getStringExtra("keywords_title");
	}
	
	@Override
	protected void onInitView(Bundle savedInstanceState) {
		super.onInitView(savedInstanceState);
		setContentView(R.layout.activity_keyword_details);
		mKeyWordsTitle = (TextView) findViewById(R.id.title_name);
		mShareBT = (TextView) findViewById(R.id.btn_share);
		mShareBT.setVisibility(View.VISIBLE);
		mBackBT = (ImageView)findViewById(R.id.title_back);
        mProgressBar = (ProgressBar) findViewById(R.id.loading);
        mInteractBtn = (ImageView) findViewById(R.id.interact_btn);
        // The green button appears only the first time this keyword is opened, because the flag is
        // stored at once and later visits get the grey one.
        if(!DataHelper.弹出关键字投票页的按钮是否已点击(mKeywordId)){
	        mInteractBtn.setImageDrawable(getResources().getDrawable(R.drawable.selector_interactiongreen_btn));
	        DataHelper.弹出关键字投票页的按钮已点击(mKeywordId);
        }else{
        	mInteractBtn.setImageDrawable(getResources().getDrawable(R.drawable.selector_interactiongary_btn));
        }
        
        // Pads 23 units on each side, scaled by Configs.scale_720; for example, a factor of 1.5
        // gives (int) 34.5 = 34 pixels.
        mInteractBtn.setPadding((int) (23 * Configs.scale_720), (int) (23 * Configs.scale_720),
				(int) (23 * Configs.scale_720), (int) (23 * Configs.scale_720));
        mInteractBtn.setOnClickListener(this);
		mShareBT.setOnClickListener(this);
		mBackBT.setOnClickListener(this);
		mBackBT.setImageResource(R.drawable.btn_back);
		mViewPager = (ViewPager) findViewById(R.id.keywords_content_viewpager);
		mDotsContainer = (LinearLayout) findViewById(R.id.dots_container);
		// The list is still empty at this point; pages are added only after the background task
		// finishes.
		mPagerAdapter = new KeywordFragmentPagerAdapter(getSupportFragmentManager(),mFragmentList);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				pageName = getCurrentPage(position);
				// The vote button is hidden on the first page and shown on every other page.
				if(position == 0){
					mInteractBtn.setVisibility(View.GONE);
				}else{
					mInteractBtn.setVisibility(View.VISIBLE);
				}
				
				pagePosition = position;
				int size = mDotViewList.size();
				// Dot i matches page i, because loadDotView adds the dots in order starting from
				// index 0.
				for(int i=0;i<size;i++){
					View view = mDotViewList.get(i);
					if(i==position){
						view.setBackgroundResource(R.drawable.dot_selector);
					}else{
						view.setBackgroundResource(R.drawable.dot_default);
					}
				}
				mPagePosition = position;
				TrackHelper.track(KeywordDetailsActivity.this, TaurusTrackEvent._81_关键字专题翻页,mKeywordName);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// Opens the vote dialog only after a swipe settles on the last page, and only if
				// the global flag (which takes no keyword id) says it has never appeared.
				if(state == ViewPager.SCROLL_STATE_IDLE){
					if(pagePosition == mFragmentList.size() - 1){
	        			if(DataHelper.关键字投票页是否已出现()==false){
	        				getVoteInfo();
	        				DataHelper.关键字投票页已出现();
	        			}
	        		}
				}
			}
		});
        // The argument order is id first, then modified, matching params[0] and params[1] in
        // doInBackground.
        new GetKeywordsDetailsTask().execute(new String[] { mKeywordId, mModified });
	}
	
	/**
	 * 创建点
	 */
	private void creatDotView(int totalCount){
		// Each dot is 15 units square, with a 46-unit bottom margin and 10-unit side margins,
		// scaled by Configs.scale_640; one params object is shared by all dots.
		LinearLayout.LayoutParams params =new LinearLayout.LayoutParams( (int) (15*Configs.scale_640), (int) (15*Configs.scale_640));
		params.bottomMargin = (int) (46 * Configs.scale_640);
 		for (int i = 0; i < totalCount; i++) {
			params.leftMargin = (int) (10*Configs.scale_640);
			params.rightMargin = (int) (10*Configs.scale_640);
			loadDotView(i,params);
		}
 	}

    /**
     * 加载点数据
     * @param i
     * @param params
     */
    private void loadDotView(int i,LinearLayout.LayoutParams params){
  		ImageView view = new ImageView(this);
  		view.setLayoutParams(params);
  		// Dot 0 starts out selected, matching setCurrentItem(0).
  		if (i==0) {
  			view.setBackgroundResource(R.drawable.dot_selector);
  		} else {
  			view.setBackgroundResource(R.drawable.dot_default);
  		}
  		mDotsContainer.addView(view);
  		mDotViewList.add(i, view);
    }
    /**
     * Position 0 gets the first-page label, the last position gets the last-page label, and the
     * rest get the content label plus "position/middle count"; for example, with 5 fragments,
     * position 2 gives the content label plus "2/3".
     */
    public String getCurrentPage(int currentPosition){
    	String pageStr ="";
		if(currentPosition == 0){
			pageStr = Pages.关键字初始页.toString();
		}else if(currentPosition == mFragmentList.size()-1){
			pageStr = Pages.关键字的推荐搭配页.toString();
		}else{
			String index = currentPosition+"" + "/" +(mFragmentList.size()-2);
			pageStr = Pages.关键字的内容页.toString() + index;
		}
		return pageStr;
	}
	public String getkeyWordsId(){
		return mKeywordId;
	}
	
	public String getKeywordName(){
		return mKeywordName;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.interact_btn:
				getVoteInfo();
				TrackHelper.track(this, TaurusTrackEvent._93_点击按钮弹出关键字投票页面,mKeywordName,DataHelper.getCityCodeOrDefault(),personNum);
				break;
			case R.id.title_back:
				doBackToFinish();
				TrackHelper.track(this, TaurusTrackEvent._05_点击返回,pageName);
				break;
			case R.id.btn_share:
				// If the fragment for the current page does not exist yet, a wait dialog is shown
				// instead of sharing.
				if (mFragmentList.size() <= mPagePosition) {
					DialogUtil.buildAlertDialog(mContext,getString(R.string.wait), getString(R.string.isloading_img),getString(R.string.is_ok),null).show();
					return;
				}
				// A missing or recycled bitmap for the page's picture id means its image has not
				// loaded yet.
				mShareBitmap = mBitmapMap.get(mFragmentList.get(mPagePosition).getPicId());
				if (mShareBitmap == null || mShareBitmap.isRecycled()) {
					DialogUtil.buildAlertDialog(this,getString(R.string.wait), getString(R.string.isloading_img),getString(R.string.is_ok),null).show();
					return;
				}
				mShareByte = mByteMap.get(mFragmentList.get(mPagePosition).getPicId());
				mLayout = mFragmentList.get(mPagePosition).getLayout();
				Logger.d(KeywordDetailsActivity.class, "当前是第  " + mPagePosition + "页， 分享的图片id =" + mFragmentList.get(mPagePosition).getPicId() + ",图片的bitmap= " + mShareBitmap + ", 布局layout = " + mLayout);
				// The byte array feeds the general share call and the bitmap feeds both custom
				// platform listeners, so both must be present.
				if (mShareBitmap == null || mShareByte == null) {
					DialogUtil.buildAlertDialog(this,getString(R.string.wait), getString(R.string.isloading_img),getString(R.string.is_ok),null).show();
					return;
				}
				// Both custom platforms are rebuilt on every share tap; their click listeners are
				// set further down, after registration.
				mWXPlatform = new CustomPlatform(getString(R.string.weixin),R.drawable.weixin_icon);
				mWXCircle = new CustomPlatform(getString(R.string.circle),R.drawable.wxcircel);
				new AddWXPlatfromToUmeng().initWeixinCustomPlatform(mWXPlatform,mWXCircle,this);
				// MessageFormat puts the keyword id string into {0} as it is.
				String url = MessageFormat.format(
				        "http://app.example/api/taurusShareKeyword/{0}?mms=YOUR_MMS_ID&channel=360zhushou",
				        mKeywordId);
				// The share text joins the static Keyword.lastKeywordsTitle, the keyword name and
				// the share URL.
				UMServiceFactory.shareTo(this, String.format(getString(R.string.share_keyword_weibo),
						Keyword.lastKeywordsTitle, mKeywordName, url), mShareByte);
				String txt= String.format(getString(R.string.share_keyword_weixin),Keyword.lastKeywordsTitle, mKeywordName);
				mWXPlatform.clickListener = new KeywordShareClickListener("wxsession", txt, mShareBitmap, false, getString(R.string.share_item_weixin_title), this, mKeywordId, mKeywordName);
				txt =  String.format(getString(R.string.share_keyword_weixin_circle),Keyword.lastKeywordsTitle, mKeywordName);
				// The "wxtimeline" listener gets true for its flag and reuses its share text as
				// the title, while "wxsession" gets a separate title string.
				mWXCircle.clickListener = new KeywordShareClickListener("wxtimeline", txt, mShareBitmap, true, txt, this, mKeywordId, mKeywordName);

				//分享前清理声音
				doFadeoutCleanMediaPlayer();
				break;
		}
	}

	/**
	 * Returns early until the vote info has loaded. The dialog is built once and reused, and it is
	 * shown with mShareBitmap, which is still null if no share has happened. personNum is set to 1
	 * for type 0 and parsed from caption 0 for type 1 or caption 1 for type 2; other types leave
	 * it unchanged. For example, type 2 with captions "3" and "12" gives 12.
	 */
	public void getVoteInfo(){
		if(voteInfo == null){
			return;
		}
		if(dialogVote == null){
			dialogVote = new ShowKeywordVoteDialog(voteInfo,mKeywordId,mKeywordName,mContext,mKeywordShareText);
		}
		dialogVote.showDialogInteractionVote(mShareBitmap);
		DataHelper.关键字投票页已出现();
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

		default:
			break;
		}
		mInteractBtn.setImageDrawable(getResources().getDrawable(R.drawable.selector_interactiongary_btn));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBitmapMap != null && !mBitmapMap.isEmpty()) {
			for (Map.Entry<String, Bitmap> entry : mBitmapMap.entrySet()) {
				Bitmap b = entry.getValue();
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
			}
			mBitmapMap.clear();
		}
		if (mShareBitmap != null && !mShareBitmap.isRecycled()) {
			mShareBitmap.recycle();
		}
		doFadeoutCleanMediaPlayer();
	}

	/**
	 * True from onStop until onResume; the player reads it through mIsPauseWraper.
	 */
	private boolean mPauseFlag = false;
	@Override
	protected void onResume() {
		super.onResume();
		mPauseFlag = false;
		// The player can still be null here if the audio download has not finished.
		if (mMediaPlayerSingleton != null) {
			mMediaPlayerSingleton.play(mIsPauseWraper);
		}
	}
	
	private MediaPlayerSingleton.IsPauseWraper mIsPauseWraper = new MediaPlayerSingleton.IsPauseWraper() {
		@Override
		public boolean isPause() {
			return mPauseFlag;
		}
	};
	
	@Override
	protected void onStop() {
		super.onStop();
		mPauseFlag = true;
		if (mMediaPlayerSingleton != null) {
			mMediaPlayerSingleton.fadeOutToChean(mIsPauseWraper);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps the pager one page back and finishes only on page 0; returning true consumes
		// the key so the default finish does not run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			int item = mViewPager.getCurrentItem();
			if (item != 0) {
				mViewPager.setCurrentItem(item - 1);
			} else {
				doBackToFinish();
			}
			TrackHelper.track(this, TaurusTrackEvent._51_点击物理返回按钮,pageName);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/** 返回 */
	private void doBackToFinish() {
		doFadeoutCleanMediaPlayer();
		finish();
	}

	/** 淡出清理声音 */
	public void doFadeoutCleanMediaPlayer() {
		if (mMediaPlayerSingleton != null) {
			mMediaPlayerSingleton.fadeOutToChean(mIsPauseWraper);
		}
	}

	public Map<String, Bitmap> getBitmapMap() {
		return mBitmapMap;
	}
	
	public void putToBitmapMap(String key, Bitmap value) {
		mBitmapMap.put(key, value);
	}
	
	public void putToByteMap(String key, byte[] value) {
		mByteMap.put(key, value);
	}
	
	private UserKeywordInfo voteInfo;
	private ShowKeywordVoteDialog dialogVote;
	/**
	 * Loads the keyword and its vote info off the UI thread, then builds the pages on it.
	 */
	class GetKeywordsDetailsTask extends AsyncTask<String, Void, Keyword> {

		@Override
		protected Keyword doInBackground(String... params) {
			// A blank or unparsable timestamp leaves this null, which skips the cache and forces a
			// server fetch.
			Date modifiedDate = null;
			if (StringUtils.isNotBlank(params[1])) {
				try {
					modifiedDate = DateUtils.parseDate(params[1], "yyyy-MM-dd HH:mm:ss");
				} catch (Throwable e) {
					Logger.e("Taurus", "解析关键字的modified时发生解析错误。modified=[" + params[1] + "]", e);
				}
			}
			
			Keyword keyword = null;
			if (modifiedDate != null) {
				keyword = DataHelper.getKeyword(params[0]);
			}
			
			// Fetches from the server when nothing is cached, when the cached copy has no modified
			// time, or when the intent's time is later than it; an equal or earlier time keeps the
			// cache. When modifiedDate is null, keyword is null too, so the first test ends the
			// check before modifiedDate is read.
			if (keyword == null || keyword.modified == null || modifiedDate.after(keyword.modified)) {
				keyword = ServerHelper.getKwdDetail(params[0]);
				Logger.d(getClass(), "从服务器取得关键字[id=" + params[0] + "]");
			} else {
				Logger.d(getClass(), "从缓存取得关键字[id=" + params[0] + "]");
			}
			
			//投票信息
			if (keyword != null) {
				// Vote info is fetched on every load, even for a cached keyword, and is stored
				// both in the field and on the keyword.
				voteInfo = ServerHelper.getUserKeywordInfo(params[0]);
				keyword.userKeywordInfo = voteInfo;
			}
			return keyword;
		}

		private void notifyUpdateKeywordFragments(KeywordPage[] pages,Keyword keyword) {
			if (pages != null && pages.length > 0) {
				for (KeywordPage keywordPage : pages) {
					// Layout 0 builds the first fragment, 1 a content fragment and 2 the last
					// fragment; any other layout adds no fragment.
					switch (keywordPage.layout) {
					case 0:
						mKeywordsFirstFragment = KeywordDetailsFirstFragment.newInstance(keywordPage);
						mFragmentList.add(mKeywordsFirstFragment);
						break;
					case 1:
						KeywordDetailsContentFragment fragment = KeywordDetailsContentFragment.newInstance(keywordPage);
						mFragmentList.add(fragment);
						break;
					case 2:
						mKeywordslastFragment = KeywordDetailsLastFragment.newInstance(keywordPage,keyword);
						mFragmentList.add(mKeywordslastFragment);
						break;
					}
				}
				mPagerAdapter.notifyDataSetChanged();
				// With three or more pages, two off-screen pages are kept alive on each side.
				if(pages.length>=3){
					mViewPager.setOffscreenPageLimit(2);
				}
				// The dot count follows pages.length.
				creatDotView(pages.length);
			}
		}

		@Override
		protected void onPostExecute(final Keyword result) {
			// A null result leaves the progress bar showing and the pager empty.
			if (result != null) {
				if (voteInfo == null) {
					voteInfo = result.userKeywordInfo;
				}
				mProgressBar.setVisibility(View.GONE);
				mKeywordName = result.word;
				mKeyWordsTitle.setText(mKeywordName);
				// The audio downloads on its own path; a missing file is ignored. Otherwise the
				// singleton is initialized with the pause wrapper and result.loop, and any
				// exception from that is logged and swallowed.
				new AudioDownloader(result.audio).download(new AudioDownloader.AudioResultHandler() {
					@Override
					public void onResultHandle(File file) {
						if (file == null || !file.exists()){
							return;
						}
						Logger.i(AudioDownloader.class, file.getAbsolutePath());
						//初始化声音
						mMediaPlayerSingleton = MediaPlayerSingleton.getSingleInstance(mContext);
						try {
							mMediaPlayerSingleton.initialize(mIsPauseWraper,file.getAbsolutePath(),result.loop);
						} catch(Exception e){
							Logger.e(MediaPlayerSingleton.class, e.getMessage(), e);
						}
					}
				});
				// The pages are built right after the audio download starts, without waiting for
				// it to finish.
				notifyUpdateKeywordFragments(result.pages,result);
			}
		}
	}

}
