/*
 * Hashes strings and files into hex digests and encrypts or decrypts strings with AES, exchanging
 * ciphertext as uppercase hex. The hash helpers look up a MessageDigest by name, feed it the
 * input, hex-encode through StringUtil, and return a random UUID string if anything throws.
 * encrypt and decrypt both rebuild the key on each call from getAESKey through getKey and report
 * failure as null.
 */
package com.bravano.vvportal.util;

import com.android.awsomedemo.DemoTool;

import java.io.File;
import java.io.FileInputStream;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

@SuppressWarnings("unused")
public class DigestUtil {


    private static final String AES = "AES";
    private static final String MD5 = "MD5";
    private static final String SHA1 = "SHA-1";
    private static final String SHA256 = "SHA-256";

    private static String hashString(String message, String algorithm) {

        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            // Encoding as UTF-8 makes the digest independent of the platform charset.
            byte[] hashedBytes = digest.digest(message.getBytes("UTF-8"));
            return StringUtil.convertByteArrayToHexString(hashedBytes);
        } catch (Exception ex) {
            // On any failure, including a null message, the result is a freshly generated random
            // UUID string rather than a digest.
            return UUID.randomUUID().toString();
        }
    }

    private static String hashStringLarge(String message, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(message.getBytes("UTF-8"));
            byte[] hashedBytes = digest.digest();
            return StringUtil.convertByteArrayToHexString(hashedBytes);
        } catch (Exception ex) {
            return UUID.randomUUID().toString();
        }
    }

    private static String hashFile(File file, String algorithm) {

        try (FileInputStream inputStream = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance(algorithm);

            // Reading in 1024-byte chunks hashes large files without loading them whole.
            byte[] bytesBuffer = new byte[1024];
            int bytesRead = -1;

            while ((bytesRead = inputStream.read(bytesBuffer)) != -1) {
                // Only bytesRead bytes count, since the last read may fill the buffer partly; a
                // 2500-byte file gives reads of 1024, 1024 and 452.
                digest.update(bytesBuffer, 0, bytesRead);
            }

            byte[] hashedBytes = digest.digest();

            return StringUtil.convertByteArrayToHexString(hashedBytes);
        } catch (Exception ex) {
            return UUID.randomUUID().toString();
        }
    }

    public static String md5(String message) {
        return hashString(message, MD5);
    }

    public static String md5(File file) {
        return hashFile(file, MD5);
    }

    /**
     * AES(Key)
     */

    private static String getAESKey() {
        return DemoTool.socialESona(new String[]{"app_name", "app_time", "promo_key"});
    }

    public static String encrypt(String str) {
        try {
            byte[] byteContent = str.getBytes("UTF-8");
            Cipher cipher;
            cipher = Cipher.getInstance(AES);// 算法

            cipher.init(Cipher.ENCRYPT_MODE, getKey(getAESKey()));

            byte[] result = cipher.doFinal(byteContent);
            StringBuffer buf = new StringBuffer();
            // Each byte becomes two hex digits: masking with 0xFF turns byte -1 into 255, giving
            // "ff", and a lone digit such as "a" for 10 is padded to "0a" before upper-casing.
            for (int i = 0; i < result.length; i++) {

                String temp = Integer.toHexString(result[i] & 0xFF);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                buf.append(temp.toUpperCase());
            }
            return buf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, including a null input, is printed and yields null.
        return null;
    }

    public static String decrypt(String hex) {
        try {
            // Half the length rounded down, so an odd-length string's last character is ignored:
            // "0A1" yields one byte.
            byte[] decryptBytes = new byte[hex.length() / 2];
            if (hex.length() < 1)
                return null;
            // 16进制字符串 转为字节数组
            for (int i = 0; i < hex.length() / 2; i++) {
                // Each character pair, in either case, becomes high*16+low: "7F" gives 127 and
                // "FF" gives 255, stored as byte -1; a non-hex character throws and the method
                // returns null.
                int high = Integer.parseInt(hex.substring(i * 2, i * 2 + 1), 16);
                int low = Integer.parseInt(hex.substring(i * 2 + 1, i * 2 + 2), 16);
                decryptBytes[i] = (byte) (high * 16 + low);
            }
            Cipher cipher = Cipher.getInstance(AES);
            cipher.init(Cipher.DECRYPT_MODE, getKey(getAESKey()));// 初始化
            byte[] result = cipher.doFinal(decryptBytes);
            return new String(result, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Key getKey(String strKey) {
        try {
            // The key comes from a SHA1PRNG SecureRandom seeded with the string's bytes in the
            // platform default charset, with KeyGenerator drawing an AES key of the provider's
            // default size from it.
            SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
            secureRandom.setSeed(strKey.getBytes());
            KeyGenerator _generator = KeyGenerator.getInstance("AES");
            _generator.init(secureRandom);
            return _generator.generateKey();
        } catch (Exception e) {
            // Wrapped unchecked; encrypt and decrypt catch it and return null.
            throw new RuntimeException(e);
        }
    }
}
