/*
 * Pairs a download status code with a progress value, the same two numbers Book passes to Goods.
 */
package com.bravano.vvportal.entity;

import java.io.Serializable;

public class BookDownloadInfo implements Serializable {
    public int dStatus;
    public int dProgress;

    public BookDownloadInfo(int dStatus, int dProgress) {
        this.dStatus = dStatus;
        this.dProgress = dProgress;
    }
}
