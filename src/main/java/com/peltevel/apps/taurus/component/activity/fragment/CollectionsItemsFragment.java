/*
 * Shows favorite items in a pull-up-loading grid, filling it from GetFavItemsTask results that
 * come back through mHandler, sorted by the message code passed to each task.
 * doPageSelectedToRequest starts the first page once, and later pages start on pull-up, passing
 * the seen value of the last stored FavItems. A tap opens ItemWebActivity, and a long press opens
 * a reused delete dialog whose confirm button runs DelFavItemTask. ItemIsFavReceiver records
 * favorite changes in isFavMap, and onStart applies them by removing rows or fetching and adding
 * items. mCollectedItems is the list that the adapter's add and recycle calls change.
 */
package com.peltevel.apps.taurus.component.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.adapter.BmpBaseAdapter;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.adapter.CollectionsItemsGridAdapter;
import com.peltevel.apps.taurus.asynctask.GetFavItemsTask;
import com.peltevel.apps.taurus.component.activity.ItemWebActivity;
import com.peltevel.apps.taurus.entity.FavItems;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.load.LoadOwnerBF;
import com.peltevel.apps.util.DateUtil;
import com.peltevel.apps.util.DialogUtil;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.view.PullUpLoadListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CollectionsItemsFragment extends BaseFragment implements
        BmpBaseAdapter.OnConvertViewItemClickListener, BmpBaseAdapter.OnConvertViewItemLongClickListener {

    private ViewGroup mContentContainer;
    private PullUpLoadListView mPullUpLoadListView;
    private List<Item> mCollectedItems;
    private CollectionsItemsGridAdapter mCollectionsItemsGridAdapter;

    private Dialog mDeleteDialog;
    private FavItems mFavItems;

    /**
     * Message what codes: each is handed to GetFavItemsTask and comes back as msg.what, so the
     * handler can tell a first page from a further page.
     */
    private static final int FIRST_REQUEST_FAVLIST = 0;
    private static final int LOAD_MORE_FAVLIST = 1;
    /**
     * Lets doPageSelectedToRequest start the first request only once.
     */
    private boolean mPageSelectedFirst = true;
    private GetTabHostFragmentListener tabHostFragmentListener;
    private LinearLayout mFootLayout;
    /**
     * Position of the long-pressed item, written by onCreateDialog and read when the confirm
     * button is clicked.
     */
    private int mItemPosition;
    private static final String GRIDVIEW_ITME_POSITION = "gridview_item_position";
    private ItemIsFavReceiver mItemIsFavReceiver;

    /**
     * Favorite changes collected by ItemIsFavReceiver, keyed by item _id; value 0 means remove and
     * 1 means add. onStart drains and clears it.
     */
    private Map<String, Integer> isFavMap = new HashMap<String, Integer>();

    /**
     * The no-arg Handler binds to the looper of the thread that constructs the fragment, so the
     * adapter and views are updated on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            FavItems resultData = null;
            switch (msg.what) {
                case FIRST_REQUEST_FAVLIST:

                    if (msg.obj != null) {
                        // Drops any other pending messages whose token is this same result object
                        // before it is used.
                        removeCallbacksAndMessages(msg.obj);
                        resultData = (FavItems) msg.obj;
                    }
                    mFootLayout.setVisibility(View.INVISIBLE);
                    // An empty or missing first page replaces the grid with the "nothing" layout
                    // instead of adding rows.
                    if (resultData != null && resultData.l != null
                            && resultData.l.length > 0) {
                        Logger.d(CollectionsItemsFragment.class, "加载收藏商品：" + resultData);
                        mFavItems = resultData;
                        mCollectionsItemsGridAdapter.addItemsToNotify(
                                mCollectedItems, resultData.l);
                    } else {
                        inflateCollectionsNothing();
                    }

                    break;
                case LOAD_MORE_FAVLIST:
                    if (msg.obj != null) {
                        removeCallbacksAndMessages(msg.obj);
                        resultData = (FavItems) msg.obj;
                    }
                    mFootLayout.setVisibility(View.INVISIBLE);
                    if (resultData != null) {
                        mFavItems = resultData;
                        mCollectionsItemsGridAdapter.addItemsToNotify(
                                mCollectedItems, resultData.l);
                        Logger.i(CollectionsItemsFragment.class, "" + (resultData.total < 0));
                        // The flag passed is true only when the list already holds at least total
                        // items; for example, 20 collected items with total 50 passes false, and
                        // 50 of 50 passes true.
                        mPullUpLoadListView
                                .setCanLoadFlag(mCollectedItems.size() < resultData.total ? false
                                        : true);

                    }
                
                    break;
            }

        }

    };

    /**
     * Hides the grid and inflates the empty layout into the same container the grid was inflated
     * into in onInitView.
     */
    private void inflateCollectionsNothing() {
        mPullUpLoadListView.setVisibility(View.GONE);
        LayoutInflater.from(mContext).inflate(R.layout.collections_items_none,
                mContentContainer);
    }

    public static CollectionsItemsFragment newInstance() {
        return new CollectionsItemsFragment();
    }

    /**
     * Only the first call sends a request, with argument -1; later calls do nothing because the
     * flag stays false.
     */
    public void doPageSelectedToRequest() {
        if (mPageSelectedFirst) {
            mPageSelectedFirst = false;
            // 异步线程 - 收藏列表
            new GetFavItemsTask(mHandler, FIRST_REQUEST_FAVLIST)
                    .execute(-1);
        }
    }

    @Override
    public String getFragmentName() {
        return mContext.getString(R.string.left_menu_name_my_collection);
    }

    /***********************************************************************************************
     * 以下是事件监听器<br>
     **********************************************************************************************/

    @Override
    public void onConvertViewItemClick(AdapterView<?> adapterView, View view, int position) {
        // Opens the item page with this item's _id and 0 for both the display mode and the entry
        // code. setGetTabHostFragmentListener must already have been called, because its wrapper
        // is used after startActivity.
        Intent intent = new Intent();
        intent.setClass(mContext, ItemWebActivity.class);
        Bundle bundle = new Bundle();
        // 商品_id
        bundle.putString("参数名_商品id",
                ((Item) mCollectionsItemsGridAdapter.getRealItem(position))._id);
        // 商品详情页面展现模式
        bundle.putInt("参数名_商品页面展现模式", 0);
        // 查看商品入口代码
        bundle.putInt("参数名_查看商品入口代码", 0);
        intent.putExtras(bundle);
        startActivity(intent);
        tabHostFragmentListener.getTabhostFragmentWraper().setCachePagePosition(1);

        TrackHelper.track(mContext, TaurusTrackEvent._69_在收藏列表点击单品,
                ((Item) mCollectionsItemsGridAdapter.getRealItem(position))._id);
    }

    @Override
    public boolean onConvertViewItemLongClick(AdapterView<?> adapterView, View view, int position) {

        // The layout id doubles as the dialog id, and the position travels in the bundle to
        // onCreateDialog.
        Bundle bundle = new Bundle();
        bundle.putInt(GRIDVIEW_ITME_POSITION, position);

        showDialog(R.layout.collection_delete_dialog, bundle);
        return true;
    }

    /***********************************************************************************************
     * Base<br>
     **********************************************************************************************/

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        Dialog rtnDialog = null;
        switch (id) {
            case R.layout.collection_delete_dialog:

                // Read on every call, so the confirm click deletes the most recently long-pressed
                // position even though the dialog is reused.
                mItemPosition = bundle.getInt(GRIDVIEW_ITME_POSITION);

                // Built once and cached; the button listeners read mItemPosition at click time,
                // not the value from when the dialog was built.
                if (mDeleteDialog == null) {
                    View view = LayoutInflater.from(mContext).inflate(
                            R.layout.collection_delete_dialog, null);
                    Button positiveBtn = (Button) view.findViewById(R.id.btn_positive);
                    Button nagetiveBtn = (Button) view.findViewById(R.id.btn_negative);
                    positiveBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            mDeleteDialog.dismiss();
                            new DelFavItemTask(mContext, mCollectionsItemsGridAdapter, mCollectedItems,mItemPosition)
                                    .execute();
                        }
                    });
                    nagetiveBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            mDeleteDialog.dismiss();

                        }
                    });

                    mDeleteDialog = DialogUtil.buildCustomViewDialog(mContext, view);
                }
                rtnDialog = mDeleteDialog;

                break;
            default:
                break;
        }

        return rtnDialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onDo; the receiver is created and registered there.
        mContext.unregisterReceiver(mItemIsFavReceiver);
        if (mCollectionsItemsGridAdapter != null) {
            mCollectionsItemsGridAdapter.recycleBitmaps();
        }

    }

    @Override
    protected void onDo(Bundle savedInstanceState) {
        super.onDo(savedInstanceState);
        // BroadcastReceiver
        mItemIsFavReceiver = new ItemIsFavReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("item.action.unfav");
        mContext.registerReceiver(mItemIsFavReceiver, filter);
    }

    @Override
    protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.collections_items, container, false);

        mContentContainer = (ViewGroup) rootView.findViewById(R.id.contentContainer);

        // The grid layout is inflated into contentContainer, so pull_refresh_grid is found through
        // rootView below.
        inflater.inflate(R.layout.pull_to_refresh_gridview, mContentContainer);

        mPullUpLoadListView = (PullUpLoadListView) rootView.findViewById(R.id.pull_refresh_grid);

        // The footer starts with whatever visibility its layout gives it; the handler hides it
        // after every result and pull-up shows it again.
        mFootLayout = (LinearLayout) inflater.inflate(R.layout.pull_up_load_foot, null);
        mPullUpLoadListView.addFooterView(mFootLayout);
        return rootView;
    }

    @Override
    protected void onInitViewAttribute(Bundle savedInstanceState) {
        super.onInitViewAttribute(savedInstanceState);

        // This list object is shared with the adapter and passed back to every addItemsToNotify,
        // recycleItemsToNotify and addItemToNotify call.
        mCollectedItems = new ArrayList<Item>();
        mCollectionsItemsGridAdapter = new CollectionsItemsGridAdapter(mContext,
                new LoadOwnerBF(this),
                mPullUpLoadListView,
                mCollectedItems);
        mCollectionsItemsGridAdapter.setOnConvertViewItemClickListener(this);
        mCollectionsItemsGridAdapter.setOnConvertViewItemLongClickListener(this);
        mPullUpLoadListView.setAdapter(mCollectionsItemsGridAdapter);
        mPullUpLoadListView.setOnPullUpLoadListener(new PullUpLoadListView.OnPullUpLoadListener() {

            @Override
            public void onPullUpLoad() {
                // The footer is made visible only while it is still attached to the list.
                if (mPullUpLoadListView.getFooterViewsCount() > 0) {
                    mFootLayout.setVisibility(View.VISIBLE);
                }
                // Requests the next page using seen from the last FavItems that the handler
                // stored.
                new GetFavItemsTask(mHandler, LOAD_MORE_FAVLIST)
                        .execute(mFavItems.seen);
            }
        });
    }

    /**
     * 记录商品收藏状态的变化，在onStart中同步到收藏列表
     */
    private class ItemIsFavReceiver extends BroadcastReceiver {

        @SuppressWarnings("unchecked")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Entries from each broadcast are merged into isFavMap, so a later broadcast for the
            // same _id overwrites the earlier value before onStart applies it.
            if (StringUtils.equals(intent.getAction(),
                    "item.action.unfav")) {
                Serializable serializableExtra = intent
                        .getSerializableExtra("return_key");

                HashMap<String, Integer> hashMap = (HashMap<String, Integer>) (serializableExtra == null ? null
                        : serializableExtra);
                if (hashMap != null && hashMap.size() > 0) {
                    for (Map.Entry<String, Integer> entry : hashMap.entrySet()) {
                        isFavMap.put(entry.getKey(), entry.getValue());
                    }

                }

            }

        }

    }

    @Override
    public void onStart() {
        super.onStart();


        if (isFavMap != null && isFavMap.size() > 0) {
            List<Item> recycleItemToCollectList = new ArrayList<Item>(isFavMap.size());
            List<String> addItemToCollectList = new ArrayList<String>(isFavMap.size());
            // For each pending change, the inner loop sets exist to true on each non-matching item
            // and to false and stops at a match. So exist ends true only when the list is
            // non-empty and has no item with that _id. For example, with list [a, b], c→1 queues c
            // for fetching and a→0 removes a. With an empty list, c→1 leaves exist false and
            // nothing is fetched.
            for (Map.Entry<String, Integer> entry : isFavMap.entrySet()) {
                String entryKey = entry.getKey();
                int entryValue = entry.getValue();
                boolean exist = false;


                for (int i = 0, listSize = mCollectedItems.size(); i < listSize; i++) {

                    Item item = mCollectedItems.get(i);
                    if (!StringUtils.equals(item._id, entryKey)) {
                        exist = true;
                        continue;
                    } else {
                        exist = false;
                    }

                    // A match with value 1 needs no action because the item is already listed.
                    switch (entryValue) {
                        //移除
                        case 0:
                            recycleItemToCollectList.add(item);
                            break;
                        //加入
                        case 1:
                            break;

                    }
                    break;

                }
                if (exist && entryValue == 1) {
                    addItemToCollectList.add(entryKey);
                }

            }
            // Cleared before the adapter updates, so the same changes are not applied again on the
            // next onStart.
            isFavMap.clear();
            mCollectionsItemsGridAdapter.recycleItemsToNotify(mCollectedItems, recycleItemToCollectList);

            for (String entryKey : addItemToCollectList) {

                if (!StringUtils.isEmpty(entryKey)) {
                    // Each added _id is fetched separately in the background. The result is added
                    // only if it is non-null and the fragment is still attached when onPostExecute
                    // runs, so fetched items can arrive in any order.
                    new AsyncTask<String, Void, Item>() {

                        @Override
                        protected Item doInBackground(String... params) {
                            Item item = ServerHelper.getItem(params[0], 0);
                            return item;
                        }

                        @Override
                        protected void onPostExecute(Item result) {
                            if (result != null && CollectionsItemsFragment.this != null
                                    && CollectionsItemsFragment.this.isAdded()) {
                                mCollectionsItemsGridAdapter.addItemToNotify(mCollectedItems, result);
                            }
                        }

                    }.execute(entryKey);
                }

            }
        }

    }

    /**
     * Removes one item from the grid on the UI thread, then calls ServerHelper.delFavItem with its
     * _id in the background.
     */
    private class DelFavItemTask extends AsyncTask<Void, Void, Void> {

        private Context context;
        private CollectionsItemsGridAdapter adapter;
        private List<Item> collectList;
        private int position;
        /**
         * Set in onPreExecute, so doInBackground still has the item after it is taken out of the
         * list.
         */
        private Item item;

        DelFavItemTask(Context context,CollectionsItemsGridAdapter adapter,List<Item> collectList,int position) {
            this.context = context;
            this.adapter = adapter;
            this.collectList = collectList;
            this.position = position;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ServerHelper.delFavItem(String.valueOf(item._id));
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Captures the item before recycleItemToNotify below changes the list. onPreExecute
            // runs on the UI thread before doInBackground.
            item = collectList.get(position);
            // The tracked _id comes from the outer mItemPosition and mCollectedItems, read before
            // the row is removed, together with the current time formatted by DateUtil.FORMATTER1.
            TrackHelper.track(context, TaurusTrackEvent._202_在我的收藏删除单件商品,
                    mCollectedItems.get(mItemPosition)._id,
                    DateUtil.FORMATTER1.format(new Date(System.currentTimeMillis())));
            // The row leaves the grid here, before doInBackground makes the server call.
            adapter.recycleItemToNotify(mCollectedItems, position);
        }

    }

    public void setGetTabHostFragmentListener(
            GetTabHostFragmentListener tabHostFragmentListener) {
        this.tabHostFragmentListener = tabHostFragmentListener;
    }

    /**
     * Gives the fragment the tab host whose cache page position is set to 1 after an item is
     * opened.
     */
    public interface GetTabHostFragmentListener {
        CollectionsTabHostFragment getTabhostFragmentWraper();
    }


}
