/*
 * Builds the query parameters for a web page of topics and passes them, with the topics page
 * constant, to JumpWebFragment through the constructor. Taps on items inside the page go through a
 * ViewItemJump that is created once and records a tracking event before each jump. Sharing adds a
 * Share dialog that carries its own tracking entity. When hosted in HomePageActivity, the fragment
 * turns sliding off during setup and reports its page index on every resume.
 */
package com.peltevel.apps.taurus.component.activity.fragment;

import android.os.Bundle;

import com.peltevel.apps.config.Env;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.sns.Share;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.TrackSharePageEntity;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.taurus.web.ViewItemJump;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class TopicsFragment extends JumpWebFragment {
    public TopicsFragment() {
        // getParams must be static because it runs inside the super(...) argument list, before
        // this instance exists.
        super(getParams(), Pages.专题页面);
    }

    /**
     * 专题页URL参数
     */
    private static LinkedHashMap<String, String> getParams() {
        // LinkedHashMap keeps insertion order, so "to" is always iterated before "type".
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // In release builds, milliseconds divided by 3,600,000 gives whole hours since the epoch,
        // so the ts value changes only once an hour; for example 7,300,000 ms becomes 2. Debug
        // builds get a new millisecond value every time.
        params.put("to", "/m/taurus_events/index.html?ts=" +
        // 测试环境使用毫秒时间戳
                (Env.isDebug()
                        ? System.currentTimeMillis()
                        // 生产环境使用小时作为时间戳
                        : System.currentTimeMillis() / (3600 * 1000)));

        params.put("type", "topics");
        return params;
    }

    @Override
    public String getFragmentName() {
        return mContext.getString(R.string.fragment_name_for_track_topics);
    }

    @Override
    protected ViewItemJump obtainViewItemJump() {
        // Created lazily on the first call and cached in viewItemJump, so later calls return the
        // same instance.
        if (viewItemJump == null) {
            viewItemJump = new ViewItemJump(mContext) {
                @Override
                protected Map<String, Object> beforeJumpToItemDetail(Item itemData) {
                    // The returned map holds two entries: the entry code 6 and pagePath, which may
                    // be null here, while the tracking call below substitutes an empty string for
                    // a null pagePath.
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("\u53c2\u6570\u540d_\u67e5\u770b\u5546\u54c1\u5165\u53e3\u4ee3\u7801", 6); // 专题页入口
                    map.put("\u4e0d\u540c\u9875\u9762\u8fdb\u5165\u5355\u54c1\u8be6\u60c5\u9875\u5e26\u7684\u53c2\u6570", pagePath);
                    TrackHelper.track(mContext, TaurusTrackEvent._58_点击查看商品,
                            itemData._id,
                            6,
                            pagePath == null ? "" : pagePath);
                    return map;
                }
            };
        }
        return viewItemJump;
    }

    @Override
    protected void onDo(Bundle savedInstanceState) {
        super.onDo(savedInstanceState);
        // The cast is guarded because this fragment may run in an activity other than
        // HomePageActivity.
        if (mContext instanceof HomePageActivity) {
            ((HomePageActivity) mContext).setCanSliding(false, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mContext instanceof HomePageActivity) {
            ((HomePageActivity) mContext).setWhichPage(14);
        }
    }

    @Override
    protected void shareWebView() {
        super.shareWebView();
        // The share tracking entity records the current page path and the city code, or its
        // default.
        TrackSharePageEntity trackSharePageEntity = new TrackSharePageEntity(TrackSharePageEntity.SharePageTrackEvent.专题分享, new Object[] { pagePath, AppIdDataHelper.getCityCodeOrDefault() });
        new Share(
                mContext,
                pageInfo.shareImageUrl,
                pageInfo.shareTextSinaWeibo,
                pageInfo.pageTitle,
                pageInfo.shareUrl,
                trackSharePageEntity
        ).show();
    }

}
