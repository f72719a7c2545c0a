/*
 * Shows the order-placed confirmation as a non-cancelable dialog that displays the first ordered
 * item's brand, title, colour and size, the order price and number, and an image loaded
 * asynchronously. The constructor only stores the payment data, showDialog builds and shows the
 * view, and onClick then handles its two buttons using the stored payType. The "check order"
 * button broadcasts an action, closes the dialog and finishes the hosting activity. The other
 * button either leaves the screen or starts an Alipay or WeChat Pay payment, depending on payType.
 */
package com.peltevel.apps.taurus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevel.apps.config.Configs;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.load.ILoadResultHandle;
import com.peltevel.apps.pay.alipay.AlipayManager;
import com.peltevel.apps.pay.wxpay.WXPayManager;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.ConfirmOrderActivity;
import com.peltevel.apps.taurus.entity.AliPaySignOrderInfo;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.entity.Order;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.WXPayReq;
import com.peltevel.apps.taurus.load.BmpLoadResult;
import com.peltevel.apps.taurus.load.BmpLoader;
import com.peltevel.apps.taurus.load.ImageMetadata;
import com.peltevel.apps.taurus.load.LoadOwnerAct;
import com.peltevel.apps.util.DialogUtil;
import com.peltevel.apps.util.MiscUtil;
import com.peltevel.apps.util.graphics.ViewUtil;

import org.apache.commons.lang3.StringUtils;

public class ConfirmOrderDialog implements View.OnClickListener {

	private Activity mContext;
	private Dialog dialog;
	private AliPaySignOrderInfo signOrderInfo;
	private WXPayReq wxPayReq;
	private String itemId;
	private String param;
	/**
	 * 1 makes btn_go close the screen, 2 pays through Alipay with signOrderInfo, 4 through WeChat
	 * Pay with wxPayReq; any other value makes btn_go do nothing.
	 */
	private int payType;
	// 查看商品入口代码
	private int 查看商品入口代码 = 0;
	private Button btnCheckOrder;
	private Button btnGo;
	private Handler handler;
	
	
	public ConfirmOrderDialog(Activity activity, Handler handler, String itemId, int entryCode,String param,
			int payType, AliPaySignOrderInfo signOrderInfo, WXPayReq wxPayReq) {
		this.mContext = activity;
		this.handler = handler;
		this.itemId = itemId;
		this.查看商品入口代码 = entryCode;
		this.param = param;
		this.payType = payType;
		this.signOrderInfo = signOrderInfo;
		this.wxPayReq = wxPayReq;
		
	}

