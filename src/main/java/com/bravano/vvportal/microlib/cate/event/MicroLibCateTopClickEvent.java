/*
 * Pairs a MicroLibKind with an int position in two final public fields, both fixed at
 * construction, as an event payload.
 */
package com.bravano.vvportal.microlib.cate.event;

import com.bravano.vvportal.microlib.bean.MicroLibKind;

public class MicroLibCateTopClickEvent {
    public final MicroLibKind kind;
    public final int position;

    public MicroLibCateTopClickEvent(MicroLibKind kind, int position) {
        this.kind = kind;
        this.position = position;
    }
}
