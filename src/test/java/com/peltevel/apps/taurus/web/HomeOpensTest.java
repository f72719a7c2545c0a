package com.peltevel.apps.taurus.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.util.LinkedHashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.peltevel.apps.http.HttpUtil;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.ItemWebActivity;
import com.peltevel.apps.taurus.component.activity.ShowWebViewActivity;
import com.peltevel.apps.taurus.view.ProductsLayout;

/** J6: a recommended product opens the item page, a home banner the web page. */
public class HomeOpensTest extends WebTestBase {

    @Test
    public void productTileOpensItemPage() throws Exception {
        Activity home = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        new ProductsLayout(home).jumpToItemWebActivity("20002", 2);
        ItemWebActivity item = startNext(home, ItemWebActivity.class);
        WebView web = item.findViewById(R.id.item_webview);
        assertTrue(loadedUrl(web), loadedUrl(web).startsWith("http://app.vendorshop.example/api/appDailyAttire/pages/item/20002?ts="));
        loadPage(web);
        assertEquals("墨绿色直筒长裤", WebPagesTest.title(item));
    }

    /** The address that RecmLayout builds for a brand banner, with entry code 13. */
    @Test
    public void brandBannerOpensWebPage() throws Exception {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("m", "fragment");
        params.put("to", "/api/appDailyAttire/pages/brand/9");
        String url = HttpUtil.generateUrl(null, "http://app.vendorshop.example/api/jump", HttpUtil.addDefaultFragmentParams(params), null, false, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowWebViewActivity.class);
        intent.putExtra("显示Webview页面的url", url);
        intent.putExtra("参数名_查看网页入口代码", 13);
        ShowWebViewActivity web = Robolectric.buildActivity(ShowWebViewActivity.class, intent).setup().get();
        WebView view = web.findViewById(R.id.webview);
        assertEquals(url, loadedUrl(view));
        String page = loadPage(view);
        assertTrue(page.contains("复古小店"));
        assertEquals("城南旧衣", WebPagesTest.title(web));
    }
}
