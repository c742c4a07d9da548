/*
 * Entity for the view_detail table: the values passed to the StaCommon constructor plus five int
 * fields, all set by the constructor.
 */
package com.bravano.vvportal.statistic.datasource;

import androidx.room.Entity;

@Entity(tableName = "view_detail")
public class StaViewDetail extends StaCommon {

    /*
    统计目标的编辑机构ID
     */
    public int targetCompanyId;
    /*
    统计端的的“模块类型”
    0：公益出版
    1：阅读首页
    2: 书城
    3: 书籍详情
     */
    public int targetType;
    /*
    根据模块类型有所不同
    阅读首页：无值
    书城：充填类型ID
    书籍详情：书籍ID
     */
    public int targetId;
    /*
    appViewType的值
    0：电教
    4：绘本
    2：数字图书
    ...
     */
    public int bookType;
    public int tct;

    public StaViewDetail(String openAppId, int userId, int userType, String oldVerName, long actTime,
                         int targetCompanyId, int targetType, int targetId, int bookType, int tct) {
        // userType arrives third here but goes last to the superclass, which takes it after
        // actTime.
        super(openAppId, userId, oldVerName, actTime, userType);
        this.targetCompanyId = targetCompanyId;
        this.targetType = targetType;
        this.targetId = targetId;
        this.bookType = bookType;
        this.tct = tct;
    }
}
