/*
 * Bundles the book, series, course, viewer course state and lesson id into one message. Every
 * field is public and final and is set only by the constructor, so a receiver reads the values
 * directly but cannot reassign them.
 */
package com.bravano.vvportal.multimedia.event;

import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.multimedia.course.Course;
import com.bravano.vvportal.multimedia.course.ViewerCourseState;

/**
 * 创建多媒体会话事件
 * */
public class CreateMediaSessionEvent {
    public final Book mBook;
    public final Series mSeries;
    public final Course mCourse;
    public final ViewerCourseState mCourseState;
    public final int mLessonId;

    public CreateMediaSessionEvent(Book mBook, Series mSeries, Course mCourse, ViewerCourseState mCourseState, int mLessonId) {
        this.mBook = mBook;
        this.mSeries = mSeries;
        this.mCourse = mCourse;
        this.mCourseState = mCourseState;
        this.mLessonId = mLessonId;
    }
}
