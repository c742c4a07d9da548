/*
 * Holds one promo list entry: either a month header that has only a title, or a record whose title
 * is copied from its RebateData month string.
 */
package com.bravano.vvportal.promo.model;

/**
 * 推广返利列表条目：月份标题，或一条返利/提现记录
 */
public class PromoEntry {
    public final String title;
    public final RebateData data;
    public final boolean isCheckout;

    public PromoEntry(String title) {
        this.title = title;
        this.data = null;
        this.isCheckout = false;
    }

    public PromoEntry(RebateData data, boolean isCheckout) {
        // Dereferences data, so a null RebateData throws here, and monthStr must already be set by
        // prepareDate or the title is null.
        this.title = data.monthStr;
        this.data = data;
        this.isCheckout = isCheckout;
    }
}
