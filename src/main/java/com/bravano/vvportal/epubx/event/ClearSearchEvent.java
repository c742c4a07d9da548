package com.bravano.vvportal.epubx.event;

/**
 * Event carrying one flag that tells receivers whether to clear the search.
 */
public class ClearSearchEvent {

    private boolean mIsClearSeach = false;

    public ClearSearchEvent(boolean isClearSearch) {
        mIsClearSeach = isClearSearch;
    }

    public boolean isClearSearch() {
        return mIsClearSeach;
    }

}
