/*
 * Holds one page-view record for a book. The shared fields go to StaCommon, and the rest are
 * public fields that the view_page DAO binds and reads directly.
 */
package com.bravano.vvportal.statistic.datasource;

public class StaViewPage extends StaCommon {

    public int bookType;

    public int tct;

    public int targetCompanyId;

    public int bookId;

    public long bookViewNo;

    public int pageNo;

    public double pagePercent;

    public int isPurchase;

    public String sectionName;

    /**
     * Arguments are positional and mostly int, and bookType and tct come after isPurchase, unlike
     * the field order. Swapped ints compile without error. super takes userType last.
     */
    public StaViewPage(String openAppId, int userId, int userType, String oldVerName, long actTime,
                       int targetCompanyId, int bookId, long bookViewNo, int pageNo,
                       double pagePercent, int isPurchase, int bookType, int tct, String sectionName) {
        super(openAppId, userId, oldVerName, actTime, userType);
        this.bookType = bookType;
        this.tct = tct;
        this.targetCompanyId = targetCompanyId;
        this.bookId = bookId;
        this.bookViewNo = bookViewNo;
        this.pageNo = pageNo;
        this.pagePercent = pagePercent;
        this.isPurchase = isPurchase;
        this.sectionName = sectionName;
    }
}
