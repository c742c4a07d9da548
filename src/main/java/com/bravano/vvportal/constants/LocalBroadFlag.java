/*
 * Int codes grouped by module in blocks of ten: detail in the 20s, discovery in the 30s, register
 * in the 40s, edit at 50, bookshelf in the 70s, personal in the 80s, search in the 90s, plus 999
 * for the PDF lesson.
 */
package com.bravano.vvportal.constants;

/**
 * Unlike LocalBroadAction this class is not final.
 */
public class LocalBroadFlag {
    //详情模块
    public final static int FLAG_WORKER_DETAIL_BOOK_INFO = 20;
    public final static int FLAG_WORKER_DETAIL_SERIES_INFO = 21;
    public final static int FLAG_WORKER_DETAIL_ADD_BOOKSHELF = 22;

    //注册模块
    public final static int FLAG_WORKER_REGISTER_GET_CODE = 40;
    public final static int FLAG_WORKER_REGISTER_VERIFY = 41;
    /**
     * Code 42 is skipped, so the register block runs 40, 41, 43, 44, 45.
     */
    public final static int FLAG_WORKER_REGISTER_CHANGE = 43;
    public final static int FLAG_WORKER_REGISTER_MODIFY_PASS = 44;
    public final static int FLAG_WORKER_REGISTER_BIND_PN = 45;

    //编辑个人资料模块
    public final static int FLAG_WORKER_EDIT_UPLOAD = 50;

    //探索模块
    public final static int FLAG_WORKER_DIS_INDEX = 30;
    public final static int FLAG_WORKER_DIS_RANK_LIST = 31;

    //个人中心模块
    public final static int FLAG_WORKER_PERSONAL_USER_INFO = 80;
    public final static int FLAG_WORKER_PERSONAL_MESSAGE_MESSAGE = 81;
    public final static int FLAG_WORKER_PERSONAL_BUY_LIST = 82;
    /**
     * Values follow neither declaration order nor name grouping: MESSAGE_PERSONAL is 83, after
     * BUY_LIST at 82.
     */
    public final static int FLAG_WORKER_PERSONAL_MESSAGE_PERSONAL = 83;

    //书架模块
    public final static int FLAG_WORKER_BS_BUY_LIST = 71;
    /**
     * Bookshelf codes start at 71; no constant here takes 70.
     */
    public final static int FLAG_WORKER_BS_DEL_COLL = 72;
    public final static int FLAG_WORKER_BS_GET_BOOK_ID = 73;

    //搜索
    public final static int FLAG_WORKER_SEARCH_GET_KEYWORD = 90;
    public final static int FLAG_WORKER_SEARCH_SEARCH = 91;

    //电子课
    public final static int FLAG_WORKER_PDF_LESSON = 999;
}
