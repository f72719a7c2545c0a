/*
 * Hosts a WebView that loads a URL from the intent extras, under a header with a title, a back
 * button, a progress bar and a share button. HandleInfoWebViewClient is given mHandler; a message
 * with what 1 and a PageInfo object updates the title and share button, unless the entry code is
 * 9, which hides the button. Item taps inside the page go through the ViewItemJump override, which
 * reads the latest pageInfo to build extras for the item-detail page and to send a tracking event.
 * The back key walks WebView history first, and onPause and onResume are forwarded to the WebView
 * by reflection.
 */
package com.peltevel.apps.taurus.component.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltevel.apps.BaseBindActivity;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.sns.Share;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.entity.PageInfo;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.TrackSharePageEntity;
import com.peltevel.apps.taurus.web.HandleInfoWebViewClient;
import com.peltevel.apps.taurus.web.ViewItemJump;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.util.WebViewUtil;
import com.peltevel.apps.util.graphics.ViewUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

/**
 * <ul>
 * 页面功能主要是显示广告等的Web页面，并提供网页内跳转商品详情和分享功能。<br/>
 * 如果是关键字广告，分享时带有关键字广告分享的统计信息。<br/>
 * </ul>
 */
public class ShowWebViewActivity extends BaseBindActivity implements View.OnClickListener {
	private WebView mWebView;
	private ProgressBar mLoadingBar;
	/** 页面title **/
	private TextView titleName;
	/** 分享按钮 **/
	private TextView shareBtn;
	/** 网页地址 **/
	private String url;
	/** 页面名称 **/
	private String title;
	/** 传递到商品详情页面的log参数 **/
	private String param;
	/** 页面信息 **/
	private PageInfo pageInfo = new PageInfo();

	/** 返回键 **/
	private ImageView btnBack;

	/** 查看网页入口代码 **/
	private int 查看网页入口代码;

