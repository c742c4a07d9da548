/*
 * Reads and writes per-user counters and timestamps in the micro_lib_user table of a database
 * chosen by dbmId. The public methods open the database through MicroLibDBMSet with the
 * DemoTool.getSearchData value for dbmId and path, delegate to a private overload, and close the
 * database in finally. updateUser only updates and never inserts. getMicroLibUser inserts a
 * zero-count row when none exists for the user, which gives updateUser a row to change. Timestamps
 * are whole seconds held as int.
 */
package com.bravano.vvportal.microlib.database.dao;

import android.content.ContentValues;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.microlib.bean.MicroLibUser;
import com.bravano.vvportal.microlib.database.MicroLibDBM;
import com.bravano.vvportal.microlib.database.MicroLibDBMP;
import com.bravano.vvportal.microlib.database.MicroLibDBMSet;

import net.sqlcipher.Cursor;

public class MicroLibUserDAO {
    private static volatile MicroLibUserDAO instance;

    private MicroLibUserDAO() {
    }

    public static MicroLibUserDAO getInstance() {
        if (instance == null) {
            synchronized (MicroLibUserDAO.class) {
                if (instance == null) {
                    instance = new MicroLibUserDAO();
                }
            }
        }
        return instance;
    }

    public void updateUser(int dbmId, String path, MicroLibUser user, boolean isSearch) {
        MicroLibDBM dbm = MicroLibDBMSet.getInstance().getDBM(dbmId);
        MicroLibDBMP dbmp = dbm.openDatabase(DemoTool.getSearchData(dbmId, path));
        try {
            updateUser(dbmp, user, isSearch);
        } finally {
            dbm.closeDatabase();
        }
    }

    /**
     * isSearch picks which counter pair is written: either search_count and search_total_count, or
     * item_count and item_total_count. The other pair keeps its stored values. Both time columns
     * are written either way, so the caller must have set both time fields on user.
     */
    private void updateUser(MicroLibDBMP dbmp, MicroLibUser user, boolean isSearch) {
        ContentValues cv = new ContentValues();
        if (isSearch) {
            cv.put("search_count", user.searchCount);
            cv.put("search_total_count", user.searchTotalCount);
        } else {
            cv.put("item_count", user.itemCount);
            cv.put("item_total_count", user.itemTotalCount);
        }
        cv.put("item_time", user.itemTime);
        cv.put("search_time", user.searchTime);
        // Matches by user_id, so if no row has this id, nothing changes.
        dbmp.update("micro_lib_user", cv, "user_id =?", new String[]{String.valueOf(user.userId)});
    }

    public MicroLibUser getMicroLibUser(int dbmId, String path, int userId) {
        MicroLibDBM dbm = MicroLibDBMSet.getInstance().getDBM(dbmId);
        MicroLibDBMP dbmp = dbm.openDatabase(DemoTool.getSearchData(dbmId, path));
        try {
            return getMicroLibUser(userId, dbmp);
        } finally {
            dbm.closeDatabase();
        }
    }

    /**
     * Returns null only when the query yields no cursor. Otherwise it returns the stored row or a
     * newly inserted default.
     */
    private MicroLibUser getMicroLibUser(int userId, MicroLibDBMP dbmp) {
        MicroLibUser user = null;
        Cursor c = dbmp.query("micro_lib_user", null, "user_id =?", new String[]{String.valueOf(userId)}, null, null, null);
        if (c != null) {
            // Only the first matching row is read.
            if (c.moveToNext()) {
                int searchCount = c.getInt(c.getColumnIndex("search_count"));
                int itemCount = c.getInt(c.getColumnIndex("item_count"));
                int searchTotalCount = c.getInt(c.getColumnIndex("search_total_count"));
                int itemTotalCount = c.getInt(c.getColumnIndex("item_total_count"));
                int searchTime = c.getInt(c.getColumnIndex("search_time"));
                int itemTime = c.getInt(c.getColumnIndex("item_time"));
                int firstTime = c.getInt(c.getColumnIndex("first_time"));
                user = new MicroLibUser(userId, searchCount, searchTime, itemCount, itemTime, searchTotalCount, itemTotalCount, firstTime);
            } else {
                ContentValues cv = new ContentValues();
                // Converts milliseconds to seconds since the epoch and casts the result to int.
                // For example, 1,700,000,000,000 ms becomes 1,700,000,000, which fits within int
                // range.
                int t = (int) (System.currentTimeMillis() / 1000);
                cv.put("user_id", userId);
                cv.put("search_count", 0);
                cv.put("item_count", 0);
                cv.put("search_total_count", 0);
                cv.put("item_total_count", 0);
                cv.put("search_time", t);
                cv.put("item_time", t);
                cv.put("first_time", t);
                // A new user starts with all four counts at 0 and all three times equal to now.
                // The returned bean mirrors the inserted row, so no second query is needed.
                dbmp.insert("micro_lib_user", "user_id", cv);
                user = new MicroLibUser(userId, 0, t, 0, t, 0, 0, t);
            }
        }
        dbmp.closeCursor(c);
        return user;
    }
}
