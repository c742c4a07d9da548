/*
 * Keeps two process-wide lists of book download entries, a download queue and a restore queue,
 * behind one lazily created instance. Every list operation except the plain getters and setters
 * locks the monitor of DownloadManager.getInstance(), so these calls are serialized with any other
 * code that locks that same object, including the file queue manager. The usual round trip is
 * restoreBookQueue, which sends a stop status for each queued book and copies it into the restore
 * queue, and later restoreCourseLoad, which puts those entries back into the download queue with a
 * wait status and empties the restore queue.
 */
package com.bravano.vvportal.download.queue;

import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.download.DownloadManager;
import com.bravano.vvportal.download.DownloadManagerHelper;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.entity.ShelfItem;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.viewer.pdf.entity.download.DownloadInfo;

import java.sql.SQLException;
import java.util.ArrayList;

public class DownloadBookQueueManager {

    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * constructed object.
     */
    private volatile static DownloadBookQueueManager instance;

    private ArrayList<DownloadInfo> downloadQueue;

    private ArrayList<DownloadInfo> restoreQueue;

    public static DownloadBookQueueManager getInstance() {
        if (instance == null) {
            synchronized (DownloadBookQueueManager.class) {
                if (instance == null) {
                    instance = new DownloadBookQueueManager();
                }
            }
        }
        return instance;
    }

    private DownloadBookQueueManager() {
        downloadQueue = new ArrayList<>();
        restoreQueue = new ArrayList<>();
    }

    /**
     * Returns the live list without taking the lock, so callers that iterate over it or change it
     * must lock DownloadManager.getInstance() themselves.
     */
    public ArrayList<DownloadInfo> getDownloadQueue() {
        return downloadQueue;
    }

    public void setDownloadQueue(ArrayList<DownloadInfo> downloadQueue) {
        this.downloadQueue = downloadQueue;
    }

    public ArrayList<DownloadInfo> getRestoreQueue() {
        return restoreQueue;
    }

    public void setRestoreQueue(ArrayList<DownloadInfo> restoreQueue) {
        this.restoreQueue = restoreQueue;
    }

    public void destroy() {
        synchronized (DownloadManager.getInstance()) {
            downloadQueue.clear();
            restoreQueue.clear();
        }
    }

    //Download Queue
    public DownloadInfo getDownloadQueueLast() {
        // Reads the tail without removing it; an empty queue gives null, because lastIndex is then
        // -1.
        synchronized (DownloadManager.getInstance()) {
            DownloadInfo info = null;
            int lastIndex = downloadQueue.size() - 1;
            if (lastIndex >= 0) {
                info = downloadQueue.get(lastIndex);
            }
            return info;
        }
    }

    public void addToDownloadQueue(DownloadInfo info, boolean addToLast) {
        // Removing any equal entry first keeps each entry in the queue at most once, so re-adding
        // an entry moves it: with queue [A, B], adding A with addToLast false gives [A, B], and
        // with addToLast true gives [B, A].
        synchronized (DownloadManager.getInstance()) {
            if (downloadQueue.contains(info)) downloadQueue.remove(info);
            if (addToLast) {
                downloadQueue.add(info);
            } else {
                downloadQueue.add(0, info);
            }
        }
    }

    public DownloadInfo getBookDownloadInfoByIdInDownloadQueue(int bookId) {
        synchronized (DownloadManager.getInstance()) {
            DownloadInfo downloadInfo = null;
            int size = downloadQueue.size();
            for (int i = 0; i < size; i++) {
                if (downloadQueue.get(i).bookId == bookId) {
                    downloadInfo = downloadQueue.get(i);
                    break;
                }
            }
            return downloadInfo;
        }
    }

    /**
     * Removes only the first entry with this id. The break is needed because size was read before
     * the removal shrinks the list.
     */
    public DownloadInfo removeDownloadQueueById(int bookId) {
        synchronized (DownloadManager.getInstance()) {
            DownloadInfo downloadInfo = null;
            int size = downloadQueue.size();
            for (int i = 0; i < size; i++) {
                if (downloadQueue.get(i).bookId == bookId) {
                    downloadInfo = downloadQueue.remove(i);
                    break;
                }
            }
            return downloadInfo;
        }
    }

