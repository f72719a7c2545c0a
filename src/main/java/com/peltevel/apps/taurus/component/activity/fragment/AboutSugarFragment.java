/*
 * Builds the about screen opened from the home page's side menu. onInitView inflates the layout,
 * makes this fragment the click listener for each button and fills in the version row. onClick
 * then acts on the clicked view's id: it toggles the side menu, shares the app, opens the business
 * page in a web view, checks for an update or starts feedback. Most of these actions also send a
 * tracking event. mContext is cast to HomePageActivity in several places, so the fragment only
 * works inside that activity.
 */
package com.peltevel.apps.taurus.component.activity.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.config.Env;
import com.peltevel.apps.entity.DataState;
import com.peltevel.apps.entity.TrackEvent;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.sns.Share;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.activity.ShowWebViewActivity;
import com.peltevel.apps.taurus.config.UrlConstants;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.TrackPages;
import com.peltevel.apps.taurus.entity.TrackSharePageEntity;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.util.DialogUtil;
import com.peltevel.apps.util.DownloadUtil;

public class AboutSugarFragment extends BaseFragment implements View.OnClickListener{
	private ViewGroup mAboutSugar;
	private ImageView mBtn_back;
	private Button mShareApp;
	private TextView mTitleName;
	private Button mBusinessCoop;
	private RelativeLayout mUpdateVersion;
	private Button mFeedBack;
	private Bitmap mShareBit;
	FeedbackAgent agent;
	Dialog finishDialog;

	@Override
	public String getFragmentName() {
		return mContext.getString(R.string.left_menu_name_about_sugar);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				((HomePageActivity)mContext).toggleLeftView();
				TrackHelper.track(mContext, TaurusTrackEvent._02_点击菜单按钮, Pages.关于天气衣报);
				break;
			case R.id.about_share_app:
				String desc = UrlConstants.ABOUT_SHARE_URL;
        		String content = getString(R.string.share_about_page);
        		String shareContent = getString(R.string.share_title);
        		TrackSharePageEntity track = new TrackSharePageEntity(TrackSharePageEntity.SharePageTrackEvent.关于页面分享);
				// The share dialog gets a fixed image URL, the two share strings and the
				// about-page share URL, plus a tracking entity that tags the share with this page.
				new Share(mContext, "http://images.example/fqimage/44856", content, shareContent, desc, track).show();
				break;
			case R.id.about_business_coop:
				Intent intent = new Intent();
				intent.setClass(mContext, ShowWebViewActivity.class);
				Bundle bundle = new Bundle();
	            // ShowWebViewActivity reads the url, title and entry code under these exact keys,
	            // so any change here must match what that activity expects.
	            bundle.putString("显示Webview页面的url", UrlConstants.BUSINESS_COOP_URL);
	            bundle.putString("显示Webview页面的title", getString(R.string.about_business_coop));
	            bundle.putInt("参数名_查看网页入口代码", 8);
	            intent.putExtras(bundle);
	            startActivity(intent);
				break;
			case R.id.update_version:
				// When no new version is known, the server is asked first on a background thread,
				// and the flag is checked again in onPostExecute on the UI thread. Only if it is
				// still false does the "newest version" alert appear; otherwise the download path
				// runs. The decision rests on AppIdDataHelper, not on the returned DataState.
				if(!AppIdDataHelper.isNewVersionAvailable()){
					new AsyncTask<Void, Integer, DataState>(){
						protected DataState doInBackground(Void... params) {
							return ServerHelper.getDataState();
						};
						
						@Override
						protected void onPostExecute(DataState result) {
							if (!AppIdDataHelper.isNewVersionAvailable()) {
								DialogUtil.buildAlertDialog(mContext, mContext.getString(R.string.newest_version), null, 
										mContext.getString(R.string.choose_i_konw), null).show();
							} else {
								downloadNewVersion();
							}
						}
					}.execute();
				} else {
					downloadNewVersion();
				}
				
				// This event is sent on every tap right away, before any background check
				// finishes.
				TrackHelper.track(mContext, TaurusTrackEvent._50_点击更新按钮);
				break;
			case R.id.about_opinion_feedback:
				// agent is only created in onInitView, so this relies on the view having been
				// built first.
				agent.startFeedbackActivity();
				TrackHelper.track(mContext, TaurusTrackEvent._41_点击意见反馈);
			default:
				break;
		}
	}
	
	/**
	 * Prefers the market app: if DownloadUtil.isInstalled reports the target of the market intent
	 * as installed, that intent is started; otherwise DownloadUtil downloads the APK directly.
	 */
	private void downloadNewVersion() {
		Intent market = DownloadUtil.getMarketIntent((HomePageActivity)mContext);
		if (DownloadUtil.isInstalled((HomePageActivity)mContext, market)) {
			startActivity(market);
		} else {
			DownloadUtil.downloadApk((HomePageActivity)mContext);
		}
	}
	
	@Override
	protected void onDo(Bundle savedInstanceState) {
		// Lets the host activity's sliding menu work while this page shows; both flags are passed
		// to setCanSliding as they are.
		super.onDo(savedInstanceState);
		((HomePageActivity)mContext).setCanSliding(true, false);
	}
	
	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mAboutSugar = (ViewGroup) inflater.inflate(R.layout.fragment_about_sugar, container, false);
		mBtn_back = (ImageView) mAboutSugar.findViewById(R.id.title_back);
		mBtn_back.setOnClickListener(this);
		mShareApp = (Button) mAboutSugar.findViewById(R.id.about_share_app);
		mShareApp.setOnClickListener(this);
		mTitleName = (TextView) mAboutSugar.findViewById(R.id.title_name);
		mTitleName.setText(mContext.getString(R.string.left_menu_name_about_sugar));
		mBusinessCoop = (Button) mAboutSugar.findViewById(R.id.about_business_coop);
		mBusinessCoop.setOnClickListener(this);
		mUpdateVersion = (RelativeLayout) mAboutSugar.findViewById(R.id.update_version);
		String versionName = Env.getAppVersion();
		// Without a pending update, the row is relabeled as the current version, its new badge is
		// hidden and the installed version name is shown. With an update pending, the layout keeps
		// its default look. The row is clickable in both cases.
		if(!AppIdDataHelper.isNewVersionAvailable()){
			((TextView) mUpdateVersion.findViewById(R.id.about_publish_version)).setText(getString(R.string.current_version));
			mUpdateVersion.findViewById(R.id.new_image).setVisibility(View.GONE);
			((TextView) mUpdateVersion.findViewById(R.id.cur_version)).setText(versionName);
		}
		mUpdateVersion.setOnClickListener(this);
		agent = new FeedbackAgent(mContext);
		mFeedBack = (Button) mAboutSugar.findViewById(R.id.about_opinion_feedback);
		mFeedBack.setOnClickListener(this);
		return mAboutSugar;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		TrackHelper.track(mContext, TrackEvent._999_页面跳转, TrackPages._21601_关于天气衣报);
		((HomePageActivity)mContext).setWhichPage(12);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(mShareBit != null && !mShareBit.isRecycled()){
			mShareBit.recycle();
		}
	}
}
