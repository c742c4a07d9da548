/*
 * Opens an EPUB through the native engine, turns each chapter into display-ready HTML and serves
 * the book's files to a WebView from the local extraction directory or the native archive.
 * openEpubFile must run first: it sets the book key, the network and local base URLs and the table
 * of contents that the other methods read. Chapter text is fetched, decrypted with the doubled
 * book key and passed to PreTreamentFile.preTreatment with the screen size, reading direction and
 * layout. Resource requests under mNetBaseUrl are rewritten to local paths, typed by extension and
 * decrypted per type. Every native call is static and takes no handle, so the open book and the
 * current section live on the native side.
 */
package com.bravano.vvportal.epubx.parser;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.SafetyFile.StsFSCNativeClass;
import com.bravano.vvportal.epubx.activity.entity.EPubXPageParams;
import com.bravano.vvportal.epubx.util.ImageData;
import com.bravano.vvportal.epubx.util.PreTreamentFile;
import com.bravano.vvportal.util.DigestUtil;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.util.StringUtil;
import com.stsepub.Book;
import com.stsepub.EPUBNativeClass;
import com.stsepub.EpubToc;
import com.stsepub.Metadata;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class EPubParser {

    private String mNativeBaseUrl = "";
    /**
     * Always ends with "/" after openEpubFile; request URLs containing it are rewritten to paths
     * under mNativeBaseUrl.
     */
    private String mNetBaseUrl = "";

    /**
     * Passed to preTreatment on every chapter load so the HTML can be sized for the screen.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    // 目录数据
    private ArrayList<EpubToc> mTocData = null;

    // 加密文件的key
    private String mFileKey = "";

    /**
     * Loaded into mImgJsonData once, on the first chapter request after openEpubFile, and reused
     * until clearInfo.
     */
    private String mImgJsonPath = "";
    private JSONObject mImgJsonData = null;

    /**
     * epubPath with "bookdata/" appended, e.g. "/data/b1/" gives "/data/b1/bookdata/"; no
     * separator is added, so epubPath must end with "/".
     */
    private String mEpubSavePath = "";

    /**
     * Inserted together with mEpubJsPath right after "<head>" by addJsPath.
     */
    private String mMeta = "<meta name=\"viewport\" content=\"width=device-width,user-scalable=no\" />\r\n";
    private String mJqueryPath = "<script src = \"file:///android_asset/zepto.js\"></script>\r\n" +
                                "<script src = \"file:///android_asset/fx.js\"></script>\r\n";
    /**
     * Built from mJqueryPath at construction; clearInfo empties both.
     */
    private String mEpubJsPath = mJqueryPath + "<script src = \"file:///android_asset/epubStyle.js\"></script>";

    //加载的字体
    private HashSet<String> mFontLoaded = null;

    /**
     * Creates the native document instance; freeEpubParseLib releases it.
     */
    public EPubParser(int width, int height) {
        mScreenWidth = width;
        mScreenHeight = height;

        //创建C语言指针
        EPUBNativeClass.CreateStsEpubDocInstance();
    }

    /**
     * @return
     * 获取epub图书的元数据
     */
    public Metadata getBookMetaData(int chapterNum) {
        // The native call fills this object in place for the given chapter number.
        Metadata data = new Metadata();
        EPUBNativeClass.getEpubMetadata(chapterNum, data);

        return data;
    }

    /**
     * @return
     * 获取epub图书的所有目录数据
     * 如果错误，则返回空
     */
    public ArrayList<EpubToc> getBookTocData() {
        // Null until openEpubFile succeeds.
        if (mTocData != null) {
            return mTocData;
        }

        return null;
    }

    /**
     * 去掉字符串的前后空格
     * @param str
     * @return
     */
    public String trimBlank(String str) {

        // Null and "" come back unchanged.
        if (str == null || str.equals("")) {
            return str;
        }

        String temp = str.replaceAll("^[　 ]+|[　 ]+$", "");

        return temp;
    }

    // 检测侧边栏是否有目录数据
    public String getTocText(int spineNum){

        // Requires a successful openEpubFile, since mTocData is read without a null check; the
        // first entry for this spine index with non-blank text wins.
        for (int i = 0; i < mTocData.size(); i++) {
            EpubToc tempEpubToc = mTocData.get(i);

            if (tempEpubToc.m_nChapter == spineNum) {
                if (tempEpubToc.m_szText != null && !tempEpubToc.m_szText.isEmpty()) {
                    String tempStr = trimBlank(tempEpubToc.m_szText);
                    tempStr = StringUtil.htmlReplace(tempStr);
                    // Caps the label at 30 characters after trimming and HTML replacement.
                    tempStr = tempStr.length()>30?tempStr.substring(0, 30):tempStr;

                    return tempStr;
                }
            }
        }

        return "";
    }

    // 检测侧边栏是否有目录数据
    public String getTocAnchor(int spineNum){

        // Same lookup as getTocText, but returns the raw anchor untouched; "" means no entry or no
        // anchor.
        for (int i = 0; i < mTocData.size(); i++) {
            EpubToc tempEpubToc = mTocData.get(i);

            if (tempEpubToc.m_nChapter == spineNum) {
                if (tempEpubToc.m_szAnchor != null && !tempEpubToc.m_szAnchor.isEmpty()) {
                    return tempEpubToc.m_szAnchor;
                }
            }
        }

        return "";
    }

    /**
     * Entries with no text are skipped, so positions in the result need not match positions in
     * mTocData; this uses String.trim rather than trimBlank.
     */
    public ArrayList<String> getTocDatas() {
        ArrayList<String> catalogList = new ArrayList<>();

        for (int i = 0; i < mTocData.size(); i++) {
            EpubToc epubToc = mTocData.get(i);
            if (epubToc.m_szText != null && !epubToc.m_szText.isEmpty()) {
                String catalogName = epubToc.m_szText.trim();
                catalogList.add(catalogName);
            }
        }

        return catalogList;
    }

    public ArrayList<EpubToc> getMenuList() {
        return mTocData;
    }

    /**
     * The key is a fixed prefix plus offsetKey, so it is non-empty after any call; decryption uses
     * it doubled (mFileKey + mFileKey). mNetBaseUrl is set even when the open fails.
     */
    public boolean openEpubFile(String epubPath, String filesJsonPath, String baseUrl, String offsetKey) {

        // key由固定前缀+offsetKey组成
        mFileKey = "examplevendor" + offsetKey;

        mImgJsonPath = filesJsonPath;
        mNetBaseUrl = baseUrl + "/";

        boolean result = EPUBNativeClass.openEpubFile(epubPath);

        if (result) {
            // 获取目录列表
            mTocData = EPUBNativeClass.getEpubTocList();

            mEpubSavePath = epubPath + "bookdata/";

            if (mNativeBaseUrl.isEmpty()) {
                mNativeBaseUrl = "file://" + mEpubSavePath;
            }
        }

        return result;
    }

    public boolean hasAudio() {
        return EPUBNativeClass.hasAudio();
    }

    public boolean hasVideo() {
        return EPUBNativeClass.hasVideo();
    }

    /**
     * Lets the native side find the section whose path matches sPath.
     */
    public void setSectionNumByPath(String sPath){
        EPUBNativeClass.setEpubSectionNumByPath(sPath);
    }

    /**
     * @return
     * 获得当前章节数
     */
    public int getCurSectionNum() {
        // The current section index is kept by the native engine, not in this object.
        return EPUBNativeClass.getEpubSectionNum();
    }

    /**
     * @param kind
     * 用于上下章章节数递增递减
     */
    public void setSectionNumByKind(int kind) {
        // kind 1 steps back one section and kind 2 steps forward; any other value does nothing. No
        // bounds check is made here.
        if (kind == 1) {
            EPUBNativeClass.setEpubSectionNum(EPUBNativeClass.getEpubSectionNum() - 1);
        }
        else if (kind == 2){
            EPUBNativeClass.setEpubSectionNum(EPUBNativeClass.getEpubSectionNum() + 1);
        }
    }

    /**
     * @param sectionNum
     * 直接设置为指定的章节数
     */
    public void setSectionNum(int sectionNum) {
        // Moves the native current section directly; getChapterPath below does the same as a side
        // effect.
        EPUBNativeClass.setEpubSectionNum(sectionNum);
    }

    /**
     * @param isLand
     * @return
     * 获取epub文本内容
     */
    public synchronized String getEpubContentByChapterNum(int chapterNum, int bookId, boolean isLand, boolean forPageCount,
                                                          String searchKeyword, EPubXPageParams epubXPageParams) {

        // 在C层获得 未解密的byte[]
        byte[] byteRtn = EPUBNativeClass.getHtmlContent(chapterNum);

        // 解密
        if (byteRtn != null) {
            // Returns "" when the native side has no bytes for chapterNum and a blank placeholder
            // page when decryption yields nothing; otherwise the preprocessed chapter.
            String outbyteRtn = "";

            // 有key时解密
            if (!mFileKey.isEmpty()) {
                // SimpleDataDeCrypt2 returns text, so the result goes straight to the HTML
                // preprocessing below.
                outbyteRtn = StsFSCNativeClass.SimpleDataDeCrypt2(byteRtn, byteRtn.length, mFileKey + mFileKey);
            }
            // 没有key时直接按UTF-8读取
            else {
                try {
                    outbyteRtn = new String(byteRtn, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            if (outbyteRtn != null && !outbyteRtn.isEmpty()) {
                //预处理,增加标签等操作
                int readingMode = getReadingMode();
                boolean isFixedLayout = isRenditionLayout();

                // Lazy load: the image JSON is read only once per opened book and shared by later
                // chapters and getNativeImageData.
                if (!mImgJsonPath.isEmpty() && mImgJsonData == null) {
                    mImgJsonData = PreTreamentFile.getEpubJsonData(mImgJsonPath);
                }

                // The chapter's directory under the local base URL becomes the base for relative
                // links in the preprocessed HTML.
                String curFilePath = mNativeBaseUrl + getBaseFileDir(chapterNum);
                outbyteRtn = PreTreamentFile.preTreatment(chapterNum, curFilePath, mNetBaseUrl, outbyteRtn,
                        mImgJsonData, isLand, mScreenWidth, mScreenHeight, readingMode, isFixedLayout,
                        forPageCount, searchKeyword, epubXPageParams);

                return outbyteRtn;
            } else {
                // A minimal empty XHTML page that still loads the two page scripts, so the view
                // shows a blank page instead of nothing.
                outbyteRtn = "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\">\n" +
                        " <head>\n" +
                        "  <script src=\"zepto.js\"></script>\n" +
                        "  <script src=\"epubStyle.js\"></script>\n" +
                        "  <title> Blank Document </title>\n" +
                        "  <meta name=\"Generator\" content=\"EditPlus\">\n" +
                        "  <meta name=\"Author\" content=\"\">\n" +
                        "  <meta name=\"Keywords\" content=\"\">\n" +
                        "  <meta name=\"Description\" content=\"\">\n" +
                        " </head>\n" +
                        "\n" +
                        " <body>\n" +
                        "\n" +
                        " </body>\n" +
                        "</html>";

                return outbyteRtn;
            }
        } else {
            return "";
        }
    }

    /**
     * Reads an already extracted local file instead of asking the native archive. Unlike the
     * chapter-number variant, an empty decryption result is not replaced by a placeholder; it goes
     * to preTreatment as is.
     */
    public synchronized String getEpubContentByChapterPath(int sepnum, String curInputFilePath, boolean isLand, boolean forPageCount,
                                                           String searchKeyword, EPubXPageParams epubXPageParams) {
        // 读取本地解压的文件
        byte[] byteRtn = PreTreamentFile.readLoaclFile(curInputFilePath);
        if (byteRtn != null) {
            String outstring = "";

            // 有key时解密
            if (!mFileKey.isEmpty()) {
                outstring = StsFSCNativeClass.SimpleDataDeCrypt2(byteRtn, byteRtn.length, mFileKey + mFileKey);
            }
            // 没有key时直接按UTF-8读取
            else {
                try {
                    outstring = new String(byteRtn, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            //预处理,增加标签等操作
            int readingMode = getReadingMode();
            boolean isFixedLayout = isRenditionLayout();

            if (!mImgJsonPath.isEmpty() && mImgJsonData == null) {
                mImgJsonData = PreTreamentFile.getEpubJsonData(mImgJsonPath);
            }

            // sepnum selects the base directory, so it must match the file in curInputFilePath for
            // relative links to resolve.
            String curFilePath = mNativeBaseUrl + getBaseFileDir(sepnum);
            outstring = PreTreamentFile.preTreatment(sepnum, curFilePath, mNetBaseUrl, outstring,
                    mImgJsonData, isLand, mScreenWidth, mScreenHeight, readingMode, isFixedLayout,
                    forPageCount, searchKeyword, epubXPageParams);

            return outstring;
        } else {
            return "";
        }
    }

    /**
     * Raw, still encrypted bytes straight from the native archive.
     */
    public byte[] getHtmlContent(int chapnum) {
        return EPUBNativeClass.getHtmlContent(chapnum);
    }

    // 有key时返回解密后的html文本，否则返回空串
    public String getHtmlStrContent(int chapnum) {
        byte[] byteData = EPUBNativeClass.getHtmlContent(chapnum);
        String decryptData = "";

        if (byteData != null && byteData.length > 0) {
            if (!mFileKey.isEmpty()) {
                //文件key
                decryptData = StsFSCNativeClass.SimpleDataDeCrypt2(byteData, byteData.length, mFileKey + mFileKey);
            }
        }

        return decryptData;
    }

    /**
     * Decrypts with the book key and re-encodes the text with the platform default charset (UTF-8
     * on Android).
     */
    public byte[] getContentDeCryptData(byte[] content) {
        byte[] byteRtn = StsFSCNativeClass.SimpleDataDeCrypt2(content, content.length, mFileKey + mFileKey).getBytes();

        return byteRtn;
    }

    /**
     * curUrl is first reduced to its archive name by getFileNameKey; null is returned when the
     * archive has no such file.
     */
    public byte[] getContentDeCryptData(String curUrl) {
        String fileName = getFileNameKey(curUrl);
        byte[] bytes = EPUBNativeClass.getFileContent(fileName);
        byte[] byteRtn = null;

        if (bytes != null) {
            byteRtn = StsFSCNativeClass.SimpleDataDeCrypt2(bytes, bytes.length, mFileKey + mFileKey).getBytes();
        }

        return byteRtn;
    }

    /**
     * Binary resources use a per-file key built from the prefix and the MD5 of the file's full
     * name plus the prefix, not the book key from openEpubFile.
     */
    public byte[] getDeCryptData(byte[] content, String curFileName) {

        String fileKey = "examplevendor" + DigestUtil.md5(StringUtil.getFileAllName(curFileName) + "examplevendor");

        byte[] byteRtn = StsFSCNativeClass.getDeCryptData(content, content.length, fileKey + fileKey);

        return byteRtn;
    }

    /**
     * The key is always derived from curFileName, even when the bytes come from the .webp
     * substitute.
     */
    public byte[] getDeCryptData(String curFileName, boolean bImageData) {

        String fileKey = "examplevendor" + DigestUtil.md5(StringUtil.getFileAllName(curFileName) + "examplevendor");
        byte[] bytes = null;
        String realFileName;

        // 如果是图片更换后缀名
        if (bImageData) {
            // Example: "OEBPS/img/p1.jpg" is first looked up as "OEBPS/img/p1.webp". The name must
            // contain a dot when bImageData is true.
            String webpName = curFileName.substring(0, curFileName.lastIndexOf(".")) + ".webp";
            realFileName = webpName;
        } else {
            realFileName = curFileName;
        }

        bytes = EPUBNativeClass.getFileContent(getFileNameKey(realFileName));

        // 找不到webp时按原文件名读取
        if (bytes == null) {
            // Second lookup under the name as given; if both fail the method returns null.
            bytes = EPUBNativeClass.getFileContent(getFileNameKey(curFileName));
        }

        byte[] byteRtn = null;

        if (bytes != null) {
            byteRtn = StsFSCNativeClass.getDeCryptData(bytes, bytes.length, fileKey + fileKey);
        }

        return byteRtn;
    }

    /**
     * Unencrypted lookup, used for types that are stored without encryption, such as CSS, scripts
     * and fonts.
     */
    public byte[] getResourceData(String curFileName) {

        String fileName = getFileNameKey(curFileName);

        byte[] byteRtn = EPUBNativeClass.getFileContent(fileName);

        return byteRtn;
    }

    private String getFileNameKey(String curFileName) {

        String fileName = "";
        if (curFileName.contains(mNativeBaseUrl)) {
            int index = curFileName.indexOf(mNativeBaseUrl);
            index += mNativeBaseUrl.length();
            fileName = curFileName.substring(index);
        } else {
            fileName = StringUtil.getFileAllName(curFileName);
        }

        return fileName;
    }

    /**
     * Disk-based variant of getNativeData: it serves the bundled scripts and fonts, and otherwise
     * reads the extracted files on disk and decrypts them. It returns null for empty URLs, unknown
     * types, URLs outside mNetBaseUrl and files it cannot serve.
     */
    public synchronized WebResourceResponse getNativeData1(String zepto, String url, int isCache) {
        if (url.isEmpty()) {
            return null;
        }

        // Types are found by substring anywhere in the URL, including the query.
        boolean isBMP = url.contains(".bmp");
        boolean isGIF = url.contains(".gif");
        boolean isPNG = url.contains(".png");
        boolean isWEBP = url.contains(".webp");
        boolean isICO = url.contains(".ico");
        boolean isTIFF = url.contains(".tiff") || url.contains(".tif");
        boolean isJPG = url.contains(".jpg") || url.contains(".jpeg") || url.contains(".jpe") || url.contains(".jfif");
        boolean isSVG = url.contains(".svg");

        boolean isXML = url.contains(".xhtml") || url.contains(".xml");
        boolean isHTML = url.contains(".html") || url.contains(".htm");

        boolean isMp3 = url.contains(".mp3");
        boolean isMp4 = url.contains(".mp4");
        boolean isWEBM = url.contains(".webm");
        boolean isOGG = url.contains(".ogg");

        boolean isJavascript = url.contains(".js");
        boolean isCSS = url.contains(".css");

        boolean isFont = false;
        boolean isWOFF = url.contains(".woff") || url.contains(".woff2");
        boolean isTTF = url.contains(".ttf");
        boolean isTTC = url.contains(".ttc");

        // The first match in this chain wins. For example "a.xhtml" also contains ".htm" but gets
        // application/xhtml+xml because isXML is tested before isHTML; "text/plain" means unknown
        // type.
        String mimeType = "text/plain";
        if (isMp3) {
            mimeType = "audio/mpeg";
        } else if (isMp4) {
            mimeType = "video/mp4";
        } else if (isWEBM) {
            mimeType = "video/webm";
        } else if (isOGG) {
            mimeType = "video/ogg";
        } else if (isPNG) {
            mimeType = "image/webp";
        } else if (isJPG) {
            mimeType = "image/webp";
        } else if (isWEBP) {
            mimeType = "image/webp";
        } else if (isGIF) {
            mimeType = "image/gif";
        } else if (isBMP) {
            mimeType = "image/webp";
        } else if (isICO) {
            mimeType = "image/webp";
        } else if (isTIFF) {
            mimeType = "image/webp";
        } else if (isSVG) {
            mimeType = "image/svg+xml";
        } else if (isXML) {
            mimeType = "application/xhtml+xml";
        } else if (isHTML) {
            mimeType = "text/html";
        } else if (isCSS) {
            mimeType = "text/css";
        } else if (isJavascript) {
            mimeType = "application/x-javascript";
        } else if (isWOFF) {
            mimeType = "application/font-woff";
        } else if (isTTF) {
            mimeType = "application/font-ttf";
        } else if (isTTC) {
            mimeType = "application/font-ttc";
        }

        // Only woff, ttf and ttc count as fonts for the bundled-font check below.
        isFont = isWOFF || isTTF || isTTC;

        // The bundled scripts and the three fonts are served from app storage rather than from the
        // book, matched in either letter case.
        if ((isJavascript && (url.contains("zepto.js") ||
                url.contains("epubStyle.js") || url.contains("epubxNote.js"))) ||
                (isFont && (url.contains("simkai.woff2") || url.contains("ssjt.woff2") ||
                        url.contains("simyou.woff2") ||
                        url.contains("SIMKAI.woff2") || url.contains("SSJT.woff2") ||
                        url.contains("SIMYOU.woff2")
                ))) {

            FileInputStream fileInputStream = null;

            try {
                if (url.contains("zepto.js")) {
                    // Bundled scripts are stored under the zepto directory, named by the MD5 of
                    // the script name.
                    String zeptoUrl = zepto + DigestUtil.md5("zepto.js");
                    File curFile = new File(zeptoUrl);
                    // Opened without an existence check, so a missing zepto file throws
                    // FileNotFoundException, which is caught below and ends in the final return
                    // null.
                    fileInputStream = new FileInputStream(curFile);
                } else if (url.contains("epubStyle.js")) {
                    String epubJS = zepto + DigestUtil.md5("epubStyle.js");
                    File curFile = new File(epubJS);

                    if (curFile.exists()) {
                        fileInputStream = new FileInputStream(curFile);
                    }
                } else if (url.contains("epubxNote.js")) {
                    String epubJS = zepto + DigestUtil.md5("epubxNote.js");
                    File curFile = new File(epubJS);

                    if (curFile.exists()) {
                        fileInputStream = new FileInputStream(curFile);
                    }
                } else if (url.contains("simkai.woff2") || url.contains("SIMKAI.woff2")) {
                    File fontFile = FileTool.getEpubFontFileByUrl("SIMKAI.woff2");

                    if (fontFile.exists()) {
                        fileInputStream = new FileInputStream(fontFile);
                    }
                } else if (url.contains("ssjt.woff2") || url.contains("SSJT.woff2")) {
                    File fontFile = FileTool.getEpubFontFileByUrl("SSJT.woff2");

                    if (fontFile.exists()) {
                        fileInputStream = new FileInputStream(fontFile);
                    }
                } else if (url.contains("simyou.woff2") || url.contains("SIMYOU.woff2")) {
                    File fontFile = FileTool.getEpubFontFileByUrl("SIMYOU.woff2");

                    if (fontFile.exists()) {
                        fileInputStream = new FileInputStream(fontFile);
                    }
                }

                // For the other bundled files, a missing file leaves the stream null and the
                // response carries no data.
                return new WebResourceResponse(mimeType, "UTF-8", fileInputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Unknown types are not intercepted.
            if (!mimeType.equals("text/plain")) {

                // 书籍相对路径
                String curFilePath = getNativeBaseUrl();

                // 网络URL前缀
                if (url.contains(mNetBaseUrl)) {

                    int lastNetUrlIndex = url.indexOf(mNetBaseUrl);
                    lastNetUrlIndex += mNetBaseUrl.length();

                    curFilePath += url.substring(lastNetUrlIndex);
                    curFilePath = URLDecoder.decode(curFilePath);

                    if (curFilePath.contains("file://")) {
                        int fileUrlIndex = curFilePath.indexOf("file://");
                        fileUrlIndex += 7;
                        curFilePath = curFilePath.substring(fileUrlIndex);
                    }

                    url = curFilePath;

                    // 按照?作为分隔符 如果包含资源编码就去掉
                    int coderIndex = url.lastIndexOf("?");

                    if (coderIndex != -1) {
                        url = url.substring(0, coderIndex);
                    }

                    int flag = 0;

                    // flag 1 marks markup, which is decrypted with the book key; the image and
                    // audio flags below choose the per-file key.
                    if (isXML || isHTML || isSVG) {
                        flag = 1;
                    }

                    int isImageFlag = 0;
                    if (isPNG || isJPG || isBMP || isICO || isTIFF) {
                        isImageFlag = 1;
                    }

                    boolean isGIFOrWebp = false;
                    if (isGIF || isWEBP) {
                        isGIFOrWebp = true;
                    }

                    boolean isAudioFlag = false;
                    if (isMp3 || isMp4 || isWEBM || isOGG) {
                        isAudioFlag = true;
                    }

                    if (flag == 1 || isImageFlag == 1 || isGIFOrWebp || isAudioFlag) {

                        File file = null;
                        if (isImageFlag == 1){
                            // Raster formats other than gif and webp may be stored as a .webp
                            // sibling on disk, which is tried first.
                            String curUrlFile = url.substring(0, url.lastIndexOf(".")) + ".webp";
                            file = new File(curUrlFile);
                        }

                        if (file == null || !file.exists()){
                            file = new File(url);
                        }

                        if (file.exists()) {
                            InputStream inputStream = null;
                            try {
                                inputStream = new FileInputStream(file);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }

                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            byte[] bytes = new byte[4096];
                            int length = 0;

                            try {
                                while ((length = inputStream.read(bytes)) > 0) {
                                    out.write(bytes, 0, length);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            byte[] decryptData = null;
                            InputStream inputStreamData = null;

                            // mp4, webm and ogg files are read but match neither branch, so they
                            // end at the final return null.
                            if (flag == 1) {
                                decryptData = getContentDeCryptData(out.toByteArray());
                                if (decryptData != null) {
                                    inputStreamData = new ByteArrayInputStream(decryptData);
                                    return new WebResourceResponse(mimeType, "UTF-8", inputStreamData);
                                }
                            } else if (isImageFlag == 1 || isGIFOrWebp || isMp3) {

                                decryptData = getDeCryptData(out.toByteArray(), url);

                                if (decryptData != null) {
                                    inputStreamData = new ByteArrayInputStream(decryptData);
                                    return new WebResourceResponse(mimeType, "UTF-8", inputStreamData);
                                }
                            }
                        }
                    } else {
                        // Other types, such as CSS, scripts and fonts, are streamed from disk
                        // unchanged.
                        File file = new File(url);
                        if (file.exists()) {
                            InputStream inputStream = null;
                            try {
                                inputStream = new FileInputStream(file);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }

                            if (inputStream != null) {
                                return new WebResourceResponse(mimeType, "UTF-8", inputStream);
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    public synchronized WebResourceResponse getNativeData(String zepto, String url, int isCache) {
        if (url.isEmpty()) {
            return null;
        }

        boolean isBMP = url.contains(".bmp");
        boolean isGIF = url.contains(".gif");
        boolean isPNG = url.contains(".png");
        boolean isWEBP = url.contains(".webp");
        boolean isICO = url.contains(".ico");
        boolean isTIFF = url.contains(".tiff") || url.contains(".tif");
        boolean isJPG = url.contains(".jpg") || url.contains(".jpeg") || url.contains(".jpe") || url.contains(".jfif");
        boolean isSVG = url.contains(".svg");

        boolean isXML = url.contains(".xhtml") || url.contains(".xml");
        boolean isHTML = url.contains(".html") || url.contains(".htm");

        boolean isMp3 = url.contains(".mp3");
        boolean isMp4 = url.contains(".mp4");
        boolean isWEBM = url.contains(".webm");
        boolean isOGG = url.contains(".ogg");

        boolean isJavascript = url.contains(".js");
        boolean isCSS = url.contains(".css");

        boolean isFont = false;
        boolean isWOFF = url.contains(".woff") || url.contains(".woff2");
        boolean isTTF = url.contains(".ttf");
        boolean isTTC = url.contains(".ttc");

        String mimeType = "text/plain";

        if (isMp3) {
            mimeType = "audio/mpeg";
        } else if (isMp4) {
            mimeType = "video/mp4";
        } else if (isWEBM) {
            mimeType = "video/webm";
        } else if (isOGG) {
            mimeType = "video/ogg";
        } else if (isPNG) {
            mimeType = "image/webp";
        } else if (isJPG) {
            mimeType = "image/webp";
        } else if (isWEBP) {
            mimeType = "image/webp";
        } else if (isGIF) {
            mimeType = "image/gif";
        } else if (isBMP) {
            mimeType = "image/webp";
        } else if (isICO) {
            mimeType = "image/webp";
        } else if (isTIFF) {
            mimeType = "image/webp";
        } else if (isSVG) {
            mimeType = "image/svg+xml";
        } else if (isXML) {
            mimeType = "application/xhtml+xml";
        } else if (isHTML) {
            mimeType = "text/html";
        } else if (isCSS) {
            mimeType = "text/css";
        } else if (isJavascript) {
            mimeType = "application/x-javascript";
        } else if (isWOFF) {
            mimeType = "application/font-woff";
        } else if (isTTF) {
            mimeType = "application/font-ttf";
        } else if (isTTC) {
            mimeType = "application/font-ttc";
        }

        isFont = isWOFF || isTTF || isTTC;

        if ((isJavascript && (url.contains("zepto.js") ||
                url.contains("epubStyle.js") || url.contains("epubxNote.js"))) ||
                (isFont && (url.contains("simkai.woff2") || url.contains("ssjt.woff2") ||
                        url.contains("simyou.woff2") ||
                        url.contains("SIMKAI.woff2") || url.contains("SSJT.woff2") ||
                        url.contains("SIMYOU.woff2")
                ))) {

            FileInputStream fileInputStream = null;

            try {
                if (url.contains("zepto.js")) {
                    String zeptoUrl = zepto + DigestUtil.md5("zepto.js");
                    File curFile = new File(zeptoUrl);
                    fileInputStream = new FileInputStream(curFile);
                } else if (url.contains("epubStyle.js")) {
                    String epubJS = zepto + DigestUtil.md5("epubStyle.js");
                    File curFile = new File(epubJS);

                    if (curFile.exists()) {
                        fileInputStream = new FileInputStream(curFile);
                    }
                } else if (url.contains("epubxNote.js")) {
                    String epubJS = zepto + DigestUtil.md5("epubxNote.js");
                    File curFile = new File(epubJS);

                    if (curFile.exists()) {
                        fileInputStream = new FileInputStream(curFile);
                    }
                } else if (url.contains("simkai.woff2") || url.contains("SIMKAI.woff2")) {
                    File fontFile = FileTool.getEpubFontFileByUrl("SIMKAI.woff2");

                    if (fontFile.exists()) {
                        fileInputStream = new FileInputStream(fontFile);

                        // With isCache 1 the font name is passed to recordFontLoaded.
                        if (isCache == 1) {
                            recordFontLoaded("SIMKAI.woff2");
                        }
                    }
                } else if (url.contains("ssjt.woff2") || url.contains("SSJT.woff2")) {
                    File fontFile = FileTool.getEpubFontFileByUrl("SSJT.woff2");

                    if (fontFile.exists()) {
                        fileInputStream = new FileInputStream(fontFile);

                        if (isCache == 1) {
                            recordFontLoaded("SSJT.woff2");
                        }
                    }
                } else if (url.contains("simyou.woff2") || url.contains("SIMYOU.woff2")) {
                    File fontFile = FileTool.getEpubFontFileByUrl("SIMYOU.woff2");

                    if (fontFile.exists()) {
                        fileInputStream = new FileInputStream(fontFile);

                        if (isCache == 1) {
                            recordFontLoaded("SIMYOU.woff2");
                        }
                    }
                }

                // As in getNativeData1, a missing zepto.js ends in the caught exception and null,
                // while the other bundled files give a response with a null stream.
                return new WebResourceResponse(mimeType, "UTF-8", fileInputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (!mimeType.equals("text/plain")) {

                // 书籍相对路径
                String curFilePath = getNativeBaseUrl();

                // 网络URL前缀
                if (url.contains(mNetBaseUrl)) {

                    // 解压后的本地路径
                    curFilePath = URLDecoder.decode(curFilePath + url.substring(url.indexOf(mNetBaseUrl) + mNetBaseUrl.length()));

                    url = curFilePath;
                    int coderIndex = url.lastIndexOf("?");
                    if (coderIndex != -1) {
                        url = url.substring(0, coderIndex);
                    }

                    int flag = 0;

                    if (isXML || isHTML || isSVG) {
                        flag = 1;
                    }

                    boolean isImageFlag = false;
                    if (isPNG || isJPG || isBMP || isICO || isTIFF) {
                        isImageFlag = true;
                    }

                    boolean isGIFOrWebp = false;
                    if (isGIF || isWEBP) {
                        isGIFOrWebp = true;
                    }

                    boolean isAudioFlag = false;
                    if (isMp3 || isMp4 || isWEBM || isOGG) {
                        isAudioFlag = true;
                    }

                    // Types outside markup, images and audio are stored in the archive
                    // unencrypted.
                    if (flag == 0 && !isImageFlag && !isGIFOrWebp && !isAudioFlag) { // 其他请求

                        byte[] byteRtn = null;

                        byteRtn = getResourceData(url);
                        if (byteRtn != null) {
                            InputStream inputStream = new ByteArrayInputStream(byteRtn);
                            return new WebResourceResponse(mimeType, "UTF-8", inputStream);
                        }

                    } else if (flag == 1) { // html or xhtml or svg

                        byte[] byteRtn = null;

                        byteRtn = getContentDeCryptData(url);
                        if (byteRtn != null) {
                            InputStream inputStream = new ByteArrayInputStream(byteRtn);
                            return new WebResourceResponse(mimeType, "UTF-8", inputStream);
                        }
                    } else if (isImageFlag || isGIFOrWebp || isMp3) { // image or gif or webp or mp3

                        byte[] byteRtn = null;

                        // isImageFlag turns on the .webp substitution; gif, webp and mp3 are
                        // looked up under their own name.
                        byteRtn = getDeCryptData(url, isImageFlag);

                        if (byteRtn != null) {
                            InputStream inputStream = new ByteArrayInputStream(byteRtn);
                            return new WebResourceResponse(mimeType, "UTF-8", inputStream);
                        }
                    }
                } // 外链请求
            }
        }

        return null;
    }

    /**
     * Decodes a book image into a Bitmap through the same URL rewrite and per-file decryption as
     * getNativeData; gif is decoded too, as a single bitmap.
     */
    public synchronized Bitmap getNativeImageData(String url) {
        if (url.isEmpty()) {
            return null;
        }

        boolean isBMP = url.contains(".bmp");
        boolean isGIF = url.contains(".gif");
        boolean isPNG = url.contains(".png");
        boolean isWEBP = url.contains(".webp");
        boolean isICO = url.contains(".ico");
        boolean isTIFF = url.contains(".tiff") || url.contains(".tif");
        boolean isJPG = url.contains(".jpg") || url.contains(".jpeg") || url.contains(".jpe") || url.contains(".jfif");

        String mimeType = "text/plain";

        if (isPNG) {
            mimeType = "image/webp";
        } else if (isJPG) {
            mimeType = "image/webp";
        } else if (isWEBP) {
            mimeType = "image/webp";
        } else if (isGIF) {
            mimeType = "image/gif";
        } else if (isBMP) {
            mimeType = "image/webp";
        } else if (isICO) {
            mimeType = "image/webp";
        } else if (isTIFF) {
            mimeType = "image/webp";
        }

        if (!mimeType.equals("text/plain")) {

            // 书籍相对路径
            String curFilePath = getNativeBaseUrl();

            // 网络URL前缀
            if (url.contains(mNetBaseUrl)) {

                // 解压后的本地路径
                curFilePath = URLDecoder.decode(curFilePath + url.substring(url.indexOf(mNetBaseUrl) + mNetBaseUrl.length()));

                url = curFilePath;

                // 去掉?之后的参数
                int coderIndex = url.lastIndexOf("?");
                if (coderIndex != -1) {
                    url = url.substring(0, coderIndex);
                }

                boolean isImageFlag = false;
                if (isPNG || isJPG || isBMP || isICO || isTIFF) {
                    isImageFlag = true;
                }

                boolean isGIFOrWebp = false;
                if (isGIF || isWEBP) {
                    isGIFOrWebp = true;
                }

                if (isImageFlag || isGIFOrWebp) {
                    byte[] byteRtn = null;

                    byteRtn = getDeCryptData(url, isImageFlag);

                    if (byteRtn != null) {
                        // Drawable.createFromStream returns null for undecodable data, and the
                        // cast assumes a BitmapDrawable.
                        Bitmap bitmap = ((BitmapDrawable) Drawable.createFromStream(new ByteArrayInputStream(byteRtn), "src")).getBitmap();

                        // Images over 10,000,000 decrypted bytes are cut to a tenth of the size
                        // recorded in the image JSON; e.g. a 4000x3000 entry gives a 400x300
                        // bitmap. This needs mImgJsonData, which is loaded by the first chapter
                        // request.
                        if (byteRtn.length > 10000000) {
                            String fileName = StringUtil.getFileAllName(url);
                            ImageData curImageData = PreTreamentFile.getImgData(mImgJsonData, fileName);
                            bitmap = Bitmap.createScaledBitmap(bitmap, curImageData.mImgWidth / 10, curImageData.mImgHeight / 10, false);
                        }

                        return bitmap;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Copies bytes in 1024-byte chunks into a fixed app directory on external storage; outputFile
     * is a name relative to that directory.
     */
    public static void writeBytesToFile(byte[] bytes,String outputFile) throws IOException{
        OutputStream out = new FileOutputStream("/storage/emulated/0/Android/data/com.bravano.vvportal/files/book/"+outputFile);
        InputStream in = new ByteArrayInputStream(bytes);
        byte[] buff=new byte[1024];
        int len=0;
        while((len=in.read(buff))!=-1){
            out.write(buff, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * Passed to preTreatment as readingMode.
     */
    public int getReadingMode() {
        // 阅读方向
        return EPUBNativeClass.getReadDirection();
    }

    /**
     * True for fixed-layout books; passed to preTreatment as isFixedLayout.
     */
    public boolean isRenditionLayout() {
        // 是否是固定排版
        return EPUBNativeClass.isRenditionLayout();
    }

    public int getChapterSum() {
        return EPUBNativeClass.getEpubSectionSum();
    }

    public String getEpubSectionPath() {
        // The native section path is relative, so the extraction directory is prepended.
        return mEpubSavePath + EPUBNativeClass.getEpubSectionPath();
    }

    public String getEpubSavePath() {
        return mEpubSavePath;
    }

    public String getEpubServerUrl() {
        return mNetBaseUrl;
    }

    public String getNativeBaseUrl() {
        return mNativeBaseUrl;
    }

    /**
     * Native per-chapter directory, appended to mNativeBaseUrl when chapters are preprocessed.
     */
    public String getBaseFileDir(int chapnum) {
        return EPUBNativeClass.getBaseFileDir(chapnum);
    }

    /**
     * Replaces the value verbatim; unlike openEpubFile, no "/" is appended, and the URL rewrites
     * above depend on the exact prefix.
     */
    public void setNetBaseUrl(String netBaseUrl) {
        mNetBaseUrl = netBaseUrl;
    }

    /**
     * chapterpos is 1-based: chapterpos 1 sets native section 0. This moves the reader's current
     * section as a side effect.
     */
    public String getChapterPath(int chapterpos) {
        EPUBNativeClass.setEpubSectionNum(chapterpos - 1);
        return EPUBNativeClass.getEpubSectionPath();
    }

    /**
     * A new Book is built on each call and asked for its section paths.
     */
    public ArrayList<String> getAllSectionPaths() {
        Book book = new Book();
        ArrayList<String> curPaginations = book.getSectionPaths();

        return curPaginations;
    }

    public boolean bookHasIframe() {
        return PreTreamentFile.bookHasIframe();
    }

    public String getHtmlHead(int type) {
        String curCatalog = PreTreamentFile.getHtmlHead(type);

        return curCatalog;
    }

    /**
     * After this, addJsPath inserts only the viewport meta, since both script strings are emptied.
     * mFileKey, mNativeBaseUrl and the screen size keep their values, and static data in
     * PreTreamentFile is reset too.
     */
    private void clearInfo() {
        mEpubSavePath = "";
        mNetBaseUrl = "";

        mJqueryPath = "";
        mEpubJsPath = "";

        if (mTocData != null && !mTocData.isEmpty()) {
            mTocData.clear();
        }

        if (mImgJsonData != null) {
            mImgJsonData = null;
        }

        mImgJsonPath = "";

        if (mFontLoaded != null && !mFontLoaded.isEmpty()) {
            mFontLoaded.clear();
        }

        PreTreamentFile.clearStaticData();
    }

    /**
     * Java-side state is cleared before the native document is freed; content calls after this
     * need a new openEpubFile.
     */
    public void freeEpubParseLib() {
        //清除数据
        clearInfo();
        //释放C指针
        EPUBNativeClass.freeEpub();
    }

    /**
     * Example: "a/b/c.txt" gives "c"; for "a.b/c" the last dot is before the last slash, so end is
     * dropped and "c" is returned; "abc" gives "".
     */
    private static String getFileName(String pathandname) {

        int start = pathandname.lastIndexOf("/");
        int end = pathandname.lastIndexOf(".");

        if (start > end) {
            end = -1;
        }

        if (start != -1 && end != -1) {
            return pathandname.substring(start + 1, end);
        }
        else if (start == -1 && end != -1) {
            return pathandname.substring(0, end);
        }
        else if (start != -1 && end == -1) {
            return pathandname.substring(start + 1, pathandname.length());
        }

        return "";
    }

    /**
     * Removes only the first exact XHTML 1.1 or HTML5 doctype string, with the XHTML one tried
     * first; other spellings or casing leave the content unchanged.
     */
    public static String delDocType(String curContent) {
        String curStr = "";

        int docTypeIndex;
        int curOffset;

        String xhtml11DocType = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">";
        String html5DocType = "<!DOCTYPE html>";

        docTypeIndex = curContent.indexOf(xhtml11DocType);
        if(docTypeIndex == -1) {
            docTypeIndex = curContent.indexOf(html5DocType);
            if(docTypeIndex == -1) {
                return curContent;
            }

            // The offsets equal the lengths of the matched literals: 15 for the HTML5 doctype and
            // 97 for the XHTML 1.1 one.
            curOffset = 15;
        }
        else {
            curOffset = 97;
        }

        int streamLength = curContent.length();
        String prefixStream = curContent.substring(0, docTypeIndex);
        String nextfixStream = curContent.substring(docTypeIndex + curOffset, streamLength);

        curStr = prefixStream + nextfixStream;

        return curStr;
    }

    /**
     * Matches only a literal "<head>"; a head tag with attributes or spaces leaves the text
     * unchanged.
     */
    private String addJsPath(String oldStr) {
        int headFlagIndex = oldStr.indexOf("<head>");

        if (headFlagIndex == -1) {
            return oldStr;
        }

        String newStr;
        int oldStrLength = oldStr.length();
        int orignalIndex = headFlagIndex + "<head>".length();

        String oldprefixStr = oldStr.substring(0, orignalIndex);
        String oldNextIndexStr = oldStr.substring(orignalIndex, oldStrLength);

        newStr = oldprefixStr + mMeta + mEpubJsPath + oldNextIndexStr;

        return newStr;
    }

    /**
     * Example: "OEBPS/Text/c1.xhtml" gives "OEBPS/Text". A non-empty path must contain "/", since
     * lastIndexOf returning -1 makes substring throw.
     */
    public String getFileCatalog(String curSectionPath) {
        String filePathCatalog = "";

        if (!curSectionPath.isEmpty()) {
            int curFileIndex = curSectionPath.lastIndexOf('/');
            filePathCatalog = curSectionPath.substring(0, curFileIndex);
        }

        return filePathCatalog;
    }

    /**
     * Extracts into mEpubSavePath, so openEpubFile must run first; entry names are appended to
     * that directory as they are.
     */
    private void unZipFile(String zipPath, boolean cmpEncrypt) {
        // 创建保存目录
        File curPath = new File(mEpubSavePath);

        if (!curPath.exists()) {
            curPath.mkdirs();
        }

        int BUFFER = 4096;
        String strEntry; //保存每个zip的条目名称

        try {
            FileOutputStream fos = null;
            ZipEntry entry;

            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));

            while ((entry = zis.getNextEntry()) != null) {
                byte data[] = new byte[BUFFER];
                strEntry = entry.getName();

                File curFile = new File(mEpubSavePath + strEntry);
                // Files already on disk are skipped and never overwritten, so extraction can be
                // repeated and only missing files are written.
                if (!curFile.exists()) {
                    if (!entry.isDirectory()) {
                        // Parent directories are created on demand because file entries can come
                        // before their directory entries.
                        File dirFile = curFile.getParentFile();

                        if (!dirFile.exists()) {
                            dirFile.mkdirs();
                        }

                        fos = new FileOutputStream(curFile);

                        int count;
                        while ((count = zis.read(data)) > 0) {
                            fos.write(data, 0, count);
                        }

                        fos.flush();
                        fos.close();
                    } else {
                        curFile.mkdirs();
                    }

                    zis.closeEntry();
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return;
        }
    }

    /**
     * A null set reports false and an empty name reports true; otherwise the answer is whether the
     * set holds fontName.
     */
    public boolean isLoadedFont(String fontName) {
        boolean isLoadedFont = true;

        if (mFontLoaded == null) {
            isLoadedFont = false;
        }
        else if (TextUtils.isEmpty(fontName)) {
            isLoadedFont = true;
        }
        else {
            isLoadedFont = false;

            for (int i = 0; i < mFontLoaded.size(); i++) {
                if (mFontLoaded.contains(fontName)) {
                    isLoadedFont = true;
                    break;
                }
            }
        }

        return isLoadedFont;
    }

    private void recordFontLoaded(String fontName) {
    }
}
