/*
 * Parsed LRC file for one book lesson: header text, the line list, and isStatic, which stays true
 * until a time tag is found.
 */
package com.bravano.vvportal.multimedia.subtitle;

import java.util.ArrayList;
import java.util.List;

public class VVPLrc {
    public String offset;
    public String artist;
    public String album;
    public String title;
    public String bySomeBody;
    //公有
    public final int bookId;
    public final int lessonId;
    public String url;
    public boolean isStatic = true;
    public List<VVPLrcModel> lrcList = new ArrayList<>();

    public VVPLrc(int bId, int lId, String u) {
        url = u;
        bookId = bId;
        lessonId = lId;
    }
}
