package com.bravano.vvportal.network;

import android.text.TextUtils;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.course.ClassroomInfo;
import com.bravano.vvportal.course.CourseExpandTemplate;
import com.bravano.vvportal.course.CourseTemplate;
import com.bravano.vvportal.course.CourseTemplateRefreshTime;
import com.bravano.vvportal.course.RelCourseExpandTemplate;
import com.bravano.vvportal.course.event.CourseContentRemoteEvent;
import com.bravano.vvportal.database.ClassroomDatabase;
import com.bravano.vvportal.database.dao.RelCourseExpandTemplateDao;
import com.bravano.vvportal.database.dao.bookshelf.PointRecordDAO;
import com.bravano.vvportal.database.dao.viewer.CourseTemplateDAO;
import com.bravano.vvportal.database.dao.viewer.LessonDAO;
import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.datasource.bean.AppInfoBean;
import com.bravano.vvportal.datasource.bean.BaseBean;
import com.bravano.vvportal.event.CheckoutEvent;
import com.bravano.vvportal.event.CourseContentExpandRemoteEvent;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.bean.MicroLibCategory;
import com.bravano.vvportal.microlib.bean.MicroLibItem;
import com.bravano.vvportal.microlib.bean.MicroLibKind;
import com.bravano.vvportal.microlib.database.dao.MicroLibKindDAO;
import com.bravano.vvportal.microlib.database.dao.MicroLibPageApiDAO;
import com.bravano.vvportal.microlib.event.MicroLibCateDataEvent;
import com.bravano.vvportal.microlib.event.ScSearchDataEvent;
import com.bravano.vvportal.multimedia.course.CourseMenu;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.promo.database.RebateCashDAO;
import com.bravano.vvportal.promo.model.RebateCash;
import com.bravano.vvportal.promo.model.RebateData;
import com.bravano.vvportal.recharge.GetRechargeCoinEvent;
import com.bravano.vvportal.recharge.RechargeCoin;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseWorker {
    
    private static List<RebateData> getRebateData(JSONObject rootdata) {
        List<RebateData> list = new ArrayList<>();
        JSONArray array = rootdata.optJSONArray("rebateData");
        if (array != null) {
            int size = array.length();
            for (int i = 0; i < size; i++) {
                JSONObject obj = array.optJSONObject(i);
                int serverItemType = obj.optInt("item_type");
                int itemType = ItemTypeHelper.reverseItemType(serverItemType);
                RebateData data = new RebateData(obj.optInt("item_id"),
                        obj.optString("item_identifier"),
                        obj.optInt("item_company_id"),
                        obj.optString("item_company_identifier"),
                        obj.optString("item_name"),
                        obj.optString("item_cover"),
                        itemType,
                        obj.optInt("item_book_type"),
                        obj.optLong("item_buy_time"),
                        obj.optString("buyername"),
                        obj.optDouble("rebate_amount"));
                list.add(data);
            }
        }
        return list;
    }
    
    private static List<RebateData> getCashData(JSONObject rootdata) {
        List<RebateData> list = new ArrayList<>();
        JSONArray array = rootdata.optJSONArray("cashData");
        if (array != null) {
            int size = array.length();
            for (int i = 0; i < size; i++) {
                JSONObject obj = array.optJSONObject(i);
                RebateData data = new RebateData(obj.optLong("cash_time"), obj.optDouble("cash_amount"));
                list.add(data);
            }
        }
        return list;
    }
    
    public static void parseDoToCash(BookshelfDBMP db, String s, Map<String, String> logKeys, RebateCash rebateCash) throws IOException, JSONException {
        JSONObject rootJson = decodeRespAndSetTime(getSXRESP(logKeys, s));
        int status = getStatusAndCheckKick(rootJson);
        
        if (1 == status) {
            rebateCash.remainder = 0;
            RebateCashDAO.getInstance().update(db, rebateCash, VVPApplication.instance.member.id);
            EventBus.getDefault().post(new CheckoutEvent(true));
        } else {
            EventBus.getDefault().post(new CheckoutEvent(false));
        }
    }
    
    public static String parseBookNotes(String s, Map<String, String> logKeys) throws IOException {
        return getSXRESP(logKeys, s);
    }
    
    public static Disposable parseCourseExpandTemplate(String s, int classId, int seriesId) {
        return Completable.create(emitter -> {

            JSONObject rootJson = decodeRespAndSetTime(s);

            if (1 != getStatusAndCheckKick(rootJson)) {
                return;
            }

            ClassroomDatabase db = ClassroomDatabase.getInstance(VVPApplication.instance);

            CourseTemplateRefreshTime cTRT = new CourseTemplateRefreshTime(classId, seriesId, System.currentTimeMillis());
            db.getTimeDao().insert(cTRT);

            JSONArray jsonArray = rootJson.optJSONArray("list");

            if (jsonArray != null) {
                int len = jsonArray.length();

                List<CourseExpandTemplate> cETList = new ArrayList<>();
                List<RelCourseExpandTemplate> relCrsETPList = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);

                    int courseId = object.optInt("course_id");
                    int id = object.optInt("course_temple_id");
                    String name = object.optString("course_temple_name");
                    int order = object.optInt("course_temple_order");
                    int display = object.optInt("course_temple_display");
                    int type = object.optInt("course_temple_type");
                    String content = object.optString("course_temple_content");
                    String url = object.optString("url");

                    cETList.add(new CourseExpandTemplate(courseId, id, name, order, display, type, content, url));
                    relCrsETPList.add(new RelCourseExpandTemplate(classId, seriesId, id));
                }

                db.getCETDao().insert(cETList);

                RelCourseExpandTemplateDao relCrsETPDao = db.getRelCETDao();
                relCrsETPDao.clearByClassBook(classId, seriesId);
                relCrsETPDao.insert(relCrsETPList);

                EventBus.getDefault().post(new CourseContentExpandRemoteEvent(cETList));
            }
        }).subscribeOn(Schedulers.io()).subscribe(() -> {}, LogTool::error);
    }
    
    public static Disposable parseCourseTemplate(String s) {
        return Completable.create(emitter -> {
            BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
            ViewerDBMP vdbmp = ViewerDBM.getInstance().openDatabase();

            ArrayList<CourseMenu> menuList = new ArrayList<>();

            List<CourseTemplate> templateList = new ArrayList<>();

            try {
                JSONObject rootJson = decodeRespAndSetTime(s);
                int status = getStatusAndCheckKick(rootJson, dbmp);

                if (1 == status) {
                    JSONObject body = rootJson.optJSONObject("body");

                    if (body != null) {
                        JSONObject courseSide = body.optJSONObject("sidebar");
                        JSONObject basicLesson = body.optJSONObject("lesson");
                        JSONArray examInfo = body.optJSONArray("exam_info");
                        String viewUrl = body.optString("view_url");

                        int courseId = body.optInt("course_id");

                        List<List<Lesson>> allLesson = parseMediaLessonDataForCourse(vdbmp, courseId, basicLesson, examInfo, viewUrl, menuList);
                        List<Lesson> realLessonList = allLesson.get(0);

                        Iterator<String> iterator = courseSide.keys();
                        while (iterator.hasNext()) {
                            JSONObject object = courseSide.optJSONObject(iterator.next());

                            int cId = object.optInt("course_id");
                            int id = object.optInt("course_temple_id");
                            String name = object.optString("course_temple_name");
                            int order = object.optInt("course_temple_order");
                            int display = object.optInt("course_temple_display");
                            int type = object.optInt("course_temple_type");
                            String content = object.optString("course_temple_content");

                            templateList.add(new CourseTemplate(cId, id, name, order, display, type, content));
                        }

                        updateData(vdbmp, courseId, menuList, realLessonList, templateList, allLesson.get(1));
                    }
                }

            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
                ViewerDBM.getInstance().closeDatabase();
            }

            EventBus.getDefault().post(new CourseContentRemoteEvent());
        }).subscribeOn(Schedulers.io()).subscribe(() -> {}, LogTool::error);
    }

    private static void updateData(ViewerDBMP vdbmp, int courseId, ArrayList<CourseMenu> menuList, List<Lesson> lessonList, List<CourseTemplate> templateList, List<Lesson> sqlLessonList) {
        ViewerDAO.getInstance().deleteCourseMenuByCourseId(vdbmp, courseId);
        if (!menuList.isEmpty())
            ViewerDAO.getInstance().insertCourseMenuInfo(vdbmp, menuList);

        LessonDAO.deleteAndInsertLessonList(vdbmp, courseId, lessonList, sqlLessonList);
        CourseTemplateDAO.delAndInsert(vdbmp, courseId, templateList);
    }
    
    public static void parseRechargeCoin(String s) {
        List<RechargeCoin> list = new ArrayList<>();
        try {
            JSONObject rootJson = decodeRespAndSetTime(s);
            int status = getStatusAndCheckKick(rootJson);
            if (1 == status) {
                JSONArray json = rootJson.optJSONArray("coin");
                if (json != null) {
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject obj = json.optJSONObject(i);
                        String appleId = obj.optString("apple_price_tier_id");
                        String appleValue = obj.optString("apple_price_tier_value");
                        list.add(new RechargeCoin(appleId, appleValue));
                    }
                }
                userInfoTemplate(rootJson);
                EventBus.getDefault().post(new GetRechargeCoinEvent(true, list));
            } else {
                EventBus.getDefault().post(new GetRechargeCoinEvent(false, null));
            }
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new GetRechargeCoinEvent(false, null));
        }
    }

    public static int parsePay(String s,Map<String, String> logKeys) throws JSONException, IOException {
        String resp = getSXRESP(logKeys, s);
        JSONObject rootJson = decodeRespAndSetTime(resp);
        int status = getStatusAndCheckKick(rootJson);
        
        if (1 == status) {
            userInfoTemplate(rootJson);
            EventBus.getDefault().post(new GetRechargeCoinEvent(true, null));
        }
        return status;
    }

    public static int parseVerifyWallet(String s, Map<String, String> logKeys) throws JSONException, IOException {
        String resp = getSXRESP(logKeys, s);

        JSONObject rootJson = decodeRespAndSetTime(resp);
        return getStatusAndCheckKick(rootJson);
    }
    
    public static ClassroomInfo parseClassInfo(String s) {
        if (TextUtils.isEmpty(s))
            return null;
        
        ClassroomInfo classroom = null;
        try {
            JSONObject rootJson = decodeRespAndSetTime(s);
            int status = getStatusAndCheckKick(rootJson);
            
            JSONObject classInfoJson = rootJson.optJSONObject("info");
            
            classroom = new ClassroomInfo();
            classroom.serverStatus = status;
            classroom.joinStatus = rootJson.optInt("isJoin");
            classroom.errCode = rootJson.optInt("error");
            
            if (classInfoJson != null) {
                classroom.groupId = classInfoJson.optInt("group_id");
                classroom.companyId = classInfoJson.optInt("company_id");
                classroom.studentCount = classInfoJson.optInt("total");
                classroom.classroomName = classInfoJson.optString("group_name");
                classroom.classroomComment = classInfoJson.optString("group_comment");
                classroom.teacherName = classInfoJson.optString("org_user_name");
            }
            
        } catch (JSONException e) {
            LogTool.error(e);
        }
        
        return classroom;
    }
    
    public static int parseJoinGroup(String s) throws JSONException {
        JSONObject rootJson = decodeRespAndSetTime(s);
        return getStatusAndCheckKick(rootJson);
    }
    
    public static void parseMicroLibCate(int appId, String udid, String s) throws JSONException {
        JSONObject rootJson = decodeRespAndSetTime(s);
        int status = getStatusAndCheckKick(rootJson);

        if (1 == status) {
            JSONArray microLibKindJson = rootJson.optJSONArray("cateResult");
            List<MicroLibKind> microLibKindList = parseMicroLibKind(microLibKindJson);

            MicroLibKindDAO.getInstance().update(appId, udid, microLibKindList);
            MicroLibPageApiDAO.getInstance().updateMicroLibPageApiTime(0, 1557048431, appId, udid, 4);

            EventBus.getDefault().post(new MicroLibCateDataEvent(microLibKindList));
        } else {
            EventBus.getDefault().post(new MicroLibCateDataEvent(null));
        }
        
    }

    private static List<MicroLibKind> parseMicroLibKind(JSONArray microLibKindJson) throws JSONException {
        List<MicroLibKind> list = new ArrayList<>();
        
        if (microLibKindJson != null) {
            int len = microLibKindJson.length();
            
            for( int i = 0; i < len; i++ ) {
                JSONObject obj = microLibKindJson.getJSONObject(i);
                
                int kindsId = obj.optInt("kinds_id");
                String code = obj.optString("kinds_code");
                String name = obj.optString("kinds_name");
                long updateTime = obj.optLong("update_time");
                
                JSONArray child = obj.optJSONArray("child");
                
                List<MicroLibCategory> microLibCategoryList = parseMicroLibChildCate(child, kindsId);
                
                list.add(new MicroLibKind(kindsId, code, name, updateTime, microLibCategoryList, i));
            }
        }
        
        return list;
    }

    private static List<MicroLibCategory> parseMicroLibChildCate(JSONArray child, int kindsId) throws JSONException {
        List<MicroLibCategory> list = new ArrayList<>();
        
        if (child != null) {
            int len = child.length();
            
            for( int i = 0; i < len; i++ ) {
                JSONObject obj = child.getJSONObject(i);
    
                int categoryId = obj.optInt("category_id");
                int parentCategoryId = obj.optInt("parent_category_id");
                String code = obj.optString("category_code");
                String name = obj.optString("category_name");
                long updateTime = obj.optLong("update_time");
    
                JSONArray child2 = obj.optJSONArray("child");
                List<MicroLibCategory> microLibCategoryList;
    
                boolean hasChild;
                
                if (child2 == null || child2.length() == 0) {
                    hasChild = false;
                    microLibCategoryList = new ArrayList<>();
                } else {
                    hasChild = true;
                    microLibCategoryList = parseMicroLibChildCate(child2, kindsId);
                }
                
                list.add(new MicroLibCategory(categoryId, parentCategoryId, kindsId, code, name, updateTime, microLibCategoryList, i, hasChild ? MicroLibCategory.HAS_CHILD : MicroLibCategory.NO_CHILD));
            }
        }
        
        return list;
    }
    
    public static ScSearchDataEvent parseScSearchData(String s, int kindCode, String url) throws JSONException {
        ScSearchDataEvent scSearchDataEvent;
        
        JSONObject rootJson = decodeRespAndSetTime(s);
        int status = getStatusAndCheckKick(rootJson);
        
        if (1 == status) {
            JSONArray searchResult = rootJson.optJSONArray("searchResult");
            int totalPage = rootJson.optInt("totalPage");
            List<MicroLibItem> searchItemList = parseMicroLibItemJsonList(searchResult, 0, kindCode, url, true, null, 0);
            scSearchDataEvent = new ScSearchDataEvent(true, searchItemList, totalPage);
        } else {
            scSearchDataEvent = new ScSearchDataEvent(false, null, 0);
        }
        
        return scSearchDataEvent;
    }
    
    public static BaseBean parseUABP(BookshelfDBMP dbmp, String s, Map<String, String> logKeys) throws IOException, JSONException {
        BaseBean baseBean = parseBaseBean(getSXRESP(logKeys, s));
        if (baseBean.isSuccess()) {
            PointRecordDAO.getInstance().delAll(dbmp);
        }
        return baseBean;
    }
    
    public static BaseBean parseBaseBean(String jsonData) throws JSONException {
        JSONObject rootJson = new JSONObject(jsonData);
        
        long time = rootJson.optLong("time");
        int status = rootJson.optInt("status");
        JSONObject errorMessage = rootJson.optJSONObject("errorMessage");
        
        return new BaseBean(time, status, errorMessage);
    }
    
    public static AppInfoBean parseAppInfoJson(String resp) throws JSONException {
        JSONObject rootJson = new JSONObject(resp);
        
        long time = rootJson.optLong("time");
        int status = rootJson.optInt("status");
        
        JSONObject errorMessage = rootJson.optJSONObject("errorMessage");
        int appId = rootJson.optInt("app_id");
        int appTypeId = rootJson.optInt("app_type_id");
        
        int page_show_type = rootJson.optInt("page_show_type");
        int app_scanning_status = rootJson.optInt("app_scanning_status");
        int app_message_status = rootJson.optInt("app_message_status");
        String app_backcolor = rootJson.optString("app_backcolor");
        
        String app_login_cover_url = rootJson.optString("app_login_cover_url");
        int app_login_page_status = rootJson.optInt("app_login_page_status");
        int display_style = rootJson.optInt("display_style");
        String app_force_version = rootJson.optString("app_force_version");
        
        String app_advice_version = rootJson.optString("app_advice_version");
        int app_update_status = rootJson.optInt("app_update_status");
        String and_share_url = rootJson.optString("and_share_url");
        int app_search_status = rootJson.optInt("app_search_status");
        
        String app_search_tip_text = rootJson.optString("app_search_tip_text");
        int rel_other_app_id = rootJson.optInt("rel_other_app_id");
        int rel_other_page_id = rootJson.optInt("rel_other_page_id");
        int app_channel_status = rootJson.optInt("app_channel_status");
        
        int rel_other_company_id = rootJson.optInt("rel_other_company_id");
        int learn_report_status = rootJson.optInt("learn_report_status");
        String learn_report_url = rootJson.optString("learn_report_url");
        int is_recharge = rootJson.optInt("is_recharge");
        
        JSONArray page = rootJson.optJSONArray("page");
        int and_web_open_status = rootJson.optInt("and_web_open_status", 1);
        String app_html_domain = rootJson.optString("app_html_domain");
        int sd_app_wx_auto_register = rootJson.optInt("sd_app_wx_auto_register");
        String otherCoinName = rootJson.optString("otherCoinName");
        
        JSONObject configJson = rootJson.optJSONObject("config");
        JSONObject appAdvertisementTacticsJson = rootJson.optJSONObject("app_advertisement_tactics");
        JSONArray advertisementJsonArray = rootJson.optJSONArray("advertisement");
        
        String assignment_url = rootJson.optString("assignment_url");
        int assignment_status = rootJson.optInt("assignment_status");
        JSONArray assignmentJsonArray = rootJson.optJSONArray("assignment");
        int app_mark = rootJson.optInt("app_mark", 2);

        int personalization_status = rootJson.optInt("personalization_status");
        int grade_status = rootJson.optInt("grade_status");
        int student_number_status = rootJson.optInt("student_number_status");
        String user_agreement_url = rootJson.optString("user_agreement_url");
        String privacy_policy_url = rootJson.optString("privacy_policy_url");
        String trading_items_url = rootJson.optString("trading_items_url");
        String feedbackUrl = rootJson.optString("feedback_url");
        int statSendNum = rootJson.optInt("stat_send_num", 5);
        
        JSONArray menuListJsonArray = rootJson.optJSONArray("menu_list");
        
        List<AppInfoBean.MenuList> menuList = new ArrayList<>();
        
        if (menuListJsonArray != null) {
            int menuListLen = menuListJsonArray.length();
            
            for (int j = 0; j < menuListLen; j++) {
                JSONObject menuListJson = menuListJsonArray.optJSONObject(j);

                if (menuListJson != null) {
                    menuList.add(new AppInfoBean.MenuList(
                            menuListJson.optInt("menu_id"),
                            menuListJson.optString("menu_name"),
                            menuListJson.optInt("menu_type"),
                            menuListJson.optString("url")
                            )
                    );
                }
            }
        }
        
        List<AppInfoBean.PageBean> pageList = new ArrayList<>();
        
        if (page != null) {
            int pageLen = page.length();
            
            for (int i = 0; i < pageLen; i++) {
                JSONObject pages = page.optJSONObject(i);

                if (pages != null) {
                    pageList.add(new AppInfoBean.PageBean(
                            pages.optInt("page_id"),
                            pages.optString("page_name"),
                            pages.optInt("page_show_type"),
                            pages.optInt("display_style_id")
                            )
                    );
                }

            }
        }

        AppInfoBean.ConfigBean configBean = new AppInfoBean.ConfigBean(
                configJson.optString("speedUrl"),
                configJson.optString("shareUrl"),
                configJson.optString("speedOss2Url")
        );

        AppInfoBean.AppAdvertisementTacticsBean appAdvertisementTactics = new AppInfoBean.AppAdvertisementTacticsBean(
                appAdvertisementTacticsJson.optInt("bgcall"),
                appAdvertisementTacticsJson.optInt("reopen"),
                appAdvertisementTacticsJson.optLong("bgduration")
        );

        List<AppInfoBean.AdvertisementBean> advertisementList = new ArrayList<>();

        if (advertisementJsonArray != null) {
            int advertisementLen = advertisementJsonArray.length();

            for (int i = 0; i < advertisementLen; i++) {
                JSONObject advertisement = advertisementJsonArray.optJSONObject(i);

                if (advertisement != null) {
                    JSONObject imageUrlJson = advertisement.optJSONObject("image_url");

                    if (imageUrlJson != null) {
                        AppInfoBean.AdvertisementBean.ImageUrlBean imageUrl = new AppInfoBean.AdvertisementBean.ImageUrlBean(
                                imageUrlJson.optString("t1"),
                                imageUrlJson.optString("t2"),
                                imageUrlJson.optString("t3")
                                );

                        advertisementList.add(new AppInfoBean.AdvertisementBean(
                                advertisement.optString("url"),
                                imageUrl,
                                advertisement.optLong("duration"),
                                advertisement.optInt("skip_status"),
                                advertisement.optInt("link_status"),
                                advertisement.optInt("logo_status"),
                                advertisement.optString("logo_url"),
                                advertisement.optInt("memo")
                                )
                        );
                    }
                }
            }
        }
        
        List<AppInfoBean.AssignmentBean> assBeanList = getAssBeanList(assignmentJsonArray);

        return new AppInfoBean(
                time,
                status,
                errorMessage,
                appId,
                appTypeId,
                page_show_type,
                app_scanning_status,
                app_message_status,
                app_backcolor,
                app_login_cover_url,
                app_login_page_status,
                display_style,
                app_force_version,
                app_advice_version,
                app_update_status,
                and_share_url,
                app_search_status,
                app_search_tip_text,
                rel_other_app_id,
                rel_other_page_id,
                app_channel_status,
                rel_other_company_id,
                learn_report_status,
                learn_report_url,
                is_recharge,
                pageList,
                and_web_open_status,
                app_html_domain,
                sd_app_wx_auto_register,
                otherCoinName,
                configBean,
                appAdvertisementTactics,
                advertisementList,
                assignment_url,
                assignment_status,
                assBeanList,
                app_mark,
                personalization_status,
                grade_status,
                student_number_status,
                user_agreement_url,
                privacy_policy_url,
                trading_items_url,
                statSendNum,
                feedbackUrl,
                menuList
                );
    }

}
