/*
 * Carries the SearchTab that was selected, in a final field set at construction.
 */
package com.bravano.vvportal.microlib.search;

public class MicroLibSearchTabSelectEvent {

    public final SearchTab searchTab;

    public MicroLibSearchTabSelectEvent(SearchTab searchTab) {
        this.searchTab = searchTab;
    }
}
