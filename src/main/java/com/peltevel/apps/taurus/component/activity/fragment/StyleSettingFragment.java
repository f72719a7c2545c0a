/*
 * Lets the user choose one style from a server-supplied grid and upload the choice. Styles are
 * fetched in a background task that fills the list already bound to the grid adapter, marks the
 * user's current style and scrolls to it after layout. A tap marks exactly one item and records
 * its id; commit uploads that id and, on success, stores it. Then it starts the home page from
 * SplashActivity in the invite flow, or refreshes and closes this fragment in HomePageActivity
 * otherwise. The invite flag also hides the back button and picks the tracking event.
 */
package com.peltevel.apps.taurus.component.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.entity.JacksonEntity;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.adapter.StyleGridAdapter;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.activity.SplashActivity;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.SettingStyleItem;
import com.peltevel.apps.taurus.entity.Style;
import com.peltevel.apps.taurus.entity.Styles;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.util.DialogUtil;
import com.peltevel.apps.util.ToastUtil;
import com.peltevel.apps.util.graphics.ViewUtil;
import com.peltevel.apps.view.ExpendedHeightGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StyleSettingFragment extends BaseFragment implements View.OnClickListener {

	private TextView mTitleName;
	private TextView mCommitStyleBtn;
	private ProgressBar mLoadingBar;

	private ExpendedHeightGridView mStyleGrid;
	private ScrollView styleScroll;
	private StyleGridAdapter styleAdapter;

	private View selectedView;
	/**
	 * Grid position of the user's current style, used once after layout to scroll to it; stays 0
	 * if no style matches.
	 */
	private int selectedIndex;

	private ImageView mBackBtn;
	private boolean mInviteQuizeAlertFlag = false;

	/**
	 * The flag is stored under "invite_test_alert" and read back in onInitView, so the fragment
	 * must be made here for getArguments to be set.
	 */
	public static StyleSettingFragment newInstance(boolean inviteQuizeFlag) {
		StyleSettingFragment fragment = new StyleSettingFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("invite_test_alert", inviteQuizeFlag);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * 选中的风格信息id，提交成功后会被记录
	 **/
	private String selectedStyleId;
	/**
	 * Kept across view recreation; null means not loaded yet or the last load failed, which makes
	 * onInitViewAttribute fetch again.
	 */
	private List<SettingStyleItem> styleItems;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_back:
				((HomePageActivity) mContext).toggleLeftView();
				TrackHelper.track(mContext, TaurusTrackEvent._05_点击返回, Pages.风格测试着装状态);
				break;
			case R.id.commit_style: {
				// isEmpty also covers null, so committing before any load or tap shows an alert
				// instead of uploading.
				if (StringUtils.isEmpty(selectedStyleId)) {
					DialogUtil.buildAlertDialog(mContext,
							mContext.getString(R.string.choose_style),
							mContext.getString(R.string.choose_i_konw),
							null).show();
				} else {
					new AsyncTask<String, Void, JacksonEntity>(){
						@Override
						protected JacksonEntity doInBackground(String... params) {
							return ServerHelper.uploadQuizResult(params[0]);
						}

						@Override
						protected void onPostExecute(JacksonEntity entity) {
							// A null entity from uploadQuizResult is treated as failure, and
							// nothing is stored.
							if (entity == null) {
								ToastUtil.showToast(mContext,
										mContext.getResources()
												.getString(R.string.set_fail),
										Toast.LENGTH_LONG);
							} else {
								ToastUtil.showToast(mContext,
										mContext.getResources()
												.getString(R.string.set_success),
										Toast.LENGTH_LONG);

								if (mInviteQuizeAlertFlag) {
									AppIdDataHelper.setNoneLaunchInviteQuizAlert();
								}

								// The host must match the flag: SplashActivity in the invite flow,
								// HomePageActivity otherwise, since mContext is cast to that type.
								if (mInviteQuizeAlertFlag) {
									((SplashActivity) mContext)
											.startHomePage(true);
									AppIdDataHelper
											.storeAppVersionCode(mContext);
								} else {
									HomePageActivity activity = (HomePageActivity) mContext;
									activity.doRequestWeatherAttire();
									activity.removeOtherToShowHomepageCenterFragment(StyleSettingFragment.this);
									activity.setCanSliding(true,true);
								}

								// The chosen id is stored locally only after a successful upload.
								AppIdDataHelper
										.storeSettingStyleResult(selectedStyleId);
							}
						}
					}.execute(selectedStyleId);
				}
			}
				break;
			default:
				break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (styleAdapter != null) {
			// Bitmaps held by the adapter are released along with the view.
			styleAdapter.recycleBitmap();
		}
	}

	@Override
	protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.style_setting, container, false);
		mStyleGrid = (ExpendedHeightGridView) view.findViewById(R.id.test1_grid);
		styleScroll = (ScrollView) view.findViewById(R.id.style_scroll);
		mTitleName = (TextView) view.findViewById(R.id.title_name);
		mBackBtn = (ImageView) view.findViewById(R.id.title_back);
		mLoadingBar = (ProgressBar) view.findViewById(R.id.quiz1_progressBar);
		mCommitStyleBtn = (TextView) view.findViewById(R.id.commit_style);

		// Read here so the flag is set before onInitViewAttribute uses it.
		mInviteQuizeAlertFlag = getArguments().getBoolean("invite_test_alert",
				false);

		return view;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onInitViewAttribute(Bundle savedInstanceState) {

		ViewUtil.requestFocus(mTitleName, true, true);
		ViewUtil.requestFocus(mStyleGrid, false, false);

		mCommitStyleBtn.setOnClickListener(this);
		mTitleName.setText(getString(R.string.left_menu_name_quiz));

		if (mInviteQuizeAlertFlag) {
			mBackBtn.setVisibility(View.GONE);
		} else {
			mBackBtn.setOnClickListener(this);
			mBackBtn.setVisibility(View.VISIBLE);
		}

		// Fetches only when there is no list; a list kept from an earlier view is reused and the
		// loading bar is hidden.
		if (styleItems == null) {
			ViewUtil.setViewVisibility(mLoadingBar, View.VISIBLE);
			styleItems = new ArrayList<SettingStyleItem>();

			/** AsyncTask获取风格信息数据 **/
			new AsyncTask<Void, Void, Styles>() {
				@Override
				protected Styles doInBackground(Void... params) {
					return ServerHelper.getStyles();
				}

				@Override
				protected void onPostExecute(Styles styles) {
					if (styles != null) {
						for (int i = 0; i < styles.styles.length; i++) {
							SettingStyleItem item = new SettingStyleItem();
							item.fqimageId = styles.styles[i].image;
							item.imageResId = Style.getImageResId(styles.styles[i].image);
							item.styleName = styles.styles[i].name;
							item.id = styles.styles[i].id;

							// 标记用户当前的风格
							if (styles.u_style == styles.styles[i].id) {
								// When u_style equals this id, the item starts selected and its id
								// and position become the current choice, so commit works without
								// a tap.
								item.isClick = true;
								selectedStyleId = String.valueOf(styles.styles[i].id);
								selectedIndex = i;
							}

							if (styleItems != null) {
								styleItems.add(item);
							}
						}

						// The listener acts only on its first layout: it scrolls the ScrollView to
						// the Y of the child at selectedIndex, then flag stops later layouts from
						// scrolling again.
						mStyleGrid.getViewTreeObserver().addOnGlobalLayoutListener(
								new ViewTreeObserver.OnGlobalLayoutListener() {
									boolean flag = true;

									@Override
									public void onGlobalLayout() {
										if (flag) {
											selectedView = mStyleGrid.getChildAt(selectedIndex);
											if (selectedView != null) {
												styleScroll.scrollTo(0, (int) selectedView.getY());
											}
											flag = false;
										}
									}
								});

						// The adapter was built below with this same list object, so notifying it
						// shows the items just added.
						if (styleAdapter != null) {
							styleAdapter.notifyDataSetChanged();
						}
					} else {
						// Setting the list to null lets the next onInitViewAttribute retry the
						// fetch.
						styleItems = null;
					}
					ViewUtil.setViewVisibility(mLoadingBar, View.GONE);
					ViewUtil.setViewVisibility(mCommitStyleBtn, View.VISIBLE);
				}
			}.execute();
		} else {
			ViewUtil.setViewVisibility(mLoadingBar, View.GONE);
		}

		// The adapter is created on every call and bound to styleItems as it is now; the
		// background task fills that same list later.
		styleAdapter = new StyleGridAdapter(mContext, this, mStyleGrid, (ArrayList<SettingStyleItem>) styleItems, true);
		mStyleGrid.setAdapter(styleAdapter);
		mStyleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: tapping position 2 of 4 leaves only item 2 with isClick true, so one
				// style is selected at a time.
				for (int index = 0; index < styleItems.size(); index++) {
					if (index == position) {
						styleItems.get(index).isClick = true;
					} else {
						styleItems.get(index).isClick = false;
					}
				}

				styleAdapter.notifyDataSetChanged();

				if (mInviteQuizeAlertFlag) {
					TrackHelper.track(mContext, TaurusTrackEvent._206_首次风格测试着装状态);
				} else {
					TrackHelper.track(mContext, TaurusTrackEvent._210_风格测试着装状态);
				}
				selectedStyleId = String.valueOf(styleItems.get(position).id);
			}
		});

	}
}
