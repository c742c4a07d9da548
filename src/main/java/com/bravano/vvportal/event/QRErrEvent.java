/*
 * Carries a single mutable showToast flag chosen at construction.
 */
package com.bravano.vvportal.event;

public class QRErrEvent {
    public boolean showToast;

    public QRErrEvent(boolean showToast) {
        this.showToast = showToast;
    }
}
