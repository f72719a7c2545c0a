/*
 * Shows the user's favorited keywords in a list that loads more when pulled up, sorted so the most
 * recently favorited days come first; a tap opens keyword details and a long press offers
 * deletion. onDo starts the first GetKwdFavListTask and registers a receiver for
 * "keywords.action". Each pull-up fetches more entries, using the current list size as the start
 * offset. A confirmed delete (DelKwdFavTask) and a received broadcast both remove the row locally.
 * If the last response's total shows more rows on the server and the end of the list is visible,
 * they then request one refill page starting at the new size. mKeywords holds the last page
 * response, whose total drives both the load-more flag and the refill check.
 */
package com.peltevel.apps.taurus.ui.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.adapter.BitmapBaseAdapter;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.adapter.CollectionsKeywordsAdapter;
import com.peltevel.apps.taurus.entity.Keyword;
import com.peltevel.apps.taurus.entity.Keywords;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.ui.HomePageActivity;
import com.peltevel.apps.taurus.ui.KeywordDetailsActivity;
import com.peltevel.apps.taurus.util.DialogUtil;
import com.peltevel.apps.util.DateUtil;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.view.PullUpLoadListView;
import com.peltevel.apps.view.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * 关键字收藏页面
 * 
 */
public class CollectionsKeywordsFragment extends BaseFragment implements BitmapBaseAdapter.OnConvertViewItemClickListener, BitmapBaseAdapter.OnConvertViewItemLongClickListener {

    /**
     * Background area that is hidden together with the list when there are no favorites, and shown
     * again once data arrives.
     */
    private LinearLayout mCollectionsKeywordsBgContainer;
    /**
     * Root view returned from onInitView; the empty-state layout is inflated into it.
     */
    private RelativeLayout mCollectionsKeywordsContainer;
    private CollectionsKeywordsAdapter mCollectionsKeywordsAdapter;
    /** 关键字收藏数据集合 */
    private List<Keyword> mKeywordList;
    private PullUpLoadListView mPullUpLoadListView;
    private LinearLayout mFootLayout;
    /**
     * Rebuilt on every long press; the button listeners dismiss whichever dialog this field holds
     * when they are clicked.
     */
    private Dialog mDeleteDialog = null;
    /**
     * Last page response, stored even when it is null; its total is compared with the list size to
     * decide on further loading.
     */
    private Keywords mKeywords;
    /**
     * Registered in onDo and unregistered in onDestroyView.
     */
    private KeywordsReceiver mkeyKeywordsReceiver;

    public static CollectionsKeywordsFragment newInstance(){
        return new CollectionsKeywordsFragment();
    }

    /**
     * 没有关键字收藏时隐藏列表相关视图并显示相应布局
     */
    private void setVisibilityWithNoneKeywords(){
        // Hides the background and the list, then appends the empty-state layout to the root
        // container.
        ViewUtil.setViewVisibility(mCollectionsKeywordsBgContainer, View.GONE);
        ViewUtil.setViewVisibility(mPullUpLoadListView, View.GONE);
        LayoutInflater.from(mContext).inflate(R.layout.collections_keywords_none, mCollectionsKeywordsContainer);
    }

    @Override
    public void onConvertViewItemClick(AdapterView<?> parent, View view, int position) {
        Keyword item = (Keyword) parent.getItemAtPosition(position);
        // The cast requires the fragment to be hosted by HomePageActivity, since any other host
        // throws ClassCastException. The id, modified string and title go to the details screen,
        // and request code 1000 tags the result.
        Intent intent = new Intent((HomePageActivity) mContext,
                KeywordDetailsActivity.class);
        intent.putExtra("keywords_id", item._id);
        intent.putExtra("keywords_modified", item.modifiedString);
        intent.putExtra("keywords_title", item.word);
        startActivityForResult(intent, 1000);
        //统计点击列表关键字
        TrackHelper.track(mContext, TaurusTrackEvent._77_点击关键字, item.word);
    }

