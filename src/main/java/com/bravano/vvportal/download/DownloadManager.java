/*
 * Coordinates book and course downloads through a book queue, a file queue and a single download
 * thread, all held as singletons. Entry points add books, stop one book, a series or everything,
 * and handle reader jumps; each start path ends in whetherGetUpdateInfo. That method chooses
 * between fetching download details, an offline update check or resuming from the stored status,
 * and every route reaches startDownload. startDownload only runs the book that is last in the
 * queue. The public executor-based methods lock the same singleton monitor as the synchronized
 * methods and open and close both databases themselves; finishDownloadBook removes a finished book
 * and starts the next.
 */
package com.bravano.vvportal.download;

import android.content.Intent;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.download.data.DownloadDAO;
import com.bravano.vvportal.download.queue.DownloadBookQueueManager;
import com.bravano.vvportal.download.queue.DownloadFileQueueManager;
import com.bravano.vvportal.download.thread.DownloadThreadManager;
import com.bravano.vvportal.download.util.OpenBookHelper;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.exception.NullException;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.loading.ViewerLoadingHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.multimedia.course.Course;
import com.bravano.vvportal.network.DownloadRequestManager;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.viewer.pdf.entity.download.BookInfo;
import com.bravano.vvportal.viewer.pdf.entity.download.DownloadInfo;
import com.bravano.vvportal.viewer.pdf.entity.download.FileInfo;

import io.reactivex.functions.Action;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Every synchronized method here locks this instance, and the executor lambdas lock getInstance(),
 * which is the same object. As a result, queue changes, thread restarts and jump requests run one
 * at a time.
 */
public class DownloadManager {
    //停止条件
    private static final int LESSON_STATUS_STOP = 1;

    /**
     * Passed to stopDownloadThread: WAIT puts a lesson book's lessons back to waiting, for cases
     * where the download is resumed or backed up; STOP marks them stopped.
     */
    private static final int LESSON_STATUS_WAIT = 2;

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile DownloadManager instance;

    /**
     * Double-checked locking: the unlocked null test avoids locking once the instance exists, and
     * the second test inside the lock stops two racing first callers from building two managers.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    private DownloadManager() {}

    //============== app destroy 用 ===============
    private final Object deleteLock = new Object();
    /**
     * Exposes a monitor that is separate from this instance, so code holding it does not block the
     * synchronized download methods here.
     */
    public Object getDeleteLock() {
        return deleteLock;
    }
    //===========================================

    //下载队列
    private final DownloadBookQueueManager bookQueueManager = DownloadBookQueueManager.getInstance();
    //下载资源队列
    private final DownloadFileQueueManager fileQueueManager = DownloadFileQueueManager.getInstance();
    //下载线程
    private final DownloadThreadManager threadManager = DownloadThreadManager.getInstance();

    /**
     * Only the two queue managers are destroyed; the thread manager is not touched and no status
     * is written to the database.
     */
    public void destroy() {
        bookQueueManager.destroy();
        fileQueueManager.destroy();
    }

    /**
     * Delegates to the book queue under this monitor, so the answer cannot interleave with a queue
     * change made by another method here.
     */
    public synchronized boolean bookIsInQueueById(int bookId) {
        return bookQueueManager.bookIsInDownloadQueueById(bookId);
    }

    private synchronized boolean bookIsInQueue(DownloadInfo info) {
        return bookQueueManager.bookIsInDownloadQueue(info);
    }

    /**
     * startDownload uses this as its gate: only the queue's last entry is allowed to start the
     * thread.
     */
    public synchronized boolean isLastInDownloadQueue(DownloadInfo info) {
        return bookQueueManager.isLastInDownloadQueue(info);
    }

    // =========================================== 外部调用 ===========================================

    public synchronized void addBook(BookshelfDBMP bDBM, ViewerDBMP vDBM, int bookId, int bookType, int memberId, boolean isOffline, boolean openFlag, boolean isLoadingActivity) {
        // Any failure while building the info or dispatching it drops to the catch, which ends the
        // loading screen without opening the book and stops the book.
        try {
            // Builds the download info from the viewer and bookshelf databases, carrying the
            // offline and open flags passed in.
            DownloadInfo info = DownloadDAO.getInstance().getDownloadInfoWithInit(vDBM, bDBM, bookId, bookType, isOffline, openFlag);

            //当前执行线程对象
            DownloadInfo threadInfo = threadManager.getDownloadInfo();

            // The loading flag is put on the new info and also copied to the running thread's
            // info, so whichever entry ends up opening the book sees the current value.
            info.isLoadingActivity = isLoadingActivity;

            if (threadInfo != null) {
                //有文件正在下载

                threadInfo.isLoadingActivity = isLoadingActivity;
                // If the thread is already on this book, the new request is not queued again; its
                // flags are merged into the running info and an open is attempted.
                if (threadInfo.bookId == bookId) {
                    //下载当前书
                    setThreadDownloadInfoStatus(info, threadInfo);
                    // Tries to open the book from the info the running thread holds, which now
                    // carries the merged flags.
                    OpenBookHelper.tryOpenBook(threadInfo);
                } else {
                    // A different book goes through the queue; whether it takes over the thread is
                    // decided later by startDownload's last-in-queue check.
                    addQueueAndCheckUpdate(bDBM, vDBM, info);
                }
            } else {
                //没有文件正在下载

                addQueueAndCheckUpdate(bDBM, vDBM, info);
            }

        } catch (Exception e) {
            // Errors are logged before the loading screen is ended and the book is stopped, so a
            // failure leaves neither a spinner nor a queued entry behind.
            LogTool.error(e);
            ViewerLoadingHelper.finishLoadingNotOpenBook(bookId);
            //出错停止BOOK下载
            stopDownloadByBookIdUId(bDBM, vDBM, bookId, memberId);
        }
    }

    /**
     * The order matters: the info is reset and added before dispatch. needUpdate and
     * doNotNeedUpdate both do nothing unless bookIsInQueue finds the info, so dispatching before
     * the add would silently skip the book.
     */
    private synchronized void addQueueAndCheckUpdate(BookshelfDBMP bDBM, ViewerDBMP vDBM, DownloadInfo info) throws SQLException {
        bookQueueManager.resetDownloadQueueInfo(info);

        //加入排队
        bookQueueManager.addToDownloadQueue(info, true);

        whetherGetUpdateInfo(bDBM, vDBM, info);
    }

