package com.peltevel.apps.taurus.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.controller.UMServiceFactory;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.http.ImageDownloader;
import com.peltevel.apps.taurus.share.AddWXPlatfromToUmeng;
import com.peltevel.apps.taurus.share.KeywordAdShareClickListener;
import com.peltevel.apps.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;

/**
 * 商品的链接网页。
 * 
 */

public class ShowWebViewActivity extends Activity implements
		View.OnClickListener {

	private WebView mWebView;
	private String url;
	private TextView titleName;
	private String title;
	private ImageView btnBack;
	private TextView shareBtn;
	/**
	 * 是否分享, from webview_share, decides whether the share button is shown at all; 是否从LOOK页进入 picks
	 * both the share texts and the page used for tracking.
	 */
	private boolean 是否分享;
	private boolean 是否从LOOK页进入;

		
	private CustomPlatform mWXPlatform;
	private CustomPlatform mWXCircle;
	/**
	 * shareBytes and shareBit stay null until the download callback delivers data, so a share
	 * tapped before then passes null image data.
	 */
	private byte[] shareBytes;
	private String[] mShareTexts;
	private Bitmap shareBit;
	private String keywordName;
	private String trackParam;
	private Pages page;


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();

			break;
		case R.id.btn_share:
			// Index 0 goes to shareTo with the link appended, and indexes 1 and 2 go to the two
			// custom platforms, so both arrays must keep this order.
			if (是否从LOOK页进入) {
				mShareTexts = new String[] {
						getString(R.string.share_weibo_look),
						getString(R.string.share_weixin_look),
						getString(R.string.share_weixin_circle_look) };
			} else {
				mShareTexts = new String[] {
						getString(R.string.share_weibo_things),
						getString(R.string.share_weixin_things),
						getString(R.string.share_weixin_circle_things) };
			}

			// If encoding fails, utf8URL stays null and the raw url goes into the link instead.
			String utf8URL = null;
			try {
				utf8URL = URLEncoder.encode(url, "UTF-8");

			} catch (UnsupportedEncodingException e) {
				Logger.e(getClass(), "关键字广告分享url编码转换出现UnsupportedEncodingException异常。[url="
						+ url + "]", e);
			}

			String mmsUrl = "http://app.shop.example/api/jump?to={0}&mms=MMS_ID_PLACEHOLDER&channel=360zhushou";
			final String shareUrl = MessageFormat.format(mmsUrl,
					utf8URL != null ? utf8URL : url);

			// 添加微信平台
			mWXPlatform = new CustomPlatform(getString(R.string.weixin),
					R.drawable.weixin_icon);
			mWXCircle = new CustomPlatform(getString(R.string.circle),
					R.drawable.wxcircel);
			// New platform objects are built on every share tap, and their click listeners are set
			// after shareTo, on these same objects.
			new AddWXPlatfromToUmeng().initWeixinCustomPlatform(mWXPlatform,
					mWXCircle, this);

			UMServiceFactory.shareTo(ShowWebViewActivity.this, mShareTexts[0]
					+ shareUrl, shareBytes);

			mWXPlatform.clickListener = new KeywordAdShareClickListener(
					"wxsession",
					mShareTexts[1], shareBit, false, mShareTexts[1], this,
					shareUrl, keywordName, trackParam, page);
			mWXCircle.clickListener = new KeywordAdShareClickListener(
					"wxtimeline",
					mShareTexts[2], shareBit, true, mShareTexts[2], this,
					shareUrl, keywordName, trackParam, page);

			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_web_view);
		mWebView = (WebView) findViewById(R.id.webview);
		titleName = (TextView) findViewById(R.id.title_name);

		titleName.setMaxEms(8);
		titleName.setSingleLine(true);
		titleName.setEllipsize(TextUtils.TruncateAt.END);

		btnBack = (ImageView) findViewById(R.id.title_back);
		btnBack.setImageResource(R.drawable.btn_back);
		btnBack.setOnClickListener(this);
		Bundle data = getIntent().getExtras();
		url = data.getString("webview_url");

		if (!StringUtils.contains(url, "://")) {
			url = "http://" + url;
		}

		title = data.getString("webview_title");
		// 是否分享
		是否分享 = data.getBoolean("webview_share");

		// 是否从look页进入页面
		是否从LOOK页进入 = data.getBoolean("look_to_webview");

		if (是否分享) {
			shareBtn = (TextView) findViewById(R.id.btn_share);
			shareBtn.setVisibility(View.VISIBLE);
			shareBtn.setOnClickListener(this);

			// The tracking parameter and page are set only when sharing is on, since only the
			// share listeners use them.
			if (是否从LOOK页进入) {
				trackParam = "LOOK页进";
				page = Pages.关键字的推荐搭配页;
			} else {
				trackParam = "";
				page = Pages.关键字查看相关商品页;
			}

			keywordName = getIntent().getExtras().getString(
					"enter_item_param");
			String imageUrl = getIntent().getExtras().getString(
					"webview_share_image_url");

			// 获取商品图片
			new ImageDownloader(2,
					imageUrl)
					.download(new ImageDownloader.ImageResultHandler() {

						@Override
						public void onResultHandle(byte[] data) {
							// A null result leaves both share fields null; the bytes are kept even
							// when decoding fails, and then only shareBit stays null.
							if (data != null) {
								shareBytes = data;

								Bitmap b = BitmapFactory.decodeByteArray(data,
										0, data.length);
								if (b != null) {
									shareBit = b;
								}
							}
						}
					});

		}

		if (title != null) {
			titleName.setText(title.toString());
		}
		mWebView.getSettings().setJavaScriptEnabled(true);// 支持javascript
		// Links followed inside the page load in this same WebView instead of going to another
		// app; returning true marks the load as handled here.
		mWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						view.loadUrl(url);
						return true;
					}
				});

		mWebView.loadUrl(url);
		Logger.i(getClass(), "打开URL：" + url);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the bitmap decoded for sharing is freed here, and the isRecycled check keeps it
		// from being recycled twice.
		if (shareBit != null && !shareBit.isRecycled()) {
			shareBit.recycle();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back first walks the WebView's history; only when there is no earlier page does the key
		// fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)
				&& mWebView.canGoBack()) {
			mWebView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
