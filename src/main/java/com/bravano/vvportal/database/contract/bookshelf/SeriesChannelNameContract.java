/*
 * Defines a table of name text per page id and target app id, with a composite index on those two
 * ids. It also has a data upgrade that runs on a background thread, opens the bookshelf database
 * through its shared manager, updates page names and always closes the database again.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.preference.ThemePreference;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

public class SeriesChannelNameContract {

    public static abstract class Schema {
        public final static String TABLE_NAME = "series_channel_name";
        public final static String PAGE_ID = "page_id";
        public final static String TARGET_APP_ID = "target_app_id";
        public final static String NAME_TEXT = "name_text";

        /**
         * Appended to "tbl_" plus the table name, which gives the index name
         * "tbl_series_channel_name_pi_tai".
         */
        public final static String INDEX_NAME = "_pi_tai";
    }

    public static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + Schema.TABLE_NAME + "(" +
                Schema.PAGE_ID + " INTEGER DEFAULT 0," +
                Schema.TARGET_APP_ID + " INTEGER DEFAULT 0," +
                Schema.NAME_TEXT + " TEXT DEFAULT ''" + ")";
        db.execSQL(sql);

        // The composite index lists page_id first, so lookups by page_id alone can also use it.
        db.execSQL("CREATE INDEX tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.PAGE_ID + "," + Schema.TARGET_APP_ID + ")");
    }

    /**
     * Takes no database argument and returns right away. The work runs on the RxJava io scheduler,
     * so callers can't rely on it having finished.
     */
    public static void upgradeDBVersion8() {
        Completable.create(emitter -> {
            BookshelfDBMP dbw = BookshelfDBM.getInstance().openDatabase();
            try {
                // Passes the same constant that SeriesContract.upgradeVersion8 uses as the default
                // series_app_id.
                ThemePreference.upgradePageName(dbw, 1557048431);
            } catch (Exception e) {
                // Errors are logged and not rethrown, so a failed page-name upgrade does not reach
                // the subscriber's error handler.
                LogTool.error(e);
            } finally {
                // Runs on both success and failure, so every openDatabase call here is matched by
                // one closeDatabase.
                BookshelfDBM.getInstance().closeDatabase();
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, LogTool::error);
    }
}
