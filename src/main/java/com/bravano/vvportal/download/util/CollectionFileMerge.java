/*
 * Holds two BigFileMap objects and two lists of BigFilePageInfo, which, by the comment on the
 * lists, split PDF files by authorization type. Nothing here builds or fills them: callers set and
 * read them through plain accessors. clear() releases all four, so afterwards each getter returns
 * null until the matching setter is called again.
 */
package com.bravano.vvportal.download.util;

import com.bravano.vvportal.viewer.pdf.entity.download.BigFileMap;
import com.bravano.vvportal.viewer.pdf.entity.download.BigFilePageInfo;

import java.util.ArrayList;

public class CollectionFileMerge {
    private BigFileMap bigAuthMap;
    private BigFileMap bigPdfMap;

    // 按授权方式区分PDF文件
    private ArrayList<BigFilePageInfo> authFileList;

    private ArrayList<BigFilePageInfo> pdfFileList;

    /**
     * Each field is null-checked first, so clear() is harmless on a fresh or already-cleared
     * instance. The lists are emptied before being dropped, so a list obtained earlier from a
     * getter is emptied too.
     */
    public void clear() {
        if (bigAuthMap != null) {
            bigAuthMap.clear();
            bigAuthMap = null;
        }
        if (bigPdfMap != null) {
            bigPdfMap.clear();
            bigPdfMap = null;
        }
        if (authFileList != null) {
            authFileList.clear();
            authFileList = null;
        }
        if (pdfFileList != null) {
            pdfFileList.clear();
            pdfFileList = null;
        }
    }

    public BigFileMap getBigAuthMap() {
        return bigAuthMap;
    }

    public BigFileMap getBigPdfMap() {
        return bigPdfMap;
    }

    public ArrayList<BigFilePageInfo> getAuthFileList() {
        return authFileList;
    }

    public ArrayList<BigFilePageInfo> getPdfFileList() {
        return pdfFileList;
    }

    public void setBigAuthMap(BigFileMap bigAuthMap) {
        this.bigAuthMap = bigAuthMap;
    }

    public void setBigPdfMap(BigFileMap bigPdfMap) {
        this.bigPdfMap = bigPdfMap;
    }

    public void setAuthFileList(ArrayList<BigFilePageInfo> authFileList) {
        this.authFileList = authFileList;
    }

    public void setPdfFileList(ArrayList<BigFilePageInfo> pdfFileList) {
        this.pdfFileList = pdfFileList;
    }
}
