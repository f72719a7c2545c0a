/*
 * Drives the item web activity under Robolectric. The first test builds the launch intent that the
 * home tiles use and checks the URL the WebView was asked to load. It then feeds the fetched
 * page's page info back through the app's WebViewClient and inspects the title, the share button
 * and the share panel. The second test sends the order-login broadcast and expects the activity to
 * start order confirmation. Leaving through the title back button must then finish the activity
 * and broadcast an order update. Broadcasts and started activities are read back from the
 * application and activity shadows.
 */
package com.peltevel.apps.taurus.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.ConfirmOrderActivity;
import com.peltevel.apps.taurus.component.activity.ItemWebActivity;
import com.peltevel.apps.taurus.entity.OrderParameters;

/** The item page, its page info and its share button. */
public class ItemPageTest extends WebTestBase {

    /** The extras that the home product tiles pass (ProductsLayout.jumpToItemWebActivity). */
    static Intent itemIntent(String id, int entry) {
        // The keys are the app's own extra names. Other tests read the same keys back from started
        // intents with getStringExtra and getIntExtra, so the id stays a String and the entry code
        // an int.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemWebActivity.class);
        intent.putExtra("参数名_商品id", id);
        intent.putExtra("参数名_查看商品入口代码", entry);
        return intent;
    }

    @Test
    public void itemPageShowsTitleAndShares() throws Exception {
        ItemWebActivity activity = Robolectric.buildActivity(ItemWebActivity.class, itemIntent("20001", 1)).setup().get();
        WebView web = activity.findViewById(R.id.item_webview);
        String url = loadedUrl(web);
        // Entry code 1 appears in the fragment as source %5B1%5D, the encoded form of [1]. The ts
        // value changes per load, so only the text before and after it is checked.
        assertTrue(url, url.startsWith("http://app.vendorshop.example/api/appDailyAttire/pages/item/20001?ts="));
        assertTrue(url, url.contains("#source=%5B1%5D&_mid="));
        TextView share = activity.findViewById(R.id.btn_share);
        // Share is hidden until page info arrives, so it is checked before loadPage.
        assertEquals(View.GONE, share.getVisibility());

        // loadPage fetches the page and taps its get_page_info link, which sets the title and
        // reveals the share button.
        loadPage(web);
        assertEquals("米白色针织开衫", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());
        assertEquals(View.VISIBLE, share.getVisibility());
        screenshot(activity, "web-01-item");

        share.performClick();
        OnekeyShare shown = OnekeyShare.lastShown();
        assertEquals("米白色针织开衫", shown.getTitle());
        // The share text is the brand, a space, then the item title.
        assertEquals("棉麻集 米白色针织开衫", shown.getText());
        assertEquals("http://app.vendorshop.example/image/1101", shown.getImageUrl());
        // The shared URL is the item share path with the id, not the page URL that was loaded.
        assertEquals("http://app.vendorshop.example/api/taurusShareItem/20001", shown.getUrl());
    }

    /** A login started from an order click leads on to the order; back from an order's item updates the orders. */
    @Test
    public void orderLoginAndOrderEntry() throws Exception {
        ItemWebActivity activity = Robolectric.buildActivity(ItemWebActivity.class, itemIntent("20001", 4)).setup().get();
        OrderParameters op = new OrderParameters();
        op.itemId = "20001";
        // The login broadcast carries the order parameters. The activity must answer by starting
        // ConfirmOrderActivity with the same parameters.
        Intent login = new Intent("com.peltevel.apps.taurus.order.login.action");
        login.putExtra("login_with_parameters", op);
        RuntimeEnvironment.getApplication().sendBroadcast(login);
        // Idling the main looper delivers the broadcast before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20001", ((OrderParameters) next.getSerializableExtra("login_with_parameters")).itemId);

        activity.findViewById(R.id.title_back).performClick();
        assertTrue(activity.isFinishing());
        boolean updated = false;
        // Scans every broadcast sent so far, since the order update need not be the last one.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            updated |= "update.order.action".equals(i.getAction());
        }
        assertTrue(updated);
    }
}