    @Override
    public boolean onConvertViewItemLongClick(AdapterView<?> parent, View view,
            final int position) {
        // Final so that the positive-button listener can still use it after this method returns.
        final Keyword item = (Keyword) parent.getItemAtPosition(position);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.collection_delete_dialog, null);
        Button positiveButton = (Button)dialogView.findViewById(R.id.btn_positive);
        Button negativeButton = (Button)dialogView.findViewById(R.id.btn_negative);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteDialog.dismiss();
                // The keyword id goes in as the task argument, and the position goes through the
                // constructor for the local removal.
                new DelKwdFavTask(position).execute(item._id);
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteDialog.dismiss();
            }
        });

        // A fresh dialog is created for each long press and shown directly, rather than through
        // showDialog.
        mDeleteDialog = DialogUtil.buildCustomViewDialog(mContext, dialogView);
        mDeleteDialog.show();
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view torn down before the adapter was created.
        if (mCollectionsKeywordsAdapter != null) {
            mCollectionsKeywordsAdapter.recycleBitmaps();
        }
        // Pairs with the registration in onDo.
        mContext.unregisterReceiver(mkeyKeywordsReceiver);
    }

    @Override
    protected void onDo(Bundle savedInstanceState) {
        super.onDo(savedInstanceState);
        // A null start with isDelResponse false asks for the first page and leaves the footer
        // hidden.
        new GetKwdFavListTask(false, null).execute();
        //注册广播接收者
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("keywords.action");
        mkeyKeywordsReceiver = new KeywordsReceiver();
        mContext.registerReceiver(mkeyKeywordsReceiver, intentFilter2);
    }

    @Override
    protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCollectionsKeywordsContainer = (RelativeLayout) inflater.inflate(R.layout.collections_keywords, container, false);
        mCollectionsKeywordsBgContainer = (LinearLayout)mCollectionsKeywordsContainer.findViewById(R.id.collections_keywords_bg);
        mPullUpLoadListView = (PullUpLoadListView) mCollectionsKeywordsContainer.findViewById(R.id.collections_keywords_list);
        mFootLayout = (LinearLayout)inflater.inflate(R.layout.pull_up_load_foot, null);
        mPullUpLoadListView.addFooterView(mFootLayout);
        return mCollectionsKeywordsContainer;
    }

    @Override
    protected void onInitViewAttribute(Bundle savedInstanceState) {
        super.onInitViewAttribute(savedInstanceState);
        mKeywordList = new ArrayList<>();
        mCollectionsKeywordsAdapter = new CollectionsKeywordsAdapter(mContext, this, mKeywordList,
                mPullUpLoadListView);
        mCollectionsKeywordsAdapter.setOnConvertViewItemClickListener(this);
        mCollectionsKeywordsAdapter
                .setOnConvertViewItemLongClickListener(this);
        mPullUpLoadListView.setAdapter(mCollectionsKeywordsAdapter);
        //设置上拉加载更多监听器
        mPullUpLoadListView.setOnPullUpLoadListener(new PullUpLoadListView.OnPullUpLoadListener() {
            @Override
            public void onPullUpLoad() {
                // The start offset is the number of rows already held; with 20 loaded, the request
                // begins at entry 20.
                new GetKwdFavListTask(false, String.valueOf(mKeywordList.size())).execute();
            }
        });
    }

    /**
     * 分页加载关键字收藏数据异步请求
     * 
     */
    class GetKwdFavListTask extends AsyncTask<Void, Integer, Keywords> {

        /** 每页请求数据的起始位置 */
        private String start;

        /**
         * 构造函数创建异步请求对象
         * @param isDelResponse 是否是删除服务器后的刷新动作
         * @param start 本页数据的起始条目
         */
        GetKwdFavListTask(boolean isDelResponse, String start) {
            // Stored for doInBackground; a null start is passed straight through as the first-page
            // request.
            this.start = start;

            // The footer is shown only for pages after the first that were not triggered by a
            // delete, and only while it is attached. For example, start "20" shows it, while null
            // or "0" does not; start must parse as an integer, which String.valueOf of a size
            // always does.
            if (!isDelResponse
                    && mPullUpLoadListView.getFooterViewsCount() > 0
                    && StringUtils.isNotEmpty(start)
                    && Integer.valueOf(start) > 0) {
                mFootLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Keywords doInBackground(Void... params) {
            return ServerHelper.getKwdFavList(start);
        }

        @Override
        protected void onPostExecute(Keywords result) {
            super.onPostExecute(result);

            // Assigned even when null, so after a failed request the refill checks in the delete
            // paths find no total and do not refill.
            mKeywords = result;
            // The footer is hidden after every response.
            mFootLayout.setVisibility(View.GONE);
            if (result != null) {

                // The page is appended and then the whole list is re-sorted, so new rows can land
                // anywhere, not only at the end.
                mKeywordList.addAll(Arrays.asList(result.keywords));

                //对收藏的关键字根据收藏的时间进行排序
                Collections.sort(mKeywordList, new KeywordComparator());

                mCollectionsKeywordsAdapter.notifyDataSetChanged();

                // After logging, the load flag becomes true once the list holds at least total
                // rows; for example, 35 of 35 gives true.
                Logger.i("Taurus", "关键字收藏页中mKeywordList.size():" + mKeywordList.size()
                        + "result.keywords:" + (result.keywords != null ? result.keywords.length : 0));

                // 设置能否继续加载
                mPullUpLoadListView.setCanLoadFlag(mKeywordList.size() >= result.total);

                // 如果没有关键字收藏数据，那么显示相应的布局
                if (result.total <= 0 && mKeywordList.size() <= 0) {
                    // The empty state appears only when the server reports no total and the list
                    // is also empty; any other response reveals the background area.
                    setVisibilityWithNoneKeywords();
                } else {
                    ViewUtil.setViewVisibility(mCollectionsKeywordsBgContainer, View.VISIBLE);
                }
            }
        }
    }

    /**
     * 删除关键字收藏异步请求
     * 
     */
    class DelKwdFavTask extends AsyncTask<String, Integer, Void> {

        /**
         * Row to remove, fixed when the long press happened.
         */
        int position;

        DelKwdFavTask(int position) {
            this.position = position;
        }

        @Override
        protected Void doInBackground(String... params) {

            // params[0] is the keyword id given to execute; the tracking call also runs on this
            // background thread.
            ServerHelper.requestKwdUnfav(params[0]);

            //在删除我的收藏关键字时统计数据
            TrackHelper.track(mContext, TaurusTrackEvent._201_在我的收藏删除关键字, params[0],
                    DateUtil.FORMATTER1.format(new Date(System.currentTimeMillis())));

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPreExecute has already removed the row, so an empty list here means the last
            // favorite was just deleted. Otherwise the refill check adds 1 for that row: with a
            // total of 30 and 19 rows left, 20 < 30 holds. If the last visible position is at or
            // past 19, meaning the footer or beyond is showing, the next entries are fetched from
            // offset 19.
            if (mKeywordList.size() == 0) {
                setVisibilityWithNoneKeywords();
            } else if (mKeywords != null) {
                // 删除后下面还有数据
                if (mKeywordList.size() + 1 < mKeywords.total
                        && mPullUpLoadListView.getLastVisiblePosition() >= mKeywordList.size()) {
                    // 加1是把已删除的那一条数据计算在内
                    new GetKwdFavListTask(true, String.valueOf(mKeywordList
                            .size())).execute();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Removes the row from the list and the adapter before the server request starts, so
            // the size read in onPostExecute already excludes it.
            mCollectionsKeywordsAdapter.recycleItem(mKeywordList, position);
        }
    }

    /**
     * 取消关键字收藏的广播接收者
     * 
     */
    private class KeywordsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Only intents that match the "keywords.action" filter registered in onDo arrive
                // here; the keyword id comes in the "keyword_id_unfav" extra.
                String id = intent.getStringExtra("keyword_id_unfav");

                // 从收藏夹中删除
                if (mKeywordList != null) {
                    int size = mKeywordList.size();
                    for (int i = 0; i < size; i++) {
                        Keyword item = mKeywordList.get(i);
                        // A match goes through the same removal, empty-state and refill steps as
                        // DelKwdFavTask, but here they run synchronously inside the broadcast
                        // callback.
                        if (StringUtils.equals(id, item._id)) {
                            // 在内存缓存中删除
                            mCollectionsKeywordsAdapter.recycleItem(mKeywordList, i);

                            if (mKeywordList.size() == 0) {
                                setVisibilityWithNoneKeywords();
                            } else {
                                if (mKeywords != null) {
                                    // 删除后，下面还有数据
                                    if ((mKeywordList.size() + 1 < mKeywords.total)
                                            && mPullUpLoadListView.getLastVisiblePosition() >= mKeywordList.size()) {
                                        new GetKwdFavListTask(true,
                                                String.valueOf(mKeywordList.size())).execute();
                                    }
                                }
                            }

                            // Stops after the first match, so the size captured before the loop is
                            // never reused after a removal.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 收藏页面关键字排序的比较器
     * sort排序规则 返回值: 0, -1, 1 0代表同一天 -1代表 keyword1在前面 1代表keyword1在后面
     * 
     */
    class KeywordComparator implements Comparator<Keyword> {

        @Override
        public int compare(Keyword keyword1, Keyword keyword2) {
            // keyword1 被排序的第一个元素
            int flag;
            boolean bool;
            // Both favDate values must be non-null, because DateUtils.isSameDay rejects null.
            // Keywords favorited on the same calendar day compare as 0 and keep their relative
            // order under Collections.sort, which is stable. Otherwise the later date sorts first:
            // a keyword favorited yesterday against one favorited two days ago yields -1 and comes
            // first.
            if (DateUtils.isSameDay(keyword1.favDate, keyword2.favDate)) {
                flag = 0;
            } else {
                if (keyword1.favDate.after(keyword2.favDate)) {
                    bool = true;
                } else {
                    bool = false;
                }
                flag = bool ? -1 : 1;
            }
            return flag; // 按收藏时间倒序排列
        }

    }

}
