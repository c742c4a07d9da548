/*
 * Event carrying the page number whose question-check control was clicked.
 */
package com.bravano.vvportal.viewer.pdf.event;

public class ClickQuestionCheckEvent {
    public int pageNo;

    public ClickQuestionCheckEvent(int pageNo) {
        this.pageNo = pageNo;
    }
}
