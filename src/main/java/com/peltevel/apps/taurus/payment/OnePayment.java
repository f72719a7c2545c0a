/*
 * Shows a single payment option. It inflates the one-method layout into the container and fills
 * its two texts through setPayTextName, which also reports that type to the callback.
 */
package com.peltevel.apps.taurus.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltevel.apps.taurus.R;

public class OnePayment extends Payment {


    public OnePayment(Context ctx, ViewGroup mPaymentLayout, int[] payTypes, PayTypeCallBack payTypeCallBack) {
        super(ctx, mPaymentLayout, payTypes, payTypeCallBack);
    }

    /**
     * inflate with a root attaches the layout to mPaymentLayout, so the lookups search the
     * container; only payTypes[0] is read.
     */
    @Override
    void setUI() {
        View view = LayoutInflater.from(ctx).inflate(R.layout.payment_one_method, mPaymentLayout);
        TextView payText1 = (TextView) view.findViewById(R.id.one_pay_method_text1);
        TextView payText2 = (TextView) view.findViewById(R.id.one_pay_method_text2);

        setPayTextName(payTypes[0], payText1, payText2);
    }
}
