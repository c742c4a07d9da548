/*
 * Carries an int switch kind for webview audio together with a chapter number. Although the
 * parameter is named isSwitch, the kind is an int code, and the defaults 3 and 1 are always
 * replaced.
 */
package com.bravano.vvportal.epubx.event;

/**
 * WebView音频播放切换事件
 *
 */
public class SwitchWebviewAudioEvent {
    
    private int mIsSwitchKind = 3;
    private int mChapterNum = 1;

	public SwitchWebviewAudioEvent(final int isSwitch, final int chapterNum) {
        mIsSwitchKind = isSwitch;
        mChapterNum = chapterNum;
    }

    public int getSwitchKind() {
        return mIsSwitchKind;
    }

    public int getChapterNum() {
        return mChapterNum;
    }

}
