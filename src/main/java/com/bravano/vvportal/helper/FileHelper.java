/*
 * Sets up and tidies the app's storage on disk, and ships crash logs and zip archives to a server.
 * It creates the working folders and removes book folders, image caches and avatars. It writes
 * plain text and per-book note JSON, and writes crash logs that carry device and account details.
 * It also sizes folder trees and zips statistic and error-log folders. Whole-folder deletions
 * usually first rename the folder with a "_delete" plus current-millis suffix and then hand the
 * renamed path to FileTool.deleteFile, so the original path is gone and can be recreated at once.
 * The upload methods pair each file in a list with the map entry keyed by that file's name, and
 * delete the map entries that no list file names.
 */
package com.bravano.vvportal.helper;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.HLSDatabase;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.VVPRequest;
import com.bravano.vvportal.network.framework.FilePair;
import com.bravano.vvportal.network.framework.NetworkTool;
import com.bravano.vvportal.util.DigestUtil;
import com.bravano.vvportal.util.FileTool;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

public final class FileHelper {

    /**
     * The getters' return values are thrown away. They run in this order, and a throw from any one
     * skips the rest, logs the error and shows a long toast with a string resource.
     */
    public static void initFileDirectory() {
        try {
            FileTool.getBookDir();
            FileTool.getHeadImgDir();
            FileTool.getImgCacheDir();
            FileTool.getStatisticHomeDir();
            FileTool.getErrorLogDir();
            FileTool.getErrorZipDir();
        } catch (Exception e) {
            LogTool.error(e);
            Toast.makeText(VVPApplication.instance, R.string.sts_14001, Toast.LENGTH_LONG).show();
        }
    }

    public static void deleteBookById(int bookId) {
        File dir = FileTool.getBookDir();
        // The book's folder is named by its id under the book directory, e.g. id 42 gives
        // "<bookDir>/42".
        File bookFile = new File(dir.getAbsolutePath(), String.valueOf(bookId));

        if (bookFile.exists()) {
            // Renaming first frees the book's own path as soon as the rename returns; the deletion
            // then works on the suffixed copy.
            File deleteFile = new File(bookFile.getAbsolutePath() + "_delete" + System.currentTimeMillis());
            bookFile.renameTo(deleteFile);
            FileTool.deleteFile(deleteFile);
        }
    }

    /**
     * Removes only the files ending in ".cdhh" that sit directly inside the book's folder;
     * everything else in the folder stays.
     */
    public static void deletePDFBookImageById(int bookId) {
        File dir = FileTool.getBookDir();
        File bookFile = new File(dir.getAbsolutePath(), String.valueOf(bookId));
        //所有缓存文件
        if (bookFile.exists()) {
            File[] listFiles = bookFile.listFiles(pathname -> pathname.getName().endsWith(".cdhh"));
            // listFiles returns null when the path is not a readable directory, so nothing is
            // deleted in that case.
            if (listFiles != null) {
                for (File cacheFile : listFiles) {
                    cacheFile.delete();
                }
            }
        }
    }

    /**
     * Clears HLSDatabase before touching files, removes the book and simple-audio folders, then
     * recreates an empty book folder. The returned count comes from the book folder's
     * renameAndDeleteDir call only; the audio folder's count is dropped.
     */
    public static int deleteBookDir() {
        File bookDir = FileTool.getBookDir();
        HLSDatabase.clear();
        int count = FileTool.renameAndDeleteDir(bookDir);
        FileTool.renameAndDeleteDir(FileTool.getSimpleAudioDir());
        bookDir.mkdirs();
        return count;
    }

    /**
     * Does nothing when the cache folder is absent. The File object keeps the original path after
     * renameTo, so mkdirs recreates an empty folder at that path.
     */
    private static void deleteImageCache() {
        File imageCacheDir = FileTool.getImgCacheDir();
        if (imageCacheDir.exists()) {
            File deleteFile = new File(imageCacheDir.getAbsolutePath() + "_delete" + System.currentTimeMillis());
            imageCacheDir.renameTo(deleteFile);
            FileTool.deleteFile(deleteFile);
            imageCacheDir.mkdirs();
        }
    }

