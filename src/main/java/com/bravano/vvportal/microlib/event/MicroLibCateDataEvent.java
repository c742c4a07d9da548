/*
 * Wraps a list of MicroLibKind values in one final field; the list reference is stored as given,
 * not copied.
 */
package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.bean.MicroLibKind;

import java.util.List;

public class MicroLibCateDataEvent {
    public final List<MicroLibKind> data;

    public MicroLibCateDataEvent(List<MicroLibKind> data) {
        this.data = data;
    }
}
