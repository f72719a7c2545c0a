/*
 * Collects a new delivery address (receiver, address and up to two phones), checks it, and sends
 * it to the server as the default address. onInitView wires the confirm button, a touch hook that
 * hides the keyboard, and a focus listener that shows it for the receiver field. onClick validates
 * the input, then posts the address in an AsyncTask whose onPostExecute either reports a duplicate
 * or returns to the hosting ManageAddressActivity. The hosting context is cast to
 * ManageAddressActivity in onPostExecute and onResume.
 */
package com.peltevel.apps.taurus.component.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.ManageAddressActivity;
import com.peltevel.apps.taurus.entity.AddedAddress;
import com.peltevel.apps.taurus.entity.Address;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.util.DialogUtil;
import com.peltevel.apps.util.ToastUtil;
import com.peltevel.apps.util.graphics.ViewUtil;
import com.peltevel.apps.view.InterceptLayout;

import org.apache.commons.lang3.StringUtils;

public class ManageAddAddressFragment extends BaseFragment implements
		View.OnClickListener {
	private ViewGroup mViewContainer;
	private EditText mReceiver;
	private EditText mAddress;
	private EditText mPhone1;
	private EditText mPhone2;
	private InterceptLayout mInterceptLayout;
	private TextView mConfirmBtn;
	private Dialog checkPhoneDialog;

	public static ManageAddAddressFragment newInstance() {
		return new ManageAddAddressFragment();
	}
	
	/**
	 * 触摸界面时关闭键盘
	 */
	public void disappearKeyBoard() {
		if (mInterceptLayout != null) {
			mInterceptLayout
					.setOnInterceptListener(new InterceptLayout.OnInterceptListener() {
						@Override
						public boolean onIntercept(MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								InputMethodManager imm = (InputMethodManager) mContext
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(mContext
										.getCurrentFocus().getWindowToken(), 0); // 强制隐藏键盘

								break;
							default:
								break;
							}
							return false;
						}
					});

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit_address:
			// All four fields are trimmed first, so input made only of spaces counts as blank in
			// the checks below.
			String receiver = StringUtils.trim(mReceiver.getText().toString());
				String address = StringUtils.trim(mAddress.getText().toString());
				String phone1 = StringUtils.trim(mPhone1.getText().toString());
				String phone2 = StringUtils.trim(mPhone2.getText().toString());
			// The checks run in order (receiver, address, first phone), and each one stops at its
			// first failure with a single toast.
			if (StringUtils.isBlank(receiver)) {
				ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.write_receiver),
						Toast.LENGTH_LONG);
				break;
			}
			if (StringUtils.isBlank(address)) {
				ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.write_address),
						Toast.LENGTH_LONG);

				break;
			}
			if (StringUtils.isBlank(phone1)) {
				ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.write_phone),
						Toast.LENGTH_LONG);

				break;
			}
			// Only numbers starting with "1" must be exactly 11 characters: "1380000" opens the
			// dialog, while "021123" passes at any length. An empty second phone never starts with
			// "1", so it is accepted.
			if ((StringUtils.startsWith(phone1, "1") && phone1.length() != 11)
					|| (StringUtils.startsWith(phone2, "1") && phone2.length() != 11)) {
				showDialog(R.layout.dialog_check_phone);

				break;
			}
			final Address address1=new Address();
			address1.receiver=receiver;
			address1.address=address;
			address1.phone1=phone1;
			address1.phone2=phone2;
			// dft is set to 1, so every address added here is sent marked as default, and it is
			// set again once the server reply arrives.
			address1.dft=1;
			new AsyncTask<Address, Void, AddedAddress>() {
				@Override
				protected AddedAddress doInBackground(Address... args) {
					return ServerHelper.addAddress(args[0]);
				}

				@Override
				protected void onPostExecute(AddedAddress addedAddress) {
					// A null reply leaves the screen unchanged with no message, while added == 0
					// means the server did not add it and a duplicate toast is shown.
					if (addedAddress != null) {
						address1.id = addedAddress.id;
						address1.dft = 1;
						if (addedAddress.added == 0) {
							ToastUtil.showToast(mContext,
									R.string.address_exists,
									Toast.LENGTH_LONG);
						} else {
							// If a fragment tagged "address_list" is in this manager, the form is
							// popped and the list gets the new address with its server id.
							// Otherwise an "address.action" broadcast is sent and the activity
							// closes.
							if (getFragmentManager().findFragmentByTag("address_list")!=null) {
								//地址列表页面存在时，返回该页面并更新列表
								getFragmentManager().popBackStack();
								((ManageAddressActivity) mContext)
										.updateAddressList(address1); 
							} else {
								Intent mIntent=new Intent(
										"address.action");
								((ManageAddressActivity) mContext).sendBroadcast(mIntent);
								((ManageAddressActivity) mContext).finish();
							}
						}
					}
				}
			}.execute(address1);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case R.layout.dialog_check_phone:
			// The dialog is built once and cached in checkPhoneDialog, so later phone-format
			// failures reuse the same view; its "i_know" text dismisses it.
			if (checkPhoneDialog == null) {
				View checkPhone = LayoutInflater.from(mContext).inflate(
						R.layout.dialog_check_phone, null);
				TextView tv = (TextView) checkPhone.findViewById(R.id.i_know);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkPhoneDialog.dismiss();
					}
				});
				checkPhoneDialog = DialogUtil.buildCustomViewDialog(mContext,
						checkPhone);

			}
			dialog = checkPhoneDialog;
			break;
		}
		return dialog;
	}

	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mViewContainer = (ViewGroup) inflater.inflate(
				R.layout.fragment_add_address, container, false);

		mReceiver = (EditText) mViewContainer
				.findViewById(R.id.receive_person);
		mAddress = (EditText) mViewContainer.findViewById(R.id.receive_address);
		mPhone1 = (EditText) mViewContainer.findViewById(R.id.receive_tel);
		mPhone2 = (EditText) mViewContainer
				.findViewById(R.id.receive_other_tel);
		mInterceptLayout = (InterceptLayout) mViewContainer
				.findViewById(R.id.intercept_layout);
		mConfirmBtn = (TextView) mViewContainer
				.findViewById(R.id.commit_address);
		mConfirmBtn.setOnClickListener(this);
		disappearKeyBoard();
		mReceiver.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager imm = (InputMethodManager) mContext
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// The flag value 1 is InputMethodManager.SHOW_IMPLICIT.
					imm.showSoftInput(mReceiver, 1);
				}
			}
		});
		return mViewContainer;
	}

	@Override
	protected void onInitViewAttribute(Bundle args) {
		super.onInitViewAttribute(args);
		ViewUtil.requestFocus(mReceiver, true, true);

	}



	@Override
	public void onResume() {
		super.onResume();
		((ManageAddressActivity) mContext).setTitleName(false);
	}

}
