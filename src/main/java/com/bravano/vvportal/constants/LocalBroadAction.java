/*
 * String keys for actions, held as static fields of a final class so they are read as
 * LocalBroadAction.NAME and cannot be subclassed. Most values are lowercase snake case, but the
 * APP_INIT_ and PAY_BC_ groups use uppercase text equal to their names. A value need not match its
 * name: GET_PAGE_DATA holds get_rec_data.
 */
package com.bravano.vvportal.constants;

public final class LocalBroadAction {
    //退出viewer
    public final static String QUIT_VIEWER = "quit_viewer";
    /**
     * Distinct from BOOK_PAY_SUCCESS and SERIES_PAY_SUCCESS below, so matching this text never
     * matches either of those.
     */
    public final static String VIEWER_BOOK_PAY_SUCCESS = "viewer_book_pay_success";

    /**
     * The add and delete book-detail keys differ only in the add or del segment of their text.
     */
    public final static String BOOK_DETAIL_ADD_COLL_SUCCESS = "book_detail_add_coll_success";
    /**
     * Counterpart of BOOK_DETAIL_ADD_COLL_SUCCESS. Neither book-detail collection key has a
     * failure value.
     */
    public final static String BOOK_DETAIL_DEL_COLL_SUCCESS = "book_detail_del_coll_success";

    /**
     * Same add and del pattern as the book-detail pair, kept apart by the series_detail prefix.
     */
    public final static String SERIES_DETAIL_ADD_COLL_SUCCESS = "series_detail_add_coll_success";
    /**
     * Counterpart of SERIES_DETAIL_ADD_COLL_SUCCESS, also with no failure value.
     */
    public final static String SERIES_DETAIL_DEL_COLL_SUCCESS = "series_detail_del_coll_success";

    //退出个人服务
    public final static String QUIT_SERVICE_ACTIVITY = "quit_service_activity";

    //添加收藏到书架
    public final static String ADD_COLL_TO_BS = "add_coll_to_bs";

    //获取书架数据
    public final static String GET_PAGE_DATA = "get_rec_data";

    //返回书架数据
    public final static String RETURN_PAGE_DATA = "return_page_data";

    //获取首页数据失败
    public final static String PAGE_DATA_FAIL = "page_data_fail";

    //获取首页信息 请求成功
    public final static String PAGE_DATA_SUCCESS = "page_data_success";

    //获取服务数据
    public final static String GET_SERVICE_DATA = "get_service_data";

    //返回服务数据
    public final static String RETURN_SERVICE_DATA = "return_service_data";

    /**
     * Failure key for the service request, paired with GET_SERVICE_SUCCESS.
     */
    public final static String GET_SERVICE_FAIL = "get_service_fail";

    /**
     * Success key of that pair. RETURN_SERVICE_DATA above is separate text, not an alias for this
     * key.
     */
    public final static String GET_SERVICE_SUCCESS = "get_service_success";

    //获取书城分类数据
    public final static String GET_CATEGORY_DATA = "get_category_data";
    //返回分类数据
    public final static String RETURN_CATEGORY_DATA = "return_category_data";
    //成功
    public final static String BS_SUCCESS = "bs_success";
    //失败
    public final static String BS_FAIL = "bs_fail";
    //开始下载书城数据
    public final static String BS_GET_DATA = "bs_get_data";
    //发回书城数据
    public final static String BS_RETURN_DATA = "bs_return_data";
    //开始下载书城书系数据
    public final static String BS_SERIES_GET_DATA = "bs_series_get_data";
    //发回书城书系数据
    public final static String BS_SERIES_RETURN_DATA = "bs_series_return_data";


    //开始下载单页的数据
    public final static String GET_BOOK_SET_DATA = "get_book_set_data";
    //发回单页数据
    public final static String RETURN_BOOK_SET_DATA = "return_book_set_data";
    //更多请求成功
    public final static String MORE_SUCCESS = "more_success";
    //更多请求失败
    public final static String MORE_FAIL = "more_fail";

    //取消数据任务
    public final static String CANCEL_DATA_FRAG_TASK = "cancel_data_frag_task";
    //成功
    public final static String DETAIL_SUCCESS = "detail_success";
    //失败
    public final static String DETAIL_FAIL = "detail_fail";
    //从getbookdetail的worker 发回数据
    public final static String HAS_GET_BOOK_DETAIL = "has_get_book_detail";

