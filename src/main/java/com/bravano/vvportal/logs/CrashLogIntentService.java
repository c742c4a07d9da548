/*
 * Runs on the IntentService worker thread. It first packs the crash logs into one
 * password-protected zip and stores the password in a companion file, then hands every zip and
 * password file in the zip directory to FileHelper for upload. Any exception in either step is
 * only logged.
 */
package com.bravano.vvportal.logs;

import android.app.IntentService;
import android.content.Intent;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.constants.Const;
import com.bravano.vvportal.helper.FileHelper;
import com.bravano.vvportal.util.DigestUtil;
import com.bravano.vvportal.util.FileTool;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * 崩溃日志：CrashHandler 写在 logtmp/log 的 .slog 打包加密到 logtmp/zip（zip + 同名密码文件），再逐对上传，成功后删除
 */
public class CrashLogIntentService extends IntentService {

    private static final String LOG_UPLOAD_PATH = "/upload/errlog/";
    private static final String ZIP_SUFFIX = ".zip";

    public CrashLogIntentService() {
        super("CrashLogIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // 日志只在 SD 卡可用时写入；不可用时目录会退回到 cache 目录，不能打包删除
        if (!FileTool.sdCardIsMounted()) {
            return;
        }
        try {
            zipLogs();
            uploadZips();
        } catch (Exception e) {
            LogTool.error(e);
        }
    }

    private void zipLogs() throws Exception {
        File logDir = FileTool.getErrorLogDir();
        // listFiles returns null when the directory is missing or unreadable. Both cases, and an
        // empty directory, skip zipping.
        File[] logs = logDir.listFiles();
        if (logs == null || logs.length == 0) {
            return;
        }
        // Both names come from random UUIDs hashed with MD5, so each run gets a new zip name and a
        // new password. The app token is mixed into the name.
        String name = "android_" + DigestUtil.md5(VVPApplication.instance.appInfo.appToken + "_" + UUID.randomUUID().toString());
        String password = DigestUtil.md5(UUID.randomUUID().toString());
        File zipDir = FileTool.getErrorZipDir();

        // The zip is written before its password file. The password file shares the base name and
        // has no suffix: "abc.zip" pairs with "abc".
        FileHelper.zipErrorLogFile(logDir, new File(zipDir, name + ZIP_SUFFIX), password);
        try (FileWriter writer = new FileWriter(new File(zipDir, name))) {
            writer.write(password);
        }
    }

    private void uploadZips() throws Exception {
        // Also picks up pairs left from earlier runs, not only the zip just written.
        File[] files = FileTool.getErrorZipDir().listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        // 密码文件名 -> zip 文件
        HashMap<String, File> zipMap = new HashMap<>();
        ArrayList<File> pwdFiles = new ArrayList<>();
        for (File f : files) {
            String fileName = f.getName();
            if (fileName.endsWith(ZIP_SUFFIX)) {
                // Strips ".zip": "abc.zip" gives the key "abc", the name of its password file.
                // Every file without the suffix counts as a password file.
                zipMap.put(fileName.substring(0, fileName.length() - ZIP_SUFFIX.length()), f);
            } else {
                pwdFiles.add(f);
            }
        }
        // Upload and pairing by name happen in FileHelper, which receives the upload endpoint
        // built from the API base URL.
        FileHelper.putFileByList(Const.getApiUrl() + LOG_UPLOAD_PATH, zipMap, pwdFiles, true);
    }
}