    public void changeDownloadQueueOpenFlagExclude(DownloadInfo info) {
        synchronized (DownloadManager.getInstance()) {
            // Leaves openFlag true only on entries whose bookId matches info: for ids [3, 5, 3]
            // and info.bookId 3, the flags become [true, false, true].
            for (DownloadInfo inQInfo : downloadQueue) inQInfo.openFlag = inQInfo.bookId == info.bookId;
        }
    }

    public void resetDownloadQueueInfo(DownloadInfo info) {
        synchronized (DownloadManager.getInstance()) {
            // Does nothing unless info is marked open. Otherwise every entry with the same bookId
            // takes info's values, and every other entry loses its open mark.
            if (info.openFlag) {
                for (DownloadInfo inQInfo : downloadQueue) {
                    if (inQInfo.bookId == info.bookId) inQInfo.setValueByDownloadInfo(info);
                    else inQInfo.openFlag = false;
                }
            }
        }
    }

    public boolean bookIsInDownloadQueue(DownloadInfo info) {
        synchronized (DownloadManager.getInstance()) {
            return downloadQueue.contains(info);
        }
    }

    public boolean bookIsInDownloadQueueById(int bookId) {
        synchronized (DownloadManager.getInstance()) {
            for (DownloadInfo downloadInfo : downloadQueue)
                if (downloadInfo.bookId == bookId) return true;

            return false;
        }
    }

    public boolean seriesIsInDownloadQueue(Series series) {
        synchronized (DownloadManager.getInstance()) {
            // bookIdList holds ids as strings, so each bookId is converted before the lookup (42
            // becomes "42"). An empty id list returns false at once.
            if (series.bookIdList.isEmpty()) return false;
            for (DownloadInfo downloadInfo : downloadQueue) {
                if (series.bookIdList.contains(String.valueOf(downloadInfo.bookId))) return true;
            }
            return false;
        }
    }

    public boolean shelfItemIsInDownloadQueue(ShelfItem shelfItem) {
        synchronized (DownloadManager.getInstance()) {
            for (DownloadInfo downloadInfo : downloadQueue) {
                // The item type is checked on each pass. Any shelf item that is not a book is cast
                // to Series and matched through its list of string ids.
                if (ItemTypeHelper.isBook(shelfItem)) {
                    if (downloadInfo.bookId == shelfItem.goods.id) return true;
                } else {
                    Series item = (Series) shelfItem.goods;
                    if (item.bookIdList.contains(String.valueOf(downloadInfo.bookId)))
                        return true;
                }
            }
            return false;
        }
    }

    public boolean isLastInDownloadQueue(DownloadInfo info) {
        synchronized (DownloadManager.getInstance()) {
            int lastIndex = downloadQueue.size() - 1;
            if (lastIndex >= 0) {
                // Only bookId is compared, so a different DownloadInfo object for the same book
                // still counts as last.
                return downloadQueue.get(lastIndex).bookId == info.bookId;
            }
            return false;
        }
    }

    //Restore Queue
    public void addToRestoreQueue(DownloadInfo info) {
        synchronized (DownloadManager.getInstance()) {
            // Same move-to-end rule as addToDownloadQueue, except that the entry is always
            // appended.
            if (restoreQueue.contains(info)) restoreQueue.remove(info);
            restoreQueue.add(info);
        }
    }

    public void removeRestoreQueueById(int bookId) {
        synchronized (DownloadManager.getInstance()) {
            int size = restoreQueue.size();
            for (int i = 0; i < size; i++) {
                if (restoreQueue.get(i).bookId == bookId) {
                    restoreQueue.remove(i);
                    break;
                }
            }
        }
    }

    public DownloadInfo getBookDownloadInfoByIdInRestoreQueue(int bookId) {
        synchronized (DownloadManager.getInstance()) {
            DownloadInfo downloadInfo = null;
            int size = restoreQueue.size();
            for (int i = 0; i < size; i++) {
                if (restoreQueue.get(i).bookId == bookId) {
                    downloadInfo = restoreQueue.get(i);
                    break;
                }
            }
            return downloadInfo;
        }
    }

