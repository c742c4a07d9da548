package com.bravano.vvportal.network;
import android.util.Pair;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.baby.bean.BabyInfo;
import com.bravano.vvportal.baby.bean.GrowthRecord;
import com.bravano.vvportal.course.datasource.local.CourseCardCollect;
import com.bravano.vvportal.course.datasource.local.CourseCardGroup;
import com.bravano.vvportal.course.datasource.local.CourseCardItem;
import com.bravano.vvportal.course.datasource.local.ExamCollect;
import com.bravano.vvportal.course.datasource.local.LessonStar;
import com.bravano.vvportal.database.ClassroomDatabase;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.database.dao.ClassroomBookDao;
import com.bravano.vvportal.database.dao.ClassroomDataDao;
import com.bravano.vvportal.database.dao.RelClassBookDao;
import com.bravano.vvportal.database.dao.RelUserClassDao;
import com.bravano.vvportal.database.dao.bookshelf.BabyInfoDAO;
import com.bravano.vvportal.database.dao.bookshelf.GrowthRecordDAO;
import com.bravano.vvportal.database.dao.bookshelf.SendUserTagDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.datasource.bean.AppInfoBean;
import com.bravano.vvportal.entity.ClassroomBook;
import com.bravano.vvportal.entity.ClassroomData;
import com.bravano.vvportal.entity.Goods;
import com.bravano.vvportal.entity.RelClassBook;
import com.bravano.vvportal.entity.RelUserClass;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseWorker {

    private static List<AppInfoBean.AssignmentBean> getAssBeanList(JSONArray arr) {
        List<AppInfoBean.AssignmentBean> list = new ArrayList<>();
        if (arr != null) {
            int len = arr.length();
            for (int i = 0; i < len; i++) {
                JSONObject assObj = arr.optJSONObject(i);
                if (assObj != null) {
                    int assId = assObj.optInt("assignment_id");
                    String assName = assObj.optString("assignment_name");
                    int assAction = assObj.optInt("assignment_action");
                    int assType = assObj.optInt("assignment_type");
                    int assCycle = assObj.optInt("assignment_cycle");
                    JSONObject limitTimeObj = assObj.optJSONObject("assignment_limit_time");
                    JSONObject finishedBpObj = assObj.optJSONObject("assignment_finished_bp");
                    JSONObject limitBpObj = assObj.optJSONObject("assignment_limit_bp");
                    String assDesc = assObj.optString("assignment_desc");
                    // only assignments with all three detail objects are kept
                    if (limitTimeObj != null && finishedBpObj != null && limitBpObj != null) {
                        AppInfoBean.AssignmentBean.AssignmentLimitTimeBean limitTimeBean =
                                new AppInfoBean.AssignmentBean.AssignmentLimitTimeBean(
                                        limitTimeObj.optInt("status"),
                                        limitTimeObj.optLong("start"),
                                        limitTimeObj.optLong("end"));
                        AppInfoBean.AssignmentBean.AssignmentFinishedBpBean finishedBpBean =
                                new AppInfoBean.AssignmentBean.AssignmentFinishedBpBean(
                                        finishedBpObj.optInt("bp"),
                                        finishedBpObj.optInt("freq"));
                        AppInfoBean.AssignmentBean.AssignmentLimitBpBean limitBpBean =
                                new AppInfoBean.AssignmentBean.AssignmentLimitBpBean(
                                        limitBpObj.optInt("status"),
                                        limitBpObj.optInt("upper_limit"));
                        list.add(new AppInfoBean.AssignmentBean(assId, assName, assAction, assType, assCycle,
                                limitTimeBean, finishedBpBean, limitBpBean, assDesc));
                    }
                }
            }
        }
        return list;
    }

    public static BabyInfo parseGetBabyInfo(BookshelfDBMP bookshelfDBMP, String url, Map<String, String> params)
            throws IOException, JSONException {
        JSONObject jObj = decodeRespAndSetTime(getSXRESP(params, url));
        int status = getStatusAndCheckKick(jObj);

        if (status == 1) {
            JSONArray growthArr = jObj.optJSONArray("growth_record");
            JSONObject info = jObj.optJSONObject("info");
            if (info != null) {
                List<GrowthRecord> grList = parseGrowthArr(growthArr);
                GrowthRecord bornGR = null;
                if (!grList.isEmpty()) {
                    Collections.sort(grList);
                    bornGR = grList.get(0);
                }
                BabyInfo bi = getBabyInfoFromJson(info, bornGR);
                BabyInfoDAO.getInstance().update(bookshelfDBMP, bi);
                GrowthRecordDAO.getInstance().updateAll(bookshelfDBMP, grList);
                return bi;
            }
        }

        return null;
    }

    private static BabyInfo getBabyInfoFromJson(JSONObject jObj, GrowthRecord bornGR) {
        BabyInfo bi = new BabyInfo(
                jObj.optInt("user_id"),
                jObj.optInt("user_stage"),
                jObj.optLong("user_due_date") * 1000L,
                jObj.optInt("user_gestational_weeks"),
                jObj.optInt("baby_sex"),
                jObj.optLong("baby_birthday") * 1000L,
                jObj.optString("baby_name"),
                jObj.optString("baby_blood_type"),
                null,
                bornGR
        );
        bi.deserializeRareDisease(
                jObj.optString("baby_rare_disease")
        );
        return bi;
    }

    private static List<GrowthRecord> parseGrowthArr(JSONArray arr) throws JSONException {
        List<GrowthRecord> list = new ArrayList<>();
        if (arr != null) {
            int len = arr.length();
            for (int i = 0; i < len; ++i) {
                JSONObject jObj = arr.getJSONObject(i);
                list.add(getGRFromJson(jObj));
            }
        }
        return list;
    }

    private static GrowthRecord getGRFromJson(JSONObject jObj) {
        return new GrowthRecord(
                jObj.optInt("id"),
                jObj.optInt("user_id"),
                jObj.optDouble("baby_weight", 0.0),
                jObj.optDouble("baby_height", 0.0),
                jObj.optDouble("baby_head_circumference", 0.0),
                jObj.optLong("create_time") * 1000L
        );
    }

    public static int parseSaveBabyInfo(String url, Map<String, String> params) throws IOException, JSONException {
        JSONObject jObj = decodeRespAndSetTime(getSXRESP(params, url));
        int status = getStatusAndCheckKick(jObj);

        if (status == 1) {
            GrowthRecord mBornGR = (VVPApplication.instance.babyInfo != null) ?
                    VVPApplication.instance.babyInfo.bornGR : null;
            BabyInfo bi = getBabyInfoFromJson(jObj, mBornGR);
            VVPApplication.instance.babyInfo = bi;
            final BookshelfDBMP bookshelfDBMP = BookshelfDBM.getInstance().openDatabase();
            try {
                BabyInfoDAO.getInstance().update(bookshelfDBMP, VVPApplication.instance.babyInfo);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        }

        return status;
    }

    public static List<GrowthRecord> parseSaveGrowthRecord(final BookshelfDBMP bookshelfDBMP,
                                                           String url, Map<String, String> params,
                                                           boolean isEdit)
            throws IOException, JSONException {
        JSONObject jObj = decodeRespAndSetTime(getSXRESP(params, url));
        int status = getStatusAndCheckKick(jObj);
        List<GrowthRecord> mGRList = null;

        if (status == 1) {
            GrowthRecord gr = getGRFromJson(jObj);

            if (isEdit) {
                GrowthRecordDAO.getInstance().update(bookshelfDBMP, gr);
            } else {
                GrowthRecordDAO.getInstance().insert(bookshelfDBMP, gr);
            }

            mGRList = GrowthRecordDAO.getInstance().query(bookshelfDBMP);
        }

        return mGRList;
    }

    public static int parseDelGrowthRecord(BookshelfDBMP bookshelfDBMP, String url, Map<String, String> params,
                                           GrowthRecord gr) throws IOException, JSONException {
        JSONObject jObj = decodeRespAndSetTime(getSXRESP(params, url));
        int status = getStatusAndCheckKick(jObj);

        if (status == 1) {
            GrowthRecordDAO.getInstance().del(bookshelfDBMP, gr);
        }

        return status;
    }

    public static int parseAutoUserTag(Pair<String, Map<String, String>> p) throws JSONException, IOException {
        JSONObject jObj = decodeRespAndSetTime(getSXRESP(p.second, p.first));
        int status = getStatusAndCheckKick(jObj);

        if (status == 1) {
            final BookshelfDBMP bookshelfDBMP = BookshelfDBM.getInstance().openDatabase();
            try {
                SendUserTagDAO.getInstance().del(bookshelfDBMP);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        }
        return status;
    }

    public static CourseCardGroup parseGetGroupCard(Pair<String, Map<String, String>> p) throws JSONException, IOException {
        JSONObject jObj = decodeRespAndSetTime(getSXRESP(p.second, p.first));
        int status = getStatusAndCheckKick(jObj);

        if (status == 1) {
            JSONObject card_info = jObj.optJSONObject("card_info");
            if (card_info != null) {
                String indexZip = card_info.optString("index_zip");
                String footer = card_info.optString("footer");
                String header = card_info.optString("header");

                JSONArray detailZipArray = card_info.optJSONArray("detail_zip");
                StringBuilder detailZipBuilder = new StringBuilder();
                if (detailZipArray != null) {
                    for (int i = 0; i < detailZipArray.length(); i++) {
                        detailZipBuilder.append(detailZipArray.optString(i));
                        detailZipBuilder.append(",");
                    }
                }
                if (detailZipBuilder.length() > 0)
                    detailZipBuilder.deleteCharAt(detailZipBuilder.length() - 1);
                String detailZip = detailZipBuilder.toString();

                return new CourseCardGroup(
                        jObj.optInt("group_id"),
                        jObj.optString("group_identify"),
                        jObj.optInt("library_id"),
                        jObj.optString("group_name"),
                        jObj.optString("group_description"),
                        jObj.optInt("group_online"),
                        jObj.optInt("group_deleted"),
                        jObj.optLong("create_time"),
                        jObj.optLong("update_time"),
                        jObj.optInt("group_filter_type"),
                        jObj.optString("group_cover_url"),
                        jObj.optString("group_cover_pad_x_url"),
                        jObj.optString("group_cover_pad_y_url"),
                        jObj.optInt("company_id"),
                        jObj.optString("group_intr1"),
                        jObj.optString("group_intr2"),
                        jObj.optString("sign_idf"),
                        indexZip,
                        detailZip,
                        header,
                        footer,
                        jObj.optString("oss2"),
                        jObj.optInt("encrypt_type")
                );
            }
        }

        return null;
    }

    public static List<CourseCardCollect> parseSaveGroupCollect(Pair<String, Map<String, String>> p, CourseCardItem item, CourseCardGroup group, int collectType, int userId) throws JSONException {
        final List<CourseCardCollect> collectList = new ArrayList<>();

        JSONObject jObj = decodeRespAndSetTime(p.first);
        int status = getStatusAndCheckKick(jObj);

        if (status == 1) {
            long t = jObj.optLong("time");
            JSONObject body = jObj.optJSONObject("body");
            Iterator<String> rtIt = body.keys();
            while (rtIt.hasNext()) {
                int collectId = body.optInt(rtIt.next());
                CourseCardCollect collect = new CourseCardCollect(
                        collectType,
                        item.libraryId,
                        group.groupId,
                        item.itemId,
                        collectId,
                        userId,
                        t
                );
                collectList.add(collect);
            }
        }
        return collectList;
    }

    public static int parseDelGroupCollect(Pair<String, Map<String, String>> p) throws JSONException {
        JSONObject jObj = decodeRespAndSetTime(p.first);
        return getStatusAndCheckKick(jObj);
    }

    public static List<CourseCardCollect> parseCardCollect(Pair<String, Map<String, String>> p, int collectType) throws JSONException {
        final List<CourseCardCollect> collectList = new ArrayList<>();

        JSONObject jObj = decodeRespAndSetTime(p.first);
        int status = getStatusAndCheckKick(jObj);

        if (status == 1) {
            JSONObject body = jObj.optJSONObject("body");
            if (body != null) {
                JSONArray collectArray = body.optJSONArray("collect_source");
                if (collectArray != null) {
                    int len = collectArray.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject collectObj = collectArray.optJSONObject(i);
                        CourseCardCollect collect = new CourseCardCollect(
                                collectType, collectObj.optInt("lib_id"),
                                collectObj.optInt("group_id"),
                                collectObj.optInt("item_id"), collectObj.optInt("collect_id"),
                                VVPApplication.instance.member.id,
                                collectObj.optLong("time")
                        );

                        collectList.add(collect);
                    }
                }
            }
        }

        return collectList;
    }

    public static String[] parseStaUrl(Pair<String, Map<String, String>> p) throws JSONException {
        JSONObject jObj = decodeRespAndSetTime(p.first);
        int status = getStatusAndCheckKick(jObj);

        if (status == 1) {
            String url = jObj.optString("stat_domain");
            String sdkApiKey = jObj.optString("stat_sd");
            return new String[]{url, sdkApiKey};
        }

        return null;
    }

    public static List<ClassroomData> parseClassData(Pair<String, Map<String, String>> p) throws JSONException {

        JSONObject jObj = decodeRespAndSetTime(p.first);
        int status = getStatusAndCheckKick(jObj);

        if (status == 1) {

            List<ClassroomData> classList = new ArrayList<>();
            List<RelUserClass> rucList = new ArrayList<>();
            List<RelClassBook> rcbList = new ArrayList<>();

            List<Integer> classIds = new ArrayList<>();
            //parseClass
            JSONArray gradeList = jObj.optJSONArray("gradeList");
            if (gradeList != null) {
                int cLen = gradeList.length();

                for (int ci = 0; ci < cLen; ci++) {
                    JSONObject clsObj = gradeList.optJSONObject(ci);

                    if (clsObj != null) {
                        int classId = clsObj.optInt("group_id");
                        String className = clsObj.optString("group_name");
                        String classDetail = clsObj.optString("group_comment");
                        int classStatus = clsObj.optInt("group_period_status");
                        int classDay = clsObj.optInt("group_period_day");
                        long classStart = clsObj.optLong("group_period_start");
                        long classEnd = clsObj.optLong("group_period_end");
                        long classjoinTime = clsObj.optLong("join_time");
                        int classStudentCount = clsObj.optInt("grade_user_cnt");
                        String classOwner = clsObj.optString("teacher_name");

                        //parseBooks
                        JSONArray bookArr = clsObj.optJSONArray("books");
                        List<ClassroomBook> books = new ArrayList<>();
                        if (bookArr != null) {
                            int bLen = bookArr.length();
                            for (int bi = 0; bi < bLen; bi++) {
                                JSONObject bookObj = bookArr.optJSONObject(bi);

                                if (bookObj != null) {
                                    int bId = bookObj.optInt("book_id");
                                    String bIdf = bookObj.optString("book_identifier");
                                    int bLibId = bookObj.optInt("company_id");
                                    String bLibIdf = bookObj.optString("company_identifier");
                                    String bName = bookObj.optString("book_name");
                                    String bAuthor = bookObj.optString("book_author");
                                    String bCoverUrl = bookObj.optString("book_cover_url");
                                    int bookType = bookObj.optInt("book_type");
                                    int bookKind = bookObj.optInt("book_kind");
                                    ClassroomBook book = new ClassroomBook(bId, bIdf, bLibId, bLibIdf, bName, bAuthor, bCoverUrl, bookType, bookKind);
                                    books.add(book);
                                    rcbList.add(new RelClassBook(classId, bId, bLibId));
                                }
                            }
                        }

                        ClassroomData data = new ClassroomData(classId, className, classDetail, classStatus, classDay, classStart, classEnd,
                                classStudentCount, classOwner, classjoinTime);
                        data.setBookList(books);

                        classList.add(data);
                        rucList.add(new RelUserClass(VVPApplication.instance.member.id, data.groupId));

                        classIds.add(data.groupId);
                    }
                }
            }


            //save DB
            ClassroomDatabase classroomDatabase = ClassroomDatabase.getInstance(VVPApplication.instance);
            ClassroomDataDao classDao = classroomDatabase.getClassDao();
            ClassroomBookDao bookDao = classroomDatabase.getBookDao();
            RelUserClassDao relUserClassDao = classroomDatabase.getRelUserClassDao();
            RelClassBookDao relClassBookDao = classroomDatabase.getRelClassBookDao();

            classDao.insertAll(classList);
            relUserClassDao.clearByUserId(VVPApplication.instance.member.id);

            relUserClassDao.insertAll(rucList);
            relClassBookDao.clearByClassId(classIds);

            relClassBookDao.insertAll(rcbList);

            for (ClassroomData item : classList)
                bookDao.insertAll(item.bookList);

            return classList;
        }
        return null;
    }

    public static List<LessonStar> parseLessonStar(Pair<String, Map<String, String>> p, int libraryId, int classId) throws JSONException {
        JSONObject jObj = decodeRespAndSetTime(p.first);
        int status = getStatusAndCheckKick(jObj);

        final List<LessonStar> lessonStars = new ArrayList<>();

        if (status == 1) {
            JSONArray lessonStarJsonArray = jObj.optJSONArray("lessonStarList");
            if (lessonStarJsonArray != null) {
                int len = lessonStarJsonArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject lessonStarJsonObj = lessonStarJsonArray.optJSONObject(i);
                    if (lessonStarJsonObj != null) {
                        int lessonStarId = lessonStarJsonObj.optInt("lesson_id");
                        int groupId = lessonStarJsonObj.optInt("group_id");
                        int starNum = lessonStarJsonObj.optInt("correct_star");
                        int questionBankId = lessonStarJsonObj.optInt("question_bank_id");
                        LessonStar lessonStar = new LessonStar(libraryId, classId, groupId, questionBankId, lessonStarId, starNum);
                        lessonStars.add(lessonStar);
                    }
                }
            }
            CourseCardDatabase db = CourseCardDatabase.getInstance(VVPApplication.instance);
            db.getLessonStarDao().insert(lessonStars);
        }
        return lessonStars;
    }

    public static ExamCollect parseExamCollect(Pair<String, Map<String, String>> p, int libId, int groupId) throws JSONException {
        JSONObject jObj = decodeRespAndSetTime(p.first);
        int status = getStatusAndCheckKick(jObj);

        ExamCollect examCollect = null;

        if (status == 1) {

            JSONObject cntInfo = jObj.optJSONObject("collectionCntInfo");

            if (cntInfo!=null) {
                String url = cntInfo.optString("url", "");

                url = url.replace("{app_id}", String.valueOf(1557048431));
                url = url.replace("{ios:1 a:2}", "2");
                String cardUrl = url.replace("{w or c}", "c");
                String errUrl = url.replace("{w or c}", "w");


                JSONObject listObj = cntInfo.optJSONObject("list");

                if (listObj != null) {
                    int cardCount = listObj.optInt("card");
                    int testCount = listObj.optInt("test");
                    int errCount = listObj.optInt("wrongTest");

                    examCollect = new ExamCollect(libId, groupId, cardCount, testCount, errCount, cardUrl, errUrl);
                }
            }

        }

        return examCollect;
    }

    private static String decodeResponse(String response) {
        return response;
    }

    private static boolean isAddMessage(int repCode, Goods goods) {
        return repCode != 1 && repCode != 2 || goods != null;
    }

    private static boolean resetSendItemUpdateFlag(boolean isUpdateItemOrder, Goods goods) {
        if (!isUpdateItemOrder) {
            isUpdateItemOrder = goods != null;
        }
        return isUpdateItemOrder;
    }
}
