package com.bravano.vvportal.epubx.event;

import com.bravano.vvportal.epubx.search.entity.SearchEPubXListItem;

import java.util.ArrayList;

/**
 * Event carrying a list of search result items with two flags, init and forward. The list
 * reference is stored and returned exactly as passed, so sender and receiver share the same
 * ArrayList and a change by either is visible to the other. It is null if null was passed.
 */
public class SearchResultEvent {

    private ArrayList<SearchEPubXListItem> ResultStrings = null;
    private boolean isInit = true;
    private boolean isForward = false;

    public SearchResultEvent(ArrayList<SearchEPubXListItem> resultStrings, boolean init, boolean forward) {
        ResultStrings = resultStrings;
        isInit = init;
        isForward = forward;
    }

    public ArrayList<SearchEPubXListItem> getResultStrings() {
        return ResultStrings;
    }

    public boolean isInit() {
        return isInit;
    }

    public boolean isForward() {
        return isForward;
    }

}
