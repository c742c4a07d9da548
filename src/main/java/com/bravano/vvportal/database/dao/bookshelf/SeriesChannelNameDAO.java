/*
 * Maps a page id and target app id to a display name in series_channel_name. Reads go through
 * findSeriesChannelName and isExist on a caller's open BookshelfDBMP. Writes use
 * insertOrUpdateSeriesChannelName, which checks isExist and then updates or inserts. Its
 * three-argument overload opens the shared database itself on an RxJava io thread and returns at
 * once, logging any error.
 */
package com.bravano.vvportal.database.dao.bookshelf;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.logs.LogTool;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

public class SeriesChannelNameDAO {
    public static String findSeriesChannelName(BookshelfDBMP dbmp, int pageId, int targetAppId) {
        // Returned unchanged when no row matches, so callers get an empty string rather than null
        // for a missing name; a stored null name still comes back as null.
        String nameText = "";
        Cursor cursor = dbmp.query("series_channel_name",
                new String[]{"name_text"},
                "page_id =? AND target_app_id =?",
                new String[]{String.valueOf(pageId), String.valueOf(targetAppId)},
                null,
                null,
                null);
        if (null != cursor && cursor.moveToNext()) {
            nameText = cursor.getString(cursor.getColumnIndex("name_text"));
        }
        dbmp.closeCursor(cursor);
        return nameText;
    }

    public static boolean isExist(BookshelfDBMP dbmp, int pageId, int targetAppId) {
        Cursor cursor = dbmp.query("series_channel_name",
                new String[]{"name_text"},
                "page_id =? AND target_app_id =?",
                new String[]{String.valueOf(pageId), String.valueOf(targetAppId)},
                null,
                null,
                null);
        // Only the row count is used; the name_text column is fetched but never read.
        final boolean isExist = null != cursor && cursor.getCount() != 0;
        dbmp.closeCursor(cursor);
        return isExist;
    }

    @SuppressLint("CheckResult")
    public static void insertOrUpdateSeriesChannelName(int pageId, int targetAppId, String nameText) {
        Completable.create(e -> {
            BookshelfDBMP bookshelfDBM = BookshelfDBM.getInstance().openDatabase();
            try {
                insertOrUpdateSeriesChannelName(bookshelfDBM, pageId, targetAppId, nameText);
            } catch (Exception exception) {
                LogTool.error(exception);
            } finally {
                // In finally so that closeDatabase pairs with openDatabase even when the write
                // throws.
                BookshelfDBM.getInstance().closeDatabase();
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                    // do on complete
                }, LogTool::error);
    }

    public static void insertOrUpdateSeriesChannelName(BookshelfDBMP dbmp, int pageId, int targetAppId, String nameText) {
        ContentValues values = new ContentValues();
        values.put("target_app_id", targetAppId);
        values.put("page_id", pageId);
        values.put("name_text", nameText);

        // The check and the write are separate statements. The update rewrites all three columns,
        // two of them with the values they already match.
        final boolean isExist = isExist(dbmp, pageId, targetAppId);
        if (isExist) {
            dbmp.update("series_channel_name",
                    values,
                    "page_id =? AND target_app_id =?",
                    new String[]{String.valueOf(pageId), String.valueOf(targetAppId)});
        } else {
            dbmp.insert("series_channel_name", "target_app_id", values);
        }
    }
}
