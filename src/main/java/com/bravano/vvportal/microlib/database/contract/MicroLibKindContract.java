/*
 * Defines micro_lib_kind, a list of kinds with code, name, update time and sort order, and creates
 * it with an index on update time and then order.
 */
package com.bravano.vvportal.microlib.database.contract;

import net.sqlcipher.database.SQLiteDatabase;

public class MicroLibKindContract {
    public static abstract class Schema {
        public static final String TABLE_NAME = "micro_lib_kind";
        public static final String KIND_ID = "kind_id";
        public static final String KIND_CODE = "kind_code";
        public static final String KIND_NAME = "kind_name";
        public static final String UPDATE_TIME = "update_time";
        /**
         * The column is named kind_order because ORDER is an SQL keyword.
         */
        public static final String ORDER = "kind_order";

        public static final String INDEX_NAME = "_or_ut";
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME +
                '(' +
                Schema.KIND_ID + " INTEGER DEFAULT 0," +
                Schema.KIND_CODE + " TEXT DEFAULT ''," +
                Schema.KIND_NAME + " TEXT DEFAULT ''," +
                Schema.UPDATE_TIME + " INTEGER DEFAULT 0," +
                Schema.ORDER + " INTEGER DEFAULT 0" +
                ')'
        );

        // The index name becomes tbl_micro_lib_kind_or_ut, which differs from the category index
        // that uses the same suffix.
        db.execSQL("CREATE INDEX tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME +
                '(' + Schema.UPDATE_TIME + ',' + Schema.ORDER + ')');
    }
}
