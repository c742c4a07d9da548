/*
 * Room entity stored in the click_video table, adding book, page, media and item-type identifiers
 * to the common statistic fields inherited from StaCommon.
 */
package com.bravano.vvportal.statistic.datasource;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

@Entity(tableName = "click_video")
public class StaClickVideo extends StaCommon {
    @ColumnInfo(name = "targetCompanyId")
    public int targetCompanyId;
    @ColumnInfo(name = "bookId")
    public int bookId;
    /**
     * The only extra column held as a long; the DAO reads it with getLong and the others with
     * getInt.
     */
    @ColumnInfo(name = "bookViewNo")
    public long bookViewNo;
    @ColumnInfo(name = "pageNo")
    public int pageNo;
    @ColumnInfo(name = "mediaId")
    public int mediaId;
    @ColumnInfo(name = "itemType")
    public int itemType;

    /**
     * Takes userType before oldVerName and reorders them for StaCommon;
     * StaClickVideoDao_Impl.findAll passes cursor values in this parameter order.
     */
    public StaClickVideo(String openAppId, int userId, int userType, String oldVerName, long actTime, int targetCompanyId, int bookId, long bookViewNo, int pageNo, int mediaId, int itemType) {
        super(openAppId, userId, oldVerName, actTime, userType);
        this.targetCompanyId = targetCompanyId;
        this.bookId = bookId;
        this.bookViewNo = bookViewNo;
        this.pageNo = pageNo;
        this.mediaId = mediaId;
        this.itemType = itemType;
    }
}
