/*
 * Tests the order list, OrdersQueryFragment, inside a minimal home page host. Orders are placed
 * directly through ServerHelper.checkOrder before the list loads. The list pages on scroll, shows
 * each order's state, pays through Alipay and opens the item of a tapped row. The PaidAliPay
 * shadow, switched by its paid flag inside try/finally, decides whether a payment succeeds.
 * Further tests cover an order paid from the confirm dialog, which shows as paid before the server
 * knows, and the footer shown when there are no orders.
 */
package com.peltevel.apps.taurus.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.Test;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.ConfirmOrderActivity;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.activity.ItemWebActivity;
import com.peltevel.apps.taurus.component.activity.fragment.OrdersQueryFragment;
import com.peltevel.apps.taurus.entity.Address;
import com.peltevel.apps.taurus.http.ServerHelper;

/** The order list pages through the server's orders, pays and opens items. */
@Config(shadows = PaidAliPay.class, instrumentedPackages = "com.alipay.android.app.sdk")
public class OrdersQueryTest extends OrdersTestBase {

    /** The home page as far as the order list needs it: OrdersQueryFragment in its content. */
    public static class OrdersHost extends HomePageActivity {
        /**
         * Replaces the home page's layout with a bare frame that holds the fragment; the existing
         * resource id receive_address is reused as the container id.
         */
        @Override
        protected void onInitView(Bundle savedInstanceState) {
            FrameLayout content = new FrameLayout(this);
            content.setId(R.id.receive_address);
            setContentView(content);
            getSupportFragmentManager().beginTransaction().replace(R.id.receive_address, new OrdersQueryFragment()).commit();
        }

        /**
         * Drops every message that the home page's service hands it.
         */
        @Override
        protected void handServiceMessage(Message msg) {
        }
    }

    /**
     * Places an order on the server with a fixed address; the assertion stops the test at setup if
     * the server refuses.
     */
    private static void order(String itemId, String payType, String coupons) {
        Address a = new Address();
        a.receiver = "周八";
        a.address = "南京市鼓楼区五号";
        a.phone1 = "13300133000";
        assertTrue(ServerHelper.checkOrder(new String[]{itemId}, a, payType, coupons).is_success);
    }

