/*
 * Shows a keyword page with a large image, a caption that pops up over it, an optional
 * recommendation line, a favorite button with a count, and a button leading to more content.
 * newInstance packs the page, the keyword and a page count into the fragment arguments. onInitView
 * finds and pre-sizes the views, and onInitViewAttribute then copies the arguments into fields and
 * applies sizes, texts and listeners, so it needs onInitView to have run first. onClick reads
 * those same fields to toggle the caption, open a link or the keyword's item list, or flip the
 * favorite state locally while the server is told in a background task.
 */
package com.peltevel.apps.taurus.component.activity.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevel.apps.config.Configs;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.KeywordDetailsActivity;
import com.peltevel.apps.taurus.component.activity.KeywordThingsActivity;
import com.peltevel.apps.taurus.component.activity.ShowWebViewActivity;
import com.peltevel.apps.taurus.entity.Keyword;
import com.peltevel.apps.taurus.entity.KeywordPage;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.load.ImageMetadata;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.util.ToastUtil;

import org.apache.commons.lang3.StringUtils;

public class KeywordDetailsLastFragment extends KeywordBaseFragment implements
		View.OnClickListener {
	/**
	 * Equals 109 before scaling, and is the base from which getDelta()[0] is subtracted when the
	 * button row's top margin is computed.
	 */
	private static final float INIT_BLANK_HEIGHT = 83 + 26;
	private static final String KEYWORDS_LASTTPAGE = "keywords_lastpage";
	private RelativeLayout mLayoutImage;
	private Keyword keyword;
	private static final String PAGE_LENGTH = "page_length"; 
	private String btnName;
	private String recmMemo;
	private RelativeLayout mLayoutButton;
	private LinearLayout mFavBg;
	private TextView mFavNum;
	private ImageView mHeart;
	private TextView mTextLook;
	private RelativeLayout textLookLayout;
	private TextView mSimilarBtnText;
	private String keywordName;
	private String keywordId;
	private String text;
	private RelativeLayout popupLevel;
	private TextView popupLevelText;
	/**
	 * Filled only when the more-content button is clicked inside KeywordDetailsActivity, by
	 * re-reading the PAGE_LENGTH argument.
	 */
	private int pageLength; 
	/**
	 * The page and keyword travel as Serializable arguments and are read back in
	 * onInitViewAttribute; the page count is read only in onClick.
	 */
	public static KeywordDetailsLastFragment newInstance(KeywordPage page,
			Keyword keyword, int pageLength) {
		KeywordDetailsLastFragment fragment = new KeywordDetailsLastFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEYWORDS_LASTTPAGE, page);
		bundle.putSerializable("keyword", keyword);
		bundle.putInt(PAGE_LENGTH, pageLength);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onClick(View v) {
		// Handles three ids: the image area, the more-content button and the favorite container;
		// any other view id falls through with no effect.
		switch (v.getId()) {
		case R.id.layout_image:
			// The caption text is reset from mPage.text on every click, so it matches the current
			// page before it is shown.
			popupLevelText.setText(text);
			TrackHelper.track(mContext,
					TaurusTrackEvent._301_关键字点击搭配图片显示文字_不一定从关键字进来,
					keywordName);

			// Only VISIBLE and GONE are handled, so a view left INVISIBLE matches neither case and
			// the click leaves it as it is.
			switch (popupLevel.getVisibility()) {
			case View.VISIBLE:
				popupLevel.setAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.keyword_look_pop_out));
				popupLevel.setVisibility(View.GONE);
				break;
			case View.GONE:
				popupLevel.setAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.keyword_look_pop_in));
				popupLevel.setVisibility(View.VISIBLE);
				break;
			}

			break;
		case R.id.keywords_smilar_btn_text:
			//点击查看更多商品，如果是在KeywordDetailsActivity中，要通过setCachePagePosition把当前页位置存储到KeywordDetailsActivity中
			if (mContext instanceof KeywordDetailsActivity) {
				// The stored position is the page count minus one, so with pageLength 5 the
				// activity caches position 4.
				pageLength = getArguments().getInt(PAGE_LENGTH);
				((KeywordDetailsActivity) mContext).doFadeoutCleanMediaPlayer();
				((KeywordDetailsActivity) mContext).setCachePagePosition(pageLength-1);
			}
			
			// A non-blank url is opened directly, while a blank or null one opens the keyword's
			// item list instead.
			if (!StringUtils.isBlank(keyword.url)) {
				// When download is set, the url goes to whatever activity handles ACTION_VIEW; if
				// none exists, the exception is only printed and nothing else happens.
				if (keyword.download) {
					Uri uri = Uri.parse(keyword.url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					// Carries the url, its title, the keyword name and the int 10 to
					// ShowWebViewActivity under fixed bundle keys.
					Intent intent = new Intent();
					intent.setClass(mContext, ShowWebViewActivity.class);
					Bundle b = new Bundle();
					b.putString("\u663e\u793aWebview\u9875\u9762\u7684url", keyword.url);
					b.putString("\u663e\u793aWebview\u9875\u9762\u7684title",
							keyword.urlTitle);
					b.putString("\u4e0d\u540c\u9875\u9762\u8fdb\u5165\u5355\u54c1\u8be6\u60c5\u9875\u5e26\u7684\u53c2\u6570",
							keywordName);
					b.putInt("\u53c2\u6570\u540d_\u67e5\u770b\u7f51\u9875\u5165\u53e3\u4ee3\u7801", 10);
					intent.putExtras(b);
					startActivity(intent);
				}
			} else {
				Intent intent = new Intent();
				intent.setClass(mContext, KeywordThingsActivity.class);
				Bundle b = new Bundle();
				b.putString("keywords_id", keywordId);
				b.putString("keywords_name", keywordName);
				intent.putExtras(b);
				// The list is opened for a result with request code 700, and only this branch
				// records the more-items tracking event.
				startActivityForResult(intent, 700);
				TrackHelper.track(
						mContext,
						TaurusTrackEvent._82_关键字点击查看更多商品,
						keywordName);
			}
			break;
		case R.id.keyword_fav_container:
			// Both a null keyword and a missing userKeywordInfo make the click a no-op, and a fav
			// value other than 0 or 1 also changes nothing.
			if (keyword != null && keyword.userKeywordInfo != null) {
				switch (keyword.userKeywordInfo.fav) {
				case 0:
									if (!AppIdDataHelper
											.收藏关键字的提示是否已经出现过()) {
										ToastUtil
												.showToast(
														mContext,
														R.string.keyword_like_toast,
														Toast.LENGTH_SHORT);
										AppIdDataHelper
												.收藏关键字的提示是否已出现();
									}

									// The request runs off the main thread and its outcome is
									// never read, so the fav flag, count and icons below change
									// whether or not the server call succeeds.
									new AsyncTask<Void, Void, Void>() {
										@Override
										protected Void doInBackground(
												Void... params) {
											ServerHelper.requestKwdFav(keywordId);
											return null;
										}
									}.execute();
									
									String favnum = null;
									keyword.userKeywordInfo.fav = 1;
									// The count is pre-incremented before the test: favNum 0
									// becomes 1 and shows "1". Only a count that is still 0 or
									// below after the increment shows empty text.
									if (++keyword.userKeywordInfo.favNum > 0) {
										favnum = "" + keyword.userKeywordInfo.favNum;
									} else {
										favnum = "";
									}
									mFavNum.setText(favnum);
									mHeart.setBackgroundResource(R.drawable.heart_highlight);
									mFavBg.setBackgroundResource(R.drawable.style_commit_btn_selector);

									TrackHelper
											.track(mContext,
													TaurusTrackEvent._84_收藏关键字,
													keywordName);
					break;
				case 1:
					if (!AppIdDataHelper.取消收藏关键字的提示是否已经出现过()) {
						ToastUtil.showToast(mContext,
								R.string.keyword_like_cancel_toast,
								Toast.LENGTH_SHORT);
						AppIdDataHelper.取消收藏关键字的提示已出现();
					}
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							ServerHelper.requestKwdUnfav(keywordId);
							return null;
						}
					}.execute();
					String favnum12 = null;
					keyword.userKeywordInfo.fav = 0;
					// The count is pre-decremented: favNum 3 becomes 2 and shows "2", while 1
					// becomes 0 and falls back to the collections string, as in
					// onInitViewAttribute.
					if (--keyword.userKeywordInfo.favNum > 0) {
						favnum12 = "" + keyword.userKeywordInfo.favNum;
					} else {
						favnum12 = getString(R.string.collections);
					}
					mFavNum.setText(favnum12);

					mHeart.setBackgroundResource(R.drawable.heart_normal);
					mFavBg.setBackgroundResource(R.drawable.selector_keyword_like);

					TrackHelper.track(mContext,
							TaurusTrackEvent._85_取消收藏关键字, keywordName);
					break;
				default:
					break;
				}
			}

			break;
		}
	}

	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViewRoot = (ViewGroup) inflater.inflate(R.layout.keyword_last_page,
				null);
		mMajorImg = (ImageView) mViewRoot.findViewById(R.id.lastpage_image);
		mLayoutImage = (RelativeLayout) mViewRoot
				.findViewById(R.id.layout_image);
		mLayoutButton = (RelativeLayout) mViewRoot
				.findViewById(R.id.button_layout);
		mFavBg = (LinearLayout) mViewRoot
				.findViewById(R.id.keyword_fav_container);
		mHeart = (ImageView) mViewRoot.findViewById(R.id.keyword_heart);
		mFavNum = (TextView) mViewRoot.findViewById(R.id.keyword_fav_num);
		mSimilarBtnText = (TextView) mViewRoot
				.findViewById(R.id.keywords_smilar_btn_text);
		mLoadingBar = (ProgressBar) mViewRoot.findViewById(R.id.loading_image);
		popupLevel = (RelativeLayout) mViewRoot.findViewById(R.id.popup_level);
		popupLevelText = (TextView) mViewRoot
				.findViewById(R.id.popup_level_text);
		// Sizes are scaled by Configs.wScale640. Font sizes are also divided by mDeviceDensity
		// because setTextSize(float) takes scaled pixels; for example, with wScale640 1.5 and
		// density 3, 32 * 1.5 / 3 gives 16.
		popupLevelText.setTextSize((float) (32 * Configs.wScale640 / mDeviceDensity));
		popupLevelText.setWidth((int) (193 * 2 * Configs.wScale640));
		popupLevelText.setLineSpacing(9 * 2 * Configs.wScale640, 1);
		// Devices whose Configs.deviceHWScale is at least 1.7777778 use the bottom recommendation
		// layout, and others use the top one; only the chosen layout is made visible, and
		// mTextLook is looked up inside it.
		int viewId = Configs.deviceHWScale >= 1.7777778f ? R.id.text_look_bottom
				: R.id.text_look_top;
		textLookLayout = (RelativeLayout) mViewRoot.findViewById(viewId);
		textLookLayout.setVisibility(View.VISIBLE);
		mTextLook = (TextView) textLookLayout.findViewById(R.id.text);
		return mViewRoot;
	}

	@Override
	protected void onInitViewAttribute(Bundle args) {
		// mPage is read without a null check later, when the major image is loaded at the end of
		// this method.
		mPage = (KeywordPage) getArguments().getSerializable(KEYWORDS_LASTTPAGE);
		keyword = (Keyword) getArguments().getSerializable("keyword");
		// When the keyword argument is absent, btnName, recmMemo, keywordName and keywordId all
		// stay null.
		if (keyword != null) {
			btnName = keyword.btnName;
			recmMemo = keyword.recmMemo;
			keywordName = keyword.word;
			keywordId = keyword._id;
		}
		if (mPage != null) {
			mPicId = mPage.pic;
			mLayout = mPage.layout;
			text = mPage.text;
		}
		// 图片区域的设置，边框等
		RelativeLayout.LayoutParams imageParams = (android.widget.RelativeLayout.LayoutParams) mLayoutImage
				.getLayoutParams();
		imageParams.setMargins((int) (30 * Configs.wScale640),
				(int) (30 * Configs.wScale640),
				(int) (30 * Configs.wScale640), 0); // 图片之间的间隙
		// The image area's height is 336 * 2 = 672 before scaling, so a wScale640 of 1.5 makes it
		// 1008 px.
		imageParams.height = (int) (336 * 2 * Configs.wScale640);
		mLayoutImage.setLayoutParams(imageParams);
		mLayoutImage.setOnClickListener(this);

		// 推荐and购买理由的布局放置位置
		RelativeLayout.LayoutParams textLookParams = (android.widget.RelativeLayout.LayoutParams) textLookLayout
				.getLayoutParams();
		// This uses the same threshold as onInitView, so the bottom placement gets a top margin
		// and the top placement gets a bottom margin of 18 scaled units.
		if (Configs.deviceHWScale >= 1.7777778f) {
			textLookParams.topMargin = (int) (9 * 2 * Configs.wScale640);
		} else {
			textLookParams.bottomMargin = (int) (9 * 2 * Configs.wScale640);
		}

		textLookLayout.setLayoutParams(textLookParams);
		// A blank or null recommendation hides the text view entirely instead of showing an empty,
		// half-transparent bar.
		if (StringUtils.isNotBlank(recmMemo)) {
			RelativeLayout.LayoutParams textLayoutParams = (android.widget.RelativeLayout.LayoutParams) mTextLook
					.getLayoutParams();
			textLayoutParams.height = (int) (30 * 2 * Configs.wScale640);
			mTextLook.setLayoutParams(textLayoutParams);
			// Alpha 128 out of 255 draws the background at about half opacity.
			mTextLook.getBackground().setAlpha(128);
			mTextLook.setPadding((int) (17 * 2 * Configs.wScale640), 0,
					(int) (17 * 2 * Configs.wScale640), 0);
			mTextLook.setTextSize((float) (14 * 2 * Configs.wScale640 / mDeviceDensity));
			mTextLook.setText(recmMemo);
		} else {
			mTextLook.setVisibility(View.GONE);
		}

		// ---------------------------喜欢and购买按钮区域---------------------//

		// 按钮的大小改变以及监听器的设置
		RelativeLayout.LayoutParams favbg1 = (android.widget.RelativeLayout.LayoutParams) mFavBg
				.getLayoutParams();
		favbg1.height = (int) (36 * 2 * Configs.wScale640);
		favbg1.width = (int) (85 * 2 * Configs.wScale640);
		mFavBg.setLayoutParams(favbg1);
		mFavBg.setClickable(true);
		mFavBg.setOnClickListener(this);

		// 喜欢按钮
		mFavNum.setTextSize((float) (14 * 2 * Configs.wScale640 / mDeviceDensity));
		// This keeps the same text rules onClick applies after a toggle: fav 0 shows the count or
		// the collections string, and fav 1 shows the count or nothing.
		if (keyword.userKeywordInfo != null) {
			switch (keyword.userKeywordInfo.fav) {
			case 0:
				String favText = "";
				if (keyword.userKeywordInfo.favNum > 0) {
					favText = "" + keyword.userKeywordInfo.favNum;
				} else {
					favText = getString(R.string.collections);
				}
				mFavNum.setText(favText);
				mHeart.setBackgroundResource(R.drawable.heart_normal);
				mFavBg.setBackgroundResource(R.drawable.selector_keyword_like);
				break;
			case 1:
				String favText1 = "";
				if (keyword.userKeywordInfo.favNum > 0) {
					favText1 = "" + keyword.userKeywordInfo.favNum;
				} else {
					favText1 = "";
				}
				mFavNum.setText(favText1);
				mHeart.setBackgroundResource(R.drawable.heart_highlight);
				mFavBg.setBackgroundResource(R.drawable.style_commit_btn_selector);
				break;
			}
		}

		// 购买按钮
		RelativeLayout.LayoutParams similarBtn = (android.widget.RelativeLayout.LayoutParams) mSimilarBtnText
				.getLayoutParams();
		similarBtn.height = (int) (36 * 2 * Configs.wScale640);
		similarBtn.width = (int) (155 * 2 * Configs.wScale640);
		similarBtn.leftMargin = (int) (10 * 2 * Configs.wScale640);
		mSimilarBtnText.setLayoutParams(similarBtn);
		mSimilarBtnText
				.setTextSize((float) (14 * 2 * Configs.wScale640 / mDeviceDensity));
		// When no keyword argument was given, btnName is null here.
		mSimilarBtnText.setText(btnName);
		mSimilarBtnText
				.setCompoundDrawablePadding((int) (7.5 * 2 * Configs.wScale640));
		mSimilarBtnText.setPadding((int) (24 * 2 * Configs.wScale640), 0,
				(int) (27.5 * 2 * Configs.wScale640), 0);
		mSimilarBtnText.setOnClickListener(this);

		RelativeLayout.LayoutParams buttonHeight = (android.widget.RelativeLayout.LayoutParams) mLayoutButton
				.getLayoutParams();

		// The offset is applied before scaling: if getDelta()[0] were 20 and wScale640 were 1.0,
		// the margin would be (109 - 20 + 4) = 93 px.
		buttonHeight.topMargin = (int) ((INIT_BLANK_HEIGHT - getDelta()[0] + 4) * Configs.wScale640);

		mLayoutButton.setLayoutParams(buttonHeight);
		loadMajorImg(ImageMetadata.fqimage(mPage.pic));
	}
}
