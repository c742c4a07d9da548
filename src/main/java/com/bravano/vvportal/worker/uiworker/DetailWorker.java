/*
 * Runs the book and series detail work off the main thread. It requests item info through
 * RequestWorker, parses the JSON replies into BookDetail or SeriesDetail, writes them into the
 * bookshelf and viewer databases, and reports the outcome as local broadcasts or EventBus events.
 * Each background task opens both databases when it starts and closes them in finally, so every
 * open is paired with a close whatever happens. Detail-fragment results go out on
 * "detail_success"/"detail_fail" actions with the caller's serial appended, while pay-fragment and
 * missing-item results use fixed action names. A few UI helpers fill keyword chip rows from the
 * parsed data.
 */
package com.bravano.vvportal.worker.uiworker;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.alipay.PayUtil;
import com.bravano.vvportal.course.event.CourseContentEvent;
import com.bravano.vvportal.customview.FlowLayout;
import com.bravano.vvportal.database.DatabaseWorker;
import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dao.bookshelf.BookcaseDAO;
import com.bravano.vvportal.database.dao.viewer.LessonDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.entity.BookDetail;
import com.bravano.vvportal.entity.QRResult;
import com.bravano.vvportal.entity.SeriesDetail;
import com.bravano.vvportal.event.ParseBookInfoForCourseEvent;
import com.bravano.vvportal.event.ParseBookInfoForCoursePDFEvent;
import com.bravano.vvportal.exception.NullException;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.helper.QRCodeHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.bean.MicroLibKeyword;
import com.bravano.vvportal.multimedia.course.CourseMenu;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.TextTool;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * Holds no fields, so each call stands alone; the only state the calls share is the two databases
 * and the executors on VVPApplication.instance.
 */
public class DetailWorker {

