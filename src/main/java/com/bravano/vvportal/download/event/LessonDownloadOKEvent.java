/*
 * Signals that one lesson of a course finished downloading. It carries course, media and lesson
 * numbers plus a PDF flag. Three overloads test whether an event belongs to a given course, book
 * or book detail by matching the course id against that target's id.
 */
package com.bravano.vvportal.download.event;

import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.BookDetail;
import com.bravano.vvportal.multimedia.course.Course;

public class LessonDownloadOKEvent {
    /**
     * -1 marks an unset id, and the validity checks reject it for course and lesson.
     */
    public int courseId = -1;
    public int mediaId = -1;
    public int lessonNo = -1;
    public boolean isPdf;

    public LessonDownloadOKEvent(int courseId, int mediaId, int lessonNo,boolean isPdf) {
        this.courseId = courseId;
        this.mediaId = mediaId;
        this.lessonNo = lessonNo;
        this.isPdf = isPdf;
    }

    /**
     * Valid only when the course id and lesson number are both set and the course id matches the
     * target. mediaId and isPdf are not checked. For example, courseId 7 with lessonNo -1 gives
     * false even if the course is 7.
     */
    public static boolean isEventValid(LessonDownloadOKEvent event, Course curCourse) {
        return event.courseId != -1 && curCourse != null && event.courseId == curCourse.courseId && event.lessonNo != -1;
    }

    public static boolean isEventValid(LessonDownloadOKEvent event, Book book) {
        return event.courseId != -1 && book != null && event.courseId == book.id && event.lessonNo != -1;
    }

    public static boolean isEventValid(LessonDownloadOKEvent event, BookDetail bookDetail) {
        // Both the detail and its book must be non-null before the book id is compared.
        return event.courseId != -1 && bookDetail != null && bookDetail.book != null && event.courseId == bookDetail.book.id && event.lessonNo != -1;
    }
}
