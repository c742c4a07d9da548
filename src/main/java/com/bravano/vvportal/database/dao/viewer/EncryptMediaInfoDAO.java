/*
 * Records where a book's encrypted videos are saved locally, one encrypt_media_info row per video
 * variant, through a lazily created singleton that takes the ViewerDBMP on each call. Rows are
 * added one at a time. They are read back either as the whole list for a book or as the single
 * variant matching video id, format and definition, and removed per book.
 */
package com.bravano.vvportal.database.dao.viewer;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.multimedia.video.encrypt.EncryptMediaInfo;

import java.util.ArrayList;

public class EncryptMediaInfoDAO {

    private static volatile EncryptMediaInfoDAO instance;

    private EncryptMediaInfoDAO() {
    }

    public static EncryptMediaInfoDAO getInstance() {
        if (instance == null) {
            synchronized (EncryptMediaInfoDAO.class) {
                if (instance == null) {
                    instance = new EncryptMediaInfoDAO();
                }
            }
        }
        return instance;
    }

    public void insert(ViewerDBMP dbm, EncryptMediaInfo encryptMedia) {
        // A null argument is ignored, so nothing is inserted.
        if (encryptMedia != null) {
            ContentValues cv = new ContentValues();
            cv.clear();
            cv.put("book_id", encryptMedia.bookId);
            cv.put("service_id", encryptMedia.serviceId);
            cv.put("video_id", encryptMedia.videoId);
            cv.put("format", encryptMedia.format);
            cv.put("definition", encryptMedia.definition);
            cv.put("local_save_path", encryptMedia.localSavePath);

            // This is a plain insert with no delete first, so storing the same variant twice gives
            // two rows.
            dbm.insert("encrypt_media_info", "book_id", cv);
        }
    }

    public ArrayList<EncryptMediaInfo> findByBookId(ViewerDBMP dbm, int bookId) {
        EncryptMediaInfo encryptMedia;
        // Always returns a list, empty when the book has no rows or the cursor is null.
        ArrayList<EncryptMediaInfo> encryptMediaInfoList = new ArrayList<>();
        Cursor cursor = dbm.query("encrypt_media_info", null, "book_id =?", new String[] {String.valueOf(bookId)},null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int serviceId = cursor.getInt(cursor.getColumnIndex("service_id"));
                String videoId = cursor.getString(cursor.getColumnIndex("video_id"));
                int format = cursor.getInt(cursor.getColumnIndex("format"));
                int definition = cursor.getInt(cursor.getColumnIndex("definition"));
                String localSavePath = cursor.getString(cursor.getColumnIndex("local_save_path"));
                // bookId comes from the argument rather than the row, since the query already
                // filters on it.
                encryptMedia = new EncryptMediaInfo(serviceId, bookId, videoId, format, definition, localSavePath);
                encryptMediaInfoList.add(encryptMedia);
            }
        }

        dbm.closeCursor(cursor);
        return encryptMediaInfoList;
    }

    public EncryptMediaInfo findByFormat(ViewerDBMP dbm, int bookId, String videoId, int format, int definition) {
        EncryptMediaInfo encryptMedia = null;
        String clause = "book_id =? AND video_id =? AND format =? AND definition =?";
        Cursor cursor = dbm.query("encrypt_media_info", null, clause, new String[] {String.valueOf(bookId), String.valueOf(videoId), String.valueOf(format), String.valueOf(definition)}, null, null, null);
        if (cursor != null) {
            try {
                // Only the first matching row is used; videoId, format and definition are taken
                // from the arguments because the query already fixes them.
                if (cursor.moveToNext()) {
                    int serviceId = cursor.getInt(cursor.getColumnIndex("service_id"));
                    String localSavePath = cursor.getString(cursor.getColumnIndex("local_save_path"));
                    encryptMedia = new EncryptMediaInfo(serviceId, bookId, videoId, format, definition, localSavePath);
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        dbm.closeCursor(cursor);
        return encryptMedia;
    }


    public void deleteByBookId(ViewerDBMP dbm, int bookId) {
        // Removes every variant of the book in one statement.
        dbm.delete("encrypt_media_info", "book_id =?", new String[] {String.valueOf(bookId)});
    }
}