    /**
     * Adds or removes a collection entry on executorService rather than apiService. A result of -1
     * from DatabaseWorker counts as failure, and any other value becomes the broadcast data. flag
     * and isAdd are echoed back so the receiver can tell which action finished. An exception also
     * ends in onFail with error code 0.
     */
    public static void addCollection(final String serial, final int flag, final int itemType, final int itemId,
                                     final int parentId, final int openType, final String title, final String cover, final boolean isAdd) {
        VVPApplication.instance.executorService.execute(() -> {
            BookshelfDBMP dbm = BookshelfDBM.getInstance().openDatabase();

            try {
                long result;

                if (isAdd)
                    result = DatabaseWorker.addCollSync(dbm, itemType, itemId, parentId, openType, title, cover, null, true);
                else result = DatabaseWorker.delCollSync(dbm, itemType, itemId, parentId);

                if (result != -1)
                    onSuccess(flag, serial, result, isAdd);
                else
                    onFail(0, serial, flag, isAdd);

            } catch (Exception e) {
                LogTool.error(e);
                onFail(0, serial, flag, isAdd);
            } finally {
                // Runs on success, failure and exception alike, matching the openDatabase call at
                // the top of the task.
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Queues the request on apiService and returns at once, so the reply reaches callback later
     * through RequestWorker. If issuing the request throws, the exception is only logged and
     * callback may never be called.
     */
    public static void getBookInfo(final boolean online, final int userId, final String loginName,
                                   final String password, final int bookId, String taskTool, final VVPRequestCallback callback) {
        VVPApplication.instance.apiService.execute(() -> {
            try {
                RequestWorker.getBookInfo(online, userId, loginName, password, bookId, taskTool, callback);
            } catch (Exception e) {
                LogTool.error(e);
            }
        });
    }

    /**
     * Works like getBookInfo, but the argument order here is seriesId, password, userId,
     * loginName, which differs from getBookInfo, so callers must match it.
     */
    public static void getSeriesInfo(final boolean online, final int seriesId, final String password,
                                     final int userId, final String loginName, String taskTool, final VVPRequestCallback callback) {
        VVPApplication.instance.apiService.execute(() -> {
            try {
                RequestWorker.getSeriesInfo(online, seriesId, password, userId, loginName, taskTool, callback);
            } catch (Exception e) {
                LogTool.error(e);
            }
        });
    }

    // ========================= parse start =========================

    public static void parseBookInfoInDetailFrag(final String serial, final int flag, final String json, final int userId, final boolean isAdd) {
        // Parses a book reply for the detail fragment with updateItemData true, so the book is
        // also stored and an update broadcast is sent. isAdd is forwarded only to the pay-status
        // check. The BookDetail or a code-0 failure is broadcast under this serial.
        VVPApplication.instance.apiService.execute(() -> {
            ViewerDBMP vdbm = ViewerDBM.getInstance().openDatabase();
            BookshelfDBMP bdbm = BookshelfDBM.getInstance().openDatabase();

            try {
                BookDetail bookDetail = createBookDetailAndUpdateItem(bdbm, vdbm, json, userId, true, isAdd);

                onSuccess(flag, serial, bookDetail);

            } catch (Exception e) {
                LogTool.error(e);
                onFail(0, serial, flag);
            } finally {
                ViewerDBM.getInstance().closeDatabase();
                BookshelfDBM.getInstance().closeDatabase();
            }
        });

    }

    /**
     * Parses a book reply and posts the event with the caller's courseMenu. On any exception both
     * event fields are null, so subscribers must test the detail for null to detect failure.
     */
    public static void parseForCoursePDF(final String json, CourseMenu courseMenu) {
        VVPApplication.instance.apiService.execute(() -> {
            ViewerDBMP vdbm = ViewerDBM.getInstance().openDatabase();
            BookshelfDBMP bdbm = BookshelfDBM.getInstance().openDatabase();

            try {
                BookDetail bookDetail = parseBookInfoCommonWork(json, vdbm, bdbm);

                EventBus.getDefault().post(new ParseBookInfoForCoursePDFEvent(bookDetail, courseMenu));

            } catch (Exception e) {
                LogTool.error(e);
                EventBus.getDefault().post(new ParseBookInfoForCoursePDFEvent(null, null));
            } finally {
                ViewerDBM.getInstance().closeDatabase();
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Same flow as parseForCoursePDF but without a menu; a null detail in the event signals
     * failure.
     */
    public static void parseForCourseContent(final String json) {
        VVPApplication.instance.apiService.execute(() -> {
            ViewerDBMP vdbm = ViewerDBM.getInstance().openDatabase();
            BookshelfDBMP bdbm = BookshelfDBM.getInstance().openDatabase();
            try {
                BookDetail bookDetail = parseBookInfoCommonWork(json, vdbm, bdbm);

                EventBus.getDefault().post(new ParseBookInfoForCourseEvent(bookDetail));

            } catch (Exception e) {
                LogTool.error(e);
                EventBus.getDefault().post(new ParseBookInfoForCourseEvent(null));
            } finally {
                ViewerDBM.getInstance().closeDatabase();
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Shared parse for the course and activity paths. Unlike createBookDetailAndUpdateItem, it
     * skips the pay check, the collect status and the lesson list, and it stores the book with
     * last flag false only when serverStatus is 1 and a book is present. Any other status returns
     * the detail unstored. Note that its parameters take vdbm before bdbm, while parseBookInfo
     * takes them the other way round.
     */
    private static BookDetail parseBookInfoCommonWork(String json, ViewerDBMP vdbm, BookshelfDBMP bdbm) throws JSONException, NullException {
        BookDetail bookDetail = ResponseWorker.parseBookInfo(bdbm, vdbm, json, true);

        if (bookDetail.serverStatus == 1 && bookDetail.book != null) {
            BookStoreAndSetDAO.getInstance().insertOrUpdateBook(bdbm, vdbm, bookDetail.book, false);
        }

        return bookDetail;
    }

    /**
     * Same as the course paths, but courseContentEvent is handed back even on failure, so the
     * subscriber can match the result to the request it made.
     */
    public static void parseForActivity(final String json, final CourseContentEvent courseContentEvent) {
        VVPApplication.instance.apiService.execute(() -> {
            ViewerDBMP vdbm = ViewerDBM.getInstance().openDatabase();
            BookshelfDBMP bdbm = BookshelfDBM.getInstance().openDatabase();

            try {
                BookDetail bookDetail = parseBookInfoCommonWork(json, vdbm, bdbm);

                EventBus.getDefault().post(new ParseBookInfoForActivityEvent(bookDetail, courseContentEvent));
            } catch (Exception e) {
                LogTool.error(e);
                EventBus.getDefault().post(new ParseBookInfoForActivityEvent(null, courseContentEvent));
            } finally {
                ViewerDBM.getInstance().closeDatabase();
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Series counterpart of parseBookInfoInDetailFrag. It passes updateItemData true and
     * updateNotExit false, and isAdd goes in the last position, which
     * createSeriesDetailAndUpdateItem forwards to the pay-status check.
     */
    public static void parseSeriesInfoInDetailFrag(final String serial, final int flag, final String json, final int userId, final boolean isAdd) {
        VVPApplication.instance.apiService.execute(() -> {
            BookshelfDBMP bdbm = BookshelfDBM.getInstance().openDatabase();
            ViewerDBMP vdbm = ViewerDBM.getInstance().openDatabase();
            try {
                SeriesDetail seriesDetail = createSeriesDetailAndUpdateItem(bdbm, vdbm, json, userId, true, false, isAdd);

                onSuccess(flag, serial, seriesDetail);

            } catch (Exception e) {
                LogTool.error(e);
                onFail(0, serial, flag);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
                ViewerDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * 解析书籍信息, 并更新或插入书籍
     */
    private static BookDetail createBookDetailAndUpdateItem(BookshelfDBMP bdbm, ViewerDBMP vdbm, String json, int userId, boolean updateItemData, boolean updateNotExit) throws JSONException, NullException {
        // updateItemData is given to the parser and also decides, below, whether the book is
        // stored and broadcast.
        BookDetail detail = ResponseWorker.parseBookInfo(bdbm, vdbm, json, updateItemData);

        // Only status 1 with a book present gets enriched. Any other status returns the parsed
        // detail as it is, so callers can still read serverStatus.
        if (detail.serverStatus == 1 && detail.book != null) {

            PayUtil.checkPayStatusInDetail(bdbm, userId, detail.book.periodGoodsList, updateNotExit);

            // 1 selects the book kind of collection record; the series path passes 2 for the same
            // query.
            detail.coll = BookcaseDAO.getInstance().queryCollectStatusByItem(bdbm, detail.book.id, 1, userId);

            // Special-column books get their lesson list from the viewer database; other types
            // keep whatever the parser set.
            if (ItemTypeHelper.isSpecialColumn(detail.book.type))
                detail.book.lessonList = LessonDAO.getLessonInfoListByCourseId(vdbm, detail.book.id, detail.book.type, false);

            // Stores with false as updateItemBookByItem's flag; this method's updateNotExit
            // parameter reaches only the pay check above.
            if (updateItemData) updateItemBookByItem(bdbm, vdbm, detail, false);
        }

        return detail;
    }

    /**
     * 解析系列信息, 并更新或插入系列
     *
     * @param json 返回的json字符串
     */
    private static SeriesDetail createSeriesDetailAndUpdateItem(BookshelfDBMP bdbm, ViewerDBMP vdbm, String json, int userId, boolean updateItemData,
                                                                boolean updateNotExit, boolean updateOnly) throws JSONException {
        SeriesDetail detail = ResponseWorker.parseSeriesInfo(bdbm, vdbm, json, updateItemData);

        // On status 1, runs the pay check, reads the collect status for kind 2, and stores the
        // series if updateItemData is set.
        if (detail.serverStatus == 1) {

            // The last parameter, updateOnly, is what goes to the pay check here, not
            // updateNotExit.
            PayUtil.checkPayStatusInDetail(bdbm, userId, detail.series.periodGoodsList, updateOnly);

            detail.coll = BookcaseDAO.getInstance().queryCollectStatusByItem(bdbm, detail.series.id, 2, userId);

            // updateNotExit is passed into the updateOnly position of updateItemByItem, and the
            // last flag is fixed at false.
            if (updateItemData) updateItemByItem(bdbm, vdbm, 2, detail, updateNotExit, false);
        }

        return detail;
    }

    /**
     * Book shortcut: fixes itemType at 1 and updateOnly at false, and passes updateNotExit
     * through.
     */
    private static void updateItemBookByItem(BookshelfDBMP bdbm, ViewerDBMP vdbm, Object obj, boolean updateNotExit) {
        updateItemByItem(bdbm, vdbm, 1, obj, false, updateNotExit);
    }

    /**
     * ItemTypeHelper.isBook(itemType) picks the cast, BookDetail for a book and SeriesDetail
     * otherwise, so obj must match itemType or the cast throws and is only logged. updateNotExit
     * affects only the book insert and updateOnly only the series insert.
     */
    private static void updateItemByItem(BookshelfDBMP bdbm, ViewerDBMP vdbm, int itemType, Object obj,
                                         boolean updateOnly, boolean updateNotExit) {
        try {
            int id;
            if (ItemTypeHelper.isBook(itemType)) {
                BookDetail bookDetail = (BookDetail) obj;
                BookStoreAndSetDAO.getInstance().insertOrUpdateBook(bdbm, vdbm, bookDetail.book, updateNotExit);
                id = bookDetail.book.id;
            } else {
                SeriesDetail seriesDetail = (SeriesDetail) obj;
                BookStoreAndSetDAO.getInstance().insertOrUpdateSeries(bdbm, seriesDetail.series, updateOnly, true);
                id = seriesDetail.series.id;
            }

            // Reached only if the insert did not throw, so listeners are told to refresh only
            // items that were actually written.
            BroadcastTool.updateItemSuccess(itemType, id);

        } catch (Exception e) {
            LogTool.error(e);
        }
    }

    // ========================= parse end =========================


    public static boolean checkItemExistByItemId(BookshelfDBMP bdbm, int itemId, int itemType, int userId,
                                                 String loginName, String password, QRResult qrResult, boolean urgency) {
        // Returns true when the item is already stored locally. When it is missing, it returns
        // false at once, and if urgency is set it also starts a background fetch. The fetch result
        // arrives later as an "update_not_exist_item_success" broadcast. itemId is converted to a
        // String for the DAO lookup.
        if (!BookStoreAndSetDAO.getInstance().itemIsExists(bdbm, itemType, String.valueOf(itemId), true)) {
            if (urgency)
                getAndUpdateItemById(itemId, itemType, userId, loginName, password, qrResult);
            return false;
        }
        return true;
    }

    /**
     * Requests nothing when the network is unavailable. The caller has already received false, so
     * in that case no later broadcast follows. Any exception is logged and swallowed.
     */
    private static void getAndUpdateItemById(int itemId, int itemType, int userId, String bookId, String password, QRResult result) {
        try {
            if (RequestWorker.networkIsAvailable()) {
                if (ItemTypeHelper.isBook(itemType)) {
                    getBookInfoWhileBookNotExist(itemId, itemType, userId, bookId, password, result);
                } else {
                    // The two string arguments are swapped here and swapped back inside the
                    // callee, so getSeriesInfo ends up with password in its password slot and
                    // bookId in its loginName slot.
                    getSeriesInfoWhileSeriesOrSeriesBookNotExist(itemId, password, userId, bookId, itemType, result);
                }
            }
        } catch (Exception e) {
            LogTool.error(e);
        }
    }

    private static void getBookInfoWhileBookNotExist(int itemId, int itemType, int userId, String bookId, String password, QRResult result) {
        // Fetches only when both strings are non-empty; otherwise it does nothing and sends no
        // broadcast.
        if (!TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(password)) {
            // bookId fills getBookInfo's loginName position; online is false and taskTool is null.
            getBookInfo(false, userId, bookId, password, itemId, null, new VVPRequestCallback() {
                @Override
                public void onResponse(String response, Map<String, String> heads) {
                    // Parsing and database writes run in a fresh apiService task that opens and
                    // closes its own database handles.
                    VVPApplication.instance.apiService.execute(() -> {
                        BookshelfDBMP bdbm = BookshelfDBM.getInstance().openDatabase();
                        ViewerDBMP vdbm = ViewerDBM.getInstance().openDatabase();
                        try {
                            BookDetail bookDetail = ResponseWorker.parseBookInfo(bdbm, vdbm, response, true);
                            // On status 1, stores the book, runs the QR action if a QRResult was
                            // supplied, then broadcasts. Other statuses end silently.
                            if (bookDetail.serverStatus == 1) {
                                BookStoreAndSetDAO.getInstance().insertOrUpdateBook(bdbm, vdbm, bookDetail.book);

                                if (result != null) setGetQRItemSuccess(bdbm, vdbm, result);
                                sendGetNotExitsItemSuccess(itemId, itemType);
                            }
                        } catch (Exception e) {
                            LogTool.error(e);
                        } finally {
                            BookshelfDBM.getInstance().closeDatabase();
                            ViewerDBM.getInstance().closeDatabase();
                        }
                    });
                }

                // Request errors produce no broadcast, so the listener waiting for the missing
                // item simply hears nothing.
                @Override
                public void onError(Throwable e) {

                }
            });
        }
    }

    /**
     * Public entry for fetching a missing series. Its second parameter ends up in getSeriesInfo's
     * password slot and its fourth in the loginName slot, so callers must pass them in that order.
     */
    public static void getSeriesInfoWhileSeriesOrSeriesBookNotExist(int itemId, String bookId, int userId, String password, int itemType, QRResult result) {
        getSeriesInfo(false, itemId, bookId, userId, password, null, new VVPRequestCallback() {
            @Override
            public void onResponse(String response, Map<String, String> heads) {
                VVPApplication.instance.apiService.execute(() -> {
                    BookshelfDBMP bdbm = BookshelfDBM.getInstance().openDatabase();
                    ViewerDBMP vdbm = ViewerDBM.getInstance().openDatabase();
                    try {
                        SeriesDetail seriesDetail = ResponseWorker.parseSeriesInfo(bdbm, vdbm, response, true);
                        // Same order as the book path: store, optional QR action, then the
                        // missing-item broadcast.
                        if (seriesDetail.serverStatus == 1) {
                            BookStoreAndSetDAO.getInstance().insertOrUpdateSeries(bdbm, seriesDetail.series, true);
                            if (result != null) setGetQRItemSuccess(bdbm, vdbm, result);
                            sendGetNotExitsItemSuccess(itemId, itemType);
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
     * isUpdating decides whether the parser updates item data and whether the book is stored, and
     * updateNotExit true goes to the pay check. Status 1 broadcasts the detail together with
     * isUpdating. Any other status broadcasts that status, and an exception broadcasts 0.
     */
    public static void parsePayFragmentBookInfo(final String json, final int userId, final boolean isUpdating) {
        VVPApplication.instance.apiService.execute(() -> {
            BookshelfDBMP bdbm = BookshelfDBM.getInstance().openDatabase();
            ViewerDBMP vdbm = ViewerDBM.getInstance().openDatabase();
            try {
                BookDetail detail = createBookDetailAndUpdateItem(bdbm, vdbm, json, userId, isUpdating, true);
                if (detail.serverStatus == 1)
                    payFragGetBookSuccess(detail, isUpdating);
                else payFragGetInfoFail(detail.serverStatus);
            } catch (Exception e) {
                LogTool.error(e);
                payFragGetInfoFail(0);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
                ViewerDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Series counterpart with both flags true. The middle true lands in updateItemByItem's
     * updateOnly slot, and the last one goes to the pay check.
     */
    public static void parsePayFragmentSeriesInfo(final String json, final int userId, final boolean isUpdating) {
        VVPApplication.instance.apiService.execute(() -> {
            BookshelfDBMP bdbm = BookshelfDBM.getInstance().openDatabase();
            ViewerDBMP vdbm = ViewerDBM.getInstance().openDatabase();

            try {
                SeriesDetail detail = createSeriesDetailAndUpdateItem(bdbm, vdbm, json, userId, isUpdating, true, true);

                if (detail.serverStatus == 1) {
                    payFragGetSeriesSuccess(detail, isUpdating);
                } else {
                    payFragGetInfoFail(detail.serverStatus);
                }
            } catch (Exception e) {
                LogTool.error(e);
                payFragGetInfoFail(0);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
                ViewerDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Uses fixed action names with no serial, so any receiver registered for the action gets the
     * result.
     */
    private static void payFragGetSeriesSuccess(SeriesDetail seriesDetail, boolean isUpdate) {
        Intent intent = new Intent("pay_frag_get_series_success");
        intent.putExtra("KEY_WORKER_DATA", seriesDetail);
        intent.putExtra("KEY_WORKER_DATA_2", isUpdate);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    private static void payFragGetBookSuccess(BookDetail bookDetail, boolean isUpdate) {
        Intent intent = new Intent("pay_frag_get_book_success");
        intent.putExtra("KEY_WORKER_DATA", bookDetail);
        intent.putExtra("KEY_WORKER_DATA_2", isUpdate);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    /**
     * Callers in this class pass 0 after an exception, or the server status otherwise, so a
     * receiver can tell a local failure from a server-reported one.
     */
    private static void payFragGetInfoFail(int serverStatus) {
        Intent intent = new Intent("pay_frag_get_info_fail");
        intent.putExtra("API_RESULT", serverStatus);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    /**
     * Carries only the id and type, so the receiver must reload the item from the database itself.
     */
    private static void sendGetNotExitsItemSuccess(int itemId, int itemType) {
        Intent intent = new Intent("update_not_exist_item_success");
        intent.putExtra("ITEM_ID", itemId);
        intent.putExtra("ITEM_TYPE", itemType);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    /**
     * Runs the QR action only after the missing item has been stored, so QRCodeHelper finds it
     * present.
     */
    private static void setGetQRItemSuccess(BookshelfDBMP bdbm, ViewerDBMP vdbm, QRResult result) {
        QRCodeHelper.qrActionWhileExist(bdbm, vdbm, result);
    }

    // ========================= local broadcast start =========================

    private static void onFail(int errorCode, String serial, int flag) {
        // Parse paths use this overload, so IS_ADD is always false for them.
        onFail(errorCode, serial, flag, false);
    }

    private static void onFail(int errorCode, String serial, int flag, boolean isAdd) {
        // The serial is appended to the action; for serial "3" the action is "detail_fail3", and
        // only a receiver registered with exactly that action gets it.
        Intent intent = new Intent("detail_fail" + serial);
        intent.putExtra("KEY_WORKER_ERROR_CODE", errorCode);
        intent.putExtra("IS_ADD", isAdd);
        intent.putExtra("KEY_WORKER_FLAG", flag);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    /**
     * Parse-path overload that defaults IS_ADD to false.
     */
    private static void onSuccess(int flag, String serial, Serializable result) {
        onSuccess(flag, serial, result, false);
    }

    /**
     * KEY_WORKER_DATA holds the boxed long row result for collection changes, or the
     * BookDetail/SeriesDetail for the parse paths; both go in as Serializable extras.
     */
    private static void onSuccess(int flag, String serial, Serializable result, boolean isAdd) {
        Intent intent = new Intent("detail_success" + serial);
        intent.putExtra("IS_ADD", isAdd);
        intent.putExtra("KEY_WORKER_FLAG", flag);
        intent.putExtra("KEY_WORKER_DATA", result);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    // ========================= local broadcast end =========================

    /**
     * 详情页设置关键词
     */
    public static boolean setBookMark(BookDetail bookDetail, Context context, ViewGroup ll, View divide, View space, View.OnClickListener listener) {
        // b is true when no keywords are shown, letting the caller hide related space.
        boolean b;
        // The literal text "null" is treated the same as an empty value.
        if (TextUtils.isEmpty(bookDetail.bookMark) || bookDetail.bookMark.equals("null")) {
            b = true;
            divide.setVisibility(View.GONE);
            space.setVisibility(View.GONE);
        } else {
            b = false;
            divide.setVisibility(View.VISIBLE);
            space.setVisibility(View.VISIBLE);
            // Clears old chips first, so calling this again for the same view does not duplicate
            // them.
            ll.removeAllViews();
            // "a,b" gives two chips; String.split drops trailing empty pieces, so "a,b," also
            // gives two, but "a,,b" gives three including an empty one.
            String[] keys = bookDetail.bookMark.split(",");

            LayoutInflater mi = LayoutInflater.from(context);
            for (String key : keys) {
                // Inflating against ll with attach false gives the chip ll's layout params, while
                // addView below does the actual adding.
                TextView tv = (TextView) mi.inflate(R.layout.item_book_detail_book_mark, ll, false);
                TextTool.setText(tv, key);
                // Every chip shares one listener, which must read the clicked view to know which
                // keyword was tapped.
                tv.setOnClickListener(listener);
                ll.addView(tv);
            }
        }

        return b;
    }

    /**
     * Returns true when chips are shown. An empty list makes the layout INVISIBLE rather than
     * GONE, so it still takes up space.
     */
    public static boolean setMicroLibFlowLayout(List<MicroLibKeyword> list, FlowLayout fl, View.OnClickListener listener) {
        if (list.isEmpty()) {
            fl.setVisibility(View.INVISIBLE);
            return false;
        }
        fl.setVisibility(View.VISIBLE);
        fl.removeAllViews();
        // Inflates with the application instance rather than an activity context.
        LayoutInflater mi = LayoutInflater.from(VVPApplication.instance);
        for (MicroLibKeyword keyword : list) {
            TextView view = (TextView) mi.inflate(R.layout.layout_micro_lib_history, fl, false);
            TextTool.setText(view, keyword.word);
            // The tag carries the whole keyword object, so the listener can get more than the
            // displayed word.
            view.setTag(keyword);
            view.setOnClickListener(listener);
            fl.addView(view);
        }

        return true;
    }

    /**
     * Sends the request from an apiService task, and the reply is parsed in a second apiService
     * task that writes through ResponseWorker into both databases. Nothing is broadcast from here,
     * and request errors are ignored.
     */
    public static void getMoreBookInfo(HashMap<String, String> identifierMap, final HashMap<String, String> companyIdentifierMap) {
        VVPApplication.instance.apiService.execute(() -> {
            try {
                RequestWorker.getMoreBookInfo(identifierMap, companyIdentifierMap, new VVPRequestCallback() {
                    @Override
                    public void onResponse(String response, Map<String, String> heads) {
                        VVPApplication.instance.apiService.execute(() -> {
                            BookshelfDBMP bdbm = BookshelfDBM.getInstance().openDatabase();
                            ViewerDBMP vdbm = ViewerDBM.getInstance().openDatabase();

                            try {
                                ResponseWorker.parseMoreBookInfo(bdbm, vdbm, response);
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
            } catch (Exception e) {
                LogTool.error(e);
            }
        });
    }

    /**
     * Series counterpart of getMoreBookInfo with the same two-task flow, storing through
     * parseMoreSeriesInfo.
     */
    public static void getMoreSeriesInfo(HashMap<String, String> identifierMap, final HashMap<String, String> companyIdentifierMap) {
        VVPApplication.instance.apiService.execute(() -> {
            try {
                RequestWorker.getMoreSeriesBookInfo(identifierMap, companyIdentifierMap, new VVPRequestCallback() {
                    @Override
                    public void onResponse(String response, Map<String, String> heads) {
                        VVPApplication.instance.apiService.execute(() -> {
                            BookshelfDBMP bdbm = BookshelfDBM.getInstance().openDatabase();
                            ViewerDBMP vdbm = ViewerDBM.getInstance().openDatabase();
                            try {
                                ResponseWorker.parseMoreSeriesInfo(bdbm, vdbm, response);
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
            } catch (Exception e) {
                LogTool.error(e);
            }
        });
    }
}
