/*
 * Hosts the home screen as a three-panel sliding menu, with a left menu fragment, a right fragment
 * and a main center fragment. Secondary pages go into a separate center container, and the main
 * center fragment is hidden while one is shown. At startup the activity reads splash extras and
 * then either opens a page for a tapped push notification or asks for custom push popups. Service
 * replies reach handServiceMessage, which caches weather-attire data in mTempWeatherAttire and
 * passes it to the center and right fragments. Broadcasts, push handling and the left menu's
 * listener swap pages through replaceToOtherFragment and removeOtherToShowHomepageCenterFragment,
 * mostly deferred by execute until sliding has stopped. The left menu's temporary other fragment
 * is the shared state that decides back-key handling and what gets removed.
 */
package com.peltevel.apps.taurus.component.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.sharesdk.framework.ShareSDK;

import com.peltevel.apps.ActivitiesHolder;
import com.peltevel.apps.BaseBindActivity;
import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.config.Env;
import com.peltevel.apps.entity.TrackEvent;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.taurus.MiPushClientCallbackImpl;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.asynctask.CustomPushMsgTask;
import com.peltevel.apps.taurus.component.activity.fragment.EventsFragment;
import com.peltevel.apps.taurus.component.activity.fragment.HomepageCenterFragment;
import com.peltevel.apps.taurus.component.activity.fragment.HomepageLeftMenuFragment;
import com.peltevel.apps.taurus.component.activity.fragment.HomepageRightFragment;
import com.peltevel.apps.taurus.component.activity.fragment.JumpWebFragment;
import com.peltevel.apps.taurus.component.activity.fragment.OrdersQueryFragment;
import com.peltevel.apps.taurus.component.activity.fragment.PersonalInfoFragment;
import com.peltevel.apps.taurus.component.activity.fragment.SelectedBrandFragment;
import com.peltevel.apps.taurus.component.activity.fragment.TopicsFragment;
import com.peltevel.apps.taurus.dialog.CustomPushMessageDialog;
import com.peltevel.apps.taurus.entity.Keywords;
import com.peltevel.apps.taurus.entity.PushMessage;
import com.peltevel.apps.taurus.entity.PushMessageWpType;
import com.peltevel.apps.taurus.entity.PushPopupMessage;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.TrackPages;
import com.peltevel.apps.taurus.entity.WeatherAttire;
import com.peltevel.apps.taurus.keyevent.KeyBack;
import com.peltevel.apps.taurus.keyevent.KeyBackInHomeCenter;
import com.peltevel.apps.taurus.keyevent.KeyBackInHomeGeneral;
import com.peltevel.apps.taurus.keyevent.KeyBackInHomeWeb;
import com.peltevel.apps.taurus.lastpage.LastPageManager;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.taurus.util.TrackSlidingHelper;
import com.peltevel.apps.util.DialogUtil;
import com.peltevel.apps.util.DownloadUtil;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.util.ToastUtil;
import com.peltevel.apps.view.SlidingMenu;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class HomePageActivity extends BaseBindActivity{

    /**
     * Tags for the three fragments added in onInitView, so each panel's fragment can be found
     * again through the fragment manager.
     */
    private static final String SLIDE_LEFT_FRAGMENT = "slide_left_fragment";
    private static final String SLIDE_RIGHT_FRAGMENT = "slide_right_fragment";
    private static final String CENTER_FRAGMENT = "center_fragment";

    private int whichPage = 1;//主页面位置  1.代表 街拍图 2.代表 着装建议投票 3.代表 推荐单品 4.代表 未来天气预报
    /**
     * Copied into the tracking call made when returning to the main center page, and reset to 1
     * together with whichPage when the city changes.
     */
    private int cacheWhichHomepage = 1;//缓存的首页位置
    private boolean isAutoToggleLeftView2Brand = false;//程序调用autoToggleLeftView2Brand()方法标识
    private boolean isAutoToggleRightView = false;//程序调用autoToggleRightView()方法标识

    private HomepageReceiver mReceiver;
    private SlidingMenu mSlidingMenu;
    private HomepageLeftMenuFragment mHomepageLeftMenuFragment;
    private HomepageRightFragment mHomepageRightFragment;
    private HomepageCenterFragment mHomepageCenterFragment;

    /**
     * Exposed through getOutCallBack for other components to install on a Handler. Returning false
     * lets that Handler still run its own handleMessage after this callback.
     */
    private final Handler.Callback mOutCallBack = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            // Switches the left menu to logged-out text, drops whatever secondary page is open so
            // the main center fragment shows again, and snaps the left panel without animation.
            case 6:
                resetLeftMenuLoginText(false);
                removeOtherToShowHomepageCenterFragment(mHomepageLeftMenuFragment.getTempOtherFragment());
                mSlidingMenu.immediatelyToggleLeftView();
                break;
            default:
                break;
            }
            return false;
        }
    };


    /**
     * Defers UI work until the sliding menu is at rest and, when isNeedFragmentsResume is true,
     * until isFragmentsResume reports true. It polls every 100 ms on fragmentExecutor, so the
     * calling thread is never blocked. For example, a slide that still needs 250 ms finishes
     * during the third sleep, and the runnable is posted after about 300 ms. If the menu never
     * settles, the runnable is never posted.
     */
    public void execute(final Runnable runnable, final boolean isNeedFragmentsResume) {
        fragmentExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 等待滑动结束（以及需要时等待Fragment恢复）后再在主线程执行
                while (!mSlidingMenu.isScrollFinished() || ( isNeedFragmentsResume && !isFragmentsResume())) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The runnable touches views and fragments, so it is handed back to the main
                // thread and not run on the executor thread.
                runOnUiThread(runnable);
            }
        });
    }

    /**
     * Raises the flag before toggling so the open and close listeners can tell this programmatic
     * slide from a user swipe. They then switch to the brand page once the slide completes.
     */
    public void autoToggleLeftView2Brand() {
        if (mSlidingMenu != null) {
            isAutoToggleLeftView2Brand = true;
            mSlidingMenu.toggleLeftView();
        }
    }

    /**
     * Sets the flag that makes the right-panel listeners slide the panel back and show the finish
     * toasts, which gives a one-shot peek at the right panel.
     */
    public void autoToggleRightView() {
        if (mSlidingMenu != null) {
            isAutoToggleRightView = true;
            mSlidingMenu.slowlyToggleRightView();//慢慢弹出
        }
    }

    public void toggleLeftView(){
        if (mSlidingMenu != null) {
            mSlidingMenu.toggleLeftView();
        }
    }

    public void toggleRightView(){
        if (mSlidingMenu != null) {
            mSlidingMenu.toggleRightView();
        }
    }

    public void setCanSliding(boolean canSliding ,boolean curtainCanSliding){
        if (mSlidingMenu != null) {
            mSlidingMenu.setCanSliding(canSliding, curtainCanSliding);
        }
    }

    /**
     * Reports finished when the menu is not yet created, so callers that wait on it do not block
     * before onInitView has run.
     */
    public boolean isSlidingViewScrollFinished(){
        return mSlidingMenu == null? true: mSlidingMenu.isScrollFinished();
    }

    /**
     * The sign of the scroll offset tells which side is open: negative opens through the left
     * toggle, positive through the right. For example, an offset of -300 calls toggleLeftView.
     * Zero means both panels are closed, and nothing happens.
     */
    public void closeMenuView(){
        if(getSlidingViewScrollx() < 0){
            toggleLeftView();
        }else if(getSlidingViewScrollx() > 0){
            toggleRightView();
        }
    }

    /**
     * Returns 0 before the menu exists, which closeMenuView and the broadcast handlers read as
     * both panels closed.
     */
    public int getSlidingViewScrollx(){
        return mSlidingMenu == null ? 0 : mSlidingMenu.getSlidingViewScrollx();
    }

    public void setWhichPage(int whichPage){
        this.whichPage = whichPage;
    }

    public int getWhichPage(){
        return whichPage;
    }

    public void setCacheWhichHomepage(int cacheWhichHomepage){
        this.cacheWhichHomepage = cacheWhichHomepage;
    }

    public int getCacheWhichHomepage(){
        return cacheWhichHomepage;
    }

    public Handler.Callback getOutCallBack() {
        return mOutCallBack;
    }

    /**
     * Builds the three panels, wires the slide listeners, consumes the launch extras, adds the
     * fragments and registers the broadcast receiver. The splash weather data must be read before
     * the center fragment is created, because it is passed to newInstance.
     */
    @Override
    protected void onInitView(Bundle savedInstanceState) {
        super.onInitView(savedInstanceState);

        setContentView(R.layout.activity_home);
        // The three panel layouts are inflated without a parent and handed to the menu. Their
        // containers receive the fragments in the transaction further down.
        mSlidingMenu  = (SlidingMenu) findViewById(R.id.home_page_slidingMenu);
        mSlidingMenu.setLeftView(getLayoutInflater().inflate(R.layout.homepage_left_container, null));//左侧布局
        mSlidingMenu.setRightView(getLayoutInflater().inflate(R.layout.homepage_right_container, null));//右侧布局
        mSlidingMenu.setCenterView(getLayoutInflater().inflate(R.layout.homepage_center_container, null));//中间布局

        //侧边滑出、缩回完成后的状态监听回调方法
        mSlidingMenu.setOnFinishStateListeners(new SlidingMenu.OnFinishStateListener() {
            // The four listeners are passed in this order: left opened, left closed, right opened,
            // right closed. Both left listeners stop or start the last-page animation, and that
            // animation call is wrapped so any exception it throws cannot break the slide
            // callback.
            @Override
            public void onFinish() {
                //左侧拉出完成监听
                try { LastPageManager.getInstance().startAnimatorSet(HomepageLeftMenuFragment.LAST_PAGE_TAG); } catch (Exception e) { e.printStackTrace();}
                // The flag is cleared before the left panel is toggled back. This keeps the close
                // listener that follows from switching to the brand page a second time.
                if(isAutoToggleLeftView2Brand) {//自动弹出左侧到为品牌界面监听
                    isAutoToggleLeftView2Brand = false;
                    mHomepageLeftMenuFragment.setShopClicked();//由于是由程序调用autoToggleLeftView2Brand()方法，所以直接设置选中状态
                    replaceToOtherFragment(new SelectedBrandFragment());//替换到品牌版块
                    // Retracting straight after the switch means the brand page is visible once
                    // the left panel slides away.
                    mSlidingMenu.toggleLeftView();//收回左侧
                }
            }
        }, new SlidingMenu.OnFinishStateListener() {
            @Override
            public void onFinish() {
                //左侧缩回完成监听
                try { LastPageManager.getInstance().stopAnimatorSet(HomepageLeftMenuFragment.LAST_PAGE_TAG); } catch (Exception e) { e.printStackTrace();}
                // Covers the case where the programmatic toggle closes the left panel rather than
                // opening it. The brand switch then happens here, with no further slide.
                if(isAutoToggleLeftView2Brand) {//自动弹出左侧到为品牌界面监听
                    isAutoToggleLeftView2Brand = false;
                    mHomepageLeftMenuFragment.setShopClicked();//由于是由程序调用autoToggleLeftView2Brand()方法，所以直接设置选中状态
                    replaceToOtherFragment(new SelectedBrandFragment());//替换到品牌版块
                }
            }
        }, new SlidingMenu.OnFinishStateListener() {
            @Override
            public void onFinish() {
                //右侧拉出完成监听
                if (isAutoToggleRightView) {//右侧自动滑出监听
                    // The flag is left set here on purpose, so the right-closed listener can still
                    // recognise this as the automatic peek when the slide back completes.
                    mSlidingMenu.slowlyToggleRightView();//慢慢缩回右侧
                }
            }
        }, new SlidingMenu.OnFinishStateListener() {
            @Override
            public void onFinish() {
                //右侧缩回完成监听
                if (isAutoToggleRightView) {//右侧自动滑出监听
                    // Clearing the flag here ends the automatic peek, so later user swipes of the
                    // right panel produce no toasts.
                    isAutoToggleRightView = false;
                    ToastUtil.showToast(mContext, R.string.toast_quiz_finish, 0);
                    if (AppIdDataHelper.getNearCity()) {
                        ToastUtil.showToast(mContext, R.string.toast_locate_to_near_city, 0);//定位到最近的城市
                    }
                }
            }
        });
        // Both sliding flags start enabled. replaceToOtherFragment later turns the second one off
        // while a secondary page is shown.
        setCanSliding(true, true);
        // 初始化其他信息
        Keywords isSplashKwds = null;    //启动页通过intent传递的关键词
        // Any extra may be missing. Each one is checked for null before it is cast to its entity
        // type.
        Intent intent = getIntent();
        if(intent != null) {
            //如果是从启动页答题进来，隐藏"新增"提示
            if (intent.getBooleanExtra("is_splash_quiz", false)) {
                notifyLeftMenuQuizNewHide();
            }
            //启动界面获取天气穿着数据
            Serializable weatherAttire = intent.getSerializableExtra("splash_weather_attire");
            // A weather-attire object handed over by the splash screen saves a request.
            // handServiceMessage case 1 requests data only while mTempWeatherAttire is still null.
            if (weatherAttire != null) {
                mTempWeatherAttire = (WeatherAttire) weatherAttire;
            }

            Serializable serializableExtra = intent.getSerializableExtra("is_splash_kwds");
            if (serializableExtra != null) {
                isSplashKwds = (Keywords) serializableExtra;
            }

            Serializable pushMessageExtra =
                    intent.getSerializableExtra("transfer_custom_mipush_msg_after_click_notification_to_launch");
            // A launch from a tapped push notification opens the pushed page once the UI is ready.
            // Otherwise the last-seen ID is sent to ask for custom push popups, so the two paths
            // never both run on one launch.
            if (pushMessageExtra != null) {
                Logger.i(getClass(), "程序通过点击通知启动onCreate回调，发送CMD_MIPUSH_REACH_APKICON_LAUNCH_DELAY请求数据");
                new HandlePushThread((PushMessage) pushMessageExtra).start();
            } else {
                // The stored ID may be empty. The log line then prints -1, but the task still
                // receives the original value.
                String timeFlag = AppIdDataHelper.getLastSeenIDAboutCustomPush();
                Logger.i(getClass(), "onCreate回调：程序启动，请求getPushMsg的lastseenID：" + (StringUtils.isNotEmpty(timeFlag) ? timeFlag : "-1"));
                new CustomPushMsgTask(HomePageActivity.this, 10001).execute(timeFlag);
            }
        }

        // The right fragment gets the splash keywords and the center fragment the splash weather
        // data. Either may be null when launched without those extras.
        mHomepageRightFragment = HomepageRightFragment.newInstance(isSplashKwds);
        mHomepageCenterFragment = HomepageCenterFragment.newInstance(mTempWeatherAttire);
        mHomepageLeftMenuFragment = HomepageLeftMenuFragment.newInstance();

        // The left menu asks the activity to change pages. Returning to the main page also
        // retracts the left panel, while opening another page leaves the retract to the caller.
        mHomepageLeftMenuFragment.setOnReplaceOtherFragmentListener(new HomepageLeftMenuFragment.OnReplaceFragmentListener() {
            @Override
            public void onRemoveToShowHomepageCenterFragment(BaseFragment aboutCustomFragment) {
                toggleLeftView();//缩回左侧
                removeOtherToShowHomepageCenterFragment(aboutCustomFragment);
            }

            @Override
            public void onReplaceToOtherFragment(BaseFragment aboutCustomFragment) {
                replaceToOtherFragment(aboutCustomFragment);
            }
        });

        // All three panels are replaced in one transaction so they are attached together. Each
        // uses the tag constants declared above.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.homepage_left_container, mHomepageLeftMenuFragment, SLIDE_LEFT_FRAGMENT);
        transaction.replace(R.id.homepage_right_container, mHomepageRightFragment, SLIDE_RIGHT_FRAGMENT);
        transaction.replace(R.id.homepage_center_main_container, mHomepageCenterFragment, CENTER_FRAGMENT);
        transaction.commit();

        //注册广播
        mReceiver = new HomepageReceiver();
        // One receiver instance is registered once per action. The single unregisterReceiver call
        // in onDestroy removes all six registrations.
        IntentFilter filter = new IntentFilter(HomepageReceiver.HOME_LOGIN_BROADCAST_ACTION);

        IntentFilter addressFilter = new IntentFilter(
                HomepageReceiver.ADDRESS_BROADCAST_ACTION);

        IntentFilter queryOrderFilter = new IntentFilter(
                HomepageReceiver.QUERY_ORDER_LOGIN_BROADCAST_ACTION);

        IntentFilter jumpToQueryOrderFilter = new IntentFilter(
                HomepageReceiver.JUMP_QUERY_ORDER_BROADCAST_ACTION);

        IntentFilter changeCityFilter = new IntentFilter(
                HomepageReceiver.CHANGE_CITY_BROADCAST_ACTION);

        IntentFilter otherLoginFilter = new IntentFilter(
                HomepageReceiver.OTHER_LOGIN_BROADCAST_ACTION);

        mContext.registerReceiver(mReceiver, filter);
        mContext.registerReceiver(mReceiver, addressFilter);
        mContext.registerReceiver(mReceiver, queryOrderFilter);
        mContext.registerReceiver(mReceiver, jumpToQueryOrderFilter);
        mContext.registerReceiver(mReceiver, changeCityFilter);
        mContext.registerReceiver(mReceiver, otherLoginFilter);
    }

    /**
     * 请求天气穿着
     */
    public void doRequestWeatherAttire() {
        // Message 10 is the request sent to the service. The reply handled as case 10 in
        // handServiceMessage delivers the WeatherAttire.
        sendMessageToService(10, null);
    }

    /**
     * Caches the data even when neither fragment is updated, so later lookups of
     * mTempWeatherAttire see the newest value. The isAdded checks skip fragments that are not
     * attached yet, and the right fragment is given the stored city code rather than the data
     * itself.
     */
    private void notifyCenterAndRight(WeatherAttire weatherAttire, boolean center, boolean right) {
        mTempWeatherAttire = weatherAttire;
        if (center && mHomepageCenterFragment != null && mHomepageCenterFragment.isAdded()) {
            mHomepageCenterFragment.notifyUpdate(weatherAttire, false, true, false);
        }
        if (right && mHomepageRightFragment != null && mHomepageRightFragment.isAdded()) {
            mHomepageRightFragment.notifyUpdate(AppIdDataHelper.getCityCodeOrDefault());
        }
    }

    /**
     * Handles replies from the bound service on the main thread. Calls are ignored once the
     * activity is finishing, so no dialog or fragment update is attempted during teardown.
     */
    @Override
    protected void handServiceMessage(Message msg) {
        if(isFinishing() || msg == null) return;
        // Removes any callbacks or messages still queued on the sending Handler with this obj as
        // their token. The reply has arrived, so those entries are cleared.
        if(msg.getTarget() != null && msg.obj != null) {
            msg.getTarget().removeCallbacksAndMessages(msg.obj);//去掉未收到回调
        }
        switch (msg.what) {
        // Asks for weather data only if none came from the splash screen or an earlier reply.
        case 1:
            if (mTempWeatherAttire == null) {
                doRequestWeatherAttire();
            }
            break;
        case 3://提示下载新版本
            addAndShowDialogInOrder(onCreateDialog(R.layout.download_new_version_dialog));
            break;
        case 10:
            // A reply without an object still reaches notifyCenterAndRight, which then caches null
            // and passes null to the center fragment.
            notifyCenterAndRight(msg.obj != null ? (WeatherAttire) msg.obj : null, true, true);
            break;
        case 10000://小米推送来了，APK图标启动，延迟具体处理
            if (msg.obj != null) {
                ActivitiesHolder activitiesHolder = ActivitiesHolder.getInstance();
                // Index 1 keeps only the first tracked activity. With 4 tracked activities, the
                // call receives (1, 3). With only one, nothing is finished.
                int mContainerIndex = 1;
                int size = activitiesHolder.size();
                if(size > mContainerIndex) {
                    activitiesHolder.finsihAndRemoveSubList(mContainerIndex, size - mContainerIndex);
                }
                PushMessage pushMsg = (PushMessage) msg.obj;
                // A non-empty push ID opens the page for its type. Otherwise the app simply
                // returns to the main center page.
                if (StringUtils.isNotEmpty(pushMsg.i)) {
                    customMiPushReached(pushMsg.i, pushMsg.wpType);
                } else {//无自定义推送，通用处理
                    generalMiPushReached();
                }
            }
            break;
        case 10001://弹出自定义推送信息对话框
            if (msg.obj != null) {
                PushPopupMessage pushPopupMsg = (PushPopupMessage) msg.obj;
                new CustomPushMessageDialog(pushPopupMsg).showDialog(this);
            }
            break;
        case 11://最新数据更新
            if (msg.obj != null) {
                // The update is done off the main thread so it can wait until the fragments have
                // resumed without blocking the UI.
                WaitNotifyTask task = new WaitNotifyTask();
                task.execute((WeatherAttire) msg.obj);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Latest weather-attire data, shared by startup, service replies and WaitNotifyTask. It is
     * passed to the center fragment when that fragment is created.
     */
    private WeatherAttire mTempWeatherAttire;
    /**
     * Polls every 100 ms in the background until isFragmentsResume is true, then returns its first
     * parameter unchanged to onPostExecute on the main thread.
     */
    class WaitNotifyTask extends AsyncTask<WeatherAttire, Void, WeatherAttire> {
        @Override
        protected WeatherAttire doInBackground(WeatherAttire... params) {
            Logger.i(WaitNotifyTask.class, "等待通知主界面更新");
            while(!isFragmentsResume()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(WeatherAttire result) {
            // Updates when nothing is cached yet, or when the date of the last entry in l differs
            // between the new and cached data. A missing or empty array compares as an empty
            // string, so two objects that both lack entries count as equal and cause no update.
            if(result != null
                    && (mTempWeatherAttire == null
                    ||  (mTempWeatherAttire != null
                            && !StringUtils.equals(result.l != null && result.l.length > 0 ?
                                                                                result.l[result.l.length-1].date : "",
                                    mTempWeatherAttire.l != null && mTempWeatherAttire.l.length > 0 ?
                                                                        mTempWeatherAttire.l[mTempWeatherAttire.l.length-1].date : "")))) {
                notifyCenterAndRight(result, true, true);
            }
        }
    }

    /**
     * 隐藏左侧菜单答题的"新增"提示
     */
    public void notifyLeftMenuQuizNewHide() {
        // The stored flag is cleared even if the left menu is not attached. That fragment's own
        // badge refresh runs only while it is added.
        AppIdDataHelper.storeIsNewQuizStyles(false);
        if(mHomepageLeftMenuFragment != null && mHomepageLeftMenuFragment.isAdded())
            mHomepageLeftMenuFragment.resetQuizNewAlertVisibility();
    }

    /**
     * 通知中心页显示或隐藏提示图片
     */
    public void notifyCenterFragmentImageShowOrHide(HomepageCenterFragment.WhichImageAlert imgAlert, int alertType){
        // A null alert type, or a center fragment that is not attached, makes this a silent no-op.
        if(imgAlert != null && mHomepageCenterFragment != null && mHomepageCenterFragment.isAdded()){
            mHomepageCenterFragment.notifyImageViewShowOrHide(imgAlert, alertType);
        }
    }

    public HomepageCenterFragment getHomepageCenterFragment() {
        return mHomepageCenterFragment;
    }

    public HomepageLeftMenuFragment getHomepageLeftMenuFragment() {
        return mHomepageLeftMenuFragment;
    }

    /**
     * Removes the secondary page and shows the hidden main center fragment again. The menu reset,
     * sliding re-enable and tracking run even when no secondary page was attached, so this call
     * also serves as a plain return to the home page.
     */
    public void removeOtherToShowHomepageCenterFragment(BaseFragment aboutCustomFragment){
        if(aboutCustomFragment != null && aboutCustomFragment.isAdded()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(aboutCustomFragment);
            // The center fragment is shown only if it was hidden, matching the hide done in
            // replaceToOtherFragment.
            if(mHomepageCenterFragment != null && mHomepageCenterFragment.isAdded() && mHomepageCenterFragment.isHidden()){
                ft.show(mHomepageCenterFragment);
            }
            ft.commit();
        }
        resetLeftMenuItem(mHomepageCenterFragment);//回中心主页，设置左侧菜单选中项
        setCanSliding(true, true);

        // Registers the center fragment with the sliding tracker, then records the close against
        // the cached home-page position.
        TrackSlidingHelper.setsSlidingLeftFragment(mHomepageCenterFragment);
        TrackSlidingHelper.trackSlidingClose(getCacheWhichHomepage(), this);
    }

    /**
     * Puts the given page into the secondary center container and hides the main center fragment.
     * A null argument does nothing at all, and neither the menu selection nor the sliding flags
     * change.
     */
    private void replaceToOtherFragment(BaseFragment aboutCustomFragment){
        if(aboutCustomFragment != null  ) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.homepage_center_other_container, aboutCustomFragment);
            if(mHomepageCenterFragment != null && mHomepageCenterFragment.isAdded() && mHomepageCenterFragment.isVisible()){
                ft.hide(mHomepageCenterFragment);
            }
            // Committing while allowing state loss keeps this from throwing when it runs from a
            // listener or deferred runnable after the activity state has been saved.
            ft.commitAllowingStateLoss();
            resetLeftMenuItem(aboutCustomFragment);
            // The second flag is turned off while a secondary page is shown, and
            // removeOtherToShowHomepageCenterFragment turns it back on.
            setCanSliding(true, false);
            TrackSlidingHelper.setsSlidingLeftFragment(aboutCustomFragment);
        }
    }

    /**
     * Both helpers forward to the left menu only while it is attached, so calls made during
     * startup are dropped.
     */
    private void resetLeftMenuItem(BaseFragment baseFragment){
        if(mHomepageLeftMenuFragment != null && mHomepageLeftMenuFragment.isAdded()){
            mHomepageLeftMenuFragment.resetLeftMenuItem(baseFragment);
        }
    }

    private void resetLeftMenuLoginText(boolean isLogin){
        if(mHomepageLeftMenuFragment != null && mHomepageLeftMenuFragment.isAdded() ){
            mHomepageLeftMenuFragment.setLoginText(isLogin);
        }
    }

    /**
     * The back key is delegated to a strategy picked from the left menu's current secondary page.
     * Any other key, or a back key that is not ACTION_DOWN, goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ){
            if(mHomepageLeftMenuFragment == null){
                return super.onKeyDown(keyCode, event);
            }else{
                // Null means the main center page is showing. A web page gets the web-specific
                // handler, and every other page gets the general one.
                BaseFragment fragment = mHomepageLeftMenuFragment.getTempOtherFragment();
                KeyBack keyback = null;
                if(fragment == null){
                    keyback = new KeyBackInHomeCenter(this);
                }else{
                    if(fragment instanceof JumpWebFragment){
                        keyback = new KeyBackInHomeWeb(this, (JumpWebFragment)fragment);
                    }else{
                        keyback = new KeyBackInHomeGeneral(this, fragment);
                    }
                }
                if (keyback != null) {
                    return keyback.echo();
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            }
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 主页广播接收
     */
    class HomepageReceiver extends BroadcastReceiver{
        /**
         * Action strings for the six registered filters. onReceive compares each incoming action
         * against them and ignores anything else.
         */
        public static final String HOME_LOGIN_BROADCAST_ACTION = "com.peltevel.apps.taurus.home.login.action";
        public static final String ADDRESS_BROADCAST_ACTION = "address.action";
        public static final String QUERY_ORDER_LOGIN_BROADCAST_ACTION = "com.peltevel.apps.taurus.order.query.login.action";
        public static final String JUMP_QUERY_ORDER_BROADCAST_ACTION = "com.peltevel.apps.taurus.check.order.action";
        public static final String CHANGE_CITY_BROADCAST_ACTION = "com.peltevel.apps.taurus.change.city.action";
        public static final String OTHER_LOGIN_BROADCAST_ACTION = "com.peltevel.apps.taurus.other.login.action";

        /**
         * 接收响应的广播信息
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every branch defers its work through execute, so page swaps never happen halfway
            // through a slide. City change, login and address wait for the fragments to resume,
            // while the order-query and other-login branches do not.
            if(intent != null) {
                if (StringUtils.equals(intent.getAction(), CHANGE_CITY_BROADCAST_ACTION)) {
                    execute(new Runnable() {
                        @Override
                        public void run() {
                            // Resets the top position and cached home position, returns to the
                            // main page, closes any open panel without animation, and asks for
                            // fresh weather data for the new city.
                            setWhichPage(1);//顶部恢复为1
                            setCacheWhichHomepage(1);//缓存的在首页的位置也恢复为1
                            if(mHomepageLeftMenuFragment != null && mHomepageLeftMenuFragment.isAdded()){
                                BaseFragment fragment = mHomepageLeftMenuFragment.getTempOtherFragment();
                                removeOtherToShowHomepageCenterFragment(fragment);
                            }
                            if (mSlidingMenu.getSlidingViewScrollx() != 0) {//缩回左侧
                                mSlidingMenu.immediatelyToggleLeftView();
                            }
                            doRequestWeatherAttire();//切换城市，重新请求天气穿衣数据
                            sendMessageToService(10, null);
                        }
                    }, true);
                } else if(StringUtils.equals(intent.getAction(), HOME_LOGIN_BROADCAST_ACTION)){
                    // After login the personal-info page is opened, and the left panel is closed
                    // if it was open.
                    execute(new Runnable() {
                        @Override
                        public void run() {
                            resetLeftMenuLoginText(true);
                            if(mHomepageLeftMenuFragment != null && mHomepageLeftMenuFragment.isAdded()){
                                PersonalInfoFragment fragment = new PersonalInfoFragment();
                                replaceToOtherFragment(fragment);
                            }
                            if (mSlidingMenu.getSlidingViewScrollx() < 0) {//缩回左侧
                                mSlidingMenu.immediatelyToggleLeftView();
                            }
                        }
                    }, true);
                } else if(StringUtils.equals(intent.getAction(), ADDRESS_BROADCAST_ACTION)){
                    execute(new Runnable() {
                        @Override
                        public void run() {
                            // The address is refreshed only when the personal-info page is the
                            // current secondary page.
                            BaseFragment otherFragment = mHomepageLeftMenuFragment.getTempOtherFragment();
                            if(otherFragment instanceof PersonalInfoFragment){
                                ((PersonalInfoFragment)otherFragment).resetAddress();
                            }
                        }
                    }, true);
                } else if (StringUtils.equals(intent.getAction(), QUERY_ORDER_LOGIN_BROADCAST_ACTION)
                        || StringUtils.equals(intent.getAction(), JUMP_QUERY_ORDER_BROADCAST_ACTION)) {
                    //跳转订单查询界面
                    execute(new Runnable() {
                        @Override
                        public void run() {
                            // The right panel is toggled 100 ms later through the window's decor
                            // view, not right away.
                            if(mSlidingMenu.getSlidingViewScrollx() > 0) {//缩回右侧
                                getWindow().getDecorView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mSlidingMenu.toggleRightView();
                                    }
                                }, 100);
                            }
                            //关闭除首个之外的所有Activity
                            ActivitiesHolder activitiesHolder = ActivitiesHolder.getInstance();
                            // Same trimming as for a push launch: every tracked activity after the
                            // first is finished, so the order page is shown on the home activity
                            // itself.
                            int mContainerIndex = 1;
                            int size = activitiesHolder.size();
                            if(size > mContainerIndex) {
                                activitiesHolder.finsihAndRemoveSubList(mContainerIndex, size - mContainerIndex);
                            }

                            resetLeftMenuLoginText(true);
                            if(mHomepageLeftMenuFragment != null && mHomepageLeftMenuFragment.isAdded()){
                                OrdersQueryFragment fragment = new OrdersQueryFragment();
                                replaceToOtherFragment(fragment);
                            }
                            if (mSlidingMenu.getSlidingViewScrollx() < 0) {//缩回左侧
                                mSlidingMenu.immediatelyToggleLeftView();
                            }
                        }
                    }, false);
                }  else if(StringUtils.equals(intent.getAction(), OTHER_LOGIN_BROADCAST_ACTION)){
                    // Only the left menu's login text changes, and the current page stays as it
                    // is.
                    execute(new Runnable() {
                        @Override
                        public void run() {
                            resetLeftMenuLoginText(true);
                        }
                    }, false);
                }
            }
        }
    }

    /**
     * 通过点击通知启动时，等待界面就绪后打开推送对应的页面
     */
    class HandlePushThread extends Thread{
        /**
         * The push that launched the app, opened once the main thread reaches the posted runnable.
         */
        PushMessage pushMsg;

        HandlePushThread(PushMessage push){
            this.pushMsg = push;
        }
        @Override
        public void run() {
            // Busy-waits in 10 ms steps until the keyword-list check returns false, the menu
            // exists, has stopped and is fully closed, and all three fragments are attached.
            while(AppIdDataHelper.是否需要自动拉开显示关键字列表() || mSlidingMenu == null || !mSlidingMenu.isScrollFinished() || mSlidingMenu.getSlidingViewScrollx() != 0
                    || mHomepageLeftMenuFragment == null || !mHomepageLeftMenuFragment.isAdded()
                    || mHomepageCenterFragment == null || !mHomepageCenterFragment.isAdded()
                    || mHomepageRightFragment == null || !mHomepageRightFragment.isAdded()){
                try {
                    sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Posting at the front of the main queue runs the page switch before other pending
            // main-thread work.
            new Handler(Looper.getMainLooper()).postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    JumpWebFragment pushMsgWeb = null;
                    // Only the event, shop and topic types map to a page. Any other type leaves
                    // pushMsgWeb null, and nothing is opened.
                    if(pushMsg.wpType == PushMessageWpType.event) {
                        pushMsgWeb = new EventsFragment();
                    } else if(pushMsg.wpType == PushMessageWpType.shop) {
                        pushMsgWeb = new SelectedBrandFragment();
                    } else if(pushMsg.wpType == PushMessageWpType.topic) {
                        pushMsgWeb = new TopicsFragment();
                    }
                    if (pushMsgWeb != null) {
                        mHomepageLeftMenuFragment.openWebView(pushMsgWeb, true);
                    }
                }
            });
        }
    }

    /**
     * 自定义推送来了，打开对应类型的页面
     */
    private void customMiPushReached(final String pushId, final PushMessageWpType wpType) {
        // An empty or null push ID returns before the notification is cancelled.
        if(StringUtils.isEmpty(pushId)) return;//不为null，也不是空字符串
        //取消对应的通知
        int notifyId = MiPushClientCallbackImpl.getNotificationID(wpType);
        // Only a positive notification ID is cancelled.
        if(notifyId > 0)
            ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyId);

        // The page switch is skipped when the left menu is not attached or the type is null, but
        // the notification has already been cancelled by then.
        if (mHomepageLeftMenuFragment != null && mHomepageLeftMenuFragment.isAdded() && wpType != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    // Any open panel is closed first, so the opened page is visible at once.
                    closeMenuView();
                    JumpWebFragment pushMsgWeb = null;
                    if(wpType == PushMessageWpType.event) {
                        pushMsgWeb = new EventsFragment();
                    } else if(wpType == PushMessageWpType.shop) {
                        pushMsgWeb = new SelectedBrandFragment();
                    } else if(wpType == PushMessageWpType.topic) {
                        pushMsgWeb = new TopicsFragment();
                    }
                    mHomepageLeftMenuFragment.openWebView(pushMsgWeb, true);
                }
            }, true);
        }
    }

    /**
     * 通用推送来了，回到中心主页
     */
    private void generalMiPushReached() {
        //取消对应的通知
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(
                MiPushClientCallbackImpl.getNotificationID(null));

        // Waits for sliding to stop and the fragments to resume, then closes any panel and returns
        // to the main center page.
        execute(new Runnable() {
            @Override
            public void run() {
                closeMenuView();
                removeOtherToShowHomepageCenterFragment(mHomepageLeftMenuFragment.getTempOtherFragment());
            }
        }, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
        // Unregisters the receiver that onInitView registered for all six actions.
        mContext.unregisterReceiver(mReceiver);
        //退出所有Activity
        ActivitiesHolder activitiesHolder = ActivitiesHolder.getInstance();
        // Called with start 0 and a count one less than the tracked size. The process is then
        // killed, so nothing runs after onDestroy returns.
        activitiesHolder.finsihAndRemoveSubList(0, activitiesHolder.size() - 1);
        //杀死本进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Records a page-jump tracking event for the home position that is showing when the activity
     * comes back to the foreground.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        TrackPages pages = null;
        // Positions 1 to 4 map to their tracking pages, and positions 5 to 16 return early without
        // tracking anything.
        switch (whichPage) {
            case 1:
                pages = TrackPages._20101_主页街拍图;
                break;
            case 2:
                pages = TrackPages._20102_着装建议投票;
                break;
            case 3:
                pages = TrackPages._20103_推荐单品;
                break;
            case 4:
                pages = TrackPages._20104_未来天气预报;
                break;
            case 5:
                return;
            case 6:
                return;
            case 7:
                return;
            case 8:
                return;
            case 9:
                return;
            case 10:
                return;
            case 11:
                return;
            case 12:
                return;
            case 13:
                return;
            case 14:
                return;
            case 15:
                return;
            case 16:
                return;
        }
        TrackHelper.track(mContext, TrackEvent._999_页面跳转, pages);//页面跳转统计
    }

    /**
     * Builds the new-version dialog for its layout ID and leaves all other IDs to the superclass.
     * handServiceMessage case 3 passes the result to addAndShowDialogInOrder.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case R.layout.download_new_version_dialog://软件更新
                View content = LayoutInflater.from(mContext).inflate(R.layout.download_new_version_dialog, null);
                dialog = DialogUtil.buildCustomViewDialog(mContext, content);

                // A final copy lets the click and key listeners below dismiss this same dialog.
                final Dialog downloadNewVersionDialog = dialog;
                Button mBtnOK = (Button) downloadNewVersionDialog.findViewById(R.id.download_new_version_btn_ok);
                Button mBtnCancel = (Button) downloadNewVersionDialog.findViewById(R.id.download_new_version_btn_cancel);

                mBtnOK.setOnClickListener(new View.OnClickListener() {//确定下载
                    @Override
                    public void onClick(View v) {
                        String newestVersion = AppIdDataHelper.getNewestVersion();
                        // Opens the market intent when an app can handle it, and otherwise
                        // downloads the APK directly. Either way the click is tracked with the
                        // channel and newest version, and the dialog is dismissed.
                        Intent intent = DownloadUtil.getMarketIntent((HomePageActivity) mContext);
                        if (DownloadUtil.isInstalled((HomePageActivity) mContext, intent)) {
                            startActivity(intent);
                        } else {
                            DownloadUtil.downloadApk((HomePageActivity) mContext);// 直接下载
                        }

                        Logger.d(HomePageActivity.class, "_74_在提示下载新版本的对话框中点击下载，渠道="+ Env.getChannel() + ",版本=" + newestVersion);
                        TrackHelper.track(mContext, TaurusTrackEvent._74_在提示下载新版本的对话框中点击下载按钮, Env.getChannel(), newestVersion);
                        downloadNewVersionDialog.dismiss();//隐藏
                    }
                });

                mBtnCancel.setOnClickListener(new View.OnClickListener() {//取消下载
                    @Override
                    public void onClick(View v) {
                        downloadNewVersionDialog.dismiss();//隐藏
                        String newestVersion = AppIdDataHelper.getNewestVersion();
                        Logger.d(HomePageActivity.class, "_75_在提示下载新版本的对话框中点击取消，渠道="+ Env.getChannel() + ",版本=" + newestVersion);
                        TrackHelper.track(mContext, TaurusTrackEvent._75_在提示下载新版本的对话框中点击取消按钮, Env.getChannel(), newestVersion);
                    }
                });
                // Only a back-key release while the dialog is showing is tracked and dismisses the
                // dialog.
                downloadNewVersionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {//监听物理返回键
                        if (keyCode == KeyEvent.KEYCODE_BACK
                                && event.getAction() == KeyEvent.ACTION_UP
                                && downloadNewVersionDialog.isShowing()) {
                            TrackHelper.track(mContext, TaurusTrackEvent._76_在提示下载新版本的对话框中点击物理返回按钮取消, Env.getChannel(), AppIdDataHelper.getNewestVersion());
                            downloadNewVersionDialog.dismiss();
                        }
                        // Returning true consumes every key event, so the dialog's default back
                        // handling never runs and dismissal happens only through the branch above.
                        return true;
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * 点击确认自定义推送对话框后，关闭其他Activity并打开对应页面
     */
    public void doClickconfirmCustomPushDialog(String pushId, PushMessageWpType wpType) {
        // Leaves only the first tracked activity. For example, with 3 tracked activities the call
        // receives (1, 2).
        ActivitiesHolder activitiesHolder = ActivitiesHolder.getInstance();
        int mContainerIndex = 1;
        int size = activitiesHolder.size();
        if(size > mContainerIndex) {
            activitiesHolder.finsihAndRemoveSubList(mContainerIndex, size-mContainerIndex);
        }
        // Passes the pushed page on to customMiPushReached, which cancels the notification and
        // opens the page once sliding stops.
        customMiPushReached(pushId, wpType);
    }
}
