/*
 * Shared base for the city tests. Location is faked by setting four system properties before
 * LocationHelper.startLocation runs. Before and after each test, statics in LocationHelper and
 * ResetItemStatusManager are reset by reflection, so no located city or menu highlight carries
 * over. The helpers build activities from the intents captured through Robolectric shadows and
 * idle the main looper after each action, so that posted work finishes before the asserts. They
 * also find and tap list rows by city name. assertHomeShows compares the home page with the stub
 * server's answer for the same city code.
 */
package com.peltevel.apps.taurus.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.TaurusTestBase;
import com.peltevel.apps.taurus.component.activity.ChangeCityActivity;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.activity.SplashActivity;
import com.peltevel.apps.taurus.component.activity.fragment.SearchCityFragment;
import com.peltevel.apps.taurus.entity.City;
import com.peltevel.apps.taurus.entity.WeatherAttire;
import com.peltevel.apps.taurus.http.ServerHelper;
import com.peltevel.apps.util.DateUtil;
import com.peltevel.apps.taurus.leftstatus.ResetItemStatusManager;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.taurus.util.CityUtil;
import com.peltevel.apps.taurus.util.LocationHelper;

/** Opens the city screens as the app does and reads what they show; no located city at start. */
abstract class CityTestSupport extends TaurusTestBase {

    /**
     * Property names for city, province, latitude and longitude; all four are cleared after each
     * test.
     */
    static final String[] LOCATION_KEYS = {"taurus.location.city", "taurus.location.province",
            "taurus.location.latitude", "taurus.location.longitude"};

    /** The located city is a static of LocationHelper: each test starts with none. */
    @Before
    public void noLocatedCity() throws Exception {
        // A null located city is what the chooser header shows as unknown.
        setLocatedCity(null);
        // Also a static kept from an earlier test's home: the menu item it last highlighted.
        Field menu = ResetItemStatusManager.class.getDeclaredField("mInstance");
        menu.setAccessible(true);
        // Setting the private static mInstance to null means the next home page starts with a
        // fresh menu state.
        menu.set(null, null);
    }

    @After
    public void clearLocation() throws Exception {
        setLocatedCity(null);
        for (String key : LOCATION_KEYS) {
            System.clearProperty(key);
        }
    }

    static void setLocatedCity(City city) throws Exception {
        // Writes the private static field "city" directly, without running a location.
        Field f = LocationHelper.class.getDeclaredField("city");
        f.setAccessible(true);
        f.set(null, city);
    }

    static void setLocation(String city, String province, double lat, double lng) {
        System.setProperty("taurus.location.city", city);
        System.setProperty("taurus.location.province", province);
        // Coordinates are stored as their string form, for example 22.25 becomes "22.25"; they
        // take effect only at the next startLocation.
        System.setProperty("taurus.location.latitude", String.valueOf(lat));
        System.setProperty("taurus.location.longitude", String.valueOf(lng));
    }

    /** Starts the activity with the plain intent that the home title and the menu's city icon use. */
    static ChangeCityActivity openChangeCity() {
        // Only the activity is returned; use open() when the lifecycle must be driven later.
        return open().get();
    }

