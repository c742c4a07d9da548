/*
 * Event telling the question-check button of a given page number whether to show and which check
 * status to display.
 */
package com.bravano.vvportal.viewer.pdf.event;

public class SetBtnQuestionCheckVisibilityEvent {
    public int pageNo;
    public boolean visible;
    public boolean checkStatus;

    public SetBtnQuestionCheckVisibilityEvent(int pageNo, boolean visible, boolean checkStatus) {
        this.pageNo = pageNo;
        this.visible = visible;
        this.checkStatus = checkStatus;
    }
}
