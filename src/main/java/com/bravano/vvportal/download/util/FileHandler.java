/*
 * Post-processes files once they are downloaded for a book, course or lesson. It writes the
 * decoded big auth data and unzips PDF, EPUB, font and HLS packages into their local paths,
 * recording per-file maps in the CollectionFileMerge. handNormalFile is the dispatcher: it picks a
 * handler by book type first and by file type second, then updates progress through
 * DownloadProgressHelper. Several handlers call OpenBookHelper.tryOpenBook once the first usable
 * file is in place. The HLS handler fetches a playlist and its key over the network and stores
 * them in a per-lesson database.
 */
package com.bravano.vvportal.download.util;

import android.text.TextUtils;
import android.util.Base64;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.HLSDatabase;
import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.download.DownloadHelper;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.multimedia.datasource.local.HLSData;
import com.bravano.vvportal.multimedia.datasource.local.HLSDataDao;
import com.bravano.vvportal.multimedia.datasource.local.HLSInfo;
import com.bravano.vvportal.multimedia.datasource.local.HLSInfoDao;
import com.bravano.vvportal.network.framework.NetworkTool;
import com.bravano.vvportal.util.DigestUtil;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.util.FileUtil;
import com.bravano.vvportal.util.ZipUtil;
import com.bravano.vvportal.viewer.pdf.PdfParser;
import com.bravano.vvportal.viewer.pdf.entity.download.BookInfo;
import com.bravano.vvportal.viewer.pdf.entity.download.DownloadInfo;
import com.bravano.vvportal.viewer.pdf.entity.download.FileInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;

import org.json.JSONException;
import org.json.JSONObject;

public class FileHandler {

    private FileHandler() {

    }

    // write the big auth file from the response body
    public static void handleReadAuthInfo(ViewerDBMP viewerDBMP, String bodyString, HashMap<String, String> headers, BookInfo bookInfo) throws JSONException, IOException, SQLException {
        // get header
        String xts = headers.get("X-TS");
        // The body must be JSON with a Base64 string under "auth"; a missing or empty value gives
        // an empty string from optString, which is rejected just below as an IOException.
        JSONObject authObject = new JSONObject(bodyString);
        String idfyAuthInfo = authObject.optString("auth");

        if (TextUtils.isEmpty(idfyAuthInfo)) {
            throw new IOException("fail request big auth error");
        }

        // Base64.DEFAULT decoding; malformed input throws IllegalArgumentException rather than
        // IOException.
        byte[] big_data_byte = Base64.decode(idfyAuthInfo, Base64.DEFAULT);
        FileOutputStream fosAuth = null;
        try {
            File bigAuthFileTemp = FileTool.getLocalFileByUrl(bookInfo.bookId, bookInfo.bookBigAuthUrl);
            fosAuth = new FileOutputStream(bigAuthFileTemp);
            // After the bytes are written, the book's timestamp is updated from the X-TS header if
            // present; a non-numeric header makes Long.parseLong throw NumberFormatException and
            // the time is not updated.
            fosAuth.write(big_data_byte, 0, big_data_byte.length);
            // update book time
            if (!TextUtils.isEmpty(xts))
                ViewerDAO.getInstance().updateBookTsTime(viewerDBMP, bookInfo.bookId, Long.parseLong(xts));
        } finally {
            // Close failures are only logged, so an exception thrown earlier in the try still
            // reaches the caller.
            try {
                if (null != fosAuth) {
                    fosAuth.close();
                }
            } catch (IOException e) {
                LogTool.error(e);
            }
        }

    }

