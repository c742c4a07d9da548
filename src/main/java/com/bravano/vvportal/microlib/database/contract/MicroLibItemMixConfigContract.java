/*
 * Defines micro_lib_item_mix_config, which holds a configuration type for each item and library,
 * with a value type and a value style. All of these are integers that default to 0, and the table
 * is indexed by item, library and type.
 */
package com.bravano.vvportal.microlib.database.contract;

import net.sqlcipher.database.SQLiteDatabase;

public class MicroLibItemMixConfigContract {
    public static abstract class Schema {
        public static final String TABLE_NAME = "micro_lib_item_mix_config";
        public static final String ITEM_ID = "item_id";
        public static final String LIBRARY_ID = "library_id";
        //配置类型
        public static final String MIX_TYPE = "mix_type";
        //值类型
        public static final String CONFIG_VALUE_TYPE = "config_value_type";
        //值样式
        public static final String CONFIG_VALUE_STYLE = "config_value_style";

        public static final String INDEX_NAME = "_id_lib_id_type";
    }

    /**
     * The index tbl_micro_lib_item_mix_config_id_lib_id_type is not UNIQUE, so several rows may
     * share one item, library and type.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME +
                "(" +
                Schema.ITEM_ID + " INTEGER DEFAULT 0," +
                Schema.LIBRARY_ID + " INTEGER DEFAULT 0," +
                Schema.MIX_TYPE + " INTEGER DEFAULT 0," +
                Schema.CONFIG_VALUE_TYPE + " INTEGER DEFAULT 0," +
                Schema.CONFIG_VALUE_STYLE + " INTEGER DEFAULT 0" +
                ")"
        );

        db.execSQL("CREATE INDEX tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME +
                '(' + Schema.ITEM_ID + ',' + Schema.LIBRARY_ID + ',' + Schema.MIX_TYPE + ')');
    }
}
