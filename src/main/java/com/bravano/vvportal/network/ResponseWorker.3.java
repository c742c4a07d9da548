package com.bravano.vvportal.network;

import android.text.TextUtils;
import com.bravano.vvportal.alipay.PayUtil;
import com.bravano.vvportal.database.dao.bookshelf.BookDetailDAO;
import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dao.bookshelf.PayDAO;
import com.bravano.vvportal.database.dao.viewer.BookExpandDAO;
import com.bravano.vvportal.database.dao.viewer.CourseExpandDAO;
import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.database.model.BookExpand;
import com.bravano.vvportal.database.model.CourseExpand;
import com.bravano.vvportal.download.data.DownloadDAO;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.BookCustomField;
import com.bravano.vvportal.entity.BookDetail;
import com.bravano.vvportal.entity.BookDownloadInfo;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.exception.NullException;
import com.bravano.vvportal.goods.bean.PeriodGoodsBuyRecord;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.multimedia.course.Course;
import com.bravano.vvportal.multimedia.course.CourseMenu;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.multimedia.playlist.MenuNodeHelper;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseWorker {

    /**
     * 系列商品信息解析
     */
    private static ArrayList<PeriodGoods> parsePeriodsList(BookshelfDBMP dbMP, JSONArray periodJsonArray) {
        ArrayList<PeriodGoods> periodGoodsList = new ArrayList<>();

        if (periodJsonArray == null || periodJsonArray.length() == 0) {
            return periodGoodsList;
        }

        //系列数量
        int length = periodJsonArray.length();

        for (int i = 0; i < length; i++) {
            //系列信息
            JSONObject periodJson = periodJsonArray.optJSONObject(i);

            //系列id
            int id = periodJson.optInt("id");
            //商品所关联的item id
            int itemId = periodJson.optInt("item_id");
            //系列所关联的类型
            int itemType = ItemTypeHelper.reverseItemType(periodJson.optInt("item_type"));
            //内容状态
            int itemCurrentStatus = periodJson.optInt("is_active");
            //期类型
            int periodUseType = periodJson.optInt("use_period_status");
            //期数
            int periodPeriod = periodJson.optInt("use_period");
            //预售时间
            long preSellBegin = periodJson.optLong("pre_sale_start");
            long preSellEnd = periodJson.optLong("pre_sale_end");
            //用户购买的情况
            int orderId = periodJson.optInt("payed", Integer.MIN_VALUE);
            long buyAt = periodJson.optLong("buy_time", -1);
            long buyPeriodStart = periodJson.optLong("buy_period_start", -1);
            long buyPeriodEnd = periodJson.optLong("buy_period", -1);
            //是否处于非激活状态
            boolean inactive = itemCurrentStatus != 1;

            //是否为限时优惠
            int discountStatus = periodJson.optInt("discount_status");
            //限时优惠截止时间
            long discountLimit = periodJson.optLong("discount_end");
            //限时优惠生效日期
            long discountStart = periodJson.optLong("discount_start");
            //限时优惠价格
            double discountPrice = periodJson.optDouble("discount_price");
            //标准价格
            double standardPrice = periodJson.optDouble("base_price");
            //真实价格
            double price = periodJson.optDouble("real_price");

            //是否收费
            int free = periodJson.optInt("charge");
            //章节来源
            int itemSource = periodJson.optInt("item_source");
            //章节备注
            String itemMemo = periodJson.optString("item_memo");
            //是否可试读
            int itemTrial = periodJson.optInt("item_trial");
            //销售渠道
            int saleChannel = periodJson.optInt("sale_channel");
            //总卖
            int sellWholeStatus = periodJson.optInt("sale_whole_status");
            //分卖
            int sellPartStatus = periodJson.optInt("sale_part_status");
            //更新时间
            long updateTime = periodJson.optLong("update_time");
            //分章售卖参数
            JSONObject sellPartParamObj = periodJson.optJSONObject("sale_part_param");
            int periodStatus = 0;
            int periodDays = 0;
            long periodStart = 0;
            long periodEnd = 0;
            double realPricePart = 0;
            int discountStatusPart = 0;
            double discountPricePart = 0;
            long discountStartPart = 0;
            long discountEndPart = 0;
            if (sellPartParamObj != null) {
                //分章时间类型
                periodStatus = sellPartParamObj.optInt("period_status");
                //天数
                periodDays = sellPartParamObj.optInt("period_days");
                //开始时间
                periodStart = sellPartParamObj.optLong("period_start");
                //结束时间
                periodEnd = sellPartParamObj.optLong("period_end");
                //真实价格
                realPricePart = sellPartParamObj.optDouble("real_price");
                //是否为限时优惠
                discountStatusPart = sellPartParamObj.optInt("discount_status");
                //限时优惠价格
                discountPricePart = sellPartParamObj.optDouble("discount_price");
                //限时优惠开始时间
                discountStartPart = sellPartParamObj.optLong("discount_start");
                //限时优惠结束时间
                discountEndPart = sellPartParamObj.optLong("discount_end");
            }

            JSONArray buyListJson = periodJson.optJSONArray("buy_list");
            List<PeriodGoodsBuyRecord> buyRecordList = new ArrayList<>();
            if (buyListJson != null && buyListJson.length() != 0) {
                int buyListLen = buyListJson.length();
                for (int j = 0; j < buyListLen; j++) {
                    JSONObject buyJson = buyListJson.optJSONObject(j);
                    //价格
                    double buyPrice = buyJson.optDouble("buy_price");
                    //标示
                    int orderPartWholeFlag = buyJson.optInt("buy_app_id");
                    //购买时间
                    long buyPeriodStartOfList = buyJson.optLong("buy_time");
                    //期开始时间
                    long buyPeriodEndOfList = buyJson.optLong("buy_period_start");
                    long buyPeriodEndDate = buyJson.optLong("buy_period");
                    //分卖整卖记录
                    int buyPartWholeStatus = buyJson.optInt("buy_part_whole_status", 1);
                    //分卖信息 分章
                    JSONObject buyPartParamJson = buyJson.optJSONObject("buy_part_param");
                    String bookJsString = "";
                    if (buyPartParamJson != null) {
                        bookJsString = buyPartParamJson.optString("lesson_id");
                    }
                    //团购记录订单
                    int buyTeamBuyingStatus = buyJson.optInt("buy_team_buying_status", 0);
                    int buyTeamStatus = buyJson.optInt("buy_team_status", 2);

                    double buyTeamBuyingPrice = -1;
                    int buyTeamBuyingTimes = -1;
                    int buyTeamBuyingTotal = -1;
                    long buyTeamEnd = -1;
                    int buyTeamId = -1;
                    int buyTeamCnt = -1;
                    //团购信息
                    JSONObject buyTeamBuyingParam = buyJson.optJSONObject("buy_team_buying_param");
                    if (buyTeamBuyingParam != null) {
                        buyTeamBuyingPrice = buyTeamBuyingParam.optDouble("team_buying_price");
                        buyTeamBuyingTimes = buyTeamBuyingParam.optInt("team_buying_times");
                        buyTeamBuyingTotal = buyTeamBuyingParam.optInt("team_buying_total");
                        buyTeamEnd = buyTeamBuyingParam.optLong("team_end");
                        buyTeamId = buyTeamBuyingParam.optInt("team_id");
                        buyTeamCnt = buyTeamBuyingParam.optInt("team_cnt");
                    }

                    boolean periodGoodsBuyRecordAllowance = PayUtil.getPeriodAuthorizedForPurchase(buyPeriodStartOfList, buyPeriodEndOfList, buyPeriodEndDate, buyTeamEnd, buyTeamStatus, buyTeamBuyingStatus);
                    PeriodGoodsBuyRecord periodGoodsBuyRecord = new PeriodGoodsBuyRecord(buyPeriodStartOfList, buyPeriodEndOfList, buyPeriodEndDate, buyPartWholeStatus, bookJsString, periodGoodsBuyRecordAllowance, buyTeamBuyingStatus, buyTeamStatus, buyTeamBuyingPrice, buyTeamBuyingTimes, buyTeamBuyingTotal, buyTeamEnd, buyTeamId, buyTeamCnt, buyPrice, orderPartWholeFlag);
                    buyRecordList.add(periodGoodsBuyRecord);
                }
            }

            int btbStatus = periodJson.optInt("team_buying_status", 0);
            double btbPrice = -1;
            int btbTimes = -1, btbPeriodTotal = -1;

            JSONObject teamBuyingParamJsObj = periodJson.optJSONObject("team_buying_param");
            if (teamBuyingParamJsObj != null) {
                btbPrice = teamBuyingParamJsObj.optDouble("team_buying_price");
                btbTimes = teamBuyingParamJsObj.optInt("team_buying_times");
                btbPeriodTotal = teamBuyingParamJsObj.optInt("team_buying_total");
            }

            //创建系列商品信息对象
            PeriodGoods periodGoods = new PeriodGoods(id, itemId, itemType, periodUseType, periodPeriod, preSellBegin, preSellEnd,
                    itemCurrentStatus, discountStart, discountLimit, discountPrice, price, standardPrice, orderId, inactive, free,
                    discountStatus, itemMemo, itemSource, itemTrial, saleChannel, sellPartStatus, sellWholeStatus, updateTime,
                    periodStatus, periodDays, periodStart, periodEnd, realPricePart, discountPricePart, discountStatusPart,
                    discountStartPart, discountEndPart, buyRecordList, buyAt, buyPeriodStart, buyPeriodEnd, btbStatus,
                    btbPrice, btbTimes, btbPeriodTotal);
            //判断该系列商品被购买的授权情况
            PayUtil.setPeriodGoodAuthorized(periodGoods);

            periodGoodsList.add(periodGoods);
        }
        return periodGoodsList;
    }

    public static BookDetail parseBookInfo(BookshelfDBMP dbmp, ViewerDBMP viewerDbmp, String jsonStr, boolean notify) throws JSONException, NullException {

        BookDetail bookDetail = null;
        Book book = null;

        String bookIntro2 = "";
        String bookIntro3 = "";
        String bookIntro4 = "";
        String bookIntro5 = "";
        String bookIntro6 = "";

        String displayBackgroundUrl = "";

        JSONObject respJson = decodeRespAndSetTime(jsonStr);
        int retCode = getStatusAndCheckKick(dbmp, respJson, notify);
        // 成功
        if (retCode == 1) {
            JSONObject responseBookJson = respJson.optJSONObject("book");
            if (responseBookJson != null) {
                book = getMyBookFromJson(dbmp, responseBookJson);
                if (book != null) {
                    PayDAO.getInstance().updateOrInsertPeriodGoodsList(dbmp, book.periodGoodsList, book);

                    String bookISBN = responseBookJson.optString("book_isbn");
                    String bookLabel = responseBookJson.optString("book_label");
                    long bookOpenTime = responseBookJson.optLong("book_open_time");
                    int categoryId = responseBookJson.optInt("category_id");
                    String bookSize = responseBookJson.optString("book_size");
                    int saledCount = responseBookJson.optInt("saled");
                    int visitedCount = responseBookJson.optInt("visited");
                    int bookWordCount = responseBookJson.optInt("book_word_count");
                    String categoryText = responseBookJson.optString("category_text");

                    //解析关联商品
                    JSONArray relateBookJsonArray = respJson.optJSONArray("relevant");
                    ArrayList<Book> relateBookList = parseBookListJson(dbmp, viewerDbmp, relateBookJsonArray);

                    //设置父期的授权情况
                    resetGoodsPeriodAuthorized(book, responseBookJson.optInt("is_exist_buy_series"));

                    //自定义字段
                    List<BookCustomField> bookCustomFieldList = parseCustomFieldList(responseBookJson);

                    JSONObject bookExtendFieldJson = responseBookJson.optJSONObject("book_extend_field");
                    if (null != bookExtendFieldJson) {
                        bookIntro2 = bookExtendFieldJson.optString("book_intr2");
                        bookIntro3 = bookExtendFieldJson.optString("book_intr3");
                        bookIntro4 = bookExtendFieldJson.optString("book_intr4");
                        bookIntro5 = bookExtendFieldJson.optString("book_intr5");
                        bookIntro6 = bookExtendFieldJson.optString("book_intr6");
                        displayBackgroundUrl = bookExtendFieldJson.optString("display_backgroud_url");

                        int bookKind = bookExtendFieldJson.optInt("book_kind", -1);

                        book.microLibBookExtend = parseMicroLibBookExtend(bookExtendFieldJson, book.id, null, bookKind);

                        BookExpand bookExpand = new BookExpand(bookKind, book.id);
                        book.bookExpand = bookExpand;
                        BookExpandDAO.getInstance().update(viewerDbmp, bookExpand);

                        String bookCustomFieldValue = bookExtendFieldJson.optString("book_custom_field_value");
                        if (!TextUtils.isEmpty(bookCustomFieldValue) && !bookCustomFieldValue.equals("null")) {
                            JSONObject customFieldValueJson = new JSONObject(bookCustomFieldValue);
                            for (BookCustomField field : bookCustomFieldList) {
                                field.value = customFieldValueJson.optString(field.key);
                            }
                        }
                    }

                    Course course = parseBookInfoCourse(dbmp, viewerDbmp, book, responseBookJson);

                    //更新媒体下载状态
                    if (ItemTypeHelper.isMedia(book.type)) {
                        BookDownloadInfo bookDownloadInfo = ViewerWorker.getInstance().getBookDownloadInfo(viewerDbmp, book.id);
                        book.dStatus = bookDownloadInfo.dStatus;
                        book.dProgress = bookDownloadInfo.dProgress;
                    }

                    bookDetail = new BookDetail(book, bookISBN, bookLabel, bookOpenTime, bookSize, categoryId,
                            categoryText, saledCount, visitedCount, relateBookList, 0, retCode, bookWordCount,
                            course, book.columnShowAD, displayBackgroundUrl, bookIntro2, bookCustomFieldList, bookIntro3,
                            bookIntro4, bookIntro5, bookIntro6);

                    // update data to DB, except book list
                    BookDetailDAO.getInstance().update(dbmp, book.id, book.intro, bookIntro2);
                    // get Last Page No
                    Object[] lastPageNoArr = BookStoreAndSetDAO.getInstance().getLastPageNo(dbmp, viewerDbmp, book.id, book.type);
                    int lastPageNo = (Integer) lastPageNoArr[0];
                    bookDetail.book.lastPageNo = lastPageNo;

                    if (notify) {
                        BroadcastTool.updateItemListSuccess();
                    }
                }
            }
        }
        if (bookDetail == null) {
            bookDetail = new BookDetail(null, null, null, 0, null, 0,
                    null, 0, 0, null, 0, retCode, 0, null, 0, null,
                    null, null, null, null, null, null);
        }
        return bookDetail;
    }

    private static List<BookCustomField> parseCustomFieldList(JSONObject bookJson) {
        List<BookCustomField> customFieldList = new ArrayList<>();
        JSONArray customFieldArray = bookJson.optJSONArray("book_custom_field");
        if (null != customFieldArray) {
            int count = customFieldArray.length();
            for (int i = 0; i < count; i++) {
                JSONObject object = customFieldArray.optJSONObject(i);
                int companyId = object.optInt("company_id");
                int type = object.optInt("book_field_type");
                String title = object.optString("book_field_name");
                String key = object.optString("book_field_property");
                int order = object.optInt("book_field_order");
                int buildIn = object.optInt("book_field_is_system");
                BookCustomField field = new BookCustomField(companyId, type, title, key, order, buildIn);
                customFieldList.add(field);
            }
        }
        return customFieldList;
    }

    private static Course parseBookInfoCourse(BookshelfDBMP dbmp, ViewerDBMP viewerDbmp, Book book, JSONObject jsonObject) throws JSONException {
        Course course = null;

        boolean isMedia = ItemTypeHelper.isMedia(book.type);
        boolean isSpecialColumn = ItemTypeHelper.isSpecialColumn(book.type);
        boolean isCourse = ItemTypeHelper.isCourse(book.type);

        if (isMedia || isSpecialColumn || isCourse) {
            long courseLocalUpdateTime = ViewerDAO.getInstance().getCourseUpdateTime(viewerDbmp, book.id);

            boolean nullUpdateTime = (courseLocalUpdateTime <= 0);
            boolean updated = nullUpdateTime || book.updateTime > courseLocalUpdateTime;

            if (updated) {

                // reset download info
                DownloadDAO.getInstance().deleteBookDownloadInfoById(viewerDbmp, book.id);
            }
            course = multiMediaParseStuff(dbmp, viewerDbmp, book.id, book.type,
                    updated, jsonObject, -1, book.trialPage, "", book.lessonList);
        }
        return course;
    }

    static Course multiMediaParseStuff(BookshelfDBMP dbmp, ViewerDBMP viewerDbmp, int bookId, int bookType, boolean updated, JSONObject resObj, long orderId, int trialPage, String portalWebItemId, List<Lesson> existLessonList) throws JSONException {
        String bookAuthor = resObj.optString("book_author");
        String cover = resObj.optString("book_cover_url");
        String coverUrl = cover;
        if (!TextUtils.isEmpty(coverUrl)) {
            coverUrl = portalWebItemId + "/" + resObj.optString("book_cover_url") + "/t1.jpg";
        }
        String bookName = resObj.optString("book_name");

        // init lessons
        ArrayList<CourseMenu> menuList = new ArrayList<>();
        List<Lesson> lessonList = null;

        boolean itemTypeSingleCourse = ItemTypeHelper.isCourse(bookType);
        // parse as special column lessons
        if (ItemTypeHelper.isSpecialColumn(bookType)) {
            lessonList = parseSpecialColumnLessonData(bookId, bookType, resObj, existLessonList);
        } else if (itemTypeSingleCourse) {
            JSONObject courseJson = resObj.optJSONObject("course");
            if (null != courseJson) {
                String viewUrl = courseJson.optString("view_url");
                // parse as single course lesson
                lessonList = parseMediaLessonDataForCourse(viewerDbmp, bookId, courseJson, courseJson.optJSONArray("exam_info"), viewUrl, menuList).get(0);
                //获取真实的试读章节
                trialPage = findRealTrial(trialPage, lessonList);
            }
        } else {
            lessonList = parseMediaLessonDataForMedia(bookId, bookType, resObj, menuList);
        }

        // build Course
        Course handlingCourse = new Course(bookId, bookType, bookName, bookAuthor, coverUrl, "", orderId, trialPage,
                (lessonList == null ? 0 : lessonList.size()), 0L, null, null, 0, 0, null, null);

        // update DB
        handleUpdateFlag(dbmp, viewerDbmp, bookId, updated, menuList, lessonList, handlingCourse);

        return ViewerDAO.getInstance().getCourseInfoById(viewerDbmp, bookId, bookType, !itemTypeSingleCourse, false);
    }

    private static int findRealTrial(int originTrialLesson, List<Lesson> lessonList) {
        int trueTrial = -1;
        for (Lesson lesson : lessonList) {
            if (lesson.trialLessonNo != originTrialLesson) {
                continue;
            }
            if (lesson.lessonNo > trueTrial) {
                trueTrial = lesson.lessonNo;
            }
        }
        return trueTrial;
    }

    private static List<List<Lesson>> parseMediaLessonDataForCourse(ViewerDBMP viewerDbmp, int courseId, JSONObject courseJson, JSONArray examArray, String portalWebItemId, ArrayList<CourseMenu> menuList) throws JSONException {
        List<List<Lesson>> list = new ArrayList<>();

        JSONArray relationArray = courseJson.optJSONArray("relation");
        JSONObject detailData = courseJson.optJSONObject("details");

        JSONObject expandJson = courseJson.optJSONObject("expand");
        CourseExpand courseExpand = parseCourseExpand(expandJson);
        CourseExpandDAO.getInstance().update(viewerDbmp, courseExpand);

        List<Lesson> previewLessonList = new ArrayList<>();
        parseLessonCourseRelation(courseId, menuList, relationArray, detailData, previewLessonList, portalWebItemId);

        List<Lesson> examLessonList = new ArrayList<>();
        parseLessonCourseExam(courseId, examArray, examLessonList, portalWebItemId);

        list.add(previewLessonList);
        list.add(examLessonList);
        return list;
    }

    private static CourseExpand parseCourseExpand(JSONObject expandJson) {
        int courseId = expandJson.optInt("course_id");
        int cardDisplay = expandJson.optInt("course_card_display");
        String cardBgColor = expandJson.optString("course_card_background_color");
        int collectCard = 0;
        int collectItem = 0;
        int errorItem = 0;
        JSONObject funcModelJson = expandJson.optJSONObject("func_model");
        if (null != funcModelJson) {
            collectCard = funcModelJson.optInt("collect_card_status");
            collectItem = funcModelJson.optInt("collect_item_status");
            errorItem = funcModelJson.optInt("error_item_status");
        }
        return new CourseExpand(courseId, cardDisplay, cardBgColor, collectCard, collectItem, errorItem);
    }

    /**
     * 单课的结业考试解析
     */
    private static void parseLessonCourseExam(int courseId, JSONArray examArray, List<Lesson> previewLessonList, String portalWebItemId) throws JSONException {
        // 解析结业考试数据
        if (examArray != null) {
            int examLength = examArray.length();
            if (examLength > 0) {
                for (int i = 0; i < examLength; i++) {
                    Lesson lesson;
                    int h5Id;
                    JSONObject examJson = examArray.getJSONObject(i);
                    // 结业考试real id
                    h5Id = examJson.optInt("lesson_id", -1);
                    // 结业考试id
                    int examId = examJson.optInt("id", -1);
                    // 解析结业考试
                    lesson = parseLessonJson(courseId, previewLessonList, examJson, h5Id, null, i, i, true, true, portalWebItemId, examId, "");
                    if (lesson != null) {
                        // 标记为考试
                        lesson.lessonType = 9999;
                    }
                }
            }
        }
    }

    /**
     * 单课的章节解析
     */
    private static void parseLessonCourseRelation
            (int courseId, ArrayList<CourseMenu> navList, JSONArray relationArray, JSONObject detailData,
             List<Lesson> previewLessonList, String portalWebItemId) throws JSONException {
        if (relationArray != null) {
            int naLength = relationArray.length();
            if (naLength > 0) {
                Calendar c = Calendar.getInstance();
                // 导航节点row值
                int _lessonRow = 0;
                // 单元row值
                int unitRow = 0;
                // 课程计数
                int lastRescueRow = 0;
                // 解析数据
                for (int i = 0; i < naLength; i++) {
                    JSONObject relationJson = relationArray.getJSONObject(i);
                    if (relationJson != null) {
                        _lessonRow++;
                        int objectId = relationJson.optInt("id");
                        String name = relationJson.optString("cate_name");
                        int viewLevel = relationJson.optInt("level_num");
                        int pid = relationJson.optInt("pid");
                        int categoryType = relationJson.optInt("category_type");
                        String coverUrlClient = relationJson.optString("category_cover");
                        // 单元
                        if (categoryType == 2) {
                            unitRow++;
                            CourseMenu unit = new CourseMenu(courseId, pid, objectId, name, viewLevel, _lessonRow,
                                    1, -1, -1, null, false, categoryType, coverUrlClient);
                            navList.add(unit);

                            String lessonFiles = relationJson.optString("lesson_files");
                            String[] lessonDetailArray = lessonFiles.split(",");
                            // 解析课程
                            for (String _h5Id : lessonDetailArray) {
                                _lessonRow++;
                                lastRescueRow++;
                                // 课程详细
                                if (detailData != null) {
                                    JSONObject detailJson = detailData.optJSONObject(_h5Id);
                                    if (null != detailJson) {
                                        // 课程id
                                        int h5Id;
                                        // 解析课程数据
                                        h5Id = findLessonId(detailJson);

                                        Lesson lessonCourse = parseLessonJson(courseId, previewLessonList, detailJson, h5Id, c, lastRescueRow, unitRow, true, false, portalWebItemId, objectId, coverUrlClient);
                                        if (lessonCourse == null) {
                                            // 回退计数
                                            _lessonRow--;
                                            lastRescueRow--;
                                        } else {
                                            int realParentId;
                                            // 单元课内考标记
                                            if (lessonCourse.isExamInUnit() && !navList.isEmpty()) {
                                                // 开始在自身导航记录组内清除本次单元的导航信息
                                                // 此处要注意游标位置
                                                int size = navList.size();
                                                navList.remove(size - 1);
                                                // 再向navList中设置本次的record记录，但是本次记录构造函数的parrentId值要为父单元的id值
                                                realParentId = pid;
                                            } else {
                                                // 增加课程导航节点 否则由上级单元id作为课程id的父id
                                                realParentId = objectId;
                                            }

                                            CourseMenu node = new CourseMenu(courseId, realParentId, -1, name,
                                                    viewLevel, _lessonRow, 2, h5Id, lastRescueRow,
                                                    lessonCourse, false, coverUrlClient);
                                            navList.add(node);
                                        }
                                    }
                                }
                            }
                        } else {
                            CourseMenu node = new CourseMenu(courseId, pid, objectId, name, viewLevel,
                                    _lessonRow, 1, -1, lastRescueRow, null, false, categoryType, coverUrlClient);
                            navList.add(node);
                        }
                    }
                }
            }
        }
    }

    private static List<Lesson> parseMediaLessonDataForMedia(int courseId, int bookType, JSONObject resObj, ArrayList<CourseMenu> menuList) {
        JSONArray naJa = resObj.optJSONArray("lesson");
        List<Lesson> lessonList = parseMenuLessonData(naJa, courseId, menuList);
        Lesson.lessonOrderFilter(lessonList, bookType, false);
        MenuNodeHelper.prepareData(menuList);
        return lessonList;
    }

    private static List<Lesson> parseSpecialColumnLessonData(int bookId, int bookType, JSONObject resObj, List<Lesson> existLessonList) throws JSONException {
        List<Lesson> lessonList;
        if (existLessonList != null && !existLessonList.isEmpty()) {
            Lesson.lessonOrderFilter(existLessonList, bookType, false);
            return existLessonList;
        }
        JSONArray coSAData = resObj.optJSONArray("column");
        lessonList = parseColumnData(coSAData, bookId, bookType);
        return lessonList;
    }
}
