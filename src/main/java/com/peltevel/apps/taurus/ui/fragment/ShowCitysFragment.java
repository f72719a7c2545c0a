/*
 * Shows a city picker that lists hot cities first and the rest after them. It has a header for the
 * located city, a letter side bar that drives a floating overlay label, and a section letter
 * pinned at the top that is pushed up at each group boundary. onAttach builds the list, onInitView
 * adds the overlay to the window, and onInitViewAttribute binds the header, adapter and scroll
 * handling. If the header is tapped with no located city, a dialog can send the user to location
 * settings. On return, onResume registers ChangeCityReceiver and requests a location, and the
 * receiver refreshes the header. onDestroyView removes the overlay and unregisters the receiver.
 */
package com.peltevel.apps.taurus.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.adapter.ChangeCityAdapter;
import com.peltevel.apps.taurus.entity.City;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.ui.ChangeCityActivity;
import com.peltevel.apps.taurus.util.CityUtil;
import com.peltevel.apps.taurus.util.DataHelper;
import com.peltevel.apps.taurus.util.DialogUtil;
import com.peltevel.apps.taurus.util.LocationHelper;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.util.SystemUtil;
import com.peltevel.apps.view.SideBar;

import java.util.ArrayList;
import java.util.List;

public class ShowCitysFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private ViewGroup mCitysContainer;
	private RelativeLayout mCityHeaderContainer;	//头部，提示定位城市
	private RelativeLayout mExtrudeContainer;
	private TextView mCityHeaderText;
	private TextView mExtrudeText;
	private TextView mOperateLocation;
	private ListView mListView;
	private SideBar mSiderBar;
	private TextView mPositionToastText;

	private List<City> mCityList;
	private ChangeCityAdapter mAdapter;

	private WindowManager mWindowManager;
	
	/**
	 * Set by the location dialog's button so that the next onResume requests a location.
	 */
	private boolean mSetLocationFlag = false;

	
	private Dialog locationErrDialog;
	private ChangeCityReceiver mReceiver;
    

	public static ShowCitysFragment newInstance() {
		ShowCitysFragment fragment = new ShowCitysFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Copied into a new list so that the static lists in CityUtil stay unchanged. The scroll
		// listener treats consecutive entries with the same firstLetter as one group.
		mCityList = new ArrayList<City>(CityUtil.hotCities);
		mCityList.addAll(CityUtil.nonHotCities);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case R.layout.location_error_dialog:
			// The dialog is built once and cached, so later calls return the same instance.
			if(locationErrDialog == null)
			{	
			View locationLayout = LayoutInflater.from(mContext).inflate(R.layout.location_error_dialog, null);	
			locationLayout.findViewById(R.id.location_err_btn).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mSetLocationFlag = true;
					locationErrDialog.dismiss();
					SystemUtil.startLocationSetting(mContext);
				}});
			
			locationErrDialog = DialogUtil.buildCustomViewDialog(mContext, locationLayout);
			}
			return locationErrDialog;
		}
		return super.onCreateDialog(id);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The overlay was added straight to WindowManager, so it must be removed here or the
		// window outlives the view.
		mWindowManager.removeView(mPositionToastText);
		if(mReceiver!=null){
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        
		mPositionToastText = (TextView) LayoutInflater.from(mContext).inflate(R.layout.citys_list_position, null);
        mPositionToastText.setVisibility(View.GONE);
        // Not touchable and not focusable, so the overlay never takes input away from the list
        // beneath it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(mPositionToastText, lp);
        
		mCitysContainer = (ViewGroup) inflater.inflate(R.layout.citys_list, container, false);
		mCityHeaderContainer = (RelativeLayout) mCitysContainer.findViewById(R.id.citys_list_header);
		mCityHeaderText = (TextView) mCitysContainer.findViewById(R.id.citys_list_header_name);
		mOperateLocation = (TextView) mCitysContainer.findViewById(R.id.operate_location);
		mListView = (ListView) mCitysContainer.findViewById(R.id.show_city_list);
		mExtrudeContainer = (RelativeLayout) mCitysContainer.findViewById(R.id.city_extrude_container);
		mExtrudeText = (TextView) mCitysContainer.findViewById(R.id.city_extrude_key);
		mSiderBar = (SideBar) mCitysContainer.findViewById(R.id.citys_sideBar);
		// The side bar moves the list and shows the touched letter in the overlay text view.
		mSiderBar.setListView(mListView);
		mSiderBar.setTextView(mPositionToastText);
		return mCitysContainer;
	}

	@Override
	protected void onInitViewAttribute(Bundle savedInstanceState) {
		super.onInitViewAttribute(savedInstanceState);
		mCityHeaderContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The location is read at tap time, so a location obtained after the view was
				// built is still used.
				City city = LocationHelper.getLoactedCity();
				if (city == null) {
					showDialog(R.layout.location_error_dialog);
					return;
				}
				((ChangeCityActivity)mContext).selectCityToHomePage(city.code);
				
				TrackHelper.track(mContext, TaurusTrackEvent._08_选择城市 ,city.name);
			}
		});

		City city = LocationHelper.getLoactedCity();
		if(city!=null){
    		mCityHeaderText.setText(city.name);
    		
			// When the near-city flag is set, the location label says so; otherwise the layout's
			// own text stays.
			if(DataHelper.getNearCity()){
			    mOperateLocation.setText(getString(R.string.gps_near_city));
			}
		}else{
		    mCityHeaderText.setText(R.string.unknow);
		    mOperateLocation.setText(R.string.location_unavailable);
		}

		mAdapter = new ChangeCityAdapter(mContext, mCityList);
		mListView.setAdapter(mAdapter);
		// The scroll listener reads the same mCityList as the adapter, so its indices match the
		// list rows.
		mListView.setOnScrollListener(new ExtrudeOnScrollListener(mExtrudeContainer, mExtrudeText, mCityList));
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		City city = (City) parent.getItemAtPosition(position);
		((ChangeCityActivity)mContext).selectCityToHomePage(city.code);
		TrackHelper.track(mContext, TaurusTrackEvent._08_选择城市 ,city.name);
	}
    
	@Override
	public void onResume() {
		super.onResume();
		//监听定位服务code
		if(mSetLocationFlag)
		{
			//添加监听广播
			if(mReceiver == null){
				IntentFilter filter = new IntentFilter();
				filter.addAction("change.city.location.action");
				mReceiver = new ChangeCityReceiver();
				mContext.registerReceiver(mReceiver, filter);
			}
			
			mSetLocationFlag = false;
			Logger.d(ShowCitysFragment.class, "ShowCitysFragment#onResume()即将调用LocationHelper.requestLocation()");
			LocationHelper.requestLocation(mContext);
		}
	}
	/**
	 * Keeps a floating section letter over the list. The letter changes when the top row changes
	 * and slides up as the next group's first row reaches it.
	 */
	class ExtrudeOnScrollListener implements AbsListView.OnScrollListener {

		private RelativeLayout extruContainer;
		private TextView extrudeText;
		private List<City> cityList;
		/**
		 * Starts at -1 so the first onScroll call always sets the letter and resets the margin.
		 */
		private int lastFirstVisibleItem = -1;

		public ExtrudeOnScrollListener(RelativeLayout extruContainer, TextView extrudeText, List<City> cityList) {
			this.extruContainer = extruContainer;
			this.extrudeText = extrudeText;
			this.cityList = cityList;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		/**
		 * <pre>
		 * 其中滑动时，面临一大难题，就是滚动过程中，listView你会发现在改变的瞬间我们看到的listView第一个总是首字母，这就是一个bug。所以要在数据改变的时候，将位移量初始化为0；
		 *  其次，在滚动的时候控件会有偏差，效果非常粗糙。所以要判断第一个可视项的下一个项目是否还在同一栏的首字母，如果是，则说明没什么变化，如果不是，就要判断滚动到哪里，然后根据判断的状态，让控件的位移滑动。
		 * 最后，再在滚动的过程中，时时检测第一个可见项目的改变，用来改变控件的数据。 
		 * </pre>
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Scans forward from the top row until the first row with a different letter, leaving
			// i at that index.
			String firstLetter = cityList.get(firstVisibleItem).firstLetter;
			int i = firstVisibleItem + 1;
			for (; i < cityList.size(); i++) {
				if (!firstLetter.equals(cityList.get(i).firstLetter)) {
					break;
				}
			}
			// 后面全是同一首字母时，不存在分组边界
			if (i >= cityList.size()) {
				i = firstVisibleItem;
			}

			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) extruContainer.getLayoutParams();

			// Whenever a different row reaches the top, the label snaps back to margin 0 and shows
			// that row's letter.
			if (firstVisibleItem != lastFirstVisibleItem) {
				params.topMargin = 0;
				extruContainer.setLayoutParams(params);
				extrudeText.setText(cityList.get(firstVisibleItem).firstLetter + "");
			}

			// The row right after the top row starts a new group. The label is pushed up by
			// however far the top row's bottom edge has gone above the label's height. For
			// example, a bottom at 20px and a label 50px high give topMargin -30.
			if (i == firstVisibleItem + 1) {
				View firstVisibleChildView = view.getChildAt(0);
				if (firstVisibleChildView!= null) {
					int offset = firstVisibleChildView.getBottom() - extruContainer.getHeight();

					if(offset<0){
						params.topMargin = offset;
						extruContainer.setLayoutParams(params);
					}else{
						if(params.topMargin != 0){
							params.topMargin = 0;
							extruContainer.setLayoutParams(params);
						}
					}
					
				}
			}

			lastFirstVisibleItem = firstVisibleItem;
		}
		
	}
	
	/**
	 * Refreshes the header when a location broadcast arrives. The label is reset to the GPS text
	 * and then replaced if the located city is only a near city.
	 */
	private class ChangeCityReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			City city = LocationHelper.getLoactedCity();
			if(city!=null){
				mCityHeaderText.setText(city.name);
			}
		
			mOperateLocation.setText(R.string.gps);
			if(DataHelper.getNearCity()){
			    mOperateLocation.setText(getString(R.string.gps_near_city));
			}
		}

	}
}
