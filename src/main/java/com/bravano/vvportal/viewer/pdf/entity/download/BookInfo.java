/*
 * Carries a book's whole-book download settings in public mutable fields. These cover ids and page
 * counts, size and dimensions, background music settings, display and orientation options, URLs
 * for big-file and small-file content, an auth timestamp, and PDF download settings. The one
 * constructor takes every field positionally and copies each argument into its field. There are no
 * setters or checks, so callers change the fields directly. toString renders most fields as one
 * string.
 */
package com.bravano.vvportal.viewer.pdf.entity.download;

/**
 * 书之整本下载信息
 */
public class BookInfo {

    /**
     * 书籍ID
     */
    public int bookId;

    /**
     * 书籍页数
     */
    public int bookPage;

    /**
     * 书籍免费页数
     */
    public int bookFreePage;

    /**
     * 书籍大小
     */
    public long bookSize;

    /**
     * 书籍宽度
     */
    public int bookWidth;

    /**
     * 书籍高度
     */
    public int bookHeight;

    /**
     * 书籍BGM
     */
    public int bookBGM;

    /**
     * 书籍BGM起止时间节点
     */
    public String bookBgmStart;
    /**
     * Start and end are kept as raw strings, and nothing in this class parses or checks them.
     */
    public String bookBgmEnd;

    /**
     * 书籍BGM循环次数 页码BGM循环次数
     */
    public int bookBgmLoop;
    /**
     * Both loop counts are plain ints with no range check, so zero or negative values are stored
     * unchanged.
     */
    public int pageBgmLoop;

    /**
     * 书籍展示方式 书籍显示方式 书籍菜单隐藏
     */
    public int bookDisplay;
    /**
     * Display and menu settings are ints rather than booleans, and this class gives no meaning to
     * any particular value.
     */
    public int bookMenuVisible;

    /**
     * 大文件zip压缩文件URL
     */
    public String bookBigZipUrl;
    /**
     * 大文件pdf压缩文件URL
     */
    public String bookBigPdfUrl;
    /**
     * 大文件第一张pdf压缩图片文件URL
     */
    public String bookFirstPdfUrl;
    /**
     * 大文件pdf页码所在位置索引url
     */
    public String bookBigPdfMapUrl;

    /**
     * 大文件鉴权zip压缩文件URL
     */
    public String bookBigAuthUrl;

    /**
     * 大文件鉴权zip文件map URL
     */
    public String bookBigAuthMapUrl;

    /**
     * 书籍强制横竖屏
     */
    public int bookOrientation;

    /**
     * 书籍样式
     */
    public int bookTypeSetting;


    public int bookPageShowType; //VV书籍页面缩放类型
    public int pptPageShowType; //PPT页面缩放类型

    public int bgmPlayStatus;

    /**
     * 小文件url
     */
    public String bookFileUrl;

    /**
     * 字体UrL
     */
    public String bookFontUrl;

    /**
     * 书籍类型
     */
    public int bookType;

    /**
     * 鉴权时间戳
     */
    public long bookAuthTs;

    /**
     * 书籍更新时间 或者  活动下载时间
     */
    public long bookUpdateTime;

    /**
     * 书籍普通问答题文本展示格式
     */
    public int questionTextSize;

    /**
     * pdf下载路径
     */
    public int pdfDownloadActive;
    /**
     * Stored exactly as given. pdfDownloadActive and this URL are the only two fields that
     * toString leaves out.
     */
    public String pdfDownloadUrl;


