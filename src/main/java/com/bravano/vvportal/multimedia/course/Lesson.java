/*
 * Serializable model of one lesson: audio, video, PDF, exam, card set, service page and so on. It
 * carries file, subtitle, download, playback and encryption fields, plus static helpers.
 * lessonOrderFilter prepares a course's lesson list in place by optionally keeping only audio and
 * video, sorting by lessonNo, and numbering index and viewerIndex, which MultimediaWorker's
 * lookups later read. The HLS helpers build playlist and key URLs, aimed either at the API host or
 * at a loopback server on a given port. They use RequestParamWorker parameter maps filled with the
 * application's company and member data. The type predicates compare lessonType against LessonType
 * codes.
 */
package com.bravano.vvportal.multimedia.course;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.constants.Const;
import com.bravano.vvportal.course.datasource.local.CourseCardRecord;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.network.RequestParamWorker;
import com.bravano.vvportal.network.framework.NetworkUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class Lesson implements Serializable {

    /**
     * Codes compared against lessonType. NONE (-1) is the one negative value.
     */
    public abstract static class LessonType {
        public static final int NONE = -1; // 无效课程
        public static final int AUDIO = 2;
        public static final int VIDEO = 3;
        public static final int PDF = 4;
        public static final int EXTRA = 5;
        public static final int SERVICE = 12;
        public static final int EXAM_IN_LESSON = 16; // 课时练习
        public static final int EXAM_IN_UNIT = 17; // 单元练习
        public static final int CARD_SET = 18;
        public static final int EXAM_IN_TEMPLATES = 9999; //测验报告
    }

    public abstract static class EVideoServiceId {
        // 没有任何的加密
        public static final int DISABLE = 0;
        // vvp默认的加密类型
        public static final int DEFAULT = 1;
        // 阿里云视频服务
        public static final int ALIYUN = 2;
        // HLS
        public static final int HLS = 3;
        //无效
        public static final int INVALID = -1;
    }

    public int lessonId;
    public int lessonHeight, lessonWidth;
    public int lessonCourseId;

    public int lessonType;
    public int lessonNo;
    public String lessonName;
    public String lessonFileUrl;

    public boolean isVVPEnc() {
        // Both DEFAULT (1) and DISABLE (0) count here, so a lesson whose service id is 0 also
        // returns true.
        return encryptVideoServiceId == EVideoServiceId.DEFAULT || encryptVideoServiceId == EVideoServiceId.DISABLE;
    }

    public boolean isHLSEnc() {
        return encryptVideoServiceId == EVideoServiceId.HLS;
    }

    public String lessonSubtitleUrl;
    public int lessonHasSubtitle;
    public int lessonDuration;
    public long lessonSize;

    // 请保证该字段的增删改查都在主线程中进行
    public int lessonDownloadProgress;

    // 请保证该字段的增删改查都在主线程中进行
    public int lessonDownloadState;

    public int lastPosition, playState;

    public String videoImageUrl;//视频图片
    public int encryptVideoServiceId;

    public String encryptVideoId;

    /**
     * The lesson's position in the list after lessonOrderFilter. The constructor does not set it,
     * so it stays 0 until that filter runs.
     */
    public int index;

    public boolean isAuthorized;

    public int trialLessonNo;

    public int year, month;

    public String serviceURL;
    public int webId;
    public int serviceId;
    public int serviceType;

    public String serviceTitle;
    public long createTime;
    public String lessonIcon;
    public String nodeName;
    public String nodeCover;
    public int nodeId;
    public int subBookId;
    public String subBookIdentifier;

    public boolean partBuySelected;

    /**
     * Counts only audio and video lessons and is assigned in lessonOrderFilter. Any other lesson
     * keeps its earlier value, which is 0 if it was never set.
     */
    public int viewerIndex;

    public CourseCardRecord cardRecord;

    /**
     * isAuthorized, partBuySelected, cardRecord, index and viewerIndex are not set here and keep
     * their default values until assigned later.
     */
    public Lesson(int lessonId, int lessonCourseId, int lessonType, int lessonNo, String lessonName, String lessonFileUrl, String lessonSubtitleUrl, int lessonHasSubtitle, int lessonDuration, long lessonSize, int lessonDownloadProgress, int lessonDownloadState, int lastPosition, int playState, int lessonWidth, int lessonHeight, int encryptVideoServiceId, String encryptVideoId, String videoImageUrl, long createTime, int webId, int serviceId, int serviceType, String serviceTitle, String serviceURL, int year, int month, int subBookId, String subBookIdentifier, int trialLessonNo, String nodeName, int nodeId, String lessonIcon, String nodeCover) {
        this.lessonIcon = lessonIcon;
        this.nodeCover = nodeCover;
        this.nodeName = nodeName;
        this.nodeId = nodeId;
        this.trialLessonNo = trialLessonNo;
        this.subBookId = subBookId;
        this.subBookIdentifier = subBookIdentifier;
        this.year = year;
        // Stores one more than the month passed in, so 0 becomes 1 and 11 becomes 12.
        this.month = month + 1;
        this.serviceURL = serviceURL;
        this.webId = webId;
        this.serviceId = serviceId;
        this.serviceType = serviceType;
        this.serviceTitle = serviceTitle;
        this.createTime = createTime;
        this.videoImageUrl = videoImageUrl;
        this.encryptVideoServiceId = encryptVideoServiceId;
        this.encryptVideoId = encryptVideoId;
        this.lessonHeight = lessonHeight;
        this.lessonWidth = lessonWidth;
        this.lessonId = lessonId;
        this.lessonCourseId = lessonCourseId;
        this.lessonType = lessonType;
        this.lessonNo = lessonNo;
        this.lessonName = lessonName;
        this.lessonFileUrl = lessonFileUrl;
        this.lessonSubtitleUrl = lessonSubtitleUrl;
        this.lessonHasSubtitle = lessonHasSubtitle;
        this.lessonDuration = lessonDuration;
        this.lessonSize = lessonSize;
        this.lessonDownloadProgress = lessonDownloadProgress;
        this.lessonDownloadState = lessonDownloadState;
        this.lastPosition = lastPosition;
        this.playState = playState;
    }

    public boolean isExamInTemplates() {
        return lessonType == LessonType.EXAM_IN_TEMPLATES;
    }

    public boolean isExamInLesson() {
        return lessonType == LessonType.EXAM_IN_LESSON;
    }

    public boolean isExamInUnit() {
        return lessonType == LessonType.EXAM_IN_UNIT;
    }

    public boolean isCard() {
        return lessonType == LessonType.CARD_SET;
    }

    public boolean isExamInMenu() {
        return isExamInUnit() || isExamInLesson();
    }

    public boolean isExam() {
        return isExamInMenu() || isExamInTemplates();
    }

    public boolean isExtra() {
        return lessonType == LessonType.EXTRA;
    }

    public boolean isVideoLesson() {
        return lessonType == LessonType.VIDEO;
    }

    public boolean isAudioLesson() {
        return lessonType == LessonType.AUDIO;
    }

    public boolean isServiceLesson() {
        return lessonType == LessonType.SERVICE;
    }

    public boolean isPDFLesson() {
        return lessonType == LessonType.PDF;
    }

    public boolean hasSubtitle() {
        return lessonHasSubtitle == 1;
    }

    public boolean isPlayingState() {
        return playState == 1;
    }

    /**
     * Maps the exam kind to an sr code: 1 for an in-lesson exam, 2 for a unit exam, 3 for a
     * template report, and 0 for anything else. It replaces {user_id} in serviceURL with the
     * logged-in member's id. A unit exam ends in "&sr=2". It needs a non-null serviceURL and a
     * loaded member.
     */
    public String getRealExamUrl() {
        int testType = 0;
        if (isExamInLesson()) {
            testType = 1;
        } else if (isExamInUnit()) {
            testType = 2;
        } else if (isExamInTemplates()) {
            testType = 3;
        }
        return serviceURL.replace("{user_id}", String.valueOf(VVPApplication.instance.member.id)) + "&sr=" + testType;
    }

    public static void lessonOrderFilter(List<Lesson> mLessons, final int courseType, boolean courseTypeFilter) {
        // Works in place on the caller's list. An empty list returns at once, with nothing sorted
        // or numbered.
        if (mLessons.isEmpty()) return;

        final boolean isMedia = ItemTypeHelper.isMedia(courseType);
        final boolean isMultimedia = ItemTypeHelper.isCourse(courseType);
        // Media course types are always filtered. Other types are filtered only when
        // courseTypeFilter is true.
        final boolean shouldFilter = isMedia || courseTypeFilter;

        if (shouldFilter) {
            // Copies the list, clears it, then adds back only the audio and video lessons in their
            // original order, so callers holding the same list see the result.
            List<Lesson> tmp = new ArrayList<>(mLessons);
            mLessons.clear();

            for (Lesson l : tmp) {
                if (l.isVideoLesson() || l.isAudioLesson())
                    mLessons.add(l);
            }
        }

        // Media and course types sort by lessonNo ascending and all others descending. Numbers 3,
        // 1, 2 become 1, 2, 3 or 3, 2, 1.
        Collections.sort(mLessons, (l1, l2) ->
                isMedia || isMultimedia
                        ? l1.lessonNo - l2.lessonNo
                        : -(l1.lessonNo - l2.lessonNo)
        );

        int viewIndex = 0;

        // Every lesson gets index equal to its position after sorting. viewerIndex counts only
        // audio and video lessons. For [video, pdf, audio], index runs 0, 1, 2, the video and
        // audio get viewerIndex 0 and 1, and the pdf's viewerIndex is left unchanged.
        for (int i = 0; i < mLessons.size(); i++) {
            Lesson lesson = mLessons.get(i);

            lesson.index = i;

            if (lesson.isAudioLesson() || lesson.isVideoLesson()) {
                lesson.viewerIndex = viewIndex;
                viewIndex++;
            }
        }
    }

    /**
     * The remote playlist URL is the API base, a fixed path, and a query built from
     * RequestParamWorker's map. The declared exceptions come through from building those
     * parameters.
     */
    public static String getLessonHLSUrl(int serviceType, int serviceId, String encryptVideoId, int encryptVideoServiceId) throws JSONException, UnsupportedEncodingException {
        String baseUrl = Const.getApiUrl();
        StringBuilder stringBuilder = new StringBuilder()
                .append(baseUrl)
                .append("/Data/getMediaM3u8/1.m3u8").append("?")
                .append(NetworkUtil.buildGetParams(
                        RequestParamWorker.getM3U8Param(
                                serviceId,
                                encryptVideoId,
                                VVPApplication.instance.appInfo.companyId,
                                VVPApplication.instance.appInfo.companyIdentifier,
                                encryptVideoServiceId,
                                serviceType)));

        return stringBuilder.toString();
    }

    /**
     * Uses the same query parameters but targets the loopback server on port. The path joins
     * serviceType, encryptVideoId and encryptVideoServiceId with dots, so type 1, id "abc" and
     * service 3 give "/vst.m3u8.1.abc.3.m3u8?".
     */
    public static String getLessonHLSLocalUrl(int serviceType, int serviceId, String encryptVideoId, int encryptVideoServiceId, int port) throws JSONException, UnsupportedEncodingException {
        String baseUrl = "http://127.0.0.1:" + port;
        StringBuilder stringBuilder = new StringBuilder()
                .append(baseUrl)
                .append("/vst.m3u8").append(".").append(serviceType).append(".")
                .append(encryptVideoId).append(".").append(encryptVideoServiceId).append(".m3u8")
                .append("?");

        stringBuilder.append(NetworkUtil.buildGetParams(
                RequestParamWorker.getM3U8Param(
                        serviceId,
                        encryptVideoId,
                        VVPApplication.instance.appInfo.companyId,
                        VVPApplication.instance.appInfo.companyIdentifier,
                        encryptVideoServiceId,
                        serviceType)));

        return stringBuilder.toString();
    }

    public static String getLessonHLSKeyUrl(int serviceType, int serviceId, String encryptVideoId, int encryptVideoServiceId, String quality) throws UnsupportedEncodingException {
        // 固定时间戳，与加解密密钥使用的值一致
        int t = 1557048431;

        String baseUrl = quality.substring(0, quality.indexOf("?") + 1);

        return baseUrl + NetworkUtil.buildGetParams(
                RequestParamWorker.getHLSKeyParam(
                        serviceId,
                        encryptVideoId,
                        VVPApplication.instance.appInfo.companyId,
                        VVPApplication.instance.appInfo.companyIdentifier,
                        encryptVideoServiceId,
                        serviceType,
                        t, VVPApplication.instance.member.id
                        )
        );
    }

    /**
     * Like getLessonHLSKeyUrl but aimed at the loopback server on port. Before the query is built,
     * signPwd in the parameter map is replaced by the output of getUrlEncData.
     */
    public static String getLessonHLSLocalKeyUrl(int serviceType, int serviceId, String encryptVideoId, int encryptVideoServiceId, int port) throws UnsupportedEncodingException {
        String u = "http://127.0.0.1:" + port + "/vsi.key";
        StringBuilder stringBuilder = new StringBuilder()
                .append(u)
                .append("?");

        int t = 1557048431;

        HashMap params = RequestParamWorker.getHLSKeyParam(
                serviceId,
                encryptVideoId,
                VVPApplication.instance.appInfo.companyId,
                VVPApplication.instance.appInfo.companyIdentifier,
                encryptVideoServiceId,
                serviceType,
                t, VVPApplication.instance.member.id
        );

        // The raw map is read with a cast, so the signPwd entry must be a String or the cast
        // throws.
        String signPwd = (String) params.get("signPwd");
        String signPwdEnc = getUrlEncData(serviceType, serviceId, encryptVideoId, encryptVideoServiceId, signPwd);

        params.put("signPwd", signPwdEnc);

        stringBuilder.append(NetworkUtil.buildGetParams(params));

        return stringBuilder.toString();
    }

    /**
     * Derives a key from the fixed t, the app's companyId and its appType through DemoTool. It
     * then transforms data with that key and URL-encodes the result as UTF-8 so it can go into a
     * query string.
     */
    public static String getUrlEncData(int serviceType, int serviceId, String encryptVideoId, int encryptVideoServiceId, String data) throws UnsupportedEncodingException {
        int t = 1557048431;
        String key = DemoTool.socialESona(t+"", VVPApplication.instance.appInfo.companyId+"", VVPApplication.instance.appInfo.appType+"");
        String dataAfterUrlEnc = DemoTool.socialECaitlyn(key, data);
        return URLEncoder.encode(dataAfterUrlEnc, "UTF-8");
    }

    /**
     * Derives the same key as getUrlEncData. When needUrlDecoder is set, it first reverses the URL
     * encoding that getUrlEncData applies last, then passes the data to DemoTool with that key.
     */
    public static String getUrlDecData(int serviceType, int serviceId, String encryptVideoId, int encryptVideoServiceId, String data, boolean needUrlDecoder) throws UnsupportedEncodingException {
        int t = 1557048431;
        String key = DemoTool.socialESona(t+"", VVPApplication.instance.appInfo.companyId+"", VVPApplication.instance.appInfo.appType+"");

        if (needUrlDecoder)
            data = URLDecoder.decode(data, "UTF-8");

        return DemoTool.socialEJinx(key, data);
    }

    /**
     * Static forms of the type checks, for callers that hold only the raw codes and no Lesson.
     */
    public static boolean isExtra(int lessonType) {
        return lessonType == LessonType.EXTRA;
    }

    public static boolean isHLSEnc(int encryptVideoServiceId) {
        return encryptVideoServiceId == EVideoServiceId.HLS;
    }

    public static boolean isService(int lessonType) {
        return lessonType == LessonType.SERVICE;
    }
}
