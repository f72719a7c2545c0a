package com.peltevel.apps.taurus.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.ItemWebActivity;
import com.peltevel.apps.taurus.component.activity.ShowGestureViewActivity;
import com.peltevel.apps.taurus.component.activity.ShowWebViewActivity;
import com.peltevel.apps.taurus.config.UrlConstants;

/** Web pages and the taurus:// links in them, as the app's WebViewClient handles them. */
public class WebPagesTest extends WebTestBase {

    static final String HOST = "http://app.vendorshop.example";

    static ItemWebActivity openItem(String id) throws Exception {
        // Uses entry code 1, the same code as a home tile.
        ItemWebActivity item = Robolectric.buildActivity(ItemWebActivity.class, ItemPageTest.itemIntent(id, 1)).setup().get();
        return item;
    }

    /** The extras that the about page passes for business cooperation (entry code 8). */
    static ShowWebViewActivity openWeb(String url, String title, int entry) {
        // Only the title extra is optional. Without it, the page info supplies the title, as on
        // the business page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowWebViewActivity.class);
        intent.putExtra("显示Webview页面的url", url);
        if (title != null) intent.putExtra("显示Webview页面的title", title);
        intent.putExtra("参数名_查看网页入口代码", entry);
        return Robolectric.buildActivity(ShowWebViewActivity.class, intent).setup().get();
    }

    static String title(android.app.Activity a) {
        // Reads the title bar text that page info or the title extra set.
        return ((TextView) a.findViewById(R.id.title_name)).getText().toString();
    }

