/*
 * Decides whether reading progress may be updated for a shelf item or book, and runs bookshelf
 * jobs on background executors: deleting an item from a collection, syncing the purchase list, and
 * resolving book ids for series. Database jobs open the shared bookshelf database through
 * BookshelfDBM and close it in a finally block, so each open is paired with a close. Network jobs
 * hand the response to a second executor task, which parses it into the database. Parsing and
 * deletion outcomes go out as local broadcasts keyed by an integer flag, while request failures go
 * to the caller's OnResponseErrorListener.
 */
package com.bravano.vvportal.worker.uiworker;

import android.content.Intent;
import android.util.SparseArray;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.bookshelf.BookshelfDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.entity.ShelfItem;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.util.BroadcastTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookshelfWorker {

    /**
     * Callback for network request failures; it carries no error details.
     */
    public interface OnResponseErrorListener {
        void onError();
    }

    /**
     * 是否需要修改学习进度
     *
     * @param shelfItem 书籍
     * @return 需要修改返回 {@code true}
     */
    public static boolean whetherChangeProgress(ShelfItem shelfItem) {
        // Any item that is not a book is treated as charge type 3, so for a series the answer is
        // simply its periodAuthorized value.
        final int chargeType = ItemTypeHelper.isBook(shelfItem.type) ? ((Book) shelfItem.goods).chargeType : 3;

        if (chargeType == 3) {
            return shelfItem.goods.periodAuthorized;
        } else if (chargeType == 2) {
            // 书籍需已经开通畅读
            return shelfItem.goods.periodAuthorized || (VVPApplication.instance.member != null && VVPApplication.instance.member.type != 2);
        } else {
            // Any charge type other than 2 or 3 always allows the progress change.
            return true;
        }
    }

    /**
     * 是否需要修改学习进度
     *
     * @param book 书籍
     * @return 需要修改返回 {@code true}
     */
    public static boolean whetherChangeProgress(Book book) {
        // Same rules as the ShelfItem overload, folded into two branches: for type 3 only
        // periodAuthorized counts; for type 2 either authorization or a member whose type is not 2
        // is enough; any other type returns true.
        if (book.chargeType == 3) {
            return book.periodAuthorized;
        } else {
            // 书籍需已经开通畅读
            return book.chargeType != 2 || book.periodAuthorized || (VVPApplication.instance.member != null && VVPApplication.instance.member.type != 2);
        }
    }


    /**
     * Deletes the item from collection collId on the executor thread and broadcasts the outcome
     * under the caller's flag; a -1 in any id skips the delete and is reported as a failure.
     */
    public static void handleDelColl(int flag, int itemId, int type, int collId) {
        VVPApplication.instance.executorService.execute(() -> {
            BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
            try {
                int result = -1;
                if (collId != -1 && itemId != -1 && type != -1) {
                    result = BookshelfDAO.getInstance().delColl(dbmp, collId, itemId, type);
                }

                // A DAO result of -1, or a skipped call, becomes a failure broadcast; any other
                // value is sent as the success data together with the item id and type.
                if (result != -1) {
                    onSuccess(flag, result, itemId, type);
                } else {
                    onFail(0, flag);
                }
            } catch (Exception e) {
                LogTool.error(e);
                onFail(0, flag);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Fetches the purchase record only when a member is logged in; otherwise the error listener
     * fires at once. The user id is read on the calling thread before the request runs, so the
     * parsed records are stored for the user who was logged in at that moment.
     */
    public static void getBuyList(String url, OnResponseErrorListener errorListener) {
        if (VVPApplication.instance.member != null) {
            final int userId = VVPApplication.instance.member.id;
            VVPApplication.instance.apiService.execute(() -> {
                try {
                    RequestWorker.getConsumptionRecord(url, new VVPRequestCallback() {
                        @Override
                        public void onResponse(String response, Map<String, String> response2Map) {
                            // Flag 71 marks buy-list results in the success or fail broadcast.
                            parseBuyList(71, userId, response);
                        }

                        @Override
                        public void onError(Throwable error) {
                            responseError(errorListener);
                        }
                    });
                } catch (Exception e) {
                    LogTool.error(e);
                    responseError(errorListener);
                }
            });

        } else {
            responseError(errorListener);
        }
    }

    /**
     * ResponseWorker.parseBuyList must return exactly 1 for a success broadcast; any other value,
     * or an exception, broadcasts failure.
     */
    private static void parseBuyList(int flag, int userId, String json) {
        VVPApplication.instance.apiService.execute(() -> {
            BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
            try {
                int success = ResponseWorker.parseBuyList(dbmp, json, userId);
                if (success == 1) {
                    onSuccess(flag, -1, -1, -1);
                } else {
                    onFail(0, flag);
                }

            } catch (Exception e) {
                LogTool.error(e);
                onFail(0, flag);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Sends the identifiers of every series item in the list in one request, and keeps the series
     * objects keyed by goods id so the response can be matched back to them. Non-series items are
     * skipped; if no series is present, an empty JSON array is sent.
     */
    public static void getBookIdBySeries(String url, OnResponseErrorListener errorListener, ArrayList<ShelfItem> list) {
        VVPApplication.instance.apiService.execute(() -> {
            BookshelfDBM.getInstance().openDatabase();
            try {
                final SparseArray<Series> seriesSparseArray = new SparseArray<>();
                JSONArray seriesArray = new JSONArray();
                JSONObject o;
                for (ShelfItem shelfItem : list) {
                    if (ItemTypeHelper.isSeries(shelfItem.type)) {
                        o = new JSONObject();
                        o.put("seriesId", shelfItem.goods.id);
                        o.put("companyId", shelfItem.goods.companyId);
                        o.put("seriesIdentifier", shelfItem.goods.identifier);
                        o.put("companyIdentifier", shelfItem.goods.companyIdentifier);
                        seriesArray.put(o);

                        // Two series with the same id keep only the last one in the map.
                        seriesSparseArray.put(shelfItem.goods.id, (Series) shelfItem.goods);
                    }
                }

                RequestWorker.getBookIdBySeries(url, new VVPRequestCallback() {
                    @Override
                    public void onResponse(String response, Map<String, String> map) {
                        // Flag 73 marks book-id results in the broadcasts.
                        parseGetBookId(73, response, seriesSparseArray);
                    }

                    @Override
                    public void onError(Throwable error) {
                        responseError(errorListener);
                    }
                }, seriesArray.toString());
            } catch (Exception e) {
                LogTool.error(e);
                responseError(errorListener);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    private static void parseGetBookId(int flag, String json, SparseArray<Series> seriesSparseArray) {
        VVPApplication.instance.apiService.execute(() -> {
            BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
            try {
                ResponseWorker.parseGetBookId(dbmp, json, seriesSparseArray);
                // Success is broadcast whenever parsing throws nothing; there is no result code to
                // check.
                onSuccess(flag, -1, -1, -1);
            } catch (Exception e) {
                LogTool.error(e);
                onFail(0, flag);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * A null listener means errors from network requests are silently dropped.
     */
    private static void responseError(OnResponseErrorListener errorListener) {
        if (errorListener != null) {
            errorListener.onError();
        }
    }

    /**
     * Every call in this class passes failCode 0, so receivers tell operations apart by
     * KEY_WORKER_FLAG.
     */
    private static void onFail(int failCode, int flag) {
        Intent failIntent = new Intent("bs_fail");
        failIntent.putExtra("KEY_WORKER_ERROR_CODE", failCode);
        failIntent.putExtra("KEY_WORKER_FLAG", flag);
        BroadcastTool.sendLocalBroadcast(failIntent);
    }

    private static void onSuccess(int flag, Object data, int bookshelfItemId, int bookshelfType) {
        Intent successIntent = new Intent("bs_success");
        successIntent.putExtra("KEY_WORKER_FLAG", flag);
        // The data is cast to Serializable; the int results passed here are boxed to Integer. A
        // value of -1, as the parse jobs send, means there is no data.
        successIntent.putExtra("KEY_WORKER_DATA", (Serializable) data);
        successIntent.putExtra("KEY_BOOKSHELF_ITEM_ID", bookshelfItemId);
        successIntent.putExtra("KEY_BOOKSHELF_TYPE", bookshelfType);
        BroadcastTool.sendLocalBroadcast(successIntent);
    }
}
