/*
 * Opens the reader screens, tidies up when the reader is left, and queues the reader's database
 * writes. Each open entry point branches on the book type. Micro library titles are looked up in
 * the shelf and viewer databases on an IO thread. Course titles post a course-content event. All
 * other types build an intent for a loading screen, start it, and may add the book to the member's
 * shelf. The bookId/courseId/bookType fields are set by setManualQuitViewerVar and read by
 * manualQuitViewer. Most persistence methods queue a task on the app executor that opens the
 * viewer database, calls one DAO, and closes the database in a finally block.
 */
package com.bravano.vvportal.worker.uiworker;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;

import androidx.core.util.Pair;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.BookStoreActivity;
import com.bravano.vvportal.course.event.CourseContentEvent;
import com.bravano.vvportal.database.ClassroomDatabase;
import com.bravano.vvportal.database.DatabaseWorker;
import com.bravano.vvportal.database.dao.CourseTemplateRefreshTimeDao;
import com.bravano.vvportal.database.dao.RelUserClassBookDao;
import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dao.viewer.DBDeleteHelper;
import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.download.DownloadManager;
import com.bravano.vvportal.download.DownloadManagerHelper;
import com.bravano.vvportal.download.data.DownloadDAO;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.BookDownloadInfo;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.entity.ShelfItem;
import com.bravano.vvportal.epubx.activity.entity.EpubBookmarkData;
import com.bravano.vvportal.epubx.activity.entity.EpubPageData;
import com.bravano.vvportal.helper.FileHelper;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.loading.ViewerLoadingActivity;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.MicroLibActivity;
import com.bravano.vvportal.multimedia.course.Course;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.multimedia.event.DestroyMediaCtlEvent;
import com.bravano.vvportal.multimedia.event.DestroyMediaSessionAndCTLEvent;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.preference.AppPreference;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.util.PDFUtil;
import com.bravano.vvportal.viewer.pdf.entity.download.DownloadInfo;
import com.bravano.vvportal.viewer.pdf.entity.download.FileInfo;
import com.bravano.vvportal.viewer.pdf.mediacontroll.controller.PDFMediaService;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Process-wide singleton obtained through getInstance. It holds the ids of the book being viewed,
 * so that manualQuitViewer knows what to stop and delete.
 */
public class ViewerWorker {
    /**
     * volatile makes the double-checked locking in getInstance work, because no thread can see a
     * reference to a half-built instance.
     */
    private volatile static ViewerWorker instance;
    private ViewerWorker() {}
    public static ViewerWorker getInstance() {
        // The unlocked check skips the lock once the instance exists. The second check inside the
        // lock stops two racing threads from each creating an instance.
        if (instance == null) {
            synchronized (ViewerWorker.class) {
                if (instance == null) {
                    instance = new ViewerWorker();
                }
            }
        }
        return instance;
    }

    /**
     * Writes static fields on BookActivity, so the value is global and a later call replaces it.
     * The open paths pass null, null to clear any lesson context left from an earlier open.
     */
    public static void setBookActParent(Book book, Lesson lesson) {
        BookActivity.lessonParentBook = book;
        BookActivity.lesson = lesson;
    }

    /**
     * 手动退出阅读器的数据
     */
    private int bookId;
    /**
     * -1 marks "no course"; openMicroLib stores -1 here because micro library titles have no
     * course.
     */
    private int courseId;
    private int bookType;

    /**
     * Records what manualQuitViewer must clean up. Passing -1 for all three disarms it, as
     * manualQuitViewer does at its end.
     */
    public void setManualQuitViewerVar(int bookId, int courseId, int bookType) {
        this.bookId = bookId;
        this.courseId = courseId;
        this.bookType = bookType;
    }

