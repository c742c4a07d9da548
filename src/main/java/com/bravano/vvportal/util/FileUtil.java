/*
 * File helpers for the reader: finding the content folder of an unzipped book, saving streams,
 * decrypting book resources into a per-book cache, reading and writing encrypted page images,
 * detecting image types from header bytes, and making blank placeholder pages. Methods that
 * replace a file write a sibling temporary file first, delete the old target, and rename the
 * temporary file into place. readBytes and writeBytes hold whole files in memory for the decoding,
 * decrypting and encrypting methods.
 */
package com.bravano.vvportal.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import com.SafetyFile.StsFSCNativeClass;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.epubx.util.PreTreamentFile;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.logs.LogTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {

    private static final String DECODE_SUFFIX = ".decode";
    private static final String TEMP_SUFFIX = ".tmp";

    private FileUtil() {
    }

    /**
     * 解压目录的实际路径：目录中只有一个子目录（zip 外层文件夹）时进入该子目录
     */
    public static String findFileRealPath(File dir) {
        File realDir = dir;
        // Example: dir/ holding only book/ (plus __MACOSX) descends to dir/book, and continues
        // down while each level has exactly one subfolder.
        while (realDir.isDirectory()) {
            // __MACOSX folders added by macOS archivers are skipped, so they don't count as a
            // second entry.
            File[] files = realDir.listFiles(f -> !f.getName().equals("__MACOSX"));
            // The loop stops at an unreadable or empty folder, at several entries, or at a single
            // plain file, and returns that level.
            if (files == null || files.length != 1 || !files[0].isDirectory()) {
                break;
            }
            realDir = files[0];
        }
        return realDir.getAbsolutePath();
    }

    public static boolean checkFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * 读取文本（json）文件，文件不存在时返回空串
     */
    public static String readJsonFile(File file) throws IOException {
        if (file == null || !file.exists()) {
            return "";
        }
        // Decoded as UTF-8 regardless of the platform charset.
        return new String(readBytes(file), StandardCharsets.UTF_8);
    }

    /**
     * 解码文件（逐字节与0x99异或），解码结果写在原文件旁，返回解码后的文件
     */
    public static File decodeFile(String filePath) throws IOException {
        byte[] data = readBytes(new File(filePath));
        for (int i = 0; i < data.length; i++) {
            data[i] ^= PreTreamentFile.XOR_CONST;
        }
        // An existing .decode file from an earlier call is overwritten.
        File decodeFile = new File(filePath + DECODE_SUFFIX);
        writeBytes(decodeFile, data);
        return decodeFile;
    }

    /**
     * The caller keeps ownership of is and must close it; only the output stream is closed here.
     */
    public static void saveToFile(InputStream is, String saveTo) throws IOException {
        File file = new File(saveTo);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File tmp = new File(saveTo + TEMP_SUFFIX);
        OutputStream os = null;
        try {
            os = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
        } finally {
            CloseUtil.closeQuietly(os);
        }
        // The old file is deleted before the rename. If the rename then fails, neither old nor new
        // content remains and IOException is thrown.
        if (file.exists()) {
            file.delete();
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("save file err: " + saveTo);
        }
    }

    /**
     * 解密书内资源（音频、图片、文本、字幕）到该书的媒体缓存目录，返回缓存文件路径；失败返回null
     */
    public static String getCacheFilePathAndDecode(int bookId, String srcPath, String key) {
        if (!checkFileExist(srcPath)) {
            return null;
        }
        File src = new File(srcPath);
        // The cache file name is the md5 of the source's absolute path, so the same resource
        // always maps to the same cache entry.
        File cacheFile = new File(FileTool.getMediaCacheDir(bookId), DigestUtil.md5(src.getAbsolutePath()));
        // A cached copy is reused only when it is non-empty and not older than the source, so a
        // replaced source file is decrypted again.
        if (cacheFile.exists() && cacheFile.length() > 0 && cacheFile.lastModified() >= src.lastModified()) {
            return cacheFile.getAbsolutePath();
        }
        try {
            byte[] data = readBytes(src);
            byte[] deData = StsFSCNativeClass.getDeCryptData(data, data.length, key + key);
            // The thread id in the temporary name keeps two threads decrypting the same resource
            // from writing the same temporary file.
            File tmp = new File(cacheFile.getAbsolutePath() + "_" + Thread.currentThread().getId() + TEMP_SUFFIX);
            writeBytes(tmp, deData);
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            // A failed rename leaves no cache file, so the next call decrypts again.
            if (!tmp.renameTo(cacheFile)) {
                tmp.delete();
                return null;
            }
            return cacheFile.getAbsolutePath();
        } catch (IOException e) {
            LogTool.error(e);
            return null;
        }
    }

    /**
     * 读取加密的页面图片，按需要的宽高采样
     */
    public static Bitmap getLocalEncryptImage(String path, String key, int reqWidth, int reqHeight) {
        if (!checkFileExist(path)) {
            return null;
        }
        try {
            byte[] data = readBytes(new File(path));
            byte[] deData = StsFSCNativeClass.getDeCryptData(data, data.length, key + key);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Two passes: the first reads only the dimensions, and the second decodes with the
            // sample size derived from them. Without positive request sizes the image is decoded
            // at full size.
            if (reqWidth > 0 && reqHeight > 0) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(deData, 0, deData.length, options);
                options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
                options.inJustDecodeBounds = false;
            }
            // BitmapFactory returns null for data it cannot decode, so callers must handle null
            // even when no exception occurs.
            return BitmapFactory.decodeByteArray(deData, 0, deData.length, options);
        } catch (IOException | OutOfMemoryError e) {
            LogTool.error(e);
            return null;
        }
    }

    /**
     * 页面图片加密保存为jpg
     */
    public static void saveJpgFile(String path, Bitmap bitmap, String key) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG quality is 90; bitmap must not be null. A failure is only logged, so callers get no
        // signal.
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
            LogTool.error(new IllegalStateException("jpg compress err: " + path));
            return;
        }
        byte[] data = out.toByteArray();
        byte[] enData = StsFSCNativeClass.getEnCryptData(data, data.length, key + key);
        File file = new File(path);
        File tmp = new File(path + TEMP_SUFFIX);
        try {
            writeBytes(tmp, enData);
            if (file.exists()) {
                file.delete();
            }
            if (!tmp.renameTo(file)) {
                tmp.delete();
                LogTool.error(new IOException("save jpg err: " + path));
            }
        } catch (IOException e) {
            tmp.delete();
            LogTool.error(e);
        }
    }

    public static Bitmap getLocalImage(String path, int reqWidth, int reqHeight) {
        return ImageUtil.decodeImage(path, reqWidth, reqHeight);
    }

    /**
     * 根据文件头判断图片类型，无法识别时返回null
     */
    public static String checkImageType(String path) {
        if (!checkFileExist(path)) {
            return null;
        }
        // 12 bytes cover the longest signature checked, WebP's RIFF....WEBP.
        byte[] head = new byte[12];
        int len;
        InputStream is = null;
        try {
            is = new FileInputStream(path);
            // len is -1 for an empty file, so every check below fails and null is returned.
            len = is.read(head);
        } catch (IOException e) {
            LogTool.error(e);
            return null;
        } finally {
            CloseUtil.closeQuietly(is);
        }
        if (len >= 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
            return "image/gif";
        }
        // Java bytes are signed, so masking with 0xff is needed to compare against 0x89; without
        // it the byte reads as -119.
        if (len >= 8 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
            return "image/png";
        }
        if (len >= 3 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8 && (head[2] & 0xff) == 0xff) {
            return "image/jpeg";
        }
        // Bytes 4–7 of a RIFF header hold a size and are not checked.
        if (len >= 12 && head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F'
                && head[8] == 'W' && head[9] == 'E' && head[10] == 'B' && head[11] == 'P') {
            return "image/webp";
        }
        if (len >= 2 && head[0] == 'B' && head[1] == 'M') {
            return "image/bmp";
        }
        return null;
    }

    /**
     * Worked example: 4000x3000 with a request of 1000x750 gives halves 2000x1500; the sample size
     * goes 1→2 (2000≥1000, 1500≥750), then 2→4 (1000≥1000, 750≥750), and stops at 4 (500<1000).
     * The result is always a power of two that keeps both sides at or above the request.
     */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // A non-positive request means no downsampling.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * 页面图片加载失败时显示的空白页（屏幕比例）
     */
    public static Bitmap getBookPageDef() {
        return createBlankPage(4);
    }

    /**
     * 缩略图加载失败时显示的空白页（屏幕比例）
     */
    public static Bitmap getBookThumbnailPageDef() {
        return createBlankPage(16);
    }

    private static Bitmap createBlankPage(int scale) {
        // Example: a 1080x1920 screen with scale 4 gives 270x480. Math.max keeps each side at
        // least 1 because createBitmap rejects zero sizes.
        int width = Math.max(1, DimensionTool.getWidthPX() / scale);
        int height = Math.max(1, DimensionTool.getHeightPX() / scale);
        // RGB_565 uses 2 bytes per pixel, which is enough for a plain white page.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    private static byte[] readBytes(File file) throws IOException {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            // The buffer is presized to the file length (at least 32) to avoid repeated growth
            // while reading.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(32, file.length()));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            CloseUtil.closeQuietly(is);
        }
    }

    /**
     * Creates missing parent folders and overwrites any existing file.
     */
    private static void writeBytes(File file, byte[] data) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            os.write(data);
            os.flush();
        } finally {
            CloseUtil.closeQuietly(os);
        }
    }
}
