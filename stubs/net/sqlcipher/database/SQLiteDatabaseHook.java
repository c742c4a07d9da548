// 代替 SQLCipher 的 net.sqlcipher.database.SQLiteDatabaseHook：打开数据库时在设置口令前后各调用一次。
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {

    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
