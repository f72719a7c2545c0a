package com.peltevel.apps.taurus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.peltevel.apps.taurus.Model.Constants;
import com.peltevel.apps.taurus.Model.Protocal;
import com.peltevel.apps.taurus.Model.WXModel;
import com.peltevel.apps.taurus.pay.alipay.AlipayManager;
import com.peltevel.apps.pay.alipay.Result;
import com.peltevel.apps.taurus.pay.wxpay.WXPayManager;

import org.apache.commons.lang3.StringUtils;

/**
 * WebViewClient that intercepts "taurus:" URLs coming from the web pages. An "order_pay" authority
 * starts Alipay for payType 2, with this handler receiving the result, or WeChat Pay for payType
 * 3. An "order_share" authority opens the share panel, and any other authority shows an update
 * dialog. Other URLs load in the same WebView. The handler turns an Alipay Result into a toast and
 * then reloads the order detail page. The page callbacks toggle the progress bar, the overlay and
 * the error image, which are static views on Webview_Activity, and they share the static
 * IsNetError flag.
 */
public class WebviewProtocols extends WebViewClient {

    private Context mcontext;
    private Protocal protocal;
    private WXModel wxmodel;
    /**
     * Set by a host lookup error; while true, onPageFinished leaves the error image visible.
     * Nothing in this class sets it back to false.
     */
    public static boolean IsNetError = false;
    public static String OrderId,imagepath;
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            if (msg.obj != null) {
                // Drops any other pending callbacks or messages that carry the same object as
                // their token.
                this.removeCallbacksAndMessages(msg.obj);
            }
            switch (msg.what) {
                case 1:
                    if (msg.obj != null && msg.obj instanceof Result) {
                        Result result = (Result) msg.obj;
                        // parseResult must come first so that getResultStatusCode returns the
                        // stored code instead of re-extracting it.
                        result.parseResult();
                        String status = result.getResultStatusCode();

                        // 支付成功
                        if (StringUtils.equals(status, Result.结果代码_操作成功)) {
                            Toast.makeText(mcontext, R.string.pay_success, Toast.LENGTH_SHORT).show();
                        } else {
                            // 支付失败
                            Toast.makeText(mcontext, R.string.pay_failure, Toast.LENGTH_SHORT).show();
                        }
                        // Uses the order id of the most recent "taurus:" URL, since protocal is
                        // replaced on each one.
                        Webview_Activity.webview.loadUrl(Constants.ORDER_DETAIL + protocal.mpay_orderId);
                        // 重新加载

                    }
                    break;
            }
        }
    };

    public WebviewProtocols(Context c) {
        mcontext = c;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("taurus:")) {
            Uri uri = Uri.parse(url);
            String type = uri.getAuthority();
            protocal = new Protocal(uri);
            // matches needs the whole authority to equal the constant, which contains no regex
            // metacharacters.
            if (type.matches(Constants.TAURUS_PAY)) {
                protocal.Handle_Pay();
                if (protocal.mpay_type == Constants.ALPAY_TYPE) {
                    AlipayManager.getInstatnce().pay((Activity) mcontext, handler, protocal.mpay_requestParam);
                } else if (protocal.mpay_type == Constants.WXPAY_TYPE) {
                    // Only the WeChat branch stores the order id in the static OrderId; the Alipay
                    // branch reads protocal.mpay_orderId later in the handler.
                    OrderId = protocal.mpay_orderId;
                    wxmodel = new WXModel(protocal.mpay_requestParam);
                    WXPayManager.getInstance((Activity)mcontext).pay((Activity)mcontext, wxmodel);
                }
            } else if (type.matches(Constants.TAURUS_SHARE)) {
                protocal.Handle_Share();
                Share share = new Share(mcontext, protocal.mshare_imageUrl, protocal.mshare_content, protocal.mshare_title, protocal.mshare_url);
                share.show(protocal.mshare_type);
            } else {
                // Any unknown authority shows an update prompt; its button does nothing beyond
                // closing the dialog.
                new AlertDialog.Builder((Activity)mcontext)
                 .setTitle("提示：")
                 .setMessage("天气衣报有新版本了，请更新您的客户端。")
                 .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {

                     } } ).show();
            }
            // Returning true tells the WebView that the URL was handled here.
            return true;
        } else {
            // Other URLs are loaded explicitly in the same WebView rather than passed on to the
            // system.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Shows the progress bar and overlay for each new page; onPageFinished hides them again.
        Webview_Activity.pro_bar.setVisibility(View.VISIBLE);
        Webview_Activity.relayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Turns on automatic image loading once a page has finished, if it was off.
        if (!view.getSettings().getLoadsImagesAutomatically()) {
            view.getSettings().setLoadsImagesAutomatically(true);
        }

        ImageView imageview = Webview_Activity.imageview;
        // The error image is hidden only when no network error has been recorded.
        if(IsNetError == false){
            Webview_Activity.imageview.setVisibility(View.GONE);
            Webview_Activity.pro_bar.setVisibility(View.GONE);
            Webview_Activity.relayout.setVisibility(View.GONE);
        }else{
            Webview_Activity.pro_bar.setVisibility(View.GONE);
            Webview_Activity.relayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        // -2 is WebViewClient.ERROR_HOST_LOOKUP; only this error code records a network error and
        // shows the error image.
        if (errorCode == -2) {
            IsNetError = true;
            Webview_Activity.imageview.setVisibility(View.VISIBLE);
        }
    }
}
