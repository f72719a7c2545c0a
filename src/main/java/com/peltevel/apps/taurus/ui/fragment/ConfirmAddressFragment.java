/*
 * Shows the receiver, address and phone of one entry in the Addresses passed through the
 * arguments, and lets the user order the single item given with it. onInitViewAttribute reads
 * item, index and addresses back from the bundle that newInstance builds, then fills the text
 * views through updateAddressMsg. Tapping the address row swaps a ChooseAddressFragment into the
 * choose_receive_address container and hands it the listener set by setGetConfirmActivity.
 * updateAddressMsg is public so another index can be shown and remembered. The confirm button
 * starts a ConfirmOrderDialogTask at most once, and onPause dismisses its dialog.
 */
package com.peltevel.apps.taurus.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.Dialog.ConfirmOrderDialogTask;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.Addresses;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.ui.ConfirmOrderActivity;

import java.util.Arrays;

public class ConfirmAddressFragment extends BaseFragment implements View.OnClickListener{

	private ImageView mBackBtn;
	private TextView mTitleName;
	private LinearLayout mConfirmAddress;
	private TextView mAddress;
	private TextView mPhone;
	private TextView mReveiverName;
	private Button mConfirmBtn;
	private Addresses addresses;
	private ViewGroup mViewContainer;
	private ChooseAddressFragment mChooseAddressFragment;
	private GetConfirmActivityListener mGetConfirmActivity;
	/**
	 * Position in addresses.addresses of the entry on screen; the order and ChooseAddressFragment
	 * both use it.
	 */
	private int index;

	private Item item;
	private ConfirmOrderDialogTask dialog;
	private String[] itemIds;
	/**
	 * Set true on the first confirm tap and never reset in this class, so each instance starts at
	 * most one order task.
	 */
	private boolean 正在下单 = false;

	public static ConfirmAddressFragment newInstance(Item item, int index, Addresses addresses, boolean isFromItem) {
		ConfirmAddressFragment confirmAddressFragment = new ConfirmAddressFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("item", item);
		bundle.putInt("index", index);
		bundle.putSerializable("addresses", addresses);
		bundle.putBoolean("isfromItem", isFromItem);
		confirmAddressFragment.setArguments(bundle);
		return confirmAddressFragment;
	}


	public ChooseAddressFragment getChooseAddressFragment() {
		return mChooseAddressFragment;
	}


	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		mViewContainer = (ViewGroup) inflater.inflate(
				R.layout.confirm_receive_address, container, false);
		mTitleName = (TextView)mViewContainer.findViewById(R.id.title_name);
		mBackBtn = (ImageView) mViewContainer.findViewById(R.id.title_back);
		mConfirmAddress = (LinearLayout)mViewContainer.findViewById(R.id.into_choose_address);
		mReveiverName = (TextView)mViewContainer.findViewById(R.id.receiver_name);
		mAddress = (TextView)mViewContainer.findViewById(R.id.receive_address);
		mPhone = (TextView)mViewContainer.findViewById(R.id.receive_tel);
		mConfirmBtn = (Button) mViewContainer.findViewById(R.id.confirm_order_btn); 
		return mViewContainer;
	}

	@Override
	protected void onInitViewAttribute(Bundle bundle) {
		mTitleName.setText(getString(R.string.confirm_msg));
		mBackBtn.setImageResource(R.drawable.btn_back);
		mBackBtn.setOnClickListener(this);
		item=(Item) getArguments().getSerializable("item");
		// A one-slot array that Arrays.fill then sets to item._id, giving {item._id}.
		itemIds=new String[]{""};
		Arrays.fill(itemIds, item._id);
		index = getArguments().getInt("index");
		addresses = (Addresses) getArguments().get("addresses");
		// Index must lie in 0..addresses.addresses.length-1, or the array access throws.
		updateAddressMsg(index);
		mConfirmBtn.setOnClickListener(this);
		mConfirmAddress.setOnClickListener(this);
	}

	/**
	 * Storing index here makes a later confirm order to the address now shown, not the one first
	 * passed in.
	 */
	public void updateAddressMsg(int index){
		mReveiverName.setText(addresses.addresses[index].receiver);
		mAddress.setText(addresses.addresses[index].address);
		mPhone.setText(addresses.addresses[index].phone1);
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			// finish() only schedules the close, so mContext can still be used for the tracking
			// call after it.
			mContext.finish();
			TrackHelper.track(mContext, TaurusTrackEvent._05_点击返回, Pages.确认收货信息);
			break;
		case R.id.into_choose_address:
			mChooseAddressFragment = ChooseAddressFragment.newInstance(addresses, item, index);
			// The listener is attached before the commit, so the new fragment has it when it
			// starts.
			mChooseAddressFragment.setmGetConfirmAddress(mGetConfirmActivity);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.choose_receive_address, mChooseAddressFragment);
			transaction.commit();
			break;
		case R.id.confirm_order_btn:
			if(!正在下单){
				正在下单 = true;
				// Takes the address at the current index, which updateAddressMsg may have changed
				// since creation.
				dialog = new ConfirmOrderDialogTask(itemIds, addresses.addresses[index], mContext, item);
				dialog.execute();
				TrackHelper.track(mContext, TaurusTrackEvent._63_在确认收货信息页面点击确认下单, item._id);
			}
			break;
		}
	}

	@Override
	public String getFragmentName() {
		return mContext.getString(R.string.confirm_msg);
	}

	public void setGetConfirmActivity(GetConfirmActivityListener listener){
		mGetConfirmActivity=listener;
	}

	/**
	 * Gives ChooseAddressFragment a way to reach the ConfirmOrderActivity.
	 */
	public interface GetConfirmActivityListener{
		public ConfirmOrderActivity getConfirmActivity();
	}

	@Override
	public void onPause() {
		super.onPause();
		// dialog stays null until confirm is tapped, so pausing earlier dismisses nothing.
		if(dialog!=null){
			dialog.getDialog().dismiss();
		}
	}

}
