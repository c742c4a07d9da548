/*
 * Reads, creates and deletes rows of the download_info table, which holds one record per book and
 * member with media and PDF progress, status and an offline flag. A single shared instance is
 * created lazily with double-checked locking. Reads go through one column list and one
 * cursor-to-DownloadInfo mapper. getDownloadInfoWithInit also loads the book from the bookshelf
 * database, copies its identifier and company fields into the result, and inserts a zeroed row for
 * the current member when none exists.
 */
package com.bravano.vvportal.download.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.exception.NullException;
import com.bravano.vvportal.viewer.pdf.entity.download.DownloadInfo;

public class DownloadDAO {
    /**
     * volatile makes sure other threads see a fully constructed instance once the unlocked null
     * check sees it set.
     */
    private volatile static DownloadDAO instance = null;

    private DownloadDAO() {
    }

    public static DownloadDAO getInstance() {
        if (instance == null) {
            synchronized (DownloadDAO.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (instance == null)
                    instance = new DownloadDAO();
            }
        }
        return instance;
    }

    // delete download info by book id
    public void deleteBookDownloadInfoById(ViewerDBMP dbmp, int bookId) {
        // The filter uses only the book id, so rows for every member of that book are removed.
        String selection = "download_book_id =?";
        String[] selectionArgs = {String.valueOf(bookId)};
        dbmp.delete("download_info", selection, selectionArgs);
    }

    /**
     * The offline column counts as true only when it is 1; inserts store 2 for false. openFlag is
     * always false here, and checkInitDownloadInfo overwrites it afterwards.
     */
    private DownloadInfo createBookDownloadInfoFromCursor(Cursor cursor, String identifier, String companyIdentifier, int companyId, int from) {
        return new DownloadInfo(
                cursor.getInt(cursor.getColumnIndex("download_book_id")),
                from,
                cursor.getInt(cursor.getColumnIndex("download_member_id")),
                cursor.getInt(cursor.getColumnIndex("download_media_progress")),
                cursor.getInt(cursor.getColumnIndex("download_pdf_progress")),
                cursor.getInt(cursor.getColumnIndex("download_media_status")),
                cursor.getInt(cursor.getColumnIndex("download_pdf_status")),
                cursor.getInt(cursor.getColumnIndex("download_is_offline")) == 1,
                false, identifier, companyIdentifier, companyId);
    }

    /**
     * Columns are looked up by name, so order does not matter. Every name the mapper reads must
     * appear here, because getColumnIndex returns -1 for a column not in the cursor.
     */
    private String[] getDownloadInfoColumns() {
        return new String[]{
                "download_book_id",
                "download_member_id",
                "download_media_progress",
                "download_pdf_progress",
                "download_media_status",
                "download_pdf_status",
                "download_is_offline",
        };
    }

    public DownloadInfo getDownloadInfo(ViewerDBMP dbmp, int bookId, int memberId) {
        DownloadInfo downloadInfo = null;

        String[] columns = getDownloadInfoColumns();

        String selection = "download_book_id =? AND download_member_id =?";
        String[] selectionArgs = {
                String.valueOf(bookId),
                String.valueOf(memberId)
        };
        Cursor cursor = dbmp.query("download_info", columns, selection, selectionArgs, null, null, null);
        // Only the first matching row is used. With no book record at hand, the identifier fields
        // become empty strings, company id 0 and source -1.
        if (cursor != null && cursor.moveToNext()) {
            downloadInfo = createBookDownloadInfoFromCursor(cursor, "", "", 0, -1);
        }
        dbmp.closeCursor(cursor);

        return downloadInfo;
    }

    public DownloadInfo getDownloadInfoWithInit(ViewerDBMP dbmp, BookshelfDBMP bookshelfDbmp, int bookId, int from, boolean isOffline, boolean openFlag) throws NullException {
        String[] columns = getDownloadInfoColumns();
        String selection = "download_book_id =? AND download_member_id =?";
        String[] selectionArgs = {
                String.valueOf(bookId),
                String.valueOf(VVPApplication.instance.member.id)
        };

        // The book's fields are read unconditionally below, both when mapping an existing row and
        // when inserting a new one.
        Book book = BookStoreAndSetDAO.getInstance().getBookWithoutDownloadInfo(bookshelfDbmp,dbmp,bookId);

        Cursor cursor = dbmp.query("download_info", columns, selection, selectionArgs, null, null, null);
        DownloadInfo downloadInfo = null;
        if (cursor != null) {
            // If several rows match, the loop keeps the last one, whereas getDownloadInfo keeps
            // the first.
            while (cursor.moveToNext()) {
                downloadInfo = createBookDownloadInfoFromCursor(cursor, book.identifier, book.companyIdentifier, book.companyId, from);
            }
        }
        dbmp.closeCursor(cursor);

        return checkInitDownloadInfo(dbmp, bookId, from, isOffline, openFlag, downloadInfo, book);
    }

    private DownloadInfo checkInitDownloadInfo(ViewerDBMP dbmp, int bookId, int from, boolean isOffline, boolean openFlag, DownloadInfo downloadInfo, Book book) {
        if (downloadInfo == null) {
            downloadInfo = insertNewDownloadInfo(dbmp, bookId, from, isOffline, openFlag, book.identifier, book.companyIdentifier, book.companyId);
        } else {
            // The offline flag can only be switched on here: a stored true stays true even when
            // isOffline is false, and a stored false takes the passed value. openFlag is always
            // replaced.
            if (!downloadInfo.isOffline) downloadInfo.isOffline = isOffline;
            downloadInfo.openFlag = openFlag;
        }
        return downloadInfo;
    }

    private DownloadInfo insertNewDownloadInfo(ViewerDBMP dbmp, int bookId, int from, boolean isOffline, boolean openFlag, String identifier, String companyIdentifier, int companyId) {
        // A new record starts with both progress values and both statuses at 0. openFlag lives
        // only on the returned object, since no column is written for it.
        DownloadInfo downloadInfo = new DownloadInfo(bookId, from, VVPApplication.instance.member.id, 0, 0, 0, 0, isOffline, openFlag, identifier, companyIdentifier, companyId);
        ContentValues c = new ContentValues();
        c.put("download_book_id", downloadInfo.bookId);
        c.put("download_member_id", downloadInfo.memberId);
        c.put("download_media_progress", downloadInfo.mediaProgress);
        c.put("download_pdf_progress", downloadInfo.pdfProgress);
        c.put("download_media_status", downloadInfo.mediaStatus);
        c.put("download_pdf_status", downloadInfo.pdfStatus);
        // Stored as 1 or 2 rather than 1 or 0, which matches the mapper's test for 1.
        c.put("download_is_offline", downloadInfo.isOffline ? 1 : 2);
        dbmp.insert("download_info", "download_book_id", c);
        return downloadInfo;
    }
}
