/*
 * Event with no payload, signalling a failed payment.
 */
package com.bravano.vvportal.alipay;

public class PayEventFail {
    public PayEventFail() {
    }
}
