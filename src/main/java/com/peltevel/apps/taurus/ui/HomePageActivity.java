/*
 * Hosts the home screen: a SlidingMenu with a left menu panel, a right panel and a center panel,
 * each filled by a fragment, plus a splash container shown until the first weather result arrives.
 * Messages from the bound service drive the start-up. Message 1 builds the splash and the three
 * panels, message 10 removes the splash and pushes weather into the center and right panels, and
 * message 11 queues earlier weather through WaitNotifyTask. The left menu swaps other fragments
 * over the center through the listener methods, and the back key, activity results and a location
 * broadcast move the user back to the center panel or refresh the weather.
 */
package com.peltevel.apps.taurus.ui;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.peltevel.apps.ActivityListHolder;
import com.peltevel.apps.BaseBindActivity;
import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.entity.TrackEvent;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.Pages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.WeatherAttire;
import com.peltevel.apps.taurus.ui.fragment.AboutSugarFragment;
import com.peltevel.apps.taurus.ui.fragment.BaseWebFragment;
import com.peltevel.apps.taurus.ui.fragment.CollectionsTabHostFragment;
import com.peltevel.apps.taurus.ui.fragment.GuidePageFragment;
import com.peltevel.apps.taurus.ui.fragment.HomepageCenterFragment;
import com.peltevel.apps.taurus.ui.fragment.HomepageLeftMenuFragment;
import com.peltevel.apps.taurus.ui.fragment.HomepageRightFragment;
import com.peltevel.apps.taurus.ui.fragment.LaunchFragment;
import com.peltevel.apps.taurus.ui.fragment.OrdersQueryFragment;
import com.peltevel.apps.taurus.ui.fragment.StyleQuizFragment;
import com.peltevel.apps.taurus.util.DataHelper;
import com.peltevel.apps.taurus.util.DialogUtil;
import com.peltevel.apps.taurus.util.LocationHelper;
import com.peltevel.apps.taurus.util.TrackSlidingLeftHelper;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.util.SystemUtil;
import com.peltevel.apps.util.ToastUtil;
import com.peltevel.apps.view.SlidingMenu;

import org.apache.commons.lang3.StringUtils;

/**
 * 天气衣报主页 包含侧滑3个view 每个view是一个fragment
 * 
 */
public class HomePageActivity extends BaseBindActivity implements HomepageLeftMenuFragment.OnReplaceFragmentListener {

	/**
	 * Tags used when committing the panels; removeSplashFragment looks the splash up by
	 * SPLASH_FRAGMENT, so replaceSplashContainer must reuse the same tag.
	 */
	private static final String SPLASH_FRAGMENT = "splash_fragment";
	private static final String SLIDE_LEFT_FRAGMENT = "slide_left_fragment";
	private static final String SLIDE_RIGHT_FRAGMENT = "slide_right_fragment";
	private static final String CENTER_FRAGMENT = "center_fragment";

	/**
	 * The auto-toggle handler's private message codes are negative (-1, -2, -3), so they never
	 * collide with this 0.
	 */
	private static final int AUTO_TOGGLE_RIGHT_TRANSACTIONS = 0;

	/**
	 * Set in onCreate from the launching notification intent; when true, message 10 opens the
	 * right panel after the weather arrives.
	 */
	private boolean miPushTypeKw;
	private HomepageLeftMenuFragment mHomepageLeftMenuFragment;
	private HomepageRightFragment mHomepageRightFragment;
	private HomepageCenterFragment mHomepageCenterFragment;
	private SlidingMenu mSlidingMenu;
	private Dialog locationErrDialog;
	private long mOnBackLastTime;

	private HomePageReceiver mReceiver;

