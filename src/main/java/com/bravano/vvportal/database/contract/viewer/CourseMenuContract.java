/*
 * Defines course_menu, where each row carries a course_id, its own node_id and a parent_node_id,
 * plus a name, level, order, type, lesson number and lesson id. createTable builds eleven columns,
 * including raw_type and node_cover. createTableOri builds nine, and upgradeVersion19 appends
 * raw_type and node_cover to reach the same column set. Both creators build the same course_id and
 * node_id index inline.
 */
package com.bravano.vvportal.database.contract.viewer;

import android.database.sqlite.SQLiteDatabase;

public class CourseMenuContract {

    public static abstract class Schema {
        public static final String TABLE_NAME = "course_menu";
        public static final String INDEX_NAME = "_ci_ni";

        //course_menu table
        //2.1 course_id
        public static final String COURSE_ID = "course_id";
        //2.2 parent_node_id
        public static final String PARENT_NODE_ID = "parent_node_id";
        //2.3 node_id
        public static final String NODE_ID = "node_id";
        //2.4 menu_node_name
        public static final String MENU_NODE_NAME = "menu_node_name";
        //2.5 node_level
        public static final String NODE_LEVEL = "node_level";
        //2.6 node_order
        public static final String NODE_ORDER = "node_order";
        //2.7 node_type
        public static final String NODE_TYPE = "node_type";
        //2.8 lesson_no
        public static final String LESSON_NO = "lesson_no";

        //2.9 raw_type
        public static final String RAW_TYPE = "raw_type";
        //2.10 node_cover
        public static final String NODE_COVER = "node_cover";
        //2.11 lesson_id
        public static final String LESSON_ID = "lesson_id";
    }

    /**
     * ALTER TABLE ADD appends at the end, so after this raw_type and node_cover follow lesson_id,
     * while createTable places them before it. Code reading columns by position rather than by
     * name would see two layouts.
     */
    public static void upgradeVersion19(SQLiteDatabase db) {
        String sql = "ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.RAW_TYPE + " INTEGER DEFAULT 0";
        db.execSQL(sql);
        sql = "ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.NODE_COVER + " TEXT DEFAULT ''";
        db.execSQL(sql);
    }

    /**
     * No primary key is declared, so node_id is not enforced unique within a course.
     */
    public static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + Schema.TABLE_NAME + "(" +
                Schema.COURSE_ID + " INTEGER DEFAULT 0," +
                Schema.PARENT_NODE_ID + " INTEGER DEFAULT 0," +
                Schema.NODE_ID + " INTEGER DEFAULT 0," +
                Schema.MENU_NODE_NAME + " TEXT DEFAULT ''," +
                Schema.NODE_LEVEL + " INTEGER DEFAULT 0," +
                Schema.NODE_ORDER + " INTEGER DEFAULT 0," +
                Schema.NODE_TYPE + " INTEGER DEFAULT 0," +
                Schema.LESSON_NO + " INTEGER DEFAULT 0," +
                Schema.RAW_TYPE + " INTEGER DEFAULT 0," +
                Schema.NODE_COVER + " TEXT DEFAULT ''," +
                Schema.LESSON_ID + " INTEGER DEFAULT 0" +
                ")";
        db.execSQL(sql);
        // The name resolves to tbl_course_menu_ci_ni. A row is found by course_id plus node_id,
        // but a filter on parent_node_id gets no help from it.
        sql = "CREATE INDEX " + "tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.COURSE_ID + "," + Schema.NODE_ID + ")";
        db.execSQL(sql);
    }

    /**
     * Ends with lesson_id. The index statement repeats the one in createTable, so the two stay
     * consistent only if both are changed together.
     */
    public static void createTableOri(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + Schema.TABLE_NAME + "(" +
                Schema.COURSE_ID + " INTEGER DEFAULT 0," +
                Schema.PARENT_NODE_ID + " INTEGER DEFAULT 0," +
                Schema.NODE_ID + " INTEGER DEFAULT 0," +
                Schema.MENU_NODE_NAME + " TEXT DEFAULT ''," +
                Schema.NODE_LEVEL + " INTEGER DEFAULT 0," +
                Schema.NODE_ORDER + " INTEGER DEFAULT 0," +
                Schema.NODE_TYPE + " INTEGER DEFAULT 0," +
                Schema.LESSON_NO + " INTEGER DEFAULT 0," +
                Schema.LESSON_ID + " INTEGER DEFAULT 0" +
                ")";
        db.execSQL(sql);
        sql = "CREATE INDEX " + "tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "(" + Schema.COURSE_ID + "," + Schema.NODE_ID + ")";
        db.execSQL(sql);
    }

    private CourseMenuContract() {

    }
}
