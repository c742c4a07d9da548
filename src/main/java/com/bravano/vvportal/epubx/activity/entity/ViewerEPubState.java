/*
 * Holds the mutable reading state for one EPUB session: page geometry, reading position, display
 * settings, file and server locations, menu, bookmark and font data, and search progress. The
 * constructor gives most fields a starting value. pageBrightnessMode, epubBookmarks and the
 * webView margins keep Java defaults. The two methods derive or flip the odd-left page flag.
 * Because the class is Serializable, an instance can be written out whole, so each non-null field
 * it holds must be serializable too.
 */
package com.bravano.vvportal.epubx.activity.entity;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.epubx.toolbar.FontBean;
import com.bravano.vvportal.viewer.ViewerBaseState;

import java.io.Serializable;
import java.util.ArrayList;

public class ViewerEPubState extends ViewerBaseState implements Serializable {
    public long serialNo = 0L;
    public int totalSection;
    public boolean isShowBookMark;
    public int shiduSectionNum;
    public boolean settingBarVisible;
    public boolean dayMode;
    public int pageBorderTopBottom;
    public int pageBorderLeftRight;
    public boolean isOddLeft;
    public boolean isLand;
    public boolean isSpecialLand;

    public int epubPageX;
    public int epubPageY;
    public int epubPageWidth;
    public int epubPageHeight;
    public int readSection;
    public float readProgressInSection;
    public int pageBrightness;
    public int pageBrightnessMode;
    public int fontSize;
    public float fontLineHeight;
    public String fontFamily;
    public String pageColor;
    public String fontColor;

    public String epubJSPath;
    public String epubFilePath;
    public String epubJsonPath;
    public String epubIdentifier;
    public String epubServerUrl;
    public ArrayList<EpubMenu> epubMenuArray;
    /**
     * The constructor leaves this null, unlike the other lists, so it must be assigned before it
     * is read.
     */
    public ArrayList<EpubBookmarkData> epubBookmarks;

    public String searchKeyWord;
    public int turnPageKind;
    public String searchPageNum;
    public int searchCurChapterNum;

    public ArrayList<FontBean> fontData;
    public String fontDataDomain;

    public int webViewMarginH;
    public int webViewMarginT;
    public int webViewMarginB;

    public ViewerEPubState() {
        bookId = -1;
        // userId is taken from the application's current member once, at construction. With no
        // member it is -1, and it does not follow later member changes.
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
        fontSize = 30;
        fontLineHeight = 0f;
        fontFamily = "";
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

        dayMode = false;
        searchPageNum = "";
        searchCurChapterNum = 1;

        fontData = new ArrayList<>();
        fontDataDomain = "";

        isShowBookMark = false;
    }

    /**
     * Sets isOddLeft to the inverse of haveCover: a book with a cover gives false, one without
     * gives true. The constructor sets haveCover to false, so call this only after haveCover has
     * been assigned, or the flag always comes out true.
     */
    public void initOddLeft() {
        isOddLeft = !haveCover;
    }

    public void switchOddLeft() {
        isOddLeft = !isOddLeft;
    }
}