    /**
     * Only sets flags, never clears them: an offline request makes the running download offline.
     * An open request first calls changeDownloadQueueOpenFlagExclude on the queue with the
     * thread's info and then sets openFlag on it.
     */
    private synchronized void setThreadDownloadInfoStatus(DownloadInfo info, DownloadInfo threadInfo) {
        if (info.isOffline) {
            threadInfo.isOffline = true;
        }
        if (info.openFlag) {
            bookQueueManager.changeDownloadQueueOpenFlagExclude(threadInfo);
            threadInfo.openFlag = true;
        }
    }

    /**
     * Queues every unfinished book of a series as an offline download with openFlag false, then
     * dispatches at most one of them.
     */
    public synchronized void addBookListBySeries(BookshelfDBMP bDBM, ViewerDBMP vDBM, ArrayList<Book> bookList) throws SQLException, NullException {
        // Stays true unless the running thread is already busy with a book from this series.
        boolean shouldStartNext = true;
        LinkedList<Integer> list = new LinkedList<>();
        for (Book book : bookList) {
            // Each book is loaded as offline with openFlag false, whatever the caller is doing,
            // because series downloads never open a book.
            DownloadInfo info = DownloadDAO.getInstance().getDownloadInfoWithInit(vDBM, bDBM, book.id, book.type, true, false);

            // Books whose dStatus is 3 are skipped for queueing and progress reset, but their ids
            // still go into the id list, so the thread check below still covers them.
            if (book.dStatus != 3) {
                //没有下载完成
                DownloadManagerHelper.initProgress(vDBM, info);
                // Every queued book gets its progress reset and a wait status broadcast before it
                // is added, so the UI shows it waiting even if it is not dispatched now.
                DownloadManagerHelper.changeStatusSendBroadWait(vDBM, info.pdfStatus, info.bookId, info.memberId);
                bookQueueManager.addToDownloadQueue(info, true);
            }

            // push adds to the front of the list, but the list is only used for contains, so its
            // order does not matter.
            list.push(book.id);
        }

        // The thread's info is read after all the adds, so the check reflects what is downloading
        // at this point.
        DownloadInfo threadInfo = threadManager.getDownloadInfo();
        //如果线程下载的书在队列中,后面的系列书需要等待
        if (threadInfo != null && list.contains(threadInfo.bookId)) {
            // The running series book keeps the thread; the queued books are left waiting.
            shouldStartNext = false;
        }

        if (shouldStartNext) {
            // Only the last queue entry is dispatched. For example, three unfinished books and an
            // idle thread lead to one whetherGetUpdateInfo call for the last entry, and the rest
            // are handled later by downloadNext.
            DownloadInfo last = bookQueueManager.getDownloadQueueLast();
            if (last != null) {
                // The dispatch can throw SQLException, which propagates to the caller because this
                // method has no catch.
                whetherGetUpdateInfo(bDBM, vDBM, last);
            }
        }
    }

    /**
     * Without a logged-in member nothing is stopped, because the member id is needed for the
     * status change.
     */
    public synchronized void stopDownloadByBookId(BookshelfDBMP bDBM, ViewerDBMP vDBM, int bookId) {
        if (VVPApplication.instance.member != null) {
            stopDownloadByBookIdUId(bDBM, vDBM, bookId, VVPApplication.instance.member.id);
        }
    }

    /**
     * The file queue is destroyed for any book id, even one that is not the book being downloaded
     * right now.
     */
    public synchronized void stopDownloadByBookIdUId(BookshelfDBMP bDBM, ViewerDBMP vDBM, int bookId, int memberId) {
        //移除下载资源队列
        fileQueueManager.destroy();
        // needRestore is false, so the restore queue is left as is and the next download starts
        // without the mobile-deny check.
        stopDownloadBook(bDBM, vDBM, bookId, memberId, false);
    }

    /**
     * Stops one book and restarts downloading if that book held the thread or if no thread was
     * running.
     */
    private synchronized void stopDownloadBook(BookshelfDBMP bDBM, ViewerDBMP vDBM, int bookId, int memberId, boolean needRestore) {
        try {
            //停止下载
            DownloadManagerHelper.changeStatusSendBroadStop(vDBM, bookId, memberId);

            //从下载队列中移除
            DownloadInfo targetInfo = bookQueueManager.removeDownloadQueueById(bookId);

            //从暂停列表里删出
            if (needRestore) {
                // Only the exit-viewer path asks for this, so a book the reader has left is not
                // brought back from the restore queue.
                bookQueueManager.removeRestoreQueueById(bookId);
            }

            // A book that was not in the download queue leaves the thread alone.
            if (targetInfo != null) {
                //书在下载队列中

                DownloadInfo threadInfo = threadManager.getDownloadInfo();
                // When the thread is on another book it keeps running; it is stopped and the next
                // entry started only when it is on this book or when no thread is running.
                if (threadInfo != null) {
                    if (threadInfo.bookId == bookId) {
                        //下载线程是停止书
                        stopThreadAndNext(bDBM, vDBM, needRestore);
                    }
                } else {
                    //没有书在下载
                    stopThreadAndNext(bDBM, vDBM, needRestore);
                }
            }
        } catch (Exception e) {
            // Errors are only logged, so a partly stopped book (for example, status changed but
            // still queued) is possible.
            LogTool.error(e);
        }
    }

    /**
     * Removes every series book from the queue; requestType is only passed through to the final
     * broadcast.
     */
    public synchronized void stopDownloadSeries(BookshelfDBMP bDBM, ViewerDBMP vDBM, ArrayList<Book> bookList, int requestType) {

        // Collects the series ids only so the running thread's book can be tested against them.
        LinkedList<Integer> list = new LinkedList<>();
        for (Book book : bookList) {
            // The return value is ignored, so ids that are not in the queue are skipped without
            // notice.
            bookQueueManager.removeDownloadQueueById(book.id);
            list.push(book.id);
        }

        //当前下载对象
        DownloadInfo threadInfo = threadManager.getDownloadInfo();
        // When the thread is on a book outside the series it keeps running; otherwise the thread
        // is stopped and the next queue entry started.
        if (threadInfo != null) {
            //有书在下载
            if (list.contains(threadInfo.bookId)) {
                stopThreadAndNext(bDBM, vDBM);
            }
        } else {
            stopThreadAndNext(bDBM, vDBM);
        }

        // The broadcast is sent on every path, including when nothing was queued or downloading.
        DownloadManagerHelper.sendBroadcastWhileStopDownloadSeries(bookList, requestType);
    }

