/*
 * Event reporting a page scroll state change, where isDrag tells whether it is a drag.
 */
package com.bravano.vvportal.viewer.pdf.event;

public class PageScrollStateChangeEvent {
    public boolean isDrag;

    public PageScrollStateChangeEvent(boolean isDrag) {
        this.isDrag = isDrag;
    }
}
