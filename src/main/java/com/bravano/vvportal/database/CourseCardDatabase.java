/*
 * Defines the Room database that keeps course card groups, card items, collections, card and
 * lesson progress, lesson stars, exam collections and per-request times in one SQLite file named
 * by DB_NAME. getInstance builds a single shared instance on first use, with the migration
 * registered, and callers then reach each table through the abstract DAO getters, which the
 * concrete subclass implements.
 */
package com.bravano.vvportal.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bravano.vvportal.course.datasource.local.CourseAPIDao;
import com.bravano.vvportal.course.datasource.local.CourseAPITime;
import com.bravano.vvportal.course.datasource.local.CourseCardCollect;
import com.bravano.vvportal.course.datasource.local.CourseCardCollectDao;
import com.bravano.vvportal.course.datasource.local.CourseCardGroup;
import com.bravano.vvportal.course.datasource.local.CourseCardGroupDao;
import com.bravano.vvportal.course.datasource.local.CourseCardItem;
import com.bravano.vvportal.course.datasource.local.CourseCardItemDao;
import com.bravano.vvportal.course.datasource.local.CourseCardRecord;
import com.bravano.vvportal.course.datasource.local.CourseCardRecordDao;
import com.bravano.vvportal.course.datasource.local.CourseLessonRecord;
import com.bravano.vvportal.course.datasource.local.CourseLessonRecordDao;
import com.bravano.vvportal.course.datasource.local.ExamCollect;
import com.bravano.vvportal.course.datasource.local.LessonStar;
import com.bravano.vvportal.course.datasource.local.LessonStarDao;
import com.bravano.vvportal.course.datasource.local.RelCourseItemGroup;
import com.bravano.vvportal.course.datasource.local.RelCourseItemGroupDao;
import com.bravano.vvportal.course.datasource.local.RelCourseLessonGroup;
import com.bravano.vvportal.course.datasource.local.RelCourseLessonGroupDao;

/**
 * The version here must equal the version the open helper's delegate reports, and every entity
 * listed gets a table. Changing any entity's columns or keys means raising this number and
 * registering a migration, or schema validation fails on open.
 */
@Database(entities = {
        CourseCardGroup.class, CourseCardItem.class, CourseCardCollect.class, CourseCardRecord.class,
        CourseLessonRecord.class, RelCourseItemGroup.class, RelCourseLessonGroup.class, LessonStar.class,
        ExamCollect.class, CourseAPITime.class
}, version = 2)
public abstract class CourseCardDatabase extends RoomDatabase {

    private static final String DB_NAME = "course_card.db";

    // Marked volatile so a thread that skips the lock in getInstance never sees a partly built
    // database.
    private static volatile CourseCardDatabase instance;

    // Double-checked locking: only the first caller builds the database. Later callers get the
    // same object whatever Context they pass.
    public static CourseCardDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (CourseCardDatabase.class) {
                if (instance == null) {
                    // Uses the application context so the singleton does not hold on to an
                    // Activity. No destructive fallback is set, so an on-disk version without a
                    // matching migration path makes opening fail rather than dropping data.
                    instance = Room.databaseBuilder(context.getApplicationContext(), CourseCardDatabase.class, DB_NAME)
                            .addMigrations(CourseCardMigrations.FROM_1_TO_2)
                            .build();
                }
            }
        }
        return instance;
    }

    // Each getter returns the DAO for one group of tables; the subclass creates each DAO once and
    // caches it.
    public abstract CourseCardGroupDao getCourseCardGroupDao();

    public abstract CourseCardItemDao getCourseCardItemDao();

    public abstract CourseCardCollectDao getCourseCardCollectDao();

    public abstract CourseCardRecordDao getCCRDao();

    public abstract CourseLessonRecordDao getCLRDao();

    public abstract RelCourseItemGroupDao getRelCourseItemGroupDao();

    public abstract RelCourseLessonGroupDao getRelCourseLessonGroupDao();

    public abstract LessonStarDao getLessonStarDao();

    public abstract CourseAPIDao getApiDao();
}
