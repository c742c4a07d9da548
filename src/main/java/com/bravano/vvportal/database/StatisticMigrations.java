/*
 * Room migrations for a statistics database from version 1 to 4: 1→2 creates set_token with two
 * indexes and adds userType to older tables, 2→3 adds tt and bot to share, and 3→4 adds tt, bot
 * and tct to open_close_book. Room chains them by their version numbers, not by the order the
 * fields are declared here, so a version 1 file passes through all three steps in turn.
 */
package com.bravano.vvportal.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class StatisticMigrations {

    /**
     * SQLite requires a non-null default when ALTER TABLE adds a NOT NULL column, so every
     * existing row gets -1 in each new column.
     */
    static final Migration FROM_3_TO_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE open_close_book ADD COLUMN tt INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE open_close_book ADD COLUMN bot INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE open_close_book ADD COLUMN tct INTEGER NOT NULL DEFAULT -1");
        }
    };

    /**
     * share receives tt and bot here but never tct; only open_close_book gains tct, in the next
     * step.
     */
    static final Migration FROM_2_TO_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE share ADD COLUMN tt INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE share ADD COLUMN bot INTEGER NOT NULL DEFAULT -1");
        }
    };

    /**
     * Creates one new table and alters sixteen existing ones.
     */
    static final Migration FROM_1_TO_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // 添加新的记录表：set_token
            String CREATE_TABLE_SET_TOKEN = "CREATE TABLE IF NOT EXISTS set_token ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "openAppId TEXT, "
                    + "userId INTEGER NOT NULL, "
                    + "userType INTEGER NOT NULL, "
                    + "oldVerName TEXT, "
                    + "actTime INTEGER NOT NULL, "
                    + "ntk INTEGER NOT NULL)";

            // _id is AUTOINCREMENT, so SQLite never reuses the id of a deleted row.
            database.execSQL(CREATE_TABLE_SET_TOKEN);
            // The names follow Room's default index_<table>_<column> pattern, which Room compares
            // against the entity's declared indices when it validates the migrated schema.
            database.execSQL("CREATE  INDEX index_set_token_userId ON set_token (userId)");
            database.execSQL("CREATE  INDEX index_set_token_actTime ON set_token (actTime)");

            // 其他旧表增加 userType 字段
            database.execSQL("ALTER TABLE add_shelf ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
            // Each of these tables gets userType set to -1 on all of its existing rows.
            database.execSQL("ALTER TABLE bookmark ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE click_audio ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE click_link ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE click_video ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE first_wake_sleep ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE flow_download ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE lesson_click ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE lesson_study ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE open_close_book ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE share ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE view_detail ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE viewer_study ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE view_page ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
            // sectionName is nullable TEXT with no default, so existing view_page rows read NULL
            // for it.
            database.execSQL("ALTER TABLE view_page ADD COLUMN sectionName TEXT");
            database.execSQL("ALTER TABLE wake_sleep ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
            database.execSQL("ALTER TABLE micro_lib_search ADD COLUMN userType INTEGER NOT NULL DEFAULT -1");
        }
    };
}
