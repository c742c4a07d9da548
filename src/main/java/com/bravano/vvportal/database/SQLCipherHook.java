package com.bravano.vvportal.database;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

public class SQLCipherHook implements SQLiteDatabaseHook {

    @Override
    public void preKey(SQLiteDatabase sqLiteDatabase) {
    }

    /**
     * Called after the key is applied, which cipher_migrate needs in order to open the older file.
     */
    @Override
    public void postKey(SQLiteDatabase sqLiteDatabase) {
        // 迁移旧版本SQLCipher创建的数据库
        sqLiteDatabase.rawExecSQL("PRAGMA cipher_migrate;");
    }
}
