/*
 * Lists the user's orders page by page in a pull-up-to-load list, under a header that shows a
 * service phone number which opens the dialer. onInitView builds the views and an adapter over an
 * empty order list. onInitViewAttribute wires the listeners and loads page 0, and each pull-up
 * load requests the next page through OrderListTask. Each page is appended to orderList, and
 * GetItemStatesTask then fetches a buy state for every order's first product, writes it into the
 * orders and refreshes the adapter. Tapping a row opens ItemActivity for that order's first
 * product.
 */
package com.peltevel.apps.taurus.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.adapter.OrderListAdapter;
import com.peltevel.apps.taurus.entity.ItemStates;
import com.peltevel.apps.taurus.entity.Order;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.ui.HomePageActivity;
import com.peltevel.apps.taurus.ui.ItemActivity;
import com.peltevel.apps.taurus.util.DataHelper;
import com.peltevel.apps.view.PullUpLoadListView;

import java.util.ArrayList;
import java.util.List;

public class OrdersQueryFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ViewGroup mOrderView;
	private PullUpLoadListView mOrderListView;
	private OrderListAdapter orderAdapter;
	
	private ImageView mBtn_back;
	private TextView mTitleName;
	
	/**
	 * The header carries the service phone row. The footer is shown while loading and is hidden or
	 * removed once results arrive. The no-order view replaces the footer when the first page comes
	 * back empty.
	 */
	private View mListViewHead;
	private View mListViewFoot;
	private View mListViewNoOrder;
	
	/**
	 * Zero-based page index sent to ServerHelper.listOrders; reset to 0 whenever the view is
	 * rebuilt.
	 */
	private int page;
	/**
	 * Handed to the adapter at creation; OrderListTask appends each page here and
	 * GetItemStatesTask notifies the adapter afterwards.
	 */
	private List<Order> orderList;
	private LinearLayout mServiewPhoneLayout;
	private TextView mServicePhone;
	private String telNumber;
	
	/**
	 * Static, so it is shared by every instance; doInBackground sets it and onPostExecute reads
	 * it.
	 */
	private static boolean isFirstPage = false;
	
	@Override
	public String getFragmentName() {
		return mContext.getString(R.string.left_menu_name_orders_query);
	}

	@Override
	public void onClick(View v) {
		// The back icon casts mContext to HomePageActivity, so this fragment must be hosted there.
		switch (v.getId()) {
		case R.id.title_back:
			((HomePageActivity)mContext).toggleLeftView();
			TrackHelper.track(mContext, TaurusTrackEvent._02_点击菜单按钮 , Pages.我的订单页面);
		  break;
		case R.id.layout_service_tel:
			// ACTION_DIAL only opens the dialer with telNumber filled in and places no call;
			// telNumber is set in onInitViewAttribute, before this listener is attached.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ telNumber));
			startActivity(intent);
			TrackHelper.track(mContext, TaurusTrackEvent._68_在订单列表页面拨打客服电话);
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// The adapter is null only if onInitView never ran.
		if(orderAdapter!=null){
			orderAdapter.recycleBitmaps();
		}
	}
	
	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mOrderView = (ViewGroup) inflater.inflate(R.layout.orders_query, container, false);
		mBtn_back = (ImageView) mOrderView.findViewById(R.id.title_back);
		mTitleName = (TextView) mOrderView.findViewById(R.id.title_name);
		mOrderListView = (PullUpLoadListView) mOrderView.findViewById(R.id.orders_list);
		// Inflated without a parent because these become list header and footer rows in
		// onInitViewAttribute.
		mListViewHead = LayoutInflater.from(mContext).inflate(R.layout.orders_query_list_head, null);
	    mListViewFoot = LayoutInflater.from(mContext).inflate(R.layout.orders_query_list_foot, null);
		mListViewNoOrder = LayoutInflater.from(mContext).inflate(R.layout.orders_query_nothing, null);
		mServiewPhoneLayout = (LinearLayout) mListViewHead.findViewById(R.id.layout_service_tel);
		mServicePhone = (TextView) mListViewHead.findViewById(R.id.service_tel);
		mServicePhone.getPaint().setFakeBoldText(true);
		//订单信息分页初始化信息
		page = 0;
		orderList = new ArrayList<Order>();
		orderAdapter = new OrderListAdapter(mContext, this, (ArrayList<Order>) orderList, mOrderListView);
		return mOrderView;
	}

	@Override
	protected void onInitViewAttribute(Bundle savedInstanceState) {
		
		telNumber = DataHelper.getServiceTel();
		
		// 设置界面显示文本
		mTitleName.setText(mContext.getString(R.string.left_menu_name_orders_query));
		
		mBtn_back.setOnClickListener(this);
		mServicePhone.setText(telNumber);
		mServiewPhoneLayout.setOnClickListener(this);
		
		// Header and footer are added before setAdapter, which older ListView versions require.
		mOrderListView.addHeaderView(mListViewHead);
		mOrderListView.addFooterView(mListViewFoot);
		// 设置订单列表
		mOrderListView.setAdapter(orderAdapter);
		// 设置列表监听器
		mOrderListView.setOnItemClickListener(this);
		// 加载数据
		new OrderListTask().execute(page);
		// 上拉时加载下一页
		mOrderListView.setOnPullUpLoadListener(new PullUpLoadListView.OnPullUpLoadListener() {
			@Override
			public void onPullUpLoad() {
				// Pre-increment, so the first pull-up requests page 1, the next page 2, and so on.
				new OrderListTask().execute(++page);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Ignores taps while nothing has loaded, for example on the header or footer row.
		if (orderList == null || orderList.size()==0) {
			return;
		}

		// Row positions count the header. With one header, position 1 maps to index 0. A header
		// tap gives -1 and a footer tap gives orderList.size(), and both are rejected below.
		int index = position - mOrderListView.getHeaderViewsCount();	//每一行数据所在的索引需要减去头部行数
		if (index < 0 || index >= orderList.size()) {
			return;
		}
		Order order = orderList.get(index);
		
		//页面的跳转
		Intent intent = new Intent();
		intent.setClass(mContext, ItemActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("哪个页面进入单品页面", "订单列表单品页面");
		// Only the order's first product, p[0], is shown; the same object later receives canBuy
		// from GetItemStatesTask.
		bundle.putSerializable("item", order.info.p[0]);
		
		bundle.putInt("type", 0);
		bundle.putInt("whichpage_enter_item", 4);   //4代表是从订单列表的单品页
		intent.putExtras(bundle);
		this.startActivityForResult(intent, 300);
		
		TrackHelper.track(mContext, TaurusTrackEvent._70_在订单列表页面点击查看商品, order.info.p[0]._id);
	}

	/**
	 * Takes a single page index and returns that page's orders.
	 */
	class OrderListTask extends AsyncTask<Integer, Void, Order[]> {

		@Override
		protected Order[] doInBackground(Integer... params) {
		    // Runs on the worker thread, so the flag is written before onPostExecute reads it on
		    // the UI thread.
		    isFirstPage = params[0]==0;
			return ServerHelper.listOrders(params[0]);
		}

		@Override
		protected void onPostExecute(Order[] result) {
			// An empty page 0 means the user has no orders, so the loading footer is swapped for
			// the no-order view.
			if (isFirstPage && result.length==0) {
				mOrderListView.removeFooterView(mListViewFoot);
				mOrderListView.addFooterView(mListViewNoOrder);
			}else {
				mListViewFoot.setVisibility(View.GONE);
				for(int i=0;i<result.length;i++){
					orderList.add(result[i]);
				}
				// The item states are fetched for the whole accumulated list, not only this page.
				mOrderListView.setCanLoadFlag(false);
				new GetItemStatesTask(orderList).execute();
				// Fewer than five results are taken as the last page: the flag is set back to true
				// and the footer is dropped. For example, a page of 3 ends here, while a page of 5
				// leaves the flag false.
				if(result.length<5){
					mOrderListView.setCanLoadFlag(true);
					mOrderListView.removeFooterView(mListViewFoot);
				}
			}
		}
		
	}
	
	/**
	 * Fetches buy states for a fixed set of orders and writes them back into those same Order
	 * objects.
	 */
	class GetItemStatesTask extends AsyncTask<Object, Integer, ItemStates>{

		private List<Order> orderList;
		private String[] orderIds;
		
		/**
		 * Snapshots the ids on the UI thread at construction, so orders added later are not
		 * included in this request.
		 */
		public GetItemStatesTask(List<Order> orderList){
			this.orderList= orderList;
			this.orderIds = new String[orderList.size()];
			int orderListSize= orderList.size();
			for(int i=0;i<orderListSize;i++){
				// orderIds[i] is the first product id of order i, so the array follows list order.
				this.orderIds[i] = this.orderList.get(i).info.p[0]._id;
			}
		}
		
		@Override
		protected ItemStates doInBackground(Object... params) {
			return ServerHelper.getItemStates(orderIds);
		}
		
		@Override
		protected void onPostExecute(ItemStates result) {
			super.onPostExecute(result);
			// A null result or a null map leaves every canBuy value and the footer unchanged.
			if(result!=null && result.canBuyMap!=null){
				for(Order order: orderList){
					Integer canBuy = result.canBuyMap.get(order.info.p[0]._id);
					// A product missing from the map gets -1.
					order.info.p[0].canBuy = canBuy!=null? canBuy.intValue(): -1;
				}
				// Runs only after every order's canBuy is written, so the rows redraw with their
				// new states.
				orderAdapter.notifyDataSetChanged();
				mListViewFoot.setVisibility(View.GONE);
			}
		}
		
	}
	
}
