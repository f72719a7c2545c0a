/*
 * Shows three payment options as rows with radio buttons. Each row is labelled by setPayTextName
 * from payTypes in order. The first row starts checked and its code is reported. A tap on any row
 * checks its radio, unchecks the other two and reports that row's code.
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

public class ThreePayments extends Payment {
    public ThreePayments(Context ctx, ViewGroup mPaymentLayout, int[] payTypes, PayTypeCallBack payTypeCallBack) {
        super(ctx, mPaymentLayout, payTypes, payTypeCallBack);
    }

    @Override
    void setUI() {
        // Rows are labelled by payTypes position, not by the type their ids name. With payTypes
        // {4, 2, 1}, the row with id pay_cod_layout shows code 4's strings.
        View view = LayoutInflater.from(ctx).inflate(R.layout.payment_three_method, mPaymentLayout);
        RelativeLayout payCodLayout = (RelativeLayout) view.findViewById(R.id.pay_cod_layout);
        RelativeLayout payAlipayLayout = (RelativeLayout) view.findViewById(R.id.pay_alipay_layout);
        RelativeLayout payWechatLayout = (RelativeLayout) view.findViewById(R.id.pay_wechat_layout);
        final RadioButton mOneRadio = (RadioButton) view.findViewById(R.id.radio_pay_cod);
        final RadioButton mTwoRadio = (RadioButton) view.findViewById(R.id.radio_pay_alipay);
        final RadioButton mThreeRadio = (RadioButton) view.findViewById(R.id.radio_pay_wechat);
        TextView payText11 = (TextView) view.findViewById(R.id.pay_cod);
        TextView payText12 = (TextView) view.findViewById(R.id.text_cod_msg);

        TextView payText21 = (TextView) view.findViewById(R.id.pay_alipay);
        TextView payText22 = (TextView) view.findViewById(R.id.text_alipay_msg);

        TextView payText31 = (TextView) view.findViewById(R.id.pay_wechat);
        TextView payText32 = (TextView) view.findViewById(R.id.text_wechat_msg);

        // Each call fires the callback, so with {1, 2, 4} it first receives 1, 2 and 4, and the
        // call below then makes the first code the last one reported.
        final int oneTypeCode  = setPayTextName(payTypes[0], payText11, payText12);
        final int twoTypeCode  =setPayTextName(payTypes[1], payText21, payText22);
        final int threeTypeCode = setPayTextName(payTypes[2], payText31, payText32);

        // Starts with the first row selected so a choice exists before any tap.
        mOneRadio.setChecked(true);
        payTypeCallBack.handlePayType(oneTypeCode);

        mOneRadio.setChecked(true);
        // The click handlers set all three radios by hand so that exactly one stays checked. Each
        // handler reports the code captured when the rows were labelled.
        payCodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOneRadio.setChecked(true);
                mTwoRadio.setChecked(false);
                mThreeRadio.setChecked(false);

                payTypeCallBack.handlePayType(oneTypeCode);
            }
        });

        // Selects the second row and reports payTypes[1]'s resolved code.
        payAlipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTwoRadio.setChecked(true);
                mOneRadio.setChecked(false);
                mThreeRadio.setChecked(false);
                payTypeCallBack.handlePayType(twoTypeCode);
            }
        });

        // Selects the third row and reports payTypes[2]'s resolved code.
        payWechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mThreeRadio.setChecked(true);
                mOneRadio.setChecked(false);
                mTwoRadio.setChecked(false);
                payTypeCallBack.handlePayType(threeTypeCode);
            }
        });
    }

}
