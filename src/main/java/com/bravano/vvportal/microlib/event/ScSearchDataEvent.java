/*
 * Carries one page of search results. success, page and list are final. loadMore starts false and
 * can be set after construction.
 */
package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.bean.MicroLibItem;

import java.util.List;

public class ScSearchDataEvent {
    public final boolean success;
    public final int page;
    public final List<MicroLibItem> list;
    public boolean loadMore;

    public ScSearchDataEvent(boolean success, List<MicroLibItem> list, int page) {
        this.success = success;
        this.list = list;
        this.page = page;
    }


}
