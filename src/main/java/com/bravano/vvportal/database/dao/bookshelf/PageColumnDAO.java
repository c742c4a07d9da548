/*
 * Caches column metadata (count and finished flag) per channel and book in page_column.
 * updateByBook does an upsert: exist checks for the channel and book pair, then the row is updated
 * or inserted. A value of -1 in the channel or either book field means that column is left out of
 * the write. getByChannelIdBookId reads one cached entry back.
 */
package com.bravano.vvportal.database.dao.bookshelf;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.model.PageColumn;
import com.bravano.vvportal.entity.Book;

import java.util.List;

public class PageColumnDAO {
    private volatile static PageColumnDAO instance;

    private PageColumnDAO() {
    }

    public static PageColumnDAO getInstance() {
        if (instance == null) {
            synchronized (PageColumnDAO.class) {
                if (instance == null) {
                    instance = new PageColumnDAO();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when no row matches; when several do, only the first is read.
     */
    public PageColumn getByChannelIdBookId(BookshelfDBMP dbmp, int pageChannelId, int bookId) {
        PageColumn pageColumn = null;
        Cursor cursor = dbmp.query("page_column", null, "channel_id =? AND book_id =?", new String[]{String.valueOf(pageChannelId), String.valueOf(bookId)}, null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            int isOver = cursor.getInt(cursor.getColumnIndex("column_is_over"));
            int count = cursor.getInt(cursor.getColumnIndex("column_count"));
            pageColumn = new PageColumn(pageChannelId, bookId, count, isOver);
        }
        dbmp.closeCursor(cursor);
        return pageColumn;
    }

    /**
     * Shares one ContentValues across the loop, and updateByBook clears it first. Each book costs
     * one existence query and one write.
     */
    public void updateByBookList(BookshelfDBMP dbmp, List<Book> list, int channelId) {
        ContentValues values = new ContentValues();
        for (Book b : list) {
            updateByBook(dbmp, values, b, channelId);
        }
    }

    public void updateByBook(BookshelfDBMP dbmp, ContentValues values, Book b, int channelId) {
        values.clear();
        values.put("book_id", b.id);
        // When a field is -1 it is not put, so an update keeps the stored column value and an
        // insert leaves it to the table default.
        if (channelId != -1) {
            values.put("channel_id", channelId);
        }
        if (b.columnIsOver != -1) {
            values.put("column_is_over", b.columnIsOver);
        }
        if (b.columnCount != -1) {
            values.put("column_count", b.columnCount);
        }
        // The existence check and the update both use the raw channelId, -1 included, even when
        // channel_id was not put into values.
        if (exist(dbmp, channelId, b.id)) {
            dbmp.update("page_column", values, "book_id =? AND channel_id =?", new String[]{String.valueOf(b.id), String.valueOf(channelId)});
        } else {
            dbmp.insert("page_column", "channel_id", values);
        }
    }

    /**
     * Fetches only one column, because the row count is all that is needed.
     */
    public boolean exist(BookshelfDBMP dbmp, int channelId, int bookId) {
        Cursor cursor = dbmp.query("page_column", new String[]{"column_is_over"}, "channel_id =? AND book_id =?", new String[]{String.valueOf(channelId), String.valueOf(bookId)}, null, null, null);
        boolean isCacheExist = cursor != null && cursor.getCount() != 0;
        dbmp.closeCursor(cursor);
        return isCacheExist;
    }
}
