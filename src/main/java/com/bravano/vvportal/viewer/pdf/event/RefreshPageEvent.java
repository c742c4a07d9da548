/*
 * Event asking for a page refresh, carrying a valid page number and a left page number.
 */
package com.bravano.vvportal.viewer.pdf.event;

public class RefreshPageEvent {
    public int validPageNo;
    public int leftPageNo;

    public RefreshPageEvent(int validPageNo, int leftPageNo) {
        this.validPageNo = validPageNo;
        this.leftPageNo = leftPageNo;
    }
}
