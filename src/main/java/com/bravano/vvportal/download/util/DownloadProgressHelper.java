/*
 * Turns byte counts held in a CollectionProgress into percentages for one download. Stored
 * progress goes through changeProgress, which only lets pdfProgress rise, caps it at 100 and
 * persists it via DownloadManagerHelper. The loading methods instead publish transient percentages
 * straight to DownloadManagerHelper and leave DownloadInfo untouched. The media default branch and
 * updatePdfProgress remember their last share in CollectionProgress and add only the change, so
 * several parts can build one total.
 */
package com.bravano.vvportal.download.util;

import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.download.DownloadManagerHelper;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.viewer.pdf.entity.download.BookInfo;
import com.bravano.vvportal.viewer.pdf.entity.download.DownloadInfo;

import java.sql.SQLException;

public class DownloadProgressHelper {

    private DownloadProgressHelper() {
    }

    public static void updateNotPdfProgress(final DownloadInfo downloadInfo, final BookInfo bookInfo, final CollectionProgress collectionProgress, final ViewerDBMP dbm, int fileType) throws SQLException {
        // With no media size the multiplier is 2, doubling the fixed steps and the big-PDF share;
        // for example, type 15 sets 18 instead of 9, and type 1 sets 28 instead of 14.
        int maxForActionProgressBar = collectionProgress.mediaTotalSize == 0L ? 2 : 1;
        switch (fileType) {

            // 这些类型不更新进度
            case -1:
            case 5:
            case 13:
            case 14:
            case 18:
            case 19:
            case 20:
            case 23:
            case 25:
                break;

            case 15:
                int pdfProgress = 9 * maxForActionProgressBar;
                changeProgress(downloadInfo, dbm, pdfProgress);
                // Besides the stored value, publishes 20, the value updateLoadingBigZipProgress
                // reaches when its progress is 1.
                DownloadManagerHelper.publishPdfProgress(downloadInfo.bookId, 20);
                break;

            case 21:
            case 22:
                // Sets an absolute media percentage of downloaded plus finished bytes over the
                // total; for example, 30 + 20 of 200 gives 25.
                changeProgress(downloadInfo, dbm, (int) (100F * (collectionProgress.mediaDownloadSize + collectionProgress.mediaFinishSize) / collectionProgress.mediaTotalSize));
                break;

            case 101:
            case 102:
            case 103:
                // Epub progress is scaled to 99; for example, 512 of 1024 gives 49.5, truncated to
                // 49.
                changeProgress(downloadInfo, dbm, (int) (99F * collectionProgress.epubDownloadSize / collectionProgress.epubTotalSize));
                break;

            case 1:
                changeProgress(downloadInfo, dbm, 14 * maxForActionProgressBar);
                break;

            default:
                // 其余类型在有媒体文件大小时按增量统计进度
                if (collectionProgress.mediaTotalSize != 0L) {
                    // The media share is worth 50 points: a total of 1000 with 200 downloaded and
                    // 200 finished gives 20, and if the stored share was 12, only 8 is added to
                    // pdfProgress.
                    int currentProgress = (int) (50F * (collectionProgress.mediaDownloadSize + collectionProgress.mediaFinishSize) / collectionProgress.mediaTotalSize);
                    int addValue = currentProgress - collectionProgress.mediaProgress;
                    collectionProgress.mediaProgress = currentProgress;
                    changeProgress(downloadInfo, dbm, downloadInfo.pdfProgress + addValue);
                }
                break;
        }
    }

    public static void changeProgress(DownloadInfo downloadInfo, ViewerDBMP dbm, int newProgress) throws SQLException {
        // Equal or lower values are ignored, so progress never moves backwards; anything above 100
        // is clamped.
        if (newProgress > downloadInfo.pdfProgress) {
            if (newProgress > 100) {
                newProgress = 100;
            }
            // Once pdfProgress is 100 it is not written again. That branch is reached only when
            // the request exceeds 100, and unless pdfStatus is 3 it hands the book to
            // checkBookIsOk instead.
            if (downloadInfo.pdfProgress != 100) {
                downloadInfo.pdfProgress = newProgress;
                DownloadManagerHelper.updateProgress(dbm, downloadInfo.pdfStatus, downloadInfo.bookId, downloadInfo.memberId, newProgress);
            } else if (downloadInfo.pdfStatus != 3) {
                DownloadManagerHelper.checkBookIsOk(dbm, downloadInfo, false);
            }
        }
    }

    public static boolean isMediaAndHasSize(CollectionProgress collectionProgress, int curDownloadItemType) {
        return
                collectionProgress.mediaTotalSize != 0 &&
                        (
                                curDownloadItemType == 4
                                        || curDownloadItemType == 6
                                        || curDownloadItemType == 7
                                        || curDownloadItemType == 8
                                        || ItemTypeHelper.isLessonMediaType(curDownloadItemType)
                        );
    }

    public static void updatePdfProgress(ViewerDBMP dbm, DownloadInfo downloadInfo, CollectionProgress collectionProgress) throws SQLException {
        int maxForActionProgressBar = collectionProgress.mediaTotalSize == 0L ? 2 : 1;

        // The big-PDF share is 36 points, or 72 without media; for example, 300 + 100 of 800 bytes
        // with media gives 18. A negative difference is stored but then ignored by changeProgress.
        int currentProgress = (int) ((collectionProgress.bigPdfDownloadSize + collectionProgress.bigPdfFinishSize)
                * 36F * maxForActionProgressBar
                / collectionProgress.bigPdfTotalSize);

        int addValue = currentProgress - collectionProgress.bigPdfProgress;
        collectionProgress.bigPdfProgress = currentProgress;
        changeProgress(downloadInfo, dbm, downloadInfo.pdfProgress + addValue);
    }

    public static void updateLoadingBigZipProgress(BookInfo what, float progress) {
        // Maps the progress onto a 10 to 20 band; for example, 0.5 publishes 15.
        DownloadManagerHelper.publishPdfProgress(what.bookId, (int) (10 + progress * 10));
    }

    public static void updateLoadingFontProgress(BookInfo what, CollectionProgress collectionProgress, long fileLength) {
        // Font loading fills the start of an 80-point band above 20; for example, with fonts of
        // 100 bytes and page files of 300 bytes, a fileLength of 50 gives 80 * 50 / 400 + 20 = 30.
        int progress = (int) (80F * fileLength / (collectionProgress.loadingFontSize + collectionProgress.loadingThreePageSize) + 10  + 10);
        DownloadManagerHelper.publishPdfProgress(what.bookId, progress);
    }

    public static void updateLoadingPdfProgress(BookInfo what, CollectionProgress collectionProgress, long fileLength) {
        // Page loading counts on top of the whole font size, so the same sizes with a fileLength
        // of 150 give 80 * 250 / 400 + 20 = 70, and a full page file gives 100.
        int progress = (int) (80F * (collectionProgress.loadingFontSize + fileLength) / (collectionProgress.loadingFontSize + collectionProgress.loadingThreePageSize) + 10 + 10);
        DownloadManagerHelper.publishPdfProgress(what.bookId, progress);
    }

    public static void updateLoadingEPubXFileProgress(BookInfo what, float progress) {
        // For example, 0.5 gives 44.5 + 10, truncated to 54.
        DownloadManagerHelper.publishEPubXProgress(what.bookId, (int) (progress * 89 + 10));
    }

}
