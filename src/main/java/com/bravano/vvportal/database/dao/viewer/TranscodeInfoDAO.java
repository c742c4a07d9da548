/*
 * Stores and reads transcode_info rows for TranscodeInfo objects through one process-wide instance
 * obtained from getInstance. insertAll writes a list in one transaction and deleteByBookId removes
 * a book's rows. Both finders share doQuery, which maps each cursor row back to a TranscodeInfo.
 */
package com.bravano.vvportal.database.dao.viewer;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.multimedia.video.encrypt.TranscodeInfo;

import java.util.ArrayList;
import java.util.List;

public class TranscodeInfoDAO {
    private static volatile TranscodeInfoDAO instance;

    private TranscodeInfoDAO() {}

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check under the lock stops two threads that both saw null from each
     * creating one.
     */
    public static TranscodeInfoDAO getInstance() {
        if (instance == null) {
            synchronized (TranscodeInfoDAO.class) {
                if (instance == null) {
                    instance = new TranscodeInfoDAO();
                }
            }
        }
        return instance;
    }

    /**
     * A null or empty list returns before any transaction begins. Rows are appended without
     * checking for existing ones, so a caller that wants to replace a book's rows calls
     * deleteByBookId first.
     */
    public void insertAll(ViewerDBMP dbHelper, List<TranscodeInfo> list) {
        if (list == null || list.isEmpty()) return;
        dbHelper.transactionBegin();
        ContentValues cv = new ContentValues();

        for (TranscodeInfo info : list) {
            cv.clear();
            cv.put("book_id", info.bookId);
            cv.put("service_id", info.serviceId);
            cv.put("video_id", info.videoId);
            // Audio is stored as 1 and anything else as 2; doQuery reads only 1 back as true.
            cv.put("is_audio", info.isAudio ? 1 : 2);
            cv.put("format", info.format);
            cv.put("size", info.size);
            cv.put("definition", info.definition);
            cv.put("duration", info.duration);
            cv.put("width", info.width);
            cv.put("height", info.height);
            cv.put("status", info.status);
            cv.put("encrypt", info.encrypt);
            dbHelper.insert("transcode_info", "book_id", cv);
        }

        dbHelper.transactionSuccessful();
        dbHelper.transactionEnd();
    }

    public void deleteByBookId(ViewerDBMP dbHelper, int bookId) {
        dbHelper.delete("transcode_info", "book_id =?", new String[]{String.valueOf(bookId)});
    }

    /**
     * A null eVideoId returns an empty list without running a query. Only rows with encrypt = 1
     * match, and they are ordered with the highest definition first.
     */
    public ArrayList<TranscodeInfo> findByVideoId(ViewerDBMP dbHelper, int bookId, int serviceId, String eVideoId) {
        ArrayList<TranscodeInfo> transcodeInfoList = new ArrayList<>();
        if (eVideoId != null) {
            doQuery(dbHelper, bookId, transcodeInfoList, null, "book_id =? AND service_id =? AND video_id =? AND encrypt = 1",
                    new String[]{String.valueOf(bookId), String.valueOf(serviceId), eVideoId}, "definition DESC ");
        }
        return transcodeInfoList;
    }

    public ArrayList<TranscodeInfo> findByBookId(ViewerDBMP dbHelper, int bookId) {
        ArrayList<TranscodeInfo> transcodeInfoList = new ArrayList<>();
        doQuery(dbHelper, bookId, transcodeInfoList, null, "book_id =?",
                new String[]{String.valueOf(bookId)}, null);
        return transcodeInfoList;
    }

    /**
     * Null columns selects every column. bookId is copied into each TranscodeInfo from the
     * argument, not read from the row, so callers must pass the same id they queried by.
     */
    private void doQuery(ViewerDBMP dbHelper, int bookId, ArrayList<TranscodeInfo> list, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        Cursor cursor = dbHelper.query("transcode_info", columns, selection,
                selectionArgs, null, null, orderBy);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int serviceId = cursor.getInt(cursor.getColumnIndex("service_id"));
                String videoId = cursor.getString(cursor.getColumnIndex("video_id"));

                boolean isAudio = cursor.getInt(cursor.getColumnIndex("is_audio")) == 1;
                int format = cursor.getInt(cursor.getColumnIndex("format"));

                long size = cursor.getLong(cursor.getColumnIndex("size"));
                int definition = cursor.getInt(cursor.getColumnIndex("definition"));
                // duration is read as an int and widened to long, so stored values beyond the int
                // range are not preserved.
                long duration = cursor.getInt(cursor.getColumnIndex("duration"));
                int width = cursor.getInt(cursor.getColumnIndex("width"));
                int height = cursor.getInt(cursor.getColumnIndex("height"));

                int status = cursor.getInt(cursor.getColumnIndex("status"));

                int encrypt = cursor.getInt(cursor.getColumnIndex("encrypt"));

                TranscodeInfo info = new TranscodeInfo(serviceId, bookId, videoId, isAudio, format, size, definition, duration, width, height, status, encrypt);
                list.add(info);
            }
        }
        dbHelper.closeCursor(cursor);
    }
}
