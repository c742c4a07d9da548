/*
 * Immutable event bundling a selected page position, a lesson, that lesson's card record and the
 * lesson's position. All four fields are final and are assigned only in the constructor, so a
 * subscriber cannot alter what another subscriber receives.
 */
package com.bravano.vvportal.course.event;

import com.bravano.vvportal.course.datasource.local.CourseCardRecord;
import com.bravano.vvportal.multimedia.course.Lesson;

public class OnCourseCardActFinish {

    public final int selectPagePosition;
    public final Lesson lesson;
    public final CourseCardRecord record;
    public final int lessonPosition;

    public OnCourseCardActFinish(int selectPagePosition, Lesson lesson, CourseCardRecord record, int lessonPosition) {
        this.selectPagePosition = selectPagePosition;
        this.lesson = lesson;
        this.record = record;
        this.lessonPosition = lessonPosition;
    }
}
