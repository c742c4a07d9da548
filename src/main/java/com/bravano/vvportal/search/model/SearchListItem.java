/*
 * Serializable row model for SearchAdapter, holding a page number, the styled result text and the
 * positions of keyword matches. Accessors store and return references directly, with no copying
 * and no checks.
 */
package com.bravano.vvportal.search.model;

import android.text.SpannableStringBuilder;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchListItem implements Serializable {
    private int pageNo;
    /**
     * SearchAdapter.getView shows this text unchanged in the result TextView.
     */
    private SpannableStringBuilder item;
    private ArrayList<Integer> selectIndexArray;// 关键字在页面中的下标列表

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public SpannableStringBuilder getItem() {
        return item;
    }

    public void setItem(SpannableStringBuilder item) {
        this.item = item;
    }

    public ArrayList<Integer> getSelectIndexArray() {
        return selectIndexArray;
    }

    public void setSelectIndexArray(ArrayList<Integer> selectIndexArray) {
        this.selectIndexArray = selectIndexArray;
    }
}
