/*
 * Serializable per-page search container: a page number, a map from integer keys to rectangles,
 * the page's own rectangle, the SearchListItem results and a list of integer sites. Every accessor
 * stores or returns the given reference directly, so a list or map set here stays shared with the
 * caller, and no field is checked for null.
 */
package com.bravano.vvportal.search.model;

import android.graphics.RectF;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Text implements Serializable {
    private int pageNo;
    private HashMap<Integer, RectF> textRectMap;
    private RectF pageRect;
    private ArrayList<SearchListItem> searchResults;
    private ArrayList<Integer> searchSites;

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageNo() {
        return pageNo;
    }

    public HashMap<Integer, RectF> getTextRectMap() {
        return textRectMap;
    }

    public void setTextRectMap(HashMap<Integer, RectF> textRectMap) {
        this.textRectMap = textRectMap;
    }

    public RectF getPageRect() {
        return pageRect;
    }

    public void setPageRect(RectF pageRect) {
        this.pageRect = pageRect;
    }

    public ArrayList<SearchListItem> getSearchResults() {
        return searchResults;
    }

    public void setSearchResults(ArrayList<SearchListItem> searchResults) {
        this.searchResults = searchResults;
    }

    public ArrayList<Integer> getSearchSites() {
        return searchSites;
    }

    public void setSearchSites(ArrayList<Integer> searchSites) {
        this.searchSites = searchSites;
    }
}
