/*
 * Defines course_read_record, with rows for a course and member that hold a lesson number, a
 * position and a last read time as integers. The table is created with a course and member index.
 */
package com.bravano.vvportal.database.contract.viewer;

import android.database.sqlite.SQLiteDatabase;

public class CourseReadRecordContract {

    public static abstract class Schema {
        public static final String TABLE_NAME = "course_read_record";
        public static final String INDEX_NAME = "_ci_mi";

        //course_id
        public static final String COURSE_ID = "course_id";
        //member_id
        public static final String MEMBER_ID = "member_id";
        //lesson_no
        public static final String LESSON_NO = "lesson_no";
        //position
        public static final String POSITION = "position";
        //last_read_time
        public static final String LAST_READ_TIME = "last_read_time";
    }

    /**
     * Nothing enforces one row per course and member, so inserting again for the same pair adds a
     * second row rather than replacing the first.
     */
    public static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + Schema.TABLE_NAME + "(" +
                Schema.COURSE_ID + " INTEGER DEFAULT 0," +
                Schema.MEMBER_ID + " INTEGER DEFAULT 0," +
                Schema.LESSON_NO + " INTEGER DEFAULT 0," +
                Schema.POSITION + " INTEGER DEFAULT 0," +
                Schema.LAST_READ_TIME + " INTEGER DEFAULT 0" +
                ")";
        db.execSQL(sql);
        // The name resolves to tbl_course_read_record_ci_mi. It serves lookups by course alone, or
        // by course and member.
        sql = "CREATE INDEX " + "tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.COURSE_ID + "," + Schema.MEMBER_ID + ")";
        db.execSQL(sql);
    }

    private CourseReadRecordContract() {

    }
}
