/*
 * Builds the about screen of the side menu, with four clickable views: a back button, a feedback
 * button, a share button and a version row. onInitView inflates the layout, wires those views to
 * onClick, fills in the version row and starts decoding the share images. The decode callback
 * fills the cached bitmaps and JPEG bytes that the share branch of onClick later hands to
 * UMServiceFactory.shareTo. onClick tracks each tap with TrackHelper, and the version row either
 * opens the download link or, after a background refresh, shows a dialog. onDestroy recycles the
 * two cached bitmaps.
 */
package com.peltevel.apps.taurus.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.controller.UMServiceFactory;
import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.entity.DataState;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.share.AboutUsShareClickListener;
import com.peltevel.apps.taurus.share.AddWXPlatfromToUmeng;
import com.peltevel.apps.taurus.ui.HomePageActivity;
import com.peltevel.apps.taurus.util.DataHelper;
import com.peltevel.apps.taurus.util.DialogUtil;
import com.peltevel.apps.taurus.util.DrawableResDecoder;
import com.peltevel.apps.util.Logger;

import java.io.ByteArrayOutputStream;

public class AboutSugarFragment extends BaseFragment implements View.OnClickListener {
    private Button mFeedBack;
    private ImageView mBtn_back;
    private Button mShareApp;
    private TextView mTitleName;
    Dialog finishDialog;
    /**
     * Created in onInitView; the feedback branch of onClick relies on that having run first.
     */
    FeedbackAgent agent;
    // 缓存分享图片
    private Bitmap mShareBitWeixin;
    /**
     * Set only in the decode callback; used there to produce mShareByte and recycled in onDestroy.
     */
    private Bitmap mShareBitWeibo;
    /**
     * JPEG bytes of the weibo image at quality 100, passed as the share image; null until the
     * decode callback has run.
     */
    private byte[] mShareByte;

    private RelativeLayout mUpdateVersion;

    /**
     * Replaced with a new instance on every accepted share tap, so the click listener set in
     * onClick belongs to the newest instance.
     */
    private CustomPlatform mWXPlatform;
    private CustomPlatform mWXCircle;

    /**
     * Time in milliseconds of the last accepted share tap; 0 means no tap has been accepted yet.
     */
    private long 上一次点分享按钮的时刻 = 0;

    private ViewGroup mAboutSugar;

