/*
 * Lists the saved addresses with one of them marked, lets the user tap to change the mark, and on
 * confirm passes the chosen index back through a listener before removing itself. newInstance
 * stores the addresses, item and starting index as arguments. onInitView only finds the views, and
 * onInitViewAttribute reads the arguments, builds one list row per address and wires the clicks.
 * setmGetConfirmAddress must be called before the confirm button is tapped, because confirm
 * dereferences that listener. Adding an address swaps a WriteAddressFragment into the
 * write_receive_address container, and the getter exposes it.
 */
package com.peltevel.apps.taurus.ui.fragment;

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
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.adapter.AddressListAdapter;
import com.peltevel.apps.taurus.entity.AddressListItem;
import com.peltevel.apps.taurus.entity.Addresses;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.util.GetWidgetHeightAndWidthUtil;
import com.peltevel.apps.util.SystemUtil;
import com.peltevel.apps.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class ChooseAddressFragment extends BaseFragment implements View.OnClickListener {
    private TextView mTitleName, mAddAddress;
    private ImageView mBackBtn;
    private ViewGroup mViewContainer;
    private MyListView mListView;
    private Button confirmBtn;
    /**
     * Index preselected by the caller; it only seeds selectedIndex and the initial row flags.
     */
    private int index;
    /**
     * The index that confirm reports, updated on every row tap.
     */
    private int selectedIndex;
    private ScrollView scrollView;
    private RelativeLayout btnRelativeLayout, titleRelativeLayout;
    private LinearLayout listTopLayout;
    private List<AddressListItem> addressList;
    private AddressListAdapter adapter;
    private ConfirmAddressFragment.GetConfirmActivityListener mGetConfirmAddress;
    private Addresses addresses;
    private Item item;
    private WriteAddressFragment mWriteAddressFragment;

    public ChooseAddressFragment(){
        super();
    }

    public static ChooseAddressFragment newInstance(Addresses addresses, Item item, int index){
        ChooseAddressFragment fragment = new ChooseAddressFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("chooseAddress", addresses);
        bundle.putSerializable("item", item);
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public String getFragmentName() {
        return mContext.getString(R.string.choose_address);
    }

    public WriteAddressFragment getmWriteAddressFragment() {
        return mWriteAddressFragment;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.add_receive_address:
                mWriteAddressFragment = WriteAddressFragment.newInstance(item, false);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.write_receive_address, mWriteAddressFragment);
                transaction.commit();
                break;
            case R.id.confirm_btn:
                // Throws if setmGetConfirmAddress was never called.
                mGetConfirmAddress.getConfirmActivity().updateConfirmAddress(selectedIndex);
                FragmentTransaction tr1 = getFragmentManager().beginTransaction();
                tr1.remove(this);
                tr1.commit();
                TrackHelper.track(mContext, TaurusTrackEvent._64_在选择收货地址页面点击确认, item._id);
                break;
            case R.id.title_back:
                FragmentTransaction tr = getFragmentManager().beginTransaction();
                tr.remove(this);
                tr.commit();
                TrackHelper.track(mContext, TaurusTrackEvent._05_点击返回, Pages.选择收货信息);
                break;
        }
    }

    @Override
    protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewContainer = (ViewGroup) inflater.inflate(R.layout.choose_receive_address, container, false);
        mTitleName = (TextView) mViewContainer.findViewById(R.id.title_name);
        mBackBtn = (ImageView) mViewContainer.findViewById(R.id.title_back);
        mAddAddress = (TextView) mViewContainer.findViewById(R.id.add_receive_address);
        mListView = (MyListView)mViewContainer.findViewById(R.id.addresses_list);
        confirmBtn = (Button)mViewContainer.findViewById(R.id.confirm_btn);
        addressList = new ArrayList<AddressListItem>();
        scrollView = (ScrollView)mViewContainer.findViewById(R.id.scrollview);
        btnRelativeLayout = (RelativeLayout) mViewContainer.findViewById(R.id.btn_relativeLayout);
        titleRelativeLayout = (RelativeLayout) mViewContainer.findViewById(R.id.title);
        listTopLayout = (LinearLayout)mViewContainer.findViewById(R.id.list_top_layout);

        return mViewContainer;
    }

    @Override
    protected void onInitViewAttribute(Bundle savedInstanceState) {
        mTitleName.setText(getString(R.string.choose_address));
        mBackBtn.setImageResource(R.drawable.btn_back);
        mBackBtn.setOnClickListener(this);
        mAddAddress.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        item = (Item)getArguments().getSerializable("item");
        addresses = (Addresses)getArguments().getSerializable("chooseAddress");
        index = getArguments().getInt("index");
        // the preselected address is what confirm returns until another one is tapped
        selectedIndex = index;
        // Builds one row per address, and only the row whose position equals index is marked. Both
        // branches store the i-th address. If index is out of range, no row is marked, but
        // selectedIndex still holds it.
        for(int i = 0; i < addresses.addresses.length; i++){
            AddressListItem listItem = new AddressListItem();
            if(i == index){
                listItem.mAddress = addresses.addresses[index];
                listItem.isSelected = true;
            }
            else{
                listItem.mAddress = addresses.addresses[i];
                listItem.isSelected = false;
            }
            addressList.add(listItem);
        }
        adapter = new AddressListAdapter(mContext, (ArrayList)addressList);
        mListView.setAdapter(adapter);
        // If the scroll content is shorter than the screen minus the title, a top margin pushes
        // the button bar down. For example, screen 1920, title 150, list top 100 and button bar
        // 200 give a top margin of 1920-150-100-200 = 1470.
        int screenHeight = SystemUtil.getDisplay(mContext).getHeight();
        int titleHeight = GetWidgetHeightAndWidthUtil.getWidgetHeight(titleRelativeLayout);
        int listTopHeight = GetWidgetHeightAndWidthUtil.getWidgetHeight(listTopLayout);
        int btnRelativeLayoutHeight = GetWidgetHeightAndWidthUtil.getWidgetHeight(btnRelativeLayout);

        if(scrollView.getMeasuredHeight() < screenHeight - titleHeight){
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) btnRelativeLayout.getLayoutParams();
            params.topMargin = screenHeight - titleHeight - listTopHeight - btnRelativeLayoutHeight;
            btnRelativeLayout.setLayoutParams(params);
        }

        // A transparent selector hides the default press highlight, so the marked row comes only
        // from the adapter's isSelected flags.
        mListView.setSelector(new ColorDrawable(0));
        mListView.setFocusable(false);
        mListView.setFocusableInTouchMode(false);
        mListView.requestFocus();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every flag except the tapped row, so exactly one row is marked, then
                // redraws with notifyDataSetChanged.
                for(int i = 0; i < addressList.size(); i++){
                    if(i == position) {
                        addressList.get(i).isSelected = true;
                    }
                    else{
                        addressList.get(i).isSelected = false;
                    }
                }
                selectedIndex = position;
                adapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * The host sets this listener, which gives confirm its path back to the activity that receives
     * the chosen index.
     */
    public void setmGetConfirmAddress(ConfirmAddressFragment.GetConfirmActivityListener getmConfirmAddressFragment) {
        this.mGetConfirmAddress = getmConfirmAddressFragment;
    }
}
