/*
 * Carries one batch of search results. The constructor fixes tag and sets success, statusCode and
 * keyword. itemList, totalPage and searchType are left null, 0 and null until assigned. tag is
 * final and cannot change after construction, unlike the other fields.
 */
package com.bravano.vvportal.microlib.event;

import com.bravano.vvportal.microlib.bean.MicroLibItem;

import java.util.List;

public class MicroLibSearchDataEvent {
    public final String tag;
    public int statusCode;
    public boolean success;
    public List<MicroLibItem> itemList;
    public String keyword;
    public int totalPage;
    public String searchType;//搜索的分类

    public MicroLibSearchDataEvent(boolean success, int statusCode, String tag, String keyword) {
        this.keyword = keyword;
        this.success = success;
        this.statusCode = statusCode;
        this.tag = tag;
    }
}
