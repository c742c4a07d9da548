/*
 * Implements the abstract course card database for Room: it supplies the SQLite open helper whose
 * delegate creates, drops and validates the ten tables, an invalidation tracker over those tables,
 * a bulk clear, and lazily created DAO objects. Room calls createOpenHelper and
 * createInvalidationTracker while initialising the database. The delegate then runs
 * createAllTables for a new file, the registered migrations followed by onValidateSchema for an
 * older version, and onOpen each time the file is opened. The same table names appear separately
 * in the CREATE, DROP, validation, tracker and DELETE lists, so renaming or adding a table means
 * editing every list.
 */
package com.bravano.vvportal.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bravano.vvportal.course.datasource.local.CourseAPIDao;
import com.bravano.vvportal.course.datasource.local.CourseAPIDao_Impl;
import com.bravano.vvportal.course.datasource.local.CourseCardCollectDao;
import com.bravano.vvportal.course.datasource.local.CourseCardCollectDao_Impl;
import com.bravano.vvportal.course.datasource.local.CourseCardGroupDao;
import com.bravano.vvportal.course.datasource.local.CourseCardGroupDao_Impl;
import com.bravano.vvportal.course.datasource.local.CourseCardItemDao;
import com.bravano.vvportal.course.datasource.local.CourseCardItemDao_Impl;
import com.bravano.vvportal.course.datasource.local.CourseCardRecordDao;
import com.bravano.vvportal.course.datasource.local.CourseCardRecordDao_Impl;
import com.bravano.vvportal.course.datasource.local.CourseLessonRecordDao;
import com.bravano.vvportal.course.datasource.local.CourseLessonRecordDao_Impl;
import com.bravano.vvportal.course.datasource.local.LessonStarDao;
import com.bravano.vvportal.course.datasource.local.LessonStarDao_Impl;
import com.bravano.vvportal.course.datasource.local.RelCourseItemGroupDao;
import com.bravano.vvportal.course.datasource.local.RelCourseItemGroupDao_Impl;
import com.bravano.vvportal.course.datasource.local.RelCourseLessonGroupDao;
import com.bravano.vvportal.course.datasource.local.RelCourseLessonGroupDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database returned by Room for the abstract class; every DAO getter and schema hook of
 * the superclass is answered here.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CourseCardDatabase_Impl extends CourseCardDatabase {
  // Cached DAO instances, null until their getter is first called. They are volatile because the
  // getters read them without holding the lock.
  private volatile CourseCardGroupDao _courseCardGroupDao;
  private volatile CourseCardItemDao _courseCardItemDao;
  private volatile CourseCardCollectDao _courseCardCollectDao;
  private volatile CourseCardRecordDao _courseCardRecordDao;
  private volatile CourseLessonRecordDao _courseLessonRecordDao;
  private volatile RelCourseItemGroupDao _relCourseItemGroupDao;
  private volatile RelCourseLessonGroupDao _relCourseLessonGroupDao;
  private volatile LessonStarDao _lessonStarDao;
  private volatile CourseAPIDao _courseAPIDao;

  // Builds the helper that opens the database file: a RoomOpenHelper wraps the delegate below and
  // the two hash strings, then the configured factory creates the helper for the configured file
  // name.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 passed here is the schema version and must match the @Database version; RoomOpenHelper
    // uses it to decide between creating, migrating and opening.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The key is the pair (groupId, libraryId), so the same groupId may appear once under each
        // libraryId. Columns declared NOT NULL hold Java primitives; TEXT columns may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `course_card_group` (`groupId` INTEGER NOT NULL, `groupIdentify` TEXT, `libraryId` INTEGER NOT NULL, `groupName` TEXT, `groupDesc` TEXT, `groupOnline` INTEGER NOT NULL, `groupDeleted` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `groupFilterType` INTEGER NOT NULL, `groupCoverUrl` TEXT, `groupCoverPadXUrl` TEXT, `groupCoverPadYUrl` TEXT, `companyId` INTEGER NOT NULL, `groupIntro` TEXT, `groupIntro2` TEXT, `signIdf` TEXT, `cardIndexZip` TEXT, `cardDetailZip` TEXT, `headerZip` TEXT, `footerZip` TEXT, `ossPath` TEXT, `encryptType` INTEGER NOT NULL, PRIMARY KEY(`groupId`, `libraryId`))");
        // Items are keyed by (libraryId, itemId), so an itemId is unique only within one library.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `course_card_item` (`libraryId` INTEGER NOT NULL, `itemId` INTEGER NOT NULL, `itemName` TEXT, `itemIdentify` TEXT, `signIdf` TEXT, `positionStr` TEXT, `zipUrl` TEXT, `frontListenStatus` INTEGER NOT NULL, `frontRecordTime` INTEGER NOT NULL, `frontListenFile` TEXT, `backListenStatus` INTEGER NOT NULL, `backRecordTime` INTEGER NOT NULL, `backListenFile` TEXT, `front` INTEGER NOT NULL, `back` INTEGER NOT NULL, `ossPath` TEXT, PRIMARY KEY(`libraryId`, `itemId`))");
        // collectId alone is the key, with no AUTOINCREMENT, so the inserting code supplies it.
        // Two rows with the same collectId collide however their other columns differ.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `course_card_collect` (`bookId` INTEGER NOT NULL, `libraryId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `itemId` INTEGER NOT NULL, `collectId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`collectId`))");
        // One progress row per (courseId, userId, lessonId); cardIndex and cardSize are plain
        // values that updates replace.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `course_card_record` (`courseId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `lessonId` INTEGER NOT NULL, `cardIndex` INTEGER NOT NULL, `cardSize` INTEGER NOT NULL, PRIMARY KEY(`courseId`, `userId`, `lessonId`))");
        // Keyed only by (courseId, userId), so each user has one row per course; lessonId is an
        // ordinary column and changes on update.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `course_lesson_record` (`courseId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `unitIndex` INTEGER NOT NULL, `pageIndex` INTEGER NOT NULL, `lessonId` INTEGER NOT NULL, PRIMARY KEY(`courseId`, `userId`))");
        // Uses an AUTOINCREMENT surrogate _id. The table itself does not stop the same (libraryId,
        // groupId, itemId) triple from being stored twice.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rel_course_item_group` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `libraryId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `itemId` INTEGER NOT NULL)");
        // Same surrogate-key layout as the item-group link table, here linking a book's lesson to
        // a group within a library.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rel_course_lesson_group` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookId` INTEGER NOT NULL, `lessonId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `libraryId` INTEGER NOT NULL)");
        // All five id columns form the key, so a star count is stored per user, book, exam,
        // library and lesson combination.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lesson_star` (`bookId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `examId` INTEGER NOT NULL, `libId` INTEGER NOT NULL, `lessonId` INTEGER NOT NULL, `starCount` INTEGER NOT NULL, PRIMARY KEY(`bookId`, `userId`, `examId`, `libId`, `lessonId`))");
        // One row per (bookId, userId).
        _db.execSQL("CREATE TABLE IF NOT EXISTS `exam_collect` (`bookId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `card` INTEGER NOT NULL, `test` INTEGER NOT NULL, `wrongTest` INTEGER NOT NULL, `testUrl` TEXT, `errUrl` TEXT, PRIMARY KEY(`bookId`, `userId`))");
        // The key lists userId, bookId, apiId in that order even though apiId is the first column;
        // the validation map below records the same order as key positions 1 to 3.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `course_api_time` (`apiId` INTEGER NOT NULL, `reqTime` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, PRIMARY KEY(`userId`, `bookId`, `apiId`))");
        // Room's bookkeeping table holds the schema identity hash in a single row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps that single row current. On later opens RoomOpenHelper compares
        // the stored hash with the first hash string passed to its constructor, so the two
        // literals must stay equal.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd130e46378918b7813cb0fd3b37e3e3a')");
      }

      // Runs when Room drops and rebuilds the schema instead of migrating. IF EXISTS lets it run
      // on a file where some tables are absent.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `course_card_group`");
        _db.execSQL("DROP TABLE IF EXISTS `course_card_item`");
        _db.execSQL("DROP TABLE IF EXISTS `course_card_collect`");
        _db.execSQL("DROP TABLE IF EXISTS `course_card_record`");
        _db.execSQL("DROP TABLE IF EXISTS `course_lesson_record`");
        _db.execSQL("DROP TABLE IF EXISTS `rel_course_item_group`");
        _db.execSQL("DROP TABLE IF EXISTS `rel_course_lesson_group`");
        _db.execSQL("DROP TABLE IF EXISTS `lesson_star`");
        _db.execSQL("DROP TABLE IF EXISTS `exam_collect`");
        _db.execSQL("DROP TABLE IF EXISTS `course_api_time`");
        // mCallbacks is null when no callback was added on the builder, hence the check before
        // each loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Callbacks are told after all tables are gone, so they see an empty schema.
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new file, so builder callbacks can seed data into tables
      // that already exist.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, including after creation or migration.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the tracker is initialised and before callbacks run, since
        // both use the open database.
        mDatabase = _db;
        // Sets up the tracker's bookkeeping on this connection so changes to the tracked tables
        // can be observed from now on.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before the migrations; it removes Room's full-text sync triggers so a migration can
      // alter tables without them firing.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty: the schema has no full-text tables or views whose triggers would need
      // rebuilding after migrating.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Runs after migrations to prove the file now has the schema the entities expect. For each
      // table it builds the expected TableInfo, reads the actual one, and returns a failed result
      // for the first table that differs, naming the entity and giving both descriptions. Room
      // then refuses to open the database.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map is sized to the 23 columns. Column arguments are name, declared type, NOT NULL
        // flag, 1-based position in the primary key (0 when not in the key), and default value.
        final HashMap<String, TableInfo.Column> _columnsCourseCardGroup = new HashMap<String, TableInfo.Column>(23);
        // groupId has key position 1 and libraryId position 2, matching PRIMARY KEY(groupId,
        // libraryId). Swapping the key order in the CREATE statement without changing these
        // positions would fail validation.
        _columnsCourseCardGroup.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardGroup.put("groupIdentify", new TableInfo.Column("groupIdentify", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardGroup.put("libraryId", new TableInfo.Column("libraryId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardGroup.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardGroup.put("groupDesc", new TableInfo.Column("groupDesc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardGroup.put("groupOnline", new TableInfo.Column("groupOnline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardGroup.put("groupDeleted", new TableInfo.Column("groupDeleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardGroup.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardGroup.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardGroup.put("groupFilterType", new TableInfo.Column("groupFilterType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardGroup.put("groupCoverUrl", new TableInfo.Column("groupCoverUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardGroup.put("groupCoverPadXUrl", new TableInfo.Column("groupCoverPadXUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardGroup.put("groupCoverPadYUrl", new TableInfo.Column("groupCoverPadYUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardGroup.put("companyId", new TableInfo.Column("companyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardGroup.put("groupIntro", new TableInfo.Column("groupIntro", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardGroup.put("groupIntro2", new TableInfo.Column("groupIntro2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardGroup.put("signIdf", new TableInfo.Column("signIdf", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardGroup.put("cardIndexZip", new TableInfo.Column("cardIndexZip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardGroup.put("cardDetailZip", new TableInfo.Column("cardDetailZip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardGroup.put("headerZip", new TableInfo.Column("headerZip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardGroup.put("footerZip", new TableInfo.Column("footerZip", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardGroup.put("ossPath", new TableInfo.Column("ossPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardGroup.put("encryptType", new TableInfo.Column("encryptType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets are empty because the entity declares no foreign keys or indices. A migration
        // that adds an index to this table would therefore make it differ from the expected info.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCourseCardGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCourseCardGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCourseCardGroup = new TableInfo("course_card_group", _columnsCourseCardGroup, _foreignKeysCourseCardGroup, _indicesCourseCardGroup);
        // Reads the live table's columns, keys and indices from the file, so what is compared is
        // what migrations left behind rather than the CREATE text.
        final TableInfo _existingCourseCardGroup = TableInfo.read(_db, "course_card_group");
        // Equality covers column names, types, NOT NULL flags and key positions, so a migration
        // that adds a column with the right name but loses NOT NULL still fails here.
        if (! _infoCourseCardGroup.equals(_existingCourseCardGroup)) {
          return new RoomOpenHelper.ValidationResult(false, "course_card_group(com.bravano.vvportal.course.datasource.local.CourseCardGroup).\n"
                  + " Expected:\n" + _infoCourseCardGroup + "\n"
                  + " Found:\n" + _existingCourseCardGroup);
        }
        // 16 columns. libraryId and itemId take key positions 1 and 2 in that order, as in the
        // CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsCourseCardItem = new HashMap<String, TableInfo.Column>(16);
        _columnsCourseCardItem.put("libraryId", new TableInfo.Column("libraryId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardItem.put("itemId", new TableInfo.Column("itemId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardItem.put("itemName", new TableInfo.Column("itemName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardItem.put("itemIdentify", new TableInfo.Column("itemIdentify", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardItem.put("signIdf", new TableInfo.Column("signIdf", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardItem.put("positionStr", new TableInfo.Column("positionStr", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardItem.put("zipUrl", new TableInfo.Column("zipUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardItem.put("frontListenStatus", new TableInfo.Column("frontListenStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardItem.put("frontRecordTime", new TableInfo.Column("frontRecordTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardItem.put("frontListenFile", new TableInfo.Column("frontListenFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardItem.put("backListenStatus", new TableInfo.Column("backListenStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardItem.put("backRecordTime", new TableInfo.Column("backRecordTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardItem.put("backListenFile", new TableInfo.Column("backListenFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardItem.put("front", new TableInfo.Column("front", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardItem.put("back", new TableInfo.Column("back", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardItem.put("ossPath", new TableInfo.Column("ossPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCourseCardItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCourseCardItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCourseCardItem = new TableInfo("course_card_item", _columnsCourseCardItem, _foreignKeysCourseCardItem, _indicesCourseCardItem);
        final TableInfo _existingCourseCardItem = TableInfo.read(_db, "course_card_item");
        if (! _infoCourseCardItem.equals(_existingCourseCardItem)) {
          return new RoomOpenHelper.ValidationResult(false, "course_card_item(com.bravano.vvportal.course.datasource.local.CourseCardItem).\n"
                  + " Expected:\n" + _infoCourseCardItem + "\n"
                  + " Found:\n" + _existingCourseCardItem);
        }
        // collectId is the only column with a nonzero key position; every other column is NOT NULL
        // with position 0.
        final HashMap<String, TableInfo.Column> _columnsCourseCardCollect = new HashMap<String, TableInfo.Column>(7);
        _columnsCourseCardCollect.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardCollect.put("libraryId", new TableInfo.Column("libraryId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardCollect.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardCollect.put("itemId", new TableInfo.Column("itemId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardCollect.put("collectId", new TableInfo.Column("collectId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardCollect.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardCollect.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCourseCardCollect = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCourseCardCollect = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCourseCardCollect = new TableInfo("course_card_collect", _columnsCourseCardCollect, _foreignKeysCourseCardCollect, _indicesCourseCardCollect);
        final TableInfo _existingCourseCardCollect = TableInfo.read(_db, "course_card_collect");
        if (! _infoCourseCardCollect.equals(_existingCourseCardCollect)) {
          return new RoomOpenHelper.ValidationResult(false, "course_card_collect(com.bravano.vvportal.course.datasource.local.CourseCardCollect).\n"
                  + " Expected:\n" + _infoCourseCardCollect + "\n"
                  + " Found:\n" + _existingCourseCardCollect);
        }
        // The three key columns get positions 1, 2 and 3 in courseId, userId, lessonId order.
        final HashMap<String, TableInfo.Column> _columnsCourseCardRecord = new HashMap<String, TableInfo.Column>(5);
        _columnsCourseCardRecord.put("courseId", new TableInfo.Column("courseId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardRecord.put("userId", new TableInfo.Column("userId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardRecord.put("lessonId", new TableInfo.Column("lessonId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardRecord.put("cardIndex", new TableInfo.Column("cardIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseCardRecord.put("cardSize", new TableInfo.Column("cardSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCourseCardRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCourseCardRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCourseCardRecord = new TableInfo("course_card_record", _columnsCourseCardRecord, _foreignKeysCourseCardRecord, _indicesCourseCardRecord);
        final TableInfo _existingCourseCardRecord = TableInfo.read(_db, "course_card_record");
        if (! _infoCourseCardRecord.equals(_existingCourseCardRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "course_card_record(com.bravano.vvportal.course.datasource.local.CourseCardRecord).\n"
                  + " Expected:\n" + _infoCourseCardRecord + "\n"
                  + " Found:\n" + _existingCourseCardRecord);
        }
        // lessonId has key position 0 here, unlike in course_card_record, because this table's key
        // is only (courseId, userId).
        final HashMap<String, TableInfo.Column> _columnsCourseLessonRecord = new HashMap<String, TableInfo.Column>(5);
        _columnsCourseLessonRecord.put("courseId", new TableInfo.Column("courseId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseLessonRecord.put("userId", new TableInfo.Column("userId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseLessonRecord.put("unitIndex", new TableInfo.Column("unitIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseLessonRecord.put("pageIndex", new TableInfo.Column("pageIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseLessonRecord.put("lessonId", new TableInfo.Column("lessonId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCourseLessonRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCourseLessonRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCourseLessonRecord = new TableInfo("course_lesson_record", _columnsCourseLessonRecord, _foreignKeysCourseLessonRecord, _indicesCourseLessonRecord);
        final TableInfo _existingCourseLessonRecord = TableInfo.read(_db, "course_lesson_record");
        if (! _infoCourseLessonRecord.equals(_existingCourseLessonRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "course_lesson_record(com.bravano.vvportal.course.datasource.local.CourseLessonRecord).\n"
                  + " Expected:\n" + _infoCourseLessonRecord + "\n"
                  + " Found:\n" + _existingCourseLessonRecord);
        }
        // _id has key position 1. The AUTOINCREMENT keyword itself is not part of the compared
        // columns.
        final HashMap<String, TableInfo.Column> _columnsRelCourseItemGroup = new HashMap<String, TableInfo.Column>(4);
        _columnsRelCourseItemGroup.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelCourseItemGroup.put("libraryId", new TableInfo.Column("libraryId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelCourseItemGroup.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelCourseItemGroup.put("itemId", new TableInfo.Column("itemId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRelCourseItemGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRelCourseItemGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRelCourseItemGroup = new TableInfo("rel_course_item_group", _columnsRelCourseItemGroup, _foreignKeysRelCourseItemGroup, _indicesRelCourseItemGroup);
        final TableInfo _existingRelCourseItemGroup = TableInfo.read(_db, "rel_course_item_group");
        if (! _infoRelCourseItemGroup.equals(_existingRelCourseItemGroup)) {
          return new RoomOpenHelper.ValidationResult(false, "rel_course_item_group(com.bravano.vvportal.course.datasource.local.RelCourseItemGroup).\n"
                  + " Expected:\n" + _infoRelCourseItemGroup + "\n"
                  + " Found:\n" + _existingRelCourseItemGroup);
        }
        // Same shape as the item-group link table, with five columns including the surrogate _id.
        final HashMap<String, TableInfo.Column> _columnsRelCourseLessonGroup = new HashMap<String, TableInfo.Column>(5);
        _columnsRelCourseLessonGroup.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelCourseLessonGroup.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelCourseLessonGroup.put("lessonId", new TableInfo.Column("lessonId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelCourseLessonGroup.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelCourseLessonGroup.put("libraryId", new TableInfo.Column("libraryId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRelCourseLessonGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRelCourseLessonGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRelCourseLessonGroup = new TableInfo("rel_course_lesson_group", _columnsRelCourseLessonGroup, _foreignKeysRelCourseLessonGroup, _indicesRelCourseLessonGroup);
        final TableInfo _existingRelCourseLessonGroup = TableInfo.read(_db, "rel_course_lesson_group");
        if (! _infoRelCourseLessonGroup.equals(_existingRelCourseLessonGroup)) {
          return new RoomOpenHelper.ValidationResult(false, "rel_course_lesson_group(com.bravano.vvportal.course.datasource.local.RelCourseLessonGroup).\n"
                  + " Expected:\n" + _infoRelCourseLessonGroup + "\n"
                  + " Found:\n" + _existingRelCourseLessonGroup);
        }
        // Key positions 1 to 5 follow bookId, userId, examId, libId, lessonId; only starCount is
        // outside the key.
        final HashMap<String, TableInfo.Column> _columnsLessonStar = new HashMap<String, TableInfo.Column>(6);
        _columnsLessonStar.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonStar.put("userId", new TableInfo.Column("userId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonStar.put("examId", new TableInfo.Column("examId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonStar.put("libId", new TableInfo.Column("libId", "INTEGER", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonStar.put("lessonId", new TableInfo.Column("lessonId", "INTEGER", true, 5, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLessonStar.put("starCount", new TableInfo.Column("starCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLessonStar = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLessonStar = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLessonStar = new TableInfo("lesson_star", _columnsLessonStar, _foreignKeysLessonStar, _indicesLessonStar);
        final TableInfo _existingLessonStar = TableInfo.read(_db, "lesson_star");
        if (! _infoLessonStar.equals(_existingLessonStar)) {
          return new RoomOpenHelper.ValidationResult(false, "lesson_star(com.bravano.vvportal.course.datasource.local.LessonStar).\n"
                  + " Expected:\n" + _infoLessonStar + "\n"
                  + " Found:\n" + _existingLessonStar);
        }
        // testUrl and errUrl are nullable TEXT columns; the three counters are NOT NULL integers.
        final HashMap<String, TableInfo.Column> _columnsExamCollect = new HashMap<String, TableInfo.Column>(7);
        _columnsExamCollect.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExamCollect.put("userId", new TableInfo.Column("userId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExamCollect.put("card", new TableInfo.Column("card", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExamCollect.put("test", new TableInfo.Column("test", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExamCollect.put("wrongTest", new TableInfo.Column("wrongTest", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExamCollect.put("testUrl", new TableInfo.Column("testUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExamCollect.put("errUrl", new TableInfo.Column("errUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysExamCollect = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExamCollect = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoExamCollect = new TableInfo("exam_collect", _columnsExamCollect, _foreignKeysExamCollect, _indicesExamCollect);
        final TableInfo _existingExamCollect = TableInfo.read(_db, "exam_collect");
        if (! _infoExamCollect.equals(_existingExamCollect)) {
          return new RoomOpenHelper.ValidationResult(false, "exam_collect(com.bravano.vvportal.course.datasource.local.ExamCollect).\n"
                  + " Expected:\n" + _infoExamCollect + "\n"
                  + " Found:\n" + _existingExamCollect);
        }
        // Map order does not matter, but the positions do: apiId is listed first yet has position
        // 3, after userId (1) and bookId (2), as the CREATE statement's key requires.
        final HashMap<String, TableInfo.Column> _columnsCourseApiTime = new HashMap<String, TableInfo.Column>(4);
        _columnsCourseApiTime.put("apiId", new TableInfo.Column("apiId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseApiTime.put("reqTime", new TableInfo.Column("reqTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseApiTime.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseApiTime.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCourseApiTime = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCourseApiTime = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCourseApiTime = new TableInfo("course_api_time", _columnsCourseApiTime, _foreignKeysCourseApiTime, _indicesCourseApiTime);
        final TableInfo _existingCourseApiTime = TableInfo.read(_db, "course_api_time");
        if (! _infoCourseApiTime.equals(_existingCourseApiTime)) {
          return new RoomOpenHelper.ValidationResult(false, "course_api_time(com.bravano.vvportal.course.datasource.local.CourseAPITime).\n"
                  + " Expected:\n" + _infoCourseApiTime + "\n"
                  + " Found:\n" + _existingCourseApiTime);
        }
        // Reached only when all ten tables matched; no message is needed for success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d130e46378918b7813cb0fd3b37e3e3a", "3262720586b8e93e67e42e1e3c8ed617");
    // Room supplies the file name from the builder, here course_card.db, and the callback routes
    // the helper's create, upgrade and open events into the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the Room builder; since none was set there, Room's default
    // framework-backed factory is used.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Observers of any of the listed tables are notified when a write through this database changes
  // them. The two maps are empty because there are no full-text shadow tables and no views.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // A table missing from this list would never raise change notifications, so queries observing
    // it would not refresh.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "course_card_group","course_card_item","course_card_collect","course_card_record","course_lesson_record","rel_course_item_group","rel_course_lesson_group","lesson_star","exam_collect","course_api_time");
  }

  // Empties every table but keeps the schema and the identity hash row. DELETE does not reset
  // AUTOINCREMENT counters, so new _id values in the two link tables continue past the old highest
  // value.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes and VACUUM block.
    super.assertNotMainThread();
    // Getting the writable database opens the file, and runs creation or migration, if that has
    // not happened yet.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All ten deletes commit together. If any execSQL throws, setTransactionSuccessful is
      // skipped and endTransaction rolls every delete back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `course_card_group`");
      _db.execSQL("DELETE FROM `course_card_item`");
      _db.execSQL("DELETE FROM `course_card_collect`");
      _db.execSQL("DELETE FROM `course_card_record`");
      _db.execSQL("DELETE FROM `course_lesson_record`");
      _db.execSQL("DELETE FROM `rel_course_item_group`");
      _db.execSQL("DELETE FROM `rel_course_lesson_group`");
      _db.execSQL("DELETE FROM `lesson_star`");
      _db.execSQL("DELETE FROM `exam_collect`");
      _db.execSQL("DELETE FROM `course_api_time`");
      super.setTransactionSuccessful();
    } finally {
      // Done in finally so the transaction is always closed, even after a failed delete.
      super.endTransaction();
      // The checkpoint is run only for its effect of folding write-ahead log pages into the main
      // file; its cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller had opened an outer transaction,
      // endTransaction leaves it open, so this check skips the VACUUM instead of failing.
      if (!_db.inTransaction()) {
        // Rebuilds the file so the space freed by the deletes is returned rather than kept as free
        // pages.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked creation: the unlocked read serves the common case, and the recheck under the
  // lock stops two threads from each creating a DAO. Every getter locks on this same object, so
  // the first calls to different getters also wait for each other.
  @Override
  public CourseCardGroupDao getCourseCardGroupDao() {
    if (_courseCardGroupDao != null) {
      return _courseCardGroupDao;
    } else {
      synchronized(this) {
        if(_courseCardGroupDao == null) {
          // The DAO takes this database so its queries and transactions run through the same open
          // helper and invalidation tracker.
          _courseCardGroupDao = new CourseCardGroupDao_Impl(this);
        }
        return _courseCardGroupDao;
      }
    }
  }

  // Same once-only creation, caching the item DAO in its own field.
  @Override
  public CourseCardItemDao getCourseCardItemDao() {
    if (_courseCardItemDao != null) {
      return _courseCardItemDao;
    } else {
      synchronized(this) {
        if(_courseCardItemDao == null) {
          _courseCardItemDao = new CourseCardItemDao_Impl(this);
        }
        return _courseCardItemDao;
      }
    }
  }

  // Same pattern for the collection DAO; the first caller pays the construction cost.
  @Override
  public CourseCardCollectDao getCourseCardCollectDao() {
    if (_courseCardCollectDao != null) {
      return _courseCardCollectDao;
    } else {
      synchronized(this) {
        if(_courseCardCollectDao == null) {
          _courseCardCollectDao = new CourseCardCollectDao_Impl(this);
        }
        return _courseCardCollectDao;
      }
    }
  }

  // The short getter name comes from the abstract declaration; the field and the class it creates
  // use the full record name.
  @Override
  public CourseCardRecordDao getCCRDao() {
    if (_courseCardRecordDao != null) {
      return _courseCardRecordDao;
    } else {
      synchronized(this) {
        if(_courseCardRecordDao == null) {
          _courseCardRecordDao = new CourseCardRecordDao_Impl(this);
        }
        return _courseCardRecordDao;
      }
    }
  }

  // Same pattern under the short getter name, backed by _courseLessonRecordDao.
  @Override
  public CourseLessonRecordDao getCLRDao() {
    if (_courseLessonRecordDao != null) {
      return _courseLessonRecordDao;
    } else {
      synchronized(this) {
        if(_courseLessonRecordDao == null) {
          _courseLessonRecordDao = new CourseLessonRecordDao_Impl(this);
        }
        return _courseLessonRecordDao;
      }
    }
  }

  // Same pattern; the link DAO is shared by all callers of this database instance.
  @Override
  public RelCourseItemGroupDao getRelCourseItemGroupDao() {
    if (_relCourseItemGroupDao != null) {
      return _relCourseItemGroupDao;
    } else {
      synchronized(this) {
        if(_relCourseItemGroupDao == null) {
          _relCourseItemGroupDao = new RelCourseItemGroupDao_Impl(this);
        }
        return _relCourseItemGroupDao;
      }
    }
  }

  // Same lazy, locked creation as the other getters.
  @Override
  public RelCourseLessonGroupDao getRelCourseLessonGroupDao() {
    if (_relCourseLessonGroupDao != null) {
      return _relCourseLessonGroupDao;
    } else {
      synchronized(this) {
        if(_relCourseLessonGroupDao == null) {
          _relCourseLessonGroupDao = new RelCourseLessonGroupDao_Impl(this);
        }
        return _relCourseLessonGroupDao;
      }
    }
  }

  // Same pattern for the star DAO.
  @Override
  public LessonStarDao getLessonStarDao() {
    if (_lessonStarDao != null) {
      return _lessonStarDao;
    } else {
      synchronized(this) {
        if(_lessonStarDao == null) {
          _lessonStarDao = new LessonStarDao_Impl(this);
        }
        return _lessonStarDao;
      }
    }
  }

  // Same pattern, creating CourseAPIDao_Impl on first use. It is the last of the nine getters;
  // there is no getter for the exam collection table even though that table is created and
  // validated above.
  @Override
  public CourseAPIDao getApiDao() {
    if (_courseAPIDao != null) {
      return _courseAPIDao;
    } else {
      synchronized(this) {
        if(_courseAPIDao == null) {
          _courseAPIDao = new CourseAPIDao_Impl(this);
        }
        return _courseAPIDao;
      }
    }
  }
}
