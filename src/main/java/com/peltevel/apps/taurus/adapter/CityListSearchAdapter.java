package com.peltevel.apps.taurus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.City;

import java.util.List;

/**
 * The city search results, one name per row. The list is the host's own, so notifyDataSetChanged
 * shows its changes.
 */
public class CityListSearchAdapter extends BaseAdapter {
	private List<City> mCityList;
	private LayoutInflater mInflater;

	public CityListSearchAdapter(Context context, List<City> list) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCityList = list;
	}

	public int getCount() {
		return mCityList == null ? 0 : mCityList.size();
	}

	public Object getItem(int position) {
		return mCityList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cityName;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.citys_search_item, null);
			cityName = (TextView) convertView.findViewById(R.id.citys_search_name);
			convertView.setTag(cityName);
		} else {
			cityName = (TextView) convertView.getTag();
		}

		City city = (City) getItem(position);
		cityName.setText(city.name);

		return convertView;
	}
}
