/*
 * Groups purchases made at one buyTime, with folders ordered newest first.
 */
package com.bravano.vvportal.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class PurchaseFolder implements Serializable,Comparable<PurchaseFolder>{
    public ArrayList<Purchase> recordList;
    public long buyTime;

    @Override
    public int compareTo(PurchaseFolder o) {
        // Arguments are swapped for descending order. For this=300 and o=100, compare(100, 300) is
        // -1, so 300 sorts first.
        return Long.compare(o.buyTime, buyTime);
    }

    public PurchaseFolder(ArrayList<Purchase> recordList,long buyTime) {
        this.recordList = recordList;
        this.buyTime = buyTime;
    }
}
