/*
 * Shows the user's orders in a list that loads more pages on pull-up. The list has a
 * customer-service header, with a phone number and service-time lines, and a loading footer.
 * OrderListTask fetches one page and also asks the server for item states, which it copies into
 * each order's first product before the UI thread appends the orders. The page field is shared by
 * the initial load, the pull-up listener, the reload in onResume and the failure rollback in
 * onPostExecute. A registered receiver only sets a flag, and the next onResume clears the list and
 * reloads from page 0.
 */
package com.peltevel.apps.taurus.component.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.entity.TrackEvent;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.adapter.OrderListAdapter;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.activity.ItemWebActivity;
import com.peltevel.apps.taurus.entity.ItemPayType;
import com.peltevel.apps.taurus.entity.ItemStates;
import com.peltevel.apps.taurus.entity.Order;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.TrackPages;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.load.LoadOwnerBF;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.util.graphics.GetWidgetHeightAndWidthUtil;
import com.peltevel.apps.util.graphics.ViewUtil;
import com.peltevel.apps.view.PullUpLoadListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OrdersQueryFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ViewGroup          mOrderView;
	private View               mListViewHead;
	private View               mListViewFoot;
	private View               mListViewNoOrder;
	private PullUpLoadListView mOrderListView;
	private ImageView          mBtn_back;
	private TextView           mTitleName;
	private LinearLayout       mServiewPhoneLayout;
	private LinearLayout       mServiceTimeLayout;
	private TextView           mServiceMsg;
	private TextView           mServicePhone;

	private OrderListAdapter   orderAdapter;
	private List<Order>        orderList;
	/**
	 * Number of the most recently requested page; it starts at 0 for each new view.
	 */
	private int                page;

	private UpdateOrderReceiver mReceiver = null;
	/**
	 * Set by UpdateOrderReceiver and cleared by the next onResume, which does the actual reload.
	 */
	private boolean            mUpdateOrderFlag = false;

	private String             telNumber;

	/**
	 * Adds one centered TextView per string to the service-time layout, stacked vertically. Each
	 * view is as wide as the width measured for mServiceMsg, and all of them share one
	 * LayoutParams object. The views are appended to any children already there, so each call adds
	 * a further set of lines.
	 */
	public void creatTextView(String[] str) {
		mServiceTimeLayout.setOrientation(LinearLayout.VERTICAL);
		int width = GetWidgetHeightAndWidthUtil.getWidgetWidth(mServiceMsg);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;

		for (int i = 0; i < str.length; i++) {
			TextView tv = new TextView(mContext);
			tv.setText(str[i]);
			tv.setTextColor(mContext.getResources().getColor(R.color.notes_color3));
			// The single-argument setTextSize takes scaled pixels, so this is 15sp.
			tv.setTextSize(15);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 0, 0, 3);
			tv.setLayoutParams(params);
			mServiceTimeLayout.addView(tv);
		}
	}

	@Override
	public String getFragmentName() {
		return mContext.getString(R.string.left_menu_name_orders_query);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				((HomePageActivity) mContext).toggleLeftView();
				TrackHelper.track(mContext, TaurusTrackEvent._02_点击菜单按钮,
								Pages.我的订单页面);
				break;
			case R.id.layout_service_tel:
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call. telNumber is set in onInitViewAttribute.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri
								.parse("tel:" + telNumber)));
				TrackHelper.track(mContext,
								TaurusTrackEvent._68_在订单列表页面拨打客服电话);
				break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (orderAdapter != null) {
			//回收图片资源。
			orderAdapter.recycleBitmaps();
		}
		// Pairs with the registration at the end of onInitViewAttribute, so the receiver lives
		// only as long as the view does.
		mContext.unregisterReceiver(mReceiver);
	}

	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mOrderView = (ViewGroup) inflater.inflate(R.layout.orders_query, container, false);
		mBtn_back = (ImageView) mOrderView.findViewById(R.id.title_back);
		mTitleName = (TextView) mOrderView.findViewById(R.id.title_name);
		mOrderListView = (PullUpLoadListView) mOrderView.findViewById(R.id.orders_list);

		mListViewHead = LayoutInflater.from(mContext).inflate(
						R.layout.orders_query_list_head, null);
		mListViewFoot = LayoutInflater.from(mContext).inflate(
						R.layout.orders_query_list_foot, null);
		mListViewNoOrder = LayoutInflater.from(mContext).inflate(
						R.layout.orders_query_nothing, null);
		mServiewPhoneLayout = (LinearLayout) mListViewHead.findViewById(R.id.layout_service_tel);
		mServiceTimeLayout = (LinearLayout) mListViewHead.findViewById(R.id.service_time_layout);
		mServiceMsg = (TextView) mListViewHead.findViewById(R.id.question_tel);
		// Called after mServiceMsg and mServiceTimeLayout are looked up, because creatTextView
		// reads both.
		creatTextView(AppIdDataHelper.getServiceMemo());
		mServicePhone = (TextView) mListViewHead.findViewById(R.id.service_tel);
		mServicePhone.getPaint().setFakeBoldText(true);

		// Each new view starts from page 0 with an empty list. The adapter wraps this same list,
		// so later appends show after notifyDataSetChanged.
		page = 0;
		orderList = new ArrayList<Order>();
		orderAdapter = new OrderListAdapter(
						mContext,
						new LoadOwnerBF(this),
						(ArrayList<Order>) orderList,
						mOrderListView);
		return mOrderView;
	}

	@Override
	protected void onInitViewAttribute(Bundle savedInstanceState) {
		telNumber = AppIdDataHelper.getServiceTel();
		mTitleName.setText(mContext.getString(R.string.left_menu_name_orders_query));
		mBtn_back.setOnClickListener(this);
		mServicePhone.setText(telNumber);
		
		mServiewPhoneLayout.setOnClickListener(this);
		// Header and footer are added before setAdapter, so the list is built with them in place.
		mOrderListView.addHeaderView(mListViewHead);
		mOrderListView.addFooterView(mListViewFoot);
		mOrderListView.setAdapter(orderAdapter);
		mOrderListView.setOnItemClickListener(this);
		
		// Loads page 0 when the view is set up; later pages come only from pull-up.
		new OrderListTask().execute(page);
		mOrderListView.setOnPullUpLoadListener(new PullUpLoadListView.OnPullUpLoadListener() {
			@Override
			public void onPullUpLoad() {
				// page is advanced before the fetch; if the fetch returns null, onPostExecute
				// steps it back so the same page is asked for again.
				page++;
				new OrderListTask().execute(page);
			}
		});

		// 实例化广播接收器
		IntentFilter filter = new IntentFilter();
		// Must match the action string that UpdateOrderReceiver compares against.
		filter.addAction("update.order.action");
		mReceiver = new UpdateOrderReceiver();
		mContext.registerReceiver(mReceiver, filter);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		if (orderList == null || orderList.size() == 0)
			return;

		// Subtracts the header; the upper bound rejects footer positions, which lie past the last
		// order.
		int p = pos - mOrderListView.getHeaderViewsCount();
		if (p < 0 || p >= orderList.size())
			return;
		Order order = orderList.get(p);

		Intent intent = new Intent();
		intent.setClass(mContext, ItemWebActivity.class);
		Bundle mBundle = new Bundle();
		// Passes the first product's id and two fixed integers, 0 and 4, under fixed string keys.
		mBundle.putString("\u53c2\u6570\u540d_\u5546\u54c1id",
						order.info.p[0]._id);
		mBundle.putInt("\u53c2\u6570\u540d_\u5546\u54c1\u9875\u9762\u5c55\u73b0\u6a21\u5f0f",
						0);
		// 查看商品的入口代码
		mBundle.putInt("\u53c2\u6570\u540d_\u67e5\u770b\u5546\u54c1\u5165\u53e3\u4ee3\u7801",
						4);
		intent.putExtras(mBundle);
		startActivity(intent);
		TrackHelper.track(mContext,
						TaurusTrackEvent._70_在订单列表页面点击查看商品,
						order.info.p[0]._id);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mUpdateOrderFlag) {
			mUpdateOrderFlag = false;
			// 收到订单更新消息，清空显示数据，更新订单列表数据
			if (orderList != null && orderList.size() > 0) {
				orderList.clear();
				if (orderAdapter != null) {
					orderAdapter.notifyDataSetChanged();
					// Bitmaps are recycled after the adapter has been told the list is empty.
					orderAdapter.recycleBitmaps();
					// 加载第一页数据
					page = 0;
					// Shows the loading footer again, since an earlier page may have hidden it.
					ViewUtil.setViewVisibility(mListViewFoot, View.VISIBLE);
					new OrderListTask().execute(page);
				}
			}
		}
		TrackHelper.track(mContext,
						TrackEvent._999_页面跳转,
						TrackPages._21401_我的订单页面);
		((HomePageActivity) mContext).setWhichPage(8);
	}

	class UpdateOrderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
							&& StringUtils.equals(intent.getAction(),
											"update.order.action")) {
				// Only records the update; clearing and reloading wait for onResume, when the
				// fragment is visible again.
				mUpdateOrderFlag = true;
			}
		}
	}

	/**
	 * 查看订单列表异步任务
	 */
	class OrderListTask extends AsyncTask<Integer, Void, Order[]> {
		/**
		 * The page this task asked for, compared with the current page when the result arrives.
		 */
		private int mPage;

		@Override
		protected Order[] doInBackground(Integer... params) {
			mPage = params[0];
			// A null result means the request failed; it is passed unchanged to onPostExecute.
			Order[] returnOrders = ServerHelper.listOrders(params[0]);
			if (returnOrders != null) {
				// 获取订单列表商品id列表 
				String[] itemIdList = new String[returnOrders.length];
				int i = 0;
				for (Order order : returnOrders) {
					itemIdList[i] = order.info.p[0]._id;
					i++;
				}
				ItemStates itemStatesForAll = ServerHelper.getItemStates(itemIdList);
				// If the states or either map are missing, the orders are returned without canBuy
				// or payType being set.
				if (itemStatesForAll != null && itemStatesForAll.canBuyMap != null
								&& itemStatesForAll.payTypeMap != null) {
					for (Order order : returnOrders) {
						// 设置是否能购买状态
						Integer canBUyState = itemStatesForAll.canBuyMap.get(order.info.p[0]._id);
						// An id missing from canBuyMap gets -1. For example, an order whose
						// product id has no entry shows canBuy -1.
						order.info.p[0].canBuy = (canBUyState != null ? canBUyState 
										: -1);
						// 设置支付方式
						ItemPayType payType = itemStatesForAll.payTypeMap.get(order.info.p[0]._id);
						order.info.p[0].payType = payType;
					}
				}
			}
			return returnOrders;
		}

		@Override
		protected void onPostExecute(Order[] orders) {
			// 请求失败时没有订单数据
			if (orders == null) {
				// For example, a pull-up moves page to 2 and that fetch fails, so page goes back
				// to 1 and the next pull-up asks for 2 again. If page has moved on since, or the
				// failed fetch was page 0, nothing changes.
				if (mPage > 0 && mPage == page) {
					page--;
				}
				return;
			}
			if (mPage == 0 && orders.length == 0) {
				// An empty first page swaps the loading footer for the no-orders view.
				mOrderListView.removeFooterView(mListViewFoot);
				mOrderListView.addFooterView(mListViewNoOrder);
				// 显示无订单页面
			} else {
				mListViewFoot.setVisibility(View.GONE);
				for (int i = 0; i < orders.length; i++) {
					// New orders are appended after the earlier pages.
					orderList.add(orders[i]);
				}
				mOrderListView.setCanLoadFlag(false);
				orderAdapter.notifyDataSetChanged();
				mListViewFoot.setVisibility(View.GONE);
				// 如果是接口最后一页则去除footer
				if (orders.length < 5) {
					// A page of fewer than 5 orders is taken as the last one; for example, 3
					// orders calls setCanLoadFlag(true) and removes the loading footer.
					mOrderListView.setCanLoadFlag(true);
					mOrderListView.removeFooterView(mListViewFoot);
				}
			}
		}
	}
}
