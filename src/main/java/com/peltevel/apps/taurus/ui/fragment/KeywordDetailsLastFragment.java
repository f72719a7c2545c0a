/*
 * Builds the last page of a keyword's detail pager: a picture with a text overlay that can be
 * toggled, a strip of recommendation text, a like button and a button that opens related items or
 * a web page. onInitView reads the KeywordPage and Keyword from the fragment arguments and ids
 * from the hosting KeywordDetailsActivity, and finds the views. onInitViewAttribute then sizes
 * those views from Configs.scale_640 and wires the click handlers, so it relies on what onInitView
 * found. onClick toggles the overlay, flips the like state locally while a background task informs
 * the server, or navigates away. onDestroyView broadcasts an unliked keyword and recycles the page
 * bitmap held in the activity's bitmap map.
 */
package com.peltevel.apps.taurus.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevel.apps.config.Configs;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.Keyword;
import com.peltevel.apps.taurus.entity.KeywordPage;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.ui.KeywordDetailsActivity;
import com.peltevel.apps.taurus.ui.KeywordThingsActivity;
import com.peltevel.apps.taurus.ui.ShowWebViewActivity;
import com.peltevel.apps.taurus.util.DataHelper;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.util.ToastUtil;
import com.peltevel.apps.view.BorderTextView;

import org.apache.commons.lang3.StringUtils;

public class KeywordDetailsLastFragment extends KeywordBaseFragment implements View.OnClickListener{
	/**
	 * Serialized page data from the arguments; it supplies the picture id, the layout and the
	 * overlay text.
	 */
	private KeywordPage page;
	private Keyword keyword;
	
	private ViewGroup mView;
	private ImageView mLastPageImage;
	private RelativeLayout mLayoutImage;
	private RelativeLayout mLayoutButton;
	private ImageButton mLikeBtn;
	private RelativeLayout mSimilarBtn;
	private TextView mSimilarBtnText;
	private TextView mArrow;
	private ProgressBar mProgressBar;
	private BorderTextView mTextLook;
	private RelativeLayout textLookLayout;
	
	private RelativeLayout popupLevel;
	private TextView popupLevelText;
	
	/**
	 * Copied once from keyword.userKeywordInfo.fav in onInitView and read only to pick the
	 * starting icon; after that, imageId holds the like state.
	 */
	private int fav;
	private String keywordId;
	private String keywordName;
	/**
	 * Overlay text that is put into popupLevelText each time the picture is tapped.
	 */
	private String text;
	private String btnName;
	private String recmMemo;
	/** 收藏按钮当前所用图片的ID。 */
	private int imageId;
	
	/**
	 * 按钮块上方的初始空白高度（dp）。
	 */
	private static final float INIT_BLANK_HEIGHT = 109F;
	/**
	 * 根据手机屏幕高宽比计算按钮块上方空白高度的修正量Δy。
	 * @return 高度Δy
	 */
	private float getDelta() {
		// At sPhoneScale 1.7777778 the correction is 0. A lower ratio such as 1.5 gives 316.8 ×
		// 0.2777778 ≈ 88.0, and a higher one such as 2.0 gives about −70.4; onInitViewAttribute
		// subtracts the result from INIT_BLANK_HEIGHT.
		float delta = 316.8f * (1.7777778f - Configs.sPhoneScale);
		Logger.d(getClass(), "Δy =" + delta);
		return delta;
	}
	
