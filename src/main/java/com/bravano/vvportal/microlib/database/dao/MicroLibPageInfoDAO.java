/*
 * Stores and loads page-info rows in the micro_lib_page_info table of a database picked by dbmId.
 * Each public method gets the manager from MicroLibDBMSet and opens the database with the value
 * DemoTool.getSearchData returns for dbmId and path. It then runs a private overload on the opened
 * handle and closes the database in a finally block, so the database is closed even when the work
 * throws. update replaces the table's whole contents with the given list, and query returns every
 * row as beans sorted by page_order.
 */
package com.bravano.vvportal.microlib.database.dao;

import android.content.ContentValues;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.microlib.bean.MicroLibPageInfo;
import com.bravano.vvportal.microlib.database.MicroLibDBM;
import com.bravano.vvportal.microlib.database.MicroLibDBMP;
import com.bravano.vvportal.microlib.database.MicroLibDBMSet;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

public class MicroLibPageInfoDAO {
    /**
     * Marked volatile so that a thread passing the unsynchronized first check in getInstance sees
     * a fully built object.
     */
    private static volatile MicroLibPageInfoDAO instance;

    private MicroLibPageInfoDAO() {
    }

    /**
     * Double-checked locking takes the lock only while instance is still null. The second check
     * stops two threads that both passed the first check from creating two objects.
     */
    public static MicroLibPageInfoDAO getInstance() {
        if (instance == null) {
            synchronized (MicroLibPageInfoDAO.class) {
                if (instance == null) {
                    instance = new MicroLibPageInfoDAO();
                }
            }
        }
        return instance;
    }

    public void update(int dbmId, String path, List<MicroLibPageInfo> pageInfoList) {
        MicroLibDBM dbm = MicroLibDBMSet.getInstance().getDBM(dbmId);
        MicroLibDBMP dbmp = dbm.openDatabase(DemoTool.getSearchData(dbmId, path));
        try {
            update(dbmp, pageInfoList);
        } finally {
            dbm.closeDatabase();
        }
    }

    private void update(MicroLibDBMP dbmp, List<MicroLibPageInfo> pageInfoList) {
        // The "1=1" condition matches every row, so pages missing from the new list are removed
        // too. An empty list leaves the table empty.
        dbmp.delete("micro_lib_page_info", "1=1", null);
        // One ContentValues is reused for every row. setCV clears it first so that no value from
        // the previous page carries over.
        ContentValues cv = new ContentValues();
        for (MicroLibPageInfo pageInfo : pageInfoList) {
            setCV(pageInfo, cv);
            dbmp.insert("micro_lib_page_info", "page_id", cv);
        }
    }

    /**
     * Writes the eight bean fields under the same column names that query reads back, so a page
     * round-trips through both methods.
     */
    private void setCV(MicroLibPageInfo pageInfo, ContentValues cv) {
        cv.clear();
        cv.put("page_id", pageInfo.pageId);
        cv.put("page_name", pageInfo.pageName);
        cv.put("page_name_en", pageInfo.pageNameEn);
        cv.put("page_order", pageInfo.pageOrder);
        cv.put("page_display", pageInfo.pageDisplay);
        cv.put("page_type", pageInfo.pageType);
        cv.put("company_id", pageInfo.companyId);
        cv.put("library_id", pageInfo.libraryId);
    }

    public List<MicroLibPageInfo> query(int dbmId, String path) {
        MicroLibDBM dbm = MicroLibDBMSet.getInstance().getDBM(dbmId);
        MicroLibDBMP dbmp = dbm.openDatabase(DemoTool.getSearchData(dbmId, path));
        try {
            return query(dbmp);
        } finally {
            dbm.closeDatabase();
        }
    }

    private List<MicroLibPageInfo> query(MicroLibDBMP dbmp) {
        List<MicroLibPageInfo> pageInfoList = new ArrayList<>();
        // Null arguments select all columns and rows, and "page_order" sorts ascending. For
        // example, stored orders 3, 1, 2 come back as 1, 2, 3.
        Cursor c = dbmp.query("micro_lib_page_info", null, null, null, null, null, "page_order");
        if (c != null) {
            while (c.moveToNext()) {
                String pageName = c.getString(c.getColumnIndex("page_name"));
                String pageNameEn = c.getString(c.getColumnIndex("page_name_en"));
                int pageId = c.getInt(c.getColumnIndex("page_id"));
                int pageOrder = c.getInt(c.getColumnIndex("page_order"));
                int pageDisplay = c.getInt(c.getColumnIndex("page_display"));
                int pageType = c.getInt(c.getColumnIndex("page_type"));
                int companyId = c.getInt(c.getColumnIndex("company_id"));
                int libraryId = c.getInt(c.getColumnIndex("library_id"));
                MicroLibPageInfo pageInfo = new MicroLibPageInfo(pageId, pageName, pageNameEn, pageOrder, pageDisplay, pageType, companyId, libraryId);
                pageInfoList.add(pageInfo);
            }
        }
        dbmp.closeCursor(c);
        return pageInfoList;
    }
}
