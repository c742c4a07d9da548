/*
 * Defines the column names of the course_template table and creates that table with an index on
 * course_id, so rows can be looked up by course. Every column has a default, so an insert that
 * omits a column stores 0 for INTEGER columns and an empty string for TEXT columns.
 */
package com.bravano.vvportal.database.contract.viewer;

import android.database.sqlite.SQLiteDatabase;

public class CourseTemplateContract {

    /**
     * Names used to build the DDL below; changing a constant changes the SQL for tables created
     * afterwards but not tables that already exist on disk.
     */
    public abstract static class Schema {

        public final static String TABLE_NAME = "course_template";
        /**
         * Only a suffix: createTable prefixes it with tbl_course_template, giving the index name
         * tbl_course_template_ci.
         */
        public final static String INDEX_NAME = "_ci";

        public final static String COURSE_ID = "course_id";
        public final static String TEMPLATE_ID = "template_id";
        public final static String TEMPLATE_NAME = "template_name";
        public final static String TEMPLATE_ORDER = "template_order";
        public final static String TEMPLATE_DISPLAY = "template_display";
        public final static String TEMPLATE_TYPE = "template_type";
        public final static String TEMPLATE_CONTENT = "template_content";
    }

    public static void createTable(SQLiteDatabase db) {
        final String TABLE_COURSE_TEMPLATE =
                "CREATE TABLE " + CourseTemplateContract.Schema.TABLE_NAME + "("
                        + CourseTemplateContract.Schema.COURSE_ID + " INTEGER DEFAULT 0,"
                        + CourseTemplateContract.Schema.TEMPLATE_ID + " INTEGER DEFAULT 0,"
                        + CourseTemplateContract.Schema.TEMPLATE_NAME + " TEXT DEFAULT '',"
                        + CourseTemplateContract.Schema.TEMPLATE_ORDER + " INTEGER DEFAULT 0,"
                        + CourseTemplateContract.Schema.TEMPLATE_DISPLAY + " INTEGER DEFAULT 0,"
                        + CourseTemplateContract.Schema.TEMPLATE_TYPE + " INTEGER DEFAULT 0,"
                        + CourseTemplateContract.Schema.TEMPLATE_CONTENT + " TEXT DEFAULT ''"
                        + ")";
        // The table must not exist yet; if it does, execSQL throws SQLException and the index
        // below is never created.
        db.execSQL(TABLE_COURSE_TEMPLATE);

        db.execSQL("CREATE INDEX tbl_course_template" + CourseTemplateContract.Schema.INDEX_NAME +
                " ON " + CourseTemplateContract.Schema.TABLE_NAME +
                "(" + CourseTemplateContract.Schema.COURSE_ID + ")"
        );
    }

}
