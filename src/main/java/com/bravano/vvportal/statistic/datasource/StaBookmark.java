/*
 * One row of table bookmark: the StaCommon fields plus company id, book id, a long bookViewNo, the
 * page number visited and a status stored as an int.
 */
package com.bravano.vvportal.statistic.datasource;

import androidx.room.Entity;

@Entity(tableName = "bookmark")
public class StaBookmark extends StaCommon {

    /**
     * 单位，公司id
     */
    public int targetCompanyId;
    public int bookId;
    public long bookViewNo;
    /**
     * 访问的页码
     */
    public int pageNo;
    /**
     * 是否成功
     */
    public int status;

    public StaBookmark(String openAppId, int userId, int userType, String oldVerName,
                       long actTime, int targetCompanyId, int bookId, long bookViewNo, int pageNo, int status) {
        // userType moves to the last argument to match the order the superclass constructor takes.
        super(openAppId, userId, oldVerName, actTime, userType);
        this.targetCompanyId = targetCompanyId;
        this.bookId = bookId;
        this.bookViewNo = bookViewNo;
        this.pageNo = pageNo;
        this.status = status;
    }
}