    static ActivityController<ChangeCityActivity> open() {
        ActivityController<ChangeCityActivity> c = Robolectric.buildActivity(ChangeCityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangeCityActivity.class)).setup();
        // Idling lets work posted during create and resume run before the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** Locates as the app does at start (SplashActivity: LocationHelper.startLocation). */
    static void locate(String city, String province, double lat, double lng) {
        setLocation(city, province, lat, lng);
        // A null action is passed, so only the stored and located city matter to the caller.
        LocationHelper.startLocation(RuntimeEnvironment.getApplication(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(ChangeCityActivity a, String text) {
        ((EditText) a.findViewById(R.id.city_name_edit)).setText(text);
        // setText fires the field's text watcher; idling lets the search results or the plain list
        // replace each other in the container.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView searchList(ChangeCityActivity a) {
        // The container holds either the city list or a SearchCityFragment; this returns the first
        // child of the search fragment's root as the ListView, or null when search is not showing.
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.citys_list_container);
        return f instanceof SearchCityFragment ? (ListView) ((ViewGroup) f.getView()).getChildAt(0) : null;
    }

    /** Scrolls the list to the row of the named city and taps it. */
    static void tapCity(ListView list, String name) {
        // A linear scan; the first row whose city has the name is tapped.
        for (int pos = 0; pos < list.getCount(); pos++) {
            if (name.equals(((City) list.getItemAtPosition(pos)).name)) {
                list.setSelection(pos);
                shadowOf(Looper.getMainLooper()).idle();
                // setSelection scrolls the row into view, and its child index is the position
                // minus the first visible one: position 40 with row 38 at the top gives child 2.
                View row = list.getChildAt(pos - list.getFirstVisiblePosition());
                // Checks the visible row shows the name before clicking it.
                assertEquals(name, text(row, rowNameId(list)));
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test when no row has the name.
        throw new AssertionError(name + " is not in the list");
    }

    static int rowNameId(ListView list) {
        // Main list rows keep the name in city_name and search rows in citys_search_name.
        return list.getId() == R.id.show_city_list ? R.id.city_name : R.id.citys_search_name;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int changeCityBroadcasts() {
        int n = 0;
        // Counts every broadcast sent since the application started, filtered by the change-city
        // action.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.peltevel.apps.taurus.change.city.action".equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }

    static void touch(View v, float y) {
        long t = SystemClock.uptimeMillis();
        // Only a down event at the view's horizontal center is sent, with no up event.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, y, 0);
        v.dispatchTouchEvent(down);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A later run from the launcher, with this city saved, up to the home page. */
    static ActivityController<HomePageActivity> launchHome(String cityCode) throws Exception {
        // These stored values mark one-time prompts and the first-run steps as done, so the splash
        // goes straight to home.
        AppIdDataHelper.setNoneLaunchInviteQuizAlert();
        AppIdDataHelper.setNoneGuidePage();
        AppIdDataHelper.storeAppVersionCode(RuntimeEnvironment.getApplication());
        AppIdDataHelper.storeCityByCode(cityCode);
        AppIdDataHelper.setLastSeenIDByCustomPush("999");
        AppIdDataHelper.已自动拉开显示了关键字列表();
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        launch.setPackage("com.peltevel.apps.taurus");
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash has up to 15 seconds to finish; home is then built from the intent it
        // started.
        assertTrue(waitFor(() -> splash.isFinishing(), 15000));
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        final TextView city = (TextView) home.get().findViewById(R.id.homepage_center_title_city);
        // Waits until the title ends with the saved city's name, looked up by its code.
        assertTrue(waitFor(() -> city.getText().toString().endsWith(CityUtil.getCityByCode(cityCode).name), 10000));
        return home;
    }

    /** Taps the city name in the home title and follows to the city list it opens. */
    static ChangeCityActivity openFromHomeTitle(HomePageActivity home) {
        // The title action must start ChangeCityActivity, which is then built from that same
        // intent.
        home.findViewById(R.id.homepage_center_title_action).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ChangeCityActivity.class.getName(), next.getComponent().getClassName());
        ChangeCityActivity a = Robolectric.buildActivity(ChangeCityActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The home shows the city in its title and that city's weather and outfit from the server. */
    static void assertHomeShows(final HomePageActivity home, String code, String name) throws Exception {
        final String sent = "cmd=getWeatherAttire&city=" + code;
        // The request log must hold this code's weather request, and the title must end with the
        // name.
        assertTrue(waitFor(() -> logged(sent) && text(home.getWindow().getDecorView(),
                R.id.homepage_center_title_city).endsWith(name), 10000));
        WeatherAttire answer = ServerHelper.getWeatherAttire(code);
        // The stored style flag picks the l list or the ol list; the first outfit is used.
        WeatherAttire.Attire attire = (AppIdDataHelper.checkWeatherAttireStyle() ? answer.l : answer.ol)[0];
        // The home shows the first day's weather when the outfit is for today, else the next one's.
        boolean forToday = Integer.parseInt(DateUtil.FORMATTER1.format(new Date())) >= Integer.parseInt(attire.date);
        WeatherAttire.Weather today = answer.w[forToday ? 0 : 1];
        final View shown = home.getWindow().getDecorView();
        assertTrue(waitFor(() -> text(shown, R.id.temp_range).equals(
                home.getString(R.string.temp_range_main, today.tempLow, today.tempHigh)), 10000));
        assertEquals(today.weather, text(shown, R.id.weather_details));
        // The tip shown is the outfit tip followed by the day's care tip.
        assertEquals(attire.tip + today.careTip, text(shown, R.id.tips_content));
    }

    static boolean logged(String part) {
        // Locks the request log while scanning it, so the scan does not overlap code that locks
        // the same log to add entries.
        synchronized (server.requestLog) {
            for (String line : server.requestLog) {
                if (line.contains(part)) {
                    return true;
                }
            }
        }
        return false;
    }
}