    //下载成功
    public final static String DOWNLOAD_OK = "download_ok";
    //下载失败
    public final static String DOWNLOAD_ERROR = "download_error";
    //更新进度
    public final static String DOWNLOAD_UPDATE_PROGRESS = "download_update_progress";
    //下载开始
    public final static String DOWNLOAD_START = "download_start";
    //下载暂停
    public final static String DOWNLOAD_STOP = "download_stop";
    //等待下载
    public final static String DOWNLOAD_WAIT = "download_wait";

    //激活成功
    public final static String ACTIVATE_SUCCESS = "activate_success";
    //激活失败
    public final static String ACTIVATE_FAIL = "activate_fail";


    /**
     * Success and failure pair whose names start with QR_WORKER.
     */
    public final static String QR_WORKER_SUCCESS = "qr_worker_success";
    /**
     * Failure counterpart of QR_WORKER_SUCCESS.
     */
    public final static String QR_WORKER_FAIL = "qr_worker_fail";

    //课程 下载失败
    public final static String LESSON_DOWNLOAD_ERROR = "lesson_download_error";
    //课程 更新进度
    public final static String LESSON_DOWNLOAD_UPDATE_PROGRESS = "lesson_download_update_progress";
    //课程 下载开始
    public final static String LESSON_DOWNLOAD_START = "lesson_download_start";
    //课程 下载暂停
    public final static String LESSON_DOWNLOAD_STOP = "lesson_download_stop";
    //课程 等待下载
    public final static String LESSON_DOWNLOAD_WAIT = "lesson_download_wait";

    //三方登录成功
    public final static String THIRD_LOGIN_SUCCESS = "third_login_success";
    //三方登录失败
    public final static String THIRD_LOGIN_FAIL = "third_login_fail";
    //三方登录 踢原账号下线
    public final static String THIRD_LOGIN_KICK_MEMBER = "third_login_kick_member";
    //登录成功后三方绑手机
    public final static String THIRD_LOGIN_BIND_PN = "third_login_bind_pn";
    //三方登录 设置按钮点击可用
    public final static String THIRD_LOGIN_SET_BTN_TRUE = "third_login_set_btn_true";
    //登出成功
    public final static String LOGOUT_SUCCESS = "logout_success";
    //记录查询到的登录情况
    public final static String GLOBAL_LOGIN_NOTIFY = "global_login_notify";
    //在viewer里面看是否账号的登录情况有改变 及时切换账号
    public final static String VIEWER_LOGIN_NOTIFY = "viewer_login_notify";

    //我的模块 --> 个人信息
    public final static String PERSONAL_USER_INFO_SUCCESS = "personal_user_info_success";
    /**
     * Failure counterpart of PERSONAL_USER_INFO_SUCCESS.
     */
    public final static String PERSONAL_USER_INFO_FAIL = "personal_user_info_fail";

    //我的模块 --> 我的消息
    public final static String PERSONAL_MESSAGE_MESSAGE_SUCCESS = "personal_message_message_success";
    /**
     * Failure key for the first message pair. The next two constants form a second pair, told
     * apart by message_personal in their text.
     */
    public final static String PERSONAL_MESSAGE_MESSAGE_FAIL = "personal_message_message_fail";
    /**
     * Success key of the second message pair.
     */
    public final static String PERSONAL_MESSAGE_PERSONAL_SUCCESS = "personal_message_personal_success";
    /**
     * Failure counterpart of PERSONAL_MESSAGE_PERSONAL_SUCCESS.
     */
    public final static String PERSONAL_MESSAGE_PERSONAL_FAIL = "personal_message_personal_fail";
    //getmsg 开始获取数据
    public final static String PER_GET_MSG = "per_get_msg";
    //personalmessage 返回数据
    public final static String PER_RETURN_MSG = "per_return_msg";
    //减少个人消息数量
    public final static String DECREASE_MSG_COUNT = "decrease_msg_count";
    //获取消息数量
    public final static String GET_MSG_COUNT = "get_msg_count";
    //清除缓存成功
    public final static String CLEAR_CACHE_SUCCESS = "clear_cache_success";

