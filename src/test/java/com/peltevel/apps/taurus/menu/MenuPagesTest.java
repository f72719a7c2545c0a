/*
 * Opens the left menu's web entries and plays the browser engine's part by hand. For each entry it
 * checks the URL the WebView was told to load, fetches that page with loadPage, and reads the
 * title the app then shows. It then follows taurus: links taken from the fetched HTML and checks
 * what the app does with each one: loads another URL in the same view, sends a broadcast, or
 * starts an activity. Only prefixes of URLs are compared, so query parameters after them may vary.
 */
package com.peltevel.apps.taurus.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.ItemWebActivity;
import com.peltevel.apps.taurus.component.activity.LoginActivity;
import com.peltevel.apps.taurus.component.activity.ShowGestureViewActivity;
import com.peltevel.apps.taurus.component.activity.fragment.AppRecommendFragment;
import com.peltevel.apps.taurus.component.activity.fragment.BaseWebFragment;
import com.peltevel.apps.taurus.component.activity.fragment.EventsFragment;
import com.peltevel.apps.taurus.component.activity.fragment.SelectedBrandFragment;
import com.peltevel.apps.taurus.component.activity.fragment.TopicsFragment;
import com.peltevel.apps.taurus.config.UrlConstants;

/** Selected brands, topics and events, and app recommend: web pages in the centre. */
public class MenuPagesTest extends MenuTestBase {

    /**
     * Reads the page's title bar. The expected title changes after each followed page has loaded,
     * so it reflects the page last loaded.
     */
    private String title(BaseWebFragment page) {
        return ((TextView) page.getView().findViewById(R.id.title_name)).getText().toString();
    }

    private void openEntry(int id) throws Exception {
        tap(home.findViewById(R.id.homepage_center_slide_left_menu));
        tapMenu(id);
    }

    @Test
    public void selectedBrandsLoadThroughJumpAndTheItemLinksWorkThere() throws Exception {
        openHome();
        openEntry(R.id.slide_left_selected_brands);
        SelectedBrandFragment page = (SelectedBrandFragment) centre();
        WebView web = page.getWebView();
        // Each entry loads through the server's jump endpoint, with the target path URL-encoded
        // after to=.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(
                UrlConstants.SERVER_HOST + "/api/jump?m=fragment&to=%2Fm%2Ftaurus%2Fsugar_shop_index.html"));
        String index = loadPage(web);
        assertEquals("精选品牌", title(page));
        screenshot(home, "menu-02-selected-brands");

        // A brand link loads brand 7 in the same web view, and the share button shows there.
        follow(web, links(index, "taurus://page_jump?page=brand").get(0));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(UrlConstants.SERVER_HOST + "/api/appDailyAttire/pages/brand/7"));
        String brand = loadPage(web);
        assertEquals("棉麻集", title(page));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.btn_share).getVisibility());

        // An item page opened in the same web view: its links need the activity.
        follow(web, links(brand, "taurus://page_jump?page=item").get(0));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(UrlConstants.SERVER_HOST + "/api/appDailyAttire/pages/item/20001"));
        String item = loadPage(web);

        // The broadcasts already sent are cleared, so the search below can only find the one the
        // like sends.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        follow(web, links(item, "taurus://collect_click?id=20001&collect=1").get(0));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent unfav = sent.stream().filter(i -> "item.action.unfav".equals(i.getAction())).findFirst().orElse(null);
        assertNotNull("a like tells the collections", unfav);
        // The map under return_key gives item 20001 the value 1.
        assertEquals(1, ((HashMap<?, ?>) unfav.getSerializableExtra("return_key")).get("20001"));

        follow(web, links(item, "taurus://image_info").get(0));
        Intent gesture = shadowOf(home).getNextStartedActivity();
        assertEquals(ShowGestureViewActivity.class.getName(), gesture.getComponent().getClassName());

        // The order link is optional in the page. When present, it must start the login screen,
        // since this test never logs in.
        List<String> orders = links(item, "taurus://order_click");
        if (!orders.isEmpty()) {
            follow(web, orders.get(0));
            assertEquals("an order asks for a login first", LoginActivity.class.getName(),
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void topicsAndEventsLoadTheirPagesThroughJump() throws Exception {
        openHome();
        // These parallel arrays are read by the same index: topics first, then events. Both open
        // the same events index page with a different type parameter.
        int[] entries = {R.id.slide_left_topic, R.id.slide_left_events};
        String[] types = {"type=topics", "type=events"};
        String[] kinds = {"topic", "event"};
        for (int i = 0; i < 2; i++) {
            openEntry(entries[i]);
            BaseWebFragment page = (BaseWebFragment) centre();
            assertTrue(i == 0 ? page instanceof TopicsFragment : page instanceof EventsFragment);
            WebView web = page.getWebView();
            String url = shadowOf(web).getLastLoadedUrl();
            // The URL is passed as the message so a failure shows what was actually loaded.
            assertTrue(url, url.startsWith(UrlConstants.SERVER_HOST + "/api/jump?m=fragment&to=%2Fm%2Ftaurus_events%2Findex.html"));
            assertTrue(url, url.contains(types[i]));
            String index = loadPage(web);
            assertEquals("活动与专题", title(page));

            follow(web, links(index, "taurus://page_jump?page=" + kinds[i]).get(0));
            assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(UrlConstants.SERVER_HOST + "/m/taurus_events/"));
            String detail = loadPage(web);
            follow(web, links(detail, "taurus://view_item").get(0));
            Intent itemPage = shadowOf(home).getNextStartedActivity();
            assertEquals(ItemWebActivity.class.getName(), itemPage.getComponent().getClassName());
            // The started item page must carry an int extra of 6 for topics and 7 for events. The
            // default of -1 would mean the extra is missing.
            assertEquals(i == 0 ? 6 : 7, itemPage.getIntExtra("参数名_查看商品入口代码", -1));
        }
        screenshot(home, "menu-03-events");
    }

    @Test
    public void appRecommendListsAppsAndDownloadsGoToTheSystem() throws Exception {
        openHome();
        openEntry(R.id.slide_left_app_recommend);
        AppRecommendFragment page = (AppRecommendFragment) centre();
        assertEquals(colour(R.color.slide_left_text_selected_color), textColor(R.id.slide_left_app_recommend));
        WebView web = page.getWebView();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(
                UrlConstants.SERVER_HOST + "/api/jump?m=fragment&to=%2Fm%2Fapp_recommend.html"));
        String html = loadPage(web);
        assertEquals("应用推荐", title(page));
        assertTrue(html.contains("每日穿搭"));

        // The first download link in the page is a path, so the server host is put in front to
        // build the full URL.
        String apk = UrlConstants.SERVER_HOST + links(html, "/download/").get(0);
        // The download listener the page registered is called directly, with the package MIME type
        // and a length of 0. The app must hand the same URL to the system as a view intent,
        // started from the application context.
        shadowOf(web).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 0);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(apk, view.getDataString());
        screenshot(home, "menu-04-app-recommend");
    }
}
