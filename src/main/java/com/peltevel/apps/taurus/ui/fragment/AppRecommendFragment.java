/*
 * Shows the app recommendation web page through JumpWebFragment and tracks every download the page
 * starts.
 */
package com.peltevel.apps.taurus.ui.fragment;

import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.util.Logger;

/**
 * 应用推荐 Fragment
 */
public class AppRecommendFragment extends JumpWebFragment {

    /**
     * ts counts whole hours since the epoch, so the URL changes once an hour: 7,200,000 ms and
     * 10,799,999 ms both give ts=2.
     */
    public AppRecommendFragment() {
        // 加上按小时变化的时间戳
        super("/m/app_recommend.html?ts=" + System.currentTimeMillis() / (60 * 60 * 1000), Pages.应用推荐);
    }

    @Override
    protected BaseDownloadListener getDownloadListener() {
        return new BaseDownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                // Super runs first so the base download handling still happens; the URL is then
                // logged and tracked.
                super.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                Logger.d(getClass(), "_55_点击某个应用下载按钮：" + url);
                TrackHelper.track(mContext, TaurusTrackEvent._55_点击某个应用下载按钮, url);
            }
        };
    }

    @Override
    public String getFragmentName() {
        return mContext.getString(R.string.left_menu_name_app_recommend);
    }

}