    //我的模块 --> 设置 登出
    public final static String SETTING_LOGOUT_SUCCESS = "setting_logout_success";
    /**
     * Failure counterpart of SETTING_LOGOUT_SUCCESS. LOGOUT_SUCCESS is different text and has no
     * failure pair.
     */
    public final static String SETTING_LOGOUT_FAIL = "setting_logout_fail";

    //我的模块 --> 我的购买 --> 个人
    public final static String PERSONAL_BUY_LIST_SUCCESS = "personal_buy_list_success";
    /**
     * Failure counterpart of PERSONAL_BUY_LIST_SUCCESS, distinct from GET_BUY_LIST_FAIL in the
     * service group.
     */
    public final static String PERSONAL_BUY_LIST_FAIL = "personal_buy_list_fail";
    //获取个人购买数据
    public final static String PER_GET_PURCHASE = "per_get_purchase";
    //返回个人购买数据
    public final static String PER_RETURN_PURCHASE = "per_return_purchase";
    //个人购买 去购买
    public final static String PERSONAL_SWITCH_TO_PURCHASE = "personal_switch_to_purchase";
    //查看 购买已获取信息为true
    public final static String HAS_GOT_PURCHASE = "has_got_purchase";

    //服务模块 --> 公司信息
    public final static String GET_COMPANY_INFO_SUCCESS = "get_company_info_success";
    /**
     * Failure counterpart of GET_COMPANY_INFO_SUCCESS.
     */
    public final static String GET_COMPANY_INFO_FAIL = "get_company_info_fail";
    //服务模块 --> 购买列表
    public final static String GET_BUY_LIST_SUCCESS = "get_buy_list_success";
    /**
     * Failure counterpart of GET_BUY_LIST_SUCCESS. Its text differs from personal_buy_list_fail.
     */
    public final static String GET_BUY_LIST_FAIL = "get_buy_list_fail";

    //服务模块 --> 其它信息
    public final static String GET_PAGE_DATA_SUCCESS = "get_page_data_success";
    /**
     * Failure counterpart of GET_PAGE_DATA_SUCCESS. It is not the same text as PAGE_DATA_FAIL, and
     * GET_PAGE_DATA holds get_rec_data rather than any page_data text.
     */
    public final static String GET_PAGE_DATA_FAIL = "get_page_data_fail";

    //编辑资料_修改头像成功
    public final static String EDIT_INFO_SUCCESS = "edit_info_success";
    //编辑资料_修改头像失败
    public final static String EDIT_INFO_FAIL = "edit_info_fail";
    //书系购买成功
    public final static String SERIES_PAY_SUCCESS = "series_pay_success";

    //书籍失效
    public final static String BOOK_INVALID = "book_invalid";

    //没有wifi 拒绝点击 取消网络请求
    public final static String ACTION_NO_WIFI_DENY_CLICK = "action_no_wifi_deny_click";

    //提醒用户 当前网络不是 wifi
    public final static String ACTION_NET_CONNECTION_NO_WIFI = "action_net_connection_no_wifi";

    //添加书系里面的书籍到书架
    public final static String SERIES_BUY_SUCCESS_FOR_BOOK = "series_buy_success_for_book";

    /**
     * Success key for fetching app info, paired with APP_GET_APP_INFO_FAIL.
     */
    public final static String APP_GET_APP_INFO_SUCCESS = "app_get_app_info_success";

    /**
     * Failure counterpart of APP_GET_APP_INFO_SUCCESS, separate from the APP_INIT_ failure keys
     * below.
     */
    public final static String APP_GET_APP_INFO_FAIL = "app_get_app_info_fail";

    //关闭书系弹窗
    public static final String CLOSE_SERIES_DIALOG = "close_series_dialog";
    /**
     * Has no viewer_ prefix, so it is a different key from VIEWER_BOOK_PAY_SUCCESS.
     */
    public static final String BOOK_PAY_SUCCESS = "book_pay_success";

    //书籍书架有更新 recommend_screen
    public static final String REC_REFRESH_DATA_TO_BS = "rec_refresh_data_to_bs";

