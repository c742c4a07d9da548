/*
 * Carries the whole reading state of one EPUB session, and the pager adapter holds it by
 * reference. It covers page geometry and margins, reading position, brightness, fonts and colors,
 * file and server locations, menu, bookmark and note data, search progress and UI flags. The
 * constructor gives most fields a start value. fontSize, pageBrightnessMode, epubBookmarks and the
 * webView margins keep Java defaults, so fontSize starts at 0 and epubBookmarks at null.
 */
package com.bravano.vvportal.epubx.activity.variables;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.epubx.activity.entity.EPubXChapterNote;
import com.bravano.vvportal.epubx.activity.entity.EpubBookmarkData;
import com.bravano.vvportal.epubx.activity.entity.EpubMenu;
import com.bravano.vvportal.epubx.toolbar.FontBean;
import com.bravano.vvportal.viewer.ViewerBaseState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ViewerEPubState extends ViewerBaseState implements Serializable {
    //总章节数
    public int totalSection;
    //是否显示书签
    public boolean isShowBookMark;
    //试读章节数
    public int shiduSectionNum;
    //设置菜单是否显示
    public boolean settingBarVisible;
    //页面亮度值
    public int pageBrightness;
    //页面亮度值实际使用模式
    public int pageBrightnessMode;

    //是否是单页
    public boolean isOddLeft;
    //阅读中横屏
    public boolean isLand;
    //阅读中逆向横屏
    public boolean isSpecialLand;

    //EPUB阅读页面宽度
    public int epubPageWidth;
    //EPUB阅读页面高度
    public int epubPageHeight;
    //EPUB阅读页面上下边距
    public int pageBorderTopBottom;
    //EPUB阅读页面左右边距
    public int pageBorderLeftRight;

    public ArrayList<FontBean> fontData;
    public String fontDataDomain;
    public String fontFamily;
    public int fontSize;

    public String epubJSPath;
    public String epubFilePath;
    public String epubJsonPath;
    public String epubIdentifier;
    public String epubServerUrl;
    public ArrayList<EpubBookmarkData> epubBookmarks;

    public int turnPageKind;

    public String searchKeyWord;
    public String searchPageNum;

    public boolean isNightMode;
    public float fontLineHeight;
    public int readSection;
    public float readProgressInSection;
    public int epubPageX;
    public int epubPageY;
    public String pageColor;
    public String fontColor;
    public int webViewMarginH;
    public int webViewMarginT;
    public int webViewMarginB;

    public ArrayList<EpubMenu> epubMenuArray;
    public int searchCurChapterNum;

    //epub阅读笔记数据
    public List<EPubXChapterNote> epubNoteArray;

    //epub阅读页面的阅读笔记是否需要更新
    public boolean isNeedUpdateNote;

    //是否已经处于action模式
    public boolean isActionModeShow;

    public ViewerEPubState() {
        bookId = -1;
        // When the application has no member, userId becomes -1. The value is read once here and
        // does not follow later member changes.
        userId = VVPApplication.instance.member != null ? VVPApplication.instance.member.id : -1;
        isOffLineRead = false;
        shidu = true;
        shiduSectionNum = 0;
        isShowMenu = false;
        haveCover = false;
        isOddLeft = false;
        isLand = false;
        isSpecialLand = false;

        toolBarVisible = false;
        settingBarVisible = false;
        searchBarVisible = false;

        epubPageX = 0;
        epubPageY = 0;
        epubPageWidth = 0;
        epubPageHeight = 0;
        pageBorderTopBottom = 0;
        pageBorderLeftRight = 0;

        disablePager = false;

        readSection = 0;
        totalSection = 0;
        readProgressInSection = 0;

        pageBrightness = 40;
        fontLineHeight = 0f;
        fontFamily = "";
        // Colors are stored as hex strings in #rrggbb form.
        pageColor = "#f6f5f1";
        fontColor = "#333333";

        epubJSPath = "";
        epubFilePath = "";
        epubJsonPath = "";
        epubIdentifier = "";
        epubServerUrl = "";

        epubMenuArray = new ArrayList<>();

        deviceDensity = 0f;
        bookAuthTs = 0L;

        searchKeyWord = "";
        turnPageKind = 1;

        isNightMode = false;
        searchPageNum = "";
        searchCurChapterNum = 1;

        fontData = new ArrayList<>();
        fontDataDomain = "";

        isShowBookMark = false;

        // Starts empty rather than null, so code can iterate over the notes before any are loaded.
        epubNoteArray = new ArrayList<>();

        isNeedUpdateNote = false;

        isActionModeShow = false;
    }

    /**
     * Sets isOddLeft to the inverse of haveCover: with a cover it becomes false, without one true.
     * haveCover is false after construction, so call this only after it is set from the book.
     */
    public void initOddLeft() {
        isOddLeft = !haveCover;
    }

    /**
     * Flips the flag on each call, so two calls restore the starting value, whatever haveCover is.
     */
    public void switchOddLeft() {
        isOddLeft = !isOddLeft;
    }
}
