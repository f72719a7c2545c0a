/*
 * Tests the order form's checks against the test server. In the first test a user with no saved
 * address fills the form, and confirm stays disabled while the address holds only spaces. Two
 * wrong phone pairs each raise a dialog that is closed with i_know and send no request. A landline
 * number then goes through, and its checkOrder request is logged. In the second test the server's
 * stock for item 20003 is set to zero between opening and confirming, and the out-of-stock toast
 * is expected.
 */
package com.peltevel.apps.taurus.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.component.activity.ConfirmOrderActivity;

/** The checks of the order form: required fields, the phone rule and an item gone out of stock. */
public class OrderChecksTest extends OrdersTestBase {

    @Test
    public void confirmNeedsReceiverAddressAndPhoneAndPhonesStartingWith1HaveElevenDigits() throws Exception {
        login("checks");
        ConfirmOrderActivity order = openOrder("20006");
        final View form = order.findViewById(R.id.write_receive_address);
        assertTrue(waitFor(() -> shown(form.findViewById(R.id.receive_person)), 10000));
        View confirm = form.findViewById(R.id.confirm_order_btn);
        type(form, R.id.receive_person, "吴九");
        // An address of spaces alone counts as empty, so confirm stays disabled even though the
        // other fields are filled.
        type(form, R.id.receive_address, "   ");
        type(form, R.id.receive_tel, "13800138000");
        assertFalse(confirm.isEnabled());
        type(form, R.id.receive_address, "成都市武侯区六号");
        assertTrue(confirm.isEnabled());

        // Each pair is {main phone, other phone}. The first main number starts with 1 but has 7
        // digits. In the second pair the main number is valid and the other is the four digits
        // "1390", so the rule is applied to both numbers.
        String[][] wrong = {{"1381234", ""}, {"13800138000", "1390"}};
        for (String[] phones : wrong) {
            type(form, R.id.receive_tel, phones[0]);
            type(form, R.id.receive_other_tel, phones[1]);
            confirm.performClick();
            Dialog check = dialog();
            assertTrue(check != null && check.findViewById(R.id.i_know) != null);
            check.findViewById(R.id.i_know).performClick();
            // dialog() checks isShowing, so it gives null once i_know has closed the check dialog.
            assertNull(dialog());
            assertTrue(confirm.isEnabled());
        }
        // After 300 ms there is still no checkOrder in the request log, which shows that the wrong
        // numbers were stopped before any request was sent.
        runFor(300);
        assertNull(log("cmd=checkOrder"));

        // A number that does not start with 1 (a landline) passes the rule.
        type(form, R.id.receive_tel, "02887654321");
        // Clears the other phone left over from the last wrong pair, so that only the landline is
        // judged.
        type(form, R.id.receive_other_tel, "");
        confirm.performClick();
        // A dialog holding order_number appears only once the server has accepted the order.
        assertTrue(waitFor(() -> dialog() != null && dialog().findViewById(R.id.order_number) != null, 10000));
        assertTrue(log("cmd=checkOrder").contains("phone1=02887654321"));
    }

    @Test
    public void itemSoldOutBeforeConfirmingShowsOutOfStock() throws Exception {
        login("soldout");
        addAddress("郑十", "武汉市江汉区七号", "13200132000");
        ConfirmOrderActivity order = openOrder("20003");
        final View page = order.findViewById(R.id.receive_address);
        assertTrue(waitFor(() -> shown(page.findViewById(R.id.confirm_order_btn)), 10000));
        // The server is shared by all tests, so the old stock is kept and restored in finally even
        // when the toast assertion fails.
        int before = server.store.stock.get("20003");
        server.store.stock.put("20003", 0);
        try {
            page.findViewById(R.id.confirm_order_btn).performClick();
            assertTrue(waitFor(() -> order.getString(R.string.out_of_stock_).equals(ShadowToast.getTextOfLatestToast()), 10000));
        } finally {
            server.store.stock.put("20003", before);
        }
        assertNull(dialog());
        // After the stock failure, no dialog remains and confirm is enabled again, so the user can
        // retry.
        assertTrue(page.findViewById(R.id.confirm_order_btn).isEnabled());
    }
}