    /**
     * Clears the download queue and stops the thread without starting another book. needBackUp
     * decides whether the work is saved for later or discarded.
     */
    public synchronized void stopAllDownload(ViewerDBMP vDBM, boolean needBackUp) {
        try {
            // With backup, the restore queue is loaded from the database, the current thread's
            // book is added to it, and the file queue's jump entries are kept. Lessons are then
            // set to WAIT rather than STOP.
            if (needBackUp) {
                //回流书籍到恢复列表

                //从数据库中获取恢复下载队列
                bookQueueManager.restoreBookQueue(vDBM);

                //把当前下载线程的书加入恢复列表
                DownloadInfo info = threadManager.getDownloadInfo();
                // With an idle thread there is nothing running to save, so the file queue's
                // restore step is skipped as well.
                if (info != null) {
                    bookQueueManager.addToRestoreQueue(info);
                    fileQueueManager.restoreJumpQueue();
                }
            } else {
                //清除恢复下载队列
                bookQueueManager.clearRestoreQueue();
                // Without backup both restore queues are emptied, so nothing comes back later.
                fileQueueManager.clearRestoreQueue();
            }

            //清除下载队列
            bookQueueManager.clearDownloadQueue();

            // For example, stopAllDownload(v, true) resets lessons to WAIT and stopAllDownload(v,
            // false) resets them to STOP.
            stopDownloadThread(vDBM, needBackUp ? LESSON_STATUS_WAIT : LESSON_STATUS_STOP);
        } catch (Exception e) {
            // A failure part way leaves whatever was already cleared cleared; nothing is rolled
            // back.
            LogTool.error(e);
        }
    }
    
    /**
     * On leaving the reader, the file restore queue is cleared and, for an online book, its
     * download is stopped; offline books keep downloading.
     */
    public synchronized void stopDownloadWhileExitViewer(BookshelfDBMP bDBM, ViewerDBMP vDBM, int bookId) {
        // A bookId of -1 makes this a no-op, including leaving the file restore queue untouched.
        if (bookId != -1) {
            //离开阅读器

            //清除当前阅读书的资源下载队列
            fileQueueManager.clearRestoreQueue();

            //在下载队列中寻找书
            DownloadInfo info = bookQueueManager.getBookDownloadInfoByIdInDownloadQueue(bookId);
            // The book may have been moved to the restore queue, so that queue is searched when
            // the download queue misses.
            if (info == null) {
                //在恢复队列中寻找
                info = bookQueueManager.getBookDownloadInfoByIdInRestoreQueue(bookId);
            }

            // openFlag is cleared in both cases, so a later finish will not open a book the reader
            // has already left.
            if (info != null) {
                info.openFlag = false;
                // Only online downloads are stopped, with needRestore true: the book leaves the
                // restore queue too, and the next download is skipped when the mobile-deny check
                // holds.
                if (!info.isOffline) {
                    //停止后面的下载
                    stopDownloadBook(bDBM, vDBM, bookId, info.memberId, true);
                }
            }
        }
    }

    /**
     * Opens its own viewer database and closes it in the finally block, so callers need no open
     * handle.
     */
    public synchronized void stopAllDownloadExceptBookId(int bookId) {
        ViewerDBMP vDBM = ViewerDBM.getInstance().openDatabase();

        // Statuses are set to stop before the queues are cleared, so every book that was waiting
        // in the queue gets a stop status.
        try {
            //停止所有下载状态下的书籍
            bookQueueManager.changeAllStatusStop(vDBM);

            //清除恢复队列
            bookQueueManager.clearRestoreQueue();
            // Both restore queues are emptied, so none of the stopped books come back later.
            fileQueueManager.clearRestoreQueue();

            //从等待队列中取出当前正在下载的书籍对象
            DownloadInfo info = bookQueueManager.removeDownloadQueueById(bookId);

            //清除所有等待队列
            bookQueueManager.clearDownloadQueue();

            //把当前下载的书籍塞回下载队列
            if (info != null) {
                // The kept book is re-added with false as the second argument, unlike the true
                // used by the other add paths.
                bookQueueManager.addToDownloadQueue(info, false);
            }

            DownloadInfo threadInfo = threadManager.getDownloadInfo();
            // A thread already on bookId keeps running; one on another book is stopped with STOP,
            // and no next download is started here.
            if (threadInfo != null && threadInfo.bookId != bookId) {
                //有东西在下载
                stopDownloadThread(vDBM, LESSON_STATUS_STOP);
            }

        } catch (Exception e) {
            // Errors are logged and the database is still closed in the finally block.
            LogTool.error(e);
        } finally {
            ViewerDBM.getInstance().closeDatabase();
        }
    }

    // =========================================== 分发 ==========================================

    private synchronized void whetherGetUpdateInfo(BookshelfDBMP bDBM, ViewerDBMP vDBM, DownloadInfo info) throws SQLException {
        // Filled from the book tables for PDF and EPub, and from the course tables for all other
        // types.
        long updateTime;
        int updateStatus;
        //从数据库获取更新时间和更新状态
        if (ItemTypeHelper.isPDFAndEPub(info.bookType)) {
            //PDF或EPub
            updateTime = ViewerDAO.getInstance().getBookUpdateTime(vDBM, info.bookId);
            updateStatus = ViewerDAO.getInstance().getBookUpdateStatus(vDBM, info.bookId);
        } else {
            //自主课程，听力，微课，视频
            updateTime = ViewerDAO.getInstance().getCourseUpdateTime(vDBM, info.bookId);
            updateStatus = ViewerDAO.getInstance().getCourseUpdateStatus(vDBM, info.bookId);
        }

        // A stored update time of zero or less, or an update status of 1, forces a details fetch.
        // For example, time 0 leads to needUpdate; a positive time with status 0 leads to the
        // offline check if offline, else to doNotNeedUpdate.
        if (updateTime <= 0 || updateStatus == 1) {
            //需要刷新资源
            needUpdate(bDBM, vDBM, info);
        } else if (info.isOffline) {
            //离线下载
            DownloadRequestManager.getUpdateInfo(info, updateTime);
        } else {
            //检查资源下载状态
            doNotNeedUpdate(bDBM, vDBM, info);
        }
    }

    /**
     * A book stopped or removed while its dispatch was pending is no longer in the queue and is
     * ignored here.
     */
    public synchronized void needUpdate(BookshelfDBMP bDBM, ViewerDBMP vDBM, DownloadInfo info) {
        if (bookIsInQueue(info)) {
            //下载对象仍在下载队列中

            //获取下载详情数据
            sendDownloadRequest(bDBM, vDBM, info);
        }
    }

