/*
 * Event payload carrying a question together with a page number, both public fields set by the
 * constructor.
 */
package com.bravano.vvportal.viewer.questionbank.event;

import com.bravano.vvportal.viewer.questionbank.data.model.Question;

public class CommitAnswerEvent{

    public Question question;
    public int pageNo;

    public CommitAnswerEvent(Question question, int pageNo) {
        this.question = question;
        this.pageNo = pageNo;
    }
}
