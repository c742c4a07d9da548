/*
 * Event carrying the SearchResultItem that was clicked in the search results.
 */
package com.bravano.vvportal.search.view;

import com.bravano.vvportal.search.model.SearchResultItem;

public class SearchClickResultEvent {
    public final SearchResultItem searchResultItem;

    public SearchClickResultEvent(SearchResultItem searchResultItem) {
        this.searchResultItem = searchResultItem;
    }
}
