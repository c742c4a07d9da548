// 代替 SQLCipher 的 net.sqlcipher.CursorWrapper：把框架 SQLite 返回的游标包装成 net.sqlcipher.Cursor。
package net.sqlcipher;

public class CursorWrapper extends android.database.CursorWrapper implements Cursor {

    public CursorWrapper(android.database.Cursor cursor) {
        super(cursor);
    }
}
