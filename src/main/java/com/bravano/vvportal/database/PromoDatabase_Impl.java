/*
 * Room implementation of PromoDatabase. Its open-helper callback creates promo_data and
 * distributor_data, checks their layout against the entities and drops them on destructive
 * migration, and its invalidation tracker watches both tables. Each table is keyed by the pair
 * appId and baseUrl. The DAO getters build their DAOs lazily on this instance, and clearAllTables
 * empties both tables in one transaction.
 */
package com.bravano.vvportal.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.bravano.vvportal.promo.datasource.DistributorDataDao;
import com.bravano.vvportal.promo.datasource.DistributorDataDao_Impl;
import com.bravano.vvportal.promo.datasource.PromoDataDao;
import com.bravano.vvportal.promo.datasource.PromoDataDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PromoDatabase_Impl extends PromoDatabase {
  // Lazily created DAOs, volatile for the lock-free fast path in their getters.
  private volatile PromoDataDao _promoDataDao;
  private volatile DistributorDataDao _distributorDataDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's version 1 has to agree with @Database. The two trailing hashes are what
    // RoomOpenHelper checks against room_master_table when it opens an existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Composite primary key (appId, baseUrl): rows are unique per pair, and both key columns
        // are NOT NULL while the others may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `promo_data` (`appId` INTEGER NOT NULL, `baseUrl` TEXT NOT NULL, `cID` TEXT, `cUID` TEXT, `dID` TEXT, `startTime` TEXT, `endTime` TEXT, PRIMARY KEY(`appId`, `baseUrl`))");
        // Uses the same key as promo_data, so each appId and baseUrl pair also has at most one
        // distributor row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `distributor_data` (`appId` INTEGER NOT NULL, `baseUrl` TEXT NOT NULL, `distributorId` TEXT, `promotionId` TEXT, PRIMARY KEY(`appId`, `baseUrl`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the schema identity under id 42; if it does not match the first hash given to
        // RoomOpenHelper, a later open fails.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b3c7a76fce631165d4618397404059e9')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Removes the entity tables only; room_master_table stays, and the callbacks are told
        // about the destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `promo_data`");
        _db.execSQL("DROP TABLE IF EXISTS `distributor_data`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs once the tables exist, so registered callbacks can work with the new database.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection and the invalidation tracker are set up first, so a callback's onOpen can
        // already rely on them.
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
        // appId has key position 1 and baseUrl position 2, matching PRIMARY KEY(appId, baseUrl); a
        // file whose key lists them in the other order fails this check.
        final HashMap<String, TableInfo.Column> _columnsPromoData = new HashMap<String, TableInfo.Column>(7);
        _columnsPromoData.put("appId", new TableInfo.Column("appId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromoData.put("baseUrl", new TableInfo.Column("baseUrl", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromoData.put("cID", new TableInfo.Column("cID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromoData.put("cUID", new TableInfo.Column("cUID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromoData.put("dID", new TableInfo.Column("dID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromoData.put("startTime", new TableInfo.Column("startTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPromoData.put("endTime", new TableInfo.Column("endTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPromoData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPromoData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPromoData = new TableInfo("promo_data", _columnsPromoData, _foreignKeysPromoData, _indicesPromoData);
        // TableInfo.read loads the table's actual columns, foreign keys and indices, and equality
        // requires all of them to match.
        final TableInfo _existingPromoData = TableInfo.read(_db, "promo_data");
        if (! _infoPromoData.equals(_existingPromoData)) {
          return new RoomOpenHelper.ValidationResult(false, "promo_data(com.bravano.vvportal.promo.datasource.PromoData).\n"
                  + " Expected:\n" + _infoPromoData + "\n"
                  + " Found:\n" + _existingPromoData);
        }
        // Reached only if promo_data passed, because the first mismatch ends validation.
        final HashMap<String, TableInfo.Column> _columnsDistributorData = new HashMap<String, TableInfo.Column>(4);
        _columnsDistributorData.put("appId", new TableInfo.Column("appId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDistributorData.put("baseUrl", new TableInfo.Column("baseUrl", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDistributorData.put("distributorId", new TableInfo.Column("distributorId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDistributorData.put("promotionId", new TableInfo.Column("promotionId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDistributorData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDistributorData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDistributorData = new TableInfo("distributor_data", _columnsDistributorData, _foreignKeysDistributorData, _indicesDistributorData);
        final TableInfo _existingDistributorData = TableInfo.read(_db, "distributor_data");
        if (! _infoDistributorData.equals(_existingDistributorData)) {
          return new RoomOpenHelper.ValidationResult(false, "distributor_data(com.bravano.vvportal.promo.datasource.DistributorData).\n"
                  + " Expected:\n" + _infoDistributorData + "\n"
                  + " Found:\n" + _existingDistributorData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b3c7a76fce631165d4618397404059e9", "bc9bea7aed013c5058e42077b677b144");
    // The helper's file name is DB_NAME from PromoDatabase, so both tables live in promo.db.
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
    // Only the two entity tables are watched for changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "promo_data","distributor_data");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Deleting inside one transaction keeps the two tables from being cleared separately.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `promo_data`");
      _db.execSQL("DELETE FROM `distributor_data`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run after the transaction closes so the freed pages are
      // released; VACUUM is skipped while an outer transaction is still open, because SQLite
      // rejects it there.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PromoDataDao getPromoDao() {
    // Returns the cached DAO without locking once it is set. Otherwise the DAO is built under the
    // instance lock, with a second check so that concurrent callers share one object.
    if (_promoDataDao != null) {
      return _promoDataDao;
    } else {
      synchronized(this) {
        if(_promoDataDao == null) {
          _promoDataDao = new PromoDataDao_Impl(this);
        }
        return _promoDataDao;
      }
    }
  }

  @Override
  public DistributorDataDao getDistributorDao() {
    // Same double-checked pattern as getPromoDao.
    if (_distributorDataDao != null) {
      return _distributorDataDao;
    } else {
      synchronized(this) {
        if(_distributorDataDao == null) {
          _distributorDataDao = new DistributorDataDao_Impl(this);
        }
        return _distributorDataDao;
      }
    }
  }
}
