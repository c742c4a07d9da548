/*
 * Caches two introduction texts per book in table tbl_book_detail. update replaces a book's row by
 * deleting and then inserting it, and getIntro reads it back as a two-element array. Missing books
 * yield empty strings.
 */
package com.bravano.vvportal.database.dao.bookshelf;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;

public class BookDetailDAO {
    private static volatile BookDetailDAO instance;

    private BookDetailDAO() {
    }

    public static BookDetailDAO getInstance() {
        if (instance == null) {
            synchronized (BookDetailDAO.class) {
                if (instance == null) {
                    instance = new BookDetailDAO();
                }
            }
        }
        return instance;
    }

    /**
     * 新增更新书籍详情
     */
    public void update(BookshelfDBMP dbmp, int book_id, String book_intro, String book_intro2) {
        // delete old
        dbmp.delete("tbl_book_detail", "book_id =?", new String[]{String.valueOf(book_id)});
        //insert new
        ContentValues cv = new ContentValues();
        // The book id is put in string form here, while queries also match it as a string.
        cv.put("book_id", String.valueOf(book_id));
        cv.put("book_intro", book_intro);
        cv.put("book_intro_2", book_intro2);
        dbmp.insert("tbl_book_detail", "book_id", cv);
    }

    /**
     * Returns {book_intro, book_intro_2}; both stay "" when no row exists, and a stored SQL NULL
     * comes back as null from Cursor.getString.
     */
    public String[] getIntro(BookshelfDBMP dbmp, int book_id) {
        String book_intro = "";
        String book_intro_2 = "";
        Cursor cursor = dbmp.query("tbl_book_detail", null, "book_id =?", new String[]{String.valueOf(book_id)}, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            book_intro = cursor.getString(cursor.getColumnIndex("book_intro"));
            book_intro_2 = cursor.getString(cursor.getColumnIndex("book_intro_2"));
        }

        dbmp.closeCursor(cursor);

        return new String[]{book_intro, book_intro_2};
    }
}
