/*
 * Checks the rules that ordering and paying rest on. The ItemPayType bit mask gives the pay types,
 * and PaymentStrategy builds rows from them and reports the chosen type through a callback. The
 * Alipay Result parses the status code, the memo and the sign check. UserIdDataHelper keeps a
 * local paid status until the server's list agrees with it.
 */
package com.peltevel.apps.taurus.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.peltevel.apps.pay.alipay.Result;
import com.peltevel.apps.taurus.R;
import com.peltevel.apps.taurus.entity.ItemPayType;
import com.peltevel.apps.taurus.entity.Order;
import com.peltevel.apps.taurus.payment.PaymentStrategy;
import com.peltevel.apps.taurus.util.UserIdDataHelper;

/** The rules that ordering and paying rest on. */
public class PayRulesTest extends OrdersTestBase {

    @Test
    public void payTypeBitsGiveTheRadioRows() {
        Context ctx = RuntimeEnvironment.getApplication();
        // bits -> pay types, first reported choice, texts of the rows
        Object[][] cases = {
                {1, new int[]{1}, 1, new String[]{ctx.getString(R.string.pay_only_cod)}},
                {2, new int[]{2}, 2, new String[]{ctx.getString(R.string.pay_only_alipay)}},
                {5, new int[]{1, 4}, 1, new String[]{ctx.getString(R.string.pay_only_cod), ctx.getString(R.string.pay_only_wechat)}},
                {6, new int[]{2, 4}, 2, new String[]{ctx.getString(R.string.pay_only_alipay), ctx.getString(R.string.pay_only_wechat)}},
                {7, new int[]{1, 2, 4}, 1, new String[]{ctx.getString(R.string.pay_only_cod), ctx.getString(R.string.pay_only_alipay),
                        ctx.getString(R.string.pay_only_wechat)}},
        };
        // Unused in the loop; the rows are reached by their own ids.
        int[] rowTexts = {R.id.pay_cod, R.id.pay_alipay, R.id.pay_wechat};
        for (Object[] c : cases) {
            // The mask's set bits become the types in ascending order: 5 is 1+4, which gives {1,
            // 4}, and 7 gives {1, 2, 4}.
            int[] types = new ItemPayType((Integer) c[0]).payTypes;
            assertEquals(java.util.Arrays.toString((int[]) c[1]), java.util.Arrays.toString(types));
            RelativeLayout layout = new RelativeLayout(ctx);
            final List<Integer> reported = new ArrayList<>();
            // execute fills the layout with rows and reports through the callback, so the last
            // reported value is the type chosen at first.
            PaymentStrategy.execute(ctx, layout, types, reported::add);
            assertEquals(c[2], reported.get(reported.size() - 1));
            String[] texts = (String[]) c[3];
            // A single type gets a plain text line and no radio buttons.
            if (texts.length == 1) {
                assertEquals(texts[0], text(layout, R.id.one_pay_method_text1));
                assertNull(layout.findViewById(R.id.radio_pay_cod));
                continue;
            }
            // With two types the rows reuse the cod and wechat views: for mask 6 the Alipay text
            // goes into pay_cod and the WeChat text into pay_wechat, and the first radio starts
            // checked.
            assertTrue(((RadioButton) layout.findViewById(R.id.radio_pay_cod)).isChecked());
            assertEquals(texts[0], text(layout, R.id.pay_cod));
            if (texts.length == 2) {
                assertEquals(texts[1], text(layout, R.id.pay_wechat));
                layout.findViewById(R.id.pay_wechat_layout).performClick();
                // Tapping the second row reports the second type, which is 4 for both two-type
                // masks.
                assertEquals(types[1], (int) reported.get(reported.size() - 1));
            } else {
                assertEquals(texts[1], text(layout, R.id.pay_alipay));
                assertEquals(texts[2], text(layout, R.id.pay_wechat));
                // With three types, tapping the Alipay row reports 2 and moves the check from cod
                // to Alipay.
                layout.findViewById(R.id.pay_alipay_layout).performClick();
                assertEquals(2, (int) reported.get(reported.size() - 1));
                assertTrue(((RadioButton) layout.findViewById(R.id.radio_pay_alipay)).isChecked());
                assertFalse(((RadioButton) layout.findViewById(R.id.radio_pay_cod)).isChecked());
            }
        }
        // A mask of 0 gives no pay types at all.
        assertEquals(0, new ItemPayType(0).payTypes.length);
    }

    @Test
    public void alipayResultStatusIsParsed() {
        // This is the answer PaidAliPay gives: status 9000 with an empty sign, so parsing succeeds
        // while the sign check fails.
        Result paid = new Result("resultStatus={9000};memo={};result={success=\"true\"&sign_type=\"\"&sign=\"\"}");
        paid.parseResult();
        assertEquals("9000", paid.getResultStatusCode());
        assertFalse(paid.isSignOk());

        Result cancelled = new Result("resultStatus={6001};memo={用户中途取消};result={}");
        cancelled.parseResult();
        assertEquals("6001", cancelled.getResultStatusCode());
        assertEquals("用户中途取消", cancelled.getMemoValue());
        assertEquals("支付失败", cancelled.getResultStatus("6001"));

        Result unknown = new Result("resultStatus={1234};memo={x};result={}");
        // The status code is read here without parseResult having been called.
        assertEquals("1234", unknown.getResultStatusCode());
        assertEquals("出错了，请重新支付", unknown.getResultStatus(""));
    }

    @Test
    public void localPaidStatusHoldsUntilTheServerAgrees() throws Exception {
        // getOrderStatus(oid, serverStatus) returns the server's status unless the order has been
        // marked paid locally; updateOrderStatus(oid) marks it, so 6 turns into 7.
        assertEquals(6, UserIdDataHelper.getOrderStatus("T1", 6));
        UserIdDataHelper.updateOrderStatus("T1");
        assertEquals(7, UserIdDataHelper.getOrderStatus("T1", 6));

        final Order order = new Order();
        order.oid = "T1";
        order.status = 6;
        // A server list that still reports 6 leaves the local mark in place, and after 300 ms the
        // status is still 7.
        UserIdDataHelper.updateOrderStatus(new Order[]{order});
        runFor(300);
        assertEquals(7, UserIdDataHelper.getOrderStatus("T1", 6));

        order.status = 7;
        UserIdDataHelper.updateOrderStatus(new Order[]{order});
        // Once the server reports 7 the mark is cleared, so the status given by the caller (6)
        // comes back; waitFor is used because the clearing may finish later.
        assertTrue(waitFor(() -> UserIdDataHelper.getOrderStatus("T1", 6) == 6, 5000));
    }
}
