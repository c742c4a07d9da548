/*
 * Serializable record of one note: id, alt tag, start and end positions, an auto value and a user
 * value, a kind code, a color string and a time string, all public and mutable.
 */
package com.bravano.vvportal.epubx.activity.entity;

import java.io.Serializable;

public class EPubXNote implements Serializable {

    public int noteId;
    public String noteAltTag;
    public int noteStartPos;
    public int noteEndPos;
    public String noteAutoValue;
    public String noteValue;
    public int noteKind;
    public String noteColor;
    public String noteTime;

    /**
     * Nothing is validated: start may exceed end and any string may be null; the four String
     * parameters and the paired int positions must be passed in declared order.
     */
    public EPubXNote(int noteId, String noteAltTag, int noteStartPos, int noteEndPos, String noteAutoValue, String noteValue,
                     int noteKind, String noteColor, String noteTime) {
        this.noteId = noteId;
        this.noteAltTag = noteAltTag;
        this.noteStartPos = noteStartPos;
        this.noteEndPos = noteEndPos;
        this.noteAutoValue = noteAutoValue;
        this.noteValue = noteValue;
        this.noteKind = noteKind;
        this.noteColor = noteColor;
        this.noteTime = noteTime;
    }
}
