/*
 * Room entity for the lesson_star table: one row per book, user, exam, library and lesson, holding
 * a star count.
 */
package com.bravano.vvportal.course.datasource.local;

import androidx.room.Entity;

/**
 * starCount is outside the five-column key, so a REPLACE insert with the same five ids overwrites
 * the count; e.g. saving 2 then 3 leaves 3.
 */
@Entity(tableName = "lesson_star", primaryKeys = {"bookId", "userId", "examId", "libId", "lessonId"})
public class LessonStar {

    public int bookId, userId, examId, libId, lessonId, starCount;

    public LessonStar(int bookId, int userId, int examId, int libId, int lessonId, int starCount) {
        this.bookId = bookId;
        this.userId = userId;
        this.examId = examId;
        this.libId = libId;
        this.lessonId = lessonId;
        this.starCount = starCount;
    }
}
