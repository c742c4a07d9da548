/*
 * Event payload naming a question id, a highlight on/off flag and a page number; only pageNo is
 * final.
 */
package com.bravano.vvportal.viewer.questionbank.event;

public class HighlightAnswerBlankEvent {

    public int questionId;
    public boolean highlight;
    public final int pageNo;

    public HighlightAnswerBlankEvent(int questionId, boolean highlight, int pageNo) {
        this.questionId = questionId;
        this.highlight = highlight;
        this.pageNo = pageNo;
    }
}
