/*
 * Shows a list of cities supplied by the host and, when one is tapped, sends its code to
 * ChangeCityActivity and tracks the choice. The list is pulled from OnGetSearchListListener when
 * the view is built, so the listener must be set before that. The host can later call
 * notifyDataSetChanged to redraw the list after the data changes.
 */
package com.peltevel.apps.taurus.ui.fragment;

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
import com.peltevel.apps.taurus.adapter.SearchCityAdapter;
import com.peltevel.apps.taurus.entity.City;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.ui.ChangeCityActivity;

import java.util.List;

/**
 * 搜索城市fragment
 */
public class SearchCityFragment extends BaseFragment implements AdapterView.OnItemClickListener{
    
    private List<City> mSearchCityList;
    private ListView mListView;
    private BaseAdapter mAdapter;
  
    private OnGetSearchListListener mOnGetSearchListListener;
    
	public static SearchCityFragment newInstance() {
		SearchCityFragment fragment = new SearchCityFragment();
		return fragment;
	}

	/**
	 * Does nothing before the view exists, since the adapter is created in onInitView.
	 */
	public void notifyDataSetChanged(){
	    if(mAdapter!=null)
	        mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    mListView = (ListView)inflater.inflate(R.layout.citys_search_list, null);
        // Requires setOnGetSearchListListener to have been called. The returned list is what the
        // adapter displays.
        mSearchCityList = mOnGetSearchListListener.onGetSearchList();
	    mAdapter = new SearchCityAdapter(mContext, mSearchCityList);
	    
	    mListView.setAdapter(mAdapter);
	    mListView.setOnItemClickListener(this);
		return mListView;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has no header rows, so the position maps straight to an adapter item. The host
		// must be a ChangeCityActivity.
		City city = (City)parent.getItemAtPosition(position);
		((ChangeCityActivity)mContext).selectCityToHomePage(city.code);
		
		TrackHelper.track(mContext, TaurusTrackEvent._08_选择城市 ,city.name);
	}

	public void setOnGetSearchListListener(
			OnGetSearchListListener onGetSearchListListener) {
		this.mOnGetSearchListListener = onGetSearchListListener;
	}

	public interface OnGetSearchListListener{
    	public List<City> onGetSearchList();
	}
}
