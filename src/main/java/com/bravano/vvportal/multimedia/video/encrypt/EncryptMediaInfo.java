/*
 * Serializable holder of the identifiers, format and definition codes of one media item together
 * with the local path it is saved to; every field is public and mutable.
 */
package com.bravano.vvportal.multimedia.video.encrypt;

import java.io.Serializable;

public class EncryptMediaInfo implements Serializable {

    public int serviceId;
    public int bookId;
    public String videoId;
    public int format;
    public int definition;
    public String localSavePath;

    public EncryptMediaInfo(int serviceId, int bookId, String videoId, int format, int definition, String localSavePath) {
        this.serviceId = serviceId;
        this.bookId = bookId;
        this.videoId = videoId;
        this.format = format;
        this.definition = definition;
        this.localSavePath = localSavePath;
    }
}
