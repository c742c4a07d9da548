/*
 * Holds one page's search data: page number, content, media box, keyword, a string map and a list
 * of inclusive row index ranges.
 */
package com.bravano.vvportal.search;

import java.util.List;
import java.util.Map;

public class PDFSearchBeanData {

    public static class RowRange {
        public int startIdx;
        public int length;
        public int endIdx;

        public RowRange(int startIdx, int length) {
            this.startIdx = startIdx;
            this.length = length;

            // endIdx is inclusive: startIdx 4 with length 3 gives 4 + 3 - 1 = 6, and length 0
            // gives startIdx - 1.
            this.endIdx = startIdx + length - 1;
        }
    }

    public int pageNum;
    public String pageContent;
    public String mediaBox;

    public String keyword;
    public Map<String, String> characterDataMap;
    public List<RowRange> rowRangeList;
}
