/*
 * Keeps the viewer's font folders unpacked and complete on disk, rebuilding them from zip archives
 * when a folder looks missing or incomplete. A shared base folder is checked by its entry count
 * and rebuilt from a zip copied out of the app's assets. A per-book font folder is checked against
 * a count stored in its zip's comment. It is re-extracted only when the zip's MD5 matches the name
 * carried in fontFileName. Otherwise the zip is deleted, the book is flagged in the viewer
 * database and FontException is thrown. A separate method maps font file names to numeric types.
 */
package com.bravano.vvportal.helper;

import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.exception.FontException;
import com.bravano.vvportal.util.DigestUtil;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.util.ZipUtil;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.exception.ZipException;

public class FontHelper {
    /**
     * Matches names exactly and case-sensitively, e.g. "SSJT.woff2" gives 2; any other name gives
     * 0.
     */
    public static int fontFamily2Type(String fontFamilyUrl) {
        int type = 0;
        if(fontFamilyUrl.equals("SIMKAI.woff2")){
            type = 3;
        }else if(fontFamilyUrl.equals("SSJT.woff2")){
            type = 2;
        }else if(fontFamilyUrl.equals("SIMYOU.woff2")){
            type = 1;
        }
        return type;
    }


    /**
     * Passing true checks the "basefont" folder and false checks "epubBook". Either way it returns
     * the folder's absolute path, whether or not it was rebuilt.
     */
    public static String makeSureBaseFont(boolean isFileName) throws IOException, ZipException {
        File bookDir = FileTool.getBookDir();
        //基本字体文件名 或者(book)
        String baseFileOrDir = isFileName ? "basefont" : "epubBook";
        return makeSureBaseFontAndRepair(bookDir, baseFileOrDir,isFileName);
    }

    //建文件夹或者基本字体
    private static String makeSureBaseFontAndRepair(File bookDir, String baseFileOrDir1,boolean isFileName) throws IOException, ZipException {

        // For example, "basefont" pairs the zip "basefont.zip" with the folder "basefont", both in
        // the book directory.
        String baseFileOrDir2 = baseFileOrDir1 + ".zip";
        File baseFile = new File(bookDir, baseFileOrDir2);
        File bookFile = new File(bookDir, baseFileOrDir1);

        if (!bookFile.exists() || !bookFile.isDirectory()) {
            baseFontErrWorkFlow(bookDir, baseFileOrDir2, baseFile, bookFile);
        } else {
            File[] fileArray = bookFile.listFiles();
            //检查文件夹是否空 检查文件夹文件的文件是否为空 检查文件夹文件是否损坏
            if (fileArray == null || fileArray.length == 0) {
                baseFontErrWorkFlow(bookDir, baseFileOrDir2, baseFile, bookFile);
            } else {
                // 如果是基本字体
                if (isFileName){
                    // The basefont folder must hold exactly 18 entries, all plain files, and
                    // epubBook exactly 3 entries of any kind. Any other shape leads to a rebuild.
                    if (fileArray.length != 18) {
                        baseFontErrWorkFlow(bookDir, baseFileOrDir2, baseFile, bookFile);
                    }else {
                        for (File childFile : fileArray) {
                            if (!childFile.isFile()){
                                baseFontErrWorkFlow(bookDir, baseFileOrDir2, baseFile, bookFile);
                                break;
                            }
                        }
                    }
                }else {
                    if (fileArray.length != 3){
                        baseFontErrWorkFlow(bookDir, baseFileOrDir2, baseFile, bookFile);
                    }
                }
            }
        }
        return bookFile.getAbsolutePath();
    }

    /**
     * Deletes the folder, recreates it empty, then refills it from the asset zip.
     */
    private static void baseFontErrWorkFlow(File bookDir, String baseFileOrDir, File baseFile, File bookFile) throws IOException, ZipException {
        FileTool.deleteFile(bookFile);
        bookFile.mkdirs();
        copyUnzipBaseFontWorkFlow(bookDir, baseFileOrDir, baseFile, bookFile);
    }