    /**
     * pdfStatus 3 is treated as downloaded. A general PDF then goes through the analysis check;
     * other types go through the can-open check; anything else resumes the download.
     */
    public synchronized void doNotNeedUpdate(BookshelfDBMP bDBM, ViewerDBMP vDBM, DownloadInfo info) throws SQLException {
        if (bookIsInQueue(info)) {
            //下载对象仍在下载队列中

            if (info.pdfStatus == 3) {
                //下载完成
                if (ItemTypeHelper.isGeneralPDF(info.bookType)) {
                    pdfDownloadOkWorkFlow(bDBM, vDBM, info);
                } else {
                    otherBookTypeDownloadOkWorkFlow(bDBM, vDBM, info);
                }
            } else {
                //没有下载完成
                notDownloadOkWorkFlow(bDBM, vDBM, info);
            }
        }
    }

    //=========================================== 下载流程 ==========================================

    private synchronized void notDownloadOkWorkFlow(BookshelfDBMP bDBM, ViewerDBMP vDBM, DownloadInfo info) {
        //刷新进度到阅读器
        if (ItemTypeHelper.isGeneralPDF(info.bookType)) {
            // Publishes 10 for PDF and EPub, the same value requestFinish publishes once details
            // are stored; sendDownloadRequest publishes 0.
            DownloadManagerHelper.publishPdfProgress(info.bookId, 10);
        } else if (ItemTypeHelper.isEPub(info.bookType)) {
            DownloadManagerHelper.publishEPubXProgress(info.bookId, 10);
        }
        try {

            // Progress is reset and a wait status sent before the thread starts, so the UI shows
            // waiting until the thread reports.
            DownloadManagerHelper.initProgress(vDBM, info);

            //等待下载
            DownloadManagerHelper.changeStatusSendBroadWait(vDBM, info.pdfStatus, info.bookId, info.memberId);

            //重置Lesson WAIT状态 | 重置元数据 WAIT状态
            boolean isLessonBook = ItemTypeHelper.isMedia(info.bookType) || ItemTypeHelper.isSpecialColumn(info.bookType) || ItemTypeHelper.isCourse(info.bookType);
            // Lesson-type books reset their lesson rows and general PDFs reset their media rows;
            // other types reset neither.
            if (isLessonBook) {
                //课时列表
                DownloadManagerHelper.resetLessonDownloadStatus(vDBM, info);
            } else if (ItemTypeHelper.isGeneralPDF(info.bookType)) {
                //资源列表
                DownloadManagerHelper.resetPDFVideoDownloadStatus(vDBM, info);
            }

        } catch (Exception e) {
            // Reset failures are only printed, and startDownload still runs below.
            e.printStackTrace();
        }
        // This only starts the thread if the book is still last in the queue.
        startDownload(bDBM, vDBM, info);
    }

    /**
     * For non-PDF completed books the download is restarted only when the book cannot be opened.
     * An open is then attempted either way, using the stored completed flag.
     */
    private synchronized void otherBookTypeDownloadOkWorkFlow(BookshelfDBMP bDBM, ViewerDBMP vDBM, DownloadInfo info) throws SQLException {
        //不是PDF离线下载
        if (!OpenBookHelper.couldOpenBook(bDBM, vDBM, info.bookId, info.bookType)) {
            startDownload(bDBM, vDBM, info);
        }

        //尝试打开
        OpenBookHelper.tryOpenBook(info, ViewerDAO.getInstance().checkBookDownloadCompleted(vDBM, info.bookId));
    }

    /**
     * A completed general PDF whose analysis is done is taken out of the queue and opened without
     * starting the thread. If analysis is not done, the download is restarted first.
     */
    private synchronized void pdfDownloadOkWorkFlow(BookshelfDBMP bDBM, ViewerDBMP vDBM, DownloadInfo info) throws SQLException {
        //是PDF离线下载

        //检查是否解析完成
        if (ViewerDAO.getInstance().checkAnalysisFinish(vDBM, info.bookId)) {
            //解析完成

            //从队列中移除自己
            bookQueueManager.removeDownloadQueueById(info.bookId);

            //尝试使用打开书籍
            OpenBookHelper.tryOpenBook(info, true);
        } else {
            //解析没有完成

            //重新开始下载
            startDownload(bDBM, vDBM, info);

            //尝试解析
            OpenBookHelper.tryOpenBook(info, ViewerDAO.getInstance().checkBookDownloadCompleted(vDBM, info.bookId));
        }
    }

    /**
     * Resets progress, publishes 0, sends a wait status, then requests the book's details.
     * requestFinish, in this class, is where a fetched update time is stored and the download
     * started.
     */
    private synchronized void sendDownloadRequest(BookshelfDBMP bDBM, ViewerDBMP vDBM, DownloadInfo info) {
        try {

            DownloadManagerHelper.initProgress(vDBM, info);

            //刷新进度到阅读器
            if (ItemTypeHelper.isGeneralPDF(info.bookType)) {
                DownloadManagerHelper.publishPdfProgress(info.bookId, 0);
            } else if (ItemTypeHelper.isEPub(info.bookType)) {
                DownloadManagerHelper.publishEPubXProgress(info.bookId, 0);
            }

            //等待下载
            DownloadManagerHelper.changeStatusSendBroadWait(vDBM, info.pdfStatus, info.bookId, info.memberId);

            //获取下载详情数据
            DownloadRequestManager.getBookViewInfo(info);

        } catch (Exception e) {
            // Any failure here ends the loading screen without opening the book and stops the
            // book.
            LogTool.error(e);
            ViewerLoadingHelper.finishLoadingNotOpenBook(info.bookId);
            //出错停止BOOK下载
            stopDownloadByBookIdUId(bDBM, vDBM, info.bookId, info.memberId);
        }
    }

