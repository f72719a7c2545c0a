/*
 * Lets the user pick a city, either from a full list or by typing to filter it, and saves the
 * choice. The full list fragment and a search fragment take turns in one container. The text
 * watcher refills mSearchCityList on each edit and swaps in the search fragment, which reads that
 * same list through a listener. selectCityToHomePage stores a new city code, broadcasts the change
 * only when the code differs, and closes the page. Both fragments are committed under fixed tags
 * so they can be found again after the activity is recreated.
 */
package com.peltevel.apps.taurus.component.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevel.apps.BaseBindActivity;
import com.peltevel.apps.entity.TrackEvent;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.fragment.SearchCityFragment;
import com.peltevel.apps.taurus.component.activity.fragment.ShowCitysFragment;
import com.peltevel.apps.taurus.entity.City;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.TrackPages;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.taurus.util.CityUtil;
import com.peltevel.apps.util.graphics.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ChangeCityActivity extends BaseBindActivity implements View.OnClickListener {

	/**
	 * Tags used by replaceFragment when committing and by the lookups when finding the fragments
	 * again after recreation; the commit and the lookup must use the same strings.
	 */
	private static final String SEARCH_CITY_FRAGMENT = "search_city_fragment";
	private static final String CITY_FRAGMENT = "city_fragment";

	private ImageView mBack;
	private ImageView mClear;
	private EditText mCityEdt;

	private FragmentManager mFragmentManager;
	private ShowCitysFragment mCitysFragment;
	private SearchCityFragment mSearchCitysFragment;

	/**
	 * Holds the current filter results. The watcher clears and refills this same object, and the
	 * search fragment reads it through its listener, so the reference is only assigned once, in
	 * onInit.
	 */
	private List<City> mSearchCityList;

	/**
	 * Checks the cached field first, then for a fragment restored under SEARCH_CITY_FRAGMENT, and
	 * only then builds a new one. A new instance gets a listener that returns mSearchCityList
	 * itself.
	 */
	private SearchCityFragment getmSearchCitysFragment() {
		if (mSearchCitysFragment == null) {
			mSearchCitysFragment = (SearchCityFragment) mFragmentManager
					.findFragmentByTag(SEARCH_CITY_FRAGMENT);
			if (mSearchCitysFragment == null) {
				mSearchCitysFragment = SearchCityFragment.newInstance();
				mSearchCitysFragment
						.setOnGetSearchListListener(new SearchCityFragment.OnGetSearchListListener() {

							@Override
							public List<City> onGetSearchList() {
								return mSearchCityList;
							}

						});
			}
		}

		return mSearchCitysFragment;
	}

	/**
	 * Skips the commit when the fragment is already added, so successive keystrokes that keep the
	 * search view do not stack transactions. The tag is chosen from the fragment's type.
	 */
	private void replaceFragment(Fragment fragment) {
		if (!fragment.isAdded()) {
			FragmentTransaction mFt = mFragmentManager.beginTransaction();
			mFt.replace(R.id.citys_list_container, fragment,
					fragment instanceof ShowCitysFragment ? CITY_FRAGMENT
							: SEARCH_CITY_FRAGMENT);
			mFt.commit();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.city_clear:
			// Setting empty text fires the text watcher, which also switches the container back to
			// the full city list.
			mCityEdt.setText("");
			ViewUtil.setViewVisibility(mClear, View.GONE);
			break;

		case R.id.title_back:
			finish();
			break;
		}
	}

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		mSearchCityList = new ArrayList<City>();
		mFragmentManager = getSupportFragmentManager();
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		super.onInitView(savedInstanceState);
		setContentView(R.layout.citys_change_page);

		mBack = (ImageView) findViewById(R.id.title_back);
		mBack.setImageResource(R.drawable.btn_back);
		mBack.setOnClickListener(this);

		TextView mPageName = (TextView) findViewById(R.id.title_name);
		mPageName.setText(R.string.left_menu_name_change_city);

		mClear = (ImageView) findViewById(R.id.city_clear);
		mClear.setOnClickListener(this);

		mCityEdt = (EditText) findViewById(R.id.city_name_edit);
		mCityEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The list is emptied on every change, so results never carry over from the
				// previous text.
				mSearchCityList.clear();
				if (s.length() > 0) {
					ViewUtil.setViewVisibility(mClear, View.VISIBLE);
					for (City city : CityUtil.nonHotCities) {
						// The name match is a case-sensitive prefix test. Otherwise the whole
						// typed text must equal the city's firstLetter ignoring case, so typing
						// "b" also matches a city whose firstLetter is "B". The continue keeps a
						// city from being added twice.
						if (StringUtils.startsWith(city.name, s)) {
							mSearchCityList.add(city);
							continue;
						}

						if (StringUtils.equalsIgnoreCase(s, city.firstLetter)) {
							mSearchCityList.add(city);
						}
					}

					mSearchCitysFragment = getmSearchCitysFragment();
					replaceFragment(mSearchCitysFragment);
					// The fragment is notified after the swap so it redraws from the list just
					// refilled above.
					mSearchCitysFragment.notifyDataSetChanged();
				} else {
					ViewUtil.setViewVisibility(mClear, View.GONE);
					replaceFragment(mCitysFragment);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// After recreation, the fragment restored under CITY_FRAGMENT is reused rather than a
		// second copy being created. A new one is made only when none is found. The empty-text
		// branch of the watcher relies on this field being set.
		if(savedInstanceState==null){
			mCitysFragment=ShowCitysFragment.newInstance();
		}else{
			mCitysFragment=(ShowCitysFragment)mFragmentManager.findFragmentByTag(CITY_FRAGMENT);
			if(mCitysFragment==null){
				mCitysFragment=ShowCitysFragment.newInstance();
			}
		}
		replaceFragment(mCitysFragment);
		
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			TrackHelper.track(this, TaurusTrackEvent._51_点击物理返回按钮, Pages.选择切换城市);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TrackHelper.track(mContext, TrackEvent._999_页面跳转,TrackPages._20701_选择切换城市);
	}

	/**
	 * 选择城市之后，返回主页
	 * 
	 * @param cityCode
	 */
	public void selectCityToHomePage(String cityCode) {
		// Picking the city that is already stored, or the default when none is stored, just closes
		// the page without storing or broadcasting.
		if (!StringUtils.equals(cityCode, AppIdDataHelper.getCityCodeOrDefault())) {
			AppIdDataHelper.storeCityByCode(cityCode);
			Intent intent = new Intent("com.peltevel.apps.taurus.change.city.action");
			sendBroadcast(intent);
		}
		finish();
	}
}
