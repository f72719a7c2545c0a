/*
 * Shows a web page inside a fragment and keeps its title bar, loading bar, back button and share
 * button in step with that page. The constructor puts the `to` ID and page into the arguments, and
 * onInitView reads them back, picks the entry value and wires the WebView with a progress client,
 * the client from getWebViewClient() and a download listener before loading `to`.
 * HandleLeftMenuPageWebViewClient records pageUrl, switches the back/menu button and calls the
 * onWebPage hooks. Page info comes back through SetMessageHandler as a message with what 1, which
 * sets pageInfo, the title and the share button.
 */
package com.peltevel.apps.taurus.component.activity.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.entity.PageInfo;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.web.HandleInfoWebViewClient;
import com.peltevel.apps.taurus.web.ViewItemJump;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.util.WebViewUtil;
import com.peltevel.apps.util.graphics.ViewUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseWebFragment extends BaseFragment{
	
   protected WebView mWebView;//网页浏览
   protected Pages page;
   protected ViewItemJump viewItemJump;
   protected String to;//接入H5进行配置的ID
   protected String pageUrl; //webView当前加载的页面路径
   protected TextView shareBtn;//分享按钮 
   /**
    * Set in onInitView to 6 for 专题页面, 7 for 活动页面 and 5 for 精选品牌; any other page leaves the int
    * default of 0.
    */
   private int  左侧网页入口;//网页入口（用于统计H5的页面的）
   protected TextView titleName;
   protected ImageView btnBack;
   private ProgressBar mLoadingBar;
   protected ViewGroup mWebViewContainer;
   protected Handler mSetMessageHandler;
   protected PageInfo pageInfo; //webview相关
   
   /**
    * 构造函数
    * @param to 接入H5进行配置的ID
    * @param page
    */
   public BaseWebFragment(String to,Pages page){
	  // The values travel only through the argument bundle and are read back in onInitView, not
	  // kept in fields here.
	  Bundle bundle = new Bundle();
	  bundle.putString("to", to);
	  bundle.putSerializable("page", page);
	  setArguments(bundle);
	  
	  // The no-argument Handler binds to the constructing thread's looper; it is handed to the web
	  // client so page info can be posted back here.
	  mSetMessageHandler = new SetMessageHandler();
   }
   
   @Override
   protected View onInitView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
	  mWebViewContainer = (ViewGroup) inflater.inflate(R.layout.activity_shopping_web_view, container, false);
	  mWebView = (WebView) mWebViewContainer.findViewById(R.id.webview);
      titleName = (TextView)mWebViewContainer.findViewById(R.id.title_name);
	  btnBack = (ImageView)mWebViewContainer.findViewById(R.id.title_back);
	  shareBtn = (TextView)mWebViewContainer.findViewById(R.id.btn_share);
	  shareBtn.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
			   switch (v.getId()) {
				   case R.id.btn_share:
				       trackClickShareBtn();
					   shareWebView();
					   break;
			   }
		   }
		});
	  
	  mLoadingBar = (ProgressBar) mWebViewContainer.findViewById(R.id.webview_loading_bar);
	 
	  // The page and entry value must be set before getWebViewClient() runs below, because the
	  // client's constructor reads 左侧网页入口 at that moment.
	  page = (Pages) getArguments().getSerializable("page");
      if(page == Pages.专题页面){
   	     左侧网页入口 =6;
      }else if(page == Pages.活动页面){
   	     左侧网页入口 =7;
      }else if(page == Pages.精选品牌){
   	     左侧网页入口 =5;
      }
      to = getArguments().getString("to");
      // 初始化WebView并加载页面
      WebViewUtil.initWebView(mContext, mWebView, new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Any progress below 100 keeps the bar visible, e.g. 40 shows it at 40; 100 hides
				// it.
				ViewUtil.setViewVisibility(mLoadingBar,
						newProgress < 100 ? View.VISIBLE : View.GONE);
				mLoadingBar.setProgress(newProgress);
			}
	  }, getWebViewClient(), obtainDownloadListener(), false);
      WebViewUtil.loadUrl(mWebView, to);
      return mWebViewContainer;
   }
   
   @Override
   public abstract String getFragmentName();
   
   public Pages getPage() {
	   return page;
   }

   public WebView getWebView() {
	   return mWebView;
   }
   
   /**
	 * 当webView开始开始加载页面
	 * @param webView 正在加载的webView
	 * @param url url为即将加载的页面路径
	 * @param favicon
	 */
   protected void onWebPageStarted(WebView webView, String url, Bitmap favicon) {
		shareBtn.setVisibility(View.GONE);
   }
	
	/**
     * 当webView的页面加载完成时
     * @param webView 正在加载的webView
     * @param url url为即将加载的页面路径
     */
   protected void onWebPageFinished(WebView webView, String url) {
		// The share button appears only once page info has arrived and says it is shareable;
		// otherwise it stays hidden from onWebPageStarted.
		if (pageInfo != null && pageInfo.isShareable) {
			shareBtn.setVisibility(View.VISIBLE);
		}
   }
   
   /**
    * Called once, from onInitView; subclasses may override it to supply another client.
    */
   protected HandleInfoWebViewClient getWebViewClient() {
	   return new HandleLeftMenuPageWebViewClient(mSetMessageHandler);
   }
   
   protected WebViewUtil.BaseDownloadListener obtainDownloadListener() {
	   return new WebViewUtil.BaseDownloadListener();
   }
   
   public class HandleLeftMenuPageWebViewClient extends HandleInfoWebViewClient {

	    public HandleLeftMenuPageWebViewClient(Handler handler) {
	 	  // The entry value and obtainViewItemJump() are read once, when the client is created;
	 	  // the host activity and a collect map are handed on for the taurus:// links that need them.
	 	  super(handler, mContext, null, null, 左侧网页入口, new HashMap<String, Integer>(), obtainViewItemJump());
	    }

	    @Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    // pageUrl is overwritten at every page start, so it always holds the latest URL that
		    // began loading.
		    pageUrl = url;
			setBackButton(url);
		    BaseWebFragment.this.onWebPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(final WebView view, final String url) {
			// Network images are unblocked once loading finishes, before the base client handles
			// the event.
			BaseWebFragment.this.mWebView.getSettings().setBlockNetworkImage(false);
			super.onPageFinished(view, url);
			setBackButton(url);
			BaseWebFragment.this.onWebPageFinished(view, url);
		}
		
		private void setBackButton(String url) {
			// canGoBack is captured when the listener is bound; since this runs at both page start
			// and finish, the listener reflects history at the last of those events.
			final Boolean canGoBack = BaseWebFragment.this.mWebView.canGoBack();
			ViewUtil.setImage(btnBack,
					canGoBack ? R.drawable.btn_back : R.drawable.btn_menu);
			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (canGoBack) {
						BaseWebFragment.this.mWebView.goBack();
						TrackHelper.track(mContext,
								TaurusTrackEvent._05_点击返回, page);
					} else {
						// With no history, a HomePageActivity host toggles its left menu; any
						// other host activity is finished.
						if (mContext instanceof HomePageActivity) {
							((HomePageActivity) mContext).toggleLeftView();
							TrackHelper
									.track(mContext,
											TaurusTrackEvent._02_点击菜单按钮, page);
						} else {
							mContext.finish();
							TrackHelper.track(mContext,
									TaurusTrackEvent._05_点击返回, page);
						}
					}
				}
			});
		}
   }
   
   public class JsInterfaceStub {
   }

   @Override
   public void onResume() {
      super.onResume();
      try {
         // WebView.onResume is called by reflection; any failure is caught and only printed.
         mWebView.getClass().getMethod("onResume").invoke(mWebView, (Object[])null);
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }
   
   @Override
   public void onPause() {
      super.onPause();
      try {
         // Mirrors onResume: WebView.onPause by reflection, with failures printed.
         mWebView.getClass().getMethod("onPause").invoke(mWebView, (Object[])null);
      } catch (Throwable e) {
         e.printStackTrace();
      }
   }
	   
   /**
    * 统计H5分享按钮
    */
	protected void trackClickShareBtn() {
		
	}
	
	/**分享方法**/
	protected String pagePath;
	protected void shareWebView(){
       if(pageInfo != null){
    	   try {
			  // Takes the text between the first "to" and the next ".html" in shareUrl, adds
			  // ".html" and decodes it as UTF-8; e.g. "x?to=%2Fpromo.html" gives "=%2Fpromo" and
			  // then "=/promo.html". If either marker is missing the substring is null and the
			  // result is "null.html".
			  pagePath = URLDecoder.decode(StringUtils.substringBetween(pageInfo.shareUrl, "to", ".html")+".html", "utf-8");
		   } catch (UnsupportedEncodingException e) {
			  e.printStackTrace();
			  Logger.e(getClass(), "解码网页分享参数pagePath出现错误", e);
		   }
       }
	}
   
	/**
	 * Returns the viewItemJump field; it is read once, when the web client is built.
	 */
	protected ViewItemJump obtainViewItemJump(){
		return viewItemJump;
	}
	
	@SuppressLint("HandlerLeak")
	class SetMessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The ternary yields msg.obj either way; other what values are ignored.
				pageInfo = (PageInfo) ((msg.obj != null) ? msg.obj : null);
				if (pageInfo != null) {
					titleName.setText(pageInfo.pageTitle);
					ViewUtil.setViewVisibility(shareBtn, pageInfo.isShareable ? View.VISIBLE : View.GONE);
					// Removes pending callbacks and messages whose token is this same page info
					// object.
					removeCallbacksAndMessages(msg.obj);
				}
				break;
			}
		}
	}
}
