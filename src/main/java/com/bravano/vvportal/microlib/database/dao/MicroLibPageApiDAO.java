/*
 * Records, per library database, the time a page's API was last refreshed, keyed by page id, app
 * id and api id in micro_lib_page_api. update writes the current time for a key, get reads it back
 * and clear removes it. Each method opens the library database and closes it in finally, printing
 * and swallowing exceptions.
 */
package com.bravano.vvportal.microlib.database.dao;

import android.content.ContentValues;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.microlib.database.MicroLibDBM;
import com.bravano.vvportal.microlib.database.MicroLibDBMP;
import com.bravano.vvportal.microlib.database.MicroLibDBMSet;

import net.sqlcipher.Cursor;

public class MicroLibPageApiDAO {

    /**
     * Lazily created singleton; volatile makes the double-checked locking in getInstance see a
     * fully built object.
     */
    private volatile static MicroLibPageApiDAO instance;

    private MicroLibPageApiDAO() {

    }

    public static MicroLibPageApiDAO getInstance() {
        if (instance == null) {
            synchronized (MicroLibPageApiDAO.class) {
                if (instance == null) {
                    instance = new MicroLibPageApiDAO();
                }
            }
        }
        return instance;
    }

    /**
     * Parameters here are ordered appId then pageId; updateMicroLibPageApiTime takes pageId first.
     */
    public long getMicroLibPageApiTime(int appId, int pageId, int libId, String libUUID, int apiId) {
        MicroLibDBMSet dbmSet = MicroLibDBMSet.getInstance();
        MicroLibDBM dbm = dbmSet.getDBM(libId);
        String dbName = DemoTool.getSearchData(libId, libUUID);
        MicroLibDBMP mp = dbm.openDatabase(dbName);
        long time = 0;
        try {
            String[] params = new String[]{String.valueOf(pageId), String.valueOf(appId), String.valueOf(apiId)};
            Cursor c = mp.query("micro_lib_page_api", new String[]{"time"}, "page_id =? AND app_id =? AND api_id =?", params, null, null, null);
            // If several rows match, the last one read wins. With no row, or when an exception is
            // caught, the result stays 0.
            if (c != null) {
                while (c.moveToNext()) {
                    time = c.getLong(c.getColumnIndex("time"));
                }
            }
            mp.closeCursor(c);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbm.closeDatabase();
        }
        return time;
    }

    /**
     * Removes the stored time for the key. A following get then returns 0.
     */
    public void clearMicroLibPageApiTime(int appId, int pageId, int libId, String libUUID, int apiId) {
        MicroLibDBMSet dbMSet = MicroLibDBMSet.getInstance();
        MicroLibDBM dbm = dbMSet.getDBM(libId);
        String dbName = DemoTool.getSearchData(libId, libUUID);
        MicroLibDBMP mp = dbm.openDatabase(dbName);
        try {
            mp.delete("micro_lib_page_api", "page_id =? AND app_id =? AND api_id =?", new String[]{String.valueOf(pageId), String.valueOf(appId), String.valueOf(apiId)});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbm.closeDatabase();
        }
    }

    /**
     * Note the argument order pageId, appId, which is the reverse of the getter and clear methods.
     */
    public void updateMicroLibPageApiTime(int pageId, int appId, int libId, String libUUID, int apiId) {
        MicroLibDBMSet dbMSet = MicroLibDBMSet.getInstance();
        MicroLibDBM dbm = dbMSet.getDBM(libId);
        String dbName = DemoTool.getSearchData(libId, libUUID);
        MicroLibDBMP mp = dbm.openDatabase(dbName);
        try {
            // Deleting the key first keeps a single row per key as long as writes go through this
            // method.
            mp.delete("micro_lib_page_api", "page_id =? AND app_id =? AND api_id =?",
                    new String[]{String.valueOf(pageId), String.valueOf(appId), String.valueOf(apiId)});
            ContentValues cv = new ContentValues();
            // Stored as milliseconds since the epoch from System.currentTimeMillis.
            cv.put("time", System.currentTimeMillis());
            cv.put("page_id", pageId);
            cv.put("app_id", appId);
            cv.put("api_id", apiId);
            mp.insert("micro_lib_page_api", "api_id", cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbm.closeDatabase();
        }
    }
}