    /**
     * Turns an order's position, headers not counted, into a child index by adding the header
     * count and taking away the first visible position. With one header and the first visible
     * position at 0, position 1 is child 2.
     */
    private static View row(ListView list, int position) {
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    @Test
    public void listPagesThroughOrdersPaysAndOpensTheItem() throws Exception {
        login("list");
        // Six orders are placed: four of 20006 paid on delivery (type 1), one of 20005 by Alipay
        // (type 2), and 20002 on delivery with coupon c5. The rows checked below show that the
        // list runs newest first.
        for (int i = 0; i < 4; i++) order("20006", "1", null);
        order("20005", "2", null);
        order("20002", "1", "c5");
        HomePageActivity home = Robolectric.buildActivity(OrdersHost.class).setup().get();
        final ListView list = (ListView) home.findViewById(R.id.orders_list);
        // The first page holds five orders, counted as the adapter count minus headers and
        // footers.
        assertTrue(waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 5, 10000));
        // The first load asks for page 0, so page 1 must not have been requested yet.
        assertNull(log("cmd=listOrders&page=1"));
        // The user scrolls to the end of the list: the next page is loaded.
        list.setSelection(list.getAdapter().getCount() - 1);
        assertTrue(waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 6, 10000));
        // A second scroll to the end after all six orders have loaded must not ask for page 2.
        list.setSelection(list.getAdapter().getCount() - 1);
        runFor(500);
        assertNotNull(log("cmd=listOrders&page=1"));
        assertNull(log("cmd=listOrders&page=2"));
        // the rows scrolled to, drawn in the views of the rows above, show no discount of theirs
        for (int i = list.getFirstVisiblePosition(); i <= list.getLastVisiblePosition() - list.getFooterViewsCount(); i++) {
            assertFalse(shown(list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.order_goodsOprice)));
        }
        // The footer is gone once the last page has been loaded.
        assertEquals(0, list.getFooterViewsCount());
        list.setSelection(0);
        runFor(200);
        screenshot(home, "orders-07-list");

        // Row 0 is the newest order (20002 with c5, paid on delivery) and row 1 is the Alipay
        // order of 20005.
        View cod = row(list, 0), alipay = row(list, 1);
        assertEquals("已优惠5元", text(cod, R.id.order_goodsOprice));
        assertEquals("审核中", text(cod, R.id.order_state));
        assertEquals(home.getString(R.string.order_status_text1), text(cod, R.id.pay_text));
        assertEquals("未支付", text(alipay, R.id.order_state));
        assertTrue(shown(alipay.findViewById(R.id.go_alipay_layout)));
        assertEquals(home.getString(R.string.order_status_text3), text(alipay, R.id.text_go_alipay));

        // The paid flag is not set yet, so the shadow passes the call to the real pay, the payment
        // fails and the state stays unpaid.
        alipay.findViewById(R.id.btn_go_alipay).performClick();
        assertTrue(waitFor(() -> home.getString(R.string.pay_fail).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNotNull(log("/api/appTaurusAlipay?cmd=signParam"));
        assertEquals("未支付", text(row(list, 1), R.id.order_state));
        // The flag is reset in finally so that later tests get the unpaid answer again.
        PaidAliPay.paid = true;
        try {
            row(list, 1).findViewById(R.id.btn_go_alipay).performClick();
            assertTrue(waitFor(() -> home.getString(R.string.pay_success).equals(ShadowToast.getTextOfLatestToast()), 10000));
        } finally {
            PaidAliPay.paid = false;
        }
        runFor(200);
        // The state text of the row changes after the successful payment; the pay button layout is
        // hidden as well.
        assertEquals("已支付", text(row(list, 1), R.id.order_state));
        assertFalse(shown(row(list, 1).findViewById(R.id.go_alipay_layout)));

        // a tap on the header with the service phone opens nothing
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(shadowOf(home).getNextStartedActivity());
        // The first order row sits at the position equal to the header count, and tapping it opens
        // ItemWebActivity for 20002 with entry code 4.
        list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
        Intent item = shadowOf(home).getNextStartedActivity();
        assertEquals(ItemWebActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("20002", item.getStringExtra("参数名_商品id"));
        assertEquals(4, item.getIntExtra("参数名_查看商品入口代码", 0));
    }

    /**
     * Pays from the confirm dialog with the flag set. The activity finishes, shows the success
     * toast and sends the check.order broadcast as its last broadcast. A fresh list then shows the
     * order as paid together with order_status_text2.
     */
    @Test
    public void orderPaidByAlipayShowsPaidInTheListBeforeTheServerKnows() throws Exception {
        login("paid");
        addAddress("钱一", "苏州市姑苏区八号", "13100131000");
        ConfirmOrderActivity order = openOrder("20005");
        final View page = order.findViewById(R.id.receive_address);
        assertTrue(waitFor(() -> shown(page.findViewById(R.id.confirm_order_btn)), 10000));
        page.findViewById(R.id.confirm_order_btn).performClick();
        assertTrue(waitFor(() -> dialog() != null, 10000));
        PaidAliPay.paid = true;
        try {
            dialog().findViewById(R.id.btn_go).performClick();
            assertTrue(waitFor(() -> order.isFinishing(), 10000));
        } finally {
            PaidAliPay.paid = false;
        }
        assertEquals(order.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.peltevel.apps.taurus.check.order.action", sent.get(sent.size() - 1).getAction());

        HomePageActivity home = Robolectric.buildActivity(OrdersHost.class).setup().get();
        final ListView list = (ListView) home.findViewById(R.id.orders_list);
        // Only the one order just paid is in the list.
        assertTrue(waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1, 10000));
        runFor(200);
        assertEquals("已支付", text(row(list, 0), R.id.order_state));
        assertEquals(home.getString(R.string.order_status_text2), text(row(list, 0), R.id.pay_text));
    }

    /**
     * With no orders, the list is still shown once the page 0 request is logged, and its single
     * footer holds no_orders_text; child 0 is the header, so the footer text is child 1.
     */
    @Test
    public void noOrdersShowsTheEmptyList() throws Exception {
        login("none");
        HomePageActivity home = Robolectric.buildActivity(OrdersHost.class).setup().get();
        assertTrue(waitFor(() -> log("cmd=listOrders&page=0") != null, 10000));
        runFor(500);
        assertTrue(shown(home.findViewById(R.id.orders_list)));
        ListView list = (ListView) home.findViewById(R.id.orders_list);
        assertEquals(1, list.getFooterViewsCount());
        assertEquals(home.getString(R.string.no_orders_text), ((android.widget.TextView) list.getChildAt(1)).getText().toString());
        screenshot(home, "orders-08-no-orders");
    }
}