    /**
     * Unzips the first package into a .tmp location beside the target and moves the one needed
     * entry to the final path; the returned move result is what handlePDFNormalFile uses to decide
     * whether to open the book.
     */
    public static boolean handleFirstZipFile(BookInfo bookInfo, FileInfo fi, File firestFile) throws IOException {

        File firstFileToDecrypt = FileTool.getLocalFileByUrl(fi.fileBookId, bookInfo.bookFileUrl + "/" + fi.fileDownloadUrl);
        File firstFileToDecryptTemp = FileTool.getLocalFileByUrl(fi.fileBookId, bookInfo.bookFileUrl + "/" + fi.fileDownloadUrl + ".tmp");

        //将文件解压到临时目录下
        String unzipedFileDir = ZipUtil.unzipFile(firestFile, firstFileToDecryptTemp);
        //解压后的文件名
        String unzipedFileName = fi.fileDownloadUrl.replace(".keya", ".autha");
        // The entry is located by replacing .keya with .autha in the download name, e.g. 1.keya is
        // expected in the archive as 1.autha; every occurrence of .keya in the name is replaced.
        File unzipFile = new File(unzipedFileDir, unzipedFileName);

        //解压结束后,吧文件再转移回来
        boolean resultMove = unzipFile.renameTo(firstFileToDecrypt);

        // The temporary location is removed only when the rename worked; on failure it is kept and
        // false is returned.
        if (resultMove) {
            FileTool.deleteFile(firstFileToDecryptTemp);
        }

        return resultMove;

    }

    /**
     * Unzips a type-15 package to the path of its download URL, then hands the same index,
     * collector and progress objects to PrepareHandler.
     */
    private static void handleBigZipFile(FileInfo fi, File oringalFile, BookInfo bookInfo, boolean pdfSupportDecrypt, int fileIndexSet, CollectionFileMerge cfm, CollectionProgress cp) throws IOException, JSONException {
        File unzipPdfFile = FileTool.getLocalFileByUrl(fi.fileBookId, fi.fileDownloadUrl);

        ZipUtil.unzipFile(oringalFile, unzipPdfFile);
        PrepareHandler.prepareBigZipWithFileInfo(bookInfo, pdfSupportDecrypt, fileIndexSet, cfm, cp);
    }

    /**
     * Returns true without parsing when the split file already exists in the unzip directory, so
     * later calls skip the work; otherwise the parser's result is returned.
     */
    public static boolean handleEpubFirstZipFile(DownloadInfo di, BookInfo bookInfo, FileInfo fi, File firestFile, PdfParser parser, ViewerDBMP dbmp) throws IOException, SQLException {

        //解压文件zip文件
        File firestFileTempDecrypt = FileTool.getLocalFileByUrl(fi.fileBookId, fi.fileDownloadUrl);
        ZipUtil.unzipFile(firestFile, firestFileTempDecrypt);

        //获取auth,epub,epubtmp的文件名
        String authFileName = FileTool.getTrialEpubFileName(di.bookIdentifier, String.valueOf(bookInfo.bookFreePage), ".autha");
        String epubFileName = FileTool.getTrialEpubFileName(di.bookIdentifier, String.valueOf(bookInfo.bookFreePage), ".epubssa");
        String splitFileName = FileTool.getTrialEpubFileName(di.bookIdentifier, String.valueOf(bookInfo.bookFreePage), "");

        // All three names come from the book identifier and free-page count and differ only in
        // suffix: .autha for auth, .epubssa for content, none for the split output.
        File splitFileUnity = new File(firestFileTempDecrypt.getAbsolutePath(), splitFileName);
        if (!splitFileUnity.exists()) {
            // A new PdfParser is created only when the caller passes null.
            PdfParser newParser = parser == null ? new PdfParser() : parser;


            return newParser.parseEpub(dbmp, new File(firestFileTempDecrypt.getAbsolutePath(), authFileName), splitFileUnity, new File(firestFileTempDecrypt.getAbsolutePath(), epubFileName));

        }

        return true;


    }


