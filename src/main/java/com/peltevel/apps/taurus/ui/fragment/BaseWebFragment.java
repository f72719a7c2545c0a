package com.peltevel.apps.taurus.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.controller.UMServiceFactory;
import com.peltevel.apps.AppException;
import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.http.HttpUtil;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.entity.PageInfo;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.share.AddWXPlatfromToUmeng;
import com.peltevel.apps.taurus.share.WebViewShareClickListener;
import com.peltevel.apps.taurus.ui.HomePageActivity;
import com.peltevel.apps.taurus.ui.ItemActivity;
import com.peltevel.apps.util.JsonUtil;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.view.ViewUtil;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 用于显示H5的基础Fragment
 */
public abstract class BaseWebFragment extends BaseFragment {

    /**
     * Keeps the title bar in step with each page load and decides which URLs the WebView loads
     * itself.
     */
    public class BaseWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs script in the page that passes document.title to the object registered as
            // androidStub, so that object must expose a setTitle method.
            view.loadUrl("javascript:window.androidStub.setTitle(document.title);");
            super.onPageFinished(view, url);
            // Runs again after the load because the back history may have changed since
            // onPageStarted.
            setBackButton(url);
            onWebPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Stores the URL being loaded so the share button's log shows the current page, not
            // only the start URL.
            pageUrl = url;
            setBackButton(url);
            onWebPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            boolean t = true;

            if (StringUtils.startsWith(url, "taurus://get_page_info?")) {
                Logger.d(getClass(), "处理URL跳转: " + url);
                getPageInfo(view, url);
            } else if (StringUtils.startsWith(url, "taurus://view_item?")) {
                Logger.d(getClass(), "处理URL跳转: " + url);
                jumpToItemDetail(url);
            } else {
                t = onShouldOverrideUrlLoading(view, url);
                if (!t && !isSameHost(url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    t = true;
                }
            }

            return t;
        }

        /**
         * Compares only hosts, ignoring case; equalsIgnoreCase is true when both are null, so two
         * host-less URLs count as the same host.
         */
        private boolean isSameHost(String url) {
            return StringUtils.equalsIgnoreCase(Uri.parse(url).getHost(), Uri.parse(to).getHost());
        }

