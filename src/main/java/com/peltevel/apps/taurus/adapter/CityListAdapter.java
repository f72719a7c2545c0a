/*
 * Shows cities in a list with a letter header over the first city of each run sharing the same
 * firstLetter, and maps a letter to its first city's position for a section index. Headers come
 * from comparing each row with the one before it, so the list must already be grouped by letter
 * for each letter to get a single header.
 */
package com.peltevel.apps.taurus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.City;

import java.util.List;

public class CityListAdapter extends BaseAdapter implements SectionIndexer {
	private List<City> mCityList;
	private LayoutInflater mInflater;
	
	public CityListAdapter(Context context, List<City> list) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCityList = list;
	}

	public int getCount() {
		return mCityList.size();
	}

	public Object getItem(int position) {
		return mCityList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		RelativeLayout sortKeyContainer;
		TextView sortKeyTxt;
		TextView cityName;
		View divide;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.citys_list_item, null);

			viewHolder = new ViewHolder();
			viewHolder.sortKeyContainer = (RelativeLayout) convertView
					.findViewById(R.id.city_sort_key_container);
			viewHolder.sortKeyTxt = (TextView) convertView
					.findViewById(R.id.city_sort_key);
			viewHolder.cityName = (TextView) convertView
					.findViewById(R.id.city_name);
			viewHolder.divide = convertView
					.findViewById(R.id.city_show_item_divide);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		City city = (City) getItem(position);
		String cityFirstLetter = city.firstLetter;
		viewHolder.sortKeyTxt.setText("" + cityFirstLetter);
		viewHolder.cityName.setText(city.name);
		// The first row has no row before it, so it always shows its header.
		if (position == 0) {
			viewHolder.sortKeyContainer.setVisibility(View.VISIBLE);
		} else {
			String lastCategory = ((City) getItem(position - 1)).firstLetter;
			// When the letter matches the previous city, the header is hidden and the divider
			// shown; a new letter shows the header instead.
			if (cityFirstLetter.equals(lastCategory)) {
				viewHolder.sortKeyContainer.setVisibility(View.GONE);
				viewHolder.divide.setVisibility(View.VISIBLE);
			} else {
				viewHolder.sortKeyContainer.setVisibility(View.VISIBLE);
				viewHolder.divide.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	public Object[] getSections() {
		return null;
	}

	/**
	 * The section index is compared as a character code with each city's first letter. Passing 'B'
	 * (66) returns the index of the first city whose letter starts with B, and -1 comes back when
	 * no city matches.
	 */
	public int getPositionForSection(int nSectionIndex) {
		for (int nIndex = 0; nIndex < mCityList.size(); nIndex++) {
			char nCurChar = mCityList.get(nIndex).firstLetter.charAt(0);
			if (nCurChar == nSectionIndex) {
				return nIndex;
			}
		}

		return -1;
	}


	public int getSectionForPosition(int position) {
		return 0;
	}
}
