/*
 * Immutable event pairing a parsed BookDetail with a CourseContentEvent, stored as given without
 * null checks.
 */
package com.bravano.vvportal.worker.uiworker;

import com.bravano.vvportal.course.event.CourseContentEvent;
import com.bravano.vvportal.entity.BookDetail;

public class ParseBookInfoForActivityEvent {

    public final BookDetail bookDetail;
    public final CourseContentEvent event;

    public ParseBookInfoForActivityEvent(BookDetail b, CourseContentEvent c) {
        this.bookDetail = b;
        this.event = c;
    }

}
