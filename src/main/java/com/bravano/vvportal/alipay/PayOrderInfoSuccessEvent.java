/*
 * Event carrying the PayEntity once order information was obtained; immutable reference.
 */
package com.bravano.vvportal.alipay;

import com.bravano.vvportal.entity.PayEntity;

public class PayOrderInfoSuccessEvent {
    public final PayEntity payEntity;

    public PayOrderInfoSuccessEvent(PayEntity payEntity) {
        this.payEntity = payEntity;
    }
}
