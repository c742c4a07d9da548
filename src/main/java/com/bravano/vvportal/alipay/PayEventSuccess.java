/*
 * Event carrying the PayEntity of a successful payment; the field is mutable.
 */
package com.bravano.vvportal.alipay;

import com.bravano.vvportal.entity.PayEntity;

public class PayEventSuccess {
    public PayEntity payEntity;

    public PayEventSuccess(PayEntity payEntity) {
        this.payEntity = payEntity;
    }
}
