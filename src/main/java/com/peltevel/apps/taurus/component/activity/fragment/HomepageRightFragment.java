/*
 * Shows a header with a title and subtitle over a list of keywords, on a panel whose background is
 * a downloaded picture. Keywords come either from the fragment arguments or from a KeywordsTask,
 * and both paths reach notifyViews. The task and the bitmap loader post their results to mHandler,
 * which applies them on its looper. keywordList is the same list object the adapter reads, so it
 * is changed in place and the adapter is notified afterwards. The title, subtitle and picture
 * strings last shown are cached so repeated data does not reset text or reload the background, and
 * these caches are cleared with the bitmaps when the view is destroyed.
 */
package com.peltevel.apps.taurus.component.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.config.Configs;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.TaurusInitializer;
import com.peltevel.apps.taurus.adapter.HomepageRightKeywordsAdapter;
import com.peltevel.apps.taurus.asynctask.KeywordsTask;
import com.peltevel.apps.taurus.component.activity.KeywordDetailsActivity;
import com.peltevel.apps.taurus.entity.Keyword;
import com.peltevel.apps.taurus.entity.Keywords;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.load.BmpLoadManager;
import com.peltevel.apps.taurus.load.ImageMetadata.CropAnchor;
import com.peltevel.apps.taurus.load.ImageMetadata.ThumbnailMode;
import com.peltevel.apps.taurus.load.LoadOwnerBF;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.util.graphics.BmpUtil;
import com.peltevel.apps.util.graphics.ViewUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class HomepageRightFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Last data applied by notifyViews. onItemClick reads its title to pass to the details screen,
     * and it stays null until the first data arrives.
     */
    private Keywords mKwds = null;
    /**
     * Values last applied to the header text and background. notifyViews compares incoming values
     * with them to skip unchanged updates, and an empty incoming value resets the matching cache
     * to null.
     */
    private String mTitleTmp = null, mSubTitleTmp = null, mKwdsPicTmp = null;

    private ViewGroup mView;
    private RelativeLayout rightLayout;
    private TextView mKeywordsTitle, mKeywordsTips;
    private ListView mListView;
    private View listHead;

    /**
     * Read directly by keywordsAdapter, so it must be changed in place rather than replaced.
     */
    private ArrayList<Keyword> keywordList;
    private HomepageRightKeywordsAdapter keywordsAdapter;

    /**
     * Panel width in pixels, set in onInitView and also used as the target width for the
     * background bitmap load.
     */
    private int rightWidth;

    /**
     * City code the shown keywords were last requested for. notifyUpdate fetches again only when a
     * different code arrives.
     */
    private String mCityCodeTemp;

    /**
     * Vertical correction that shrinks the header height and the list divider on devices whose
     * height-to-width ratio is below 1.7777778. For a ratio of 1.5 it gives (1.7777778 - 1.5) * 72
     * = 20, at exactly that ratio it gives 0, and for taller screens it is negative and so
     * enlarges them.
     */
    private float getDelta(){
        float delta = (1.7777778F-Configs.deviceHWScale) * 72;
        Logger.d(HomepageRightFragment.class, " Δy="+delta);
        return delta;
    }

    private static final float INIT_HEAD_HEIGHT = 206;

    private static final int KEYWORDS_NOTIFY = 0;
    private static final int RIGHT_BG_LOAD = 1;

    /**
     * Delivers KeywordsTask results and loaded background bitmaps. The message object is also used
     * as a token, so any other pending messages carrying the same object are dropped before this
     * one is handled and identical data is not applied twice.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                if (msg.obj != null) {
                    removeCallbacksAndMessages(msg.obj);
                }
                switch (msg.what) {
                    case KEYWORDS_NOTIFY:
                        if (msg.obj != null) {
                            notifyViews((Keywords) msg.obj);
                        }
                        break;
                    case RIGHT_BG_LOAD:
                        if (msg.obj!=null && rightLayout!=null){
                            ViewUtil.setBackground(rightLayout, (Bitmap) msg.obj);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * The Keywords are stored as a Serializable argument so onDo can show them at once instead of
     * starting a fetch. Passing null makes onDo fetch instead.
     */
    public static HomepageRightFragment newInstance(Keywords kwds) {
        HomepageRightFragment rightFragment = new HomepageRightFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("is_splash_kwds", kwds);
        rightFragment.setArguments(bundle);
        return rightFragment;
    }

    /**
     * Must run after onInitView and onDo, since it writes to the header views and to keywordList.
     * A non-null keywords array replaces the whole list: the old entries and their bitmaps are
     * released first, then the new ones are appended. A null array leaves the current list as it
     * is.
     */
    private void notifyViews(Keywords kwds) {
        mKwds = kwds;
        if (StringUtils.isNotEmpty(kwds.title)) {
            if (!StringUtils.equals(kwds.title, mTitleTmp)) {
                mTitleTmp = kwds.title;
                mKeywordsTitle.setText(kwds.title);
            }
        } else {
            mTitleTmp = null;
        }
        if (StringUtils.isNotEmpty(kwds.subTitle)) {
            if (!StringUtils.equals(kwds.subTitle, mSubTitleTmp)) {
                mSubTitleTmp = kwds.subTitle;
                mKeywordsTips.setText(kwds.subTitle);
            }
        } else {
            // With no subtitle the header falls back to the keyword_subtitle string, whereas an
            // empty title leaves the last shown title text in place.
            mSubTitleTmp = null;
            mKeywordsTips.setText(mContext.getString(R.string.keyword_subtitle));
        }
        // The background is requested at rightWidth by the device height, and the loader reports
        // back through mHandler with RIGHT_BG_LOAD. A picture string equal to the cached one is
        // not loaded again.
        if (StringUtils.isNotEmpty(kwds.pic)) {
            if (!StringUtils.equals(kwds.pic, mKwdsPicTmp)) {
                mKwdsPicTmp = kwds.pic;
                BmpLoadManager.loadBmp(new LoadOwnerBF(this), kwds.pic, rightWidth, (int) Configs.devicePointHeight,
                                       ThumbnailMode.指定目标图片宽度_高度等比缩放,
                                       CropAnchor.右上角, mHandler, RIGHT_BG_LOAD);
            }
        } else {
            mKwdsPicTmp = null;
            mHandler.sendMessage(mHandler.obtainMessage(RIGHT_BG_LOAD, null));
        }

        if (kwds.keywords != null) {
            recycleListViewBmps();
            for (Keyword keyword : kwds.keywords) {
                keywordList.add(keyword);
            }
            keywordsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Empties keywordList and asks the adapter to release its bitmaps. Nothing happens if the list
     * is null or already empty, so the adapter's recycleBitmaps is skipped in that case too.
     */
    private void recycleListViewBmps() {
        if (keywordList!=null && keywordList.size()>0){
            keywordList.clear();
            if (keywordsAdapter!=null){
                keywordsAdapter.notifyDataSetChanged();
                keywordsAdapter.recycleBitmaps();
            }
        }
    }

    /**
     * Because onDo seeds mCityCodeTemp with the current city code, a call with that same code
     * starts no task. Any result arrives later as a KEYWORDS_NOTIFY message.
     */
    public void notifyUpdate(String cityCode){
        if (!StringUtils.equals(mCityCodeTemp, cityCode)){
            mCityCodeTemp = cityCode;
            KeywordsTask task = new KeywordsTask(false, mHandler, KEYWORDS_NOTIFY);
            task.execute();
        }
    }

    /**
     * Releases the list bitmaps and the panel background drawable, then clears the cached header
     * strings. When a new view is built, the next notifyViews then writes every value again
     * instead of treating it as unchanged.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recycleListViewBmps();
        if (rightLayout != null) {
            BmpUtil.recycleDrawable(rightLayout.getBackground());
        }
        mTitleTmp = null;
        mSubTitleTmp = null;
        mKwdsPicTmp = null;
    }

    /**
     * Relies on mListView from onInitView. Arguments given through newInstance are shown directly,
     * and a KeywordsTask starts only when there are none; either path ends in notifyViews.
     */
    @Override
    protected void onDo(Bundle savedInstanceState) {
        super.onDo(savedInstanceState);
        keywordList = new ArrayList<>();
        keywordsAdapter = new HomepageRightKeywordsAdapter(mContext, new LoadOwnerBF(this), keywordList, mListView);
        mListView.setAdapter(keywordsAdapter);
        mListView.setOnItemClickListener(this);
        mCityCodeTemp = AppIdDataHelper.getCityCodeOrDefault();

        Bundle bundle = getArguments();
        Keywords splashKwds = null;
        if (bundle != null) {
            Serializable s = bundle.getSerializable("is_splash_kwds");
            if (s != null) {
                splashKwds = (Keywords) s;
                notifyViews(splashKwds);
            }
        }
        if (splashKwds == null) {
            KeywordsTask task = new KeywordsTask(true, mHandler, KEYWORDS_NOTIFY);
            task.execute();
        }
    }

    @Override
    protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = (ViewGroup) inflater.inflate(R.layout.homepage_right_content, container, false);
        rightLayout = (RelativeLayout) mView.findViewById(R.id.keywords_layout);
        mListView = (ListView) mView.findViewById(R.id.keywords_list);

        listHead = LayoutInflater.from(mContext).inflate(R.layout.homepage_right_keywords_list_head, null);
        mKeywordsTitle = (TextView) listHead.findViewById(R.id.keywords_head_title);
        mKeywordsTips = (TextView) listHead.findViewById(R.id.keywords_head_tips);

        // 右边区域的宽度
        rightWidth = (int) ((20.74 + Configs.devicePointWidth)*27d/40 + 6d);
        // Example: with devicePointWidth 1080 the width is (20.74 + 1080) * 27 / 40 + 6 =
        // 748.9995, truncated to 748 pixels.
        RelativeLayout.LayoutParams params0 = (RelativeLayout.LayoutParams) rightLayout.getLayoutParams();
        params0.width = rightWidth;
        rightLayout.setLayoutParams(params0);

        Logger.d(HomepageRightFragment.class, "右侧宽为===="+rightWidth);

        // 头的高
        RelativeLayout layout = (RelativeLayout) listHead.findViewById(R.id.layout_head);
        RelativeLayout.LayoutParams plp0 = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        // Header height scaled from a 720-wide design. With delta 0 and wScale720 1.5 it is 206 *
        // 1.5 = 309 pixels, and a delta of 20 gives (206 - 20) * 1.5 = 279.
        plp0.height = (int) ((INIT_HEAD_HEIGHT-getDelta()) * Configs.wScale720);
        layout.setLayoutParams(plp0);

        float density = Configs.obtainDensity(TaurusInitializer.getApp());
        // 标题边距
        RelativeLayout.LayoutParams lp0 = (RelativeLayout.LayoutParams) mKeywordsTitle.getLayoutParams();
        // Margins scale with wScale640. setTextSize(float) takes sp, so the text sizes below
        // divide the scaled pixel size by density to convert it.
        lp0.topMargin = (int) (46 * Configs.wScale640);
        lp0.bottomMargin = (int) (28 * Configs.wScale640);
        mKeywordsTitle.setLayoutParams(lp0);
        // 标题
        mKeywordsTitle.setTextSize(36 * Configs.wScale640 / density);
        mKeywordsTips.setTextSize(28 * Configs.wScale640 / density);

        // 左右边距 38 32
        RelativeLayout.LayoutParams profileContentParams = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
        profileContentParams.setMargins((int) (38 * Configs.wScale720), 0, (int) (32 * Configs.wScale720), 0);
        mListView.setLayoutParams(profileContentParams);
        // Gap between rows, reduced by getDelta like the header. With delta 20 and wScale720 1.0
        // it is 10 pixels.
        mListView.setDividerHeight((int)((30-getDelta()) * Configs.wScale720));

        // Added as a list header, so item positions the list reports are offset by
        // getHeaderViewsCount, which onItemClick subtracts.
        mListView.addHeaderView(listHead);

        return mView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (keywordList == null || keywordList.size() == 0) {return;}

        // With the single header, position 1 maps to index 0, and the header itself gives -1,
        // which the check below rejects.
        int index = position - mListView.getHeaderViewsCount();
        // 点击列表头时没有对应的关键字
        if (index < 0 || index >= keywordList.size()) {return;}

        Keyword keyword = keywordList.get(index);
        Intent i = new Intent(mContext, KeywordDetailsActivity.class);
        i.putExtra("keywords_id", keyword._id);
        i.putExtra("keywords_modified", keyword.modifiedString);
        i.putExtra("keywords_title", (mKwds != null) ? mKwds.title : null);
        // Opens the details screen with request code 600. The tracking event receives the raw list
        // position, which still counts the header.
        startActivityForResult(i, 600);
        TrackHelper.track(mContext, TaurusTrackEvent._77_点击关键字,
                keyword.word, AppIdDataHelper.getCityCodeOrDefault(), position);
    }
}