    /**
     * Uses the same rename, delete and recreate steps as deleteImageCache, applied to the avatar
     * folder.
     */
    public static void deleteHeadImgDir() {
        File headImgDir = FileTool.getHeadImgDir();
        if (headImgDir.exists()){
            File deleteFile = new File(headImgDir.getAbsolutePath() + "_delete" + System.currentTimeMillis());
            headImgDir.renameTo(deleteFile);
            FileTool.deleteFile(deleteFile);
            headImgDir.mkdirs();
        }
    }

    /**
     * The target file is the one FileTool picks for the current member.
     */
    public static void saveHeadImg(Bitmap bitmap) {
        FileTool.saveBitmap(bitmap, FileTool.getHeadImgFileByMember());
    }

    /**
     * Replaces the file's contents with the platform default charset, since FileWriter is used.
     * The finally block closes the writer even when write throws, and the IOException still
     * reaches the caller.
     */
    public static void writeStringToFile(String content, File file) throws IOException {
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new FileWriter(file));
            out.write(content);
            out.flush();
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Returns false only for a null throwable. Otherwise it prints the trace and, when the SD card
     * is mounted, writes a new log file. IO errors while writing are printed and swallowed, so the
     * result is true even when no log was written.
     */
    private static boolean handleException(Throwable e, String msg) {
        if (e == null) {
            return false;
        }

        e.printStackTrace();

        StackTraceElement[] elements = e.getStackTrace();
        // Joins the caller's text and the exception message with "(-.-)"; through
        // handleException(e) the text is "", giving e.g. "(-.-)timeout".
        String errMsg = msg + "(-.-)" + e.getMessage();
        String erl = e.getLocalizedMessage();

        if (FileTool.sdCardIsMounted()) {
            // The name is the MD5 of a random UUID plus ".slog", so every call creates a separate
            // file rather than appending.
            String fileName = DigestUtil.md5(UUID.randomUUID().toString()) + ".slog";
            File dir = FileTool.getErrorLogDir();
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File errLogFile = new File(dir, fileName);
            FileWriter out = null;

            try {
                out = new FileWriter(errLogFile);
                writeErrLog(elements, errMsg, erl, out);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ioe2) {
                        ioe2.printStackTrace();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Entry point that adds no context text to the logged message.
     */
    public static boolean handleException(Throwable e) {
        return handleException(e, "");
    }

    /**
     * Writes key:value lines in a fixed order: header fields first, then the message line, the
     * localized-message line and one line per stack frame. It flushes but leaves closing the
     * writer to the caller.
     */
    private static void writeErrLog(StackTraceElement[] elements, String errMsg, String erl, FileWriter out) throws IOException {

        SimpleDateFormat sdf = DateHelper.getErrDateTimeFormat();
        String date = sdf.format(new Date(System.currentTimeMillis()));

        // When appInfo is null the type and tokens are logged as -1, and a missing member gives
        // user id -1, so a log can still be written before login.
        int appType      = VVPApplication.instance.appInfo == null ?
                -1 :VVPApplication.instance.appInfo.appType;
        String pkgName   = VVPApplication.instance.getPackageName();
        String appToken  = VVPApplication.instance.appInfo == null ?
                "-1" :VVPApplication.instance.appInfo.appToken;
        String devToken  = VVPApplication.instance.appInfo == null ?
                "-1" :VVPApplication.instance.appInfo.deviceToken;
        int userId   = VVPApplication.instance.member != null ?
                VVPApplication.instance.member.id : -1;

        out.write( "date:" + date + "\n" );
        out.write( "app_name:" + VVPApplication.instance.getString(R.string.app_name) + "\n" );
        out.write( "app_id:YOUR_APP_ID\n" );
        out.write( "app_version:" + DemoTool.socialETeemo() + "\n" );
        out.write( "build_version_code:15766\n" );
        out.write( "build_version_name:2.56.06\n" );
        out.write( "app_package_name:" + pkgName + "\n" );
        out.write( "app_type:" + appType + "\n" );
        out.write( "app_market:" + VVPApplication.instance.marketFlag + "\n" );
        out.write( "app_token:" + appToken + "\n" );
        out.write( "device_token:" + devToken + "\n" );
        out.write( "user_id:" + userId + "\n" );
        out.write( "model:" + Build.MODEL + "\n" );
        out.write( "version>release-sdk_int:" + Build.VERSION.RELEASE + " - " + Build.VERSION.SDK_INT + "\n" );
        out.write( "brand-device:" + Build.BRAND + " - " + Build.DEVICE + "\n" );
        out.write( "board:" + Build.BOARD + "\n" );
        out.write( "manufacturer:" + Build.MANUFACTURER + "\n" );
        out.write( "hardware:" + Build.HARDWARE + "\n" );
        out.write( "fingerprint:" + Build.FINGERPRINT + "\n" );
        out.write( "bootloader:" + Build.BOOTLOADER + "\n" );
        out.write( "display:" + Build.DISPLAY + "\n" );
        out.write( "product:" + Build.PRODUCT + "\n" );
        out.write( "device_pad_type:" + DimensionTool.isPad() + "\n" );

        out.write( errMsg + "\n" );
        out.write( erl + "\n" );

        int len = elements.length;
        for (int i = 0; i < len; i++) {
            out.write( elements[i].toString() + "\n" );
        }
        out.flush();
    }

    /**
     * 单位B
     */
    public static long getFileSize(File dir, AsyncTask task) {
        // Returns the sum, in bytes, of all file lengths under dir, recursing into subfolders; a
        // path that does not exist gives 0. Cancellation is checked only on entering each folder,
        // so a cancelled task stops further descent but the partial sum is still returned.
        long size = 0;

        if (dir.exists() && (task == null || !task.isCancelled())) {
            File[] subFiles = dir.listFiles();
            for (File file : subFiles) {
                size += file.isDirectory() ? getFileSize(file, task) : file.length();
            }
        }

        return size;
    }

    /**
     * Zips every entry directly in srcDir into zipFile, then deletes srcDir itself. An empty
     * folder produces no zip but is still deleted, and a srcDir that is not a folder is simply
     * deleted. A ZipException from addZipFile propagates before the delete, leaving srcDir in
     * place.
     */
    public static void zipStatisticFile(File srcDir,File zipFile, String password) throws ZipException {

        if (srcDir.isDirectory()) {
            File[] fileArray = srcDir.listFiles();
            ArrayList<File> filesToAdd = new ArrayList<>();
            if (fileArray != null) {
                Collections.addAll(filesToAdd, fileArray);
                if (!filesToAdd.isEmpty()) {
                    addZipFile(zipFile, password, filesToAdd);
                }
            }
            FileTool.deleteFile(srcDir);
        } else {
            srcDir.delete();
        }
    }

    /**
     * Zips at most the first three entries in listing order, then deletes every entry in srcDir
     * but keeps the folder itself. For example, five logs put the first three into the zip and
     * remove all five. A ZipException skips the deletion.
     */
    public static void zipErrorLogFile(File srcDir, File zipFile, String password) throws ZipException {
        if (srcDir.isDirectory()) {
            File[] fileArray = srcDir.listFiles();

            ArrayList<File> filesToAdd = new ArrayList<>();
            if (fileArray != null) {
                for (int i = 0; i < fileArray.length; i++) {
                    filesToAdd.add(fileArray[i]);
                    // The break comes after index 2 has been added, so the list holds indices 0, 1
                    // and 2.
                    if (i == 2) {
                        break;
                    }
                }

                if (!filesToAdd.isEmpty()) {
                    addZipFile(zipFile, password, filesToAdd);
                }
            }

            File [] files = srcDir.listFiles();
            for (File file : files) {
                FileTool.deleteFile(file);
            }

        } else {
            srcDir.delete();
        }
    }

    /**
     * Uses DEFLATE at normal level. A non-null, non-empty password turns on standard ZIP
     * encryption with that password; a null or empty password gives an unencrypted archive.
     */
    private static void addZipFile(File zipFile, String password, ArrayList<File> filesToAdd) throws ZipException {
        ZipParameters zipParameters = new ZipParameters();
        zipParameters.setCompressionMethod(CompressionMethod.DEFLATE);
        zipParameters.setCompressionLevel(CompressionLevel.NORMAL);

        ZipFile zip;

        if (!TextUtils.isEmpty(password)) {
            zipParameters.setEncryptFiles(true);
            zipParameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
            zip = new ZipFile(zipFile, password.toCharArray());
        } else {
            zip = new ZipFile(zipFile);
        }

        zip.addFiles(filesToAdd, zipParameters);
    }

    public static void writeConfigJson(int bookId, String json) {
        try {
            File configFile;
            // The member must be set, because only IOException is caught here. Guests and
            // signed-in members get their note file from different FileTool folder lookups.
            if(!VVPApplication.instance.member.isGuest()){
                configFile = FileTool.getBookNoteDirFileByFileName(bookId, "epubx_note.json");
            }
            else{
                configFile = FileTool.getBookNoteDir2FileByFileName(bookId, "epubx_note.json");
            }
            // The existing file is deleted and recreated, and the stream is opened without append,
            // so the JSON fully replaces the old contents and is written as UTF-8.
            if(configFile.exists()){
                configFile.delete();
            }
            configFile.createNewFile();
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(configFile
                    .getAbsolutePath(), false), "UTF-8");
            outputStreamWriter.write(json);
            outputStreamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void clearAllOldData() {
        // Clears the app's external folder when the SD card is mounted, and the app cache folder
        // otherwise.
        File file = FileTool.sdCardIsMounted() ? FileTool.getAppFile() : VVPApplication.instance.getCacheDir();
        File[] files = file.listFiles();
        // An empty or unreadable folder returns early without deleting anything.
        if (files == null || files.length == 0) {
            return;
        }
        for (File file2 : files) {
            FileTool.deleteFile(file2);
        }
    }

    //提交文件
    private static boolean putFile(String requestURL, File uploadFile) throws IOException {

        HttpURLConnection conn = null;
        OutputStream out = null;
        URL url = null;

        BufferedInputStream bis = null;
        InputStream input = null;

        // Sends the file's bytes as the body of an HTTP PUT with 30-second connect and read
        // timeouts. A failure building the URL or opening the connection throws to the caller,
        // while later failures are logged and return false.
        boolean isSuccess = false;
        url = new URL(requestURL);
        conn = (HttpURLConnection) url.openConnection();
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod("PUT");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try {
            out = new BufferedOutputStream(conn.getOutputStream());
            bis = new BufferedInputStream(new FileInputStream(uploadFile));
            int c;
            // Copies one byte at a time; the buffered streams on both sides keep this from
            // becoming one system call per byte.
            while ((c = bis.read()) != -1) {
                out.write(c);
            }
            out.flush();
            // HttpURLConnection.getInputStream throws for 4xx and 5xx statuses, so those land in
            // the catch and return false. Otherwise success means the status code starts with "2",
            // e.g. 200 or 204.
            input = conn.getInputStream();
            isSuccess = String.valueOf(conn.getResponseCode()).startsWith("2");
        } catch (Exception e) {
            LogTool.error(e);
            isSuccess = false;
        } finally {
            if (out != null) {
                out.close();
            }
            if (bis != null) {
                bis.close();
            }
            if (input != null) {
                input.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return isSuccess;
    }

    public static void postFileByList(String url, HashMap<String, File> fileMap, ArrayList<File> fileList) throws IOException {

        // The copy loses each entry claimed by a list file; whatever is left is deleted at the
        // end.
        HashMap<String, File> tempMap = new HashMap<>(fileMap);

        String filePairKey = "zipfile";

        // Each list file's name is the key of its companion file in fileMap. A list file without a
        // companion is deleted.
        for (File logZipFile : fileList) {
            String targetKey = logZipFile.getName();
            File tarFile = fileMap.get(targetKey);
            if (tarFile == null) {
                logZipFile.delete();
                continue;
            }
            tempMap.remove(targetKey);
            // Companions already renamed with the "android_post_" prefix are skipped, but they
            // were removed from tempMap above, so they are not deleted either.
            if(tarFile.getName().startsWith("android_post_")){
                continue;
            }

            BufferedReader reader = new BufferedReader(new FileReader(logZipFile));
            StringBuilder sb = new StringBuilder();
            String zipPwd;
            // Only the first line of the list file is sent, as the "zippwd" value; an empty file
            // sends "".
            if ((zipPwd = reader.readLine()) != null) {
                sb.append(zipPwd);
            }
            zipPwd = sb.toString();

            HashMap<String, String> stringParams = new HashMap<>();
            stringParams.put("zippwd", zipPwd);

            HashMap<String, FilePair> fileParams = new HashMap<>();
            FilePair filePair = new FilePair(filePairKey, tarFile);
            fileParams.put(filePairKey, filePair);

            VVPRequest request = new VVPRequest(url, stringParams, fileParams);

            // The callback may run after this method returns. Only a response whose first value is
            // "1" renames the pair; errors leave both names unchanged.
            NetworkTool.postRx(request).subscribe((pair, e) -> {
                if (pair != null) {
                    if (pair.first.equals("1")) {
                        // replace changes every occurrence, e.g. "android_a.zip" becomes
                        // "android_post_a.zip".
                        String targetFileNewName = tarFile.getName().replace("android_", "android_post_");
                        tarFile.renameTo(new File(tarFile.getParent(), targetFileNewName));
                        String zipFileNewName = logZipFile.getName().replace("android_", "android_post_");
                        logZipFile.renameTo(new File(logZipFile.getParent(), zipFileNewName));

                    }
                }
            });
        }
        // Runs right after the loop, without waiting for any pending POST responses.
        deleteRemainZipFile(tempMap);
    }

    /**
     * Synchronous PUT variant. Each file goes to url plus its own name. The list file is sent
     * first, and the companion is sent only if that succeeds, because && short-circuits. Both
     * files are deleted only when both uploads succeed.
     */
    public static void putFileByList(String url,
                               HashMap<String, File> fileMap,
                               ArrayList<File> fileList,
                               boolean isLog) throws IOException {
        HashMap<String, File> tempMap = new HashMap<>(fileMap);

        for (File logZipFile : fileList) {
            String targetKey = logZipFile.getName();
            File tarFile = fileMap.get(targetKey);

            if (tarFile == null) {
                logZipFile.delete();
                continue;
            }

            tempMap.remove(targetKey);

            if (putFile(url + targetKey,logZipFile) &&
                    putFile(url + tarFile.getName(),tarFile)) {

                logZipFile.delete();
                tarFile.delete();
            }
        }

        deleteRemainZipFile(tempMap);

    }

    /**
     * Deletes every file still held in the map; null values are skipped.
     */
    private static void deleteRemainZipFile(HashMap<String, File> tempMap) {
        Set<String> keys = tempMap.keySet();
        for (String key : keys) {
            File remainFile = tempMap.get(key);
            if (remainFile != null) {
                remainFile.delete();
            }
        }
    }

    public static void delRecordFile(int courseId) {
        // Runs on the app's executor, so this method returns before the files are gone.
        VVPApplication.instance.executorService.execute(() ->{
            // Only ".m4a" files directly inside the course's card folder are removed; a missing
            // folder makes listFiles return null and the task ends.
            File[] files = new File(FileTool.getCourseCardBasePath(courseId)).listFiles(pathname -> pathname.getName().endsWith(".m4a"));
            if (files == null) {
                return;
            }
            for (File file : files) {
                file.delete();
            }
        });
    }
}
