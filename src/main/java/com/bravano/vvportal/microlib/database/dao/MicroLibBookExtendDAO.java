/*
 * Stores one extension record per book in micro_lib_book_extend of the shared bookshelf database,
 * not in a per-library database. Both public methods open the database through the BookshelfDBM
 * singleton and close it in a finally block, so each call stands on its own. update replaces a
 * book's row by deleting it and inserting it again. query rebuilds the entity from the first
 * matching row.
 */
package com.bravano.vvportal.microlib.database.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.entity.MicroLibBookExtend;

public class MicroLibBookExtendDAO {

    private MicroLibBookExtendDAO() {
    }

    private static volatile MicroLibBookExtendDAO instance;

    public static MicroLibBookExtendDAO getInstance() {
        if (instance == null) {
            synchronized (MicroLibBookExtendDAO.class) {
                if (instance == null) {
                    instance = new MicroLibBookExtendDAO();
                }
            }
        }
        return instance;
    }

    public void update(MicroLibBookExtend microLibBookExtend, int bookId) {
        BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
        try {
            // Deleting first keeps one row per book_id. The delete uses the bookId argument, but
            // the insert uses microLibBookExtend.bookId. If the two differ, the old row is removed
            // and the new one is stored under the other id.
            dbmp.delete("micro_lib_book_extend", "book_id =?", new String[]{String.valueOf(bookId)});
            // book_kind is passed as the null-column hack, which matters only when the values are
            // empty. getCV always fills all ten columns.
            dbmp.insert("micro_lib_book_extend", "book_kind", getCV(microLibBookExtend));
        } finally {
            BookshelfDBM.getInstance().closeDatabase();
        }
    }

    private ContentValues getCV(MicroLibBookExtend microLibBookExtend) {
        ContentValues cv = new ContentValues();
        cv.put("book_id", microLibBookExtend.bookId);
        cv.put("book_kind", microLibBookExtend.bookKind);
        cv.put("trial_type", microLibBookExtend.trialType);
        cv.put("search_limit", microLibBookExtend.searchLimit);
        cv.put("item_limit", microLibBookExtend.itemLimit);
        cv.put("theme_color", microLibBookExtend.themeColorStr);
        cv.put("try_use_type", microLibBookExtend.tryUseType);
        cv.put("try_use_time", microLibBookExtend.tryUseTime);
        cv.put("try_use_start", microLibBookExtend.tryUseStart);
        cv.put("try_use_end", microLibBookExtend.tryUseEnd);
        return cv;
    }

    public MicroLibBookExtend query(int bookId) {
        MicroLibBookExtend microLibBookExtend = null;
        BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
        try {
            Cursor c = null;
            try {
                c = dbmp.query("micro_lib_book_extend", null, "book_id =?", new String[]{String.valueOf(bookId)}, null, null, null);
                // Only the first row is read. If no row matches, null is returned.
                if (c != null && c.moveToNext()) {
                    int bookKind = c.getInt(c.getColumnIndex("book_kind"));
                    int trialType = c.getInt(c.getColumnIndex("trial_type"));
                    int searchLimit = c.getInt(c.getColumnIndex("search_limit"));
                    int itemLimit = c.getInt(c.getColumnIndex("item_limit"));
                    String themeColorStr = c.getString(c.getColumnIndex("theme_color"));
                    int tryUseType = c.getInt(c.getColumnIndex("try_use_type"));
                    int tryUseTime = c.getInt(c.getColumnIndex("try_use_time"));
                    int tryUseStart = c.getInt(c.getColumnIndex("try_use_start"));
                    int tryUseEnd = c.getInt(c.getColumnIndex("try_use_end"));
                    microLibBookExtend = new MicroLibBookExtend(bookId, bookKind, trialType, searchLimit, itemLimit, themeColorStr, tryUseType, tryUseTime, tryUseStart, tryUseEnd);
                }
                dbmp.closeCursor(c);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            BookshelfDBM.getInstance().closeDatabase();
        }
        return microLibBookExtend;
    }
}
