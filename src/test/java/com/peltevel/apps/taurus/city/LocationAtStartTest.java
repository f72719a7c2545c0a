/*
 * Launches the splash activity with a launcher intent after arranging a device location. It then
 * checks that location lookup finishes within five seconds and that the located city, the stored
 * city code and the near-city flag all reflect that location.
 */
package com.peltevel.apps.taurus.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.peltevel.apps.taurus.component.activity.SplashActivity;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.taurus.util.LocationHelper;

/** The app locates the user when it starts, and keeps that city. */
public class LocationAtStartTest extends CityTestSupport {

    @Test
    public void theLocatedCityIsKeptAtStart() throws Exception {
        // The city name given here is not the one asserted below, so the lookup must map it rather
        // than copy it.
        setLocation("台山市", "广东省", 22.25, 112.79);
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        launch.setPackage("com.peltevel.apps.taurus");
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        assertTrue(waitFor(() -> LocationHelper.getLoactedCity() != null, 5000));
        assertEquals("江门", LocationHelper.getLoactedCity().name);
        assertEquals("2811", AppIdDataHelper.getCity().code);
        assertTrue(AppIdDataHelper.getNearCity());
    }
}
