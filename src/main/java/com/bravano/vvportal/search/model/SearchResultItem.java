/*
 * Mutable hit record for ViewerSearchAdapter: page, index range, styled text and integer pairs for
 * highlighted words.
 */
package com.bravano.vvportal.search.model;

import android.text.SpannableStringBuilder;
import android.util.Pair;

import java.util.ArrayList;

public class SearchResultItem {
    public int pageNo;
    public int rangeStartIndex;
    public int rangeEndIndex;
    public SpannableStringBuilder ssb;
    /**
     * Starts as an empty list rather than null.
     */
    public ArrayList<Pair<Integer, Integer>> highlightWordIndex = new ArrayList<>();
}
