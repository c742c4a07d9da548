/*
 * Runs the keyword query against the search table through a PDFSearchDBMP proxy. Each matching row
 * becomes a PDFSearchBeanData, with its row range parsed by PDFSearchHelper. The DAO holds no
 * state, so one lazily built shared instance serves every caller.
 */
package com.bravano.vvportal.search.database;

import com.bravano.vvportal.search.PDFSearchBeanData;
import com.bravano.vvportal.search.PDFSearchHelper;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;

public class PDFSearchDAO {
    private static volatile PDFSearchDAO instance;

    private PDFSearchDAO() {
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the inner check stops two threads that both saw null from creating two.
     */
    public static PDFSearchDAO getInstance() {
        if (instance == null) {
            synchronized (PDFSearchDAO.class) {
                if (instance == null) {
                    instance = new PDFSearchDAO();
                }
            }
        }

        return instance;
    }

    /**
     * Returns rows whose page number is at most limitPage and whose content contains keyword.
     * There is no ORDER BY, so rows come in whatever order SQLite yields, and no match gives an
     * empty list.
     */
    public List<PDFSearchBeanData> findResult(PDFSearchDBMP dbmp, String keyword, int limitPage) {
        List<PDFSearchBeanData> list = new ArrayList<>();
        String sql = "SELECT " +
                PDFSearchContract.Schema.PAGE_NO + "," +
                PDFSearchContract.Schema.ROW_RANGE + "," +
                PDFSearchContract.Schema.CONTENT +
                " FROM " + PDFSearchContract.Schema.TABLE_NAME +
                " WHERE " +
                PDFSearchContract.Schema.PAGE_NO + " <=? AND " +
                PDFSearchContract.Schema.CONTENT + " LIKE ?";

        // Example: limitPage 10 and keyword "abc" bind "10" and "%abc%". The text "10" is compared
        // as a number because pageno has INTEGER affinity. Any % or _ inside keyword also acts as
        // a LIKE wildcard.
        String args[] = {String.valueOf(limitPage), "%" + keyword + "%"};

        Cursor cursor = dbmp.rawQuery(sql, args);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int pageNo = cursor.getInt(cursor.getColumnIndex(PDFSearchContract.Schema.PAGE_NO));
                String pageContent = cursor.getString(cursor.getColumnIndex(PDFSearchContract.Schema.CONTENT));
                String pageRange = cursor.getString(cursor.getColumnIndex(PDFSearchContract.Schema.ROW_RANGE));

                PDFSearchBeanData data = new PDFSearchBeanData();
                data.pageNum = pageNo;
                data.pageContent = pageContent;
                data.keyword = keyword;
                data.rowRangeList = PDFSearchHelper.parseRowRangeList(pageRange);

                list.add(data);
            }
        }

        // The proxy is asked to close the cursor once every row has been read.
        dbmp.closeCursor(cursor);

        return list;
    }
}
