package com.peltevel.apps.taurus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.peltevel.apps.taurus.component.activity.SplashActivity;

/**
 * The start as the host makes it: the launcher activity that the manifest names, after the
 * Application, then each screen the app reaches, written to target/screens/.
 */
public class LaunchTest extends TaurusTestBase {

    @Test
    public void launcherStartsSplash() throws Exception {
        Intent launch = launcherIntent();
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launch, 0).activityInfo.name;
        assertEquals(SplashActivity.class.getName(), launcher);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Activity splash = controller.get();
        assertNotNull(splash.findViewById(R.id.splash_screen));
        assertNotNull(splash.findViewById(R.id.splash_logo));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_screen_container).getVisibility());
        screenshot(splash, "01-splash");
        // A first run: after the splash the guide page shows in the same activity.
        assertTrue(waitFor(() -> splash.findViewById(R.id.splash_content_container).getVisibility() == View.VISIBLE, 10000));
        runFor(1000);
        screenshot(splash, "02-first-run");
    }
}
