/*
 * Reports a book's download status change or progress. Its code numbers differ from
 * BookDownloadStatus, for example OK is 4 here.
 */
package com.bravano.vvportal.download.event;

public class BookDownloadEvent {
    public static final int WAIT = 0;
    public static final int OK = 4;
    public static final int START = 1;
    public static final int STOP = 2;
    public static final int PROGRESS = 3;
    public static final int ERROR = 5;

    public int dStatus;
    public int bookId;
    /**
     * Carried together with the status code, including for PROGRESS events.
     */
    public int progress;

    public BookDownloadEvent(int dStatus, int bookId, int progress) {
        this.dStatus = dStatus;
        this.bookId = bookId;
        this.progress = progress;
    }
}
