/*
 * Login screen where the user picks a third-party platform; it starts that platform's
 * authorization through TPAcount and reacts to the messages sent back to mCallBack. A byte flag,
 * mAuthState, blocks a second attempt while one is under way: login() sets it, and some callback
 * messages or a new intent clear it. On message 2 the screen closes and broadcasts the login with
 * the call point and order parameters read from the launch intent in onCreate. All sizes and
 * margins are pixel numbers multiplied by a scale factor from Configs.
 */
package com.peltevel.apps.taurus.component.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.peltevel.apps.BaseBindActivity;
import com.peltevel.apps.config.Configs;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.sns.TPAcount;
import com.peltevel.apps.sns.TPLoginPointManager;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.OrderParameters;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;

import java.io.Serializable;

/**
 * Taurus 登录页面
 */
public class LoginActivity extends BaseBindActivity implements View.OnClickListener {

	private TextView titleTextView;
	private ImageView backImage;
	private ImageView loginLogoImg;
	private TextView explainLoginTextView;
	private TextView sinaTextView;
	private TextView qqTextView;
	private TextView doubanTextView;
	private TPLoginPointManager.LoginPoint tpLoginPoint;
	private OrderParameters op;

	private static final byte AUTH_STATE_0 = 0;
	private static final byte AUTH_STATE_1 = 1;
	private byte mAuthState = AUTH_STATE_0;

	/**
	 * Read once, when the activity object is created.
	 */
	private float scale = Configs.wScale640;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any value & 0 is 0, so each &= AUTH_STATE_0 in this class resets the flag to "not
		// authorizing".
		mAuthState &= AUTH_STATE_0;
		setContentView(R.layout.activity_login);
		titleTextView = (TextView) findViewById(R.id.title_name);
		titleTextView.setText(getResources().getString(R.string.login_sugar));
		backImage = (ImageView) findViewById(R.id.title_back);
		backImage.setImageResource(R.drawable.btn_back);
		backImage.setOnClickListener(this);
		loginLogoImg = (ImageView) findViewById(R.id.login_logo);
		explainLoginTextView = (TextView) findViewById(R.id.explain_login_text);
		sinaTextView = (TextView) findViewById(R.id.login_sina);
		sinaTextView.setOnClickListener(this);
		qqTextView = (TextView) findViewById(R.id.login_qq);
		qqTextView.setOnClickListener(this);
		doubanTextView = (TextView) findViewById(R.id.login_douban);
		doubanTextView.setOnClickListener(this);
		
		setAttributesByScale640();
		
