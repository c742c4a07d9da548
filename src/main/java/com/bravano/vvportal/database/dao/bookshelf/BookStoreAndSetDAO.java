/*
 * Keeps the app's local store data in sync with the server and reads it back: books, series,
 * web-url items, channels with their covers and categories, search keywords and history,
 * collections, read records, messages and service entries. Write paths turn server entities into
 * ContentValues and insert or update rows, using stored update_time to keep newer local rows from
 * being overwritten. Read paths rebuild entities from cursors in a nested chain: channel rows lead
 * to series, series to books, and books to goods, authorization, read records and lessons. Book
 * and series reads pull in PayDAO, ViewerDAO, LessonDAO and other DAOs. One lazily created
 * instance is shared, and the database proxies are passed into every call. Many methods read the
 * logged-in member from VVPApplication.instance.member and skip their work when it is null.
 */
package com.bravano.vvportal.database.dao.bookshelf;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.alipay.PayUtil;
import com.bravano.vvportal.database.DatabaseWorker;
import com.bravano.vvportal.database.dao.viewer.BookExpandDAO;
import com.bravano.vvportal.database.dao.viewer.LessonDAO;
import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.DBMProxy;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.database.model.PageColumn;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.BookDownloadInfo;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.entity.CategoryChild;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.Goods;
import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.entity.Message;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.entity.Purchase;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.entity.ServiceModel;
import com.bravano.vvportal.entity.WebUrlEntity;
import com.bravano.vvportal.exception.NullException;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.bean.MicroLibComponent;
import com.bravano.vvportal.microlib.bean.MicroLibGroup;
import com.bravano.vvportal.microlib.database.dao.MicroLibBookExtendDAO;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.statistic.StatisticWorker;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.worker.uiworker.DetailWorker;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Holds no state of its own besides the singleton, so the same instance serves whichever bookshelf
 * and viewer connections the caller passes in.
 */
public class BookStoreAndSetDAO {

    /**
     * Marked volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed object, which double-checked locking needs.
     */
    private static volatile BookStoreAndSetDAO instance;

    private BookStoreAndSetDAO() {
    }

    /**
     * Double-checked locking: the outer null test spares the lock on every call after the first,
     * and the inner test stops two threads that both saw null from each creating an instance.
     */
    public static BookStoreAndSetDAO getInstance() {
        if (instance == null) {
            synchronized (BookStoreAndSetDAO.class) {
                if (instance == null) {
                    instance = new BookStoreAndSetDAO();
                }
            }
        }
        return instance;
    }

    /**
     * Convenience form that also refreshes the book's lessons in the viewer database, passing true
     * for isBookstoreDeployed.
     */
    public void insertOrUpdateBook(BookshelfDBMP dbmBookshelf, ViewerDBMP dbmViewer, Book book) {
        insertOrUpdateBook(dbmBookshelf, dbmViewer, book, true);
    }

    /**
     * Upserts one book row keyed on book_id. For an existing row the stored update_time decides:
     * stored 100 and incoming 100 rewrites the row without a flag, incoming 120 rewrites it and
     * marks the book as needing an update in the viewer database, and incoming 90 leaves it
     * untouched. A missing row is inserted. Lessons are refreshed when isBookstoreDeployed is
     * true, whether or not the row was written.
     */
    public void insertOrUpdateBook(BookshelfDBMP dbmBookshelf, ViewerDBMP dbmViewer, Book book, boolean isBookstoreDeployed) {
        ContentValues cv = getMyBookValues(new ContentValues(), book);
        boolean bookIsExists;
        boolean seriesBooksExists;
        // One lookup, made with the book type 1 and no series check, sets both flags, so they
        // always agree and the branch below hinges on this single existence test.
        if (itemIsExistsWithoutSeriesBookCheck(dbmBookshelf, 1, String.valueOf(book.id))) {
            bookIsExists = true;
            seriesBooksExists = true;
        } else {
            bookIsExists = false;
            seriesBooksExists = false;
        }

        if (bookIsExists && seriesBooksExists) {
            String whereClause = "book_id =?";
            String[] selectArgs = new String[]{String.valueOf(book.id)};
            // Returns 0 when no row is found, but a row is known to exist on this path, so the
            // comparison uses the real stored time.
            long updateTime = getGoodsUpdateTimeById(dbmBookshelf, 1, book.id);
            if (updateTime <= book.updateTime) {
                dbmBookshelf.update("book", cv, whereClause, selectArgs);
                // The update flag is set only on a strictly newer time; an equal time rewrites the
                // row but does not flag the book.
                if (updateTime < book.updateTime) {
                    ViewerDAO.getInstance().setBookUpdateFlagNeedUpdate(dbmViewer, book);
                }
            }
        } else {
            dbmBookshelf.insert("book", "book_id", cv);
        }
        if (isBookstoreDeployed) {
            LessonDAO.updateLessonByBook(dbmViewer, book);
        }
    }

