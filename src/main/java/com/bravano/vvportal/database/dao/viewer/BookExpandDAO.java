/*
 * Keeps one integer kind per book id in the book_expand table, read and replaced through a lazily
 * created singleton that takes the ViewerDBMP on each call.
 */
package com.bravano.vvportal.database.dao.viewer;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.database.model.BookExpand;

public class BookExpandDAO {

    private static volatile BookExpandDAO instance;

    private BookExpandDAO() {
    }

    public static BookExpandDAO getInstance() {
        if (instance == null) {
            synchronized (BookExpandDAO.class) {
                // The second check under the lock keeps two threads that both saw null from
                // creating two instances; volatile makes the unlocked first check see a fully
                // built object.
                if (instance == null) {
                    instance = new BookExpandDAO();
                }
            }
        }
        return instance;
    }

    public BookExpand query(ViewerDBMP dbm, int bookId) {
        BookExpand bookExpand = null;
        Cursor cursor = dbm.query("book_expand", null, "book_id =?", new String[] {String.valueOf(bookId)}, null, null, null);
        if (cursor != null) {
            // Only the first match is read; if no row exists the method returns null.
            if (cursor.moveToNext()) {
                int bookKind = cursor.getInt(cursor.getColumnIndex("book_kind"));
                bookExpand = new BookExpand(bookKind, bookId);
            }
            dbm.closeCursor(cursor);
        }
        return bookExpand;
    }

    public void update(ViewerDBMP dbm, BookExpand bookExpand) {
        // Delete then insert acts as an upsert, leaving one row per book_id.
        dbm.delete("book_expand", "book_id =?", new String[] {String.valueOf(bookExpand.bookId)});
        ContentValues contentValues = new ContentValues();
        contentValues.put("book_id", bookExpand.bookId);
        contentValues.put("book_kind", bookExpand.bookKind);
        dbm.insert("book_expand", null, contentValues);
    }
}
