/*
 * Shows the right-hand homepage panel: a list of keywords under a header with a title and
 * subtitle, over a large background picture. GetKeywordsTask fetches the keywords. When the view
 * is set up it first tries the locally stored copy, and when notifyUpdate gets a new city code it
 * goes straight to the server. notifyViews applies the result on the UI thread: it writes the
 * header texts, asks BmpLoadManager for the background, which arrives through mBgCtrlHandler, and
 * refills keywordList, the list the adapter reads. mTitleTmp, mSubTitleTmp and mKwdsPicTmp
 * remember what is already on screen so unchanged values are not set or loaded again.
 */
package com.peltevel.apps.taurus.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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
import com.peltevel.apps.taurus.adapter.HomepageRightKeywordsAdapter;
import com.peltevel.apps.taurus.entity.Keyword;
import com.peltevel.apps.taurus.entity.Keywords;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.http.BmpLoadManager;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.ui.KeywordDetailsActivity;
import com.peltevel.apps.taurus.util.DataHelper;
import com.peltevel.apps.util.DateUtil;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.view.ViewUtil;

import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * 右侧主页Fragment
 */
public class HomepageRightFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    // 关键字对象
    private Keywords mKwds = null;
    // 右侧onCreateView()中
    private RelativeLayout rightLayout;     //  右侧图层
    /**
     * Set in onInitView and reused as the requested width when loading the background bitmap in
     * notifyViews.
     */
    private int rightWidth;   // 右侧图宽度（像素）

    // 用于加载及控制右侧背景的Handler消息码
    private static final int RIGHT_BG_LOAD = 1;

    private ListView mListView;

    private HomepageRightKeywordsAdapter keywordsAdapter;

    // 列表头的初始高度
    private static final float INIT_HEAD_HEIGHT = 118 + 88;

    private ViewGroup mView;

    // 关键字数据缓存
    private ArrayList<Keyword> keywordList;

    // 当前(暂存)的城市码
    private String mCityCodeTemp;

    private TextView mKeywordsTitle;
    private TextView mKeywordsTips;

    /**
     * Last title, subtitle and picture applied to the views; null means nothing has been applied
     * yet, so the next non-empty value is always written.
     */
    private String mTitleTmp = null;
    private String mSubTitleTmp = null;
    private String mKwdsPicTmp = null;

    private View listHead;

    /**
     * Header height and divider height both subtract this amount before scaling. When
     * Configs.sPhoneScale equals 16/9 it is 0; at 1.5 it is (1.7778 - 1.5) * 72 ≈ 20, so the
     * header becomes (206 - 20) * scale_720 and the divider (30 - 20) * scale_720.
     */
    private float getDelta() {
        float delta = (16.0f / 9.0f - Configs.sPhoneScale) * 72.0f;
        Logger.d("Taurus", " Δy=" + delta);
        return delta;
    }

    public static HomepageRightFragment newInstance() {

        final HomepageRightFragment baseFragment = new HomepageRightFragment();
        return baseFragment;
    }

    // 右侧Fragment的背景图加载及内存控制
    private Handler mBgCtrlHandler = new Handler() {
        // Takes a Bitmap in msg.obj, or null to drop the background; the null check skips the
        // message when rightLayout has not been set.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RIGHT_BG_LOAD: // 加载Bitmap
                    if (rightLayout != null) {
                        ViewUtil.setBackgroundDrawable(rightLayout, msg.obj != null ? (Bitmap) msg.obj : null);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onDo(Bundle savedInstanceState) {
        super.onDo(savedInstanceState);
        keywordList = new ArrayList<>();
        // Needs mListView from onInitView. The adapter is handed keywordList itself, so later
        // additions and clears in notifyViews and recycleListViewBmps show up after
        // notifyDataSetChanged.
        keywordsAdapter = new HomepageRightKeywordsAdapter(mContext, this, keywordList, mListView);
        mListView.setAdapter(keywordsAdapter);
        mListView.setOnItemClickListener(this);

        // 加载缓存的数据
        mCityCodeTemp = DataHelper.getCityCodeOrDefault();
        // true means try the stored copy first; the server is asked only if that copy is missing
        // or out of date.
        new GetKeywordsTask(true).execute();
    }


    @Override
    protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = (ViewGroup) inflater.inflate(R.layout.homepage_right_content, container,
                false);

        rightLayout = (RelativeLayout) mView.findViewById(R.id.keywords_layout);
        mListView = (ListView) mView.findViewById(R.id.keywords_list);

        listHead = LayoutInflater.from(mContext).inflate(R.layout.homepage_right_keywords_list_head, null);
        mKeywordsTitle = (TextView) listHead.findViewById(R.id.keywords_head_title);
        mKeywordsTips = (TextView) listHead.findViewById(R.id.keywords_head_tips);

        // 右侧图片
        rightWidth = (int) ((20.74 + Configs.sResolutionWidth) * 27.0 / 40.0 + 6.0);
        // With Configs.sResolutionWidth 1080, rightWidth above is 1100.74 * 27 / 40 + 6 =
        // 748.9995, truncated to 748 pixels.
        RelativeLayout.LayoutParams rightLayoutParams = (RelativeLayout.LayoutParams) rightLayout.getLayoutParams();
        rightLayoutParams.width = rightWidth;
        rightLayout.setLayoutParams(rightLayoutParams);
        Logger.d("Taurus", "右侧宽为====" + rightWidth);

        // 列表头的高度(初始高度减去偏差Δy)
        RelativeLayout layoutHead = (RelativeLayout) listHead.findViewById(R.id.layout_head);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutHead.getLayoutParams();
        layoutParams.height = (int) ((INIT_HEAD_HEIGHT - getDelta()) * Configs.scale_720);
        layoutHead.setLayoutParams(layoutParams);

        // 标题
        RelativeLayout.LayoutParams mKeywordsTitleLayoutParams = (RelativeLayout.LayoutParams) mKeywordsTitle.getLayoutParams();
        mKeywordsTitleLayoutParams.topMargin = (int) (46 * Configs.scale_640);
        mKeywordsTitleLayoutParams.bottomMargin = (int) (28 * Configs.scale_640);
        mKeywordsTitle.setLayoutParams(mKeywordsTitleLayoutParams);
        // setTextSize(float) takes scaled pixels, so the pixel size 36 * scale_640 is divided by
        // density to land on that pixel size at the default font scale.
        mKeywordsTitle.setTextSize(36 * Configs.scale_640 / Configs.sDensity);
        mKeywordsTips.setTextSize(28 * Configs.scale_640 / Configs.sDensity);
        // 关键字列表
        RelativeLayout.LayoutParams mListViewLayoutParams = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
        // 左右距离
        mListViewLayoutParams.setMargins((int) (38 * Configs.scale_720), 0, (int) (32 * Configs.scale_720), 0);
        mListView.setLayoutParams(mListViewLayoutParams);
        // 分割线
        mListView.setDividerHeight((int) ((30 - getDelta()) * Configs.scale_720));
        // 添加List头文件
        mListView.addHeaderView(listHead);

        return mView;
    }

    /**
     * 关键字点击
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (keywordList == null || keywordList.size() == 0) {
            return;
        }

        // Header rows are counted in position: with the one header, position 0 gives index -1 and
        // is ignored, and position 1 maps to keywordList[0].
        int index = position - mListView.getHeaderViewsCount();
        // 点击列表头时不处理
        if (index < 0 || index >= keywordList.size()) {
            return;
        }
        Keyword keyword = keywordList.get(index);

        Intent intent = new Intent(mContext, KeywordDetailsActivity.class);
        intent.putExtra("keywords_id", keyword._id);
        intent.putExtra("keywords_modified", keyword.modifiedString);
        intent.putExtra("keywords_title", mKwds != null ? mKwds.title : null);
        // Passes the keyword id and modified string, plus the overall title once keywords have
        // loaded; request code 900.
        startActivityForResult(intent, 900);

        TrackHelper.track(mContext, TaurusTrackEvent._77_点击关键字, keyword.word);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // 回收Listview中的Bitmaps
        recycleListViewBmps();

        // Drops the background bitmap from the layout; because mKwdsPicTmp is reset below, the
        // next result loads the picture again.
        ViewUtil.setBackgroundDrawable(rightLayout, null);
        // A new view starts empty, so the same keywords are applied to it again.
        mTitleTmp = null;
        mSubTitleTmp = null;
        mKwdsPicTmp = null;
    }

    /**
     * 回收Listview中的Bitmaps
     */
    private void recycleListViewBmps() {
        // Acts only when the list has entries. The adapter is notified of the empty list before
        // its bitmaps are recycled, so rows rebind without the old data first.
        if (keywordList != null && keywordList.size() > 0) {
            keywordList.clear();
            if (keywordsAdapter != null) {
                keywordsAdapter.notifyDataSetChanged();
                keywordsAdapter.recycleBitmaps();
            }
        }
    }

    /**
     * 城市码变化时重新获取关键字
     */
    public void notifyUpdate(String cityCode) {
        // StringUtils.equals is null-safe, so a repeated city code, or null twice, starts no
        // request.
        if (StringUtils.equals(mCityCodeTemp, cityCode)) {
            return;
        }
        mCityCodeTemp = cityCode;
        // false means skip the stored copy and fetch from the server, which then overwrites the
        // stored copy.
        new GetKeywordsTask(false).execute();
    }

    /**
     * A null result does nothing, so a failed load leaves the screen as it is. An empty title only
     * resets mTitleTmp and keeps the old text, while an empty subtitle shows the keyword_subtitle
     * string.
     */
    private void notifyViews(Keywords keywords) {
        if (keywords != null) {
            // 赋值
            mKwds = keywords;
            if (StringUtils.isNotEmpty(keywords.title)) {
                if (!StringUtils.equals(keywords.title, mTitleTmp)) {
                    mTitleTmp = keywords.title;
                    mKeywordsTitle.setText(keywords.title);
                }
            } else {
                mTitleTmp = null;
            }
            if (StringUtils.isNotEmpty(keywords.subTitle)) {
                if (!StringUtils.equals(keywords.subTitle, mSubTitleTmp)) {
                    mSubTitleTmp = keywords.subTitle;
                    mKeywordsTips.setText(keywords.subTitle);
                }
            } else {
                mSubTitleTmp = null;
                mKeywordsTips.setText(getString(R.string.keyword_subtitle));
            }
            if (StringUtils.isNotEmpty(keywords.pic)) {
                if (!StringUtils.equals(keywords.pic, mKwdsPicTmp)) {
                    // 更新关键字背景大图
                    mKwdsPicTmp = keywords.pic;
                    // Hands mBgCtrlHandler and RIGHT_BG_LOAD to the loader; that handler case puts
                    // a Bitmap from msg.obj onto rightLayout. The requested size is rightWidth by
                    // the full screen height.
                    BmpLoadManager.getInstance().loadBmp(this, 2, keywords.pic, rightWidth, (int) Configs.sResolutionHeight, mBgCtrlHandler, RIGHT_BG_LOAD);
                }
            } else {
                // An empty picture clears the background through the same handler path, with null
                // as msg.obj.
                mKwdsPicTmp = null;
                // 清空背景大图
                mBgCtrlHandler.sendMessage(mBgCtrlHandler.obtainMessage(RIGHT_BG_LOAD, null));
            }
            // A null keyword array keeps the current list; a non-null one, even an empty one,
            // replaces it after the old rows' bitmaps are recycled.
            if (keywords.keywords != null) {
                recycleListViewBmps();

                for (Keyword keyword : keywords.keywords) {
                    keywordList.add(keyword);
                }
                keywordsAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Loads one Keywords result off the UI thread and hands it to notifyViews. isFromLocalCached
     * is set to false when the stored copy is rejected, so the log line reports where the result
     * came from.
     */
    class GetKeywordsTask extends AsyncTask<Void, Void, Keywords> {

        private boolean isFromLocalCached;

        public GetKeywordsTask(boolean isFromLocalCached) {
            this.isFromLocalCached = isFromLocalCached;
        }

        @Override
        protected Keywords doInBackground(Void... arg0) {
            Keywords keywords;
            if (isFromLocalCached) {
                keywords = DataHelper.getKeywords();
                Date date = new Date();
                // The stored copy is used only while the FORMATTER1 form of now, read as an
                // integer, is not greater than keywords.date read the same way, and the
                // FORMATTER10 form is below 2030; a null date is read as 0.
                if (keywords != null
                        && Integer.valueOf(DateUtil.FORMATTER1.format(date)) <= Integer.valueOf(
                        keywords.date != null ? keywords.date : "0")
                        && Integer.valueOf(DateUtil.FORMATTER10.format(date)) < 2030) {
                    return keywords;
                } else {
                    isFromLocalCached = false;
                }
            }
            keywords = ServerHelper.getKeywords();
            // Whatever the server returned replaces the stored JSON, including null when the
            // request gave nothing.
            DataHelper.storeKeywords(keywords != null ? keywords.originalJsonText : null);
            return keywords;
        }

        @Override
        protected void onPostExecute(Keywords result) {
            // Runs on the UI thread. Without a view, the fragment left the screen; a new view loads
            // again in onDo.
            Logger.d(HomepageRightFragment.class, "Keywords是否来自缓存:" + isFromLocalCached + "\n" + (result != null ? result.originalJsonText : "关键字为null"));
            if (getView() != null) {
                notifyViews(result);
            }
        }

    }

}
