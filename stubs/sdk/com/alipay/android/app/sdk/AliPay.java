/*
 * Stand-in for the old Alipay SDK class of the same name. pay() opens nothing and answers at once
 * that the user cancelled (resultStatus 6001), in the "resultStatus={..};memo={..};result={..}"
 * form the app parses. Tests can switch it to answer paid (9000) with setPaidForTests(true).
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

    private static volatile boolean paidForTests = false;

    public AliPay(Activity activity, Handler handler) {
    }

    /**
     * Tests only: true makes pay() answer paid (9000), false (the default) cancelled (6001). The
     * paid answer carries no signature, so a signature check on it fails.
     */
    public static void setPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    public String pay(String orderInfo) {
        if (paidForTests) {
            return "resultStatus={9000};memo={};result={success=\"true\"&sign_type=\"\"&sign=\"\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
