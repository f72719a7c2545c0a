/*
 * Configures a WebView's settings and clients in one call and loads URLs into it. When
 * Env.isDebug() returns true, loads also send no-cache request headers. The five-argument
 * initWebView delegates to the six-argument one with no download listener. BaseDownloadListener
 * can serve as that listener: it hands each download URL to another app through a view intent.
 * Settings and clients from initWebView apply to pages loaded afterwards, so it should run before
 * loadUrl.
 */
package com.peltevel.apps.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peltevel.apps.config.Env;
import com.peltevel.apps.taurus.TaurusInitializer;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView的帮助类
 */
public class WebViewUtil {

    /**
     * 初始化Web视图
     *
     * @param act              页面实例
     * @param mWebView         WebView实例
     * @param chromeClient     WebChromeClient实例
     * @param viewClient       WebViewClient实例
     * @param downloadListener DownloadListener实例
     * @param supportZoom      是否启用缩放体验
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void initWebView(Activity act, WebView mWebView,
                                   WebChromeClient chromeClient, WebViewClient viewClient,
                                   DownloadListener downloadListener, boolean supportZoom) {
        // A null WebView makes the whole call a no-op: no settings, clients or listener are
        // applied.
        if (mWebView != null) {
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setPluginState(WebSettings.PluginState.ON);
            // Wide viewport plus overview mode lays the page out at its viewport width and zooms
            // out so that full width fits the screen.
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            // Zoom support and the built-in zoom controls both follow the single supportZoom flag.
            settings.setSupportZoom(supportZoom);
            settings.setBuiltInZoomControls(supportZoom);
            settings.setRenderPriority(WebSettings.RenderPriority.NORMAL);
            settings.setAllowFileAccess(true);
            // While this stays true, images that come over the network are not fetched, and
            // nothing here turns it back off.
            settings.setBlockNetworkImage(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAppCacheEnabled(true);
            // Each hook is set exactly as passed, so a null argument clears that hook.
            mWebView.setWebChromeClient(chromeClient);
            mWebView.setWebViewClient(viewClient);
            mWebView.setDownloadListener(downloadListener);
        }
    }

    /**
     * 初始化Web视图
     *
     * @param act          页面实例
     * @param mWebView     WebView实例
     * @param chromeClient WebChromeClient实例
     * @param viewClient   WebViewClient实例
     * @param supportZoom  是否启用缩放体验
     */
    public static void initWebView(Activity act, WebView mWebView,
                                   WebChromeClient chromeClient, WebViewClient viewClient,
                                   boolean supportZoom) {
        // Same setup, with no download listener attached.
        initWebView(act, mWebView, chromeClient, viewClient, null, supportZoom);
    }

    /**
     * 加载地址
     *
     * @param webView 被加载的WebView实例
     * @param url     要加载的资源的地址
     */
    public static void loadUrl(WebView webView, String url) {
        if (webView != null) {
            if (Env.isDebug()) {
                Map<String, String> headers = new HashMap<String, String>(2);
                headers.put("Pragma", "no-cache");
                headers.put("Cache-Control", "no-cache");
                webView.loadUrl(url, headers);
            } else {
                webView.loadUrl(url);
            }
            // The URL is logged after the load is requested. Both are skipped when the WebView is
            // null.
            Logger.i(WebViewUtil.class, "webview加载url：" + url);
        }
    }

    /**
     * 基本下载侦听器，用来将请求转交系统处理
     */
    public static class BaseDownloadListener implements DownloadListener {

        public BaseDownloadListener() {
            super();
        }

        @Override
        public void onDownloadStart(String pUrl, String pUserAgent, String pContentDisposition, String pMimetype,
                                    long pContentLength) {
            // Only the URL is used; the user agent, disposition, MIME type and length are ignored,
            // and the system resolves an app to view it.
            Uri pUri = Uri.parse(pUrl);
            Intent pIntent = new Intent(Intent.ACTION_VIEW, pUri);
            // The new-task flag lets startActivity work from a context that has no task of its
            // own, such as the application.
            pIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TaurusInitializer.getApp().startActivity(pIntent);
        }
    }

}
