/*
 * Room entity stored in the click_link table, adding book, page and link identifiers to the common
 * statistic fields inherited from StaCommon.
 */
package com.bravano.vvportal.statistic.datasource;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

@Entity(tableName = "click_link")
public class StaClickLink extends StaCommon {
    @ColumnInfo(name = "targetCompanyId")
    public int targetCompanyId;
    @ColumnInfo(name = "bookId")
    public int bookId;
    @ColumnInfo(name = "bookViewNo")
    public long bookViewNo;
    @ColumnInfo(name = "pageNo")
    public int pageNo;
    @ColumnInfo(name = "linkId")
    public int linkId;

    /**
     * Takes userType before oldVerName but passes them to StaCommon in its own order;
     * StaClickLinkDao_Impl.findAll reads columns in exactly this parameter order.
     */
    public StaClickLink(String openAppId, int userId, int userType, String oldVerName, long actTime, int targetCompanyId, int bookId, long bookViewNo, int pageNo, int linkId) {
        super(openAppId, userId, oldVerName, actTime, userType);
        this.targetCompanyId = targetCompanyId;
        this.bookId = bookId;
        this.bookViewNo = bookViewNo;
        this.pageNo = pageNo;
        this.linkId = linkId;
    }
}
