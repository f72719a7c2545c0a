/*
 * Shows two payment options as rows with radio buttons. Both rows are labelled through
 * setPayTextName, the first is preselected and reported, and tapping a row checks it, unchecks the
 * other and reports its code.
 */
package com.peltevel.apps.taurus.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevel.apps.taurus.R;

public class TwoPayments extends Payment {

    public TwoPayments(Context ctx, ViewGroup mPaymentLayout, int[] payTypes, PayTypeCallBack payTypeCallBack) {
        super(ctx, mPaymentLayout, payTypes, payTypeCallBack);
    }

    @Override
    void setUI() {
        View view = LayoutInflater.from(ctx).inflate(R.layout.payment_two_method, mPaymentLayout);
        RelativeLayout payCodLayout = (RelativeLayout) view.findViewById(R.id.pay_cod_layout);
        // The second option uses the pay_wechat row, radio and texts, whatever type payTypes[1]
        // holds; setPayTextName decides the text shown there.
        RelativeLayout payAlipayLayout = (RelativeLayout) view.findViewById(R.id.pay_wechat_layout);
        final RadioButton mOneRadio = (RadioButton) view.findViewById(R.id.radio_pay_cod);
        final RadioButton mTwoRadio = (RadioButton) view.findViewById(R.id.radio_pay_wechat);
        TextView payText11 = (TextView) view.findViewById(R.id.pay_cod);
        TextView payText12 = (TextView) view.findViewById(R.id.text_cod_msg);

        TextView payText21 = (TextView) view.findViewById(R.id.pay_wechat);
        TextView payText22 = (TextView) view.findViewById(R.id.text_wechat_msg);

        // Both calls fire the callback, first with the first code and then the second, so the call
        // below re-reports the first code to match the default selection.
        final int oneTypeCode  = setPayTextName(payTypes[0], payText11, payText12);
        final int twoTypeCode  =setPayTextName(payTypes[1], payText21, payText22);

        mOneRadio.setChecked(true);
        payTypeCallBack.handlePayType(oneTypeCode);

        // Selecting the first row unchecks the second by hand so only one radio is checked.
        payCodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOneRadio.setChecked(true);
                mTwoRadio.setChecked(false);
                payTypeCallBack.handlePayType(oneTypeCode);
            }
        });

        // Selecting the second row unchecks the first and reports the code resolved from
        // payTypes[1].
        payAlipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTwoRadio.setChecked(true);
                mOneRadio.setChecked(false);
                payTypeCallBack.handlePayType(twoTypeCode);
            }
        });
    }
}
