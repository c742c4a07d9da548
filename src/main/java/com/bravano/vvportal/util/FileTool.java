/*
 * Maps books, fonts, images, logs, caches and tokens to files and directories under the app's
 * storage, and creates missing directories on the way. Most directory getters use one pattern: if
 * external storage is mounted, they use a named subfolder of getAppFile(); otherwise they fall
 * back to the app cache directory. Per-book getters build paths under getBookDir() as
 * "<bookId>/<name>", and many names are md5 digests of a URL from getDownloadFileName, so one URL
 * always maps to one local file. A few helpers delete trees, read a trailing comment block from a
 * package file, and read a market flag.
 */
package com.bravano.vvportal.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.course.datasource.local.CourseCardGroup;
import com.bravano.vvportal.course.datasource.local.CourseCardItem;
import com.bravano.vvportal.logs.LogTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * All members are static and the only fields are constants, so each call rebuilds its path and may
 * create directories as a side effect.
 */
public class FileTool {

    public static boolean sdCardIsMounted() {
        // 判断SD卡状态，是否已经挂载
        boolean flag = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!flag) {
            // 记录错误日志
            LogTool.error(new IllegalStateException("device sd card is not mounted"));
        }
        return flag;
    }

    /**
     * 保存bitmap到指定位置
     *
     * @param bitmap    图片
     * @param imageFile 文件
     */
    public static void saveBitmap(Bitmap bitmap, File imageFile) {
        FileOutputStream fos = null;
        try {
            // 将图片写到指定的文件中
            fos = new FileOutputStream(imageFile.getAbsolutePath());
            // The bitmap is always written as JPEG at quality 80, whatever extension imageFile
            // has; an existing file is overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
        } catch (IOException e) {
            // Failures are only logged, so the caller gets no signal that the image was not saved.
            LogTool.error(e);
        } finally {
            // 关闭流
            if (fos != null) {
                // Closing happens in finally, so the stream is released even when opening
                // succeeded but compress or flush threw.
                try {
                    fos.close();
                } catch (IOException e) {
                    LogTool.error(e);
                }
            }
        }
    }

    /**
     * ********************************************************* APP
     **********************************************************/
    private static final String APP_EPUB_FONT_DIR = "epubFont";
    public static final String APP_EPUB_BOOK_DIR = "epubBook";
    public static final String APP_BASE_FONT_DIR = "basefont";

    /**
     * 根据下载地址获取本地epub字体文件
     *
     * @param url 字体下载地址
     * @return file
     */
    public static File getEpubFontFileByUrl(String url) {
        // The name is the md5 of the URL, so repeated calls for one URL return the same file. Only
        // the font directory is created, not the file.
        String fileName = getDownloadFileName(url);
        return new File(getEpubFontDir(), fileName);
    }

    /**
     * 获取到本地epub字体根目录
     *
     * @return file
     */
    public static File getEpubFontDir() {
        // Nested inside getBookDir(), so when storage is unmounted this becomes "epubFont" under
        // the cache directory.
        File f = new File(getBookDir(), APP_EPUB_FONT_DIR);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f;
    }

    /**
     * APP外置主路径
     */
    public static File getAppFile() {
        // getExternalFilesDir can return null when shared storage is unavailable, and the internal
        // files directory is used instead.
        File appFile = VVPApplication.instance.getExternalFilesDir(null);
        if (appFile != null) {
            if (!appFile.exists()) {
                appFile.mkdirs();
            }
            return appFile;
        } else {
            return getAppInternalFile();
        }
    }

    /**
     * APP内置主路径
     */
    public static File getAppInternalFile() {
        File appFile = VVPApplication.instance.getFilesDir();
        if (!appFile.exists()) {
            appFile.mkdirs();
        }
        return appFile;
    }

    private static final String APP_STATISTIC_DIR = "statistic";

    /**
     * If sdCardIsMounted() returns false, homeDir stays null and the shared cache directory is
     * returned. Several different getters then resolve to that same directory.
     */
    public static File getStatisticHomeDir() {
        File homeDir = null;
        if (FileTool.sdCardIsMounted()) {
            homeDir = new File(getAppFile(), APP_STATISTIC_DIR);
            if (!homeDir.exists())
                homeDir.mkdirs();
        }
        // sd卡不可用时，存取到应用内部存储区缓存目录下
        return homeDir == null ? VVPApplication.instance.getCacheDir() : homeDir;
    }

    private static final String APP_ABOUT_DIR = "about";

    public static File getAgreementDir() {
        File homeDir = null;
        if (FileTool.sdCardIsMounted()) {
            homeDir = new File(getAppFile(), APP_ABOUT_DIR);
            if (!homeDir.exists())
                homeDir.mkdirs();
        }
        return homeDir == null ? VVPApplication.instance.getCacheDir() : homeDir;
    }

    private static final String APP_IMG_CACHE_DIR = "imgcache";

    public static File getImgCacheDir() {
        File homeDir = null;
        if (FileTool.sdCardIsMounted()) {
            homeDir = new File(getAppFile(), APP_IMG_CACHE_DIR);
            if (!homeDir.exists())
                homeDir.mkdirs();
        }
        return homeDir == null ? VVPApplication.instance.getCacheDir() : homeDir;
    }

    private static final String APP_IMG_AD_DIR = "imgad";

    public static File getImgADDir() {
        File homeDir = null;
        if (FileTool.sdCardIsMounted()) {
            homeDir = new File(getAppFile(), APP_IMG_AD_DIR);
            if (!homeDir.exists())
                homeDir.mkdirs();
        }
        return homeDir == null ? VVPApplication.instance.getCacheDir() : homeDir;
    }


    private static final String APP_WEB_CACHE_DIR = "web_cache";

    public static File getWebCacheDir() {
        File homeDir = null;
        if (FileTool.sdCardIsMounted()) {
            homeDir = new File(getAppFile(), APP_WEB_CACHE_DIR);
            if (!homeDir.exists())
                homeDir.mkdirs();
        }
        return homeDir == null ? VVPApplication.instance.getCacheDir() : homeDir;
    }


    private static final String APP_ERROR_ZIP_DIR = "logtmp/zip";

    public static File getErrorZipDir() {
        File homeDir = null;
        if (FileTool.sdCardIsMounted()) {
            // mkdirs creates both levels of "logtmp/zip" in one call; getErrorLogDir shares the
            // "logtmp" parent.
            homeDir = new File(getAppFile(), APP_ERROR_ZIP_DIR);
            if (!homeDir.exists())
                homeDir.mkdirs();
        }
        return homeDir == null ? VVPApplication.instance.getCacheDir() : homeDir;
    }


    private static final String APP_ERROR_LOG_DIR = "logtmp/log";

    public static File getErrorLogDir() {
        File homeDir = null;
        if (FileTool.sdCardIsMounted()) {
            homeDir = new File(getAppFile(), APP_ERROR_LOG_DIR);
            if (!homeDir.exists())
                homeDir.mkdirs();
        }
        return homeDir == null ? VVPApplication.instance.getCacheDir() : homeDir;
    }

    private static final String APP_BOOK_DIR = "book";

    /**
     * Root for almost all per-book paths below, so its fallback to the cache directory carries
     * over to every one of them.
     */
    public static File getBookDir() {
        File homeDir = null;
        if (FileTool.sdCardIsMounted()) {
            homeDir = new File(getAppFile(), APP_BOOK_DIR);
            if (!homeDir.exists())
                homeDir.mkdirs();
        }
        return homeDir == null ? VVPApplication.instance.getCacheDir() : homeDir;
    }

    private static final String APP_BOOK_NOTE_DIR = "book_note";

    private static File getBookNoteDir() {
        File homeDir = null;
        if (FileTool.sdCardIsMounted()) {
            homeDir = new File(getAppFile(), APP_BOOK_NOTE_DIR);
            if (!homeDir.exists())
                homeDir.mkdirs();
        }
        return homeDir == null ? VVPApplication.instance.getCacheDir() : homeDir;
    }

    private static final String APP_BOOK_NOTE_DIR2 = "book_note2";

    private static File getBookNoteDir2() {
        File homeDir = null;
        if (FileTool.sdCardIsMounted()) {
            homeDir = new File(getAppFile(), APP_BOOK_NOTE_DIR2);
            if (!homeDir.exists())
                homeDir.mkdirs();
        }
        return homeDir == null ? VVPApplication.instance.getCacheDir() : homeDir;
    }

    private static final String APP_SIMPLE_AUDIO = "systemlog";

    public static File getSimpleAudioDir() {
        File homeDir = null;
        if (FileTool.sdCardIsMounted()) {
            homeDir = new File(getAppFile(), APP_SIMPLE_AUDIO);
            if (!homeDir.exists())
                homeDir.mkdirs();
        }
        return homeDir == null ? VVPApplication.instance.getCacheDir() : homeDir;
    }

    /**
     * Same folder name as APP_BOOK_DIR, so getMicroLibDir() resolves to the same directory as
     * getBookDir().
     */
    private static final String APP_MICRO_LIB_DIR = "book";

    public static File getMicroLibDir() {
        File homeDir = null;
        if (FileTool.sdCardIsMounted()) {
            homeDir = new File(getAppFile(), APP_MICRO_LIB_DIR);
            if (!homeDir.exists())
                homeDir.mkdirs();
        }
        return homeDir == null ? VVPApplication.instance.getCacheDir() : homeDir;
    }


    /**
     * ******************************************************* HEAD IMG
     **********************************************************/
    private static final String APP_HEAD_IMG_DIR = "headimg";

    public static File getHeadImgDir() {
        File homeDir = null;
        if (FileTool.sdCardIsMounted()) {
            homeDir = new File(getAppFile(), APP_HEAD_IMG_DIR);
            if (!homeDir.exists())
                homeDir.mkdirs();
        }
        return homeDir == null ? VVPApplication.instance.getCacheDir() : homeDir;
    }

    private static final String APP_HEAD_IMG_TMP = "imgtmp";

    public static File getTmpImgDir() {
        File homeDir = null;
        if (FileTool.sdCardIsMounted()) {
            homeDir = new File(getAppFile(), APP_HEAD_IMG_TMP);
            if (!homeDir.exists())
                homeDir.mkdirs();
        }
        return homeDir == null ? VVPApplication.instance.getCacheDir() : homeDir;
    }

    private static final String HEAD_IMG_NAME = "head_img";
    private static final String CROP_HEAD_IMG_NAME = "crop_head_img";
    private static final String TEMP_HEAD_IMG_NAME = "temp_head_img";

    public static File getStatisticFileDir() {
        File homeDir = getStatisticHomeDir();
        // A fresh random UUID goes into the digest on every call, so each call creates and returns
        // a new directory rather than reusing one.
        String filePath = "android_" + DigestUtil.md5(VVPApplication.instance.appInfo.appToken + "_" + UUID.randomUUID().toString());
        File file = new File(homeDir, filePath);
        if (!file.exists())
            file.mkdirs();
        return file;
    }

    public static File getHeadImgFileByMember() {
        File homeDir = getHeadImgDir();
        // With no logged-in member the id is -1, giving the file name "head_img-1"; once a member
        // exists, each member id gets its own file.
        int id = VVPApplication.instance.member != null ? VVPApplication.instance.member.id : -1;
        return new File(homeDir, HEAD_IMG_NAME + id);
    }

    public static File getCropHeadImgFile() {
        // Fixed name, so each crop overwrites the previous one; the same applies to the temp file
        // below.
        File homeDir = getHeadImgDir();
        return new File(homeDir, CROP_HEAD_IMG_NAME);
    }

    public static File getTempHeadImgFile() {
        File homeDir = getHeadImgDir();
        return new File(homeDir, TEMP_HEAD_IMG_NAME);
    }

    private static final String APP_TOKEN_FILE_PATH = "system";
    private static final String TOKEN_FILE_NAME = "systeminfo";

    public static File getAppTokenFile() throws IOException {
        // Unlike the directory getters, there is no cache-directory fallback here: an unmounted
        // card makes the caller handle an IOException.
        if (!FileTool.sdCardIsMounted()) {
            throw new IOException();
        }
        File tokenDirFile = new File(getAppFile(), APP_TOKEN_FILE_PATH);
        if (!tokenDirFile.exists())
            tokenDirFile.mkdirs();
        return new File(tokenDirFile, TOKEN_FILE_NAME);
    }

    private static final String DEVICE_TOKEN_FILE_PATH = "Android/system";

    public static File getDeviceTokenFile() throws IOException {
        if (!FileTool.sdCardIsMounted()) {
            throw new IOException();
        }
        // The nested "Android/system" path sits under the app's own files directory, and the file
        // name is the same as for the app token file, in a different folder.
        File tokenDirFile = new File(getAppFile(), DEVICE_TOKEN_FILE_PATH);
        if (!tokenDirFile.exists()) {
            tokenDirFile.mkdirs();
        }
        return new File(tokenDirFile, TOKEN_FILE_NAME);
    }

    /**
     * Returns 1 when the directory is absent or fully deleted, and 0 when deleteFile reports a
     * failure. The rename moves the tree off the original path first, so that path is free at once
     * even while deletion proceeds.
     */
    public static int renameAndDeleteDir(File dir) {
        if (dir.exists()) {
            // 先重命名
            File newfile = new File(dir + "_rename_" + System.currentTimeMillis());
            //noinspection ResultOfMethodCallIgnored
            dir.renameTo(newfile);
            // 然后再删除
            return deleteFile(newfile);
        }
        return 1;
    }

    /**
     * Returns 1 on success or when nothing exists, and 0 on the first failure.
     */
    public static int deleteFile(File file) {
        if (file.exists()) {// 判断文件是否存在
            if (file.isDirectory()) {// 判断是否是文件夹
                // Children are deleted depth-first before the directory itself. The first failing
                // child aborts the loop, so later siblings and the parent are left in place.
                String[] filelist = file.list();
                for (String aFilelist : filelist) {
                    int i = deleteFile(new File(file, aFilelist));
                    if (i == 0) {
                        return 0;
                    }
                }
            }
            // 先重命名，然后再删除
            File newfile = new File(file.getAbsolutePath() + System.currentTimeMillis());
            // Both the rename and the delete must succeed for 1. For example, "/x/log" renamed at
            // millis 1234 becomes "/x/log1234" and is then deleted.
            if (file.renameTo(newfile) && newfile.delete()) {
                return 1;
            }
            return 0;
        }
        return 1;
    }

    private static void createDirByFilePath(String filePath) {
        // Only the parent of the path is created, e.g. "/a/book/12/searchXml/3.xml" gives
        // "/a/book/12/searchXml". The file itself is left for the caller to write.
        File dirForFile = new File(filePath.substring(0, filePath.lastIndexOf("/")));
        if (!dirForFile.exists()) {
            dirForFile.mkdirs();
        }
    }

    private static final String MEDIA_CACHE_DIR = "mediaCache";

    public static File getMediaCacheDir(int bookId) {
        File homeDir;
        try {
            File bookDir = getBookDir();
            // The subfolder name is the md5 of the full intended path, so it differs per book and
            // per book root. For book 7 the result is "<bookDir>/7/<md5 of
            // '<bookDir>/7/mediaCache'>".
            String hashMediaCacheDir = DigestUtil.md5(bookDir.getAbsolutePath() + File.separator + bookId + File.separator + MEDIA_CACHE_DIR);
            homeDir = new File(bookDir, bookId + File.separator + hashMediaCacheDir);
        } catch (Exception e) {
            // 获取目录出现异常时，改用应用内部缓存目录
            homeDir = VVPApplication.instance.getCacheDir();
        }

        // Runs after the try, so the directory exists whether the hashed path or the fallback was
        // chosen.
        if (!homeDir.exists())
            homeDir.mkdirs();
        return homeDir;
    }

    public static File getSimpleMediaCacheDir() {
        File homeDir;
        try {
            File simpleAudioDir = getSimpleAudioDir();
            // Same hashing scheme without a book id, so there is a single media cache under
            // getSimpleAudioDir().
            String hashMediaCacheDir = DigestUtil.md5(simpleAudioDir.getAbsolutePath() + File.separator + MEDIA_CACHE_DIR);
            homeDir = new File(simpleAudioDir, hashMediaCacheDir);
        } catch (Exception e) {
            // 获取目录出现异常时，改用应用内部缓存目录
            homeDir = VVPApplication.instance.getCacheDir();
        }

        if (!homeDir.exists())
            homeDir.mkdirs();
        return homeDir;
    }

    private static final String SEARCH_XML_DIR = "searchXml";
    private static final String XML_SUFFIX = ".xml";

    public static File getSearchXmlFile(int bookId, int xmlId) {
        // Example: book 12, xml 3 gives "<bookDir>/12/searchXml/3.xml".
        File file = new File(getBookDir(), bookId + File.separator + SEARCH_XML_DIR + File.separator + xmlId + XML_SUFFIX);
        if (!file.exists()) {
            createDirByFilePath(file.getAbsolutePath());
        }
        return file;
    }

    private static final String SEARCH_JSON_DIR = "searchJSON";

    public static File getSearchJSONFile(int bookId, int jsonId) {
        File file = new File(getBookDir(), bookId + File.separator + SEARCH_JSON_DIR + File.separator + jsonId);
        if (!file.exists()) {
            createDirByFilePath(file.getAbsolutePath());
        }
        return file;
    }

    /**
     * Removes the whole searchXml subtree for the book; the 0/1 result of deleteFile is not
     * checked.
     */
    public static void delSearchXMLDir(int bookId) {
        File file = new File(getBookDir(), bookId + File.separator + SEARCH_XML_DIR);
        deleteFile(file);
    }

    public static File getSearchDBFile(int bookId) {
        // The database sits in the same searchJSON folder as the JSON files from
        // getSearchJSONFile.
        File file = new File(getBookDir(), bookId + File.separator + SEARCH_JSON_DIR + File.separator + "content.db");
        if (!file.exists()) {
            createDirByFilePath(file.getAbsolutePath());
        }
        return file;
    }

    public static File getMicroLibDBFile(int bookId) {
        File oldFile = new File(getMicroLibDir(), bookId + File.separator + "ml.db");
        // The database has moved from the plain name "ml.db" to an md5-derived name. An existing
        // old file is renamed once, and later calls find only the new one.
        File newFile = new File(getMicroLibDir(), bookId + File.separator + DigestUtil.md5("ml.db"));
        if (oldFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            oldFile.renameTo(newFile);
        }
        // When no database exists yet, only its folder is created, and the caller gets the path of
        // the file it must create.
        if (!newFile.exists()) {
            createDirByFilePath(newFile.getAbsolutePath());
        }
        return newFile;
    }

    /**
     * 获取下载的文件存放路径
     *
     * @param bookId   口袋书id
     * @param fileName 下载的文件名
     * @return 返回存放路径
     */
    public static File getBookDirFileByFileName(int bookId, String fileName) {
        // Shared by most per-book getters below; the file lands directly in "<bookDir>/<bookId>/".
        File file = new File(getBookDir(), bookId + File.separator + fileName);
        // 如果文件不存在,则创建文件夹目录
        if (!file.exists()) {
            createDirByFilePath(file.getAbsolutePath());
        }
        return file;
    }

    /**
     * 获取下载的文件存放路径，私有存储路径
     *
     * @param bookId   口袋书id
     * @param fileName 下载的文件名
     * @return 返回存放路径
     */
    public static File getBookNoteDirFileByFileName(int bookId, String fileName) {
        // Same layout as getBookDirFileByFileName, but rooted at the book_note directory; the next
        // method uses book_note2.
        File file = new File(getBookNoteDir(), bookId + File.separator + fileName);
        // 如果文件不存在,则创建文件夹目录
        if (!file.exists()) {
            createDirByFilePath(file.getAbsolutePath());
        }
        return file;
    }

    /**
     * 获取下载的文件存放路径，私有存储路径
     *
     * @param bookId   口袋书id
     * @param fileName 下载的文件名
     * @return 返回存放路径
     */
    public static File getBookNoteDir2FileByFileName(int bookId, String fileName) {
        File file = new File(getBookNoteDir2(), bookId + File.separator + fileName);
        // 如果文件不存在,则创建文件夹目录
        if (!file.exists()) {
            createDirByFilePath(file.getAbsolutePath());
        }
        return file;
    }

    /**
     * Public old suffix kept next to the current ".hd" suffix used for generated names.
     */
    public static final String JPG_HD_OLD_SUFFIX = ".cdhh";
    private static final String JPG_HD_SUFFIX = ".hd";
    private static final String SHOW_IMG_DIR = "hdImg";
    private static final String JPG_SD_NAME_FORMAT = "g_%d.hd";
    private static final String JPG_NAME_PREFIX = "g_";

    public static File getJpgFilePathHD(int bookId, int jpgId) {
        // Example: book 12, jpg 3 gives "<bookDir>/12/hdImg/g_3.hd".
        File file = new File(getBookDir(), bookId + File.separator + SHOW_IMG_DIR + File.separator + JPG_NAME_PREFIX + jpgId + JPG_HD_SUFFIX);
        // 如果文件不存在,则创建文件夹目录
        if (!file.exists()) {
            createDirByFilePath(file.getAbsolutePath());
        }
        return file;
    }

    public static String getJpgFilePathFormatSD(int bookId) {
        // Returns a path ending in "g_%d.hd" for the caller to fill with String.format. The parent
        // created here is the same hdImg folder used by getJpgFilePathHD.
        File file = new File(getBookDir(), bookId + File.separator + SHOW_IMG_DIR + File.separator + JPG_SD_NAME_FORMAT);
        // 如果文件不存在,则创建文件夹目录
        if (!file.exists()) {
            createDirByFilePath(file.getAbsolutePath());
        }
        return file.getAbsolutePath();
    }

    public static String getCourseCardBasePath(int bookId) {
        File file = new File(getBookDir(), String.valueOf(bookId));
        // 如果文件不存在,则创建文件夹目录
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static File getCourseCardZipFile(int bookId, String url, String whichPart) {
        // Example: part "f" gives "<md5(url)>_f" inside the book folder. The "_" + part suffix is
        // what the delete methods below match on.
        String dirName = FileTool.getDownloadFileName(url) + "_" + whichPart;
        return new File(getCourseCardBasePath(bookId), dirName);
    }

    public static File getCardRecordingFile(int bookId, CourseCardItem item, boolean isFront) {
        String postfix = isFront ? "-f" : "-b";
        // One recording per card side: the md5 of "libraryId-itemId-signIdf", then "-f" for front
        // or "-b" for back, then ".m4a".
        String dirName = DigestUtil.md5(item.libraryId + "-" + item.itemId + "-" + item.signIdf) + postfix + ".m4a";
        return new File(getCourseCardBasePath(bookId), dirName);
    }

    public static void delCourseCardZipFile(int bookId, String whichPart) {
        File dir = new File(getCourseCardBasePath(bookId));
        // Deletes every plain file in the book folder whose name ends with "_" + whichPart,
        // whichever URL produced it; subfolders are skipped.
        File[] file = dir.listFiles(file1 -> file1.isFile() && file1.getName().endsWith("_" + whichPart));

        for (File f : file) {
            //noinspection ResultOfMethodCallIgnored
            f.delete();
        }
    }

    public static void delCourseCardDetailZipFile(int bookId, String whichPart, CourseCardGroup cardGroup) {
        File dir = new File(getCourseCardBasePath(bookId));
        // The filter keeps any file whose name matches one of the group's current detail zips, so
        // only outdated ones are deleted. The keep list is rebuilt for each file listed.
        File[] file = dir.listFiles(file12 -> {
            List<String> list = new ArrayList<>();
            for (String temp : cardGroup.detailZipList) {
                // Kept names are always computed with part "d", matching names from
                // getCourseCardZipFile(bookId, url, "d").
                File zipFile = getCourseCardZipFile(bookId, cardGroup.ossPath + temp, "d");
                list.add(zipFile.getName());
            }

            String fileName = file12.getName();
            return file12.isFile() && fileName.endsWith("_" + whichPart) && !list.contains(fileName);
        });

        for (File f : file) {
            //noinspection ResultOfMethodCallIgnored
            f.delete();
        }
    }

    public static File getDownloadPdfSliceFile(int bookId, int index, String fileUrl) {
        // Each slice gets its own name by hashing the URL plus "_" and the index, so slices 0 and
        // 1 of one URL never collide.
        return getBookDirFileByFileName(bookId, getDownloadFileName(fileUrl + "_" + index));
    }

    public static File getMergePdfFile(int bookId, int pageCount, String fileUrl) {
        // The page count is part of the hashed key, so a different page count for the same URL
        // produces a different merged file.
        return getBookDirFileByFileName(bookId, getDownloadFileName(fileUrl + "_" + pageCount + "_merge"));

    }

    public static File getMergeEpubFile(int bookId, String fileUrl) {
        return getBookDirFileByFileName(bookId, getDownloadFileName(fileUrl + "_epub_merge"));
    }

    /**
     * 获取字幕本地文件
     *
     * @param bookId 口袋书id
     * @param url    字幕地址
     * @return 返回字幕下载存放文件
     */
    public static File getSubtitleFile(int bookId, String url) {
        // Keeps the URL's last extension on the hashed name. For example, "subs/a.srt" becomes
        // "<md5 of url>.srt". If there is no dot, or it is the first character, the method returns
        // null.
        int lastDotIndex = url.lastIndexOf(".");
        if (lastDotIndex > 0) {
            String lastStr = url.substring(lastDotIndex);
            File bookFile = getLocalFileByUrl(bookId, url);
            return new File(bookFile.getAbsolutePath() + lastStr);
        }
        return null;
    }

    public static File getLessonHLSDir(int bookId, String url) {
        File bookFile = getLocalFileByUrl(bookId, url);
        // The HLS folder is the hashed file path plus ".shd". The playlist, database and key file
        // below all live inside it and are named after it.
        return new File(bookFile.getAbsolutePath() + ".shd");
    }

    public static File getLessonHLSM3U8File(File hlsDir) {
        return new File(hlsDir, hlsDir.getName() + ".shm");
    }

    public static File getLessonHLSDBFile(File hlsDir) {
        // The database file inside the folder uses the same ".shd" suffix as the folder itself.
        return new File(hlsDir, hlsDir.getName() + ".shd");
    }

    public static File getLessonHLSKeyFile(File hlsDir) {
        return new File(hlsDir, hlsDir.getName() + ".shk");
    }

    public static File getLocalFileByUrl(int bookId, String url) {
        // The base for subtitle and HLS paths: md5 of the URL in the book folder, with the parent
        // folder created.
        String localName = getDownloadFileName(url);
        return getBookDirFileByFileName(bookId, localName);
    }

    public static File getLocalFileAddZipByUrl(int bookId, String url) {
        // Adds ".zip" after the digest so the archive and its unpacked file can sit side by side.
        String localName = getDownloadFileName(url) + ".zip";
        return getBookDirFileByFileName(bookId, localName);
    }


    public final static String TEMP_FILE_SUFFIX = ".temp";
    public final static String ZIP_FILE_SUFFIX = ".zip";

    /**
     * 获取下载文件名
     *
     * @param url 文件下载地址
     * @return 返回下载文件名
     */
    public static String getDownloadFileName(String url) {
        // Every URL-derived name in this class goes through here, so changing it would orphan all
        // files already downloaded.
        return DigestUtil.md5(url);
    }

    /**
     * 阿里云文件夹名称
     */
    private static final String ALIYUN_DOWNLOAD_DIR = "blid";
    /**
     * 阿里云安全文件名称
     */
    private static final String ALIYUN_SAFE_FILE = "blis";

    /**
     * 获取试读口袋书文件名
     *
     * @param zip 后缀
     * @return 文件名
     */
    public static String getTrialEpubFileName(String encryptKey, String extra, String zip) {
        // The zip argument is appended as given, e.g. ".zip", after the md5 of encryptKey followed
        // by extra.
        return DigestUtil.md5(encryptKey + extra) + zip;
    }

    public static String readMarketFlagFromApk(int marketIndex) {
        // Takes the second element of the array DemoTool.getMarketData returns for this index.
        String flag = DemoTool.getMarketData(marketIndex, VVPApplication.instance)[1];
        if (!TextUtils.isEmpty(flag)) {
            String[] array = flag.split("_");
            // With at least one underscore, the part after the first one is kept, so "abc_xyz"
            // becomes "xyz". Values without an underscore, and null or empty values, are returned
            // unchanged.
            if (array.length >= 2) {
                flag = array[1];
            }
        }
        return flag;
    }

    @SuppressWarnings("CharsetObjectCanBeUsed")
    public static String readCustomZipComment(File file) {
        try {
            // Expects the file to end with the comment bytes followed by a 2-byte little-endian
            // length, and reads them back to front.
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
            long fileSize = randomAccessFile.length();
            //注释长度
            byte[] buffer = new byte[2];
            //注释长度  占2个字节
            long currentPos = fileSize - buffer.length;
            randomAccessFile.seek(currentPos);
            // For example, trailing bytes 0x05 0x00 give length 5, and the 5 bytes just before
            // them are then read.
            randomAccessFile.readFully(buffer);
            int commentLength = stream2Short(buffer, 0);
            //注释
            byte[] realComment = new byte[commentLength];
            currentPos = currentPos - realComment.length;
            //移动文件指针到注释的位置
            randomAccessFile.seek(currentPos);
            randomAccessFile.readFully(realComment);
            // Any failure, such as a missing file or a length reaching before the file start, is
            // printed and ends in null.
            return new String(realComment, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * byte[]到short的转换
     */
    private static short stream2Short(byte[] buffer, int offset) {
        //byte[2]
        ByteBuffer byteBuffer = ByteBuffer.allocate(2);
        //Little-Endian字节序
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        //放入byte[2]
        byteBuffer.put(buffer[offset]);
        // Reads from the absolute index 0 after both puts, so the buffer does not need to be
        // flipped.
        byteBuffer.put(buffer[offset + 1]);
        //转换
        return byteBuffer.getShort(0);
    }
}
