/*
 * Prepares a book for the viewer during a download by driving update checks, fetching the book's
 * detail JSON and, for PDFs with media, downloading and parsing a settings zip. Requests go out
 * only while DownloadManager reports the DownloadInfo as last in its queue. Responses are handled
 * on the application's executors, and each task opens the bookshelf and viewer databases and
 * closes both in a finally block. parseBookViewInfo stores the book record, builds a per-type file
 * path and branches by book type into PDF, EPub or media parsing. Successful paths end in
 * requestFinish, which passes the update time to DownloadManager; failures end in requestError,
 * which ends the loading state and stops the download.
 */
package com.bravano.vvportal.network;

import android.content.Intent;
import android.text.TextUtils;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.bookshelf.BookDetailDAO;
import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dao.bookshelf.PayDAO;
import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.download.DownloadManager;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.exception.NullException;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.loading.ViewerLoadingHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.framework.NetworkTool;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.util.FileUtil;
import com.bravano.vvportal.util.ZipUtil;
import com.bravano.vvportal.viewer.pdf.entity.BookMenu;
import com.bravano.vvportal.viewer.pdf.entity.download.BookInfo;
import com.bravano.vvportal.viewer.pdf.entity.download.BookLink;
import com.bravano.vvportal.viewer.pdf.entity.download.BookMedia;
import com.bravano.vvportal.viewer.pdf.entity.download.DownloadInfo;
import com.bravano.vvportal.viewer.pdf.entity.download.PageBGM;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.LinkSetting;
import com.bravano.vvportal.viewer.questionbank.data.local.AnswerDAO;
import com.bravano.vvportal.viewer.questionbank.data.local.MemberAnswerDAO;
import com.bravano.vvportal.viewer.questionbank.data.local.QuestionDAO;
import com.bravano.vvportal.viewer.questionbank.data.model.Answer;
import com.bravano.vvportal.viewer.questionbank.data.model.Question;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state. Every method except getUpdateInfoForViewer is static, so the singleton
 * from getInstance is only needed to reach that one method.
 */
