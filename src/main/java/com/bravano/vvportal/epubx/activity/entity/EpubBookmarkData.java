/*
 * Serializable bookmark record holding section number, integer percent, text, an int landscape
 * flag and an int add time, all set once by the constructor.
 */
package com.bravano.vvportal.epubx.activity.entity;

import java.io.Serializable;

public class EpubBookmarkData implements Serializable {
    public int sectionNo;
    public int percent;
    public String text;
    public int isLand;
    public int addTime;

    /**
     * Three ints and then two more sit around the text, so passing them out of order compiles
     * silently.
     */
    public EpubBookmarkData(int sectionNo, int percent, String text, int isLand, int addTime) {
        this.sectionNo = sectionNo;
        this.percent = percent;
        this.text = text;
        this.isLand = isLand;
        this.addTime = addTime;
    }
}
