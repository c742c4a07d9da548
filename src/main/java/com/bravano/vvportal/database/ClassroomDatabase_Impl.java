/*
 * Implements ClassroomDatabase on Room's runtime. It supplies the SQLite open helper, whose
 * delegate creates, drops, validates and opens the eight tables, and the invalidation tracker that
 * tells observers which tables changed. It also provides a wipe of all data and lazily built DAO
 * singletons. The CREATE statements, the validation column maps and the tracker's table names all
 * describe the same schema and must change together with the entity list in ClassroomDatabase.
 */
package com.bravano.vvportal.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bravano.vvportal.database.dao.ClassroomBookDao;
import com.bravano.vvportal.database.dao.ClassroomBookDao_Impl;
import com.bravano.vvportal.database.dao.ClassroomDataDao;
import com.bravano.vvportal.database.dao.ClassroomDataDao_Impl;
import com.bravano.vvportal.database.dao.CourseExpandTemplateDao;
import com.bravano.vvportal.database.dao.CourseExpandTemplateDao_Impl;
import com.bravano.vvportal.database.dao.CourseTemplateRefreshTimeDao;
import com.bravano.vvportal.database.dao.CourseTemplateRefreshTimeDao_Impl;
import com.bravano.vvportal.database.dao.RelClassBookDao;
import com.bravano.vvportal.database.dao.RelClassBookDao_Impl;
import com.bravano.vvportal.database.dao.RelCourseExpandTemplateDao;
import com.bravano.vvportal.database.dao.RelCourseExpandTemplateDao_Impl;
import com.bravano.vvportal.database.dao.RelUserClassBookDao;
import com.bravano.vvportal.database.dao.RelUserClassBookDao_Impl;
import com.bravano.vvportal.database.dao.RelUserClassDao;
import com.bravano.vvportal.database.dao.RelUserClassDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ClassroomDatabase_Impl extends ClassroomDatabase {
  // Each field caches one DAO, created on first request; volatile lets the unlocked fast path in
  // the getters see a fully constructed object published by another thread.
  private volatile ClassroomDataDao _classroomDataDao;
  private volatile ClassroomBookDao _classroomBookDao;
  private volatile RelUserClassDao _relUserClassDao;
  private volatile RelClassBookDao _relClassBookDao;
  private volatile RelUserClassBookDao _relUserClassBookDao;
  private volatile CourseTemplateRefreshTimeDao _courseTemplateRefreshTimeDao;
  private volatile CourseExpandTemplateDao _courseExpandTemplateDao;
  private volatile RelCourseExpandTemplateDao _relCourseExpandTemplateDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper calls this delegate while creating, migrating and opening the file; the 1
    // passed here is the schema version and matches the version in the @Database annotation.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS lets creation run on a file that already holds some of these tables
        // without failing.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `classroom_data` (`groupId` INTEGER NOT NULL, `groupName` TEXT, `groupComment` TEXT, `groupPeriodStatus` INTEGER NOT NULL, `groupPeriodDay` INTEGER NOT NULL, `groupPeriodStart` INTEGER NOT NULL, `groupPeriodEnd` INTEGER NOT NULL, `gradeUserCnt` INTEGER NOT NULL, `teacherName` TEXT, `joinTime` INTEGER NOT NULL, PRIMARY KEY(`groupId`))");
        // The key is the pair (id, companyId), so the same book id under two company ids is stored
        // as two rows, and inserting an existing pair again conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `classroom_book` (`id` INTEGER NOT NULL, `idf` TEXT, `companyId` INTEGER NOT NULL, `companyIdf` TEXT, `name` TEXT, `author` TEXT, `coverUrl` TEXT, `type` INTEGER NOT NULL, `kind` INTEGER NOT NULL, PRIMARY KEY(`id`, `companyId`))");
        // AUTOINCREMENT keeps SQLite from reusing ids of deleted rows; only _id is unique, so the
        // same userId and classroomId pair may appear several times.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rel_user_class` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `classroomId` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rel_class_book` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `classroomId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookCompanyId` INTEGER NOT NULL)");
        // The three-column key allows one row per user and book (book id plus company id), so each
        // user maps a given book to a single classroomId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rel_user_class_book` (`userId` INTEGER NOT NULL, `bookId` INTEGER NOT NULL, `bookCompanyId` INTEGER NOT NULL, `classroomId` INTEGER NOT NULL, PRIMARY KEY(`userId`, `bookId`, `bookCompanyId`))");
        // One refresh time per book and classroom pair.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `course_template_refresh_time` (`bookId` INTEGER NOT NULL, `classroomId` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`bookId`, `classroomId`))");
        // Only templateId is the key, so two courses cannot each hold a row with the same
        // templateId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `course_expand_template` (`courseId` INTEGER NOT NULL, `templateId` INTEGER NOT NULL, `templateName` TEXT, `templateOrder` INTEGER NOT NULL, `templateDisplay` INTEGER NOT NULL, `templateType` INTEGER NOT NULL, `templateContent` TEXT, `url` TEXT, PRIMARY KEY(`templateId`))");
        // Links a book and classroom to a template id by value; no foreign keys are declared, so
        // nothing ties these ids to rows in the other tables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rel_course_expand_template` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `bookId` INTEGER NOT NULL, `classroomId` INTEGER NOT NULL, `templateId` INTEGER NOT NULL)");
        // room_master_table holds the schema identity hash that RoomOpenHelper checks on later
        // opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // A fixed id with INSERT OR REPLACE keeps a single row for that id, overwritten rather
        // than duplicated when creation runs again; the hash equals the first string passed to
        // RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bcbd863958ae50b5952a1133fcc687cc')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for destructive migration. Only the eight entity tables are dropped;
        // room_master_table stays, and its identity row is rewritten when the tables are created
        // again.
        _db.execSQL("DROP TABLE IF EXISTS `classroom_data`");
        _db.execSQL("DROP TABLE IF EXISTS `classroom_book`");
        _db.execSQL("DROP TABLE IF EXISTS `rel_user_class`");
        _db.execSQL("DROP TABLE IF EXISTS `rel_class_book`");
        _db.execSQL("DROP TABLE IF EXISTS `rel_user_class_book`");
        _db.execSQL("DROP TABLE IF EXISTS `course_template_refresh_time`");
        _db.execSQL("DROP TABLE IF EXISTS `course_expand_template`");
        _db.execSQL("DROP TABLE IF EXISTS `rel_course_expand_template`");
        // Callbacks hear of the destructive migration only after every drop has run, so the old
        // data is already gone when they are called.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables has built the tables, so a registered callback can seed rows
        // here.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker initialized before user callbacks
        // run, so queries or observers started from a callback already have both.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops FTS content-sync triggers so that a migration can alter tables freely; no entity
        // declared here is an FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty: with no FTS tables or views declared, there are no triggers to restore.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each expected column records its name, SQL type, NOT NULL flag, primary-key position
        // (1-based, 0 for non-key columns), default value and origin. Here groupId is a NOT NULL
        // INTEGER at position 1 and groupName a nullable TEXT column at 0. The map's initial
        // capacity is the column count, ten.
        final HashMap<String, TableInfo.Column> _columnsClassroomData = new HashMap<String, TableInfo.Column>(10);
        _columnsClassroomData.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomData.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomData.put("groupComment", new TableInfo.Column("groupComment", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomData.put("groupPeriodStatus", new TableInfo.Column("groupPeriodStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomData.put("groupPeriodDay", new TableInfo.Column("groupPeriodDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomData.put("groupPeriodStart", new TableInfo.Column("groupPeriodStart", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomData.put("groupPeriodEnd", new TableInfo.Column("groupPeriodEnd", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomData.put("gradeUserCnt", new TableInfo.Column("gradeUserCnt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomData.put("teacherName", new TableInfo.Column("teacherName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomData.put("joinTime", new TableInfo.Column("joinTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClassroomData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClassroomData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClassroomData = new TableInfo("classroom_data", _columnsClassroomData, _foreignKeysClassroomData, _indicesClassroomData);
        // TableInfo.read builds the same kind of description from the live file, so equality means
        // the column names, types, nullability and key positions all agree.
        final TableInfo _existingClassroomData = TableInfo.read(_db, "classroom_data");
        // The first mismatching table ends validation with a message listing the expected and
        // found layouts; later tables are not checked, and RoomOpenHelper raises the failure as an
        // exception.
        if (! _infoClassroomData.equals(_existingClassroomData)) {
          return new RoomOpenHelper.ValidationResult(false, "classroom_data(com.bravano.vvportal.entity.ClassroomData).\n"
                  + " Expected:\n" + _infoClassroomData + "\n"
                  + " Found:\n" + _existingClassroomData);
        }
        // Positions 1 and 2 on id and companyId reproduce PRIMARY KEY(id, companyId); swapping
        // them would fail validation against a file built by createAllTables.
        final HashMap<String, TableInfo.Column> _columnsClassroomBook = new HashMap<String, TableInfo.Column>(9);
        _columnsClassroomBook.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomBook.put("idf", new TableInfo.Column("idf", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomBook.put("companyId", new TableInfo.Column("companyId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomBook.put("companyIdf", new TableInfo.Column("companyIdf", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomBook.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomBook.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomBook.put("coverUrl", new TableInfo.Column("coverUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomBook.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsClassroomBook.put("kind", new TableInfo.Column("kind", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysClassroomBook = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesClassroomBook = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoClassroomBook = new TableInfo("classroom_book", _columnsClassroomBook, _foreignKeysClassroomBook, _indicesClassroomBook);
        final TableInfo _existingClassroomBook = TableInfo.read(_db, "classroom_book");
        if (! _infoClassroomBook.equals(_existingClassroomBook)) {
          return new RoomOpenHelper.ValidationResult(false, "classroom_book(com.bravano.vvportal.entity.ClassroomBook).\n"
                  + " Expected:\n" + _infoClassroomBook + "\n"
                  + " Found:\n" + _existingClassroomBook);
        }
        // _id at key position 1 matches the AUTOINCREMENT primary key; the link columns are plain
        // NOT NULL integers.
        final HashMap<String, TableInfo.Column> _columnsRelUserClass = new HashMap<String, TableInfo.Column>(3);
        _columnsRelUserClass.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelUserClass.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelUserClass.put("classroomId", new TableInfo.Column("classroomId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRelUserClass = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRelUserClass = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRelUserClass = new TableInfo("rel_user_class", _columnsRelUserClass, _foreignKeysRelUserClass, _indicesRelUserClass);
        final TableInfo _existingRelUserClass = TableInfo.read(_db, "rel_user_class");
        if (! _infoRelUserClass.equals(_existingRelUserClass)) {
          return new RoomOpenHelper.ValidationResult(false, "rel_user_class(com.bravano.vvportal.entity.RelUserClass).\n"
                  + " Expected:\n" + _infoRelUserClass + "\n"
                  + " Found:\n" + _existingRelUserClass);
        }
        // Same layout as rel_user_class with an extra bookCompanyId, so a book is identified here
        // by id and company id, as in classroom_book.
        final HashMap<String, TableInfo.Column> _columnsRelClassBook = new HashMap<String, TableInfo.Column>(4);
        _columnsRelClassBook.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelClassBook.put("classroomId", new TableInfo.Column("classroomId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelClassBook.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelClassBook.put("bookCompanyId", new TableInfo.Column("bookCompanyId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRelClassBook = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRelClassBook = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRelClassBook = new TableInfo("rel_class_book", _columnsRelClassBook, _foreignKeysRelClassBook, _indicesRelClassBook);
        final TableInfo _existingRelClassBook = TableInfo.read(_db, "rel_class_book");
        if (! _infoRelClassBook.equals(_existingRelClassBook)) {
          return new RoomOpenHelper.ValidationResult(false, "rel_class_book(com.bravano.vvportal.entity.RelClassBook).\n"
                  + " Expected:\n" + _infoRelClassBook + "\n"
                  + " Found:\n" + _existingRelClassBook);
        }
        // userId, bookId and bookCompanyId take key positions 1 to 3 in the order of the PRIMARY
        // KEY clause; classroomId gets 0 because it is not part of the key.
        final HashMap<String, TableInfo.Column> _columnsRelUserClassBook = new HashMap<String, TableInfo.Column>(4);
        _columnsRelUserClassBook.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelUserClassBook.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelUserClassBook.put("bookCompanyId", new TableInfo.Column("bookCompanyId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelUserClassBook.put("classroomId", new TableInfo.Column("classroomId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRelUserClassBook = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRelUserClassBook = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRelUserClassBook = new TableInfo("rel_user_class_book", _columnsRelUserClassBook, _foreignKeysRelUserClassBook, _indicesRelUserClassBook);
        final TableInfo _existingRelUserClassBook = TableInfo.read(_db, "rel_user_class_book");
        if (! _infoRelUserClassBook.equals(_existingRelUserClassBook)) {
          return new RoomOpenHelper.ValidationResult(false, "rel_user_class_book(com.bravano.vvportal.entity.RelUserClassBook).\n"
                  + " Expected:\n" + _infoRelUserClassBook + "\n"
                  + " Found:\n" + _existingRelUserClassBook);
        }
        // bookId then classroomId form the two-part key; time is a NOT NULL integer with no
        // default.
        final HashMap<String, TableInfo.Column> _columnsCourseTemplateRefreshTime = new HashMap<String, TableInfo.Column>(3);
        _columnsCourseTemplateRefreshTime.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseTemplateRefreshTime.put("classroomId", new TableInfo.Column("classroomId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseTemplateRefreshTime.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCourseTemplateRefreshTime = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCourseTemplateRefreshTime = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCourseTemplateRefreshTime = new TableInfo("course_template_refresh_time", _columnsCourseTemplateRefreshTime, _foreignKeysCourseTemplateRefreshTime, _indicesCourseTemplateRefreshTime);
        final TableInfo _existingCourseTemplateRefreshTime = TableInfo.read(_db, "course_template_refresh_time");
        if (! _infoCourseTemplateRefreshTime.equals(_existingCourseTemplateRefreshTime)) {
          return new RoomOpenHelper.ValidationResult(false, "course_template_refresh_time(com.bravano.vvportal.course.CourseTemplateRefreshTime).\n"
                  + " Expected:\n" + _infoCourseTemplateRefreshTime + "\n"
                  + " Found:\n" + _existingCourseTemplateRefreshTime);
        }
        // templateId alone carries position 1, while courseId is a non-key NOT NULL column,
        // mirroring the single-column key in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsCourseExpandTemplate = new HashMap<String, TableInfo.Column>(8);
        _columnsCourseExpandTemplate.put("courseId", new TableInfo.Column("courseId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseExpandTemplate.put("templateId", new TableInfo.Column("templateId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseExpandTemplate.put("templateName", new TableInfo.Column("templateName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseExpandTemplate.put("templateOrder", new TableInfo.Column("templateOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseExpandTemplate.put("templateDisplay", new TableInfo.Column("templateDisplay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseExpandTemplate.put("templateType", new TableInfo.Column("templateType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseExpandTemplate.put("templateContent", new TableInfo.Column("templateContent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCourseExpandTemplate.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCourseExpandTemplate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCourseExpandTemplate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCourseExpandTemplate = new TableInfo("course_expand_template", _columnsCourseExpandTemplate, _foreignKeysCourseExpandTemplate, _indicesCourseExpandTemplate);
        final TableInfo _existingCourseExpandTemplate = TableInfo.read(_db, "course_expand_template");
        if (! _infoCourseExpandTemplate.equals(_existingCourseExpandTemplate)) {
          return new RoomOpenHelper.ValidationResult(false, "course_expand_template(com.bravano.vvportal.course.CourseExpandTemplate).\n"
                  + " Expected:\n" + _infoCourseExpandTemplate + "\n"
                  + " Found:\n" + _existingCourseExpandTemplate);
        }
        // The last table checked; like the other link tables, its only key is the auto-incremented
        // _id.
        final HashMap<String, TableInfo.Column> _columnsRelCourseExpandTemplate = new HashMap<String, TableInfo.Column>(4);
        _columnsRelCourseExpandTemplate.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelCourseExpandTemplate.put("bookId", new TableInfo.Column("bookId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelCourseExpandTemplate.put("classroomId", new TableInfo.Column("classroomId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRelCourseExpandTemplate.put("templateId", new TableInfo.Column("templateId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRelCourseExpandTemplate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRelCourseExpandTemplate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRelCourseExpandTemplate = new TableInfo("rel_course_expand_template", _columnsRelCourseExpandTemplate, _foreignKeysRelCourseExpandTemplate, _indicesRelCourseExpandTemplate);
        final TableInfo _existingRelCourseExpandTemplate = TableInfo.read(_db, "rel_course_expand_template");
        if (! _infoRelCourseExpandTemplate.equals(_existingRelCourseExpandTemplate)) {
          return new RoomOpenHelper.ValidationResult(false, "rel_course_expand_template(com.bravano.vvportal.course.RelCourseExpandTemplate).\n"
                  + " Expected:\n" + _infoRelCourseExpandTemplate + "\n"
                  + " Found:\n" + _existingRelCourseExpandTemplate);
        }
        // Reached only when all eight tables matched, so the open can proceed.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "bcbd863958ae50b5952a1133fcc687cc", "f16abf7693806564063f93c9b604ee33");
    // configuration.name carries DB_NAME from getInstance, so the helper opens classroom.db; the
    // callback built above runs the create, migrate and open steps.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The helper factory comes from the Room builder's configuration; getInstance sets none, so
    // Room's default applies.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no FTS tables or database views are declared.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists all eight tables so that writes to any of them notify queries observing that table; a
    // table missing from this list would never trigger its observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "classroom_data","classroom_book","rel_user_class","rel_class_book","rel_user_class_book","course_template_refresh_time","course_expand_template","rel_course_expand_template");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries, which
    // getInstance does not.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes share one transaction: if any DELETE throws, setTransactionSuccessful is
      // skipped and endTransaction rolls back every table. With no foreign keys declared, the
      // order of the deletes does not matter.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `classroom_data`");
      _db.execSQL("DELETE FROM `classroom_book`");
      _db.execSQL("DELETE FROM `rel_user_class`");
      _db.execSQL("DELETE FROM `rel_class_book`");
      _db.execSQL("DELETE FROM `rel_user_class_book`");
      _db.execSQL("DELETE FROM `course_template_refresh_time`");
      _db.execSQL("DELETE FROM `course_expand_template`");
      _db.execSQL("DELETE FROM `rel_course_expand_template`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even after a failure. The checkpoint moves write-ahead log pages into the main file,
      // and its cursor is closed at once because only the side effect matters.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open; otherwise it shrinks the file to the remaining data.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // The first call creates the DAO under the database's lock. The second null test inside the
  // block stops two racing threads from creating two DAOs, and every later call returns the cached
  // object without locking.
  @Override
  public ClassroomDataDao getClassDao() {
    if (_classroomDataDao != null) {
      return _classroomDataDao;
    } else {
      synchronized(this) {
        if(_classroomDataDao == null) {
          _classroomDataDao = new ClassroomDataDao_Impl(this);
        }
        return _classroomDataDao;
      }
    }
  }

  @Override
  public ClassroomBookDao getBookDao() {
    if (_classroomBookDao != null) {
      return _classroomBookDao;
    } else {
      synchronized(this) {
        if(_classroomBookDao == null) {
          _classroomBookDao = new ClassroomBookDao_Impl(this);
        }
        return _classroomBookDao;
      }
    }
  }

  // Same lazy pattern for the user and classroom link DAO; each DAO is constructed with this
  // database instance.
  @Override
  public RelUserClassDao getRelUserClassDao() {
    if (_relUserClassDao != null) {
      return _relUserClassDao;
    } else {
      synchronized(this) {
        if(_relUserClassDao == null) {
          _relUserClassDao = new RelUserClassDao_Impl(this);
        }
        return _relUserClassDao;
      }
    }
  }

  @Override
  public RelClassBookDao getRelClassBookDao() {
    if (_relClassBookDao != null) {
      return _relClassBookDao;
    } else {
      synchronized(this) {
        if(_relClassBookDao == null) {
          _relClassBookDao = new RelClassBookDao_Impl(this);
        }
        return _relClassBookDao;
      }
    }
  }

  @Override
  public RelUserClassBookDao getRelUserClassBookDao() {
    if (_relUserClassBookDao != null) {
      return _relUserClassBookDao;
    } else {
      synchronized(this) {
        if(_relUserClassBookDao == null) {
          _relUserClassBookDao = new RelUserClassBookDao_Impl(this);
        }
        return _relUserClassBookDao;
      }
    }
  }

  // getTimeDao hands out the course template refresh time DAO, cached in its own field like the
  // others.
  @Override
  public CourseTemplateRefreshTimeDao getTimeDao() {
    if (_courseTemplateRefreshTimeDao != null) {
      return _courseTemplateRefreshTimeDao;
    } else {
      synchronized(this) {
        if(_courseTemplateRefreshTimeDao == null) {
          _courseTemplateRefreshTimeDao = new CourseTemplateRefreshTimeDao_Impl(this);
        }
        return _courseTemplateRefreshTimeDao;
      }
    }
  }

  @Override
  public CourseExpandTemplateDao getCETDao() {
    if (_courseExpandTemplateDao != null) {
      return _courseExpandTemplateDao;
    } else {
      synchronized(this) {
        if(_courseExpandTemplateDao == null) {
          _courseExpandTemplateDao = new CourseExpandTemplateDao_Impl(this);
        }
        return _courseExpandTemplateDao;
      }
    }
  }

  // The last lazily built DAO; like the others it is created at most once and then reused for as
  // long as this database instance exists.
  @Override
  public RelCourseExpandTemplateDao getRelCETDao() {
    if (_relCourseExpandTemplateDao != null) {
      return _relCourseExpandTemplateDao;
    } else {
      synchronized(this) {
        if(_relCourseExpandTemplateDao == null) {
          _relCourseExpandTemplateDao = new RelCourseExpandTemplateDao_Impl(this);
        }
        return _relCourseExpandTemplateDao;
      }
    }
  }
}
