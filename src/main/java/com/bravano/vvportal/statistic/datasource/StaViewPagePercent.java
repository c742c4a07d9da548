/*
 * Holds one grouped view_page result: a bookId/targetCompanyId/pagePercent combination, ppc
 * counting the rows for it, and other column values taken from one row of that group.
 */
package com.bravano.vvportal.statistic.datasource;

public class StaViewPagePercent extends StaCommon {

    public int tct;

    public int bookType;

    public int ppc;

    public int targetCompanyId;

    public int bookId;

    public long bookViewNo;

    public int pageNo;

    public float pagePercent;

    public int isPurchase;

    /**
     * Arguments are positional, and ppc comes between isPurchase and bookType. pagePercent is a
     * float here, while StaViewPage holds a double.
     */
    public StaViewPagePercent(String openAppId, int userId, int userType, String oldVerName, long actTime,
                              int targetCompanyId, int bookId, long bookViewNo, int pageNo, float pagePercent, int isPurchase,
                              int ppc, int bookType, int tct) {
        super(openAppId, userId, oldVerName, actTime, userType);
        this.tct = tct;
        this.bookType = bookType;
        this.ppc = ppc;
        this.targetCompanyId = targetCompanyId;
        this.bookId = bookId;
        this.bookViewNo = bookViewNo;
        this.pageNo = pageNo;
        this.pagePercent = pagePercent;
        this.isPurchase = isPurchase;
    }
}
