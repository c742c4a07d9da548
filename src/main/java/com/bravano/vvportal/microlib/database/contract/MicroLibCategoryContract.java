/*
 * Defines micro_lib_category, where each row links a category to a parent and a kind and carries a
 * child flag and a sort order. The table is created with an index on update time and order.
 */
package com.bravano.vvportal.microlib.database.contract;

import net.sqlcipher.database.SQLiteDatabase;

public class MicroLibCategoryContract {
    public static abstract class Schema {
        public static final String TABLE_NAME = "micro_lib_category";
        public static final String CATE_ID = "cate_id";
        public static final String PARENT_ID = "parent_id";
        public static final String KIND_ID = "kind_id";
        public static final String CODE = "code";
        public static final String NAME = "name";
        public static final String UPDATE_TIME = "update_time";
        public static final String HAS_CHILD = "has_child";
        /**
         * The column is stored as cate_order rather than order, because ORDER is an SQL keyword
         * and would need quoting as a column name.
         */
        public static final String ORDER = "cate_order";

        public static final String INDEX_NAME = "_or_ut";
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME +
                '(' +
                Schema.CATE_ID + " INTEGER DEFAULT 0," +
                Schema.PARENT_ID + " INTEGER DEFAULT 0," +
                Schema.KIND_ID + " INTEGER DEFAULT 0," +
                Schema.CODE + " TEXT DEFAULT ''," +
                Schema.NAME + " TEXT DEFAULT ''," +
                Schema.UPDATE_TIME + " INTEGER DEFAULT 0," +
                Schema.HAS_CHILD + " INTEGER DEFAULT 0," +
                Schema.ORDER + " INTEGER DEFAULT 0" +
                ')'
        );

        // The index tbl_micro_lib_category_or_ut leads with update_time, so it serves queries that
        // filter or sort by update_time, and then by cate_order among rows with equal times.
        db.execSQL("CREATE INDEX tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME +
                '(' + Schema.UPDATE_TIME + ',' + Schema.ORDER + ')');
    }
}
