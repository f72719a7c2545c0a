/*
 * Shows the receiver address for an order and lets the user confirm the order from it. newInstance
 * packs the order parameters, an address index, the address list and a flag into the arguments.
 * onInitViewAttribute reads them back after onInitView has bound the views, then fills the order
 * and address fields and wires the clicks. Tapping the address row opens ChooseAddressFragment in
 * a nested container. The confirm button runs ConfirmOrderTask with the address at the current
 * index, so index is the state that display, chooser and submission share.
 */
package com.peltevel.apps.taurus.component.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevel.apps.entity.TrackEvent;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.asynctask.ConfirmOrderTask;
import com.peltevel.apps.taurus.entity.Addresses;
import com.peltevel.apps.taurus.entity.OrderParameters;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.TrackPages;

import org.apache.commons.lang3.StringUtils;

public class ConfirmAddressFragment extends BaseOrderFragment implements View.OnClickListener{
	private TextView mTitleName;
	private ImageView mBackBtn;
	private LinearLayout mConfirmAddress;
	private TextView mReveiverName;
	private TextView mAddress;
	private TextView mPhone;
	private ChooseAddressFragment mChooseAddressFragment;
	private String[] itemIds;
	private Addresses addresses;
	private int index;

	public static ConfirmAddressFragment newInstance(OrderParameters op , int i , Addresses addresses , boolean isFromItem){
		ConfirmAddressFragment caf = new ConfirmAddressFragment();
		Bundle b = new Bundle();
		b.putSerializable("OrderParameters", op);
		b.putInt("index", i);
		b.putSerializable("addresses", addresses);
		b.putBoolean("isfromItem", isFromItem);
		caf.setArguments(b);
		return caf;
	}
	
	/**
	 * Copies the receiver, address and phone1 of entry stage into the three text views. It records
	 * stage as index, which later picks the address that is submitted and handed to the chooser. A
	 * stage outside the array throws ArrayIndexOutOfBoundsException.
	 */
	private void setAddressMsg(int stage){
		mReveiverName.setText(addresses.addresses[stage].receiver);
		mAddress.setText(addresses.addresses[stage].address);
		mPhone.setText(addresses.addresses[stage].phone1);
		this.index = stage;
	}
	
	public ChooseAddressFragment getChooseAddressFragment() {
		return mChooseAddressFragment;
	}
	
	@Override
	public String getFragmentName() {
		return mContext.getString(R.string.confirm_msg);
	}

	private ViewGroup mViewContainer;
	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The price and payment fields bound below are not declared in this class, so they are
		// inherited and must be set here before the inherited order helpers use them.
		mViewContainer = (ViewGroup) inflater.inflate(R.layout.confirm_receive_address, container,false);
		mTitleName = (TextView) mViewContainer.findViewById(R.id.title_name);
		mBackBtn = (ImageView) mViewContainer.findViewById(R.id.title_back);
		mConfirmAddress = (LinearLayout) mViewContainer.findViewById(R.id.into_choose_address);
		mReveiverName = (TextView) mViewContainer.findViewById(R.id.receiver_name);
		mAddress = (TextView) mViewContainer.findViewById(R.id.receive_address);
		mPhone = (TextView) mViewContainer.findViewById(R.id.receive_tel);
		mPaymentLayout = (RelativeLayout) mViewContainer.findViewById(R.id.confirm_pay_method);
		mOrderMsg = (LinearLayout) mViewContainer.findViewById(R.id.order_message_layout);
		mOrderCoupon = (TextView) mViewContainer.findViewById(R.id.coupon_text);
		mConfirmOrderBtn = (TextView) mViewContainer.findViewById(R.id.confirm_order_btn);
		mPriceTextView = (TextView) mViewContainer.findViewById(R.id.price);
		mPriceTextView.getPaint().setFakeBoldText(true);
		mOpriceTextView = (TextView) mViewContainer.findViewById(R.id.oPrice);
		return mViewContainer;
	}

	@Override
	protected void onInitViewAttribute(Bundle savedInstanceState) {
		// Needs the views from onInitView, because the steps below write into them.
		op = (OrderParameters) getArguments().getSerializable("OrderParameters");
		// A one-element array holding op.itemId, sent to ConfirmOrderTask and used for tracking.
		itemIds = new String[]{op.itemId};
		index = getArguments().getInt("index");
		addresses = (Addresses) getArguments().get("addresses");
		showOrderMessage(op);
		adjustUIByPayMethod();
		setConfirmOrderLayoutHideOrShow(true, this);
		setCouponLayoutClickListener(false);
		// Passing false means the default-address search decides what is shown, not the index
		// argument. The argument index is kept only if no default id matches.
		updateAddressMsg(index,false);
		mTitleName.setText(getString(R.string.confirm_msg));
		mBackBtn.setImageResource(R.drawable.btn_back);
		mBackBtn.setOnClickListener(this);
		mConfirmAddress.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		ChooseAddressFragment f ;
		FragmentTransaction ft ;
		switch (v.getId()) {
		case R.id.title_back:
			// Finishes the host activity and then records the back-tap event.
			mContext.finish();
			TrackHelper.track(mContext, TaurusTrackEvent._05_点击返回,Pages.确认收货信息);
			break;
			
		case R.id.into_choose_address:
			// Builds a new chooser with the current index on each tap and keeps it, so
			// getChooseAddressFragment returns the latest one.
			f = mChooseAddressFragment = ChooseAddressFragment.newInstance(addresses,op ,index);
			ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.choose_receive_address, f);
			ft.commit();
			break;
			
		case R.id.confirm_order_btn:
			// Disabled before the task starts, so a second tap while the order is in flight cannot
			// submit it again.
			mConfirmOrderBtn.setEnabled(false);
			// Submits the single item with the currently shown address, the payment type, the
			// coupon ids and the handler that receives the result.
			ConfirmOrderTask task = new ConfirmOrderTask(itemIds,
					addresses.addresses[index], 
					payType , cids , mHandler ,100);
			task.execute(new Void[0]);
			TrackHelper.track(mContext, TaurusTrackEvent._63_在确认收货信息页面点击确认下单,itemIds[0]);
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		TrackHelper.track(mContext, TrackEvent._999_页面跳转,TrackPages._21101_确认收货信息);
	}
	
	public void updateAddressMsg(int stage , boolean isFromItem){
		if(isFromItem){
			setAddressMsg(stage);
			return;
		}
		// With a default id, the first address whose id equals it is shown. For ids ["a","b"] and
		// dft "b", entry 1 is shown. If nothing matches, the fields and index stay as they were.
		if(StringUtils.isNotBlank(addresses.dft)){
			for (int i = 0; i < addresses.addresses.length; i++) {
				if(StringUtils.equals(addresses.addresses[i].id, addresses.dft)){
					setAddressMsg(i);
					return;
				}
			}
			return;
		} else {
			// Without a default id, the first entry is shown, so an empty address array throws
			// here.
			setAddressMsg(0);
			return;
		}
	}

}