	/**
	 * Set when the user leaves for location settings from the location dialog; onResume and
	 * HomePageReceiver act only while it is true.
	 */
	private boolean mSetLocationFlag = false;
	/**
	 * Volatile because WaitNotifyTask polls it from a background thread while onResume and onStop
	 * write it on the main thread.
	 */
	private volatile boolean mActivityInvisibleFlag = false;
	/**
	 * Last weather passed to notifyCenterAndRight, even when no panel was notified; WaitNotifyTask
	 * compares against it.
	 */
	private WeatherAttire mTempWeatherAttire;
	/**
	 * Runs a chain of steps. Code 0, when DataHelper says it is needed, starts opening the right
	 * panel, records that it was done and waits on a thread until the scroll finishes. It then
	 * sends -1 after 100 ms, which calls slowlyToggleRightView again, waits again and posts -2 at
	 * the front of the queue. -2 shows the quiz toast and, if DataHelper.getNearCity() is true,
	 * sends -3 after 100 ms for the near-city toast.
	 */
	private Handler mAutoToggleRightHandler = new Handler() {
		private final int fAutoToggleRight = -1;
		private final int fToastQuize = -2;
		private final int fToastNearCity = -3;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUTO_TOGGLE_RIGHT_TRANSACTIONS:
				if (DataHelper.是否需要自动拉开显示关键字列表()) {
					mSlidingMenu.slowlyToggleRightView();
					DataHelper.已自动拉开显示了关键字列表();
					new Thread() {
						@Override
						public void run() {
							// Polls every 10 ms off the main thread so the next toggle starts only
							// after the current scroll animation has ended.
							while (!mSlidingMenu.isScrollFinished()) {
								try {
									sleep(10);
								} catch (InterruptedException e) {
								}
							}
							Message msg = Message.obtain(mAutoToggleRightHandler, fAutoToggleRight);
							sendMessageDelayed(msg, 100);
						}
					}.start();
				}
				break;
			case fAutoToggleRight:
				mSlidingMenu.slowlyToggleRightView();
				new Thread() {
					@Override
					public void run() {
						while (!mSlidingMenu.isScrollFinished()) {
							try {
								sleep(10);
							} catch (InterruptedException e) {
							}
						}

						Message msg = Message.obtain(mAutoToggleRightHandler, fToastQuize);
						sendMessageAtFrontOfQueue(msg);
					}
				}.start();
				break;
			case fToastQuize:
				ToastUtil.showToast(mContext, R.string.toast_quiz_finish, Toast.LENGTH_SHORT);
				if (DataHelper.getNearCity()) {
					sendMessageDelayed(Message.obtain(mAutoToggleRightHandler, fToastNearCity), 100);
				}
				break;
			case fToastNearCity:
				ToastUtil.showToast(mContext, R.string.toast_locate_to_near_city, Toast.LENGTH_SHORT);
				break;
			}
		}
	};

	/**
	 * 收到天气信息后的主界面刷新
	 */
	private void notifyCenterAndRight(WeatherAttire pWeatherAttire, boolean isNotifyCenter, boolean isNotifyRight) {
		mTempWeatherAttire = pWeatherAttire;
		// Each panel is updated only while its fragment is attached; the weather is still stored
		// above, so a detached panel just misses this update.
		if (isNotifyCenter && mHomepageCenterFragment != null && mHomepageCenterFragment.isAdded()) {
			mHomepageCenterFragment.notifyUpdate(pWeatherAttire, false);
		}
		if (isNotifyRight && mHomepageRightFragment != null && mHomepageRightFragment.isAdded()) {
			// The right panel is refreshed from the stored city code, not from the weather object.
			mHomepageRightFragment.notifyUpdate(DataHelper.getCityCodeOrDefault());
		}
	}

	/**
	 * 替换成其他内容到轮播View中,替换时判断是否需要移除之前fragment.
	 */
	private void replaceToOtherFragment(BaseFragment targetFragment) {
		if (targetFragment != null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// The other fragment goes into its own container and the center fragment is only
			// hidden, not removed, so removeOtherToShowHomepageCenterFragment can show it again.
			ft.replace(R.id.homepage_center_other_container, targetFragment);
			if (mHomepageCenterFragment != null && mHomepageCenterFragment.isAdded() && mHomepageCenterFragment.isVisible()) {
				ft.hide(mHomepageCenterFragment);
			}

			ft.commit();
			resetLeftMenuItem(targetFragment);

			// Sliding stays on but right sliding is turned off while another fragment covers the
			// center.
			setCanSliding(true, false);
			TrackSlidingLeftHelper.setsSlidingLeftFragment(targetFragment);
		}
	}

	private void resetLeftMenuItem(BaseFragment targetFragment) {
		if (mHomepageLeftMenuFragment != null && mHomepageLeftMenuFragment.isAdded()) {
			mHomepageLeftMenuFragment.resetLeftMenuItem(targetFragment);
		}
	}

	/**
	 * Decides in onKeyDown whether back acts as on the center page; it keeps its previous value
	 * when the left menu reports no fragment.
	 */
	private boolean mMainPageFlag = true;

	/**
	 * 记录点击物理返回按钮
	 */
	private void 记录点击物理返回按钮(Fragment targetFragment) {
		// Defaults to the street-photo page, so unknown fragments, null and tab or page indexes
		// outside the listed cases are all tracked as the center page.
		Pages pages = Pages.主页街拍图;
		if (targetFragment instanceof HomepageCenterFragment) {
			pages = Pages.主页街拍图;
		} else if (targetFragment instanceof BaseWebFragment) {
			BaseWebFragment baseWebFragment = (BaseWebFragment) targetFragment;
			pages = baseWebFragment.getPage();
		} else if (targetFragment instanceof CollectionsTabHostFragment) {
			CollectionsTabHostFragment collectionsTabHostFragment = (CollectionsTabHostFragment) targetFragment;
			int item = collectionsTabHostFragment.getCollectionsViewpager().getCurrentItem();
			switch (item) {
			case 0:
				pages = Pages.我的收藏页面穿衣日志;
				break;
			case 1:
				pages = Pages.我的收藏页面欲望清单;
				break;
			}
		} else if (targetFragment instanceof StyleQuizFragment) {
			// Reads the static ViewPager of StyleQuizFragment rather than the passed instance; it
			// must be set before back is pressed on a quiz page.
			int currentItem = StyleQuizFragment.mViewPage.getCurrentItem();
			switch (currentItem) {
			case 0:
				pages = Pages.风格测试重新测试;
				break;
			case 1:
				pages = Pages.风格测试着装状态;
				break;
			case 2:
				pages = Pages.风格测试品牌选择;
				break;
			case 3:
				pages = Pages.风格测试颜色选择;
				break;
			case 4:
				pages = Pages.风格测试结果页面;
				break;
			}
		} else if (targetFragment instanceof AboutSugarFragment) {
			pages = Pages.关于天气衣报;
		} else if (targetFragment instanceof OrdersQueryFragment) {
			pages = Pages.我的订单页面;
		}
		TrackHelper.track(this, TaurusTrackEvent._51_点击物理返回按钮, pages);
	}

	/**
	 * 请求天气接口
	 * 
	 * @param notifyLocation
	 *            是否通知定位
	 */
	public void doRequestWeatherAttire(boolean notifyLocation) {
		// The location dialog appears only when the caller asks for it and no city has been
		// located; otherwise message 10 is sent to the service with no payload.
		if (notifyLocation && LocationHelper.getLoactedCity() == null) {
			showDialog(R.layout.location_error_dialog);
		} else {
			sendMessageToService(10, null);
		}
	}

	@Override
	protected void handServiceMessage(Message msg) {
		// Ignores service messages once finishing, so no fragment transaction is started on a
		// closing activity.
		if (isFinishing()) {
			return;
		}
		switch (msg.what) {
		case 1:
			BaseFragment splashFragment;
			// The guide fragment is shown once; setNoneGuidePage clears the flag so later starts
			// use the launch fragment.
			if (DataHelper.getIsGuidePage()) {
				splashFragment = GuidePageFragment.newInstance();
				DataHelper.setNoneGuidePage();
			} else {
				splashFragment = LaunchFragment.newInstance();
			}
			/**
			 * 这里初始化LeftMenuFragment,RightFragment,CenterFragment
			 */
			mHomepageLeftMenuFragment = HomepageLeftMenuFragment.newInstance();
			mHomepageRightFragment = HomepageRightFragment.newInstance();
			mHomepageCenterFragment = HomepageCenterFragment.newInstance();
			// The activity becomes the left menu's listener, which routes menu clicks to
			// onReplaceToOtherFragment and onRemoveToShowHomepageCenterFragment.
			mHomepageLeftMenuFragment.setOnReplaceOtherFragmentListener(this);

			FragmentManager fragmentManager = getSupportFragmentManager();
			// All four containers are filled in one transaction, so the splash and the three
			// panels appear together.
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.splash_container, splashFragment, SPLASH_FRAGMENT);
			ft.replace(R.id.homepage_left_container, mHomepageLeftMenuFragment, SLIDE_LEFT_FRAGMENT);
			ft.replace(R.id.homepage_right_container, mHomepageRightFragment, SLIDE_RIGHT_FRAGMENT);
			ft.replace(R.id.homepage_center_main_container, mHomepageCenterFragment, CENTER_FRAGMENT);
			try {
				ft.commit();
			} catch (IllegalStateException e) {
				Logger.e("Taurus", "主页发生奇怪异常。", e);
			}

			break;
		case 10:
			// The splash is looked up by tag, so a second message 10 finds nothing and skips the
			// removal.
			removeSplashFragment();
			WeatherAttire weatherAttire = null;
			if (msg.obj != null) {
				weatherAttire = (WeatherAttire) msg.obj;
			}
			notifyCenterAndRight(weatherAttire, true, true);
			if (miPushTypeKw) {
				// The 100 ms post gives the panels time to take the new data before the right
				// panel opens.
				mSlidingMenu.postDelayed(new Runnable() {
					@Override
					public void run() {
						mSlidingMenu.slowlyToggleRightView();
					}
				}, 100);
			}
			break;

		case 11:
			WeatherAttire preweatherAttire = null;
			if (msg.obj != null) {
				preweatherAttire = (WeatherAttire) msg.obj;
			}
			if (preweatherAttire != null) {
				// The earlier weather is held back until the activity stops or the center panel is
				// hidden, then shown only if it differs from what is displayed.
				WaitNotifyTask waitNotifyTask = new WaitNotifyTask();
				waitNotifyTask.execute(preweatherAttire);
			}
			break;
		case 3:
			// The new-version dialog is queued through the base class rather than shown directly.
			addAndShowDialogInOrder(onCreateDialog(R.layout.download_new_version_dialog));
			break;
		}
	}

	/**
	 * 进入主界面自动打开或增加第一次进入表情
	 */
	public void judgeAutoToggleRightView() {
		// Put at the front of the queue so the auto-open check runs before already pending
		// messages.
		mAutoToggleRightHandler.sendMessageAtFrontOfQueue(Message.obtain(mAutoToggleRightHandler, AUTO_TOGGLE_RIGHT_TRANSACTIONS));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode, so any child activity finishing with 900 or
		// 1000 triggers these branches.
		switch (resultCode) {
		case 900:
			if (mHomepageLeftMenuFragment != null && mHomepageLeftMenuFragment.isAdded()) {
				removeOtherToShowHomepageCenterFragment(mHomepageLeftMenuFragment.getTempOtherFragment());
			}
			// A nonzero scroll means a side panel is open; the left panel is closed before the
			// weather is fetched again without the location dialog.
			if (mSlidingMenu.getSlidingViewScrollx() != 0) {
				mSlidingMenu.immediatelyToggleLeftView();
			}
			doRequestWeatherAttire(false);
			break;

		case 1000:
			setCanSliding(true, true);
			Bundle bundle = data.getExtras();
			// Reads the "return_key" extra from data; this branch needs a non-null intent with
			// extras.
			String resultKey = (String) bundle.get("return_key");
			// A positive scroll means the right panel is open, and it is closed after 100 ms; a
			// negative scroll means the left panel is open.
			if (mSlidingMenu.getSlidingViewScrollx() > 0) {
				getWindow().getDecorView().postDelayed(new Runnable() {
					@Override
					public void run() {
						mSlidingMenu.toggleRightView();
					}
				}, 100);
			}
			if (StringUtils.equals(resultKey, "return_value_home_page")) {
				if (mHomepageLeftMenuFragment != null && mHomepageLeftMenuFragment.isAdded()) {
					removeOtherToShowHomepageCenterFragment(mHomepageLeftMenuFragment.getTempOtherFragment());
				}
				if (mSlidingMenu.getSlidingViewScrollx() < 0) {
					mSlidingMenu.immediatelyToggleLeftView();
				}
			} else if (StringUtils.equals(resultKey, "return_value_query_order")) {
				if (mHomepageLeftMenuFragment != null && mHomepageLeftMenuFragment.isAdded()) {
					// Shows the orders fragment over the center only when the left menu is
					// attached, since replaceToOtherFragment resets its item.
					replaceToOtherFragment(new OrdersQueryFragment());
				}
			} else {
				if (mSlidingMenu.getSlidingViewScrollx() < 0) {
					mSlidingMenu.immediatelyToggleLeftView();
				}
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Runs only for intents carrying "mipush_type". It cancels the notification whose id is in
		// "mipush_id", defaulting to 1, tracks the click and keeps the keyword flag.
		if (intent != null && intent.getStringExtra("mipush_type") != null) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			//关闭通知栏消息。
			notificationManager.cancel(intent.getIntExtra("mipush_id", 1));
			TrackHelper.track(this, TrackEvent._92_应用外点击推送消息, intent.getStringExtra("mipush_type"), intent.getStringExtra("mipush_time"));
			miPushTypeKw = intent.getBooleanExtra("mipush_type_kw", false);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case R.layout.download_new_version_dialog://提示下载新版本的对话框
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View view = inflater.inflate(R.layout.download_new_version_dialog, null);
			// The download dialog is built anew on each call. Both buttons and the back key
			// dismiss it and send a tracking event with the newest version.
			final Dialog dialogDN = DialogUtil.buildCustomViewDialog(mContext, view);
			Button ok = (Button) dialogDN.findViewById(R.id.download_new_version_btn_ok);
			Button cancle = (Button) dialogDN.findViewById(R.id.download_new_version_btn_cancel);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(DataHelper.getNewVersionUrl()));
					mContext.startActivity(intent);
					String newestVersion = DataHelper.getNewestVersion();
					Logger.d("Taurus", "_74_在提示下载新版本的对话框中点击下载，渠道=360zhushou,版本=" + newestVersion);
					TrackHelper.track(mContext, TaurusTrackEvent._74_在提示下载新版本的对话框中点击下载按钮, "360zhushou", newestVersion);
					dialogDN.dismiss();
				}
			});
			cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogDN.dismiss();
					String newestVersion = DataHelper.getNewestVersion();
					Logger.d("Taurus", "_75_在提示下载新版本的对话框中点击取消，渠道=360zhushou,版本=" + newestVersion);
					TrackHelper.track(mContext, TaurusTrackEvent._75_在提示下载新版本的对话框中点击取消按钮, "360zhushou", newestVersion);
				}
			});
			dialogDN.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && dialogDN.isShowing()) {
						TrackHelper.track(mContext, TaurusTrackEvent._76_在提示下载新版本的对话框中点击物理返回按钮取消, "360zhushou", DataHelper.getNewestVersion());
						dialogDN.dismiss();
					}
					// Returning true consumes every key while this dialog has focus, not only
					// back.
					return true;
				}
			});
			dialog = dialogDN;
			break;
		case R.layout.location_error_dialog:
			// The location dialog is built once and cached in locationErrDialog, so its listeners
			// are attached only on the first call.
			if (locationErrDialog == null) {
				LayoutInflater infater = LayoutInflater.from(this);
				View locationDialogView = infater.inflate(R.layout.location_error_dialog, null);
				locationDialogView.findViewById(R.id.location_err_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Setting the flag before opening settings makes onResume request a
						// location on return and lets HomePageReceiver refresh the weather.
						mSetLocationFlag = true;
						locationErrDialog.dismiss();
						SystemUtil.startLocationSetting(HomePageActivity.this);
					}
				});
				locationErrDialog = DialogUtil.buildCustomViewDialog(this, locationDialogView);
				locationErrDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
							dialog.dismiss();
							// Backing out of the dialog still loads weather, passing false so the
							// dialog is not shown again, then runs the auto-open check.
							doRequestWeatherAttire(false);
							judgeAutoToggleRightView();
						}
						return true;
					}
				});
			}
			dialog = locationErrDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}

		// Asks the shared ActivityListHolder to finish and remove the entries from index 0 to size
		// - 1 of its list.
		ActivityListHolder activityListHolder = ActivityListHolder.getInstance();
		int size = activityListHolder.size();
		activityListHolder.finsihAndRemoveSubList(0, size - 1);
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) {
		super.onInitView(savedInstanceState);
		setContentView(R.layout.main);
		mSlidingMenu = (SlidingMenu) findViewById(R.id.home_page_slidingMenu);

		LayoutInflater inflater = getLayoutInflater();
		// Each panel gets its container layout here; the fragments are attached to these
		// containers later, when service message 1 arrives.
		mSlidingMenu.setLeftView(inflater.inflate(R.layout.homepage_left_container, null));
		mSlidingMenu.setRightView(inflater.inflate(R.layout.homepage_right_container, null));
		mSlidingMenu.setCenterView(inflater.inflate(R.layout.homepage_center_container, null));

		// Sliding starts disabled; it is enabled by replaceToOtherFragment,
		// removeOtherToShowHomepageCenterFragment or result 1000.
		mSlidingMenu.setCanSliding(false, false);
		IntentFilter filter = new IntentFilter();
		filter.addAction("home.page.location.action");
		mReceiver = new HomePageReceiver();
		// Registered here and unregistered in onDestroy; the receiver reacts only while
		// mSetLocationFlag is set.
		registerReceiver(mReceiver, filter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			final BaseFragment tempOtherFragment = mHomepageLeftMenuFragment != null ? mHomepageLeftMenuFragment.getTempOtherFragment() : null;
			记录点击物理返回按钮(tempOtherFragment);

			if (tempOtherFragment != null) {
				// A center fragment marks the main page; any other fragment marks a page that back
				// should close.
				mMainPageFlag = tempOtherFragment instanceof HomepageCenterFragment;
			}
			// Quiz handling: on quiz page 0 back closes the quiz. When 测试后回首页 is true back acts as
			// on the main page. In any other quiz state, or while the invite flag is set, back
			// steps the pager one page toward 0 and consumes the key.
			if (tempOtherFragment instanceof StyleQuizFragment && StyleQuizFragment.mViewPage.getCurrentItem() == 0) {
				mMainPageFlag = false;
			} else if (tempOtherFragment instanceof StyleQuizFragment && ((StyleQuizFragment) tempOtherFragment).测试后回首页()) {
				mMainPageFlag = true;
			} else if (StyleQuizFragment.mIsInviteQuizeFlag || tempOtherFragment instanceof StyleQuizFragment) {
				if (StyleQuizFragment.mViewPage.getCurrentItem() != 0) {
					StyleQuizFragment.mViewPage.setCurrentItem(StyleQuizFragment.mViewPage.getCurrentItem() - 1);
					return true;
				}
			}

			if (mMainPageFlag) {
				// Main page: an open left panel is closed, an open right panel is closed after 100
				// ms, and with both closed a double press exits.
				if (mSlidingMenu.getSlidingViewScrollx() < 0) {
					toggleLeftView();
				} else if (mSlidingMenu.getSlidingViewScrollx() > 0) {
					getWindow().getDecorView().postDelayed(new Runnable() {
						@Override
						public void run() {
							toggleRightView();
						}
					}, 100);
					TrackHelper.track(this, TaurusTrackEvent._51_点击物理返回按钮, Pages.关键字列表);
					return true;
				} else {
					// Two presses within 2000 ms exit. For example, a press at 0 ms shows the
					// toast and stores the time, a press at 1500 ms finishes, and a press at 2500
					// ms shows the toast again. The first press always shows the toast, since the
					// stored time starts at 0.
					if ((System.currentTimeMillis() - mOnBackLastTime) > 2000) {
						Toast.makeText(getApplicationContext(), getString(R.string.prompt_back), Toast.LENGTH_SHORT).show();
						mOnBackLastTime = System.currentTimeMillis();
					} else {
						finish();
						TrackHelper.track(this, TrackEvent._53_连按两次物理返回按钮退出应用);
					}
				}
			} else {
				// Other page: any open side panel is closed, but, unlike the main page, handling
				// continues so the fragment is also dealt with.
				if (mSlidingMenu.getSlidingViewScrollx() < 0) {
					toggleLeftView();
				} else if (mSlidingMenu.getSlidingViewScrollx() > 0) {
					getWindow().getDecorView().postDelayed(new Runnable() {
						@Override
						public void run() {
							toggleRightView();
						}
					}, 100);
					TrackHelper.track(this, TaurusTrackEvent._51_点击物理返回按钮, Pages.关键字列表);
				}
				if (tempOtherFragment instanceof BaseWebFragment) {
					BaseWebFragment baseWebFragment = (BaseWebFragment) tempOtherFragment;
					// Web fragments step back through their own history first and return to the
					// center only when no history is left.
					if (baseWebFragment.getWebView().canGoBack()) {
						baseWebFragment.getWebView().goBack();
						if (mHomepageLeftMenuFragment != null && mHomepageLeftMenuFragment.isAdded()) {
							mHomepageLeftMenuFragment.resetLeftMenuItemColor(mHomepageCenterFragment);
						}
						return true;
					}
				}
				// Removing the fragment returns to the center, so the flag is reset for the next
				// back press.
				mMainPageFlag = true;
				removeOtherToShowHomepageCenterFragment(tempOtherFragment);
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRemoveToShowHomepageCenterFragment(BaseFragment targetFragment) {
		// The left menu is toggled first so the menu closes as the center reappears.
		toggleLeftView();

		removeOtherToShowHomepageCenterFragment(targetFragment);
	}

	@Override
	public void onReplaceToOtherFragment(BaseFragment targetFragment) {
		replaceToOtherFragment(targetFragment);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the invisible flag so a WaitNotifyTask started after this keeps waiting.
		mActivityInvisibleFlag = false;
		// On return from location settings a new location is requested; the flag stays set until
		// HomePageReceiver gets the location broadcast.
		if (mSetLocationFlag) {
			Logger.d(HomePageActivity.class, "HomePageActivity#onResume()即将调用LocationHelper.requestLocation()");
			LocationHelper.requestLocation(HomePageActivity.this);
			judgeAutoToggleRightView();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Lets a running WaitNotifyTask finish, so held weather is applied while the screen is not
		// visible.
		mActivityInvisibleFlag = true;
	}

	/**
	 * 移除其他第一寨栈Fragment（移除后留下mHomepageCenterFragment）
	 * 
	 * @param targetFragment 需要移除的Fragment
	 */
	public void removeOtherToShowHomepageCenterFragment(BaseFragment targetFragment) {
		// 判断如果targetFragment存在则移除
		if (targetFragment != null && targetFragment.isAdded()) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(targetFragment);

			// The center fragment was only hidden by replaceToOtherFragment, so it is shown again
			// in the same transaction that removes the target.
			if (mHomepageCenterFragment != null && mHomepageCenterFragment.isAdded() && mHomepageCenterFragment.isHidden()) {
				ft.show(mHomepageCenterFragment);
			}

			ft.commit();
		}

		// These steps run even when the target is null or detached, so the menu item, both sliding
		// directions and the tracked fragment always return to the center.
		resetLeftMenuItem(mHomepageCenterFragment);

		setCanSliding(true, true);
		TrackSlidingLeftHelper.setsSlidingLeftFragment(mHomepageCenterFragment);
	}

	/**
	 * 移除开始Fragment
	 */
	public void removeSplashFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		BaseFragment splashFragment = (BaseFragment) fragmentManager.findFragmentByTag(SPLASH_FRAGMENT);

		// Does nothing when no splash is attached, so repeated calls are harmless.
		if (splashFragment != null && splashFragment.isAdded()) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.remove(splashFragment);
			try {
				ft.commit();
			} catch (IllegalStateException e) {
				Logger.e("Taurus", "主页发生奇怪异常。", e);
			}

			resetLeftMenuItem(mHomepageCenterFragment);
		}
	}

	/**
	 * 重设Splash容器，以最新的Fragment进行重设
	 */
	public void replaceSplashContainer(BaseFragment targetFragment) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Reusing SPLASH_FRAGMENT lets removeSplashFragment find and remove whichever fragment
		// replaced the splash.
		ft.replace(R.id.splash_container, targetFragment, SPLASH_FRAGMENT);
		ft.commit();
	}

	// 允许轮播控件侧滑操作,滑向右侧需要设是否开启CanRightSliding
	public void setCanSliding(boolean canSliding, boolean canRightSliding) {
		mSlidingMenu.setCanSliding(canSliding, canRightSliding);
	}

	public void toggleLeftView() {
		mSlidingMenu.toggleLeftView();
	}

	public void toggleRightView() {
		mSlidingMenu.toggleRightView();
	}

	private class HomePageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				// Only the first broadcast after the settings trip triggers a refresh, because the
				// flag is cleared before the weather request.
				if (mSetLocationFlag && StringUtils.equals(action, "home.page.location.action")) {
					mSetLocationFlag = false;
					doRequestWeatherAttire(false);
				}
			}
		}
	}

	/**
	 * Holds earlier weather until the user cannot see the center panel, then applies it on the
	 * main thread if it differs from what is shown.
	 */
	class WaitNotifyTask extends AsyncTask<WeatherAttire, Void, WeatherAttire> {

		@Override
		protected WeatherAttire doInBackground(WeatherAttire... pPreweatherAttire) {
			Logger.i(WaitNotifyTask.class, "等待通知主界面更新");
			// Spins until the activity has stopped or the center fragment is hidden, then returns
			// the same object it was given.
			while (true) {
				if (mActivityInvisibleFlag) {
					return pPreweatherAttire[0];
				} else if (mHomepageCenterFragment != null && mHomepageCenterFragment.isAdded() && mHomepageCenterFragment.isHidden()) {
					return pPreweatherAttire[0];
				}
			}
		}

		@Override
		protected void onPostExecute(WeatherAttire preweatherAttire) {
			if (preweatherAttire != null) {
				// With nothing shown yet, the held weather is applied at once.
				if (mTempWeatherAttire == null) {
					notifyCenterAndRight(preweatherAttire, true, true);
					return;
				} else {
					if (mTempWeatherAttire != null) {
						String date1 = "";
						String date2 = "";
						// Compares the date of the last element of l in each object; a null or
						// empty array gives "". For example, held "A" against shown "B" updates
						// both panels, while equal dates, or two empty arrays, leave the display
						// as it is.
						if (preweatherAttire != null && preweatherAttire.l != null && preweatherAttire.l.length > 0) {
							date1 = preweatherAttire.l[preweatherAttire.l.length - 1].date;
						}
						if (mTempWeatherAttire != null && mTempWeatherAttire.l != null && mTempWeatherAttire.l.length > 0) {
							date2 = mTempWeatherAttire.l[mTempWeatherAttire.l.length - 1].date;
						}
						if (!StringUtils.equals(date1, date2)) {
							notifyCenterAndRight(preweatherAttire, true, true);
							return;
						}
					}
				}
			}
		}
	}

}
