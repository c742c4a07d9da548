/*
 * Holds one book's download state as a mutable, serializable record: ids, offline and open flags,
 * and separate progress and status values for media and PDF content. Identity rests only on bookId
 * plus bookCompanyId, so an entry can be found in a collection and then refreshed in place through
 * setValueByDownloadInfo without changing its hash.
 */
package com.bravano.vvportal.viewer.pdf.entity.download;

import java.io.Serializable;

public class DownloadInfo implements Serializable {
    public int bookId;
    public int memberId;
    public boolean isOffline;
    public boolean openFlag;
    public String bookIdentifier;

    public int bookCompanyId;
    public String bookCompanyIdentifier;
    public int bookType;

    public int mediaStatus;
    public int mediaProgress;
    public int pdfStatus;
    public int pdfProgress;

    /**
     * Not set by the constructor and not copied by setValueByDownloadInfo, so it starts false and
     * keeps its own value across updates.
     */
    public boolean isLoadingActivity;

    /**
     * Parameter order differs from field order (bookType comes second, bookCompanyId last), so
     * callers must match positions carefully.
     */
    public DownloadInfo(int bookId,
                        int bookType,
                        int memberId,
                        int mediaProgress,
                        int pdfProgress,
                        int mediaStatus,
                        int pdfStatus,
                        boolean isOffline,
                        boolean openFlag,
                        String bookIdentifier,
                        String bookCompanyIdentifier,
                        int bookCompanyId
    ) {
        this.bookType = bookType;
        this.bookId = bookId;
        this.memberId = memberId;
        this.mediaProgress = mediaProgress;
        this.pdfProgress = pdfProgress;
        this.mediaStatus = mediaStatus;
        this.pdfStatus = pdfStatus;
        this.isOffline = isOffline;
        this.openFlag = openFlag;
        this.bookIdentifier = bookIdentifier;
        this.bookCompanyIdentifier = bookCompanyIdentifier;
        this.bookCompanyId = bookCompanyId;
    }

    /**
     * Copies every field except isLoadingActivity; strings are shared by reference, and a null
     * argument throws NullPointerException.
     */
    public void setValueByDownloadInfo(DownloadInfo downloadInfo) {
        this.bookType = downloadInfo.bookType;
        this.bookId = downloadInfo.bookId;
        this.memberId = downloadInfo.memberId;
        this.mediaProgress = downloadInfo.mediaProgress;
        this.pdfProgress = downloadInfo.pdfProgress;
        this.mediaStatus = downloadInfo.mediaStatus;
        this.pdfStatus = downloadInfo.pdfStatus;
        this.isOffline = downloadInfo.isOffline;
        this.openFlag = downloadInfo.openFlag;
        this.bookIdentifier = downloadInfo.bookIdentifier;
        this.bookCompanyIdentifier = downloadInfo.bookCompanyIdentifier;
        this.bookCompanyId = downloadInfo.bookCompanyId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DownloadInfo that = (DownloadInfo) o;

        // Progress, status and flags are ignored, so two records for the same book in different
        // states compare equal.
        return bookId == that.bookId &&
                bookCompanyId == that.bookCompanyId;
    }

    @Override
    public int hashCode() {
        int result = bookId;
        // For bookId 5 and bookCompanyId 2 this gives 31*5+2 = 157.
        result = 31 * result + bookCompanyId;
        return result;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "bookId=" + bookId +
                ", openFlag=" + openFlag +
                '}';
    }
}
