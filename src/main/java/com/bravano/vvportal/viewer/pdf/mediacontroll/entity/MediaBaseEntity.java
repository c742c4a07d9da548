/*
 * Describes one media item on a page: its placement box, what it shows, the event it triggers, its
 * page and link style, and audio, subtitle, key and question data. All fields are public and
 * mutable, and equality and hashing rest only on objId, showType and eventType.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.entity;

import com.bravano.vvportal.viewer.questionbank.data.model.Question;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MediaBaseEntity implements Serializable {
    public int objId;
    public float positionX;
    public float positionY;
    public float positionW;
    public float positionH;
    public int showType;
    public String showValue;
    public String showFilePath;
    public String showFontColor;
    public int showFontSize;
    public int eventType;
    public String eventValue;
    public int pageNo;
    public LinkSetting linkShowSetting;

    public String eventFontColor;
    public int eventFontSize;
    public String mediaDecryptKey;
    public String videoSubtitle;
    public ArrayList<HashMap<String, String>> eventAudioUrlArray;
    public String eventFilePath;
    public Question question;
    public int imageShowIcon;
    public int videoFileDownloadStatus;

    /**
     * Entities that differ only in position, paths or other fields compare equal, so
     * ArrayList.contains or HashSet lookups treat them as one; the getClass check keeps subclasses
     * unequal to base instances.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MediaBaseEntity that = (MediaBaseEntity) o;

        if (objId != that.objId) {
            return false;
        }
        if (showType != that.showType) {
            return false;
        }
        return eventType == that.eventType;
    }

    /**
     * Uses the same three fields as equals. For example, objId 5, showType 2 and eventType 3 give
     * (5*31+2)*31+3 = 4870.
     */
    @Override
    public int hashCode() {
        int result = objId;
        result = 31 * result + showType;
        result = 31 * result + eventType;
        return result;
    }
}
