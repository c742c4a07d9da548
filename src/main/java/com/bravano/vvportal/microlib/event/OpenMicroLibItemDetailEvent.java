/*
 * Carries the MicroLibItem to open. isSearch tells the receiver whether the request came from a
 * search context.
 */
package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.bean.MicroLibItem;

public class OpenMicroLibItemDetailEvent {
    public MicroLibItem microLibItem;
    public boolean isSearch;

    public OpenMicroLibItemDetailEvent(MicroLibItem microLibItem, boolean isSearch) {
        this.microLibItem = microLibItem;
        this.isSearch = isSearch;
    }
}
