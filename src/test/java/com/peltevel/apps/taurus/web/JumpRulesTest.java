/*
 * Pins down the URL rules that web jumps rely on. The first test builds the three jump URL classes
 * directly and compares their output, matching the changing ts value with a regular expression.
 * The second subclasses ViewItemJump to capture the parsed Item and supply extras, then reads
 * those extras back from the started intent. The third opens a brand web page and checks two
 * things: malformed page info leaves the title as it was, and an item link carries entry code 8
 * and the page's values in its extras.
 */
package com.peltevel.apps.taurus.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.peltevel.apps.config.Env;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.ShowWebViewActivity;
import com.peltevel.apps.taurus.entity.Item;

/** The rules the web jobs rest on: URL rebuilding, taurus:// parameters, item entry codes. */
public class JumpRulesTest extends WebTestBase {

    /**
     * Host that relative paths are resolved against.
     */
    static final String HOST = "http://app.vendorshop.example";

    /** The default fragment parameters, for a user who is not logged in. */
    static String defaults() {
        // Built from the same Env calls the app uses, so the expected suffix follows the mid,
        // channel and version of the running build.
        return "_mid=" + Env.obtainMid(RuntimeEnvironment.getApplication()) + "&phoneType=android&channel=" + Env.getChannel()
                + "&version=" + Env.getAppVersion();
    }

    static void assertUrl(String expectedRegex, String actual) {
        // Pattern.matches must match the whole string, so each expected regex covers the URL from
        // start to end. The failure message shows both the URL and the regex.
        assertTrue(actual + "\n  !~ " + expectedRegex, Pattern.matches(expectedRegex, actual));
    }

    @Test
    public void jumpUrlsAreRebuilt() {
        // Quoted so the dots, equals signs and ampersands in the defaults match literally.
        String d = Pattern.quote(defaults());
        // class 1: id into the path, ts added, vol/pg renamed, source and defaults in the fragment, extra last
        assertUrl(Pattern.quote(HOST + "/api/appDailyAttire/pages/item/20001?ts=") + "\\d+" + Pattern.quote("#source=%5B1%5D&") + d,
                new JumpTaurus1Url(null, "/api/appDailyAttire/pages/item/20001", "[1]", true).obtainPackagedJumpUrl());
        // Example: id=7 goes into the path as /brand/7, and vol=7 and pg=1 become volumn=7&page=1.
        // Source [5] becomes %5B5%5D and the defaults follow it. Finally extra=from%3Dhome is
        // decoded and appended as &from=home.
        assertUrl(Pattern.quote(HOST + "/api/appDailyAttire/pages/brand/7?ts=") + "\\d+"
                        + Pattern.quote("#volumn=7&page=1&source=%5B5%5D&") + d + Pattern.quote("&from=home"),
                new JumpTaurus1Url("taurus://page_jump?page=brand&id=7&vol=7&pg=1&extra=from%3Dhome",
                        "/api/appDailyAttire/pages/brand", "[5]", true).obtainPackagedJumpUrl());
        // a shop gets no ts; a null source is left out
        assertEquals(HOST + "/m/taurus/sugar_shop.html/01#" + defaults(),
                new JumpTaurus1Url("taurus://page_jump?page=shop&id=01", "/m/taurus/sugar_shop.html", null, false).obtainPackagedJumpUrl());

        // class 2: the url parameter, relative ones on the server host
        assertEquals(HOST + "/m/taurus_events/20140215.html#source=%5B7%5D&" + defaults(),
                new JumpTaurus2Url("taurus://page_jump?page=event&url=%2Fm%2Ftaurus_events%2F20140215.html", null, "[7]").obtainPackagedJumpUrl());
        // An absolute url parameter keeps its own host. With a null source the fragment starts
        // with the defaults, and the decoded extra a=b comes after them.
        assertEquals("http://other.example/e.html#" + defaults() + "&a=b",
                new JumpTaurus2Url("taurus://page_jump?page=topic&url=http%3A%2F%2Fother.example%2Fe.html&extra=a%3Db", null, null).obtainPackagedJumpUrl());

        // class 3: the url parameter decoded twice, nothing added
        assertEquals(HOST + "/m/taurus/sugar_shop_index.html",
                new JumpTaurus3Url("taurus://page_jump?page=general&url=%252Fm%252Ftaurus%252Fsugar_shop_index.html").obtainPackagedJumpUrl());
        // %253A decodes once to %3A and again to a colon. The query y=1 comes through unchanged.
        assertEquals("https://other.example/x?y=1",
                new JumpTaurus3Url("taurus://page_jump?page=general&url=https%253A%252F%252Fother.example%252Fx%253Fy%253D1").obtainPackagedJumpUrl());
    }

    @Test
    public void viewItemParametersAndExtras() {
        // A bare Activity is enough, because only the intent it starts is checked.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous subclass hand the parsed item out.
        final Item[] seen = new Item[1];
        new ViewItemJump(activity) {
            @Override
            protected Map<String, Object> beforeJumpToItemDetail(Item item) {
                seen[0] = item;
                Map<String, Object> extras = new HashMap<>();
                extras.put("参数名_查看商品入口代码", 6);
                // The null value must arrive in the started intent as an empty string.
                extras.put("参数名_商品页面展现模式", null);
                // A StringBuilder value must arrive as its String form, "[6]".
                extras.put("不同页面进入单品详情页带的参数", new StringBuilder("[6]"));
                return extras;
            }
        }.jumpToItemDetail("taurus://view_item?id=20003&brand=%E5%8C%97%E5%B2%B8&title=a%20b%3Dc&canBuy=1&price=459");
        // brand is percent-decoded UTF-8, and a%20b%3Dc must decode to "a b=c", so an encoded
        // equals sign does not split the parameter. canBuy becomes the int 1, while price stays
        // the string "459".
        assertEquals("20003", seen[0]._id);
        assertEquals("北岸", seen[0].brand);
        assertEquals("a b=c", seen[0].title);
        assertEquals(1, seen[0].canBuy);
        assertEquals("459", seen[0].price);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("20003", next.getStringExtra("参数名_商品id"));
        assertEquals(6, next.getIntExtra("参数名_查看商品入口代码", -1));
        assertEquals("", next.getStringExtra("参数名_商品页面展现模式"));
        assertEquals("[6]", next.getStringExtra("不同页面进入单品详情页带的参数"));
    }

    /** A web page opens its items with entry code 8 and its page info; bad page info changes nothing. */
    @Test
    public void webPageItemsAndPageInfo() throws Exception {
        // Entry code 13 with no title extra, so the title comes from the page info.
        ShowWebViewActivity web = WebPagesTest.openWeb(HOST + "/api/appDailyAttire/pages/brand/8", null, 13);
        WebView view = web.findViewById(R.id.webview);
        String page = loadPage(view);
        assertEquals("北岸", WebPagesTest.title(web));
        // The data parameter is not valid JSON. The title set by the first page info must survive
        // it.
        tap(view, "taurus://get_page_info?data=%7Bnot%20json");
        // Gives any posted work time to run before the title is checked again.
        runFor(200);
        assertEquals("北岸", WebPagesTest.title(web));

        assertTrue(tap(view, link(page, "taurus://view_item?id=20004")));
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals("20004", next.getStringExtra("参数名_商品id"));
        assertEquals(8, next.getIntExtra("参数名_查看商品入口代码", -1));
        // The item extras hold entry code 8 followed by the values from the brand page's page
        // info, as a JSON array.
        assertEquals("[8,\"brand\",\"8\",\"1\",\"北岸\"]", next.getStringExtra("不同页面进入单品详情页带的参数"));
    }
}
