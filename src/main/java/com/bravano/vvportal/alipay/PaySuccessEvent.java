/*
 * Payment success event; the constructor takes id before type.
 */
package com.bravano.vvportal.alipay;

public class PaySuccessEvent {
    public final int type;
    public final int id;

    public PaySuccessEvent(int id, int type) {
        this.id = id;
        this.type = type;
    }
}
