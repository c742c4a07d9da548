/*
 * Same shape as OpenMicroLibCateItemEvent: one final MicroLibCategory reference, set once at
 * construction.
 */
package com.bravano.vvportal.microlib.cate;

import com.bravano.vvportal.microlib.bean.MicroLibCategory;

public class OpenMicroLibCateItemInnerEvent {
    public final MicroLibCategory item;
    public OpenMicroLibCateItemInnerEvent(MicroLibCategory item) {
        this.item = item;
    }
}