    public static void handleEpubFile(DownloadInfo downloadInfo, BookInfo bookInfo, FileInfo fileInfo, PdfParser parser, ViewerDBMP dbmp) throws IOException, SQLException {
        File epubFileFinal = FileTool.getMergeEpubFile(fileInfo.fileBookId, bookInfo.bookBigPdfUrl);

        // The merged EPUB file marks completion: if it already exists nothing is parsed and
        // tryOpenBook is not called.
        if (!epubFileFinal.exists()) {
            File authFile = FileTool.getLocalFileByUrl(bookInfo.bookId, bookInfo.bookBigAuthUrl);
            File epubFile = FileTool.getLocalFileByUrl(fileInfo.fileBookId, bookInfo.bookBigPdfUrl);

            PdfParser newParser = parser == null ? new PdfParser() : parser;

            //根据解压文件到指定目录下
            if (newParser.parseEpub(dbmp, authFile, epubFileFinal, epubFile)) {
                // The book is offered for opening only if parseEpub reports success.
                OpenBookHelper.tryOpenBook(downloadInfo);
            }
        }

    }


    public static void handleBigFileMap(CollectionFileMerge cfm, int fileIndexSet, String file_path, int mapType) throws IOException, JSONException {
        // The map is decoded into a separate file, read as JSON text, and that decoded copy
        // deleted before parsing; a failed delete throws IOException and no map is set.
        File bigFileMap = FileUtil.decodeFile(file_path);
        String map = FileUtil.readJsonFile(bigFileMap);
        boolean deleteMapFile = bigFileMap.delete();
        if (!deleteMapFile) {
            throw new IOException("delete decode file err");
        }
        // mapType 9 fills the big PDF map; any other value fills the big auth map, both parsed
        // with the same fileIndexSet.
        if (mapType == 9) {
            cfm.setBigPdfMap(DownloadHelper.parseBigFileMap(map, fileIndexSet));
        } else {
            cfm.setBigAuthMap(DownloadHelper.parseBigFileMap(map, fileIndexSet));
        }
    }


    /**
     * zip处理方法
     *
     * @param di            下载对象
     * @param bookInfo      书本信息
     * @param viewerDBMP    数据库对象
     * @param fi            文件信息
     * @param originalFile2 已经下载完成的文件
     * @param pdfSet        是否是大pdf
     * @param fileIndexSet  当前index,用于第一份pdf处理
     * @param cfm           数据处理收集对象
     * @param cp            进度管理对象
     */
    public static void handNormalFile(DownloadInfo di, BookInfo bookInfo, ViewerDBMP viewerDBMP, FileInfo fi, File originalFile2, boolean pdfSet, int fileIndexSet, CollectionFileMerge cfm, CollectionProgress cp) throws SQLException, IOException, JSONException {


        // Book type is checked before file type, so for PDF and EPUB books the lesson branches are
        // never reached; a file matching no branch is only counted in progress.
        if (ItemTypeHelper.isGeneralPDF(di.bookType)) {
            handlePDFNormalFile(di, bookInfo, fi, originalFile2, pdfSet, fileIndexSet, cfm, cp);
        } else if (ItemTypeHelper.isEPub(di.bookType)) {
            handleEPubNormalFile(fi);
            // For EPUB books tryOpenBook runs after every file, but its openFlag check means only
            // the first call posts an event.
            OpenBookHelper.tryOpenBook(di);
        } else if (ItemTypeHelper.isLessonCourseCoverType(fi.fileType)) {
            OpenBookHelper.tryOpenBook(di);
        } else if (ItemTypeHelper.isLessonMediaType(fi.fileType) && Lesson.isHLSEnc(fi.eVideoServiceId)) {
            // Only HLS-encrypted lesson media are unpacked here; other lesson media only update
            // progress.
            handleHLSFile(fi, di, originalFile2);
        }

        //更新进度
        DownloadProgressHelper.updateNotPdfProgress(di, bookInfo, cp, viewerDBMP, fi.fileType);

    }

