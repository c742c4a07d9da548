package com.bravano.vvportal.multimedia.datasource.local;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.bravano.vvportal.multimedia.course.Lesson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

@Entity(tableName = "hls_data")
public class HLSData {

    @PrimaryKey(autoGenerate = true)
    int id;

    public byte[] keyContent;
    public String xHead;
    public String xFoot;
    public String xVersion;
    public String xDuration;
    public String xSequence;
    public String xKeyStart;
    public String xKeyURI;
    public String xKeyIV;

    /**
     * Not a column; segments are stored in hls_info.
     */
    @Ignore
    private List<HLSInfo> infoList;

    public HLSData(byte[] keyContent, String xHead, String xFoot, String xVersion, String xDuration, String xSequence, String xKeyStart, String xKeyURI, String xKeyIV) {
        this.keyContent = keyContent;
        this.xHead = xHead;
        this.xFoot = xFoot;
        this.xVersion = xVersion;
        this.xDuration = xDuration;
        this.xSequence = xSequence;
        this.xKeyStart = xKeyStart;
        this.xKeyURI = xKeyURI;
        this.xKeyIV = xKeyIV;
    }

    public HLSData() {
    }

    public List<HLSInfo> getInfoList() {
        return infoList;
    }

    public void setInfoList(List<HLSInfo> infoList) {
        this.infoList = infoList;
    }

    public String buildM3U8(int bookId, int eduId, String macId, int disOfPer, int port, File f) throws UnsupportedEncodingException {
        //key uri on the local server
        String keyURI = Lesson.getLessonHLSLocalKeyUrl(bookId, eduId, macId, disOfPer, port);
        StringBuilder builder = new StringBuilder();

        // The stored xKeyURI is not written; the local key URL is placed between xKeyStart and
        // xKeyIV instead.
        builder.append(xHead).append("\n").append(xVersion).append("\n").append(xDuration).append("\n").append(xSequence)
                .append("\n").append(xKeyStart).append(",URI=\"").append(keyURI).append("\",").append(xKeyIV).append("\n");

        for (HLSInfo hlsInfo : infoList) {
            try {
                // The slash is kept, so a url ending in '/seg3.ts' gives '/seg3.ts' after f's
                // path; a url without '/' makes substring throw, and that segment is left out of
                // the playlist.
                String segFileName = hlsInfo.url.substring(hlsInfo.url.lastIndexOf("/"));
                String segURI = "http://127.0.0.1:" + port + "/vsts/" + Lesson.getUrlEncData(bookId, eduId, macId, disOfPer, f.getAbsolutePath() + segFileName);
                builder.append(hlsInfo.duration).append("\n").append(segURI).append("\n");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        builder.append(xFoot).append("\n");

        return builder.toString();
    }
}
