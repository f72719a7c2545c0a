/*
 * Shows the user's delivery addresses under a header row with an add button. Tapping a row makes
 * that address the default, and a long press asks for confirmation before deleting it. The address
 * set arrives as a serialized argument, and onCreate turns it into list rows, with the default row
 * marked as selected. Tap and delete start background tasks that report back to the shared handler
 * with SET_ADDRESS or DEL_ADDRESS. The handler then edits addressList and the adapter, and keeps
 * selectedIndex pointing at the selected row through every insert and removal.
 */
package com.peltevel.apps.taurus.component.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.entity.JacksonEntity;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.adapter.AddressListAdapter;
import com.peltevel.apps.taurus.asynctask.DelAddressTask;
import com.peltevel.apps.taurus.asynctask.SetDftAddressTask;
import com.peltevel.apps.taurus.component.activity.ManageAddressActivity;
import com.peltevel.apps.taurus.entity.Address;
import com.peltevel.apps.taurus.entity.AddressListItem;
import com.peltevel.apps.taurus.entity.Addresses;
import com.peltevel.apps.util.DialogUtil;
import com.peltevel.apps.util.ToastUtil;
import com.peltevel.apps.util.graphics.ViewUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ManageAddressListFragment extends BaseFragment implements View.OnClickListener,
				AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ListView                       mListView;
	private TextView                       mAddAddress;
	private Dialog                         mDeleteDialog;

	private AddressListAdapter             adapter;          // 收货地址列表adapter
	private LinearLayout                   mListViewHead;
	/**
	 * Rows backing the list; the adapter is built over this same list object, so edits here appear
	 * once notifyDataSetChanged is called.
	 */
	private List<AddressListItem>          addressList;
	private Address[]                      addresses;        // 收货地址列表
	private ViewGroup                      mViewContainer;
	private Addresses                      addrs;

	private int                            selectedIndex;    // 当前选择的收货地址下标
	private int                            delIndex;        // 删除的地址下标
	private LinkedList<AddressListItem>    delItems = new LinkedList<AddressListItem>(); // 已确认删除、待服务器答复的地址

	/**
	 * Used as msg.what by both task kinds and read by the handler's switch, so the two values must
	 * differ.
	 */
	private static final int               DEL_ADDRESS = 1;   // 删除收货地址标识  
	private static final int               SET_ADDRESS = 2;   // 设置默认收货地址标识

	/**
	 * Stores the addresses under "address_list", the key onCreate reads back; onCreate needs these
	 * arguments to be present.
	 */
	public static ManageAddressListFragment newInstance(Addresses addrs) {
		ManageAddressListFragment fragment = new ManageAddressListFragment();
		Bundle args = new Bundle();
		args.putSerializable("address_list", addrs);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.add_receive_address:
				// Replaces the list_address container with the add-address screen and puts it on
				// the back stack, so Back returns to this list.
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.replace(R.id.list_address, ManageAddAddressFragment.newInstance(),
											"add_address");
				transaction.addToBackStack(null);
				transaction.commit();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addressList = new ArrayList<AddressListItem>();
		addrs = (Addresses) getArguments().getSerializable("address_list");
		this.addresses = addrs.addresses;
		// The adapter is created before the list is filled; since it shares the list reference,
		// the single notifyDataSetChanged at the end is enough.
		adapter = new AddressListAdapter(mContext, (ArrayList<AddressListItem>) this.addressList);

		// 初始化addressList：默认地址从addrs.dft找出，没有默认地址时以第一个地址为默认
		if (StringUtils.isBlank(addrs.dft)) {
			// With no default id, the first address is selected; for example, three addresses give
			// rows selected as true, false, false, and selectedIndex 0.
			AddressListItem addrItem = new AddressListItem();
			addrItem.mAddress = addresses[0];
			addrItem.isSelected = true;
			selectedIndex = 0;
			addressList.add(addrItem);
			for (int i = 1; i < addresses.length; i++) {
				addrItem = new AddressListItem();
				addrItem.mAddress = addresses[i];
				addrItem.isSelected = false;
				addressList.add(addrItem);
			}
		} else {
			for (int i = 0; i < addresses.length; i++) {
				AddressListItem addrItem = new AddressListItem();
				addrItem.mAddress = addresses[i];
				// A row is selected when its id equals addrs.dft; for example, a match at index 2
				// sets selectedIndex to 2. If nothing matches, no row is selected and
				// selectedIndex keeps its initial 0.
				if (StringUtils.equals(addresses[i].id, addrs.dft)) {
					addrItem.isSelected = true;
					selectedIndex = i;
				} else {
					addrItem.isSelected = false;
				}
				addressList.add(addrItem);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewContainer = (ViewGroup) inflater.inflate(R.layout.fragment_address_list, container, false);
		mListView = (ListView) mViewContainer.findViewById(R.id.address_list);
		mListViewHead = (LinearLayout) LayoutInflater.from(mContext).inflate(
						R.layout.fragment_address_list_head, null);
		// The header takes list position 0, so the item handlers subtract getHeaderViewsCount to
		// get an index into addressList.
		mListView.addHeaderView(mListViewHead);
		mAddAddress = (TextView) mListViewHead.findViewById(R.id.add_receive_address);

		// 请求listView的焦点
		ViewUtil.requestFocus(mListView, false, false);

		// 监听事件
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mAddAddress.setOnClickListener(this);
		mListView.setAdapter(adapter);

		return mViewContainer;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
		if (addressList == null || addressList.size() == 0) {
			return;
		}
		// For example, with one header, position 1 maps to row 0, and a tap on the header gives
		// -1, which is ignored.
		int i = position - mListView.getHeaderViewsCount();
		if (i < 0) {
			return;
		}
		// The selection is changed on screen at once, before the server answers; only the tapped
		// row stays selected.
		for (int j = 0; j < addressList.size(); j++) {
			if (j == i) {
				addressList.get(j).isSelected = true;
			} else {
				addressList.get(j).isSelected = false;
			}
		}
		selectedIndex = i;
		adapter.notifyDataSetChanged();
		// The result comes back as SET_ADDRESS; on success the handler closes the activity.
		new SetDftAddressTask(addressList.get(i).mAddress.id, handler, SET_ADDRESS).execute();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long id) {
		if (addressList == null || addressList.size() == 0)
			return false;

		// Declared final so the confirm listener below can use it; it uses the same header offset
		// as onItemClick.
		final int pos = position - mListView.getHeaderViewsCount();
		if (pos < 0)
			return false;
		// A new dialog is built on each long press and kept in mDeleteDialog, so that both buttons
		// can dismiss it.
		View v = LayoutInflater.from(mContext).inflate(
						R.layout.collection_delete_dialog, null);
		Button positiveBtn = (Button) v.findViewById(R.id.btn_positive);
		Button negativeBtn = (Button) v.findViewById(R.id.btn_negative);

		positiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The replies come in the order the deletions were confirmed, since the tasks run
				// one at a time; each DEL_ADDRESS removes the row of the oldest one left.
				delItems.add(addressList.get(pos));
				mDeleteDialog.dismiss();
				new DelAddressTask(addressList.get(pos).mAddress.id, handler,
									DEL_ADDRESS).execute();
			}
		});
		negativeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDeleteDialog.dismiss();
			}
		});
		mDeleteDialog = DialogUtil.buildCustomViewDialog(mContext, v);
		mDeleteDialog.show();

		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		((ManageAddressActivity) mContext).setTitleName(true);
	}

	/**
	 * Receives the results of both task kinds; created as a field initializer, so it handles
	 * messages on the thread that created the fragment.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg == null)
				return;
			if (msg.obj != null) {
				// Drops any pending callbacks and messages whose token is this result object.
				this.removeCallbacksAndMessages(msg.obj);
			}

			switch (msg.what) {
				case DEL_ADDRESS:
					// The row is removed on every DEL_ADDRESS message, whatever msg.obj holds. One
					// confirmed twice is gone already.
					delIndex = addressList.indexOf(delItems.poll());
					// poll returns null when no deletion is pending, and indexOf then gives -1, so
					// the message is skipped in the same way as for a row that is already gone.
					if (delIndex < 0)
						break;
					addressList.remove(delIndex);
					// 如果删除的收货地址为当前默认，且地址列表不为空，则重新设置默认收货地址
					if (addressList.size() != 0 && delIndex == selectedIndex) {
						// For example, with rows A (selected), B and C, deleting A leaves B and C,
						// and B becomes selected. That task has no handler, so no SET_ADDRESS
						// reply arrives and the activity stays open.
						selectedIndex = 0;
						addressList.get(0).isSelected = true;
						new SetDftAddressTask(addressList.get(selectedIndex).mAddress.id,
										null, SET_ADDRESS).execute();
					} else if (delIndex < selectedIndex) {
						// For example, with C selected at index 2, deleting A at index 0 moves C
						// to index 1. Deleting a row below the selected one leaves the index
						// unchanged.
						selectedIndex--;
					}
					adapter.notifyDataSetChanged();
					break;
				case SET_ADDRESS:
					// Only a JacksonEntity result counts as success; it shows a toast, broadcasts
					// address.action and finishes the activity. A null or any other result shows
					// the failure toast.
					if ((msg.obj != null) && (msg.obj instanceof JacksonEntity)) {
						ToastUtil.showToast(mContext,
										mContext.getResources().getString(R.string.set_address_success),1);
						Intent intent = new Intent("address.action");
						mContext.sendBroadcast(intent);
						mContext.finish();
					} else {
						ToastUtil.showToast(mContext,
										mContext.getResources().getString(R.string.set_address_fail),1);
					}
					break;
			}
		}
	};

	/**
	 * 更新地址列表
	 * 
	 * @param mAddress
	 *            刚新建的地址
	 */
	public void updateAddressList(Address mAddress) {
		// The new address goes to the top as index 0 and becomes the selected one. The old
		// selected row, if any remains, is deselected.
		if (selectedIndex < addressList.size()) {
			// Deletions can shrink the list to or below selectedIndex (for example, to empty, with
			// selectedIndex 0), so the old row is deselected only while it still exists.
			addressList.get(selectedIndex).isSelected = false;
		}
		AddressListItem addrItem = new AddressListItem();
		addrItem.mAddress = mAddress;
		addrItem.isSelected = true;
		// Inserting at 0 shifts every existing row down one place, which is why selectedIndex is
		// set to 0 rather than kept. No server request is made here.
		addressList.add(0, addrItem);
		selectedIndex = 0;
		adapter.notifyDataSetChanged();
	}

}