    private static void handleHLSFile(FileInfo fi, DownloadInfo di, File oringalFile) throws ZipException, UnsupportedEncodingException, JSONException {
        // Any earlier copy of the lesson's HLS directory is removed so the unzip starts from an
        // empty directory.
        File hlsDirectory = FileTool.getLessonHLSDir(fi.fileBookId, fi.fileDownloadUrl);
        //删除原先的文件
        if (hlsDirectory.exists()) {
            FileTool.deleteFile(hlsDirectory);
        }

        if (!hlsDirectory.exists()) {
            hlsDirectory.mkdirs();
        }

        //解压
        ZipUtil.unzipFile(oringalFile, hlsDirectory);

        //添加解压后的处理
        HashMap<String, Object> map = new HashMap<>();
        // Results of the nested requests come back through this map: "data" holds the parsed
        // playlist with its key and "err" the last error from either request. eVideoId must parse
        // as an int, or NumberFormatException is thrown before any request.
        NetworkTool.getRxConsume(Lesson.getLessonHLSUrl(Integer.parseInt(fi.eVideoId), fi.fileBookId, di.bookIdentifier, di.bookCompanyId), (is) -> {

            HLSData hlsData = persistM3U8(is);

            //获取到m3U8文件,下载秘钥
            if (hlsData != null) {
                // The key is requested only when a playlist was parsed, using the URI taken from
                // its #EXT-X-KEY line.
                NetworkTool.getRxConsume(Lesson.getLessonHLSKeyUrl(Integer.parseInt(fi.eVideoId), fi.fileBookId, di.bookIdentifier, di.bookCompanyId, hlsData.xKeyURI), (isK) -> {

                    // The key body is copied byte by byte; a read error is logged and leaves
                    // keyContent unset.
                    try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                        int read = 0;
                        while (-1 != (read = isK.read())) {
                            baos.write(read);
                            baos.flush();
                        }

                        hlsData.keyContent = baos.toByteArray();
                    } catch (Exception e) {
                        LogTool.error(e);
                    }

                    // If no key bytes were read, a 16-byte array is stored instead, so keyContent
                    // is never null in the saved data.
                    if (hlsData.keyContent == null) {
                        hlsData.keyContent = new byte[16];
                    }

                    map.put("data", hlsData);

                }).subscribe(() -> {
                }, (e) -> {
                    LogTool.error(e);
                    map.put("err", e);
                });


            }


        }).subscribe(() -> {
        }, (e) -> {
            LogTool.error(e);
            map.put("err", e);
        });

        // An error from either request is rethrown wrapped in IllegalStateException before
        // anything is written to the database.
        if (map.get("err") != null) {
            throw new IllegalStateException("hls err", (Throwable) map.get("err"));
        }

