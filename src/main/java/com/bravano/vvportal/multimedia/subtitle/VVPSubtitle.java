/*
 * Parsed SRT file for one book lesson; cues are appended in file order, each with an id equal to
 * its index in the list.
 */
package com.bravano.vvportal.multimedia.subtitle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VVPSubtitle implements Serializable {

    public List<VVPSubtitleModel> mVVPSubtitleModelList;
    public final int bookId;
    public final int lessonId;
    public final String url;

    public VVPSubtitle(int b, int l, String u) {
        bookId = b;
        lessonId = l;
        url = u;
        mVVPSubtitleModelList = new ArrayList<>();
    }
}
