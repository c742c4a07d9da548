/*
 * Static helpers for ranged, resumable HTTP downloads of book files and for the page tables of
 * large PDFs. getFileExistBytes reports how many bytes are already on disk. getHttpURLConnection
 * shifts its range start by an offset, so a transfer can continue where it stopped.
 * getRandomAccessFile positions the writer at a given byte, and releaseResource closes the
 * connection, file and stream. parseBigFileMap turns a JSON page table into a BigFileMap, and
 * getPdfAuthSaveFileMap expands such a map into per-page save paths and byte ranges. The methods
 * keep no shared state.
 */
package com.bravano.vvportal.download;

import android.util.SparseArray;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.viewer.pdf.entity.download.BigFileMap;
import com.bravano.vvportal.viewer.pdf.entity.download.BigFilePage;
import com.bravano.vvportal.viewer.pdf.entity.download.BigFilePageInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadHelper {
    private static final int CONNECT_TIMEOUT = 30000;
    private static final int READ_TIMEOUT = 60000;
    /**
     * Passed as blockEnd to ask for an open-ended range such as "bytes=500-", which runs to the
     * end of the resource.
     */
    public static final int RANGE_NO_LIMIT = -1;

    /**
     * All members are static, so the class is never instantiated.
     */
    private DownloadHelper(){}


    /**
     * 检查文件是否存在:如果不存在 不存在文件有二种 一种是新文件 一种是被删除文件
     * @param file - 下载的文件
     * @return 返回已经存在的文件长度
     */
    public static long getFileExistBytes(File file) {
        // A missing file yields 0, so a fresh or deleted file is downloaded from its first byte.
        long existBytes = 0;
        if (file.exists()){
            existBytes = file.length();
        }

        return existBytes;
    }

    /**
     * 新建连接
     *
     * @param url        - 下载地址
     * @param blockOff   - 断点续传偏移量
     * @param blockEnd   - 块结束点
     * @param blockStart - 块起始点
     * @return 返回http链接
     * @throws IOException - HttpUrlConnection异常
     */
    public static HttpURLConnection getHttpURLConnection(URL url, long blockOff, long blockEnd, long blockStart)
            throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // A blockOff of -1 means no resume offset. Otherwise it is added to the start: blockStart
        // 1000 with blockOff 250 requests from byte 1250.
        if (blockOff != -1){
            blockStart += blockOff;
        }
        urlConnection.setConnectTimeout(60000);
        urlConnection.setReadTimeout(30000);
        urlConnection.setRequestMethod("GET");
        urlConnection.setAllowUserInteraction(true);

        String range;
        // HTTP ranges include both ends, so start 1250 and end 1999 request 750 bytes.
        if (blockEnd == RANGE_NO_LIMIT) {
            //下载全部
            range = "bytes=" + blockStart + "-";
        } else {
            range = "bytes=" + blockStart + "-" + blockEnd ;
        }
        // The Range header has to be set before connect(), because HttpURLConnection rejects
        // request properties once connected.
        urlConnection.setRequestProperty("Range",range);
        urlConnection.connect();
        return urlConnection;
    }


    /**
     * 写文件操作:random access file
     *
     * @param file  - 文件路径
     * @param start - 写的起始点
     * @return 返回随机访问文件操作类
     * @throws IOException - RandomAccessFile异常
     */
    public static RandomAccessFile getRandomAccessFile(File file, long start) throws IOException {
        //rws:内容和文件元数据同步写入存储设备
        RandomAccessFile accessFile = new RandomAccessFile(file, "rws");
        // Seeking places the first write at start, leaving any bytes before it intact. A position
        // past the current length extends the file when written.
        accessFile.seek(start);
        return accessFile;
    }

    /**
     * 释放数据源文件
     *
     * @param inputStream        - the download file's input stream
     * @param randomAccessFile   - a randomAccessFile object
     * @param httpURLConnection- a httpUrlConnection object
     * @throws IOException - the three object IOException
     */
    public static void releaseResource(InputStream inputStream, RandomAccessFile randomAccessFile, HttpURLConnection httpURLConnection)
            throws IOException {
        // Each null argument is skipped. If one close throws, the ones after it do not run.
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }

        if (randomAccessFile != null) {
            randomAccessFile.close();
        }

        if (inputStream != null) {
            inputStream.close();
        }
    }

    public static String getServerUrl(String method, int level){
        String p;
        // Level 103 selects the speedOss2Url base and every other level selects speedUrl. For
        // example, method "a.pdf" at level 4 becomes speedUrl + "/a.pdf.crypt".
        if(level == 103){
            p = VVPApplication.instance.appInfo.speedOss2Url +
                    "/" + method;
        }else{
            p = VVPApplication.instance.appInfo.speedUrl +
                    "/" + method;
        }

        if(level == 4 || level == 6 || level == 7){
            p += ".crypt";
        }
        return p;
    }

    /**
     * Same as the level-based variant for a level other than 103, 4, 6 or 7.
     */
    public static String getServerUrl(String method){
        String p = VVPApplication.instance.appInfo.speedUrl +
                "/" + method;
        return p;
    }

    public static String getServer2Url(String method){
        String p = VVPApplication.instance.appInfo.speedOss2Url +
                "/" + method;
        return p;
    }

    public static BigFileMap parseBigFileMap(String s, int totalPageNumber) throws JSONException {
        JSONObject jsonObject = new JSONObject(s);

        // Without a "pages" array the method returns null rather than throwing. Only unparsable
        // JSON raises JSONException.
        JSONArray jArray = jsonObject.optJSONArray("pages");

        if(jArray != null) {
            String bigPdfMd5 = jsonObject.optString("md5");
            long bigPdfFileSize = jsonObject.optLong("filesize");
            int bigPdfPageNum = jsonObject.optInt("pagenumber");
            //防止文件损坏 解析的页数大于文件总页数
            if (bigPdfPageNum > totalPageNumber) bigPdfPageNum = totalPageNumber;

            SparseArray<BigFilePage> bigPdfMap = new SparseArray<>();

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jsonObjectTemp = jArray.optJSONObject(i);
                if (jsonObjectTemp != null) {
                    int page = jsonObjectTemp.optInt("page");

                    //防止文件损坏 页数大于文件总页数
                    if(page > totalPageNumber) break;

                    long start = jsonObjectTemp.optLong("start");
                    long end = jsonObjectTemp.optLong("end");
                    String md5 = jsonObjectTemp.optString("md5");
                    // Entries are keyed by page number, so a repeated page replaces the earlier
                    // entry.
                    bigPdfMap.put(page, new BigFilePage(page, start, end, md5));
                }
            }
            return new BigFileMap(bigPdfMap, bigPdfPageNum, bigPdfFileSize, bigPdfMd5);
        }

        return null;
    }

    /**
     * 获取大文件的下载表
     * @param totalPageNumber    - 总页数
     * @param bookId             - 书籍id
     * @param md5                - 分页文件名前缀
     * @param hasLocalBigPdfFile - 是否使用本地大文件
     * @param file               - 本地大文件
     * @param localBigFileMap    - 本地大文件分页表
     * @param serverBigFileMap   - 服务器大文件分页表
     * @return 每页的保存路径及起止位置
     * @throws IOException - 分页表中缺少某页
     */
    public static ArrayList<BigFilePageInfo> getPdfAuthSaveFileMap(int totalPageNumber, int bookId, String md5, boolean hasLocalBigPdfFile, File file, BigFileMap localBigFileMap, BigFileMap serverBigFileMap) throws IOException {


        String localBaseFilePath = "";
        BigFilePage bigFilePage;
        String saveBaseDir = "";
        String saveFilePath;
        // With a local big file, every page points to that one file. Otherwise each page gets its
        // own file inside the book directory.
        if(hasLocalBigPdfFile){
            localBaseFilePath = file.getAbsolutePath();
        } else {
            saveBaseDir = FileTool.getBookDirFileByFileName(bookId, "").getAbsolutePath();
        }
        ArrayList<BigFilePageInfo> list = new ArrayList<>();
        // The counter is incremented before use, so pages run from 1 to totalPageNumber, matching
        // the keys from parseBigFileMap. A total of 3 visits pages 1, 2 and 3.
        for (int page = 0; page < totalPageNumber; ) {
            page++;
            if(hasLocalBigPdfFile){
                bigFilePage = localBigFileMap.pages.get(page);
                saveFilePath = localBaseFilePath;
            }else{
                bigFilePage = serverBigFileMap.pages.get(page);
                // With md5 "abc", page 2 becomes "abc_2" before getDownloadFileName forms the
                // stored name.
                String fileName = md5 + "_" +
                        page;
                saveFilePath = saveBaseDir + File.separator + FileTool.getDownloadFileName(fileName);
            }

            // A page missing from the chosen map aborts the whole call, so a caller gets either a
            // complete list or an IOException.
            if (bigFilePage != null) {
                BigFilePageInfo bigFilePageInfo = new BigFilePageInfo(saveFilePath, page, bigFilePage.start, bigFilePage.end);
                list.add(bigFilePageInfo);
            } else {
                throw new IOException("big pdf map has null");
            }
        }
        return list;
    }
}
