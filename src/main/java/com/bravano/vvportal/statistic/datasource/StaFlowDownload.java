/*
 * Holds one download record: the common fields passed to StaCommon, plus book and media
 * identifiers, a file size kept as a long, and a download-type code.
 */
package com.bravano.vvportal.statistic.datasource;

// 流量下载
public class StaFlowDownload extends StaCommon {
    public int targetCompanyId; // 书籍所属机构ID
    public int bookId; // 书籍id
    public int bookFileType;// 书籍类型
    public long bookFileSize; // 文件大小
    public int bookMediaId; // 音视频id
    public int bookItemType; // 音视频类型
    public int flowLogType; // 流量下载类型

    /**
     * userType comes before oldVerName here but is passed last to StaCommon, so callers must
     * follow this signature, not the super call's order.
     */
    public StaFlowDownload(String openAppId, int userId, int userType, String oldVerName, long actTime, int targetCompanyId, int bookId, int bookFileType, long bookFileSize, int bookMediaId, int bookItemType, int flowLogType) {
        super(openAppId, userId, oldVerName, actTime, userType);
        this.targetCompanyId = targetCompanyId;
        this.bookId = bookId;
        this.bookFileType = bookFileType;
        this.bookFileSize = bookFileSize;
        this.bookMediaId = bookMediaId;
        this.bookItemType = bookItemType;
        this.flowLogType = flowLogType;
    }
}
