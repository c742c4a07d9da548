/*
 * Declares the Room database that keeps classrooms, books, user, classroom and book links, and
 * course template data in a single SQLite file, and hands out one shared instance. Callers get the
 * instance through getInstance and then reach each table through the matching abstract DAO getter.
 * ClassroomDatabase_Impl implements those getters with lazily created DAOs.
 */
package com.bravano.vvportal.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bravano.vvportal.course.CourseExpandTemplate;
import com.bravano.vvportal.course.CourseTemplateRefreshTime;
import com.bravano.vvportal.course.RelCourseExpandTemplate;
import com.bravano.vvportal.database.dao.ClassroomBookDao;
import com.bravano.vvportal.database.dao.ClassroomDataDao;
import com.bravano.vvportal.database.dao.CourseExpandTemplateDao;
import com.bravano.vvportal.database.dao.CourseTemplateRefreshTimeDao;
import com.bravano.vvportal.database.dao.RelClassBookDao;
import com.bravano.vvportal.database.dao.RelCourseExpandTemplateDao;
import com.bravano.vvportal.database.dao.RelUserClassBookDao;
import com.bravano.vvportal.database.dao.RelUserClassDao;
import com.bravano.vvportal.entity.ClassroomBook;
import com.bravano.vvportal.entity.ClassroomData;
import com.bravano.vvportal.entity.RelClassBook;
import com.bravano.vvportal.entity.RelUserClass;
import com.bravano.vvportal.entity.RelUserClassBook;

/**
 * Changing any listed entity changes the schema that Room checks on open, so existing files then
 * need a higher version and a migration.
 */
@Database(entities = {
        ClassroomData.class, ClassroomBook.class, RelUserClass.class, RelClassBook.class,
        RelUserClassBook.class, CourseTemplateRefreshTime.class, CourseExpandTemplate.class,
        RelCourseExpandTemplate.class
}, version = 1)
public abstract class ClassroomDatabase extends RoomDatabase {

    private static final String DB_NAME = "classroom.db";

    private static volatile ClassroomDatabase instance;

    // Double-checked locking: the volatile field lets later calls return without locking, and the
    // second null test stops two threads that both saw null from building two databases. The
    // application context is kept so the instance does not hold on to an Activity.
    public static ClassroomDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (ClassroomDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), ClassroomDatabase.class, DB_NAME)
                            .build();
                }
            }
        }
        return instance;
    }

    // Each getter returns the same DAO object on every call for this database instance.
    public abstract ClassroomDataDao getClassDao();

    public abstract ClassroomBookDao getBookDao();

    public abstract RelUserClassDao getRelUserClassDao();

    public abstract RelClassBookDao getRelClassBookDao();

    public abstract RelUserClassBookDao getRelUserClassBookDao();

    public abstract CourseTemplateRefreshTimeDao getTimeDao();

    public abstract CourseExpandTemplateDao getCETDao();

    public abstract RelCourseExpandTemplateDao getRelCETDao();
}