    //把restoreQueue中的book重新加入downloadQueue，并通知等待状态
    public void restoreCourseLoad(ViewerDBMP dbProcess) {
        synchronized (DownloadManager.getInstance()) {
            int restoreQueueSize = restoreQueue.size();
            if (restoreQueueSize > 0) {
                // Records whether any queued entry is marked open before any restore entry is
                // changed.
                boolean hasOpenTask = false;
                int size = downloadQueue.size();
                for (int i = 0; i < size; i++) {
                    if (downloadQueue.get(i).openFlag) {
                        hasOpenTask = true;
                        break;
                    }
                }
                //复制之前downloadQueue的信息到restoreQueue(book信息)
                for (int i = 0; i < size; i++) {
                    DownloadInfo inQueue = downloadQueue.get(i);
                    for (int j = 0; j < restoreQueueSize; j++) {
                        DownloadInfo inRestore = restoreQueue.get(j);
                        // On the first queued entry (i == 0) the inner loop visits every restore
                        // entry, so when an open task exists all restore flags are reset to false
                        // once, and matching entries then copy the queued flag back. As a result,
                        // with an open task, a restore entry stays open only if its queued twin is
                        // open. isOffline is OR-ed in, so it is never cleared here. With an empty
                        // download queue this loop does not run, and restore entries keep their
                        // own flags.
                        if (hasOpenTask && i == 0) inRestore.openFlag = false;
                        if (inQueue.bookId == inRestore.bookId) {
                            inRestore.isOffline |= inQueue.isOffline;
                            inRestore.openFlag = inQueue.openFlag;
                        }
                    }
                }
                //逐一恢复
                for (int i = 0; i < restoreQueueSize; i++) {
                    DownloadInfo bookDownloadInfo = restoreQueue.get(i);
                    // A failure for one entry is logged and the loop moves on. If the failure
                    // comes after addToDownloadQueue, the entry stays queued.
                    try {
                        DownloadManagerHelper.initProgress(dbProcess, bookDownloadInfo);

                        // Open entries go to the tail and all others to the head, so non-open
                        // entries come out in reverse order: restoring [A, B, C] with none open
                        // puts C, B, A at the head of the queue.
                        if (bookDownloadInfo.openFlag) addToDownloadQueue(bookDownloadInfo, true);
                        else addToDownloadQueue(bookDownloadInfo, false);

                        DownloadManagerHelper.changeStatusSendBroadWait(dbProcess, bookDownloadInfo
                                .pdfStatus, bookDownloadInfo.bookId, bookDownloadInfo.memberId);
                    } catch (Exception e) {
                        LogTool.error(e);
                    }
                }
                // Empties the restore queue even when some entries failed to restore.
                clearRestoreQueue();
            }
        }
    }

    public void restoreBookQueue(ViewerDBMP dbProcess) throws SQLException {

        synchronized (DownloadManager.getInstance()) {
            DownloadInfo info;
            // Leaves the download queue itself unchanged. If a status call throws, the loop stops
            // and the exception propagates, so only the earlier entries have been copied.
            // addToRestoreQueue takes the same lock again, which Java's reentrant monitors allow.
            for (int i = 0; i < downloadQueue.size(); i++) {
                info = downloadQueue.get(i);
                DownloadManagerHelper.changeStatusSendBroadStop(dbProcess, info.bookId, info
                        .memberId);
                addToRestoreQueue(info);
            }

        }
    }

    public void clearRestoreQueue() {
        synchronized (DownloadManager.getInstance()) {
            restoreQueue.clear();
        }
    }

    public void clearDownloadQueue() {
        synchronized (DownloadManager.getInstance()) {
            downloadQueue.clear();
        }
    }

    public void changeAllStatusStop(ViewerDBMP dbProcess) throws SQLException {
        synchronized (DownloadManager.getInstance()) {
            // Works like restoreBookQueue but only sends the stop status; nothing is saved for a
            // later restore.
            for (DownloadInfo downloadInfo : downloadQueue) {
                DownloadManagerHelper.changeStatusSendBroadStop(dbProcess, downloadInfo.bookId,
                        downloadInfo.memberId);
            }
        }
    }
}
