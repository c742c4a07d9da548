/*
 * Pairs a display title with a searchType, both final. Because the class is Serializable, a tab
 * can be written to a Bundle or other serialized form.
 */
package com.bravano.vvportal.microlib.search;

import java.io.Serializable;

public class SearchTab implements Serializable {
    public final String title;
    public final String searchType;

    public SearchTab(String title, String searchType) {
        this.title = title;
        this.searchType = searchType;
    }
}
