/*
 * Connects user actions to the download engine. Public entry points check the network where
 * needed, move work onto the application's executor, open the viewer and bookshelf databases, call
 * the DownloadManager singleton, and close both databases in finally blocks. The other static
 * helpers take a viewer database the caller has already opened. Each writes a book, media or
 * lesson status or progress through ViewerDAO, then announces it with a local broadcast, an
 * EventBus event, or both. Status codes pair with actions as 1 start, 2 stop, 3 done, 4 wait and 5
 * error. Starting downloads by goods and stopping a single shelf item or book lock the
 * DownloadManager instance, so those tasks run one at a time.
 */
package com.bravano.vvportal.download;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.download.event.BookDownloadEvent;
import com.bravano.vvportal.download.event.LessonDownloadOKEvent;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Goods;
import com.bravano.vvportal.entity.Purchase;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.entity.ShelfItem;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.loading.event.PublishProgressEvent;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.viewer.pdf.entity.download.DownloadInfo;
import com.bravano.vvportal.viewer.pdf.entity.download.FileInfo;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds only static members; state lives in DownloadManager, the databases and the application
 * object.
 */
public class DownloadManagerHelper {

    /**
     * Private so the helper is never instantiated.
     */
    private DownloadManagerHelper() {
    }

    /**
     * When the network is down, the purchase is not queued and only the toast is shown.
     */
    public static void downloadByPurchase(final Purchase purchase) {
        if (RequestWorker.networkIsAvailable()) {
            DownloadManagerHelper.downloadByGoods(purchase.goods);
        } else {
            Toast.makeText(VVPApplication.instance, R.string.sts_14022, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same network gate as downloadByPurchase, taking the goods from a shelf item instead.
     */
    public static void downloadByShelfItem(final ShelfItem item) {
        if (RequestWorker.networkIsAvailable()) {
            DownloadManagerHelper.downloadByGoods(item.goods);
        } else {
            Toast.makeText(VVPApplication.instance, R.string.sts_14022, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Has no network check of its own; both public callers above do that first. The work runs on
     * the executor, so this returns at once, and any exception is printed and dropped, so the
     * caller never learns of a failure.
     */
    public static void downloadByGoods(final Goods goods) {
        VVPApplication.instance.executorService.execute(() -> {
            try {
                synchronized (DownloadManager.getInstance()) {
                    // The cast to Book relies on itemType being a book type.
                    if (ItemTypeHelper.isBook(goods.itemType)) {
                        DownloadManagerHelper.downloadBook(goods.id, ((Book) goods).type);
                    } else {
                        // Any goods that is not a book is cast to Series.
                        ArrayList<Book> bookList = ((Series) goods).bookList;
                        // Nothing is queued when isShowSeriesUse is true or the series has no
                        // books.
                        if (!ItemTypeHelper.isShowSeriesUse(goods)) {
                            if (!bookList.isEmpty()) {
                                DownloadManagerHelper.downloadSeries(bookList);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Makes the same addBook call as openBook, differing only in the three trailing flags. With no
     * logged-in member nothing is added, but the finally block still closes both databases.
     */
    private static void downloadBook(int bookId, int bookType) {
        ViewerDBMP viewerDBMP = ViewerDBM.getInstance().openDatabase();
        BookshelfDBMP bookshelfDBMP = BookshelfDBM.getInstance().openDatabase();
        try {
            if (VVPApplication.instance.member != null) {
                DownloadManager.getInstance().addBook(bookshelfDBMP, viewerDBMP, bookId, bookType, VVPApplication.instance.member.id, true, false, false);
            }
        } finally {
            ViewerDBM.getInstance().closeDatabase();
            BookshelfDBM.getInstance().closeDatabase();

        }
    }

    /**
     * A failure while adding the list is logged and answered by stopping that same list for the
     * current member, on the same open databases.
     */
    private static void downloadSeries(ArrayList<Book> bookList) {
        BookshelfDBMP bookshelfDBMP = BookshelfDBM.getInstance().openDatabase();
        ViewerDBMP viewerDBMP = ViewerDBM.getInstance().openDatabase();
        try {
            if (VVPApplication.instance.member != null) {
                DownloadManager downloadManager = DownloadManager.getInstance();
                try {
                    downloadManager.addBookListBySeries(bookshelfDBMP, viewerDBMP, bookList);
                } catch (Exception e) {
                    LogTool.error(e);
                    downloadManager.stopDownloadSeries(bookshelfDBMP, viewerDBMP, bookList, VVPApplication.instance.member.id);
                }
            }
        } finally {
            BookshelfDBM.getInstance().closeDatabase();
            ViewerDBM.getInstance().closeDatabase();
        }
    }

    //打开一本未下载顺利的书
    public static void openBook(int bookId, int bookType, boolean isAnalyse) {
        // Unlike downloadByGoods, this task does not lock the DownloadManager instance; errors are
        // logged and the databases are closed regardless.
        VVPApplication.instance.executorService.execute(() -> {
            BookshelfDBMP shelfDBMP = BookshelfDBM.getInstance().openDatabase();
            ViewerDBMP viewerDBMP = ViewerDBM.getInstance().openDatabase();
            try {
                if (VVPApplication.instance.member != null) {
                    DownloadManager.getInstance().addBook(shelfDBMP, viewerDBMP, bookId, bookType, VVPApplication.instance.member.id, false, true, isAnalyse);
                }
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
                ViewerDBM.getInstance().closeDatabase();
            }
        });
    }

    //系列的退出阅读
    public static void stopDownloadWhileExitViewer(int bookId) {
        // Needs no logged-in member; the book id alone is passed to the manager.
        VVPApplication.instance.executorService.execute(() -> {
            BookshelfDBMP shelfDBMP = BookshelfDBM.getInstance().openDatabase();
            ViewerDBMP viewerDBMP = ViewerDBM.getInstance().openDatabase();
            try {
                DownloadManager.getInstance().stopDownloadWhileExitViewer(shelfDBMP, viewerDBMP, bookId);
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
                ViewerDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Shorthand for the async stop with waitingsToReady set to false.
     */
    public static void stopDownloadAll() {
        stopAllDownloadBookAsync(false);
    }

    /**
     * Only the viewer database is opened, since stopAllDownload takes no bookshelf handle.
     */
    public static void stopAllDownloadBookAsync(boolean waitingsToReady) {
        VVPApplication.instance.executorService.execute(() -> {
            ViewerDBMP viewerDBMP = ViewerDBM.getInstance().openDatabase();
            try {
                DownloadManager.getInstance().stopAllDownload(viewerDBMP, waitingsToReady);
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                ViewerDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Runs on the caller's thread with the caller's open database; the caller stays responsible
     * for closing it.
     */
    public static void stopAllDownloadBookSync(ViewerDBMP viewerDBMP, boolean waitingsToReady) {
        DownloadManager.getInstance().stopAllDownload(viewerDBMP, waitingsToReady);
    }


    //停止其他的下载，保留指定的
    public static void stopDownloadExceptBookId(int exceptId) {
        // Opens no database; any exception is printed and dropped.
        VVPApplication.instance.executorService.execute(() -> {
            try {
                DownloadManager.getInstance().stopAllDownloadExceptBookId(exceptId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Locks the manager before opening the databases, so this stop cannot interleave with
     * downloadByGoods or stopDownloadByBookAsync. A non-book item is treated as a Series, and an
     * empty book list does nothing.
     */
    public static void stopDownloadByItem(ShelfItem item) {
        VVPApplication.instance.executorService.execute(() -> {
            synchronized (DownloadManager.getInstance()) {
                BookshelfDBMP shelfDBMP = BookshelfDBM.getInstance().openDatabase();
                ViewerDBMP viewerDBMP = ViewerDBM.getInstance().openDatabase();
                try {
                    if (ItemTypeHelper.isBook(item)) {
                        Book book = (Book) item.goods;
                        DownloadManagerHelper.stopDownloadByBook(shelfDBMP, viewerDBMP, book);
                    } else {
                        ArrayList<Book> bookList = ((Series) item.goods).bookList;
                        if (!bookList.isEmpty()) {
                            DownloadManagerHelper.stopDownloadBySeries(shelfDBMP, viewerDBMP, bookList);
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
     * Same locking and open/close pattern as stopDownloadByItem, for one book.
     */
    public static void stopDownloadByBookAsync(Book book) {
        VVPApplication.instance.executorService.execute(() -> {
            synchronized (DownloadManager.getInstance()) {
                BookshelfDBMP shelfDBMP = BookshelfDBM.getInstance().openDatabase();
                ViewerDBMP viewerDBMP = ViewerDBM.getInstance().openDatabase();
                try {
                    stopDownloadByBook(shelfDBMP, viewerDBMP, book);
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
     * Stops by id only; unlike stopDownloadBySeries it needs no member id.
     */
    private static void stopDownloadByBook(BookshelfDBMP shelfDBMP, ViewerDBMP viewerDBMP, Book book) {
        DownloadManager.getInstance().stopDownloadByBookId(shelfDBMP, viewerDBMP, book.id);
    }

    /**
     * With no logged-in member this returns without stopping anything.
     */
    private static void stopDownloadBySeries(BookshelfDBMP shelfDBMP, ViewerDBMP viewerDBMP, ArrayList<Book> bookList) {
        if (VVPApplication.instance.member != null) {
            DownloadManager.getInstance().stopDownloadSeries(shelfDBMP, viewerDBMP, bookList, VVPApplication.instance.member.id);
        }
    }

    /**
     * Only a progress of 0 is changed. For example, pdfProgress 0 becomes 3 in memory and in the
     * database, while 45 is left alone.
     */
    public static void initProgress(ViewerDBMP viewerDBMP, DownloadInfo info) {
        if (info.pdfProgress == 0) {
            try {
                // Set in memory before the database write, so if that write throws, the in-memory
                // value is still 3 and the exception is only printed.
                info.pdfProgress = 3;
                ViewerDAO.getInstance().changeBookDownloadProgress(viewerDBMP, info.bookId, info.memberId, 3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every book broadcast carries the id and progress under the same two extra keys.
     */
    private static void sendBroadcastWithAction(String action, int id, int progress) {
        Intent intent = new Intent(action);
        intent.putExtra("KEY_DOWNLOAD_ID", id);
        intent.putExtra("KEY_DOWNLOAD_PROGRESS", progress);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    /**
     * The EventBus code 2 is the same one changeStatusSendBroadStop posts, so event subscribers
     * see an error and a stop alike; only the broadcast action tells them apart.
     */
    public static void sendBroadcastDownloadErr(int bookId) {
        sendBroadcastWithAction("download_error", bookId, 0);
        EventBus.getDefault().post(new BookDownloadEvent(2, bookId, 0));
    }

    public static void changeStatusSendBroadStop(ViewerDBMP viewerDBMP, int bookId, int uid) {
        // A book already recorded as complete is left untouched and nothing is sent.
        if (!ViewerDAO.getInstance().checkBookDownloadCompleted(viewerDBMP, bookId)) {
            // Status 2 is written first, then the offline status is changed, and only then is the
            // stop announced.
            ViewerDAO.getInstance().changeBookDownloadStatus(viewerDBMP, bookId, uid, 2);
            ViewerDAO.getInstance().changeBookOfflineStatus(viewerDBMP, bookId, uid);
            sendBroadcastWithAction("download_stop", bookId, 0);
            EventBus.getDefault().post(new BookDownloadEvent(2, bookId, 0));
        }

    }

    /**
     * Acts only for a book still in the manager's queue whose current status is not 3. It writes 4
     * and broadcasts, but posts no EventBus event.
     */
    public static void changeStatusSendBroadWait(ViewerDBMP viewerDBMP, int currentStatus, int bookId, int uid) {
        if (DownloadManager.getInstance().bookIsInQueueById(bookId)) {
            if (currentStatus != 3) {
                ViewerDAO.getInstance().changeBookDownloadStatus(viewerDBMP, bookId, uid, 4);
                sendBroadcastWithAction("download_wait", bookId, 0);
            }
        }
    }

    /**
     * Same guards as the wait variant; it writes 1, then broadcasts and posts event code 1.
     */
    public static void changeStatusSendBroadStart(ViewerDBMP viewerDBMP, int currentStatus, int bookId, int memberId) {
        if (DownloadManager.getInstance().bookIsInQueueById(bookId)) {
            if (currentStatus != 3) {
                ViewerDAO.getInstance().changeBookDownloadStatus(viewerDBMP, bookId, memberId, 1);
                sendBroadcastWithAction("download_start", bookId, 0);
                EventBus.getDefault().post(new BookDownloadEvent(1, bookId, 0));
            }
        }
    }

    /**
     * No guard: status 3 and progress 100 are always written. The broadcast carries progress 0
     * under its progress key, and event code 4 is posted.
     */
    public static void changeStatusSendBroadOK(ViewerDBMP viewerDBMP, int bookId, int uid) {
        ViewerDAO.getInstance().changeBookDownloadStatus(viewerDBMP, bookId, uid, 3);
        ViewerDAO.getInstance().changeBookDownloadProgress(viewerDBMP, bookId, uid, 100);
        sendBroadcastWithAction("download_ok", bookId, 0);
        EventBus.getDefault().post(new BookDownloadEvent(4, bookId, 0));
    }

    public static void updateProgress(ViewerDBMP viewerDBMP, int currentStatus, int bookId, int memberId, int progress) {
        // Skipped when the caller reports status 3, so a completed book keeps the 100 stored by
        // changeStatusSendBroadOK.
        if (currentStatus != 3) {
            ViewerDAO.getInstance().changeBookDownloadProgress(viewerDBMP, bookId, memberId, progress);
            sendBroadcastWithAction("download_update_progress", bookId, progress);
            EventBus.getDefault().post(new BookDownloadEvent(3, bookId, progress));
        }
    }

    public static void publishPdfProgress(int bookId, int progress) {
        // Clamps only values above 100 (130 becomes 100); negative values pass through unchanged.
        // Event type 0 is used here and type 1 in the EPubX variant.
        if (progress > 100) {
            progress = 100;
        }
        EventBus.getDefault().post(new PublishProgressEvent(0, bookId, progress));
    }

    public static void publishEPubXProgress(int bookId, int progress) {
        if (progress > 100) {
            progress = 100;
        }
        EventBus.getDefault().post(new PublishProgressEvent(1, bookId, progress));
    }

    /**
     * Sends progress as a float and writes nothing to the database.
     */
    public static void sendSingleVideoProgress(FileInfo info, float progress) {
        Intent intent = new Intent("lesson_download_update_progress");
        intent.putExtra("KEY_BOOK_ID", info.fileBookId);
        intent.putExtra("KEY_MEDIA_ID", info.fileMediaId);
        intent.putExtra("KEY_SINGLE_VIDEO_PROGRESS", progress);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    public static void changeSingleVideoStatusSendBroad(ViewerDBMP viewerDBMP, int status, int bookId, int mediaId) {
        // The status is stored before the switch, so statuses without a case, such as 0, update
        // the database but announce nothing.
        ViewerDAO.getInstance().changeMediaVideoStatusByMediaId(viewerDBMP, status, bookId, mediaId);
        String action = "";
        switch (status) {
            case 1:
                action = "lesson_download_start";
                break;
            case 2:
                action = "lesson_download_stop";
                break;
            case 4:
                action = "lesson_download_wait";
                break;
            case 5:
                action = "lesson_download_error";
                break;
            // Status 3 posts an event instead of a broadcast: lesson number -1 and flag true. The
            // action stays empty, so the broadcast below is skipped.
            case 3:
                EventBus.getDefault().post(new LessonDownloadOKEvent(bookId, mediaId, -1, true));
                break;
        }
        if (!TextUtils.isEmpty(action)) {
            Intent intent = new Intent(action);
            intent.putExtra("KEY_BOOK_ID", bookId);
            intent.putExtra("KEY_MEDIA_ID", mediaId);
            BroadcastTool.sendLocalBroadcast(intent);
        }
    }

    /**
     * Shares the action name of sendSingleVideoProgress but uses KEY_PARAM_ extras, so receivers
     * must check which keys are present.
     */
    public static void sendSingleLessonProgress(ViewerDBMP viewerDBMP, int courseId, int lessonNo, int progress) {
        ViewerDAO.getInstance().changeLessonFileProgressByLessonNo(viewerDBMP, courseId, lessonNo, progress);
        Intent intent = new Intent("lesson_download_update_progress");
        intent.putExtra("KEY_PARAM_COURSE_ID", courseId);
        intent.putExtra("KEY_PARAM_LESSON_NO", lessonNo);
        intent.putExtra("KEY_PARAM_LESSON_PROGRESS", progress);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    /**
     * Each lesson status helper writes its code (1 here, then 4, 2 and 5 below) before
     * broadcasting the matching action with the course id and lesson number.
     */
    public static void changeLessonStatusSendBroadLoading(ViewerDBMP viewerDBMP, int courseId, int lessonNo) {
        ViewerDAO.getInstance().changeLessonFileStatusByLessonNo(viewerDBMP, 1, courseId, lessonNo);
        Intent intent = new Intent("lesson_download_start");
        intent.putExtra("KEY_PARAM_COURSE_ID", courseId);
        intent.putExtra("KEY_PARAM_LESSON_NO", lessonNo);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    public static void changeLessonStatusSendBroadWait(ViewerDBMP viewerDBMP, int courseId, int lessonNo) {
        ViewerDAO.getInstance().changeLessonFileStatusByLessonNo(viewerDBMP, 4, courseId, lessonNo);
        Intent intent = new Intent("lesson_download_wait");
        intent.putExtra("KEY_PARAM_COURSE_ID", courseId);
        intent.putExtra("KEY_PARAM_LESSON_NO", lessonNo);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    public static void changeLessonStatusSendBroadStop(ViewerDBMP viewerDBMP, int courseId, int lessonNo) {
        ViewerDAO.getInstance().changeLessonFileStatusByLessonNo(viewerDBMP, 2, courseId, lessonNo);
        Intent intent = new Intent("lesson_download_stop");
        intent.putExtra("KEY_PARAM_COURSE_ID", courseId);
        intent.putExtra("KEY_PARAM_LESSON_NO", lessonNo);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    /**
     * Error status 5 is stored and broadcast; no EventBus event is posted.
     */
    public static void changeLessonStatusSendBroadError(ViewerDBMP viewerDBMP, int courseId, int lessonNo) {
        ViewerDAO.getInstance().changeLessonFileStatusByLessonNo(viewerDBMP, 5, courseId, lessonNo);
        Intent intent = new Intent("lesson_download_error");
        intent.putExtra("KEY_PARAM_COURSE_ID", courseId);
        intent.putExtra("KEY_PARAM_LESSON_NO", lessonNo);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    /**
     * Lesson counterpart of the media "done" case: no broadcast, and the event carries media id -1
     * with flag false.
     */
    public static void changeLessonDBAndSendOK(ViewerDBMP viewerDBMP, int courseId, int lessonNo) {
        ViewerDAO.getInstance().changeLessonFileStatusByLessonNo(viewerDBMP, 3, courseId, lessonNo);
        ViewerDAO.getInstance().changeLessonFileProgressByLessonNo(viewerDBMP, courseId, lessonNo, 100);
        EventBus.getDefault().post(new LessonDownloadOKEvent(courseId, -1, lessonNo, false));
    }

    /**
     * Waits 500 ms on the executor before touching the database. An interrupted sleep is logged
     * and the task continues.
     */
    public static void sendBroadcastWhileStopDownloadSeries(ArrayList<Book> bookList, int uid) {
        VVPApplication.instance.executorService.execute(() -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                LogTool.error(e);
            }
            ViewerDBMP viewerDBMP = ViewerDBM.getInstance().openDatabase();
            try {
                for (Book book : bookList) {
                    // Uses dStatus as held in the passed Book objects, not reread from the
                    // database. Only books at 1 or 4 get a stop, and changeStatusSendBroadStop
                    // still skips any the database marks complete.
                    if (book.dStatus == 1 || book.dStatus == 4) {
                        changeStatusSendBroadStop(viewerDBMP, book.id, uid);
                    }
                }
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                ViewerDBM.getInstance().closeDatabase();
            }
        });
    }

    public static void setDBLessonToStop(ViewerDBMP viewerDBMP, int lessonId, int mediaId) {
        // The reset is keyed by lessonId alone.
        ViewerDAO.getInstance().stopLoadResetMultiMediaLessonStatus(viewerDBMP, lessonId);
    }

    public static void setDBLessonToWait(ViewerDBMP viewerDBMP, int courseId) {
        // Calls changeLessonFileStatusByStatus with 4 (wait) and 1 (start) for the given course.
        ViewerDAO.getInstance().changeLessonFileStatusByStatus(viewerDBMP, 4, courseId, 1);
    }

    /**
     * Complete books are marked done. Otherwise they are stopped only when needStop is true, and
     * are left as they are when it is false.
     */
    public static void checkBookIsOk(ViewerDBMP viewerDBMP, DownloadInfo info, boolean needStop) {
        setBookOkOrStopByCompletedFlag(viewerDBMP, info, needStop, ViewerDAO.getInstance().checkBookDownloadCompleted(viewerDBMP, info.bookId));
    }

    private static void setBookOkOrStopByCompletedFlag(ViewerDBMP viewerDBMP, DownloadInfo info, boolean needStop, boolean isCompleted) {
        if (isCompleted) {
            // The caller's DownloadInfo is updated as well, so its in-memory status and progress
            // match the 3 and 100 written next.
            info.pdfStatus = 3;
            info.pdfProgress = 100;
            changeStatusSendBroadOK(viewerDBMP, info.bookId, info.memberId);
        } else if (needStop) {
            changeStatusSendBroadStop(viewerDBMP, info.bookId, info.memberId);
        }
    }

    /**
     * Offline books have unfinished media videos set to wait; others have them set to stop.
     * Completed ones are excluded either way, and exceptions are only printed.
     */
    public static void resetPDFVideoDownloadStatus(ViewerDBMP readableDatabase, DownloadInfo info) {
        try {
            if (info.isOffline) {
                ViewerDAO.getInstance().changeMediaVideoStatusToWaitExceptCompleted(readableDatabase, info.bookId);
            } else {
                ViewerDAO.getInstance().changeMediaVideoStatusToStopExceptCompleted(readableDatabase, info.bookId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetLessonDownloadStatus(ViewerDBMP viewerDBMP, DownloadInfo info) {
        try {
            // Only media, special-column and course types are reset; other types are left
            // unchanged.
            if (ItemTypeHelper.isMedia(info.bookType) || ItemTypeHelper.isSpecialColumn(info.bookType) || ItemTypeHelper.isCourse(info.bookType)) {
                ViewerDAO.getInstance().prepareLoadResetMultiMediaLessonStatus(viewerDBMP, info.bookId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
