/*
 * Pairs a final BookDetail with a final CourseMenu, both set once by the constructor and never
 * checked for null.
 */
package com.bravano.vvportal.event;

import com.bravano.vvportal.entity.BookDetail;
import com.bravano.vvportal.multimedia.course.CourseMenu;

public class ParseBookInfoForCoursePDFEvent {

    public final BookDetail detail;
    public final CourseMenu courseMenu;

    public ParseBookInfoForCoursePDFEvent(BookDetail detail, CourseMenu courseMenu) {
        this.detail = detail;
        this.courseMenu = courseMenu;
    }
}
