/*
 * Stand-in for the old Alipay SDK class of the same name. pay() opens nothing and answers at once
 * that the user cancelled (resultStatus 6001), in the "resultStatus={..};memo={..};result={..}"
 * form the app parses. It never answers paid.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

    public AliPay(Activity activity, Handler handler) {
    }

    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
