/*
 * Address management screen that chooses, in onInit, between a list fragment when the launch
 * extras carry a non-empty Addresses and an add-address fragment otherwise. Fragments are found
 * again by the ADD_ADDRESS and ADDRESS_LIST tags, and setBack uses them to decide whether back
 * pops an add form shown over the list or closes the screen. updateAddressList forwards an address
 * to the list fragment, and setTitleName switches the title between its two strings.
 */
package com.peltevel.apps.taurus.component.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevel.apps.BaseBindActivity;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.fragment.ManageAddAddressFragment;
import com.peltevel.apps.taurus.component.activity.fragment.ManageAddressListFragment;
import com.peltevel.apps.taurus.entity.Address;
import com.peltevel.apps.taurus.entity.Addresses;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;

/**
 * Taurus App 管理收货地址
 */
public class ManageAddressActivity extends BaseBindActivity implements View.OnClickListener {

	private ManageAddressListFragment addressListFragment;
	private ManageAddAddressFragment addAddressFragment;

	private ImageView mBackBtn;
	private TextView mTitleName;

	private Addresses addresses;

	public final static String ADD_ADDRESS = "add_address";
	public final static String ADDRESS_LIST = "address_list";

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		this.setContentView(R.layout.activity_manage_address);
		Bundle bundle = getIntent().getExtras();
		// Read under the same key as ADDRESS_LIST; null or an empty array leads to the add
		// fragment.
		addresses = (Addresses) bundle.get("address_list");
		mBackBtn = (ImageView) findViewById(R.id.title_back);
		mBackBtn.setImageResource(R.drawable.btn_back);
		mBackBtn.setOnClickListener(this);
		mTitleName = (TextView) findViewById(R.id.title_name);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (addresses == null || addresses.addresses.length == 0) {
			addAddressFragment = ManageAddAddressFragment.newInstance();
			// replace with no addToBackStack, so this first fragment is not on the back stack.
			ft.replace(R.id.list_address, addAddressFragment, ADD_ADDRESS);
		} else {
			addressListFragment = ManageAddressListFragment.newInstance(addresses);
			ft.replace(R.id.list_address, addressListFragment, ADDRESS_LIST);
		}
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back: {
			setBack();
			TrackHelper.track(mContext, TaurusTrackEvent._05_点击返回, Pages.管理收货地址页面);
			break;
		}
		}
	}

	public void setTitleName(boolean isManage) {
		if (isManage)
			mTitleName.setText(getResources().getString(R.string.manage_address));
		else {
			mTitleName.setText(getResources().getString(R.string.new_add_address));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			setBack();
			TrackHelper.track(mContext, TaurusTrackEvent._51_点击物理返回按钮, Pages.管理收货地址页面);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Does nothing when the screen started with the add fragment, because addressListFragment is
	 * only set in onInit's list branch.
	 */
	public void updateAddressList(Address address) {
		if (addressListFragment != null) {
			addressListFragment.updateAddressList(address);
		}
	}

	public void setBack() {
		// Cases: list and add fragment both present pops back to the list; list alone broadcasts
		// "address.action" and finishes; add fragment alone finishes with no broadcast.
		if (getSupportFragmentManager().findFragmentByTag(ADDRESS_LIST) != null) {
			if (getSupportFragmentManager().findFragmentByTag(ADD_ADDRESS) != null) {
				// popBackStack is asynchronous; the keyboard is hidden only when the window's
				// softInputMode is unspecified.
				getSupportFragmentManager().popBackStack();
				if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
			} else {
				Intent intent = new Intent("address.action");
				sendBroadcast(intent);
				finish();
			}
		} else if (getSupportFragmentManager().findFragmentByTag(ADD_ADDRESS) != null) {
			finish();
		}
	}

}
