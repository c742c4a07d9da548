/*
 * Manages members' collections in table book_shelf, one row per member, item id and type, where
 * type 1 marks a book and type 2 a series. It checks whether an item is collected, adds collection
 * rows, deletes a list of collected books, and copies one user's collection to another while
 * skipping items the new user already has. For series it fetches the series' book ids through a
 * join and hands the update of the added-book count to BookStoreAndSetDAO, or resets that count to
 * 0. Methods that read VVPApplication.instance.member do nothing, or return false, when no member
 * is set.
 */
package com.bravano.vvportal.database.dao.bookshelf;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.entity.ShelfItem;

import java.util.ArrayList;

public class BookcaseDAO {
    private static volatile BookcaseDAO instance;

    private BookcaseDAO() {
    }

    public static BookcaseDAO getInstance() {
        if (instance == null) {
            synchronized (BookcaseDAO.class) {
                if (instance == null) {
                    instance = new BookcaseDAO();
                }
            }
        }
        return instance;
    }

    /**
     * 查询指定type和id的收藏
     */
    public int queryCollectStatusByItem(BookshelfDBMP dbmp, int id, int type, int userId) {
        // Only the id column is fetched because the result depends solely on whether a matching
        // row exists.
        Cursor cursor = dbmp.query("book_shelf", new String[]{"id"},
                "member_id =? AND id =? AND type =?",
                new String[]{String.valueOf(userId), String.valueOf(id), String.valueOf(type)}, null, null, null);
        // 1 when at least one row matches, otherwise 0, which includes a null cursor.
        int collectionStatus = (cursor == null || cursor.getCount() == 0) ? 0 : 1;
        dbmp.closeCursor(cursor);
        return collectionStatus;
    }

    /**
     * Does nothing when no member is logged in; otherwise issues one delete per shelf item.
     */
    public void deleteCollectByBookList(BookshelfDBMP dbmp, ArrayList<ShelfItem> list) {
        if (VVPApplication.instance.member != null) {
            // type 1: book
            String[] args = {String.valueOf(VVPApplication.instance.member.id), "", String.valueOf(1)};
            for (ShelfItem item : list) {
                args[1] = String.valueOf(item.goods.id);
                dbmp.delete("book_shelf", "member_id =? AND id =? AND type =?", args);
            }
        }
    }

    /**
     * 增加收藏
     */
    public long insertCollectByItem(BookshelfDBMP dbmp, int userId, int id, int type) {
        // New entries start with order_no 0 and add_time now; item_add_book_count is not set here,
        // so it takes the column's default.
        ContentValues cv = new ContentValues();
        cv.put("member_id", userId);
        cv.put("id", id);
        cv.put("type", type);
        cv.put("add_time", System.currentTimeMillis());
        cv.put("order_no", 0);

        // Returns whatever dbmp.insert reports for the new row.
        return dbmp.insert("book_shelf", "id", cv);
    }

    @SuppressWarnings("all")
    private void copyData(BookshelfDBMP dbmp, ContentValues cv, int memberId, int id, int typeCollection, long cursor_add_time, int cursor_item_order_no, int item_add_book_count) {
        cv.clear();
        cv.put("member_id", memberId);
        cv.put("id", id);
        cv.put("type", typeCollection);
        cv.put("add_time", cursor_add_time);
        cv.put("order_no", cursor_item_order_no);
        cv.put("item_add_book_count", item_add_book_count);
        dbmp.insert("book_shelf", "id", cv);
    }

    /**
     * 转移收藏
     */
    public void passCollectBetweenUser(BookshelfDBMP dbmp, int oldUserId, int newUserId) {
        // Reads every collection row of the old user; those rows are left in place, so both users
        // hold the items afterwards.
        Cursor cursor = dbmp.query("book_shelf", null, "member_id =?", new String[]{String.valueOf(oldUserId)}, null, null, null);

        if (cursor != null) {

            ContentValues cv = new ContentValues();

            while (cursor.moveToNext()) {

                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int typeCollection = cursor.getInt(cursor.getColumnIndex("type"));

                // 1: already collected by the new user
                if (queryCollectStatusByItem(dbmp, id, typeCollection, newUserId) != 1) {
                    long cursor_add_time = cursor.getLong(cursor.getColumnIndex("add_time"));
                    int cursor_item_order_no = cursor.getInt(cursor.getColumnIndex("order_no"));
                    int item_add_book_count = cursor.getInt(cursor.getColumnIndex("item_add_book_count"));
                    copyData(dbmp, cv, newUserId, id, typeCollection, cursor_add_time, cursor_item_order_no, item_add_book_count);
                }

            }

            // Closed only when the query returned a cursor.
            cursor.close();
        }

    }

    /**
     * 更新系列 增加书籍数
     */
    public boolean queryAddCountById(BookshelfDBMP dbmp, int id, String countIdStr, boolean isToDown) {
        // Returns false when no member is logged in.
        if (VVPApplication.instance.member != null) {
            // type 2: series
            Cursor cursor = dbmp.rawQuery("SELECT bs.item_add_book_count,s.series_book_id,s.series_identifier FROM book_shelf AS bs INNER JOIN series AS s ON bs.id = s.series_id WHERE bs.member_id =? AND bs.type =? AND bs.id =?", new String[]{String.valueOf(VVPApplication.instance.member.id),
                    String.valueOf(2), String.valueOf(id)});

            String idStr = "";
            String identifierStr = "";

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    idStr = cursor.getString(cursor.getColumnIndex("series_book_id"));
                    identifierStr = cursor.getString(cursor.getColumnIndex("series_identifier"));
                }
            }

            dbmp.closeCursor(cursor);

            // Delegation happens only when the series has a non-empty identifier; its result is
            // returned, otherwise false.
            if (!TextUtils.isEmpty(identifierStr)) {
                return BookStoreAndSetDAO.getInstance().updateSeriesAddCountIdStr(dbmp, id, countIdStr, idStr, isToDown);
            }

        }
        return false;
    }

    /**
     * 更新系列 增加书籍数 为0
     */
    public void updateAddCountDefById(BookshelfDBMP dbmp, int id) {
        if (VVPApplication.instance.member != null) {
            // Resets the added-book count to 0 on the current member's series row with this id;
            // nothing changes when no member is logged in.
            ContentValues contentValues = new ContentValues();
            contentValues.put("item_add_book_count", 0);
            dbmp.update("book_shelf", contentValues, "member_id =? AND type =? AND id =?",
                    new String[]{String.valueOf(VVPApplication.instance.member.id), String.valueOf(2), String.valueOf(id)});
        }
    }
}
