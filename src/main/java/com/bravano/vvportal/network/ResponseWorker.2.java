package com.bravano.vvportal.network;
import android.text.TextUtils;
import android.util.Pair;
import com.bravano.vvportal.alipay.PayUtil;
import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dao.bookshelf.PayDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.entity.WebUrlEntity;
import com.bravano.vvportal.exception.NullException;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.microlib.bean.MicroLibComponent;
import com.bravano.vvportal.microlib.bean.MicroLibGroup;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.preference.AppPreference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseWorker {

    private static List<MicroLibComponent> parseCompList(JSONArray compJsonArr) {
        List<MicroLibComponent> list = new ArrayList<>();

        if (compJsonArr == null) {
            return list;
        }

        int length = compJsonArr.length();
        if (length == 0) {
            return list;
        }

        for (int i = 0; i < length; i++) {
            JSONObject compJsonObj = compJsonArr.optJSONObject(i);
            int compID = compJsonObj.optInt("component_id");
            String compIdentify = compJsonObj.optString("component_identify");
            String compName = compJsonObj.optString("component_name");
            String compComment = compJsonObj.optString("component_comment");
            String compPlaceHolder = compJsonObj.optString("component_placehoder");
            int compType = compJsonObj.optInt("component_type");
            int searchType = compJsonObj.optInt("search_type");
            String searchScope = compJsonObj.optString("search_scope");
            String searchConfig = compJsonObj.optString("search_config");
            long createTime = compJsonObj.optLong("create_time");
            long updateTime = compJsonObj.optLong("update_time");
            int libraryId = compJsonObj.optInt("library_id");
            int companyId = compJsonObj.optInt("company_id");
            int channelId = compJsonObj.optInt("channel_id");
            int groupId = compJsonObj.optInt("group_id");
            int groupOrder = compJsonObj.optInt("group_order");
            String channelCoverUrl = compJsonObj.optString("channel_cover_url");

            JSONObject nameConfJsonObj = compJsonObj.optJSONObject("name_conf");
            String nameConfName = "";
            String nameConfDesc = "";
            String nameConfContent = "";
            String nameConfTag = "";
            if (nameConfJsonObj != null) {
                nameConfName = nameConfJsonObj.optString("name");
                nameConfDesc = nameConfJsonObj.optString("desc");
                nameConfContent = nameConfJsonObj.optString("content");
                nameConfTag = nameConfJsonObj.optString("tag");
            }

            MicroLibComponent comp = new MicroLibComponent(compID, compIdentify, compName, compComment, compPlaceHolder,
                    compType, searchType, searchScope, searchConfig, createTime, updateTime, libraryId, companyId, channelId, groupId, groupOrder,
                    channelCoverUrl, nameConfName, nameConfDesc, nameConfContent, nameConfTag);

            list.add(comp);
        }

        return list;
    }

    private static List<MicroLibGroup> parseGroupList(JSONArray jsonArray, int compId, String kw) {
        List<MicroLibGroup> groupList = new ArrayList<>();

        if (jsonArray == null) {
            return groupList;
        }

        int length = jsonArray.length();
        if (length == 0) {
            return groupList;
        }

        for (int i = 0; i < length; i++) {
            JSONObject groupObj = jsonArray.optJSONObject(i);

            MicroLibGroup group = parseMicroLibGroupObj(groupObj, null, compId, kw);
            groupList.add(group);
        }

        return groupList;
    }

    private static MicroLibGroup parseMicroLibGroupObj(JSONObject groupObj, JSONObject itemObj, int compId, String kw) {
        int groupID = groupObj.optInt("group_id");
        String groupIdentify = groupObj.optString("group_identify");
        int libraryId = groupObj.optInt("library_id");
        String name = groupObj.optString("group_name");
        String desc = groupObj.optString("group_description");
        int online = groupObj.optInt("group_online");
        int deleted = groupObj.optInt("group_deleted");
        long createTime = groupObj.optLong("create_time");
        long updateTime = groupObj.optLong("update_time");
        int filterType = groupObj.optInt("group_filter_type");
        String filterParam = groupObj.optString("group_param");
        String groupCoverUrl = groupObj.optString("group_cover_url");
        String groupCoverPadXUrl = groupObj.optString("group_cover_pad_x_url");
        String groupCoverPadYUrl = groupObj.optString("group_cover_pad_y_url");
        int companyId = groupObj.optInt("company_id");
        int channelId = groupObj.optInt("channel_id");
        int groupOrder = groupObj.optInt("group_order");
        String groupIntr1 = groupObj.optString("group_intr1", null);
        String groupIntr2 = groupObj.optString("group_intr2", null);
        String channelCoverUrl = groupObj.optString("channel_cover_url", null);

        List miList = null;
        if (itemObj != null) {
            JSONArray itemJsonArray = itemObj.optJSONArray("item");
            miList = parseMicroLibItemJsonList(itemJsonArray, 0, compId, kw, true, null, 0);
        }

        return new MicroLibGroup(groupID, groupIdentify, libraryId, name, desc, online, deleted, createTime, updateTime, filterType,
                filterParam, groupCoverUrl, groupCoverPadXUrl, groupCoverPadYUrl, companyId, channelId, groupOrder, channelCoverUrl,
                groupIntr1, groupIntr2, miList);
    }

    /**
     * 解析series数据
     */
    private static List<Series> parseSeriesListJson(BookshelfDBMP dbmp, ViewerDBMP viewerDbmp, JSONArray seriesJsonList, int fontType)
            throws JSONException, NullException {
        List<Series> list = new ArrayList<>();

        if (seriesJsonList == null) return list;

        int length = seriesJsonList.length();
        if (length == 0) return list;

        for (int i = 0; i < length; i++) {
            JSONObject seriesJson = seriesJsonList.optJSONObject(i);
            if (seriesJson == null) continue;

            Series series = getMySeriesFromJson(dbmp, viewerDbmp, seriesJson, false, fontType);
            resetSeriesBookIdStrByBookList(series);
            list.add(series);
        }

        return list;
    }

    private static void resetSeriesBookIdStrByBookList(Series series) {
        if (TextUtils.isEmpty(series.bookIdStr) && !series.bookList.isEmpty()) {
            series.bookIdStr = getMySeriesBookIdStrByBookList(series.bookList);
        }
        if (!TextUtils.isEmpty(series.bookIdStr)) {
            series.bookIdList = PayDAO.getInstance().getBookIdList(series.bookIdStr);
        }
    }

    private static Series getMySeriesFromJson(BookshelfDBMP dbmp, ViewerDBMP viewerDbmp, JSONObject series) throws JSONException, NullException {
        return getMySeriesFromJson(dbmp, viewerDbmp, series, true, 1557048431);
    }

    /**
     * 获取series对象
     */
    private static Series getMySeriesFromJson(BookshelfDBMP dbmp, ViewerDBMP viewerDbmp, JSONObject series, boolean bookShouldContainAppTag, int fontType) throws JSONException, NullException {
        int seriesId = series.optInt("series_id", 0);
        String seriesIdentify = series.optString("series_identifier");
        int companyId = series.optInt("company_id", 0);
        String companyIdentify = series.optString("company_identifier");
        String seriesName = series.optString("series_name");
        int seriesTypeId = series.optInt("series_type_id");
        String seriesShortName = series.optString("series_short_name");
        String cover = DimensionTool.isPad() ? series.optString("series_cover_pad_x_url") : series.optString("series_cover_pad_y_url");
        String seriesThumb = series.optString("series_thumhmail_url");
        int seriesUse = series.optInt("series_use");
        double realPrice = series.optDouble("series_real_price");
        double basePrice = series.optDouble("series_base_price");
        String seriesUrl = series.optString("series_url");
        String channelCoverUrl = series.optString("channel_cover_url");
        String bookIdStr = series.optString("book_all");
        long seriesUpdate = series.optLong("series_update_time");
        String seriesIntr = series.optString("series_intr");
        int seriesPageId = series.optInt("series_page_id");
        JSONArray periodEbookJsonArr = series.optJSONArray("period_e_book");
        int seriesBookType = series.optInt("series_book_type");

        JSONArray bookJsonArr = series.optJSONArray("book");
        ArrayList<Book> books = parseBookListJson(dbmp, viewerDbmp, bookJsonArr, bookShouldContainAppTag);

        JSONArray webJsonArr = series.optJSONArray("web");
        if (webJsonArr == null) {
            //兼容旧格式
            webJsonArr = bookJsonArr;
        }
        ArrayList<WebUrlEntity> webs = parseWebUrlListJson(dbmp, webJsonArr);

        ArrayList<PeriodGoods> periodGoodsList = parsePeriodsList(dbmp, periodEbookJsonArr);

        for (PeriodGoods goods : periodGoodsList) {
            if (goods.payStatus == Integer.MIN_VALUE) {
                PayDAO.getInstance().setPeriodGoodsPayStatus(dbmp, goods);
                PayUtil.setPeriodGoodAuthorized(goods);
            }
        }

        PeriodGoods defPG = PayUtil.findDefaultPeriodGoods(periodGoodsList);

        Pair<Boolean, Set<Integer>> pairSeriesPeriodAuthorized = PayUtil.getGoodsPeriodAuthorizedByPeriodGoodsList(periodGoodsList);
        boolean seriesPeriodAuthorized = pairSeriesPeriodAuthorized.first;
        double parseRealPrice = defPG == null ? realPrice : defPG.curPrice;
        double parseBasePrice = defPG == null ? basePrice : defPG.oriPrice;

        Series seriesObj = new Series(seriesId, seriesIdentify, companyId, companyIdentify, seriesName, seriesTypeId, cover, seriesThumb, seriesUse,
                parseRealPrice, parseBasePrice, seriesUrl, channelCoverUrl, bookIdStr, books, 0, null, 0, 0, seriesUpdate, seriesIntr, seriesPageId,
                webs, periodGoodsList, seriesPeriodAuthorized, seriesShortName, fontType, seriesBookType);

        seriesObj.authorizedLessons = pairSeriesPeriodAuthorized.second;
        seriesObj.defPG = defPG;

        return seriesObj;
    }

    private static List<Category> parseCategoryList(JSONObject cateJsonObj, int serviceTag, int fontType, String categoryName, int displayStyle, String categoryParam) throws JSONException {
        ArrayList<Category> cates = new ArrayList<>();

        if (cateJsonObj != null) {
            parseCategoryJsonAndReturnStyle(cateJsonObj, cates, serviceTag, fontType, categoryName, displayStyle, categoryParam);
            AppPreference.setCategoryTypeAtRefresh(2);
        }

        return cates;
    }

    /**
     * 解析web站点
     */
    private static ArrayList<WebUrlEntity> parseWebUrlListJson(BookshelfDBMP dbmp, JSONArray webJsonList) throws JSONException {
        ArrayList<WebUrlEntity> list = new ArrayList<>();
        if (webJsonList == null) return list;

        int length = webJsonList.length();
        if (length == 0) return list;

        for (int i = 0; i < length; i++) {
            JSONObject webJson = webJsonList.getJSONObject(i);
            if (webJson == null) continue;
            list.add(getWebUrlFromJson(dbmp, webJson));
        }

        return list;
    }

    private static WebUrlEntity getWebUrlFromJson(BookshelfDBMP dbmp, JSONObject web) {
        int webId = web.optInt("id", 0);
        int seriesId = web.optInt("series_id", 0);
        int order = web.optInt("web_order", 0);
        int weServiceType = web.optInt("web_service_type");
        int weServiceId = web.optInt("web_service_id", 0);
        int webStyle = web.optInt("web_style");
        int expandStatus = web.optInt("web_expand_status");
        //是否点赞
        boolean isNewsPraised = BookStoreAndSetDAO.getInstance().newsIsPraised(dbmp, weServiceId, weServiceType);

        String title = web.optString("cmn_title");
        String describe = web.optString("cmn_describe");
        String newsSource = web.optString("cmn_source");
        int coverStyle = web.optInt("cmn_cover_style");
        String newsCover = web.optString("cmn_news_cover");
        String weDailyCover = web.optString("cmn_daily_cover");
        int whetherTitleShow = web.optInt("cmn_title_show_in_client");

        /*判斷 startTime 和 endTime 如果serviceType为新闻类型6,要特殊处理*/
        long startTime;
        long endTime = 0;
        int webNewsType = 1;
        String accessUrl;
        long webTimestamp = web.optLong("web_create") * 1000L;
        if (weServiceType == 6) {
            //新闻服务起期为创建时间
            accessUrl = web.optString("web_access_url");
            startTime = web.optLong("web_create") * 1000L;
            webNewsType = web.optInt("web_news_type", 1);
            if (WebUrlEntity.isNewsTypeExternalUrl(webNewsType)) {
                accessUrl = web.optString("web_news_url");
            }
        } else {
            accessUrl = web.optString("web_access_url");
            startTime = web.optLong("web_start") * 1000L;
            endTime = web.optLong("web_end") * 1000L;
            webNewsType = web.optInt("web_type", 1);
        }

        int allowLikes = 0;
        int allowComment = 0;
        int allowShare = 0;
        int commonFunLikesCount = 0;
        int commonFunCommentCount = 0;
        int commonFunShareCount = 0;

        int watchNewsFake = 0;
        int page_source = 0;
        int watchNewsReal = 0;
        /*判斷 parseCommonFun 功能开关*/
        JSONObject commonFunJson = web.optJSONObject("cmn_fun");
        if (commonFunJson != null) {
            allowLikes = commonFunJson.optInt("likes", 0);
            allowComment = commonFunJson.optInt("comment", 0);
            allowShare = commonFunJson.optInt("share", 0);
            commonFunLikesCount = commonFunJson.optInt("likes_cnt", 0);
            commonFunCommentCount = commonFunJson.optInt("comment_cnt", 0);
            commonFunShareCount = commonFunJson.optInt("share_cnt", 0);
            watchNewsFake = commonFunJson.optInt("read", 0);
            watchNewsReal = commonFunJson.optInt("time", 0);
            page_source = commonFunJson.optInt("source", 0);
        }
        int newsReadCount = web.optInt("read_cnt");
        String[] musicPair = findBgmUrl(web);
        return new WebUrlEntity(webId, seriesId, title, describe, order, weServiceType, weServiceId, webNewsType, webStyle,
                expandStatus, accessUrl, newsCover, isNewsPraised, newsSource, commonFunLikesCount, startTime, "", endTime, "",
                whetherTitleShow, allowLikes, allowComment, allowShare, coverStyle, commonFunCommentCount, commonFunShareCount, weDailyCover, webTimestamp,
                -1, musicPair[0], musicPair[1], musicPair[2], watchNewsFake, watchNewsReal, page_source, newsReadCount);
    }

    private static ArrayList<Book> parseBookListJson(BookshelfDBMP dbmp, ViewerDBMP viewerDbmp, JSONArray bookJsonList)
            throws JSONException, NullException {
        return parseBookListJson(dbmp, viewerDbmp, bookJsonList, true);
    }

    private static ArrayList<Book> parseBookListJson(BookshelfDBMP dbmp, ViewerDBMP viewerDbmp, JSONArray bookJsonList, boolean shouldContainAppTag)
            throws JSONException, NullException {
        ArrayList<Book> list = new ArrayList<>();
        if (bookJsonList == null) {
            return list;
        }

        int length = bookJsonList.length();
        if (length == 0) {
            return list;
        }

        for (int i = 0; i < length; i++) {
            JSONObject bookJson = bookJsonList.getJSONObject(i);
            if (bookJson == null) {
                continue;
            }

            Book book = getMyBookFromJson(dbmp, bookJson);
            if (book != null) list.add(book);
        }

        if (shouldContainAppTag) {
            BookStoreAndSetDAO.getInstance().insertOrUpdateBookList(dbmp, viewerDbmp, list);
            try {
                dbmp.transactionBegin();
                for (Book book : list) {
                    PayDAO.getInstance().updateOrInsertPeriodGoodsList(dbmp, book.periodGoodsList, book);
                }
                dbmp.transactionSuccessful();
            } finally {
                dbmp.transactionEnd();
            }
        }

        return list;
    }

    public static Book getMyBookFromJson(BookshelfDBMP dbmp, JSONObject bookJson) throws JSONException, NullException {
        int bookId = bookJson.optInt("book_id");
        String bookIdentify = bookJson.optString("book_identifier");
        int companyId = bookJson.optInt("company_id");
        String companyIdentify = bookJson.optString("company_identifier");
        String bookName = bookJson.optString("book_name");
        String bookShortName = bookJson.optString("book_short_name");
        String bookAuthor = bookJson.optString("book_author");
        String bookCopyright = bookJson.optString("book_copyright");
        int charge = bookJson.optInt("book_charge");
        int bookType = bookJson.optInt("book_type");
        //book_charge=5 或无效类型的书不显示
        if (charge == 5 || !ItemTypeHelper.isValidBookType(bookType)) {
            return null;
        }

        String cover = bookJson.optString("book_cover_url");
        double realPrice = bookJson.optDouble("book_real_price");
        double basePrice = bookJson.optDouble("book_base_price");
        String bookIntr = bookJson.optString("book_intr");
        long bookUpdate = bookJson.optLong("update_time");
        int bookPage = bookJson.optInt("book_page");
        long discountStart = bookJson.optLong("book_discount_start");
        long discountEnd = bookJson.optLong("book_discount_end");
        double discountPrice = bookJson.optDouble("book_discount_price");
        int trialNo = bookJson.optInt("book_trial");
        int bookViewType = bookJson.optInt("book_view_type");
        JSONArray periodEbookJsonArr = bookJson.optJSONArray("period_e_book");

        ArrayList<PeriodGoods> arrPeriodGoods = parsePeriodsList(dbmp, periodEbookJsonArr);

        for (PeriodGoods goods : arrPeriodGoods) {
            if (goods.payStatus == Integer.MIN_VALUE) {
                PayDAO.getInstance().setPeriodGoodsPayStatus(dbmp, goods);
                PayUtil.setPeriodGoodAuthorized(goods);
            }
        }

        int columnIsOver = bookJson.optInt("column_is_over", 0);
        JSONArray lessonList = bookJson.optJSONArray("column");

        List<Lesson> dataList = parseColumnData(lessonList, bookId, bookType);

        int itemLength = dataList.size();
        int columnShowAD;
        int showAD;
        if (ItemTypeHelper.isSpecialColumn(bookType)) {
            columnShowAD = bookJson.optInt("display_detail", 1);
            showAD = 1;
        } else {
            columnShowAD = bookJson.optInt("display_detail", 1);
            showAD = columnShowAD;
        }
        int baseSaled = bookJson.optInt("book_base_saled", 0);
        int saledNum = bookJson.optInt("book_saled_num", 0);
        long listLastUpdateTime = bookJson.optLong("list_last_update_time", -1);

        PeriodGoods defPG = PayUtil.findDefaultPeriodGoods(arrPeriodGoods);
        Pair<Boolean, Set<Integer>> pairBookPeriodAuthorized = PayUtil.getGoodsPeriodAuthorizedByPeriodGoodsList(arrPeriodGoods);
        boolean bookPeriodAuthorized = pairBookPeriodAuthorized.first;
        int parseCharge = defPG == null ? charge : defPG.charge;
        double parseRealPrice = defPG == null ? realPrice : defPG.curPrice;
        double parseBasePrice = defPG == null ? basePrice : defPG.oriPrice;
        long parseDiscountStart = defPG == null ? discountStart : defPG.discountStart;
        long parseDiscountEnd = defPG == null ? discountEnd : defPG.discountEnd;
        double parseDiscountPrice = defPG == null ? discountPrice : defPG.discountPrice;
        int parseTrialNo = defPG == null ? trialNo : defPG.trialNo;

        Book book = new Book(bookId, bookIdentify, companyId, companyIdentify, bookName, bookAuthor, bookCopyright, parseCharge,
                cover, parseRealPrice, parseBasePrice, bookIntr, bookPage, 1, 0, 0, bookUpdate, parseDiscountStart, parseDiscountEnd,
                parseDiscountPrice, parseTrialNo, bookType, 1f, bookViewType, arrPeriodGoods, bookPeriodAuthorized, bookShortName, bookIntr, dataList,
                columnIsOver, showAD, itemLength, baseSaled, saledNum, listLastUpdateTime);

        book.defPG = defPG;
        book.authorizedLessons = pairBookPeriodAuthorized.second;
        book.columnShowAD = columnShowAD;


        return book;
    }

    private static List<Lesson> parseColumnData(JSONArray lessonList, int bookId, int bookType) throws JSONException {

        ArrayList<Lesson> dataList = new ArrayList<>();
        Calendar temp = Calendar.getInstance();

        if (lessonList != null) {
            int length = lessonList.length();
            JSONObject jsonObject;

            for (int i = 0; i < length; i++) {
                jsonObject = lessonList.getJSONObject(i);
                int lessonId = findLessonId(jsonObject);
                parseLessonJson(bookId, dataList, jsonObject, lessonId, temp, -1, -1, -1);
            }
        }
        Lesson.lessonOrderFilter(dataList, bookType, false);
        return dataList;
    }
}
