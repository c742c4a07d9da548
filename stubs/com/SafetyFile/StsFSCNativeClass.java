// 代替出版方原生库 com.SafetyFile.StsFSCNativeClass（文件内容加解密）。
// 方案：SHA-256 计数器密钥流异或。第 i 块 = SHA-256(UTF-8(key) || i 的 4 字节大端)，与数据逐字节异或；长度不变，加密与解密同一运算。
package com.SafetyFile;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StsFSCNativeClass {

    public static byte[] getDeCryptData(byte[] data, int len, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] seed = key.getBytes(StandardCharsets.UTF_8);
            byte[] out = new byte[len];
            byte[] block = null;
            for (int i = 0; i < len; i++) {
                if (i % 32 == 0) {
                    int n = i / 32;
                    sha.update(seed);
                    block = sha.digest(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
                }
                out[i] = (byte) (data[i] ^ block[i % 32]);
            }
            return out;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String SimpleDataDeCrypt2(byte[] data, int len, String key) {
        return new String(getDeCryptData(data, len, key), StandardCharsets.UTF_8);
    }

    // 加密（供替身服务器和测试制作受保护文件）
    public static byte[] getEnCryptData(byte[] data, int len, String key) {
        return getDeCryptData(data, len, key);
    }
}
