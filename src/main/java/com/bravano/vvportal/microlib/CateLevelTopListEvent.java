/*
 * Event carrying a list of first-level kinds and an index; the list reference is final, while
 * index can be reassigned.
 */
package com.bravano.vvportal.microlib;

import com.bravano.vvportal.microlib.bean.MicroLibKind;

import java.util.ArrayList;

public class CateLevelTopListEvent {
    public final ArrayList<MicroLibKind> list;
    public int index;

    public CateLevelTopListEvent(ArrayList<MicroLibKind> list, int index) {
        this.list = list;
        this.index = index;
    }
}
