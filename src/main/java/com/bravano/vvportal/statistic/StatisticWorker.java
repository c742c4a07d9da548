/*
 * Turns app, reading, sharing, search and download actions into statistic records. Most methods
 * drop the call when an id is negative, then pack the values into an Intent for
 * StatisticIntentService. Each event kind carries its own KEY_FLAG from 0 to 15, which tells the
 * service how to read the extras, and the service is started through the application instance.
 * viewerStudy and lessonStudy instead build a record and insert it into StatisticDatabase
 * directly. appStart and appStop share second-precision timestamps through AppPreference, and
 * appStart also sets the openAppId that both database records carry.
 */
package com.bravano.vvportal.statistic;

import android.content.Intent;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.StatisticDatabase;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.preference.AppPreference;
import com.bravano.vvportal.statistic.StatisticConst.CommonCode;
import com.bravano.vvportal.statistic.StatisticConst.CourseType;
import com.bravano.vvportal.statistic.StatisticConst.FlowLogType;
import com.bravano.vvportal.statistic.StatisticConst.ItemType;
import com.bravano.vvportal.statistic.StatisticConst.NTK;
import com.bravano.vvportal.statistic.datasource.StaLessonStudy;
import com.bravano.vvportal.statistic.datasource.StaLessonTmpObj;
import com.bravano.vvportal.statistic.datasource.StaViewerStudy;

/**
 * 发起统计的主工具类，发送数据给StatisticIntentService
 */
public class StatisticWorker {
    /**
     * Carries flag 12 and no other extras, so the service's handling of that flag alone decides
     * what happens; there is no event data to validate.
     */
    public static void trySendStatisticLog() {
        Intent intent = getStatisticIntent();
        intent.putExtra("KEY_FLAG", 12);
        startIntent(intent);
    }

    //================================================引导页===========================================================

    /**
     * 应用开始
     */
    public static void appStart() {
        long now = System.currentTimeMillis() / 1000;
        // Both previous times are read before the new start time is stored below. If they were
        // read afterwards, now - lastStartTime would be zero and no launch could ever count as a
        // first open.
        long lastStartTime = AppPreference.getAppLastStartTime();
        long lastStopTime = AppPreference.getAppLastStopTime();

        AppPreference.putAppLastStartTime(now);
        // This session id is copied into viewerStudy and lessonStudy records until the next
        // appStart, and unlike the stored times it is built from milliseconds.
        VVPApplication.instance.appInfo.openAppId = VVPApplication.instance.appInfo.appToken + "_" + System.currentTimeMillis();

        // Example: last start 1000 s and now 4700 s gives 3700 ≥ 3600, so both previous times are
        // reported as a first wake/sleep. Under an hour, a regular wake/sleep is reported only if
        // the last stop was more than 2 s ago, so a restart within 2 s of stopping records
        // nothing.
        if (now - lastStartTime >= 60 * 60) {//一个小时 为第一次打开
            firstWakeSleepApp(true, lastStartTime);
            firstWakeSleepApp(false, lastStopTime);
        } else if (now - lastStopTime > 2) {
            wakeSleepApp(true, lastStartTime);
            wakeSleepApp(false, lastStopTime);
        }
    }

    public static void appStop() {
        // Only stores the time; the sleep side is reported by the next appStart, which reads this
        // value back.
        AppPreference.putAppLastStopTime(System.currentTimeMillis() / 1000);
    }


    /**
     * 第一次唤醒or进入休眠APP
     *
     * @param b    true 为唤醒，false 为进入休眠
     * @param time 时间（秒）
     */
    public static void firstWakeSleepApp(boolean b, long time) {

        // A negative time sends nothing, so each of the paired calls in appStart is dropped
        // independently of the other.
        if (time < 0) {
            return;
        }

        Intent intent = getStatisticIntent();
        // Flag 10 marks a first wake/sleep, and wakeSleepApp sends the same extras under flag 9.
        intent.putExtra("KEY_FLAG", 10);
        intent.putExtra("KEY_WAKE", b);
        intent.putExtra("KEY_TIME", time);

        startIntent(intent);
    }

