/*
 * Extracts zip archives with zip4j into a target directory, optionally deletes the archive, and
 * returns the path that FileUtil.findFileRealPath picks inside that directory. Archives are
 * checked for validity before extraction, the target directory is created on demand, and encrypted
 * archives are reopened with the given password.
 */
package com.bravano.vvportal.util;

import java.io.File;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class ZipUtil {

    /**
     * A missing or non-file zipFile skips extraction and deletion, but targetDir is still searched
     * and that result returned. The archive is deleted only after doUnzip returns without
     * throwing.
     */
    public static String unzipFile(final File zipFile, final File targetDir,boolean deleteAfterUnzip) throws ZipException {
        String realPath;
        if(zipFile.exists() && zipFile.isFile()) {
            doUnzip(zipFile, targetDir, "");
            if(deleteAfterUnzip) {
                zipFile.delete();
            }
        }
        realPath = FileUtil.findFileRealPath(targetDir);
        return realPath;
    }

    public static String unzipFile(final File zipFile, final File targetDir) throws ZipException {
        return unzipFile(zipFile,targetDir,true);
    }

    /**
     * Validity comes from zip4j reading the archive itself, not from the file name.
     */
    public static boolean isZipFile(File zipFile) {
        ZipFile zip = new ZipFile(zipFile);
        return zip.isValidZipFile();
    }

    private static void doUnzip(File file, File targetDir, String password) throws ZipException {
        boolean flag;

        ZipFile zipFile = new ZipFile(file);
        flag = zipFile.isValidZipFile();

        // An invalid archive throws before targetDir is created.
        if(!flag) {
            throw new ZipException("压缩文件不合法,可能被损坏.");
        }

        if(!targetDir.exists()) {
            targetDir.mkdirs();
        }

        // unzipFile always passes an empty password here.
        if (zipFile.isEncrypted()){
            zipFile = new ZipFile(file,password.toCharArray());
        }
        zipFile.extractAll(targetDir.getAbsolutePath());

    }
}
