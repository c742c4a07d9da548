/*
 * Carries the target searchType and the tag of the fragment concerned, both final and fixed at
 * construction.
 */
package com.bravano.vvportal.microlib.search;

/**
 * 切换高级搜索的tab
 */
public class SwitchPageDoSearchEvent {
    public final String searchType;
    public final String fragTag;

    public SwitchPageDoSearchEvent(String searchType, String fragTag) {
        this.searchType = searchType;
        this.fragTag = fragTag;
    }
}
