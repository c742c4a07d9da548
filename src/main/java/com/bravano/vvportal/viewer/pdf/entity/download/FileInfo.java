/*
 * Describes one downloadable file of a book: its type, page, media id, size, URL, download status,
 * link data, and an eVideo id and service id. Instances are Serializable and compare by value
 * across all eleven fields, so they work as set or map keys as long as those public fields are not
 * changed afterwards.
 */
package com.bravano.vvportal.viewer.pdf.entity.download;

import java.io.Serializable;
import java.util.Objects;

public class FileInfo implements Serializable {
    public int fileBookId;
    public String eVideoId;
    public int eVideoServiceId;
    public int fileType;
    public int filePageNo;
    public int fileMediaId;
    public long fileSize;
    public String fileDownloadUrl;
    public int downloadStatus;
    public int linkEventType;
    public int linkId;

    /**
     * The eVideo id and service id are the last two arguments even though they are declared first;
     * the other arguments follow field order.
     */
    public FileInfo(int fileBookId,
                    int fileType,
                    int filePageNo,
                    int fileMediaId,
                    long fileSize,
                    String fileDownloadUrl,
                    int downloadStatus,
                    int linkEventType,
                    int linkId,
                    String eVideoID,
                    int eVideoServiceID
    ) {
        this.eVideoId = eVideoID;
        this.eVideoServiceId = eVideoServiceID;
        this.fileBookId = fileBookId;
        this.fileType = fileType;
        this.filePageNo = filePageNo;
        this.fileMediaId = fileMediaId;
        this.fileSize = fileSize;
        this.fileDownloadUrl = fileDownloadUrl;
        this.downloadStatus = downloadStatus;
        this.linkEventType = linkEventType;
        this.linkId = linkId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FileInfo fileInfo = (FileInfo) o;

        // String fields go through Objects.equals, so two null URLs or two null eVideo ids match,
        // while null against a value does not.
        return fileBookId == fileInfo.fileBookId &&
                fileType == fileInfo.fileType &&
                filePageNo == fileInfo.filePageNo &&
                fileMediaId == fileInfo.fileMediaId &&
                fileSize == fileInfo.fileSize &&
                downloadStatus == fileInfo.downloadStatus &&
                linkEventType == fileInfo.linkEventType &&
                linkId == fileInfo.linkId &&
                Objects.equals(eVideoId, fileInfo.eVideoId) &&
                eVideoServiceId == fileInfo.eVideoServiceId &&
                Objects.equals(fileDownloadUrl, fileInfo.fileDownloadUrl);
    }

    @Override
    public int hashCode() {
        // Hashes nine of the fields and leaves out the eVideo pair; objects that are equal still
        // hash alike, because they agree on every field used here.
        int result = fileBookId;
        result = 31 * result + fileType;
        result = 31 * result + filePageNo;
        result = 31 * result + fileMediaId;
        // Folds the 64-bit size into 32 bits by XOR-ing its high and low halves. For example,
        // 4294967297 has both halves equal to 1 and so contributes 0.
        result = 31 * result + (int) (fileSize ^ (fileSize >>> 32));
        result = 31 * result + (fileDownloadUrl != null ? fileDownloadUrl.hashCode() : 0);
        result = 31 * result + downloadStatus;
        result = 31 * result + linkEventType;
        result = 31 * result + linkId;
        return result;
    }
}
