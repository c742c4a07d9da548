/*
 * One recharge option, held as two strings: a price tier id used for payment and its display
 * amount.
 */
package com.bravano.vvportal.recharge;

/**
 * 充值项：id 为支付用的价格档位，value 为档位金额
 */
public class RechargeCoin {

    public String id;
    public String value;

    public RechargeCoin(String id, String value) {
        this.id = id;
        this.value = value;
    }
}
