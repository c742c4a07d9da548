/*
 * Defines micro_lib_item_mix_content, which stores a text content string for each item, library
 * and configuration type, and creates it with an index on those three keys.
 */
package com.bravano.vvportal.microlib.database.contract;

import net.sqlcipher.database.SQLiteDatabase;

public class MicroLibItemMixContentContract {
    public static abstract class Schema {
        public static final String TABLE_NAME = "micro_lib_item_mix_content";
        public static final String ITEM_ID = "item_id";
        public static final String LIBRARY_ID = "library_id";
        //配置类型
        public static final String MIX_TYPE = "mix_type";
        public static final String MIX_CONTENT = "mix_content";

        public static final String INDEX_NAME = "_id_lib_id_type";
    }

    /**
     * The index suffix is the same as in MicroLibItemMixConfigContract, but the full names differ
     * because each includes its table name. Here it is
     * tbl_micro_lib_item_mix_content_id_lib_id_type.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME +
                "(" +
                Schema.ITEM_ID + " INTEGER DEFAULT 0," +
                Schema.LIBRARY_ID + " INTEGER DEFAULT 0," +
                Schema.MIX_TYPE + " INTEGER DEFAULT 0," +
                Schema.MIX_CONTENT + " TEXT DEFAULT ''" +
                ")"
        );

        db.execSQL("CREATE INDEX tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME +
                '(' + Schema.ITEM_ID + ',' + Schema.LIBRARY_ID + ',' + Schema.MIX_TYPE + ')');
    }
}