    /**
     * 唤醒or进入休眠APP
     *
     * @param b    true 为唤醒，false 为进入休眠
     * @param time 时间（秒）
     */
    public static void wakeSleepApp(boolean b, long time) {

        if (time < 0) {
            return;
        }

        Intent intent = getStatisticIntent();
        intent.putExtra("KEY_FLAG", 9);
        intent.putExtra("KEY_WAKE", b);
        intent.putExtra("KEY_TIME", time);

        startIntent(intent);
    }

    //=================================================书籍===========================================================

    /**
     * 添加到书架
     */
    public static void addBookshelf(int itemId, int comId, int bookType) {
        // Any negative id or type silently drops the event, while zero is accepted.
        if (itemId < 0 || comId < 0 || bookType < 0) {
            return;
        }

        Intent intent = getStatisticIntent();
        intent.putExtra("KEY_FLAG", 8);
        intent.putExtra("KEY_TARGET_ID", itemId);
        intent.putExtra("KEY_COMPANY_ID", comId);
        intent.putExtra("KEY_TYPE", bookType);
        startIntent(intent);
    }

    /**
     * 查看书籍详情
     */
    public static void viewDetail(int itemId, int comId, int bookType, int bookTypeWhenBuy, int tct) {
        if (itemId < 0 || comId < 0 || bookType < 0) {
            return;
        }
        // bookType is sent raw as KEY_TYPE, while bookTypeWhenBuy is converted into KEY_BOOK_TYPE.
        // An unmatched type still sends -1, because only the first three arguments are checked.
        int statBookType = convertStatisticBookType(bookTypeWhenBuy);

        Intent intent = getStatisticIntent();
        intent.putExtra("KEY_FLAG", 7);
        intent.putExtra("KEY_TARGET_ID", itemId);
        intent.putExtra("KEY_COMPANY_ID", comId);
        intent.putExtra("KEY_TYPE", bookType);
        intent.putExtra("KEY_BOOK_TYPE", statBookType);
        intent.putExtra("KEY_TCT", tct);
        startIntent(intent);
    }

    /**
     * 开启关闭书籍
     */
    public static void openCloseBook(boolean open, int bookId, int comId, int pageNo, long bvid, boolean isPurchase, int bookTypeWhenBuy, int itemType, int tct) {
        // One flag covers both opening and closing, and KEY_IS_OPEN tells them apart. itemType,
        // tct and bookTypeWhenBuy are not checked.
        if (bookId < 0 || comId < 0 || pageNo < 0 || bvid < 0) {
            return;
        }
        int bookType = convertStatisticBookType(bookTypeWhenBuy);

        Intent intent = getStatisticIntent();
        intent.putExtra("KEY_FLAG", 6);
        intent.putExtra("KEY_IS_BUY", isPurchase);
        intent.putExtra("KEY_IS_OPEN", open);
        intent.putExtra("KEY_COMPANY_ID", comId);
        intent.putExtra("KEY_BOOK_ID", bookId);
        intent.putExtra("KEY_BOOK_VIEW_SERIAL", bvid);
        intent.putExtra("KEY_PAGE_NO", pageNo);
        intent.putExtra("KEY_ITEM_TYPE", itemType);
        intent.putExtra("KEY_BOOK_TYPE", bookType);
        intent.putExtra("KEY_TCT", tct);
        startIntent(intent);
    }

