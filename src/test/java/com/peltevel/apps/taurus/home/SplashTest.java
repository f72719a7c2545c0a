/*
 * Covers what a later run shows on the splash screen. A welcome image fetched during one run must
 * appear on the next, and an upgrade from version code 28 must show an introduction with a start
 * button before home. launchToHome waits for the splash to finish and builds the home page it
 * started. The introduction is also checked on a screen narrower than the guide image.
 */
package com.peltevel.apps.taurus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.activity.SplashActivity;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.util.SPDataUtil;

/** What a later run shows between the launcher and the home page. */
public class SplashTest extends HomeTestSupport {

    private static HomePageActivity launchToHome() throws Exception {
        ActivityController<SplashActivity> splash = launch();
        SplashActivity s = splash.get();
        assertTrue(waitFor(() -> s.isFinishing(), 15000));
        return follow(s, HomePageActivity.class).get();
    }

    @Test
    public void welcomeImageFetchedOnOneRunShowsOnTheNext() throws Exception {
        laterRun("0201");
        // The first run only has to reach home; that home's data-state request is what stores the
        // welcome image.
        launchToHome();
        // the bound home asked for the data state, which brought the welcome image
        assertTrue(server.requestLog.stream().anyMatch(l -> l.contains("cmd=getDataState")));
        assertTrue(waitFor(() -> AppIdDataHelper.getWelcomeImage() != null, 10000));

        ActivityController<SplashActivity> splash = launch();
        SplashActivity s = splash.get();
        View welcome = s.findViewById(R.id.splash_welcome);
        // The welcome view starts hidden and must become visible, while the usual splash container
        // is hidden.
        assertEquals(View.GONE, welcome.getVisibility());
        assertTrue(waitFor(() -> welcome.getVisibility() == View.VISIBLE, 8000));
        assertEquals(View.GONE, s.findViewById(R.id.splash_screen_container).getVisibility());
        assertTrue(!s.isFinishing());
        screenshot(s, "splash-welcome");
        // at least two seconds later, the home page with the preloaded attire and keywords
        assertTrue(waitFor(() -> s.isFinishing(), 8000));
        HomePageActivity home = follow(s, HomePageActivity.class).get();
        // The home page that follows receives the attire and keywords loaded during the splash as
        // intent extras.
        assertNotNull(home.getIntent().getSerializableExtra("splash_weather_attire"));
        assertNotNull(home.getIntent().getSerializableExtra("is_splash_kwds"));
    }

    @Test
    public void upgradeTo29ShowsTheIntroductionThenHome() throws Exception {
        laterRun("0201");
        // Storing 28 as the last seen version makes this run look like an upgrade; after the start
        // button the stored value must be 29.
        SPDataUtil.setAppIdData("version_code", 28);
        ActivityController<SplashActivity> splash = launch();
        SplashActivity s = splash.get();
        assertTrue(waitFor(() -> s.findViewById(R.id.start_btn) != null && s.findViewById(R.id.start_btn).isShown(), 8000));
        screenshot(s, "splash-introduction");
        s.findViewById(R.id.start_btn).performClick();
        // The click must finish the splash at once, with no wait.
        assertTrue(s.isFinishing());
        assertEquals(29, AppIdDataHelper.getAppVersionCode(s));
        assertNotNull(follow(s, HomePageActivity.class));
    }

    /** The guide image, 72 px wide, is wider than this screen and less tall for its width. */
    @Test
    @Config(qualifiers = "w40dp-h100dp-mdpi")
    public void upgradeTo29ShowsTheIntroductionOnAScreenNarrowerThanTheGuide() throws Exception {
        // At 40dp and mdpi the screen is 40 px wide, narrower than the 72 px guide image; the test
        // only checks that the start button still appears.
        laterRun("0201");
        SPDataUtil.setAppIdData("version_code", 28);
        SplashActivity s = launch().get();
        assertTrue(waitFor(() -> s.findViewById(R.id.start_btn) != null && s.findViewById(R.id.start_btn).isShown(), 8000));
    }
}
