/*
 * Carries a chapter number and a turn page kind code, both ints set by the constructor. The
 * defaults of 1 are always overwritten.
 */
package com.bravano.vvportal.epubx.event;

public class VolumeTurnPageEvent {
    
    private int mChapterNum = 1;
    private int mTurnPageKind = 1;
    
    public VolumeTurnPageEvent(int chapterNum, int turnPageKind) {
        mChapterNum = chapterNum;
        mTurnPageKind = turnPageKind;
    }

    public int getChapterNum() {
        return mChapterNum;
    }

    public int getTurnPageKind() {
        return mTurnPageKind;
    }

}
