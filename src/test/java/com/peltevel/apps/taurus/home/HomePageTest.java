/*
 * Opens the home page as a later run would and checks it against the data the stub server served.
 * It covers the weather and outfit texts for the stored city, the pull-down four-day forecast, the
 * change button that swaps between the l and ol outfit lists, and the swipe that reveals the
 * keyword list leading to the details screen. Expected values are read back from UserIdDataHelper
 * after the page loads, so the assertions do not depend on the server's fixture contents.
 */
package com.peltevel.apps.taurus.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.activity.KeywordDetailsActivity;
import com.peltevel.apps.taurus.component.activity.SplashActivity;
import com.peltevel.apps.taurus.entity.Keywords;
import com.peltevel.apps.taurus.entity.WeatherAttire;
import com.peltevel.apps.taurus.util.UserIdDataHelper;

/** The home page a later run opens, from the launcher. */
public class HomePageTest extends HomeTestSupport {

    /**
     * Set by openHome and read by text, so openHome must run first in each test.
     */
    private HomePageActivity home;

    /**
     * Stores a later-run state for the given city code, waits for the splash to finish, and builds
     * the home activity the splash started.
     */
    private HomePageActivity openHome(String city) throws Exception {
        laterRun(city);
        ActivityController<SplashActivity> splash = launch();
        SplashActivity s = splash.get();
        assertTrue(waitFor(() -> s.isFinishing(), 15000));
        home = follow(s, HomePageActivity.class).get();
        return home;
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Sends a down event, ten evenly spaced moves 16 ms apart and an up event at 400 ms, so the
     * view sees a steady drag. For example, with y0=300 and y1=900 the fifth move is at y=600.
     */
    private static void drag(View v, float x, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE,
                    x + (x1 - x) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void homeShowsTheServersOutfitForTheCityAndPullShowsForecast() throws Exception {
        openHome("0101");
        // Waits for both the suggestion text and the product views, since both are filled only
        // once the attire has arrived.
        assertTrue(waitDrawing(home, () -> text(R.id.suggest).length() > 0
                && ((ViewGroup) home.findViewById(R.id.products_layout)).getChildCount() > 0, 15000));
        WeatherAttire wa = UserIdDataHelper.getWeatherAttrie();
        WeatherAttire.Attire a = wa.l[0];
        // today's weather, or tomorrow's once the attire is tomorrow's (after 20:30)
        boolean today = a.date.equals(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()));
        WeatherAttire.Weather w = today ? wa.w[0] : wa.w[1];
        assertTrue(server.requestLog.stream().anyMatch(l -> l.contains("cmd=getWeatherAttire") && l.contains("city=0101")));
        assertTrue(text(R.id.homepage_center_title_city).contains("北京"));
        assertTrue(text(R.id.homepage_center_title_which_day).length() > 0);
        assertEquals(w.weather, text(R.id.weather_details));
        assertEquals(w.tempLow + "° ~ " + w.tempHigh + "°", text(R.id.temp_range));
        assertEquals(w.temp + "°", text(R.id.current_tempture));
        assertEquals("建议：" + a.suggestion, text(R.id.suggest));
        assertEquals(a.tip + w.careTip, text(R.id.tips_content));
        assertEquals("图片来源：" + a.picSrc, text(R.id.pic_src));
        // Two views per item in products_layout, so three items would give six children.
        assertEquals(2 * a.items.length, ((ViewGroup) home.findViewById(R.id.products_layout)).getChildCount());
        // the street picture, fetched from the server or from the cache an earlier run filled
        assertTrue(waitDrawing(home, () -> home.findViewById(R.id.daily_attire_distinct_bg_container).getBackground() instanceof android.graphics.drawable.BitmapDrawable, 5000));
        runFor(1500);
        screenshot(home, "home-beijing");

        // pull down: the four-day forecast
        View pull = home.findViewById(R.id.pull_container);
        // Drags down 600 px at x 360 to pull the page down.
        drag(pull, 360, 300, 360, 900);
        assertEquals(4, home.getWhichPage());
        ViewGroup day1 = (ViewGroup) home.findViewById(R.id.first_day_weather);
        // The first forecast day is tomorrow, so it is checked against w[1] whatever the time of
        // day.
        assertEquals("明天", ((TextView) day1.findViewById(R.id.which_day)).getText().toString());
        assertEquals(wa.w[1].tempLow + "°/" + wa.w[1].tempHigh + "°",
                ((TextView) day1.findViewById(R.id.one_day_tempture)).getText().toString());
        assertNotNull(day1.findViewById(R.id.one_day_weather).getBackground());
        // The condition never holds, so this call only waits 800 ms and its result is ignored.
        waitDrawing(home, () -> false, 800);
        screenshot(home, "home-forecast");
    }

    @Test
    public void changeShowsTheOtherOutfitAndBack() throws Exception {
        openHome("0201");
        assertTrue(waitFor(() -> text(R.id.suggest).length() > 0, 15000));
        WeatherAttire wa = UserIdDataHelper.getWeatherAttrie();
        View change = home.findViewById(R.id.hidden_or_show);
        // The change button stays hidden until the view under pullup has been scrolled down.
        assertEquals(View.GONE, change.getVisibility());
        home.findViewById(R.id.pullup).scrollTo(0, 2000);
        runFor(200);
        assertEquals(View.VISIBLE, change.getVisibility());
        assertEquals("换一套", text(R.id.change_homepage_pic));

        change.performClick();
        assertEquals("换回来", text(R.id.change_homepage_pic));
        assertEquals("建议：" + wa.ol[0].suggestion, text(R.id.suggest));
        // The other outfit's street picture must be requested from the server by its
        // streetSnapPicUrl under /fqimage/.
        assertTrue(waitFor(() -> server.requestLog.stream().anyMatch(l -> l.contains("/fqimage/" + wa.ol[0].streetSnapPicUrl)), 5000));

        // Scrolls down again before clicking back, as before the first change.
        home.findViewById(R.id.pullup).scrollTo(0, 2000);
        runFor(200);
        home.findViewById(R.id.hidden_or_show).performClick();
        assertEquals("换一套", text(R.id.change_homepage_pic));
        assertEquals("建议：" + wa.l[0].suggestion, text(R.id.suggest));
    }

    @Test
    public void swipeOpensTheKeywordListForTheCity() throws Exception {
        openHome("0201");
        assertTrue(waitFor(() -> text(R.id.suggest).length() > 0, 15000));
        View menu = home.findViewById(R.id.home_page_slidingMenu);
        // A leftward drag of 500 px with a 10 px vertical drift opens the sliding menu.
        drag(menu, 600, 600, 100, 610);
        assertTrue(waitDrawing(home, () -> home.getSlidingViewScrollx() > 0 && home.isSlidingViewScrollFinished(), 5000));
        ListView list = (ListView) home.findViewById(R.id.keywords_list);
        Keywords k = UserIdDataHelper.getKeywords();
        assertTrue(server.requestLog.stream().anyMatch(l -> l.contains("cmd=keywords") && l.contains("city=0201")));
        assertTrue(waitDrawing(home, () -> list.getChildCount() > 1, 5000));
        // The adapter has one row more than there are keywords, and the first keyword is in row 1,
        // so the keywords start at row 1.
        assertEquals(k.keywords.length + 1, list.getAdapter().getCount());
        assertEquals(k.keywords[0].word, ((TextView) list.getChildAt(1).findViewById(R.id.keywords_text)).getText().toString());
        waitDrawing(home, () -> false, 1500);
        screenshot(home, "home-keywords");

        // Clicking row 1 must start the details screen with the first keyword's _id as
        // keywords_id.
        list.performItemClick(list.getChildAt(1), 1, 1);
        android.content.Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(KeywordDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(k.keywords[0]._id, next.getStringExtra("keywords_id"));
    }
}
