/*
 * One row of table click_audio: the StaCommon fields plus company id, book id, a long bookViewNo,
 * the current page, the played media's id and an item type.
 */
package com.bravano.vvportal.statistic.datasource;

import androidx.room.Entity;

@Entity(tableName = "click_audio")
public class StaClickAudio extends StaCommon {

    /**
     * 单位，公司id
     */
    public int targetCompanyId;
    public int bookId;
    public long bookViewNo;
    /**
     * 当前页码
     */
    public int pageNo;
    /**
     * 播放音频的mediaId
     */
    public int mediaId;
    public int itemType;

    public StaClickAudio(String openAppId, int userId, int userType, String oldVerName, long actTime,
                         int targetCompanyId, int bookId, long bookViewNo, int pageNo, int mediaId, int itemType) {
        // userType is handed to the superclass last, in that constructor's parameter order.
        super(openAppId, userId, oldVerName, actTime, userType);
        this.targetCompanyId = targetCompanyId;
        this.bookId = bookId;
        this.bookViewNo = bookViewNo;
        this.pageNo = pageNo;
        this.mediaId = mediaId;
        this.itemType = itemType;
    }
}