    /**
     * 浏览页面
     */
    public static void viewPage(int bookId, int comId, int pageNo, long bvid, boolean isPurchase, int totalPage, int bookType, String sectionName) {
        if (bookId < 0 || comId < 0 || pageNo < 0 || bvid < 0) {
            return;
        }

        // Reading-position bucket from 1 to 10: page 37 of 100 gives floor(3.7) + 1 = 4, and the
        // last page gives 11, which is clamped to 10. The arithmetic is in float, so a totalPage
        // of 0 with a positive page gives Infinity, also clamped to 10.
        double pagePercent = Math.floor(pageNo * 1f / totalPage * 10f) + 1;
        if (pagePercent > 10)
            pagePercent = 10;

        Intent intent = getStatisticIntent();
        intent.putExtra("KEY_FLAG", 5);
        intent.putExtra("KEY_IS_BUY", isPurchase);
        intent.putExtra("KEY_COMPANY_ID", comId);
        intent.putExtra("KEY_BOOK_ID", bookId);
        intent.putExtra("KEY_BOOK_VIEW_SERIAL", bvid);
        intent.putExtra("KEY_PAGE_NO", pageNo);
        //页章节名
        intent.putExtra("KEY_SECTION_NAME", sectionName);
        // Unlike in openCloseBook, bookType is sent as given, without convertStatisticBookType.
        intent.putExtra("KEY_TYPE", bookType);
        intent.putExtra("KEY_PAGE_PERCENT", pagePercent);
        startIntent(intent);
    }

    /**
     * 点击链接
     */
    public static void clickLink(int bookId, int comId, int pageNo, long bvid, int linkId) {
        if (bookId < 0 || comId < 0 || pageNo < 0 || bvid < 0 || linkId < 0) {
            return;
        }

        Intent intent = getStatisticIntent();
        intent.putExtra("KEY_FLAG", 4);
        intent.putExtra("KEY_COMPANY_ID", comId);
        intent.putExtra("KEY_BOOK_ID", bookId);
        intent.putExtra("KEY_BOOK_VIEW_SERIAL", bvid);
        intent.putExtra("KEY_PAGE_NO", pageNo);
        //点击链接id
        intent.putExtra("KEY_LINK_ID", linkId);
        startIntent(intent);
    }

    /**
     * 点击音频
     */
    public static void clickAudio(int bookId, int comId, int pageNo, long bvid, int audioId, int itemType) {
        // clickAudio and clickVideo differ only in flag (3 against 2) and in the media id key, and
        // itemType is passed through unchecked.
        if (bookId < 0 || comId < 0 || pageNo < 0 || bvid < 0 || audioId < 0) {
            return;
        }

        Intent intent = getStatisticIntent();
        intent.putExtra("KEY_FLAG", 3);
        intent.putExtra("KEY_COMPANY_ID", comId);
        intent.putExtra("KEY_BOOK_ID", bookId);
        intent.putExtra("KEY_BOOK_VIEW_SERIAL", bvid);
        intent.putExtra("KEY_PAGE_NO", pageNo);
        //音频id
        intent.putExtra("KEY_AUDIO_ID", audioId);
        intent.putExtra("KEY_ITEM_TYPE", itemType);
        startIntent(intent);
    }

    /**
     * 点击视频
     */
    public static void clickVideo(int bookId, int comId, int pageNo, long bvid, int videoId, int itemType) {
        if (bookId < 0 || comId < 0 || pageNo < 0 || bvid < 0 || videoId < 0) {
            return;
        }

        Intent intent = getStatisticIntent();
        intent.putExtra("KEY_FLAG", 2);
        intent.putExtra("KEY_COMPANY_ID", comId);
        intent.putExtra("KEY_BOOK_ID", bookId);
        intent.putExtra("KEY_BOOK_VIEW_SERIAL", bvid);
        intent.putExtra("KEY_PAGE_NO", pageNo);
        //视频id
        intent.putExtra("KEY_VIDEO_ID", videoId);
        intent.putExtra("KEY_ITEM_TYPE", itemType);
        startIntent(intent);
    }

