// 代替 SQLCipher 的 net.sqlcipher.Cursor：本机(JVM/Robolectric)上就是框架的 android.database.Cursor。
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