    /**
     * Results for a book that left the queue while the request was out are dropped without
     * touching the database.
     */
    public synchronized void requestFinish(BookshelfDBMP bDBM, ViewerDBMP vDBM, DownloadInfo info, long updateTime) {
        if (bookIsInQueue(info)) {
            //下载队列中还有

            try {

                // The same three types that get lesson rows reset elsewhere in this class.
                boolean isLessonBook = (ItemTypeHelper.isMedia(info.bookType) || ItemTypeHelper.isSpecialColumn(info.bookType) || ItemTypeHelper.isCourse(info.bookType));

                if (ItemTypeHelper.isPDFAndEPub(info.bookType)) {
                    //pdf epub

                    //将文件列表信息插入数据库
                    BookInfo bookInfo = ViewerDAO.getInstance().getBookInfoById(vDBM, info.bookId);
                    // The file list is built from the book info already stored in the database,
                    // and the update time is saved with status 0. The next whetherGetUpdateInfo
                    // for this book then skips the fetch as long as the time is above zero.
                    ViewerDAO.getInstance().insertDownloadQuest(vDBM, info, bookInfo);
                    ViewerDAO.getInstance().updateBookUpdateTime(vDBM, info.bookId, updateTime);
                    ViewerDAO.getInstance().updateBookUpdateStatus(vDBM, info.bookId, 0);

                    //刷新进度到阅读器
                    if (ItemTypeHelper.isGeneralPDF(info.bookType)) {
                        // Publishes 10 once the file list is stored, the same value used when
                        // resuming without a fetch.
                        DownloadManagerHelper.publishPdfProgress(info.bookId, 10);
                    } else if (ItemTypeHelper.isEPub(info.bookType)) {
                        DownloadManagerHelper.publishEPubXProgress(info.bookId, 10);
                    }
                } else if (isLessonBook) {
                    //media courses

                    //将文件列表信息插入数据库
                    Course courseInfo = ViewerDAO.getInstance().getCourseInfoByIdForViewer(vDBM, info.bookId, info.bookType);
                    // Course details are stored the same way, with the update time saved and the
                    // status set to 0.
                    ViewerDAO.getInstance().insertCourseDownloadQuest(vDBM, info.bookId, courseInfo);
                    ViewerDAO.getInstance().updateCourseUpdateTime(vDBM, info.bookId, updateTime);
                    ViewerDAO.getInstance().updateCourseUpdateStatus(vDBM, info.bookId, 0);
                }

                //数据库
                if (isLessonBook) {
                    //课时列表
                    DownloadManagerHelper.resetLessonDownloadStatus(vDBM, info);
                } else if (ItemTypeHelper.isGeneralPDF(info.bookType)) {
                    //资源列表
                    DownloadManagerHelper.resetPDFVideoDownloadStatus(vDBM, info);
                }

                // Types that are neither PDF, EPub nor lesson store nothing above but still reach
                // startDownload.
                startDownload(bDBM, vDBM, info);
            } catch (Exception e) {
                // Any storage failure stops the book instead of starting it with a partial file
                // list.
                LogTool.error(e);
                stopDownloadByBookIdUId(bDBM, vDBM, info.bookId, info.memberId);
            }
        }
    }

    //========================================= 下载流程分发 =========================================

    private synchronized void startDownload(BookshelfDBMP bDBM, ViewerDBMP vDBM, DownloadInfo info) {
        // Only the last queue entry may start. For example, with queue [A, B], startDownload(A)
        // does nothing and A waits for downloadNext after B leaves. Before starting, any thread on
        // another book is stopped.
        if (isLastInDownloadQueue(info)) {
            //在下载队列的最后

            //停止当前下载
            stopCurrentDownload(vDBM, info.bookId);

            //开始下载
            try {
                // Errors from starting the thread or opening the book stop the book.
                startThread(bDBM, vDBM, info);
                OpenBookHelper.tryOpenBook(info, ViewerDAO.getInstance().checkBookDownloadCompleted(vDBM, info.bookId));
            } catch (Exception e) {
                LogTool.error(e);
                stopDownloadByBookIdUId(bDBM, vDBM, info.bookId, info.memberId);
            }
        }
    }

    //========================================== 下载流程工具 =========================================

    private synchronized void stopThreadAndNext(BookshelfDBMP bDBM, ViewerDBMP vDBM) {
        // needError is false, so the next download always starts.
        stopThreadAndNext(bDBM, vDBM, false);
    }

    /**
     * Always stops the thread with STOP. The next book is skipped only when needError is true and
     * RequestWorker.isMobileDeny() returns true.
     */
    private synchronized void stopThreadAndNext(BookshelfDBMP bDBM, ViewerDBMP vDBM, boolean needError) {
        stopDownloadThread(vDBM, LESSON_STATUS_STOP);
        //没有网络不自动下载
        if (!(needError && RequestWorker.isMobileDeny())) {
            downloadNext(bDBM, vDBM);
        }
    }

    /**
     * 停止当前下载
     */
    private synchronized void stopDownloadThread(ViewerDBMP vDBM, int status) {
        // Only media, special-column and course books have lesson rows reset before the thread is
        // destroyed.
        boolean needReset;
        DownloadInfo info = threadManager.getDownloadInfo();
        needReset = info != null && (ItemTypeHelper.isMedia(info.bookType) || ItemTypeHelper.isSpecialColumn(info.bookType) || ItemTypeHelper.isCourse(info.bookType));

        if (needReset) {
            //重置数据库

            try {
                // WAIT is used when the download is meant to resume, STOP when it is abandoned.
                if (status == LESSON_STATUS_WAIT) {
                    DownloadManagerHelper.setDBLessonToWait(vDBM, info.bookId);
                } else {
                    DownloadManagerHelper.setDBLessonToStop(vDBM, info.bookId, info.bookType);
                }
            } catch (Exception e) {
                // A failed reset is logged and the thread is still destroyed below.
                LogTool.error(e);
            }
        }
        // Runs for every book type and even with no info, so any thread is always torn down.
        threadManager.destroy();
    }

    /**
     * Moves restorable course entries back into the download queue, then dispatches the queue's
     * last entry.
     */
    public synchronized void downloadNext(BookshelfDBMP bDBM, ViewerDBMP vDBM) {
        //将category 恢复下载队列分类回流到下载队列
        bookQueueManager.restoreCourseLoad(vDBM);
        //读取队列中的最后一本
        DownloadInfo info = bookQueueManager.getDownloadQueueLast();

        // An empty queue means nothing is started and the thread stays idle.
        if (info != null) {
            //还有书籍要下载

            try {
                //找到最新下载状态信息
                DownloadInfo infoFromDB = DownloadDAO.getInstance().getDownloadInfoWithInit(vDBM, bDBM, info.bookId, info.bookType, info.isOffline, info.openFlag);
                // Only status and progress are refreshed from the database; the queued entry's
                // offline and open flags are kept.
                info.pdfStatus = infoFromDB.pdfStatus;
                info.pdfProgress = infoFromDB.pdfProgress;

                // This goes through the same dispatch as a fresh add, so the update check is
                // repeated for every next book.
                whetherGetUpdateInfo(bDBM, vDBM, info);
            } catch (Exception e) {
                LogTool.error(e);
                // A failing next book is stopped; stopping calls downloadNext again only through
                // stopThreadAndNext when that book held the thread or no thread was running.
                stopDownloadByBookIdUId(bDBM, vDBM, info.bookId, info.memberId);
            }
        }
    }

