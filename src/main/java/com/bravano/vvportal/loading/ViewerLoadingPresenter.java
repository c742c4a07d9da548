/*
 * Decides whether a downloaded item can be opened, then builds the launch intent and viewer state
 * for the matching screen on a background thread and hands the intent back to the view. The view
 * calls openBookCheck, which opens both databases on the io scheduler and runs whetherOpenBook;
 * that calls startOpenBook, which schedules openBook with a 300 ms delay. openBook reopens the
 * databases, loads the book and series, and fills a ViewerBookState, ViewerEPubState or
 * ViewerCourseState depending on bookType. subscribe must run before an open so that
 * loadingIsCancel is false, and unsubscribe both raises that flag and drops the pending open.
 * isLoadingActivity, set by the view, decides whether openBook records the manual-quit values on
 * ViewerWorker.
 */
package com.bravano.vvportal.loading;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Pair;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.download.DownloadHelper;
import com.bravano.vvportal.download.util.OpenBookHelper;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.epubx.activity.EPubXActivity;
import com.bravano.vvportal.epubx.activity.variables.ViewerEPubState;
import com.bravano.vvportal.epubx.toolbar.FontBean;
import com.bravano.vvportal.epubx.util.SyncNote;
import com.bravano.vvportal.exception.NullException;
import com.bravano.vvportal.helper.AppTypeHelper;
import com.bravano.vvportal.helper.FontHelper;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.multimedia.MultimediaActivity;
import com.bravano.vvportal.multimedia.course.Course;
import com.bravano.vvportal.multimedia.course.ViewerCourseState;
import com.bravano.vvportal.multimedia.event.CreateMediaSessionEvent;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.preference.EpubPreference;
import com.bravano.vvportal.util.ChargeUtil;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.util.PDFUtil;
import com.bravano.vvportal.util.StringUtil;
import com.bravano.vvportal.viewer.ViewerBaseState;
import com.bravano.vvportal.viewer.pdf.entity.download.BookInfo;
import com.bravano.vvportal.viewer.pdf.entity.download.DownloadInfo;
import com.bravano.vvportal.viewer.pdf.variables.ViewerBookState;
import com.bravano.vvportal.viewer.questionbank.data.local.CheckStatusDAO;
import com.bravano.vvportal.viewer.questionbank.data.local.QuestionDAO;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewerLoadingPresenter implements ViewerLoadingContract.Presenter {

    private final Context mContext;
    private final ViewerLoadingContract.View mView;
    /**
     * Holds only the delayed open created in startOpenBook, so unsubscribe can drop a pending
     * viewer launch.
     */
    private final CompositeDisposable mCompositeDisposable;

    /**
     * Set by the view through setLoadingActivity; when true, a successful openBook records the
     * book id, course id and type on ViewerWorker.
     */
    private boolean isLoadingActivity;
    /**
     * Raised by unsubscribe and lowered by subscribe; openBook checks it twice and reports failure
     * once it is set.
     */
    private boolean loadingIsCancel;

    public ViewerLoadingPresenter(ViewerLoadingContract.View mView, Context mContext) {
        this.mView = mView;
        this.mCompositeDisposable = new CompositeDisposable();
        // The view receives this presenter during construction, so it can call back before any
        // other setup of the caller has run.
        this.mView.setPresenter(this);
        this.mContext = mContext;
    }

    @Override
    public void subscribe() {
        loadingIsCancel = false;
    }

    @Override
    public void unsubscribe() {
        // The flag is raised before clearing so that an openBook already running on the io thread
        // stops at its next check.
        loadingIsCancel = true;
        // Clearing disposes the delayed open from startOpenBook, so its intent or error never
        // reaches the view.
        mCompositeDisposable.clear();
    }

    @Override
    public void notOpenBook(final DownloadInfo downloadInfo) {
        // Runs couldOpenBook on the io scheduler and ends the loading screen only when the item
        // cannot be opened; an openable item leaves the screen untouched, and errors are only
        // logged.
        Completable.create(e -> {
            BookshelfDBMP db = BookshelfDBM.getInstance().openDatabase();
            ViewerDBMP viewerDB = ViewerDBM.getInstance().openDatabase();

            try {
                if (!OpenBookHelper.couldOpenBook(db, viewerDB, downloadInfo.bookId, downloadInfo.bookType)) {
                    mView.finishLoadingActivity();
                }
            } finally {
                // Closing in finally keeps each openDatabase paired with a closeDatabase even when
                // couldOpenBook throws.
                BookshelfDBM.getInstance().closeDatabase();
                ViewerDBM.getInstance().closeDatabase();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {

        }, LogTool::error);
    }

    @Override
    public void openBookCheck(final DownloadInfo downloadInfo, final boolean canDownloadOnMobile, final boolean needCheckNetwork) {
        Completable.create(e -> {

            BookshelfDBMP db = BookshelfDBM.getInstance().openDatabase();
            ViewerDBMP viewerDB = ViewerDBM.getInstance().openDatabase();

            try {
                // Any exception from the decision is caught below and ends the loading screen, so
                // the outer error handler only sees failures from opening or closing the
                // databases.
                whetherOpenBook(db, viewerDB, downloadInfo, canDownloadOnMobile, needCheckNetwork);
            } catch (Exception ex) {
                mView.finishLoadingActivity();
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
                ViewerDBM.getInstance().closeDatabase();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
        }, throwable -> {
            LogTool.error(throwable);
            mView.finishLoadingActivity();
        });
    }

    /**
     * Chooses between opening now, deferring, and finishing. Example: needCheckNetwork true, a PDF
     * that couldOpenBook accepts, isMobileDeny true and canDownloadOnMobile false gives
     * startOpenBook(false), so the item is deferred and the screen stays up.
     */
    private void whetherOpenBook(BookshelfDBMP db, ViewerDBMP viewerDB, DownloadInfo downloadInfo, boolean canDownloadOnMobile, boolean needCheckNetwork) {
        boolean couldOpenBook = OpenBookHelper.couldOpenBook(db, viewerDB, downloadInfo.bookId, downloadInfo.bookType);

        if (couldOpenBook && ItemTypeHelper.isPDFAndEPub(downloadInfo.bookType)) {
            // Openable PDF and EPub items get a full progress bar before the viewer is built.
            mView.setBookProgressBar(downloadInfo.bookId, 100);
        }

        if (needCheckNetwork) {
            // EPub items ignore the mobile network setting; only couldOpenBook decides.
            if (ItemTypeHelper.isEPub(downloadInfo.bookType)) {
                startOpenBook(couldOpenBook, downloadInfo);
            } else {
                boolean couldPlayOnMobile = !RequestWorker.isMobileDeny();
                startOpenBook(couldOpenBook && (couldPlayOnMobile || canDownloadOnMobile), downloadInfo);
            }
        } else {
            // Without a network check there is no deferral: the item either opens or the loading
            // screen closes.
            if (couldOpenBook) {
                startOpenBook(true, downloadInfo);
            } else {
                mView.finishLoadingActivity();
            }
        }
    }

    private void startOpenBook(boolean isOpenBook, DownloadInfo downloadInfo) {
        if (isOpenBook) {
            // openBook runs on the io thread because of subscribeOn; it fills the intent passed in
            // rather than returning one.
            Disposable disposable = Single.create((SingleOnSubscribe<Intent>) e -> {

                Intent intent = new Intent();
                boolean success = openBook(downloadInfo, intent);

                if (success) {
                    e.onSuccess(intent);
                } else if (!e.isDisposed()) {
                    // The disposed check keeps a failure from being emitted after unsubscribe has
                    // dropped this stream.
                    e.onError(new IllegalStateException("open book failed"));
                }

            }).delay(300, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(intent -> mView.startViewerActivity(intent, downloadInfo.bookId), throwable -> {
                // A failed open, whether cancelled, missing pages or an exception, ends here and
                // closes the loading screen.
                LogTool.error(throwable);
                mView.finishLoadingActivity();
            });
            mCompositeDisposable.add(disposable);
        } else {
            // Nothing opens now; openFlag stays true, the same flag openBook clears after it
            // builds a viewer intent.
            downloadInfo.openFlag = true;
        }
    }

    /**
     * Returns true only after the intent has a target and extras; each false return leads to the
     * error path in startOpenBook. Both databases are opened here again because the ones used by
     * openBookCheck are closed by the time this delayed work runs.
     */
    private boolean openBook(DownloadInfo downloadInfo, Intent intent) {
        VVPApplication.instance.blackCat();
        BookshelfDBMP dbBookshelf = BookshelfDBM.getInstance().openDatabase();
        ViewerDBMP dbViewer = ViewerDBM.getInstance().openDatabase();
        Course course = null;
        try {
            Book book = getBookForViewer(dbBookshelf, dbViewer, downloadInfo.bookId);

            Series series = getSeriesForViewer(dbBookshelf, dbViewer);

            // First cancel check, after the database reads and before any viewer state is built.
            if (loadingIsCancel) return false;

            if (ItemTypeHelper.isGeneralPDF(downloadInfo.bookType)) {
                ViewerBookState viewerBookState = setBookState(dbBookshelf, dbViewer, book, series, downloadInfo);
                // A pageCounts of zero means there is no readable page, for example a trial book
                // whose free page count is zero, so the PDF viewer is not started.
                if (viewerBookState.pageCounts == 0) {
                    return false;
                }
                intent.setClass(mContext, BookActivity.class);
                intent.putExtra("KEY_PDF_STATE_DATA", viewerBookState);
            } else if (ItemTypeHelper.isEPub(downloadInfo.bookType)) {
                ViewerEPubState state = setEPubXState(dbBookshelf, dbViewer, book, series, downloadInfo);
                intent.setClass(mContext, EPubXActivity.class);
                intent.putExtra("KEY_EPUBX_STATE_DATA", state);
            } else if (ItemTypeHelper.isMedia(downloadInfo.bookType)
                    || ItemTypeHelper.isSpecialColumn(downloadInfo.bookType)
                    || ItemTypeHelper.isCourse(downloadInfo.bookType)) {

                // Lesson data for media, special column and course items comes from the viewer
                // database by id and type.
                course = ViewerDAO.getInstance().getCourseInfoByIdForViewer(dbViewer, downloadInfo.bookId, downloadInfo.bookType);

                if (course.mLessons == null || course.mLessons.isEmpty()) {
                    // The toast and finish happen here, and the false return then triggers
                    // finishLoadingActivity a second time through startOpenBook's error handler.
                    mView.showLoadingErrToast();
                    mView.finishLoadingActivity();
                    return false;
                }

                ViewerCourseState viewerCourseState = setMultiMediaData(downloadInfo, book, course);
                intent.setClass(mContext, MultimediaActivity.class);
                // The media intent carries only the playlist flag; the course state reaches the
                // player through mediaWork instead of the intent.
                intent.putExtra("KEY_MEDIA_OPEN_PLAYLIST", mView.getOpenMediaPlaylist());
                mediaWork(course, book, series, viewerCourseState);
            } else if (ItemTypeHelper.isMicroLib(downloadInfo.bookType)) {

            }

            // Second cancel check, after state building, so a cancelled load does not clear
            // openFlag or touch ViewerWorker.
            if (loadingIsCancel) return false;

            if (isLoadingActivity) {
                // PDF and EPub items leave course null, so -1 is passed as the course id for them.
                if (course == null) {
                    ViewerWorker.getInstance().setManualQuitViewerVar(book.id, -1, book.type);
                } else {
                    ViewerWorker.getInstance().setManualQuitViewerVar(book.id, course.courseId, book.type);
                }
            }

            // Cleared only on a successful build; the deferral branch of startOpenBook is where it
            // is set to true.
            downloadInfo.openFlag = false;
        } catch (Exception e) {
            // Every exception while building state, including SQL, IO and JSON errors, becomes a
            // plain false return.
            LogTool.error(e);
            return false;
        } finally {
            BookshelfDBM.getInstance().closeDatabase();
            ViewerDBM.getInstance().closeDatabase();
        }
        return true;
    }

    /**
     * In the non-store build a media session event is always posted. In the store build the event
     * is posted only when MultimediaService has no cached book or course; when the cached book has
     * the same id, the service models and start lesson are replaced in place; a different cached
     * book leads to no action here.
     */
    private void mediaWork(Course course, Book book, Series series, ViewerCourseState viewerCourseState) {
        if (!AppTypeHelper.isStoreApp()) {//单一书城版
            EventBus.getDefault().post(new CreateMediaSessionEvent(book, series, course, viewerCourseState, mView.getLessonId()));
        } else {//多书城版
            Book bookOld = MultimediaService.getBook();
            Course courseOld = MultimediaService.getCourse();

            if (bookOld == null || courseOld == null) {//若没有缓存数据，那么初始化
                EventBus.getDefault().post(new CreateMediaSessionEvent(book, series, course, viewerCourseState, mView.getLessonId()));
            } else {//有缓存数据
                if (bookOld.id == book.id) {//如果新进入的和缓存中的是同一本,更新缓存数据
                    MultimediaService.setModels(book, series, course, viewerCourseState);
                    MultimediaService.setInitLessonId(mView.getLessonId());
                }
            }
        }
    }

    private Book getBookForViewer(BookshelfDBMP dbBookshelf, ViewerDBMP dbViewer, int bookId) throws SQLException, NullException {
        return BookStoreAndSetDAO.getInstance().getMyBookForViewer(dbBookshelf, dbViewer, bookId);
    }

    private Series getSeriesForViewer(BookshelfDBMP dbBookshelf, ViewerDBMP dbViewer) throws SQLException, NullException {
        // Package apps take the first series of the first channel from the book set data of type
        // 5; other apps get null. An empty list throws here, and openBook's catch turns that into
        // a failed open.
        return AppTypeHelper.isPackageApp() ? ((Channel) BookStoreAndSetDAO.getInstance().getBookSetData(dbBookshelf, dbViewer, 5).get(0)).seriesList.get(0) : null;
    }

    /**
     * Fills the fields shared by the PDF and EPub states and returns the BookInfo so callers can
     * read the type-specific fields without a second query.
     */
    private BookInfo setCommentState(ViewerDBMP dbViewer, ViewerBaseState viewerBaseState, Book book, Series series, DownloadInfo downloadInfo) {
        BookInfo bookInfo = ViewerDAO.getInstance().getBookInfoById(dbViewer, downloadInfo.bookId);
        // serialNo is whole seconds since the epoch cast to int, while setMultiMediaData stores
        // milliseconds.
        viewerBaseState.serialNo = (int) (System.currentTimeMillis() / 1000);
        viewerBaseState.book = book;
        viewerBaseState.series = series;
        // shidu marks trial reading and later limits the PDF pages and picks the EPub trial file.
        viewerBaseState.shidu = ChargeUtil.isTrail(book.periodAuthorized, book.chargeType);

        viewerBaseState.bookId = downloadInfo.bookId;
        viewerBaseState.userId = downloadInfo.memberId;
        viewerBaseState.isOffLineRead = downloadInfo.isOffline;

        // The menu shows only when bookMenuVisible is 2, and the cover only when bookDisplay is 1;
        // any other value turns them off.
        viewerBaseState.isShowMenu = (2 == bookInfo.bookMenuVisible);
        viewerBaseState.haveCover = (1 == bookInfo.bookDisplay);
        viewerBaseState.deviceDensity = DimensionTool.getDisplayMetrics().density;
        viewerBaseState.bookAuthTs = bookInfo.bookAuthTs;
        viewerBaseState.bookUpdateTime = bookInfo.bookUpdateTime;

        return bookInfo;
    }

    /**
     * Static, so it holds no reference to the presenter; ViewerCourseState.setVCS copies the book
     * and course data into the new state before serialNo and the offline flag are set.
     */
    public static ViewerCourseState setMultiMediaData(DownloadInfo downloadInfo, Book book, Course course) {
        ViewerCourseState sate = new ViewerCourseState();
        ViewerCourseState.setVCS(book, course, sate);
        sate.serialNo = System.currentTimeMillis();
        sate.isOffLineRead = downloadInfo.isOffline;
        return sate;
    }

    private ViewerBookState setBookState(BookshelfDBMP dbBookshelf, ViewerDBMP dbViewer, Book book, Series series, DownloadInfo downloadInfo) throws IOException {
        ViewerBookState viewerBookState = new ViewerBookState();

        // Return value is ignored here; the EPub path uses the same call's result as its script
        // directory.
        FontHelper.makeSureBaseFont(true);

        int bid = downloadInfo.bookId;
        // Bookmarks and question check status are read for the logged-in member's id.
        int uid = VVPApplication.instance.member.id;

        BookInfo bookInfo = setCommentState(dbViewer, viewerBookState, book, series, downloadInfo);

        viewerBookState.mediaMap = ViewerDAO.getInstance().getMediaPathAndIdByBookId(dbViewer, bid);
        viewerBookState.questionMap = QuestionDAO.getInstance().queryQuestionByBookId(dbViewer, bid);
        viewerBookState.bookmarks = ViewerDAO.getInstance().getMemberBookmarksByBookId(dbViewer, bid, uid);
        viewerBookState.bookQuestionCheckStatus = CheckStatusDAO.getInstance().queryBookQuestionCheckStatus(dbViewer, bid, uid);

        viewerBookState.pdfTotalPages = bookInfo.bookPage;
        // The free page count is capped at the total. Example: bookFreePage 30 with bookPage 20
        // gives 20.
        viewerBookState.bookFreePages = bookInfo.bookFreePage > bookInfo.bookPage ? bookInfo.bookPage : bookInfo.bookFreePage;

        //影响阅读的数据page
        if (viewerBookState.shidu) {
            // Trial readers see only the free pages, and this count also bounds the last-read page
            // check below.
            viewerBookState.pageCounts = viewerBookState.bookFreePages;
        } else {
            viewerBookState.pageCounts = viewerBookState.pdfTotalPages;
        }

        // An out-of-range last page resets to 1 and is saved. Example: a trial with 10 readable
        // pages and lastPageNo 15 opens at page 1.
        if (book.lastPageNo < 1 || book.lastPageNo > viewerBookState.pageCounts) {
            viewerBookState.lastReadPage = 1;
            BookStoreAndSetDAO.getInstance().insertReadRecord(dbBookshelf, bid, 1);
        } else {
            viewerBookState.lastReadPage = book.lastPageNo;
        }

        viewerBookState.pdfWidth = bookInfo.bookWidth;
        viewerBookState.pdfHeight = bookInfo.bookHeight;
        viewerBookState.bookFileBaseUrl = bookInfo.bookFileUrl;
        viewerBookState.bookBigPdfFileUrl = bookInfo.bookBigPdfUrl;
        viewerBookState.bookFontFileUrl = bookInfo.bookFontUrl;

        viewerBookState.linkSettingMap = ViewerDAO.getInstance().getLinkSetting(dbViewer, downloadInfo.bookId);

        // The pair holds the menu list first and the page-index map second, both cast from raw
        // types.
        Pair bookMenuPair = ViewerDAO.getInstance().getBookMenu(dbViewer, downloadInfo.bookId);
        viewerBookState.bookMenuArray = (ArrayList) bookMenuPair.first;
        viewerBookState.bookMenuPageIndex = (HashMap) bookMenuPair.second;

        viewerBookState.imgPath = FileTool.getJpgFilePathFormatSD(viewerBookState.bookId);

        viewerBookState.disableBGM = bookInfo.bgmPlayStatus == 1;
        viewerBookState.bookBgmLoop = bookInfo.bookBgmLoop;
        viewerBookState.pageBgmLoop = bookInfo.pageBgmLoop;

        viewerBookState.questionFontSize = bookInfo.questionTextSize;

        viewerBookState.bookOrientation = bookInfo.bookOrientation;
        viewerBookState.bookTypeSetting = bookInfo.bookTypeSetting;

        // Real window size in pixels is compared with the PDF page size to decide PPT-style ratio
        // fitting.
        Point windowSizePX = DimensionTool.getRealSizePX(mView.windowManager());
        // 比例自适应ppt
        viewerBookState.isRatioFitPPT = PDFUtil.checkFitPPT(viewerBookState.pdfWidth, viewerBookState.pdfHeight, windowSizePX);
        // 手机 比例自适应ppt, 横版 单页 居中剪切
        viewerBookState.isCenterCropWhenPhoneLandSingle = false;

        // Defaults for layout; the device branch below can overwrite them.
        viewerBookState.isLandSingle = true;
        viewerBookState.isUpDownTurning = false;

        viewerBookState.pdfDownloadActive = bookInfo.pdfDownloadActive;
        viewerBookState.pdfDownloadUrl = bookInfo.pdfDownloadUrl;

        //判断 iPad自适应 | iPad横版双页 | iPad竖版单页
        //判断 手机自适应 | 手机横版双页 | 手机横版单页 | 手机上下翻(竖版单页)
        if (DimensionTool.isPad()) {
            if (viewerBookState.bookTypeSetting == 2 || (viewerBookState.bookTypeSetting == 0 && !viewerBookState.isRatioFitPPT)) {
                viewerBookState.isLandSingle = false;
            }
        } else {
            if (viewerBookState.isRatioFitPPT) {
                if (bookInfo.pptPageShowType == 1)
                    viewerBookState.isCenterCropWhenPhoneLandSingle = true;
            } else
                viewerBookState.isUpDownTurning = true;
        }

        return viewerBookState;
    }

    private ViewerEPubState setEPubXState(BookshelfDBMP dbBookshelf, ViewerDBMP dbViewer, Book book, Series series, DownloadInfo downloadInfo) throws SQLException, IOException, JSONException {
        ViewerEPubState viewerEPubState = new ViewerEPubState();

        // The base font directory plus a separator gives the path the EPub scripts load from.
        viewerEPubState.epubJSPath = FontHelper.makeSureBaseFont(false) + File.separator;
        BookInfo bookInfo = setCommentState(dbViewer, viewerEPubState, book, series, downloadInfo);

        // A missing member gives an empty bookmark list and leaves reading progress at 0.
        if (VVPApplication.instance.member != null) {
            viewerEPubState.epubBookmarks = ViewerDAO.getInstance().getMemberEpubBookmarksByBookId(dbViewer, downloadInfo.bookId, VVPApplication.instance.member.id);
        } else {
            viewerEPubState.epubBookmarks = new ArrayList<>();
        }

        float readProgress = 0f;
        if (VVPApplication.instance.member != null) {
            Object[] obj = ViewerDAO.getInstance().getEpubReadRecordByBookId(dbViewer, downloadInfo.bookId, VVPApplication.instance.member.id);
            // The second element of the read record holds the progress inside the section as a
            // Float.
            readProgress = (Float) obj[1];
        }
        viewerEPubState.readSection = book.lastPageNo;
        viewerEPubState.readProgressInSection = readProgress;
        // A section below 1 restarts at section 1 with zero progress and saves that record.
        if (viewerEPubState.readSection < 1) {
            viewerEPubState.readSection = 1;
            viewerEPubState.readProgressInSection = 0;
            BookStoreAndSetDAO.getInstance().insertReadRecord(dbBookshelf, downloadInfo.bookId, 1);
        }

        // In EPub, the free page count is used as the number of trial sections.
        viewerEPubState.shiduSectionNum = bookInfo.bookFreePage;

        viewerEPubState.pageBrightness = EpubPreference.getEpubLocalBrightness();
        viewerEPubState.pageBrightnessMode = EpubPreference.getEpubLocalBrightnessMode();
        viewerEPubState.fontSize = EpubPreference.getEpubLocalFontSize();

        viewerEPubState.fontLineHeight = EpubPreference.getEpubLocalFontLineHeight();
        viewerEPubState.fontFamily = EpubPreference.getEpubLocalFontFamily();
        viewerEPubState.isNightMode = EpubPreference.getEpubNightMode();
        viewerEPubState.pageColor = EpubPreference.getEpubLocalPageColor();
        // A black page gets a lighter gray text color; any other page color uses the darker gray.
        if ("#000000".equals(viewerEPubState.pageColor)) {
            viewerEPubState.fontColor = "#666666";
        } else {
            viewerEPubState.fontColor = "#333333";
        }
        if (viewerEPubState.shidu) {
            // Trial readers open the file stored for bookFirstPdfUrl, full readers the one for
            // bookBigPdfUrl.
            viewerEPubState.epubFilePath = FileTool.getLocalFileByUrl(bookInfo.bookId, bookInfo.bookFirstPdfUrl).getAbsolutePath();
        } else {
            viewerEPubState.epubFilePath = FileTool.getLocalFileByUrl(bookInfo.bookId, bookInfo.bookBigPdfUrl).getAbsolutePath();
        }

        viewerEPubState.epubJsonPath = FileTool.getLocalFileByUrl(bookInfo.bookId, bookInfo.bookBigAuthUrl).getAbsolutePath();
        viewerEPubState.epubIdentifier = book.identifier;
        // The server URL is built from the auth URL with its extension removed. Example:
        // x/book.json passes x/book to getServer2Url; a URL without a dot leaves epubServerUrl
        // unset.
        int dotIndex = bookInfo.bookBigAuthUrl.lastIndexOf(".");
        if (dotIndex != -1) {
            String serverUrl2 = bookInfo.bookBigAuthUrl.substring(0, dotIndex);
            viewerEPubState.epubServerUrl = DownloadHelper.getServer2Url(serverUrl2);
        }

        viewerEPubState.initOddLeft();

        // EPub always shows the menu and never a cover, overriding the values set in
        // setCommentState.
        viewerEPubState.isShowMenu = true;
        viewerEPubState.haveCover = false;

        //字体信息
        FontBean fontBeanDefault = new FontBean(TextUtils.isEmpty(viewerEPubState.fontFamily));
        viewerEPubState.fontData.add(fontBeanDefault);

        String fontInfoStr = ViewerDAO.getInstance().getFontInfoById(dbViewer, 2);
        JSONObject fontInfoJson = new JSONObject(fontInfoStr);

        // Every icon and font path in the list below is prefixed with this domain and slash.
        viewerEPubState.fontDataDomain = fontInfoJson.getString("domain") + "/";

        JSONArray fontJsonArray = fontInfoJson.getJSONArray("font");
        boolean noCurFont = true;
        for (int i = 0; i < fontJsonArray.length(); i++) {
            JSONObject fontJSON = fontJsonArray.getJSONObject(i);
            // A null entry ends the scan, so fonts after it are not listed.
            if (fontJSON == null) break;

            String fontIcon = viewerEPubState.fontDataDomain + fontJSON.getString("icon_path");
            String fontPath = viewerEPubState.fontDataDomain + fontJSON.getString("font_path");
            float fontSize = Float.parseFloat(fontJSON.getString("font_size"));
            int fontType = fontJSON.getInt("font_type");

            File fontFile = FileTool.getEpubFontFileByUrl(StringUtil.getFileAllName(fontPath));
            // A font counts as in use only when a family is stored, the font path ends with it and
            // the font file exists locally.
            boolean inUse = !TextUtils.isEmpty(viewerEPubState.fontFamily) && fontPath.endsWith(viewerEPubState.fontFamily) && fontFile.exists();
            if (inUse) noCurFont = false;

            FontBean fontBean = new FontBean(fontPath, fontSize, fontIcon, fontType, inUse);

            viewerEPubState.fontData.add(fontBean);
        }

        // When no listed font matches a downloaded file, the stored family is cleared and saved,
        // and the default entry becomes the one in use. Example: a stored family whose file was
        // deleted falls back to the default font.
        if (noCurFont) {
            viewerEPubState.fontFamily = "";
            EpubPreference.setEpubLocalFontFamily(viewerEPubState.fontFamily);
            viewerEPubState.fontData.get(0).inUse = true;
        } else {
            viewerEPubState.fontData.get(0).inUse = false;
        }

        // Notes are fetched into the existing list only when that list is present and still empty.
        if (viewerEPubState.epubNoteArray != null && viewerEPubState.epubNoteArray.isEmpty()) {
            SyncNote.getNoteList(viewerEPubState.bookId, viewerEPubState.epubNoteArray);
        }
        return viewerEPubState;
    }

    @Override
    public boolean isLoadingActivity() {
        return isLoadingActivity;
    }

    @Override
    public void setLoadingActivity(boolean loadingActivity) {
        isLoadingActivity = loadingActivity;
    }
}
