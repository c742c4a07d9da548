/*
 * Event carrying download info and a finish flag; the no-argument form leaves checkWifi false and
 * the other fields at their defaults.
 */
package com.bravano.vvportal.loading.event;

import com.bravano.vvportal.viewer.pdf.entity.download.DownloadInfo;

public class FinishLoadViewOpenBookEvent {

    public boolean checkWifi;
    public DownloadInfo downloadInfo;
    public boolean bookFinish;
    public FinishLoadViewOpenBookEvent(DownloadInfo di, boolean book) {
        checkWifi = true;
        downloadInfo = di;
        bookFinish = book;
    }

    public FinishLoadViewOpenBookEvent() {
        checkWifi = false;
    }
}
