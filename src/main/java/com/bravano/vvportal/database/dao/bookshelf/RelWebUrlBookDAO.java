/*
 * Replaces the web-URL links stored for one book in rel_web_url_book. All rows with the given
 * book_id are deleted first, then one row is inserted for each entity. A shared ContentValues is
 * cleared and refilled for every entity.
 */
package com.bravano.vvportal.database.dao.bookshelf;

import android.content.ContentValues;

import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.entity.WebUrlEntity;

import java.util.List;

public class RelWebUrlBookDAO {
    private volatile static RelWebUrlBookDAO instance;

    private RelWebUrlBookDAO() {
    }

    public static RelWebUrlBookDAO getInstance() {
        if (instance == null) {
            synchronized (RelWebUrlBookDAO.class) {
                if (instance == null) {
                    instance = new RelWebUrlBookDAO();
                }
            }
        }
        return instance;
    }
    public void delInsertRelation(BookshelfDBMP bookshelf, int bookID, List<WebUrlEntity> list) {
        // An empty list only deletes, leaving the book with no links.
        bookshelf.delete("rel_web_url_book", "book_id =?", new String[]{String.valueOf(bookID)});

        ContentValues values = new ContentValues();
        for (WebUrlEntity entity : list) {
            setContentValues(values, entity);
            bookshelf.insert("rel_web_url_book", "book_id", values);
        }
    }

    private void setContentValues(ContentValues values, WebUrlEntity entity) {
        values.clear();
        values.put("web_url_id", entity.id);
        // The book_id column is filled from entity.seriesId, not from the bookID argument.
        values.put("book_id", entity.seriesId);
        values.put("service_id", entity.serviceId);
        values.put("service_type", entity.serviceType);
        values.put("web_order", entity.order);
    }
}