    /**
     * 点击分享
     */
    public static void share(int bookId, int comId, int pageNo, long bvid, int shareType, int itemType, int bookType) {
        // No argument is checked here, so negative ids reach the service unchanged. bookId is sent
        // as KEY_TARGET_ID rather than KEY_BOOK_ID.
        Intent intent = getStatisticIntent();
        intent.putExtra("KEY_FLAG", 1);
        intent.putExtra("KEY_COMPANY_ID", comId);
        intent.putExtra("KEY_TARGET_ID", bookId);
        intent.putExtra("KEY_ITEM_TYPE", itemType);
        int statBookType = bookType;
        // Only book items have their type converted to a CommonCode value; other item types keep
        // the raw bookType.
        if (ItemTypeHelper.isBook(itemType)) {
            statBookType = convertStatisticBookType(bookType);
        }
        intent.putExtra("KEY_BOOK_TYPE", statBookType);
        intent.putExtra("KEY_BOOK_VIEW_SERIAL", bvid);
        intent.putExtra("KEY_PAGE_NO", pageNo);
        //点击分享id
        intent.putExtra("KEY_SHARE_ID", shareType);
        startIntent(intent);
    }

    /**
     * 点击书签
     */
    public static void bookmarkAction(int bookId, int comId, int pageNo, long bvid, int addOrRemove) {
        if (bookId < 0 || comId < 0 || pageNo < 0 || bvid < 0 || addOrRemove < 0) {
            return;
        }

        Intent intent = getStatisticIntent();
        intent.putExtra("KEY_FLAG", 0);
        intent.putExtra("KEY_COMPANY_ID", comId);
        intent.putExtra("KEY_BOOK_ID", bookId);
        intent.putExtra("KEY_BOOK_VIEW_SERIAL", bvid);
        intent.putExtra("KEY_PAGE_NO", pageNo);
        //点击书签
        intent.putExtra("KEY_BOOKMARK_ACTION", addOrRemove);
        startIntent(intent);
    }

    /**
     * 流量 下载
     */
    public static void flowDownload(int bookId, int comId, int fileType, int targetId, long flow, int itemType) {
        // A flow of zero or less is dropped, so empty transfers are never logged. targetId,
        // fileType and itemType are not checked.
        if (bookId < 0 || comId < 0 || flow <= 0) {
            return;
        }
        // 书籍类型换算为统计用的条目类型
        int newItemType;
        // Raw types 0 and 1 both become ItemType.BOOK, and 4, 11 and 13 map to their own
        // categories. Any other value, including 10, becomes NONE (-1). These raw values are the
        // ones reverseStatisticBookType produces.
        switch (itemType) {
            case 0:
            case 1:
                newItemType = ItemType.BOOK;
                break;
            case 4:
                newItemType = ItemType.MULTI_MEDIA;
                break;
            case 11:
                newItemType = ItemType.MICRO_LIB;
                break;
            case 13:
                newItemType = ItemType.SPECIAL_COLUMN;
                break;
            default:
                newItemType = ItemType.NONE;
                break;
        }

        int flowLogType;
        // Types 5, 8, 19, 22, 23 and 25 count as video and 7, 20 and 21 as audio. The raw fileType
        // is still sent alongside the derived kind.
        switch (fileType) {
            case 5:
            case 8:
            case 25:
                flowLogType = FlowLogType.VIDEO;
                break;
            case 7:
            case 20:
            case 21:
                flowLogType = FlowLogType.AUDIO;
                break;
            case 19:
            case 22:
            case 23:
                flowLogType = FlowLogType.VIDEO;
                break;
            default:
                flowLogType = FlowLogType.OTHER;
                break;
        }

        Intent intent = getStatisticIntent();
        intent.putExtra("KEY_FLAG", 11);
        intent.putExtra("KEY_COMPANY_ID", comId);
        intent.putExtra("KEY_BOOK_ID", bookId);
        intent.putExtra("KEY_FILE_TYPE", fileType);
        intent.putExtra("KEY_FILE_SIZE", flow);
        intent.putExtra("KEY_MEDIA_ID", targetId);
        intent.putExtra("KEY_ITEM_TYPE", newItemType);
        intent.putExtra("KEY_FLOW_LOG_TYPE", flowLogType);
        startIntent(intent);
    }