public class DownloadRequestManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed object.
     */
    private static volatile DownloadRequestManager instance;

    private DownloadRequestManager() {
    }

    public static DownloadRequestManager getInstance() {
        // The unsynchronized check skips the lock once the instance exists. The check inside the
        // lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (DownloadRequestManager.class) {
                if (instance == null) {
                    instance = new DownloadRequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * Gates every outgoing request here on DownloadManager.isLastInDownloadQueue. When it returns
     * false the request is not sent and no callback runs, so neither requestFinish nor
     * requestError is reached for that call.
     */
    private static boolean whetherSendRequest(DownloadInfo downloadInfo) {
        return DownloadManager.getInstance().isLastInDownloadQueue(downloadInfo);
    }

    /**
     * Asks the server whether the book changed after updateTime and tells DownloadManager whether
     * the download should treat the book as needing an update. Success and failure both end in a
     * DownloadManager call, so the download always moves on once the request is sent.
     */
    public static void getUpdateInfo(final DownloadInfo downloadInfo, long updateTime) {
        if (whetherSendRequest(downloadInfo)) {
            RequestWorker.getUpdateList(downloadInfo.bookId, downloadInfo.bookIdentifier, downloadInfo.bookCompanyId,
                    downloadInfo.bookCompanyIdentifier, updateTime, new VVPRequestCallback() {
                        @Override
                        public void onResponse(String responseBody, Map<String, String> headers) {
                            // Runs the parsing and database work as a task on the application's
                            // apiService executor rather than inside the network callback. The
                            // task owns the database handles it opens.
                            VVPApplication.instance.apiService.execute(() -> {
                                ViewerDBMP vdb = ViewerDBM.getInstance().openDatabase();
                                BookshelfDBMP bdb = BookshelfDBM.getInstance().openDatabase();
                                try {
                                    // parseUpdateInfo yields a book id. Only an exact match with
                                    // this download's id counts as an update: with bookId 42, a
                                    // result of 42 calls needUpdate, and any other value calls
                                    // doNotNeedUpdate.
                                    int upStorePBookId = ResponseWorker.parseUpdateInfo(bdb, responseBody, headers);
                                    if (upStorePBookId == downloadInfo.bookId) {
                                        DownloadManager.getInstance().needUpdate(bdb, vdb, downloadInfo);
                                    } else {
                                        DownloadManager.getInstance().doNotNeedUpdate(bdb, vdb, downloadInfo);
                                    }
                                } catch (Exception e) {
                                    LogTool.error(e);
                                    // Any parse or database failure falls back to doNotNeedUpdate
                                    // so the download is not left waiting. doNotNeedUpdate can
                                    // throw SQLException, so it needs its own try.
                                    try {
                                        DownloadManager.getInstance().doNotNeedUpdate(bdb, vdb, downloadInfo);
                                    } catch (SQLException sqlE) {
                                        LogTool.error(sqlE);
                                    }
                                } finally {
                                    // Both databases are closed on every outcome, including the
                                    // fallback path.
                                    ViewerDBM.getInstance().closeDatabase();
                                    BookshelfDBM.getInstance().closeDatabase();
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The network failure path runs on executorService, not apiService,
                            // and simply treats the book as up to date.
                            VVPApplication.instance.executorService.execute(() -> {
                                ViewerDBMP vdb = ViewerDBM.getInstance().openDatabase();
                                BookshelfDBMP bdb = BookshelfDBM.getInstance().openDatabase();
                                try {
                                    DownloadManager.getInstance().doNotNeedUpdate(bdb, vdb, downloadInfo);
                                } catch (Exception exception) {
                                    exception.printStackTrace();
                                } finally {
                                    ViewerDBM.getInstance().closeDatabase();
                                    BookshelfDBM.getInstance().closeDatabase();
                                }
                            });
                        }
                    });
        }
    }

    /**
     * 检查图书是否有更新，有更新时设置更新标记
     */
    public void getUpdateInfoForViewer(Book book, long updateTime) {
        // Unlike getUpdateInfo, this is not gated by whetherSendRequest and does not involve
        // DownloadManager. It only marks the viewer's book record as needing an update, and a
        // failed request changes nothing.
        RequestWorker.getUpdateList(book.id, book.identifier, book.companyId, book.companyIdentifier, updateTime, new VVPRequestCallback() {
            @Override
            public void onResponse(String responseBody, Map<String, String> headers) {
                VVPApplication.instance.apiService.execute(() -> {
                    ViewerDBMP vdb = ViewerDBM.getInstance().openDatabase();
                    BookshelfDBMP bdb = BookshelfDBM.getInstance().openDatabase();
                    try {
                        int upStorePBookId = ResponseWorker.parseUpdateInfo(bdb, responseBody, headers);
                        // Only a matching id sets the flag. A mismatch leaves the stored flag as
                        // it was and never clears it.
                        if (upStorePBookId == book.id) {
                            ViewerDAO.getInstance().setBookUpdateFlagNeedUpdate(vdb, book);
                        }
                    } catch (Exception e) {
                        LogTool.error(e);
                    } finally {
                        BookshelfDBM.getInstance().closeDatabase();
                        ViewerDBM.getInstance().closeDatabase();
                    }
                });
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Fetches the book's detail JSON when the download is still last in the queue. Parsing runs on
     * apiService with freshly opened handles. An exception during parsing is turned into
     * requestError using those same handles, while a network failure goes through
     * requestErrCallback, which opens its own.
     */
    public static void getBookViewInfo(final DownloadInfo downloadInfo) {
        if (whetherSendRequest(downloadInfo)) {
            RequestWorker.getBookInfoById(downloadInfo.bookId, downloadInfo.bookIdentifier,
                    downloadInfo.bookCompanyIdentifier, new VVPRequestCallback() {
                        @Override
                        public void onResponse(final String responseBody, final Map<String, String> headers) {
                            VVPApplication.instance.apiService.execute(() -> {
                                BookshelfDBMP bdb = BookshelfDBM.getInstance().openDatabase();
                                ViewerDBMP vdb = ViewerDBM.getInstance().openDatabase();
                                try {
                                    parseBookViewInfo(bdb, vdb, responseBody, downloadInfo, headers);
                                } catch (Exception e) {
                                    // requestError runs before the handles are closed in finally,
                                    // because it needs both databases to stop the download.
                                    requestError(bdb, vdb, downloadInfo.bookId, downloadInfo.memberId);
                                    LogTool.error(e);
                                } finally {
                                    BookshelfDBM.getInstance().closeDatabase();
                                    ViewerDBM.getInstance().closeDatabase();
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable e) {
                            requestErrCallback(downloadInfo);
                        }
                    });
        }
    }

    /**
     * Error path for callers that hold no open database handles, such as network and zip-download
     * callbacks. It opens both databases on executorService, reports the error and closes them
     * again.
     */
    private static void requestErrCallback(final DownloadInfo downloadInfo) {
        VVPApplication.instance.executorService.execute(() -> {
            BookshelfDBMP bdb = BookshelfDBM.getInstance().openDatabase();
            ViewerDBMP vdb = ViewerDBM.getInstance().openDatabase();
            try {
                requestError(bdb, vdb, downloadInfo.bookId, downloadInfo.memberId);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
                ViewerDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Decodes the detail response and routes it by the DownloadInfo's book type, not by the
     * book_type in the JSON. JSON, IO and NullException failures propagate to the caller, which
     * reports them through requestError.
     */
    public static void parseBookViewInfo(BookshelfDBMP bdb, ViewerDBMP vdb, String responseBody, DownloadInfo downloadInfo, Map<String, String> headers) throws JSONException, IOException, NullException {
        // The response is taken from headers and body together, decoded into JSON, and then
        // checked for status. The true argument is passed through to the kick check. Only status 1
        // continues to parsing; every other status ends in requestError.
        String SXRESPStr = ResponseWorker.getSXRESP(headers, responseBody);
        JSONObject jsonObject = ResponseWorker.decodeRespAndSetTime(SXRESPStr);
        int status = ResponseWorker.getStatusAndCheckKick(bdb, jsonObject, true);
        if (status == 1) {
            JSONObject jsonObjectBook = jsonObject.optJSONObject("book");
            if (jsonObjectBook != null) {
                //获取书籍信息
                final int bookId = jsonObjectBook.optInt("book_id");
                final int bookType = jsonObjectBook.optInt("book_type");
                final long bookSize = jsonObjectBook.optLong("book_size");
                final int bookTrial = jsonObjectBook.optInt("book_trial");
                final long bookUpdateTime;
                // PDF and EPub books take their update time from book_bgm_update_time, and all
                // other types take it from update_time. This value is what requestFinish finally
                // hands to DownloadManager.
                if (ItemTypeHelper.isPDFAndEPub(downloadInfo.bookType)) {
                    bookUpdateTime = jsonObjectBook.optLong("book_bgm_update_time");
                } else {
                    bookUpdateTime = jsonObjectBook.optLong("update_time");
                }
                final int bookPage = jsonObjectBook.optInt("book_page");
                final String companyIdentifier = jsonObjectBook.optString("company_identifier");
                final String bookIdentifier = jsonObjectBook.optString("book_identifier");
                final String bookIntro = jsonObjectBook.optString("book_intr");
                final String bookIntro2;

                // A response without book_extend_field stores an empty second intro rather than
                // failing.
                JSONObject bookExtendObject = jsonObjectBook.optJSONObject("book_extend_field");
                if (bookExtendObject != null) {
                    bookIntro2 = bookExtendObject.optString("book_intr2");
                } else {
                    bookIntro2 = "";
                }

                // The intro texts are written before the type and null checks below, so they are
                // stored even when the rest of the parse ends in requestError.
                BookDetailDAO.getInstance().update(bdb, bookId, bookIntro, bookIntro2);

                //bookFileUrl
                final String bookFileUrl;
                // Builds the book's relative file folder. For example, company identifier C and
                // book identifier B give files/C/course_pdf/B for a course PDF and files/C/pdf/B
                // for another PDF. The course check is nested so it is only consulted for PDF
                // types. Any type that matches no branch falls to the media folder.
                if (ItemTypeHelper.isGeneralPDF(downloadInfo.bookType)) {
                    if (ItemTypeHelper.isCoursePDF(downloadInfo.bookType)) {
                        bookFileUrl = String.format("files/%s/course_pdf/%s", companyIdentifier, bookIdentifier);
                    } else {
                        bookFileUrl = String.format("files/%s/pdf/%s", companyIdentifier, bookIdentifier);
                    }
                } else if (ItemTypeHelper.isEPub(downloadInfo.bookType)) {
                    bookFileUrl = String.format("files/%s/epub/%s", companyIdentifier, bookIdentifier);
                } else if (ItemTypeHelper.isCourse(downloadInfo.bookType)) {
                    bookFileUrl = String.format("files/%s/course/%s", companyIdentifier, bookIdentifier);
                } else if (ItemTypeHelper.isSpecialColumn(downloadInfo.bookType)) {
                    bookFileUrl = String.format("files/%s/column/%s", companyIdentifier, bookIdentifier);
                } else if (ItemTypeHelper.isMicroLib(downloadInfo.bookType)) {
                    bookFileUrl = String.format("files/%s/microlib/%s", companyIdentifier, bookIdentifier);
                } else {
                    bookFileUrl = String.format("files/%s/media/%s", companyIdentifier, bookIdentifier);
                }

                //更新图书信息
                if (ItemTypeHelper.isValidBookType(downloadInfo.bookType)) {
                    //整理图书信息，数据模型和返回的json结构不完全一致
                    Book book = ResponseWorker.getMyBookFromJson(bdb, jsonObjectBook);

                    // A null result from getMyBookFromJson stops the download before anything is
                    // stored for the book.
                    if (book != null) {
                        //重建续期图书pl的关系表
                        PayDAO.getInstance().updateOrInsertPeriodGoodsList(bdb, book.periodGoodsList, book);
                        //存储书籍信息
                        BookStoreAndSetDAO.getInstance().insertOrUpdateBook(bdb, vdb, book);
                        //pdf / epub
                        if (ItemTypeHelper.isPDFAndEPub(downloadInfo.bookType)) {
                            // PDF and EPub continue in parseBookInfo, which decides between
                            // finishing now, finishing after a font or zip download, or reporting
                            // an error.
                            parseBookInfo(bdb, vdb, downloadInfo, jsonObjectBook, bookId, bookType, bookSize, bookTrial, bookUpdateTime, bookPage, bookFileUrl);
                        }
                        //media
                        else if (ItemTypeHelper.isMedia(downloadInfo.bookType) || ItemTypeHelper.isSpecialColumn(downloadInfo.bookType) ||
                                ItemTypeHelper.isCourse(downloadInfo.bookType)) {
                            // Media, special-column and course items share the multimedia parser
                            // and finish right after it.
                            parseMultiMediaInfo(bdb, vdb, downloadInfo, jsonObjectBook, bookSize, bookTrial, bookUpdateTime, bookFileUrl);
                        }
                        //微课
                        else if (ItemTypeHelper.isMicroLib(downloadInfo.bookType)) {
                            // Micro-library items end in requestError here, even though their book
                            // record has already been inserted above.
                            requestError(bdb, vdb, downloadInfo.bookId, downloadInfo.memberId);
                        }
                    } else {
                        requestError(bdb, vdb, downloadInfo.bookId, downloadInfo.memberId);
                    }
                } else {
                    requestError(bdb, vdb, downloadInfo.bookId, downloadInfo.memberId);
                }
            } else {
                requestError(bdb, vdb, downloadInfo.bookId, downloadInfo.memberId);
            }
        } else {
            //图书已失效
            if (status == 4012) {
                // An invalid book also sends a local broadcast with the "book_invalid" action
                // before the download is stopped.
                BroadcastTool.sendLocalBroadcast(new Intent("book_invalid"));
            }
            requestError(bdb, vdb, downloadInfo.bookId, downloadInfo.memberId);
        }
    }

    /**
     * Reads the display fields shared by both formats and then dispatches on the DownloadInfo's
     * type. The book_parse_file_name object is required, because it names the files both format
     * parsers build their URLs from; without it the download stops.
     */
    private static void parseBookInfo(BookshelfDBMP bdb, ViewerDBMP vdb, DownloadInfo downloadInfo, JSONObject jsonObject, int bookId, int bookType, long bookSize, int bookTrial, long bookUpdateTime, int bookPage, String bookFileUrl) {
        int bookDisplay = jsonObject.optInt("book_display");
        int bookMenuVisible = jsonObject.optInt("book_menu_visible");
        JSONObject parseFileObj = jsonObject.optJSONObject("book_parse_file_name");
        int bookQuestionFontSize = jsonObject.optInt("book_question_font_size");

        if (parseFileObj != null) {
            //pdf
            if (ItemTypeHelper.isGeneralPDF(downloadInfo.bookType)) {
                parsePdfBookInfo(bdb, vdb, downloadInfo, jsonObject, bookId, bookType, bookSize, bookTrial, bookUpdateTime, bookPage, bookFileUrl, bookDisplay, bookMenuVisible, parseFileObj, bookQuestionFontSize);
            }
            //epub
            else if (ItemTypeHelper.isEPub(downloadInfo.bookType)) {
                parseEPubXBookInfo(bdb, vdb, downloadInfo, bookId, bookType, bookSize, bookTrial, bookUpdateTime, bookFileUrl, bookDisplay, bookMenuVisible, parseFileObj, bookQuestionFontSize);
            }
        } else {
            requestError(bdb, vdb, downloadInfo.bookId, downloadInfo.memberId);
        }
    }

    /**
     * Builds the PDF BookInfo from the detail JSON and the parse-file names and stores it in the
     * viewer database. If a media file is named, it then downloads the settings zip; otherwise it
     * finishes at once.
     */
    private static void parsePdfBookInfo(BookshelfDBMP bdb, ViewerDBMP vdb, DownloadInfo downloadInfo, JSONObject jsonObject, int bookId, int bookType, long bookSizeByte, int bookTrial, long bookUpdateTime, int bookPage, String bookFileUrl, int bookDisplay, int bookMenuVisible, JSONObject parseFileObj, int bookQuestionFontSize) {
        int bookWidth = jsonObject.optInt("book_width");
        int bookHeight = jsonObject.optInt("book_height");
        int bookBGM = jsonObject.optInt("book_bgm");
        String bookBGMStart = jsonObject.optString("book_bgm_start");
        String bookBGMEnd = jsonObject.optString("book_bgm_end");
        int bookBGMLoop = jsonObject.optInt("book_bgm_loop");
        int pageBGMLoop = jsonObject.optInt("book_page_bgm_loop");

        final String keyaNm = parseFileObj.optString("keya_nm");
        final String authMappingNm = parseFileObj.optString("auth_mapping_nm");
        final String pdfMappingNm = parseFileObj.optString("pdf_mapping_nm");
        final String trialAuthKeyaNm = parseFileObj.optString("trial_auth_keya_nm");
        final String pdfNm = parseFileObj.optString("pdf_nm");
        final String fontNm = parseFileObj.optString("font_nm");
        final String mediaNm = parseFileObj.optString("media_nm");

        // Each file URL is the book folder plus a name from book_parse_file_name. For example,
        // folder files/C/pdf/B and pdf_nm p.pdf give files/C/pdf/B/p.pdf. A missing name leaves
        // the URL ending in "/".
        final String fontUrl = bookFileUrl + "/" + fontNm;
        final String keyUrl = bookFileUrl + "/" + keyaNm;
        final String mediaUrl = bookFileUrl + "/" + mediaNm;
        final String pdfUrl = bookFileUrl + "/" + pdfNm;

        int orientation = jsonObject.optInt("book_orientation", 0);
        int book_type_setting = jsonObject.optInt("book_type_setting", 0);
        int page_show_type = jsonObject.optInt("book_page_show_type", 0);
        //ppt转pdf显示模式
        int ppt_page_show_type = jsonObject.optInt("ppt_page_show_type", 0);
        // The boolean from the server is stored as an int flag, 1 or 0.
        boolean pdfDownloadActive = jsonObject.optBoolean("pdf_download_active");
        int pdfDownloadActiveFlag = pdfDownloadActive ? 1 : 0;
        String bookPdfFileUrl = jsonObject.optString("pdf_download_url");

        // Positional constructor. The argument order must match BookInfo's declaration, so adding
        // a field means changing both this call and the one in parseEPubXBookInfo.
        final BookInfo bookInfo = new BookInfo(bookId, bookPage, bookTrial, bookSizeByte,
                bookWidth, bookHeight, bookBGM, bookBGMStart, bookBGMEnd, bookBGMLoop, pageBGMLoop,
                bookDisplay, bookMenuVisible, fontUrl, bookFileUrl, bookType, bookUpdateTime,
                keyUrl, pdfUrl, trialAuthKeyaNm, pdfMappingNm, "/data/getAuthKey", authMappingNm,
                orientation, book_type_setting, page_show_type, ppt_page_show_type, 0, 0L, bookQuestionFontSize,
                pdfDownloadActiveFlag, bookPdfFileUrl);

        //查询大pdf信息
        String bigPdf = ViewerDAO.getInstance().getBookBigPdfFileUrl(vdb, bookId);
        // Which ViewerDAO method stores the info depends on whether a big-PDF file URL is already
        // recorded for this book id: a non-empty URL takes updateBookInfo, and an empty or missing
        // one takes resetBookInfo.
        if (!TextUtils.isEmpty(bigPdf)) {
            //更新大pdf的书籍信息
            ViewerDAO.getInstance().updateBookInfo(vdb, bookInfo);
        } else {
            ViewerDAO.getInstance().resetBookInfo(vdb, bookInfo);
        }

        // When a media file is named, completion is deferred until the zip has been downloaded and
        // parsed, and that later step calls requestFinish or an error path itself.
        if (!TextUtils.isEmpty(mediaNm)) {
            getBookJsonZip(downloadInfo, bookInfo, mediaUrl);
        } else {
            requestFinish(bdb, vdb, downloadInfo, bookInfo.bookUpdateTime);
        }
    }

    /**
     * Builds and stores the EPub BookInfo, then fetches font data before finishing. PDF-only
     * fields are filled with zeros and empty strings.
     */
    private static void parseEPubXBookInfo(BookshelfDBMP bdb, ViewerDBMP vdb, DownloadInfo downloadInfo, int bookId, int bookType, long bookSizeByte, int bookTrial, long bookUpdateTime, String bookFileUrl, int bookDisplay, int bookMenuVisible, JSONObject parseFileObj, int bookQuestionFontSize) {
        final String epubAllNm = parseFileObj.optString("epub_all");
        final String epubTNm = parseFileObj.optString("epub_trial");
        final String epubJsonNm = parseFileObj.optString("epub_json");

        // epub_json is the only required name. Empty epub_all or epub_trial names still produce
        // URLs that end in "/".
        if (TextUtils.isEmpty(epubJsonNm)) {
            requestError(bdb, vdb, downloadInfo.bookId, downloadInfo.memberId);
        } else {
            final String epubAllUrl = bookFileUrl + "/" + epubAllNm;
            final String epubTUrl = bookFileUrl + "/" + epubTNm;
            final String epubJsonUrl = bookFileUrl + "/" + epubJsonNm;

            int bookWidth = 0;
            int bookHeight = 0;

            // The full, trial and JSON EPub URLs are passed in the constructor slots that
            // parsePdfBookInfo uses for its own file names. Any reader of BookInfo must therefore
            // know the book type to interpret those fields.
            final BookInfo bookInfo = new BookInfo(bookId, 0, bookTrial, bookSizeByte, bookWidth,
                    bookHeight, 0, "", "", 0, 0, bookDisplay, bookMenuVisible, "", bookFileUrl,
                    bookType, bookUpdateTime, "", epubAllUrl, epubTUrl, "", epubJsonUrl, "", 0,
                    0, 0, 0, 0, 0L, bookQuestionFontSize, 0, "");

            // The EPub info is always stored through resetBookInfo, with no big-PDF check as in
            // the PDF path.
            ViewerDAO.getInstance().resetBookInfo(vdb, bookInfo);


            try {
                // Completion waits for the font request. A font failure stops the download through
                // requestError, even though the BookInfo has already been stored. An empty font
                // result is not inserted but still finishes normally.
                getFontData(result -> {
                    if (!result.isEmpty()) {
                        // 2：字体类型
                        ViewerWorker.getInstance().insertFontInfo(2, result);
                    }

                    requestFinish(bdb, vdb, downloadInfo, bookInfo.bookUpdateTime);

                }, error -> {
                    requestError(bdb, vdb, downloadInfo.bookId, downloadInfo.memberId);
                });
            } catch (Exception e) {
                requestError(bdb, vdb, downloadInfo.bookId, downloadInfo.memberId);
                LogTool.error(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Subscribes to the EPub font request and reports the parsed result or a failure through the
     * two callbacks.
     */
    private static void getFontData(Consumer<String> onSuccess, Consumer<Throwable> onError) throws UnsupportedEncodingException, JSONException {
        RequestWorker
                .getEpubFontInfo()
                .subscribe(pair -> {
                    try {
                        String result = ResponseWorker.parseEpubFontInfo(pair.first, pair.second);
                        // onSuccess.accept sits inside the same try as the parse, so an exception
                        // thrown by the success handler, including one from requestFinish, is also
                        // delivered to onError.
                        onSuccess.accept(result);
                    } catch (Exception e) {
                        onError.accept(e);
                    }
                }, onError);
    }

    private static void parseMultiMediaInfo(BookshelfDBMP bdb, ViewerDBMP vdb, DownloadInfo downloadInfo, JSONObject jsonObject, long bookSize, int bookTrial, long bookUpdateTime, String bookFileUrl) throws JSONException {
        // The parsing of the multimedia fields is done by multiMediaParseStuff with the flag true
        // and a null last argument. The download finishes immediately afterwards, with no
        // follow-up request.
        ResponseWorker.multiMediaParseStuff(bdb, vdb, downloadInfo.bookId, downloadInfo.bookType, true, jsonObject, bookSize, bookTrial, bookFileUrl, null);
        requestFinish(bdb, vdb, downloadInfo, bookUpdateTime);
    }

    /**
     * Checks the download queue again before the zip download, because the queue may have changed
     * since the detail request was sent.
     */
    private static void getBookJsonZip(final DownloadInfo downloadInfo, final BookInfo bookInfo, final String fileNm) {
        if (whetherSendRequest(downloadInfo)) {
            getBookJsonZip(bookInfo, downloadInfo.bookId, fileNm, downloadInfo);
        }
    }

    /**
     * Downloads the settings zip to a local file. Only the result string "OK" counts as success.
     * Every other result, a stream error, a null BookInfo or a synchronous exception goes to
     * requestErrCallback.
     */
    private static void getBookJsonZip(final BookInfo bookInfo, final int bookId, final String fileNm, final DownloadInfo downloadInfo) {
        try {
            if (bookInfo != null) {
                // The zip is fetched from the app's speedUrl host, for example
                // speedUrl/files/C/pdf/B/m.zip for media name m.zip.
                String url = VVPApplication.instance.appInfo.speedUrl + "/" + fileNm;
                final File zipFile = FileTool.getLocalFileAddZipByUrl(bookId, url);
                NetworkTool.getRx(url, zipFile.getAbsolutePath())
                        .subscribe(
                                s -> {
                                    if (s.equals("OK")) {
                                        // On success the zip is unpacked and parsed in
                                        // getBookJsonZipResponseWork, which opens its own database
                                        // handles instead of relying on those that getBookViewInfo
                                        // closes once parseBookViewInfo returns.
                                        getBookJsonZipResponseWork(bookInfo, bookId, fileNm, downloadInfo, zipFile);
                                    } else {
                                        requestErrCallback(downloadInfo);
                                    }
                                },
                                e -> {
                                    LogTool.error(e);
                                    requestErrCallback(downloadInfo);
                                }
                        );
            } else {
                requestErrCallback(downloadInfo);
            }
        } catch (Exception e) {
            requestErrCallback(downloadInfo);
        }
    }

    /**
     * Unpacks the downloaded zip into a book folder, reads the five settings files into memory,
     * removes the folder and the zip, and then parses the settings into the viewer database.
     */
    private static void getBookJsonZipResponseWork(BookInfo bookInfo, int bookId, String fileNm, DownloadInfo downloadInfo, File zipFile) {
        try {
            // Names the extraction folder after the last path segment, with dots replaced. For
            // example, files/C/pdf/B/m.zip becomes m_zip. A name without "/", or ending in "/", is
            // used unchanged.
            int index = fileNm.lastIndexOf("/");
            if (index != -1 && index < fileNm.length() - 1) {
                fileNm = fileNm.substring(index + 1).replace(".", "_");
            }
            File fileDir = FileTool.getBookDirFileByFileName(bookId, fileNm);

            // The string returned by unzipFile is used as the directory that holds the five
            // settings text files.
            String bookSetting = ZipUtil.unzipFile(zipFile, fileDir);
            // The settings are read into memory before the folder and zip are removed on the next
            // lines, so parseBookJson no longer needs the files.
            String[] settingArray = getBookSettingFromResponse(bookSetting);
            FileTool.renameAndDeleteDir(fileDir);
            FileTool.renameAndDeleteDir(zipFile);

            parseBookJson(bookInfo, downloadInfo, settingArray);

        } catch (Exception e) {
            LogTool.error(e);
            requestErrCallback(downloadInfo);
        }
    }

    /**
     * Reads the five settings files in a fixed order: index 0 link settings, 1 page BGM, 2 menu, 3
     * links, 4 media. parseBookJson depends on these indexes. The menu and media files are decoded
     * before they are read.
     */
    private static String[] getBookSettingFromResponse(String bookSetting) throws IOException {
        String[] settingArray = new String[5];
        final String[] jsonListArray = new String[]{"linkSetting.txt", "pageBgm.txt", "menu.txt", "link.txt", "media.txt"};
        settingArray[0] = getBookSettingJsonFormString(bookSetting + File.separator + jsonListArray[0], false);
        settingArray[1] = getBookSettingJsonFormString(bookSetting + File.separator + jsonListArray[1], false);
        settingArray[2] = getBookSettingJsonFormString(bookSetting + File.separator + jsonListArray[2], true); // 需解码
        settingArray[3] = getBookSettingJsonFormString(bookSetting + File.separator + jsonListArray[3], false);
        settingArray[4] = getBookSettingJsonFormString(bookSetting + File.separator + jsonListArray[4], true);

        return settingArray;
    }

    // 读取json文件，decode为true时先解码
    private static String getBookSettingJsonFormString(String filePath, boolean decode) throws IOException {
        // With decode true the file is first passed through FileUtil.decodeFile; otherwise it is
        // read directly as JSON text.
        return decode ? FileUtil.readJsonFile(FileUtil.decodeFile(filePath)) : FileUtil.readJsonFile(new File(filePath));
    }

    /**
     * Writes each settings section to the viewer database in index order and finishes the
     * download. Any exception in any section reports requestError instead, and both databases are
     * closed in every case.
     */
    private static void parseBookJson(BookInfo bookInfo, DownloadInfo downloadInfo, String[] settingArray) {
        ViewerDBMP vdb = ViewerDBM.getInstance().openDatabase();
        BookshelfDBMP bdb = BookshelfDBM.getInstance().openDatabase();
        try {
            // Media is parsed last. mediaListParseFromZip reads the book folder from the BookInfo
            // that parsePdfBookInfo stored before the zip download.
            linkSettingParseFromZip(vdb, settingArray[0], downloadInfo);
            bookPageBgmParseFromZip(vdb, settingArray[1], downloadInfo);
            bookMenuParseFromZip(vdb, settingArray[2], downloadInfo);
            linkListParseFromZip(vdb, settingArray[3], downloadInfo);
            mediaListParseFromZip(vdb, settingArray[4], downloadInfo);

            requestFinish(bdb, vdb, downloadInfo, bookInfo.bookUpdateTime);
        } catch (Exception e) {
            requestError(bdb, vdb, downloadInfo.bookId, downloadInfo.memberId);
            LogTool.error(e);
        } finally {
            BookshelfDBM.getInstance().closeDatabase();
            ViewerDBM.getInstance().closeDatabase();
        }
    }

    /**
     * Replaces the book's link settings. The old rows are deleted before the empty check, so an
     * empty file clears them. Array entries that are not JSON objects are skipped.
     */
    private static void linkSettingParseFromZip(ViewerDBMP vdb, String s, DownloadInfo downloadInfo) throws JSONException {
        ViewerDAO.getInstance().deleteLinkSettingById(vdb, downloadInfo.bookId);
        if (!TextUtils.isEmpty(s)) {
            JSONArray jsonArray = new JSONArray(s);
            ArrayList<LinkSetting> linkSettingList = new ArrayList<>();
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    final int linkBookId = jsonObject.optInt("link_book_id");
                    final int linkType = jsonObject.optInt("link_type");
                    final int linkDisplay = jsonObject.optInt("link_display");
                    final int linkBlink = jsonObject.optInt("link_blink");
                    final String linkBorderColor = jsonObject.optString("link_border_color");
                    final String linkFillColor = jsonObject.optString("link_fill_color");
                    final int linkBorderOpacity = jsonObject.optInt("link_border_opacity");
                    final int linkFillOpacity = jsonObject.optInt("link_fill_opacity");

                    LinkSetting linkSetting = new LinkSetting(linkBookId, linkType, linkDisplay, linkBorderColor, linkFillColor, linkBorderOpacity, linkFillOpacity, linkBlink);
                    linkSettingList.add(linkSetting);
                }
            }
            // The insert runs even when the array held no usable objects, for example "[]", in
            // which case it receives an empty list.
            ViewerDAO.getInstance().insertLinkSetting(vdb, linkSettingList);
        }
    }

    private static void bookPageBgmParseFromZip(ViewerDBMP vdb, String s, DownloadInfo downloadInfo) throws JSONException {
        // Same replace pattern as link settings: delete the book's page BGM rows first, then
        // insert whatever the file holds.
        ViewerDAO.getInstance().deletePageBGMById(vdb, downloadInfo.bookId);
        if (!TextUtils.isEmpty(s)) {
            JSONArray jsonArray = new JSONArray(s);
            ArrayList<PageBGM> pageBGMList = new ArrayList<>();
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    final int bgmId = jsonObject.optInt("bgm_id");
                    final int bgmBookId = jsonObject.optInt("bgm_book_id");
                    final int bgmMediaId = jsonObject.optInt("bgm_media_id");
                    final String bgmStart = jsonObject.optString("bgm_start");
                    final String bgmEnd = jsonObject.optString("bgm_end");
                    final int bgmPage = jsonObject.optInt("bgm_book_page");

                    PageBGM bgm = new PageBGM(bgmId, bgmBookId, bgmMediaId, bgmStart, bgmEnd, bgmPage);
                    pageBGMList.add(bgm);
                }
            }
            ViewerDAO.getInstance().insertPageBGM(vdb, pageBGMList);
        }
    }

    private static void bookMenuParseFromZip(ViewerDBMP vdb, String s, DownloadInfo downloadInfo) throws JSONException {
        // Same replace pattern for the book menu. An empty menu file leaves the book with no menu
        // rows.
        ViewerDAO.getInstance().deleteBookMenuById(vdb, downloadInfo.bookId);
        if (!TextUtils.isEmpty(s)) {
            ArrayList<BookMenu> bookMenuList = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(s);
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    final int menuBookId = jsonObject.optInt("menu_book_id");
                    final int menuLevel = jsonObject.optInt("menu_level");
                    final int menuPage = jsonObject.optInt("menu_page");
                    final int menuOrder = jsonObject.optInt("menu_order");
                    final String menuValue = jsonObject.optString("menu_value");

                    BookMenu bookMenu = new BookMenu(menuBookId, menuLevel, menuPage, menuOrder, menuValue);
                    bookMenuList.add(bookMenu);
                }
            }
            ViewerDAO.getInstance().insertBookMenu(vdb, bookMenuList);
        }
    }

    /**
     * Rebuilds the book's links, questions and answers from an object whose values are arrays of
     * link items. Unlike the other section parsers, the deletes run only when the text is
     * non-empty, so an empty link file leaves the existing links and questions in place.
     */
    private static void linkListParseFromZip(ViewerDBMP vdb, String s, DownloadInfo downloadInfo) throws JSONException {
        if (!TextUtils.isEmpty(s)) {
            ArrayList<BookLink> linkList = new ArrayList<>();
            ArrayList<Question> questions = new ArrayList<>();
            ArrayList<Answer> answers = new ArrayList<>();

            JSONObject jsonObjectLink = new JSONObject(s);
            @SuppressWarnings("unchecked")
            Iterator<String> it = jsonObjectLink.keys();
            while (it.hasNext()) {
                String k = it.next();

                // Key names are not stored. Only their arrays are parsed, in the order the keys
                // iterator returns them, and values that are not arrays are skipped.
                JSONArray linkPageArray = jsonObjectLink.optJSONArray(k);
                if (linkPageArray != null) {
                    parseLinkQuestionList(linkPageArray, linkList, questions, answers);
                }
            }

            //更新链接
            ViewerDAO.getInstance().deleteBookLinkByBookId(vdb, downloadInfo.bookId);
            // Links, questions and answers are each cleared for the book and then inserted from
            // the lists collected above.
            ViewerDAO.getInstance().insertBookLinkByList(vdb, linkList);

            //更新问答
            QuestionDAO.getInstance().deleteQuestionByBookId(vdb, downloadInfo.bookId);
            QuestionDAO.getInstance().insertQuestionByList(vdb, questions);
            AnswerDAO.getInstance().deleteAnswerByBookId(vdb, downloadInfo.bookId);
            AnswerDAO.getInstance().insertAnswerByList(vdb, answers);
            // Runs after the new questions and answers are inserted and receives both lists along
            // with the book id.
            MemberAnswerDAO.getInstance().questionUpdate(vdb, downloadInfo.bookId, questions, answers);
        }
    }

    /**
     * Turns each link item into a BookLink and, for question links, also collects a Question and
     * its Answers. All three lists are filled in place.
     */
    private static void parseLinkQuestionList(JSONArray linkPageArray, ArrayList<BookLink> linkList,
                                              ArrayList<Question> questions, ArrayList<Answer> answers) throws JSONException {
        if (linkPageArray != null) {
            int size2 = linkPageArray.length();
            for (int j = 0; j < size2; j++) {
                // getJSONObject throws for a non-object entry. That aborts the whole link parse,
                // and parseBookJson then reports requestError.
                JSONObject jsonObjectLinkItem = linkPageArray.getJSONObject(j);

                final int linkShowType = jsonObjectLinkItem.optInt("link_show_type");
                final int linkId = jsonObjectLinkItem.optInt("link_id");
                final int linkBookId = jsonObjectLinkItem.optInt("link_book_id");
                final int linkPage = jsonObjectLinkItem.optInt("link_page");
                final int linkPosX = jsonObjectLinkItem.optInt("link_position_x");
                final int linkPosY = jsonObjectLinkItem.optInt("link_position_y");
                final int linkPosW = jsonObjectLinkItem.optInt("link_position_w");
                final int linkPosH = jsonObjectLinkItem.optInt("link_position_h");
                final int linkImageShowIcon = jsonObjectLinkItem.optInt("link_image_show_icon");
                String linkShowValue = jsonObjectLinkItem.optString("link_show_value");
                int linkEventType = jsonObjectLinkItem.optInt("link_event_type");
                final String linkFontColor = jsonObjectLinkItem.optString("link_font_color");
                final int linkFontSize = jsonObjectLinkItem.optInt("link_font_size");
                final int linkOrder = jsonObjectLinkItem.optInt("link_order");//链接层级
                JSONArray linkEventValueArray = jsonObjectLinkItem.optJSONArray("link_event_audio_value");
                // The audio event array is preferred. If it is missing or empty, link_event_value
                // is tried as an array, and only if that is also not a non-empty array is it read
                // as plain text below.
                if (linkEventValueArray == null || linkEventValueArray.length() <= 0) {
                    linkEventValueArray = jsonObjectLinkItem.optJSONArray("link_event_value");
                }

                String linkEventValueString;
                if (linkEventValueArray != null && linkEventValueArray.length() > 0) {
                    linkEventValueString = getEventValue(linkEventValueArray);
                } else {
                    linkEventValueString = jsonObjectLinkItem.optString("link_event_value");
                }


                // 7：问答链接
                if (linkShowType == 7) {
                    // The question id is read from the same link_id key as the link, so a question
                    // and its link share one id.
                    int questionLinkId = jsonObjectLinkItem.optInt("link_id");
                    int questionLinkType = jsonObjectLinkItem.optInt("link_question_type");

                    JSONArray answerArray = jsonObjectLinkItem.optJSONArray("link_question_answer");
                    if (answerArray != null) {
                        int arrLen = answerArray.length();

                        for (int x = 0; x < arrLen; x++) {
                            JSONObject answerObj = answerArray.optJSONObject(x);

                            String answerTxt = answerObj.optString("question_answer_text");

                            // Answers whose text is blank after trimming are skipped; for example,
                            // "  " is never stored.
                            if (!TextUtils.isEmpty(answerTxt.trim())) {
                                boolean isTrue = answerObj.optInt("correct_answer") == 1;
                                int answerOrder = answerObj.optInt("answer_order");
                                Answer answerNew = new Answer(questionLinkId, linkBookId, answerTxt, isTrue, answerOrder);
                                answers.add(answerNew);
                            }
                        }
                    }

                    // For question links, both the show value and the event value become the link
                    // id as text; for example, link_id 305 gives "305".
                    linkShowValue = String.valueOf(linkId);
                    // 11：问答事件
                    linkEventType = 11;

                    // The last two Question fields are left null here; only the id, book id and
                    // question type come from the link item.
                    Question questionNew = new Question(questionLinkId, linkBookId, questionLinkType, null, null);

                    questions.add(questionNew);

                    linkEventValueString = linkShowValue;

                }

                // Font colour and font size are each passed twice, filling two pairs of BookLink
                // fields with the same values.
                BookLink book_link = new BookLink(linkId, linkBookId, linkPage, linkPosX, linkPosY, linkPosW, linkPosH, linkImageShowIcon, linkShowType, linkEventType,
                        linkShowValue, linkEventValueString, linkFontColor, linkFontSize, linkFontColor, linkFontSize, linkOrder);

                linkList.add(book_link);
            }
        }
    }

    /**
     * Replaces the book's media list, prefixing each file with the book folder stored in the
     * viewer database. The delete runs before the empty check, so an empty media file clears the
     * list.
     */
    private static void mediaListParseFromZip(ViewerDBMP vdb, String s, DownloadInfo downloadInfo) throws JSONException {
        ViewerDAO.getInstance().deleteMediaListById(vdb, downloadInfo.bookId);
        if (!TextUtils.isEmpty(s)) {
            JSONArray jsonArray = new JSONArray(s);
            ArrayList<BookMedia> mediaList = new ArrayList<>();
            // Depends on the BookInfo written by parsePdfBookInfo before the zip download. With no
            // stored info, the prefix is empty and a file a.mp3 becomes "/a.mp3".
            BookInfo bookInfo = ViewerDAO.getInstance().getBookInfoById(vdb, downloadInfo.bookId);
            String bookFileUrl = "";
            if (bookInfo != null) {
                bookFileUrl = bookInfo.bookFileUrl;
            }

            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    final int mediaBookId = jsonObject.optInt("media_book_id");
                    final int mediaId = jsonObject.optInt("media_id");
                    final int mediaType = jsonObject.optInt("media_type");
                    final long mediaSize = jsonObject.optLong("media_size");
                    // Example: folder files/C/pdf/B and media_file a.mp3 give files/C/pdf/B/a.mp3.
                    final String mediaFile = bookFileUrl + "/" + jsonObject.optString("media_file");
                    final String subtitleFile;

                    String sub = jsonObject.optString("media_subtitle_file");
                    // A subtitle path is built only when a subtitle name is present; otherwise it
                    // stays empty rather than becoming a bare folder path.
                    if (!TextUtils.isEmpty(sub)) {
                        subtitleFile = bookFileUrl + "/" + jsonObject.optString("media_subtitle_file");
                    } else {
                        subtitleFile = "";
                    }

                    // Every media row is stored with mark 0.
                    final int mark = 0;

                    BookMedia media = new BookMedia(mediaId, mediaType, mediaFile, mediaSize, mediaBookId, subtitleFile, mark);
                    mediaList.add(media);
                }
            }

            ViewerDAO.getInstance().insertMediaList(vdb, mediaList);
        }
    }

    /**
     * Joins audio event entries as mediaId_start_end, separated by the literal "&nichousha&". For
     * example, entries (5, 1, 3) and (6, 0, 2) give 5_1_3&nichousha&6_0_2. A non-object entry
     * throws JSONException.
     */
    private static String getEventValue(JSONArray linkEventValueArray) throws JSONException {
        StringBuilder sb = new StringBuilder();

        int size = linkEventValueArray.length();
        for (int i = 0; i < size; i++) {
            JSONObject jsonObject = linkEventValueArray.getJSONObject(i);

            String mediaId = jsonObject.optString("media_id");
            String audioStart = jsonObject.optString("start");
            String audioEnd = jsonObject.optString("end");
            sb.append(mediaId);
            sb.append("_");
            sb.append(audioStart);
            sb.append("_");
            sb.append(audioEnd);
            // The separator goes only between entries, so a single entry yields just 5_1_3.
            if (i < size - 1) {
                sb.append("&nichousha&");
            }
        }

        return sb.toString();
    }

    /**
     * Ends the loading state without opening the book, then stops the download for this book and
     * member id using the caller's open database handles.
     */
    private static void requestError(BookshelfDBMP bdb, ViewerDBMP vdb, final int bookId, final int uId) {
        ViewerLoadingHelper.finishLoadingNotOpenBook(bookId);
        DownloadManager.getInstance().stopDownloadByBookIdUId(bdb, vdb, bookId, uId);
    }

    /**
     * Hands the final update time to DownloadManager. Callers pass the time chosen in
     * parseBookViewInfo, either directly or through the stored BookInfo.
     */
    private static void requestFinish(BookshelfDBMP bdb, ViewerDBMP vdb, final DownloadInfo downloadInfo, long bookUpdateTime) {
        DownloadManager.getInstance().requestFinish(bdb, vdb, downloadInfo, bookUpdateTime);
    }
}
