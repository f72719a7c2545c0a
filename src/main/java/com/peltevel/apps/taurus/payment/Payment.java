/*
 * Base for payment-option views. It holds the context, container, type list and callback given at
 * construction, while subclasses inflate their own layout in setUI and label each option with
 * setPayTextName.
 */
package com.peltevel.apps.taurus.payment;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltevel.apps.taurus.R;

public abstract class Payment {
    protected Context ctx  ;
    protected ViewGroup mPaymentLayout   ;
    protected int[] payTypes    ;
    protected PayTypeCallBack payTypeCallBack;

    public Payment(Context ctx, ViewGroup mPaymentLayout, int[] payTypes, PayTypeCallBack payTypeCallBack) {
        this.ctx = ctx;
        this.mPaymentLayout = mPaymentLayout;
        this.payTypes = payTypes;
        this.payTypeCallBack = payTypeCallBack;
    }

    abstract void setUI();

    /**
     * Code 2 and code 4 select their own title and remark strings. Any other value, including 1 or
     * an unknown code such as 7, falls back to the cash-on-delivery strings and returns 1. Every
     * call also fires the callback, so labelling several options reports each code in turn.
     */
    int setPayTextName(int type ,TextView payText1 ,TextView payText2){
        int ret = 1;
        int res1= R.string.pay_only_cod;
        int res2= R.string.pay_only_cod_remark;
        switch (type){
            case 2:
                res1 = R.string.pay_only_alipay;
                res2 = R.string.pay_only_alipay_remark ;
                ret = 2;
                break;
            case 4:
                res1 = R.string.pay_only_wechat;
                res2 = R.string.pay_only_wechat_remark ;
                ret = 4;
                break;
        }
        payText1.setText(ctx.getString(res1));
        payText2.setText(ctx.getString(res2));
        payTypeCallBack.handlePayType(ret);
        return ret;

    }
}
