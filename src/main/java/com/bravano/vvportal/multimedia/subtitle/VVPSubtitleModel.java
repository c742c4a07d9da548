/*
 * Immutable, serializable value pairing an integer id and a start–end range with a text string;
 * every field is public and final.
 */
package com.bravano.vvportal.multimedia.subtitle;

import java.io.Serializable;

/**
 * 一条字幕：序号、开始和结束时间（毫秒）、文字
 */
public class VVPSubtitleModel implements Serializable {
    public final int id;
    public final int start;
    public final int end;
    public final String content;

    public VVPSubtitleModel(int id, int start, int end, String content) {
        this.id = id;
        this.start = start;
        this.end = end;
        this.content = content;
    }
}
