/*
 * Shared base for the online order screens. Subclasses bind the protected view fields and op, then
 * call these helpers to show the item, the payment options and the coupon link. mHandler carries
 * two flows. A PayOrder under SHOW_ORDER_DIALOG opens ConfirmOrderDialog and records the order id.
 * A Result under what 1 ends the payment, using that id to update the order status before the
 * activity closes. CouponReceiver, registered from onActivityCreated to onDestroyView, updates the
 * price texts and coupon label when a coupon is chosen.
 */
package com.peltevel.apps.taurus.component.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.load.ILoadResultHandle;
import com.peltevel.apps.pay.alipay.Result;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.ShowWebViewActivity;
import com.peltevel.apps.taurus.dialog.ConfirmOrderDialog;
import com.peltevel.apps.taurus.entity.OrderParameters;
import com.peltevel.apps.taurus.entity.PayOrder;
import com.peltevel.apps.taurus.load.BmpLoadResult;
import com.peltevel.apps.taurus.load.BmpLoader;
import com.peltevel.apps.taurus.load.ImageMetadata;
import com.peltevel.apps.taurus.load.LoadOwnerBF;
import com.peltevel.apps.taurus.payment.PayTypeCallBack;
import com.peltevel.apps.taurus.payment.PaymentStrategy;
import com.peltevel.apps.taurus.util.UserIdDataHelper;
import com.peltevel.apps.taurus.web.JumpTaurus1Url;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.util.ToastUtil;
import com.peltevel.apps.util.graphics.ViewUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 在线下单公共fragment
 * 
 */
