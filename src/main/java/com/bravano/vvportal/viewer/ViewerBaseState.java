/*
 * Holds a book viewer's state as public serializable fields for subclasses to extend. The
 * constructor fills book and series with empty objects, so both are non-null from the start.
 */
package com.bravano.vvportal.viewer;

import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Series;

import java.io.Serializable;

public abstract class ViewerBaseState implements Serializable {

    // activity recreate 标识
    public boolean disablePager, shidu, haveCover;
    public int userId;
    public int bookId;
    public Book book;
    public Series series;
    public boolean isShowMenu;
    public boolean searchBarVisible, toolBarVisible, progressBarVisible;
    public long bookAuthTs;
    public long bookUpdateTime;

    public boolean isOffLineRead;

    public float deviceDensity;
    public int pdfDownloadActive;
    public String pdfDownloadUrl;

    /**
     * Seconds since the epoch at construction time, truncated to an int.
     */
    public int serialNo = (int) (System.currentTimeMillis() / 1000);


    public ViewerBaseState() {
        book = new Book();
        series = new Series();
    }

    public boolean pdfDownloadEnable() {
        // Any value other than ENABLE, including the default zero, reads as disabled.
        return pdfDownloadActive == PDFDownloadActive.ENABLE;
    }

    public static abstract class PDFDownloadActive {
        public static final int DISABLE = 0;
        public static final int ENABLE = 1;
    }
}
