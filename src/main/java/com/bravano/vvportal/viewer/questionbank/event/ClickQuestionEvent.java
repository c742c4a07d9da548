/*
 * Event payload pairing a Question with a PageLinkBox; both public fields are set by the
 * constructor.
 */
package com.bravano.vvportal.viewer.questionbank.event;

import com.bravano.vvportal.viewer.pdf.mediacontroll.ui.PageLinkBox;
import com.bravano.vvportal.viewer.questionbank.data.model.Question;

public class ClickQuestionEvent {

    public PageLinkBox pageLinkBox;
    public Question question;

    public ClickQuestionEvent(Question question, PageLinkBox pageLinkBox) {
        this.pageLinkBox = pageLinkBox;
        this.question = question;
    }
}
