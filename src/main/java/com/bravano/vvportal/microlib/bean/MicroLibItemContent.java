/*
 * Serializable extended content entry linking an item id to a content id, an extension id and
 * type, HTML content and an extension name.
 */
package com.bravano.vvportal.microlib.bean;

import java.io.Serializable;

/**
 * 期刊扩展内容
 */
public class MicroLibItemContent implements Serializable {

    public int itemId;
    public int contentId;
    public int extendId;
    public int extendType;
    public String contentHtml;
    public String extendName;

    public MicroLibItemContent(int itemId, int contentId, int extendId, int extendType, String contentHtml, String extendName) {
        this.itemId = itemId;
        this.contentId = contentId;
        this.extendId = extendId;
        this.extendType = extendType;
        this.contentHtml = contentHtml;
        this.extendName = extendName;
    }

    /**
     * Codes for extendType, from 1 for text up to 5 for video; MicroLibItem.getRichTextContent
     * looks for RICH_TEXT, which is 2.
     */
    public static abstract class ExtendFiled {
        public static final int TEXT = 1;
        public static final int RICH_TEXT = 2;
        public static final int IMG = 3;
        public static final int AUDIO = 4;
        public static final int VIDEO = 5;
    }
}
