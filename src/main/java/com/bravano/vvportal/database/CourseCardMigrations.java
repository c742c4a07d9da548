/*
 * Defines the Room migration of a course database from schema version 1 to 2, which adds three
 * tables for lesson stars, per-book exam collection data and API request timestamps. Each
 * statement uses IF NOT EXISTS, so rerunning it on a database that already has a table leaves that
 * table untouched.
 */
package com.bravano.vvportal.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class CourseCardMigrations {

    /**
     * Room calls migrate when it opens a version 1 file for a version 2 database, then checks the
     * resulting tables against the entities it expects, so these column types and keys must stay
     * in step with them.
     */
    static final Migration FROM_1_TO_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Lesson
            String CREATE_TABLE_LESSON_STAR = "CREATE TABLE IF NOT EXISTS lesson_star(" +
                    "bookId INTEGER NOT NULL, " +
                    "userId INTEGER NOT NULL, " +
                    "examId INTEGER NOT NULL, " +
                    "libId INTEGER NOT NULL, " +
                    "lessonId INTEGER NOT NULL, " +
                    "starCount INTEGER NOT NULL, " +
                    "PRIMARY KEY(bookId, userId, examId, libId, lessonId))";
            // The five-column primary key allows one starCount row per book, user, exam, library
            // and lesson combination.
            database.execSQL(CREATE_TABLE_LESSON_STAR);

            // Exam
            String CREATE_TABLE_EXAM_COLLECT = "CREATE TABLE IF NOT EXISTS exam_collect(" +
                    "bookId INTEGER NOT NULL, " +
                    "userId INTEGER NOT NULL, " +
                    "card INTEGER NOT NULL, " +
                    "test INTEGER NOT NULL, " +
                    "wrongTest INTEGER NOT NULL, " +
                    "testUrl TEXT, " +
                    "errUrl TEXT, " +
                    "PRIMARY KEY(bookId, userId))";
            // Keyed on bookId and userId alone, so each user has at most one row per book; testUrl
            // and errUrl are the only columns that may hold NULL.
            database.execSQL(CREATE_TABLE_EXAM_COLLECT);

            // 课程大咖的API请求时间戳
            String CREATE_TABLE_COURSE_API_TIME = "CREATE TABLE IF NOT EXISTS course_api_time(" +
                    "apiId INTEGER NOT NULL, " +
                    "reqTime INTEGER NOT NULL, " +
                    "userId INTEGER NOT NULL, " +
                    "bookId INTEGER NOT NULL, " +
                    "PRIMARY KEY(userId, bookId, apiId))";
            // The key admits one reqTime per user, book and apiId, so a second plain insert for
            // the same triple conflicts with the primary key.
            database.execSQL(CREATE_TABLE_COURSE_API_TIME);
        }
    };
}
