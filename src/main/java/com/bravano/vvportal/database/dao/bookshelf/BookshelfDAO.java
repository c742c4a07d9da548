/*
 * Builds the member's bookshelf from the local bookshelf database. getShelfData gathers single
 * books (shelf type 1) and series (type 2), then a short "recently read" list that keeps only
 * books found on that shelf. Every series gets a book-id-to-position map and a combined download
 * status worked out from its books' dStatus values. calculateSeriesDownloadStatus is public so
 * callers can recompute a series status against its current one, and the download queue is
 * consulted only there. The class is a lazily created singleton with no per-call state, and every
 * query runs on the BookshelfDBMP passed in.
 */
package com.bravano.vvportal.database.dao.bookshelf;

import android.database.Cursor;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.download.queue.DownloadBookQueueManager;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.entity.ShelfItem;
import com.bravano.vvportal.exception.NullException;
import com.bravano.vvportal.helper.ItemTypeHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class BookshelfDAO {
    /**
     * Declared volatile so the double-checked locking in getInstance never hands another thread a
     * partly built object.
     */
    private volatile static BookshelfDAO instance;

    private BookshelfDAO() {
    }

    /**
     * Checks once without the lock for speed and again inside it, so two threads racing on first
     * use still create only one instance.
     */
    public static BookshelfDAO getInstance() {
        if (instance == null) {
            synchronized (BookshelfDAO.class) {
                if (instance == null) {
                    instance = new BookshelfDAO();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a map with two entries: "shelf" holds all type 1 books followed by all type 2
     * series, each group newest add_time first, and "record" holds up to 4 or 6 recently read
     * books from that shelf.
     */
    public HashMap<String, ArrayList> getShelfData(BookshelfDBMP bookshelf, ViewerDBMP viewer, int detailLoginMemberId) throws NullException {
        ArrayList<ShelfItem> listShelf = new ArrayList<>();
        HashMap<String, ArrayList> map = new HashMap<>();

        // One authorized id list is fetched here and passed to every builder below, so the pay
        // lookup runs only once per call.
        ArrayList<String> bookIDList = PayDAO.getInstance().getAuthorizedSeriesBookIdList(bookshelf);
        ArrayList<ShelfItem> listBook = getShelfBook(bookshelf, viewer, bookIDList);
        ArrayList<ShelfItem> listShelfSeries = getShelfSeries(bookshelf, viewer, bookIDList, detailLoginMemberId);

        if (!listBook.isEmpty()) {
            listShelf.addAll(listBook);
        }
        if (!listShelfSeries.isEmpty()) {
            listShelf.addAll(listShelfSeries);
        }

        // Must run after listShelf is complete, because read records are filtered against the
        // series it contains.
        ArrayList<Book> listRecord = getReadRecord(bookshelf, viewer, listShelf, bookIDList);
        map.put("shelf", listShelf);
        map.put("record", listRecord);
        return map;
    }

    /**
     * Returns an empty list when no member is logged in. Otherwise it joins book_shelf rows of
     * type 1 for the current member to their book rows, newest first.
     */
    private ArrayList<ShelfItem> getShelfBook(BookshelfDBMP bookshelf, ViewerDBMP viewerDBMP, ArrayList<String> bookIDList) throws NullException {
        ArrayList<ShelfItem> listShelf = new ArrayList<>();

        if (VVPApplication.instance.member != null) {
            Cursor cursor = bookshelf.rawQuery("SELECT bs.add_time,bs.order_no,b.* FROM book_shelf AS bs INNER JOIN book AS b ON bs.id = b.book_id WHERE bs.member_id =? AND bs.type =? ORDER BY bs.add_time DESC ",
                    new String[]{String.valueOf(VVPApplication.instance.member.id), String.valueOf(1)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long addTime = cursor.getLong(cursor.getColumnIndex("add_time"));
                    int orderNo = cursor.getInt(cursor.getColumnIndex("order_no"));
                    Book b = BookStoreAndSetDAO.getInstance().createMyBook(bookshelf, viewerDBMP, cursor, true, false, bookIDList, true, true);
                    listShelf.add(new ShelfItem(1, addTime, orderNo, b, false));
                }
            }
            bookshelf.closeCursor(cursor);
        }
        return listShelf;
    }

    /**
     * Unlike getShelfBook, this filters book_shelf by the detailLoginMemberId argument. A
     * logged-in member is still required before any query runs.
     */
    private ArrayList<ShelfItem> getShelfSeries(BookshelfDBMP bookshelf, ViewerDBMP viewerDBMP, ArrayList<String> bookIDList, int detailLoginMemberId) throws NullException {
        ArrayList<ShelfItem> listData = new ArrayList<>();

        if (VVPApplication.instance.member != null) {
            Cursor cursor = bookshelf.rawQuery("SELECT bs.add_time,bs.order_no,bs.item_add_book_count,bs.id AS bs_id,s.* FROM book_shelf AS bs INNER JOIN series AS s ON bs.id = s.series_id WHERE bs.member_id =? AND bs.type =? ORDER BY bs.add_time DESC ",
                    new String[]{String.valueOf(detailLoginMemberId), String.valueOf(2)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long addTime = cursor.getLong(cursor.getColumnIndex("add_time"));
                    int orderNo = cursor.getInt(cursor.getColumnIndex("order_no"));
                    int bookCount = cursor.getInt(cursor.getColumnIndex("item_add_book_count"));
                    Series s = BookStoreAndSetDAO.getInstance().createMySeries(bookshelf, viewerDBMP, cursor, true, false, bookIDList, true, -1);
                    // Order matters here: the index map and the download status are both derived
                    // from s.bookList, so they must follow createMySeries.
                    s.addBookCount = bookCount;
                    s.bookIdIndexMap = getMySeriesBookListIndex(s);
                    setSeriesDownloadStatus(s);
                    listData.add(new ShelfItem(2, addTime, orderNo, s, false));
                }
            }
            bookshelf.closeCursor(cursor);
        }
        return listData;
    }

    /**
     * Passes -1 as the current status, so setStatusWithCheck always returns the freshly computed
     * status and never keeps a queued one.
     */
    private void setSeriesDownloadStatus(Series s) {
        int[] statusAndProgress = calculateSeriesDownloadStatus(s, -1);
        int status = statusAndProgress[0];
        int progress = statusAndProgress[1];
        s.dStatus = status;
        s.dProgress = progress;
    }

    /**
     * Maps each book id to its position in series.bookList; if an id appears twice, the later
     * index wins. A null or empty list gives an empty map.
     */
    HashMap<Integer, Integer> getMySeriesBookListIndex(Series series) {
        HashMap<Integer, Integer> hashMap = new HashMap<>();

        if (series.bookList != null && !series.bookList.isEmpty()) {

            int size = series.bookList.size();

            for (int i = 0; i < size; i++) {
                Book b = series.bookList.get(i);
                hashMap.put(b.id, i);
            }
        }

        return hashMap;
    }

    /**
     * Removes one shelf entry matched on member, id and type (1 book, 2 series), and returns
     * whatever bookshelf.delete reports.
     */
    public int delColl(BookshelfDBMP bookshelf, int detailMemberID, int id, int type) {
        String whereClause = "member_id =? AND id =? AND type =?";
        String[] whereArgs = {String.valueOf(detailMemberID), String.valueOf(id), String.valueOf(type)};
        return bookshelf.delete("book_shelf", whereClause, whereArgs);
    }

    /**
     * @return [0]：下载状态，[1]：百分比
     */
    public int[] calculateSeriesDownloadStatus(Series s, int currentStatus) {
        // Returns {status, progress}, with status 0 not downloaded, 1 downloading, 2 paused, 3
        // done, 4 failed. A null series gives {0, 0}.
        if (s == null) return new int[]{0, 0};

        int status = 0;
        int progress = 0;
        int successCount = 0;
        int notDownloadCount = 0;
        int errorCount = 0;
        int downloadingCount = 0;
        ArrayList<Book> bookList = s.bookList;
        int bookListSize = bookList.size();
        // Books whose dStatus is not 0, 1, 3 or 4 (for example 2) go into no counter but still
        // count toward bookListSize.
        for (int i = 0; i < bookListSize; i++) {
            Book b = bookList.get(i);
            if (b.dStatus == 3) {
                successCount++;
            } else if (b.dStatus == 4) {
                errorCount++;
            } else if (b.dStatus == 0) {
                notDownloadCount++;
            } else if (b.dStatus == 1) {
                downloadingCount++;
            }
        }

        // An empty book list also lands here, since 0 == 0, so it reports status 3 with progress
        // 100.
        if (successCount == bookListSize) {
            // 下载成功
            status = 3;
            progress = 100;
        } else if (notDownloadCount == bookListSize) {
            // 没有下载
            status = 0;
        } else {
            // 有正在下载的书则为正在下载，否则根据是否有错误变为下载失败或暂停
            double p = (double) successCount * 1.0 / (double) bookListSize * 100;
            int pi = (int) p;
            // Progress is kept at 1 or more here, so a series with some activity but nothing
            // finished never shows 0.
            progress = pi == 0 ? 1 : pi;
            if (downloadingCount != 0) {
                status = 1;
            } else {
                // With nothing downloading, any failed book makes the series failed (4), otherwise
                // paused (2), and either may be overridden by the current status.
                status = errorCount != 0 ? setStatusWithCheck(s, currentStatus, 4) : setStatusWithCheck(s, currentStatus, 2);
            }

        }

        return new int[]{status, progress};
    }

    /**
     * 当前状态不是暂停/未下载且已知，并且在下载队列中存在时，保持当前状态
     */
    private int setStatusWithCheck(Series s, int currentStatus, int newStatus) {
        // A current status of 2 or 0 is always replaced. Any other known status (not -1) is kept
        // only while the series is still in the download queue.
        if (currentStatus == 2 || currentStatus == 0) {
            return newStatus;
        } else {
            return isInDownloadQueue(s) && currentStatus != -1 ? currentStatus : newStatus;
        }
    }

    private boolean isInDownloadQueue(Series s) {
        return DownloadBookQueueManager.getInstance().seriesIsInDownloadQueue(s);
    }

    // 获取书架中（包括书架系列内）书籍的阅读记录
    private ArrayList<Book> getReadRecord(BookshelfDBMP bookshelf, ViewerDBMP viewerDBMP, ArrayList<ShelfItem> listShelf, ArrayList<String> bookIDList) throws NullException {
        // Returns an empty list when the shelf is empty, so no read records are queried.
        ArrayList<Book> listRecord = new ArrayList<>();

        if (listShelf == null || listShelf.isEmpty()) {
            return listRecord;
        }

        // Caps the result at 6 books on tablets and 4 otherwise.
        int recordSize = DimensionTool.isPad() ? 6 : 4;
        ArrayList<Book> listReadRecord = queryReadRecords(bookshelf, viewerDBMP, bookIDList);

        int listReadRecordSize = listReadRecord.size();
        for (int i = 0; i < listReadRecordSize; i++) {
            Book b = listReadRecord.get(i);
            boolean add = false;
            // A book placed directly on the shelf qualifies at once, and the series scan below
            // runs only when this check fails.
            add = checkBookShelfBookById(bookshelf, b.id);

            int listShelfSize = listShelf.size();
            // Otherwise the book qualifies if its id appears in any shelved series' bookList. The
            // scan stops at the first match.
            for (int j = 0; j < listShelfSize; j++) {
                ShelfItem shelfItem = listShelf.get(j);
                if (ItemTypeHelper.isSeries(shelfItem.type) && !add) {
                    Series s = (Series) shelfItem.goods;
                    ArrayList<Book> bookList = s.bookList;
                    for (Book b2 : bookList) {
                        if (b2.id == b.id) {
                            add = true;
                            break;
                        }
                    }

                    if (add) {
                        break;
                    }
                }
            }
            if (add) {
                listRecord.add(b);
            }
            // Returns as soon as the cap is reached, so later records are neither checked nor
            // queried.
            if (listRecord.size() == recordSize) {
                return listRecord;
            }
        }

        return listRecord;
    }

    private ArrayList<Book> queryReadRecords(BookshelfDBMP bookshelf, ViewerDBMP viewerDBMP, ArrayList<String> bookIDList) throws NullException {
        ArrayList<Book> listRecord = new ArrayList<>();

        if (VVPApplication.instance.member != null) {
            // Records are ordered by last_read_time, newest first. The LEFT JOIN keeps read
            // records even when no matching book row exists.
            Cursor cursor = bookshelf.rawQuery("SELECT b.* FROM read_record AS r LEFT JOIN book AS b ON r.book_id = b.book_id " +
                            "WHERE r.member_id =? ORDER BY r.last_read_time DESC ",
                    new String[]{String.valueOf(VVPApplication.instance.member.id)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    listRecord.add(BookStoreAndSetDAO.getInstance().createMyBook(bookshelf, viewerDBMP, cursor, true, false, bookIDList, true, true));
                }
            }
            bookshelf.closeCursor(cursor);
        }
        return listRecord;
    }

    /**
     * Uses one query per call. It returns false when no member is logged in, and otherwise true if
     * a type 1 shelf row with this id exists for the member.
     */
    private boolean checkBookShelfBookById(BookshelfDBMP bookshelf, int id) {
        Cursor cursor = null;
        String whereClause;
        String[] whereArgs;
        boolean exist = false;
        if (VVPApplication.instance.member != null) {
            whereClause = "member_id =? AND id =? AND type =?";
            whereArgs = new String[]{String.valueOf(VVPApplication.instance.member.id), String.valueOf(id), String.valueOf(1)};
            cursor = bookshelf.query("book_shelf", new String[]{"id"}, whereClause, whereArgs, null, null, null);
            exist = cursor != null && cursor.getCount() != 0;
            bookshelf.closeCursor(cursor);
        }
        return exist;
    }
}