        private void setBackButton(String url) {
            // canGoBack is captured once, and the listener uses that snapshot, so the icon and the
            // click action always match until the next page event installs a new listener.
            final Boolean canGoBack = mWebView.canGoBack();
            if (canGoBack) {
                btnBack.setImageResource(R.drawable.btn_back);
            } else {
                btnBack.setImageResource(R.drawable.btn_menu);
            }
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (canGoBack) {
                        mWebView.goBack();
                        TrackHelper.track(mContext, TaurusTrackEvent._05_点击返回, page);
                    } else {
                        ((HomePageActivity) mContext).toggleLeftView();
                        TrackHelper.track(mContext, TaurusTrackEvent._02_点击菜单按钮, page);
                    }
                }
            });
        }

    }

    /**
     * Empty base for the object exposed to page scripts as androidStub; subclasses return their
     * own subtype with the methods pages call.
     */
    public class JsInterfaceStub {

    }

    /**
     * Gives every download URL to whatever activity handles ACTION_VIEW; the user agent,
     * disposition, MIME type and length are ignored.
     */
    public class BaseDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype,
                                    long contentLength) {
            Uri uri = Uri.parse(url);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }

    private static final String JS_INTERFACE_NAME = "androidStub";
    protected ImageView btnBack;
    protected Pages page;
    protected TextView shareBtn;
    protected TextView titleName;
    protected String to;
    protected Handler mSetMessageHandler;
    protected String pageUrl;
    protected WebView mWebView;
    protected ViewGroup mWebViewContainer;
    /**
     * Replaced by each get_page_info link and reset to an empty PageInfo when its data is missing
     * or cannot be parsed, so this code never leaves it null.
     */
    protected PageInfo pageInfo = new PageInfo();

    protected CustomPlatform mShareWeixinHaoyou;
    protected CustomPlatform mShareWeixinPengyouquan;

    /**
     * to and page are only stored in the arguments here; the fields are filled in onInitView. The
     * Handler binds to the looper of the thread that runs this constructor.
     */
    public BaseWebFragment(String to, Pages page) {
        super();
        Bundle mArgs = new Bundle();
        mArgs.putString("to", to);
        mArgs.putSerializable("page", page);
        this.setArguments(mArgs);
        mSetMessageHandler = new SetMessageHandler();
    }

    protected void beforeJumpToItemDetail(Item item) {
    }

    protected BaseDownloadListener getDownloadListener() {
        return new BaseDownloadListener();
    }

    @Override
    public abstract String getFragmentName();

    protected abstract JsInterfaceStub getJsInterface();

    public Pages getPage() {
        return page;
    }

    /**
     * No listener by default, so the WeChat platforms get a null clickListener unless a subclass
     * overrides this.
     */
    protected WebViewShareClickListener getShareWeixinHaoyouClickListener() {
        return null;
    }

    protected WebViewShareClickListener getShareWeixinPengyouquanClickListener() {
        return null;
    }

    public WebView getWebView() {
        return mWebView;
    }

    protected BaseWebViewClient getWebViewClient() {
        return new BaseWebViewClient();
    }

    @Override
    protected View onInitView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        mWebViewContainer = (ViewGroup) inflater.inflate(R.layout.activity_shopping_web_view,
                container, false);
        mWebView = (WebView) mWebViewContainer.findViewById(R.id.webview);

        titleName = (TextView) mWebViewContainer.findViewById(R.id.title_name);
        btnBack = (ImageView) mWebViewContainer.findViewById(R.id.title_back);
        shareBtn = (TextView) mWebViewContainer.findViewById(R.id.btn_share);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_share:
                        Logger.d(getClass(), page.toString() + "pageUrl=[" + pageUrl + "], pageTitle=["
                                + pageInfo.pageTitle + "], shareUrl=["
                                + pageInfo.shareUrl + "]");

                        // Both WeChat platforms are rebuilt on every tap and registered through
                        // AddWXPlatfromToUmeng before shareTo is called. The shared text is the
                        // Weibo share text and the share URL joined by a space, and the listeners
                        // are set only after shareTo returns.
                        mShareWeixinHaoyou = new CustomPlatform(mContext.getString(R.string.weixin),
                                R.drawable.weixin_icon);
                        mShareWeixinPengyouquan = new CustomPlatform(
                                mContext.getString(R.string.circle),
                                R.drawable.wxcircel);
                        new AddWXPlatfromToUmeng().initWeixinCustomPlatform(mShareWeixinHaoyou,
                                mShareWeixinPengyouquan, mContext);
                        UMServiceFactory.shareTo(mContext, pageInfo.shareTextSinaWeibo + " "
                                + pageInfo.shareUrl, null);

                        //设置点击监听器
                        mShareWeixinHaoyou.clickListener = getShareWeixinHaoyouClickListener();
                        mShareWeixinPengyouquan.clickListener =
                                getShareWeixinPengyouquanClickListener();

                        break;
                    default:
                        break;
                }
            }
        });

        // Must run before loadUrl below, which uses to.
        page = (Pages) getArguments().getSerializable("page");
        to = getArguments().getString("to");

        // JavaScript is needed for the setTitle call in onPageFinished and for the registered
        // interface.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(getJsInterface(), JS_INTERFACE_NAME);
        mWebView.setWebViewClient(getWebViewClient());
        mWebView.setDownloadListener(getDownloadListener());
        mWebView.loadUrl(to);
        Logger.i(getClass(), "Page：" + page + "，打开URL：" + to);

        return mWebViewContainer;
    }

    /**
     * Return true to claim a URL; the default false means the same-host or external-browser rule
     * decides.
     */
    protected boolean onShouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    /**
     * This only shows the button; hiding happens in onWebPageStarted, so a page without shareable
     * info keeps it hidden.
     */
    protected void onWebPageFinished(WebView view, String url) {
        if (pageInfo.isShareable) {
            shareBtn.setVisibility(View.VISIBLE);
        }
    }

    protected void onWebPageStarted(WebView view, String url, Bitmap favicon) {
        shareBtn.setVisibility(View.GONE);
    }

    /**
     * 设置页面信息
     *
     * @param view
     * @param url
     */
    private void getPageInfo(WebView view, String url) {
        // Reads the query parameters of the taurus link, and the JSON page info is taken from its
        // data parameter.
        Map<String, Object> params = HttpUtil.getParamsFromUrl(url, false);

        if (params.containsKey("data")) {
            String json = String.valueOf(params.get("data"));

            if (StringUtils.isNotBlank(json)) {
                try {
                    pageInfo = (PageInfo) JsonUtil.parseJson(json, PageInfo.class);

                    // The title and share button are not changed here; the fragment is passed in
                    // msg.obj for SetMessageHandler to apply.
                    Message msg = mSetMessageHandler.obtainMessage();
                    msg.obj = this;
                    mSetMessageHandler.sendMessage(msg);
                    return;
                } catch (AppException e) {
                    Logger.e(getClass(), "解析页面信息JSON字符串时发生异常。");
                }
            }
        }

        // Reached when data is absent, blank, or fails to parse, and it clears any earlier page's
        // title and share info.
        pageInfo = new PageInfo();
    }

    /**
     * 跳转到单品详细页面
     *
     * @param url
     */
    private void jumpToItemDetail(String url) {
        // The id, brand, title and price values are cast to String. canBuy goes through
        // Integer.parseInt, so a non-integer value throws NumberFormatException, and an absent one
        // leaves the Item default.
        Map<String, Object> params = HttpUtil.getParamsFromUrl(url, false);

        Item item = new Item();
        item._id = (String) params.get("id");
        item.brand = (String) params.get("brand");
        item.title = (String) params.get("title");

        Object canBuy = params.get("canBuy");
        if (canBuy != null) {
            item.canBuy = Integer.parseInt(canBuy.toString());
        }

        item.price = (String) params.get("price");

        // Lets a subclass change or record the item before it is put into the bundle.
        beforeJumpToItemDetail(item);

        Intent intent = new Intent();
        intent.setClass(mContext, ItemActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("哪个页面进入单品页面", "品牌专区页面进入单品页面");
        bundle.putSerializable("item", item);
        bundle.putInt("type", 0);
        bundle.putInt("whichpage_enter_item", 5);
        bundle.putString("enter_item_param", item.brand);
        intent.putExtras(bundle);
        // Request code 300 marks this launch in onActivityResult.
        startActivityForResult(intent, 300);
    }

    /**
     * Static and stateless; every fragment it updates comes from the message's obj.
     */
    static class SetMessageHandler extends Handler {

        @Override
        public void handleMessage(final Message msg) {
            final BaseWebFragment fragment = (BaseWebFragment) msg.obj;
            fragment.titleName.setText(fragment.pageInfo.pageTitle);
            ViewUtil.setViewVisibility(fragment.shareBtn,
                    fragment.pageInfo.isShareable ? View.VISIBLE : View.GONE);

            // Drops any other queued messages whose obj is the same fragment, so repeated
            // page-info posts do not reapply stale values.
            removeCallbacksAndMessages(fragment);
        }

    }

}
