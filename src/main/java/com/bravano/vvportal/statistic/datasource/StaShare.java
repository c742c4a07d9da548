/*
 * Entity for the share table: the values passed to the StaCommon constructor plus seven public
 * share fields. Each field is set once by the constructor and stays writable afterwards.
 */
package com.bravano.vvportal.statistic.datasource;

import androidx.room.Entity;

@Entity(tableName = "share")
public class StaShare extends StaCommon {
    /*
    分享目标所属的机构ID 即：编辑机构
     */
    public int targetCompanyId;
    /*
    分享目标的图书ID
     */
    public int bookId;
    /*
    分享目标的书城编号
     */
    public long bookViewNo;
    /*
    如果分享的是字典，该字段记录已分享词条的页码
     */
    public int pageNo;
    /*
    分享编号
    1：公益书单
    10：字典
     */
    public int shareId;
    /*
    统计端类型
    0：APP
    1：微站
    2：Web阅读器
     */
    public int tt;
    /*
    分享目标的图书所属机构ID 即：图书所属机构
     */
    public int bot;

    public StaShare(String openAppId, int userId, int userType, String oldVerName, long actTime,
                    int targetCompanyId, int bookId, long bookViewNo, int pageNo, int shareId, int tt,
                    int bot) {
        // The superclass takes userType last, so the arguments are reordered on the way up:
        // (openAppId, userId, userType, oldVerName, actTime) becomes (openAppId, userId,
        // oldVerName, actTime, userType).
        super(openAppId, userId, oldVerName, actTime, userType);
        this.targetCompanyId = targetCompanyId;
        this.bookId = bookId;
        this.bookViewNo = bookViewNo;
        this.pageNo = pageNo;
        this.shareId = shareId;
        this.tt = tt;
        this.bot = bot;
    }
}
