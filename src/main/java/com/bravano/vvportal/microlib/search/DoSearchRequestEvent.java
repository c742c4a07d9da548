/*
 * Asks for a search with a fixed searchType, keyword, MicroLibComponent and more flag.
 * searchFragTag identifies the search fragment that issued the request. Every field is final and
 * set once at construction.
 */
package com.bravano.vvportal.microlib.search;

import com.bravano.vvportal.microlib.bean.MicroLibComponent;

/**
 * 发出搜索请求
 */
public class DoSearchRequestEvent {

    public final boolean more;
    public final String searchType;
    public final String keyword;
    public final MicroLibComponent component;
    public final String searchFragTag;

    public DoSearchRequestEvent(String searchType, String keyword, MicroLibComponent component, boolean more, String searchFragTag) {
        this.more = more;
        this.searchType = searchType;
        this.keyword = keyword;
        this.component = component;
        this.searchFragTag = searchFragTag;
    }
}