    /**
     * Hands the URL from DataHelper.getNewVersionUrl to an ACTION_VIEW intent; startActivity
     * throws ActivityNotFoundException if no app can handle it.
     */
    private void downloadNewVersion() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri
                .parse(DataHelper.getNewVersionUrl())));
    }

    @Override
    public String getFragmentName() {
        // Same string that onInitView sets as the screen title.
        return mContext.getString(R.string.left_menu_name_about_sugar);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The cast means this fragment works only inside HomePageActivity; the tap calls
            // toggleLeftView and is tracked against the about page.
            case R.id.title_back:
                ((HomePageActivity) mContext).toggleLeftView();
                TrackHelper.track(mContext, TaurusTrackEvent._02_点击菜单按钮, Pages.关于天气衣报);
                break;
            case R.id.about_opinion_feedback:
                agent.startFeedbackActivity();
                TrackHelper.track(mContext, TaurusTrackEvent._41_点击意见反馈);
                break;
            case R.id.about_share_app:
                //支持分享的各个应用
                if (上一次点分享按钮的时刻 == 0
                        || (System.currentTimeMillis() - 上一次点分享按钮的时刻) > 1000) { // 1秒内的重复点击不处理
                    // Only accepted taps move the timestamp, so dropped taps do not extend the
                    // window: after a tap accepted at 5000 ms, one at 5800 ms gives 800, which is
                    // not over 1000, and is dropped, while one at 6200 gives 1200 and is handled.
                    上一次点分享按钮的时刻 = System.currentTimeMillis();
                    // 为了区分，自定义一下标题
                    mWXPlatform = new CustomPlatform(getString(R.string.weixin),
                            R.drawable.weixin_icon);
                    mWXCircle = new CustomPlatform(getString(R.string.circle),
                            R.drawable.wxcircel);
                    // Both custom platforms are rebuilt and registered again on each accepted tap,
                    // before the share panel is opened.
                    new AddWXPlatfromToUmeng().initWeixinCustomPlatform(mWXPlatform, mWXCircle, mContext);
                    String weibo = getString(R.string.about_share_weibo);
                    // Shares the weibo text followed by a download link, with mShareByte as the
                    // image; the image may still be null if decoding has not finished.
                    UMServiceFactory
                            .shareTo(
                                    mContext,
                                    weibo + "http://app.brand.example/api/jump?to=%2Fm%2Ftaurus%2Fdown_app.html%3Fchannel%3D360zhushou&mms=YOUR_MMS_ID",
                                    mShareByte);
                    final String mWeixinText = getString(R.string.about_share_weixin);
                    // Listeners are attached after shareTo returns and both use mShareBitWeixin;
                    // the session entry gets its own title string, while the timeline entry passes
                    // true and reuses its text as the title.
                    mWXPlatform.clickListener = new AboutUsShareClickListener("wxsession",
                            mWeixinText, mShareBitWeixin, false, getString(R.string.share_item_weixin_title), mContext);
                    final String mCircleText = getString(R.string.about_share_weixin);
                    mWXCircle.clickListener = new AboutUsShareClickListener("wxtimeline",
                            mCircleText, mShareBitWeixin, true, mCircleText, mContext);
                }
                break;
            case R.id.update_version:
                // When the cached flag already reports a newer version, the download opens at once
                // with no network call.
                if (!DataHelper.isNewVersionAvailable()) {
                    new AsyncTask<Void, Integer, DataState>() {

                        @Override
                        protected DataState doInBackground(Void... params) {
                            // The returned DataState is not read; onPostExecute consults
                            // DataHelper again instead.
                            return ServerHelper.getDataState();
                        }

                        @Override
                        protected void onPostExecute(DataState result) {
                            // Runs on the main thread, so the dialog can be shown directly from
                            // here.
                            if (!DataHelper.isNewVersionAvailable()) {
                                Dialog advice = DialogUtil
                                        .buildAlertDialog(
                                                mContext,
                                                mContext.getString(R.string.newest_version),
                                                null,
                                                mContext.getString(R.string
                                                        .choose_i_konw), null);
                                advice.show();
                            } else {
                                downloadNewVersion();
                            }
                        }

                    }.execute();
                } else {
                    downloadNewVersion();
                }
                // Tracked as soon as the row is tapped, before any background check finishes.
                TrackHelper.track(mContext, TaurusTrackEvent._50_点击更新按钮);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover a fragment destroyed before the decode callback ran; mShareByte is
        // a plain array and needs no release.
        if (mShareBitWeibo != null && !mShareBitWeibo.isRecycled()) {
            mShareBitWeibo.recycle();
        }
        if (mShareBitWeixin != null && !mShareBitWeixin.isRecycled()) {
            mShareBitWeixin.recycle();
        }
    }

    @Override
    protected void onDo(Bundle savedInstanceState) {
        super.onDo(savedInstanceState);
        // Like the back button, this requires mContext to be a HomePageActivity.
        HomePageActivity ac = (HomePageActivity) mContext;
        ac.setCanSliding(true, false);
    }

    @Override
    protected View onInitView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the view is returned unattached to container.
        mAboutSugar = (ViewGroup) inflater.inflate(
                R.layout.activity_about_us, container, false);

        mBtn_back = (ImageView) mAboutSugar.findViewById(R.id.title_back);
        mBtn_back.setOnClickListener(this);

        mShareApp = (Button) mAboutSugar.findViewById(R.id.about_share_app);
        mShareApp.setOnClickListener(this);

        mTitleName = (TextView) mAboutSugar.findViewById(R.id.title_name);
        mTitleName
                .setText(mContext
                        .getString(R.string.left_menu_name_about_sugar));

        mUpdateVersion = (RelativeLayout) mAboutSugar
                .findViewById(R.id.update_version);
        String nowversion = DataHelper.getCurrentVersion();

        // With no newer version known, the row is relabelled, the new_image view is hidden and the
        // current version is shown; otherwise the inflated texts and badge are left as they are.
        if (!DataHelper.isNewVersionAvailable()) {
            ((TextView) mUpdateVersion.findViewById(R.id.about_publish_version))
                    .setText(getString(R.string.current_version));
            mUpdateVersion.findViewById(R.id.new_image).setVisibility(View.GONE);
            ((TextView) mUpdateVersion.findViewById(R.id.cur_version))
                    .setText(nowversion);
        }
        Logger.d("Taurus", "当前版本=" + nowversion + ", 最新版本="
                + DataHelper.getNewestVersion());

        mUpdateVersion.setOnClickListener(this);

        agent = new FeedbackAgent(mContext);
        mFeedBack = (Button) mAboutSugar
                .findViewById(R.id.about_opinion_feedback);
        mFeedBack.setOnClickListener(this);

        // Decoding starts here; every share field stays null until onPostDoInBackground runs.
        DrawableResDecoder.decodeDrawableRes(this, mContext.getResources(),
                R.drawable.share_app_weibo, new DrawableResDecoder.OnBitmapResultHandler() {
                    @Override
                    public void onPostDoInBackground(Bitmap result) {
                        // Fills all three share caches in one pass: the weibo bitmap, its JPEG
                        // bytes and the weixin bitmap, which BitmapFactory decodes directly.
                        mShareBitWeibo = result;

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        mShareBitWeibo.compress(Bitmap.CompressFormat.JPEG, 100,
                                baos);
                        mShareByte = baos.toByteArray();
                        mShareBitWeixin = BitmapFactory.decodeResource(
                                mContext.getResources(),
                                R.drawable.share_app_weixin);
                    }

                    @Override
                    public void onPostExecute(Bitmap result) {

                    }

                });
        return mAboutSugar;
    }
}