    /**
     * 点击lesson
     */
    public static void clickLesson(Lesson lesson, Book book) {
        // Returns without sending when either argument is null.
        if (lesson == null || book == null) return;
        Intent intent = getStatisticIntent();
        intent.putExtra("KEY_FLAG", 13);
        // These extras are Strings, unlike the int extras other methods put under the same keys,
        // so the service must read them with getStringExtra for this flag, because getIntExtra on
        // a String extra returns its default. KEY_TCT stays an int.
        intent.putExtra("KEY_COMPANY_ID", String.valueOf(book.companyId));
        intent.putExtra("KEY_BOOK_ID", String.valueOf(book.id));
        intent.putExtra("KEY_TYPE", String.valueOf(convertStatisticBookType(book.type)));

        String contentId = String.valueOf(lesson.lessonId);
        String contentType;
        String subId;
        String subType;
        // invoke() fills the content type and sub fields from the lesson, and lessonStudy derives
        // them the same way, so both records describe a lesson identically.
        StaLessonTmpObj obj = new StaLessonTmpObj(lesson).invoke();
        contentType = obj.getContentType();
        subType = obj.getSubType();
        subId = obj.getSubId();
        int tct = book.getTct();

        intent.putExtra("KEY_CONTENT_TYPE", contentType);
        intent.putExtra("KEY_CONTENT_ID", contentId);
        intent.putExtra("KEY_SUB_ID", subId);
        intent.putExtra("KEY_SUB_TYPE", subType);
        intent.putExtra("KEY_CAI", String.valueOf(lesson.nodeId));
        intent.putExtra("KEY_TCT", tct);

        startIntent(intent);
    }

    public static void viewerStudy(Book book, String bv, String tid, Book pBook) {
        // When pBook is non-null, it supplies every book field including tct, and book is ignored.
        Book selectedBook = book;
        if (pBook != null) {
            selectedBook = pBook;
        }

        int tct = selectedBook.getTct();


        StaViewerStudy staViewerStudy = new StaViewerStudy(
                VVPApplication.instance.appInfo.openAppId,
                VVPApplication.instance.member.id,
                VVPApplication.instance.member.type,
                VVPApplication.instance.appInfo.oldVersionName,
                System.currentTimeMillis() / 1000, String.valueOf(selectedBook.companyId),
                String.valueOf(convertStatisticBookType(selectedBook.type)),
                String.valueOf(selectedBook.id),
                bv, tid, tct);
        // The insert is called on the caller's thread rather than through the service;
        // ViewerStudyTask wraps this method so it can be scheduled as a Runnable.
        StatisticDatabase.getInstance(VVPApplication.instance).getViewerStudyDao().insert(staViewerStudy);
    }

    public static void lessonStudy(Book book, Lesson lesson, String bv, String tid) {
        // There is no null check, so book and lesson must both be non-null. A card lesson is
        // stored as CourseType.CARD (2), and any other lesson as DEF (1).
        int lessonType = lesson.isCard() ? CourseType.CARD : CourseType.DEF;
        String contentType;
        String subId;
        String subType;
        StaLessonTmpObj obj = new StaLessonTmpObj(lesson).invoke();
        contentType = obj.getContentType();
        subType = obj.getSubType();
        subId = obj.getSubId();
        StaLessonStudy staLessonStudy =
                new StaLessonStudy(VVPApplication.instance.appInfo.openAppId,
                        VVPApplication.instance.member.id,
                        VVPApplication.instance.member.type,
                        VVPApplication.instance.appInfo.oldVersionName,
                        System.currentTimeMillis() / 1000,
                        String.valueOf(book.companyId),
                        String.valueOf(convertStatisticBookType(book.type)),
                        String.valueOf(book.id),
                        bv,
                        contentType,
                        String.valueOf(lesson.lessonId),
                        subType,
                        subId,
                        tid,
                        lessonType);
        StatisticDatabase.getInstance(VVPApplication.instance).getLessonStudyDao().insert(staLessonStudy);
    }

