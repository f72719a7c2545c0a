/*
 * Starts the app from the launcher intent, reaches the home screen, then follows a product tile
 * into the item page and two home banners into web pages. Before launching, openHome stores flags
 * so the splash skips first-run screens. It then waits up to 15 seconds each for the splash to
 * finish and for tiles and banners to fill, and starts the activity the splash launched. Each test
 * calls openHome afresh and then builds the activities the home screen started, from the intents
 * it produced.
 */
package com.peltevel.apps.taurus.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.activity.ItemWebActivity;
import com.peltevel.apps.taurus.component.activity.ShowWebViewActivity;
import com.peltevel.apps.taurus.component.activity.SplashActivity;
import com.peltevel.apps.taurus.util.AppIdDataHelper;

/** From the launcher, a recommended product opens the item page and a home banner its web page. */
public class ProductsAndBannersTest extends WebTestBase {

    /**
     * Also used by ShareTest, which needs a loaded home screen.
     */
    static HomePageActivity openHome() throws Exception {
        // Set before the splash activity is built, so the launch sees mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a later run: quiz asked, guide seen, a city chosen
        AppIdDataHelper.setNoneLaunchInviteQuizAlert();
        AppIdDataHelper.setNoneGuidePage();
        AppIdDataHelper.storeAppVersionCode(RuntimeEnvironment.getApplication());
        AppIdDataHelper.storeCityByCode("0201");
        AppIdDataHelper.setLastSeenIDByCustomPush("999");
        AppIdDataHelper.已自动拉开显示了关键字列表();
        // setPackage keeps the launcher intent inside this app.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.peltevel.apps.taurus");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // waitFor polls until the splash finishes or 15 seconds pass; a timeout fails the test.
        assertTrue(waitFor(splash::isFinishing, 15000));
        // startNext builds the activity the splash started and fails if it is not
        // HomePageActivity.
        HomePageActivity home = startNext(splash, HomePageActivity.class);
        ViewGroup products = home.findViewById(R.id.products_layout);
        ViewGroup banners = home.findViewById(R.id.recommend_others_things_layout);
        // Both containers fill asynchronously, so the test waits until each has at least one
        // child.
        assertTrue("tiles and banners shown", waitFor(() -> products.getChildCount() > 0 && banners.getChildCount() > 0, 15000));
        return home;
    }

    @Test
    public void productTileOpensItemPage() throws Exception {
        HomePageActivity home = openHome();
        ViewGroup products = home.findViewById(R.id.products_layout);
        products.getChildAt(1).performClick(); // the first tile's click layer over its image
        Intent next = shadowOf(home).getNextStartedActivity();
        // Entry code 1 marks an item opened from a home tile.
        assertEquals(1, next.getIntExtra("参数名_查看商品入口代码", -1));
        ItemWebActivity item = Robolectric.buildActivity(ItemWebActivity.class, next).setup().get();
        WebView web = item.findViewById(R.id.item_webview);
        // The id is read from the intent, so the test does not depend on which product comes
        // first.
        String id = next.getStringExtra("参数名_商品id");
        assertTrue(loadedUrl(web), loadedUrl(web).startsWith("http://app.vendorshop.example/api/appDailyAttire/pages/item/" + id + "?ts="));
        String page = loadPage(web);
        // The page's h1 must equal the title that the page info put in the title bar.
        assertTrue(page.contains("<h1>" + WebPagesTest.title(item) + "</h1>"));
    }

    @Test
    public void bannersOpenWebPages() throws Exception {
        HomePageActivity home = openHome();
        ViewGroup banners = home.findViewById(R.id.recommend_others_things_layout);
        screenshot(home, "web-05-home-banners");

        // the brand banner first, then the event
        banners.getChildAt(0).findViewWithTag("rel").performClick();
        // The brand banner is clicked first, so its intent is the next one started.
        ShowWebViewActivity brand = startNext(home, ShowWebViewActivity.class);
        String url = loadedUrl((WebView) brand.findViewById(R.id.webview));
        // The brand banner goes through the server's jump endpoint: m=fragment, the target path
        // percent-encoded in to=, then the default parameters.
        assertTrue(url, url.startsWith("http://app.vendorshop.example/api/jump?m=fragment&to=%2Fapi%2FappDailyAttire%2Fpages%2Fbrand%2F7&_mid="));
        loadPage((WebView) brand.findViewById(R.id.webview));
        assertEquals("棉麻集", WebPagesTest.title(brand));

        // Each banner's clickable view is found by its "rel" tag.
        banners.getChildAt(1).findViewWithTag("rel").performClick();
        // The brand intent was already taken, so the next started activity is the event page.
        ShowWebViewActivity event = startNext(home, ShowWebViewActivity.class);
        loadPage((WebView) event.findViewById(R.id.webview));
        assertEquals("春日出游穿搭", WebPagesTest.title(event));
    }
}
