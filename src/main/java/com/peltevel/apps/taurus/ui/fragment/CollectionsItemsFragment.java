/*
 * Shows the user's favorited items in a grid that loads more pages when pulled up, opens an item's
 * detail screen on tap, and offers deletion on long press. The first page is fetched only once, on
 * the first call to doPageSelectedToRequest. Later pages come from PullUpLoadMoreTask, which sends
 * the seen value of the last response (kept in mFavItems) as its cursor. Both tasks append into
 * mCollectList, the same list instance the grid adapter was built over, and then notify the
 * adapter. Rows are removed either by DelFavItemTask after the user confirms the delete dialog, or
 * by ItemUnfavReceiver on an "item.action.unfav" broadcast; the receiver is registered in onDo and
 * unregistered in onDestroyView.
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

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.adapter.BitmapBaseAdapter;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.adapter.CollectionsItemsGridAdapter;
import com.peltevel.apps.taurus.entity.FavItems;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.ui.ItemActivity;
import com.peltevel.apps.taurus.util.DialogUtil;
import com.peltevel.apps.util.DateUtil;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.view.PullUpLoadListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 收藏商品页面，支持上拉加载更多
 */
public class CollectionsItemsFragment extends BaseFragment implements BitmapBaseAdapter.OnConvertViewItemClickListener, BitmapBaseAdapter.OnConvertViewItemLongClickListener {

    /**
     * Bundle key that carries the long-pressed position from onConvertViewItemLongClick into
     * onCreateDialog.
     */
    private static final String GRIDVIEW_ITME_POSITION = "gridview_item_position";
    private ViewGroup mContentContainer;
    private LinearLayout mFootLayout;
    /**
     * Backing list shared by reference with the grid adapter; the tasks append to it, and the
     * delete task and the receiver remove from it through the adapter, so its contents are exactly
     * what the grid shows after a notify.
     */
    private List<Item> mCollectList;
    /**
     * Last successful page response; its seen value is the cursor the next pull-up request sends.
     */
    private FavItems mFavItems;
    private PullUpLoadListView mPullUpLoadListView;
    private CollectionsItemsGridAdapter mCollectionsItemsGridAdapter;
    private ItemUnfavReceiver mItemUnfavReceiver;
    /**
     * Built on first use and then reused for every later long press; only mItemPosition changes
     * between showings.
     */
    private Dialog mDeleteDialog;
    /**
     * Row the delete dialog currently targets. It is reset each time onCreateDialog runs, so the
     * positive-button listener, created once, deletes the most recently long-pressed row.
     */
    private int mItemPosition;
    /**
     * 该页面是否第一次被选中，只有第一次选中时才请求数据
     */
    private boolean mPageSelectedFirst = true;

    /**
     * 显示没有收藏商品的布局
     */
    private void inflateCollectionsNothing() {
        // The empty-state layout is appended into the same container that holds the grid, so the
        // grid has to be hidden for it to show.
        mPullUpLoadListView.setVisibility(View.GONE);
        LayoutInflater.from(mContext).inflate(R.layout.collections_items_none, mContentContainer);
    }

    public static CollectionsItemsFragment newInstance(){
        return new CollectionsItemsFragment();
    }

    /**
     * 加载数据
     */
    public void doPageSelectedToRequest(){
        // The flag makes repeated page selections trigger only one initial fetch; after that, new
        // data arrives only through pull-up paging.
        if (mPageSelectedFirst){
            mPageSelectedFirst = false;
            new RequestFavItemsTask().execute();
        }
    }

    @Override
    public String getFragmentName() {
        return mContext.getString(R.string.left_menu_name_my_collection);
    }


