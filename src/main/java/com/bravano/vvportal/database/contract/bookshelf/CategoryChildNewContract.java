/*
 * Defines the SQLite layout of the category_child_new table and the SQL that builds or extends it,
 * as static calls on a caller-supplied database handle with no state of their own. A fresh
 * database gets createTable, which already includes the company and app columns. An older database
 * holds the table built by createTableOri and gains those four columns through upgradeVersion8.
 * Both paths end with the same column set and the same index, and since neither create statement
 * uses IF NOT EXISTS, only one of them may run against a given database.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

public class CategoryChildNewContract {

    private CategoryChildNewContract() {
    }

    /**
     * Adds the company and app columns to a table built by createTableOri. SQLite rejects ADD for
     * a column name that already exists, so this must not run on a table from createTable.
     * Existing rows take each column's DEFAULT: with id = 7 every old row gets a company id of 7.
     * The app id column gets the fixed literal written in the statement rather than a parameter.
     */
    public static void upgradeVersion8(SQLiteDatabase db, int id, String identifier, String appIdentifier) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.COMPANY_ID + " INTEGER  DEFAULT " + id);
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.COMPANY_IDENTIFIER + " TEXT  DEFAULT " + identifier);
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.APP_ID + " INTEGER  DEFAULT 1557048431");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.APP_IDENTIFIER + " TEXT  DEFAULT " + appIdentifier);
    }

    /**
     * Builds the table without the four company and app columns, which is the layout
     * upgradeVersion8 expects to extend. Calling it again on the same database fails because the
     * table already exists.
     */
    public static void createTableOri(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.ID + " INTEGER DEFAULT 0,"
                + Schema.CHANNEL_ID + " INTEGER DEFAULT 0,"
                + Schema.PARENT_ID + " INTEGER DEFAULT 0,"
                + Schema.NAME + " TEXT DEFAULT '',"
                + Schema.BOOK_COUNT + " INTEGER DEFAULT 0,"
                + Schema.OPEN_BOOK_COUNT + " INTEGER DEFAULT 0,"
                + Schema.ORDER + " INTEGER DEFAULT 0,"
                + Schema.COVER_URL + " TEXT DEFAULT ''"
                + ")");

        // Joining the prefix, table name and suffix gives the index name
        // tbl_category_child_new_id_ci_pi_or. The index is not unique and the table has no primary
        // key, so repeated ids are stored as separate rows.
        db.execSQL("CREATE INDEX tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "("
                + Schema.ID + ","
                + Schema.CHANNEL_ID + ","
                + Schema.PARENT_ID + ","
                + Schema.ORDER
                + ")");
    }

    /**
     * Current layout: the columns from createTableOri plus the four that upgradeVersion8 adds.
     * Here those four default to 0 and an empty string instead of caller-supplied values.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.ID + " INTEGER DEFAULT 0,"
                + Schema.APP_ID + " INTEGER DEFAULT 0,"
                + Schema.APP_IDENTIFIER + " TEXT DEFAULT '',"
                + Schema.COMPANY_ID + " INTEGER DEFAULT 0,"
                + Schema.COMPANY_IDENTIFIER + " TEXT DEFAULT '',"
                + Schema.CHANNEL_ID + " INTEGER DEFAULT 0,"
                + Schema.PARENT_ID + " INTEGER DEFAULT 0,"
                + Schema.NAME + " TEXT DEFAULT '',"
                + Schema.BOOK_COUNT + " INTEGER DEFAULT 0,"
                + Schema.OPEN_BOOK_COUNT + " INTEGER DEFAULT 0,"
                + Schema.ORDER + " INTEGER DEFAULT 0,"
                + Schema.COVER_URL + " TEXT DEFAULT ''"
                + ")");

        db.execSQL("CREATE INDEX tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "("
                + Schema.ID + ","
                + Schema.CHANNEL_ID + ","
                + Schema.PARENT_ID + ","
                + Schema.ORDER
                + ")");
    }

    /**
     * Column and index names used by the SQL above and by any code that reads this table. Changing
     * a value changes the schema that new tables get, but not the columns of tables that already
     * exist.
     */
    public static abstract class Schema {
        public static final String TABLE_NAME = "category_child_new";
        public static final String ID = "category_child_id";
        public static final String APP_ID = "category_child_app_id";
        public static final String APP_IDENTIFIER = "category_child_app_identifier";
        public static final String COMPANY_ID = "category_child_company_id";
        public static final String COMPANY_IDENTIFIER = "category_child_company_identifier";
        public static final String CHANNEL_ID = "category_channel_id";
        public static final String PARENT_ID = "category_parent_id";
        public static final String NAME = "category_name";
        public static final String BOOK_COUNT = "category_book_count";
        public static final String OPEN_BOOK_COUNT = "category_open_book_count";
        public static final String ORDER = "category_order";
        public static final String COVER_URL = "category_cover_url";
        public static final String INDEX_NAME = "_id_ci_pi_or";
    }
}
