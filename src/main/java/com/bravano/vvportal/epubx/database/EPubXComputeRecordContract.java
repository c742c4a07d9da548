/*
 * Creates and migrates the SQLite table that stores a computed text result for each combination of
 * book id, font size, line height, font kind and the island column, along with a last-read time.
 * createTable builds the current seven-column layout and createTableOri builds the older
 * five-column one. upgradeVersion13 turns the older layout into the current one by adding the two
 * missing columns and replacing the index. createTable and upgradeVersion13 both go through
 * createIndex, so the current index name and column list are defined in one place.
 */
package com.bravano.vvportal.epubx.database;

import android.database.sqlite.SQLiteDatabase;

public class EPubXComputeRecordContract {

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private EPubXComputeRecordContract() {

    }

    /**
     * The SQL in this class is built only from these constants. Renaming one changes the schema
     * for new databases but not for databases that already exist.
     */
    public static abstract class Schema {
        public static final String TABLE_NAME = "epubx_compute_record";
        /**
         * This is a suffix, not a full name: the index is created as "tbl_" + TABLE_NAME +
         * INDEX_NAME, which gives tbl_epubx_compute_record_bi_mi.
         */
        public static final String INDEX_NAME = "_bi_mi";

        public static final String COMPUTE_RECORD_BOOK_ID = "compute_record_book_id";
        public static final String COMPUTE_RECORD_FONT_SIZE = "compute_record_fontsize";
        public static final String COMPUTE_RECORD_FONT_LINE_HEIGHT = "compute_record_line_height";
        public static final String COMPUTE_RECORD_FONT_KIND = "compute_record_font_kind";
        public static final String COMPUTE_RECORD_ISLAND = "compute_record_island";
        public static final String COMPUTE_RECORD_RESULT = "compute_record_result";
        public static final String COMPUTE_RECORD_LAST_READ_TIME = "compute_record_last_read_time";
    }

    /**
     * Expects the table in the createTableOri layout, and existing rows get 0 in both new columns
     * from the DEFAULT clauses. The old three-column index must be dropped before createIndex
     * runs, because it has the same name and CREATE INDEX fails when that name already exists.
     * Running this twice fails on the ALTER statements, since the columns already exist.
     */
    public static void upgradeVersion13(SQLiteDatabase db){
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.COMPUTE_RECORD_FONT_LINE_HEIGHT + " REAL DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.COMPUTE_RECORD_FONT_KIND + " INTEGER DEFAULT 0");
        db.execSQL(" DROP INDEX tbl_" + Schema.TABLE_NAME + Schema.INDEX_NAME);
        createIndex(db);
    }

    /**
     * Every column defaults to 0 or the empty string, so an insert that leaves out a column still
     * stores a value rather than NULL. The index is created right after the table because it
     * refers to the table's columns.
     */
    public static void createTable(SQLiteDatabase db){
        final StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ");
        builder.append(Schema.TABLE_NAME).append("(");
        builder.append(Schema.COMPUTE_RECORD_BOOK_ID);
        builder.append(" INTEGER DEFAULT 0");
        builder.append(",");
        builder.append(Schema.COMPUTE_RECORD_FONT_SIZE);
        builder.append(" INTEGER DEFAULT 0");
        builder.append(",");
        builder.append(Schema.COMPUTE_RECORD_FONT_LINE_HEIGHT);
        builder.append(" REAL DEFAULT 0");
        builder.append(",");
        builder.append(Schema.COMPUTE_RECORD_FONT_KIND);
        builder.append(" INTEGER DEFAULT 0");
        builder.append(",");
        builder.append(Schema.COMPUTE_RECORD_ISLAND);
        builder.append(" INTEGER DEFAULT 0");
        builder.append(",");
        builder.append(Schema.COMPUTE_RECORD_RESULT);
        builder.append(" TEXT DEFAULT ''");
        builder.append(",");
        builder.append(Schema.COMPUTE_RECORD_LAST_READ_TIME);
        builder.append(" INTEGER DEFAULT 0");
        builder.append(")");
        db.execSQL(builder.toString());
        createIndex(db);
    }

    /**
     * Builds a non-unique composite index in the order book id, font size, line height, font kind,
     * island; the result and last-read time are not indexed. Because the index is not unique, rows
     * with the same key can be inserted more than once. Queries that filter on leading columns
     * such as book id alone can still use it.
     */
    private static void createIndex(SQLiteDatabase db) {
        final StringBuilder builder = new StringBuilder();
        builder.append("CREATE INDEX tbl_");
        builder.append(Schema.TABLE_NAME);
        builder.append(Schema.INDEX_NAME);
        builder.append(" ON ");
        builder.append(Schema.TABLE_NAME);
        builder.append("(");
        builder.append(Schema.COMPUTE_RECORD_BOOK_ID);
        builder.append(",");
        builder.append(Schema.COMPUTE_RECORD_FONT_SIZE);
        builder.append(",");
        builder.append(Schema.COMPUTE_RECORD_FONT_LINE_HEIGHT);
        builder.append(",");
        builder.append(Schema.COMPUTE_RECORD_FONT_KIND);
        builder.append(",");
        builder.append(Schema.COMPUTE_RECORD_ISLAND);
        builder.append(")");
        db.execSQL(builder.toString());
    }

    /**
     * Creates the table and index without the line height and font kind columns.
     * */
    public static void createTableOri(SQLiteDatabase db){
        final StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ");
        builder.append(Schema.TABLE_NAME).append("(");
        builder.append(Schema.COMPUTE_RECORD_BOOK_ID);
        builder.append(" INTEGER DEFAULT 0");
        builder.append(",");
        builder.append(Schema.COMPUTE_RECORD_FONT_SIZE);
        builder.append(" INTEGER DEFAULT 0");
        builder.append(",");
        builder.append(Schema.COMPUTE_RECORD_ISLAND);
        builder.append(" INTEGER DEFAULT 0");
        builder.append(",");
        builder.append(Schema.COMPUTE_RECORD_RESULT);
        builder.append(" TEXT DEFAULT ''");
        builder.append(",");
        builder.append(Schema.COMPUTE_RECORD_LAST_READ_TIME);
        builder.append(" INTEGER DEFAULT 0");
        builder.append(")");
        db.execSQL(builder.toString());
        // Clears the builder so the same instance can assemble the index statement.
        builder.setLength(0);
        // This index covers only book id, font size and island, under the same name createIndex
        // uses, which is why upgradeVersion13 drops it first.
        builder.append("CREATE INDEX tbl_");
        builder.append(Schema.TABLE_NAME);
        builder.append(Schema.INDEX_NAME);
        builder.append(" ON ");
        builder.append(Schema.TABLE_NAME);
        builder.append("(");
        builder.append(Schema.COMPUTE_RECORD_BOOK_ID);
        builder.append(",");
        builder.append(Schema.COMPUTE_RECORD_FONT_SIZE);
        builder.append(",");
        builder.append(Schema.COMPUTE_RECORD_ISLAND);
        builder.append(")");
        db.execSQL(builder.toString());
    }

}