    /**
     * Parameter order differs from field declaration order. bookFontUrl comes before bookFileUrl
     * (both String), then bookType and bookUpdateTime, all ahead of the big-file URLs, and
     * bookAuthTs sits near the end. Neighbouring arguments of the same type can therefore be
     * swapped without a compile error. All 32 arguments are assigned to their fields.
     */
    public BookInfo(int bookId, int bookPage, int bookFreePage, long bookSize, int bookWidth, int bookHeight, int bookBGM, String bookBgmStart, String bookBgmEnd, int bookBgmLoop, int pageBgmLoop, int bookDisplay, int bookMenuVisible, String bookFontUrl, String bookFileUrl, int bookType, long bookUpdateTime, String bookBigZipUrl, String bookBigPdfUrl, String bookFirstPdfUrl, String bookBigPdfMapUrl, String bookBigAuthUrl, String bookBigAuthMapUrl, int bookOrientation, int bookTypeSetting, int bookPageShowType, int pptPageShowType, int bgmPlayStatus, long bookAuthTs, int questionTextSize, int pdfDownloadActive, String pdfDownloadUrl) {
        // The two PDF download fields are assigned first. Each assignment is independent, so the
        // order has no effect.
        this.pdfDownloadActive = pdfDownloadActive;
        this.pdfDownloadUrl = pdfDownloadUrl;
        this.bookId = bookId;
        this.bookPage = bookPage;
        this.bookFreePage = bookFreePage;
        this.bookSize = bookSize;
        this.bookWidth = bookWidth;
        this.bookHeight = bookHeight;
        this.bookBGM = bookBGM;
        // String arguments, including the URLs below, are stored by reference as passed, null
        // included.
        this.bookBgmStart = bookBgmStart;
        this.bookBgmEnd = bookBgmEnd;
        this.bookBgmLoop = bookBgmLoop;
        this.pageBgmLoop = pageBgmLoop;
        this.bookDisplay = bookDisplay;
        this.bookMenuVisible = bookMenuVisible;
        this.bookFontUrl = bookFontUrl;
        this.bookFileUrl = bookFileUrl;
        this.bookType = bookType;
        this.bookUpdateTime = bookUpdateTime;
        this.bookBigZipUrl = bookBigZipUrl;
        this.bookBigPdfUrl = bookBigPdfUrl;
        this.bookFirstPdfUrl = bookFirstPdfUrl;
        this.bookBigPdfMapUrl = bookBigPdfMapUrl;
        this.bookBigAuthUrl = bookBigAuthUrl;
        this.bookBigAuthMapUrl = bookBigAuthMapUrl;
        this.bookOrientation = bookOrientation;
        this.bookTypeSetting = bookTypeSetting;
        this.bookPageShowType = bookPageShowType;
        this.pptPageShowType = pptPageShowType;
        this.bgmPlayStatus = bgmPlayStatus;
        this.bookAuthTs = bookAuthTs;
        this.questionTextSize = questionTextSize;
    }

    /**
     * Starts with bookFirstPdfUrl, then roughly follows declaration order. String fields are
     * wrapped in single quotes, so a null string shows as 'null'.
     */
    @Override
    public String toString() {
        return "BookInfo{" +
                "bookFirstPdfUrl='" + bookFirstPdfUrl + '\'' +
                ", bookId=" + bookId +
                ", bookPage=" + bookPage +
                ", bookFreePage=" + bookFreePage +
                ", bookSize=" + bookSize +
                ", bookWidth=" + bookWidth +
                ", bookHeight=" + bookHeight +
                ", bookBGM=" + bookBGM +
                ", bookBgmStart='" + bookBgmStart + '\'' +
                ", bookBgmEnd='" + bookBgmEnd + '\'' +
                ", bookBgmLoop=" + bookBgmLoop +
                ", pageBgmLoop=" + pageBgmLoop +
                ", bookDisplay=" + bookDisplay +
                ", bookMenuVisible=" + bookMenuVisible +
                ", bookBigZipUrl='" + bookBigZipUrl + '\'' +
                ", bookBigPdfUrl='" + bookBigPdfUrl + '\'' +
                ", bookBigPdfMapUrl='" + bookBigPdfMapUrl + '\'' +
                ", bookBigAuthUrl='" + bookBigAuthUrl + '\'' +
                ", bookBigAuthMapUrl='" + bookBigAuthMapUrl + '\'' +
                ", bookOrientation=" + bookOrientation +
                ", bookTypeSetting=" + bookTypeSetting +
                ", bookPageShowType=" + bookPageShowType +
                ", pptPageShowType=" + pptPageShowType +
                ", bgmPlayStatus=" + bgmPlayStatus +
                ", bookAuthTs=" + bookAuthTs +
                ", bookFileUrl='" + bookFileUrl + '\'' +
                ", bookFontUrl='" + bookFontUrl + '\'' +
                ", bookType=" + bookType +
                ", bookUpdateTime=" + bookUpdateTime +
                ", questionTextSize=" + questionTextSize +
                '}';
    }
}
