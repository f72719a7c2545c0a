/*
 * Lists city search results and passes the tapped city's code to ChangeCityActivity. The results
 * come from an OnGetSearchListListener, which must be set before the view is created, because
 * onInitView calls it at once. The owner refreshes the shown rows through notifyDataSetChanged,
 * which does nothing until the view and adapter exist.
 */
package com.peltevel.apps.taurus.component.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.adapter.CityListSearchAdapter;
import com.peltevel.apps.taurus.component.activity.ChangeCityActivity;
import com.peltevel.apps.taurus.entity.City;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;

import java.util.List;

public class SearchCityFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private BaseAdapter mAdapter;
	
	private ListView mListView;
	private List<City> mSearchCityList;
	private OnGetSearchListListener mOnGetSearchListListener;
	
	public static SearchCityFragment newInstance() {
		SearchCityFragment f = new SearchCityFragment();
		return f;
	}
	
	public void notifyDataSetChanged() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mListView = (ListView) inflater.inflate(R.layout.citys_search_list, null);
		// Requires setOnGetSearchListListener to have been called first; the returned list is what
		// the adapter displays.
		mSearchCityList = mOnGetSearchListListener.onGetSearchList();
		mAdapter = new CityListSearchAdapter(mContext, mSearchCityList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		return mListView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int pos, long arg3) {
		// The list has no header, so the position maps straight to an adapter item. The host
		// activity must be a ChangeCityActivity for the cast below.
		City city = (City) parent.getItemAtPosition(pos);
		((ChangeCityActivity) mContext).selectCityToHomePage(city.code);
		TrackHelper.track(mContext, TaurusTrackEvent._08_选择城市, city.name);
	}

	public void setOnGetSearchListListener(OnGetSearchListListener onGetSearchListListener) {
		this.mOnGetSearchListListener = onGetSearchListListener;
	}
	
	/**
	 * Implemented by the host to supply the current search results when the view is built.
	 */
	public interface OnGetSearchListListener {
		//获取搜索结果列表。
		List<City> onGetSearchList();
	}
}
