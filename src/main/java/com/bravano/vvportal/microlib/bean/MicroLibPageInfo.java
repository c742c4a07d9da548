/*
 * Page record that sorts by pageOrder through Comparable, so sorting a list of pages puts lower
 * pageOrder values first.
 */
package com.bravano.vvportal.microlib.bean;

public class MicroLibPageInfo implements Comparable<MicroLibPageInfo>{

    public int pageId;      //页面id
    public int companyId;   //公司id
    public int libraryId;   //图书馆id
    public int pageType;    //页面类型
    public int pageDisplay; //显示类型
    public String pageName; //页面名
    public String pageNameEn;
    public int pageOrder;   //页面排序

    public MicroLibPageInfo(int pageId, String pageName, String pageNameEn, int pageOrder, int pageDisplay, int pageType, int companyId, int libraryId) {
        this.pageId = pageId;
        this.pageName = pageName;
        this.pageNameEn = pageNameEn;
        this.pageOrder = pageOrder;
        this.pageDisplay = pageDisplay;
        this.pageType = pageType;
        this.companyId = companyId;
        this.libraryId = libraryId;
    }

    @Override
    public int compareTo(MicroLibPageInfo other) {
        // Subtraction gives the ordering sign; for example, pageOrder 2 against 5 gives -3, so 2
        // sorts first, and equal orders give 0.
        return this.pageOrder - other.pageOrder;
    }
}
