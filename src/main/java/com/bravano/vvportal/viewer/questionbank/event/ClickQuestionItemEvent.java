/*
 * Event payload wrapping a single QuestionSelectionItem in a public field set by the constructor.
 */
package com.bravano.vvportal.viewer.questionbank.event;

import com.bravano.vvportal.viewer.questionbank.QuestionSelectionItem;

public class ClickQuestionItemEvent {
    public QuestionSelectionItem item;

    public ClickQuestionItemEvent(QuestionSelectionItem item) {
        this.item = item;
    }

}