    /**
     * 停止当前下载
     */
    private void stopCurrentDownload(ViewerDBMP vDBM, int bookId) {
        //停止下载线程
        DownloadInfo info = threadManager.getDownloadInfo();
        // Called by startDownload. The thread's progress is reset and a wait status sent even when
        // it is already on this book.
        if (info != null) {
            // A thread already on the starting book is not stopped here; startThread still
            // restarts it with WAIT.
            if (info.bookId != bookId) {
                stopDownloadThread(vDBM, LESSON_STATUS_STOP);
            }
            // Reset failures are logged and do not stop the new download.
            try {
                //重置下载进度
                DownloadManagerHelper.initProgress(vDBM, info);

                DownloadManagerHelper.changeStatusSendBroadWait(vDBM, info.pdfStatus, info.bookId, info.memberId);

            } catch (Exception e) {
                LogTool.error(e);
            }
        }
    }

    /**
     * Stops any thread with WAIT, starts a fresh file queue, then starts the thread for the given
     * info. Callers invoke it only while holding this instance's monitor.
     */
    private void startThread(BookshelfDBMP bDBM, ViewerDBMP vDBM, DownloadInfo info) {
        stopDownloadThread(vDBM, LESSON_STATUS_WAIT);
        fileQueueManager.init();
        threadManager.startDownload(bDBM, vDBM, info);
    }

    //========================================= 请求线程回调 start 放开 =======================================================

    public synchronized void finishDownloadBook(BookshelfDBMP bDBM, ViewerDBMP vDBM, DownloadInfo info) {
        //网络断开
        if (!RequestWorker.networkIsAvailable()) {
            // When the network is gone, all downloads are stopped through the helper with true,
            // and the finished book is neither checked nor removed here.
            DownloadManagerHelper.stopAllDownloadBookSync(vDBM, true);
        } else {

            //检查书是否完好
            DownloadManagerHelper.checkBookIsOk(vDBM, info, true);

            //移除下载队列
            bookQueueManager.removeDownloadQueueById(info.bookId);

            // The finished book is removed first, so downloadNext picks the entry after it rather
            // than the same book again.
            stopThreadAndNext(bDBM, vDBM);
        }
    }

    /**
     * Not synchronized; it only builds and sends a local broadcast from the file info.
     */
    public void sendPdfJumpFinish(FileInfo fileInfo, int jumpType, int bookType) {
        Intent resultIntent = new Intent();

        // If no branch matches (another book type, a jumpType other than 1 or 2, or fileType 8
        // with jumpType 2), the intent is sent with no action set.
        if (ItemTypeHelper.isGeneralPDF(bookType)) {
            if (jumpType == 1) {
                // File types 4, 5 and 6 take the multimedia action with a media id; all other
                // types take the page action with only the page number.
                if (fileInfo.fileType != 5 && fileInfo.fileType != 4 && fileInfo.fileType != 6) {
                    //文字
                    resultIntent.setAction("com.bravano.vvportal.viewer.download.pdf.jump.over");
                    resultIntent.putExtra("jumpPageNo", fileInfo.filePageNo);
                } else {
                    //多媒体
                    resultIntent.setAction("com.bravano.vvportal.viewer.download.img.jump.over");
                    resultIntent.putExtra("jumpPageNo", fileInfo.filePageNo);
                    resultIntent.putExtra("jumpMediaId", fileInfo.fileMediaId);
                }
            } else if (jumpType == 2) {
                // Only jumpType 2 adds link extras: the link id and event type.
                if (fileInfo.fileType != 8) {
                    resultIntent.setAction("com.bravano.vvportal.viewer.download.media.jump.over");
                    resultIntent.putExtra("jumpLinkId", fileInfo.linkId);
                    resultIntent.putExtra("jumpEventType", fileInfo.linkEventType);
                }
            }
        }
        // Sent on every path, including when no action was set.
        BroadcastTool.sendLocalBroadcast(resultIntent);
    }

    //============= 阅读器 start 请求key值下载函数 start ===== start =

    /**
     * 点读
     *
     * @param bookId
     * @param pageNoList 需要下载文件的index
     */
    public void pdfJump(final int bookId, final int bookType, final boolean isOffline, final ArrayList<Integer> pageNoList, final ArrayList<Integer> mediaIdList, final ArrayList<Integer> linkIdList, final ArrayList<FileInfo> detailFileInfoList) {
        // Runs on the app executor and locks the singleton, so it waits for any synchronized call
        // here. Both databases are opened for the run and closed in the finally block.
        VVPApplication.instance.executorService.execute(() -> {
            synchronized (getInstance()) {
                BookshelfDBMP bDBM = BookshelfDBM.getInstance().openDatabase();
                ViewerDBMP vDBM = ViewerDBM.getInstance().openDatabase();
                try {

                    // With no active download, or with the thread on another book, the thread is
                    // rebuilt for this book and the jump runs as the restart callback.
                    if (!threadManager.isDownloading()) {
                        //一本书都没有在下载

                        stopAndRestartThread(bDBM, vDBM, bookId,bookType, isOffline, () -> threadManager.pdfFileJump(vDBM, bookId, pageNoList, mediaIdList, linkIdList, detailFileInfoList));
                    } else {
                        //当前有书在下载

                        DownloadInfo info = threadManager.getDownloadInfo();
                        // A null info while downloading is treated the same as a different book.
                        if (info == null || info.bookId != bookId) {
                            //不是当前下载的书
                            stopAndRestartThread(bDBM, vDBM, bookId,bookType, isOffline, () -> threadManager.pdfFileJump(vDBM, bookId, pageNoList, mediaIdList, linkIdList, detailFileInfoList));
                        } else {
                            try {
                                // Same book: the jump goes to the running thread, and errors are
                                // logged without restarting.
                                threadManager.pdfFileJump(vDBM, bookId, pageNoList, mediaIdList, linkIdList, detailFileInfoList);
                            } catch (Exception e) {
                                LogTool.error(e);
                            }
                        }
                    }

                } catch (Exception e) {
                    LogTool.error(e);
                } finally {
                    BookshelfDBM.getInstance().closeDatabase();
                    ViewerDBM.getInstance().closeDatabase();
                }
            }
        });

    }
    /**
     * 在线媒体点击播放
     *
     * @param bookId
     * @param pageNo
     * @param mediaId
     */
    public void mediaJump(final int bookId, final int bookType, final boolean isOffline, final int pageNo, final int mediaId, final int linkId) {
        // Same executor, locking and database handling as pdfJump, but the jump is by page, media
        // and link id.
        VVPApplication.instance.executorService.execute(() -> {
            synchronized (getInstance()) {
                BookshelfDBMP bDBM = BookshelfDBM.getInstance().openDatabase();
                ViewerDBMP vDBM = ViewerDBM.getInstance().openDatabase();
                try {

                    // The restart path queues the jump as a callback, so it runs after the fresh
                    // file queue exists.
                    if (!threadManager.isDownloading()) {
                        //一本书都没有在下载

                        stopAndRestartThread(bDBM, vDBM, bookId,bookType, isOffline, () -> threadManager.mediaFileJump(vDBM, bookId, pageNo, mediaId, linkId));
                    } else {
                        //当前有书在下载

                        DownloadInfo info = threadManager.getDownloadInfo();
                        // Only a thread already on this book gets the jump directly.
                        if (info == null || info.bookId != bookId) {
                            //不是当前下载的书
                            stopAndRestartThread(bDBM, vDBM, bookId, bookType, isOffline, () -> threadManager.mediaFileJump(vDBM, bookId, pageNo, mediaId, linkId));
                        } else {
                            try {
                                threadManager.mediaFileJump(vDBM, bookId, pageNo, mediaId, linkId);
                            } catch (Exception e) {
                                LogTool.error(e);
                            }
                        }
                    }

                } catch (Exception e) {
                    LogTool.error(e);
                } finally {
                    BookshelfDBM.getInstance().closeDatabase();
                    ViewerDBM.getInstance().closeDatabase();
                }
            }
        });
    }

