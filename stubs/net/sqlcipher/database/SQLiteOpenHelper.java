// 代替 SQLCipher 的 net.sqlcipher.database.SQLiteOpenHelper：内部用框架的 SQLiteOpenHelper 打开/建表/升级，
// 并把打开的数据库包装成 net.sqlcipher.database.SQLiteDatabase。本机上不加密，口令被忽略；hook 照常调用。
package net.sqlcipher.database;

import android.content.Context;

import java.io.File;

public abstract class SQLiteOpenHelper {
    private final Context mContext;
    private final String mName;
    private final SQLiteDatabaseHook mHook;
    private final android.database.sqlite.SQLiteOpenHelper mHelper;
    private SQLiteDatabase mDatabase;

    public SQLiteOpenHelper(Context context, String name, android.database.sqlite.SQLiteDatabase.CursorFactory factory,
                            int version, SQLiteDatabaseHook hook) {
        mContext = context;
        mName = name;
        mHook = hook;
        mHelper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
            @Override
            public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
                // 打开后、建表/升级前：与 SQLCipher 一样在设置口令前后调用 hook（此处不设口令）
                if (mHook != null) {
                    SQLiteDatabase database = wrap(db);
                    mHook.preKey(database);
                    mHook.postKey(database);
                }
            }

            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
    }

    /**
     * SQLCipher uses the password as the database key and fails to open on a wrong one; here it is
     * never read.
     */
    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        if (mName != null) {
            File parent = mContext.getDatabasePath(mName).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
        }
        return wrap(mHelper.getWritableDatabase());
    }

    private SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        // The same wrapper is reused while the framework returns the same database object, so the
        // hook, onCreate or onUpgrade and the caller share it.
        if (mDatabase == null || mDatabase.mDb != db) {
            mDatabase = new SQLiteDatabase(db);
        }
        return mDatabase;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
