/*
 * Groups notes under one chapter of a book, with the constructor seeding the list with its first
 * note. Instances sort in ascending chapter order through compareTo.
 */
package com.bravano.vvportal.epubx.activity.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class EPubXChapterNote implements Serializable, Comparable<EPubXChapterNote> {

    public int noteBookId;
    public int noteChapterNum;
    public String noteChapterTitle;
    public ArrayList<EPubXNote> noteArray;

    public EPubXChapterNote(int noteBookId, int noteChapterNum, String noteChapterTitle, EPubXNote note) {
        this.noteBookId = noteBookId;
        this.noteChapterNum = noteChapterNum;
        this.noteChapterTitle = noteChapterTitle;
        // The field has no initializer, so it is always null here and a fresh list is always
        // created; a null note is still added.
        if (noteArray == null)
            noteArray = new ArrayList<>();

        noteArray.add(note);
    }

    /**
     * Both branches return the chapter-number difference, so the order is ascending by chapter;
     * for example chapter 2 against chapter 7 gives -5.
     */
    @Override
    public int compareTo(EPubXChapterNote o) {
        if (noteChapterNum == o.noteChapterNum) {
            return noteChapterNum - o.noteChapterNum;
        }
        return noteChapterNum - o.noteChapterNum;
    }
}
