/*
 * Keeps the lesson_info table in step with Lesson objects and turns its rows back into Lesson
 * lists. Every write goes through getLessonValues, which maps the set fields of a lesson into a
 * shared ContentValues; the rows are then replaced per course, upserted by lesson_id, or simply
 * inserted. Rows whose lesson_course_type is 9999 form a separate set, which the template methods
 * delete and read apart from the rest. Reads pass each cursor row through inflateLessonList, which
 * attaches read records and card records for the signed-in member. insertFileInfoCourseLessonMedia
 * derives file-info rows from stored lessons through ViewerDAO, and deleteAndInsertLessonList is
 * the only method here that opens a transaction.
 */
package com.bravano.vvportal.database.dao.viewer;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LessonDAO {
    /**
     * Deletes and re-inserts a course's lessons inside one transaction, so the deletes and inserts
     * commit together. Rows not of type 9999 are always deleted, even when lessonList is empty,
     * which leaves the course with no normal lessons. Type-9999 rows are replaced only when
     * templateLessonList is non-null, so a null list keeps the stored ones. lessonList must be
     * non-null, since isEmpty is called on it directly.
     */
    public static void deleteAndInsertLessonList(ViewerDBMP dbHelper, int courseId, List<Lesson> lessonList, List<Lesson> templateLessonList) {
        dbHelper.transactionBegin();

        //删除章节
        deleteMenuLessonByCourseId(dbHelper, courseId);

        //插入章节数据
        if (!lessonList.isEmpty()) {
            insertLessonInfo(dbHelper, lessonList);
        }

        //若存在作业
        if (templateLessonList != null) {
            deleteTemplateLessonByCourseId(dbHelper, courseId);
            insertLessonInfo(dbHelper, templateLessonList);
        }

        dbHelper.transactionSuccessful();
        dbHelper.transactionEnd();
    }

    /**
     * Removes only the course's type-9999 rows; the menu delete below is its complement.
     */
    private static void deleteTemplateLessonByCourseId(ViewerDBMP dbHelper, int courseId) {
        dbHelper.delete("lesson_info", "lesson_course_id =? AND lesson_course_type =?", new String[]{String.valueOf(courseId), String.valueOf(9999)});
    }

    /**
     * The "<>" keeps type-9999 rows. A row whose lesson_course_type is NULL matches neither this
     * delete nor the template delete, because SQL comparisons with NULL are never true.
     */
    private static void deleteMenuLessonByCourseId(ViewerDBMP dbHelper, int courseId) {
        dbHelper.delete("lesson_info", "lesson_course_id =? AND lesson_course_type <>?", new String[]{String.valueOf(courseId), String.valueOf(9999)});
    }

    /**
     * Collects the lessons of every book into one list and skips books whose list is null or
     * empty, so the stored ids are read once for all books instead of once per book.
     */
    public static void updateLessonByBookList(ViewerDBMP dbHelper, List<Book> bookList) {
        List<Lesson> lessonList = new ArrayList<>();
        for (Book book : bookList) {
            if (book.lessonList != null && !book.lessonList.isEmpty()) {
                lessonList.addAll(book.lessonList);
            }
        }
        insertOrUpdateLessonList(dbHelper, lessonList);
    }

    public static void updateLessonByBook(ViewerDBMP dbHelper, Book book) {
        insertOrUpdateLessonList(dbHelper, book.lessonList);
    }

    /**
     * Upserts by lesson_id: the stored ids are loaded once, then each lesson is updated if its id
     * is among them and inserted otherwise. This method opens no transaction and runs in whatever
     * transaction the caller holds.
     */
    private static void insertOrUpdateLessonList(ViewerDBMP dbHelper, List<Lesson> lessonList) {
        if (lessonList == null || lessonList.isEmpty()) {
            return;
        }

        // The snapshot is taken before the loop, so two lessons in one list with the same new id
        // both take the insert branch.
        ArrayList<Integer> lessonIdList = ViewerDAO.getIdList(dbHelper, "lesson_info", "lesson_id");
        ContentValues cv = new ContentValues();

        for (Lesson lesson : lessonList) {
            getLessonValues(cv, lesson);
            // lessonId is boxed to Integer, so contains compares by value. Example: with stored
            // ids [5, 8], lesson 8 is updated where lesson_id = 8 and lesson 9 is inserted.
            if (lessonIdList.contains(lesson.lessonId)) {
                // getLessonValues leaves out fields that are -1 or empty, so an update keeps those
                // stored columns as they were, while lesson_file_download_progress is always reset
                // to 0.
                dbHelper.update("lesson_info", cv, "lesson_id =?", new String[]{String.valueOf(lesson.lessonId)});
            } else {
                dbHelper.insert("lesson_info", "lesson_id", cv);
            }
        }
    }

    /**
     * Inserts every lesson with no existence check and no transaction of its own;
     * deleteAndInsertLessonList clears the course before calling it.
     */
    public static void insertLessonInfo(ViewerDBMP dbHelper, List<Lesson> lessonList) {
        if (lessonList == null || lessonList.isEmpty()) return;

        ContentValues cv = new ContentValues();
        int size = lessonList.size();

        for (int i = 0; i < size; i++) {
            Lesson lesson = lessonList.get(i);
            getLessonValues(cv, lesson);
            dbHelper.insert("lesson_info", "lesson_id", cv);
        }
    }

    /**
     * Clears and refills the shared ContentValues, so it must run once per lesson before that
     * lesson's write. A numeric field of -1 or a null or empty text field counts as unset and its
     * column is left out. Download progress is always written as 0. Trial lesson number, node
     * name, icon and node cover are always written, even when null. Example: lessonId 7, lessonNo
     * -1 and an empty lessonName give lesson_id 7 but no lesson_no or lesson_name entry.
     */
    private static void getLessonValues(ContentValues cv, Lesson lesson) {
        cv.clear();

        if (lesson.lessonId != -1)
            cv.put("lesson_id", lesson.lessonId);

        if (lesson.lessonCourseId != -1)
            cv.put("lesson_course_id", lesson.lessonCourseId);

        if (lesson.lessonType != -1)
            cv.put("lesson_course_type", lesson.lessonType);

        if (lesson.createTime != -1L)
            cv.put("lesson_create_time", lesson.createTime);

        if (lesson.webId != -1)
            cv.put("lesson_web_id", lesson.webId);

        if (lesson.serviceId != -1)
            cv.put("lesson_web_service_id", lesson.serviceId);

        if (lesson.serviceType != -1)
            cv.put("lesson_web_service_type", lesson.serviceType);

        if (!TextUtils.isEmpty(lesson.serviceTitle))
            cv.put("lesson_web_service_title", lesson.serviceTitle);

        if (!TextUtils.isEmpty(lesson.serviceURL))
            cv.put("lesson_web_service_url", lesson.serviceURL);

        if (!TextUtils.isEmpty(lesson.lessonName))
            cv.put("lesson_name", lesson.lessonName);

        if (!TextUtils.isEmpty(lesson.lessonFileUrl))
            cv.put("lesson_file_url", lesson.lessonFileUrl);

        if (!TextUtils.isEmpty(lesson.videoImageUrl))
            cv.put("lesson_video_image_url", lesson.videoImageUrl);

        if (!TextUtils.isEmpty(lesson.lessonSubtitleUrl))
            cv.put("lesson_subtitle_url", lesson.lessonSubtitleUrl);

        if (!TextUtils.isEmpty(lesson.encryptVideoId))
            cv.put("lesson_e_video_id", lesson.encryptVideoId);

        if (lesson.lessonNo != -1)
            cv.put("lesson_no", lesson.lessonNo);

        if (lesson.encryptVideoServiceId != -1)
            cv.put("lesson_e_video_service_id", lesson.encryptVideoServiceId);

        if (lesson.lessonHasSubtitle != -1)
            cv.put("lesson_has_subtitle", lesson.lessonHasSubtitle);

        if (lesson.lessonDuration != -1)
            cv.put("lesson_duration", lesson.lessonDuration);

        if (lesson.lessonSize != -1L)
            cv.put("lesson_size", lesson.lessonSize);

        cv.put("lesson_file_download_progress", 0);

        if (lesson.lessonDownloadState != -1)
            cv.put("lesson_file_status", lesson.lessonDownloadState);

        if (lesson.lessonWidth != -1)
            cv.put("lesson_width", lesson.lessonWidth);

        if (lesson.lessonHeight != -1)
            cv.put("lesson_height", lesson.lessonHeight);

        if (lesson.subBookId != -1)
            cv.put("lesson_sub_book_id", lesson.subBookId);

        if (!TextUtils.isEmpty(lesson.subBookIdentifier))
            cv.put("lesson_sub_book_identifier", lesson.subBookIdentifier);

        cv.put("lesson_trial_lesson_no", lesson.trialLessonNo);

        cv.put("lesson_node_name", lesson.nodeName);

        if (lesson.nodeId != -1)
            cv.put("lesson_node_id", lesson.nodeId);

        cv.put("lesson_icon", lesson.lessonIcon);

        cv.put("lesson_node_cover", lesson.nodeCover);
    }

    /**
     * Reads the media columns of every stored lesson of the course, of any lesson_course_type, and
     * passes each row to insertNormalFileInfoLessonMedia. One ContentValues is shared across all
     * rows. Nothing is written when the query returns null.
     */
    public static void insertFileInfoCourseLessonMedia(ViewerDBMP dbHelper, int courseId) {
        Cursor cursor = dbHelper.query("lesson_info",
                new String[]{"lesson_no", "lesson_size", "lesson_file_url",
                        "lesson_subtitle_url", "lesson_has_subtitle", "lesson_course_type",
                        "lesson_e_video_service_id", "lesson_e_video_id", "lesson_video_image_url"},
                "lesson_course_id =?",
                new String[]{String.valueOf(courseId)},
                null, null, null);

        if (null != cursor) {
            ContentValues cv = new ContentValues();
            String lessonFileUrl, lessonSubtitleUrl, lessonEVideoId, lessonVideoImageUrl;
            long lessonSize;
            int lessonNo, lessonHasSubtitle, lessonCourseType, lessonEVideoServiceId;
            while (cursor.moveToNext()) {
                lessonNo = cursor.getInt(cursor.getColumnIndex("lesson_no"));
                lessonHasSubtitle = cursor.getInt(cursor.getColumnIndex("lesson_has_subtitle"));
                lessonCourseType = cursor.getInt(cursor.getColumnIndex("lesson_course_type"));
                lessonEVideoServiceId = cursor.getInt(cursor.getColumnIndex("lesson_e_video_service_id"));
                lessonEVideoId = cursor.getString(cursor.getColumnIndex("lesson_e_video_id"));
                lessonSize = cursor.getLong(cursor.getColumnIndex("lesson_size"));
                lessonFileUrl = cursor.getString(cursor.getColumnIndex("lesson_file_url"));
                lessonSubtitleUrl = cursor.getString(cursor.getColumnIndex("lesson_subtitle_url"));
                lessonVideoImageUrl = cursor.getString(cursor.getColumnIndex("lesson_video_image_url"));

                insertNormalFileInfoLessonMedia(dbHelper, courseId, cv, lessonNo, lessonHasSubtitle, lessonCourseType, lessonSize, lessonFileUrl, lessonSubtitleUrl, lessonEVideoServiceId, lessonEVideoId, lessonVideoImageUrl);
            }
            dbHelper.closeCursor(cursor);
        }
    }

    /**
     * Derives file-info rows from one lesson, and only when lessonFileUrl is non-empty. Type 2
     * gives a subtitle row of file type 20 when has-subtitle is 1 and a subtitle URL exists, then
     * the main file as 21. Type 3 gives an image row 19, a subtitle row 25 under the same
     * conditions, then the main file as 22. Any other type gives nothing. Example: type 3 with an
     * image URL, has-subtitle 1 and a subtitle URL yields rows 19, 25 and 22, with lessonSize only
     * on 22 and 0 on the other two.
     */
    private static void insertNormalFileInfoLessonMedia(ViewerDBMP dbHelper, int courseId, ContentValues cv, int lessonNo, int lessonHasSubtitle, int lessonCourseType, long lessonSize, String lessonFileUrl, String lessonSubtitleUrl, int lessonEVideoServiceId, String lessonEVideoId, String lessonVideoImageUrl) {
        if (!TextUtils.isEmpty(lessonFileUrl)) {

            //插入字幕文件
            if (lessonCourseType == 2) {
                if (lessonHasSubtitle == 1 && !TextUtils.isEmpty(lessonSubtitleUrl)) {
                    insertFileInfoLesson(dbHelper, cv, courseId, 20, lessonNo, 0, lessonSubtitleUrl, lessonEVideoId, lessonEVideoServiceId);
                }

            } else if (lessonCourseType == 3) {

                if (!TextUtils.isEmpty(lessonVideoImageUrl)) {
                    insertFileInfoLesson(dbHelper, cv, courseId, 19, lessonNo, 0, lessonVideoImageUrl, lessonEVideoId, lessonEVideoServiceId);
                }

                if (lessonHasSubtitle == 1 && !TextUtils.isEmpty(lessonSubtitleUrl)) {
                    insertFileInfoLesson(dbHelper, cv, courseId, 25, lessonNo, 0, lessonSubtitleUrl, lessonEVideoId, lessonEVideoServiceId);
                }
            }

            // -1 means no main-file row; it stays -1 for every type other than 2 or 3.
            int fileType = -1;

            if (lessonCourseType == 2) {
                fileType = 21;
            } else if (lessonCourseType == 3) {
                fileType = 22;
            }

            if (fileType != -1) {
                insertFileInfoLesson(dbHelper, cv, courseId, fileType, lessonNo, lessonSize, lessonFileUrl, lessonEVideoId, lessonEVideoServiceId);
            }
        }
    }

    /**
     * Forwards one file-info row to ViewerDAO's insert with the caller's ContentValues; lessonNo
     * is passed in two argument positions and 0 fills two others.
     */
    private static void insertFileInfoLesson(ViewerDBMP dbHelper, ContentValues cv, int courseID, int fileType, int lessonNo, long fileSize, String fileUrl, String eVideoId, int eServiceId) {
        ViewerDAO.getInstance().insertFileInfoByCVWithDb(dbHelper, cv,
                courseID, fileType, lessonNo, 0,
                fileSize, fileUrl,
                0,
                lessonNo,
                eVideoId, eServiceId);
    }

    /**
     * Loads every row of the course, including type 9999, then sorts the list with
     * Lesson.lessonOrderFilter by orderType and isReverse. One Calendar is created here and reused
     * for every row's year and month.
     */
    public static List<Lesson> getLessonInfoListByCourseId(ViewerDBMP dbHelper, int courseId, int orderType, boolean isReverse) {
        Calendar calendar = Calendar.getInstance();

        // Read records are keyed by lesson_no. With no signed-in member an empty array is used, so
        // every lesson gets record 0.
        SparseArray<Integer> readRecordSparseArray;
        if (VVPApplication.instance.member != null) {
            readRecordSparseArray = ViewerDAO.getInstance().getCourseReadRecordArray(dbHelper, courseId, VVPApplication.instance.member.id);
        } else {
            readRecordSparseArray = new SparseArray<>();
        }

        ArrayList<Lesson> lessonList = new ArrayList<>();
        Cursor cursor = dbHelper.query("lesson_info", null, "lesson_course_id =?", new String[]{String.valueOf(courseId)}, null, null, null);
        if (null != cursor) {
            inflateLessonList(dbHelper, cursor, lessonList, courseId, false, calendar, readRecordSparseArray);
        }

        dbHelper.closeCursor(cursor);

        //章节排序
        Lesson.lessonOrderFilter(lessonList, orderType, isReverse);
        return lessonList;
    }

    /**
     * Builds one Lesson per remaining cursor row and appends it to lessonList. With returnWork
     * true, the record, year and month stay 0 and calendar and recordSparseArray are never
     * touched, which lets the template reader pass null for both. When a member is signed in, each
     * lesson also gets its card record from CourseCardDatabase, one lookup per row.
     */
    private static void inflateLessonList(ViewerDBMP dbHelper, Cursor cursor, ArrayList<Lesson> lessonList, int courseId, boolean returnWork, Calendar calendar, SparseArray<Integer> recordSparseArray) {
        while (cursor.moveToNext()) {
            int lessonId = cursor.getInt(cursor.getColumnIndex("lesson_id"));
            int lessonType = cursor.getInt(cursor.getColumnIndex("lesson_course_type"));

            int lessonNo = cursor.getInt(cursor.getColumnIndex("lesson_no"));
            String lessonName = cursor.getString(cursor.getColumnIndex("lesson_name"));
            // A name that StringUtil reports as ending in a media suffix is stored on the Lesson
            // without that suffix.
            if (StringUtil.hasMediaSuffix(lessonName)) {
                lessonName = StringUtil.subMediaSuffix(lessonName);
            }
            String lessonFileUrl = cursor.getString(cursor.getColumnIndex("lesson_file_url"));
            String lessonSubtitleUrl = cursor.getString(cursor.getColumnIndex("lesson_subtitle_url"));
            int lessonHasSubtitle = cursor.getInt(cursor.getColumnIndex("lesson_has_subtitle"));
            int lessonDuration = cursor.getInt(cursor.getColumnIndex("lesson_duration"));
            long lessonSize = cursor.getLong(cursor.getColumnIndex("lesson_size"));

            int lessonDownloadProgress = cursor.getInt(cursor.getColumnIndex("lesson_file_download_progress"));
            int lessonDownloadStatus = cursor.getInt(cursor.getColumnIndex("lesson_file_status"));


            int lessonWidth = cursor.getInt(cursor.getColumnIndex("lesson_width"));
            int lessonHeight = cursor.getInt(cursor.getColumnIndex("lesson_height"));
            int lessonEServiceId = cursor.getInt(cursor.getColumnIndex("lesson_e_video_service_id"));
            String lessonEVideoId = cursor.getString(cursor.getColumnIndex("lesson_e_video_id"));
            String lessonVideoImageUrl = cursor.getString(cursor.getColumnIndex("lesson_video_image_url"));
            long timeStamp = cursor.getLong(cursor.getColumnIndex("lesson_create_time"));

            int webId = cursor.getInt(cursor.getColumnIndex("lesson_web_id"));
            int webServiceId = cursor.getInt(cursor.getColumnIndex("lesson_web_service_id"));
            int webServiceType = cursor.getInt(cursor.getColumnIndex("lesson_web_service_type"));
            String webServiceTitle = cursor.getString(cursor.getColumnIndex("lesson_web_service_title"));
            String webServiceUrl = cursor.getString(cursor.getColumnIndex("lesson_web_service_url"));
            String subBookIdType = cursor.getString(cursor.getColumnIndex("lesson_sub_book_identifier"));


            int trialLessonNo = cursor.getInt(cursor.getColumnIndex("lesson_trial_lesson_no"));

            int subBookId = cursor.getInt(cursor.getColumnIndex("lesson_sub_book_id"));

            String nodeName = cursor.getString(cursor.getColumnIndex("lesson_node_name"));
            int nodeId = cursor.getInt(cursor.getColumnIndex("lesson_node_id"));
            String lessonIcon = cursor.getString(cursor.getColumnIndex("lesson_icon"));
            String nodeCover = cursor.getString(cursor.getColumnIndex("lesson_node_cover"));

            int lessonRecord = 0;
            if (!returnWork) {
                // SparseArray.get returns null for a lesson_no that has no record; this is mapped
                // to 0 rather than unboxed.
                Integer record = recordSparseArray.get(lessonNo);
                lessonRecord = record == null ? 0 : record;
            }

            int year = 0;
            int month = 0;
            if (!returnWork) {
                // lesson_create_time is in seconds and is multiplied by 1000 to give Date its
                // milliseconds; timeStamp is a long, so the product does not overflow int.
                // Calendar.MONTH is zero-based, so January gives 0.
                Date date = new Date(timeStamp * 1000);
                calendar.setTime(date);
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
            }

            // Download progress and status come from the stored row; the argument after
            // lessonRecord is always 0.
            Lesson lesson = new Lesson(lessonId, courseId, lessonType, lessonNo, lessonName, lessonFileUrl, lessonSubtitleUrl,
                    lessonHasSubtitle, lessonDuration, lessonSize,
                    lessonDownloadProgress, lessonDownloadStatus, lessonRecord, 0,
                    lessonWidth, lessonHeight, lessonEServiceId, lessonEVideoId, lessonVideoImageUrl,
                    timeStamp, webId, webServiceId, webServiceType, webServiceTitle, webServiceUrl,
                    year, month, subBookId, subBookIdType, trialLessonNo, nodeName,
                    nodeId, lessonIcon, nodeCover);
            if (VVPApplication.instance.member != null) {
                lesson.cardRecord = CourseCardDatabase.getInstance(VVPApplication.instance).getCCRDao().findById(courseId, VVPApplication.instance.member.id, lessonId);
            }
            lessonList.add(lesson);
        }
    }

    /**
     * Returns only the course's type-9999 rows in query order, unsorted; record, year and month
     * stay 0 because returnWork is true.
     */
    public static List<Lesson> getTemplateExamLessonList(ViewerDBMP dbHelper, int courseId) {
        ArrayList<Lesson> lessonList = new ArrayList<>();
        Cursor cursor = dbHelper.query("lesson_info", null, "lesson_course_id =? AND lesson_course_type =?", new String[]{String.valueOf(courseId), String.valueOf(9999)}, null, null, null);
        if (null != cursor) {
            inflateLessonList(dbHelper, cursor, lessonList, courseId, true, null, null);
        }
        dbHelper.closeCursor(cursor);
        return lessonList;
    }
}