		// Both extras are optional; when they are absent the fields stay null and are passed to
		// sendLoginBroadcast as null.
		Serializable loginPoint = getIntent().getSerializableExtra("tp_login_call_point");
		Serializable loginOp = getIntent().getSerializableExtra("login_with_parameters");
		if (loginPoint != null) {
			tpLoginPoint = (TPLoginPointManager.LoginPoint) loginPoint;
		}
		if (loginOp != null) {
			op = (OrderParameters) loginOp;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_sina: {
			// Button to sType mapping: sina 0, qq 1, douban 3.
			login(0);
			break;
		}
		case R.id.login_qq: {
			login(1);
			break;
		}
		case R.id.login_douban: {
			login(3);
			break;
		}
		case R.id.title_back: {
			finish();
			TrackHelper.track(mContext, TaurusTrackEvent._05_点击返回, Pages.登录页面);
			break;
		}
		default:
			break;
		}
	}

	private void login(int sType) {
		// Only a tap made while the flag is 0 starts a login; 0 | 1 sets it to 1, and later taps
		// are dropped until a callback message or a new intent resets it.
		if (mAuthState == AUTH_STATE_0) { // 处于未认证状态
			mAuthState |= AUTH_STATE_1;
			Toast.makeText(LoginActivity.this, R.string.jump_tplogin_page, Toast.LENGTH_SHORT).show();
			Platform plat = null;
			// sType chooses the Platform handed to TPAcount; the same sType is sent to tracking.
			switch(sType){
			case 0: // 新浪微博
				plat = new SinaWeibo(this);
				break;
			case 1: // QQ空间
				plat = new QZone(this);
			break;
			case 2: // 微信好友
				plat = new Wechat(this);
				break;
			case 3: // 豆瓣
				plat = new Douban(this);
				break;
			}
			new TPAcount(this, mCallBack).login(plat);
			TrackHelper.track(mContext, TaurusTrackEvent._234_第三方登陆方式, sType);
		}
	}

	private Handler.Callback mCallBack = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// msg.what handling: 1 and 7 only show a toast, 2 shows success, closes and
			// broadcasts, 3 to 5 clear the flag so another login can be tried, and other values do
			// nothing.
			switch (msg.what) {
			case 1: {
				Toast.makeText(LoginActivity.this, R.string.userid_found, Toast.LENGTH_SHORT).show();
				break;
			}
			case 2: {
				Toast.makeText(LoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT).show();
				// finish() only schedules the close, so the broadcast below still runs.
				finish();
				TPLoginPointManager.sendLoginBroadcast(mContext, tpLoginPoint, op);
				break;
			}
			case 3:
			case 4:
			case 5: {
				mAuthState &= AUTH_STATE_0;
				break;
			}
			case 7: {
				Toast.makeText(LoginActivity.this, R.string.login_fail, Toast.LENGTH_SHORT).show();
				break;
			}
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent delivered to this instance clears the flag so a login can be tried again.
		mAuthState &= AUTH_STATE_0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			TrackHelper.track(mContext, TaurusTrackEvent._51_点击物理返回按钮, Pages.登录页面);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setAttributesByScale640() {
		RelativeLayout.LayoutParams explainLayoutParams = (RelativeLayout.LayoutParams) loginLogoImg.getLayoutParams();
		// Each number is multiplied by scale and truncated by the int cast; with scale 0.75, 320
		// becomes 240 and 44 becomes 33.
		explainLayoutParams.topMargin = (int) (320f * scale);
		loginLogoImg.setLayoutParams(explainLayoutParams);
		explainLoginTextView.setPadding(0, (int) (44f * scale), 0, (int) (37f * scale));
		// COMPLEX_UNIT_PX makes the scaled number raw pixels rather than sp.
		explainLoginTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26f * scale);
		setLoginTextViewByScale640();
	}

	/**
	 * Gives all three login buttons the same text size, padding, size and icon gap; the douban
	 * button keeps the bottom margin from its layout.
	 */
	public void setLoginTextViewByScale640() {
		sinaTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34f * scale);
		sinaTextView.setPadding((int) (80f * scale), 0, (int) (40f * scale), 0);
		// The cast requires each button's parent to be a LinearLayout, or it throws
		// ClassCastException.
		LinearLayout.LayoutParams sinaPrams = (LinearLayout.LayoutParams) sinaTextView.getLayoutParams();
		sinaPrams.height = (int) (83f * scale);
		sinaPrams.width = (int) (360f * scale);
		sinaPrams.bottomMargin = (int) (30f * scale);
		sinaTextView.setLayoutParams(sinaPrams);
		sinaTextView.setCompoundDrawablePadding((int) (25f * scale));
		
		qqTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34f * scale);
		qqTextView.setPadding((int) (80f * scale), 0, (int) (40f * scale), 0);
		LinearLayout.LayoutParams qqPrams = (LinearLayout.LayoutParams) qqTextView.getLayoutParams();
		qqPrams.height = (int) (83f * scale);
		qqPrams.width = (int) (360f * scale);
		qqPrams.bottomMargin = (int) (30f * scale);
		qqTextView.setLayoutParams(qqPrams);
		qqTextView.setCompoundDrawablePadding((int) (25f * scale));

		doubanTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 34f * scale);
		doubanTextView.setPadding((int) (80f * scale), 0, (int) (40f * scale), 0);
		LinearLayout.LayoutParams doubanPrams = (LinearLayout.LayoutParams) doubanTextView.getLayoutParams();
		doubanPrams.height = (int) (83f * scale);
		doubanPrams.width = (int) (360f * scale);
		doubanTextView.setLayoutParams(doubanPrams);
		doubanTextView.setCompoundDrawablePadding((int) (25f * scale));
	}

}
