/*
 * Caches one Room database per database file path in a static map, opening it on first request and
 * reusing it afterwards. getInstance reopens an entry whose file has gone from disk, and clear
 * closes and forgets every entry; both are synchronized on the class, which guards the map. Each
 * database serves its two entity tables through one DAO apiece.
 */
package com.bravano.vvportal.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.bravano.vvportal.multimedia.datasource.local.HLSData;
import com.bravano.vvportal.multimedia.datasource.local.HLSDataDao;
import com.bravano.vvportal.multimedia.datasource.local.HLSInfo;
import com.bravano.vvportal.multimedia.datasource.local.HLSInfoDao;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 每个课件的HLS目录各有一个数据库文件，按文件路径缓存实例
 */
@Database(entities = {HLSData.class, HLSInfo.class}, version = 1)
public abstract class HLSDatabase extends RoomDatabase {

    private static final Map<String, HLSDatabase> instances = new HashMap<>();

    public static synchronized HLSDatabase getInstance(Context context, String dbPath) {
        HLSDatabase database = instances.get(dbPath);
        // A stale entry is only noticed here, on the next request for the same path.
        if (database != null && !new File(dbPath).exists()) {
            // 数据库文件已被删除（重新下载、删书），关闭旧实例
            database.close();
            database = null;
        }
        if (database == null) {
            // 数据库随课件目录整体删除，不使用WAL，避免残留的-wal文件被新库读入
            database = Room.databaseBuilder(context.getApplicationContext(), HLSDatabase.class, dbPath)
                    .setJournalMode(JournalMode.TRUNCATE)
                    .build();
            // The key is the dbPath string exactly as given, so only an identical string reuses
            // this instance.
            instances.put(dbPath, database);
        }
        return database;
    }

    /**
     * 关闭并清除所有实例（删除书籍目录前调用）
     */
    public static synchronized void clear() {
        for (HLSDatabase database : instances.values()) {
            database.close();
        }
        instances.clear();
    }

    public abstract HLSDataDao getDataDao();

    public abstract HLSInfoDao getInfoDao();
}
