package com.peltevel.apps.taurus.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.peltevel.apps.taurus.component.activity.ChangeCityActivity;
import com.peltevel.apps.taurus.entity.City;
import com.peltevel.apps.taurus.util.AppIdDataHelper;
import com.peltevel.apps.taurus.util.CityUtil;
import com.peltevel.apps.taurus.util.LocationHelper;

/** The rules that choosing and locating a city rest on. */
public class CityRulesTest extends CityTestSupport {

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((City) list.getItemAtPosition(i)).name);
        }
        return names;
    }

    @Test
    public void searchMatchesNamePrefixOrFirstLetter() throws Exception {
        ChangeCityActivity a = openChangeCity();
        // Name prefix, each city once (the hot cities are not searched twice).
        type(a, "广");
        assertEquals(java.util.Arrays.asList("广安", "广元", "广州"), names(searchList(a)));
        // Not a match inside the name.
        type(a, "州");
        assertEquals(0, searchList(a).getCount());
        // A letter lists every city under it, in either case.
        type(a, "z");
        List<String> z = names(searchList(a));
        assertTrue(z.contains("郑州") && z.contains("珠海") && z.contains("中山"));
        for (int i = 0; i < z.size(); i++) {
            assertEquals("Z", CityUtil.getCityByName(z.get(i)).firstLetter);
        }
        type(a, "Z");
        assertEquals(z, names(searchList(a)));
    }

    @Test
    public void locationFallsBackToTheNearestCityThenTheCapital() throws Exception {
        locate("广州市", "广东省", 23.13, 113.26);
        assertEquals("广州", LocationHelper.getLoactedCity().name);
        assertFalse(AppIdDataHelper.getNearCity());

        // Not listed: the nearest city of the same province.
        locate("台山市", "广东省", 22.25, 112.79);
        assertEquals("江门", LocationHelper.getLoactedCity().name);
        assertTrue(AppIdDataHelper.getNearCity());
        locate("珲春市", "吉林省", 42.86, 130.37);
        assertEquals("延边", LocationHelper.getLoactedCity().name);

        // No listed city of that province: its capital.
        List<City> saved = new ArrayList<City>(CityUtil.nonHotCities);
        try {
            for (City c : saved) {
                if ("海南".equals(c.province)) {
                    CityUtil.nonHotCities.remove(c);
                }
            }
            locate("儋州市", "海南省", 19.52, 109.58);
            assertEquals("海口", LocationHelper.getLoactedCity().name);
        } finally {
            CityUtil.nonHotCities.clear();
            CityUtil.nonHotCities.addAll(saved);
        }
    }

    @Test
    public void locationStoresACityOnlyWhenNoneIsSaved() throws Exception {
        // A failed location is broadcast as such and stores nothing.
        LocationHelper.startLocation(RuntimeEnvironment.getApplication(), "test.location.action");
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("test.location.action", sent.get(sent.size() - 1).getAction());
        assertFalse(sent.get(sent.size() - 1).getBooleanExtra("is_location_success", true));
        assertNull(AppIdDataHelper.getCity());

        // A place with no listed city nor capital: the default city is stored.
        locate("香港", "香港特别行政区", 22.3, 114.17);
        assertNull(LocationHelper.getLoactedCity());
        assertEquals(CityUtil.DEFAULT_CITY.code, AppIdDataHelper.getCity().code);

        // Once a city is saved, a new location does not replace it.
        locate("广州市", "广东省", 23.13, 113.26);
        assertEquals("广州", LocationHelper.getLoactedCity().name);
        assertEquals(CityUtil.DEFAULT_CITY.code, AppIdDataHelper.getCity().code);
    }
}
