/*
 * Event carrying a string tag for a "more" click in the search results.
 */
package com.bravano.vvportal.search.view;

public class SearchClickMoreEvent {
    public final String tag;

    public SearchClickMoreEvent(String tag) {
        this.tag = tag;
    }
}
