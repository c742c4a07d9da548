/*
 * Holds the per-file download queues: a main file queue, two priority ("jump") queues for PDF and
 * media files, and saved copies of those two jump queues. Every method, getters and setters
 * included, locks the monitor of DownloadManager.getInstance(), the same object the book queue
 * manager locks. restoreJumpQueue takes a snapshot of the jump queues, and init later clears the
 * live queues and moves the snapshots back. getNextFileFromQueue reads the head of one queue,
 * chosen by book type, without removing it, and reports which queue it used.
 */
package com.bravano.vvportal.download.queue;

import android.util.Pair;

import com.bravano.vvportal.download.DownloadManager;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.viewer.pdf.entity.download.DownloadInfo;
import com.bravano.vvportal.viewer.pdf.entity.download.FileInfo;

import java.util.ArrayList;

public class DownloadFileQueueManager {

    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * constructed object.
     */
    private volatile static DownloadFileQueueManager instance;

    private ArrayList<FileInfo> fileQueue;

    private ArrayList<FileInfo> pdfJumpQueue;

    private ArrayList<FileInfo> mediaJumpQueue;

    private ArrayList<FileInfo> restorePdfJumpQueue;

    private ArrayList<FileInfo> restoreMediaJumpQueue;

    public static DownloadFileQueueManager getInstance() {
        if (instance == null) {
            synchronized (DownloadFileQueueManager.class) {
                if (instance == null) {
                    instance = new DownloadFileQueueManager();
                }
            }
        }
        return instance;
    }

    private DownloadFileQueueManager() {
        fileQueue = new ArrayList<>();
        pdfJumpQueue = new ArrayList<>();
        mediaJumpQueue = new ArrayList<>();
        restorePdfJumpQueue = new ArrayList<>();
        restoreMediaJumpQueue = new ArrayList<>();
    }

    public ArrayList<FileInfo> getFileQueue() {
        synchronized (DownloadManager.getInstance()) {
            // The lock covers only the read of the field. The caller gets the live list, and any
            // later use of it happens outside this lock.
            return fileQueue;
        }
    }

    public ArrayList<FileInfo> getPdfJumpQueue() {
        synchronized (DownloadManager.getInstance()) {
            return pdfJumpQueue;
        }
    }

    public ArrayList<FileInfo> getMediaJumpQueue() {
        synchronized (DownloadManager.getInstance()) {
            return mediaJumpQueue;
        }
    }

    public ArrayList<FileInfo> getRestorePdfJumpQueue() {
        synchronized (DownloadManager.getInstance()) {
            return restorePdfJumpQueue;
        }
    }

    public ArrayList<FileInfo> getRestoreMediaJumpQueue() {
        synchronized (DownloadManager.getInstance()) {
            return restoreMediaJumpQueue;
        }
    }

    public void setFileQueue(ArrayList<FileInfo> fileQueue) {
        synchronized (DownloadManager.getInstance()) {
            this.fileQueue = fileQueue;
        }
    }

    public void setPdfJumpQueue(ArrayList<FileInfo> pdfJumpQueue) {
        synchronized (DownloadManager.getInstance()) {
            this.pdfJumpQueue = pdfJumpQueue;
        }
    }

    public void setMediaJumpQueue(ArrayList<FileInfo> mediaJumpQueue) {
        synchronized (DownloadManager.getInstance()) {
            this.mediaJumpQueue = mediaJumpQueue;
        }
    }

    public void setRestorePdfJumpQueue(ArrayList<FileInfo> restorePdfJumpQueue) {
        synchronized (DownloadManager.getInstance()) {
            this.restorePdfJumpQueue = restorePdfJumpQueue;
        }
    }

    public void setRestoreMediaJumpQueue(ArrayList<FileInfo> restoreMediaJumpQueue) {
        synchronized (DownloadManager.getInstance()) {
            this.restoreMediaJumpQueue = restoreMediaJumpQueue;
        }
    }

    //init
    public void init() {
        synchronized (DownloadManager.getInstance()) {
            fileQueue.clear();
            pdfJumpQueue.clear();
            mediaJumpQueue.clear();
            // The live jump queues were just cleared, so they end up holding exactly the saved
            // entries. The snapshots are then emptied so that a second init does not add them
            // again.
            if (!restorePdfJumpQueue.isEmpty()) {
                pdfJumpQueue.addAll(restorePdfJumpQueue);
                restorePdfJumpQueue.clear();
            }
            if (!restoreMediaJumpQueue.isEmpty()) {
                mediaJumpQueue.addAll(restoreMediaJumpQueue);
                restoreMediaJumpQueue.clear();
            }
        }
    }

    public void destroy() {
        synchronized (DownloadManager.getInstance()) {
            clearJumpQueue();
            fileQueue.clear();
        }
    }

    //ClearQueue
    public void clearJumpQueue() {
        synchronized (DownloadManager.getInstance()) {
            pdfJumpQueue.clear();
            mediaJumpQueue.clear();
            restorePdfJumpQueue.clear();
            restoreMediaJumpQueue.clear();
        }
    }

    public void clearRestoreQueue() {
        synchronized (DownloadManager.getInstance()) {
            restorePdfJumpQueue.clear();
            restoreMediaJumpQueue.clear();
        }
    }

