/*
 * Room implementation of HLSDatabase. createOpenHelper builds the SQLite open helper, whose
 * callback creates, validates and drops the hls_data and hls_info tables, and
 * createInvalidationTracker watches the same two tables. On each open, the callback stores the
 * connection and starts change tracking before any registered callback runs. The two DAO getters
 * lazily build one DAO each on this instance, and clearAllTables empties both tables in one
 * transaction.
 */
package com.bravano.vvportal.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bravano.vvportal.multimedia.datasource.local.HLSDataDao;
import com.bravano.vvportal.multimedia.datasource.local.HLSDataDao_Impl;
import com.bravano.vvportal.multimedia.datasource.local.HLSInfoDao;
import com.bravano.vvportal.multimedia.datasource.local.HLSInfoDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class HLSDatabase_Impl extends HLSDatabase {
  // volatile so the unlocked null check in the getters sees a fully built DAO.
  private volatile HLSDataDao _hLSDataDao;
  private volatile HLSInfoDao _hLSInfoDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 must agree with the @Database annotation. RoomOpenHelper compares the two hashes
    // passed at the end with the identity stored in the file, and a mismatch stops the open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Layout for the HLSData entity: id is an autoincrement key, keyContent is the only BLOB,
        // and every other column is nullable TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `hls_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `keyContent` BLOB, `xHead` TEXT, `xFoot` TEXT, `xVersion` TEXT, `xDuration` TEXT, `xSequence` TEXT, `xKeyStart` TEXT, `xKeyURI` TEXT, `xKeyIV` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `hls_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `duration` TEXT, `url` TEXT)");
        // Row 42 records the schema identity hash; it must equal the first hash given to
        // RoomOpenHelper below, or a later open of this file fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '193fe44e1e92b2f7fe03cea4df12ee28')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the two entity tables, then tells each registered callback about the
        // destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `hls_data`");
        _db.execSQL("DROP TABLE IF EXISTS `hls_info`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Order matters: the connection and the invalidation tracker are ready before any
        // registered onOpen callback runs.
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
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected layout and compares it with what TableInfo.read finds in the file.
        // In each Column the boolean means NOT NULL and the next number is the position in the
        // primary key, where 0 means the column is not part of it.
        final HashMap<String, TableInfo.Column> _columnsHlsData = new HashMap<String, TableInfo.Column>(10);
        _columnsHlsData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHlsData.put("keyContent", new TableInfo.Column("keyContent", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHlsData.put("xHead", new TableInfo.Column("xHead", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHlsData.put("xFoot", new TableInfo.Column("xFoot", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHlsData.put("xVersion", new TableInfo.Column("xVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHlsData.put("xDuration", new TableInfo.Column("xDuration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHlsData.put("xSequence", new TableInfo.Column("xSequence", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHlsData.put("xKeyStart", new TableInfo.Column("xKeyStart", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHlsData.put("xKeyURI", new TableInfo.Column("xKeyURI", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHlsData.put("xKeyIV", new TableInfo.Column("xKeyIV", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHlsData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHlsData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHlsData = new TableInfo("hls_data", _columnsHlsData, _foreignKeysHlsData, _indicesHlsData);
        final TableInfo _existingHlsData = TableInfo.read(_db, "hls_data");
        // A false result carries both layouts in its message, and RoomOpenHelper turns it into an
        // exception.
        if (! _infoHlsData.equals(_existingHlsData)) {
          return new RoomOpenHelper.ValidationResult(false, "hls_data(com.bravano.vvportal.multimedia.datasource.local.HLSData).\n"
                  + " Expected:\n" + _infoHlsData + "\n"
                  + " Found:\n" + _existingHlsData);
        }
        // hls_info is checked only after hls_data has matched.
        final HashMap<String, TableInfo.Column> _columnsHlsInfo = new HashMap<String, TableInfo.Column>(3);
        _columnsHlsInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHlsInfo.put("duration", new TableInfo.Column("duration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHlsInfo.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHlsInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHlsInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHlsInfo = new TableInfo("hls_info", _columnsHlsInfo, _foreignKeysHlsInfo, _indicesHlsInfo);
        final TableInfo _existingHlsInfo = TableInfo.read(_db, "hls_info");
        if (! _infoHlsInfo.equals(_existingHlsInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "hls_info(com.bravano.vvportal.multimedia.datasource.local.HLSInfo).\n"
                  + " Expected:\n" + _infoHlsInfo + "\n"
                  + " Found:\n" + _existingHlsInfo);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "193fe44e1e92b2f7fe03cea4df12ee28", "0137ade8e77cdaa1290b8f4ae285bdc7");
    // The helper's file name is configuration.name, which is the dbPath that was passed to
    // getInstance.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only hls_data and hls_info are tracked; there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "hls_data","hls_info");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the HLS builder does not allow main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `hls_data`");
      _db.execSQL("DELETE FROM `hls_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run after the transaction has ended, because SQLite cannot
      // VACUUM inside a transaction; the inTransaction guard skips VACUUM when this call is nested
      // in an outer transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public HLSDataDao getDataDao() {
    // Double-checked locking: once the DAO exists the volatile read skips the lock, and the second
    // check under the lock keeps two threads from building two DAOs.
    if (_hLSDataDao != null) {
      return _hLSDataDao;
    } else {
      synchronized(this) {
        if(_hLSDataDao == null) {
          _hLSDataDao = new HLSDataDao_Impl(this);
        }
        return _hLSDataDao;
      }
    }
  }

  @Override
  public HLSInfoDao getInfoDao() {
    // Same lazy pattern as getDataDao, locking on this database instance.
    if (_hLSInfoDao != null) {
      return _hLSInfoDao;
    } else {
      synchronized(this) {
        if(_hLSInfoDao == null) {
          _hLSInfoDao = new HLSInfoDao_Impl(this);
        }
        return _hLSInfoDao;
      }
    }
  }
}
