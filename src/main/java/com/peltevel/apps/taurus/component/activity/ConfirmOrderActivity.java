/*
 * Collects the delivery address for an order passed in under "login_with_parameters".
 * AddressListTask loads the user's addresses and posts them to mHandler with GET_LIST. The handler
 * then hides the spinner and shows either a write form, when the list is empty, or a confirm view
 * starting at the first address. The back key unwinds nested screens in order: a write form opened
 * from the choose screen, then the choose screen, and only then the activity. mDestroyed and the
 * message purge in onDestroy stop a late result from touching a destroyed activity.
 */
package com.peltevel.apps.taurus.component.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.peltevel.apps.BaseBindActivity;
import com.peltevel.apps.entity.TrackEvent;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.asynctask.AddressListTask;
import com.peltevel.apps.taurus.component.activity.fragment.ChooseAddressFragment;
import com.peltevel.apps.taurus.component.activity.fragment.ConfirmAddressFragment;
import com.peltevel.apps.taurus.component.activity.fragment.WriteAddressFragment;
import com.peltevel.apps.taurus.entity.Addresses;
import com.peltevel.apps.taurus.entity.OrderParameters;
import com.peltevel.apps.taurus.entity.Pages;

public class ConfirmOrderActivity extends BaseBindActivity{
	/**
	 * Value of Message.what that AddressListTask is given, and that the handler switches on, for
	 * the address list result.
	 */
	public static final int GET_LIST=101;

	private OrderParameters op;

	private ChooseAddressFragment mChooseAddressFragment;
	private ConfirmAddressFragment mConfirmAddressFragment;
	private WriteAddressFragment mWriteAddressFragment;

	private ImageView mBackBtn;
	private ProgressBar mProgressBar;
	private Addresses addresses;
	private boolean mDestroyed = false;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg == null) {
				return;
			}

			if (msg.obj != null) {
				// Removes any other queued callbacks or messages that carry this same object as
				// their token, so one result is not applied twice.
				this.removeCallbacksAndMessages(msg.obj);
			}

			switch (msg.what) {
			case GET_LIST:
				// The result is applied only while the activity is alive, the order parameters
				// were read, and the payload is an Addresses.
				if (!mDestroyed && op != null && msg.obj != null && msg.obj instanceof Addresses) {
					
					addresses = (Addresses) msg.obj;
					FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
					mProgressBar.setVisibility(View.GONE);
					if(addresses==null||addresses.addresses.length==0){
						
						// With no saved address, the form for a new address goes into
						// write_receive_address. Otherwise the confirm fragment, opened at
						// position 0, goes into receive_address.
						mWriteAddressFragment = WriteAddressFragment.newInstance(op, true);
						mFt.replace(R.id.write_receive_address, mWriteAddressFragment);
					}else{
						mConfirmAddressFragment = ConfirmAddressFragment.newInstance(op, 0, addresses, true);
						mFt.replace(R.id.receive_address, mConfirmAddressFragment);
					}
					// The result can arrive after the activity's state has been saved, and a plain
					// commit would throw then.
					mFt.commitAllowingStateLoss();
					
				}
				break;
			}
		}

	};

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		super.onInitView(savedInstanceState);
		setContentView(R.layout.activity_comfim_order);

		mBackBtn = (ImageView) findViewById(R.id.title_back);
		mBackBtn.setImageResource(R.drawable.btn_back);
		mProgressBar = (ProgressBar) findViewById(R.id.order_progressBar);

		op = (OrderParameters) getIntent().getExtras().get(
				"login_with_parameters");

		new AddressListTask(mHandler, GET_LIST).execute();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			flag=true;
		// Back is always consumed here. With no address list, it closes the page. Otherwise it
		// first removes a visible write form inside the choose screen, then a visible choose
		// screen that is not already being removed, and only then finishes.
		if(addresses==null||addresses.addresses==null||addresses.addresses.length==0){
			finish();
			TrackHelper.track(this, TrackEvent._51_点击物理返回按钮,Pages.填写收货信息);
		}else if(mConfirmAddressFragment.getChooseAddressFragment()!=null){
			mChooseAddressFragment=mConfirmAddressFragment.getChooseAddressFragment();
			if(mChooseAddressFragment.getmWriteAddressFragment()!=null&&mChooseAddressFragment.getmWriteAddressFragment().isVisible()){
				FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
				mFt.remove(mChooseAddressFragment.getmWriteAddressFragment());
				mFt.commit();
				TrackHelper.track(this, TrackEvent._51_点击物理返回按钮,Pages.填写收货信息);
			}else if(mChooseAddressFragment.isVisible()&&!mChooseAddressFragment.isRemoving()){
				FragmentTransaction mFt = getSupportFragmentManager().beginTransaction();
				mFt.remove(mChooseAddressFragment);
				mFt.commit();
				TrackHelper.track(this, TrackEvent._51_点击物理返回按钮,Pages.选择收货信息);
			}else{
				finish();
				TrackHelper.track(this, TrackEvent._51_点击物理返回按钮,Pages.确认收货信息);
			}
		}else{
			finish();
			TrackHelper.track(this, TrackEvent._51_点击物理返回按钮,Pages.确认收货信息);
		}
		}else{
			// Keys other than a back press go to the default handling.
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	@Override
	protected void onDestroy() {
		mDestroyed = true;
		// Passing null drops every pending message, including a GET_LIST result not yet handled.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Forwards a change of selected address to the confirm fragment, but only once it is attached.
	 * Calls made before the list has loaded are ignored.
	 */
	public void updateConfirmAddress(int position,boolean isNew){
		if(mConfirmAddressFragment!=null&& mConfirmAddressFragment.isAdded()){
			mConfirmAddressFragment.updateAddressMsg(position,isNew);
		}
	}

}
