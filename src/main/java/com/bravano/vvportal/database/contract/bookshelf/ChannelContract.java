/*
 * Defines the channel table, a wide row of display and layout settings per channel id, plus the
 * index used to look channels up by location and order. Six upgrade steps are laid out newest
 * first, and each adds columns that the current createTable already contains. A fresh table
 * therefore needs no upgrades, while an older one reaches the same column set by running the steps
 * it lacks. The two createTable overloads take Android's SQLiteDatabase and SQLCipher's, and both
 * run the same two statements from the private builders, so plain and encrypted databases get
 * identical schemas.
 */
package com.bravano.vvportal.database.contract.bookshelf;

import android.database.sqlite.SQLiteDatabase;

public class ChannelContract {

    private ChannelContract() {
    }

    /**
     * Adds the picture position column for databases made before it existed. createTable already
     * includes it, so running this on a fresh table fails on the duplicate column name.
     */
    public static void upgradeVersion21(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.PICTURE_POSITION + " INTEGER DEFAULT 0");
    }

    /**
     * Adds six columns in separate statements. Without an enclosing transaction, each ALTER
     * commits on its own, so a failure partway leaves the earlier columns in place and a rerun
     * then fails on them.
     */
    public static void upgradeVersion10(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.IN_PAGE + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.TOP_SPLIT + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.MODEL_PC + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.MODEL_PHONE + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.COLOR_PHONE + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.LOGO_PHONE + " TEXT DEFAULT ''");
    }

    /**
     * The parameter order here is appIdentifier, identifier, id, which is the reverse of the
     * category contracts' upgradeVersion8. Calls copied between them must swap arguments. With id
     * = 4, every existing row gets company id 4, and app id gets the literal in the statement.
     */
    public static void upgradeVersion8(SQLiteDatabase db, String appIdentifier, String identifier, int id) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.CHANNEL_COMPANY_ID + " INTEGER  DEFAULT " + id);
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.CHANNEL_COMPANY_IDENTIFIER + " TEXT  DEFAULT " + identifier);
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.CHANNEL_APP_ID + " INTEGER  DEFAULT 1557048431");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.CHANNEL_APP_IDENTIFIER + " TEXT  DEFAULT " + appIdentifier);

    }

    /**
     * Adds the per-device split settings, the view count pair and the show style, all integer
     * columns defaulting to 0.
     */
    public static void upgradeVersion5(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.INSIDE_SPLIT_PHONE + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.INSIDE_SPLIT_PAD + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.INSIDE_SPLIT_PAD_LAND + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.VIEW_COUNT + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.VIEW_COUNT_STATUS + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.SHOW_STYLE + " INTEGER DEFAULT 0");
    }

    /**
     * Adds the second name text column and four split integers that existing rows see as 0.
     */
    public static void upgradeVersion3(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.CHANNEL_SECOND_NAME + " TEXT DEFAULT ''");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.CHANNEL_INSIDE_SPLIT + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.CHANNEL_TOP_SPLIT_PHONE + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.CHANNEL_TOP_SPLIT_PAD + " INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.CHANNEL_TOP_SPLIT_PAD_LAND + " INTEGER DEFAULT 0");
    }

    /**
     * Oldest step: adds the page line count column, defaulting to 0.
     */
    public static void upgradeVersion1(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + Schema.TABLE_NAME + " ADD " + Schema.CHANNEL_PAGE_LINE_COUNT + " INTEGER DEFAULT 0");
    }

    /**
     * Creates the table before the index, because CREATE INDEX needs the table to exist. Neither
     * statement uses IF NOT EXISTS, so a second call fails.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL(getCreateTableSQL());
        db.execSQL(getCreateIndexSQL());
    }

    /**
     * Includes every column that any upgrade step adds, which is why fresh tables skip the
     * upgrades. A new column has to go both here and in a new upgrade step, or old and new
     * databases will differ.
     */
    private static String getCreateTableSQL() {
        return "CREATE TABLE " + Schema.TABLE_NAME + "("
                + Schema.CHANNEL_ID + " INTEGER DEFAULT 0,"
                + Schema.CHANNEL_COMPANY_ID + " INTEGER DEFAULT 0,"
                + Schema.CHANNEL_APP_ID + " INTEGER DEFAULT 0,"
                + Schema.CHANNEL_APP_IDENTIFIER + " TEXT DEFAULT '',"
                + Schema.CHANNEL_COMPANY_IDENTIFIER + " TEXT DEFAULT '',"
                + Schema.CHANNEL_NAME + " TEXT DEFAULT '',"
                + Schema.CHANNEL_SHOW_TYPE + " INTEGER DEFAULT 0,"
                + Schema.CHANNEL_SHOW_IN_CLIENT + " INTEGER DEFAULT 0,"
                + Schema.CHANNEL_TYPE + " INTEGER DEFAULT 0,"
                + Schema.CHANNEL_ORDER + " INTEGER DEFAULT 0,"
                + Schema.CHANNEL_SERIES_ID + " TEXT DEFAULT '',"
                + Schema.CHANNEL_LOCATION + " INTEGER DEFAULT 0,"
                + Schema.CHANNEL_IDENTIFIER + " TEXT DEFAULT '',"
                + Schema.CHANNEL_PAGE_LINE_COUNT + " INTEGER DEFAULT 0,"
                + Schema.CHANNEL_SECOND_NAME + " TEXT DEFAULT '',"
                + Schema.CHANNEL_INSIDE_SPLIT + " INTEGER DEFAULT 0,"
                + Schema.CHANNEL_TOP_SPLIT_PHONE + " INTEGER DEFAULT 0,"
                + Schema.CHANNEL_TOP_SPLIT_PAD + " INTEGER DEFAULT 0,"
                + Schema.CHANNEL_TOP_SPLIT_PAD_LAND + " INTEGER DEFAULT 0,"
                + Schema.INSIDE_SPLIT_PHONE + " INTEGER DEFAULT 0,"
                + Schema.INSIDE_SPLIT_PAD + " INTEGER DEFAULT 0,"
                + Schema.INSIDE_SPLIT_PAD_LAND + " INTEGER DEFAULT 0,"
                + Schema.VIEW_COUNT + " INTEGER DEFAULT 0,"
                + Schema.VIEW_COUNT_STATUS + " INTEGER DEFAULT 0,"
                + Schema.SHOW_STYLE + " INTEGER DEFAULT 0,"
                + Schema.IN_PAGE + " INTEGER DEFAULT 0,"
                + Schema.TOP_SPLIT + " INTEGER DEFAULT 0,"
                + Schema.MODEL_PC + " INTEGER DEFAULT 0,"
                + Schema.MODEL_PHONE + " INTEGER DEFAULT 0,"
                + Schema.COLOR_PHONE + " INTEGER DEFAULT 0,"
                + Schema.PICTURE_POSITION + " INTEGER DEFAULT 0,"
                + Schema.LOGO_PHONE + " TEXT DEFAULT ''"
                + ")";
    }

    /**
     * Builds tbl_channel_l_o_ci on location, order, then channel id. The index can serve lookups
     * that constrain location, or location and order, and return rows sorted by order within a
     * location. It doesn't help a filter on channel id alone.
     */
    private static String getCreateIndexSQL() {
        return "CREATE INDEX tbl_" + Schema.INDEX_NAME + " ON " + Schema.TABLE_NAME + "("
                + Schema.CHANNEL_LOCATION + ","
                + Schema.CHANNEL_ORDER + ","
                + Schema.CHANNEL_ID
                + ")";
    }

    /**
     * SQLCipher overload. It runs the same two strings as the Android one, so changes to the
     * builders apply to both kinds of database at once.
     */
    public static void createTable(net.sqlcipher.database.SQLiteDatabase sdb) {
        sdb.execSQL(getCreateTableSQL());
        sdb.execSQL(getCreateIndexSQL());
    }

    /**
     * Constant names don't always match their column text. CHANNEL_COMPANY_ID holds
     * channel_company, and VIEW_COUNT lacks the channel_ prefix. Queries should use the constants
     * rather than retyping names.
     */
    public static abstract class Schema {
        public static final String TABLE_NAME = "channel";
        public static final String CHANNEL_COMPANY_ID = "channel_company";
        public static final String CHANNEL_COMPANY_IDENTIFIER = "channel_company_identifier";
        public static final String CHANNEL_ID = "channel_id";
        public static final String CHANNEL_APP_ID = "channel_app_id";
        public static final String CHANNEL_APP_IDENTIFIER = "channel_app_identifier";
        public static final String CHANNEL_NAME = "channel_name";
        public static final String CHANNEL_SHOW_TYPE = "channel_show_type";
        public static final String CHANNEL_SHOW_IN_CLIENT = "channel_show_in_client";
        public static final String CHANNEL_TYPE = "channel_type";
        public static final String CHANNEL_ORDER = "channel_order";
        public static final String CHANNEL_SERIES_ID = "channel_series_id";
        public static final String CHANNEL_LOCATION = "channel_location";
        public static final String CHANNEL_IDENTIFIER = "channel_identifier";
        public static final String CHANNEL_PAGE_LINE_COUNT = "channel_page_line_count";
        public static final String CHANNEL_SECOND_NAME = "channel_second_name";
        public static final String CHANNEL_INSIDE_SPLIT = "channel_inside_split";
        public static final String CHANNEL_TOP_SPLIT_PHONE = "channel_top_split_phone";
        public static final String CHANNEL_TOP_SPLIT_PAD = "channel_top_split_pad";
        public static final String CHANNEL_TOP_SPLIT_PAD_LAND = "channel_top_split_pad_land";

        /**
         * Columns added by upgradeVersion5.
         */
        public static final String INSIDE_SPLIT_PHONE = "channel_inside_split_phone";
        public static final String INSIDE_SPLIT_PAD = "channel_inside_split_pad";
        public static final String INSIDE_SPLIT_PAD_LAND = "channel_inside_split_pad_land";
        public static final String VIEW_COUNT = "view_count";
        public static final String VIEW_COUNT_STATUS = "view_count_status";
        public static final String SHOW_STYLE = "channel_show_style";
        /**
         * Suffix for the index. getCreateIndexSQL prepends tbl_ to it.
         */
        public static final String INDEX_NAME = "channel_l_o_ci";

        /**
         * Columns added by upgradeVersion10.
         */
        public static final String IN_PAGE = "in_page";
        public static final String TOP_SPLIT = "top_split";
        public static final String MODEL_PC = "model_pc";
        public static final String MODEL_PHONE = "model_phone";
        public static final String COLOR_PHONE = "color_phone";
        public static final String LOGO_PHONE = "logo_phone";

        /**
         * Column added by upgradeVersion21.
         */
        public static final String PICTURE_POSITION = "picture_position";
    }
}
