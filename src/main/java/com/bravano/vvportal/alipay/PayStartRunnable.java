/*
 * Defers a call to PayUtil.lambdaPayStart by packing its seventeen arguments into a Runnable. The
 * constructor stores them in final fields, and run() forwards them unchanged in declaration order.
 * The argument order differs from ParsePayOrderInfoForPayRunnable, so the two constructors are not
 * interchangeable even though both take seventeen values.
 */
package com.bravano.vvportal.alipay;

import com.bravano.vvportal.entity.PeriodGoods;

public final class PayStartRunnable implements Runnable {
    private final String stringArg0;
    private final int intArg1;
    private final int intArg2;
    private final int intArg3;
    /**
     * Held by reference rather than copied, so the PayUtil call sees this object's state at the
     * moment run() executes, not at construction.
     */
    private final PeriodGoods periodGoods;
    private final int intArg5;
    private final String stringArg6;
    private final int intArg7;
    private final String stringArg8;
    private final int intArg9;
    private final String stringArg10;
    private final String stringArg11;
    private final String stringArg12;
    private final String stringArg13;
    private final String stringArg14;
    private final int intArg15;
    private final boolean flag;

    public PayStartRunnable(final String stringArg0, final int intArg1, final int intArg2, final int intArg3, final PeriodGoods periodGoods, final int intArg5, final String stringArg6, final int intArg7, final String stringArg8, final int intArg9, final String stringArg10, final String stringArg11, final String stringArg12, final String stringArg13, final String stringArg14, final int intArg15, final boolean flag) {
        this.stringArg0 = stringArg0;
        this.intArg1 = intArg1;
        this.intArg2 = intArg2;
        this.intArg3 = intArg3;
        this.periodGoods = periodGoods;
        this.intArg5 = intArg5;
        this.stringArg6 = stringArg6;
        this.intArg7 = intArg7;
        this.stringArg8 = stringArg8;
        this.intArg9 = intArg9;
        this.stringArg10 = stringArg10;
        this.stringArg11 = stringArg11;
        this.stringArg12 = stringArg12;
        this.stringArg13 = stringArg13;
        this.stringArg14 = stringArg14;
        this.intArg15 = intArg15;
        this.flag = flag;
    }

    @Override
    public final void run() {
        // Runs on whichever thread executes this Runnable; calling run() again repeats the call
        // with identical values.
        PayUtil.lambdaPayStart(stringArg0,intArg1,intArg2,intArg3,periodGoods,intArg5,stringArg6,intArg7,stringArg8,intArg9,stringArg10,stringArg11,stringArg12,stringArg13,stringArg14,intArg15,flag);
    }
}