    /**
     * 手动退出阅读器时
     * 1 停止下载
     * 1.1 停止下载Multimedia的图片音频
     * 1.2 停止下载PDF
     * 2 删除缓存文件
     * 2.1 清空缓存目录
     * 2.2 Multimedia 删除图片音频
     * 3 重置全局变量
     */
    /*停止下载*/
    public void manualQuitViewer() {
        // After a quit resets all three fields to -1, a second call skips this whole block.
        // Repeated quits therefore stop downloads and delete caches once.
        if (courseId != -1 || bookId != -1) {
            //true为 音频，课程，专栏停止下载和删除缓存, false时pdf停止下载
            if (ItemTypeHelper.isMedia(bookType) || ItemTypeHelper.isSpecialColumn(bookType) || ItemTypeHelper.isCourse(bookType)) {
                if (courseId != -1) {
                    DownloadManagerHelper.stopDownloadWhileExitViewer(courseId);
                }
                //删除缓存目录
                if (bookId != -1) {
                    delCacheDirById(bookId);
                }
            } else if (!ItemTypeHelper.isEPub(bookType)) {
                VVPApplication.instance.stopService(new Intent(VVPApplication.instance, PDFMediaService.class));
                DownloadManagerHelper.stopDownloadWhileExitViewer(bookId);
            }

            //清空缓存目录 cache
            deleteDirByPath(VVPApplication.instance.getCacheDir().getAbsolutePath());

            //清除全局变量
            VVPApplication.instance.resetViewerVar();

            //发送退出阅读器广播
            BroadcastTool.sendQuitViewer();

            // Writes -1 id and type to the stored background record, so checkBookBackground will
            // not reopen a book the user quit by hand.
            resetBookBackground();

            //手动退出阅读器,重置存储的bookId
            setManualQuitViewerVar(-1, -1, -1);
        }
    }

    /*获取当前状态跟过程*/
    public BookDownloadInfo getBookDownloadInfo(ViewerDBMP dbmp,  int bookId) {
        // Returns null when no member is signed in. When no download row exists for the book and
        // member, it returns status 0 and progress 0. The caller opens and closes the passed
        // database.
        if (VVPApplication.instance.member != null) {
            BookDownloadInfo b;
            DownloadInfo info = DownloadDAO.getInstance().getDownloadInfo(dbmp, bookId, VVPApplication.instance.member.id);
            if (info != null) {
                b = new BookDownloadInfo(info.pdfStatus, info.pdfProgress);
            } else {
                b = new BookDownloadInfo(0, 0);
            }
            return b;
        }
        return null;
    }

    /**
     * 删书架和删本地书籍获取item的id来删除相应的缓存文件
     */
    public void deleteFileByItem(ShelfItem item, boolean useLock) {
        // With useLock, the deletion holds DownloadManager's delete lock, so it cannot run at the
        // same time as other code synchronized on that lock.
        if (useLock) {
            synchronized (DownloadManager.getInstance().getDeleteLock()) {
                deleteFileByItem(item);
            }
        } else {
            deleteFileByItem(item);
        }
    }

    /**
     * A book-type item deletes files for its own id. Any other item is cast to Series and each
     * book in bookList is deleted. An exception, including a failed cast, is logged, and the books
     * after it are skipped.
     */
    private void deleteFileByItem(ShelfItem item) {
        try {
            if (ItemTypeHelper.isBook(item.type)) {
                //单本
                FileHelper.deleteBookById(item.goods.id);
            } else {
                //系列
                //删除书籍id
                ArrayList<Book> books = ((Series)item.goods).bookList;
                for (int i = 0; i < books.size(); i++) {
                    Book b = books.get(i);
                    FileHelper.deleteBookById(b.id);
                }
            }
        } catch (Exception e) {
            LogTool.error(e);
        }
    }

    /**
     * Fire-and-forget: the delete runs on the executor, and any failure is only logged, never
     * reported to the caller.
     */
    public void deleteDirByPath(String path) {
        VVPApplication.instance.executorService.execute(() -> {
            try {
                FileTool.deleteFile(new File(path));
            } catch (Exception e) {
                LogTool.error(e);
            }

        });
    }

