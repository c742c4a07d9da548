/*
 * Background search for one book. On a worker thread it makes sure the encrypted search database
 * exists and opens it with a key from DemoTool. It then queries matches up to limitPageNo, passes
 * them through rearrange with searchPageNo, and builds highlighted items plus a page-to-data map.
 * The resulting pair reaches the Callback, which may be attached before or after the task
 * finishes.
 */
package com.bravano.vvportal.search.view;

import android.os.AsyncTask;
import android.util.Pair;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.search.PDFSearchBeanData;
import com.bravano.vvportal.search.PDFSearchHelper;
import com.bravano.vvportal.search.database.PDFSearchDAO;
import com.bravano.vvportal.search.database.PDFSearchDBM;
import com.bravano.vvportal.search.database.PDFSearchDBMP;
import com.bravano.vvportal.search.model.SearchResultItem;
import com.bravano.vvportal.util.FileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchAsyncTask extends AsyncTask<Object, Void, Pair<List<SearchResultItem>, Map<Integer, PDFSearchBeanData>>> {

    private final int bookId;
    private final String bookIdentifier;
    private final int searchPageNo;
    private final int limitPageNo;
    private final String keyword;
    private final int highlightColor;

    private Callback callback;

    private boolean isComplete;

    private Pair<List<SearchResultItem>, Map<Integer, PDFSearchBeanData>> result;

    SearchAsyncTask(int bookId, String bookIdentifier, int searchPageNo, int limitPageNo, String keyword, int highlightColor, SearchResultItem srr) {
        this.highlightColor = highlightColor;
        this.bookId = bookId;
        this.bookIdentifier = bookIdentifier;
        this.limitPageNo = limitPageNo;
        this.keyword = keyword;
        this.searchPageNo = searchPageNo;
    }

    @Override
    protected Pair<List<SearchResultItem>, Map<Integer, PDFSearchBeanData>> doInBackground(Object... params) {
        return searchByJSON();
    }

    private Pair<List<SearchResultItem>, Map<Integer, PDFSearchBeanData>> searchByJSON() {
        // Returns before any file or database work. After a cancel, AsyncTask calls onCancelled
        // instead of onPostExecute, so the callback is never invoked.
        if (isCancelled()) {
            return null;
        }

        PDFSearchDBM dbm = null;
        PDFSearchDBMP dbmp = null;
        List<SearchResultItem> result = null;
        Map<Integer, PDFSearchBeanData> map = null;

        try {
            File dbFile = FileTool.getSearchDBFile(bookId);
            // When the file is absent, the book's search XML directory is deleted and
            // PDFSearchHelper.prepareSearchFile runs with the page limit before the database is
            // opened.
            if (!dbFile.exists()) {
                FileTool.delSearchXMLDir(bookId);
                PDFSearchHelper.prepareSearchFile(bookId, limitPageNo);
            }
            dbm = new PDFSearchDBM(dbFile.getAbsolutePath());
            dbmp = dbm.openDatabase(DemoTool.getSearchData(bookId, bookIdentifier));
            PDFSearchDAO dao = PDFSearchDAO.getInstance();
            List<PDFSearchBeanData> data = dao.findResult(dbmp, keyword, limitPageNo);
            // data goes to PDFSearchHelper.rearrange with the starting page before mapping; no
            // return value is used.
            PDFSearchHelper.rearrange(data, searchPageNo);

            if (isCancelled()) {
                return null;
            }

            // Keyed by page number, so when several rows share a page, the later row replaces the
            // earlier one.
            map = new HashMap<>();
            for (PDFSearchBeanData d : data) {
                map.put(d.pageNum, d);
            }

            List<SearchResultItem> list = PDFSearchHelper.getSearchResultList(data, keyword, highlightColor);
            result = list;

        } catch (Exception e) {
            // A failure is only logged, so the callback gets empty collections instead of an
            // error.
            LogTool.error(e);
        } finally {
            // The close has its own try, so a close failure is logged without disturbing the value
            // being returned.
            try {
                if (dbm != null) {
                    dbm.closeDatabase();
                }
            } catch (Exception e) {
                LogTool.error(e);
            }
        }

        // The pair never holds nulls. If a failure happens after the map is built, the map is kept
        // but the list is empty.
        return new Pair<>(result == null ? new ArrayList<>() : result, map == null ? new HashMap<>() : map);
    }

    @Override
    protected void onPostExecute(Pair<List<SearchResultItem>, Map<Integer, PDFSearchBeanData>> result) {
        this.result = result;
        isComplete = true;

        notifyTaskComplete();
    }

    /**
     * Works in either order: a callback attached before completion is served by onPostExecute, and
     * one attached afterwards gets the stored result at once.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
        if (isComplete) {
            notifyTaskComplete();
        }
    }

    private void notifyTaskComplete() {
        // result stays null until onPostExecute, so nothing is sent before the task finishes.
        if (callback != null && result != null) {
            callback.onOnePageFinish(bookId, searchPageNo, limitPageNo, keyword, result);
        }
    }

    public interface Callback {
        void onOnePageFinish(int bookId, int searchPageNo, int limitPageNo, String keyword, Pair<List<SearchResultItem>, Map<Integer, PDFSearchBeanData>> result);
    }
}
