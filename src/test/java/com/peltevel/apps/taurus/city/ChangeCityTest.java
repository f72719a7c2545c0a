/*
 * Runs the city chooser as a user would. It starts from a home page launched with city code "0201"
 * saved, then works through the list, the letter side bar, search, the located-city header and the
 * location-settings dialog. Helpers from CityTestSupport build each activity from the intent the
 * previous one started and idle the main looper after each action. Each test checks where the
 * choice lands: the stored code, and the home title and weather for that code. Choosing the city
 * already saved only closes the chooser, with no change-city broadcast.
 */
package com.peltevel.apps.taurus.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.Settings;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;


import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.ChangeCityActivity;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.entity.City;
import com.peltevel.apps.taurus.util.AppIdDataHelper;

/** Choosing a city in ChangeCityActivity, opened as the home title and the menu open it. */
public class ChangeCityTest extends CityTestSupport {

    @Test
    public void chooseFromTheListWithTheSideBar() throws Exception {
        HomePageActivity home = launchHome("0201").get();
        // The menu's city icon opens the city list as the title does.
        home.findViewById(R.id.slide_change_city).performClick();
        // The menu icon only has to start the chooser; the test then reaches the list through the
        // home title.
        assertEquals(ChangeCityActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        ChangeCityActivity a = openFromHomeTitle(home);
        assertEquals("切换城市", text(a.getWindow().getDecorView(), R.id.title_name));
        ListView list = (ListView) a.findViewById(R.id.show_city_list);
        // Hot cities first, under their own heading.
        assertEquals("热门", text(list.getChildAt(0), R.id.city_sort_key));
        assertEquals("北京", text(list.getChildAt(0), R.id.city_name));
        screenshot(a, "city-01-list");

        // The side bar's letter G moves the list to the first city under G.
        View bar = a.findViewById(R.id.citys_sideBar);
        // The side bar holds 26 letters in equal slots, so a touch at 6.5/26 of its height lands
        // mid-slot in the seventh letter, G (A is slot 0, G is slot 6).
        touch(bar, bar.getHeight() * 6.5f / 26);
        City first = (City) list.getItemAtPosition(list.getFirstVisiblePosition());
        assertEquals("G", first.firstLetter);
        // The row just above the top is under F, which proves the list jumped to the start of the
        // G group.
        assertEquals("F", ((City) list.getItemAtPosition(list.getFirstVisiblePosition() - 1)).firstLetter);
        screenshot(a, "city-02-sidebar-G");

        tapCity(list, "广州");
        assertTrue(a.isFinishing());
        // Choosing 广州 stores its code 2801 and closes the chooser.
        assertEquals("2801", AppIdDataHelper.getCityCodeOrDefault());
        assertHomeShows(home, "2801", "广州");
        screenshot(home, "city-05-home-guangzhou");
    }

    @Test
    public void chooseBySearchAndClear() throws Exception {
        HomePageActivity home = launchHome("0201").get();
        ChangeCityActivity a = openFromHomeTitle(home);
        type(a, "深");
        ListView found = searchList(a);
        // Typing 深 leaves exactly one match and shows the clear button.
        assertEquals(1, found.getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.city_clear).getVisibility());
        screenshot(a, "city-03-search");

        // The clear button empties the search and brings the city list back.
        a.findViewById(R.id.city_clear).performClick();
        // Idling runs the clear button's posted work before its effects are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) a.findViewById(R.id.city_name_edit)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.city_clear).getVisibility());
        // A null result means the search fragment is no longer in the container.
        assertEquals(null, searchList(a));
        assertTrue(a.findViewById(R.id.show_city_list).isShown());

        type(a, "深");
        tapCity(searchList(a), "深圳");
        assertTrue(a.isFinishing());
        assertHomeShows(home, "2806", "深圳");
    }

    @Test
    public void chooseTheLocatedCity() throws Exception {
        // 台山 is not in the list: the app locates it at start as the nearest city of its
        // province, and keeps the city already saved.
        setLocation("台山市", "广东省", 22.25, 112.79);
        HomePageActivity home = launchHome("0201").get();
        ChangeCityActivity a = openFromHomeTitle(home);
        // With no listed match, the header shows the nearest city, labelled with the near-city
        // text.
        assertEquals("江门", text(a.getWindow().getDecorView(), R.id.citys_list_header_name));
        assertEquals(a.getString(R.string.gps_near_city),
                text(a.getWindow().getDecorView(), R.id.operate_location));
        screenshot(a, "city-04-located");

        a.findViewById(R.id.citys_list_header).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        // Tapping the header chooses the located city, code 2811.
        assertHomeShows(home, "2811", "江门");
    }

    @Test
    public void theSameCityJustCloses() throws Exception {
        // 2801 is already saved, so tapping 广州 keeps the code, sends no broadcast and still
        // closes.
        AppIdDataHelper.storeCityByCode("2801");
        ChangeCityActivity a = openChangeCity();
        tapCity((ListView) a.findViewById(R.id.show_city_list), "广州");
        assertEquals("2801", AppIdDataHelper.getCityCodeOrDefault());
        assertEquals(0, changeCityBroadcasts());
        assertTrue(a.isFinishing());
    }

    @Test
    public void noLocatedCityLeadsToTheLocationSettings() throws Exception {
        // The controller is kept so that the activity can be paused and resumed later.
        ActivityController<ChangeCityActivity> c = open();
        ChangeCityActivity a = c.get();
        // No location is set, so the header shows the unknown label and the location-unavailable
        // text.
        assertEquals(a.getString(R.string.unknow), text(a.getWindow().getDecorView(), R.id.citys_list_header_name));
        assertEquals(a.getString(R.string.location_unavailable),
                text(a.getWindow().getDecorView(), R.id.operate_location));

        a.findViewById(R.id.citys_list_header).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without a located city, tapping the header opens an error dialog instead of closing the
        // chooser.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(a.isFinishing());
        dialog.findViewById(R.id.location_err_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The dialog's button closes it and starts the system location-settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(a).getNextStartedActivity().getAction());

        // The user turns location on and comes back: the header shows the city now located.
        setLocation("广州市", "广东省", 23.13, 113.26);
        // (pause/resume only: a restart would also ask the server for a push pop-up.)
        c.pause().resume();
        // After resume, the header shows the newly located city with the plain GPS label rather
        // than the near-city one.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("广州", text(a.getWindow().getDecorView(), R.id.citys_list_header_name));
        assertEquals(a.getString(R.string.gps), text(a.getWindow().getDecorView(), R.id.operate_location));
    }
}