    public void restoreJumpQueue() {
        synchronized (DownloadManager.getInstance()) {
            // Runs only when some jump queue has entries; otherwise an earlier snapshot is kept
            // unchanged. When it runs, both snapshots are replaced: pdf [p1] and an empty media
            // queue give restorePdf [p1] and an empty restoreMedia, whatever they held before.
            if (!pdfJumpQueue.isEmpty() || !mediaJumpQueue.isEmpty()) {
                clearRestoreQueue();
                if (!pdfJumpQueue.isEmpty()) restorePdfJumpQueue.addAll(pdfJumpQueue);
                if (!mediaJumpQueue.isEmpty()) restoreMediaJumpQueue.addAll(mediaJumpQueue);
            }
        }
    }

    /**
     * Unlike destroy, this leaves the saved jump-queue snapshots in place, so a later init can
     * still bring them back.
     */
    public void clearDownloadQueue() {
        synchronized (DownloadManager.getInstance()) {
            fileQueue.clear();
            pdfJumpQueue.clear();
            mediaJumpQueue.clear();
        }
    }

    public void clearMediaJumpQueue() {
        synchronized (DownloadManager.getInstance()) {
            mediaJumpQueue.clear();
        }
    }

    public void clearPdfJumpQueue() {
        synchronized (DownloadManager.getInstance()) {
            pdfJumpQueue.clear();
        }
    }

    public void removeFromFileQueue(FileInfo fileInfo) {
        synchronized (DownloadManager.getInstance()) {
            fileQueue.remove(fileInfo);
        }
    }

    public void addPdfJumpQueue(ArrayList<FileInfo> filePdfUpdateList) {
        synchronized (DownloadManager.getInstance()) {
            pdfJumpQueue.addAll(filePdfUpdateList);
        }
    }

    /**
     * Reads the head without removing it; the entry stays queued until removeFromFileQueue is
     * called.
     */
    public FileInfo getFirstFromFileQueue() {
        synchronized (DownloadManager.getInstance()) {
            FileInfo fileInfo = null;
            if (!fileQueue.isEmpty()) fileInfo = fileQueue.get(0);
            return fileInfo;
        }
    }

    public boolean pdfJumpIsEmpty() {

        synchronized (DownloadManager.getInstance()) {
            return pdfJumpQueue.isEmpty();
        }
    }

    public FileInfo getFirstFromPdfJump() {
        synchronized (DownloadManager.getInstance()) {
            FileInfo fileInfo = null;
            if (!pdfJumpQueue.isEmpty()) fileInfo = pdfJumpQueue.get(0);
            return fileInfo;
        }
    }

    public boolean mediaJumpIsEmpty() {
        synchronized (DownloadManager.getInstance()) {
            return mediaJumpQueue.isEmpty();
        }
    }

    public FileInfo getFirstFromMediaJump() {
        synchronized (DownloadManager.getInstance()) {
            FileInfo fileInfo = null;
            if (!mediaJumpQueue.isEmpty()) fileInfo = mediaJumpQueue.get(0);
            return fileInfo;
        }
    }

    public boolean isJumping() {
        synchronized (DownloadManager.getInstance()) {
            // The nested calls lock the same monitor again, which Java's reentrant monitors allow.
            return !pdfJumpIsEmpty() || !mediaJumpIsEmpty();
        }
    }

    public Pair<FileInfo, Integer> getNextFileFromQueue(DownloadInfo mCurrentBook) {
        synchronized (DownloadManager.getInstance()) {

            // A null book gives a null Pair, not a Pair that holds null.
            if (mCurrentBook == null) return null;

            FileInfo chosenFile = null;
            // 0: fileQueue, 1: pdfJumpQueue, 2: mediaJumpQueue
            int queueType = 0;

            // For general PDFs the head of the file queue is chosen only when its fileType is -1,
            // 11, 15 or 1. Otherwise the PDF jump head is chosen, then the media jump head. For
            // example, a head of type 3 with PDF jump [p] gives (p, 1). If both jump queues are
            // empty, the file-queue head is returned with type 0 whatever its type, or null when
            // the file queue is empty.
            if (ItemTypeHelper.isGeneralPDF(mCurrentBook.bookType)) {

                FileInfo fileInfo = getFirstFromFileQueue();
                if (fileInfo != null && (fileInfo.fileType == -1 || fileInfo.fileType == 11
                        || fileInfo.fileType == 15 || fileInfo.fileType == 1)) {
                    queueType = 0;
                    chosenFile = fileInfo;
                } else if (!pdfJumpIsEmpty()) {
                    fileInfo = getFirstFromPdfJump();
                    queueType = 1;
                    chosenFile = fileInfo;
                } else if (!mediaJumpIsEmpty()) {
                    fileInfo = getFirstFromMediaJump();
                    queueType = 2;
                    chosenFile = fileInfo;
                } else {
                    chosenFile = fileInfo;
                }
            } else if (ItemTypeHelper.isEPub(mCurrentBook.bookType)) {

                // EPub books use only the file queue, so the type is always 0 here and the jump
                // queues are ignored.
                FileInfo fileInfo = getFirstFromFileQueue();
                chosenFile = fileInfo;

            } else {

                FileInfo fileInfo = getFirstFromFileQueue();
                chosenFile = fileInfo;

                // For every other book type, a waiting media jump entry takes the place of the
                // file-queue head and is reported as type 2.
                if (!mediaJumpIsEmpty()) {
                    fileInfo = getFirstFromMediaJump();
                    queueType = 2;
                    chosenFile = fileInfo;
                }
            }

            // The file in the Pair may be null even though the Pair is not, for example when every
            // queue is empty.
            Pair<FileInfo, Integer> pair = new Pair<>(chosenFile, queueType);
            return pair;
        }
    }

}
