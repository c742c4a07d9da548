/*
 * Serializable value holder for the four rebate totals of the promo summary: withdrawable
 * remainder, total rebated, total withdrawn and this month's rebate, all kept as doubles.
 */
package com.bravano.vvportal.promo.model;

import java.io.Serializable;

/**
 * 返利金额汇总：可提现、累计返利、累计提现、本月返利
 */
public class RebateCash implements Serializable {
    public double remainder;
    public double rebateTotal;
    public double cashTotal;
    public double thisMonthRebate;

    public RebateCash(double remainder, double rebateTotal, double cashTotal, double thisMonthRebate) {
        this.remainder = remainder;
        this.rebateTotal = rebateTotal;
        this.cashTotal = cashTotal;
        this.thisMonthRebate = thisMonthRebate;
    }
}
