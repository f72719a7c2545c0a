/*
 * Lists cities to pick from, hot cities first and the rest after, under a header row for the
 * GPS-located city. Picking the header or a row hands the city code to the host ChangeCityActivity
 * and logs a tracking event. With no located city, a dialog sends the user to location settings
 * and sets a flag; onResume then starts location and registers a receiver that refreshes the
 * header when the broadcast arrives. A floating letter view added to the WindowManager is wired to
 * the SideBar, and a scroll listener pushes the pinned section header up at each letter boundary.
 */
package com.peltevel.apps.taurus.component.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.provider.Settings;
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
import com.peltevel.apps.taurus.adapter.CityListAdapter;
import com.peltevel.apps.taurus.component.activity.ChangeCityActivity;
import com.peltevel.apps.taurus.entity.City;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.taurus.util.CityUtil;
import com.peltevel.apps.taurus.util.LocationHelper;
import com.peltevel.apps.util.DialogUtil;
import com.peltevel.apps.view.SideBar;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class ShowCitysFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Registered in onResume on the first return from settings and unregistered in onDestroyView;
     * null means not registered.
     */
    private ChangeCityReceiver mReceiver;

    private ViewGroup mCitysContainer;
    private ListView mListView;

    private TextView mCityHeaderText;
    private TextView mOperateLocation;
    private RelativeLayout mCityHeaderContainer;

    private CityListAdapter mAdapter;
    private List<City> mCityList;

    private RelativeLayout mExtrudeContainer;
    private TextView mExtrudeText;

    private SideBar mSiderBar;
    private TextView mPositionToastText;
    /**
     * Holds the floating mPositionToastText added in onInitView; that same view must be removed
     * again in onDestroyView.
     */
    private WindowManager mWindowManager;

    private Dialog locationErrDialog;
    /**
     * Set when the user leaves for location settings, then read and cleared in onResume.
     */
    private boolean mSetLocationFlag = false;

    public static ShowCitysFragment newInstance() {
        ShowCitysFragment fragment = new ShowCitysFragment();
        return fragment;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The order of this list is the order the adapter shows and the positions the scroll
        // listener indexes, so hot cities come before non-hot ones.
        this.mCityList = new ArrayList<City>(CityUtil.hotCities);
        this.mCityList.addAll(CityUtil.nonHotCities);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The id is a layout resource id; only the location error layout builds a dialog here, and
        // it is built once and reused on later calls.
        switch (id) {
            case R.layout.location_error_dialog:
                if (locationErrDialog == null) {
                    View location_dialog = LayoutInflater.from(mContext).inflate(
                            R.layout.location_error_dialog, null);
                    location_dialog.findViewById(R.id.location_err_btn).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The button dismisses the dialog, opens system location
                                    // settings in a new task and sets the flag so onResume starts
                                    // a location request on return.
                                    locationErrDialog.dismiss();
                                    Intent intent = new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(intent);
                                    mSetLocationFlag = true;
                                }
                            });
                    locationErrDialog = DialogUtil.buildCustomViewDialog(mContext, location_dialog);
                }
                return locationErrDialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public void onDestroyView() {
        // Each onInitView adds the floating view to the window, so it is removed here once per
        // view; the receiver is unregistered and nulled so a later onResume registers a fresh one.
        super.onDestroyView();
        // 移除悬浮窗口
        mWindowManager.removeView(mPositionToastText);
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The letter view lives in its own window rather than in the fragment layout, so it floats
        // over the list; it starts hidden.
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mPositionToastText = (TextView) LayoutInflater.from(mContext).inflate(
                R.layout.citys_list_position, null);
        mPositionToastText.setVisibility(View.GONE);
        // 悬浮窗口不获取焦点也不接收触摸
        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
        mWindowManager.addView(mPositionToastText, mLayoutParams);

        mCitysContainer = (ViewGroup) inflater.inflate(R.layout.citys_list, container, false);

        mCityHeaderContainer = (RelativeLayout) mCitysContainer.findViewById(R.id.citys_list_header);
        mCityHeaderText = (TextView) mCitysContainer.findViewById(R.id.citys_list_header_name);
        mOperateLocation = (TextView) mCitysContainer.findViewById(R.id.operate_location);

        mListView = (ListView) mCitysContainer.findViewById(R.id.show_city_list);
        mExtrudeContainer = (RelativeLayout) mCitysContainer.findViewById(R.id.city_extrude_container);
        mExtrudeText = (TextView) mCitysContainer.findViewById(R.id.city_extrude_key);
        mSiderBar = (SideBar) mCitysContainer.findViewById(R.id.citys_sideBar);
        // The SideBar is wired to this list and to the floating letter view created above.
        mSiderBar.setListView(mListView);
        mSiderBar.setTextView(mPositionToastText);

        return mCitysContainer;
    }

    @Override
    protected void onInitViewAttribute(Bundle savedInstanceState) {
        super.onInitViewAttribute(savedInstanceState);

        mCityHeaderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The located city is read at tap time, so a location that arrived after the view
                // was set up is used.
                City location = LocationHelper.getLoactedCity();
                if (location == null) {
                    showDialog(R.layout.location_error_dialog);
                } else {
                    ((ChangeCityActivity) mContext).selectCityToHomePage(location.code);
                    TrackHelper.track(mContext, TaurusTrackEvent._08_选择城市, location.name);
                }
            }
        });

        // GPS定位
        City location = LocationHelper.getLoactedCity();
        if (location != null) {
            mCityHeaderText.setText(location.name);

            // The operation text changes only when getNearCity is true; otherwise it keeps its
            // current text.
            if (AppIdDataHelper.getNearCity()) {
                mOperateLocation.setText(getString(R.string.gps_near_city));
            }

        } else {
            // 定位失败
            mCityHeaderText.setText(R.string.unknow);
            mOperateLocation.setText(R.string.location_unavailable);
        }

        mAdapter = new CityListAdapter(mContext, mCityList);
        mListView.setAdapter(mAdapter);
        // The scroll listener shares mCityList with the adapter, so its positions match the rows.
        mListView.setOnScrollListener(new ExtrudeOnScrollListener(mExtrudeContainer, mExtrudeText,
                mCityList));
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition returns the adapter's City for this row; its code goes to the host
        // activity and its name to the tracking event.
        City city = (City) parent.getItemAtPosition(position);
        ((ChangeCityActivity) mContext).selectCityToHomePage(city.code);
        TrackHelper.track(mContext, TaurusTrackEvent._08_选择城市, city.name);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first, so each trip to settings starts location once. The receiver
        // is registered only on the first trip.
        if (mSetLocationFlag) {
            mSetLocationFlag = false;
            IntentFilter filter = new IntentFilter();
            // This action must match the one passed to startLocation below, so the receiver hears
            // the result of this request.
            filter.addAction("change.city.location.action");
            if (mReceiver == null) {
                mReceiver = new ChangeCityReceiver();
                mContext.registerReceiver(mReceiver, filter);
            }
            LocationHelper.startLocation(mContext, "change.city.location.action");
        }
    }

    private class ChangeCityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The city is read from LocationHelper, not from the intent; the header keeps its old
            // text if no city was located.
            City city = LocationHelper.getLoactedCity();
            if (city != null) {
                mCityHeaderText.setText(city.name);
            }

            // The operation text is reset to the GPS label first, then replaced if getNearCity is
            // true.
            mOperateLocation.setText(R.string.gps);
            if (AppIdDataHelper.getNearCity()) {
                mOperateLocation.setText(getString(R.string.gps_near_city));
            }
        }
    }

    /**
     * Keeps the pinned letter header in step with the list by setting the container's letter and
     * top margin on each scroll.
     */
    class ExtrudeOnScrollListener implements AbsListView.OnScrollListener {
        private RelativeLayout extruContainer;
        private TextView extrudeText;
        private List<City> cityList;

        /**
         * Starts at -1 so the first onScroll always resets the header's margin and letter.
         */
        private int lastFirstVisibleItem = -1;

        public ExtrudeOnScrollListener(RelativeLayout extruContainer, TextView extrudeText,
                List<City> cityList) {
            this.extruContainer = extruContainer;
            this.extrudeText = extrudeText;
            this.cityList = cityList;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            // 下一个字母分组的起始位置，没有则为当前位置
            int nextSectionIndex = firstVisibleItem;
            String firstLetter = cityList.get(firstVisibleItem).firstLetter;
            // Scans forward to the first city whose letter differs; if none differs the index
            // stays at firstVisibleItem.
            for (int i = firstVisibleItem + 1; i < cityList.size(); i++) {
                if (!firstLetter.equals(cityList.get(i).firstLetter)) {
                    nextSectionIndex = i;
                    break;
                }
            }

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) extruContainer.getLayoutParams();
            if (firstVisibleItem != lastFirstVisibleItem) {
                // 第一个可见项改变，重置悬浮标题
                params.topMargin = 0;
                extruContainer.setLayoutParams(params);
                extrudeText.setText(cityList.get(firstVisibleItem).firstLetter + "");
            }

            if (nextSectionIndex == firstVisibleItem + 1) { // 下一项属于新的字母分组，悬浮标题被向上推出
                View firstVisibleChild = view.getChildAt(0);
                if (firstVisibleChild != null) {
                    int itemHeight = extruContainer.getHeight();
                    int top = firstVisibleChild.getBottom();
                    if (top < itemHeight) {
                        // Example: header height 40 and first row bottom 25 give topMargin -15, so
                        // the header slides up by the part the row no longer covers; once the
                        // bottom reaches 40 or more, the margin goes back to 0.
                        params.topMargin = (int) (top - itemHeight);
                        extruContainer.setLayoutParams(params);
                    } else if (params.topMargin != 0) {
                        params.topMargin = 0;
                        extruContainer.setLayoutParams(params);
                    }
                }
            }

            // Stored so the reset above runs only when the first visible row changes.
            lastFirstVisibleItem = firstVisibleItem;
        }
    }

}
