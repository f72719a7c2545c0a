/*
 * Lets the user pick one saved delivery address while confirming an order. newInstance packs the
 * addresses, order parameters and starting index into the arguments. onInitView finds the views,
 * and onInitViewAttribute uses them, so it relies on running afterwards; it builds one list item
 * per address with only the starting index selected and binds them to the list. Tapping a row
 * moves the single selection. Confirm passes selectedIndex to the ConfirmOrderActivity host and
 * removes the fragment, back removes it without reporting a choice, and add address opens
 * WriteAddressFragment in another container.
 */
package com.peltevel.apps.taurus.component.activity.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.config.Configs;
import com.peltevel.apps.entity.TrackEvent;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.adapter.AddressListAdapter;
import com.peltevel.apps.taurus.component.activity.ConfirmOrderActivity;
import com.peltevel.apps.taurus.entity.AddressListItem;
import com.peltevel.apps.taurus.entity.Addresses;
import com.peltevel.apps.taurus.entity.OrderParameters;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.TrackPages;
import com.peltevel.apps.util.graphics.GetWidgetHeightAndWidthUtil;
import com.peltevel.apps.view.ExpendedHeightListView;

import java.util.ArrayList;
import java.util.List;

public class ChooseAddressFragment extends BaseFragment implements View.OnClickListener
{

