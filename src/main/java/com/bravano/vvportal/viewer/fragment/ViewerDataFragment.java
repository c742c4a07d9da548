/*
 * Keeps viewer state that has to survive activity recreation: search results, highlight rectangles
 * for each page, references to running background tasks, and a blurred bitmap. onCreate retains
 * the fragment, so these fields persist across configuration changes while a new activity
 * reattaches and reads them. Most members simply get and set these fields. clearSearchResultObj
 * empties and drops the search data, and ViewerDataFragReceiver handles a "cancel_data_frag_task"
 * broadcast by removing each held task's callback and letting go of the task.
 */
package com.bravano.vvportal.viewer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Pair;

import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.download.util.DownloadSubtitleFileTask;
import com.bravano.vvportal.epubx.activity.view.EpubRecordReadTask;
import com.bravano.vvportal.search.PDFSearchBeanData;
import com.bravano.vvportal.search.model.SearchResultItem;
import com.bravano.vvportal.search.view.SearchAsyncTask;
import com.bravano.vvportal.viewer.pdf.GetPdfEpubBookTask;
import com.bravano.vvportal.viewer.video.ParseSubtitleTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewerDataFragment extends VVPBaseFragment {

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void onAttachContext(Context context) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment is not destroyed and recreated with its activity on configuration
        // changes, which is why the references below outlive the activity.
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A list of search results paired with a map keyed by Integer; clearSearchResultObj empties
     * both and drops the pair.
     */
    private Pair<List<SearchResultItem>, Map<Integer, PDFSearchBeanData>> searchResult;
    /**
     * Highlight data keyed by page number; the map is created on the first setSearchHighlightData
     * call.
     */
    private Map<Integer, Pair<RectF, HashMap<Integer, RectF>>> searchHighlightDataMap;

    public void clearSearchResult() {
        clearSearchResultObj();
    }

    public void setSearchResult(Pair<List<SearchResultItem>, Map<Integer, PDFSearchBeanData>> searchResult) {
        this.searchResult = searchResult;
    }

    public Pair<List<SearchResultItem>, Map<Integer, PDFSearchBeanData>> getSearchResult() {
        return searchResult;
    }

    /**
     * Storing data for a page number that is already present replaces the earlier entry.
     */
    public void setSearchHighlightData(Pair<RectF, HashMap<Integer, RectF>> highlightData, int pageNo) {
        if (searchHighlightDataMap == null) {
            searchHighlightDataMap = new HashMap<>();
        }
        searchHighlightDataMap.put(pageNo, highlightData);
    }

    /**
     * Returns null both before any data is stored and for a page with no entry.
     */
    public Pair<RectF, HashMap<Integer, RectF>> getSearchHighlightData(int pageNo) {
        if (searchHighlightDataMap != null) {
            return searchHighlightDataMap.get(pageNo);
        }
        return null;
    }

    /**
     * The collections are cleared in place before the references are dropped, so any other holder
     * of the same list or map also sees them empty.
     */
    public void clearSearchResultObj() {
        if (searchResult != null) {
            if (searchResult.first != null)
                searchResult.first.clear();
            if (searchResult.second != null)
                searchResult.second.clear();
            searchResult = null;
        }
        if (searchHighlightDataMap != null) {
            searchHighlightDataMap.clear();
            searchHighlightDataMap = null;
        }
    }

    /**
     * Task references stay here so a recreated activity can find tasks that started before it.
     */
    private GetPdfEpubBookTask getPdfEpubBookTask;

    public void setGetPdfEpubBookTask(GetPdfEpubBookTask getPdfEpubBookTask) {
        this.getPdfEpubBookTask = getPdfEpubBookTask;
    }

    public GetPdfEpubBookTask getGetPdfEpubBookTask() {
        return getPdfEpubBookTask;
    }

    private ParseSubtitleTask parseSubtitleTask;

    public void setParseSubtitleTask(ParseSubtitleTask parseSubtitleTask) {
        this.parseSubtitleTask = parseSubtitleTask;
    }

    public ParseSubtitleTask getParseSubtitleTask() {
        return parseSubtitleTask;
    }

    private SearchAsyncTask searchAsyncTask;

    public SearchAsyncTask getSearchAsyncTask() {
        return searchAsyncTask;
    }

    public void setSearchAsyncTask(SearchAsyncTask searchAsyncTask) {
        this.searchAsyncTask = searchAsyncTask;
    }

    private DownloadSubtitleFileTask downloadSubtitleFileTask;

    public DownloadSubtitleFileTask getDownloadSubtitleFileTask() {
        return downloadSubtitleFileTask;
    }

    public void setDownloadSubtitleFileTask(DownloadSubtitleFileTask downloadSubtitleFileTask) {
        this.downloadSubtitleFileTask = downloadSubtitleFileTask;
    }

    private Bitmap multimediaBlurBitmap;

    public Bitmap getMultimediaBlurBitmap() {
        return multimediaBlurBitmap;
    }

    public void setMultimediaBlurBitmap(Bitmap multimediaBlurBitmap) {
        this.multimediaBlurBitmap = multimediaBlurBitmap;
    }

    private EpubRecordReadTask epubRecordReadTask;

    public void setEpubRecordReadTask(EpubRecordReadTask epubRecordReadTask) {
        this.epubRecordReadTask = epubRecordReadTask;
    }

    public EpubRecordReadTask getEpubRecordReadTask() {
        return epubRecordReadTask;
    }

    /**
     * Only the cancel action is handled; other actions are ignored. Each task's callback or
     * listener is set to null so a task that finishes later can't reach the old UI; the tasks are
     * released here, not cancelled.
     */
    class ViewerDataFragReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents with no action are ignored, because switching on a null string would throw.
            if (action == null) return;
            switch (action) {
                case "cancel_data_frag_task":
                    if (getPdfEpubBookTask != null) {
                        getPdfEpubBookTask.setCallBack(null);
                        getPdfEpubBookTask = null;
                    }

                    if (parseSubtitleTask != null) {
                        parseSubtitleTask.setCallback(null);
                        parseSubtitleTask = null;
                    }

                    if (downloadSubtitleFileTask != null) {
                        downloadSubtitleFileTask.resetCompleteListener(null);
                        downloadSubtitleFileTask = null;
                    }

                    if (searchAsyncTask != null) {
                        searchAsyncTask.setCallback(null);
                        searchAsyncTask = null;
                    }

                    if (epubRecordReadTask != null) {
                        epubRecordReadTask.setCallBack(null);
                        epubRecordReadTask = null;
                    }
                    break;
            }
        }
    }
}
