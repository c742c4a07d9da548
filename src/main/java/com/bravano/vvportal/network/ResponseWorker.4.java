package com.bravano.vvportal.network;
import android.text.TextUtils;
import android.util.Base64;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.DatabaseWorker;
import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dao.bookshelf.PayDAO;
import com.bravano.vvportal.database.dao.bookshelf.RelWebUrlSeriesDAO;
import com.bravano.vvportal.database.dao.bookshelf.UserTokenDAO;
import com.bravano.vvportal.database.dao.viewer.EncryptMediaInfoDAO;
import com.bravano.vvportal.database.dao.viewer.LessonDAO;
import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.entity.CategoryChild;
import com.bravano.vvportal.entity.Goods;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.entity.SeriesDetail;
import com.bravano.vvportal.exception.NullException;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.multimedia.course.Course;
import com.bravano.vvportal.multimedia.course.CourseMenu;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.StringUtil;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseWorker {

    private static void handleUpdateFlag(BookshelfDBMP dbmp, ViewerDBMP dbmp2, int bookId, boolean update,
                                         ArrayList<CourseMenu> menuList, List<Lesson> lessonList, Course cachedCourse) {

        if (update) {

            // 删除旧的目录
            ViewerDAO.getInstance().deleteCourseMenuByCourseId(dbmp2, bookId);
            // 插入新的目录
            if (!menuList.isEmpty()) {
                ViewerDAO.getInstance().insertCourseMenuInfo(dbmp2, menuList);
            }
            // 删除旧的lesson
            // 插入新的lesson
            LessonDAO.deleteAndInsertLessonList(dbmp2, bookId, lessonList, null);

            // 删除其他lesson相关信息
            EncryptMediaInfoDAO.getInstance().deleteByBookId(dbmp2, bookId);

            // 重置下载过的文件
            ViewerDAO.getInstance().resetCourseInfo(dbmp2, cachedCourse);

            // 删除会员读取历史
            ViewerDAO.getInstance().deleteCourseReadRecord(dbmp2, cachedCourse.courseId, VVPApplication.instance.member.id);

            // 删除读取历史
            ArrayList<Integer> noLongerAvailableCourseOrSetIdList = new ArrayList<>();
            noLongerAvailableCourseOrSetIdList.add(cachedCourse.courseId);
            BookStoreAndSetDAO.getInstance().deleteReadRecordByIds(dbmp, noLongerAvailableCourseOrSetIdList);
        }
    }

    private static List<Lesson> parseMenuLessonData(JSONArray ja, int bookId, ArrayList<CourseMenu> menuList) {
        ArrayList<Lesson> lessonList = new ArrayList<>();
        if (ja == null) {
            return lessonList;
        }
        int jaLen = ja.length();

        if (jaLen <= 0) {
            return lessonList;
        }

        Calendar c = Calendar.getInstance();
        int allCount = 0;
        int subIdx = 0;
        for (int ii = 0; ii < jaLen; ii++) {
            JSONObject jsonObject = ja.optJSONObject(ii);
            if (jsonObject != null) {
                allCount++;
                int menuItemId;
                String menuItemName;
                int parentId = jsonObject.optInt("parent_id", 0);
                int levelNum = jsonObject.optInt("level_num", 0);
                String isType = jsonObject.optString("is_type");
                int type;
                int lessonId;
                if (isType.equals("folder")) {
                    // 如果是目录
                    menuItemId = jsonObject.optInt("id");

                    menuItemName = jsonObject.optString("name");

                    type = 1;
                    lessonId = -1;
                } else {
                    menuItemId = -1;
                    menuItemName = "";
                    type = 2;
                    lessonId = findLessonId(jsonObject);
                }

                if (isType.equals("file")) {
                    subIdx++;
                    // 如果是文件

                    Lesson lesson = parseLessonJson(bookId, lessonList, jsonObject, lessonId, c, subIdx, subIdx, menuItemId);
                    if (lesson == null) {
                        subIdx--;
                        continue;
                    }
                }

                CourseMenu bm = new CourseMenu(bookId, parentId, menuItemId, menuItemName, levelNum, allCount,
                        type, lessonId, subIdx, null, "");
                menuList.add(bm);
            }
        }
        return lessonList;
    }

    private static int findLessonId(JSONObject jsonObject) {
        int result = jsonObject.optInt("id", -1);
        if (result == -1) {
            result = jsonObject.optInt("lesson_id");
        }
        return result;
    }

    private static String findLessonName(JSONObject jsonObject) {
        String result = jsonObject.optString("lesson_name");
        if (TextUtils.isEmpty(result)) {
            result = jsonObject.optString("name");
        }
        return result;
    }

    private static String findWebTitle(JSONObject jsonObject, String lessonName) {
        String result = jsonObject.optString("web_title");
        if (TextUtils.isEmpty(result)) {
            result = lessonName;
        }
        return result;
    }

    private static Lesson parseLessonJson(int bookId, List<Lesson> lessonList, JSONObject jsonLesson, int lessonId, Calendar c, int orderNum, int subId, int courseModulesId) {
        return parseLessonJson(bookId, lessonList, jsonLesson, lessonId, c, orderNum, subId, false, false, null, courseModulesId, "");
    }

    private static Lesson parseLessonJson(int bookId, List<Lesson> lessonList, JSONObject jsonLesson, int lessonId, Calendar c, int orderNum, int subId, boolean needToHandleWebUrl, boolean isVideoProgress, String webAccessUrl, int courseModulesId, String thumbImgUrl) {
        String name = StringUtil.subMediaSuffix(findLessonName(jsonLesson));
        String name_short = isVideoProgress ? jsonLesson.optString("name") : "";
        int materialId = jsonLesson.optInt("sub_book_id", -1);
        String timeId = jsonLesson.optString("book_identifier");
        int subtitle = jsonLesson.optInt("has_subtitle", -1);

        long fileSize = jsonLesson.optLong("lesson_size", -1);
        int duration = jsonLesson.optInt("lesson_play_time", -1) * 1000;
        int height = jsonLesson.optInt("lesson_height", -1);
        int width = jsonLesson.optInt("lesson_width", -1);
        int type = jsonLesson.optInt("lesson_type", -1);
        long createTime = jsonLesson.optLong("create_time", -1);
        String thumbnail = jsonLesson.optString("lesson_icon");

        if (Lesson.isExtra(type)) {
            return null;
        }

        if (orderNum == -1) {
            orderNum = jsonLesson.optInt("order_num");
            subId = orderNum;
        }

        int pdfId = -1, serviceType = -1, serviceId = -1;
        String pdfTitle = "", url = "";
        JSONObject webObj = jsonLesson.optJSONObject("web");
        if (webObj == null) {
            pdfId = jsonLesson.optInt("web_id", -1);
            serviceId = jsonLesson.optInt("web_service_id", -1);
            serviceType = jsonLesson.optInt("web_service_type", -1);
            url = jsonLesson.optString("web_access_url");
            pdfTitle = findWebTitle(jsonLesson, name);
        } else {
            pdfId = webObj.optInt("id", -1);
            serviceId = webObj.optInt("web_service_id");
            serviceType = webObj.optInt("web_service_type");
            pdfTitle = webObj.optString("cmn_title");
            url = webObj.optString("web_access_url");
        }


        String bak = String.valueOf(lessonId);
        int encryptType = jsonLesson.optInt("encrypt_type");

        if (needToHandleWebUrl && !TextUtils.isEmpty(webAccessUrl)) {
            // id of this app at the portal service
            int appId = 0;
            String subBookIdStr = String.valueOf(materialId);
            String base64_subBookId = new String(Base64.encode(subBookIdStr.getBytes(), Base64.DEFAULT));
            String courseIdLessonId = bookId + "_" + lessonId;
            String base64_courseIdLessonId = new String(Base64.encode(courseIdLessonId.getBytes(), Base64.DEFAULT));
            String clientType = "2";
            url = webAccessUrl.replace("{app_id}", String.valueOf(appId))
                    .replace("{b64-sub_book_id}", base64_subBookId)
                    .replace("{web_service_id}", String.valueOf(serviceId))
                    .replace("{b64-course_id_lesson_id}", base64_courseIdLessonId)
                    .replace("{ios:1 a:2}", clientType);

        }

        JSONObject obj = jsonLesson.optJSONObject("lesson_file_url");

        if (obj == null) {
            try {

                obj = new JSONObject(jsonLesson.optString("lesson_file_url"));
            } catch (Exception e) {

            }
        }

        String lessonPath = "";
        String srt = "";
        String thumb = "";
        int bookModulesType = 0;
        if (obj != null) {

            if (Lesson.isHLSEnc(encryptType)) {
                lessonPath = obj.optString("ts_zip_url");
                fileSize = obj.optLong("ts_zip_size", -1);
            } else {
                if (type == 2) {
                    lessonPath = obj.optString("audio_file_url");
                } else {
                    lessonPath = obj.optString("vidio_file_url");
                }

            }

            if (type == 2) {
                bookModulesType = 4;
                srt = subtitle == 1 ? obj.optString("audio_subtitle_url") : "";
            } else if (type == 3) {
                thumb = obj.optString("vidio_image_url");
                srt = subtitle == 1 ? obj.optString("vidia_subtitle_url") : "";
            }
        }
        int year = 0;
        int month = 0;

        if (!needToHandleWebUrl) {
            Date d = new Date(1000L * createTime);
            c.setTime(d);
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
        }

        Lesson lesson = new Lesson(lessonId, bookId, type, orderNum, name, lessonPath, srt, subtitle, duration, fileSize,
                0, bookModulesType, 0, 0, width, height, encryptType, bak, thumb, createTime,
                pdfId, serviceId, serviceType, pdfTitle, url,
                year, month, materialId, timeId, subId, name_short, courseModulesId, thumbnail, thumbImgUrl);
        lessonList.add(lesson);
        return lesson;
    }

    private static void resetGoodsPeriodAuthorized(Goods g, int periodType) {
        if (periodType == 2) {
            g.periodAuthorized = true;
        }
    }

    /**
     * 解析更多图书信息
     */
    public static void parseMoreBookInfo(BookshelfDBMP dbmp, ViewerDBMP dbmp2, String response)
            throws JSONException, NullException {
        JSONObject root = decodeRespAndSetTime(response);
        int status = getStatusAndCheckKick(root, dbmp);
        if (status != 1) {
            return;
        }

        JSONArray booksJsonArray = root.optJSONArray("book");
        ArrayList<Book> books = parseBookListJson(dbmp, dbmp2, booksJsonArray);
        if (!books.isEmpty()) {
            BroadcastTool.updateItemListSuccess();
        }
    }

    /**
     * 解析多课课程信息
     */
    public static SeriesDetail parseSeriesInfo(BookshelfDBMP dbmp, ViewerDBMP dbmp2, String response, boolean isHomePage)
            throws JSONException {
        JSONObject root = decodeRespAndSetTime(response);

        int status = getStatusAndCheckKick(dbmp, root, isHomePage);

        if (status != 1) {
            return new SeriesDetail(null, 0, null, status);
        }

        JSONObject seriesInfoJson = root.optJSONObject("series");
        if (seriesInfoJson == null) {
            return null;
        }
        SeriesDetail seriesDetail = null;

        BookshelfDBM.getInstance().openDatabase();
        try {
            Series series = getMySeriesFromJson(dbmp, dbmp2, seriesInfoJson);
            JSONArray booksJsonArray = root.optJSONArray("book");
            if (ItemTypeHelper.isUrlSeriesType(series.type)) {
                JSONArray webUrlArray = root.optJSONArray("web");
                series.webUrlEntities = webUrlArray == null ? parseWebUrlListJson(dbmp, booksJsonArray) : parseWebUrlListJson(dbmp, webUrlArray);
            } else {
                series.webUrlEntities = new ArrayList<>();
            }
            series.bookList = parseBookListJson(dbmp, dbmp2, booksJsonArray);
            resetSeriesBookIdStrByBookList(series);
            seriesDetail = new SeriesDetail(series, 0, series.intro, status);

            if (isHomePage) {
                BroadcastTool.updateItemListSuccess();
            }

            PayDAO.getInstance().updateOrInsertPeriodGoodsList(dbmp, series.periodGoodsList, series);
            BookStoreAndSetDAO.getInstance().insertOrUpdateWebUrlList(dbmp, series, false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            BookshelfDBM.getInstance().closeDatabase();
        }
        return seriesDetail;
    }

    /**
     * 解析多课更多课程信息
     */
    public static void parseMoreSeriesInfo(BookshelfDBMP dbmp, ViewerDBMP dbmp2, String response)
            throws JSONException, NullException {
        JSONObject root = decodeRespAndSetTime(response);
        int status = getStatusAndCheckKick(root, dbmp);
        if (status != 1) {
            return;
        }

        JSONArray seriesArray = root.optJSONArray("list");
        if (seriesArray == null) {
            return;
        }
        int length = seriesArray.length();
        if (length == 0) {
            return;
        }
        ArrayList<Series> seriesList = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            JSONObject rootJsonObject = seriesArray.optJSONObject(i);
            JSONObject seriesJsonObject = rootJsonObject.optJSONObject("series");
            if (seriesJsonObject == null) {
                continue;
            }

            Series series = getMySeriesFromJson(dbmp, dbmp2, seriesJsonObject);
            JSONArray booksJsonArray = rootJsonObject.optJSONArray("book");
            if (ItemTypeHelper.isUrlSeriesType(series.type)) {
                JSONArray webUrlArray = root.optJSONArray("web");
                series.webUrlEntities = webUrlArray == null ? parseWebUrlListJson(dbmp, booksJsonArray) : parseWebUrlListJson(dbmp, webUrlArray);
            } else {
                series.webUrlEntities = new ArrayList<>();
            }
            series.bookList = parseBookListJson(dbmp, dbmp2, booksJsonArray);
            resetSeriesBookIdStrByBookList(series);
            seriesList.add(series);
        }

        dbmp.transactionBegin();
        try {
            for (Series aSeriesList : seriesList) {
                PayDAO.getInstance().updateOrInsertPeriodGoodsList(dbmp, aSeriesList.periodGoodsList, aSeriesList);
            }
            dbmp.transactionSuccessful();
        } finally {
            dbmp.transactionEnd();
        }

        dbmp.transactionBegin();
        try {
            for (Series aSeriesList : seriesList) {
                BookStoreAndSetDAO.getInstance().insertOrUpdateWebUrlList(dbmp, aSeriesList, false);
            }
            dbmp.transactionSuccessful();
        } finally {
            dbmp.transactionEnd();
        }

        BookStoreAndSetDAO.getInstance().insertOrUpdateSeriesList(dbmp, seriesList);

        if (!seriesList.isEmpty()) {
            BroadcastTool.updateItemListSuccess();
        }
    }

    private static String getMySeriesBookIdStrByBookList(ArrayList<Book> bookList) {
        StringBuilder sb = new StringBuilder();
        for (Book book : bookList) {
            sb.append(book.id).append(",");
        }
        if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    public static ArrayList<Book> parseSeriesBook(BookshelfDBMP dbmp, ViewerDBMP dbmp2, String response)
            throws JSONException, NullException {
        JSONObject root = decodeRespAndSetTime(response);
        ArrayList<Book> bookList = null;
        if (getStatusAndCheckKick(root, dbmp) == 1) {
            bookList = parseBookListJson(dbmp, dbmp2, root.optJSONArray("book"));
        }
        if (bookList == null) bookList = new ArrayList<>();
        else BroadcastTool.updateItemListSuccess();
        return bookList;
    }

    /**
     * 解析全部商城中类别列表
     */
    private static int parseCategoryJsonAndReturnStyle(JSONObject receiveJson, List<Category> list, int store_set_id, int pageId, String pageName,int categoryParamSetId,String storeName) throws JSONException {
        int style=receiveJson.optInt("display_style");

        String cover = receiveJson.optString("category_cover");
        JSONArray firstCategoryArray = receiveJson.optJSONArray("category");
        if (firstCategoryArray != null) {
            int len = firstCategoryArray.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject firstCategory = firstCategoryArray.getJSONObject(i);
                    if (firstCategory != null) {
                        int count = firstCategory.optInt("book_count");
                        int openCount = firstCategory.optInt("open_book_count");
                        int categoryId = firstCategory.optInt("category_id");
                        String name = firstCategory.optString("category_text");
                        int order = firstCategory.optInt("category_order");
                        JSONArray secondCategoryArray = firstCategory.optJSONArray("child");
                        ArrayList<CategoryChild> ccList = null;
                        if (secondCategoryArray != null && secondCategoryArray.length() != 0) {
                            ccList = parseChildCategory(secondCategoryArray, categoryId, store_set_id, pageId, pageName,categoryParamSetId,storeName);
                        }

                        if (ccList == null) ccList = new ArrayList<>();
                        if (openCount != 0 || !ccList.isEmpty()) {
                            Category c = new Category(categoryId, pageId, pageName, categoryParamSetId, storeName, name, count, ccList, order, openCount, cover, store_set_id);
                            list.add(c);
                        }
                    }
                }
            }
        }
        return style;
    }

    /**
     * 解析子类别列表
     */
    private static ArrayList<CategoryChild> parseChildCategory(JSONArray secondCategoryArray, int fatherCategoryId, int store_set_id, int pageId, String pageName,int categoryParamSetId,String storeName) {
        ArrayList<CategoryChild> ccList = new ArrayList<>();
        if (secondCategoryArray != null) {
            for (int i = 0; i < secondCategoryArray.length(); i++) {
                JSONObject secondCategory = secondCategoryArray.optJSONObject(i);
                if (secondCategory != null) {
                    int categoryId = secondCategory.optInt("category_id");
                    String name = secondCategory.optString("category_text");
                    int count = secondCategory.optInt("book_count");
                    int order = secondCategory.optInt("child_order");
                    int openCount = secondCategory.optInt("open_book_count");
                    if (openCount != 0) {
                        CategoryChild cc = new CategoryChild(categoryId, pageId, pageName, categoryParamSetId, storeName, fatherCategoryId, name, count, order, openCount, store_set_id);
                        ccList.add(cc);
                    }
                }
            }
        }
        return ccList;
    }

    /**
     * 解析获取搜索推荐关键字
     */
    public static ArrayList<String> parseGetKeyword(BookshelfDBMP dbmp, String response) throws JSONException {
        JSONObject root = decodeRespAndSetTime(response);
        int status = getStatusAndCheckKick(root, dbmp);
        ArrayList<String> keywords = new ArrayList<>();
        if (status == 1) {
            UserTokenDAO.getInstance().updateApiTime(dbmp, 6);
            JSONArray jsonArray = root.optJSONArray("keyword");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    keywords.add(jsonObject.optString("keyword_text"));
                }
            }
        }
        DatabaseWorker.putKeywordList(keywords);
        return keywords;
    }

    /**
     * 解析搜索
     */
    public static ArrayList<Book> parseSearch(BookshelfDBMP dbmp, ViewerDBMP dbmp2, String response)
            throws JSONException, NullException {
        JSONObject root = decodeRespAndSetTime(response);
        ArrayList<Book> searchResult = null;
        if (getStatusAndCheckKick(root, dbmp) == 1) {
            searchResult = parseBookListJson(dbmp, dbmp2, root.optJSONArray("book"));
        }
        if (searchResult == null) searchResult = new ArrayList<>();
        else BroadcastTool.updateItemListSuccess();
        return searchResult;
    }

    private static int getErrorMsg(JSONObject root) {
        int code = -1;
        JSONObject errorJson = root.optJSONObject("errorMessage");
        if (errorJson != null) {
            Iterator<String> it = errorJson.keys();
            String firstKey;
            if (it.hasNext()) {
                firstKey = it.next();
                code = errorJson.optInt(firstKey);
            }
        }
        return code;
    }

    /**
     * 解析获取验证码
     */
    public static int parseGetCode(BookshelfDBMP dbmp, String response, Map<String, String> sxKeyMap) throws JSONException, IOException {
        response = getSXRESP(sxKeyMap, response);
        JSONObject root = decodeRespAndSetTime(response);
        int status = getStatusAndCheckKick(root, dbmp);
        if (status != 1) {
            status = getErrorMsg(root);
        }
        return status;
    }

    /**
     * 解析验证验证码返回报文
     */
    public static int parseVerify(BookshelfDBMP dbmp, String response, Map<String, String> sxKeyMap) throws JSONException, IOException {
        response = getSXRESP(sxKeyMap, response);
        JSONObject root = decodeRespAndSetTime(response);
        int status = getStatusAndCheckKick(root, dbmp);
        if (status != 1) {
            status = getErrorMsg(root);
        }
        return status;
    }

    /**
     * 解析登出返回值
     */
    public static int parseLogout(BookshelfDBMP dbmp, String response, Map<String, String> sxKeyMap) throws JSONException, IOException {
        response = getSXRESP(sxKeyMap, response);
        JSONObject root = decodeRespAndSetTime(response);
        int status = getStatusAndCheckKick(root, dbmp);
        if (status == 1) {
            setMemberToGuest(dbmp);
        } else if (status != 1215) {
            status = getErrorMsg(root);
        }
        return status;
    }

    /**
     * 解析修改操作返回值
     */
    public static int parseChange(BookshelfDBMP dbmp, String response, Map<String, String> sxKeyMap) throws JSONException, IOException {
        response = getSXRESP(sxKeyMap, response);
        JSONObject root = decodeRespAndSetTime(response);
        int status = getStatusAndCheckKick(root, dbmp);
        if (status != 1 && status != 1215) {
            status = getErrorMsg(root);
        }
        return status;
    }

    private static void setMemberToGuest(BookshelfDBMP dbmp) {
        setMemberGuestByGuestMemberObj(UserTokenDAO.getInstance().getGuestMember(dbmp));
        UserTokenDAO.getInstance().logout(dbmp);
        RelWebUrlSeriesDAO.getInstance().delPersonalRel(dbmp);
        VVPApplication.instance.babyInfo = null;
    }
}