        HLSData data = (HLSData) map.get("data");
        //将实体保存到db
        if (data != null) {
            // Each lesson has its own database file inside its HLS directory; the old file is
            // deleted and both tables cleared, so only the newly parsed playlist and its segment
            // list remain.
            File dbFile = FileTool.getLessonHLSDBFile(hlsDirectory);

            if (dbFile.exists()) {
                dbFile.delete();
            }

            HLSDatabase db = HLSDatabase.getInstance(VVPApplication.instance, dbFile.getAbsolutePath());
            HLSDataDao hlsDataDao = db.getDataDao();
            HLSInfoDao infoDao = db.getInfoDao();

            hlsDataDao.clear();
            infoDao.clear();

            hlsDataDao.insert(data);
            infoDao.insert(data.getInfoList());

        }


    }


    /**
     * Parses an M3U8 playlist line by line into HLSData: header tags are kept as whole lines, and
     * each #EXTINF line paired with the following http line becomes one HLSInfo.
     */
    private static HLSData persistM3U8(InputStream inputStream) {
        if (inputStream == null) {
            throw new IllegalArgumentException("hls file err");
        }

        HLSData data = new HLSData();
        List<HLSInfo> infoList = new ArrayList<>();

        // Try-with-resources closes the reader and with it the given stream; read errors are
        // rethrown as IllegalStateException.
        try (BufferedReader bfr = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            HLSInfo info = null;
            while (null != (line = bfr.readLine())) {
                if (line.startsWith("#EXTM3U")) {
                    data.xHead = line;
                } else if (line.startsWith("#EXT-X-VERSION")) {
                    data.xVersion = line;
                } else if (line.startsWith("#EXT-X-TARGETDURATION")) {
                    data.xDuration = line;
                } else if (line.startsWith("#EXT-X-MEDIA-SEQUENCE")) {
                    data.xSequence = line;
                } else if (line.startsWith("#EXT-X-KEY")) {
                    // The key line is split on text markers: keyStart is everything before ",URI",
                    // keyURI runs from the first "http" to just before the quote that precedes
                    // ",IV", and keyIV runs from "IV" to the end. If a marker is missing, indexOf
                    // gives -1 and substring throws.
                    String keyStart = line.substring(0, line.indexOf(",URI"));
                    String keyURI = line.substring(line.indexOf("http"), line.indexOf("\",IV"));
                    String keyIV = line.substring(line.indexOf("IV"));
                    data.xKeyStart = keyStart;
                    data.xKeyURI = keyURI;
                    data.xKeyIV = keyIV;
                } else if (line.startsWith("#EXTINF")) {
                    // A second #EXTINF before a URL overwrites the pending duration instead of
                    // starting a new entry.
                    if (info == null) {
                        info = new HLSInfo();
                    }
                    info.duration = line;
                } else if (line.startsWith("http")) {
                    // A URL line with no preceding #EXTINF is dropped, and the pending entry is
                    // reset after every URL line.
                    if (info != null) {
                        info.url = line;
                        infoList.add(info);
                    }
                    info = null;
                } else if (line.startsWith("#EXT-X-ENDLIST")) {
                    data.xFoot = line;
                }

            }

            data.setInfoList(infoList);
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("hls file err", e);
        }
    }


    private static void handleEPubNormalFile(FileInfo fi) {
        switch (fi.fileType) {
            case 102:
                break;
            case 101:
                break;
            default:
                break;
        }
    }

    private static void handlePDFNormalFile(DownloadInfo di, BookInfo bookInfo, FileInfo fi, File oringalFile, boolean pdfSupportDecrypt, int fileIndexSet, CollectionFileMerge cfm, CollectionProgress cp) throws IOException, JSONException {
        // Type -1 is the first zip and opens the book once its move succeeds, 15 is a big zip, 1
        // is a font package; other types do nothing here.
        switch (fi.fileType) {
            case -1:
                if (handleFirstZipFile(bookInfo, fi, oringalFile)) {
                    OpenBookHelper.tryOpenBook(di);
                }
                break;
            case 15:
                handleBigZipFile(fi, oringalFile, bookInfo, pdfSupportDecrypt, fileIndexSet, cfm, cp);
                break;
            case 1:
                File unzipFontPath = FileTool.getLocalFileByUrl(fi.fileBookId, fi.fileDownloadUrl);
                String fontMD5 = DigestUtil.md5(oringalFile);
                // The expected MD5 is the file name between the last slash and .font, e.g.
                // fonts/ab12.font gives ab12, compared ignoring case with the MD5 of the
                // downloaded zip.
                String tmpFontName = fi.fileDownloadUrl.substring(fi.fileDownloadUrl
                        .lastIndexOf("/") + 1, fi.fileDownloadUrl
                        .lastIndexOf(".font"));
                if (!fontMD5.equalsIgnoreCase(tmpFontName)) {
                    throw new IllegalStateException("字体下载出错，md5 不匹配");
                }
                // Unzipping happens only after the checksum matches, so a mismatched download
                // throws before the font path is touched.
                ZipUtil.unzipFile(oringalFile, unzipFontPath, false);
                break;
        }
    }

}
