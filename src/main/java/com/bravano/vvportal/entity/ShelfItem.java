/*
 * Pairs a Goods with its shelf type, add time and order number; equals and hashCode cover those
 * four and leave longClick out, so toggling it never changes an item's equality or hash.
 */
package com.bravano.vvportal.entity;

import java.io.Serializable;

public class ShelfItem implements Serializable {
    public int type;
    public long addTime;
    /**
     * Private and set only by the constructor; this class defines no accessor for it, yet it still
     * takes part in equality.
     */
    private int orderNo;
    public Goods goods;
    public boolean longClick;

    public ShelfItem(int type, long addTime, int orderNo, Goods goods, boolean longClick) {
        this.type = type;
        this.addTime = addTime;
        this.orderNo = orderNo;
        this.goods = goods;
        this.longClick = longClick;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShelfItem shelfItem = (ShelfItem) o;

        if (type != shelfItem.type) return false;
        if (addTime != shelfItem.addTime) return false;
        if (orderNo != shelfItem.orderNo) return false;
        return goods != null ? goods.equals(shelfItem.goods) : shelfItem.goods == null;
    }

    @Override
    public int hashCode() {
        int result = goods != null ? goods.hashCode() : 0;
        result = 31 * result + type;
        result = 31 * result + (int) (addTime ^ (addTime >>> 32));
        result = 31 * result + orderNo;
        return result;
    }
}
