package com.peltevel.apps.taurus.menu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import com.peltevel.apps.BaseFragment;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.TaurusTestBase;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.activity.SplashActivity;
import com.peltevel.apps.taurus.component.activity.fragment.HomepageLeftMenuFragment;
import com.peltevel.apps.taurus.util.AppIdDataHelper;

/**
 * Opens the home page as the launcher does and plays the user's part on the left menu: taps,
 * swipes, the back key, and a WebView that fetches its pages from the backend stand-in.
 */
public abstract class MenuTestBase extends TaurusTestBase {

    protected HomePageActivity home;
    private Intent homeIntent;
    private int logStart;

    /** Each test starts with no favourites and counts only its own requests. */
    @org.junit.Before
    public void freshFavourites() {
        for (stub.server.Store.State state : server.store.states.values()) {
            state.itemFavs.clear();
            state.keywordFavs.clear();
        }
        logStart = server.requestLog.size();
    }
    protected ActivityController<HomePageActivity> homeController;

    /** The pictures cached on the shared storage are not left to the tests that follow. */
    @org.junit.After
    public void dropCachedPictures() throws Exception {
        java.io.File dir = AppIdDataHelper.getCachedImageFile("");
        if (dir != null && dir.isDirectory()) {
            org.apache.commons.io.FileUtils.cleanDirectory(dir);
        }
    }

    /** From the launcher icon, as a returning user (guide and quiz invitation seen): the splash, then the home page it starts. */
    protected HomePageActivity openHome() throws Exception {
        AppIdDataHelper.setNoneLaunchInviteQuizAlert();
        AppIdDataHelper.setNoneGuidePage();
        AppIdDataHelper.storeAppVersionCode(home != null ? home : org.robolectric.RuntimeEnvironment.getApplication());
        if (AppIdDataHelper.getCityCodeOrDefault() == null) {
            AppIdDataHelper.storeCityByCode("0201");
        }
        AppIdDataHelper.setLastSeenIDByCustomPush("999");
        AppIdDataHelper.已自动拉开显示了关键字列表();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup();
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            Intent i = shadowOf(splash.get()).getNextStartedActivity();
            if (i != null && i.getComponent() != null
                    && i.getComponent().getClassName().equals(HomePageActivity.class.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        }, 30000);
        if (next[0] == null) {
            throw new AssertionError("the splash did not start the home page");
        }
        homeIntent = next[0];
        homeController = Robolectric.buildActivity(HomePageActivity.class, next[0]).setup();
        home = homeController.get();
        waitFor(() -> menu() != null && menu().getView() != null, 10000);
        runFor(1500);
        return home;
    }

    /** The home page started again, as the splash starts it. */
    protected HomePageActivity reopenHome() throws Exception {
        home.finish();
        homeController = Robolectric.buildActivity(HomePageActivity.class, homeIntent).setup();
        home = homeController.get();
        waitFor(() -> menu() != null && menu().getView() != null, 10000);
        runFor(1500);
        return home;
    }

    protected HomepageLeftMenuFragment menu() {
        return home.getHomepageLeftMenuFragment();
    }

    protected <T extends View> T menuView(int id) {
        return menu().getView().findViewById(id);
    }

    /** The page a menu entry put in the centre, or null on the home centre. */
    protected BaseFragment centre() {
        return menu().getTempOtherFragment();
    }

    protected void tap(View v) throws Exception {
        v.performClick();
        settle();
    }

    /** Lets animations run to their end: the screen is drawn frame by frame, as the device would. */
    protected void settle() throws Exception {
        if (home == null) {
            runFor(700);
            return;
        }
        View decor = home.getWindow().getDecorView();
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(Math.max(decor.getWidth(), 1),
                Math.max(decor.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(frame);
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            decor.draw(canvas);
        }
        runFor(200);
    }

    protected void tapMenu(int id) throws Exception {
        tap(menuView(id));
    }

    protected boolean leftOpen() {
        return home.getSlidingViewScrollx() < 0;
    }

    protected void pressBack() throws Exception {
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** A finger drags from the left edge to the right across the home page. */
    protected void swipeRight() throws Exception {
        View sliding = home.findViewById(R.id.home_page_slidingMenu);
        long t = SystemClock.uptimeMillis();
        float y = sliding.getHeight() / 2f;
        sliding.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int i = 1; i <= 10; i++) {
            sliding.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 20 + i * 50, y, 0));
        }
        sliding.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 520, y, 0));
        settle();
    }

    protected int textColor(int id) {
        return ((android.widget.TextView) menuView(id)).getCurrentTextColor();
    }

    protected int colour(int colorId) {
        return home.getResources().getColor(colorId);
    }

    // ---- a WebView as the device's would run it: fetch the page, then the links a user taps

    /** Fetches what the WebView was last told to load, as its browser engine would, and returns the HTML. */
    protected String loadPage(WebView webView) throws Exception {
        ShadowWebView shadow = shadowOf(webView);
        String url = shadow.getLastLoadedUrl();
        WebViewClient client = shadow.getWebViewClient();
        client.onPageStarted(webView, url, null);
        String html = fetch(url);
        shadow.pushEntryToHistory(url);
        client.onPageFinished(webView, url);
        // The page follows its page-info link on load.
        Matcher info = Pattern.compile("id=\"page_info\" href=\"([^\"]*)\"").matcher(html);
        if (info.find()) {
            client.shouldOverrideUrlLoading(webView, unescape(info.group(1)));
        }
        runFor(300);
        return html;
    }

    /** The user taps a link of the page. */
    protected boolean follow(WebView webView, String link) throws Exception {
        boolean handled = shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
        runFor(300);
        return handled;
    }

    /** Requests the app made to the backend stand-in whose line contains every part. */
    protected long requests(String... parts) {
        List<String> log = new ArrayList<>(server.requestLog);
        return log.subList(Math.min(logStart, log.size()), log.size()).stream().filter(line -> {
            for (String p : parts) {
                if (!String.valueOf(line).contains(p)) {
                    return false;
                }
            }
            return true;
        }).count();
    }
}
