/*
 * Derives, from one Lesson, a content type code plus an optional sub type and sub id, all as
 * strings. invoke tests the lesson's kind in a fixed order and returns the object itself so the
 * getters can be chained after it.
 */
package com.bravano.vvportal.statistic.datasource;

import com.bravano.vvportal.multimedia.course.Lesson;

public class StaLessonTmpObj {
    private Lesson lesson;
    private String contentType, subType, subId;

    public StaLessonTmpObj(Lesson lesson) {
        this.lesson = lesson;
        this.subType = "";
        this.subId = "";
    }

    public String getContentType() {
        return contentType;
    }

    public String getSubType() {
        return subType;
    }

    public String getSubId() {
        return subId;
    }

    /**
     * Tests run in this order and the first match wins, so a lesson that is both an exam and a PDF
     * gets the exam code. contentType stays null until this runs; subType and subId keep "" unless
     * the matching branch sets them.
     */
    public StaLessonTmpObj invoke() {
        if (lesson.isExam()) {
            contentType = String.valueOf(204);
            subType = String.valueOf(lesson.subBookId);
            subId = String.valueOf(lesson.serviceId);
        } else if (lesson.isPDFLesson()) {
            contentType = String.valueOf(205);
            subId = String.valueOf(lesson.subBookId);

        } else if (lesson.isServiceLesson()) {
            contentType = String.valueOf(207);
            subType = String.valueOf(lesson.serviceType);
            subId = String.valueOf(lesson.serviceId);

        } else if (lesson.isAudioLesson()) {
            contentType = String.valueOf(201);

        } else if (lesson.isVideoLesson()) {
            contentType = String.valueOf(202);

        } else if (lesson.isCard()) {
            contentType = String.valueOf(208);

        } else {
            // Any other kind falls back to its own lessonType number as text.
            contentType = String.valueOf(lesson.lessonType);
        }
        return this;
    }
}
