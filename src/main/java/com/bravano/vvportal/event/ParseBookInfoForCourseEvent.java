/*
 * Carries one final BookDetail, stored exactly as passed to the constructor.
 */
package com.bravano.vvportal.event;

import com.bravano.vvportal.entity.BookDetail;

public class ParseBookInfoForCourseEvent {

    public final BookDetail detail;

    public ParseBookInfoForCourseEvent(BookDetail detail) {
        this.detail = detail;
    }
}
