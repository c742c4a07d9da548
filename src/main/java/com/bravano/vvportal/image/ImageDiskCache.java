/*
 * Stores bitmaps as files, under names the caller chooses, in the app's image cache directory, and
 * reads them back. Writes and trimming run on the application's executor, while the two get
 * methods decode on the caller's thread. Writes, deletes and getImageSync lock this instance;
 * getImageAsync does not. Each successful read refreshes the file's modified time, and the trim
 * run by the constructor deletes the oldest-modified files first, so recently read images are kept
 * longest.
 */
package com.bravano.vvportal.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.util.DigestUtil;
import com.bravano.vvportal.util.FileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class ImageDiskCache {

    /**
     * In megabytes; removeCache compares the directory total against CACHE_SIZE * MB, which is
     * 52,428,800 bytes.
     */
    private static final int CACHE_SIZE = 50;
    private static final int MB = 1024 * 1024;

    public ImageDiskCache() {
        // Trimming runs once per instance on a background thread, so construction does not wait on
        // disk I/O; errors are logged and the cache is left as it is.
        VVPApplication.instance.executorService.execute(() -> {
            try {
                File dir = FileTool.getImgCacheDir();
                if (dir != null) {
                    removeCache(dir);
                }
            } catch (Exception e) {
                LogTool.error(e);
            }
        });
    }

    public void removeCacheByKey(ArrayList<String> keyList) {
        VVPApplication.instance.executorService.execute(() -> {
            try {
                for (String key : keyList) {
                    // Hashing each key gives the file name, so this matches only files named by
                    // the MD5 of the key; an exception partway through skips the remaining keys.
                    String md5key = DigestUtil.md5(key);
                    removeBitmap(md5key);
                }
            } catch (Exception e) {
                LogTool.error(e);
            }
        });
    }

    private void removeBitmap(String fileName) {
        if (!FileTool.sdCardIsMounted()) return;
        String dir = FileTool.getImgCacheDir().getAbsolutePath();
        if (!TextUtils.isEmpty(dir)) {
            synchronized (this) {
                File file = new File(dir, fileName);
                if (file.exists())
                    file.delete();
            }
        }
    }

    public Bitmap getImageAsync(String fileName) {
        Bitmap bm = null;
        if (FileTool.sdCardIsMounted()) {
            String dir = FileTool.getImgCacheDir().getAbsolutePath();
            if (TextUtils.isEmpty(dir))
                return null;
            File file = new File(dir, fileName);
            if (file.exists()) {
                String filePath = file.getAbsolutePath();
                if (!TextUtils.isEmpty(filePath))
                    bm = BitmapFactory.decodeFile(filePath);
            }
            // A missing file and a file that fails to decode both reach this branch; deleting an
            // undecodable file stops the next read from retrying it. On success, the time update
            // marks the file as recently used for the trim order.
            if (bm == null) {
                file.delete();
            } else {
                updateFileTime(file.getAbsolutePath());
            }
        }
        return bm;
    }

    public Bitmap getImageSync(String fileName) {
        Bitmap bm = null;
        if (FileTool.sdCardIsMounted()) {
            String dir = FileTool.getImgCacheDir().getAbsolutePath();
            if (TextUtils.isEmpty(dir))
                return null;
            // The lock keeps this read from seeing a file that putBitmap is still writing, or that
            // removeBitmap is deleting, on the executor.
            synchronized (this) {
                File file = new File(dir, fileName);
                if (file.exists()) {
                    String filePath = file.getAbsolutePath();
                    if (!TextUtils.isEmpty(filePath))
                        bm = BitmapFactory.decodeFile(filePath);
                }
                if (bm == null) {
                    file.delete();
                } else {
                    updateFileTime(file.getAbsolutePath());
                }
            }
        }
        return bm;
    }

    public void putBitmap(String fileName, Bitmap bitmap) {
        VVPApplication.instance.executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Both checks run when the task executes, not when putBitmap is called; the bitmap
                // is read later on the executor, so it must stay usable until then.
                if (bitmap == null || !FileTool.sdCardIsMounted()) return;
                String dir = FileTool.getImgCacheDir().getAbsolutePath();
                if (TextUtils.isEmpty(dir))
                    return;
                synchronized (ImageDiskCache.this) {
                    ImageUtil.saveBitmapToFile(dir, fileName, bitmap);
                }
            }
        });
    }

    private void updateFileTime(String filePath) {
        File file = new File(filePath);
        long time = System.currentTimeMillis();
        file.setLastModified(time);
    }

    // Deletes the least recently used 40% of files (plus one) once the cache exceeds its size limit
    private boolean removeCache(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            // A null listing means the directory is missing or cannot be listed, so there is
            // nothing to trim.
            return true;
        }

        if (!FileTool.sdCardIsMounted()) {
            return false;
        }

        int dirSize = 0;
        for (File file : files) {
            dirSize += file.length();
        }

        if (dirSize > CACHE_SIZE * MB) {
            // Example: with 100 files totalling 60 MB, (int)(100 * 0.4 + 1) = 41 files are
            // deleted, namely the 41 earliest by modified time after sorting. The total can still
            // exceed the limit afterwards, because the file sizes are not checked again.
            int fileCount = (int) (files.length * 0.4 + 1);
            Arrays.sort(files, new FileSort());
            for (int i = 0; i < fileCount; i++) {
                files[i].delete();
            }
        }

        return true;
    }

    /**
     * Orders files by ascending lastModified, so index 0 is the oldest; comparing with branches
     * rather than subtracting the longs avoids overflow when the result is narrowed to int.
     */
    private class FileSort implements Comparator<File> {
        @Override
        public int compare(File lhs, File rhs) {
            if (lhs.lastModified() > rhs.lastModified()) {
                return 1;
            } else if (lhs.lastModified() == rhs.lastModified()) {
                return 0;
            } else {
                return -1;
            }
        }
    }
}
