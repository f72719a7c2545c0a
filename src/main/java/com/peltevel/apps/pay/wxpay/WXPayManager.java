/*
 * Starts WeChat payments and registers the app with WeChat. One manager is handed out by
 * getInstance, and each call to pay or registerApp builds a fresh IWXAPI from the given context
 * through obtainWXAPI. pay either asks the user to install WeChat or copies the server-issued
 * order fields into a PayReq and sends it.
 */
package com.peltevel.apps.pay.wxpay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.WXPayReq;
import com.peltevel.apps.util.DialogUtil;

/**
 * 微信支付管理器
 * 
 */
public class WXPayManager {

    public static final String WXAPP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * A zero-length array used only as the monitor while the single instance is created.
     */
    private static final byte[] LOCK = new byte[0];
    private static WXPayManager mInstance = null;

    private WXPayManager(Context mCtx) {
    }

    /**
     * Uses double-checked creation under LOCK. If no instance exists yet and ctx is null, nothing
     * is created and null is returned.
     */
    public static WXPayManager getInstance(Context ctx) {
        if (mInstance == null) {
            synchronized (LOCK) {
                if (mInstance == null && ctx != null) {
                    mInstance = new WXPayManager(ctx);
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取微信API对象
     * 
     * @param ctx
     * @return
     */
    public final IWXAPI obtainWXAPI(final Context ctx) {
        // The API is created without an app ID; registerApp supplies WXAPP_ID separately.
        return WXAPIFactory.createWXAPI(ctx, null);
    }

    /**
     * 启动微信支付
     * 
     * @param wxPayReq
     */
    public final void pay(final Context ctx, final WXPayReq wxPayReq) {
        IWXAPI api = obtainWXAPI(ctx);
        // When WeChat is not installed, no request is sent. The dialog's first button opens the
        // WeChat website in a viewer, and the second only dismisses the dialog.
        if (!api.isWXAppInstalled()) {
            DialogUtil.buildAlertDialog(ctx, ctx.getString(R.string.tips_weixin),
                    ctx.getString(R.string.install_msg_weixin), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("http://weixin.qq.com/"));
                            ctx.startActivity(intent);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
        else {
            // Copies the seven order fields from wxPayReq one to one. A null wxPayReq is reached
            // only after the installation check passes.
            PayReq payReq = new PayReq();
            payReq.appId = wxPayReq.appid;
            payReq.partnerId = wxPayReq.partnerid;
            payReq.prepayId = wxPayReq.prepayid;
            payReq.packageValue = wxPayReq.packageValue;
            payReq.nonceStr = wxPayReq.noncestr;
            payReq.timeStamp = wxPayReq.timestamp;
            payReq.sign = wxPayReq.sign;
            api.sendReq(payReq);
        }
    }

    /**
     * 注册微信app
     * 
     * @param ctx
     */
    public final void registerApp(final Context ctx) {
        IWXAPI wxapi = obtainWXAPI(ctx);
        wxapi.registerApp(WXAPP_ID);
    }

}
