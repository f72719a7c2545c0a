/*
 * Drives a fresh install from the splash screen through the style quiz to the home page, with the
 * location supplied through system properties that clearLocation removes after each test. In the
 * first path the user is located in 北京: the guide button leads to the four-item style grid, and
 * committing with nothing chosen shows an alert and sends no quizNew request. Choosing the second
 * style then uploads q1=2, stores style 2 and opens home. The second path has no location and no
 * guide, shows the invitation over the location-error dialog, survives an upload failure, then
 * falls back to city 0201 and opens home.
 */
package com.peltevel.apps.taurus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.activity.SplashActivity;
import com.peltevel.apps.taurus.util.AppIdDataHelper;

/** On a first run: guide or invitation, location, style grid, upload, home. */
public class FirstRunTest extends HomeTestSupport {

    @After
    public void clearLocation() {
        // Removed after each test so a location set in one test does not reach a later test in the
        // same JVM.
        System.clearProperty("taurus.location.city");
        System.clearProperty("taurus.location.province");
    }

    private static void locatedIn(String city, String province) {
        System.setProperty("taurus.location.city", city);
        System.setProperty("taurus.location.province", province);
    }

    /**
     * Waits up to ten seconds for the grid to have its four children, since it fills only after
     * the click that opens it, then looks the grid up again for the caller.
     */
    private static GridView styleGrid(SplashActivity s) throws Exception {
        assertTrue(waitFor(() -> {
            GridView g = (GridView) s.findViewById(R.id.test1_grid);
            return g != null && g.getChildCount() == 4;
        }, 10000));
        return (GridView) s.findViewById(R.id.test1_grid);
    }

    @Test
    public void guideLeadsToStyleGridAndChosenStyleOpensHome() throws Exception {
        AppIdDataHelper.setLastSeenIDByCustomPush("999"); // push pop-ups are another screen's
        locatedIn("北京", "北京");
        ActivityController<SplashActivity> splash = launch();
        SplashActivity s = splash.get();
        assertTrue(waitFor(() -> s.findViewById(R.id.guide_btn) != null, 5000));
        screenshot(s, "firstrun-guide");
        // A location in 北京 is already stored as city code 0101 before any button is pressed.
        assertEquals("0101", AppIdDataHelper.getCityCodeOrDefault());

        s.findViewById(R.id.guide_btn).performClick();
        GridView grid = styleGrid(s);
        View commit = s.findViewById(R.id.commit_style);
        assertEquals(View.VISIBLE, commit.getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.title_back).getVisibility());
        assertEquals("休闲", ((TextView) grid.getChildAt(1).findViewById(R.id.tag)).getText().toString());

        // no style chosen: the alert, nothing uploaded
        int before = server.requestLog.size();
        commit.performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        alert.dismiss();
        runFor(300);
        assertTrue(server.requestLog.subList(before, server.requestLog.size()).stream().noneMatch(l -> l.contains("quizNew")));

        // Position 1 is the 休闲 tile checked above; the upload asserted below carries it as q1=2.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        runFor(200);
        screenshot(s, "firstrun-style-grid");
        commit.performClick();
        // Finishing the splash is the sign that the upload succeeded and home was started.
        assertTrue(waitFor(() -> s.isFinishing(), 10000));
        assertTrue(server.requestLog.stream().anyMatch(l -> l.contains("cmd=quizNew") && l.contains("q1=2")));
        assertEquals("2", AppIdDataHelper.getSettingStyle());
        assertTrue(!AppIdDataHelper.getIsLaunchInviteQuizAlert());

        ActivityController<HomePageActivity> home = follow(s, HomePageActivity.class);
        assertNotNull(home);
        assertTrue(home.getIntent().getBooleanExtra("is_splash_quiz", false));
        assertTrue(waitFor(() -> {
            TextView city = (TextView) home.get().findViewById(R.id.homepage_center_title_city);
            return city.getText().toString().contains("北京");
        }, 15000));
        // first launch: the keyword list opens by itself and closes again, with the toast
        assertTrue(waitDrawing(home.get(), () -> "风格设置完成，右滑可看今日关键词".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(!AppIdDataHelper.是否需要自动拉开显示关键字列表());
    }

    @Test
    public void invitationAndLocationFailureFallBackToShanghai() throws Exception {
        AppIdDataHelper.setLastSeenIDByCustomPush("999"); // push pop-ups are another screen's
        // The guide page is marked as passed and no location properties are set, so the splash
        // goes straight to a location attempt that fails.
        AppIdDataHelper.setNoneGuidePage();
        ActivityController<SplashActivity> splash = launch();
        SplashActivity s = splash.get();
        // no location: the failure dialog
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.location_err_btn) != null, 5000));
        Dialog locErr = ShadowDialog.getLatestDialog();
        // Two and a half seconds is past the two-second delay before the invitation appears.
        runFor(2500);
        // the invitation comes after two seconds, on top
        Dialog invite = ShadowDialog.getLatestDialog();
        assertNotNull(invite.findViewById(R.id.start_up_btn));
        screenshot(s, "firstrun-invite");
        invite.findViewById(R.id.start_up_btn).performClick();
        GridView grid = styleGrid(s);
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        // upload failure: toast, stays
        server.stop();
        try {
            s.findViewById(R.id.commit_style).performClick();
            assertTrue(waitFor(() -> "设置失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 30000));
            assertTrue(!s.isFinishing());
        } finally {
            server = null;
            startServer();
        }

        // back on the location dialog: the default city, and the home opens with it
        locErr.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        assertEquals("自动定位失败，将以上海作为默认城市，请点击开启！", ShadowToast.getTextOfLatestToast());
        assertEquals("0201", AppIdDataHelper.getCityCodeOrDefault());
        // The style picked before the failed upload is still selected, so committing again uploads
        // it and finishes the splash.
        s.findViewById(R.id.commit_style).performClick();
        assertTrue(waitFor(() -> s.isFinishing(), 10000));
        assertNotNull(follow(s, HomePageActivity.class));
    }
}
