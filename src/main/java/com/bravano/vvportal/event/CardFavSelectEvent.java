/*
 * Bundles an integer action code, which is not range-checked, with an ExamCollect record, both
 * fixed at construction.
 */
package com.bravano.vvportal.event;

import com.bravano.vvportal.course.datasource.local.ExamCollect;

public class CardFavSelectEvent {

    public final int action;
    public final ExamCollect examCollect;

    public CardFavSelectEvent(int action, ExamCollect examCollect) {
        this.action = action;
        this.examCollect = examCollect;
    }
}
