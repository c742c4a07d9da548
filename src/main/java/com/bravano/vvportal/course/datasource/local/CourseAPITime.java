/*
 * Room entity that stores one request time, as a long, for each user, book and API kind.
 */
package com.bravano.vvportal.course.datasource.local;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * The composite primary key allows only one row for each userId, bookId and apiId combination.
 */
@Entity(tableName = "course_api_time", primaryKeys = {"userId", "bookId", "apiId"})
public class CourseAPITime {

    @ColumnInfo(name = "apiId")
    public int apiId;

    @ColumnInfo(name = "reqTime")
    public long reqTime;

    @ColumnInfo(name = "userId")
    public int userId;

    @ColumnInfo(name = "bookId")
    public int bookId;

    public CourseAPITime(int apiId, long reqTime, int userId, int bookId) {
        this.apiId = apiId;
        this.reqTime = reqTime;
        this.userId = userId;
        this.bookId = bookId;
    }

    // Named values for the apiId column.
    public abstract static class ApiId {
        public static final int ExamCollect = 1;
        public static final int LessonStar = 2;
    }

}
