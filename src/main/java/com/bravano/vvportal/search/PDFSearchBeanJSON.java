/*
 * Holds one page as strings plus index/rectangle pairs and text lines; isValid checks that every
 * field is filled in.
 */
package com.bravano.vvportal.search;

import android.text.TextUtils;

import java.util.List;

public class PDFSearchBeanJSON {
    public static class ContentData {
        public String index;
        public String textRect;

        public ContentData(String index, String textRect) {
            this.index = index;
            this.textRect = textRect;
        }
    }

    public String num;
    public String mediaBox;
    public List<ContentData> contentDataList;
    public List<String> lineText;

    public boolean isValid() {
        // Returns true only when num and mediaBox are neither null nor empty and both lists are
        // non-null with at least one element, so an empty list fails just like null.
        if (!TextUtils.isEmpty(num) &&
                !TextUtils.isEmpty(mediaBox) &&
                null != contentDataList && !contentDataList.isEmpty() &&
                null != lineText && !lineText.isEmpty()) {
            return true;
        }
        return false;
    }
}
