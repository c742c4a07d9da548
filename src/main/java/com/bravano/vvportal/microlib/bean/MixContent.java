/*
 * Holds a mixType and a list of strings, joining the strings without separators into sb at
 * construction; for example, ["a","b"] gives "ab".
 */
package com.bravano.vvportal.microlib.bean;

import java.io.Serializable;
import java.util.List;

public class MixContent implements Serializable {
    public final StringBuilder sb;
    public int mixType;
    public List<String> contentList;

    public MixContent(int mixType, List<String> contentList) {
        this.mixType = mixType;
        this.contentList = contentList;

        sb = new StringBuilder();
        // A null contentList throws here, and later changes to the list do not update sb.
        for (String content : contentList) {
            sb.append(content);
        }
    }
}