    @Test
    public void brandLinkLoadsInPageAndItsItemsOpenWithBrandEntry() throws Exception {
        ItemWebActivity item = openItem("20001");
        WebView web = item.findViewById(R.id.item_webview);
        String page = loadPage(web);

        // tap returns true when the client handles the link itself rather than letting the WebView
        // load it.
        assertTrue(tap(web, link(page, "taurus://page_jump?page=brand")));
        String brandUrl = loadedUrl(web);
        // The brand jump loads in the same WebView, with brand id 7 in the path and the item
        // page's source [1] in the fragment.
        assertTrue(brandUrl, brandUrl.startsWith(HOST + "/api/appDailyAttire/pages/brand/7?ts="));
        assertTrue(brandUrl, brandUrl.contains("#source=%5B1%5D&_mid="));
        String brand = loadPage(web);
        assertEquals("棉麻集", title(item));

        // the brand page's second item; its page info carried volumn 7, page 1
        assertTrue(tap(web, link(brand, "taurus://view_item?id=20002")));
        Intent next = shadowOf(item).getNextStartedActivity();
        assertEquals(ItemWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20002", next.getStringExtra("参数名_商品id"));
        // Entry code 5 marks an item opened from a brand page.
        assertEquals(5, next.getIntExtra("参数名_查看商品入口代码", -1));
        assertEquals("[5,\"brand\",\"7\",\"1\",\"棉麻集\"]", next.getStringExtra("不同页面进入单品详情页带的参数"));
        ItemWebActivity second = Robolectric.buildActivity(ItemWebActivity.class, next).setup().get();
        String url = loadedUrl((WebView) second.findViewById(R.id.item_webview));
        assertTrue(url, url.startsWith(HOST + "/api/appDailyAttire/pages/item/20002?ts="));
        // For entry code 5 the item URL carries no source parameter.
        assertFalse(url, url.contains("source="));

        // "more brands": a general page, its address double-encoded in the link
        assertTrue(tap(web, link(page, "taurus://page_jump?page=general")));
        // Double decoding turns %252F into a slash, and no ts, source or defaults are added.
        assertEquals(HOST + "/m/taurus/sugar_shop_index.html", loadedUrl(web));

        // back walks the web history (kept by the real WebView; recorded here) before leaving
        shadowOf(web).pushEntryToHistory(brandUrl);
        // Two history entries give the WebView somewhere to go back to.
        shadowOf(web).pushEntryToHistory(loadedUrl(web));
        item.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back with history goes back one page instead of finishing.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(item.isFinishing());
        // The title back button finishes the activity even with history present.
        item.findViewById(R.id.title_back).performClick();
        assertTrue(item.isFinishing());
    }

    @Test
    public void buyInfoOpensVendorPageWithoutShare() throws Exception {
        ItemWebActivity item = openItem("20001");
        WebView web = item.findViewById(R.id.item_webview);
        String page = loadPage(web);

        assertTrue(tap(web, link(page, "taurus://buy_info")));
        ShowWebViewActivity buy = startNext(item, ShowWebViewActivity.class);
        WebView buyWeb = buy.findViewById(R.id.webview);
        // The guide id g1 from the page goes into the shopping guide path.
        assertEquals(HOST + "/api/appDailyAttire/pages/shopping_guide/g1", loadedUrl(buyWeb));
        assertEquals("购买信息", title(buy));
        String guide = loadPage(buyWeb);
        assertTrue(guide.contains("尺码偏大"));
        // entry code 9 ignores the page info: title kept, no share
        assertEquals("购买信息", title(buy));
        assertEquals(View.GONE, buy.findViewById(R.id.btn_share).getVisibility());
        screenshot(buy, "web-02-buy-info");

        // a non-web address is not opened
        assertTrue(tap(web, "taurus://out_jump?id=20001&url=" + "market%3A%2F%2Fdetails"));
        // A market: address is refused and no activity starts, although the tap is still consumed.
        assertEquals(null, shadowOf(item).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void collectImageAndOtherLinks() throws Exception {
        ItemWebActivity item = openItem("20003");
        WebView web = item.findViewById(R.id.item_webview);
        String page = loadPage(web);

        assertTrue(tap(web, link(page, "taurus://collect_click?id=20003&collect=1")));
        // Collect then uncollect the same item, so the last unfav broadcast reflects the second
        // tap.
        assertTrue(tap(web, link(page, "taurus://collect_click?id=20003&collect=0")));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = null;
        for (Intent i : sent) if ("item.action.unfav".equals(i.getAction())) last = i;
        // The unfav broadcast carries a map from item id to its new state, 0 after the uncollect.
        assertEquals(0, (int) ((HashMap<String, Integer>) last.getSerializableExtra("return_key")).get("20003"));

        assertTrue(tap(web, link(page, "taurus://image_info?url=")));
        Intent view = shadowOf(item).getNextStartedActivity();
        assertEquals(ShowGestureViewActivity.class.getName(), view.getComponent().getClassName());
        // Both the large and the small image extras carry the same relative image path.
        assertEquals("/image/1103", view.getStringExtra("显示商品大图url"));
        assertEquals("/image/1103", view.getStringExtra("显示商品小图url"));

        // unknown taurus:// hosts are swallowed; plain links load in the page
        assertTrue(tap(web, "taurus://no_such_thing?id=1"));
        // false means the WebView loads the plain link itself.
        assertFalse(tap(web, HOST + "/m/app_recommend.html"));
        // Neither the unknown host nor the plain link started an activity.
        assertEquals(null, shadowOf(item).getNextStartedActivity());
    }

    @Test
    public void businessPageDials() throws Exception {
        // Entry code 8 with no title, as the about page opens business cooperation.
        ShowWebViewActivity coop = openWeb(UrlConstants.BUSINESS_COOP_URL, null, 8);
        WebView web = coop.findViewById(R.id.webview);
        String page = loadPage(web);
        assertEquals("商家合作", title(coop));

        assertTrue(tap(web, link(page, "tel:")));
        Intent dial = shadowOf(coop).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The tel: link becomes a dial intent whose data is the link unchanged.
        assertEquals(link(page, "tel:"), dial.getDataString());
    }
}
