/*
 * Shows one product's detail page in a WebView, loading a path built from the product id passed in
 * the intent. 查看商品入口代码, read from the extras, picks the tracking page, the JSON source string sent
 * with requests, and what leaving does. The web view client is handed mHandler, and page info
 * arriving as message 1 sets the title and share button. That page info also feeds the parameters
 * built when the page jumps to another product. A receiver registered in onInit and unregistered
 * in onDestroy turns the order login broadcast into a ConfirmOrderActivity start.
 */
package com.peltevel.apps.taurus.component.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltevel.apps.BaseBindActivity;
import com.peltevel.apps.entity.TrackEvent;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.sns.Share;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.entity.OrderParameters;
import com.peltevel.apps.taurus.entity.PageInfo;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.TrackPages;
import com.peltevel.apps.taurus.entity.TrackSharePageEntity;
import com.peltevel.apps.taurus.web.HandleInfoWebViewClient;
import com.peltevel.apps.taurus.web.JumpTaurus1Url;
import com.peltevel.apps.taurus.web.ViewItemJump;
import com.peltevel.apps.util.WebViewUtil;
import com.peltevel.apps.util.graphics.ViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public class ItemWebActivity extends BaseBindActivity {
	private String mItemId;
	/**
	 * Entry code from the intent extras. Values 0 to 5 are mapped in getCurrentPage. 4 also
	 * triggers an order update broadcast when leaving, and 5 suppresses the source string.
	 */
	private int 查看商品入口代码;
	private String source;
	/**
	 * Extra parameter string from the intent. It is passed unchanged to the web view client.
	 */
	private String param = null;

	private ItemWebReceiver itemWebReceiver;

	private TextView mShareBT;
	private TextView mBrandTitle;
	private ImageView mBackBT;
	private ProgressBar mLoadingBar;

	/**
	 * Empty map handed to the web view client, which may fill it; nothing else in this class reads
	 * it.
	 */
	private HashMap<String, Integer> collectMap = new HashMap<String, Integer>();

	private WebView mWebView;
	private Pages page = null;
	private TrackPages trackPage = null;

	/**
	 * Starts as an empty PageInfo, then is replaced by each message 1 payload. The share click and
	 * the jump parameters read whatever value it holds at that moment.
	 */
	private PageInfo pageInfo = new PageInfo();

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.obj != null) {
					// The share button is shown only when the page says it can be shared. The
					// click listener is attached only in that case, and it reads pageInfo when
					// tapped, not when attached.
					pageInfo = (PageInfo) msg.obj;
					mBrandTitle.setText(pageInfo.pageTitle);
					ViewUtil.setViewVisibility(mShareBT, pageInfo.isShareable ? View.VISIBLE : View.GONE);
					if (mShareBT.getVisibility() == View.VISIBLE) {
						mShareBT.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								TrackSharePageEntity trackEntity = new TrackSharePageEntity(TrackSharePageEntity.SharePageTrackEvent.商品分享);
								
								Share share = new Share(mContext, pageInfo.shareImageUrl, pageInfo.shareTextSinaWeibo, pageInfo.pageTitle, pageInfo.shareUrl, trackEntity);
								share.show();
							}

						});
					}
					// Drops other queued messages carrying this same PageInfo as their token.
					removeCallbacksAndMessages(msg.obj);
				}
				break;
			}
		}

	};

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		Bundle mBundle = getIntent().getExtras();
		mItemId = mBundle.getString("\u53c2\u6570\u540d_\u5546\u54c1id");
		查看商品入口代码 = mBundle.getInt("\u53c2\u6570\u540d_\u67e5\u770b\u5546\u54c1\u5165\u53e3\u4ee3\u7801");

		param = mBundle.getString("\u4e0d\u540c\u9875\u9762\u8fdb\u5165\u5355\u54c1\u8be6\u60c5\u9875\u5e26\u7684\u53c2\u6570");
		// getCurrentPage also sets trackPage as a side effect, and onResume reports that value.
		page = getCurrentPage(查看商品入口代码);
		// For any code other than 5, source is a one-element JSON array of the code, for example 2
		// gives "[2]". For 5, source stays null.
		if (查看商品入口代码 != 5) {
			JSONArray sJSON = new JSONArray();
			sJSON.put(查看商品入口代码);
			source = sJSON.toString(); // 拼接source
		}

		itemWebReceiver = new ItemWebReceiver();
		IntentFilter mFilter = new IntentFilter("com.peltevel.apps.taurus.order.login.action");
		// On Android 13 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so only
		// broadcasts sent within the app reach it. Older versions use the plain two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(itemWebReceiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(itemWebReceiver, mFilter);
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onInitView(Bundle savedInstanceState) {
		super.onInitView(savedInstanceState);
		setContentView(R.layout.activity_item_web);
		mBrandTitle = (TextView) findViewById(R.id.title_name);
		mShareBT = (TextView) findViewById(R.id.btn_share);
		mBackBT = (ImageView) findViewById(R.id.title_back);
		mWebView = (WebView) findViewById(R.id.item_webview);
		mLoadingBar = (ProgressBar) findViewById(R.id.item_web_loading_bar);

		mBackBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backToOperation();
				TrackHelper.track(ItemWebActivity.this, TaurusTrackEvent._05_点击返回, page);
			}
		});
		mBackBT.setImageResource(R.drawable.btn_back);
		// With an empty product id, the WebView is neither set up nor loaded, and the page stays
		// blank.
		if (StringUtils.isNotEmpty(mItemId)) {

			WebViewUtil.initWebView(ItemWebActivity.this, mWebView, new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// The bar is hidden once progress reaches 100 and shown for any lower value.
					ViewUtil.setViewVisibility(mLoadingBar, newProgress < 100 ? View.VISIBLE : View.GONE);
					mLoadingBar.setProgress(newProgress);
				}
			}, new HandleInfoWebViewClient(mHandler, mContext, source, param, 查看商品入口代码, collectMap, new ViewItemJump(this) {
										@Override
										protected Map<String, Object> beforeJumpToItemDetail(Item item) {
											String pageType	= "";
											String vloumn		= "";
											String page			= "";
											String pageTitle = "";
											if (pageInfo != null) {
												pageType = pageInfo.pageType == null ? "" : pageInfo.pageType;
												if (pageInfo.extra != null) {
													vloumn = pageInfo.extra.get("volumn");
													page	 = pageInfo.extra.get("page");
												}
												pageTitle = pageInfo.pageTitle == null ? "" : pageInfo.pageTitle;
											}
											
											vloumn = StringUtils.isNotEmpty(vloumn) ? vloumn : "0";
											page	 = StringUtils.isNotEmpty(page)	? page : "0";
											
											JSONArray jArray = new JSONArray();
											jArray.put(5);
											jArray.put(pageType);
											jArray.put(vloumn);
											jArray.put(page);
											jArray.put(pageTitle);
											Map<String, Object> param = new HashMap<String, Object>();
											param.put("\u53c2\u6570\u540d_\u67e5\u770b\u5546\u54c1\u5165\u53e3\u4ee3\u7801", 5);
											param.put("\u4e0d\u540c\u9875\u9762\u8fdb\u5165\u5355\u54c1\u8be6\u60c5\u9875\u5e26\u7684\u53c2\u6570", jArray.toString());
											TrackHelper.track(ItemWebActivity.this.mContext, TaurusTrackEvent._58_点击查看商品,item._id, 5,pageType,vloumn,page,pageTitle);
											
											return param;
										}
			}), false);
			// The product id is appended directly to the fixed path, and source (null for entry
			// code 5) is passed along.
			WebViewUtil.loadUrl(mWebView, new JumpTaurus1Url(null, "/api/appDailyAttire/pages/item/" + mItemId, source, true).obtainPackagedJumpUrl());
		}
	}

	/**
	 * Maps an entry code to the page reported for back events, and sets trackPage for the
	 * page-view event. For a code outside 0 to 5, both stay null.
	 */
	public Pages getCurrentPage(int page) {
		Pages mPage = null;
		switch (page) {
		case 0: // 我的收藏-单品详情页
			mPage = Pages.我的收藏页面单品详情;
			trackPage =TrackPages._22303_我的收藏页面单品详情;
			break;
		case 1: // 怎么搭配的推荐单品
			mPage = Pages.推荐单品详细信息;
			trackPage =TrackPages._22304_推荐单品详细信息;
			break;
		case 2:// 相似商品的点击
			mPage = Pages.相似商品详细信息;
			trackPage =TrackPages._22302_相似商品详细信息;
			break;
		case 3: // 关键字搜索
			mPage = Pages.关键字查看相关单品详情;
			trackPage =TrackPages._22301_关键字查看相关单品详情;
			break;
		case 4:// 我的订单 单品详情页
			mPage = Pages.我的订单页面商品详情;
			trackPage =TrackPages._22402_我的订单页面商品详情;
			break;
		case 5: // 精选品牌 单品详情页
			mPage = Pages.精选品牌单品详情;
			trackPage =TrackPages._22401_精选品牌单品详情;
			break;
		}

		return mPage;
	}

	/**
	 * Turns the order login broadcast into a ConfirmOrderActivity start, carrying the same
	 * OrderParameters extra under the same key.
	 */
	private class ItemWebReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent == null) {
				return;
			}

			String action = intent.getAction();

			if (StringUtils.equals(action, "com.peltevel.apps.taurus.order.login.action")) {
				Bundle mBundle = intent.getExtras();
				OrderParameters op = (OrderParameters) mBundle.get("login_with_parameters");

				Intent intentLogin = new Intent(context, ConfirmOrderActivity.class);

				intentLogin.putExtra("login_with_parameters", op);
				// Needed because the start is made from the receiver's context rather than from
				// this activity.
				intentLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intentLogin);
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onInit. It uses the same mContext the receiver was
		// registered on.
		mContext.unregisterReceiver(itemWebReceiver);
		itemWebReceiver = null;
	}

	/**
	 * Shared by the title back button and the hardware back key. It steps back through the
	 * WebView's own history first. Only when there is no history does it leave, and for entry code
	 * 4 it broadcasts "update.order.action" before finishing.
	 */
	private void backToOperation() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			return;
		}

		if (查看商品入口代码 == 4) {
			Intent aIntent = new Intent("update.order.action");
			mContext.sendBroadcast(aIntent);
		}

		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back presses are consumed so the default handling does not also finish the activity.
		// Every other key falls through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			flag = true;
			backToOperation();
			TrackHelper.track(this, TaurusTrackEvent._51_点击物理返回按钮,page);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		TrackHelper.track(mContext, TrackEvent._999_页面跳转,trackPage);
	}
}