    /**
     * 自主课程播放视频
     *
     * @param bookId
     * @param mediaId
     */
    public void singleVideoJump(final int bookId, final boolean isOffline, final int mediaId) {
        // Status 4 is written before any thread work when the network is up; with no network only
        // status 5 is written and nothing starts.
        VVPApplication.instance.executorService.execute(() -> {
            synchronized (getInstance()) {
                BookshelfDBMP bDBM = BookshelfDBM.getInstance().openDatabase();
                ViewerDBMP vDBM = ViewerDBM.getInstance().openDatabase();
                try {

                    // The network check decides which status is written and whether any thread
                    // work happens.
                    if (RequestWorker.networkIsAvailable()) {
                        //网络可用
                        DownloadManagerHelper.changeSingleVideoStatusSendBroad(vDBM, 4, bookId, mediaId);

                        if (!threadManager.isDownloading()) {
                            //一本书都没有在下载

                            stopAndRestartThread(bDBM, vDBM, bookId, 0, isOffline, () -> threadManager.singleVideoJump(vDBM, bookId, mediaId));
                        } else {
                            //当前有书在下载

                            DownloadInfo info = threadManager.getDownloadInfo();
                            // The restart path passes 0 as the book type to stopAndRestartThread.
                            if (info == null || info.bookId != bookId) {
                                //不是当前下载的书
                                stopAndRestartThread(bDBM, vDBM, bookId, 0, isOffline, () -> threadManager.singleVideoJump(vDBM, bookId, mediaId));
                            } else {
                                try {
                                    // Errors from the direct jump are logged only; the status
                                    // written earlier stays.
                                    threadManager.singleVideoJump(vDBM, bookId, mediaId);
                                } catch (Exception e) {
                                    LogTool.error(e);
                                }
                            }
                        }
                    } else {
                        //网络不可用
                        DownloadManagerHelper.changeSingleVideoStatusSendBroad(vDBM, 5, bookId, mediaId);
                    }
                } catch (Exception e) {
                    LogTool.error(e);
                } finally {
                    BookshelfDBM.getInstance().closeDatabase();
                    ViewerDBM.getInstance().closeDatabase();
                }
            }
        });
    }

    /**
     * 点击下载单课
     *
     * @param bookId
     * @param bookType
     * @param lessonStatus
     * @param lessonId
     */
    public void courseLessonJump(final int bookId, final int bookType, final int lessonStatus, final boolean isOffline, final int lessonId) {
        // The network and status checks apply only to lesson books whose lessonStatus is not 3;
        // other calls go straight to the thread.
        VVPApplication.instance.executorService.execute(() -> {
            synchronized (getInstance()) {
                BookshelfDBMP bDBM = BookshelfDBM.getInstance().openDatabase();
                ViewerDBMP vDBM = ViewerDBM.getInstance().openDatabase();
                try {

                    //判断化的书是不是lesson书
                    boolean isLessonBook = ItemTypeHelper.isMedia(bookType) || ItemTypeHelper.isSpecialColumn(bookType) || ItemTypeHelper.isCourse(bookType);

                    // Without a network the lesson is marked as an error and the task returns; the
                    // finally block still closes both databases.
                    if (isLessonBook && lessonStatus != 3) {
                        if (!RequestWorker.networkIsAvailable()) {
                            //网络未联通

                            DownloadManagerHelper.changeLessonStatusSendBroadError(vDBM, bookId, lessonId);
                            // Returning here skips all thread work for this call.
                            return;
                        } else {
                            //网络联通

                            DownloadManagerHelper.changeLessonStatusSendBroadWait(vDBM, bookId, lessonId);
                        }
                    }

                    // Built once so both restart paths queue the same lesson jump.
                    Action action = () -> threadManager.courseLessonFileJump(bDBM, vDBM, bookId, bookType, lessonId);

                    if (!threadManager.isDownloading()) {
                        //没有在下载

                        stopAndRestartThread(bDBM, vDBM, bookId, bookType, isOffline, action);
                    } else {
                        //当前有书在下载

                        DownloadInfo info = threadManager.getDownloadInfo();
                        if (info == null || info.bookId != bookId) {
                            //不是当前下载的书
                            stopAndRestartThread(bDBM, vDBM, bookId, bookType, isOffline, action);
                        } else {
                            try {
                                // Same book: the jump goes to the running thread.
                                threadManager.courseLessonFileJump(bDBM, vDBM, bookId, bookType, lessonId);
                            } catch (Exception e) {
                                // A failed direct jump marks the lesson as an error before
                                // logging.
                                DownloadManagerHelper.changeLessonStatusSendBroadError(vDBM, bookId, lessonId);
                                LogTool.error(e);
                            }
                        }
                    }
                } catch (Exception e) {
                    // The nested try keeps a failure while marking the error from hiding the
                    // original exception's log.
                    try {
                        DownloadManagerHelper.changeLessonStatusSendBroadError(vDBM, bookId, lessonId);
                    } catch (Exception ignored) {
                    }
                    LogTool.error(e);
                } finally {
                    BookshelfDBM.getInstance().closeDatabase();
                    ViewerDBM.getInstance().closeDatabase();
                }
            }
        });
    }