	/**
	 * Case 1 expects msg.obj to be a PageInfo; a null obj leaves the previous pageInfo, title and
	 * button unchanged.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Entry code 9 takes precedence over any page info: the button is hidden, and
					// the message's PageInfo, including its title, is ignored.
					if (查看网页入口代码 == 9) {
						ViewUtil.setViewVisibility(shareBtn, View.GONE); // 当部分页面不需要分享时，隐藏分享按钮
						break;
					}
					if (null != msg.obj) {
						pageInfo = (PageInfo) msg.obj;
						titleName.setText(pageInfo.pageTitle);
						ViewUtil.setViewVisibility(shareBtn, pageInfo.isShareable ? View.VISIBLE : View.GONE);
						// The listener is attached only when the button is visible, and it reads
						// the pageInfo field when tapped, so data from the most recent message is
						// the one shared.
						if (shareBtn.getVisibility() == View.VISIBLE) {
							shareBtn.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									TrackSharePageEntity entity = null;
									// Only entry code 10 attaches a share-tracking entity; any
									// other code passes null to Share.
									if (查看网页入口代码 == 10) {
										entity = new TrackSharePageEntity(TrackSharePageEntity.SharePageTrackEvent.关键字广告分享);
									}
									Share sp = new Share(mContext, pageInfo.shareImageUrl, pageInfo.shareTextSinaWeibo, pageInfo.pageTitle, pageInfo.shareUrl,
											entity);

									sp.show();
								}
							});
						}
					}
					// Using the PageInfo as the token removes any other queued callbacks and
					// messages that carry this same object.
					removeCallbacksAndMessages(msg.obj);
					break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;

			default:
				break;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_web_view);

		mWebView = (WebView) findViewById(R.id.webview);
		titleName = (TextView) findViewById(R.id.title_name);
		mLoadingBar = (ProgressBar) findViewById(R.id.webview_loading_bar);
		shareBtn = (TextView) findViewById(R.id.btn_share);
		// 设置页面title
		titleName.setMaxEms(8);
		// Together with the 8-em limit, long titles stay on one line and end in an ellipsis.
		titleName.setSingleLine(true);
		titleName.setEllipsize(TextUtils.TruncateAt.END);
		btnBack = (ImageView) findViewById(R.id.title_back);
		btnBack.setImageResource(R.drawable.btn_back);
		btnBack.setOnClickListener(this);

		url = getIntent().getExtras().getString("\u663e\u793aWebview\u9875\u9762\u7684url");
		if (!StringUtils.contains(url, "://")) {
			url = "http://" + url;
		}

		title = getIntent().getExtras().getString("\u663e\u793aWebview\u9875\u9762\u7684title");
		param = getIntent().getExtras().getString("\u4e0d\u540c\u9875\u9762\u8fdb\u5165\u5355\u54c1\u8be6\u60c5\u9875\u5e26\u7684\u53c2\u6570");
		// getInt returns 0 when the extra is absent, which matches neither 9 nor 10, so the share
		// button keeps its default handling.
		查看网页入口代码 = getIntent().getExtras().getInt("\u53c2\u6570\u540d_\u67e5\u770b\u7f51\u9875\u5165\u53e3\u4ee3\u7801");
		// The intent title is shown first, and a later page message can overwrite it.
		if (title != null) {
			titleName.setText(title.toString());
		}

		WebViewUtil.initWebView(this, mWebView, new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress below 100 shows the bar; at 100 it is hidden.
				ViewUtil.setViewVisibility(mLoadingBar, newProgress < 100 ? View.VISIBLE : View.GONE);
				mLoadingBar.setProgress(newProgress);
			}

		}, new HandleInfoWebViewClient(mHandler, this, null, param, 查看网页入口代码, null, new ViewItemJump(this) {
			@Override
			protected Map<String, Object> beforeJumpToItemDetail(Item item) {
				String pageType = "";
				String page = "";
				String volume = "";
				String pageTitle = "";
				if (pageInfo != null) {
					pageType = (pageInfo.pageType != null) ? pageInfo.pageType : "";
					volume = (pageInfo.extra != null) ? (pageInfo.extra.get("volumn")) : "";
					page = (pageInfo.extra != null) ? (pageInfo.extra.get("page")) : "";
					pageTitle = (pageInfo.pageTitle != null) ? pageInfo.pageTitle : "";
				}
				volume = StringUtils.isNotEmpty(volume) ? volume : "0";
				page = StringUtils.isNotEmpty(page) ? page : "0";
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(8);
				jsonArray.put(pageType);
				jsonArray.put(volume);
				jsonArray.put(page);
				jsonArray.put(pageTitle);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("\u53c2\u6570\u540d_\u67e5\u770b\u5546\u54c1\u5165\u53e3\u4ee3\u7801", 8);
				// This key is the same extra name this activity reads param from in onCreate, so
				// the detail page receives the JSON array text in that slot.
				map.put("\u4e0d\u540c\u9875\u9762\u8fdb\u5165\u5355\u54c1\u8be6\u60c5\u9875\u5e26\u7684\u53c2\u6570", jsonArray.toString());

				// Tracking is sent before the jump, with the item id and the same four page fields
				// placed in the array.
				TrackHelper.track(mContext, TaurusTrackEvent._58_点击查看商品, item._id, 5, pageType, volume, page, pageTitle);

				return map;
			}
		}), new WebViewUtil.BaseDownloadListener(), true);
		WebViewUtil.loadUrl(mWebView, url);
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only moves through WebView history when there is some; otherwise the default
		// handling runs and closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 通过反射暂停WebView的视频播放
		try {
			// The method is looked up on the runtime class, and any Throwable, such as a missing
			// method, is logged so that the failure does not propagate out of onPause.
			Method method = mWebView.getClass().getMethod("onPause");
			method.invoke(mWebView, (Object[]) null);
		} catch (Throwable t) {
			Logger.e(ShowWebViewActivity.class, "Activity的onPause中，试图暂停WebView正在播放的视频时发生异常。", t);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 通过反射恢复WebView的视频播放
		try {
			// This mirrors onPause, and any failure to resume is logged and swallowed in the same
			// way.
			Method method = mWebView.getClass().getMethod("onResume");
			method.invoke(mWebView, (Object[]) null);
		} catch (Throwable t) {
			Logger.e(ShowWebViewActivity.class, "Activity的onResume中，试图恢复WebView正在播放的视频时发生异常。", t);
		}
	}
}
