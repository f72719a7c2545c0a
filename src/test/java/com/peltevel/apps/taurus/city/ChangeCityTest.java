package com.peltevel.apps.taurus.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.provider.Settings;
import android.content.ComponentName;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.TaurusTestBase;
import com.peltevel.apps.taurus.component.activity.ChangeCityActivity;
import com.peltevel.apps.taurus.component.activity.fragment.SearchCityFragment;
import com.peltevel.apps.taurus.component.service.TaurusService;
import com.peltevel.apps.taurus.entity.City;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.taurus.util.LocationHelper;

/** J16: choosing a city in ChangeCityActivity, opened as the home title and the menu open it. */
public class ChangeCityTest extends TaurusTestBase {

    static final String[] LOCATION_KEYS = {"taurus.location.city", "taurus.location.province",
            "taurus.location.latitude", "taurus.location.longitude"};

    /** The located city is a static of LocationHelper: each test starts with none. */
    @Before
    public void noLocatedCity() throws Exception {
        setLocatedCity(null);
        bindTaurusService();
    }

    /** Every activity binds TaurusService: hand it the real service's binder, as Android would. */
    static void bindTaurusService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, TaurusService.class);
        TaurusService service = Robolectric.buildService(TaurusService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, TaurusService.class), service.onBind(intent));
    }

    @After
    public void clearLocation() {
        for (String key : LOCATION_KEYS) {
            System.clearProperty(key);
        }
    }

    static void setLocatedCity(City city) throws Exception {
        Field f = LocationHelper.class.getDeclaredField("city");
        f.setAccessible(true);
        f.set(null, city);
    }

    static void setLocation(String city, String province, double lat, double lng) {
        System.setProperty("taurus.location.city", city);
        System.setProperty("taurus.location.province", province);
        System.setProperty("taurus.location.latitude", String.valueOf(lat));
        System.setProperty("taurus.location.longitude", String.valueOf(lng));
    }

    /** Starts the activity with the plain intent that the home title and the menu's city icon use. */
    static ChangeCityActivity openChangeCity() {
        return open().get();
    }

    static ActivityController<ChangeCityActivity> open() {
        ActivityController<ChangeCityActivity> c = Robolectric.buildActivity(ChangeCityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangeCityActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    /** Locates as the app does at start (SplashActivity: LocationHelper.startLocation). */
    static void locate(String city, String province, double lat, double lng) {
        setLocation(city, province, lat, lng);
        LocationHelper.startLocation(RuntimeEnvironment.getApplication(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(ChangeCityActivity a, String text) {
        ((EditText) a.findViewById(R.id.city_name_edit)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView searchList(ChangeCityActivity a) {
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.citys_list_container);
        return f instanceof SearchCityFragment ? (ListView) ((ViewGroup) f.getView()).getChildAt(0) : null;
    }

    /** Scrolls the list to the row of the named city and taps it. */
    static void tapCity(ListView list, String name) {
        for (int pos = 0; pos < list.getCount(); pos++) {
            if (name.equals(((City) list.getItemAtPosition(pos)).name)) {
                list.setSelection(pos);
                shadowOf(Looper.getMainLooper()).idle();
                View row = list.getChildAt(pos - list.getFirstVisiblePosition());
                assertEquals(name, text(row, rowNameId(list)));
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(name + " is not in the list");
    }

    static int rowNameId(ListView list) {
        return list.getId() == R.id.show_city_list ? R.id.city_name : R.id.citys_search_name;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int changeCityBroadcasts() {
        int n = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.peltevel.apps.taurus.change.city.action".equals(i.getAction())) {
                n++;
            }
        }
        return n;
    }

    static void touch(View v, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, y, 0);
        v.dispatchTouchEvent(down);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chooseFromTheListWithTheSideBar() throws Exception {
        ChangeCityActivity a = openChangeCity();
        assertEquals("切换城市", text(a.getWindow().getDecorView(), R.id.title_name));
        ListView list = (ListView) a.findViewById(R.id.show_city_list);
        // Hot cities first, under their own heading.
        assertEquals("热门", text(list.getChildAt(0), R.id.city_sort_key));
        assertEquals("北京", text(list.getChildAt(0), R.id.city_name));
        screenshot(a, "city-01-list");

        // The side bar's letter G moves the list to the first city under G, and shows the letter.
        View bar = a.findViewById(R.id.citys_sideBar);
        touch(bar, bar.getHeight() * 6.5f / 26);
        City first = (City) list.getItemAtPosition(list.getFirstVisiblePosition());
        assertEquals("G", first.firstLetter);
        assertEquals("F", ((City) list.getItemAtPosition(list.getFirstVisiblePosition() - 1)).firstLetter);
        screenshot(a, "city-02-sidebar-G");

        tapCity(list, "广州");
        assertEquals("2801", AppIdDataHelper.getCityCodeOrDefault());
        assertEquals(1, changeCityBroadcasts());
        assertTrue(a.isFinishing());
    }

    @Test
    public void chooseBySearchAndClear() throws Exception {
        ChangeCityActivity a = openChangeCity();
        type(a, "深");
        ListView found = searchList(a);
        assertEquals(1, found.getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.city_clear).getVisibility());
        screenshot(a, "city-03-search");

        // The clear button empties the search and brings the city list back.
        a.findViewById(R.id.city_clear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) a.findViewById(R.id.city_name_edit)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.city_clear).getVisibility());
        assertEquals(null, searchList(a));
        assertTrue(a.findViewById(R.id.show_city_list).isShown());

        type(a, "深");
        tapCity(searchList(a), "深圳");
        assertEquals("2806", AppIdDataHelper.getCityCodeOrDefault());
        assertEquals(1, changeCityBroadcasts());
        assertTrue(a.isFinishing());
    }

    @Test
    public void chooseTheLocatedCity() throws Exception {
        AppIdDataHelper.storeCityByCode("0201");
        // 台山 is not in the list: the header offers the nearest city of its province.
        locate("台山市", "广东省", 22.25, 112.79);
        ChangeCityActivity a = openChangeCity();
        assertEquals("江门", text(a.getWindow().getDecorView(), R.id.citys_list_header_name));
        assertEquals(a.getString(R.string.gps_near_city),
                text(a.getWindow().getDecorView(), R.id.operate_location));
        screenshot(a, "city-04-located");

        a.findViewById(R.id.citys_list_header).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2811", AppIdDataHelper.getCityCodeOrDefault());
        assertEquals(1, changeCityBroadcasts());
        assertTrue(a.isFinishing());
    }

    @Test
    public void theSameCityJustCloses() throws Exception {
        AppIdDataHelper.storeCityByCode("2801");
        ChangeCityActivity a = openChangeCity();
        tapCity((ListView) a.findViewById(R.id.show_city_list), "广州");
        assertEquals("2801", AppIdDataHelper.getCityCodeOrDefault());
        assertEquals(0, changeCityBroadcasts());
        assertTrue(a.isFinishing());
    }

    @Test
    public void noLocatedCityLeadsToTheLocationSettings() throws Exception {
        ActivityController<ChangeCityActivity> c = open();
        ChangeCityActivity a = c.get();
        assertEquals(a.getString(R.string.unknow), text(a.getWindow().getDecorView(), R.id.citys_list_header_name));
        assertEquals(a.getString(R.string.location_unavailable),
                text(a.getWindow().getDecorView(), R.id.operate_location));

        a.findViewById(R.id.citys_list_header).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(a.isFinishing());
        dialog.findViewById(R.id.location_err_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(a).getNextStartedActivity().getAction());

        // The user turns location on and comes back: the header shows the city now located.
        setLocation("广州市", "广东省", 23.13, 113.26);
        c.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("广州", text(a.getWindow().getDecorView(), R.id.citys_list_header_name));
        assertEquals(a.getString(R.string.gps), text(a.getWindow().getDecorView(), R.id.operate_location));
    }
}