	/**
	 * Stores both objects under "keywords_lastpage" and "keyword", the keys onInitView reads back.
	 * onInitView dereferences both, so neither may be null.
	 */
	public static KeywordDetailsLastFragment newInstance(KeywordPage page, Keyword keyword) {
		KeywordDetailsLastFragment keywordLastpageFragment = new KeywordDetailsLastFragment();
		Bundle args = new Bundle();
		args.putSerializable("keywords_lastpage", page);
		args.putSerializable("keyword", keyword);
		keywordLastpageFragment.setArguments(args);
		return keywordLastpageFragment;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only the result of the KeywordThingsActivity started with request code 700. A
		// result code of 1000 is passed on to the hosting activity with the same data, and that
		// activity is finished.
		if (requestCode == 700 && resultCode == 1000) {			
			mContext.setResult(1000, data);
			mContext.finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_image:
			// The text is set on every tap, before the visibility toggle, so the overlay opens
			// with the current page text.
			popupLevelText.setText(text);
			TrackHelper.track(mContext, TaurusTrackEvent._301_关键字点击搭配图片显示文字_不一定从关键字进来, keywordName);
			
			// Only VISIBLE and GONE are handled. If popupLevel is INVISIBLE, the tap just sets the
			// text and records the event.
			switch (popupLevel.getVisibility()) {
			case View.VISIBLE:
				popupLevel.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.keyword_look_pop_out));
				popupLevel.setVisibility(View.GONE);
				break;
			case View.GONE:
				popupLevel.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.keyword_look_pop_in));
				popupLevel.setVisibility(View.VISIBLE);
				break;
			}
			break;
		case R.id.keywords_like_btn:
			// The icon, imageId and keyword.userKeywordInfo.fav change together, so the next tap
			// takes the other branch.
			switch (imageId) {
			case R.drawable.btn_like:
				// The hint toast appears once: the DataHelper flag is checked and then set.
				if (!DataHelper.收藏关键字的提示是否已经出现过()) {
					ToastUtil.showToast(mContext, R.string.keyword_like_toast, Toast.LENGTH_SHORT);
					DataHelper.收藏关键字的提示是否已出现();
				}
				// The server call runs off the main thread and its outcome is never awaited. The
				// button switches to the liked state at once, whatever the response.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						ServerHelper.requestKwdFav(keywordId);
						return null;
					}
				}.execute();
				mLikeBtn.setImageResource(R.drawable.btn_likeh);
				imageId = R.drawable.btn_likeh;
				// Keeps the Keyword object in step with the button state.
				keyword.userKeywordInfo.fav = 1;
				TrackHelper.track(mContext, TaurusTrackEvent._84_收藏关键字, keywordName);
				break;
			case R.drawable.btn_likeh:
				if (!DataHelper.取消收藏关键字的提示是否已经出现过()) {
					ToastUtil.showToast(mContext, R.string.keyword_like_cancel_toast, Toast.LENGTH_SHORT);
					DataHelper.取消收藏关键字的提示已出现();
				}
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						ServerHelper.requestKwdUnfav(keywordId);
						return null;
					}
				}.execute();
				mLikeBtn.setImageResource(R.drawable.btn_like);
				imageId = R.drawable.btn_like;
				keyword.userKeywordInfo.fav = 0;
				TrackHelper.track(mContext, TaurusTrackEvent._85_取消收藏关键字, keywordName);
				break;
			}
			break;
			
		case R.id.keywords_smilar_btn:
			
			// Media playback in the host is faded out before leaving the page; with any other host
			// this step is skipped.
			if (mContext instanceof KeywordDetailsActivity) {
				((KeywordDetailsActivity)mContext).doFadeoutCleanMediaPlayer();
			}			
			// A null, empty or whitespace-only url opens KeywordThingsActivity with request code
			// 700, whose answer onActivityResult handles. Otherwise keyword.download decides
			// between the system browser and ShowWebViewActivity.
			if(StringUtils.isBlank(keyword.url)) {//没有内嵌WEB链接，显示相关商品。
				Intent intent = new Intent();				
				intent.setClass(mContext, KeywordThingsActivity.class);
				Bundle b = new Bundle();
				b.putString("keywords_id", keywordId);
				b.putString("keywords_name", keywordName);
				intent.putExtras(b);
				startActivityForResult(intent, 700);
				TrackHelper.track(mContext, TaurusTrackEvent._82_关键字点击查看更多商品, keywordName);
			} else {//有内嵌WEB链接。
				if (keyword.download) {//使用Android系统的浏览器打开url。
					// Any app that handles ACTION_VIEW for this uri can receive it; no result is
					// requested.
					Uri uri = Uri.parse(keyword.url); 
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} else {//使用taurus内嵌的web浏览器显示keyword.url指向的网页。
					Intent intent = new Intent();				
					intent.setClass(mContext, ShowWebViewActivity.class);
					Bundle b = new Bundle();
					b.putBoolean("webview_share", true);
					b.putBoolean("look_to_webview", true);
					b.putString("webview_url", keyword.url);
					b.putString("webview_title", keyword.urlTitle);
					// The page picture id is passed as the share image, so a share from the web
					// view uses this page's picture.
					b.putString("webview_share_image_url", picId);
					b.putString("enter_item_param", keywordName);
					intent.putExtras(b);
					startActivity(intent);
				}
			}
			
			
			break;
		}
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// If the keyword is left unliked (btn_like) when the view is destroyed, its id is sent in
		// a "keywords.action" broadcast under "keyword_id_unfav".
		switch (imageId) {
			case R.drawable.btn_like:
				Intent intent = new Intent("keywords.action");
				intent.putExtra("keyword_id_unfav", keywordId);
				mContext.sendBroadcast(intent);
				break;
		}
		
		// The bitmap is looked up by picId in the host's map. The ImageView is cleared before
		// recycling so it does not keep drawing a recycled bitmap.
		Bitmap bitmap = (Bitmap) ((KeywordDetailsActivity) mContext).getBitmapMap().get(picId);
		if (bitmap != null && !bitmap.isRecycled()) {
			if (mLastPageImage != null) {
				mLastPageImage.setImageBitmap(null);
			}
			bitmap.recycle();
		}
	}
	
	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reads the arguments set by newInstance, so the fragment has to be created through it.
		page = (KeywordPage)getArguments().getSerializable("keywords_lastpage");
		keyword = (Keyword)getArguments().getSerializable("keyword");
		fav = keyword.userKeywordInfo.fav;
		btnName = keyword.btnName;
		picId = page.pic;
		layout = page.layout;
		text = page.text;
		recmMemo = keyword.recmMemo;
		// The host must be a KeywordDetailsActivity; otherwise this cast throws
		// ClassCastException.
		keywordName = ((KeywordDetailsActivity)mContext).getKeywordName();
		
		mView = (ViewGroup) inflater.inflate(R.layout.keyword_last_page, null);
		mLastPageImage = (ImageView)mView.findViewById(R.id.lastpage_image);
		mLayoutImage = (RelativeLayout)mView.findViewById(R.id.layout_image);
		mLayoutButton = (RelativeLayout)mView.findViewById(R.id.button_layout);
		mLikeBtn = (ImageButton)mView.findViewById(R.id.keywords_like_btn);
		mSimilarBtn = (RelativeLayout)mView.findViewById(R.id.keywords_smilar_btn);
		mSimilarBtnText = (TextView)mView.findViewById(R.id.keywords_smilar_btn_text);
		mArrow = (TextView)mView.findViewById(R.id.keywords_arrow);
		mProgressBar = (ProgressBar)mView.findViewById(R.id.loading_image);
		popupLevel = (RelativeLayout)mView.findViewById(R.id.popup_level);
		popupLevelText = (TextView)mView.findViewById(R.id.popup_level_text);
		
		// Sizes are in design units multiplied by Configs.scale_640. Dividing the font size by
		// sDensity converts the scaled pixel value into the unit that setTextSize(float) takes, so
		// at the default font scale the text is about 32 × scale_640 pixels.
		popupLevelText.setTextSize(32 * Configs.scale_640 / Configs.sDensity);
		popupLevelText.setWidth((int)(386 * Configs.scale_640));
		popupLevelText.setLineSpacing(18 * Configs.scale_640, 1F);
		
		// At a ratio of 1.7777778 or more, the text_look_bottom block is used; otherwise
		// text_look_top is used. onInitViewAttribute repeats the same test to set the matching
		// margin.
		int blockLayout = (Configs.sPhoneScale >= 1.7777778F ? R.id.text_look_bottom : R.id.text_look_top);
		textLookLayout = (RelativeLayout) mView.findViewById(blockLayout);
		textLookLayout.setVisibility(View.VISIBLE);
		mTextLook = (BorderTextView)textLookLayout.findViewById(R.id.text);
		
		keywordId = ((KeywordDetailsActivity)mContext).getkeyWordsId();
		getPicture(picId, mLastPageImage, this, mProgressBar);
		return mView;
	}
	
	
	@Override
	protected void onInitViewAttribute(Bundle savedInstanceState) {
		RelativeLayout.LayoutParams lpp = (RelativeLayout.LayoutParams) mLayoutImage.getLayoutParams();
		// The left, top and right margins are 30 design units each. With a scale_640 of 1.125,
		// that is (int) 33.75 = 33 pixels.
		lpp.setMargins((int)(Configs.scale_640 * 30), (int)(Configs.scale_640 * 30), (int)(Configs.scale_640 * 30), 0);
		lpp.height = (int) (672 * Configs.scale_640);
		mLayoutImage.setLayoutParams(lpp);
		mLayoutImage.setOnClickListener(this);
		
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)textLookLayout.getLayoutParams();
		// Mirrors the choice in onInitView: the bottom block gets an 18-unit top margin and the
		// top block an 18-unit bottom margin.
		if (Configs.sPhoneScale >= 1.7777778F) {
			rlp.topMargin = (int) (18 * Configs.scale_640);
		} else {
			rlp.bottomMargin = (int) (18 * Configs.scale_640);
		}
		textLookLayout.setLayoutParams(rlp);
		RelativeLayout.LayoutParams tl = (RelativeLayout.LayoutParams)mTextLook.getLayoutParams();
		tl.height = (int) (60 * Configs.scale_640);
		mTextLook.setLayoutParams(tl);
		// An alpha of 128 out of 255 draws the strip background at about half opacity.
		mTextLook.getBackground().setAlpha(128);
		mTextLook.setPadding((int)(34 * Configs.scale_640), 0, (int)(34 * Configs.scale_640), 0);
		mTextLook.setTextSize(28 * Configs.scale_640 / Configs.sDensity);
		mTextLook.setText(recmMemo);
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mLikeBtn.getLayoutParams();
		lp.height = (int) (75 * Configs.scale_640);
		lp.width = (int) (130 * Configs.scale_640);
		mLikeBtn.setPadding((int)(2 * Configs.scale_640), (int)(7 * Configs.scale_640), (int)(10 * Configs.scale_640), 0);
		mLikeBtn.setLayoutParams(lp);	
		mLikeBtn.setOnClickListener(this);
		
		// A fav of 0 starts unliked; any other value, not only 1, starts liked.
		imageId = fav == 0 ? R.drawable.btn_like : R.drawable.btn_likeh;
		mLikeBtn.setImageResource(imageId);
		
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)mSimilarBtn.getLayoutParams();
		rl.height = (int) (75 * Configs.scale_640);
		rl.width = (int) (310 * Configs.scale_640);
		rl.leftMargin = (int) (20 * Configs.scale_640);
		mSimilarBtn.setLayoutParams(rl);
		
		mSimilarBtnText.setTextSize(28 * Configs.scale_640 / Configs.sDensity);
		mSimilarBtnText.setText(btnName);
		mSimilarBtn.setPadding(0, (int) (15 * Configs.scale_640), 0, (int) (26 * Configs.scale_640));		
		mSimilarBtn.setOnClickListener(this);
		
		RelativeLayout.LayoutParams ar = (RelativeLayout.LayoutParams)mArrow.getLayoutParams();
		ar.leftMargin = (int) (15 * Configs.scale_640);
		ar.topMargin = (int) (8 * Configs.scale_640);
		mArrow.setLayoutParams(ar);
		
		RelativeLayout.LayoutParams rap = (RelativeLayout.LayoutParams)mLayoutButton.getLayoutParams();
		// The extra 4 units are added to the margin but left out of the logged value below.
		// Example: sPhoneScale 1.5 gives Δy ≈ 88.0, so the margin is (109 − 88.0 + 4) × scale_640
		// = 25 × scale_640.
		rap.topMargin = (int) ((INIT_BLANK_HEIGHT - getDelta() + 4) * Configs.scale_640);
		mLayoutButton.setLayoutParams(rap);
		Logger.d(getClass(), "Configs.sPhoneScale =" + Configs.sPhoneScale
				+ ", 按钮块上方空白==" + (INIT_BLANK_HEIGHT - getDelta()) * Configs.scale_640
				+ "手机高 ==" + Configs.sResolutionHeight);
		
	}
	
}
