/*
 * Carries a target chapter number with two int codes, a turn kind and a turn page kind, all fixed
 * by the constructor.
 */
package com.bravano.vvportal.epubx.event;

/**
 * 切换章节
 *
 */
public class TurnChapterEvent {
    
    /**
     * The defaults 1, 1 and 2 are always overwritten by the only constructor.
     */
    private int mChapterNum = 1;
    private int mTurnKind = 1;
    private int mTurnPageKind = 2;

    public TurnChapterEvent(int chapterNum, int turnKind, int turnPageKind) {
        mChapterNum = chapterNum;
        mTurnKind = turnKind;
        mTurnPageKind = turnPageKind;
    }

    public int getChapterNum() {
        return mChapterNum;
    }

    public int getTurnKind() {
        return mTurnKind;
    }

    public int getTurnPageKind() {
        return mTurnPageKind;
    }

}
