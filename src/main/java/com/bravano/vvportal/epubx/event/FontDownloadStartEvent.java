package com.bravano.vvportal.epubx.event;

/**
 * Event with public fields holding the font type, file size and URL, the same three values
 * DownloadFontFile.start takes.
 */
public class FontDownloadStartEvent {
    public int fontType;
    public float fileSize;
    public String url;

    public FontDownloadStartEvent(int fontType, float fileSize, String url) {
        this.fontType = fontType;
        this.fileSize = fileSize;
        this.url = url;
    }
}
