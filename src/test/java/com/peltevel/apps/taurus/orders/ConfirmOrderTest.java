package com.peltevel.apps.taurus.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.ConfirmOrderActivity;

/** J28: confirming an order from the item page. */
public class ConfirmOrderTest extends OrdersTestBase {

    @Test
    public void firstOrderWritesAddressAndPaysCashOnDelivery() throws Exception {
        login("first");
        ConfirmOrderActivity order = openOrder("20001");
        final View root = order.findViewById(R.id.write_receive_address);
        assertTrue(waitFor(() -> shown(root.findViewById(R.id.receive_person)), 10000));
        screenshot(order, "orders-01-write-address");
        View confirm = root.findViewById(R.id.confirm_order_btn);
        assertFalse(confirm.isEnabled());
        type(root, R.id.receive_person, "张三");
        type(root, R.id.receive_address, "北京市朝阳区一号");
        assertFalse(confirm.isEnabled());
        type(root, R.id.receive_tel, "13800138000");
        assertTrue(confirm.isEnabled());

        confirm.performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String line = log("cmd=checkOrder");
        assertTrue(line, line.contains("payType=1") && line.contains("ids=20001"));
        assertTrue(text(dialog.findViewById(android.R.id.content), R.id.order_number).startsWith("T"));
        screenshot(order, "orders-02-ordered");
    }
}
