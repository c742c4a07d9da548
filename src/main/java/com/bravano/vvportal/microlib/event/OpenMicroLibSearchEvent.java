/*
 * Carries the MicroLibComponent to search with, plus an optional word.
 */
package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.bean.MicroLibComponent;

// 跳转搜索页面的event
public class OpenMicroLibSearchEvent {
    /**
     * The constructor never sets this field, so it stays null unless it is assigned afterwards.
     */
    public String word;

    public MicroLibComponent component;
    public OpenMicroLibSearchEvent(MicroLibComponent component) {
        this.component = component;
    }
}
