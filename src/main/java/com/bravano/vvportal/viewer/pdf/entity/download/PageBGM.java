/*
 * Mutable holder for one BGM entry of a book page: its own id, the book id, the media id, the page
 * number, and a start and an end value kept as strings. Each field has a plain getter and setter.
 * Unlike the download entities, it is not Serializable.
 */
package com.bravano.vvportal.viewer.pdf.entity.download;

public class PageBGM {
    private int bgmId;
    private int bgmBookId;
    private int bgmMediaId;
    private String bgmStart;
    private String bgmEnd;
    private int bgmBookPage;

    /**
     * Takes snake_case parameters in field order and stores them unchanged; nothing here parses or
     * checks the start and end strings.
     */
    public PageBGM(int bgm_id,
                   int bgm_book_id,
                   int bgm_media_id,
                   String bgm_start,
                   String bgm_end,
                   int bgm_book_page
    ) {
        this.bgmId = bgm_id;
        this.bgmBookId = bgm_book_id;
        this.bgmMediaId = bgm_media_id;
        this.bgmStart = bgm_start;
        this.bgmEnd = bgm_end;
        this.bgmBookPage = bgm_book_page;
    }

    public int getBgmId() {
        return bgmId;
    }

    public void setBgmId(int bgmId) {
        this.bgmId = bgmId;
    }

    public int getBgmBookId() {
        return bgmBookId;
    }

    public void setBgmBookId(int bgmBookId) {
        this.bgmBookId = bgmBookId;
    }

    public int getBgmMediaId() {
        return bgmMediaId;
    }

    public void setBgmMediaId(int bgmMediaId) {
        this.bgmMediaId = bgmMediaId;
    }

    public int getBgmBookPage() {
        return bgmBookPage;
    }

    public void setBgmBookPage(int bgmBookPage) {
        this.bgmBookPage = bgmBookPage;
    }

    public String getBgmStart() {
        return bgmStart;
    }

    public void setBgmStart(String bgmStart) {
        this.bgmStart = bgmStart;
    }

    public String getBgmEnd() {
        return bgmEnd;
    }

    public void setBgmEnd(String bgmEnd) {
        this.bgmEnd = bgmEnd;
    }
}