    /**
     * 修改下载范围
     *
     * @param bookId
     * @param bookType
     */
    public void refreshCourseDownloadRange(final int bookId, final int bookType, final boolean isOffline) {
        // The lesson count info is read before any thread decision, and its first two entries are
        // passed as the range.
        VVPApplication.instance.executorService.execute(() -> {
            synchronized (getInstance()) {
                BookshelfDBMP bDBM = BookshelfDBM.getInstance().openDatabase();
                ViewerDBMP vDBM = ViewerDBM.getInstance().openDatabase();
                try {

                    // Read once and captured by the lambdas, so the restart path uses these values
                    // even though it runs later.
                    int[] lessonCountInfo = ViewerDAO.getInstance().getLessonCountInfoById(vDBM, bookId);

                    // No active download, or a thread on another book: the thread is rebuilt with
                    // the range change as its callback.
                    if (!threadManager.isDownloading()) {
                        //一本书都没有在下载

                        stopAndRestartThread(bDBM, vDBM, bookId, bookType, isOffline, () -> threadManager.refreshCourseFileDownloadRange(vDBM, lessonCountInfo[0], lessonCountInfo[1]));
                    } else {
                        //当前有书在下载

                        DownloadInfo info = threadManager.getDownloadInfo();
                        if (info == null || info.bookId != bookId) {
                            //不是当前下载的书
                            stopAndRestartThread(bDBM, vDBM, bookId, bookType, isOffline, () -> threadManager.refreshCourseFileDownloadRange(vDBM, lessonCountInfo[0], lessonCountInfo[1]));
                        } else {
                            try {
                                // Same book: the running thread's range is changed directly.
                                threadManager.refreshCourseFileDownloadRange(vDBM, lessonCountInfo[0], lessonCountInfo[1]);
                            } catch (Exception e) {
                                LogTool.error(e);
                            }
                        }
                    }

                } catch (Exception e) {
                    LogTool.error(e);
                } finally {
                    BookshelfDBM.getInstance().closeDatabase();
                    ViewerDBM.getInstance().closeDatabase();
                }
            }
        });
    }

    /**
     * The lesson's stop status is written first. The thread is told to stop the file only when it
     * is on this book; otherwise only the database changes.
     */
    public void courseLessonStop(final int bookId, final int lessonId) {
        VVPApplication.instance.executorService.execute(() -> {
            synchronized (getInstance()) {
                ViewerDBMP vDBM = ViewerDBM.getInstance().openDatabase();
                BookshelfDBMP bDBM = BookshelfDBM.getInstance().openDatabase();
                try {
                    // Written even when nothing is downloading, so the UI always shows the stop.
                    DownloadManagerHelper.changeLessonStatusSendBroadStop(vDBM, bookId, lessonId);

                    if (threadManager.isDownloading()) {
                        DownloadInfo info = threadManager.getDownloadInfo();
                        // A thread on another book is left running.
                        if (info != null && info.bookId == bookId) {
                            threadManager.courseLessonFileStop(bDBM, vDBM, bookId, lessonId);
                        }
                    }

                } catch (Exception e) {
                    LogTool.error(e);
                } finally {
                    ViewerDBM.getInstance().closeDatabase();
                    BookshelfDBM.getInstance().closeDatabase();
                }
            }
        });
    }

    /**
     * Needs only the viewer database. Status 2 is written whether or not this video is
     * downloading.
     */
    public void singleVideoStop(final int bookId, final int videoId) {
        VVPApplication.instance.executorService.execute(() -> {
            synchronized (getInstance()) {
                ViewerDBMP vDBM = ViewerDBM.getInstance().openDatabase();
                try {
                    // The thread is told to stop the video only when it is on this book.
                    DownloadManagerHelper.changeSingleVideoStatusSendBroad(vDBM, 2, bookId, videoId);

                    if (threadManager.isDownloading()) {
                        DownloadInfo info = threadManager.getDownloadInfo();
                        if (info != null && info.bookId == bookId) {
                            // The thread is only told about the video when it is on this book.
                            threadManager.singleVideoFileStop(bookId, videoId);
                        }
                    }

                } catch (Exception e) {
                    LogTool.error(e);
                } finally {
                    ViewerDBM.getInstance().closeDatabase();
                }
            }
        });
    }

    /**
     * 小说修改下载范围
     *
     * @param bookId
     * @param bookType
     */
    public void refreshDownloadRange(final int bookId, final int bookType, final boolean isOffline) {
        // Always rebuilds the thread for this book with no callback, whatever is currently
        // downloading.
        VVPApplication.instance.executorService.execute(() -> {
            synchronized (getInstance()) {
                BookshelfDBMP bDBM = BookshelfDBM.getInstance().openDatabase();
                ViewerDBMP vDBM = ViewerDBM.getInstance().openDatabase();
                try {

                    // Any error is logged, and the databases are still closed in the finally
                    // block.
                    stopAndRestartThread(bDBM, vDBM, bookId, bookType, isOffline, null);

                } catch (Exception e) {
                    LogTool.error(e);
                } finally {
                    BookshelfDBM.getInstance().closeDatabase();
                    ViewerDBM.getInstance().closeDatabase();
                }
            }
        });
    }

    /**
     * Stops any thread with WAIT, re-queues the book with openFlag false, starts a fresh file
     * queue, runs the callback, then starts the thread. Unlike startDownload, it does not check
     * whether the book is last in the queue.
     */
    private void stopAndRestartThread(BookshelfDBMP bDBM, ViewerDBMP vDBM, int bookId, int bookType, boolean isOffline, Action callBack) throws Exception {
        stopDownloadThread(vDBM, LESSON_STATUS_WAIT);
        try {
            // The info is rebuilt from the databases with openFlag false, so a jump never opens
            // the book.
            DownloadInfo info = DownloadDAO.getInstance().getDownloadInfoWithInit(vDBM, bDBM, bookId, bookType, isOffline, false);
            bookQueueManager.addToDownloadQueue(info, true);
            fileQueueManager.init();

            // The callback runs after fileQueueManager.init() and before the thread starts; a null
            // callback skips this step.
            if (callBack != null) {
                callBack.run();
            }

            // The thread starts even when the book was already being downloaded, because the stop
            // above always destroyed it.
            threadManager.startDownload(bDBM, vDBM, info);
        } catch (Exception e) {
            // Errors are printed and not rethrown, so the caller's catch sees only failures from
            // the first stop.
            e.printStackTrace();
        }
    }

    //=============== 阅读器 end 调用数据库内key值下载函数 end =====end =
}
