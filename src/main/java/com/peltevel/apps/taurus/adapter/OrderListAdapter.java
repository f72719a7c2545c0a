/*
 * Binds Order entries into list rows showing the order number, receiver, address, the first
 * product's title and color/size, a whole-yuan price with the discount from the original price, a
 * state label and the order time. For payment type 2 or 3, setStateUI may replace the state code
 * with one from UserIdDataHelper. For unpaid orders it shows a button that fetches payment
 * parameters in a background task and opens Alipay (type 2) or WeChat Pay (type 3). Alipay results
 * reach payHandler, which on success marks the row remembered in clickItemPosition as paid and
 * redraws the list. Thumbnails come from the first product's image but are cached in mBmpMap under
 * the order id.
 */
package com.peltevel.apps.taurus.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltevel.apps.adapter.BmpBaseAdapter;
import com.peltevel.apps.config.Configs;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.load.ILoadOwner;
import com.peltevel.apps.load.ILoadResultHandle;
import com.peltevel.apps.pay.alipay.AlipayManager;
import com.peltevel.apps.pay.alipay.Result;
import com.peltevel.apps.pay.wxpay.WXPayManager;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.AliPaySignOrderInfo;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.entity.Order;
import com.peltevel.apps.taurus.entity.OrderInfo;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.WXPayReq;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.load.BmpLoadResult;
import com.peltevel.apps.taurus.load.BmpLoader;
import com.peltevel.apps.taurus.load.ImageMetadata;
import com.peltevel.apps.taurus.util.UserIdDataHelper;
import com.peltevel.apps.util.MiscUtil;
import com.peltevel.apps.util.ToastUtil;
import com.peltevel.apps.util.graphics.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class OrderListAdapter extends BmpBaseAdapter {

	/**
	 * Formats the order time as year-month-day hour:minute; one instance is shared by every row.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
	/**
	 * Maps status codes 0 to 9 to display labels; setStateUI and payHandler rely on 6 meaning
	 * unpaid and 7 meaning paid. A code outside 0 to 9 gets null from get.
	 */
	private static final Map<Integer, String> orderState = new HashMap<Integer, String>();
	
	static {
		orderState.put(0, "已完成");
		orderState.put(1, "已确认");
		orderState.put(2, "已发货");
		orderState.put(3, "审核中");
		orderState.put(4, "已取消");
		orderState.put(5, "无效订单");
		orderState.put(6, "未支付");
		orderState.put(7, "已支付");
		orderState.put(8, "交易失败");
		orderState.put(9, "已退货");
	}

	private ArrayList<Order> mItemList;
	
	public OrderListAdapter(Context context, ILoadOwner loadOwner, ArrayList<Order> itmeList, ListView listView) {
		super(context, loadOwner, listView);
		mInflater = LayoutInflater.from(context);
		mItemList = itmeList;
	}

	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.orders_query_list_item, null);
			holder = new ViewHolder();
			holder.topLayout = (LinearLayout)convertView.findViewById(R.id.item_top_layout);
			holder.orderImage = (ImageView) convertView.findViewById(R.id.order_image);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.order_item_progressBar);
			holder.orderNumber = (TextView) convertView.findViewById(R.id.order_num);
			holder.orderNumber.getPaint().setFakeBoldText(true);
			holder.orderReceiver = (TextView) convertView.findViewById(R.id.order_receiver);
			holder.orderAddress = (TextView) convertView.findViewById(R.id.order_address);
			holder.orderGoodsName = (TextView) convertView.findViewById(R.id.order_goodsname);
			holder.orderColorAndSize = (TextView) convertView.findViewById(R.id.order_color_and_size);
			holder.orderPrice = (TextView) convertView.findViewById(R.id.order_goodsprice);
			holder.orderPrice.getPaint().setFakeBoldText(true);
			holder.orderOprice = (TextView) convertView.findViewById(R.id.order_goodsOprice);
			holder.orderState = (TextView) convertView.findViewById(R.id.order_state);
			holder.orderDate = (TextView) convertView.findViewById(R.id.order_date);
			holder.goAlipayLayout = (LinearLayout)convertView.findViewById(R.id.item_state_layout).findViewById(R.id.go_alipay_layout);
			holder.orderDashline = (ImageView) convertView.findViewById(R.id.dashline_order);
			holder.orderPayText = (TextView)convertView.findViewById(R.id.item_state_layout).findViewById(R.id.pay_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Order o = (Order) getItem(position);
		OrderInfo oInfo = null;
		if (null != o) {
			oInfo = o.info; 
		}
		Item oItem = null;
		// Only the first product of the order is shown; without products oItem stays null and the
		// title and color/size show empty.
		if (oInfo.p != null && oInfo.p.length>0){
			oItem = oInfo.p[0];
		}
		
		// Builds for example "<color label> Red   |   <size label> L" when both are set, and just
		// "<size label> L" when only the size is set; the separator is added only after a color
		// part.
		String colorAndSizeStr = "";
		if(null != oItem && StringUtils.isNotBlank(oItem.clrNm)){
			colorAndSizeStr = mContext.getString(R.string.item_color) + " "+ oItem.clrNm + "   " ;
		}
		if(null != oItem && StringUtils.isNotBlank(oItem.szNm)){
			colorAndSizeStr = colorAndSizeStr + (StringUtils.isNotBlank(colorAndSizeStr) ? "|   " : "") + mContext.getString(R.string.item_size) + " " + oItem.szNm;
		}
		
		// The top area is made taller (278 scaled) when the color/size line is shown and shorter
		// (242 scaled) when it is hidden; both heights are multiplied by Configs.wScale720.
		ViewGroup.LayoutParams LayoutParentlp = holder.topLayout.getLayoutParams();  
		if(StringUtils.isNotBlank(colorAndSizeStr)){
			holder.orderColorAndSize.setText(colorAndSizeStr);
			LayoutParentlp.height = (int) (278f * Configs.wScale720);
			ViewUtil.setViewVisibility(holder.orderColorAndSize, View.VISIBLE);
		}else{
			LayoutParentlp.height = (int) (242f * Configs.wScale720);
			ViewUtil.setViewVisibility(holder.orderColorAndSize, View.GONE);
		}
		holder.topLayout.setLayoutParams(LayoutParentlp);  
		
		int status = o.status;
		// Pay type 1 shows a fixed text and hides the pay button. Types 2 and 3 let setStateUI
		// decide, and the status it returns, which may differ from o.status, drives the state
		// label below.
		switch (o.payType) {
		case 1:
			holder.orderPayText.setText(mContext.getString(R.string.order_status_text1));
			holder.orderPayText.setVisibility(View.VISIBLE);
			holder.orderPayText.setTextColor(mContext.getResources().getColor(R.color.collections_keyword_date2));
			holder.goAlipayLayout.setVisibility(View.GONE);
			break;
		case 2:
		case 3:
			status = setStateUI(holder.goAlipayLayout,holder.orderPayText, oInfo.oid, status,position, null != oItem ? oItem._id : null, o.payType);
			break;
		}
		holder.orderNumber.setText(String.valueOf(oInfo.oid));
		holder.orderReceiver.setText(o.receiver);
		holder.orderAddress.setText(o.address);
		holder.orderGoodsName.setText(null != oItem ? oItem.title : "");
		// Prices are truncated, not rounded: "199.9" shows "￥199", and with oPrice "259.5" the
		// amount passed to have_discount is 259 - 199 = 60.
		int price = (int) Float.parseFloat(oInfo.price);
		holder.orderPrice.setText("￥" + price);
		if (StringUtils.isNotBlank(oInfo.oPrice)) {
			holder.orderOprice.setVisibility(View.VISIBLE);
			int oPrice = (int) Float.parseFloat(oInfo.oPrice);
			String priceOff = mContext.getString(R.string.have_discount, oPrice - price);
			holder.orderOprice.setText(priceOff);
		} else {
			holder.orderOprice.setVisibility(View.GONE);
		}
		if (StringUtils.isBlank(o.status + "")) {
			holder.orderState.setText(mContext.getString(R.string.order_status_unknown));
		} else {
			holder.orderState.setText(orderState.get(status));
		}
		holder.orderDate.setText(sdf.format(oInfo.time));

		// 加载图片
		holder.orderImage.setTag(oInfo.oid);
		// The image view is tagged with the order id and the progress bar with the id plus a
		// suffix, so the load callback updates this row only while it still shows the same order.
		holder.progressBar.setTag(oInfo.oid + "_loading_bar_tag");
		Bitmap bmp = mBmpMap.get(oInfo.oid);
		if (null != bmp && !bmp.isRecycled()) {
			holder.progressBar.setVisibility(View.GONE);
			holder.orderImage.setImageBitmap(bmp);
		} else {
			holder.progressBar.setVisibility(View.VISIBLE);
			// Clearing the image keeps a recycled row from showing the previous order's picture
			// while the new one loads.
			holder.orderImage.setImageBitmap(null);
			loadBitmap(position, o);
		}

		return convertView;
	}

	@Override
	protected void loadBitmap(int position, Object object) {
		final Order order = (Order) object;
		// An order without products has no image to request.
		if (null == order.info.p || order.info.p.length == 0) {
			return;
		}
		// The image of the first product is requested, but the result is cached under the order
		// id.
		ImageMetadata iconMetaData = ImageMetadata.itemImage(order.info.p[0].img);
		BmpLoader bmpLoader = new BmpLoader();
		bmpLoader.loadBmp(iconMetaData, mLoadOwner, new ILoadResultHandle<BmpLoadResult>() {

			@Override
			public void onResultHandle(BmpLoadResult result) {
				ProgressBar pb = (ProgressBar) mAdapterView.findViewWithTag(order.info.oid + "_loading_bar_tag");
				ViewUtil.setViewVisibility(pb, View.GONE);
				Bitmap bmp = null;
				if (null != result) {
					bmp = result.getBmp();
					mBmpMap.put(order.info.oid, bmp);
				}
				ImageView iv = (ImageView) mAdapterView.findViewWithTag(order.info.oid);
				if (null != iv && null != bmp) {
					iv.setImageBitmap(bmp);
				}
			}
		});
	}

	class ViewHolder {
		LinearLayout topLayout;
		ImageView orderImage;
		ProgressBar progressBar;
		TextView orderNumber;
		TextView orderReceiver;
		TextView orderAddress;
		TextView orderGoodsName;
		TextView orderColorAndSize;
		TextView orderPrice;
		TextView orderOprice;
		TextView orderState;
		TextView orderDate;
		LinearLayout goAlipayLayout;
		ImageView orderDashline;
		TextView orderPayText;
	}
	
	/**
	 * Set when payment parameters arrive, and read by payHandler to know which row to mark as
	 * paid.
	 */
	private int clickItemPosition;//记录支付的item的position
	/**
	 * Decides how a row's pay area looks and returns the status to display. Any status other than
	 * paid (7) is first passed to UserIdDataHelper.getOrderStatus together with the order id.
	 * Unpaid (6) shows the pay layout with a button. Paid shows a paid label. Any other status
	 * hides the button and shows the same text the button would carry for that pay type.
	 */
	private int setStateUI(LinearLayout relativeLayout,TextView paytext,
			final String oid,int status, final int position,final String itemId, final int payType) {
		// 非已支付状态时，通过UserIdDataHelper取订单状态
		if(7 != status){
			status = UserIdDataHelper.getOrderStatus(oid,status);
		}
		switch (status) {
		case 6:
			paytext.setVisibility(View.GONE);
			relativeLayout.setVisibility(View.VISIBLE);
			switch (payType) {
			case 2: // alipay
				((TextView)relativeLayout.findViewById(R.id.text_go_alipay)).setText(mContext.getString(R.string.order_status_text3));
				// The listener is set on every bind because rows are recycled, and it captures
				// this row's oid, position and item id. The sign parameters are fetched off the
				// main thread. Only a non-null reply records the position, opens the Alipay flow
				// with payHandler as its callback and logs a track event.
				relativeLayout.findViewById(R.id.btn_go_alipay).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AsyncTask<String, Void, AliPaySignOrderInfo>() {
							@Override
							protected AliPaySignOrderInfo doInBackground(String... params) {
								// 根据订单号获取支付所需信息
								return ServerHelper.getAlipaySignParam(params[0]);
							}
							
							@Override
							protected void onPostExecute(AliPaySignOrderInfo signInfo) {
								if (null != signInfo) {
									// 根据获取的信息跳出支付界面
									clickItemPosition = position;
									AlipayManager.getInstatnce().pay((Activity)mContext, payHandler, signInfo.requestParam);
									
									TrackHelper.track(mContext, TaurusTrackEvent._216_通过支付宝去付款, MiscUtil.mergeParams(null, itemId, 4));
								}
							}
						}.execute(oid);
					}
				});
				return status;
			case 3: // wxpay
				((TextView)relativeLayout.findViewById(R.id.text_go_alipay)).setText(mContext.getString(R.string.order_status_text4));
				// Same flow for WeChat Pay, except the result is not delivered to payHandler, so
				// this adapter does not update the row itself.
				relativeLayout.findViewById(R.id.btn_go_alipay).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AsyncTask<String, Void, WXPayReq>() {
							@Override
							protected WXPayReq doInBackground(String... params) {
								return ServerHelper.getWXPayReq(params[0]);
							}
							
							@Override
							protected void onPostExecute(WXPayReq wxPayReq) {
								if (wxPayReq != null) {
									// 根据获取的信息跳出支付界面
									clickItemPosition = position;
									WXPayManager.getInstance(mContext).pay(mContext, wxPayReq);
								}
							}
						}.execute(oid);
					}
				});
				return status;
			// Every branch of the inner switch returns, so an unpaid order never falls through
			// into the paid case.
			default:
				return status;
			} 

		case 7:
			paytext.setVisibility(View.VISIBLE);
			paytext.setText(mContext.getString(R.string.order_status_text2));
			paytext.setTextColor(mContext.getResources().getColor(R.color.city_item_bg_color2));
			relativeLayout.setVisibility(View.GONE);
			return status;
		default:	// 其他状态隐藏此布局
			paytext.setVisibility(View.VISIBLE);
			paytext.setText(payType == 2 ? mContext.getString(R.string.order_status_text3) : mContext.getString(R.string.order_status_text4));
			paytext.setTextColor(mContext.getResources().getColor(R.color.collections_keyword_date2));
			relativeLayout.setVisibility(View.GONE);
			return status;
		}
	}
	
	/**
	 * Receives Alipay results as messages on the looper of the thread that created the adapter.
	 */
	@SuppressLint("HandlerLeak")
	private Handler payHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (null == msg) {
				return;
			}
			
			// Pending messages carrying the same object are dropped first, so one result is
			// handled only once.
			if (null != msg.obj) {
				removeCallbacksAndMessages(msg.obj);
			}

			switch (msg.what) {
			case 1:
				if (null == msg.obj || !(msg.obj instanceof Result)) {
					return;
				}
				
				Result result = (Result) msg.obj;
				result.parseResult();
				// "9000" is the Alipay result status treated as success. The row at
				// clickItemPosition is set to 7, and the redraw sends it through setStateUI's paid
				// branch, which skips the UserIdDataHelper lookup.
				if (StringUtils.equals(result.getResultStatusCode(),"9000")) {
					ToastUtil.showToast(mContext, R.string.pay_success, 2000);
					// 更新数据源状态
					mItemList.get(clickItemPosition).status = 7;
					OrderListAdapter.this.notifyDataSetChanged();
				} else {
					ToastUtil.showToast(mContext, R.string.pay_fail, 2000);
				}
				break;
			}
		}
	};

	
}
