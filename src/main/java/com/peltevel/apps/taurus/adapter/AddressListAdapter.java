/*
 * Binds a list of saved addresses to rows that each show the receiver, address and first phone
 * joined by commas, with a radio button checked when the item is flagged selected. The adapter
 * keeps the caller's list by reference, so changes to it show after notifyDataSetChanged, and
 * getView reuses rows through a tag-held ViewHolder.
 */
package com.peltevel.apps.taurus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.AddressListItem;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class AddressListAdapter extends BaseAdapter {
	
	/**
	 * Holds the row's views so that a reused row skips the findViewById lookups.
	 */
	class ViewHolder {
		TextView mAddress;
		RadioButton mRadioButtom;
	}
	
	private LayoutInflater mInflater;
	private ArrayList<AddressListItem> mItemList;
	
	public AddressListAdapter(Context context, ArrayList<AddressListItem> itemList){
		mInflater = LayoutInflater.from(context);
		mItemList = itemList;
	}
	
	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.history_address_item, null);
            
            viewHolder = new ViewHolder();
            viewHolder.mAddress = (TextView)convertView.findViewById(R.id.history_address);
            viewHolder.mRadioButtom = (RadioButton)convertView.findViewById(R.id.radio_address);
            
            convertView.setTag(viewHolder);           
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // StringUtils.join turns null parts into empty strings, so receiver "A", a null address
        // and phone "C" give "A,,C".
        String strCombine = StringUtils.join(new String[]{mItemList.get(position).mAddress.receiver, mItemList.get(position).mAddress.address , mItemList.get(position).mAddress.phone1}, ",");
        viewHolder.mAddress.setText(strCombine);
        // Both states are set because a reused row keeps the checked state of the item it showed
        // before.
        if(mItemList.get(position).isSelected == true){
        	viewHolder.mRadioButtom.setChecked(true);
        }
        else{
        	viewHolder.mRadioButtom.setChecked(false);
        }
        
        return convertView;
	}

}