    /**
     * Reads every value of one integer column of a table into a list, in cursor order. A null
     * cursor gives an empty list, and closeCursor is called on both paths. Used to snapshot
     * existing ids before the bulk upserts.
     */
    public static ArrayList<Integer> getIdList(DBMProxy dbmBookshelf, String tblName, String col) {
        ArrayList<Integer> idList = new ArrayList<Integer>();
        Cursor cursor = dbmBookshelf.query(tblName, new String[]{col}, null, null, null, null, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                idList.add(cursor.getInt(cursor.getColumnIndex(col)));
            }
        }
        dbmBookshelf.closeCursor(cursor);
        return idList;
    }

    /**
     * Saves a series' web-url items. The relation rows for the series are rewritten first, then
     * each entity is upserted keyed on id, service_id and service_type, and finally the matching
     * service rows get the entity's title and summary. A single ContentValues is reused for every
     * step, which works only because getWebUrlValues clears it at the start of each pass.
     */
    public void insertOrUpdateWebUrlList(BookshelfDBMP dbmBookshelf, Series series, boolean updateReadCount) {
        // The relation rewrite is skipped only for a personal series when updateReadCount is true.
        // The channel import path passes true, so its personal series keep their existing relation
        // rows.
        if (!series.isPersonalSeries() || !updateReadCount) {
            RelWebUrlSeriesDAO.getInstance().delInsertRelation(dbmBookshelf, series.id, series.webUrlEntities, series.seriesAppId, series.secondaryStatus);
        }
        // Runs after the relation call, so a null or empty list still reaches delInsertRelation
        // but writes no web_url rows.
        if (series.webUrlEntities == null || series.webUrlEntities.isEmpty()) {
            return;
        }

        int size = series.webUrlEntities.size();
        ContentValues cv = new ContentValues();
        for (int i = 0; i < size; i++) {
            WebUrlEntity webUrlEntity = series.webUrlEntities.get(i);
            getWebUrlValues(cv, webUrlEntity);

            String whereClause = "id =? AND service_id =? AND service_type =?";
            String[] selectArgs = new String[]{String.valueOf(webUrlEntity.id), String.valueOf(webUrlEntity.serviceId), String.valueOf(webUrlEntity.serviceType)};
            // infos[0] is the number of matching rows and infos[1] is the read_count of the first
            // match, or -1 when nothing matched.
            int[] infos = webUrlIsExistByIdType(dbmBookshelf, whereClause, selectArgs);

            boolean webUrlIsExists;
            int readCount;
            // Any non-zero count counts as existing, so several rows sharing the key are all
            // updated by the single update call below.
            if (infos[0] != 0) {
                webUrlIsExists = true;
                readCount = infos[1];
            } else {
                webUrlIsExists = false;
                readCount = -1;
            }

            if (webUrlIsExists) {
                //服务器传过来的readcount小于本地readcount，将不更新这个字段
                if (cv.getAsInteger("read_count") < readCount) {
                    cv.remove("read_count");
                }
                dbmBookshelf.update("web_url", cv, whereClause, selectArgs);
            } else {
                dbmBookshelf.insert("web_url", "id", cv);
            }

            //更新服务表
            updateServiceTableByWebUrl(dbmBookshelf, cv, webUrlEntity);
        }
    }

    /**
     * Writes the entity's title as service_title and its summary as service_content to every
     * service row with the same id and type, for all members.
     */
    private void updateServiceTableByWebUrl(BookshelfDBMP dbmBookshelf, ContentValues cv, WebUrlEntity webUrlEntity) {
        setServiceCVFromWebUrlUpdate(cv, webUrlEntity.title, webUrlEntity.summary, webUrlEntity.serviceType);
        updateServiceByIdType(dbmBookshelf, cv, webUrlEntity.serviceId, webUrlEntity.serviceType);
    }

    /**
     * Fills cv for one web_url row. A numeric field equal to -10086 (or -1 for createTime and
     * bookId) and an empty bgm or title/summary string is left out, so an update keeps the stored
     * column; every other field is written as given. cv is cleared first, so values from the
     * previous entity never carry over.
     */
    private void getWebUrlValues(ContentValues cv, WebUrlEntity weburl) {
        cv.clear();

        if (weburl.id != -10086) {
            cv.put("id", weburl.id);
        }

        if (weburl.seriesId != -10086) {
            cv.put("series_id", weburl.seriesId);
        }

        if (!TextUtils.isEmpty(weburl.title)) {
            cv.put("title", weburl.title);
        }
        if (!TextUtils.isEmpty(weburl.summary)) {
            cv.put("summary", weburl.summary);
        }

        if (weburl.order != -10086) {
            cv.put("web_order", weburl.order);
        }

        cv.put("service_type", weburl.serviceType);
        cv.put("service_id", weburl.serviceId);
        cv.put("type", weburl.type);
        if (weburl.itemType != -10086) {
            cv.put("item_type", weburl.itemType);
        }
        if (weburl.extend != -10086) {
            cv.put("extend", weburl.extend);
        }
        cv.put("url", weburl.accessUrl);
        cv.put("image_url", weburl.imgUrl);
        cv.put("up_count", weburl.praiseCount);
        cv.put("web_from", weburl.from);
        cv.put("start_time", weburl.startTime);
        cv.put("start_time_str", weburl.startTimeStr);
        cv.put("end_time", weburl.endTime);
        cv.put("end_time_str", weburl.endTimeStr);
        cv.put("show_title", weburl.showTitle);
        cv.put("show_praise", weburl.showPraise);
        cv.put("show_comment", weburl.showComment);
        cv.put("show_share", weburl.showShare);
        cv.put("image_position", weburl.imagePosition);
        cv.put("comment_count", weburl.commentCount);
        cv.put("share_count", weburl.shareCount);
        cv.put("journal_img_url", weburl.journalImgUrl);
        if (weburl.createTime != -1) {
            cv.put("create_time", weburl.createTime);
        }
        if (weburl.bookId != -1) {
            cv.put("book_id", weburl.bookId);
        }
        if (!TextUtils.isEmpty(weburl.bgmUrl)) {
            cv.put("bgm_url", weburl.bgmUrl);
        }
        if (!TextUtils.isEmpty(weburl.bgmName)) {
            cv.put("bgm_name", weburl.bgmName);
        }
        if (!TextUtils.isEmpty(weburl.bgmTime)) {
            cv.put("bgm_time", weburl.bgmTime);
        }
        cv.put("show_read", weburl.showRead);
        cv.put("show_time", weburl.showTime);
        cv.put("show_source", weburl.showSource);
        // read_count is put last and unconditionally; insertOrUpdateWebUrlList depends on it being
        // present to compare against the local count.
        cv.put("read_count", weburl.readCount);
    }

    /**
     * Clears cv and puts the three service columns, so later code using cv writes only these.
     */
    private void setServiceCVFromWebUrlUpdate(ContentValues cv, String webUrltitle, String webUrlIntro, int serviceType) {
        cv.clear();
        cv.put("service_title", webUrltitle);
        cv.put("service_content", webUrlIntro);
        cv.put("service_type", serviceType);
    }

    /**
     * Copies a service's title and intro onto every web_url row sharing its service id and type.
     * Nothing is written unless both strings are non-empty, so a service with a blank title or
     * content never blanks existing web-url text.
     */
    private void updateWebUrlBySignedList(BookshelfDBMP dbmBookshelf, ContentValues cv, int serviceId, int serviceType, String serviceTitle, String serviceIntro) {
        if (TextUtils.isEmpty(serviceTitle) || TextUtils.isEmpty(serviceIntro)) {
            return;
        }
        cv.clear();
        cv.put("title", serviceTitle);
        cv.put("summary", serviceIntro);
        String whereClause = "service_id =? AND service_type =?";
        String[] selectArgs = new String[]{String.valueOf(serviceId), String.valueOf(serviceType)};
        dbmBookshelf.update("web_url", cv, whereClause, selectArgs);

    }

    /**
     * A null entity does nothing. Otherwise the full value set is written to every web_url row
     * matching the service id and type, not just the row with the entity's own id.
     */
    public void updateWebUrlByServiceInfo(BookshelfDBMP dbmBookshelf, WebUrlEntity webUrlEntity) {
        if (webUrlEntity != null) {
            String whereClause = "service_id =? AND service_type =?";
            String[] selectArgs = new String[]{String.valueOf(webUrlEntity.serviceId), String.valueOf(webUrlEntity.serviceType)};
            ContentValues cv = new ContentValues();
            getWebUrlValues(cv, webUrlEntity);
            dbmBookshelf.update("web_url", cv, whereClause, selectArgs);
        }
    }

    /**
     * @return 0=>匹配的条数 1=>阅读次数
     */
    private int[] webUrlIsExistByIdType(BookshelfDBMP dbmBookshelf, String whereClause, String[] selectArgs) {
        // Fetches only read_count. Existence is the row count, and the count returned is that of
        // the first row, or -1 when there is none.
        Cursor cursor = dbmBookshelf.query("web_url", new String[]{"read_count"}, whereClause, selectArgs, null, null, null);
        int isExists = 0;
        int readCount = -1;
        if (null != cursor) {
            isExists = cursor.getCount();
            if (cursor.moveToNext()) {
                readCount = cursor.getInt(cursor.getColumnIndex("read_count"));
            }
        }
        dbmBookshelf.closeCursor(cursor);
        return new int[]{isExists, readCount};
    }

    /**
     * Bulk upsert of books in two phases. Ids and update times are read once before any write,
     * then the book rows are written in one bookshelf transaction, lessons are refreshed, and
     * update flags are set in one viewer transaction. An empty list returns at once, before any
     * query.
     */
    public void insertOrUpdateBookList(BookshelfDBMP dbmBookshelf, ViewerDBMP dbmViewer, ArrayList<Book> bookList) {
        if (bookList.isEmpty()) {
            return;
        }
        ContentValues cv = new ContentValues();
        int size = bookList.size();
        Book book;
        //更新数据
        ArrayList<Integer> idList = getIdList(dbmBookshelf, "book", "book_id");
        // Snapshot of book_id to update_time for the whole table. Because it is taken before the
        // writes, the second loop still compares against the old times.
        SparseArray<Long> sparseArray = getGoodsUpdateTimeByType(dbmBookshelf, 1);
        try {
            dbmBookshelf.transactionBegin();
            for (int i = 0; i < size; i++) {
                book = bookList.get(i);
                cv = getMyBookValues(cv, book);
                // ArrayList.contains compares the boxed Integer by equals, so the int id matches.
                // The search is linear per book.
                if (idList.contains(book.id)) {
                    String whereClause = "book_id =?";
                    String[] selectArgs = new String[]{String.valueOf(book.id)};
                    Long updateTime = sparseArray.get(book.id);
                    // A null entry means the id was listed but no time was read; such a book is
                    // skipped rather than treated as older.
                    if (updateTime != null && updateTime <= book.updateTime) {
                        dbmBookshelf.update("book", cv, whereClause, selectArgs);
                    }
                } else {
                    dbmBookshelf.insert("book", "book_id", cv);
                }
            }
            dbmBookshelf.transactionSuccessful();
        } finally {
            // Ends the transaction on every path; transactionSuccessful is reached only when every
            // book in the loop was written without an exception.
            dbmBookshelf.transactionEnd();
        }

        //更新章节
        LessonDAO.updateLessonByBookList(dbmViewer, bookList);

        //更新阅读状态
        try {
            dbmViewer.transactionBegin();
            for (int i = 0; i < size; i++) {
                book = bookList.get(i);
                cv = getMyBookValues(cv, book);
                if (idList.contains(book.id)) {
                    Long updateTime = sparseArray.get(book.id);
                    // Same guard as the first loop, applied to the pre-write snapshot. For
                    // example, stored 100 and incoming 150 flags the book, while incoming 100 does
                    // not.
                    if (updateTime != null && updateTime <= book.updateTime) {
                        if (updateTime < book.updateTime) {
                            ViewerDAO.getInstance().setBookUpdateFlagNeedUpdate(dbmViewer, book);
                        }
                    }
                }
            }
            dbmViewer.transactionSuccessful();
        } finally {
            dbmViewer.transactionEnd();
        }
    }

    /**
     * Clears and refills the passed cv and returns it, so callers can reuse one instance per loop.
     * listLastUpdateTime and showDetail equal to -1, and an empty intro or simple intro, are left
     * out so an update keeps the stored values. Every other column is overwritten.
     */
    private ContentValues getMyBookValues(ContentValues cv, Book book) {
        cv.clear();
        cv.put("book_id", book.id);
        cv.put("book_identifier", book.identifier);
        cv.put("book_company_id", book.companyId);
        cv.put("book_company_identifier", book.companyIdentifier);
        cv.put("book_page", book.page);
        cv.put("book_name", book.name);
        cv.put("book_short_name", book.shortName);
        cv.put("book_author", book.author);
        cv.put("book_copyright", book.copyright);
        cv.put("book_charge", book.chargeType);
        cv.put("book_current_price", book.curPrice);
        cv.put("book_original_price", book.oriPrice);
        cv.put("book_cover", book.cover);
        cv.put("update_time", book.updateTime);
        cv.put("book_view_type", book.bookViewType);
        cv.put("book_sale_num", book.salesNum);
        cv.put("book_base_sale_num", book.baseSalesNum);
        if (book.listLastUpdateTime != -1L) {
            cv.put("list_last_update_time", book.listLastUpdateTime);
        }

        if (book.showDetail != -1) {
            cv.put("book_show_detail", book.showDetail);
        }
        if (!TextUtils.isEmpty(book.intro)) {
            cv.put("book_intro", book.intro);
        }
        if (!TextUtils.isEmpty(book.simpleIntro)) {
            cv.put("book_simple_intro", book.simpleIntro);
        }

        cv.put("discount_start", book.discountStart);
        cv.put("discount_end", book.discountEnd);
        cv.put("discount_price", book.discountPrice);
        cv.put("book_trial_page", book.trialPage);

        cv.put("book_type", book.type);

        return cv;
    }

    /**
     * 判断信息表中的条目是否存在
     *
     * @param dbmBookshelf   数据库连接
     * @param tblName        数据库表名称
     * @param idColumn       ID列名称
     * @param id             ID
     * @return 是否存在
     */
    private boolean itemIsExistsPrivate(BookshelfDBMP dbmBookshelf, String tblName, String idColumn, String id) {
        // Selects only the id column and counts the matches; a null cursor counts as zero, so the
        // result is false.
        String selection = idColumn + " =?";
        String[] selectionArgs = new String[]{id};
        Cursor cursor = dbmBookshelf.query(tblName, new String[]{idColumn}, selection, selectionArgs, null, null, null);
        int count;
        if (cursor != null) {
            count = cursor.getCount();
        } else {
            count = 0;
        }
        dbmBookshelf.closeCursor(cursor);
        return count != 0;
    }

    /**
     * Existence of the info row alone; for a series it does not check that its listed books are
     * stored.
     */
    private boolean itemIsExistsWithoutSeriesBookCheck(BookshelfDBMP dbmBookshelf, int type, String id) {
        return itemIsExists(dbmBookshelf, type, id, false);
    }

    /**
     * Picks the book table when ItemTypeHelper.isBook(type), otherwise the series table. For a
     * series with checkSeriesBooks set, every non-empty id in its series_book_id string must also
     * have a book row. For example, books "3,5" with 5 missing makes the series count as absent.
     * The inner call passes false, so the check goes only one level deep.
     */
    public boolean itemIsExists(BookshelfDBMP dbmBookshelf, int type, String id, boolean checkSeriesBooks) {
        String tbl;
        String idCol;
        if (ItemTypeHelper.isBook(type)) {
            tbl = "book";
            idCol = "book_id";
        } else {
            tbl = "series";
            idCol = "series_id";
        }
        boolean infoExists = itemIsExistsPrivate(dbmBookshelf, tbl, idCol, id);
        if (ItemTypeHelper.isSeries(type) && infoExists && checkSeriesBooks) {
            ArrayList<String> bookIdList = getSeriesBookIdListById(dbmBookshelf, id);
            for (String bookId : bookIdList) {
                if (!TextUtils.isEmpty(bookId)) {
                    boolean bookIsExists = itemIsExists(dbmBookshelf, 1, bookId, false);
                    if (!bookIsExists) {
                        infoExists = false;
                        break;
                    }
                }
            }
        }
        return infoExists;
    }

    /**
     * The loop keeps the last row's value. No row gives 0, which any positive incoming time beats
     * in the callers' <= test.
     */
    private long getGoodsUpdateTimeById(BookshelfDBMP dbmBookshelf, int type, int id) {
        long updateTime = 0;
        String tblName = ItemTypeHelper.isBook(type) ? "book" : "series";
        String whereClause = ItemTypeHelper.isBook(type) ? "book_id =?" : "series_id =?";
        Cursor cursor =
                dbmBookshelf.query(
                        tblName, new String[]{
                                "update_time"},
                        whereClause,
                        new String[]{
                                String.valueOf(id)},
                        null, null, null
                );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
            }
        }
        dbmBookshelf.closeCursor(cursor);
        return updateTime;
    }

    /**
     * Builds an id to update_time map over the whole book or series table in one query, so the
     * bulk upserts avoid a query per item.
     */
    private SparseArray<Long> getGoodsUpdateTimeByType(BookshelfDBMP dbmBookshelf, int type) {
        SparseArray<Long> sparseArray = new SparseArray<>();
        String tblName = ItemTypeHelper.isBook(type) ? "book" : "series";
        String idColumn = ItemTypeHelper.isBook(type) ? "book_id" : "series_id";
        Cursor cursor = dbmBookshelf.query(tblName, new String[]{"update_time", idColumn}, null,
                null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
                int id = cursor.getInt(cursor.getColumnIndex(idColumn));
                sparseArray.put(id, updateTime);
            }
        }
        dbmBookshelf.closeCursor(cursor);
        return sparseArray;
    }

    /**
     * 更新或者插入一件系列
     *
     * @param dbmBookshelf        数据库连接
     * @param series              完整系列信息
     * @param notInsertOrUpdate 为true时不使用空的系列书籍列表覆盖现有数据
     */
    public boolean insertOrUpdateSeries(BookshelfDBMP dbmBookshelf, Series series, boolean notInsertOrUpdate, boolean isFetchSeriesBook) {
        ContentValues cv = getMySeriesValues(new ContentValues(), series, notInsertOrUpdate);

        if (itemIsExistsWithoutSeriesBookCheck(dbmBookshelf, 2, String.valueOf(series.id))) {
            // Runs before the row is rewritten and whether or not the update_time guard lets the
            // rewrite happen.
            boolean addCountNotEqualsZero = BookcaseDAO.getInstance().queryAddCountById(dbmBookshelf, series.id, series.bookIdStr, notInsertOrUpdate);
            String whereClause = "series_id =?";
            String[] selectArgs = new String[]{String.valueOf(series.id)};
            long updateTime = getGoodsUpdateTimeById(dbmBookshelf, 2, series.id);
            if (updateTime <= series.updateTime) {
                dbmBookshelf.update("series", cv, whereClause, selectArgs);
            }
            if (addCountNotEqualsZero) {
                if (!isFetchSeriesBook) {
                    return true;
                }
                DetailWorker.getSeriesInfoWhileSeriesOrSeriesBookNotExist(series.id, series.identifier, series.companyId, series.companyIdentifier, 2, null);
            }
        } else {
            dbmBookshelf.insert("series", "series_id", cv);
        }

        return false;
    }

    /**
     * 更新或者插入一件系列
     *
     * @param dbmBookshelf        数据库连接
     * @param series              完整系列信息
     */
    public boolean insertOrUpdateSeries(BookshelfDBMP dbmBookshelf, Series series, boolean isFetchSeriesBook) {
        // Passes false for notInsertOrUpdate, so an empty book-id string in the series overwrites
        // the stored one.
        return insertOrUpdateSeries(dbmBookshelf, series, false, isFetchSeriesBook);
    }

    /**
     * Bulk upsert of series with no transaction of its own. Existing series whose add count is
     * non-zero are collected into two maps keyed by the series id string, and one
     * DetailWorker.getMoreSeriesInfo call then fetches them all. An empty list returns before any
     * query.
     */
    public void insertOrUpdateSeriesList(BookshelfDBMP dbmBookshelf, List<Series> seriesList) {
        if (seriesList.isEmpty()) {
            return;
        }
        ContentValues cv = new ContentValues();
        int size = seriesList.size();
        Series series;
        //更新数据
        ArrayList<Integer> idList = getIdList(dbmBookshelf, "series", "series_id");
        SparseArray<Long> sparseArray = getGoodsUpdateTimeByType(dbmBookshelf, 2);

        HashMap<String, String> identifierMap = new HashMap<>();
        HashMap<String, String> companyIdentifierMap = new HashMap<>();

        for (int i = 0; i < size; i++) {
            series = seriesList.get(i);
            // false here means an empty series book-id string still overwrites the stored list.
            cv = getMySeriesValues(cv, series, false);
            if (idList.contains(series.id)) {
                // Passes true, unlike the single-series path, which passes its caller's flag.
                boolean addCountNotEqualsZero = BookcaseDAO.getInstance().queryAddCountById(dbmBookshelf, series.id, series.bookIdStr, true);
                if (addCountNotEqualsZero) {
                    // String.valueOf turns a null identifier into the text "null" rather than
                    // leaving a null value in the map.
                    identifierMap.put(String.valueOf(series.id), String.valueOf(series.identifier));
                    companyIdentifierMap.put(String.valueOf(series.id), String.valueOf(series.companyIdentifier));
                }
                String whereClause = "series_id =?";
                String[] selectArgs = new String[]{String.valueOf(series.id)};
                Long updateTime = sparseArray.get(series.id);
                if (updateTime != null && updateTime <= series.updateTime) {
                    dbmBookshelf.update("series", cv, whereClause, selectArgs);
                }
            } else {
                dbmBookshelf.insert("series", "series_id", cv);
            }
        }

        // Both maps gain entries together in the loop above, so this is true exactly when at least
        // one series was collected.
        if (!identifierMap.isEmpty() && !companyIdentifierMap.isEmpty()) {
            //获取不存在的子刊信息
            DetailWorker.getMoreSeriesInfo(identifierMap, companyIdentifierMap);
        }
    }

    /**
     * Clears and fills cv for one series row. Empty intro, url, thumb, cover and channel cover are
     * left out so updates keep stored values. series_book_id is skipped only when
     * notOverrideWithNullBookIdStr is true and the string is empty: flag true with "" keeps the
     * column, flag false with "" writes "".
     */
    private ContentValues getMySeriesValues(ContentValues cv, Series series, boolean notOverrideWithNullBookIdStr) {
        cv.clear();
        cv.put("series_id", series.id);
        cv.put("series_app_id", series.seriesAppId);
        cv.put("series_identifier", series.identifier);
        cv.put("series_company_id", series.companyId);
        cv.put("series_company_identifier", series.companyIdentifier);
        cv.put("series_name", series.name);
        cv.put("series_short_name", series.shortName);
        cv.put("series_type", series.type);
        cv.put("series_sell_status", series.sellStatus);
        cv.put("series_current_price", series.curPrice);
        cv.put("series_original_price", series.oriPrice);

        cv.put("series_page_id", series.seriesPageId);
        cv.put("secondary_status", series.secondaryStatus);

        if (!TextUtils.isEmpty(series.intro)) {
            cv.put("series_intro", series.intro);
        }

        if (!notOverrideWithNullBookIdStr || !TextUtils.isEmpty(series.bookIdStr)) {
            cv.put("series_book_id", series.bookIdStr);
        }
        if (!TextUtils.isEmpty(series.url)) {
            cv.put("series_url", series.url);
        }
        if (!TextUtils.isEmpty(series.thumb)) {
            cv.put("series_thumb", series.thumb);
        }
        if (!TextUtils.isEmpty(series.cover)) {
            cv.put("series_cover", series.cover);
        }
        if (!TextUtils.isEmpty(series.channelCover)) {
            cv.put("series_channel_cover", series.channelCover);
        }
        cv.put("update_time", series.updateTime);
        return cv;
    }

    /**
     * Counts the ids in seriesBookIdStr that are not in createBookIdStr and collects them. For
     * example, "1,2,3,4" against "1" gives addCount 3 and the list [2,3,4]; a repeated id is
     * counted each time. The result, with no thumb, goes to
     * updateSeriesInfoAndCheckSeriesBookExist.
     */
    boolean updateSeriesAddCountIdStr(BookshelfDBMP dbmBookshelf, int seriesId, String seriesBookIdStr, String createBookIdStr, boolean updateSeriesBooks) {
        ArrayList<String> seriesBookIdList = new ArrayList<>();
        int addCount = 0;

        ArrayList<String> bookListIds = PayDAO.getInstance().getBookIdList(seriesBookIdStr);
        ArrayList<String> createListIds = PayDAO.getInstance().getBookIdList(createBookIdStr);

        if (!bookListIds.isEmpty()) {
            boolean createListIsEmpty = createListIds.isEmpty();
            for (String bookId : bookListIds) {
                if (!createListIsEmpty && createListIds.contains(bookId)) {
                    continue;
                }
                addCount++;
                seriesBookIdList.add(bookId);
            }
        }
        return updateSeriesInfoAndCheckSeriesBookExist(dbmBookshelf, seriesId, null, updateSeriesBooks, seriesBookIdStr, addCount, seriesBookIdList);
    }

    /**
     * 更新系列信息，并返回新增的书籍中是否有本地尚不存在的
     *
     * @param dbmBookshelf        数据库链接
     * @param seriesId 系列标识
     * @param seriesThumb         系列缩略图
     * @param notOverrideWithNullSeriesBookIdStr 是否不使用空的系列书籍列表字符串覆盖现有数据
     * @param seriesBookListIds   系列书籍列表a,b,c,d
     * @param addCount            新增书籍数量
     * @param seriesBookIdListNew b,c,d
     * @return 新增的书籍中是否有本地尚不存在的
     */
    public boolean updateSeriesInfoAndCheckSeriesBookExist(BookshelfDBMP dbmBookshelf, int seriesId, String seriesThumb, boolean notOverrideWithNullSeriesBookIdStr, String seriesBookListIds, int addCount, ArrayList<String> seriesBookIdListNew) {
        ContentValues cv = new ContentValues();
        //不覆盖空列表时，只有新的系列书籍列表不为空，才会用新的列表覆盖原有的
        if (!notOverrideWithNullSeriesBookIdStr || !TextUtils.isEmpty(seriesBookListIds)) {
            cv.put("series_book_id", seriesBookListIds);
        }
        if (!TextUtils.isEmpty(seriesThumb)) {
            cv.put("series_thumb", seriesThumb);
        }
        String condition = "series_id =?";
        String[] conditionValues = new String[]{String.valueOf(seriesId)};
        dbmBookshelf.update("series", cv, condition, conditionValues);

        if (VVPApplication.instance.member != null) {
            if (addCount > 0) {
                cv.clear();
                cv.put("item_add_book_count", addCount);
                condition = "member_id =? AND type =? AND id =?";
                conditionValues = new String[]{String.valueOf(VVPApplication.instance.member.id), String.valueOf(2), String.valueOf(seriesId)};
                dbmBookshelf.update("book_shelf", cv, condition, conditionValues);
            }
        }

        return checkSeriesNewBookExist(dbmBookshelf, seriesBookIdListNew);
    }

    /**
     * Returns true at the first id with no book row; an empty list gives false. Any exception
     * during the checks is logged and the result is false.
     */
    private static boolean checkSeriesNewBookExist(BookshelfDBMP dbmBookshelf, ArrayList<String> seriesBookIdListNew) {
        boolean seriesBookExist;
        try {
            if (!seriesBookIdListNew.isEmpty()) {
                for (String bookId : seriesBookIdListNew) {
                    seriesBookExist = BookStoreAndSetDAO.getInstance().itemIsExistsWithoutSeriesBookCheck(dbmBookshelf, 1, bookId);
                    if (!seriesBookExist) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogTool.error(e);
        }
        return false;
    }

    //删除指定位置的频道后重新插入频道及频道下的所有数据
    public void insertMyChannelList(BookshelfDBMP dbmBookshelf, ViewerDBMP dbmViewer, List<Channel> channelList, int type, int appId) {
        dbmBookshelf.delete("channel", "channel_location =? AND channel_app_id =?", new String[]{String.valueOf(type), String.valueOf(appId)});
        if (!channelList.isEmpty()) {
            //插入频道数据
            ContentValues cv = new ContentValues();
            insertChannelData(dbmBookshelf, channelList, cv);

            //频道封面
            insertChannelCoverData(dbmBookshelf, channelList, cv);

            //插入频道下系列的网址数据
            insertWebUrlData(dbmBookshelf, channelList);

            //插入系列数据
            insertSeriesData(dbmBookshelf, channelList);

            //插入系列商品数据
            insertSeriesPeriodGoodsData(dbmBookshelf, channelList);

            //插入图书数据
            insertBookData(dbmBookshelf, dbmViewer, channelList);

            //插入图书商品数据
            insertBookPeriodGoodsData(dbmBookshelf, channelList);

            //插入分类数据
            insertCategoryData(dbmBookshelf, channelList);
        }
    }

    /**
     * Writes every channel's categories inside one bookshelf transaction.
     */
    private void insertCategoryData(BookshelfDBMP dbmBookshelf, List<Channel> channelList) {
        try {
            dbmBookshelf.transactionBegin();
            for (Channel channel : channelList) {
                BookStoreAndSetDAO.getInstance().putCategoryList(dbmBookshelf, channel.categoryList, channel.id);
            }
            dbmBookshelf.transactionSuccessful();
        } finally {
            dbmBookshelf.transactionEnd();
        }
    }

    /**
     * No transaction here; each channel's series list is written through insertOrUpdateSeriesList,
     * which has none of its own either.
     */
    private void insertSeriesData(BookshelfDBMP dbmBookshelf, List<Channel> channelList) {
        for (Channel channel : channelList) {
            BookStoreAndSetDAO.getInstance().insertOrUpdateSeriesList(dbmBookshelf, channel.seriesList);
        }
    }

    /**
     * One transaction around the period goods of every book in every series of every channel,
     * written through PayDAO.
     */
    private void insertBookPeriodGoodsData(BookshelfDBMP dbmBookshelf, List<Channel> channelList) {
        dbmBookshelf.transactionBegin();
        try {
            for (Channel channel : channelList) {
                for (Series series : channel.seriesList) {
                    for (Book book : series.bookList) {
                        PayDAO.getInstance().updateOrInsertPeriodGoodsList(dbmBookshelf, book.periodGoodsList, book);
                    }
                }
            }
            dbmBookshelf.transactionSuccessful();
        } finally {
            dbmBookshelf.transactionEnd();
        }
    }

    /**
     * For each series, the book list is upserted (with its own transactions and lesson refresh),
     * then the page-column data is updated under the owning channel's id.
     */
    private void insertBookData(BookshelfDBMP dbmBookshelf, ViewerDBMP dbmViewer, List<Channel> channelList) {
        for (Channel channel : channelList) {
            for (Series series : channel.seriesList) {
                BookStoreAndSetDAO.getInstance().insertOrUpdateBookList(dbmBookshelf, dbmViewer, series.bookList);
                PageColumnDAO.getInstance().updateByBookList(dbmBookshelf, series.bookList, channel.id);
            }
        }
    }

    /**
     * updateReadCount is true, so the relation rows of personal series are not rewritten during a
     * channel import.
     */
    private void insertWebUrlData(BookshelfDBMP dbmBookshelf, List<Channel> channelList) {
        dbmBookshelf.transactionBegin();
        try {
            for (Channel channel : channelList) {
                for (Series series : channel.seriesList) {
                    BookStoreAndSetDAO.getInstance().insertOrUpdateWebUrlList(dbmBookshelf, series, true);
                }
            }
            dbmBookshelf.transactionSuccessful();
        } finally {
            dbmBookshelf.transactionEnd();
        }
    }

    /**
     * One transaction around the period goods of every series, written through PayDAO.
     */
    private void insertSeriesPeriodGoodsData(BookshelfDBMP dbmBookshelf, List<Channel> channelList) {
        dbmBookshelf.transactionBegin();
        try {
            for (Channel channel : channelList) {
                for (Series series : channel.seriesList) {
                    PayDAO.getInstance().updateOrInsertPeriodGoodsList(dbmBookshelf, series.periodGoodsList, series);
                }
            }
            dbmBookshelf.transactionSuccessful();
        } finally {
            dbmBookshelf.transactionEnd();
        }
    }

    /**
     * cv is filled with the channel's values, but putChannelCovers clears it before each insert,
     * so only the channel id and cover list actually reach the cover table.
     */
    private void insertChannelCoverData(BookshelfDBMP dbmBookshelf, List<Channel> channelList, ContentValues cv) {
        dbmBookshelf.transactionBegin();
        try {
            for (Channel channel : channelList) {
                cv = getChannelTableValues(cv, channel);
                putChannelCovers(dbmBookshelf, cv, channel.id, channel.seriesChannelCovers);
            }
            dbmBookshelf.transactionSuccessful();
        } finally {
            dbmBookshelf.transactionEnd();
        }
    }

    /**
     * Inserts one channel row per channel in a single transaction. The old rows were deleted by
     * insertMyChannelList, so these are plain inserts.
     */
    private void insertChannelData(BookshelfDBMP dbmBookshelf, List<Channel> channelList, ContentValues cv) {
        dbmBookshelf.transactionBegin();
        try {
            for (Channel channel : channelList) {
                cv = getChannelTableValues(cv, channel);
                dbmBookshelf.insert("channel", "channel_id", cv);
            }
            dbmBookshelf.transactionSuccessful();
        } finally {
            dbmBookshelf.transactionEnd();
        }
    }

    /**
     * Replaces a channel's cover list: existing rows are deleted, then each string is inserted
     * with cover_order set to its list index (0, 1, 2, …) so getChannelCovers can restore the
     * order. An empty list leaves the channel with no covers.
     */
    private void putChannelCovers(BookshelfDBMP dbmBookshelf, ContentValues cv, int channelId, List<String> seriesChannelCovers) {
        String condition = "channel_id =?";
        String[] selectionArgs = new String[]{String.valueOf(channelId)};
        dbmBookshelf.delete("channel_cover", condition, selectionArgs);
        for (int i = 0; i < seriesChannelCovers.size(); i++) {
            String channelCoverRatio = seriesChannelCovers.get(i);
            cv.clear();
            cv.put("channel_id", channelId);
            cv.put("series_channel_cover", channelCoverRatio);
            cv.put("cover_order", i);
            dbmBookshelf.insert("channel_cover", "channel_id", cv);
        }
    }

    /**
     * Returns the channel's cover strings sorted by cover_order, which is the order
     * putChannelCovers stored them in. A null cursor gives an empty list.
     */
    private ArrayList<String> getChannelCovers(BookshelfDBMP dbmBookshelf, int channelId) {
        ArrayList<String> channelCovers = new ArrayList<>();
        Cursor cursor = dbmBookshelf.query(
                "channel_cover", new String[]{"series_channel_cover"},
                "channel_id =?", new String[]{String.valueOf(channelId)},
                null, null, "cover_order");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String channelCoverRatio = cursor.getString(cursor.getColumnIndex("series_channel_cover"));
                channelCovers.add(channelCoverRatio);
            }
        }
        dbmBookshelf.closeCursor(cursor);
        return channelCovers;
    }

    /**
     * Clears cv and writes every channel column, so it serves both the channel insert and the
     * cover step.
     */
    public ContentValues getChannelTableValues(ContentValues cv, Channel channel) {
        cv.clear();
        cv.put("channel_id", channel.id);
        cv.put("channel_app_id", channel.appId);
        cv.put("channel_app_identifier", channel.appIdentifier);
        cv.put("channel_company", channel.companyId);
        cv.put("channel_company_identifier", channel.companyIdentifier);
        cv.put("channel_name", channel.name);
        cv.put("channel_show_type", channel.showType);
        cv.put("channel_show_in_client", channel.showInClient);
        cv.put("channel_type", channel.type);
        cv.put("channel_order", channel.order);
        cv.put("channel_series_id", channel.seriesIdStr);
        cv.put("channel_location", channel.location);
        cv.put("channel_identifier", channel.identifier);
        cv.put("channel_page_line_count", channel.pageLineCount);
        cv.put("channel_top_split_phone", channel.topSplitPhone);
        cv.put("channel_top_split_pad", channel.topSplitPad);
        cv.put("channel_top_split_pad_land", channel.topSplitPadLand);
        cv.put("channel_second_name", channel.secondName);
        cv.put("channel_inside_split_phone", channel.insideSplitPhone);
        cv.put("channel_inside_split_pad", channel.insideSplitPad);
        cv.put("channel_inside_split_pad_land", channel.insideSplitPadLand);
        cv.put("view_count", channel.viewCount);
        cv.put("view_count_status", channel.viewCountStatus);
        cv.put("channel_show_style", channel.showStyle);
        cv.put("in_page", channel.inPage);
        cv.put("top_split", channel.topSplit);
        cv.put("model_pc", channel.modelPC);
        cv.put("model_phone", channel.modelPhone);
        cv.put("color_phone", channel.colorPhone);
        cv.put("logo_phone", channel.logoPhone);
        cv.put("picture_position", channel.picturePosition);
        return cv;
    }

    /**
     * Loads the channels for one location and app id, highest channel_order first. The authorized
     * series book id list is read once and shared by every series and book built below. Never
     * returns null: a null cursor yields an empty list.
     */
    public ArrayList<Channel> getChannelData(BookshelfDBMP dbmBookshelf, ViewerDBMP dbmViewer, int type, int appId) throws NullException {
        ArrayList<Channel> channelList = null;
        Cursor cursor = dbmBookshelf.query("channel", null, "channel_location =? AND channel_app_id =?", new String[]{String.valueOf(type), String.valueOf(appId)}, null, null, "channel_order DESC ");
        if (null != cursor) {
            ArrayList<String> allSeriesId = PayDAO.getInstance().getAuthorizedSeriesBookIdList(dbmBookshelf);
            channelList = getMyChannelList(dbmBookshelf, dbmViewer, cursor, true, allSeriesId, false);
        }
        dbmBookshelf.closeCursor(cursor);

        return channelList == null ? new ArrayList<Channel>() : channelList;
    }

    /**
     * Same load as getChannelData but with a fixed app id in the query instead of a parameter. The
     * cursor is closed only when it is non-null.
     */
    public ArrayList<Channel> getBookSetData(BookshelfDBMP dbmBookshelf, ViewerDBMP dbmViewer, int type) throws NullException {
        ArrayList<Channel> channelList = new ArrayList<>();
        Cursor cursor = dbmBookshelf.query("channel", null, "channel_location =? AND channel_app_id =?", new String[]{String.valueOf(type), String.valueOf(1557048431)}, null, null, "channel_order DESC ");
        if (null != cursor) {
            ArrayList<String> allSeriesId = PayDAO.getInstance().getAuthorizedSeriesBookIdList(dbmBookshelf);
            channelList = getMyChannelList(dbmBookshelf, dbmViewer, cursor, true, allSeriesId, false);
            dbmBookshelf.closeCursor(cursor);
        }

        return channelList;
    }

    /**
     * Builds channels from the cursor. A row is kept only when it lists series ids or has type 16.
     * Type 16 channels load categories instead of series and covers. The book limit per series
     * depends on the channel type. After the loop, books in type 20 and 21 channels get their
     * column count and over-flag from PageColumnDAO. The micro-lib lists are passed empty.
     */
    private ArrayList<Channel> getMyChannelList(BookshelfDBMP dbmBookshelf, ViewerDBMP dbmViewer, Cursor cursor, boolean addSeriesBookCheck, ArrayList<String> authorizedSeriesBookList, boolean isAllAuthorized) throws NullException {
        ArrayList<Channel> channelList = new ArrayList<>();
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("channel_id"));
            String name = cursor.getString(cursor.getColumnIndex("channel_name"));
            int type = cursor.getInt(cursor.getColumnIndex("channel_type"));
            int companyId = cursor.getInt(cursor.getColumnIndex("channel_company"));
            int appId = cursor.getInt(cursor.getColumnIndex("channel_app_id"));
            String appIdentifier = cursor.getString(cursor.getColumnIndex("channel_app_identifier"));
            String companyIdentifier = cursor.getString(cursor.getColumnIndex("channel_company_identifier"));
            //每个系列最多读取的图书数量，-1为不限
            int bookLimit;
            // Types 1 to 3 load no books at all (limit 0, the cursor is never walked), type 4
            // keeps at most 8 per series, and any other type keeps every book (-1).
            switch (type) {
                case 1:
                case 2:
                case 3:
                    bookLimit = 0;
                    break;
                case 4:
                    bookLimit = 8;
                    break;
                default:
                    bookLimit = -1;
            }
            int order = cursor.getInt(cursor.getColumnIndex("channel_order"));
            String seriesIdStr = cursor.getString(cursor.getColumnIndex("channel_series_id"));
            String secondName = cursor.getString(cursor.getColumnIndex("channel_second_name"));
            int location = cursor.getInt(cursor.getColumnIndex("channel_location"));
            int showInClient = cursor.getInt(cursor.getColumnIndex("channel_show_in_client"));
            int showType = cursor.getInt(cursor.getColumnIndex("channel_show_type"));
            String identifier = cursor.getString(cursor.getColumnIndex("channel_identifier"));
            int pageLineCount = cursor.getInt(cursor.getColumnIndex("channel_page_line_count"));
            int topSplitPhone = cursor.getInt(cursor.getColumnIndex("channel_top_split_phone"));
            int topSplitPad = cursor.getInt(cursor.getColumnIndex("channel_top_split_pad"));
            int topSplitPadLand = cursor.getInt(cursor.getColumnIndex("channel_top_split_pad_land"));
            int insideSplitPhone = cursor.getInt(cursor.getColumnIndex("channel_inside_split_phone"));
            int insideSplitPad = cursor.getInt(cursor.getColumnIndex("channel_inside_split_pad"));
            int insideSplitPadLand = cursor.getInt(cursor.getColumnIndex("channel_inside_split_pad_land"));
            int viewCount = cursor.getInt(cursor.getColumnIndex("view_count"));
            int viewCountStatus = cursor.getInt(cursor.getColumnIndex("view_count_status"));
            int showStyle = cursor.getInt(cursor.getColumnIndex("channel_show_style"));
            int inPage = cursor.getInt(cursor.getColumnIndex("in_page"));
            int topSplit = cursor.getInt(cursor.getColumnIndex("top_split"));
            int modelPC = cursor.getInt(cursor.getColumnIndex("model_pc"));
            int modelPhone = cursor.getInt(cursor.getColumnIndex("model_phone"));
            int colorPhone = cursor.getInt(cursor.getColumnIndex("color_phone"));
            String logoPhone = cursor.getString(cursor.getColumnIndex("logo_phone"));
            int picturePosition = cursor.getInt(cursor.getColumnIndex("picture_position"));

            // A non-16 channel with an empty series id string is dropped from the result entirely.
            if (!TextUtils.isEmpty(seriesIdStr) || type == 16) {
                List<Series> seriesList = null;
                List<Category> categoryList = null;
                ArrayList<String> seriesChannelCovers = null;
                if (type == 16) {
                    categoryList = getCategories(dbmBookshelf, id);
                } else {
                    seriesList = getSeriesList(dbmBookshelf, dbmViewer, seriesIdStr, addSeriesBookCheck, authorizedSeriesBookList, isAllAuthorized, bookLimit);
                    //频道封面
                    seriesChannelCovers = getChannelCovers(dbmBookshelf, id);
                }
                // Each channel gets non-null series, category and cover lists, whichever branch
                // above ran.
                if (seriesChannelCovers == null) {
                    seriesChannelCovers = new ArrayList<>();
                }
                if (seriesList == null) {
                    seriesList = new ArrayList<>();
                }
                if (categoryList == null) {
                    categoryList = new ArrayList<>();
                }
                ArrayList<MicroLibGroup> microLibGroups = new ArrayList<>();
                ArrayList<MicroLibComponent> microLibComponents = new ArrayList<>();

                Channel channel = new Channel(id, companyId, companyIdentifier, appIdentifier, type, name, showType, showInClient, order, seriesIdStr, identifier, pageLineCount, topSplitPhone, topSplitPad, topSplitPadLand, insideSplitPhone, insideSplitPad, insideSplitPadLand, secondName, viewCount, viewCountStatus, showStyle, seriesList, categoryList, inPage, topSplit, modelPC, modelPhone, colorPhone, logoPhone, microLibGroups, microLibComponents, appId, location, seriesChannelCovers, null, picturePosition);
                channelList.add(channel);
            }
        }

        // Runs after the cursor loop so that each book in a type 20 or 21 channel gets one
        // PageColumnDAO lookup by channel id and book id.
        for (Channel channel : channelList) {
            if (channel.type == 21 || channel.type == 20) {
                if (channel.seriesList != null) {
                    //设置频道下每本图书的栏目信息
                    for (Series series : channel.seriesList) {
                        if (series.bookList != null) {
                            for (Book book : series.bookList) {
                                PageColumn pageColumn = PageColumnDAO.getInstance().getByChannelIdBookId(dbmBookshelf, channel.id, book.id);
                                book.columnCount = pageColumn.columnCount;
                                book.columnIsOver = pageColumn.columnIsOver;
                            }
                        }
                    }
                }
            }
        }

        return channelList;
    }

    /**
     * Builds an OR clause over the ids in seriesIdStr. The query returns rows in table order, so
     * the list is reordered to follow the id string. An empty string gives an empty list without a
     * query.
     */
    private List<Series> getSeriesList(BookshelfDBMP dbmBookshelf, ViewerDBMP dbmViewer, String seriesIdStr, boolean addSeriesBookCheck, ArrayList<String> authorizedSeriesBookList, boolean isAllAuthorized, int bookLimit) throws NullException {
        List<Series> seriesList = new ArrayList<>();
        if (!TextUtils.isEmpty(seriesIdStr)) {
            String whereClause = DatabaseWorker.constructIdWithOrSql(seriesIdStr, "series_id").toString();
            Cursor cursor = dbmBookshelf.query("series", null, whereClause, null, null, null, null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    Series series = createMySeries(dbmBookshelf, dbmViewer, cursor, addSeriesBookCheck, isAllAuthorized, authorizedSeriesBookList, false, bookLimit);
                    seriesList.add(series);
                }
                //排序
                seriesList = sortChannelSeries(seriesList, seriesIdStr);
            }
            dbmBookshelf.closeCursor(cursor);
        }
        return seriesList;
    }

    /**
     * The loop keeps the last matching row, so the series id is expected to be unique; null is
     * returned when no row matches. The book index map is built from the finished series.
     */
    public Series getSeriesById(BookshelfDBMP dbmBookshelf, ViewerDBMP dbmViewer, int seriesId, boolean addSeriesBookCheck, boolean authorized, ArrayList<String> authorizedSeriesBookList, boolean getDownloadInfo, int bookLimit) throws NullException {
        Series series = null;
        Cursor cursor = dbmBookshelf.query(
                "series", null,
                "series_id =?",
                new String[]{String.valueOf(seriesId)}, null, null, null
        );

        if (null != cursor) {
            while (cursor.moveToNext()) {
                (series = createMySeries(dbmBookshelf, dbmViewer, cursor, addSeriesBookCheck, authorized, authorizedSeriesBookList, getDownloadInfo, bookLimit)).bookIdIndexMap = BookshelfDAO.getInstance().getMySeriesBookListIndex(series);
            }
        }

        dbmBookshelf.closeCursor(cursor);
        return series;
    }

    /**
     * Builds a series from the current cursor row. If addSeriesBookCheck is set and the series is
     * not already authorized, authorization is taken from its period goods. The resulting flag is
     * handed down to every book. addCount and readPercent start at 0, and bookIdList is filled
     * only when the stored id string is non-empty.
     */
    Series createMySeries(BookshelfDBMP dbmBookshelf, ViewerDBMP dbmViewer, Cursor cursor, boolean addSeriesBookCheck, boolean seriesAuthorized, ArrayList<String> authorizedSeriesBookList, boolean getDownloadInfo, int bookLimit) throws NullException {

        int id = cursor.getInt(cursor.getColumnIndex("series_id"));
        int seriesAppId = cursor.getInt(cursor.getColumnIndex("series_app_id"));
        String identifier = cursor.getString(cursor.getColumnIndex("series_identifier"));
        int companyId = cursor.getInt(cursor.getColumnIndex("series_company_id"));
        String companyIdentifier = cursor.getString(cursor.getColumnIndex("series_company_identifier"));
        String name = cursor.getString(cursor.getColumnIndex("series_name"));
        String shortName = cursor.getString(cursor.getColumnIndex("series_short_name"));
        int type = cursor.getInt(cursor.getColumnIndex("series_type"));
        String cover = cursor.getString(cursor.getColumnIndex("series_cover"));
        String bookIdStr = cursor.getString(cursor.getColumnIndex("series_book_id"));
        int sellStatus = cursor.getInt(cursor.getColumnIndex("series_sell_status"));
        double curPrice = cursor.getDouble(cursor.getColumnIndex("series_current_price"));
        double oriPrice = cursor.getDouble(cursor.getColumnIndex("series_original_price"));

        String url = cursor.getString(cursor.getColumnIndex("series_url"));
        String channelCover = cursor.getString(cursor.getColumnIndex("series_channel_cover"));
        String thumb = cursor.getString(cursor.getColumnIndex("series_thumb"));
        long updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
        String intro = cursor.getString(cursor.getColumnIndex("series_intro"));

        int seriesPageId = cursor.getInt(cursor.getColumnIndex("series_page_id"));
        int secondaryStatus = cursor.getInt(cursor.getColumnIndex("secondary_status"));

        //商品列表
        ArrayList<PeriodGoods> periodGoodsList = PayDAO.getInstance().getPeriodGoodsListByItem(dbmBookshelf, id, 2);

        //作者赋权相关
        if (addSeriesBookCheck && !seriesAuthorized) {
            Pair<Boolean, Set<String>> periodAuthorized = PayUtil.getGoodsPeriodAuthorizedByPeriodGoodsList(periodGoodsList);
            seriesAuthorized = periodAuthorized.first;
        }

        boolean isUrlSeries = ItemTypeHelper.isUrlSeriesType(type);
        // Exactly one of these two lists is filled: getMyBookList returns empty for a url series,
        // and getWebUrlList returns empty for any other type.
        ArrayList<Book> bookList = getMyBookList(dbmBookshelf, dbmViewer, bookIdStr, addSeriesBookCheck, seriesAuthorized, authorizedSeriesBookList, getDownloadInfo, bookLimit, isUrlSeries);
        ArrayList<WebUrlEntity> webUrlEntities = getWebUrlList(dbmBookshelf, isUrlSeries, id, seriesAppId);

        //默认商品
        PeriodGoods defPG = PayUtil.findDefaultPeriodGoods(periodGoodsList);

        int addCount = 0;
        int readPercent = 0;

        Series series = new Series(id, identifier, companyId, companyIdentifier, name, type, cover, thumb, sellStatus, curPrice, oriPrice, url, channelCover, bookIdStr, bookList, addCount, null, readPercent, 0, updateTime, intro, seriesPageId, webUrlEntities, periodGoodsList, seriesAuthorized, shortName, seriesAppId, secondaryStatus);
        series.defPG = defPG;
        if (!TextUtils.isEmpty(bookIdStr))
            series.bookIdList = PayDAO.getInstance().getBookIdList(bookIdStr);

        return series;
    }

    /**
     * For a url series, joins the relation table to web_url on web url id, service id and service
     * type, restricted to this series and app id and ordered by the relation's web_order. The two
     * ids are ints concatenated into the SQL. It is a left join, so a relation row with no web_url
     * match still produces an entry. Other types return an empty list.
     */
    private ArrayList<WebUrlEntity> getWebUrlList(BookshelfDBMP dbmBookshelf, boolean isUrlSeries, int id, int appId) {
        ArrayList<WebUrlEntity> webUrlList = new ArrayList<>();
        if (isUrlSeries) {
            String sql = "SELECT rel.web_order,web.* " +
                    "   FROM rel_web_url_series AS rel " +
                    "       LEFT JOIN web_url AS web ON rel.web_url_id = web.id AND rel.service_id = web.service_id AND rel.service_type = web.service_type" +
                    "   WHERE rel.series_id=" + id + " AND app_id=" + appId +
                    "       ORDER BY rel.web_order";
            Cursor cursor = dbmBookshelf.rawQuery(sql, null);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    WebUrlEntity webUrlEntity = createWebUrl(dbmBookshelf, cursor);
                    webUrlList.add(webUrlEntity);
                }
            }
            dbmBookshelf.closeCursor(cursor);
        }
        return webUrlList;
    }

    /**
     * Maps one joined row to a WebUrlEntity. The praise flag costs one extra news_praise query per
     * row.
     */
    private WebUrlEntity createWebUrl(BookshelfDBMP dbmBookshelf, Cursor cursor) {
        int order = cursor.getInt(cursor.getColumnIndex("web_order"));
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        int seriesId = cursor.getInt(cursor.getColumnIndex("series_id"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String summary = cursor.getString(cursor.getColumnIndex("summary"));
        int serviceType = cursor.getInt(cursor.getColumnIndex("service_type"));
        int serviceId = cursor.getInt(cursor.getColumnIndex("service_id"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        int itemType = cursor.getInt(cursor.getColumnIndex("item_type"));
        int extend = cursor.getInt(cursor.getColumnIndex("extend"));
        int praiseCount = cursor.getInt(cursor.getColumnIndex("up_count"));
        String applink = cursor.getString(cursor.getColumnIndex("url"));
        String from = cursor.getString(cursor.getColumnIndex("web_from"));
        String imgUrl = cursor.getString(cursor.getColumnIndex("image_url"));
        boolean isPraised = newsIsPraised(dbmBookshelf, serviceId, serviceType);
        long startTime = cursor.getLong(cursor.getColumnIndex("start_time"));
        long endTime = cursor.getLong(cursor.getColumnIndex("end_time"));
        String startTimeStr = cursor.getString(cursor.getColumnIndex("start_time_str"));
        String endTimeStr = cursor.getString(cursor.getColumnIndex("end_time_str"));
        int showTitle = cursor.getInt(cursor.getColumnIndex("show_title"));
        int showPraise = cursor.getInt(cursor.getColumnIndex("show_praise"));
        int showComment = cursor.getInt(cursor.getColumnIndex("show_comment"));
        int showShare = cursor.getInt(cursor.getColumnIndex("show_share"));
        int imagePosition = cursor.getInt(cursor.getColumnIndex("image_position"));
        int commentCount = cursor.getInt(cursor.getColumnIndex("comment_count"));
        int shareCount = cursor.getInt(cursor.getColumnIndex("share_count"));

        String journalImgUrl = cursor.getString(cursor.getColumnIndex("journal_img_url"));
        long createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
        int bookId = cursor.getInt(cursor.getColumnIndex("book_id"));
        String bgmUrl = cursor.getString(cursor.getColumnIndex("bgm_url"));
        String bgmName = cursor.getString(cursor.getColumnIndex("bgm_name"));
        String bgmTime = cursor.getString(cursor.getColumnIndex("bgm_time"));
        int showRead = cursor.getInt(cursor.getColumnIndex("show_read"));
        int showTime = cursor.getInt(cursor.getColumnIndex("show_time"));
        int showOrigin = cursor.getInt(cursor.getColumnIndex("show_source"));
        int readCount = cursor.getInt(cursor.getColumnIndex("read_count"));

        return new WebUrlEntity(id, seriesId, title, summary, order, serviceType, serviceId, type, itemType, extend, applink, imgUrl, isPraised, from,
                praiseCount, startTime, startTimeStr, endTime, endTimeStr, showTitle, showPraise, showComment, showShare, imagePosition, commentCount, shareCount,
                journalImgUrl, createTime, bookId, bgmUrl, bgmName, bgmTime, showRead, showTime, showOrigin, readCount);
    }

    /**
     * False when nobody is logged in. Otherwise true when news_praise holds at least one row for
     * this service id, type and member.
     */
    public boolean newsIsPraised(BookshelfDBMP dbmBookshelf, int serviceId, int serviceType) {
        //news_praise表中存在当前用户的记录即为已点赞
        boolean isPraise = false;
        Member member = VVPApplication.instance.member;
        if (member != null) {
            String whereClause = "service_id =? AND service_type =? AND user_id =?";
            String[] selectArgs = new String[]{String.valueOf(serviceId), String.valueOf(serviceType), String.valueOf(VVPApplication.instance.member.id)};
            Cursor cursor = dbmBookshelf.query("news_praise", null, whereClause, selectArgs, null, null, null);
            if (null != cursor) {
                isPraise = cursor.getCount() == 0 ? false : true;
            }
            dbmBookshelf.closeCursor(cursor);
        }
        return isPraise;
    }

    /**
     * Does nothing without a logged-in member. Delete-then-insert leaves one praise row per
     * service and member. up_count is raised only where it is lower: stored 10 and upCount 12
     * becomes 12, while stored 15 stays 15.
     */
    public void addNewsPraise(BookshelfDBMP dbmBookshelf, int serviceId, int serviceType, int upCount) {
        if (VVPApplication.instance.member != null) {
            String[] params = new String[]{String.valueOf(serviceId), String.valueOf(serviceType), String.valueOf(VVPApplication.instance.member.id)};
            String whereClause = "service_id =? AND service_type =? AND user_id =?";
            dbmBookshelf.delete("news_praise", whereClause, params);
            ContentValues cv = new ContentValues();
            cv.put("service_id", String.valueOf(serviceId));
            cv.put("service_type", String.valueOf(serviceType));
            cv.put("user_id", String.valueOf(VVPApplication.instance.member.id));
            dbmBookshelf.insert("news_praise", "service_id", cv);
            cv.clear();
            cv.put("up_count", upCount);
            whereClause = "service_id =? AND service_type =? AND up_count <?";
            params = new String[]{String.valueOf(serviceId), String.valueOf(serviceType), String.valueOf(upCount)};
            dbmBookshelf.update("web_url", cv, whereClause, params);
        }
    }

    /**
     * Raises share_count to shareCount only on rows where it is lower, so a stale smaller count
     * never lowers it. Unlike praise, no member is required.
     */
    public void addNewsShare(BookshelfDBMP dbmBookshelf, int serviceId, int serviceType, int shareCount) {
        String[] params = new String[]{String.valueOf(serviceId), String.valueOf(serviceType), String.valueOf(shareCount)};
        String whereClause = "service_id =? AND service_type =? AND share_count <?";
        ContentValues cv = new ContentValues();
        cv.put("share_count", shareCount);
        dbmBookshelf.update("web_url", cv, whereClause, params);
    }

    //获取系列书籍id字符串中对应的图书
    private ArrayList<Book> getMyBookList(BookshelfDBMP dbmBookshelf, ViewerDBMP dbmViewer, String seriesBookIds, boolean addSeriesBookCheck, boolean seriesAuthorized, ArrayList<String> authorizedSeriesBookList, boolean getDownloadInfo, int bookLimit, boolean isUrlSeries) throws NullException {
        ArrayList<Book> bookList = new ArrayList<>();

        if (!isUrlSeries && !TextUtils.isEmpty(seriesBookIds)) {
            String whereClause = DatabaseWorker.constructIdWithOrSql(seriesBookIds, "book_id").toString();
            Cursor cursor = dbmBookshelf.query(
                    "book", null,
                    whereClause,
                    null, null, null, null);
            if (null != cursor) {
                if (bookLimit != 0) {
                    while (cursor.moveToNext()) {
                        //创建book对象，包含最后阅读记录
                        Book book = createMyBook(dbmBookshelf, dbmViewer, cursor, addSeriesBookCheck, seriesAuthorized, authorizedSeriesBookList, getDownloadInfo, true);
                        bookList.add(book);
                    }
                }
                //重新排序
                bookList = sortSeriesBooks(bookList, seriesBookIds, bookLimit);
                // sortSeriesBooks returns its input unchanged when it has at most one book or the
                // id string is empty, and the trim below then still applies the limit.
                checkBookLimitSecondTime(bookLimit, bookList);
            }
            //关闭游标
            dbmBookshelf.closeCursor(cursor);
        }
        return bookList;
    }

    /**
     * -1 means no limit. Otherwise books are removed from the end until the list fits: 10 books
     * with limit 8 removes the last 2.
     */
    private void checkBookLimitSecondTime(int bookLimit, ArrayList<Book> bookList) {
        if (bookLimit != -1) {
            int bookListSize = bookList.size();
            if (bookListSize > 0) {
                if (bookListSize > bookLimit) {
                    int delCount = bookListSize - bookLimit;
                    for (int i = 0; i < delCount; i++) {
                        bookList.remove(bookList.size() - 1);
                    }
                }
            }
        }
    }

    /**
     * Builds a book from the current row. Optional parts are loaded only on request: the read
     * record when needReadRecord is set, and download state when getDownloadInfo is set. It then
     * adds type 1 period goods, authorization (combining the series flag and the authorized list),
     * lessons, the default goods, micro-lib and expand data, and the intro text from
     * BookDetailDAO.
     */
    Book createMyBook(BookshelfDBMP dbmBookshelf, ViewerDBMP dbmViewer, Cursor cursor, boolean addSeriesBookCheck, boolean seriesAuthorized, ArrayList<String> authorizedSeriesBookList, boolean getDownloadInfo, boolean needReadRecord) throws NullException {
        int id = cursor.getInt(cursor.getColumnIndex("book_id"));
        String identifier = cursor.getString(cursor.getColumnIndex("book_identifier"));
        int companyId = cursor.getInt(cursor.getColumnIndex("book_company_id"));
        String companyIdentifier = cursor.getString(cursor.getColumnIndex("book_company_identifier"));
        int page = cursor.getInt(cursor.getColumnIndex("book_page"));
        String name = cursor.getString(cursor.getColumnIndex("book_name"));
        String shortName = cursor.getString(cursor.getColumnIndex("book_short_name"));
        int chargeType = cursor.getInt(cursor.getColumnIndex("book_charge"));
        double curPrice = cursor.getDouble(cursor.getColumnIndex("book_current_price"));
        double oriPrice = cursor.getDouble(cursor.getColumnIndex("book_original_price"));
        String cover = cursor.getString(cursor.getColumnIndex("book_cover"));
        String author = cursor.getString(cursor.getColumnIndex("book_author"));
        String copyRight = cursor.getString(cursor.getColumnIndex("book_copyright"));
        String intro = cursor.getString(cursor.getColumnIndex("book_intro"));
        long updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
        long discountStart = cursor.getLong(cursor.getColumnIndex("discount_start"));
        long discountEnd = cursor.getLong(cursor.getColumnIndex("discount_end"));
        double discountPrice = cursor.getDouble(cursor.getColumnIndex("discount_price"));
        int trialPage = cursor.getInt(cursor.getColumnIndex("book_trial_page"));
        int bookType = cursor.getInt(cursor.getColumnIndex("book_type"));
        int bookViewType = cursor.getInt(cursor.getColumnIndex("book_view_type"));
        String simpleIntro = cursor.getString(cursor.getColumnIndex("book_simple_intro"));
        int showDetail = cursor.getInt(cursor.getColumnIndex("book_show_detail"));
        int baseSalesNum = cursor.getInt(cursor.getColumnIndex("book_base_sale_num"));
        int salesNum = cursor.getInt(cursor.getColumnIndex("book_sale_num"));

        long listLastUpdatetime = cursor.getLong(cursor.getColumnIndex("list_last_update_time"));

        // Defaults used when no read record is requested: page 1 and progress 1.0.
        int pdfLastPageNo = 1;
        float readProgress = 1.0f;
        if (needReadRecord) {
            //获取最后一次的阅读记录
            Object[] lastPageNoAndReadProgress = getLastPageNo(dbmBookshelf, dbmViewer, id, bookType);
            // The casts rely on getLastPageNo putting an Integer first and a Float second; the PDF
            // branch puts an autoboxed int and 0.0f.
            pdfLastPageNo = (Integer) lastPageNoAndReadProgress[0];
            readProgress = (Float) lastPageNoAndReadProgress[1];
        }

        int dStatus = 0;
        int dProgress = 0;
        if (getDownloadInfo) {
            //获取下载信息
            BookDownloadInfo downloadInfo = ViewerWorker.getInstance().getBookDownloadInfo(dbmViewer, id);
            dStatus = downloadInfo.dStatus;
            dProgress = downloadInfo.dProgress;
        }

        //商品列表
        ArrayList<PeriodGoods> periodGoodsList = PayDAO.getInstance().getPeriodGoodsListByItem(dbmBookshelf, id, 1);

        //作者赋权相关
        Pair<Boolean, Set<String>> seriesAuthResult = PayUtil.getBookPeriodAuthorizedWithSeriesAuthorizedCheck(id, seriesAuthorized, authorizedSeriesBookList, periodGoodsList);
        boolean isAuthorized = seriesAuthResult.first;

        //课时列表
        List<Lesson> lessonList = getSpecialColumnLessonList(dbmViewer, id, bookType);

        int isContinue = 0;

        //默认商品
        PeriodGoods defPG = PayUtil.findDefaultPeriodGoods(periodGoodsList);

        Book book = new Book(id, identifier, companyId, companyIdentifier, name,
                author, copyRight, chargeType, cover, curPrice, oriPrice,
                intro, page, pdfLastPageNo, dStatus, dProgress, updateTime,
                discountStart, discountEnd, discountPrice, trialPage, bookType, readProgress,
                bookViewType, periodGoodsList, isAuthorized, shortName, simpleIntro,
                lessonList, isContinue, showDetail, 0, baseSalesNum, salesNum, listLastUpdatetime);
        book.authorizedLessons = seriesAuthResult.second;
        book.defPG = defPG;

        book.microLibBookExtend = MicroLibBookExtendDAO.getInstance().query(id);
        book.bookExpand = BookExpandDAO.getInstance().query(dbmViewer, id);

        String[] introAndIntro2 = BookDetailDAO.getInstance().getIntro(dbmBookshelf, id);

        // The row's own intro wins when non-empty; otherwise the first BookDetailDAO string is
        // used. intro2 is always taken from the second string.
        if (TextUtils.isEmpty(book.intro)) {
            book.intro = introAndIntro2[0];
        }

        book.intro2 = introAndIntro2[1];

        return book;
    }


    /**
     * Loads the lesson list for the book id and type, passing false as the final flag to
     * LessonDAO.
     */
    private List<Lesson> getSpecialColumnLessonList(ViewerDBMP dbmViewer, int bookId, int type) {
        List<Lesson> lessonListSC = LessonDAO.getLessonInfoListByCourseId(dbmViewer, bookId, type, false);
        return lessonListSC;
    }

    //返回一个数组分别存储阅读页数和阅读百分比
    public Object[] getLastPageNo(BookshelfDBMP dbmBookshelf, ViewerDBMP dbmViewer, int id, int type) {
        Object[] result = new Object[2];
        if (VVPApplication.instance.member != null && ItemTypeHelper.isEPub(type)) {
            //电子书的最后阅读页和阅读百分比
            result = ViewerDAO.getInstance().getEpubReadRecordByBookId(dbmViewer, id, VVPApplication.instance.member.id);
        } else if (VVPApplication.instance.member != null && (ItemTypeHelper.isMedia(type) || ItemTypeHelper.isSpecialColumn(type) || ItemTypeHelper.isCourse(type))) {
            //单个媒体，专栏，课程的最后阅读页和阅读百分比
            result = ViewerDAO.getInstance().getLessonLastReadRecord(dbmViewer, id, VVPApplication.instance.member.id);
        } else {
            //PDF的最后阅读页和阅读百分比
            result[0] = getPdfLastPageNo(dbmBookshelf, id);
            result[1] = 0.0f;
        }
        return result;
    }


    /**
     * 0 when nobody is logged in or no record exists; if several rows match, the last one wins.
     */
    private int getPdfLastPageNo(BookshelfDBMP dbmBookshelf, int id) {
        int pageNo = 0;
        if (VVPApplication.instance.member != null) {
            String whereClause = "book_id =? AND member_id =?";
            String[] selectArgs = new String[]{String.valueOf(id), String.valueOf(VVPApplication.instance.member.id)};
            Cursor cursor = dbmBookshelf.query(
                    "read_record",
                    new String[]{"last_page_no"},
                    whereClause,
                    selectArgs,
                    null, null, null
            );
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    pageNo = cursor.getInt(cursor.getColumnIndex("last_page_no"));
                }
            }
            dbmBookshelf.closeCursor(cursor);
        }
        return pageNo;
    }

    /**
     * Reorders series to follow the comma-separated id string, moving each match from the input
     * into the result. For example, loaded [4,7,9] with "9,4,7" gives [9,4,7]. Non-numeric tokens
     * are skipped, and series missing from the string are dropped. A list of at most one item, or
     * an empty string, is returned as is.
     */
    private List<Series> sortChannelSeries(List<Series> seriesList, String seriesIdStr) {
        if (seriesList.isEmpty() || seriesList.size() <= 1 || TextUtils.isEmpty(seriesIdStr)) {
            return seriesList;
        }

        List<Series> result = new ArrayList<>();
        String[] seriesIdSplit = seriesIdStr.split(",");
        for (String sIdStr : seriesIdSplit) {
            try {
                if (!TextUtils.isEmpty(sIdStr)) {
                    int seriesId = Integer.parseInt(sIdStr);
                    for (Series series : seriesList) {
                        if (series.id == seriesId) {
                            // Removing inside the for-each is followed at once by break, so the
                            // iterator is not advanced again after the change.
                            seriesList.remove(series);
                            result.add(series);
                            break;
                        }
                    }
                }
            } catch (NumberFormatException ignored) {
            }
        }

        return result;
    }

    /**
     * Like sortChannelSeries but for books, and it stops once the number placed reaches bookLimit
     * unless the limit is -1. For example, ids "5,2,8" with limit 2 gives [5,2]. Books whose id is
     * not in the string are left out.
     */
    private ArrayList<Book> sortSeriesBooks(ArrayList<Book> bookList, String seriesBookIds, int bookLimit) {
        if (bookList.isEmpty() || bookList.size() <= 1 || TextUtils.isEmpty(seriesBookIds)) {
            return bookList;
        }

        ArrayList<Book> books = new ArrayList<>();
        String[] bookIdSplit = seriesBookIds.split(",");
        int addCount = 0;
        for (String bIdStr : bookIdSplit) {
            int bookId = Integer.parseInt(bIdStr);
            for (Book book : bookList) {
                if (book.id == bookId) {
                    bookList.remove(book);
                    books.add(book);
                    addCount++;
                    break;
                }
            }
            if (bookLimit != -1 && addCount >= bookLimit) {
                break;
            }
        }
        return books;
    }

    /**
     * Returns the stored book_type of the first matching row, or -1 when the book is not stored.
     */
    public int getBookType(BookshelfDBMP dbmBookshelf, int bookId) {
        Cursor cursor = dbmBookshelf.query(
                "book",
                new String[]{"book_type"},
                "book_id =?",
                new String[]{String.valueOf(bookId)},
                null, null, null
        );
        int bookType = -1;
        if (null != cursor && cursor.moveToNext()) {
            bookType = cursor.getInt(cursor.getColumnIndex("book_type"));
        }
        dbmBookshelf.closeCursor(cursor);
        return bookType;
    }

    /**
     * Null when no row matches; otherwise the book built from the last matching row with the given
     * options.
     */
    public Book getMyBookById(BookshelfDBMP dbmBookshelf, ViewerDBMP dbmViewer, int bookId, boolean addSeriesBookCheck, boolean seriesAuthorized, ArrayList<String> authorizedSeriesBookList, boolean getDownloadInfo, boolean needReadRecord) throws NullException {
        Book book = null;
        Cursor cursor = dbmBookshelf.query("book", null, "book_id =?", new String[]{String.valueOf(bookId)}, null, null, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                book = createMyBook(dbmBookshelf, dbmViewer, cursor, addSeriesBookCheck, seriesAuthorized, authorizedSeriesBookList, getDownloadInfo, needReadRecord);
            }
        }
        dbmBookshelf.closeCursor(cursor);
        return book;
    }

    /**
     * Skips the series authorization check, download info and read record, so it is the lightest
     * book load here.
     */
    public Book getBookWithoutDownloadInfo(BookshelfDBMP dbmBookshelf, ViewerDBMP dbmViewer, int bookId) throws NullException {
        return getMyBookById(dbmBookshelf, dbmViewer, bookId, false, false, null, false, false);
    }

    /**
     * The full load for the viewer: authorization against the member's authorized series books,
     * download state and read record.
     */
    public Book getMyBookForViewer(BookshelfDBMP dbmBookshelf, ViewerDBMP dbmViewer, int bookId) throws NullException {
        return getMyBookById(dbmBookshelf, dbmViewer, bookId, true, false, PayDAO.getInstance().getAuthorizedSeriesBookIdList(dbmBookshelf), true, true);
    }

    /**
     * Replaces a channel's categories and each category's children. A null or empty list returns
     * before the delete, so the stored categories stay as they were.
     */
    public void putCategoryList(BookshelfDBMP dbmBookshelf, List<Category> categoryList, int channelId) {
        String condition;
        if (categoryList != null && !categoryList.isEmpty()) {
            condition = "category_channel_id =?";
            String[] selectionArgs = new String[]{String.valueOf(channelId)};
            dbmBookshelf.delete("category_new", condition, selectionArgs);
            ContentValues cv = new ContentValues();
            int size = categoryList.size();
            for (int i = 0; i < size; i++) {
                Category category = categoryList.get(i);
                cv.clear();
                cv.put("category_id", category.id);
                cv.put("category_app_id", category.appId);
                cv.put("category_app_identifier", category.appIdentifier);
                cv.put("category_company_id", category.companyId);
                cv.put("category_company_identifier", category.companyIdentifier);
                cv.put("category_channel_id", channelId);
                cv.put("category_name", category.name);
                cv.put("category_book_count", category.count);
                cv.put("category_order", category.order);
                cv.put("category_open_book_count", category.openCount);
                cv.put("category_cover_url", category.cover);
                dbmBookshelf.insert("category_new", "category_id", cv);
                // Child rows are replaced per category and channel; a category whose child list is
                // empty keeps its old children, because putCategoryChildrenList then deletes
                // nothing.
                BookStoreAndSetDAO.getInstance().putCategoryChildrenList(dbmBookshelf, category.childList, category.id, channelId);
            }
        }
    }

    /**
     * Deletes the children stored under this parent and channel and inserts the new list in order;
     * an empty list changes nothing.
     */
    public void putCategoryChildrenList(BookshelfDBMP dbmBookshelf, ArrayList<CategoryChild> childList, int parentId, int channelId) {
        if (!childList.isEmpty()) {
            String condition = "category_parent_id =? AND category_channel_id =?";
            String[] selectionArgs = new String[]{String.valueOf(parentId), String.valueOf(channelId)};
            dbmBookshelf.delete("category_child_new", condition, selectionArgs);
            ContentValues cv = new ContentValues();
            for (int i = 0; i < childList.size(); i++) {
                CategoryChild categoryChild = childList.get(i);
                cv.clear();
                cv.put("category_child_id", categoryChild.id);
                cv.put("category_child_app_id", categoryChild.appId);
                cv.put("category_child_app_identifier", categoryChild.appIdentifier);
                cv.put("category_child_company_id", categoryChild.companyId);
                cv.put("category_child_company_identifier", categoryChild.companyIdentifier);
                cv.put("category_name", categoryChild.name);
                cv.put("category_book_count", categoryChild.count);
                cv.put("category_order", categoryChild.order);
                cv.put("category_open_book_count", categoryChild.openCount);
                cv.put("category_parent_id", parentId);
                cv.put("category_channel_id", channelId);
                dbmBookshelf.insert("category_child_new", "category_child_id", cv);
            }
        }
    }

    /**
     * Returns the channel's categories in category_order, each with its children. -1 gives an
     * empty list without a query. A category whose book count is 0 and that has no children is
     * left out.
     */
    public List<Category> getCategories(BookshelfDBMP dbmBookshelf, int channelId) {
        List<Category> categories = new ArrayList<>();
        if (channelId == -1) {
            return categories;
        }
        Cursor cursor = dbmBookshelf.query(
                "category_new", null,
                "category_channel_id =?",
                new String[]{String.valueOf(channelId)}, null, null, "category_order"
        );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("category_id"));
                String appIdentifier = cursor.getString(cursor.getColumnIndex("category_app_identifier"));
                int companyId = cursor.getInt(cursor.getColumnIndex("category_company_id"));
                int appId = cursor.getInt(cursor.getColumnIndex("category_app_id"));
                String companyIdentifier = cursor.getString(cursor.getColumnIndex("category_company_identifier"));
                int count = cursor.getInt(cursor.getColumnIndex("category_book_count"));
                String name = cursor.getString(cursor.getColumnIndex("category_name"));
                int order = cursor.getInt(cursor.getColumnIndex("category_order"));
                int openBookCount = cursor.getInt(cursor.getColumnIndex("category_open_book_count"));
                String cover = cursor.getString(cursor.getColumnIndex("category_cover_url"));

                ArrayList<CategoryChild> childList = getCategoryChildren(dbmBookshelf, id, channelId);
                if (count != 0 || !childList.isEmpty()) {
                    Category category = new Category(id, appId, appIdentifier, companyId, companyIdentifier, name, count, childList, order, openBookCount, cover, channelId);
                    categories.add(category);
                }
            }
        }

        dbmBookshelf.closeCursor(cursor);

        return categories;
    }

    /**
     * Returns the children stored under one parent and channel, sorted by category_order; a null
     * cursor gives an empty list.
     */
    private ArrayList<CategoryChild> getCategoryChildren(BookshelfDBMP dbmBookshelf, int id, int channelId) {
        ArrayList<CategoryChild> children = new ArrayList<>();
        Cursor cursor = dbmBookshelf.query(
                "category_child_new", null,
                "category_parent_id =? AND category_channel_id =?",
                new String[]{String.valueOf(id), String.valueOf(channelId)}, null, null, "category_order"
        );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int categoryChildId = cursor.getInt(cursor.getColumnIndex("category_child_id"));
                int categoryChildAppId = cursor.getInt(cursor.getColumnIndex("category_child_app_id"));
                int categoryChildCompanyId = cursor.getInt(cursor.getColumnIndex("category_child_company_id"));
                String categoryChildCompanyIdentifier = cursor.getString(cursor.getColumnIndex("category_child_company_identifier"));
                String categoryChildAppIdentifier = cursor.getString(cursor.getColumnIndex("category_child_app_identifier"));
                int order = cursor.getInt(cursor.getColumnIndex("category_order"));
                String name = cursor.getString(cursor.getColumnIndex("category_name"));
                int count = cursor.getInt(cursor.getColumnIndex("category_book_count"));
                int openCount = cursor.getInt(cursor.getColumnIndex("category_open_book_count"));

                CategoryChild child = new CategoryChild(categoryChildId, categoryChildAppId, categoryChildAppIdentifier, categoryChildCompanyId, categoryChildCompanyIdentifier, id, name, count, order, openCount,channelId);
                children.add(child);
            }
        }

        dbmBookshelf.closeCursor(cursor);

        return children;
    }

    /**
     * type 1 updates the child table and type 2 the parent table; any other type writes nothing.
     * The child update matches category_child_id in every channel.
     */
    public void updateCategoryCount(BookshelfDBMP dbmBookshelf, int categoryId, int count, int type) {
        ContentValues cv = new ContentValues();
        if (type == 1) {
            cv.put("category_open_book_count", count);
            dbmBookshelf.update(
                    "category_child_new", cv,
                    "category_child_id =?",
                    new String[]{String.valueOf(categoryId)}
            );
        } else if (type == 2) {
            cv.put("category_open_book_count", count);
            dbmBookshelf.update(
                    "category_new", cv,
                    "category_id =?",
                    new String[]{String.valueOf(categoryId)}
            );
        }
    }

    /**
     * Clears the whole search table and inserts the keywords in list order, with no transaction,
     * so the table holds exactly the last list given.
     */
    public void putKeywordList(BookshelfDBMP dbmBookshelf, ArrayList<String> keywordList) {
        ContentValues cv = new ContentValues();
        dbmBookshelf.delete("search", " 1=1 ", null);
        for (int i = 0; i < keywordList.size(); i++) {
            String keyword = keywordList.get(i);
            cv.clear();
            cv.put("search_keyword", keyword);
            dbmBookshelf.insert("search", "search_keyword", cv);
        }
    }

    /**
     * Null only when the cursor is null; otherwise a list, possibly empty, in table order.
     */
    public ArrayList<String> getKeywordList(BookshelfDBMP dbmBookshelf) {
        Cursor cursor = dbmBookshelf.query("search", null, null, null, null, null, null);
        ArrayList<String> keywordList = null;
        if (cursor != null) {
            keywordList = new ArrayList<>();
            while (cursor.moveToNext()) {
                String keyword = cursor.getString(cursor.getColumnIndex("search_keyword"));
                keywordList.add(keyword);
            }
        }
        dbmBookshelf.closeCursor(cursor);
        return keywordList;
    }

    /**
     * One row per member and word: an existing row gets a new search_time, so a repeated search
     * moves back to the top of getSearchRecord's newest-first order. Nothing happens without a
     * logged-in member.
     */
    public void putSearchRecord(BookshelfDBMP dbmBookshelf, String keyword) {
        if (VVPApplication.instance.member != null) {
            ContentValues cv = new ContentValues();
            cv.put("member_id", VVPApplication.instance.member.id);
            cv.put("search_word", keyword);
            cv.put("search_time", System.currentTimeMillis());
            String whereClause = "member_id =? AND search_word =?";
            String[] selectArgs = new String[]{String.valueOf(VVPApplication.instance.member.id), keyword};
            Cursor cursor = dbmBookshelf.query("search_record", new String[]{"member_id"}, whereClause, selectArgs, null, null, null);
            int count = 0;
            if (cursor != null) {
                count = cursor.getCount();
            }
            dbmBookshelf.closeCursor(cursor);
            if (count == 0) {
                dbmBookshelf.insert("search_record", "member_id", cv);
            } else {
                dbmBookshelf.update("search_record", cv, whereClause, selectArgs);
            }
        }
    }

    /**
     * Returns the member's 20 newest words, newest first, or null when nobody is logged in. Older
     * rows are pruned afterwards, so each read also trims the table.
     */
    public ArrayList<String> getSearchRecord(BookshelfDBMP dbmBookshelf) {
        ArrayList<String> keywordList = null;
        if (VVPApplication.instance.member != null) {
            Cursor cursor = dbmBookshelf.rawQuery("SELECT search_word FROM search_record WHERE member_id =? ORDER BY search_time DESC  LIMIT 20", new String[]{String.valueOf(VVPApplication.instance.member.id)});
            if (cursor != null) {
                keywordList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String keyword = cursor.getString(cursor.getColumnIndex("search_word"));
                    keywordList.add(keyword);
                }
            }
            dbmBookshelf.closeCursor(cursor);
        }
        reduceSearchRecord(dbmBookshelf);
        return keywordList;
    }

    /**
     * Deletes the member's words that are not among their 20 newest. For example, 25 stored words
     * lose the 5 oldest.
     */
    public void reduceSearchRecord(BookshelfDBMP dbmBookshelf) {
        //只保留最近的20条搜索记录
        if (VVPApplication.instance.member != null) {
            String memberIdStr = String.valueOf(VVPApplication.instance.member.id);
            dbmBookshelf.exeSQL("DELETE FROM search_record WHERE member_id =?  AND search_word NOT IN ( SELECT search_word FROM search_record WHERE member_id =?  ORDER BY search_time DESC LIMIT 20)",new String[]{memberIdStr,memberIdStr});
        }
    }

    public void clearSearchRecord(BookshelfDBMP dbmBookshelf) {
        if (VVPApplication.instance.member != null) {
            dbmBookshelf.delete(
                    "search_record",
                    "member_id =?",
                    new String[]{String.valueOf(VVPApplication.instance.member.id)}
            );
        }
    }

    /**
     * Inserts a collection only when the item is not collected yet and user id, item id and type
     * are all other than -1. A successful insert notifies the detail page for the item's type and
     * the bookshelf, and records a statistic. -1 means nothing was inserted.
     */
    public long insertCollWithCollCheck(BookshelfDBMP dbmBookshelf, int userId, int id, int type) {
        long result = -1;
        if (BookcaseDAO.getInstance().queryCollectStatusByItem(dbmBookshelf, id, type, userId) == 0 && userId != -1 && id != -1 && type != -1) {
            result = BookcaseDAO.getInstance().insertCollectByItem(dbmBookshelf, userId, id, type);
        }
        if (result != -1) {
            if (ItemTypeHelper.isBook(type)) {
                BroadcastTool.sendBookAddCollToDetail(id);
            } else {
                BroadcastTool.sendSeriesAddCollToDetail(id);
            }
            BroadcastTool.sendAddDelCollectionToBS();
            StatisticWorker.addBookshelf(id, VVPApplication.instance.appInfo.companyId, type);
        }
        return result;
    }

    /**
     * Removes the collection through BookshelfDAO and sends the same kinds of broadcasts as adding
     * one, but records no statistic.
     */
    public long delColl(BookshelfDBMP dbmBookshelf, int userId, int id, int type) {
        long result = BookshelfDAO.getInstance().delColl(dbmBookshelf, userId, id, type);
        if (result != -1) {
            if (ItemTypeHelper.isBook(type)) {
                BroadcastTool.sendBookDelCollToDetail(id);
            } else {
                BroadcastTool.sendSeriesDelCollToDetail(id);
            }
            BroadcastTool.sendAddDelCollectionToBS();
        }
        return result;
    }

    /**
     * 登录状态下，图书尚未收藏时自动收藏
     *
     * @param dbmBookshelf 数据库连接
     * @param id           收藏对象ID
     */
    public long whetherAddCollInViewerLogin(BookshelfDBMP dbmBookshelf, int id) {
        // -1 when nobody is logged in or the book is already collected; otherwise the result of
        // the insert.
        long result = -1;
        if (VVPApplication.instance.member != null && BookcaseDAO.getInstance().queryCollectStatusByItem(dbmBookshelf, id, 1, VVPApplication.instance.member.id) == 0) {
            result = BookcaseDAO.getInstance().insertCollectByItem(dbmBookshelf, VVPApplication.instance.member.id, id, 1);
        }
        return result;
    }

    /**
     * Delete-then-insert keeps exactly one read_record row per book and member, stamped with the
     * current time. Nothing is written without a logged-in member.
     */
    public void insertReadRecord(BookshelfDBMP dbmBookshelf, int bookId, int lastReadPageNo) {
        if (VVPApplication.instance.member != null) {
            ContentValues cv = new ContentValues();
            cv.put("member_id", VVPApplication.instance.member.id);
            cv.put("book_id", bookId);
            cv.put("last_page_no", lastReadPageNo);
            cv.put("last_read_time", System.currentTimeMillis());
            dbmBookshelf.delete(
                    "read_record",
                    "book_id =? AND member_id =?",
                    new String[]{String.valueOf(bookId), String.valueOf(VVPApplication.instance.member.id)}
            );
            dbmBookshelf.insert("read_record", "book_id", cv);
        }
    }

    /**
     * Removes the current member's read record for each listed book id; an empty list or no member
     * does nothing.
     */
    public void deleteReadRecordByIds(BookshelfDBMP dbmBookshelf, ArrayList<Integer> noAuthBookIds) {
        if (VVPApplication.instance.member != null) {
            for (Integer bookId : noAuthBookIds) {
                dbmBookshelf.delete(
                        "read_record",
                        "book_id =? AND member_id =?",
                        new String[]{String.valueOf(bookId), String.valueOf(VVPApplication.instance.member.id)}
                );
            }
        }
    }

    /**
     * Removes every read record of the current member.
     */
    public void deleteReadRecordByMember(BookshelfDBMP dbmBookshelf) {
        if (VVPApplication.instance.member != null) {
            dbmBookshelf.delete(
                    "read_record",
                    "member_id =?",
                    new String[]{String.valueOf(VVPApplication.instance.member.id)}
            );
        }
    }

    /**
     * Inserts each message as a new row, with no duplicate check by message id. The period goods
     * id is stored only when the message carries goods. The buy-list refresh for userId runs even
     * when the list is empty.
     */
    public void putMessageList(BookshelfDBMP dbmBookshelf, ArrayList<Message> messageList, int userId) {
        if (!messageList.isEmpty()) {
            ContentValues cv = new ContentValues();
            int size = messageList.size();
            for (int i = 0; i < size; i++) {
                Message message = messageList.get(i);
                cv.clear();
                cv.put("member_id", message.memberId);
                cv.put("member_type", message.memberType);
                cv.put("message_read_status", message.readStatus);
                cv.put("message_content", message.content);
                cv.put("message_title", message.title);
                cv.put("message_id", message.id);
                cv.put("message_time", message.time);
                cv.put("accessory_type", message.msgType);
                cv.put("accessory_content", message.msgContent);
                cv.put("accessory_accessory", message.msgAccessory);

                if (message.periodGoods != null) {
                    cv.put("message_period_goods_id", message.periodGoods.id);
                }

                dbmBookshelf.insert("message", "member_id", cv);
            }
        }
        PayUtil.getBuyList(userId);
    }

    /**
     * 获取用户消息
     */
    public ArrayList<Message> getMessage(BookshelfDBMP dbmBookshelf, ViewerDBMP dbmViewer, int memberId, int memberType) {
        // Messages for the member, newest first. A message whose attachment is a book (1) or
        // series (2) that cannot be loaded locally is left out.
        ArrayList<Message> messageList = new ArrayList<>();

        String loginId = String.valueOf(memberId);
        String whereClause = "member_id =?";
        String[] selectArgs = new String[]{loginId};

        // Read once and shared by every attachment load in the loop.
        ArrayList<String> allSeriesIds = PayDAO.getInstance().getAuthorizedSeriesBookIdList(dbmBookshelf);

        Cursor cursor = dbmBookshelf.query("message", null, whereClause, selectArgs, null, null, "message_time DESC ");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                //消息id
                int id = cursor.getInt(cursor.getColumnIndex("message_id"));
                //消息已读状态
                int read = cursor.getInt(cursor.getColumnIndex("message_read_status"));
                //消息发送时间
                long time = cursor.getLong(cursor.getColumnIndex("message_time"));
                //消息内容
                String content = cursor.getString(cursor.getColumnIndex("message_content"));
                //消息标题
                String title = cursor.getString(cursor.getColumnIndex("message_title"));
                //消息附件类型
                int msgType = cursor.getInt(cursor.getColumnIndex("accessory_type"));
                //消息附件内容
                String msgContent = cursor.getString(cursor.getColumnIndex("accessory_content"));
                //消息附件附件
                String msgAccessory = cursor.getString(cursor.getColumnIndex("accessory_accessory"));

                int periodGoodsId = cursor.getInt(cursor.getColumnIndex("message_period_goods_id"));

                Goods msgGoods = getMsgGoods(dbmBookshelf, dbmViewer, msgType, msgContent, allSeriesIds);

                PeriodGoods periodGoods = PayUtil.findPeriodGoodsById(msgGoods, periodGoodsId);

                //附件为图书或系列但本地找不到时不显示该消息
                boolean isDelete = false;
                if ((msgType == 1 || msgType == 2) && msgGoods == null) {
                    isDelete = true;
                }
                if (!isDelete)
                    messageList.add(new Message(id, content, title, time, msgType, msgContent, msgAccessory, msgGoods, read, memberId, memberType, periodGoods));
            }
        }
        dbmBookshelf.closeCursor(cursor);

        return messageList;
    }

    //获取消息附件对应的商品
    private Goods getMsgGoods(BookshelfDBMP dbmBookshelf, ViewerDBMP dbmViewer, int msgType, String msgContent, ArrayList<String> allSeriesIds) {
        Goods msgGoods = null;
        if (!TextUtils.isEmpty(msgContent)) {
            try {
                int goodsId = Integer.parseInt(msgContent);
                if (msgType == 1) {
                    msgGoods = getMyBookById(dbmBookshelf, dbmViewer, goodsId, true, false, allSeriesIds, false, false);
                } else if (msgType == 2) {
                    msgGoods = getSeriesById(dbmBookshelf, dbmViewer, goodsId, true, false, allSeriesIds, false, -1);
                }
            } catch (Exception e) {
            }
        }

        return msgGoods;
    }

    /**
     * 更新消息状态至已读
     */
    public void updateMessageReadById(BookshelfDBMP dbmBookshelf, int itemId, int memberId) {
        // Status 2 is written here, while getNotReadMsgCount counts rows with status 1.
        ContentValues cv = new ContentValues();
        cv.put("message_read_status", 2);
        dbmBookshelf.update(
                "message",
                cv,
                "member_id =? AND message_id =?",
                new String[]{String.valueOf(memberId), String.valueOf(itemId)}
        );
    }

    /**
     * 统计未读消息
     */
    public int getNotReadMsgCount(BookshelfDBMP dbmBookshelf, int userId) {
        // Counts the user's messages whose read status is 1.
        Cursor cursor = dbmBookshelf.query(
                "message", new String[]{"message_id"},
                "member_id =? AND message_read_status =?",
                new String[]{String.valueOf(userId), String.valueOf(1)}, null, null, null
        );
        int msgAmount = 0;
        if (cursor != null) {
            msgAmount = cursor.getCount();
        }
        dbmBookshelf.closeCursor(cursor);
        return msgAmount;
    }

    /**
     * 根据已购列表更新本地图书和系列信息，本地不存在的条目加入待获取的Map中
     */
    public void updateItemByPurchaseList(BookshelfDBMP dbmBookshelf, HashMap<String, String> bBookId, HashMap<String, String> bBookCompanyId, HashMap<String, String> bSeriesId, HashMap<String, String> bSeriesCompanyId, ArrayList<Purchase> purchases) {
        // For each purchase, an item stored locally is updated with the purchase's name and cover:
        // book rows also get their author, series rows their thumb only when the cover is
        // non-empty. A missing item goes into the maps for fetching. A series counts as missing
        // when any of its listed books is absent, so it is queued again.
        String whereClause;
        String table;
        ContentValues cv = new ContentValues();
        Purchase purchase;

        for (int i = 0; i < purchases.size(); i++) {
            //查询已购列表中的一条信息
            purchase = purchases.get(i);
            //如果数据库中有这条信息，执行更新操作
            if (itemIsExists(dbmBookshelf, purchase.type, String.valueOf(purchase.id), true)) {
                cv.clear();
                if (ItemTypeHelper.isBook(purchase.type)) {
                    cv.put("book_id", purchase.id);
                    cv.put("book_name", purchase.name);
                    cv.put("book_cover", purchase.cover);
                    cv.put("book_author", purchase.author);
                    table = "book";
                    whereClause = "book_id =?";
                } else {
                    cv.put("series_name", purchase.name);
                    if (!TextUtils.isEmpty(purchase.cover)) {
                        cv.put("series_thumb", purchase.cover);
                    }
                    table = "series";
                    whereClause = "series_id =?";
                }
                dbmBookshelf.update(table, cv, whereClause, new String[]{String.valueOf(purchase.id)});
            } else
                //如果没有这条数据，将本条数据添加到将被获取的Map中
                addToBeGetMap(bBookId, bBookCompanyId, bSeriesId, bSeriesCompanyId, purchase);
        }
    }

    /**
     * 添加数据至将被获取的列表中
     *
     * @param bBookId           图书标识
     * @param bBookCompanyId    图书机构标志
     * @param bSeriesId         系列标识
     * @param bSeriesCompanyId  系列机构标识
     * @param purchase          完整购买(已购买)信息
     */
    private void addToBeGetMap(HashMap<String, String> bBookId, HashMap<String, String> bBookCompanyId, HashMap<String, String> bSeriesId, HashMap<String, String> bSeriesCompanyId, Purchase purchase) {
        if (ItemTypeHelper.isBook(purchase.type)) {
            bBookId.put(String.valueOf(purchase.id), String.valueOf(purchase.identifier));
            bBookCompanyId.put(String.valueOf(purchase.id), String.valueOf(purchase.companyIdentifier));
        } else {
            bSeriesId.put(String.valueOf(purchase.id), String.valueOf(purchase.identifier));
            bSeriesCompanyId.put(String.valueOf(purchase.id), String.valueOf(purchase.companyIdentifier));
        }
    }

    /**
     * Returns the ids from the series' series_book_id string, parsed by PayDAO; the last matching
     * row wins, and no row passes "" to the parser.
     */
    public ArrayList<String> getSeriesBookIdListById(BookshelfDBMP dbmBookshelf, String seriesId) {
        String whereClause = "series_id =?";
        String[] selectArgs = new String[]{seriesId};
        Cursor seriesIdCursor = dbmBookshelf.query(
                "series",
                new String[]{"series_book_id"},
                whereClause,
                selectArgs,
                null, null, null
        );
        String seriesBookIdStr = "";
        if (null != seriesIdCursor) {
            while (seriesIdCursor.moveToNext()) {
                seriesBookIdStr = seriesIdCursor.getString(seriesIdCursor.getColumnIndex("series_book_id"));
            }
        }
        dbmBookshelf.closeCursor(seriesIdCursor);
        return PayDAO.getInstance().getBookIdList(seriesBookIdStr);
    }

    /**
     * Upserts each service entry and pushes its title and content onto matching web_url rows, all
     * through one shared cv. Afterwards, rows with service_id -10086 are removed. A null or empty
     * list returns before any write.
     */
    public void putServiceList(BookshelfDBMP dbmBookshelf, ArrayList<ServiceModel> serverServiceModelList, int userId) {
        if (serverServiceModelList == null || serverServiceModelList.isEmpty()) {
            return;
        }
        ContentValues cv = new ContentValues();
        for (ServiceModel serviceModel : serverServiceModelList) {
            tblServiceStuff(dbmBookshelf, userId, cv, serviceModel);
            updateWebUrlBySignedList(dbmBookshelf, cv, serviceModel.id, serviceModel.type, serviceModel.title, serviceModel.content);
        }
        dbmBookshelf.delete("service", "service_id =?", new String[]{String.valueOf(-10086)});
    }

    /**
     * Skips entries whose id or type is -10086 or -1. The common fields are first written to every
     * row with this id and type, for all members. For the given user, an existing row then gets
     * only its read type, while a missing row is inserted with all fields. Note that the insert
     * stores serviceModel.memberId, not userId.
     */
    public void tblServiceStuff(BookshelfDBMP dbmBookshelf, int userId, ContentValues cv, ServiceModel serviceModel) {
        if (serviceModel.id == -10086 || serviceModel.id == -1
                || serviceModel.type == -10086 || serviceModel.type == -1) {
            return;
        }

        setServiceCommonCV(cv, serviceModel.id, serviceModel.title, serviceModel.date, serviceModel.content, serviceModel.url, serviceModel.type);

        // Runs before the per-member step, so an existing member row already has the new title and
        // content when only its read type is changed below.
        if (serviceIsExistByIdType(dbmBookshelf, serviceModel.id, serviceModel.type)) {
            updateServiceByIdType(dbmBookshelf, cv, serviceModel.id, serviceModel.type);
        }

        if (serviceIsExistByIdTypeMember(dbmBookshelf, serviceModel.id, serviceModel.type, userId)) {
            setServiceReadTypeCV(cv, serviceModel.readType);
            updateServiceByMember(dbmBookshelf, cv, serviceModel.id, serviceModel.type, userId);
        } else {
            setServiceFullCV(cv, serviceModel.id, serviceModel.memberId, serviceModel.title, serviceModel.date, serviceModel.content, serviceModel.url, serviceModel.type, serviceModel.readType);
            dbmBookshelf.insert("service", "service_id", cv);
        }
    }

    private void updateServiceByMember(BookshelfDBMP dbmBookshelf, ContentValues cv, int serviceId, int serviceType, int userId) {
        dbmBookshelf.update(
                "service",
                cv, "service_id =? AND service_member_id =? AND service_type =?",
                new String[]{
                        String.valueOf(serviceId),
                        String.valueOf(userId),
                        String.valueOf(serviceType)
                }
        );
    }

    private void updateServiceByIdType(BookshelfDBMP dbmBookshelf, ContentValues cv, int serviceId, int serviceType) {
        dbmBookshelf.update(
                "service",
                cv,
                "service_id =? AND service_type =?",
                new String[]{String.valueOf(serviceId), String.valueOf(serviceType)}
        );
    }

    private void setServiceCommonCV(ContentValues cv, int serviceId, String serviceTitle, long serviceDate, String serviceContent, String serviceUrl, int serviceType) {
        cv.clear();
        setServiceValuesCommon(cv, serviceId, serviceTitle, serviceDate, serviceContent, serviceUrl, serviceType);
    }

    private void setServiceValuesCommon(ContentValues cv, int serviceId, String serviceTitle, long serviceDate, String serviceContent, String serviceUrl, int serviceType) {
        cv.put("service_id", serviceId);
        cv.put("service_title", serviceTitle);
        cv.put("service_date", serviceDate);
        cv.put("service_content", serviceContent);
        cv.put("service_url", serviceUrl);
        cv.put("service_type", serviceType);
    }

    private void setServiceFullCV(ContentValues cv, int serviceId, int serviceMemberId, String serviceTitle, long serviceDate, String serviceContent, String serviceUrl, int serviceType, int serviceReadType) {
        cv.clear();
        setServiceValuesCommon(cv, serviceId, serviceTitle, serviceDate, serviceContent, serviceUrl, serviceType);
        cv.put("service_member_id", serviceMemberId);
        cv.put("service_read_type", serviceReadType);
    }

    private void setServiceReadTypeCV(ContentValues cv, int serviceReadType) {
        cv.clear();
        cv.put("service_read_type", serviceReadType);
    }

    /**
     * Returns exactly two lists for the user, each newest first: index 0 holds read type -1 and
     * index 1 holds read type 1. Rows with any other read type are left out of both.
     */
    public ArrayList<ArrayList<ServiceModel>> getServiceList(BookshelfDBMP dbmBookshelf, int userId) {
        ArrayList<ServiceModel> unReadList = new ArrayList<>();
        ArrayList<ServiceModel> readList = new ArrayList<>();
        Cursor cursor = dbmBookshelf.query("service",
                new String[]{
                        "service_id",
                        "service_title",
                        "service_date",
                        "service_content",
                        "service_url",
                        "service_read_type",
                        "service_type"
                },
                "service_member_id =?",
                new String[]{String.valueOf(userId)},
                null,
                null,
                "service_date DESC "
        );
        if (null != cursor) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("service_id"));
                String title = cursor.getString(cursor.getColumnIndex("service_title"));
                long date = cursor.getLong(cursor.getColumnIndex("service_date"));
                String content = cursor.getString(cursor.getColumnIndex("service_content"));
                String url = cursor.getString(cursor.getColumnIndex("service_url"));
                int readType = cursor.getInt(cursor.getColumnIndex("service_read_type"));
                int type = cursor.getInt(cursor.getColumnIndex("service_type"));
                ServiceModel serviceModel = new ServiceModel(id, userId, title, date, content, url, readType, type);
                if (readType == -1) {
                    unReadList.add(serviceModel);
                } else if (readType == 1) {
                    readList.add(serviceModel);
                }
            }
        }
        dbmBookshelf.closeCursor(cursor);
        ArrayList<ArrayList<ServiceModel>> serviceLists = new ArrayList<>();
        serviceLists.add(unReadList);
        serviceLists.add(readList);
        return serviceLists;
    }

    /**
     * True when a row exists for this service id, type and member; a null cursor counts as absent.
     */
    private boolean serviceIsExistByIdTypeMember(BookshelfDBMP dbmBookshelf, int serviceId, int serviceType, int userId) {
        //查找该条数据是否存在于服务表中
        Cursor cursor = dbmBookshelf.query("service", new String[]{"service_id"},
                "service_id =? AND service_member_id =? AND service_type =?",
                new String[]{String.valueOf(serviceId), String.valueOf(userId), String.valueOf(serviceType)}, null, null, null);

        boolean isExist = false;
        if (cursor != null && cursor.getCount() != 0) {
            isExist = true;
        }

        dbmBookshelf.closeCursor(cursor);
        return isExist;
    }

    /**
     * True when any member has a row for this service id and type; a null cursor counts as absent.
     */
    private boolean serviceIsExistByIdType(BookshelfDBMP dbmBookshelf, int serviceId, int serviceType) {
        //查找该条数据是否存在于服务表中
        Cursor cursor = dbmBookshelf.query("service", new String[]{"service_id"},
                "service_id =? AND service_type =?",
                new String[]{String.valueOf(serviceId), String.valueOf(serviceType)}, null, null, null);

        boolean isExist = false;
        if (cursor != null && cursor.getCount() != 0) {
            isExist = true;
        }

        dbmBookshelf.closeCursor(cursor);
        return isExist;
    }


}
