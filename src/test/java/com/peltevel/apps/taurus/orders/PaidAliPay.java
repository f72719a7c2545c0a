package com.peltevel.apps.taurus.orders;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import com.alipay.android.app.sdk.AliPay;

/**
 * Tests only: while {@link #paid} is set, the Alipay stand-in answers paid (9000), as for a user
 * who paid; otherwise it answers as it always does (cancelled). The paid answer carries no
 * signature, so a signature check on it fails.
 */
@Implements(AliPay.class)
public class PaidAliPay {

    static volatile boolean paid = false;

    @RealObject
    private AliPay real;

    @Implementation
    protected String pay(String orderInfo) {
        if (paid) {
            return "resultStatus={9000};memo={};result={success=\"true\"&sign_type=\"\"&sign=\"\"}";
        }
        return reflector(AliPayReflector.class, real).pay(orderInfo);
    }

    @ForType(AliPay.class)
    interface AliPayReflector {
        @Direct
        String pay(String orderInfo);
    }
}