    private static void copyUnzipBaseFontWorkFlow(File bookDir, String baseFileOrDir, File baseFile, File bookFile) throws IOException, ZipException {
        // Removes any old zip so the asset copy starts fresh; the copied zip stays next to the
        // folder after unzipping.
        if (baseFile.exists()) {
            FileTool.deleteFile(baseFile);
        }
        AssetHelper.copyFileFromAssets(bookDir,baseFileOrDir);
        ZipUtil.unzipFile(baseFile, bookFile);
    }

    public static void makeSureBookFont(String bookDirPath, String fontFileName, int bookId) throws ZipException, FontException {
        File bookDir = new File(bookDirPath);
        File bookFile = new File(bookDirPath + ".zip");
        // Rebuilds when the folder is missing, or when the zip is missing, not a file or not a
        // valid zip.
        if (!bookDir.exists() || !bookDir.isDirectory() || !bookFile.exists() || !bookFile.isFile() || !ZipUtil.isZipFile(bookFile)) {
            bookFontErrWorkFlow(bookDir, bookFile, fontFileName, bookId);
        } else {
            String fontZipCount = FileTool.readCustomZipComment(bookFile);
            int count = -1;
            try {
                // A comment that does not parse leaves count at -1, and the folder is then
                // accepted without checking its contents.
                count = Integer.parseInt(fontZipCount);
            }catch (Exception ignored){

            }
            if (count != -1){
                String[] fileArray = bookDir.list();
                if (fileArray == null || fileArray.length == 0){
                    bookFontErrWorkFlow(bookDir, bookFile, fontFileName, bookId);
                }else {
                    // For example, a comment of "12" with 11 entries in the folder triggers a
                    // rebuild.
                    if (fileArray.length != count){
                        bookFontErrWorkFlow(bookDir, bookFile, fontFileName, bookId);
                    }
                }
            }

        }
    }

    private static void bookFontErrWorkFlow(File bookDir, File bookFile, String fontFileName, int bookId) throws ZipException, FontException {
        FileTool.deleteFile(bookDir);
        bookDir.mkdirs();
        unzipBookFontWhileZipExist(bookDir, bookFile, fontFileName,bookId);
    }

    private static void unzipBookFontWhileZipExist(File bookDir, File bookFile, String fontFileName, int bookId) throws ZipException, FontException {
        if (!bookFile.exists() || !bookFile.isFile() || !ZipUtil.isZipFile(bookFile)) {
            downloadBookFontZipNextTime(bookFile,bookId);
        } else {
            String bookFileMd5 = DigestUtil.md5(bookFile);
            // Takes the last path segment without its ".font" suffix, e.g. ".../ab12.font" gives
            // "ab12", and compares it with the zip's MD5 ignoring case.
            String fontFileMd5 = fontFileName.substring(fontFileName.lastIndexOf("/") + 1, fontFileName.lastIndexOf(".font"));
            if (bookFileMd5.equalsIgnoreCase(fontFileMd5)) {
                ZipUtil.unzipFile(bookFile, bookDir, false);
            } else {
                downloadBookFontZipNextTime(bookFile,bookId);
            }
        }
    }

    /**
     * Every call ends by throwing FontException, after deleting the zip and setting the book's
     * update status to 1. The database is closed here only when that update throws.
     */
    private static void downloadBookFontZipNextTime(File bookFile, int bookId) throws FontException {
        FileTool.deleteFile(bookFile);
        ViewerDBMP viewerDBMP = ViewerDBM.getInstance().openDatabase();
        try {
            ViewerDAO.getInstance().updateBookUpdateStatus(viewerDBMP,bookId,1);
        }catch (Exception e){
            ViewerDBM.getInstance().closeDatabase();
            e.printStackTrace();
        }
        throw new FontException("字体出错");
    }


    public static void deleteJsFile() {
        try {
            // Deletes the file in epubBook whose name is the MD5 of "epubStyle.js". Any failure is
            // printed and swallowed.
            String fileName = DigestUtil.md5("epubStyle.js");
            File bookDir = FileTool.getBookDir();
            String savePath = "epubBook" + File.separator + fileName;
            File savedFile = new File(bookDir, savePath);

            FileTool.deleteFile(savedFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
