/*
 * Describes one transcoded rendition of a media item and ranks renditions so the preferred one
 * comes first. Integer codes for encryption, format, definition and status live in the nested
 * constant classes, and definitionConvert maps a text label onto a definition code. Callers sort a
 * list with sortList and then take its head with findBestFormat, so the pick is only meaningful
 * after sorting.
 */
package com.bravano.vvportal.multimedia.video.encrypt;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class TranscodeInfo implements Serializable, Comparable<TranscodeInfo> {

    public int encrypt;
    public int serviceId;
    public int bookId;
    public String videoId;
    public boolean isAudio;
    public int format;
    public long size;
    public int definition;
    public long duration;
    public int width;
    public int height;
    public int status;

    public TranscodeInfo(int serviceId, int bookId, String videoId, boolean isAudio, int format, long size, int definition, long duration, int width, int height, int status, int encrypt) {
        this.encrypt = encrypt;
        this.serviceId = serviceId;
        this.bookId = bookId;
        this.videoId = videoId;
        this.isAudio = isAudio;
        this.format = format;
        this.size = size;
        this.definition = definition;
        this.duration = duration;
        this.width = width;
        this.height = height;
        this.status = status;
    }

    public abstract static class IsEncrypt {
        public static final int NOT_ENCRYPT = 0;
        public static final int ENCRYPT = 1;

    }

    public abstract static class IsAudio {
        public static final int IS_AUDIO = 1;
        public static final int IS_VIDEO = 2;
    }

    public abstract static class Format {
        public static final int M3U8 = 1;
        public static final int MP4 = 2;
    }

    public abstract static class Definition {
        public static final int FD = 1;
        public static final int LD = 2;
        public static final int SD = 3;
        public static final int HD = 4;
        public static final int D2K = 5;
        public static final int D4K = 6;
        public static final int OD = 7;
    }

    public abstract static class Status {
        public static final int OK = 1;
    }

    /**
     * The comparison is negated, so sorting is descending: a higher encrypt value wins first, and
     * only equal encrypt values fall back to the higher definition. Example: encrypt 1 with
     * definition 3 against encrypt 0 with definition 7 gives -(1-0) = -1, so the encrypted
     * rendition sorts ahead.
     */
    @Override
    public int compareTo(TranscodeInfo info) {
        return -(encrypt == info.encrypt ? this.definition - info.definition : this.encrypt - info.encrypt);
    }

    /**
     * Labels match case-insensitively, so "hd" gives HD; any unmatched label falls through to OD,
     * and a null argument throws NullPointerException.
     */
    public static int definitionConvert(String definition) {
        return definition.equalsIgnoreCase("FD") ? Definition.FD :
                definition.equalsIgnoreCase("LD") ? Definition.LD :
                        definition.equalsIgnoreCase("SD") ? Definition.SD :
                                definition.equalsIgnoreCase("HD") ? Definition.HD :
                                        definition.equalsIgnoreCase("D2K") ? Definition.D2K :
                                                definition.equalsIgnoreCase("D4K") ? Definition.D4K :
                                                        Definition.OD;
    }

    /**
     * Returns the first element, or null for a null or empty list; it does not sort.
     */
    public static TranscodeInfo findBestFormat(List<TranscodeInfo> transcodeInfoList) {
        return transcodeInfoList == null || transcodeInfoList.isEmpty() ? null : transcodeInfoList.get(0);

    }

    public static void sortList(List<TranscodeInfo> transcodeInfoList) {
        Collections.sort(transcodeInfoList);
    }
}
