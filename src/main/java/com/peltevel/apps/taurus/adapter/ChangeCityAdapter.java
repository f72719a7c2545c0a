/*
 * Feeds a list view with cities grouped under letter headers, and lets a fast-scroll or index bar
 * jump to a letter's group. getView shows each city's name and its firstLetter, and shows the
 * header row only where a new letter begins, which relies on the list already being sorted by
 * firstLetter. getPositionForSection scans the same list to find where a letter's group starts.
 * The list is held by reference, so changes to it appear after notifyDataSetChanged.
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

public class ChangeCityAdapter extends BaseAdapter implements SectionIndexer {
    private LayoutInflater mInflater;
    private List<City> mCityList;

    public ChangeCityAdapter(Context context, List<City> cityList) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mCityList = cityList;
    }

    @Override
    public int getCount() {
        return mCityList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated only when no recycled view is passed in; the ViewHolder kept in the
        // view's tag spares the findViewById lookups on later binds.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.citys_list_item, null);
            holder = new ViewHolder();
            holder.sortKeyContainer = (RelativeLayout) convertView.findViewById(R.id.city_sort_key_container);
            holder.sortKeyTxt = (TextView) convertView.findViewById(R.id.city_sort_key);
            holder.cityName = (TextView) convertView.findViewById(R.id.city_name);
            holder.divide = convertView.findViewById(R.id.city_show_item_divide);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        City city = (City) getItem(position);
        String sortKey = city.firstLetter;
        holder.sortKeyTxt.setText(sortKey + "");
        holder.cityName.setText(city.name);
        // The first row always starts a group, so its header is always shown.
        if (position == 0) {
            holder.sortKeyContainer.setVisibility(View.VISIBLE);
        } else {
            String preSortKey = ((City) getItem(position - 1)).firstLetter;
            // A row whose letter matches the row above hides the header and shows the divider
            // instead; for letters A, A, B the rows show header, divider, header. Both branches
            // set visibility because a recycled view keeps whatever its last bind left.
            if (sortKey.equals(preSortKey)) {
                holder.sortKeyContainer.setVisibility(View.GONE);
                holder.divide.setVisibility(View.VISIBLE);
            } else {
                holder.sortKeyContainer.setVisibility(View.VISIBLE);
                holder.divide.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    class ViewHolder {
        RelativeLayout sortKeyContainer;
        TextView sortKeyTxt;
        TextView cityName;
        View divide;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // sectionIndex is compared with the first char of each firstLetter as a character code, so
        // asking for 'B' (66) returns the index of the first city whose letter starts with B, or
        // -1 if none does; an empty firstLetter throws from charAt(0).
        for (int i = 0; i < mCityList.size(); i++) {
            char firstChar = mCityList.get(i).firstLetter.charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
