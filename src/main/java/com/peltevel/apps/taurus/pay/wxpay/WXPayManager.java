/*
 * Wraps WeChat SDK calls for in-app payment: a lazily created singleton registers the app ID and
 * sends pay requests built from a WXModel. Each call builds a fresh IWXAPI from the given context,
 * so no SDK handle is kept between calls, and the singleton is the only shared state. When the
 * WeChat client is missing, pay shows a dialog instead of sending a request.
 */
package com.peltevel.apps.taurus.pay.wxpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.peltevel.apps.taurus.Model.WXModel;

public class WXPayManager {

	/**
	 * The empty array serves only as the monitor for creating the singleton.
	 */
	private static final byte[] LOCK = new byte[] {};
	
	private static WXPayManager mInstance = null;
	private WXPayManager(Context ctx) {}
	
	/**
	 * Uses double-checked creation, and returns null while no instance exists and ctx is null.
	 */
	public static WXPayManager getInstance(Context ctx) {
		if ( mInstance == null ) {
			synchronized(LOCK) {
				if ( mInstance == null && ctx != null ) {
					mInstance = new WXPayManager(ctx);
				}
			}
		}
		return mInstance;
	}
	
	public final void registerApp(Context ctx){
		IWXAPI api = obtainWXAPI(ctx);
		api.registerApp("YOUR_WX_APP_ID");
	}
	
	public final IWXAPI obtainWXAPI(Context ctx){
		IWXAPI api = WXAPIFactory.createWXAPI(ctx, null);
		return api;
	}
	
	/**
	 * The Context must be an Activity when WeChat is not installed, because the dialog casts it to
	 * one.
	 */
	public final void pay(final Context ctx, WXModel wxmodel) {
		IWXAPI msgApi = obtainWXAPI(ctx);
		if (msgApi.isWXAppInstalled()) {
			PayReq req = new PayReq();
			req.appId = wxmodel.appid;
			req.partnerId = wxmodel.partnerid;
			req.prepayId = wxmodel.prepayid;
			req.packageValue = wxmodel.packageValue;
			req.nonceStr = wxmodel.noncestr;
			req.timeStamp = wxmodel.timestamp;
			req.sign = wxmodel.sign;
			msgApi.sendReq(req);

		} else {
			new AlertDialog.Builder((Activity) ctx)
					.setTitle("提示:")
					.setMessage("请先下载微信！")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									Uri content_url = Uri.parse("http://weixin.qq.com/");
									intent.setData(content_url);
									ctx.startActivity(intent);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}
	}
}
