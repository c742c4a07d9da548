/*
 * One lyric line with its time in milliseconds, or -1 when untimed; compareTo orders lines by
 * time, and enable marks the highlighted row.
 */
package com.bravano.vvportal.multimedia.subtitle;

import androidx.annotation.NonNull;

public class VVPLrcModel implements Comparable<VVPLrcModel> {
    public String content;
    public int time;
    //非存储用于刷新item
    public boolean enable;

    public VVPLrcModel(String l, int t) {
        content = l;
        time = t;
    }

    @Override
    public int compareTo(@NonNull VVPLrcModel o) {
        return time - o.time;
    }
}