    /*删除缓存文件*/
    public void delCacheDirById(int id) {
        // The directory is resolved on the caller's thread. Only the recursive delete runs on the
        // executor, and errors there are printed.
        File dir = FileTool.getMediaCacheDir(id);
        VVPApplication.instance.executorService.execute(() -> {
            try {
                FileTool.deleteFile(dir);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /*删除简易媒体缓存目录*/
    public void delSimpleCacheDirById() {
        // Same pattern as delCacheDirById, but for the single shared simple-media cache directory,
        // which needs no id.
        File dir = FileTool.getSimpleMediaCacheDir();
        VVPApplication.instance.executorService.execute(() -> {
            try {
                FileTool.deleteFile(dir);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Runs on the caller's thread and expects a signed-in member, because it reads member.id. For
     * each book it clears the per-book viewer table, the user/class/book relation row and the
     * template refresh time.
     */
    public void clearDownloadInfoByItem(ViewerDBMP dbmp, ShelfItem item) {
        //音频相关表
        ClassroomDatabase db = ClassroomDatabase.getInstance(VVPApplication.instance);
        RelUserClassBookDao relUserClassBookDao = db.getRelUserClassBookDao();
        CourseTemplateRefreshTimeDao timeDao = db.getTimeDao();
        if (ItemTypeHelper.isBook(item.type)) {
            try {
                //books_xxxx
                DBDeleteHelper.delBookTableById(dbmp, item.goods.id);
                //rel_user_class_book
                relUserClassBookDao.clearByUserAndBook(VVPApplication.instance.member.id, item.goods.id, item.goods.companyId);
                //course_template_refresh_time
                timeDao.clearByBookId(item.goods.id);
            } catch (Exception e) {
                LogTool.error(e);
            }
        } else {
            // A thrown exception ends the loop, so books after the failing one keep their rows.
            try {
                ArrayList<Book> books = ((Series)item.goods).bookList;
                for (Book b : books) {
                    //books_xxxx
                    DBDeleteHelper.delBookTableById(dbmp, b.id);
                    //rel_user_class_book
                    relUserClassBookDao.clearByUserAndBook(VVPApplication.instance.member.id, item.goods.id, item.goods.companyId);
                    //course_template_refresh_time
                    timeDao.clearByBookId(b.id);
                }
            } catch (Exception e) {
                LogTool.error(e);
            }
        }
    }

    /**
     * Destroys the media session of each book the item covers: one id for a single book, or every
     * id in the series' bookList.
     */
    public void stopMediaPlaybackByItem(ShelfItem item) {
        if (ItemTypeHelper.isBook(item.type)) {
            MultimediaService.destroyMediaSessionByBookId(item.goods.id);
        } else {
            ArrayList<Book> books = ((Series) item.goods).bookList;
            for (Book b : books) {
                MultimediaService.destroyMediaSessionByBookId(b.id);
            }
        }
    }

    /**
     * The bookmark is written asynchronously. Each task opens the viewer database and releases it
     * in finally, so the open/close calls stay paired even when the DAO throws.
     */
    public void insertMemberBookmark(int memberId, int bookId, int index) {
        VVPApplication.instance.executorService.execute(() -> {
            ViewerDBMP dbmp = ViewerDBM.getInstance().openDatabase();
            try {
                ViewerDAO.getInstance().insertMemberBookmark(dbmp, bookId, memberId, index);
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                ViewerDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Mirrors insertMemberBookmark: the same member, book and index identify the row to remove,
     * and failures are only logged.
     */
    public void deleteMemberBookmarkByBookId(int memberId, int bookId, int index) {
        VVPApplication.instance.executorService.execute(() -> {
            ViewerDBMP dbmp = ViewerDBM.getInstance().openDatabase();
            try {
                ViewerDAO.getInstance().deleteMemberBookmarkByBookId(dbmp, bookId, memberId, index);
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                ViewerDBM.getInstance().closeDatabase();
            }
        });
    }

    public void addMemberEPubXBookmark(ArrayList<EpubBookmarkData> bookmarkList, int pageIndex, String pageIndexStr, int bookId, int memberId) {
        VVPApplication.instance.executorService.execute(() -> {
            ViewerDBMP dbmp = ViewerDBM.getInstance().openDatabase();
            try {
                // An out-of-range pageIndex throws inside the try and is logged. A null entry is
                // skipped.
                EpubBookmarkData data = bookmarkList.get(pageIndex);
                if (data != null) {
                    // This sets the label on the caller's list element itself before saving, so
                    // the change is also visible in bookmarkList.
                    data.text = pageIndexStr;
                    ViewerDAO.getInstance().insertMemberEpubBookmark(dbmp, bookId, data, memberId);
                }
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                ViewerDBM.getInstance().closeDatabase();
            }
        });
    }
    /**
     * Removes the EPub bookmark matching the given page data for this member and book on the
     * executor. Errors are logged.
     */
    public void deleteMemberEpubBookmarkByBookId(EpubPageData data, int bookId, int memberId) {
        VVPApplication.instance.executorService.execute(() -> {
            ViewerDBMP dbmp = ViewerDBM.getInstance().openDatabase();
            try {
                ViewerDAO.getInstance().deleteMemberEpubBookmarkByBookId(dbmp, bookId, data, memberId);
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                ViewerDBM.getInstance().closeDatabase();
            }
        });
    }

    public void insertEpubReadRecord(int bookId, int memberId, int pageIndex, float percent, long time) {
        VVPApplication.instance.executorService.execute(() -> {
            ViewerDBMP dbmp = ViewerDBM.getInstance().openDatabase();
            try {
                // Deleting before inserting leaves at most one read record per book and member,
                // holding the latest page, percent and time.
                ViewerDAO.getInstance().deleteEpubReadRecordByBookId(dbmp, bookId, memberId);
                ViewerDAO.getInstance().insertEpubReadRecord(dbmp, bookId,memberId, pageIndex, percent, time);
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                ViewerDBM.getInstance().closeDatabase();
            }
        });
    }

    public void insertEPubXComputeRecord(int bookId, int memberId, float maxPercent, int pageOffset, boolean isTwoPage, String manifest, long time) {
        VVPApplication.instance.executorService.execute(() -> {
            ViewerDBMP dbmp = ViewerDBM.getInstance().openDatabase();
            try {
                // Upsert: a non-empty result from the lookup means a row exists and is updated. A
                // null or empty result inserts a new row. The lookup is keyed on maxPercent,
                // pageOffset and isTwoPage as well as book and member.
                String string = ViewerDAO.getInstance().getEPubXComputeByBookId(dbmp, bookId, memberId, maxPercent, pageOffset, isTwoPage);
                if (string != null && !string.isEmpty()) {
                    ViewerDAO.getInstance().updateEPubXComputeRecord(dbmp, bookId, memberId, maxPercent, pageOffset, isTwoPage, manifest, time);
                } else {
                    ViewerDAO.getInstance().insertEPubXComputeRecord(dbmp, bookId, memberId, maxPercent, pageOffset, isTwoPage, manifest, time);
                }
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                ViewerDBM.getInstance().closeDatabase();
            }
        });
    };


    public void insertFontInfo(int bookId, String fontInfo) {
        VVPApplication.instance.executorService.execute(() -> {
            ViewerDBMP dbmp = ViewerDBM.getInstance().openDatabase();
            try {
                // Delete-then-insert keeps a single font-settings row per book.
                ViewerDAO.getInstance().deleteFontInfoById(dbmp, bookId);
                ViewerDAO.getInstance().insertFontInfo(dbmp, bookId, fontInfo);
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                ViewerDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Opens two databases and closes both in finally. The lesson record is replaced per lesson
     * (delete then insert), then the read record shared with other PDF books is written.
     */
    void insertCourseReadRecord(int bookId, int memberId, int currentLessonId, int pageIndex, long readTime, int bookType) {
        VVPApplication.instance.executorService.execute(() -> {
            ViewerDBMP dbmp = ViewerDBM.getInstance().openDatabase();
            BookshelfDBMP shelfDBMP = BookshelfDBM.getInstance().openDatabase();
            try {
                //1.课程的读取记录
                ViewerDAO.getInstance().deleteCourseLessonReadRecord(dbmp,bookId, memberId, currentLessonId);
                ViewerDAO.getInstance().insertCourseLessonReadRecord(dbmp, bookId,memberId, currentLessonId, pageIndex, readTime);
                //2.和其他pdf共用的阅读记录表
                DatabaseWorker.insertReadRecord(shelfDBMP, bookId, bookType);
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                ViewerDBM.getInstance().closeDatabase();
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Queues a background-music status update for the book. Errors are logged.
     */
    public void updateBGMStatus(int bookId, int status) {
        VVPApplication.instance.executorService.execute(() -> {
            ViewerDBMP dbmp = ViewerDBM.getInstance().openDatabase();
            try {
                ViewerDAO.getInstance().updateBGMStatus(dbmp, bookId, status);
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                ViewerDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Works out which page assets are missing and starts one download batch for them on the
     * executor.
     */
    public void checkPageLoad(int bookId, int total, boolean fullMode, int autoPageOffset, int currentIndex, boolean hasArticle) {
        VVPApplication.instance.executorService.execute(() -> {
            ViewerDBMP dbmp = ViewerDBM.getInstance().openDatabase();
            try {
                //need download pages for list
                ArrayList<ArrayList<Integer>> needLoad = PDFUtil.checkNeedLoadPages(bookId, total, fullMode, autoPageOffset);
                // The four lists come back in fixed positions: 0 full pages, 1 thumbnails, 2 text,
                // 3 pdf-jump text images. Indexes 3 and beyond must exist or the call throws and
                // is logged.
                ArrayList<Integer> needLoadPageList = needLoad.get(0);
                ArrayList<Integer> needLoadThumbPageList = needLoad.get(1);
                ArrayList<Integer> needLoadTextPageList = needLoad.get(2);
                ArrayList<Integer> needLoadPdfJumpImgTextPageList = needLoad.get(3);
                //get pdf info for need load pdfjump text image
                ArrayList<FileInfo> pdfInfoList = ViewerDAO.getInstance().getPdfJumpTextImgFileInfo(dbmp, bookId, needLoadPdfJumpImgTextPageList);

                // A download starts only if something is missing. For example, 0+0+0 pages plus 2
                // file records gives 2, which is above 0, so pdfJump runs.
                if ((needLoadPageList.size() + needLoadThumbPageList.size() + needLoadTextPageList.size() + pdfInfoList.size()) > 0) {
                    //load page for current
                    DownloadManager.getInstance().pdfJump(bookId, currentIndex, hasArticle, needLoadPageList, needLoadThumbPageList, needLoadTextPageList, pdfInfoList);
                }
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                ViewerDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * 绘制搜索PDF出的文本框
     */
    public Bitmap drawFindCoordinate(Bitmap bitmap, RectF currentPageRectF, HashMap<Integer, RectF> map, ArrayList<Integer> idList) {
        // One scale factor maps page units to bitmap pixels, and it is applied to both axes. For
        // example, a 1200 px bitmap over a 600-unit page gives 2.0, so a box with left 50 is drawn
        // at x 100.
        float pdfW = currentPageRectF.width();
        double outNum = bitmap.getWidth() / pdfW;
        // Draws straight onto the passed bitmap, which Android requires to be mutable. The same
        // object is returned, not a copy.
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (Map.Entry<Integer, RectF> entry : map.entrySet()) {
            RectF rectF = entry.getValue();
            // Boxes whose id is in idList are drawn red and the rest yellow. A null idList makes
            // every box yellow.
            if (idList != null && idList.contains(entry.getKey())) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(Color.YELLOW);
            }
            // setColor also replaces the alpha, so the alpha is set again after each color. 138 of
            // 255 leaves the page visible under the box.
            paint.setAlpha(138);
            canvas.drawRect((int) (rectF.left * outNum), (int) (rectF.top * outNum), (int) (rectF.right * outNum), (int) (rectF.bottom * outNum), paint);
        }
        return bitmap;
    }

    /**
     * Unpacks the Book into the id-based overload below.
     */
    public void openBookLoadingWithLessonIdAndAddBookcase(Activity activity, Book book, int lessonId, boolean openMediaPlaylist) {
        openBookLoadingWithLessonIdAndAddBookcase(activity, book.id, book.companyId, book.companyIdentifier, book.identifier, book.type, lessonId, openMediaPlaylist);
    }

    /**
     * Micro library and course titles take their own paths, and these ignore lessonId and
     * openMediaPlaylist. Every other type opens the viewer at the given lesson and adds it to the
     * shelf.
     */
    public void openBookLoadingWithLessonIdAndAddBookcase(
            Activity activity, int bookId, int companyId, String companyIdentifier, String bookIdentifier, int bookType, int lessonId, boolean openMediaPlaylist) {
        if (ItemTypeHelper.isMicroLib(bookType)) {
            openBookLoadingAndAddBookcaseForMicroLib(activity, bookId);
        } else if (ItemTypeHelper.isCourse(bookType)) {
            openCourseContentPage(activity, bookId);
        } else {
            openBookLoadingWithLessonId(activity, bookId, companyId, companyIdentifier, bookIdentifier, bookType, lessonId, openMediaPlaylist);
        }
    }

    /**
     * Does nothing unless a member is signed in. It settles the media session, adds the lesson and
     * playlist extras, clears the BookActivity lesson context, then starts the viewer with shelf
     * add enabled.
     */
    public void openBookLoadingWithLessonId(Activity activity, int bookId, int companyId, String companyIdentifier, String identifier, int bookType, int lessonId, boolean openMediaPlaylist) {
        if (VVPApplication.instance.member != null) {
            //查看当前媒体状态
            whetherCloseMediaSession(bookId, bookType);

            //根据类型打开不同的activity
            Intent intent = getViewerActivityIntent(activity, bookType);
            intent.putExtra("KEY_BOOK_LESSON_ID", lessonId);
            intent.putExtra("KEY_OPEN_MEDIA_PLAYLIST", openMediaPlaylist);
            setBookActParent(null, null);
            openBookLoadingWithIntent(activity, intent, bookId, bookType, true, companyId, companyIdentifier, identifier);
        }
    }

    public void openBookLoadingAndAddBookcase(Activity activity, Book book) {
        openBookLoadingAndAddBookcase(activity, book.id, book.type, book.companyId, book.companyIdentifier, book.identifier);
    }

    /**
     * Same routing as the lesson overload, but no lesson or playlist extras are put on the intent.
     */
    public void openBookLoadingAndAddBookcase(Activity activity, int bookId, int bookType, int companyId, String companyIdentifier, String identifier) {
        if (ItemTypeHelper.isMicroLib(bookType)) {
            openBookLoadingAndAddBookcaseForMicroLib(activity, bookId);
        } else if (ItemTypeHelper.isCourse(bookType)) {
            openCourseContentPage(activity, bookId);
        } else {
            if (VVPApplication.instance.member != null) {
                //查看当前媒体状态
                whetherCloseMediaSession(bookId, bookType);

                //根据类型打开不同的activity
                Intent intent = getViewerActivityIntent(activity, bookType);
                setBookActParent(null, null);
                openBookLoadingWithIntent(activity, intent, bookId, bookType, true, companyId, companyIdentifier, identifier);
            }
        }
    }

    //打开阅读器，不加入书架
    public void openBookLoading(Activity activity, int bookId, int bookType) {
        // Opens without a lesson context. The 0 and empty company/identifier values passed on are
        // not read, because shelf add is off on this path.
        openBookLoading(activity, bookId, bookType,  null, null);
    }

    public void openBookLoading(Activity activity, int bookId, int bookType, Book parentBook, Lesson curLesson) {
        // Set before branching. On the micro library branch, openMicroLib clears the values again
        // with null, null.
        setBookActParent(parentBook, curLesson);
        if (ItemTypeHelper.isMicroLib(bookType)) {
            openBookLoadingAndAddBookcaseForMicroLib(activity, bookId);
        } else {
            if (VVPApplication.instance.member != null) {
                //查看当前媒体状态
                whetherCloseMediaSession(bookId, bookType);

                //根据类型打开不同的activity
                Intent intent = getViewerActivityIntent(activity, bookType);
                openBookLoadingWithIntent(activity, intent, bookId, bookType, false, 0, "", "");
            }
        }
    }

    /**
     * Runs the lookup on an IO thread. If the book is not found locally, nothing opens. Both
     * databases are closed in finally, whatever the outcome.
     */
    private void openBookLoadingAndAddBookcaseForMicroLib(Activity activity, int bookId) {
        if (VVPApplication.instance.member != null) {
            Completable.create(emitter -> {
                final BookshelfDBMP dbmpShelf = BookshelfDBM.getInstance().openDatabase();
                final ViewerDBMP dbmpViewer = ViewerDBM.getInstance().openDatabase();
                try {
                    Book book = BookStoreAndSetDAO.getInstance().getMyBookForViewer(dbmpShelf, dbmpViewer, bookId);
                    if (book != null) {
                        openMicroLib(activity,
                                bookId, book.type,
                                book.identifier, book.companyId, book.companyIdentifier, book.name);
                    }
                } catch (Exception e) {
                    LogTool.error(e);
                } finally {
                    BookshelfDBM.getInstance().closeDatabase();
                    ViewerDBM.getInstance().closeDatabase();
                }
            }).subscribeOn(Schedulers.io())
                    .subscribe(() -> {

                    }, LogTool::error);
        }
    }

    /**
     * Marks the app as in the viewer and arms manualQuitViewer with no course. It then adds micro
     * library extras and starts the activity with shelf add enabled.
     */
    private void openMicroLib(
            Activity activity,
            int bookId, int bookType,
            String bookIdentifier, int companyId, String companyIdentifier, String bookName
    ) {
        VVPApplication.setInViewerVar(bookId, true);
        ViewerWorker.getInstance().setManualQuitViewerVar(bookId, -1, bookType);
        whetherCloseMediaSession(bookId, bookType);

        Intent intent = getViewerActivityIntent(activity, bookType);
        intent.putExtra("KEY_MICRO_LIB_BOOK_ID", bookId);
        // Current time in whole seconds. For example, 1,234,567 ms becomes 1234.
        intent.putExtra("KEY_MICRO_LIB_BV", System.currentTimeMillis() / 1000);
        intent.putExtra("KEY_MICRO_LIB_BOOK_IDF", bookIdentifier);
        intent.putExtra("KEY_MICRO_LIB_BOOK_CID", companyId);
        intent.putExtra("KEY_MICRO_LIB_BOOK_CIDF", companyIdentifier);
        intent.putExtra("KEY_MICRO_LIB_BOOK_NAME", bookName);
        
        setBookActParent(null, null);
        openBookLoadingWithIntent(activity, intent, bookId, bookType, true, companyId, companyIdentifier, bookIdentifier);
    }

    private void openCourseContentPage(Activity activity, int bookId) {
        // Loads the book and its course on an IO thread and delivers the pair on the main thread.
        // If the lookup throws, the error is printed and nothing is emitted, so no event is
        // posted.
        Single.create((SingleOnSubscribe<Pair<Book, Course>>) emitter -> {
            BookshelfDBMP shelfDBMP = BookshelfDBM.getInstance().openDatabase();
            ViewerDBMP viewerDBMP = ViewerDBM.getInstance().openDatabase();
            try {
                Book book = BookStoreAndSetDAO.getInstance().getMyBookForViewer(shelfDBMP, viewerDBMP, bookId);
                Course course = ViewerDAO.getInstance().getCourseInfoById(viewerDBMP, bookId, book.type, false, false);
                Pair<Book, Course> pair = new Pair<>(book, course);
                emitter.onSuccess(pair);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
                ViewerDBM.getInstance().closeDatabase();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(courseBookPair -> {
                    if (courseBookPair != null) {
                        Book book = courseBookPair.first;
                        Course course = courseBookPair.second;
                        // The event is posted only when the caller is a BookStoreActivity. From
                        // any other activity, this path ends without opening anything.
                        if (activity instanceof BookStoreActivity) {
                            EventBus.getDefault().post(new CourseContentEvent(book, course, null, -1, -1, -1));
                        }
                    }
                }, LogTool::error);
    }

    /**
     * Micro library types go to MicroLibActivity with IS_PURE false. All other types go to the
     * loading screen, which opens the actual viewer.
     */
    private Intent getViewerActivityIntent(Activity activity, int bookType) {
        Intent i;
        if (ItemTypeHelper.isMicroLib(bookType)) {
            i = new Intent(activity, MicroLibActivity.class);
            i.putExtra("IS_PURE", false);
        } else {
            i = new Intent(activity, ViewerLoadingActivity.class);
        }
        return i;
    }


    /**
     * Puts the book id and type on the intent and starts it. When addToBookcase is set, it then
     * queues the shelf add, which reads member.id. Every shown caller that passes true has checked
     * the member first.
     */
    private void openBookLoadingWithIntent(Activity activity, Intent i, int bookId, int bookType, boolean addToBookcase, int companyId, String companyIdentifier, String bookIdentifier) {
        i.putExtra("KEY_BOOK_ID", bookId);
        i.putExtra("KEY_BOOK_TYPE", bookType);
        activity.startActivity(i);

        // 加入书架
        if (addToBookcase) {
            DatabaseWorker.addCollAsync(
                    VVPApplication.instance.member.id,
                    bookId,
                    1,
                    companyId,
                    companyIdentifier,
                    bookIdentifier,
                    null
            );
        }
    }

    //查看当前媒体状态
    public void whetherCloseMediaSession(int bookId, int bookType) {
        // For media, special column and course types: if another book is playing, the session and
        // controller are destroyed. For the same book, only the controller goes and playback
        // survives. With nothing playing, no event is posted. Every other type destroys both.
        if (ItemTypeHelper.isMedia(bookType) || ItemTypeHelper.isSpecialColumn(bookType) || ItemTypeHelper.isCourse(bookType)) {
            Book b = MultimediaService.getBook();
            if (b != null) {
                if (b.id != bookId) {  // 单击一个音频时，如果当前正在播放别的音频，就会把当前的CTL和Session销毁
                    EventBus.getDefault().post(new DestroyMediaSessionAndCTLEvent());
                } else {
                    EventBus.getDefault().post(new DestroyMediaCtlEvent());
                }
            }
        } else {
            EventBus.getDefault().post(new DestroyMediaSessionAndCTLEvent());
        }
    }

    /**
     * Runs on the executor and reads the stored list: id, type, open time in seconds, courseId,
     * lessonId. A list that is null or not 5 long is ignored.
     */
    public void checkBookBackground(Activity activity) {
        VVPApplication.instance.executorService.execute(() -> {
            List<Integer> l = AppPreference.getBookBackground();
            // id, type, 打开时间, courseId, lessonId
            if (l != null
                    && l.size() == 5) {
                int previousId = l.get(0);
                int previousType = l.get(1);
                int previousOpenTime = l.get(2);

                // Reopens only a book opened less than 86400 s (24 h) ago. For example, opened at
                // 1000 with now at 50000 gives 49000, so it reopens, while now at 90000 gives
                // 89000 and it does not.
                if (previousId != -1
                        && previousType != -1
                        && (((int) (System.currentTimeMillis() / 1000) - previousOpenTime) < 86400)) {
                    int lastCourseId = l.get(3);
                    int lastLessonId = l.get(4);

                    Book previousBook = null;
                    Lesson previousLesson = null;
                    // Lesson context is rebuilt only when both ids are set. A failed lookup is
                    // printed, and the book opens with whatever was found, possibly null.
                    if (lastCourseId != -1 && lastLessonId != -1) {
                        //得到previousBook&Lesson(book & lesson)
                        BookshelfDBMP booksDBMP = BookshelfDBM.getInstance().openDatabase();
                        ViewerDBMP viewerDBMP = ViewerDBM.getInstance().openDatabase();
                        try{
                            previousBook = BookStoreAndSetDAO.getInstance().getMyBookForViewer(booksDBMP, viewerDBMP, lastCourseId);
                            Course c = ViewerDAO.getInstance().getCourseInfoById(viewerDBMP, lastCourseId, 10, false , false);
                            List<Lesson> list = c.mLessons;
                            for (Lesson les : list) {
                                if (les.lessonId == lastLessonId) {
                                    previousLesson = les;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            BookshelfDBM.getInstance().closeDatabase();
                            ViewerDBM.getInstance().closeDatabase();
                        }
                    }
                    // This is called from the executor thread, not the UI thread.
                    openBookLoading(activity, previousId, previousType, previousBook, previousLesson);
                }
            }
        });
    }

    //记录当前打开的bookId和bookType
    public void setBookBackground(int bookId, int bookType, int lessonCourseId, int lessonChildId) {
        // Seconds since the epoch kept in an int, matching the open time that checkBookBackground
        // reads back.
        int currentOpenTime = (int) (System.currentTimeMillis() / 1000);
        AppPreference.setBookBackgroundStr(bookId, bookType, currentOpenTime, lessonCourseId, lessonChildId);
    }

    //重置后台打开过的id和type
    public void resetBookBackground() {
        // Keeps a fresh timestamp but stores -1 id and type, which checkBookBackground treats as
        // "nothing to reopen".
        int currentOpenTime = (int) (System.currentTimeMillis() / 1000);
        AppPreference.setBookBackgroundStr(-1, -1, currentOpenTime, -1, -1);
    }

    public void checkNeedOpenEPubX(Activity activity) {
        // The pending id is read and cleared before opening, so it is used at most once. Only
        // values above 0 open, with type 1; 0 and -1 are ignored.
        int reOpenEpubBookId = VVPApplication.instance.reOpenEpubBookId;
        VVPApplication.instance.reOpenEpubBookId = -1;
        if (reOpenEpubBookId > 0) openBookLoading(activity, reOpenEpubBookId, 1);
    }

    public void startViewerActivity(Activity activity, Intent intent, int loadBookId) {
        // These flags are set on the caller's thread before the launch is posted, so they change
        // even when intent is null and nothing starts.
        VVPApplication.setInViewerVar(loadBookId, true);
        VVPApplication.instance.reOpenEpubBookId = -1;
        VVPApplication.instance.epubFakeQuitBook = false;

        activity.runOnUiThread(() -> {
            if (intent != null) {
                // 启动阅读器 android 5.0以上有动画
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.startActivity(intent,
                            ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
                } else {
                    activity.startActivity(intent);
                }
            }
        });
    }
}
