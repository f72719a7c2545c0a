/*
 * Walks the order confirmation page opened for an item, with a fresh login in each test. It covers
 * writing or choosing an address, choosing a payment, and the dialog shown once the order is
 * placed. Each test reads the checkOrder request from the log for its payType: 1 with the default
 * payment, 2 and 3 with the two online payments. Those two tests also look for their sign request.
 * The dialog's button then finishes the page or leads to the payment step.
 */
package com.peltevel.apps.taurus.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.ConfirmOrderActivity;

/** Confirming an order from the item page. */
public class ConfirmOrderTest extends OrdersTestBase {

    @Test
    public void firstOrderWritesAddressAndPaysCashOnDelivery() throws Exception {
        login("first");
        ConfirmOrderActivity order = openOrder("20001");
        final View root = order.findViewById(R.id.write_receive_address);
        // With no saved address the page shows the form for writing one, and the test waits up to
        // 10 s for it.
        assertTrue(waitFor(() -> shown(root.findViewById(R.id.receive_person)), 10000));
        screenshot(order, "orders-01-write-address");
        View confirm = root.findViewById(R.id.confirm_order_btn);
        assertFalse(confirm.isEnabled());
        type(root, R.id.receive_person, "张三");
        type(root, R.id.receive_address, "北京市朝阳区一号");
        // A name and an address are not enough: only the phone number, the third field, enables
        // the confirm button.
        assertFalse(confirm.isEnabled());
        type(root, R.id.receive_tel, "13800138000");
        assertTrue(confirm.isEnabled());

        confirm.performClick();
        assertTrue(waitFor(() -> dialog() != null, 10000));
        Dialog dialog = dialog();
        String line = log("cmd=checkOrder");
        assertTrue(line, line.contains("payType=1") && line.contains("ids=20001"));
        // The order number shown in the dialog starts with T.
        assertTrue(text(dialog.findViewById(android.R.id.content), R.id.order_number).startsWith("T"));
        shot(dialog, "orders-02-ordered");
        assertEquals(order.getString(R.string.go_shopping), text(dialog.getWindow().getDecorView(), R.id.btn_go));
        dialog.findViewById(R.id.btn_go).performClick();
        // The go-shopping button closes the order page.
        assertTrue(order.isFinishing());
    }

    @Test
    public void chosenAddressOrderWithAlipayShowsThePayFailure() throws Exception {
        login("alipay");
        addAddress("李四", "上海市静安区一号", "13900139000");
        addAddress("王五", "广州市天河区二号", "13700137000");
        ConfirmOrderActivity order = openOrder("20005");
        final View page = order.findViewById(R.id.receive_address);
        assertTrue(waitFor(() -> shown(page.findViewById(R.id.receiver_name)), 10000));
        // Of the two saved addresses, the one added last is shown first.
        assertEquals("王五", text(page, R.id.receiver_name));
        screenshot(order, "orders-03-confirm-address");

        page.findViewById(R.id.into_choose_address).performClick();
        runFor(200);
        ListView list = (ListView) order.findViewById(R.id.addresses_list);
        assertEquals(2, list.getAdapter().getCount());
        screenshot(order, "orders-04-choose-address");
        // Row 0 is the address added first. Confirming the choice puts it on the page and hides
        // the list.
        shadowOf(list).performItemClick(0);
        order.findViewById(R.id.confirm_btn).performClick();
        runFor(200);
        assertEquals("李四", text(page, R.id.receiver_name));
        assertFalse(shown(order.findViewById(R.id.addresses_list)));

        page.findViewById(R.id.confirm_order_btn).performClick();
        assertTrue(waitFor(() -> dialog() != null, 10000));
        String line = log("cmd=checkOrder");
        // The chosen receiver is sent percent-encoded in the request.
        assertTrue(line, line.contains("payType=2") && line.contains("receiver=%E6%9D%8E%E5%9B%9B"));
        assertNotNull(log("/api/appTaurusAlipay?cmd=signParam"));
        Dialog dialog = dialog();
        assertEquals(order.getString(R.string.go_pay), text(dialog.getWindow().getDecorView(), R.id.btn_go));
        shot(dialog, "orders-05-ordered-alipay");

        dialog.findViewById(R.id.btn_go).performClick();
        assertTrue(waitFor(() -> order.isFinishing(), 10000));
        // Tapping go-pay finishes the page within 10 s and leaves the pay failure toast as the
        // latest one.
        assertEquals(order.getString(R.string.pay_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatOrderAsksToInstallWechat() throws Exception {
        login("wechat");
        addAddress("赵六", "深圳市南山区三号", "13600136000");
        ConfirmOrderActivity order = openOrder("20005");
        final View page = order.findViewById(R.id.receive_address);
        assertTrue(waitFor(() -> shown(page.findViewById(R.id.receiver_name)), 10000));
        // Tapping the row, not the radio button itself, checks the WeChat radio and clears the
        // other one.
        page.findViewById(R.id.pay_wechat_layout).performClick();
        assertTrue(((RadioButton) page.findViewById(R.id.radio_pay_wechat)).isChecked());
        assertFalse(((RadioButton) page.findViewById(R.id.radio_pay_cod)).isChecked());

        page.findViewById(R.id.confirm_order_btn).performClick();
        assertTrue(waitFor(() -> dialog() != null, 10000));
        assertTrue(log("cmd=checkOrder").contains("payType=3"));
        assertNotNull(log("/api/wxpay?cmd=signParam"));
        dialog().findViewById(R.id.btn_go).performClick();
        runFor(200);
        // Going on to pay ends in an alert asking to install WeChat, whose message must match
        // install_msg_weixin.
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals(order.getString(R.string.install_msg_weixin), shadowOf(ask).getMessage().toString());
    }
}
