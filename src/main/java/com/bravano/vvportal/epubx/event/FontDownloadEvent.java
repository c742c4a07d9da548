package com.bravano.vvportal.epubx.event;

/**
 * Event with public fields reporting a font download's status and progress; DownloadFontFile posts
 * it with status 1, 2 or 3.
 */
public class FontDownloadEvent {
    public int fontType;
    public int downloadStatus;
    public int progress;

    public FontDownloadEvent(int fontType, int downloadStatus, int progress) {
        this.fontType = fontType;
        this.downloadStatus = downloadStatus;
        this.progress = progress;
    }
}
