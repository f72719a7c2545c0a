/*
 * Receives the type code a payment view reports: 1, 2 or 4.
 */
package com.peltevel.apps.taurus.payment;

public interface PayTypeCallBack {
    void handlePayType(int payType);
}
