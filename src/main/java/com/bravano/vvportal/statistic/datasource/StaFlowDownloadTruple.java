/*
 * Carries one grouped download summary: the common and per-download fields of one row from the
 * group, plus size, the total of bookFileSize across that group.
 */
package com.bravano.vvportal.statistic.datasource;

public class StaFlowDownloadTruple extends StaCommon {
    public int targetCompanyId; // 书籍所属机构ID
    public long size; // 所有下载流量文件总和大小
    public int bookId; // 书籍id
    public int bookFileType;// 书籍类型
    public long bookFileSize; // 文件大小
    public int bookMediaId; // 音视频id
    public int bookItemType; // 音视频类型
    public int flowLogType; // 流量下载类型

    /**
     * size is the last parameter although it is the second field; findAll passes its arguments in
     * this order when it builds each item.
     */
    public StaFlowDownloadTruple(String openAppId, int userId, int userType, String oldVerName, long actTime, int targetCompanyId, int bookId, int bookFileType, long bookFileSize, int bookMediaId, int bookItemType, int flowLogType, long size) {
        super(openAppId, userId, oldVerName, actTime, userType);
        this.targetCompanyId = targetCompanyId;
        this.size = size;
        this.bookId = bookId;
        this.bookFileType = bookFileType;
        this.bookFileSize = bookFileSize;
        this.bookMediaId = bookMediaId;
        this.bookItemType = bookItemType;
        this.flowLogType = flowLogType;
    }
}
