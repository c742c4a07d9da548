/*
 * Holds one FilterNode in a public field, set by the only constructor.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import com.bravano.vvportal.entity.FilterNode;

public class SpecialFilterEvent {

    public FilterNode filterNode;

    public SpecialFilterEvent(FilterNode filterNode) {
        this.filterNode = filterNode;
    }
}