    /**
     * detail顺序 appInfo -> token -> member
     */
    public static final String APP_INIT_SERVER_FAIL = "APP_INIT_SERVER_FAIL";
    /**
     * Values in this group are uppercase and equal their constant names, so the text to match is
     * the name itself.
     */
    public static final String APP_INIT_NET_FAIL = "APP_INIT_NET_FAIL";
    /**
     * There is no token failure key; the only APP_INIT_ failures are SERVER_FAIL and NET_FAIL.
     */
    public static final String APP_INIT_TOKEN_SUCCESS = "APP_INIT_TOKEN_SUCCESS";
    /**
     * Last step of the chain. No APP_INIT_ key names the appInfo step.
     */
    public static final String APP_INIT_MEMBER_SUCCESS = "APP_INIT_MEMBER_SUCCESS";

    //系列课 支付
    public static final String PAY_BC_PAY_CONFIRM = "PAY_BC_PAY_CONFIRM";
    /**
     * Confirm, success and fail each have their own uppercase value.
     */
    public static final String PAY_BC_PAY_SUCCESS = "PAY_BC_PAY_SUCCESS";
    /**
     * Failure counterpart of PAY_BC_PAY_SUCCESS.
     */
    public static final String PAY_BC_PAY_FAIL = "PAY_BC_PAY_FAIL";
    //系列课 支付界面 获取订单信息
    public static final String PAY_BC_GET_ORDER_INFO_SUCCESS = "PAY_BC_GET_ORDER_INFO_SUCCESS";
    /**
     * Failure counterpart of PAY_BC_GET_ORDER_INFO_SUCCESS.
     */
    public static final String PAY_BC_GET_ORDER_INFO_FAIL = "PAY_BC_GET_ORDER_INFO_FAIL";
    /**
     * The pay fragment has separate success keys for a book and a series.
     */
    public static final String PAY_FRAG_GET_BOOK_SUCCESS = "pay_frag_get_book_success";
    /**
     * Series counterpart of PAY_FRAG_GET_BOOK_SUCCESS.
     */
    public static final String PAY_FRAG_GET_SERIES_SUCCESS = "pay_frag_get_series_success";
    /**
     * One failure key shared by both PAY_FRAG_GET_ success cases, so the key alone does not say
     * which fetch failed.
     */
    public static final String PAY_FRAG_GET_INFO_FAIL = "pay_frag_get_info_fail";
    //更新条目成功
    public static final String UPDATE_ITEM_SUCCESS = "update_item_success";
    /**
     * List variant of UPDATE_ITEM_SUCCESS, with its own text.
     */
    public static final String UPDATE_ITEM_LIST_SUCCESS = "update_item_list_success";
    /**
     * Third update variant. None of the three update keys has a failure pair.
     */
    public static final String UPDATE_NOT_EXIST_ITEM_SUCCESS = "update_not_exist_item_success";
    /**
     * Search keys form success and fail pairs for keyword and search, plus get and return pairs
     * for keyword and record.
     */
    public static final String SEARCH_KEYWORD_SUCCESS = "search_keyword_success";
    /**
     * Failure counterpart of SEARCH_KEYWORD_SUCCESS.
     */
    public static final String SEARCH_KEYWORD_FAIL = "search_keyword_fail";
    /**
     * Success key for the search itself, separate from the keyword pair.
     */
    public static final String SEARCH_SEARCH_SUCCESS = "search_search_success";
    /**
     * Failure counterpart of SEARCH_SEARCH_SUCCESS.
     */
    public static final String SEARCH_SEARCH_FAIL = "search_search_fail";
    /**
     * Get half of the keyword get and return pair, using the get_ and return_ naming that other
     * data keys here also use.
     */
    public static final String SEARCH_GET_KEYWORD = "search_get_keyword";
    public static final String SEARCH_RETURN_KEYWORD = "search_return_keyword";
    /**
     * Record get and return pair, which has no success or fail keys.
     */
    public static final String SEARCH_GET_RECORD = "search_get_record";
    public static final String SEARCH_RETURN_RECORD = "search_return_record";

    /**
     * Stop and pause for fullscreen PDF video are separate keys.
     */
    public static final String PDF_FULLSCREEN_VIDEO_STOP = "pdf_fullscreen_video_stop";
    public static final String PDF_FULLSCREEN_VIDEO_PAUSE = "pdf_fullscreen_video_pause";

    //多媒体 课程列表播放按钮设置是否可点击
    public static final String MULTIMEDIA_PLAY_BTN_ENABLE = "multimedia_play_btn_enable";

    /**
     * Separate from THIRD_LOGIN_KICK_MEMBER, which has its own text.
     */
    public static final String BEEN_KICK = "been_kick";
}
