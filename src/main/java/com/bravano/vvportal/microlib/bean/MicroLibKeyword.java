/*
 * Keyword record with its search count, update time, library, company, member and a hot index, all
 * set by one constructor.
 */
package com.bravano.vvportal.microlib.bean;

/**
 * 热门检索词实体类
 */
public class MicroLibKeyword {

    /**
     * Both limits are 30; no code in this class reads them, so they act as constants for other
     * callers.
     */
    public static final int WORD_LIMIT = 30;
    public static final int LINE_LIMIT = 30;
    public int id;
    public String word;             //关键词
    public int searchCount;         //搜索次数
    public long updTime;            //更新时间
    public int libraryId;           //图书馆id
    public int companyId;
    public int memberId;
    public int hotIndex;

    public MicroLibKeyword(int id, String word, int searchCount, long updTime, int libraryId, int companyId, int memberId, int hotIndex) {
        this.hotIndex = hotIndex;
        this.memberId = memberId;
        this.id = id;
        this.word = word;
        this.searchCount = searchCount;
        this.updTime = updTime;
        this.libraryId = libraryId;
        this.companyId = companyId;
    }
}
