/*
 * Holds one audio or video file's id, type code, URL, file size, owning book id, subtitle URL and
 * file status code in private fields. The constructor sets all seven. The first five have getters
 * and setters, while mediaSubtitleUrl and mediaFileStatus have only getters and stay fixed after
 * construction.
 */
package com.bravano.vvportal.viewer.pdf.entity.download;

/**
 * 书之视频音频
 */
public class BookMedia {

    /**
     * 唯一id
     */
    private int mediaId;
    /**
     * 类型 音频/视频
     */
    private int mediaType;
    /**
     * 媒体路径
     */
    private String mediaUrl;
    /**
     * 媒体文件大小
     */
    private long mediaFileSize;
    /**
     * 书bookId 标记多本书的媒体文件来自于同一个
     */
    private int mediaBookId;

    /**
     * Stored as passed, null included, and cannot be changed after construction.
     */
    private String mediaSubtitleUrl;

    /**
     * An int status code with no setter; this class gives no meaning to its values.
     */
    private int mediaFileStatus;


    /**
     * Arguments map one-to-one onto the fields in declaration order, with no checks on any of
     * them.
     */
    public BookMedia(int mediaId, int mediaType, String mediaUrl, long mediaFileSize, int mediaBookId, String mediaSubtitleUrl, int mediaFileStatus) {
        this.mediaId = mediaId;
        this.mediaType = mediaType;
        this.mediaUrl = mediaUrl;
        this.mediaFileSize = mediaFileSize;
        this.mediaBookId = mediaBookId;
        this.mediaSubtitleUrl = mediaSubtitleUrl;
        this.mediaFileStatus = mediaFileStatus;
    }

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public long getMediaFileSize() {
        return mediaFileSize;
    }

    public void setMediaFileSize(long mediaFileSize) {
        this.mediaFileSize = mediaFileSize;
    }

    public int getMediaBookId() {
        return mediaBookId;
    }

    public void setMediaBookId(int mediaBookId) {
        this.mediaBookId = mediaBookId;
    }

    public String getMediaSubtitleUrl() {
        return mediaSubtitleUrl;
    }

    public int getMediaFileStatus() {
        return mediaFileStatus;
    }
}
