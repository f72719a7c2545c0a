/*
 * Base class for the look tests. It opens KeywordDetailsActivity either directly, with the extras
 * the home page's keyword list puts (detailsIntent, openLook), or by driving the app from the
 * launcher through splash and home (openLookFromHome). In every case the keyword must be one the
 * server lists, otherwise listedKeyword fails the test. screenshot renders a dialog's window to a
 * PNG. clearStorageCache runs after each test and removes the picture and audio cache directories
 * once background work has finished.
 */
package com.peltevel.apps.taurus.looks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.TaurusTestBase;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.activity.SplashActivity;
import com.peltevel.apps.taurus.component.activity.KeywordDetailsActivity;
import com.peltevel.apps.taurus.config.Constants;
import com.peltevel.apps.taurus.entity.Keyword;
import com.peltevel.apps.taurus.entity.Keywords;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.taurus.util.AppIdDataHelper;

/** Opens a look the way the home's keyword list does, with a keyword the server listed. */
abstract class LooksTestSupport extends TaurusTestBase {

    /** Leaves no pictures or audio cached on the storage that later tests share: as after an uninstall. */
    @After
    public void clearStorageCache() throws Exception {
        finishBackgroundWork(); // no download of this test writes to the cache after it is cleared
        // deleteQuietly removes each directory with its contents and throws nothing when a
        // directory is absent.
        org.apache.commons.io.FileUtils.deleteQuietly(new java.io.File(Constants.TAURUS_PIC_DIR));
        org.apache.commons.io.FileUtils.deleteQuietly(new java.io.File(Constants.TAURUS_AUDIO_DIR));
    }

    /** Writes what a dialog shows to target/screens/NAME.png. */
    static void screenshot(android.app.Dialog dialog, String name) throws Exception {
        android.view.View view = dialog.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a dialog not yet laid out is
        // still drawn, onto a 1 by 1 bitmap.
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(Math.max(view.getWidth(), 1),
                Math.max(view.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bmp));
        java.io.File file = new java.io.File("target/screens/" + name + ".png");
        // Creates target/screens, relative to the working directory, on the first screenshot.
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static Keyword listedKeyword(String id) {
        // Scans the server's keyword list and returns the first keyword whose _id matches.
        Keywords list = ServerHelper.getKeywords();
        for (Keyword k : list.keywords) {
            if (id.equals(k._id)) {
                return k;
            }
        }
        // An AssertionError makes an unlisted id fail the test like any other assertion.
        throw new AssertionError("server does not list keyword " + id);
    }

    /**
     * From the launcher, as a later run: splash, the home page, a swipe that opens the keyword
     * list, a tap on the row of the index-th keyword; returns the look that tap starts.
     */
    static ActivityController<KeywordDetailsActivity> openLookFromHome(int index) throws Exception {
        // Stored values are set before SplashActivity is built, so they are already in place when
        // it starts.
        AppIdDataHelper.setNoneLaunchInviteQuizAlert();
        AppIdDataHelper.setNoneGuidePage();
        AppIdDataHelper.storeAppVersionCode(RuntimeEnvironment.getApplication());
        AppIdDataHelper.storeCityByCode("0201");
        AppIdDataHelper.storeSettingStyleResult("1");
        AppIdDataHelper.setLastSeenIDByCustomPush("999");
        AppIdDataHelper.已自动拉开显示了关键字列表();
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.setPackage("com.peltevel.apps.taurus");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Splash must finish within 15 seconds. Home is then built from the intent that splash
        // started.
        assertTrue(waitFor(splash::isFinishing, 15000));
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // A non-empty suggest text is the sign that the home page has loaded.
        assertTrue(waitFor(() -> ((TextView) home.findViewById(R.id.suggest)).length() > 0, 15000));

        View menu = home.findViewById(R.id.home_page_slidingMenu);
        // A synthetic leftward swipe: down at (600, 600), ten moves 16 ms apart of 50 px left and
        // 1 px down each (the tenth reaches (100, 610)), and up at 400 ms.
        long t = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 600, 0));
        for (int i = 1; i <= 10; i++) {
            menu.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 600 - 50 * i, 600 + i, 0));
        }
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 610, 0));
        ListView list = (ListView) home.findViewById(R.id.keywords_list);
        // List rows are offset by one: keyword index 0 is child and position 1. The wait therefore
        // needs more than index + 1 children and a finished slide.
        assertTrue(waitDrawing(home, () -> home.isSlidingViewScrollFinished() && list.getChildCount() > index + 1, 8000));
        list.performItemClick(list.getChildAt(index + 1), index + 1, index + 1);
        Intent look = shadowOf(home).getNextStartedActivity();
        assertEquals(KeywordDetailsActivity.class.getName(), look.getComponent().getClassName());
        // The controller is returned after setup, so the look has been created, started and
        // resumed.
        return Robolectric.buildActivity(KeywordDetailsActivity.class, look).setup();
    }

    /** As HomepageRightFragment.onItemClick starts it. */
    static Intent detailsIntent(Keyword keyword) {
        // These three extras are all the look reads here. keywords_id and keywords_modified come
        // from the listed keyword.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), KeywordDetailsActivity.class);
        i.putExtra("keywords_id", keyword._id);
        i.putExtra("keywords_modified", keyword.modifiedString);
        i.putExtra("keywords_title", "今日LOOK");
        return i;
    }

    static ActivityController<KeywordDetailsActivity> openLook(String id) {
        return Robolectric.buildActivity(KeywordDetailsActivity.class, detailsIntent(listedKeyword(id))).setup();
    }
}
