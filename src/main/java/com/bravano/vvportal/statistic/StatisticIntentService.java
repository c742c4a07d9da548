/*
 * Stores statistic events delivered by intents in a local database and uploads them in batches to
 * a statistics server. Each intent carries an integer flag: flag 12 forces an upload, while each
 * other recognised flag inserts one row into the matching table and raises a counter kept in app
 * preferences; once that counter reaches Const.STATISTIC_INTERVAL_COUNT an upload is attempted. An
 * upload resolves the server address (memory, then database, then a network request) and gathers
 * every table into one JSON array. It wraps that array with device and user fields and posts it.
 * Only a reply with status 1 clears the tables and resets the counter.
 */
package com.bravano.vvportal.statistic;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.util.Pair;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.constants.Const;
import com.bravano.vvportal.database.StatisticDatabase;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.entity.AppInfo;
import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.RequestParamWorker;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.network.framework.NetworkTool;
import com.bravano.vvportal.preference.AppPreference;
import com.bravano.vvportal.statistic.StatisticConst.CommonCode;
import com.bravano.vvportal.statistic.StatisticConst.JSONKey;
import com.bravano.vvportal.statistic.StatisticConst.StaEvent;
import com.bravano.vvportal.statistic.datasource.StaAPI;
import com.bravano.vvportal.statistic.datasource.StaAddShelf;
import com.bravano.vvportal.statistic.datasource.StaBookmark;
import com.bravano.vvportal.statistic.datasource.StaClickAudio;
import com.bravano.vvportal.statistic.datasource.StaClickLink;
import com.bravano.vvportal.statistic.datasource.StaClickVideo;
import com.bravano.vvportal.statistic.datasource.StaCommon;
import com.bravano.vvportal.statistic.datasource.StaFirstWakeSleep;
import com.bravano.vvportal.statistic.datasource.StaFlowDownload;
import com.bravano.vvportal.statistic.datasource.StaFlowDownloadTruple;
import com.bravano.vvportal.statistic.datasource.StaLessonClick;
import com.bravano.vvportal.statistic.datasource.StaLessonStudy;
import com.bravano.vvportal.statistic.datasource.StaMicroLibSearch;
import com.bravano.vvportal.statistic.datasource.StaOpenCloseBook;
import com.bravano.vvportal.statistic.datasource.StaSetToken;
import com.bravano.vvportal.statistic.datasource.StaShare;
import com.bravano.vvportal.statistic.datasource.StaViewDetail;
import com.bravano.vvportal.statistic.datasource.StaViewPage;
import com.bravano.vvportal.statistic.datasource.StaViewPagePercent;
import com.bravano.vvportal.statistic.datasource.StaViewerStudy;
import com.bravano.vvportal.statistic.datasource.StaWakeSleep;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 统计记录入库，记录数达到 Const.STATISTIC_INTERVAL_COUNT 时上传到统计服务器
 */
public class StatisticIntentService extends IntentService {