    @Override
    public void onConvertViewItemClick(AdapterView<?> parent, View convertView, int position) {
        // getRealItem maps the adapter position to its Item, which is passed as a Serializable;
        // request code 1100 tags the result returned to this fragment.
        Intent intent = new Intent();
        intent.setClass(mContext, ItemActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("哪个页面进入单品页面","收藏页面进入单品页面");
        bundle.putSerializable("item", mCollectionsItemsGridAdapter.getRealItem(position));
        bundle.putInt("type", 0);
        bundle.putInt("whichpage_enter_item", 0);
        intent.putExtras(bundle);
        startActivityForResult(intent, 1100);
    }

    @Override
    public boolean onConvertViewItemLongClick(AdapterView<?> parent, View convertView, int position) {
        Bundle bundle = new Bundle();
        // The position travels in a bundle because the dialog is created through the
        // showDialog/onCreateDialog path rather than built here.
        bundle.putInt(GRIDVIEW_ITME_POSITION, position);
        // The layout id doubles as the dialog id that onCreateDialog switches on.
        showDialog(R.layout.collection_delete_dialog, bundle);
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        switch (id) {
            case R.layout.collection_delete_dialog:
                // Read before the null check so that a reused dialog still targets the newly
                // pressed row.
                mItemPosition = bundle.getInt(GRIDVIEW_ITME_POSITION);
                if (mDeleteDialog == null) {
                    View dialogView = LayoutInflater.from(mContext).inflate(R.layout.collection_delete_dialog, null);
                    Button positiveButton = (Button)dialogView.findViewById(R.id.btn_positive);
                    Button negativeButton = (Button)dialogView.findViewById(R.id.btn_negative);

                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDeleteDialog.dismiss();
                            // Hands over the position current at click time; the task removes that
                            // row locally and then posts the deletion to the server.
                            new DelFavItemTask(mContext, mCollectionsItemsGridAdapter, mCollectList, mItemPosition).execute();
                        }
                    });
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDeleteDialog.dismiss();
                        }
                    });

                    mDeleteDialog = DialogUtil.buildCustomViewDialog(mContext, dialogView);
                }
                return mDeleteDialog;
        }
        // Any other dialog id yields no dialog.
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onDo; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
        mContext.unregisterReceiver(mItemUnfavReceiver);
        if (mCollectionsItemsGridAdapter != null) {
            // Frees the adapter's bitmaps along with the view; the null check covers a view torn
            // down before onInitViewAttribute created the adapter.
            mCollectionsItemsGridAdapter.recycleBitmaps();
        }
    }

    @Override
    protected void onDo(Bundle savedInstanceState) {
        super.onDo(savedInstanceState);
        mItemUnfavReceiver = new ItemUnfavReceiver();

        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("item.action.unfav");
        // Registered on mContext, so unfavorite broadcasts sent from elsewhere in the app remove
        // the matching row while this fragment is alive.
        mContext.registerReceiver(mItemUnfavReceiver, intentFilter2);
    }

    @Override
    protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.collections_items, container, false);
        //整个容器
        mContentContainer = (ViewGroup)rootView.findViewById(R.id.contentContainer);
        // The grid layout is inflated into the container, which is why the following findViewById
        // on rootView can find the list.
        inflater.inflate(R.layout.pull_to_refresh_gridview, mContentContainer);
        mPullUpLoadListView = (PullUpLoadListView) rootView.findViewById(R.id.pull_refresh_grid);
        // Inflated without a parent so that it can be passed to addFooterView; the paging tasks
        // toggle its visibility to show loading progress.
        mFootLayout = (LinearLayout)inflater.inflate(R.layout.pull_up_load_foot, null);
        //在这里添加底部视图到PullUpLoadListView中,第一页时隐藏，加载更多时显示
        mPullUpLoadListView.addFooterView(mFootLayout);

        return rootView;
    }

    @Override
    protected void onInitViewAttribute(Bundle savedInstanceState) {
        super.onInitViewAttribute(savedInstanceState);
        //收藏商品
        mCollectList = new ArrayList<>();

        // The adapter receives the same list instance as mCollectList, so changes to that list
        // show up in the grid after notifyDataSetChanged.
        mCollectionsItemsGridAdapter = new CollectionsItemsGridAdapter(mContext, this, mPullUpLoadListView, mCollectList);
        mCollectionsItemsGridAdapter.setOnConvertViewItemClickListener(this);
        mCollectionsItemsGridAdapter.setOnConvertViewItemLongClickListener(this);
        mPullUpLoadListView.setAdapter(mCollectionsItemsGridAdapter);
        //设置上拉加载更多监听器
        mPullUpLoadListView.setOnPullUpLoadListener(new PullUpLoadListView.OnPullUpLoadListener() {
            @Override
            public void onPullUpLoad() {
                // A new task is created for each pull, because an AsyncTask instance can execute
                // only once.
                new PullUpLoadMoreTask().execute();
            }
        });
    }

    /**
     * 向服务器获取商品收藏数据的异步线程
     */
    private class RequestFavItemsTask extends AsyncTask<String, Integer, FavItems> {

        @Override
        protected FavItems doInBackground(String... params) {
            // A null cursor requests the first page.
            FavItems favItems = ServerHelper.getFavItems(null);

            return favItems;
        }


        @Override
        protected void onPostExecute(FavItems favItems) {

            // The footer is hidden whatever the outcome of the request.
            mFootLayout.setVisibility(View.INVISIBLE);

            // A null response, a null array and an empty array are all treated as having no
            // favorites and show the empty-state layout instead of the grid.
            if (favItems != null && favItems.l != null && favItems.l.length > 0) {

                Logger.d("Taurus", "加载收藏商品：" + favItems);

                // Stored so that the next pull-up can send its seen value.
                mFavItems = favItems;
                mCollectList.addAll(Arrays.asList(favItems.l));
                mCollectionsItemsGridAdapter.notifyDataSetChanged();

            } else {
                inflateCollectionsNothing();
            }
        }

    }

    /**
     * 上拉加载更多数据的异步线程
     */
    private class PullUpLoadMoreTask extends AsyncTask<Void, Integer, FavItems> {

        @Override
        protected FavItems doInBackground(Void... params) {

            long startTime = System.currentTimeMillis();
            // The previous response's seen value serves as the page cursor.
            FavItems favItems = ServerHelper.getFavItems(String.valueOf(mFavItems.seen));
            long useTime = System.currentTimeMillis() - startTime;
            // Keeps the footer on screen for at least about one second: a 300 ms request sleeps a
            // further 700 ms, while a 1200 ms request does not sleep at all.
            if(useTime < 1000){//让底部视图显示一点时间
                try {
                    Thread.sleep(1000 - useTime);
                } catch (InterruptedException e) {
                    // 忽略中断
                }
            }
            return favItems;
        }


        @Override
        protected void onPostExecute(FavItems favItems) {
            super.onPostExecute(favItems);

            mFootLayout.setVisibility(View.INVISIBLE);
            // On a null response nothing changes, and mFavItems keeps the old cursor, so the next
            // pull asks for the same page again.
            if (favItems != null) {

                mFavItems = favItems;

                if (favItems.l != null) {
                    mCollectList.addAll(Arrays.asList(favItems.l));
                }

                mCollectionsItemsGridAdapter.notifyDataSetChanged();
                // The flag set next is true once the loaded count reaches the server total; for
                // example, 40 loaded against a total of 40 gives true, and 20 against 40 gives
                // false.
                Logger.i(PullUpLoadMoreTask.class, "" + (favItems.total < 0));
                //根据已加载数量与服务器返回的总数设置加载标志
                mPullUpLoadListView.setCanLoadFlag(mCollectList.size() >= favItems.total);

            }
        }

        @Override
        protected void onPreExecute() {

            // The footer is shown only if it is still attached to the list.
            if (mPullUpLoadListView.getFooterViewsCount() > 0) {
                mFootLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 取消收藏商品后的广播接收器
     */
    private class ItemUnfavReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the unfavorite action is handled; the removed item's id arrives in the
            // "return_key" extra.
            if (intent != null && StringUtils.equals(intent.getAction(), "item.action.unfav")) {
                //从收藏夹中删除
                String id = intent.getStringExtra("return_key");
                Logger.i(ItemUnfavReceiver.class, id);
                // Blank ids are ignored. Otherwise the first item whose _id matches is removed
                // through the adapter and the loop stops at once, so the size captured before the
                // loop is never used after a removal.
                if(StringUtils.isNotBlank(id)){
                    int size = mCollectList.size();
                    for(int index = 0;index < size;index++){
                        Item item = mCollectList.get(index);
                        if (StringUtils.equals(item._id, id)) {
                            mCollectionsItemsGridAdapter.recycleItemToNotify(mCollectList, index);
                            break;
                        }
                    }
                }
            }

        }
    }

    /**
     * 取消收藏时需要通知服务器，属于异步操作
     */
    private class DelFavItemTask extends AsyncTask<Void, Void, Void> {

        /**
         * Receives the context, adapter, list and position at construction; item is filled in by
         * onPreExecute and read by doInBackground.
         */
        private Context context;
        private CollectionsItemsGridAdapter adapter;
        private List<Item> collectList;
        private int position;
        private Item item;

        DelFavItemTask(Context context,CollectionsItemsGridAdapter adapter,List<Item> collectList,int position){
            this.context = context;
            this.adapter = adapter;
            this.collectList = collectList;
            this.position = position;
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Runs after onPreExecute, so item already holds the removed row.
            ServerHelper.delFavItem(String.valueOf(item._id));
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The item is captured before its row is removed, so that its id is still available
            // for the server call and the tracking event.
            item = collectList.get(position);
            // The row disappears from the list and the grid before the server request starts.
            adapter.recycleItemToNotify(mCollectList, position);

            //在删除我的收藏单件商品时统计数据
            TrackHelper.track(context, TaurusTrackEvent._202_在我的收藏删除单件商品, item._id,
                    DateUtil.FORMATTER1.format(new Date(System.currentTimeMillis())));
        }
    }
}
