/*
 * One segment row of hls_info: its duration line and source url, whose last path part
 * HLSData.buildM3U8 uses as the local file name.
 */
package com.bravano.vvportal.multimedia.datasource.local;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "hls_info")
public class HLSInfo {

    @PrimaryKey(autoGenerate = true)
    int id;

    public String duration;
    public String url;

    public HLSInfo(String duration, String url) {
        this.duration = duration;
        this.url = url;
    }

    public HLSInfo() {
    }
}