    /**
     * The name passed to IntentService names its worker thread; intents are handled one at a time
     * on that thread, so saving and uploading never overlap inside this service.
     */
    public StatisticIntentService() {
        super("StatisticIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no flag or extras, so there is nothing to record.
        if (intent == null) {
            return;
        }
        // Defaults to -1 when the extra is absent; -1 matches no case in saveRecord, so such an
        // intent only returns false and changes nothing.
        int flag = intent.getIntExtra("KEY_FLAG", -1);
        try {
            // Flag 12 skips saving and goes straight to an upload, whatever the counter holds.
            if (flag == 12) {
                sendStatistic();
            } else if (saveRecord(flag, intent)) {
                // The counter counts only rows that were actually inserted, because a false return
                // from saveRecord skips this block.
                int count = AppPreference.getStatisticSendCount() + 1;
                AppPreference.putStatisticSendCount(count);
                // The counter is reset only by an empty collection or a successful upload, so
                // while the network or server is unavailable it stays at or above the threshold
                // and every further saved record triggers another upload attempt.
                if (count >= Const.STATISTIC_INTERVAL_COUNT) {
                    sendStatistic();
                }
            }
        } catch (Exception e) {
            // Any failure, including a JSONException from sendStatistic or a database error, is
            // logged and dropped, so one bad intent never stops the service from handling later
            // ones.
            LogTool.error(e);
        }
    }

    //================================================入库===========================================================

    private boolean saveRecord(int flag, Intent it) {
        // Builds one row from the shared context (app id, user, version, time) plus intent extras
        // and inserts it into the table chosen by flag; returns true only when a row was inserted.
        StatisticDatabase db = StatisticDatabase.getInstance(VVPApplication.instance);
        AppInfo appInfo = VVPApplication.instance.appInfo;
        Member member = VVPApplication.instance.member;
        String openAppId = appInfo.openAppId;
        String oldVerName = appInfo.oldVersionName;
        // Without a logged-in member, user id and type are both stored as -1.
        int userId = member != null ? member.id : -1;
        int userType = member != null ? member.type : -1;
        // Times are stored in whole seconds, e.g. 1700000000123 ms becomes 1700000000.
        long now = System.currentTimeMillis() / 1000;

        // These common extras are read for every flag even though each case uses only some of
        // them; any absent extra becomes -1.
        int comId = it.getIntExtra("KEY_COMPANY_ID", -1);
        int bookId = it.getIntExtra("KEY_BOOK_ID", -1);
        long bvid = it.getLongExtra("KEY_BOOK_VIEW_SERIAL", -1);
        int pageNo = it.getIntExtra("KEY_PAGE_NO", -1);
        int itemType = it.getIntExtra("KEY_ITEM_TYPE", -1);
        // A missing KEY_IS_BUY counts as not purchased.
        int isPurchase = it.getBooleanExtra("KEY_IS_BUY", false) ? StatisticConst.IS_PURCHASE : StatisticConst.IS_NOT_PURCHASE;

        switch (flag) {
            case 0:
                db.getBookmarkDao().insert(new StaBookmark(openAppId, userId, userType, oldVerName, now,
                        comId, bookId, bvid, pageNo, it.getIntExtra("KEY_BOOKMARK_ACTION", -1)));
                return true;
            case 1:
                db.getShareDao().insert(new StaShare(openAppId, userId, userType, oldVerName, now,
                        comId, it.getIntExtra("KEY_TARGET_ID", -1), bvid, pageNo, it.getIntExtra("KEY_SHARE_ID", -1),
                        itemType, it.getIntExtra("KEY_BOOK_TYPE", -1)));
                return true;
            case 2:
                db.getClickVideoDao().insert(new StaClickVideo(openAppId, userId, userType, oldVerName, now,
                        comId, bookId, bvid, pageNo, it.getIntExtra("KEY_VIDEO_ID", -1), itemType));
                return true;
            case 3:
                db.getClickAudioDao().insert(new StaClickAudio(openAppId, userId, userType, oldVerName, now,
                        comId, bookId, bvid, pageNo, it.getIntExtra("KEY_AUDIO_ID", -1), itemType));
                return true;
            case 4:
                db.getClickLinkDao().insert(new StaClickLink(openAppId, userId, userType, oldVerName, now,
                        comId, bookId, bvid, pageNo, it.getIntExtra("KEY_LINK_ID", -1)));
                return true;
            case 5:
                // When KEY_PAGE_PERCENT is absent the page is recorded as fully viewed (1), not
                // -1.
                db.getViewPageDao().insert(new StaViewPage(openAppId, userId, userType, oldVerName, now,
                        comId, bookId, bvid, pageNo, it.getDoubleExtra("KEY_PAGE_PERCENT", 1), isPurchase,
                        StatisticWorker.convertStatisticBookType(it.getIntExtra("KEY_TYPE", -1)), -1,
                        it.getStringExtra("KEY_SECTION_NAME")));
                return true;
            case 6:
                // A missing KEY_IS_OPEN is recorded as a close.
                int openOrClose = it.getBooleanExtra("KEY_IS_OPEN", false) ? StatisticConst.BOOK_OPEN : StatisticConst.BOOK_CLOSE;
                db.getOpenCloseBookDao().insert(new StaOpenCloseBook(openAppId, userId, userType, oldVerName, now,
                        comId, bookId, pageNo, bvid, isPurchase, openOrClose,
                        it.getIntExtra("KEY_BOOK_TYPE", -1), itemType, it.getIntExtra("KEY_TCT", -1)));
                return true;
            case 7:
                db.getViewDetailDao().insert(new StaViewDetail(openAppId, userId, userType, oldVerName, now,
                        comId, it.getIntExtra("KEY_TYPE", -1), it.getIntExtra("KEY_TARGET_ID", -1),
                        it.getIntExtra("KEY_BOOK_TYPE", -1), it.getIntExtra("KEY_TCT", -1)));
                return true;
            case 8:
                db.getAddShelfDao().insert(new StaAddShelf(openAppId, userId, userType, oldVerName, now,
                        comId, CommonCode.BOOK, it.getIntExtra("KEY_TARGET_ID", -1),
                        StatisticWorker.convertStatisticBookType(it.getIntExtra("KEY_TYPE", -1)), -1));
                return true;
            case 9:
                // Wake and sleep rows use the sender's KEY_TIME when given, falling back to the
                // current second.
                db.getWakeSleepDao().insert(new StaWakeSleep(openAppId, userId, userType, oldVerName,
                        it.getLongExtra("KEY_TIME", now), getOpenOrClose(it)));
                return true;
            case 10:
                db.getFirstWakeSleepDao().insert(new StaFirstWakeSleep(openAppId, userId, userType, oldVerName,
                        it.getLongExtra("KEY_TIME", now), getOpenOrClose(it)));
                return true;
            case 11:
                db.getFlowDownloadDao().insert(new StaFlowDownload(openAppId, userId, userType, oldVerName, now,
                        comId, bookId, it.getIntExtra("KEY_FILE_TYPE", -1), it.getLongExtra("KEY_FILE_SIZE", 0),
                        it.getIntExtra("KEY_MEDIA_ID", -1), itemType, it.getIntExtra("KEY_FLOW_LOG_TYPE", -1)));
                return true;
            // This case reads KEY_COMPANY_ID, KEY_TYPE and KEY_BOOK_ID as strings; the int reads
            // of the same keys above then only yield their defaults and go unused here.
            case 13:
                db.getLessonClickDao().insert(new StaLessonClick(openAppId, userId, userType, oldVerName, now,
                        it.getStringExtra("KEY_COMPANY_ID"), it.getStringExtra("KEY_TYPE"), it.getStringExtra("KEY_BOOK_ID"),
                        it.getStringExtra("KEY_CONTENT_TYPE"), it.getStringExtra("KEY_CONTENT_ID"),
                        it.getStringExtra("KEY_SUB_TYPE"), it.getStringExtra("KEY_SUB_ID"),
                        it.getStringExtra("KEY_CAI"), it.getIntExtra("KEY_TCT", -1)));
                return true;
            case 14:
                db.getMicroLibSearchDao().insert(new StaMicroLibSearch(openAppId, userId, userType, oldVerName, now,
                        comId, bookId, bvid, isPurchase, it.getStringExtra("KEY_KEY_WORD"), it.getIntExtra("KEY_ADV", -1),
                        it.getStringExtra("KEY_ADV_TYPE"), it.getStringExtra("KEY_SEARCH_SCOPE"), pageNo,
                        it.getIntExtra("KEY_PAGE_COUNT", -1), it.getIntExtra("KEY_COMPONENT_ID", -1)));
                return true;
            case 15:
                // Without KEY_NTK the row is stored with StatisticConst.NTK.NEW.
                db.getSetTokenDao().insert(new StaSetToken(openAppId, userId, oldVerName, now, userType,
                        it.getIntExtra("KEY_NTK", StatisticConst.NTK.NEW)));
                return true;
            // Unknown flags, including 12 which never reaches here, insert nothing and leave the
            // counter untouched.
            default:
                return false;
        }
    }

    private int getOpenOrClose(Intent it) {
        // A missing KEY_WAKE is treated as an app close.
        return it.getBooleanExtra("KEY_WAKE", false) ? StatisticConst.APP_OPEN : StatisticConst.APP_CLOSE;
    }

    //================================================上传===========================================================

    private void sendStatistic() throws JSONException {
        // Without a network nothing is read or cleared; records stay queued for a later attempt.
        if (!RequestWorker.networkIsAvailable()) {
            return;
        }
        StaAPI api = getStaApi();
        // An address that could not be resolved, or is empty, also aborts before any records are
        // read.
        if (api == null || api.statDomain == null || api.statDomain.isEmpty()) {
            return;
        }

        StatisticDatabase db = StatisticDatabase.getInstance(VVPApplication.instance);
        long now = System.currentTimeMillis() / 1000;
        JSONArray events = collectEvents(db, now);
        // With nothing stored the counter is reset so the next records start a fresh count, and no
        // request is sent.
        if (events.length() == 0) {
            AppPreference.putStatisticSendCount(0);
            return;
        }

        Member member = VVPApplication.instance.member;
        String ts = String.valueOf(now);
        // Upload-level user fields reflect the member at send time, while each event keeps the
        // user it was recorded with.
        String uid = String.valueOf(member != null ? member.id : -1);
        String type = String.valueOf(member != null ? member.type : -1);

        JSONObject jObj = new JSONObject();
        jObj.put(JSONKey.DI, VVPApplication.instance.appInfo.deviceToken);
        jObj.put(JSONKey.AI, String.valueOf(1557048431));
        jObj.put(JSONKey.MK, VVPApplication.instance.marketFlag);
        jObj.put(JSONKey.DO, CommonCode.ANDROID);
        jObj.put(JSONKey.DTT, DimensionTool.isPad() ? CommonCode.PAD : CommonCode.PHONE);
        jObj.put(JSONKey.DV, Build.MODEL);
        jObj.put(JSONKey.PST, ts);
        jObj.put(JSONKey.UI, uid);
        jObj.put(JSONKey.UST, type);
        jObj.put(JSONKey.AR, events);

        // The timestamp, user id, type and statSD are passed alongside the payload so the request
        // parameters are built from the same values placed in the JSON.
        Map<String, String> params = RequestParamWorker.getStatisticAPIParam(jObj, ts, uid, api.statSD, type);
        try {
            String url = api.statDomain.startsWith("http") ? api.statDomain : "http://" + api.statDomain;
            // blockingGet waits for the post to finish on this worker thread; the first element of
            // the returned pair is parsed as the JSON reply.
            Pair<String, Map<String, String>> pair = NetworkTool.postRx(url, params).blockingGet();
            JSONObject resp = new JSONObject(pair.first);
            // Any status other than 1, or a reply without status (optInt gives 0), keeps all rows
            // and the counter, so the same events are sent again next time.
            if (resp.optInt("status") == 1) {
                clearRecords(db);
                AppPreference.putStatisticSendCount(0);
                AppPreference.putStatisticSendTime(now);
                LogTool.sta("statistic sent: " + events.length());
            }
        } catch (Exception e) {
            // Network and parse failures are swallowed here so the caller's counter logic is not
            // disturbed; the records stay in the database.
            LogTool.error(e);
        }
    }

    /**
     * 统计服务器地址：内存 -> 数据库 -> 接口获取
     */
    private StaAPI getStaApi() {
        // A cached address in memory avoids a database read on every upload.
        if (VVPApplication.instance.staApi != null) {
            return VVPApplication.instance.staApi;
        }
        StatisticDatabase db = StatisticDatabase.getInstance(VVPApplication.instance);
        // A stored address is reused from the database before any network request is made.
        StaAPI api = db.getAPIDao().findAll();
        if (api == null) {
            // A one-element array lets the lambda below write the parsed pair back into this
            // method.
            final String[][] result = new String[1][];
            try {
                // Errors from the request reach LogTool::error; the parsed result is only used if
                // the callback has stored it by the time subscribe returns.
                RequestWorker.getStaUrl().subscribe(pair -> result[0] = ResponseWorker.parseStaUrl(pair), LogTool::error);
            } catch (Exception e) {
                LogTool.error(e);
            }
            // When parsing succeeded, the two parsed strings are saved with the current second so
            // later runs find the address in the database.
            if (result[0] != null) {
                api = new StaAPI(StaAPI.API_ID.POST_URL, System.currentTimeMillis() / 1000, result[0][0], result[0][1]);
                db.getAPIDao().insert(api);
            }
        }
        // The result is cached in memory even when null; a null cache fails the check above, so
        // the next call tries the database and network again.
        VVPApplication.instance.staApi = api;
        return api;
    }

    private JSONArray collectEvents(StatisticDatabase db, long now) throws JSONException {
        // One JSON object is appended per stored row, table by table; each starts from the shared
        // fields written by common and adds that table's own keys.
        JSONArray array = new JSONArray();

        for (StaWakeSleep r : db.getWakeSleepDao().findAll()) {
            array.put(common(r, StaEvent.WAKE).put(JSONKey.OO, r.openOrClose));
        }
        for (StaFirstWakeSleep r : db.getFirstWakeSleepDao().findAll()) {
            array.put(common(r, StaEvent.FIRST_WAKE).put(JSONKey.OO, r.openOrClose));
        }
        for (StaSetToken r : db.getSetTokenDao().findAll()) {
            array.put(common(r, StaEvent.SET_TOKEN).put(JSONKey.NTK, r.ntk));
        }
        for (StaAddShelf r : db.getAddShelfDao().findAll()) {
            array.put(common(r, StaEvent.ADD_TO_SHELF).put(JSONKey.COI, r.targetCompanyId).put(JSONKey.TT, r.targetType)
                    .put(JSONKey.TI, r.targetId).put(JSONKey.BOT, r.bookType).put(JSONKey.TCT, r.tct));
        }
        for (StaViewDetail r : db.getViewDetailDao().findAll()) {
            array.put(common(r, StaEvent.VIEW_DETAIL).put(JSONKey.COI, r.targetCompanyId).put(JSONKey.TT, r.targetType)
                    .put(JSONKey.TI, r.targetId).put(JSONKey.BOT, r.bookType).put(JSONKey.TCT, r.tct));
        }
        for (StaOpenCloseBook r : db.getOpenCloseBookDao().findAll()) {
            array.put(common(r, StaEvent.OPEN_CLOSE_BOOK).put(JSONKey.COI, r.targetCompanyId).put(JSONKey.BI, r.bookId)
                    .put(JSONKey.BV, r.bookViewNo).put(JSONKey.AP, r.actionPageNo)
                    .put(JSONKey.PR, r.isPurchase).put(JSONKey.OO, r.openOrClose)
                    .put(JSONKey.BOT, r.bot).put(JSONKey.TT, r.tt).put(JSONKey.TCT, r.tct));
        }
        for (StaViewPage r : db.getViewPageDao().findAll()) {
            // Page-view rows and page-percent rows both come from the view-page DAO, through
            // findAll and findAllPP, and are sent as two different event types.
            array.put(book(common(r, StaEvent.VIEW_PAGE), r.targetCompanyId, r.bookId, r.bookViewNo, r.pageNo)
                    .put(JSONKey.PR, r.isPurchase).put(JSONKey.PPE, r.pagePercent).put(JSONKey.SEN, r.sectionName)
                    .put(JSONKey.BOT, r.bookType).put(JSONKey.TCT, r.tct));
        }
        for (StaViewPagePercent r : db.getViewPageDao().findAllPP()) {
            array.put(book(common(r, StaEvent.VIEW_PAGE_PERCENT), r.targetCompanyId, r.bookId, r.bookViewNo, r.pageNo)
                    .put(JSONKey.PR, r.isPurchase).put(JSONKey.PPE, r.pagePercent).put(JSONKey.PPC, r.ppc)
                    .put(JSONKey.BOT, r.bookType).put(JSONKey.TCT, r.tct));
        }
        for (StaBookmark r : db.getBookmarkDao().findAll()) {
            array.put(book(common(r, StaEvent.BOOKMARK), r.targetCompanyId, r.bookId, r.bookViewNo, r.pageNo)
                    .put(JSONKey.AC, r.status));
        }
        for (StaClickLink r : db.getClickLinkDao().findAll()) {
            array.put(book(common(r, StaEvent.CLICK_LINK), r.targetCompanyId, r.bookId, r.bookViewNo, r.pageNo)
                    .put(JSONKey.AL, r.linkId));
        }
        for (StaClickAudio r : db.getClickAudioDao().findAll()) {
            array.put(book(common(r, StaEvent.CLICK_AUDIO), r.targetCompanyId, r.bookId, r.bookViewNo, r.pageNo)
                    .put(JSONKey.AMI, r.mediaId).put(JSONKey.IT, r.itemType));
        }
        for (StaClickVideo r : db.getClickVideoDao().findAll()) {
            array.put(book(common(r, StaEvent.CLICK_VIDEO), r.targetCompanyId, r.bookId, r.bookViewNo, r.pageNo)
                    .put(JSONKey.AMI, r.mediaId).put(JSONKey.IT, r.itemType));
        }
        for (StaShare r : db.getShareDao().findAll()) {
            array.put(book(common(r, StaEvent.SHARE), r.targetCompanyId, r.bookId, r.bookViewNo, r.pageNo)
                    .put(JSONKey.SI, r.shareId).put(JSONKey.TT, r.tt).put(JSONKey.BOT, r.bot));
        }
        for (StaMicroLibSearch r : db.getMicroLibSearchDao().findAll()) {
            array.put(book(common(r, StaEvent.ML_SEARCH), r.targetCompanyId, r.bookId, r.bookViewNo, r.pageNo)
                    .put(JSONKey.PR, r.isPurchase).put(JSONKey.KW, r.keyword).put(JSONKey.ADV, r.adv)
                    .put(JSONKey.ADVT, r.advType).put(JSONKey.SCO, r.searchScope).put(JSONKey.PCO, r.pageCount)
                    .put(JSONKey.CID, r.componentId));
        }
        // The flow download query takes now + 1 as its argument, one second past the send time.
        for (StaFlowDownloadTruple r : db.getFlowDownloadDao().findAll(now + 1)) {
            array.put(common(r, StaEvent.FLOW_DOWNLOAD).put(JSONKey.COI, r.targetCompanyId).put(JSONKey.BI, r.bookId)
                    .put(JSONKey.CT, r.bookFileType).put(JSONKey.AMI, r.bookMediaId).put(JSONKey.IT, r.bookItemType)
                    .put(JSONKey.ST, r.flowLogType).put(JSONKey.SZ, r.size));
        }
        for (StaLessonClick r : db.getLessonClickDao().findAll()) {
            array.put(common(r, StaEvent.LESSON_CLICK).put(JSONKey.COI, r.targetCompanyId).put(JSONKey.TT, r.targetType)
                    .put(JSONKey.TI, r.targetId).put(JSONKey.CT, r.contentType).put(JSONKey.CI, r.contentId)
                    .put(JSONKey.ST, r.subContentType).put(JSONKey.SCI, r.subContentId).put(JSONKey.CAI, r.catalogId)
                    .put(JSONKey.TCT, r.tct));
        }
        // 学习时长：同一个 tid 的第一条与最后一条记录之差
        for (String tid : db.getViewerStudyDao().findTidList()) {
            StaViewerStudy fat = db.getViewerStudyDao().findFatByTid(tid);
            StaViewerStudy lat = db.getViewerStudyDao().findLatByTid(tid);
            // A tid whose first or last row cannot be found is skipped rather than sent with a
            // missing time.
            if (fat == null || lat == null) continue;
            // The last row supplies the shared and target fields, so any values that changed
            // during the session are reported as they were at its end.
            array.put(common(lat, StaEvent.VIEWER_STUDY_TIME).put(JSONKey.COI, lat.targetCompanyId)
                    .put(JSONKey.TT, lat.targetType).put(JSONKey.TI, lat.targetId).put(JSONKey.BV, lat.bookViewNo)
                    .put(JSONKey.DRID, tid).put(JSONKey.FAT, fat.actTime).put(JSONKey.LAT, lat.actTime)
                    .put(JSONKey.TIL, lat.actTime - fat.actTime).put(JSONKey.TCT, lat.tct));
        }
        // Lesson study time is derived the same way as viewer study time, with the content and
        // sub-content fields added from the last row.
        for (String tid : db.getLessonStudyDao().findTidList()) {
            StaLessonStudy fat = db.getLessonStudyDao().findFatByTid(tid);
            StaLessonStudy lat = db.getLessonStudyDao().findLatByTid(tid);
            if (fat == null || lat == null) continue;
            array.put(common(lat, StaEvent.LESSON_STUDY_TIME).put(JSONKey.COI, lat.targetCompanyId)
                    .put(JSONKey.TT, lat.targetType).put(JSONKey.TI, lat.targetId).put(JSONKey.BV, lat.bookViewNo)
                    .put(JSONKey.CT, lat.ct).put(JSONKey.CI, lat.ci).put(JSONKey.ST, lat.st).put(JSONKey.SCI, lat.sci)
                    .put(JSONKey.DRID, tid).put(JSONKey.FAT, fat.actTime).put(JSONKey.LAT, lat.actTime)
                    .put(JSONKey.TIL, lat.actTime - fat.actTime).put(JSONKey.TCT, lat.tct));
        }
        return array;
    }

    private JSONObject common(StaCommon r, String event) throws JSONException {
        // Writes the event name plus the fields every record shares; callers chain their own keys
        // onto the returned object, since JSONObject.put returns the same object.
        JSONObject obj = new JSONObject();
        obj.put(JSONKey.ET, event);
        obj.put(JSONKey.OI, r.openAppId);
        obj.put(JSONKey.UI, r.userId);
        obj.put(JSONKey.UST, r.userType);
        obj.put(JSONKey.OV, r.oldVerName);
        obj.put(JSONKey.AT, r.actTime);
        return obj;
    }

    private JSONObject book(JSONObject obj, int comId, int bookId, long bookViewNo, int pageNo) throws JSONException {
        // Adds the company, book, view serial and page number shared by book-page events,
        // returning the same object for further chaining.
        return obj.put(JSONKey.COI, comId).put(JSONKey.BI, bookId).put(JSONKey.BV, bookViewNo).put(JSONKey.PN, pageNo);
    }

    private void clearRecords(StatisticDatabase db) {
        // Runs only after the server answered status 1; every table read by collectEvents is
        // emptied, including both study tables whose rows were reduced to first and last per tid.
        db.getWakeSleepDao().delete();
        db.getFirstWakeSleepDao().delete();
        db.getSetTokenDao().delete();
        db.getAddShelfDao().delete();
        db.getViewDetailDao().delete();
        db.getOpenCloseBookDao().delete();
        db.getViewPageDao().delete();
        db.getBookmarkDao().delete();
        db.getClickLinkDao().delete();
        db.getClickAudioDao().delete();
        db.getClickVideoDao().delete();
        db.getShareDao().delete();
        db.getMicroLibSearchDao().delete();
        db.getFlowDownloadDao().delete();
        db.getLessonClickDao().delete();
        db.getViewerStudyDao().delete();
        db.getLessonStudyDao().delete();
    }
}
