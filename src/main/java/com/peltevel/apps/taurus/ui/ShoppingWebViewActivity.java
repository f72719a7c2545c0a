/*
 * Shows a web page in a WebView under a title bar, with the URL and title taken from intent
 * extras. Links followed in the page load in the same WebView. The back key walks the page history
 * before leaving.
 */
package com.peltevel.apps.taurus.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;

public class ShoppingWebViewActivity extends Activity {

	public String url;
	public String title;
	public WebView mWebView;
	public ImageView btnBack;
	public TextView titleName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_web_view);
		mWebView = (WebView)findViewById(R.id.webview);
		titleName = (TextView)this.findViewById(R.id.title_name);
		titleName.setMaxEms(8);// 最多八个字符
		titleName.setSingleLine(true);// 单行显示
		titleName.setEllipsize(TextUtils.TruncateAt.END);// 省略号显示末尾
		
		btnBack = (ImageView)this.findViewById(R.id.title_back);
		btnBack.setImageResource(R.drawable.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				finish();
			}
		});
		// Both extras are expected, and title is dereferenced just below.
		url = this.getIntent().getExtras().getString("url");
		title = this.getIntent().getExtras().getString("name");
		titleName.setText(title.toString());
        mWebView.getSettings().setJavaScriptEnabled(true);  
        
        mWebView.setWebViewClient(new WebViewClient() {  
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                view.loadUrl(url);  
                return true;  
            }  
        });  
        mWebView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// While history remains, back goes one page back and consumes the key, so the activity
			// stays open.
			if(mWebView.canGoBack()){
				mWebView.goBack();
				return true;
			}
			// Reached only when no history is left; the super call then does the default back
			// handling.
			TrackHelper.track(this,TaurusTrackEvent._51_点击物理返回按钮,Pages.商品原始购买页面);
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
