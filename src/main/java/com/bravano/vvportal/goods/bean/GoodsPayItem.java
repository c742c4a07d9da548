/*
 * Holds a PeriodGoods together with an integer type and an enable flag; the type is meant to be
 * one of the TYPE_ constants, and all three are set in the constructor and left public.
 */
package com.bravano.vvportal.goods.bean;

import com.bravano.vvportal.entity.PeriodGoods;

public class GoodsPayItem {

    public static final int TYPE_DEF = 0;
    public static final int TYPE_WHOLE = 1;
    public static final int TYPE_PART = 2;
    public static final int TYPE_SELECT = 3;

    public boolean enable;
    public PeriodGoods periodGoods;
    public int type;

    public GoodsPayItem(PeriodGoods periodGoods, int type, boolean enable) {
        this.enable = enable;
        this.periodGoods = periodGoods;
        this.type = type;
    }

}
