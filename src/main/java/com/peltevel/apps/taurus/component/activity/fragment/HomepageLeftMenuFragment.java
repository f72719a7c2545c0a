/*
 * Runs the home screen's slide-out left menu. Each tap goes to the host activity through
 * OnReplaceFragmentListener, and the menu keeps the highlighted item and the red-dot alerts in
 * step with the content. onInitView binds the views and reads the login state. onDo casts the
 * context to HomePageActivity, which the click handlers rely on, and fetches the latest shop,
 * topic and event banners in the background. Those banners are handed to LastPageManager under
 * LAST_PAGE_TAG. The host reports each content change through resetLeftMenuItem, which records
 * mTempOtherFragment so later taps can skip replacing the content with a fragment of the same
 * kind. Clearing the cache deletes cached image files except those still referenced by the stored
 * weather attire.
 */
package com.peltevel.apps.taurus.component.activity.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.http.TrackHelper;
import com.peltevel.apps.sns.TPAcount;
import com.peltevel.apps.sns.TPLoginPointManager;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.ChangeCityActivity;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.dialog.ShowProgressDialogTask;
import com.peltevel.apps.taurus.entity.Item;
import com.peltevel.apps.taurus.entity.LastPages;
import com.peltevel.apps.taurus.entity.TaurusTrackEvent;
import com.peltevel.apps.taurus.entity.WeatherAttire;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.lastpage.LastEventPage;
import com.peltevel.apps.taurus.lastpage.LastPageManager;
import com.peltevel.apps.taurus.lastpage.LastShopPage;
import com.peltevel.apps.taurus.lastpage.LastTopicPage;
import com.peltevel.apps.taurus.leftstatus.ResetBannerStatus;
import com.peltevel.apps.taurus.leftstatus.ResetGeneralStatus;
import com.peltevel.apps.taurus.leftstatus.ResetImageMenuStatus;
import com.peltevel.apps.taurus.leftstatus.ResetItemStatus;
import com.peltevel.apps.taurus.leftstatus.ResetItemStatusManager;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.taurus.util.TrackSlidingHelper;
import com.peltevel.apps.taurus.util.UserIdDataHelper;
import com.peltevel.apps.util.Logger;
import com.peltevel.apps.util.graphics.ViewUtil;
import com.peltevel.apps.view.MonitorScrollView;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class HomepageLeftMenuFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Key for every LastPageManager call in this class, so the clicked flags set on taps, the
     * pages registered in onDo and the bitmaps recycled in onDestroyView all share the same group.
     */
    public static final String LAST_PAGE_TAG = HomepageLeftMenuFragment.class.getName();

    /**
     * Returns a bare instance; the listener must still be set with
     * setOnReplaceOtherFragmentListener before a tap, because most branches of onClick call it.
     */
    public static HomepageLeftMenuFragment newInstance() {
        return new HomepageLeftMenuFragment();
    }

    private RelativeLayout mHomePagelayout;

    private ImageView mChangeCity;

    private RelativeLayout mEventsLayout;

    private RelativeLayout mTopicLayout;

    private TextView mCleanCach;

    private TextView mAppRecommend;

    private RelativeLayout mAboutUsLayout;

    private RelativeLayout mStyleLayout;

    private TextView mLogin;

    private TextView mMyCollections;

    private TextView mOrdersQuery;

    private TextView mSettingStyle;

    private View mViewContainer;

    /**
     * Stays null until the background fetch in onDo returns a result, and a failed fetch leaves it
     * unchanged. The topic, event and shop taps record last-seen ids only when it is set.
     */
    private LastPages lastPages;

    /**
     * Assigned only in onDo by casting mContext, so the host must be a HomePageActivity or the
     * cast throws ClassCastException.
     */
    private HomePageActivity mActivityContext;

    private OnReplaceFragmentListener mOnReplaceFragmentListener;

    // 保存已经加载过的Fragment
    private BaseFragment mTempOtherFragment;

    private ImageView mStyleImage;

    private TextView mAboutUsText;

    private ImageView mAboutImage;

    private TextView mHomeText;

    private MonitorScrollView mleftScroll;

    private ImageView mEventsImage;

    private RelativeLayout mSelectedBrandsLayout;

    private ImageView mSelectedBrandImage;

    private ImageView mTopicImage;

    /**
     * Read from TPAcount in onInitView and later changed through setLoginText. It decides whether
     * the login and order-query taps open the login screen or switch the content.
     */
    private boolean isLogin;

    /**
     * 阴影布局
     */
    private ImageView mShadowMenu;

    /**
     * Exposes the order-query entry to the host, for example so it can trigger or restyle that
     * item.
     */
    public TextView getOrdersQuery() {
        return mOrdersQuery;
    }

    /**
     * Holds the content fragment last passed to resetLeftMenuItem, or null while the home center
     * fragment is shown or before the first reset.
     */
    public BaseFragment getTempOtherFragment() {
        return mTempOtherFragment;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; nearly every branch also sends a tracking event named
        // after the menu entry.
        switch (v.getId()) {
            // The home entry is highlighted directly here rather than through
            // ResetItemStatusManager. The listener receives the current other fragment (possibly
            // null) to remove before the home center fragment is shown again.
            case R.id.slide_left_homepage:
                // 点击首页
                mHomeText.setTextColor(getResources().getColor(R.color.slide_left_text_selected_color));
                ViewUtil.setTextViewDrawable(mContext, mHomeText, R.drawable.icon_home_pressed,
                        ViewUtil.TextViewDrawablePosition.LEFT);
                mOnReplaceFragmentListener.onRemoveToShowHomepageCenterFragment(mTempOtherFragment);
                TrackHelper.track(mActivityContext, TaurusTrackEvent._14_在菜单中点击首页);
                // Sliding-close tracking is told which homepage variant the activity has cached.
                TrackSlidingHelper.trackSlidingClose(mActivityContext.getCacheWhichHomepage(), mContext);
                break;
            case R.id.slide_change_city:
                // 切换城市
                startActivity(new Intent(mContext, ChangeCityActivity.class));
                TrackHelper.track(mActivityContext, TaurusTrackEvent._07_点击菜单切换城市);
                break;
            // The shop must be marked clicked before openWebView runs, because openWebView hides
            // the center dot only once the shop, topic and event banners are all marked clicked.
            case R.id.slide_left_selected_brands:
                // 品牌专区
                setShopClicked();
                // Hides the center fragment's IMGNEW badge as soon as the brand area is opened.
                mActivityContext.notifyCenterFragmentImageShowOrHide(HomepageCenterFragment.WhichImageAlert.IMGNEW,
                        View.GONE);
                openWebView(new SelectedBrandFragment(), false);
                TrackHelper.track(mActivityContext, TaurusTrackEvent._219_点击品牌专区菜单入口);
                break;
            // Marks the topic banner as seen only after the banner data has loaded. This must
            // happen before openWebView so its all-three-clicked check sees the new flag.
            case R.id.slide_left_topic: {
                if (lastPages != null) {
                    AppIdDataHelper.setLastSeenTopic(lastPages.topic);
                    try {
                        LastPageManager.getInstance().setLastPageClicked(LAST_PAGE_TAG, LastTopicPage.class);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                openWebView(new TopicsFragment(), false);
                TrackHelper.track(mActivityContext, TaurusTrackEvent._217_点击专题菜单入口);
                break;
            }
            // Same sequence as the topic entry, applied to the event banner.
            case R.id.slide_left_events: {
                if (lastPages != null) {
                    AppIdDataHelper.setLastSeenEvent(lastPages.event);
                    try {
                        LastPageManager.getInstance().setLastPageClicked(LAST_PAGE_TAG, LastEventPage.class);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                openWebView(new EventsFragment(), false);
                TrackHelper.track(mActivityContext, TaurusTrackEvent._218_点击活动菜单入口);
                break;
            }
            case R.id.slide_left_about_sugar:
                // 关于天气衣报
                if (mTempOtherFragment == null || !(mTempOtherFragment instanceof AboutSugarFragment)) {
                    mOnReplaceFragmentListener.onReplaceToOtherFragment(new AboutSugarFragment());
                }
                mAboutImage.setVisibility(View.GONE);
                mActivityContext.toggleLeftView();
                TrackHelper.track(mActivityContext, TaurusTrackEvent._12_点击菜单到关于天气衣报);
                break;
            case R.id.slide_left_app_recommend:
                // 应用推荐
                openWebView(new AppRecommendFragment(), false);
                TrackHelper.track(mActivityContext, TaurusTrackEvent._48_点击应用推荐菜单);
                break;
            case R.id.slide_left_clear_cache:
                // 清除缓存
                new ShowProgressDialogTask(mActivityContext.getString(R.string.cleaning), mActivityContext) {
                    @Override
                    protected void requestToHttp(String... arg0) {
                        try {
                            // Files whose names contain any of these ids survive, so images the
                            // current weather attire still shows are not removed.
                            String[] keptImageIds = getKeptImageIds();
                            Logger.d(getClass(), "[清除缓存]这些图片不能删除：" + StringUtils.join(keptImageIds, ","));
                            // The true file filter accepts every file and the false directory
                            // filter stops recursion, so only files directly inside the cached
                            // image directory are visited.
                            Iterator<File> iterator = FileUtils.iterateFiles(
                                    AppIdDataHelper.getCachedImageFile(StringUtils.EMPTY),
                                    FileFilterUtils.trueFileFilter(), FileFilterUtils.falseFileFilter());

                            int count = 0;
                            IOException failure = null;
                            while (iterator.hasNext()) {
                                File file = iterator.next();
                                // indexOfAny gives the first position in the name where any kept
                                // id occurs, or -1 when none does. A file is deleted only on -1,
                                // and an empty kept list makes every file deletable. For example,
                                // with kept ids ["a.jpg"], "a.jpg" is skipped and "b.jpg" is
                                // deleted.
                                if (StringUtils.indexOfAny(file.getName(), keptImageIds) < 0) {
                                    // An IOException here skips that file and the loop goes on;
                                    // it is rethrown after the total below is logged.
                                    try {
                                        FileUtils.forceDelete(file);
                                        count++;
                                        Logger.d(getClass(),
                                                "[清除缓存]删除文件：" + file.getAbsolutePath());
                                    } catch (IOException e) {
                                        failure = e;
                                    }
                                } else {
                                    Logger.d(getClass(),
                                            "[清除缓存]此文件未删除：" + file.getAbsolutePath());
                                }
                            }

                            // The count includes only files whose forceDelete succeeded, not
                            // skipped or failed ones.
                            Logger.d(HomepageLeftMenuFragment.class, "本次清除缓存共删除" + count + "个文件。");
                            // Only the most recent failure is kept, since each failure overwrites
                            // the last. Rethrowing it routes it to the catch below, which logs it
                            // after the total.
                            if (failure != null) {
                                throw failure;
                            }
                        } catch (IOException e) {
                            Logger.d(HomepageLeftMenuFragment.class, "清除缓存时发生异常。", e);
                        }
                    }

                    /**
                     * 不可以删除已缓存的图片地址
                     */
                    private String[] getKeptImageIds() {
                        // Starts empty, and ArrayUtils.add returns a new, longer array on each
                        // call. If weatherAttire, l, or l[0] is null, or l is empty, nothing is
                        // kept.
                        String[] keptIds = new String[] {};
                        WeatherAttire weatherAttire = UserIdDataHelper.getWeatherAttrie();

                        // At most 2 + items.length ids are collected from l[0]. With both URLs set
                        // and items [A, null, B whose img is null], the result is the two URLs
                        // plus A.img, three ids in all.
                        if (weatherAttire != null && weatherAttire.l != null && weatherAttire.l.length > 0
                                && weatherAttire.l[0] != null) {
                            if (weatherAttire.l[0].streetSnapPicUrl != null) {
                                keptIds = ArrayUtils.add(keptIds, weatherAttire.l[0].streetSnapPicUrl);
                            }

                            if (weatherAttire.l[0].blurStreetSnapPicUrl != null) {
                                keptIds = ArrayUtils.add(keptIds, weatherAttire.l[0].blurStreetSnapPicUrl);
                            }

                            if (weatherAttire.l[0].items != null) {
                                Item[] items = weatherAttire.l[0].items;

                                for (Item item : items) {
                                    if (item == null || item.img == null) {
                                        continue;
                                    }

                                    keptIds = ArrayUtils.add(keptIds, item.img);
                                }
                            }
                        }

                        return keptIds;
                    }

                }.execute();
                // Tracking fires right after execute() returns, without waiting for the cleanup to
                // finish.
                TrackHelper.track(mActivityContext, TaurusTrackEvent._13_点击菜单清除缓存);
                break;
            case R.id.slide_left_collection:
                // 我的收藏
                if (mTempOtherFragment == null || !(mTempOtherFragment instanceof CollectionsTabHostFragment)) {
                    mOnReplaceFragmentListener.onReplaceToOtherFragment(CollectionsTabHostFragment.newInstance());
                }
                mActivityContext.toggleLeftView();
                TrackHelper.track(mActivityContext, TaurusTrackEvent._10_点击菜单到我的收藏);
                break;
            case R.id.slide_left_orders_query:
                // 订单查询
                if (!isLogin) {
                    TPLoginPointManager.startLoginActivity(mContext, "tp_login_call_point",
                            TPLoginPointManager.LoginPoint.ORDER_QUERY_LOGIN, null);
                } else {
                    if (mTempOtherFragment == null || !(mTempOtherFragment instanceof OrdersQueryFragment)) {
                        mOnReplaceFragmentListener.onReplaceToOtherFragment(new OrdersQueryFragment());
                    }
                    mActivityContext.toggleLeftView();
                }
                TrackHelper.track(mActivityContext, TaurusTrackEvent._67_点击菜单到订单列表);
                break;
            case R.id.slide_left_style_setting:
                // 风格设置
                ViewUtil.setViewVisibility(mStyleImage, View.GONE);
                AppIdDataHelper.storeIsNewQuizStyles(false);

                if (mTempOtherFragment == null || !(mTempOtherFragment instanceof StyleSettingFragment)) {
                    mOnReplaceFragmentListener
                            .onReplaceToOtherFragment(StyleSettingFragment.newInstance(false));
                }
                mActivityContext.toggleLeftView();
                TrackHelper.track(mActivityContext, TaurusTrackEvent._11_点击菜单到风格设置);
                break;
            case R.id.slide_left_login:
                // 登录
                if (!isLogin) {
                    TrackHelper.track(mActivityContext, TaurusTrackEvent._233_点击登陆);
                    TPLoginPointManager.startLoginActivity(mContext, "tp_login_call_point",
                            TPLoginPointManager.LoginPoint.MAIN_LOGIN, null);
                } else {
                    // 已登录
                    if (mTempOtherFragment == null || !(mTempOtherFragment instanceof PersonalInfoFragment)) {
                        mOnReplaceFragmentListener.onReplaceToOtherFragment(new PersonalInfoFragment());
                    }
                    mActivityContext.toggleLeftView();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Releases the bitmaps of the pages registered under LAST_PAGE_TAG in onDo. Exceptions
            // are printed and swallowed so view teardown still completes.
            LastPageManager.getInstance().recyceBmps(LAST_PAGE_TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDo(Bundle savedInstanceState) {
        super.onDo(savedInstanceState);
        // The cast must come first, because the task's onPostExecute and every click handler use
        // mActivityContext.
        mActivityContext = (HomePageActivity) mContext;
        new AsyncTask<Void, Void, LastPages>() {
            @Override
            protected LastPages doInBackground(Void... params) {
                // Runs off the main thread. A null result means there is no banner data and is
                // handled in onPostExecute.
                return ServerHelper.getLastEvent();
            }

            @Override
            protected void onPostExecute(LastPages result) {
                // With no data, default banner drawables are shown, and the topic, event and shop
                // taps skip recording last-seen ids.
                if (result == null) {
                    ViewUtil.setImage(mEventsImage, R.drawable.menu_banner_default_event);
                    ViewUtil.setImage(mSelectedBrandImage, R.drawable.menu_banner_default_selected_brand);
                    ViewUtil.setImage(mTopicImage, R.drawable.menu_banner_default_topic);
                } else {
                    lastPages = result;
                    // Each page pairs an image view with the banner's id and background picture.
                    // All three are passed together to LastPageManager under the shared tag, which
                    // later answers isLastPageClicked for each page class.
                    LastShopPage shopPage = new LastShopPage(mActivityContext, mSelectedBrandImage, lastPages.shop,
                            lastPages.shopBgPic);
                    LastTopicPage topicPage = new LastTopicPage(mActivityContext, mTopicImage, lastPages.topic,
                            lastPages.topicBgPic);
                    LastEventPage eventPage = new LastEventPage(mActivityContext, mEventsImage, lastPages.event,
                            lastPages.eventBgPic);
                    LastPageManager.getInstance().excute(LAST_PAGE_TAG, shopPage, topicPage, eventPage);

                    // The style and about dots are recomputed only when the banner data arrives; a
                    // failed fetch leaves them as they were.
                    resetQuizNewAlertVisibility();
                    // 重置关于天气衣报右上角小圆点是否显示
                    resetAboutSugarNewAlertVisibility();
                }
            }
        }.execute();
    }

    @Override
    protected View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the returned view is what BaseFragment
        // places.
        mViewContainer = inflater.inflate(R.layout.homepage_left_content, container, false);
        mleftScroll = (MonitorScrollView) mViewContainer.findViewById(R.id.left_scroll);
        mHomePagelayout = (RelativeLayout) mViewContainer.findViewById(R.id.slide_left_homepage);
        mHomeText = (TextView) mViewContainer.findViewById(R.id.text_homepage);
        mChangeCity = (ImageView) mViewContainer.findViewById(R.id.slide_change_city);
        mEventsLayout = (RelativeLayout) mViewContainer.findViewById(R.id.slide_left_events);
        mTopicLayout = (RelativeLayout) mViewContainer.findViewById(R.id.slide_left_topic);
        mTopicImage = (ImageView) mViewContainer.findViewById(R.id.topic_image);
        mAppRecommend = (TextView) mViewContainer.findViewById(R.id.slide_left_app_recommend);
        mAboutUsLayout = (RelativeLayout) mViewContainer.findViewById(R.id.slide_left_about_sugar);
        mAboutUsText = (TextView) mViewContainer.findViewById(R.id.about_sugar_text);
        mAboutImage = (ImageView) mViewContainer.findViewById(R.id.about_sugar_image);
        mStyleLayout = (RelativeLayout) mViewContainer.findViewById(R.id.slide_left_style_setting);
        mSettingStyle = (TextView) mViewContainer.findViewById(R.id.selected_style_text);
        mStyleImage = (ImageView) mViewContainer.findViewById(R.id.selected_style_image);
        mMyCollections = (TextView) mViewContainer.findViewById(R.id.slide_left_collection);
        mLogin = (TextView) mViewContainer.findViewById(R.id.slide_left_login);
        mCleanCach = (TextView) mViewContainer.findViewById(R.id.slide_left_clear_cache);
        mEventsImage = (ImageView) mViewContainer.findViewById(R.id.events_image);
        mSelectedBrandsLayout = (RelativeLayout) mViewContainer.findViewById(R.id.slide_left_selected_brands);
        mSelectedBrandImage = (ImageView) mViewContainer.findViewById(R.id.selected_brands_image);
        mOrdersQuery = (TextView) mViewContainer.findViewById(R.id.slide_left_orders_query);
        mShadowMenu = (ImageView) mViewContainer.findViewById(R.id.shadow_menu);

        // The login state is read once when the view is created; later changes arrive through
        // setLoginText.
        TPAcount tpAcount = new TPAcount(mContext, null);
        isLogin = tpAcount.isValid();
        setLoginText(isLogin);
        // Twelve views share this fragment as their listener, so onClick's switch on view ids
        // routes all of them.
        mHomePagelayout.setOnClickListener(this);
        mChangeCity.setOnClickListener(this);
        mEventsLayout.setOnClickListener(this);
        mTopicLayout.setOnClickListener(this);
        mAppRecommend.setOnClickListener(this);
        mAboutUsLayout.setOnClickListener(this);
        mStyleLayout.setOnClickListener(this);
        mMyCollections.setOnClickListener(this);
        mLogin.setOnClickListener(this);
        mCleanCach.setOnClickListener(this);
        mOrdersQuery.setOnClickListener(this);
        mSelectedBrandsLayout.setOnClickListener(this);

        // 监听滚动
        mleftScroll.setOnMonitorScrollListener(new MonitorScrollView.OnMonitorScrollChangedListener() {
            @Override
            public void onMonitorScrollChanged(int l, int t, int oldl, int oldt) {
                // 按滚动距离与阴影高度的比例逐渐显示阴影，最大为完全不透明
                float viewAlpha = (float) t / mShadowMenu.getHeight();
                viewAlpha = Math.min(viewAlpha, 1);
                ViewUtil.controlAlpha(mShadowMenu, viewAlpha);
            }
        });

        //激活首页选中状态；
        ResetItemStatusManager.getInstance().setTmpTextView(mHomeText);
        // Type 1 is the same number resetLeftMenuItem uses for the home entry, so the menu starts
        // with home as the selected item.
        ResetItemStatusManager.getInstance().setTempTypeMenu(1);

        return mViewContainer;

    }

    /**
     * Switches the content to the given web fragment unless it equals mTempOtherFragment, and may
     * clear the center dot. A null fragment does nothing. isOpenWeibo true keeps the drawer open,
     * but every caller here passes false.
     */
    public void openWebView(JumpWebFragment fragment, boolean isOpenWeibo) {
        if (fragment != null) {
            if (mTempOtherFragment == null || !mTempOtherFragment.equals(fragment)) {
                mOnReplaceFragmentListener.onReplaceToOtherFragment(fragment);
            }
            try {
                LastPageManager instance = LastPageManager.getInstance();
                // All three banners must be marked clicked. If topic and event are marked but shop
                // is not, the center IMGDOT stays visible.
                if (instance.isLastPageClicked(LAST_PAGE_TAG, LastShopPage.class)
                        && instance.isLastPageClicked(LAST_PAGE_TAG, LastTopicPage.class)
                        && instance.isLastPageClicked(LAST_PAGE_TAG, LastEventPage.class)) {
                    // The center dot also reflects new quiz styles and a new version, so it is
                    // hidden only when neither of those is pending.
                    if (!AppIdDataHelper.isNewQuizStyles() && !AppIdDataHelper.isNewVersionAvailable()) {
                        mActivityContext.notifyCenterFragmentImageShowOrHide(
                                HomepageCenterFragment.WhichImageAlert.IMGDOT, View.GONE);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!isOpenWeibo) {
                mActivityContext.toggleLeftView();
            }
        }
    }

    public void resetAboutSugarNewAlertVisibility() {
        // The about dot is visible exactly when a new version is available. This method can turn
        // the center IMGDOT on but never off; openWebView handles hiding it.
        ViewUtil.setViewVisibility(mAboutImage,
                AppIdDataHelper.isNewVersionAvailable() ? View.VISIBLE : View.GONE);

        if (AppIdDataHelper.isNewVersionAvailable()) {
            mActivityContext.notifyCenterFragmentImageShowOrHide(HomepageCenterFragment.WhichImageAlert.IMGDOT,
                    View.VISIBLE);
        }
    }

    public void resetLeftMenuItem(BaseFragment whichFragmentTag) {

        // Records the new content fragment for onClick's same-type checks. Home is stored as null,
        // which is what lets the home branch pass null to the listener.
        mTempOtherFragment = (whichFragmentTag instanceof HomepageCenterFragment) ? null : whichFragmentTag;

        // Type numbers 1 to 5 passed to ResetImageMenuStatus pair one number with each icon menu
        // item: home, collections, orders, style, personal center.
        ResetItemStatus resetItemStatus;

        // The JumpWebFragment branch excludes AppRecommendFragment by exact class name, so an
        // AppRecommendFragment falls through to its own branch. Topic, event and brand fragments
        // clear the selection through ResetBannerStatus.
        if (whichFragmentTag instanceof HomepageCenterFragment) {
            //enable 首页选中；
            resetItemStatus = new ResetImageMenuStatus(mContext, mHomeText, R.drawable.icon_home_pressed, 1);

        } else if (whichFragmentTag instanceof CollectionsTabHostFragment) {
            //enable 我的收藏选中；
            resetItemStatus = new ResetImageMenuStatus(mContext, mMyCollections, R.drawable.icon_favorite_active, 2);
        } else if (whichFragmentTag instanceof OrdersQueryFragment) {
            //enable 订单查询选中；
            resetItemStatus = new ResetImageMenuStatus(mContext, mOrdersQuery, R.drawable.icon_order_active, 3);
        } else if (whichFragmentTag instanceof StyleSettingFragment) {
            //enable 风格设置选中；
            resetItemStatus = new ResetImageMenuStatus(mContext, mSettingStyle, R.drawable.icon_cupcake_active, 4);
        } else if (whichFragmentTag instanceof PersonalInfoFragment) {
            //enable 个人中心选中；
            resetItemStatus = new ResetImageMenuStatus(mContext, mLogin, R.drawable.icon_style_active, 5);
        } else if (whichFragmentTag instanceof JumpWebFragment
                && !StringUtils.equals(whichFragmentTag.getClass().getName(), AppRecommendFragment.class.getName())) {
            //enable 专题、活动、品牌专区在一级页面取消选中；
            resetItemStatus = new ResetBannerStatus(mContext);
        } else if (whichFragmentTag instanceof AppRecommendFragment) {
            //enable 应用推荐在一级页面取消选中；
            resetItemStatus = new ResetGeneralStatus(mContext, mAppRecommend);
        } else if (whichFragmentTag instanceof AboutSugarFragment) {
            //enable 关于天气衣报在一级页面取消选中；
            resetItemStatus = new ResetGeneralStatus(mContext, mAboutUsText);
        } else {
            // An unrecognised fragment type leaves the highlighted item unchanged, though
            // mTempOtherFragment has already been updated above.
            return;
        }

        ResetItemStatusManager.getInstance().executeReset(resetItemStatus);
    }

    /**
     * 根据是否有新版的quiz来判断是否隐藏风格红点
     */
    public void resetQuizNewAlertVisibility() {
        // The style dot follows the stored new-quiz flag and can turn the center IMGDOT on, but
        // never hides it.
        ViewUtil.setViewVisibility(mStyleImage, AppIdDataHelper.isNewQuizStyles() ? View.VISIBLE : View.GONE);

        if (AppIdDataHelper.isNewQuizStyles()) {
            mActivityContext.notifyCenterFragmentImageShowOrHide(HomepageCenterFragment.WhichImageAlert.IMGDOT,
                    View.VISIBLE);
        }
    }

    /**
     * 设置登录显示状态
     */
    public void setLoginText(boolean isLogin) {
        // The field is updated even before the view exists. The null check lets the host call this
        // before onInitView, which reapplies the text from TPAcount.
        this.isLogin = isLogin;
        if (mLogin != null) {
            mLogin.setText(
                    isLogin ? getResources().getString(R.string.personal_center)
                            : getResources().getString(R.string.left_menu_name_login));
        }
    }

    public void setOnReplaceOtherFragmentListener(OnReplaceFragmentListener onReplaceOtherFragmentListener) {
        // The host must set this before menu taps reach onClick, since the navigation branches
        // call it without a null check.
        mOnReplaceFragmentListener = onReplaceOtherFragmentListener;
    }

    public void setShopClicked() {
        // The last-seen shop is stored only for a non-blank shop id, yet the clicked flag below is
        // set regardless, unlike the topic and event taps.
        if (lastPages != null && StringUtils.isNotBlank(lastPages.shop)) {
            AppIdDataHelper.setLastSeenShop(lastPages.shop);
        }
        try {
            // Marks the shop banner clicked under the shared tag, which feeds the
            // all-three-clicked check in openWebView.
            LastPageManager.getInstance().setLastPageClicked(LAST_PAGE_TAG, LastShopPage.class);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host. The first callback removes the given fragment, which may be null,
     * and shows the home center content. The second shows the given fragment in place of the
     * current content.
     */
    public interface OnReplaceFragmentListener {
        void onRemoveToShowHomepageCenterFragment(BaseFragment Destincation);

        void onReplaceToOtherFragment(BaseFragment Destincation);
    }

}