public class BaseOrderFragment extends BaseFragment implements PayTypeCallBack{
	protected static final int SHOW_ORDER_DIALOG = 100;
	protected LinearLayout mOrderMsg;
	protected TextView mConfirmOrderBtn;
	protected RelativeLayout mPaymentLayout;
	protected TextView mOrderCoupon;
	protected TextView mPriceTextView;
	protected TextView mOpriceTextView;
	private CouponReceiver mReceiver;
	private String ordId;
	protected OrderParameters op;
	protected String cids;
	private String cidsString;
	/**
	 * The payment type handed to ConfirmOrderDialog. It starts at 1 and is replaced through
	 * handlePayType when PaymentStrategy reports a choice.
	 */
	protected int payType = 1;
	
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg == null) {
				return;
			}
			
			// Any other queued messages using this same object as token are dropped, so the same
			// order or result is not handled twice.
			if (msg.obj != null) {
				removeCallbacksAndMessages(msg.obj);
			}
			
			switch (msg.what) {
				case SHOW_ORDER_DIALOG:
					// The confirm button is enabled again whatever the outcome, so the user can
					// retry after a failure toast.
					if (mConfirmOrderBtn != null) {
						mConfirmOrderBtn.setEnabled(true);
					}

					if (op == null || msg.obj == null || !(msg.obj instanceof PayOrder)) {
						ToastUtil.showToast(mContext, R.string.confirm_order_fail, 1);
						break;
					}
					
					PayOrder payOrder = (PayOrder) msg.obj;
					if(payOrder.order == null){
						ToastUtil.showToast(mContext, R.string.confirm_order_fail, 1);
						break;
					}
					// An order that came back but is not successful is shown as out of stock, not
					// as a general failure.
					if (!payOrder.order.is_success) {
						ToastUtil.showToast(mContext, R.string.out_of_stock_, 1);
						break;
					}
					
					// Kept for the payment result in case 1, which marks this order through
					// UserIdDataHelper.
					ordId = payOrder.order.oid;
					// Here "this" is the handler itself, which goes to the dialog along with the
					// item data, pay type and payment requests.
					new ConfirmOrderDialog(mContext, this, op.itemId, op.查看商品入口代码, op.不同页面进入单品详情页带的参数, payType, payOrder.signOrderInfo, payOrder.wxPayReq).showDialog(payOrder.order);
					break;
				case 1:
					if (msg.obj != null && msg.obj instanceof Result) {
				        Result result = (Result)msg.obj;  
				        result.parseResult();
				        // Only the status code "9000" counts as paid; any other code shows the
				        // failure toast. Either way, the check-order broadcast is sent and the
				        // activity finishes.
				        if (StringUtils.equals(result.getResultStatusCode(), "9000")) {
				        	UserIdDataHelper.updateOrderStatus(ordId);
				            ToastUtil.showToast(mContext, R.string.pay_success, 1);
				        } else {
				            ToastUtil.showToast(mContext, R.string.pay_fail, 1);
				        }
				        mContext.sendBroadcast(new Intent("com.peltevel.apps.taurus.check.order.action"));
				        mContext.finish();
					}
					break;
				default:
					break;
			}
		} 
	};
	
	/**
	 * 调整不同支付方式下UI显示
	 */
	protected void adjustUIByPayMethod() {
		// Does nothing until the payment layout, op and its pay types are all set. PaymentStrategy
		// builds the options and reports the choice back through handlePayType.
		if(mPaymentLayout != null && op != null && op.payTypes != null){
			PaymentStrategy.execute(mContext, mPaymentLayout, op.payTypes, this);
		}
	}

	@Override
	public void handlePayType(int payType) {
		this.payType = payType;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mReceiver = new CouponReceiver();
		// Registered here and unregistered in onDestroyView, so the receiver lives only as long as
		// the view.
		mContext.registerReceiver(mReceiver, new IntentFilter("com.peltevel.apps.taurus.coupon.action"));
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mContext.unregisterReceiver(mReceiver);
	}
	
	/**
	 * 设置确认按钮是否显示且可点击
	 */
	protected void setConfirmOrderLayoutHideOrShow(boolean flag, View.OnClickListener listener){
		// Disabling keeps the old listener, but a disabled view gets no clicks. Enabling installs
		// the given listener and the active background.
		if(mConfirmOrderBtn != null){
			if(flag){
				mConfirmOrderBtn.setEnabled(true);
				mConfirmOrderBtn.setBackgroundResource(R.drawable.style_commit_btn_selector);
				mConfirmOrderBtn.setOnClickListener(listener);
			}else{
				mConfirmOrderBtn.setEnabled(false);
				mConfirmOrderBtn.setBackgroundResource(R.drawable.personal_login_out_btn_selector);
			}
		}
	}
	
	protected void setCouponLayoutClickListener(final boolean isWriteAddressPage){
		// If a coupon was applied earlier, its label is restored on the view.
		if (StringUtils.isNotBlank(cidsString)) {
			setCouponTextViewStyle();
		}
		
		if(mOrderCoupon != null){
			mOrderCoupon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, ShowWebViewActivity.class);
					Bundle bundle = new Bundle();
					// The coupon page URL gets the item id appended, or an empty iid when op is
					// null. The entry code is 12 when called from the address page and 11
					// otherwise.
					String jumpToUrl = new JumpTaurus1Url(null, "/m/taurus/order_coupon.html", null, true).obtainPackagedJumpUrl() + "&iid=" + (op != null ? op.itemId : "");
					bundle.putString("显示Webview页面的url", jumpToUrl);
					bundle.putString("显示Webview页面的title", getString(R.string.order_coupon));
					if (isWriteAddressPage) {
						bundle.putInt("参数名_查看网页入口代码", 12);
					} else {
						bundle.putInt("参数名_查看网页入口代码", 11);
					}
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}
	}
	
	protected void setCouponTextViewStyle() {
		if (mOrderCoupon != null) {
			if (!StringUtils.isNotBlank(cidsString)) {
				return;
			}
			// The first four characters get one color and the rest another, so cidsString needs at
			// least four characters. The text is cleared before appending, so repeated calls do
			// not stack labels.
			SpannableString sp = new SpannableString(cidsString);
			sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.city_item_bg_color2)), 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.notes_color3)), 4, sp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			mOrderCoupon.setText(null);
			mOrderCoupon.append(sp);
		}
	}
	
	/**
	 * 显示订单信息
	 */
	protected void showOrderMessage(OrderParameters op){
		if(mOrderMsg != null){
			//品牌名称
			TextView brand_name = (TextView) mOrderMsg.findViewById(R.id.brand_name);
			brand_name.setText(op != null ? op.brand : "");
			brand_name.getPaint().setFakeBoldText(true);
			//商品名称
			TextView brand_details = (TextView)  mOrderMsg.findViewById(R.id.brand_details);
			brand_details.setText(op != null ? op.title : "");
			//商品价格
			int price  = (int)Math.floor(NumberUtils.toDouble(StringUtils.replace(op != null ? op.price : "","￥", "")));
			((TextView)  mOrderMsg.findViewById(R.id.brand_price)).setText("￥" + price);
			String sizeAndSize = "";
			if(op != null){
				if(StringUtils.isNotBlank(op.clrNm)){
					sizeAndSize = getString(R.string.item_color) + " " + op.clrNm + "   ";
				}
				
				if(StringUtils.isNotBlank(op.szNm)){
					sizeAndSize += getString(R.string.item_size) + " " + op.szNm; 
				}
			}
			TextView colorAndSize_textView = (TextView)  mOrderMsg.findViewById(R.id.order_color_and_size);
			// The color/size line is hidden when neither name is set. With only a size, it shows
			// just the size part.
			if(StringUtils.isNotBlank(sizeAndSize)){
				colorAndSize_textView.setText(sizeAndSize);
				ViewUtil.setViewVisibility(colorAndSize_textView, View.VISIBLE);
			}else{
				ViewUtil.setViewVisibility(colorAndSize_textView, View.GONE);
			}
			// mPriceTextView is used without a null check, so subclasses must bind it whenever
			// they bind mOrderMsg.
			mPriceTextView.setText("￥" + price);
			//商品图片
			if(op != null && StringUtils.isNotBlank(op.img)){
				// The item image loads asynchronously, tied to this fragment through LoadOwnerBF,
				// and is set only if a bitmap arrives.
				new BmpLoader().loadBmp(ImageMetadata.itemImage(op.img), new LoadOwnerBF(this), new ILoadResultHandle<BmpLoadResult>() {
		            @Override
		            public void onResultHandle(BmpLoadResult result) {
		            	if(result != null){
			            	Bitmap bmp = result.getBmp();
			            	if(bmp != null) {
			            		ViewUtil.setImage((ImageView) mOrderMsg.findViewById(R.id.confirm_order_img) , bmp);
			            	}
		            	}
		            }
		        });
			}
		}
	}
	
	/**
	 * Handles the coupon action broadcast. It takes the cids, msg, price and oPrice extras and
	 * refreshes the price, discount and coupon texts.
	 */
	class CouponReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			
			String receiverAction = "com.peltevel.apps.taurus.coupon.action";
			String action = intent.getAction();
			if (StringUtils.equals(action, receiverAction)) {
				cids = intent.getStringExtra("cids");
				String msg = intent.getStringExtra("msg");
				String price = StringUtils.trim(intent.getStringExtra("price"));
				String oPrice = StringUtils.trim(intent.getStringExtra("oPrice"));
				
				// Unlike showOrderMessage, this uses Double.parseDouble, so both price extras must
				// be present and numeric. For example, price "￥99.5" and oPrice "￥120" give 99 and
				// 120, and the discount text gets 21.
				int intPrice = (int)Math.floor(Double.parseDouble(StringUtils.replace(price,"￥", "")));
				int intOPrice = (int)Math.floor(Double.parseDouble(StringUtils.replace(oPrice,"￥", "")));
				
				if (mPriceTextView != null) {
					mPriceTextView.setText("￥" + price);
				}
				
				String discountPrice = getString(R.string.have_discount, intOPrice - intPrice);
				
				if (mOpriceTextView != null) {
					mOpriceTextView.setText(discountPrice);
				}
				// Stored so setCouponLayoutClickListener and setCouponTextViewStyle can show the
				// label again later.
				cidsString = getString(R.string.have_used, cids);
				setCouponTextViewStyle();
				Logger.d("test", "cids = " + cidsString + "\nmsg = " + msg + "\n price = " + price + "\n oPrice = " + oPrice);
			}
		}
	}
}
