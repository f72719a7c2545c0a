/*
 * Intercepts navigation in a WebView that shows item info pages. URLs with the taurus scheme are
 * dispatched by host: page info is parsed and posted to the Handler, page jumps are rewritten by a
 * JumpXUrl subclass and loaded in the same view, and other hosts open order, web, image or dialer
 * screens, broadcast favourite or coupon state, or save the touched image. tel: URLs open the
 * dialer, and other schemes fall through to the default WebViewClient. Network images are blocked
 * before a page_jump load and unblocked in onPageFinished, so those two steps work as a pair.
 * mContext is cast to FragmentActivity in the buy_info, good_coupon and image-save branches, so it
 * must be one there.
 */
package com.peltevel.apps.taurus.web;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.peltevel.apps.AppException;
import com.peltevel.apps.http.HttpUtil;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.load.ILoadResultHandle;
import com.peltevel.apps.load.LightweightDownload;
import com.peltevel.apps.load.LoadResult;
import com.peltevel.apps.sns.TPAcount;
import com.peltevel.apps.sns.TPLoginPointManager;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.TaurusInitializer;
import com.peltevel.apps.taurus.component.activity.ConfirmOrderActivity;
import com.peltevel.apps.taurus.component.activity.ShowGestureViewActivity;
import com.peltevel.apps.taurus.component.activity.ShowWebViewActivity;
import com.peltevel.apps.taurus.config.Constants;
import com.peltevel.apps.taurus.entity.ItemPayType;
import com.peltevel.apps.taurus.entity.OrderParameters;
import com.peltevel.apps.taurus.entity.PageInfo;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.load.LoadOwnerAct;
import com.peltevel.apps.taurus.util.SaveUtil;
import com.peltevel.apps.util.DialogUtil;
import com.peltevel.apps.util.JsonUtil;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.util.MD5;
import com.peltevel.apps.util.MiscUtil;
import com.peltevel.apps.util.WebViewUtil;
import com.peltevel.apps.util.graphics.ViewUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class HandleInfoWebViewClient extends WebViewClient {
	/**
	 * Receives GET_PAGE_INFO messages whose obj is the parsed PageInfo, or null when parsing
	 * failed.
	 */
	private Handler mHandler;
	private Context mContext;// 应用程序上下文
	private String source;// 资讯列表的source
	private String param;// 统计在不同页面进入的详情页所带的参数
	private int 查看商品入口代码;// 进入单品详情页的入口代码
	/**
	 * Supplied by the caller and mutated here; keys are item ids and values the last collect state
	 * clicked for each.
	 */
	private HashMap<String, Integer> collectMap;// 存放收藏按钮点击后的收藏状态
	/**
	 * May be null, in which case view_item URLs are still consumed but nothing happens.
	 */
	private ViewItemJump viewItemJump;

	/** 获取页面信息 */
	public static final int GET_PAGE_INFO = 1;

	public HandleInfoWebViewClient(Handler handler, Context context, String source, String param, int 查看商品入口代码, HashMap<String, Integer> collectMap, ViewItemJump viewItemJump) {
		this.mHandler = handler;
		this.mContext = context;
		this.source = source;
		this.param = param;
		this.查看商品入口代码 = 查看商品入口代码;
		this.collectMap = collectMap;
		this.viewItemJump = viewItemJump;
	}

	/**
	 * 获取页面信息
	 * 
	 * @param view
	 * @param url
	 */
	private void getPageInfo(WebView view, String url) {
		// Only a present, non-blank "data" query value produces a message; any other URL sends
		// nothing.
		Map<String, Object> params = HttpUtil.getParamsFromUrl(url, false);
		if (params.containsKey("data")) {
			String jsonString = String.valueOf(params.get("data"));
			if (StringUtils.isNotBlank(jsonString)) {
				PageInfo pageInfo = null;
				try {
					pageInfo = (PageInfo) JsonUtil.parseJson(jsonString, PageInfo.class);
				} catch (AppException e) {
					Logger.e(getClass(), "解析页面信息JSON字符串时发生异常。");
				} finally {
					// Sent from finally so the handler hears back even when the JSON fails to
					// parse; obj is then null.
					Message msg = mHandler.obtainMessage(GET_PAGE_INFO, pageInfo);
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * 判断是否为http或https的网页地址
	 */
	private static boolean isWebUrl(String url) {
		if (StringUtils.isBlank(url)) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return StringUtils.equalsIgnoreCase(scheme, "http") || StringUtils.equalsIgnoreCase(scheme, "https");
	}

	/**
	 * 页面加载结束后启动图片
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		// Re-enables the image loading that the page_jump branch turns off before it starts a
		// load.
		view.getSettings().setBlockNetworkImage(false);
	}

	/**
	 * 拦截的URL格式：
	 * <li>taurus://get_page_info
	 * <li>taurus://view_item
	 * <li>taurus://page_jump
	 * <li>taurus://order_click
	 * <li>taurus://buy_info, taurus://out_jump
	 * <li>taurus://collect_click
	 * <li>taurus://good_coupon
	 * <li>taurus://image_info
	 * <li>tel:
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true tells the WebView the URL was handled here; a blank URL leaves result
		// false.
		boolean result = false;
		if (!StringUtils.isBlank(url)) {
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			if (StringUtils.equalsIgnoreCase(scheme, "taurus")) {
				String host = uri.getHost();
				if (StringUtils.equalsIgnoreCase(host, "get_page_info")) { // 获取页面信息
					Logger.d(getClass(), "处理URL跳转: " + url);

					getPageInfo(view, url);
					result = true;
				} else if (StringUtils.equalsIgnoreCase(host, "view_item")) { // 查看商品详情
					if (viewItemJump != null) {
						viewItemJump.jumpToItemDetail(url);
					}
					result = true;
				} else if (StringUtils.equalsIgnoreCase(host, "page_jump")) { // 不同页面的跳转
					String pageType = uri.getQueryParameter("page");
					JumpXUrl pack = null;
					if (StringUtils.equals(pageType, "item")) {// 普通商品项页面
						pack = new JumpTaurus1Url(url, "/api/appDailyAttire/pages/item", source, true);
					} else if (StringUtils.equals(pageType, "guide")) {// 导购专题页
						pack = new JumpTaurus1Url(url, "/api/appDailyAttire/pages/shopping_guide", source, true);
					} else if (StringUtils.equals(pageType, "brand")) {// 品牌合辑页
						pack = new JumpTaurus1Url(url, "/api/appDailyAttire/pages/brand", source, true);
					} else if (StringUtils.equals(pageType, "event") || StringUtils.equals(pageType, "topic")) {// 活动专题页
						pack = new JumpTaurus2Url(url, null, source);
					} else if (StringUtils.equals(pageType, "shop")) {// 糖果小铺
						pack = new JumpTaurus1Url(url, "/m/taurus/sugar_shop.html", source, false);
					} else if (StringUtils.equals(pageType, "general")) {// 通常结构的落地页
						pack = new JumpTaurus3Url(url);
					}
					if (pack != null) {
						String jumpUrl = pack.obtainPackagedJumpUrl();
						// An empty or non-http(s) packaged URL is dropped silently.
						if (isWebUrl(jumpUrl)) {
							// Images stay blocked until onPageFinished for the new page clears the
							// flag.
							view.getSettings().setBlockNetworkImage(true);
							WebViewUtil.loadUrl(view, jumpUrl);
						}
					}
					result = true;
				} else if (StringUtils.equalsIgnoreCase(host, "order_click")) { // 点击下单
					/* 做点击下单的处理 */
					Logger.i("info_out", "点击下单的url:" + url);
					OrderParameters orderParams = new OrderParameters();
					orderParams.查看商品入口代码 = 查看商品入口代码;
					orderParams.itemId = uri.getQueryParameter("id");
					orderParams.payType = uri.getQueryParameter("payType");
					// payType must be a decimal integer string; a missing or non-numeric value
					// makes Integer.valueOf throw.
					orderParams.payTypes = new ItemPayType(Integer.valueOf(orderParams.payType)).payTypes;
					orderParams.title = uri.getQueryParameter("title");
					orderParams.brand = uri.getQueryParameter("brand");
					orderParams.clrNm = uri.getQueryParameter("clrNm");
					orderParams.szNm = uri.getQueryParameter("szNm");
					orderParams.price = uri.getQueryParameter("price");
					orderParams.mPrice = uri.getQueryParameter("mPrice");
					orderParams.img = uri.getQueryParameter("img");
					orderParams.不同页面进入单品详情页带的参数 = param;

					// A valid third-party account goes straight to ConfirmOrderActivity and
					// records event 109. Otherwise the same orderParams are passed to the login
					// flow at the ORDER_LOGIN point.
					TPAcount tpAcount = new TPAcount(mContext, null);
					if (tpAcount.isValid()) {// 合法的第三方登录用户
						Intent intent = new Intent(mContext, ConfirmOrderActivity.class);
						intent.putExtra("login_with_parameters", orderParams);
						mContext.startActivity(intent);
						TrackHelper.track(mContext, TaurusTrackEvent._109_商品页面点击一键下单按钮, MiscUtil.mergeParams(param, orderParams.itemId, 查看商品入口代码));
					} else {// 非合法的第三方登录用户
						TPLoginPointManager.startLoginActivity(mContext, "tp_login_call_point", TPLoginPointManager.LoginPoint.ORDER_LOGIN, orderParams);
					}
					result = true;
				} else if (StringUtils.equalsIgnoreCase(host, "buy_info") || StringUtils.equalsIgnoreCase(host, "out_jump")) { // 1.点击购买信息
					// 2.点击跳外链
					Logger.i("info_out", "点击购买信息或out_jump的url:" + url);
					/* 做点击购买信息和点击跳外链的处理 */
					String id = uri.getQueryParameter("id");// 点击购买信息或者out_jump跳转url中传递的商品id
					String urlStr = uri.getQueryParameter("url");// 点击购买信息或者out_jump跳转url中传递的要访问的URL字符串
					try {
						// getQueryParameter has already decoded once, and this decodes a second
						// time. A missing url becomes "", which isWebUrl rejects, so the click is
						// consumed with no screen opened.
						urlStr = URLDecoder.decode(StringUtils.defaultString(urlStr), "utf-8");
						if (isWebUrl(urlStr)) {
							Intent intent = new Intent();
							intent.setClass(mContext, ShowWebViewActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("显示Webview页面的url", urlStr);
							// Only buy_info gets a fixed title; out_jump leaves the title unset.
							if (StringUtils.equalsIgnoreCase(host, "buy_info")) {
								bundle.putString("显示Webview页面的title", mContext.getString(R.string.item_details));
							}
							bundle.putInt("参数名_查看网页入口代码", 9);
							intent.putExtras(bundle);
							((FragmentActivity) mContext).startActivity(intent);

							TrackHelper.track(mContext, TaurusTrackEvent._108_商品页面点击购买信息按钮, MiscUtil.mergeParams(param, id, 查看商品入口代码));
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					result = true;
				} else if (StringUtils.equalsIgnoreCase(host, "collect_click")) { // 点击收藏按钮
					Logger.i("info_out", "点击收藏按钮的url:" + url);
					String id = uri.getQueryParameter("id");// 收藏按钮点击后跳转url中传递的商品id
					String collectStr = uri.getQueryParameter("collect");// 收藏按钮点击后跳转url中传递的收藏状态，0表示不喜欢，1表示喜欢
					// collect must parse as an integer. 0 tracks dislike and 1 tracks like; any
					// other number is tracked as nothing but is still stored and broadcast.
					int collect = Integer.valueOf(collectStr);
					switch (collect) {
					case 0:// 不喜欢
						TrackHelper.track(mContext, TaurusTrackEvent._107_商品页面点击不喜欢按钮, MiscUtil.mergeParams(param, id, 查看商品入口代码));
						break;
					case 1:// 喜欢
						TrackHelper.track(mContext, TaurusTrackEvent._106_商品页面点击喜欢按钮, MiscUtil.mergeParams(param, id, 查看商品入口代码));
						break;
					default:
						break;
					}
					// The whole accumulated map, not just this item, is broadcast on
					// item.action.unfav.
					collectMap.put(id, collect);
					Intent intent = new Intent("item.action.unfav");
					intent.putExtra("return_key", collectMap);
					mContext.sendBroadcast(intent);
					result = true;
				} else if (StringUtils.equalsIgnoreCase(host, "good_coupon")) { // 点击优惠券
					Logger.i("info_out", "点击优惠券的url:" + url);
					String cids = uri.getQueryParameter("cids");
					String msg = uri.getQueryParameter("msg");
					String price = uri.getQueryParameter("price");
					String oPrice = uri.getQueryParameter("oPrice");
					((FragmentActivity) mContext).finish();
					Intent intent = new Intent("com.peltevel.apps.taurus.coupon.action");
					intent.putExtra("cids", cids);
					intent.putExtra("msg", msg);
					intent.putExtra("price", price);
					intent.putExtra("oPrice", oPrice);
					mContext.sendBroadcast(intent);
					result = super.shouldOverrideUrlLoading(view, url);
				} else if (StringUtils.equalsIgnoreCase(host, "image_info")) { // 点击商品大图的保存和查看按钮
					Logger.i("info_out", "跳商品大图url:" + url);
					String ourl = uri.getQueryParameter("ourl");
					String surl = uri.getQueryParameter("url");
					// Angle brackets are percent-encoded in both image URLs; these encoded copies
					// are used only by the "view" action.
					String surl2 = StringUtils.replaceEach(surl, new String[] { "<", ">" }, new String[] { "%3C", "%3E" });
					String ourl2 = StringUtils.replaceEach(ourl, new String[] { "<", ">" }, new String[] { "%3C", "%3E" });
					String action = uri.getQueryParameter("action");
					if (StringUtils.equals(action, "save")) {
						// Saving uses the WebView's last hit test, not the url query values. Only
						// image hit types open the dialog, and any other hit does nothing.
						final WebView.HitTestResult hitTestResult = view.getHitTestResult();
						switch (hitTestResult.getType()) {
						case WebView.HitTestResult.IMAGE_TYPE:
						case WebView.HitTestResult.IMAGE_ANCHOR_TYPE:
						case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
							// hitTestResult.getExtra()是图片的URL
							View imgDialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_show_image, null);
							final Dialog dialog = DialogUtil.buildCustomViewDialog(mContext, imgDialogView);
							dialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
							ViewUtil.setViewVisibility(imgDialogView.findViewById(R.id.source_img), View.GONE);
							ViewUtil.setViewVisibility(imgDialogView.findViewById(R.id.line), View.GONE);
							imgDialogView.findViewById(R.id.save_img).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The name is the MD5 of the image URL plus ".jpg", so the
									// same image always maps to the same file; SaveUtil decides
									// whether it still needs downloading.
									final String fileName = MD5.encrypt(hitTestResult.getExtra()) + ".jpg";// 图片文件名
									if (SaveUtil.isNecessarySave2Camera(mContext, fileName)) {// 是否需要保存
										new LightweightDownload().download(new LoadOwnerAct((FragmentActivity) mContext), new ILoadResultHandle<LoadResult<File>>() {
											@Override
											public void onResultHandle(LoadResult<File> result) {
												// A null result, null file or missing file shows the
												// failure toast. Otherwise the file is media-scanned
												// before the success toast.
												if (result == null || result.getOrignalData() == null || !result.getOrignalData().exists()) {
													Toast.makeText(mContext, R.string.pic_save_fail, Toast.LENGTH_SHORT).show();
												} else {
													MediaScannerConnection.scanFile(TaurusInitializer.getApp(), new String[] { SaveUtil.getCameraFile(fileName) }, null, new MediaScannerConnection.OnScanCompletedListener() {
														@Override
														public void onScanCompleted(String path, Uri uri) {
															Logger.i("info_out", "Scanned " + path + "\n-> uri=" + uri);
														}
													});
													Toast.makeText(mContext, R.string.pic_save_sucess, Toast.LENGTH_SHORT).show();
												}
											}
										}, null, hitTestResult.getExtra(), Constants.CAMERA_DIR, fileName);
									}
									// Dismissed as soon as the download starts, or at once when no
									// save is needed; the outcome is reported only through the
									// toasts.
									dialog.dismiss();
								}
							});
							// 实现回退关闭Dialog的功能
							dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
									boolean point = false;
									// Only the BACK key-down is consumed; all other keys return
									// false and keep their default handling.
									if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
										dialogInterface.dismiss();
										point = true;
									}
									return point;
								}
							});
							dialog.show();
							break;
						default:
							break;
						}
					} else if (StringUtils.equals(action, "view")) {// 查看大图功能点击
						Intent intent = new Intent(mContext, ShowGestureViewActivity.class);
						intent.putExtra("显示商品大图url", ourl2);
						intent.putExtra("显示商品小图url", surl2);
						mContext.startActivity(intent);
					}
					result = true;
				} else {
					// Unknown taurus hosts are swallowed so the WebView never tries to load the
					// custom scheme.
					result = true;
				}
			} else if (StringUtils.equalsIgnoreCase(scheme, "tel")) {// 拨打电话
				// ACTION_DIAL only fills in the dialer with the number; the user must still place
				// the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				mContext.startActivity(intent);
				result = true;
			} else {
				// The default implementation decides for http(s) and every other scheme.
				result = super.shouldOverrideUrlLoading(view, url);
			}
		}
		return result;
	}
}
