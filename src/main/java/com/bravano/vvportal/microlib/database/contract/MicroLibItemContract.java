/*
 * Defines micro_lib_item, where each row holds an item's identity, number, name, description,
 * library and sub ids, and online and deleted values. It also holds timestamps, the owning group,
 * a relation type and order, and sign_idf. createTable builds the current layout with sign_idf
 * included, and updateVersion6 adds only that column to a table that lacks it. The index covers
 * item, library, group and company, for lookups that start from an item id.
 */
package com.bravano.vvportal.microlib.database.contract;

import net.sqlcipher.database.SQLiteDatabase;

public class MicroLibItemContract {

    public static abstract class Schema {
        public static final String TABLE_NAME = "micro_lib_item";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_IDENTIFY = "item_identify";
        public static final String ITEM_NUMBER = "item_number";
        public static final String ITEM_NAME = "item_name";
        public static final String ITEM_DESC = "item_desc";
        public static final String LIBRARY_ID = "library_id";
        public static final String SUB_ID = "sub_id";
        public static final String ITEM_ONLINE = "item_online";
        public static final String ITEM_DELETED = "item_deleted";
        public static final String CREATE_TIME = "create_time";
        public static final String UPDATE_TIME = "update_time";
        public static final String COMPANY_ID = "company_id";
        public static final String GROUP_ID = "group_id";
        public static final String REL_TYPE = "rel_type";
        public static final String REL_ORDER = "rel_order";

        /**
         * createTable already includes this column, and updateVersion6 adds it to a table that
         * lacks it.
         */
        public static final String SIGN_IDF = "sign_idf";

        public static final String INDEX_NAME = "_id_groupid";
    }

    /**
     * Throws if micro_lib_item already exists. The index is tbl_micro_lib_item_id_groupid and is
     * not UNIQUE, so nothing here stops the same item from appearing in several rows, for example
     * under different groups.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME +
                '(' +
                Schema.ITEM_ID + " INTEGER DEFAULT 0," +
                Schema.ITEM_IDENTIFY + " TEXT DEFAULT ''," +
                Schema.ITEM_NUMBER + " INTEGER DEFAULT 0," +
                Schema.ITEM_NAME + " TEXT DEFAULT ''," +
                Schema.ITEM_DESC + " TEXT DEFAULT ''," +
                Schema.LIBRARY_ID + " INTEGER DEFAULT 0," +
                Schema.SUB_ID + " INTEGER DEFAULT 0," +
                Schema.ITEM_ONLINE + " INTEGER DEFAULT 0," +
                Schema.ITEM_DELETED + " INTEGER DEFAULT 0," +
                Schema.CREATE_TIME + " INTEGER DEFAULT 0," +
                Schema.UPDATE_TIME + " INTEGER DEFAULT 0," +
                Schema.COMPANY_ID + " INTEGER DEFAULT 0," +
                Schema.GROUP_ID + " INTEGER DEFAULT 0," +
                Schema.REL_TYPE + " INTEGER DEFAULT 0," +
                Schema.REL_ORDER + " INTEGER DEFAULT 0," +
                Schema.SIGN_IDF + " TEXT DEFAULT ''" +
                ')');

        db.execSQL("CREATE INDEX tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME +
                '(' + Schema.ITEM_ID + ',' + Schema.LIBRARY_ID + ',' + Schema.GROUP_ID + ',' + Schema.COMPANY_ID + ')');
    }

    /**
     * On a table that already has sign_idf this fails with a duplicate column error. Existing rows
     * read an empty string in the new column.
     */
    public static void updateVersion6(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.SIGN_IDF + " TEXT DEFAULT ''");
    }
}
