/*
 * Room entity for table open_close_book, holding the shared fields passed to StaCommon plus book,
 * page and view values set through one constructor.
 */
package com.bravano.vvportal.statistic.datasource;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

@Entity (tableName = "open_close_book")
public class StaOpenCloseBook extends StaCommon {
    public int targetCompanyId;
    public int bookId;
    // The explicit name fixes the stored column as actionPageNo even if the field is renamed.
    @ColumnInfo (name = "actionPageNo")
    public int actionPageNo;
    public long bookViewNo;
    public int isPurchase;
    public int openOrClose;
    public int bot, tt, tct;

    public StaOpenCloseBook(String openAppId, int userId, int userType, String oldVerName, long actTime, int targetCompanyId, int bookId, int actionPageNo, long bookViewNo, int isPurchase, int openOrClose, int bot, int tt, int tct) {
        // userType, taken second here, is passed last to the superclass, after actTime.
        super(openAppId, userId, oldVerName, actTime, userType);
        this.targetCompanyId = targetCompanyId;
        this.bookId = bookId;
        this.actionPageNo = actionPageNo;
        this.bookViewNo = bookViewNo;
        this.isPurchase = isPurchase;
        this.openOrClose = openOrClose;
        this.bot = bot;
        this.tt = tt;
        this.tct = tct;
    }
}
