/*
 * Event bundling PageLinkData keyed by integer, a set of integers to add, and a PageBox to
 * restore.
 */
package com.bravano.vvportal.viewer.pdf.event;

import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.PageLinkData;
import com.bravano.vvportal.viewer.pdf.mediacontroll.ui.PageBox;

import java.util.HashMap;
import java.util.HashSet;

public class ShowLinkEvent {
    public final HashMap<Integer, PageLinkData> pageLinkMap;
    public final HashSet<Integer> addSet;
    public final PageBox restorePageBox;

    /**
     * Stores the caller's map and set without copying them, so later changes made by either side
     * show through the final fields.
     */
    public ShowLinkEvent(HashMap<Integer, PageLinkData> pageLinkMap, HashSet<Integer> addSet, PageBox restorePageBox) {
        this.pageLinkMap = pageLinkMap;
        this.addSet = addSet;
        this.restorePageBox = restorePageBox;
    }
}