	/**
	 * 接收整个确认信息页传参而来的参数，返回时大部分需自行保存
	 **/
	private OrderParameters op;
	private String itemId;// 选择的商品id
	private ViewGroup mViewContainer;
	private ImageView mBackBtn;
	private TextView mAddAddress;
	private TextView mTitleName;
	private ExpendedHeightListView mListView;// 地址列表
	private List<AddressListItem> addressList;
	private AddressListAdapter adapter;
	/**
	 * Starts equal to index and changes only on row taps; this is what confirm reports.
	 */
	private int selectedIndex;// 跳转至确认信息页的地址
	private Button confirmBtn;// 确认按钮
	private WriteAddressFragment mWriteAddressFragment;
	private Addresses addresses;// 地址
	private int index=0;// 上一次确认信息页传入所选地址的index
    /**
     * 创建ChooseAddress对象
     * @param addresses 地址数据实体类
     * @param op 确认信息所有的数据实体类
     * @param index 收货地址的序号
     */
	public static ChooseAddressFragment newInstance(Addresses addresses,OrderParameters op,int index) {
		
		ChooseAddressFragment chooseAddressFragment=new ChooseAddressFragment();
		
		Bundle bundle=new Bundle();
		bundle.putSerializable("chooseAddress", addresses);
		bundle.putSerializable("OrderParameters", op);
		bundle.putInt("index", index);
		chooseAddressFragment.setArguments(bundle);
		
		return chooseAddressFragment;
	}
	
	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup superView,
			Bundle savedInstanceState) {
		
		mViewContainer = (ViewGroup) inflater.inflate(R.layout.choose_receive_address, superView, false);
		
		mTitleName=(TextView)mViewContainer.findViewById(R.id.title_name);
		mBackBtn=(ImageView)mViewContainer.findViewById(R.id.title_back);
		mAddAddress=(TextView)mViewContainer.findViewById(R.id.add_receive_address);
		mListView=(ExpendedHeightListView)mViewContainer.findViewById(R.id.addresses_list);
		confirmBtn=(Button)mViewContainer.findViewById(R.id.confirm_btn);
		
		return mViewContainer;
	}

	@Override
	protected void onInitViewAttribute(Bundle savedInstanceState) {
		
		op=(OrderParameters) getArguments().getSerializable("OrderParameters");
		itemId=op.itemId;
		addresses=(Addresses) getArguments().getSerializable("chooseAddress");
		index=getArguments().getInt("index");
		// 默认确认的地址与初始选中的地址一致
		selectedIndex=index;
		
		addressList=new ArrayList<AddressListItem>();
		
		// For 3 addresses and index 1, items 0, 1 and 2 are built with only item 1 selected. An
		// index outside 0..length-1 selects no item, yet selectedIndex still holds it.
		for(int i=0;i<addresses.addresses.length;i++){
			
			AddressListItem addressListItem=new AddressListItem();
			if(i==index){
			   addressListItem.mAddress=addresses.addresses[index];
			   addressListItem.isSelected=true;
			}
			else{
				addressListItem.mAddress=addresses.addresses[i];
			    addressListItem.isSelected=false;
			}
			
			addressList.add(addressListItem);

		}
		
		mTitleName.setText(getString(R.string.choose_address));
		mBackBtn.setImageResource(R.drawable.btn_back);
		mBackBtn.setOnClickListener(this);
		mAddAddress.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		
		// A ColorDrawable of 0 is fully transparent, so rows get no default selector highlight.
		mListView.setSelector(new ColorDrawable(0));
		mListView.setFocusable(false);
		mListView.setFocusableInTouchMode(false);
		mListView.requestFocus();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Clears every flag except the tapped row's, so exactly one item stays selected
				// before the adapter redraws.
				for(int i=0; i < addressList.size(); i++){
					if(i == position){
						addressList.get(i).isSelected = true;
					}
					else{
						addressList.get(i).isSelected = false;
					}
				}
				selectedIndex = position;
				adapter.notifyDataSetChanged();
			}});
	
		// The cast holds because addressList was created as an ArrayList above.
		adapter = new AddressListAdapter(mContext, (ArrayList<AddressListItem>) addressList);
		mListView.setAdapter(adapter);
	
		setBottomLayout();
		
	}

	@Override
	public String getFragmentName() {
		return mContext.getString(R.string.choose_address);
	}

	public WriteAddressFragment getmWriteAddressFragment() {
		return mWriteAddressFragment;
	}

	@Override
	public void onClick(View v) {
		
		FragmentTransaction transaction;
		
		switch (v.getId()) {
		case R.id.title_back://点击返回
			
			// Back removes this fragment without calling the activity, so the address chosen
			// earlier stays in effect.
			transaction = getFragmentManager().beginTransaction();
			transaction.remove(this );
			transaction.commit();
			
			TrackHelper.track(mContext, TaurusTrackEvent._999_页面跳转,TrackPages._21101_确认收货信息 );
			TrackHelper.track(mContext, TaurusTrackEvent._05_点击返回, Pages.选择收货信息);
			
			break;
			
		case R.id.add_receive_address://添加收货地址
			
			// The new fragment gets the same order parameters and false, and replaces whatever
			// sits in the write_receive_address container.
			mWriteAddressFragment = WriteAddressFragment.newInstance(op, false);
			transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.write_receive_address, mWriteAddressFragment);
			transaction.commit();
			break;
			
		case R.id.confirm_btn://确认按钮
			
			((ConfirmOrderActivity)mContext).updateConfirmAddress(selectedIndex,true);
			
			// The activity is told about selectedIndex before this fragment is removed; the cast
			// above requires a ConfirmOrderActivity host.
			transaction = getFragmentManager().beginTransaction();
			transaction.remove(this);
			transaction.commit();
			
			TrackHelper.track(mContext, TaurusTrackEvent._999_页面跳转,TrackPages._21101_确认收货信息 );
			TrackHelper.track(mContext, TaurusTrackEvent._64_在选择收货地址页面点击确认, itemId);
			
			break;
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sends a page-view event on every resume, including a return from another screen.
		TrackHelper.track(mContext, TrackEvent._999_页面跳转, TrackPages._21201_选择收货信息);
	}

	/**
	 * Pushes the button area down so it sits near the bottom when the content is shorter than the
	 * space under the title.
	 */
	public void setBottomLayout(){
		
		ScrollView mScrollView=(ScrollView)mViewContainer.findViewById(R.id.scrollview);
		RelativeLayout mTitleLayout=(RelativeLayout)mViewContainer.findViewById(R.id.title);
		RelativeLayout mBtnLayout=(RelativeLayout)mViewContainer.findViewById(R.id.btn_relativeLayout);
		LinearLayout mTopLayout=(LinearLayout)mViewContainer.findViewById(R.id.top_layout);
		
		int pageHeight=(int) Configs.devicePointHeight;
		
		int mTitleHeight=GetWidgetHeightAndWidthUtil.getWidgetHeight(mTitleLayout);
		int mTopLayoutHeight=GetWidgetHeightAndWidthUtil.getWidgetHeight(mTopLayout);
		int mBtnHeight=GetWidgetHeightAndWidthUtil.getWidgetHeight(mBtnLayout);
		
		// Configs.devicePointHeight is taken as the page height; the title height is subtracted to
		// give the space available to the scroll view.
		int scrollviewHeight=pageHeight-mTitleHeight;
		int listviewHeight=GetWidgetHeightAndWidthUtil.getWidgetHeight(mScrollView);
		
		// E.g. height 1280 and title 100 give 1180; with a scroll view of 700, a top layout of 500
		// and buttons of 120, the top margin becomes 1180 - 500 - 120 = 560. Taller content leaves
		// the margin as it is.
		if(listviewHeight<scrollviewHeight){
			
			ViewGroup.MarginLayoutParams mitem = (ViewGroup.MarginLayoutParams) mBtnLayout.getLayoutParams();
			
			mitem.topMargin = scrollviewHeight-mTopLayoutHeight-mBtnHeight;
			
			mBtnLayout.setLayoutParams(mitem);
			
		}
	}
	
}
