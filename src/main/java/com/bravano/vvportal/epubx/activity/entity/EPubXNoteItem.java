/*
 * Pairs one note with the chapter number and title it belongs to, a flat one-note counterpart to
 * EPubXChapterNote's list.
 */
package com.bravano.vvportal.epubx.activity.entity;

import java.io.Serializable;

public class EPubXNoteItem implements Serializable {
    public int mChapterNum;
    public String mChapterTitle;
    public EPubXNote mChapterNote;

    public EPubXNoteItem(int chapterNum, String chapterTitle, EPubXNote chapterNote) {
        this.mChapterNum = chapterNum;
        this.mChapterTitle = chapterTitle;
        this.mChapterNote = chapterNote;
    }
}
