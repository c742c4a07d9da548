/*
 * Wraps one deferred call to PayUtil.lambdaParsePayOrderInfoForPay as a Runnable. The constructor
 * captures all seventeen arguments in final fields, and run() passes them back unchanged and in
 * the same order, so the call can be handed to any thread or handler. Nothing is checked or
 * transformed here; what the arguments mean and how they are validated is left entirely to
 * PayUtil.
 */
package com.bravano.vvportal.alipay;

import com.bravano.vvportal.entity.PeriodGoods;

import java.util.Map;

public final class ParsePayOrderInfoForPayRunnable implements Runnable {
    private final String stringArg0;
    private final int intArg1;
    private final String stringArg2;
    private final int intArg3;
    private final int intArg4;
    private final String stringArg5;
    private final int intArg6;
    private final PeriodGoods periodGoods;
    private final String stringArg8;
    private final String stringArg9;
    private final String stringArg10;
    private final String stringArg11;
    private final int intArg12;
    /**
     * Raw Map stored by reference, like periodGoods, so any change made to either object before
     * run() executes is what PayUtil receives.
     */
    private final Map map;
    private final String stringArg14;
    private final int intArg15;
    private final boolean flag;

    public ParsePayOrderInfoForPayRunnable(final String stringArg0, final int intArg1, final String stringArg2, final int intArg3, final int intArg4, final String stringArg5, final int intArg6, final PeriodGoods periodGoods, final String stringArg8, final String stringArg9, final String stringArg10, final String stringArg11, final int intArg12, final Map map, final String stringArg14, final int intArg15, final boolean flag) {
        this.stringArg0 = stringArg0;
        this.intArg1 = intArg1;
        this.stringArg2 = stringArg2;
        this.intArg3 = intArg3;
        this.intArg4 = intArg4;
        this.stringArg5 = stringArg5;
        this.intArg6 = intArg6;
        this.periodGoods = periodGoods;
        this.stringArg8 = stringArg8;
        this.stringArg9 = stringArg9;
        this.stringArg10 = stringArg10;
        this.stringArg11 = stringArg11;
        this.intArg12 = intArg12;
        this.map = map;
        this.stringArg14 = stringArg14;
        this.intArg15 = intArg15;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // Each invocation of run() repeats the call with the same captured values, since the
        // fields never change after construction.
        PayUtil.lambdaParsePayOrderInfoForPay(stringArg0,intArg1,stringArg2,intArg3,intArg4,stringArg5,intArg6,periodGoods,stringArg8,stringArg9,stringArg10,stringArg11,intArg12,map,stringArg14,intArg15,flag);
    }
}