    private static void startIntent(Intent intent) {
        // Uses the application instance as the Context, so callers need none of their own, and
        // each event starts the service with a fresh Intent.
        VVPApplication.instance.startService(intent);
    }

    private static Intent getStatisticIntent() {
        return new Intent(VVPApplication.instance, StatisticIntentService.class);
    }

    /**
     * 转换统计的书籍类型
     */
    public static int convertStatisticBookType(int type) {
        // Checks run in order and the first match wins, so a type that passes several
        // ItemTypeHelper tests maps to the earliest code. The result is always 103 to 108 or -1,
        // and never CommonCode.BOOK.
        int newType;
        if (ItemTypeHelper.isPDF(type)) {
            newType = CommonCode.BOOK_PDF;
        } else if (ItemTypeHelper.isEPub(type)) {
            newType = CommonCode.BOOK_EPUB;
        } else if (ItemTypeHelper.isSpecialColumn(type)) {
            newType = CommonCode.SPECIAL_COLUMN;
        } else if (ItemTypeHelper.isCourse(type)) {
            newType = CommonCode.COURSE;
        } else if (ItemTypeHelper.isMedia(type)) {
            newType = CommonCode.MULTI_MEDIA;
        } else if (ItemTypeHelper.isMicroLib(type)) {
            newType = CommonCode.MICRO_LIB;
        } else {
            newType = -1;
        }
        return newType;
    }

    /**
     * 由统计的书籍类型换回书籍类型
     */
    public static int reverseStatisticBookType(int type) {
        int newType;
        // This is not an exact inverse: 101 and 108 both give 0, and converting the result back
        // can never return 101. Example: 103 gives 13 and 104 gives 10, while any code not listed
        // gives -1.
        if (type == CommonCode.BOOK || type == CommonCode.BOOK_PDF) {
            newType = 0;
        } else if (type == CommonCode.BOOK_EPUB) {
            newType = 1;
        } else if (type == CommonCode.SPECIAL_COLUMN) {
            newType = 13;
        } else if (type == CommonCode.COURSE) {
            newType = 10;
        } else if (type == CommonCode.MULTI_MEDIA) {
            newType = 4;
        } else if (type == CommonCode.MICRO_LIB) {
            newType = 11;
        } else {
            newType = -1;
        }
        return newType;
    }


    public static void mlSearch(int comId, int bookId, long bvId, boolean isPurchase, String keyWord, int adv, String ctrlId, String ctrlName, int pageNo, int pageSize, int cptId) {
        // No argument is checked. ctrlId is sent under KEY_ADV_TYPE and ctrlName under
        // KEY_SEARCH_SCOPE.
        Intent intent = getStatisticIntent();
        intent.putExtra("KEY_FLAG", 14);
        intent.putExtra("KEY_COMPANY_ID", comId);
        intent.putExtra("KEY_BOOK_ID", bookId);
        intent.putExtra("KEY_BOOK_VIEW_SERIAL", bvId);
        intent.putExtra("KEY_IS_BUY", isPurchase);
        intent.putExtra("KEY_KEY_WORD", keyWord);
        intent.putExtra("KEY_ADV", adv);
        intent.putExtra("KEY_ADV_TYPE", ctrlId);
        intent.putExtra("KEY_SEARCH_SCOPE", ctrlName);
        intent.putExtra("KEY_PAGE_NO", pageNo);
        intent.putExtra("KEY_PAGE_COUNT", pageSize);
        intent.putExtra("KEY_COMPONENT_ID", cptId);
        startIntent(intent);
    }

    public static void setToken() {
        // Flag 15 is always sent with NTK.NEW.
        Intent intent = getStatisticIntent();
        intent.putExtra("KEY_FLAG", 15);
        intent.putExtra("KEY_NTK", NTK.NEW);
        startIntent(intent);
    }
}
