/*
 * Persists one appearance record per channel in micro_lib_page_extend: theme and phone colours,
 * logo, nav icon colour, background type and colour, history colour, plus page and app ids. update
 * and query open and close the library's database themselves. updateWithDBMP and queryWithDBMP
 * work on a MicroLibDBMP the caller has opened, and the caller still owns it. A write replaces the
 * channel's row by deleting it and then inserting.
 */
package com.bravano.vvportal.microlib.database.dao;

import android.content.ContentValues;
import android.text.TextUtils;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.entity.MicroLibPageExtend;
import com.bravano.vvportal.microlib.database.MicroLibDBM;
import com.bravano.vvportal.microlib.database.MicroLibDBMP;
import com.bravano.vvportal.microlib.database.MicroLibDBMSet;

import net.sqlcipher.Cursor;

public class MicroLibPageExtendDAO {

    /**
     * Lazily created singleton; volatile makes the double-checked locking in getInstance see a
     * fully built object.
     */
    private volatile static MicroLibPageExtendDAO instance;

    private MicroLibPageExtendDAO() {

    }

    public static MicroLibPageExtendDAO getInstance() {
        if (instance == null) {
            synchronized (MicroLibPageExtendDAO.class) {
                if (instance == null) {
                    instance = new MicroLibPageExtendDAO();
                }
            }
        }
        return instance;
    }


    /**
     * No catch here, unlike query, so exceptions reach the caller; the finally still closes the
     * database.
     */
    public void update(MicroLibPageExtend microLibPageExtend, int libraryId, String libUUID) {
        MicroLibDBMSet dbmSet = MicroLibDBMSet.getInstance();
        MicroLibDBM dbm = dbmSet.getDBM(libraryId);
        String dbName = DemoTool.getSearchData(libraryId, libUUID);
        MicroLibDBMP mp = dbm.openDatabase(dbName);
        try {
            updateWithDBMP(microLibPageExtend, mp);
        } finally {
            dbm.closeDatabase();
        }
    }

    public void updateWithDBMP(MicroLibPageExtend microLibPageExtend, MicroLibDBMP mp) {
        // Deleting by channel_id first keeps one row per channel when writes go through this
        // method.
        mp.delete("micro_lib_page_extend", "channel_id =?", new String[]{String.valueOf(microLibPageExtend.channelId)});

        ContentValues cv = getCV(microLibPageExtend);

        mp.insert("micro_lib_page_extend", "bg_color", cv);
    }

    /**
     * Empty strings and -1 integers are left out of the insert, so those columns are not written.
     * Example: navColor -1 omits nav_icon_color. channel_id, page_id and app_id are always
     * written.
     */
    private ContentValues getCV(MicroLibPageExtend microLibPageExtend) {
        ContentValues cv = new ContentValues();
        if (!TextUtils.isEmpty(microLibPageExtend.themeColorStr))
            cv.put("theme_color", microLibPageExtend.themeColorStr);
        if (!TextUtils.isEmpty(microLibPageExtend.colorPhoneStr))
            cv.put("color_phone", microLibPageExtend.colorPhoneStr);
        if (!TextUtils.isEmpty(microLibPageExtend.logo))
            cv.put("logo", microLibPageExtend.logo);
        if (microLibPageExtend.navColor != -1)
            cv.put("nav_icon_color", microLibPageExtend.navColor);
        if (microLibPageExtend.bgType != -1)
            cv.put("bg_color_type", microLibPageExtend.bgType);
        if (!TextUtils.isEmpty(microLibPageExtend.bgColorStr))
            cv.put("bg_color", microLibPageExtend.bgColorStr);
        if (!TextUtils.isEmpty(microLibPageExtend.historyColorStr))
            cv.put("history_color", microLibPageExtend.historyColorStr);
        cv.put("channel_id", microLibPageExtend.channelId);
        cv.put("page_id",microLibPageExtend.pageId);
        cv.put("app_id",microLibPageExtend.channelAppId);
        return cv;
    }

    /**
     * Returns null when no row exists for the channel, and also when an exception is caught.
     */
    public MicroLibPageExtend query(int libraryId, String libUUID, int channelId) {
        MicroLibDBMSet dbmSet = MicroLibDBMSet.getInstance();
        MicroLibDBM dbm = dbmSet.getDBM(libraryId);
        String dbName = DemoTool.getSearchData(libraryId, libUUID);
        MicroLibDBMP mp = dbm.openDatabase(dbName);
        try {
            return queryWithDBMP(channelId, mp);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbm.closeDatabase();
        }
        return null;
    }

    /**
     * Reads only the first matching row; with no row, or a null cursor, the result is null.
     */
    public MicroLibPageExtend queryWithDBMP(int channelId, MicroLibDBMP mp) {
        Cursor c = mp.query("micro_lib_page_extend", null, "channel_id =?", new String[]{String.valueOf(channelId)}, null, null, null);

        MicroLibPageExtend microLibPageExtend = null;
        if (c != null && c.moveToNext()) {
            String theme = c.getString(c.getColumnIndex("theme_color"));
            String colorPhone = c.getString(c.getColumnIndex("color_phone"));
            String logo = c.getString(c.getColumnIndex("logo"));
            int navColor = c.getInt(c.getColumnIndex("nav_icon_color"));
            int bgColorType = c.getInt(c.getColumnIndex("bg_color_type"));
            String bgColor = c.getString(c.getColumnIndex("bg_color"));
            String historyColor = c.getString(c.getColumnIndex("history_color"));
            int channelAppId = c.getInt(c.getColumnIndex("app_id"));
            int pageId = c.getInt(c.getColumnIndex("page_id"));
            microLibPageExtend = new MicroLibPageExtend(theme, colorPhone, logo, navColor, bgColorType, bgColor, historyColor, channelId, channelAppId, pageId);
        }
        mp.closeCursor(c);
        return microLibPageExtend;
    }
}
