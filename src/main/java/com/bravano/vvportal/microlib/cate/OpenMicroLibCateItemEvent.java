/*
 * Holds one MicroLibCategory in a final public field, fixed by the constructor, as an event
 * payload.
 */
package com.bravano.vvportal.microlib.cate;

import com.bravano.vvportal.microlib.bean.MicroLibCategory;

public class OpenMicroLibCateItemEvent {
    public final MicroLibCategory item;
    public OpenMicroLibCateItemEvent(MicroLibCategory item) {
        this.item = item;
    }
}
