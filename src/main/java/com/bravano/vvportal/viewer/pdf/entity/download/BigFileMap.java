/*
 * Holds a big file's page entries in a SparseArray keyed by int, together with its page count,
 * file size and an md5 string.
 */
package com.bravano.vvportal.viewer.pdf.entity.download;

import android.util.SparseArray;

public class BigFileMap {

    public SparseArray<BigFilePage> pages;

    public int pageNum;

    public long fileSize;

    public String md5Value;

    public BigFileMap(SparseArray<BigFilePage> pages, int pageNum, long fileSize, String md5Value) {
        this.pages = pages;
        this.pageNum = pageNum;
        this.fileSize = fileSize;
        this.md5Value = md5Value;
    }

    /**
     * 释放内存
     */
    public void clear() {
        // Empties pages but leaves pageNum, fileSize and md5Value unchanged. pages must be
        // non-null, or this throws a NullPointerException.
        pages.clear();
    }
}
