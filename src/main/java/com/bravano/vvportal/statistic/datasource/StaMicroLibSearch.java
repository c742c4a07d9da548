/*
 * Room entity for one micro_lib_search row, adding book, keyword, paging and component fields to
 * the columns that StaCommon holds.
 */
package com.bravano.vvportal.statistic.datasource;

import androidx.room.Entity;

@Entity (tableName = "micro_lib_search")
public class StaMicroLibSearch extends StaCommon {
    public int targetCompanyId;
    public int bookId;
    public long bookViewNo;
    public int isPurchase;
    public String keyword;
    public int adv;
    public String advType;
    public String searchScope;
    public int pageNo;
    public int pageCount;
    public int componentId;

    public StaMicroLibSearch(String openAppId, int userId, int userType, String oldVerName, long actTime, int targetCompanyId, int bookId, long bookViewNo, int isPurchase, String keyword, int adv, String advType, String searchScope, int pageNo, int pageCount, int componentId) {
        // The super call passes userType last rather than fourth as here. userId and userType are
        // both ints, so swapping them would compile without error.
        super(openAppId, userId, oldVerName, actTime, userType);
        this.targetCompanyId = targetCompanyId;
        this.bookId = bookId;
        this.bookViewNo = bookViewNo;
        this.isPurchase = isPurchase;
        this.keyword = keyword;
        this.adv = adv;
        this.advType = advType;
        this.searchScope = searchScope;
        this.pageNo = pageNo;
        this.pageCount = pageCount;
        this.componentId = componentId;
    }
}
