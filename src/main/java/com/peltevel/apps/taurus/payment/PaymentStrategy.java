/*
 * Picks the Payment subclass that matches the number of types offered (1, 2 or 3) and builds its
 * UI.
 */
package com.peltevel.apps.taurus.payment;

import android.content.Context;
import android.view.ViewGroup;

public class PaymentStrategy {
    /**
     * Any other length, including an empty array, adds nothing to the layout. Element order
     * decides which option is shown first and preselected.
     */
    public static void execute(Context ctx, ViewGroup mPaymentLayout, int[] payTypes, PayTypeCallBack payTypeCallBack) {
        Payment payment;
        switch (payTypes.length) {
            case 1:
                payment = new OnePayment(ctx, mPaymentLayout, payTypes, payTypeCallBack);
                payment.setUI();
                break;
            case 2:
                payment = new TwoPayments(ctx, mPaymentLayout, payTypes, payTypeCallBack);
                payment.setUI();
                break;
            case 3:
                payment = new ThreePayments(ctx, mPaymentLayout, payTypes, payTypeCallBack);
                payment.setUI();
                break;
        }

    }
}
