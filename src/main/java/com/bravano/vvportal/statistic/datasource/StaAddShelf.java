/*
 * One row of table add_shelf: the fields inherited from StaCommon plus target company, type and
 * id, book type and tct, all stored as ints.
 */
package com.bravano.vvportal.statistic.datasource;

import androidx.room.Entity;

@Entity(tableName = "add_shelf")
public class StaAddShelf extends StaCommon {

    /**
     * 单位，公司id
     */
    public int targetCompanyId;
    public int targetType;
    /**
     * 课程或app的id
     */
    public int targetId;
    /**
     * 添加的图书的类型
     */
    public int bookType;
    public int tct;

    public StaAddShelf(String openAppId, int userId, int userType, String oldVerName, long actTime,
                       int targetCompanyId, int targetType, int targetId, int bookType, int tct) {
        // userType is passed last here, in the order the superclass constructor takes.
        super(openAppId, userId, oldVerName, actTime, userType);
        this.targetCompanyId = targetCompanyId;
        this.targetType = targetType;
        this.targetId = targetId;
        this.bookType = bookType;
        this.tct = tct;
    }
}
