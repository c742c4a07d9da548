/*
 * Plain holder of per-user counts and times for searches and for items, each with a total beside
 * the current count, plus a first-time value; all eight ints are assigned from the constructor in
 * field order.
 */
package com.bravano.vvportal.microlib.bean;

public class MicroLibUser {

    public int userId;
    public int searchCount;
    public int searchTime;
    public int itemCount;
    public int itemTime;
    public int searchTotalCount;
    public int itemTotalCount;
    public int firstTime;

    public MicroLibUser(int userId, int searchCount, int searchTime, int itemCount, int itemTime, int searchTotalCount, int itemTotalCount, int firstTime) {
        this.userId = userId;
        this.searchCount = searchCount;
        this.searchTime = searchTime;
        this.itemCount = itemCount;
        this.itemTime = itemTime;
        this.searchTotalCount = searchTotalCount;
        this.itemTotalCount = itemTotalCount;
        this.firstTime = firstTime;
    }
}
