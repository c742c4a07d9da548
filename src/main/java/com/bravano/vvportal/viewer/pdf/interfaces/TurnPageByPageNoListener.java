/*
 * Callback invoked with the page number to turn to.
 */
package com.bravano.vvportal.viewer.pdf.interfaces;

public interface TurnPageByPageNoListener {
    void onTurnPage(int pageNo);
}
