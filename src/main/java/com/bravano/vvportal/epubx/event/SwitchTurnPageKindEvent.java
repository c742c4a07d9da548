/*
 * Carries one int turn-page kind code; the constructor always overwrites the default of 1.
 */
package com.bravano.vvportal.epubx.event;

/**
 * 切换翻页方式
 *
 */
public class SwitchTurnPageKindEvent {

    private int mTurnPageKind = 1;

	public SwitchTurnPageKindEvent(final int turnPageKind) {
        mTurnPageKind = turnPageKind;
    }

    public int getTurnPageKind() {
        return mTurnPageKind;
    }
}
