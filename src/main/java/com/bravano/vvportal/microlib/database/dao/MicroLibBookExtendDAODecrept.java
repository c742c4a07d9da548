/*
 * Reads and writes the book extension record inside a library's own encrypted database. There,
 * micro_lib_book_extend holds a single row and no book id is written. Both library-based methods
 * open the database through the manager for libraryId, using a value derived from libraryId and
 * dk, and close it in a finally block. Only five fields are stored. On read, bookId is filled with
 * libraryId (or 0), and the four try-use fields are set to 0. query(SQLiteDatabase) works on a
 * database the caller already holds.
 */
package com.bravano.vvportal.microlib.database.dao;

import android.content.ContentValues;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.entity.MicroLibBookExtend;
import com.bravano.vvportal.microlib.database.MicroLibDBM;
import com.bravano.vvportal.microlib.database.MicroLibDBMP;
import com.bravano.vvportal.microlib.database.MicroLibDBMSet;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class MicroLibBookExtendDAODecrept {

    private MicroLibBookExtendDAODecrept() {
    }

    private static volatile MicroLibBookExtendDAODecrept instance;

    public static MicroLibBookExtendDAODecrept getInstance() {
        if (instance == null) {
            synchronized (MicroLibBookExtendDAODecrept.class) {
                if (instance == null) {
                    instance = new MicroLibBookExtendDAODecrept();
                }
            }
        }
        return instance;
    }

    public void update(MicroLibBookExtend microLibBookExtend, int libraryId, String dk) {
        MicroLibDBM microLibDBM = MicroLibDBMSet.getInstance().getDBM(libraryId);
        MicroLibDBMP microLibDBMP = microLibDBM.openDatabase(DemoTool.getSearchData(libraryId, dk));
        try {
            // The 1=1 clause deletes every row, so after the insert the table holds only this
            // record.
            microLibDBMP.delete("micro_lib_book_extend", "1=1", null);
            microLibDBMP.insert("micro_lib_book_extend", "book_kind", getCV(microLibBookExtend));
        } finally {
            microLibDBM.closeDatabase();
        }
    }

    /**
     * Unlike the bookshelf version, this leaves out book_id and all of the try-use fields.
     */
    private ContentValues getCV(MicroLibBookExtend microLibBookExtend) {
        ContentValues cv = new ContentValues();
        cv.put("book_kind", microLibBookExtend.bookKind);
        cv.put("trial_type", microLibBookExtend.trialType);
        cv.put("search_limit", microLibBookExtend.searchLimit);
        cv.put("item_limit", microLibBookExtend.itemLimit);
        cv.put("theme_color", microLibBookExtend.themeColorStr);
        return cv;
    }

    public MicroLibBookExtend query(int libraryId, String dk) {
        MicroLibBookExtend microLibBookExtend = null;
        MicroLibDBM microLibDBM = MicroLibDBMSet.getInstance().getDBM(libraryId);
        MicroLibDBMP microLibDBMP = microLibDBM.openDatabase(DemoTool.getSearchData(libraryId, dk));
        try {
            Cursor c = null;
            try {
                // There is no selection: the table is treated as a single row, so the first row
                // found is the record.
                c = microLibDBMP.query("micro_lib_book_extend", null, null, null, null, null, null);
                if (c != null && c.moveToNext()) {
                    int bookKind = c.getInt(c.getColumnIndex("book_kind"));
                    int trialType = c.getInt(c.getColumnIndex("trial_type"));
                    int searchLimit = c.getInt(c.getColumnIndex("search_limit"));
                    int itemLimit = c.getInt(c.getColumnIndex("item_limit"));
                    String themeColorStr = c.getString(c.getColumnIndex("theme_color"));
                    // libraryId goes in the bookId slot, and the try-use values are zero because
                    // they are not stored in this table.
                    microLibBookExtend = new MicroLibBookExtend(libraryId, bookKind, trialType, searchLimit, itemLimit, themeColorStr, 0, 0, 0, 0);
                }
                microLibDBMP.closeCursor(c);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            microLibDBM.closeDatabase();
        }
        return microLibBookExtend;
    }

    /**
     * Takes a database that is already open and leaves it open, so the caller owns its lifetime.
     * Errors are printed and null is returned, and bookId in the result is always 0.
     */
    public MicroLibBookExtend query(SQLiteDatabase db) {
        MicroLibBookExtend microLibBookExtend = null;
        Cursor c = null;
        try {
            c = db.query("micro_lib_book_extend", null, null, null, null, null, null);
            if (c != null) {
                if (c.moveToNext()) {
                    int bookKind = c.getInt(c.getColumnIndex("book_kind"));
                    int trialType = c.getInt(c.getColumnIndex("trial_type"));
                    int searchLimit = c.getInt(c.getColumnIndex("search_limit"));
                    int itemLimit = c.getInt(c.getColumnIndex("item_limit"));
                    String themeColorStr = c.getString(c.getColumnIndex("theme_color"));
                    microLibBookExtend = new MicroLibBookExtend(0, bookKind, trialType, searchLimit, itemLimit, themeColorStr, 0, 0, 0, 0);
                }
                c.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return microLibBookExtend;
    }
}
