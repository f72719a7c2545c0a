/*
 * Runs the coupon flow against the test server. A logged-in user with a saved address opens the
 * order for item 20001 and taps the coupon text, which starts the web view activity on the coupon
 * page for the order's iid. The test fetches that page, picks the good_coupon link for c20 and
 * hands it to HandleInfoWebViewClient as the web view would. It then checks that the price on the
 * order page, the checkOrder request and the confirm dialog all carry the coupon.
 */
package com.peltevel.apps.taurus.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.peltevel.apps.taurus.config.UrlConstants;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.ConfirmOrderActivity;
import com.peltevel.apps.taurus.component.activity.ShowWebViewActivity;
import com.peltevel.apps.taurus.web.HandleInfoWebViewClient;

/** The coupon page's good_coupon link sets the coupon and the new price of the order. */
public class CouponTest extends OrdersTestBase {

    @Test
    public void couponFromTheCouponPageLowersTheOrder() throws Exception {
        // The nick is appended to the platform user id, so this test logs in as an account of its
        // own and sees only its own orders and addresses.
        login("coupon");
        // The address is saved before the order opens, so the order page is looked up under
        // receive_address; the checks test, which saves none, looks under write_receive_address
        // instead.
        addAddress("孙七", "杭州市西湖区四号", "13500135000");
        ConfirmOrderActivity order = openOrder("20001");
        final View page = order.findViewById(R.id.receive_address);
        // The order data arrives asynchronously, so the test waits up to 10 s for the coupon text
        // before reading the price.
        assertTrue(waitFor(() -> shown(page.findViewById(R.id.coupon_text)), 10000));
        assertEquals("￥199", text(page, R.id.price));

        page.findViewById(R.id.coupon_text).performClick();
        // getNextStartedActivity pops the intent that the tap started, so it can be inspected only
        // once.
        Intent web = shadowOf(order).getNextStartedActivity();
        assertEquals(ShowWebViewActivity.class.getName(), web.getComponent().getClassName());
        // 11 is the entry code carried by the extra, and the same code is given to the web client
        // below.
        assertEquals(11, web.getIntExtra("参数名_查看网页入口代码", 0));
        String url = web.getStringExtra("显示Webview页面的url");
        // Captures the iid value that follows ?, # or & up to the next &; for
        // "...order_coupon.html?iid=abc&x=1" the group is "abc".
        Matcher iid = Pattern.compile("[?#&]iid=([^&]*)").matcher(url);
        assertTrue(url, url.contains("/m/taurus/order_coupon.html") && iid.find());

        // The coupon page as its web view shows it; the user taps the coupon of 20 off 150.
        String coupon = null;
        // Of all the good_coupon links on the page, the last one with cids=c20 wins; if none
        // matches, coupon stays null.
        for (String link : links(fetch(UrlConstants.SERVER_HOST + "/m/taurus/order_coupon.html?iid=" + iid.group(1)), "taurus://good_coupon")) {
            if (link.contains("cids=c20")) coupon = link;
        }
        // A bare FragmentActivity plays the coupon page so that the test can see whether handling
        // the link finishes it.
        FragmentActivity couponPage = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new HandleInfoWebViewClient(null, couponPage, null, null, 11, null, null)
                .shouldOverrideUrlLoading(new WebView(couponPage), coupon);
        assertTrue(couponPage.isFinishing());
        // Gives the coupon result time to reach the order page before its price is read.
        runFor(200);
        // 199 minus the 20 off gives 179.
        assertEquals("￥179", text(page, R.id.price));
        assertEquals(order.getString(R.string.have_discount, 20), text(page, R.id.oPrice));
        assertEquals(order.getString(R.string.have_used, "c20"), text(page, R.id.coupon_text));
        screenshot(order, "orders-06-coupon");

        page.findViewById(R.id.confirm_order_btn).performClick();
        assertTrue(waitFor(() -> dialog() != null, 10000));
        // The coupon has to reach the server as well: the newest checkOrder request must name c20.
        assertTrue(log("cmd=checkOrder").contains("coupons=c20"));
        Dialog dialog = dialog();
        assertEquals("￥179", text(dialog.getWindow().getDecorView(), R.id.brand_price));
    }
}
