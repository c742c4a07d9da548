/*
 * Defines the Room database for a set of 18 statistics event tables at schema version 4. Room
 * calls createOpenHelper while the database object is set up. The RoomOpenHelper built there then
 * sends first creation, destructive rebuilds, migrations and each open through the delegate's
 * createAllTables, dropAllTables, onCreate, onValidateSchema and onOpen. The same 18 table names
 * appear in createAllTables, dropAllTables, the validation checks, createInvalidationTracker and
 * clearAllTables, and they must be changed together. Each of the 18 DAO getters builds its DAO
 * once, lazily, and passes this object to it, so every DAO shares one open helper and one
 * invalidation tracker.
 */
package com.bravano.vvportal.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bravano.vvportal.statistic.datasource.StaAPIDao;
import com.bravano.vvportal.statistic.datasource.StaAPIDao_Impl;
import com.bravano.vvportal.statistic.datasource.StaAddShelfDao;
import com.bravano.vvportal.statistic.datasource.StaAddShelfDao_Impl;
import com.bravano.vvportal.statistic.datasource.StaBookmarkDao;
import com.bravano.vvportal.statistic.datasource.StaBookmarkDao_Impl;
import com.bravano.vvportal.statistic.datasource.StaClickAudioDao;
import com.bravano.vvportal.statistic.datasource.StaClickAudioDao_Impl;
import com.bravano.vvportal.statistic.datasource.StaClickLinkDao;
import com.bravano.vvportal.statistic.datasource.StaClickLinkDao_Impl;
import com.bravano.vvportal.statistic.datasource.StaClickVideoDao;
import com.bravano.vvportal.statistic.datasource.StaClickVideoDao_Impl;
import com.bravano.vvportal.statistic.datasource.StaFirstWakeSleepDao;
import com.bravano.vvportal.statistic.datasource.StaFirstWakeSleepDao_Impl;
import com.bravano.vvportal.statistic.datasource.StaFlowDownloadDao;
import com.bravano.vvportal.statistic.datasource.StaFlowDownloadDao_Impl;
import com.bravano.vvportal.statistic.datasource.StaLessonClickDao;
import com.bravano.vvportal.statistic.datasource.StaLessonClickDao_Impl;
import com.bravano.vvportal.statistic.datasource.StaLessonStudyDao;
import com.bravano.vvportal.statistic.datasource.StaLessonStudyDao_Impl;
import com.bravano.vvportal.statistic.datasource.StaMicroLibSearchDao;
import com.bravano.vvportal.statistic.datasource.StaMicroLibSearchDao_Impl;
import com.bravano.vvportal.statistic.datasource.StaOpenCloseBookDao;
import com.bravano.vvportal.statistic.datasource.StaOpenCloseBookDao_Impl;
import com.bravano.vvportal.statistic.datasource.StaSetTokenDao;
import com.bravano.vvportal.statistic.datasource.StaSetTokenDao_Impl;
import com.bravano.vvportal.statistic.datasource.StaShareDao;
import com.bravano.vvportal.statistic.datasource.StaShareDao_Impl;
import com.bravano.vvportal.statistic.datasource.StaViewDetailDao;
import com.bravano.vvportal.statistic.datasource.StaViewDetailDao_Impl;
import com.bravano.vvportal.statistic.datasource.StaViewPageDao;
import com.bravano.vvportal.statistic.datasource.StaViewPageDao_Impl;
import com.bravano.vvportal.statistic.datasource.StaViewerStudyDao;
import com.bravano.vvportal.statistic.datasource.StaViewerStudyDao_Impl;
import com.bravano.vvportal.statistic.datasource.StaWakeSleepDao;
import com.bravano.vvportal.statistic.datasource.StaWakeSleepDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The suppression covers the whole class, so any new unchecked or deprecation warning in code
 * added here will also be hidden.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StatisticDatabase_Impl extends StatisticDatabase {
  // Filled by getAPIDao on first call and null before that; volatile so a thread reading it
  // outside the lock sees either null or a fully built StaAPIDao_Impl.
  private volatile StaAPIDao _staAPIDao;
  // Cached instance for getWakeSleepDao; stays null until the first call, then holds the same
  // object for the life of this database.
  private volatile StaWakeSleepDao _staWakeSleepDao;
  // Cached instance for getFirstWakeSleepDao, written once under the lock and read without it
  // afterwards.
  private volatile StaFirstWakeSleepDao _staFirstWakeSleepDao;
  // Cached instance for getSetTokenDao; volatile for the unlocked first read in the getter.
  private volatile StaSetTokenDao _staSetTokenDao;
  // Cached instance for getAddShelfDao, null until first requested.
  private volatile StaAddShelfDao _staAddShelfDao;
  // Cached instance for getViewDetailDao, written at most once while holding the database lock.
  private volatile StaViewDetailDao _staViewDetailDao;
  // Cached instance for getOpenCloseBookDao; volatile so the lock-free fast path is sound.
  private volatile StaOpenCloseBookDao _staOpenCloseBookDao;
  // Cached instance for getViewPageDao, created on demand.
  private volatile StaViewPageDao _staViewPageDao;
  // Cached instance for getBookmarkDao, null until first requested.
  private volatile StaBookmarkDao _staBookmarkDao;
  // Cached instance for getClickLinkDao; set once under the lock.
  private volatile StaClickLinkDao _staClickLinkDao;
  // Cached instance for getClickAudioDao, created lazily by its getter.
  private volatile StaClickAudioDao _staClickAudioDao;
  // Cached instance for getClickVideoDao, null until first requested.
  private volatile StaClickVideoDao _staClickVideoDao;
  // Cached instance for getShareDao; volatile for the unlocked read.
  private volatile StaShareDao _staShareDao;
  // Cached instance for getMicroLibSearchDao, created on first use.
  private volatile StaMicroLibSearchDao _staMicroLibSearchDao;
  // Cached instance for getFlowDownloadDao, written once under the lock.
  private volatile StaFlowDownloadDao _staFlowDownloadDao;
  // Cached instance for getLessonClickDao, null until first requested.
  private volatile StaLessonClickDao _staLessonClickDao;
  // Cached instance for getViewerStudyDao; volatile for the double-checked getter.
  private volatile StaViewerStudyDao _staViewerStudyDao;
  // Cached instance for getLessonStudyDao, created lazily like the other seventeen.
  private volatile StaLessonStudyDao _staLessonStudyDao;

  // Builds the SQLite open helper that owns the database file. Its callback is a RoomOpenHelper,
  // which decides on each open whether to create, migrate or just validate, and then calls back
  // into the anonymous delegate below.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 4 is the schema version. When a file on disk has a lower version, Room applies the
    // migrations registered in the builder. If none cover the gap and destructive fallback is
    // allowed, it calls dropAllTables and then createAllTables. Raising this number without a
    // matching migration therefore either fails the open or erases the stored events.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The api table is the one table without the shared six event columns. Its id is a plain
        // INTEGER primary key with no AUTOINCREMENT, so the id the caller supplies decides which
        // row is written.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `api` (`id` INTEGER NOT NULL, `time` INTEGER NOT NULL, `statDomain` TEXT, `statSD` TEXT, PRIMARY KEY(`id`))");
        // First of 17 event tables that start with the same six columns: an AUTOINCREMENT _id,
        // nullable TEXT openAppId and oldVerName, and NOT NULL INTEGER userId, userType and
        // actTime. With AUTOINCREMENT, SQLite does not hand out an _id again after that row is
        // deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `wake_sleep` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `openOrClose` INTEGER NOT NULL)");
        // Same seven columns as wake_sleep, but a separate table with its own rows and its own
        // validation block.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `first_wake_sleep` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `openOrClose` INTEGER NOT NULL)");
        // Like wake_sleep, but the seventh column is ntk instead of openOrClose.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `set_token` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `ntk` INTEGER NOT NULL)");
        // This index and the next are the only indexes in the schema. Both are non-unique, and
        // their names must match the TableInfo.Index entries in onValidateSchema exactly, or
        // validation fails.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_set_token_userId` ON `set_token` (`userId`)");
        // A second single-column index on set_token, this one over actTime.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_set_token_actTime` ON `set_token` (`actTime`)");
        // add_shelf and view_detail hold the same eleven columns in a different order. Validation
        // compares columns by name, so the order written here does not need to match the order of
        // the put calls.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `add_shelf` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `bookType` INTEGER NOT NULL, `tct` INTEGER NOT NULL, `targetCompanyId` INTEGER NOT NULL, `targetType` INTEGER NOT NULL, `targetId` INTEGER NOT NULL)");
        // The view_detail table; all five extra columns are NOT NULL INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `view_detail` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` INTEGER NOT NULL, `targetType` INTEGER NOT NULL, `targetId` INTEGER NOT NULL, `bookType` INTEGER NOT NULL, `tct` INTEGER NOT NULL)");
        // The open_close_book table, 15 columns. Apart from the nullable TEXT openAppId and
        // oldVerName, every column is NOT NULL INTEGER, including the two-letter tt and the bot
        // and tct columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `open_close_book` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `actionPageNo` INTEGER NOT NULL, `bookViewNo` INTEGER NOT NULL, `isPurchase` INTEGER NOT NULL, `openOrClose` INTEGER NOT NULL, `bot` INTEGER NOT NULL, `tt` INTEGER NOT NULL, `tct` INTEGER NOT NULL)");
        // view_page has the only REAL column in the schema, pagePercent. It ends with a nullable
        // TEXT sectionName.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `view_page` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookViewNo` INTEGER NOT NULL, `pageNo` INTEGER NOT NULL, `pagePercent` REAL NOT NULL, `isPurchase` INTEGER NOT NULL, `bookType` INTEGER NOT NULL, `tct` INTEGER NOT NULL, `sectionName` TEXT)");
        // The bookmark table; it adds status to the book, view and page columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bookmark` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookViewNo` INTEGER NOT NULL, `pageNo` INTEGER NOT NULL, `status` INTEGER NOT NULL)");
        // The click_link table; its last column is linkId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `click_link` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookViewNo` INTEGER NOT NULL, `pageNo` INTEGER NOT NULL, `linkId` INTEGER NOT NULL)");
        // click_audio and the next table, click_video, have identical 12-column layouts but are
        // kept as separate tables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `click_audio` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookViewNo` INTEGER NOT NULL, `pageNo` INTEGER NOT NULL, `mediaId` INTEGER NOT NULL, `itemType` INTEGER NOT NULL)");
        // The click_video table, with the same columns as click_audio.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `click_video` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookViewNo` INTEGER NOT NULL, `pageNo` INTEGER NOT NULL, `mediaId` INTEGER NOT NULL, `itemType` INTEGER NOT NULL)");
        // The share table, 13 columns; it repeats the tt and bot names from open_close_book.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `share` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookViewNo` INTEGER NOT NULL, `pageNo` INTEGER NOT NULL, `shareId` INTEGER NOT NULL, `tt` INTEGER NOT NULL, `bot` INTEGER NOT NULL)");
        // micro_lib_search is the widest table, with 17 columns. keyword, advType and searchScope
        // are nullable TEXT; adv, pageNo, pageCount and componentId are NOT NULL INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `micro_lib_search` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookViewNo` INTEGER NOT NULL, `isPurchase` INTEGER NOT NULL, `keyword` TEXT, `adv` INTEGER NOT NULL, `advType` TEXT, `searchScope` TEXT, `pageNo` INTEGER NOT NULL, `pageCount` INTEGER NOT NULL, `componentId` INTEGER NOT NULL)");
        // The flow_download table. Its bookFileSize is an INTEGER column, and SQLite stores up to
        // 64-bit values in it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `flow_download` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookFileType` INTEGER NOT NULL, `bookFileSize` INTEGER NOT NULL, `bookMediaId` INTEGER NOT NULL, `bookItemType` INTEGER NOT NULL, `flowLogType` INTEGER NOT NULL)");
        // In lesson_click, targetCompanyId, targetType and targetId are nullable TEXT, while the
        // book tables above store them as NOT NULL INTEGER. The same column name therefore has
        // different types across tables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lesson_click` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` TEXT, `targetType` TEXT, `targetId` TEXT, `contentType` TEXT, `contentId` TEXT, `subContentType` TEXT, `subContentId` TEXT, `catalogId` TEXT, `tct` INTEGER NOT NULL)");
        // In viewer_study, bookViewNo is nullable TEXT here but NOT NULL INTEGER in the book
        // tables. tct stays NOT NULL INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `viewer_study` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` TEXT, `targetType` TEXT, `targetId` TEXT, `bookViewNo` TEXT, `tid` TEXT, `tct` INTEGER NOT NULL)");
        // lesson_study has 16 columns, and everything after the shared six is nullable TEXT except
        // tct.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lesson_study` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `openAppId` TEXT, `userId` INTEGER NOT NULL, `userType` INTEGER NOT NULL, `oldVerName` TEXT, `actTime` INTEGER NOT NULL, `targetCompanyId` TEXT, `targetType` TEXT, `targetId` TEXT, `bookViewNo` TEXT, `ct` TEXT, `ci` TEXT, `st` TEXT, `sci` TEXT, `tid` TEXT, `tct` INTEGER NOT NULL)");
        // The metadata table Room keeps beside the entity tables. dropAllTables leaves it in
        // place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the schema identity hash into the single row with id 42. INSERT OR REPLACE
        // overwrites that row instead of adding a second one. On each open, RoomOpenHelper
        // compares the stored value with the first hash string passed to its constructor, and a
        // mismatch stops the open, so the two literals must stay identical.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c317ff121eb66bffdfa34079258eccdd')");
      }

      // The destructive path. Room calls this when it may discard data instead of migrating, and
      // follows it with createAllTables. It removes the 18 entity tables but leaves
      // room_master_table.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // IF EXISTS lets the drops succeed even on a partial or older file that lacks some of
        // these tables.
        _db.execSQL("DROP TABLE IF EXISTS `api`");
        _db.execSQL("DROP TABLE IF EXISTS `wake_sleep`");
        _db.execSQL("DROP TABLE IF EXISTS `first_wake_sleep`");
        _db.execSQL("DROP TABLE IF EXISTS `set_token`");
        _db.execSQL("DROP TABLE IF EXISTS `add_shelf`");
        _db.execSQL("DROP TABLE IF EXISTS `view_detail`");
        _db.execSQL("DROP TABLE IF EXISTS `open_close_book`");
        _db.execSQL("DROP TABLE IF EXISTS `view_page`");
        _db.execSQL("DROP TABLE IF EXISTS `bookmark`");
        _db.execSQL("DROP TABLE IF EXISTS `click_link`");
        _db.execSQL("DROP TABLE IF EXISTS `click_audio`");
        _db.execSQL("DROP TABLE IF EXISTS `click_video`");
        _db.execSQL("DROP TABLE IF EXISTS `share`");
        _db.execSQL("DROP TABLE IF EXISTS `micro_lib_search`");
        _db.execSQL("DROP TABLE IF EXISTS `flow_download`");
        _db.execSQL("DROP TABLE IF EXISTS `lesson_click`");
        _db.execSQL("DROP TABLE IF EXISTS `viewer_study`");
        _db.execSQL("DROP TABLE IF EXISTS `lesson_study`");
        // mCallbacks holds the callbacks added through the database builder and is null when none
        // were added. The index loop reads the size once, so the callbacks run in registration
        // order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs once, right after createAllTables, when the file is first created. Here it only
      // forwards the new database to the builder callbacks, for example so they can seed rows.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every successful open, after any creation or migration has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set first, so the tracker setup and the callbacks that follow see this
        // connection as the current database.
        mDatabase = _db;
        // Prepares the invalidation tracker on this connection before the builder callbacks run.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Removes any FTS content sync triggers before migrations change the schema. This schema
      // declares no FTS tables, and createInvalidationTracker passes an empty shadow-table map.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // No step runs after migrations here; the schema check in onValidateSchema is what confirms
      // their result.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected TableInfo for each table and compares it with what TableInfo.read
      // finds in the file. It checks the tables in a fixed order and returns at the first
      // mismatch, so a report names only one bad table even if several differ. It returns a
      // passing result only when all 18 match.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map capacity equals the column count, 4 here, and the later maps follow the same
        // rule.
        final HashMap<String, TableInfo.Column> _columnsApi = new HashMap<String, TableInfo.Column>(4);
        // The Column arguments are name, type, notNull, primary key position, default value and
        // origin. Position 1 marks the first, and here the only, key column; 0 marks a column
        // outside the key.
        _columnsApi.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApi.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // statDomain and statSD are declared with notNull false because their CREATE statement has
        // no NOT NULL. The flag must track the DDL or validation fails.
        _columnsApi.put("statDomain", new TableInfo.Column("statDomain", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsApi.put("statSD", new TableInfo.Column("statSD", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets mean the file must have no foreign keys and no indexes on api. An index added
        // by hand on the device would make the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysApi = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesApi = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoApi = new TableInfo("api", _columnsApi, _foreignKeysApi, _indicesApi);
        // TableInfo.read collects the columns, foreign keys and indexes SQLite reports for the
        // named table. A missing table comes back with no columns and so never equals the expected
        // info.
        final TableInfo _existingApi = TableInfo.read(_db, "api");
        // On mismatch, the message holds the table name, the entity class, and both descriptions.
        // For example, a wake_sleep lacking openOrClose would print the seven expected columns
        // against the six found, and RoomOpenHelper then refuses the open.
        if (! _infoApi.equals(_existingApi)) {
          return new RoomOpenHelper.ValidationResult(false, "api(com.bravano.vvportal.statistic.datasource.StaAPI).\n"
                  + " Expected:\n" + _infoApi + "\n"
                  + " Found:\n" + _existingApi);
        }
        // wake_sleep expects seven columns with _id as the sole key column. Its foreign key and
        // index sets are empty.
        final HashMap<String, TableInfo.Column> _columnsWakeSleep = new HashMap<String, TableInfo.Column>(7);
        // _id is declared notNull true with key position 1, matching INTEGER PRIMARY KEY
        // AUTOINCREMENT NOT NULL in the DDL.
        _columnsWakeSleep.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Nullable TEXT columns carry notNull false. userId, userType and actTime below carry true
        // because they are NOT NULL INTEGER.
        _columnsWakeSleep.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWakeSleep.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWakeSleep.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWakeSleep.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWakeSleep.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWakeSleep.put("openOrClose", new TableInfo.Column("openOrClose", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWakeSleep = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWakeSleep = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWakeSleep = new TableInfo("wake_sleep", _columnsWakeSleep, _foreignKeysWakeSleep, _indicesWakeSleep);
        final TableInfo _existingWakeSleep = TableInfo.read(_db, "wake_sleep");
        if (! _infoWakeSleep.equals(_existingWakeSleep)) {
          return new RoomOpenHelper.ValidationResult(false, "wake_sleep(com.bravano.vvportal.statistic.datasource.StaWakeSleep).\n"
                  + " Expected:\n" + _infoWakeSleep + "\n"
                  + " Found:\n" + _existingWakeSleep);
        }
        // first_wake_sleep expects the same seven columns as wake_sleep, but in its own maps, so
        // changing one table's layout does not change the other's expected info.
        final HashMap<String, TableInfo.Column> _columnsFirstWakeSleep = new HashMap<String, TableInfo.Column>(7);
        _columnsFirstWakeSleep.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFirstWakeSleep.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFirstWakeSleep.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFirstWakeSleep.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFirstWakeSleep.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFirstWakeSleep.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFirstWakeSleep.put("openOrClose", new TableInfo.Column("openOrClose", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFirstWakeSleep = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFirstWakeSleep = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFirstWakeSleep = new TableInfo("first_wake_sleep", _columnsFirstWakeSleep, _foreignKeysFirstWakeSleep, _indicesFirstWakeSleep);
        final TableInfo _existingFirstWakeSleep = TableInfo.read(_db, "first_wake_sleep");
        if (! _infoFirstWakeSleep.equals(_existingFirstWakeSleep)) {
          return new RoomOpenHelper.ValidationResult(false, "first_wake_sleep(com.bravano.vvportal.statistic.datasource.StaFirstWakeSleep).\n"
                  + " Expected:\n" + _infoFirstWakeSleep + "\n"
                  + " Found:\n" + _existingFirstWakeSleep);
        }
        // set_token is the only table whose expected info includes indexes, so both CREATE INDEX
        // statements must exist for it to pass.
        final HashMap<String, TableInfo.Column> _columnsSetToken = new HashMap<String, TableInfo.Column>(7);
        _columnsSetToken.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetToken.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetToken.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetToken.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetToken.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetToken.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetToken.put("ntk", new TableInfo.Column("ntk", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSetToken = new HashSet<TableInfo.ForeignKey>(0);
        // The capacity of 2 matches the two non-unique single-column indexes created in
        // createAllTables.
        final HashSet<TableInfo.Index> _indicesSetToken = new HashSet<TableInfo.Index>(2);
        // An Index is identified by its name, its unique flag and its ordered column list.
        // Renaming index_set_token_userId in only one of the two places fails validation.
        _indicesSetToken.add(new TableInfo.Index("index_set_token_userId", false, Arrays.asList("userId")));
        _indicesSetToken.add(new TableInfo.Index("index_set_token_actTime", false, Arrays.asList("actTime")));
        final TableInfo _infoSetToken = new TableInfo("set_token", _columnsSetToken, _foreignKeysSetToken, _indicesSetToken);
        final TableInfo _existingSetToken = TableInfo.read(_db, "set_token");
        if (! _infoSetToken.equals(_existingSetToken)) {
          return new RoomOpenHelper.ValidationResult(false, "set_token(com.bravano.vvportal.statistic.datasource.StaSetToken).\n"
                  + " Expected:\n" + _infoSetToken + "\n"
                  + " Found:\n" + _existingSetToken);
        }
        // Here bookType and tct are put before the target columns, unlike in view_detail. Because
        // columns are keyed by name, both tables still validate against their own DDL.
        final HashMap<String, TableInfo.Column> _columnsAddShelf = new HashMap<String, TableInfo.Column>(11);
        _columnsAddShelf.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddShelf.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddShelf.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddShelf.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddShelf.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddShelf.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddShelf.put("bookType", new TableInfo.Column("bookType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddShelf.put("tct", new TableInfo.Column("tct", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddShelf.put("targetCompanyId", new TableInfo.Column("targetCompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddShelf.put("targetType", new TableInfo.Column("targetType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAddShelf.put("targetId", new TableInfo.Column("targetId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAddShelf = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAddShelf = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAddShelf = new TableInfo("add_shelf", _columnsAddShelf, _foreignKeysAddShelf, _indicesAddShelf);
        final TableInfo _existingAddShelf = TableInfo.read(_db, "add_shelf");
        if (! _infoAddShelf.equals(_existingAddShelf)) {
          return new RoomOpenHelper.ValidationResult(false, "add_shelf(com.bravano.vvportal.statistic.datasource.StaAddShelf).\n"
                  + " Expected:\n" + _infoAddShelf + "\n"
                  + " Found:\n" + _existingAddShelf);
        }
        // view_detail expects the same eleven names and types as add_shelf, all five extras NOT
        // NULL INTEGER.
        final HashMap<String, TableInfo.Column> _columnsViewDetail = new HashMap<String, TableInfo.Column>(11);
        _columnsViewDetail.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewDetail.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewDetail.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewDetail.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewDetail.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewDetail.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewDetail.put("targetCompanyId", new TableInfo.Column("targetCompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewDetail.put("targetType", new TableInfo.Column("targetType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewDetail.put("targetId", new TableInfo.Column("targetId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewDetail.put("bookType", new TableInfo.Column("bookType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewDetail.put("tct", new TableInfo.Column("tct", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysViewDetail = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesViewDetail = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoViewDetail = new TableInfo("view_detail", _columnsViewDetail, _foreignKeysViewDetail, _indicesViewDetail);
        final TableInfo _existingViewDetail = TableInfo.read(_db, "view_detail");
        if (! _infoViewDetail.equals(_existingViewDetail)) {
          return new RoomOpenHelper.ValidationResult(false, "view_detail(com.bravano.vvportal.statistic.datasource.StaViewDetail).\n"
                  + " Expected:\n" + _infoViewDetail + "\n"
                  + " Found:\n" + _existingViewDetail);
        }
        // open_close_book expects 15 columns. After the shared six, all nine are NOT NULL INTEGER.
        final HashMap<String, TableInfo.Column> _columnsOpenCloseBook = new HashMap<String, TableInfo.Column>(15);
        _columnsOpenCloseBook.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenCloseBook.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenCloseBook.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenCloseBook.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenCloseBook.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenCloseBook.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenCloseBook.put("targetCompanyId", new TableInfo.Column("targetCompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenCloseBook.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenCloseBook.put("actionPageNo", new TableInfo.Column("actionPageNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenCloseBook.put("bookViewNo", new TableInfo.Column("bookViewNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenCloseBook.put("isPurchase", new TableInfo.Column("isPurchase", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenCloseBook.put("openOrClose", new TableInfo.Column("openOrClose", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenCloseBook.put("bot", new TableInfo.Column("bot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenCloseBook.put("tt", new TableInfo.Column("tt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpenCloseBook.put("tct", new TableInfo.Column("tct", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOpenCloseBook = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOpenCloseBook = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOpenCloseBook = new TableInfo("open_close_book", _columnsOpenCloseBook, _foreignKeysOpenCloseBook, _indicesOpenCloseBook);
        final TableInfo _existingOpenCloseBook = TableInfo.read(_db, "open_close_book");
        if (! _infoOpenCloseBook.equals(_existingOpenCloseBook)) {
          return new RoomOpenHelper.ValidationResult(false, "open_close_book(com.bravano.vvportal.statistic.datasource.StaOpenCloseBook).\n"
                  + " Expected:\n" + _infoOpenCloseBook + "\n"
                  + " Found:\n" + _existingOpenCloseBook);
        }
        // view_page expects 15 columns; the extras mix INTEGER, one REAL and one nullable TEXT.
        final HashMap<String, TableInfo.Column> _columnsViewPage = new HashMap<String, TableInfo.Column>(15);
        _columnsViewPage.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewPage.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewPage.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewPage.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewPage.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewPage.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewPage.put("targetCompanyId", new TableInfo.Column("targetCompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewPage.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewPage.put("bookViewNo", new TableInfo.Column("bookViewNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewPage.put("pageNo", new TableInfo.Column("pageNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // pagePercent is checked as REAL with notNull true. A REAL column stored with another
        // declared type would fail here.
        _columnsViewPage.put("pagePercent", new TableInfo.Column("pagePercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewPage.put("isPurchase", new TableInfo.Column("isPurchase", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewPage.put("bookType", new TableInfo.Column("bookType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewPage.put("tct", new TableInfo.Column("tct", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // sectionName is the only nullable column in view_page beyond the shared ones.
        _columnsViewPage.put("sectionName", new TableInfo.Column("sectionName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysViewPage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesViewPage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoViewPage = new TableInfo("view_page", _columnsViewPage, _foreignKeysViewPage, _indicesViewPage);
        final TableInfo _existingViewPage = TableInfo.read(_db, "view_page");
        if (! _infoViewPage.equals(_existingViewPage)) {
          return new RoomOpenHelper.ValidationResult(false, "view_page(com.bravano.vvportal.statistic.datasource.StaViewPage).\n"
                  + " Expected:\n" + _infoViewPage + "\n"
                  + " Found:\n" + _existingViewPage);
        }
        // bookmark expects eleven columns, ending with a NOT NULL INTEGER status.
        final HashMap<String, TableInfo.Column> _columnsBookmark = new HashMap<String, TableInfo.Column>(11);
        _columnsBookmark.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmark.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmark.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmark.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmark.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmark.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmark.put("targetCompanyId", new TableInfo.Column("targetCompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmark.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmark.put("bookViewNo", new TableInfo.Column("bookViewNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmark.put("pageNo", new TableInfo.Column("pageNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBookmark.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookmark = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookmark = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookmark = new TableInfo("bookmark", _columnsBookmark, _foreignKeysBookmark, _indicesBookmark);
        final TableInfo _existingBookmark = TableInfo.read(_db, "bookmark");
        if (! _infoBookmark.equals(_existingBookmark)) {
          return new RoomOpenHelper.ValidationResult(false, "bookmark(com.bravano.vvportal.statistic.datasource.StaBookmark).\n"
                  + " Expected:\n" + _infoBookmark + "\n"
                  + " Found:\n" + _existingBookmark);
        }
        // click_link expects eleven columns; linkId replaces status from the bookmark layout.
        final HashMap<String, TableInfo.Column> _columnsClickLink = new HashMap<String, TableInfo.Column>(11);
        _columnsClickLink.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickLink.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickLink.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickLink.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickLink.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickLink.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickLink.put("targetCompanyId", new TableInfo.Column("targetCompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickLink.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickLink.put("bookViewNo", new TableInfo.Column("bookViewNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickLink.put("pageNo", new TableInfo.Column("pageNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickLink.put("linkId", new TableInfo.Column("linkId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClickLink = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClickLink = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClickLink = new TableInfo("click_link", _columnsClickLink, _foreignKeysClickLink, _indicesClickLink);
        final TableInfo _existingClickLink = TableInfo.read(_db, "click_link");
        if (! _infoClickLink.equals(_existingClickLink)) {
          return new RoomOpenHelper.ValidationResult(false, "click_link(com.bravano.vvportal.statistic.datasource.StaClickLink).\n"
                  + " Expected:\n" + _infoClickLink + "\n"
                  + " Found:\n" + _existingClickLink);
        }
        // click_audio expects twelve columns, adding mediaId and itemType after pageNo.
        final HashMap<String, TableInfo.Column> _columnsClickAudio = new HashMap<String, TableInfo.Column>(12);
        _columnsClickAudio.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickAudio.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickAudio.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickAudio.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickAudio.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickAudio.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickAudio.put("targetCompanyId", new TableInfo.Column("targetCompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickAudio.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickAudio.put("bookViewNo", new TableInfo.Column("bookViewNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickAudio.put("pageNo", new TableInfo.Column("pageNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickAudio.put("mediaId", new TableInfo.Column("mediaId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickAudio.put("itemType", new TableInfo.Column("itemType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClickAudio = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClickAudio = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClickAudio = new TableInfo("click_audio", _columnsClickAudio, _foreignKeysClickAudio, _indicesClickAudio);
        final TableInfo _existingClickAudio = TableInfo.read(_db, "click_audio");
        if (! _infoClickAudio.equals(_existingClickAudio)) {
          return new RoomOpenHelper.ValidationResult(false, "click_audio(com.bravano.vvportal.statistic.datasource.StaClickAudio).\n"
                  + " Expected:\n" + _infoClickAudio + "\n"
                  + " Found:\n" + _existingClickAudio);
        }
        // click_video expects the same twelve columns as click_audio, checked against its own
        // table.
        final HashMap<String, TableInfo.Column> _columnsClickVideo = new HashMap<String, TableInfo.Column>(12);
        _columnsClickVideo.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickVideo.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickVideo.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickVideo.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickVideo.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickVideo.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickVideo.put("targetCompanyId", new TableInfo.Column("targetCompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickVideo.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickVideo.put("bookViewNo", new TableInfo.Column("bookViewNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickVideo.put("pageNo", new TableInfo.Column("pageNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickVideo.put("mediaId", new TableInfo.Column("mediaId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClickVideo.put("itemType", new TableInfo.Column("itemType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClickVideo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClickVideo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClickVideo = new TableInfo("click_video", _columnsClickVideo, _foreignKeysClickVideo, _indicesClickVideo);
        final TableInfo _existingClickVideo = TableInfo.read(_db, "click_video");
        if (! _infoClickVideo.equals(_existingClickVideo)) {
          return new RoomOpenHelper.ValidationResult(false, "click_video(com.bravano.vvportal.statistic.datasource.StaClickVideo).\n"
                  + " Expected:\n" + _infoClickVideo + "\n"
                  + " Found:\n" + _existingClickVideo);
        }
        // share expects 13 columns; shareId, tt and bot are all NOT NULL INTEGER.
        final HashMap<String, TableInfo.Column> _columnsShare = new HashMap<String, TableInfo.Column>(13);
        _columnsShare.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShare.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShare.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShare.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShare.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShare.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShare.put("targetCompanyId", new TableInfo.Column("targetCompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShare.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShare.put("bookViewNo", new TableInfo.Column("bookViewNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShare.put("pageNo", new TableInfo.Column("pageNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShare.put("shareId", new TableInfo.Column("shareId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShare.put("tt", new TableInfo.Column("tt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShare.put("bot", new TableInfo.Column("bot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShare = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShare = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShare = new TableInfo("share", _columnsShare, _foreignKeysShare, _indicesShare);
        final TableInfo _existingShare = TableInfo.read(_db, "share");
        if (! _infoShare.equals(_existingShare)) {
          return new RoomOpenHelper.ValidationResult(false, "share(com.bravano.vvportal.statistic.datasource.StaShare).\n"
                  + " Expected:\n" + _infoShare + "\n"
                  + " Found:\n" + _existingShare);
        }
        // micro_lib_search expects 17 columns, the largest map in this method.
        final HashMap<String, TableInfo.Column> _columnsMicroLibSearch = new HashMap<String, TableInfo.Column>(17);
        _columnsMicroLibSearch.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMicroLibSearch.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMicroLibSearch.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMicroLibSearch.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMicroLibSearch.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMicroLibSearch.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMicroLibSearch.put("targetCompanyId", new TableInfo.Column("targetCompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMicroLibSearch.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMicroLibSearch.put("bookViewNo", new TableInfo.Column("bookViewNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMicroLibSearch.put("isPurchase", new TableInfo.Column("isPurchase", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // keyword, advType and searchScope are the nullable TEXT columns here; the remaining
        // extras are NOT NULL INTEGER.
        _columnsMicroLibSearch.put("keyword", new TableInfo.Column("keyword", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMicroLibSearch.put("adv", new TableInfo.Column("adv", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMicroLibSearch.put("advType", new TableInfo.Column("advType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMicroLibSearch.put("searchScope", new TableInfo.Column("searchScope", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMicroLibSearch.put("pageNo", new TableInfo.Column("pageNo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMicroLibSearch.put("pageCount", new TableInfo.Column("pageCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMicroLibSearch.put("componentId", new TableInfo.Column("componentId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMicroLibSearch = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMicroLibSearch = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMicroLibSearch = new TableInfo("micro_lib_search", _columnsMicroLibSearch, _foreignKeysMicroLibSearch, _indicesMicroLibSearch);
        final TableInfo _existingMicroLibSearch = TableInfo.read(_db, "micro_lib_search");
        if (! _infoMicroLibSearch.equals(_existingMicroLibSearch)) {
          return new RoomOpenHelper.ValidationResult(false, "micro_lib_search(com.bravano.vvportal.statistic.datasource.StaMicroLibSearch).\n"
                  + " Expected:\n" + _infoMicroLibSearch + "\n"
                  + " Found:\n" + _existingMicroLibSearch);
        }
        // flow_download expects 13 columns; all seven extras are NOT NULL INTEGER.
        final HashMap<String, TableInfo.Column> _columnsFlowDownload = new HashMap<String, TableInfo.Column>(13);
        _columnsFlowDownload.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlowDownload.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlowDownload.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlowDownload.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlowDownload.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlowDownload.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlowDownload.put("targetCompanyId", new TableInfo.Column("targetCompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlowDownload.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlowDownload.put("bookFileType", new TableInfo.Column("bookFileType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlowDownload.put("bookFileSize", new TableInfo.Column("bookFileSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlowDownload.put("bookMediaId", new TableInfo.Column("bookMediaId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlowDownload.put("bookItemType", new TableInfo.Column("bookItemType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlowDownload.put("flowLogType", new TableInfo.Column("flowLogType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFlowDownload = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFlowDownload = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFlowDownload = new TableInfo("flow_download", _columnsFlowDownload, _foreignKeysFlowDownload, _indicesFlowDownload);
        final TableInfo _existingFlowDownload = TableInfo.read(_db, "flow_download");
        if (! _infoFlowDownload.equals(_existingFlowDownload)) {
          return new RoomOpenHelper.ValidationResult(false, "flow_download(com.bravano.vvportal.statistic.datasource.StaFlowDownload).\n"
                  + " Expected:\n" + _infoFlowDownload + "\n"
                  + " Found:\n" + _existingFlowDownload);
        }
        // lesson_click expects 15 columns, eight of them nullable TEXT.
        final HashMap<String, TableInfo.Column> _columnsLessonClick = new HashMap<String, TableInfo.Column>(15);
        _columnsLessonClick.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonClick.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonClick.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonClick.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonClick.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonClick.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // In this table targetCompanyId is checked as TEXT with notNull false, while add_shelf and
        // the book tables check it as NOT NULL INTEGER.
        _columnsLessonClick.put("targetCompanyId", new TableInfo.Column("targetCompanyId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonClick.put("targetType", new TableInfo.Column("targetType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonClick.put("targetId", new TableInfo.Column("targetId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonClick.put("contentType", new TableInfo.Column("contentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonClick.put("contentId", new TableInfo.Column("contentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonClick.put("subContentType", new TableInfo.Column("subContentType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonClick.put("subContentId", new TableInfo.Column("subContentId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonClick.put("catalogId", new TableInfo.Column("catalogId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonClick.put("tct", new TableInfo.Column("tct", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLessonClick = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLessonClick = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLessonClick = new TableInfo("lesson_click", _columnsLessonClick, _foreignKeysLessonClick, _indicesLessonClick);
        final TableInfo _existingLessonClick = TableInfo.read(_db, "lesson_click");
        if (! _infoLessonClick.equals(_existingLessonClick)) {
          return new RoomOpenHelper.ValidationResult(false, "lesson_click(com.bravano.vvportal.statistic.datasource.StaLessonClick).\n"
                  + " Expected:\n" + _infoLessonClick + "\n"
                  + " Found:\n" + _existingLessonClick);
        }
        // viewer_study expects twelve columns. tct is the only extra column that is NOT NULL
        // INTEGER.
        final HashMap<String, TableInfo.Column> _columnsViewerStudy = new HashMap<String, TableInfo.Column>(12);
        _columnsViewerStudy.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewerStudy.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewerStudy.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewerStudy.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewerStudy.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewerStudy.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewerStudy.put("targetCompanyId", new TableInfo.Column("targetCompanyId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewerStudy.put("targetType", new TableInfo.Column("targetType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewerStudy.put("targetId", new TableInfo.Column("targetId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // bookViewNo is TEXT and nullable here, unlike the INTEGER NOT NULL bookViewNo of the book
        // tables.
        _columnsViewerStudy.put("bookViewNo", new TableInfo.Column("bookViewNo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewerStudy.put("tid", new TableInfo.Column("tid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsViewerStudy.put("tct", new TableInfo.Column("tct", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysViewerStudy = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesViewerStudy = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoViewerStudy = new TableInfo("viewer_study", _columnsViewerStudy, _foreignKeysViewerStudy, _indicesViewerStudy);
        final TableInfo _existingViewerStudy = TableInfo.read(_db, "viewer_study");
        if (! _infoViewerStudy.equals(_existingViewerStudy)) {
          return new RoomOpenHelper.ValidationResult(false, "viewer_study(com.bravano.vvportal.statistic.datasource.StaViewerStudy).\n"
                  + " Expected:\n" + _infoViewerStudy + "\n"
                  + " Found:\n" + _existingViewerStudy);
        }
        // lesson_study expects 16 columns; ct, ci, st, sci and tid are nullable TEXT.
        final HashMap<String, TableInfo.Column> _columnsLessonStudy = new HashMap<String, TableInfo.Column>(16);
        _columnsLessonStudy.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonStudy.put("openAppId", new TableInfo.Column("openAppId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonStudy.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonStudy.put("userType", new TableInfo.Column("userType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonStudy.put("oldVerName", new TableInfo.Column("oldVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonStudy.put("actTime", new TableInfo.Column("actTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonStudy.put("targetCompanyId", new TableInfo.Column("targetCompanyId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonStudy.put("targetType", new TableInfo.Column("targetType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonStudy.put("targetId", new TableInfo.Column("targetId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonStudy.put("bookViewNo", new TableInfo.Column("bookViewNo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonStudy.put("ct", new TableInfo.Column("ct", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonStudy.put("ci", new TableInfo.Column("ci", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonStudy.put("st", new TableInfo.Column("st", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonStudy.put("sci", new TableInfo.Column("sci", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonStudy.put("tid", new TableInfo.Column("tid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonStudy.put("tct", new TableInfo.Column("tct", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLessonStudy = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLessonStudy = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLessonStudy = new TableInfo("lesson_study", _columnsLessonStudy, _foreignKeysLessonStudy, _indicesLessonStudy);
        final TableInfo _existingLessonStudy = TableInfo.read(_db, "lesson_study");
        if (! _infoLessonStudy.equals(_existingLessonStudy)) {
          return new RoomOpenHelper.ValidationResult(false, "lesson_study(com.bravano.vvportal.statistic.datasource.StaLessonStudy).\n"
                  + " Expected:\n" + _infoLessonStudy + "\n"
                  + " Found:\n" + _existingLessonStudy);
        }
        // Reached only when all 18 comparisons matched; a valid result carries no message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c317ff121eb66bffdfa34079258eccdd", "2fc47ee929b42355b1db860b8a26b8d9");
    // A null configuration.name gives an in-memory database under SupportSQLiteOpenHelper.
    // Otherwise the name selects the file in the app's database directory.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory is the one chosen in the database builder, so the concrete SQLite binding comes
    // from there and not from this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Room calls this while it sets up the database. The tracker it returns notifies observers when
  // any of the listed tables changes.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no database views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers can only name the 18 tables listed here. A new entity table must be added to this
    // list as well, or its changes will not reach observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "api","wake_sleep","first_wake_sleep","set_token","add_shelf","view_detail","open_close_book","view_page","bookmark","click_link","click_audio","click_video","share","micro_lib_search","flow_download","lesson_click","viewer_study","lesson_study");
  }

  // Deletes every row from the 18 tables in one transaction but keeps the tables, the indexes and
  // room_master_table.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    // getWritableDatabase may open the file, which runs creation, migration and validation first
    // if they have not happened yet.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The deletes join one transaction, so either all 18 tables are emptied or, if a statement
      // throws, none are.
      super.beginTransaction();
      // A plain DELETE leaves the AUTOINCREMENT counters in sqlite_sequence, so new _id values
      // keep counting up from where they were.
      _db.execSQL("DELETE FROM `api`");
      _db.execSQL("DELETE FROM `wake_sleep`");
      _db.execSQL("DELETE FROM `first_wake_sleep`");
      _db.execSQL("DELETE FROM `set_token`");
      _db.execSQL("DELETE FROM `add_shelf`");
      _db.execSQL("DELETE FROM `view_detail`");
      _db.execSQL("DELETE FROM `open_close_book`");
      _db.execSQL("DELETE FROM `view_page`");
      _db.execSQL("DELETE FROM `bookmark`");
      _db.execSQL("DELETE FROM `click_link`");
      _db.execSQL("DELETE FROM `click_audio`");
      _db.execSQL("DELETE FROM `click_video`");
      _db.execSQL("DELETE FROM `share`");
      _db.execSQL("DELETE FROM `micro_lib_search`");
      _db.execSQL("DELETE FROM `flow_download`");
      _db.execSQL("DELETE FROM `lesson_click`");
      _db.execSQL("DELETE FROM `viewer_study`");
      _db.execSQL("DELETE FROM `lesson_study`");
      // Marks the transaction for commit. If any DELETE throws first, this line is skipped and
      // endTransaction rolls back.
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even on failure. When this call was nested in an outer transaction, it
      // only closes the inner level, and the rows stay deleted only if the outer one commits.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction. If an outer transaction is still open, for
      // example because clearAllTables was called from within runInTransaction, the file is not
      // compacted this time.
      if (!_db.inTransaction()) {
        // VACUUM rebuilds the file so the space freed by the deletes is returned to the file
        // system.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Uses double-checked locking: a fast unlocked read of the volatile field, then a locked
  // re-check, so the DAO is built at most once even when several threads ask at the same time.
  @Override
  public StaAPIDao getAPIDao() {
    // After the first successful call, this branch returns without taking any lock.
    if (_staAPIDao != null) {
      return _staAPIDao;
    } else {
      // The lock is the database object itself, shared by all 18 getters and by any other code
      // that synchronizes on it.
      synchronized(this) {
        // The re-check is needed because another thread may have built the DAO between the
        // unlocked read and acquiring the lock; without it, two instances could be created.
        if(_staAPIDao == null) {
          // The DAO receives this database, so its statements run through this object's open
          // helper and transaction methods.
          _staAPIDao = new StaAPIDao_Impl(this);
        }
        return _staAPIDao;
      }
    }
  }

  // Same double-checked scheme as getAPIDao, for the wake_sleep DAO field.
  @Override
  public StaWakeSleepDao getWakeSleepDao() {
    if (_staWakeSleepDao != null) {
      return _staWakeSleepDao;
    } else {
      synchronized(this) {
        // Re-checked under the lock so concurrent first callers receive the same instance.
        if(_staWakeSleepDao == null) {
          _staWakeSleepDao = new StaWakeSleepDao_Impl(this);
        }
        return _staWakeSleepDao;
      }
    }
  }

  // Lazily builds and caches the first_wake_sleep DAO, returning the cached one on later calls.
  @Override
  public StaFirstWakeSleepDao getFirstWakeSleepDao() {
    if (_staFirstWakeSleepDao != null) {
      return _staFirstWakeSleepDao;
    } else {
      synchronized(this) {
        // Only the first thread to reach this check while holding the lock creates the instance.
        if(_staFirstWakeSleepDao == null) {
          _staFirstWakeSleepDao = new StaFirstWakeSleepDao_Impl(this);
        }
        return _staFirstWakeSleepDao;
      }
    }
  }

  // Returns the single cached StaSetTokenDao, creating it on first use.
  @Override
  public StaSetTokenDao getSetTokenDao() {
    if (_staSetTokenDao != null) {
      return _staSetTokenDao;
    } else {
      synchronized(this) {
        // A null here under the lock means no thread has built it yet.
        if(_staSetTokenDao == null) {
          _staSetTokenDao = new StaSetTokenDao_Impl(this);
        }
        return _staSetTokenDao;
      }
    }
  }

  // Lazily creates the add-shelf DAO with the same locking pattern as the other getters.
  @Override
  public StaAddShelfDao getAddShelfDao() {
    if (_staAddShelfDao != null) {
      return _staAddShelfDao;
    } else {
      synchronized(this) {
        // Guards against a second construction by a thread that waited on the lock.
        if(_staAddShelfDao == null) {
          _staAddShelfDao = new StaAddShelfDao_Impl(this);
        }
        return _staAddShelfDao;
      }
    }
  }

  // Returns one shared view-detail DAO for the lifetime of this database object.
  @Override
  public StaViewDetailDao getViewDetailDao() {
    if (_staViewDetailDao != null) {
      return _staViewDetailDao;
    } else {
      synchronized(this) {
        // The locked re-check keeps creation to one instance.
        if(_staViewDetailDao == null) {
          _staViewDetailDao = new StaViewDetailDao_Impl(this);
        }
        return _staViewDetailDao;
      }
    }
  }

  // Builds the open/close-book DAO on first request and caches it in the volatile field.
  @Override
  public StaOpenCloseBookDao getOpenCloseBookDao() {
    if (_staOpenCloseBookDao != null) {
      return _staOpenCloseBookDao;
    } else {
      synchronized(this) {
        // Checked again under the lock because the unlocked read may be stale.
        if(_staOpenCloseBookDao == null) {
          _staOpenCloseBookDao = new StaOpenCloseBookDao_Impl(this);
        }
        return _staOpenCloseBookDao;
      }
    }
  }

  // Returns the cached view-page DAO, creating it once under the database lock.
  @Override
  public StaViewPageDao getViewPageDao() {
    if (_staViewPageDao != null) {
      return _staViewPageDao;
    } else {
      synchronized(this) {
        // Only one construction happens even if several threads pass the first null check
        // together.
        if(_staViewPageDao == null) {
          _staViewPageDao = new StaViewPageDao_Impl(this);
        }
        return _staViewPageDao;
      }
    }
  }

  // Lazily provides the bookmark DAO through the same double-checked pattern.
  @Override
  public StaBookmarkDao getBookmarkDao() {
    if (_staBookmarkDao != null) {
      return _staBookmarkDao;
    } else {
      synchronized(this) {
        // The second check inside the lock is what prevents duplicate instances.
        if(_staBookmarkDao == null) {
          _staBookmarkDao = new StaBookmarkDao_Impl(this);
        }
        return _staBookmarkDao;
      }
    }
  }

  // Returns one shared click-link DAO, built on first use.
  @Override
  public StaClickLinkDao getClickLinkDao() {
    if (_staClickLinkDao != null) {
      return _staClickLinkDao;
    } else {
      synchronized(this) {
        // Re-check under the lock before constructing.
        if(_staClickLinkDao == null) {
          _staClickLinkDao = new StaClickLinkDao_Impl(this);
        }
        return _staClickLinkDao;
      }
    }
  }

  // Lazily creates and caches the click-audio DAO.
  @Override
  public StaClickAudioDao getClickAudioDao() {
    if (_staClickAudioDao != null) {
      return _staClickAudioDao;
    } else {
      synchronized(this) {
        // A thread that waited on the lock finds the field already set and skips construction.
        if(_staClickAudioDao == null) {
          _staClickAudioDao = new StaClickAudioDao_Impl(this);
        }
        return _staClickAudioDao;
      }
    }
  }

  // Returns the single click-video DAO, created on first request.
  @Override
  public StaClickVideoDao getClickVideoDao() {
    if (_staClickVideoDao != null) {
      return _staClickVideoDao;
    } else {
      synchronized(this) {
        // The locked re-check keeps the field written at most once.
        if(_staClickVideoDao == null) {
          _staClickVideoDao = new StaClickVideoDao_Impl(this);
        }
        return _staClickVideoDao;
      }
    }
  }

  // Lazily builds the share DAO and reuses it afterwards.
  @Override
  public StaShareDao getShareDao() {
    if (_staShareDao != null) {
      return _staShareDao;
    } else {
      synchronized(this) {
        // Checked again inside the lock before the one-time construction.
        if(_staShareDao == null) {
          _staShareDao = new StaShareDao_Impl(this);
        }
        return _staShareDao;
      }
    }
  }

  // Returns the cached micro-library search DAO, creating it once.
  @Override
  public StaMicroLibSearchDao getMicroLibSearchDao() {
    if (_staMicroLibSearchDao != null) {
      return _staMicroLibSearchDao;
    } else {
      synchronized(this) {
        // Prevents a second instance when two threads race on the first call.
        if(_staMicroLibSearchDao == null) {
          _staMicroLibSearchDao = new StaMicroLibSearchDao_Impl(this);
        }
        return _staMicroLibSearchDao;
      }
    }
  }

  // Lazily creates the flow-download DAO with the shared double-checked pattern.
  @Override
  public StaFlowDownloadDao getFlowDownloadDao() {
    if (_staFlowDownloadDao != null) {
      return _staFlowDownloadDao;
    } else {
      synchronized(this) {
        // Only a still-null field leads to construction while holding the lock.
        if(_staFlowDownloadDao == null) {
          _staFlowDownloadDao = new StaFlowDownloadDao_Impl(this);
        }
        return _staFlowDownloadDao;
      }
    }
  }

  // Returns one lesson-click DAO for this database, built on first use.
  @Override
  public StaLessonClickDao getLessonClickDao() {
    if (_staLessonClickDao != null) {
      return _staLessonClickDao;
    } else {
      synchronized(this) {
        // The re-check under the lock avoids building a duplicate.
        if(_staLessonClickDao == null) {
          _staLessonClickDao = new StaLessonClickDao_Impl(this);
        }
        return _staLessonClickDao;
      }
    }
  }

  // Lazily creates and caches the viewer-study DAO.
  @Override
  public StaViewerStudyDao getViewerStudyDao() {
    if (_staViewerStudyDao != null) {
      return _staViewerStudyDao;
    } else {
      synchronized(this) {
        // A waiting thread sees the instance set by the first one and returns it.
        if(_staViewerStudyDao == null) {
          _staViewerStudyDao = new StaViewerStudyDao_Impl(this);
        }
        return _staViewerStudyDao;
      }
    }
  }

  // Returns the single lesson-study DAO, created on first request like the other seventeen
  // getters.
  @Override
  public StaLessonStudyDao getLessonStudyDao() {
    if (_staLessonStudyDao != null) {
      return _staLessonStudyDao;
    } else {
      synchronized(this) {
        // Re-checked under the database lock so the field is written at most once.
        if(_staLessonStudyDao == null) {
          _staLessonStudyDao = new StaLessonStudyDao_Impl(this);
        }
        return _staLessonStudyDao;
      }
    }
  }
}
