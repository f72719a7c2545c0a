/*
 * Runs a later start: with city 0201 stored, the splash must finish within fifteen seconds and
 * start the home page. The home page is given three seconds before a screenshot is taken.
 */
package com.peltevel.apps.taurus.home;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.activity.SplashActivity;

public class HomeOpensTest extends HomeTestSupport {

    @Test
    public void launcherLeadsToHome() throws Exception {
        laterRun("0201");
        ActivityController<SplashActivity> splash = launch();
        final SplashActivity s = splash.get();
        assertTrue(waitFor(() -> s.isFinishing(), 15000));
        ActivityController<HomePageActivity> home = follow(s, HomePageActivity.class);
        assertNotNull(home);
        // Three seconds let the home page load its data before the screenshot.
        runFor(3000);
        screenshot(home.get(), "home-opens");
    }
}
