/*
 * Mutable byte counters for one download, grouped into media, epub, loading and big-PDF work. The
 * fields are public and DownloadProgressHelper reads and updates them directly. mediaProgress and
 * bigPdfProgress keep the last computed share, so later updates can add only the difference.
 */
package com.bravano.vvportal.download.util;

public class CollectionProgress {
    // 媒体文件大小
    public long mediaTotalSize;
    // 已下载媒体文件大小
    public long mediaDownloadSize;
    // 下载完成的媒体文件大小
    public long mediaFinishSize;
    // 最后一次媒体文件进度
    public int mediaProgress;

    // epub文件大小
    public long epubTotalSize;
    // epub已下载文件大小
    public long epubDownloadSize;

    // 正在载入图谱文件
    public long loadingThreePageSize;
    // 正在载入字体文件
    public long loadingFontSize;
    // 一般普通下载
    public long loadNormalFileSize;
    // 一般载入zip大文件
    public long loadBigPdFFileSize;

    // big文件大小
    public long bigPdfTotalSize;
    // big文件已下载大小
    public long bigPdfDownloadSize;
    // big文件已下载完成的大小
    public long bigPdfFinishSize;
    // 最后一次big文件进度
    public int bigPdfProgress;

    /**
     * Zeroes every counter, including both last-progress fields, so the next incremental update
     * starts from a share of 0 rather than a stale one.
     */
    public void clear() {
        mediaTotalSize = mediaDownloadSize = mediaFinishSize = 0;
        mediaProgress = 0;
        epubTotalSize = epubDownloadSize = 0;
        loadingThreePageSize = loadingFontSize = 0;
        loadNormalFileSize = loadBigPdFFileSize = 0;
        bigPdfTotalSize = bigPdfDownloadSize = bigPdfFinishSize = 0;
        bigPdfProgress = 0;
    }
}