	/**
	 * Returns null until showDialog has run past its null checks and built the dialog.
	 */
	public Dialog getDialog() {
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_order:
			// The broadcast goes out before the activity finishes, and the tracking call still
			// uses the finishing activity as its context; mContext must be a ConfirmOrderActivity
			// or the cast throws ClassCastException.
			Intent intent = new Intent("com.peltevel.apps.taurus.check.order.action");
			mContext.sendBroadcast(intent);
			dialog.dismiss();
			((ConfirmOrderActivity) mContext).finish();

			TrackHelper.track(mContext, TaurusTrackEvent._66_在下单成功页面点击查看订单,
					itemId);
			break;
		case R.id.btn_go:
			switch (payType) {
			case 1:
				dialog.dismiss();
				mContext.finish();
				TrackHelper.track(mContext, TaurusTrackEvent._215_在下单成功页面点击继续购物,
						itemId);
				break;
			// In this case and case 4 the dialog stays open and the activity keeps running, so the
			// result of the payment is handled through the handler or the payment manager.
			case 2:
				AlipayManager.getInstatnce().pay(mContext, handler, signOrderInfo.requestParam);
				TrackHelper.track(mContext, TaurusTrackEvent._216_通过支付宝去付款,
						MiscUtil.mergeParams(param, itemId, 查看商品入口代码));
				break;
			case 4:
				WXPayManager.getInstance(mContext).pay(mContext, wxPayReq);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	public void showDialog(Order order) {
		// Only the first ordered item is shown, so an empty p array would throw
		// ArrayIndexOutOfBoundsException at the next line.
		if (order == null || order.p == null) {
			return;
		}
		final Order myorder = order;
		Item ownItem = myorder.p[0];
		final View dialogView = LayoutInflater.from(mContext).inflate(
				R.layout.dialog_confirm_order, null);
		TextView textView = (TextView) dialogView.findViewById(R.id.brand_name);
		textView.setText(ownItem.brand.toString());
		textView.getPaint().setFakeBoldText(true);
		
		textView = (TextView) dialogView.findViewById(R.id.brand_details);
		textView.setText(ownItem.title);

		String price = myorder.price;
		// The price must parse as a number once "￥" is removed, or NumberFormatException is
		// thrown. For example "￥199.90" becomes 199.9, is floored to 199 and is shown as "￥199".
		double tempProce = Double.parseDouble(StringUtils.replace(price, "￥", ""));

		int result = (int) Math.floor(tempProce);

		textView = (TextView) dialogView.findViewById(R.id.brand_price);
		textView.getPaint().setFakeBoldText(true);
		textView.setText("￥"+result);

		//颜色与尺码
		TextView confirmOrderColorAndSize = (TextView) dialogView.findViewById(R.id.confirm_order_color_and_size);
		String colorAndSize = StringUtils.EMPTY;
		// With both values set the text is "color X\nsize Y". With only a colour it ends in a
		// newline. With neither it stays empty and the view is hidden.
		if (StringUtils.isNotBlank(ownItem.clrNm)) {
			colorAndSize = mContext.getString(R.string.item_color) + " " + ownItem.clrNm
					+ "\n";
		}
		if (StringUtils.isNotBlank(ownItem.szNm)) {
			colorAndSize = colorAndSize + mContext.getString(R.string.item_size) + " " + ownItem.szNm;
		} 
		if (StringUtils.isNotBlank(colorAndSize)) {
			confirmOrderColorAndSize.setText(colorAndSize);
			ViewUtil.setViewVisibility(confirmOrderColorAndSize, View.VISIBLE);
			// textView still points at the price view here, so the margin moves the price: it is
			// pulled up by 10 design units when the colour/size line shows, and pushed down by 4
			// when it does not.
			ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) textView
					.getLayoutParams();
			marginParams.topMargin = (int)(-10f * Configs.wScale720);
			textView.setLayoutParams(marginParams);
		} else {
			ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) textView
					.getLayoutParams();
			marginParams.topMargin = (int)(4f * Configs.wScale720);
			textView.setLayoutParams(marginParams);
			ViewUtil.setViewVisibility(confirmOrderColorAndSize, View.GONE);
		}
		String orderNumber = order.oid;

		textView = (TextView) dialogView.findViewById(R.id.order_number);
		textView.setText(orderNumber);
		textView.getPaint().setFakeBoldText(true);

		// The callback may run after the dialog is closed; it looks the ImageView up in the
		// retained dialogView and ignores a null result or bitmap.
		BmpLoader bmpLoader = new BmpLoader();
		bmpLoader.loadBmp(
				ImageMetadata.itemImage(ownItem.img),
				new LoadOwnerAct(mContext), new ILoadResultHandle<BmpLoadResult>() {
					@Override
					public void onResultHandle(BmpLoadResult bmpLoadResult) {
						if (bmpLoadResult != null) {
							Bitmap bmp = bmpLoadResult.getBmp();
							if (bmp != null) {
								ImageView imgOrder = (ImageView) dialogView
										.findViewById(R.id.confirm_order_img);
								ViewUtil.setImage(imgOrder, bmp);
							}
						}
					}
				});
		
		btnCheckOrder = (Button) dialogView.findViewById(R.id.check_order);
		btnCheckOrder.setOnClickListener(this);
		
		btnGo = (Button) dialogView.findViewById(R.id.btn_go);
		btnGo.setOnClickListener(this);
		
		if (payType == 2 || payType == 4) {
			((TextView)dialogView.findViewById(R.id.tips_msg)).setText(mContext.getString(R.string.tips_msg));
			btnGo.setText(mContext.getString(R.string.go_pay));
			btnGo.setBackgroundResource(R.drawable.selector_order_btn_alipay);
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			// Converts dp to pixels with rounding; at density 2.0, 34 × 2 + 0.5 = 68.5 truncates
			// to 68 px.
			int PaddingLeftRight = (int) (34 * dm.density + 0.5f);
			int PaddingTop = (int) (12.5f * dm.density + 0.5f);
			int PaddingBottom = (int) (14.5f * dm.density + 0.5f);
			btnGo.setPadding(PaddingLeftRight, PaddingTop, PaddingLeftRight, PaddingBottom);
		}
		dialog = DialogUtil.buildCustomViewDialog(mContext, dialogView);
		// Back press and outside taps cannot close the dialog, so only the two buttons lead out.
		dialog.setCancelable(false);
		dialog.show();
	}

}
