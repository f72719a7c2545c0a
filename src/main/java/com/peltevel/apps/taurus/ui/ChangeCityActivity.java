/*
 * Lets the user pick a city from a full list or from search results, and saves the choice. Each
 * text change refills one shared result list from CityUtil.nonHotCities. The container below the
 * text field then shows the search fragment when there is input and the full-list fragment when
 * the input is empty. The search fragment reads that same list through a listener, so the list is
 * changed in place and the fragment is told to refresh. onInitView relies on onInit having already
 * created the list and the fragment manager. selectCityToHomePage stores the chosen code and
 * closes the screen.
 */
package com.peltevel.apps.taurus.ui;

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

import com.peltevel.apps.BaseActivity;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.City;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.ui.fragment.SearchCityFragment;
import com.peltevel.apps.taurus.ui.fragment.ShowCitysFragment;
import com.peltevel.apps.taurus.util.CityUtil;
import com.peltevel.apps.taurus.util.DataHelper;
import com.peltevel.apps.view.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ChangeCityActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The full-city-list fragment, created fresh or restored by its tag after the activity is
	 * recreated.
	 */
	private ShowCitysFragment mCitysFragment;

	/**
	 * The tag is chosen in replaceFragment from the fragment's type, and the lookups use the same
	 * tag to find a restored fragment.
	 */
	private static final String CITY_FRAGMENT = "city_fragment";
	private static final String SEARCH_CITY_FRAGMENT = "search_city_fragment";

	private ImageView mBack;
	private ImageView mClear;

	private FragmentManager mFragmentManager;
	private EditText mCityEdt;

	private SearchCityFragment mSearchCitysFragment;

	/**
	 * This one list instance is handed out by the search fragment's listener. It is cleared and
	 * refilled on each keystroke and never reassigned after onInit, so the fragment always reads
	 * the current results.
	 */
	private List<City> mSearchCityList;

	/**
	 * Resolves the search fragment lazily in three steps: the cached field, then a fragment the
	 * manager restored under SEARCH_CITY_FRAGMENT, then a new instance wired to return
	 * mSearchCityList.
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
	 * Does nothing if the fragment is already added, so repeated keystrokes with input do not
	 * commit redundant transactions. Otherwise replace drops whichever fragment currently fills
	 * the container.
	 */
	private void replaceFragment(Fragment fragment) {
		if (!fragment.isAdded()) {
			FragmentTransaction fragmentTransaction = mFragmentManager
					.beginTransaction();
			fragmentTransaction.replace(R.id.citys_list_container, fragment,
					fragment instanceof ShowCitysFragment ? CITY_FRAGMENT
							: SEARCH_CITY_FRAGMENT);
			fragmentTransaction.commit();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.city_clear:
			// Setting empty text fires the watcher's empty-input branch, which also swaps the full
			// list back in.
			mCityEdt.setText(StringUtils.EMPTY);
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
		// The list must exist before the first text change, because the watcher clears it and the
		// search listener returns it.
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
		((TextView) findViewById(R.id.title_name))
				.setText(R.string.left_menu_name_change_city);

		mClear = (ImageView) findViewById(R.id.city_clear);
		mClear.setOnClickListener(this);
		mCityEdt = (EditText) findViewById(R.id.city_name_edit);
		mCityEdt.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing first means the results reflect only the current input, and an empty
				// input leaves the list empty.
				mSearchCityList.clear();
				if (s.length() > 0) {
					// 设置清除按钮可见
					ViewUtil.setViewVisibility(mClear, View.VISIBLE);
					// 搜索开头为这个词的城市或者首字母与这个词相同的城市
					String input = s.toString();

					// A city matches if its name starts with the input (case-sensitive) or if the
					// whole input equals its firstLetter ignoring case. For example, "b" matches a
					// city whose firstLetter is "B", while "be" can match only by name prefix. The
					// else-if keeps a city from being added twice.
					for (City city : CityUtil.nonHotCities) {
						if (StringUtils.startsWith(city.name, input)) {
							mSearchCityList.add(city);
						} else if (StringUtils.equalsIgnoreCase(input,
								city.firstLetter)) {
							mSearchCityList.add(city);
						}
					}
					// 更改下面的列表为搜索列表
					mSearchCitysFragment = getmSearchCitysFragment();
					replaceFragment(mSearchCitysFragment);
					mSearchCitysFragment.notifyDataSetChanged();
				} else {
					// 清除按钮消失
					ViewUtil.setViewVisibility(mClear, View.GONE);
					// 更新下方列表
					replaceFragment(mCitysFragment);
				}
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// On a fresh start a new list fragment is made. After recreation the restored one is
		// looked up by tag, with a new instance as the fallback.
		if (savedInstanceState == null) {
			mCitysFragment = ShowCitysFragment.newInstance();
		} else {
			mCitysFragment = (ShowCitysFragment) mFragmentManager
					.findFragmentByTag(CITY_FRAGMENT);
			if (mCitysFragment == null) {
				mCitysFragment = ShowCitysFragment.newInstance();
			}
		}
		replaceFragment(mCitysFragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only records the back press for tracking. Returning super's result keeps the default
		// back behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 自己维护的统计
			TrackHelper.track(this,
					TaurusTrackEvent._51_点击物理返回按钮, Pages.选择切换城市);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Compares the chosen code with the stored one from DataHelper. Only a different code is
	 * stored and result 900 is set, so the caller sees 900 only on a real change. The activity
	 * finishes in both cases.
	 */
	public void selectCityToHomePage(String cityCode) {
		// 如果所选城市不变，就不用修改
		String currentCityCodeInSharePreference = DataHelper
				.getCityCodeOrDefault();
		if (!StringUtils.equals(cityCode, currentCityCodeInSharePreference)) {
			DataHelper.storeCityByCode(cityCode);
			setResult(900);
		}
		finish();
	}
}
