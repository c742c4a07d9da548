/*
 * Turns server replies into app state. Each parse method builds a JSONObject from the reply,
 * records its time field as the server time and reads status through getStatusAndCheckKick. Some
 * replies are first unwrapped by getSXRESP using four request headers. The status check can demote
 * the member to a guest on status 1215, or send the book_invalid broadcast on 4012. On status 1
 * the method maps JSON fields into entities such as books, series, period goods, lessons,
 * messages, purchases, micro-library items, app info and class data, writes them through the DAOs,
 * and returns them, posts an EventBus event or sends a local broadcast. The micro-library and
 * course methods that run on an RxJava io scheduler, and a few others, open and close BookshelfDBM
 * or ViewerDBM themselves; the rest use the handles the caller passes in. Shared state written
 * here includes VVPApplication.instance (member, serverTime, appInfo, babyInfo) and AppPreference
 * and FunctionPreference values.
 */
package com.bravano.vvportal.network;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dao.bookshelf.SeriesChannelNameDAO;
import com.bravano.vvportal.database.dao.bookshelf.UserTokenDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.datasource.bean.BaseBean;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.entity.MicroLibBookExtend;
import com.bravano.vvportal.entity.MicroLibPageExtend;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.exception.NullException;
import com.bravano.vvportal.helper.AppTypeHelper;
import com.bravano.vvportal.helper.FileHelper;
import com.bravano.vvportal.helper.TokenHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.bean.MicroLibComponent;
import com.bravano.vvportal.microlib.bean.MicroLibGroup;
import com.bravano.vvportal.microlib.database.MicroLibDAO;
import com.bravano.vvportal.microlib.database.dao.MicroLibBookExtendDAO;
import com.bravano.vvportal.microlib.database.dao.MicroLibPageApiDAO;
import com.bravano.vvportal.microlib.event.MicroLibPageDataEvent;
import com.bravano.vvportal.preference.AppPreference;
import com.bravano.vvportal.preference.FunctionPreference;
import com.bravano.vvportal.statistic.StatisticWorker;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.DigestUtil;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.util.TextTool;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.InflaterInputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.bravano.vvportal.alipay.PayUtil;
import com.bravano.vvportal.database.dao.bookshelf.PayDAO;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.entity.WebUrlEntity;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.multimedia.course.Lesson;
import java.util.Calendar;
import java.util.Set;
import com.bravano.vvportal.database.dao.bookshelf.BookDetailDAO;
import com.bravano.vvportal.database.dao.viewer.BookExpandDAO;
import com.bravano.vvportal.database.dao.viewer.CourseExpandDAO;
import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.model.BookExpand;
import com.bravano.vvportal.database.model.CourseExpand;
import com.bravano.vvportal.download.data.DownloadDAO;
import com.bravano.vvportal.entity.BookCustomField;
import com.bravano.vvportal.entity.BookDetail;
import com.bravano.vvportal.entity.BookDownloadInfo;
import com.bravano.vvportal.goods.bean.PeriodGoodsBuyRecord;
import com.bravano.vvportal.multimedia.course.Course;
import com.bravano.vvportal.multimedia.course.CourseMenu;
import com.bravano.vvportal.multimedia.playlist.MenuNodeHelper;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;
import com.bravano.vvportal.database.DatabaseWorker;
import com.bravano.vvportal.database.dao.bookshelf.RelWebUrlSeriesDAO;
import com.bravano.vvportal.database.dao.viewer.EncryptMediaInfoDAO;
import com.bravano.vvportal.database.dao.viewer.LessonDAO;
import com.bravano.vvportal.entity.CategoryChild;
import com.bravano.vvportal.entity.Goods;
import com.bravano.vvportal.entity.SeriesDetail;
import com.bravano.vvportal.util.StringUtil;
import java.util.Date;
import java.util.Iterator;
import android.content.ContentValues;
import android.util.SparseArray;
import com.bravano.vvportal.entity.Message;
import com.bravano.vvportal.entity.PayEntity;
import com.bravano.vvportal.entity.Purchase;
import com.bravano.vvportal.recharge.RechargeCoin;
import com.bravano.vvportal.worker.uiworker.DetailWorker;
import com.bravano.vvportal.worker.uiworker.ThirdPartyLoginWorker;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import com.bravano.vvportal.R;
import com.bravano.vvportal.database.dao.bookshelf.AppAdDAO;
import com.bravano.vvportal.database.dao.bookshelf.AssignmentDAO;
import com.bravano.vvportal.database.dao.bookshelf.MenuListDAO;
import com.bravano.vvportal.datasource.bean.AppInfoBean;
import com.bravano.vvportal.entity.QRResult;
import com.bravano.vvportal.entity.ServiceModel;
import com.bravano.vvportal.preference.ThemePreference;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import com.bravano.vvportal.event.RebateRecordEvent;
import com.bravano.vvportal.helper.QRCodeHelper;
import com.bravano.vvportal.image.GlideApp;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.microlib.bean.MicroLibItem;
import com.bravano.vvportal.microlib.bean.MicroLibItemContent;
import com.bravano.vvportal.microlib.bean.MicroLibKeyword;
import com.bravano.vvportal.microlib.bean.MicroLibPageInfo;
import com.bravano.vvportal.microlib.bean.MixConfig;
import com.bravano.vvportal.microlib.bean.MixContent;
import com.bravano.vvportal.microlib.database.dao.MicroLibFavDAO;
import com.bravano.vvportal.microlib.database.dao.MicroLibGroupDAO;
import com.bravano.vvportal.microlib.database.dao.MicroLibItemDAO;
import com.bravano.vvportal.microlib.database.dao.MicroLibKeyWordDAO;
import com.bravano.vvportal.microlib.database.dao.MicroLibPageInfoDAO;
import com.bravano.vvportal.microlib.event.MicroLibGroupDetailEvent;
import com.bravano.vvportal.microlib.event.MicroLibHotWordEvent;
import com.bravano.vvportal.microlib.event.MicroLibItemDetailEvent;
import com.bravano.vvportal.microlib.event.MicroLibPageInfoEvent;
import com.bravano.vvportal.microlib.event.MicroLibSearchDataEvent;
import com.bravano.vvportal.promo.database.RebateCashDAO;
import com.bravano.vvportal.promo.database.RebateDataCheckoutDAO;
import com.bravano.vvportal.promo.database.RebateDataIncomeDAO;
import com.bravano.vvportal.promo.event.CanvasserEvent;
import com.bravano.vvportal.promo.model.RebateCash;
import com.bravano.vvportal.promo.model.RebateData;
import com.bravano.vvportal.util.RegUtil;
import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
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
import com.bravano.vvportal.event.CheckoutEvent;
import com.bravano.vvportal.event.CourseContentExpandRemoteEvent;
import com.bravano.vvportal.microlib.bean.MicroLibCategory;
import com.bravano.vvportal.microlib.bean.MicroLibKind;
import com.bravano.vvportal.microlib.database.dao.MicroLibKindDAO;
import com.bravano.vvportal.microlib.event.MicroLibCateDataEvent;
import com.bravano.vvportal.microlib.event.ScSearchDataEvent;
import com.bravano.vvportal.recharge.GetRechargeCoinEvent;
import io.reactivex.disposables.Disposable;
import com.bravano.vvportal.baby.bean.BabyInfo;
import com.bravano.vvportal.baby.bean.GrowthRecord;
import com.bravano.vvportal.course.datasource.local.CourseCardCollect;
import com.bravano.vvportal.course.datasource.local.CourseCardGroup;
import com.bravano.vvportal.course.datasource.local.CourseCardItem;
import com.bravano.vvportal.course.datasource.local.ExamCollect;
import com.bravano.vvportal.course.datasource.local.LessonStar;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.database.dao.ClassroomBookDao;
import com.bravano.vvportal.database.dao.ClassroomDataDao;
import com.bravano.vvportal.database.dao.RelClassBookDao;
import com.bravano.vvportal.database.dao.RelUserClassDao;
import com.bravano.vvportal.database.dao.bookshelf.BabyInfoDAO;
import com.bravano.vvportal.database.dao.bookshelf.GrowthRecordDAO;
import com.bravano.vvportal.database.dao.bookshelf.SendUserTagDAO;
import com.bravano.vvportal.entity.ClassroomBook;
import com.bravano.vvportal.entity.ClassroomData;
import com.bravano.vvportal.entity.RelClassBook;
import com.bravano.vvportal.entity.RelUserClass;

public final class ResponseWorker {
    /**
     * JSON key of the numeric result code read by getStatusAndCheckKick; the parse methods compare
     * it with 1 to detect success, and optInt makes a missing key read as 0.
     */
    private static final String NAME_STATUS = "status";
    /**
     * JSON key of the server timestamp; setServerTime copies it into AppPreference and
     * VVPApplication only when it is non-zero.
     */
    private static final String NAME_TIME = "time";
    private static final String NAME_ERROR_MSG = "errorMessage";
    /**
     * Unwraps an encoded reply body. A body containing a closing div tag is rejected. Otherwise a
     * value derived from the X-NO, X-TS, X-APPID and X-UID headers is passed with the body to
     * DemoTool.socialEJinx, the output is Base64-decoded and the bytes are inflated by
     * unzipString. Every method here that takes a header map calls this before
     * decodeRespAndSetTime. A header missing from the map reaches getDTSonaFace as null. Decoded
     * data that is not a valid zlib stream makes the inflater throw an IOException.
     */
    public static String getSXRESP(Map<String, String> headers, String response) throws IOException {
        // A reply containing an HTML closing div tag is taken as an error page from the service
        // and rejected with an IOException before any decoding.
        if (response.contains("</div>")) {
            throw new IOException("service error");
        }
        // 解密
        String no = headers.get("X-NO");
        String appid = headers.get("X-APPID");
        String ts = headers.get("X-TS");
        String uid = headers.get("X-UID");

        // The four header values reach getDTSonaFace in the order no, ts, appid, uid. Its result
        // and the raw body go to socialEJinx, whose text output is the Base64 input of the next
        // step.
        String dtSonaFace = RequestParamWorker.getDTSonaFace(no, ts, appid, uid);
        String decrypt = DemoTool.socialEJinx(dtSonaFace, response);

        // base64解密
        byte[] decode = Base64.decode(decrypt, Base64.DEFAULT);

        // 解压
        return unzipString(decode);
    }

    /**
     * Common entry for plain JSON text. It passes the text through decodeResponse, which returns
     * it unchanged, parses it, and stores a non-zero time field as the server time before the
     * caller reads status. Text that is not a JSON object throws JSONException, which reaches
     * every caller that does not catch it.
     */
    static JSONObject decodeRespAndSetTime(String response) throws JSONException {
        String jsonStringResult = decodeResponse(response);
        JSONObject jsonObject = new JSONObject(jsonStringResult);
        setServerTime(jsonObject);
        return jsonObject;
    }

    /**
     * Inflates a zlib stream one byte at a time into a growing buffer (initial capacity 512) and
     * returns the text in the platform default charset, UTF-8 on Android. Empty, truncated or
     * non-zlib input makes read throw an IOException. Closing a ByteArrayOutputStream does not
     * discard its contents, so toString still returns everything written.
     */
    public static String unzipString(byte[] decode) throws IOException {
        byte[] decodeBuffer = new byte[decode.length + 1];
        System.arraycopy(decode, 0, decodeBuffer, 0, decode.length);
        decodeBuffer[decode.length] = 0;
        InputStream in = new ByteArrayInputStream(decode);

        InputStream inf = new InflaterInputStream(in);

        ByteArrayOutputStream outStream = new ByteArrayOutputStream(512);
        int dataByte;
        // read returns -1 only when the inflater reaches the end of the compressed data, so the
        // loop copies the whole decompressed payload.
        while ((dataByte = inf.read()) != -1) {
            outStream.write(dataByte);
        }
        outStream.close();

        return outStream.toString();
    }

    /**
     * Same inflation as the byte-array overload, for compressed bytes held in a String. ISO-8859-1
     * maps each char from 0 to 255 to exactly one byte, so such a string turns back into the
     * original bytes unchanged.
     */
    private static String unzipString(String response) throws IOException {
        byte[] buf = response.getBytes(StandardCharsets.ISO_8859_1);
        byte[] decodeBuffer = new byte[buf.length + 1];
        System.arraycopy(buf, 0, decodeBuffer, 0, buf.length);
        decodeBuffer[buf.length] = 0;
        InputStream in = new ByteArrayInputStream(buf);
        InputStream inf = new InflaterInputStream(in);
        ByteArrayOutputStream outStream = new ByteArrayOutputStream(512);
        int dataByte;
        while ((dataByte = inf.read()) != -1) {
            outStream.write(dataByte);
        }
        outStream.close();
        return outStream.toString();
    }

    /**
     * optLong yields 0 when time is missing or not numeric, and 0 leaves the previous server time
     * in both AppPreference and VVPApplication.instance.serverTime.
     */
    private static void setServerTime(JSONObject jsonObject) {
        long tempTime = jsonObject.optLong(NAME_TIME);
        if (tempTime != 0) {
            AppPreference.setServerTime(tempTime);
            VVPApplication.instance.serverTime = tempTime;
        }
    }

    /**
     * BaseBean counterpart of the JSON overload, used by parseGetAppInfoResp. The same rule
     * applies: a zero time is ignored.
     */
    private static void setServerTime(BaseBean baseBean) {
        long tempTime = baseBean.time;
        if (tempTime != 0) {
            AppPreference.setServerTime(tempTime);
            VVPApplication.instance.serverTime = tempTime;
        }
    }

    /**
     * Form used for app info: kick handling is off, so only the bean's book-invalid check can
     * fire.
     */
    private static void checkServerStatus(BaseBean baseBean) {
        checkServerStatus(baseBean, false, null);
    }

    /**
     * Bean-based counterpart of getStatusAndCheckKick. With checkKick set and a bean that reports
     * beenKick, the member becomes a guest. Otherwise a bean reporting bookInvalid sends the local
     * book_invalid broadcast. When the kick branch runs, book_invalid is not sent for the same
     * reply.
     */
    private static void checkServerStatus(BaseBean baseBean, boolean checkKick, BookshelfDBMP dbMP) {
        if (checkKick && baseBean.beenKick()) {
            beenKick(dbMP);
        } else if (baseBean.bookInvalid()) {
            BroadcastTool.sendLocalBroadcast(new Intent("book_invalid"));
        }
    }

    /**
     * No-kick form with no database handle: status 1215 is simply returned, while status 4012
     * still sends book_invalid. Used by replies that do not reset the member here, such as QQ
     * login, baby data and course cards.
     */
    private static int getStatusAndCheckKick(JSONObject jsonObject) {
        return getStatusAndCheckKick(null, jsonObject, false);
    }

    /**
     * Kick-checking form. With the caller's bookshelf handle, status 1215 turns the member into a
     * guest through beenKick.
     */
    private static int getStatusAndCheckKick(JSONObject jsonObject, BookshelfDBMP dbMP) {
        return getStatusAndCheckKick(dbMP, jsonObject, true);
    }

    /**
     * Public form that always includes the 4012 book check.
     */
    public static int getStatusAndCheckKick(BookshelfDBMP dbMPN, JSONObject jsonObject, boolean checkKick) {
        return getStatusAndCheckKick(dbMPN, jsonObject, checkKick, true);
    }

    /**
     * Reads status (0 when absent), applies side effects and returns the status unchanged. With
     * checkKick, 1215 calls beenKick. Otherwise, when checkBookStatus is set, 4012 sends the local
     * book_invalid broadcast. Because of the else, a 1215 reply with checkKick never reaches the
     * book check. parsePayOrderInfo passes checkBookStatus false, so a 4012 there sends no
     * broadcast.
     */
    public static int getStatusAndCheckKick(BookshelfDBMP dbMPN, JSONObject jsonObject, boolean checkKick, boolean checkBookStatus) {
        int status = jsonObject.optInt(NAME_STATUS);
        if (checkKick && status == 1215) {
            beenKick(dbMPN);
        } else if (checkBookStatus) {
            // 绘本是否下架
            switch (status) {
                case 4012:
                    BroadcastTool.sendLocalBroadcast(new Intent("book_invalid"));
                    break;
            }
        }
        return status;
    }

    /**
     * Demotes the current member to the stored guest. If that throws, a freshly built guest
     * replaces VVPApplication.instance.member instead, so the member is changed either way. The
     * been-kick broadcast is sent afterwards in both cases.
     */
    private static void beenKick(BookshelfDBMP dbMP) {
        try {
            ResponseWorker.setMemberToGuest(dbMP);
        } catch (Exception e) {
            LogTool.error(e);
            ResponseWorker.setMemberGuestByGuestMemberObj(null);
        }
        BroadcastTool.sendBeenKick();
    }

    /**
     * Handles the token-setting reply. On status 1 it requires appType, companyId, both
     * identifiers, coinName and the config's speedUrl and shareUrl; if any is missing or empty it
     * returns Integer.MIN_VALUE and stores nothing. Otherwise it writes the client setting to the
     * database, saves the token values in AppPreference, updates the in-memory appInfo and saves
     * the app type derived by TokenHelper.convertAppType. Any other status is returned with no
     * effect beyond the server time and the 4012 book check. Kick checking is off.
     */
    public static int parseSetTokenResp(BookshelfDBMP dbMP, Map<String, String> headers, String response, String token, String tokenTime, String appKey) throws JSONException, IOException {
        String reqJson = getSXRESP(headers, response);
        JSONObject jsonObject = decodeRespAndSetTime(reqJson);

        int status = getStatusAndCheckKick(jsonObject);

        if (status != 1) return status;

        // The -1 defaults mark missing fields for the validation below; pageShowType defaults to 0
        // and is not validated.
        int appType = jsonObject.optInt("appType", -1);
        int companyId = jsonObject.optInt("companyId", -1);
        String companyIdentifier = jsonObject.optString("companyIdentifier", "");
        String appIdentifier = jsonObject.optString("appIdentifier", "");
        int pageShowType = jsonObject.optInt("pageShowType");

        String coinName = jsonObject.optString("coinName", "");
        JSONObject config = jsonObject.optJSONObject("config");
        String speedUrl = "";
        String shareUrl = "";
        String resp_token_time = jsonObject.optString("token_time");
        int tokenExist = jsonObject.optInt("token_is_exist");
        // Without a config object both URLs stay empty, and the check below rejects the reply.
        if (config != null) {
            speedUrl = config.optString("speedUrl", "");
            shareUrl = config.optString("shareUrl", "");
        }
        if (appType == -1 ||
                companyId == -1 ||
                TextUtils.isEmpty(companyIdentifier) ||
                TextUtils.isEmpty(appIdentifier) ||
                TextUtils.isEmpty(coinName) ||
                TextUtils.isEmpty(speedUrl) ||
                TextUtils.isEmpty(shareUrl)) {
            // Integer.MIN_VALUE is returned in place of status 1 so the caller can tell an
            // incomplete successful reply from a server status.
            return Integer.MIN_VALUE;
        }

        // insert token
        insertToken(dbMP, appType, companyId, companyIdentifier, appIdentifier, coinName, speedUrl, shareUrl);
        // set token to preference
        AppPreference.setAppTokenFromJson(token, tokenTime, resp_token_time);

        // token_is_exist reads 0 when absent. Only an explicit -1 triggers
        // StatisticWorker.setToken.
        if (tokenExist == -1) {
            StatisticWorker.setToken();
        }

        VVPApplication.instance.appInfo.setAppInfoShareUrl(shareUrl);
        VVPApplication.instance.appInfo.setAppInfoSpeedUrl(speedUrl);
        VVPApplication.instance.appInfo.setAppInfoPartTwo(companyId, companyIdentifier, appIdentifier, coinName);

        // set app type to pref
        int appTypeByResp = TokenHelper.convertAppType(appType, pageShowType);

        AppPreference.setAppTypeByTokenInit(appTypeByResp);
        return status;
    }

    /**
     * Runs only while AppPreference.getBMI() is false. It writes the MD5 of one random UUID to the
     * device token file and of another to the app token file, then sets the flag so later calls do
     * nothing. If either write throws, the flag stays unset and the next call generates both
     * values again.
     */
    public static void setTokenBMI() throws IOException {
        if (!AppPreference.getBMI()) {
            String token = UUID.randomUUID().toString();
            String md5 = DigestUtil.md5(token);
            FileHelper.writeStringToFile(md5, FileTool.getDeviceTokenFile());

            String appToken = UUID.randomUUID().toString();
            String appMd5 = DigestUtil.md5(appToken);
            FileHelper.writeStringToFile(appMd5, FileTool.getAppTokenFile());
            AppPreference.setBMI();
        }
    }


    /**
     * Thin wrapper that maps the values to UserTokenDAO's parameters: orgId and orgIdStr carry the
     * company id and identifier, and payUrl carries the speed URL passed by parseSetTokenResp.
     */
    private static void insertToken(BookshelfDBMP dbMP, int appType, int orgId, String orgIdStr, String appIdStr, String coinName, String payUrl, String shareUrl) {
        UserTokenDAO.getInstance().putClientSetting(dbMP, appType, appIdStr, orgId, orgIdStr, coinName, payUrl, shareUrl);
    }

    /**
     * Unwraps a guest-user reply with kick checking. On status 1 with a user object it builds the
     * Member, stamps it with the stored server time, saves it as the guest and returns it. Any
     * other status, or a missing user object, returns null.
     */
    public static Member parseGetGuestUserIdResp(BookshelfDBMP dbMP, String response, Map<String, String> headers) throws JSONException, IOException {
        String reqJson = getSXRESP(headers, response);
        JSONObject jsonObject = decodeRespAndSetTime(reqJson);

        int status = getStatusAndCheckKick(jsonObject, dbMP);

        // get server time
        long serverTime = AppPreference.getServerTime();

        if (status == 1)

        {
            JSONObject user = jsonObject.optJSONObject("user");
            if (user != null) {
                // parse user info
                Member userInfo = parseUserJson(user, serverTime);
                UserTokenDAO.getInstance().insertGuest(dbMP, userInfo);
                return userInfo;
            }
        }
        return null;
    }


    /**
     * Maps a user object to a Member. The birthday arrives in seconds and is scaled to
     * milliseconds, e.g. 946684800 becomes 946684800000. isCanvasser becomes 1 or 0. Account,
     * phone, mail and logo URL go through TextTool.checkStrEmpty. Missing numbers read as 0,
     * except balance, which has an explicit 0 default. The value 1 passed before serverTime is the
     * same for every parsed user.
     */
    private static Member parseUserJson(JSONObject jsonObject, long serverTime) {

        int userId = jsonObject.optInt("user_id");
        int userType = jsonObject.optInt("user_type");
        int userSex = jsonObject.optInt("user_sex");
        long userBirthday = jsonObject.optLong("user_birthday") * 1000;

        double balance = jsonObject.optDouble("balance", 0);

        boolean canNewVersionValue = jsonObject.optBoolean("isCanvasser", false);
        int canNewVersion = canNewVersionValue ? 1 : 0;

        String userIdentifier = jsonObject.optString("user_identifier");
        String userToken = jsonObject.optString("user_login_token");
        String userNickName = jsonObject.optString("user_nickname");

        String userAccount = TextTool.checkStrEmpty(jsonObject.optString("user_account"));
        String userPN = TextTool.checkStrEmpty(jsonObject.optString("user_pn"));
        String userMail = TextTool.checkStrEmpty(jsonObject.optString("user_mail"));
        String userPhotoUrl = TextTool.checkStrEmpty(jsonObject.optString("user_logo_url"));
        int userProvinceId = jsonObject.optInt("user_province_id");
        String studentNumber = jsonObject.optString("user_student_number");
        return new Member(userId, userType, userSex, userBirthday, balance, userIdentifier, userToken, userNickName, userAccount, userPN, userMail, userPhotoUrl, userProvinceId, 1, serverTime, canNewVersion, studentNumber);
    }

    /**
     * Parses a micro-library page reply on an RxJava io thread, with its own bookshelf and viewer
     * handles that are closed in finally. On status 1 it stamps the page API time, takes the theme
     * color from baseInfo, parses and stores the channels as a micro-library page, stores the
     * book's trial info, and posts a successful MicroLibPageDataEvent. Other statuses post a
     * failed event. Exceptions are only logged, and then no event is posted.
     */
    public static void parseMicroLibPageData(String response, int bookId, String bookIdentifier, int channelShowType, int seriesId, int openType) {
        Completable.create(e -> {
            BookshelfDBMP dbMP = BookshelfDBM.getInstance().openDatabase();
            ViewerDBMP viewerDBMP = ViewerDBM.getInstance().openDatabase();
            try {
                JSONObject jsonObject = decodeRespAndSetTime(response);
                int status = getStatusAndCheckKick(jsonObject, dbMP);
                if (status == 1) {
                    // update api time
                    MicroLibPageApiDAO.getInstance().updateMicroLibPageApiTime(seriesId, openType, bookId, bookIdentifier, channelShowType);

                    JSONArray baseInfoArray = jsonObject.optJSONArray("baseInfo");
                    String themeColor = "";
                    // Each baseInfo entry overwrites themeColor, so with several entries the last
                    // one wins; with none it stays empty.
                    if (baseInfoArray != null) {
                        for (int i = 0; i < baseInfoArray.length(); i++) {
                            JSONObject baseInfoJson = baseInfoArray.optJSONObject(i);
                            if (baseInfoJson != null) {
                                themeColor = baseInfoJson.optString("theme_color");

                            }
                        }
                    }
                    JSONArray channelArray = jsonObject.optJSONArray("channel");
                    // Positional mapping: seriesId fills the appType slot, the fixed number fills
                    // pageShowType, isMicroLibPage is true, and bookId and bookIdentifier fill
                    // from and appIdentifier, which key the micro-library channel tables.
                    ArrayList<Channel> list = parseChannelListJson(dbMP, viewerDBMP, channelArray, seriesId, 1557048431, true, bookId, bookIdentifier, themeColor);

                    // 书本详细信息
                    MicroLibBookExtend microLibBookExtend = parseMicroLibBookExtend(jsonObject, bookId, themeColor, jsonObject.optInt("book_kind", -1));

                    // The event carries the channel list, which is null without a channel array,
                    // and the book extend, which is null when book_trial_info is missing.
                    // book_kind defaults to -1.
                    MicroLibPageDataEvent event = new MicroLibPageDataEvent(true, status);
                    event.channelList = list;
                    event.microLibBookExtend = microLibBookExtend;
                    EventBus.getDefault().post(event);
                } else {
                    EventBus.getDefault().post(new MicroLibPageDataEvent(false, status));
                }
            } catch (Exception e1) {
                LogTool.error(e1);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
                ViewerDBM.getInstance().closeDatabase();
            }
        }).subscribeOn(Schedulers.io()).subscribe(() -> {
        }, LogTool::error);

    }

    /**
     * Builds a MicroLibBookExtend from book_trial_info in the given object, writes it with
     * MicroLibBookExtendDAO.update and returns it. Missing numeric fields become 0. When
     * book_trial_info is absent nothing is written and null is returned, which parseBookInfo
     * stores directly on the book.
     */
    private static MicroLibBookExtend parseMicroLibBookExtend(JSONObject jsonObject, int bookId, String bookTheme, int bookKind) {
        JSONObject bookTrialInfo = jsonObject.optJSONObject("book_trial_info");
        if (bookTrialInfo != null) {
            int type = bookTrialInfo.optInt("type");
            int searchLimitCnt = bookTrialInfo.optInt("search_limit_cnt");
            int itemLimitCnt = bookTrialInfo.optInt("item_limit_cnt");
            int tryUseType = bookTrialInfo.optInt("try_use_type");
            int tryUseTime = bookTrialInfo.optInt("try_use_time");
            long tryUseStar = bookTrialInfo.optLong("try_use_start");
            long tryUseEnd = bookTrialInfo.optLong("try_use_end");
            MicroLibBookExtend microLibBookExtend = new MicroLibBookExtend(bookId, bookKind, type, searchLimitCnt, itemLimitCnt, bookTheme, tryUseType, tryUseTime, tryUseStar, tryUseEnd);
            MicroLibBookExtendDAO.getInstance().update(microLibBookExtend, bookId);
            return microLibBookExtend;
        }
        return null;
    }

    /**
     * Form for ordinary, non-micro-library pages.
     */
    public static Pair<Integer, List<Channel>> parsePageData(BookshelfDBMP dbMP, ViewerDBMP viewerDBMP, String response, int channelShowType, int appType, int pageShowType, int from, String appIdentifier) throws JSONException, NullException {
        return parsePageData(dbMP, viewerDBMP, response, channelShowType, appType, pageShowType, from, appIdentifier, false);
    }

    /**
     * Parses a page reply with kick checking. On status 1 it refreshes the matching API time,
     * stores the baby series ids, saves the page name and parses the channel array, which also
     * writes the channels to the database. It returns the status paired with the channel list, or
     * with null on any other status. The list is also null when a successful reply has no channel
     * array.
     */
    public static Pair<Integer, List<Channel>> parsePageData(BookshelfDBMP dbMP, ViewerDBMP viewerDBMP, String response, int channelShowType, int appType, int pageShowType, int from, String appIdentifier, boolean isMicroLibPage) throws JSONException, NullException {

        JSONObject jsonObject = decodeRespAndSetTime(response);

        int status = getStatusAndCheckKick(jsonObject, dbMP);

        if (status == 1) {
            UserTokenDAO userTokenDAO = UserTokenDAO.getInstance();
            // A channelShowType of -1 records no API time, and for micro-library pages a from of
            // -1 also skips it. A value of -2 selects the series-channel timestamp keyed by
            // appType and pageShowType; any other value selects the timestamp keyed by
            // channelShowType.
            if (channelShowType != -1) {
                // 微图书馆页面更新
                if (isMicroLibPage) {
                    if (from != -1) {
                        MicroLibPageApiDAO.getInstance().updateMicroLibPageApiTime(appType, pageShowType, from, appIdentifier, channelShowType);
                    }
                } else {
                    if (channelShowType == -2) {
                        // update api time
                        userTokenDAO.updateSeriesChannelApiTime(dbMP, appType, pageShowType);
                    } else {
                        // update api time
                        userTokenDAO.updateApiTime(dbMP, channelShowType);
                    }
                }
            }

            // parse baby series
            parseBabySeries(jsonObject);

            // parse channelList
            JSONArray channelArray = jsonObject.optJSONArray("channel");

            String pageName = jsonObject.optString("page_name");

            String relPageName = jsonObject.optString("rel_page_name");

            // The stored name is page_name when AppTypeHelper.isSameApp(pageShowType) holds, and
            // rel_page_name otherwise.
            SeriesChannelNameDAO.insertOrUpdateSeriesChannelName(appType, pageShowType, AppTypeHelper.isSameApp(pageShowType) ? pageName : relPageName);

            // This overload always stores channels as a normal page; isMicroLibPage only changed
            // which API time was stamped above.
            ArrayList<Channel> list = parseChannelListJson(dbMP, viewerDBMP, channelArray, appType, pageShowType, from, appIdentifier);
            return new Pair<>(status, list);
        } else {
            return new Pair<>(status, null);
        }
    }

    /**
     * Stores the ability and growth series ids and identifiers in FunctionPreference. A missing
     * object writes -1 and an empty identifier, so an absent series overwrites any earlier value.
     */
    private static void parseBabySeries(JSONObject jsonObject) {
        JSONObject ability = jsonObject.optJSONObject("ability_series");
        JSONObject growth = jsonObject.optJSONObject("growth_series");

        int abilityId = -1;
        String abilityIdentifier = "";
        int growthId = -1;
        String growthIdentifier = "";

        if (ability != null) {
            abilityId = ability.optInt("series_id");
            abilityIdentifier = ability.optString("series_identifier");
        }
        if (growth != null) {
            growthId = growth.optInt("series_id");
            growthIdentifier = growth.optString("series_identifier");
        }
        FunctionPreference.setBabySeriesData(abilityId, abilityIdentifier, growthId, growthIdentifier);
    }

    /**
     * Shorthand for ordinary pages, with an empty book theme.
     */
    private static ArrayList<Channel> parseChannelListJson(BookshelfDBMP dbMP, ViewerDBMP viewerDbMP, JSONArray channelArray, int appType, int pageShowType, int from, String appIdentifier) throws JSONException, NullException {
        return parseChannelListJson(dbMP, viewerDbMP, channelArray, appType, pageShowType, false, from, appIdentifier, "");
    }

    // 读取并插入数据库 返回这页的channelList 伴随该方法的对下方几个parse方法的调用
    private static ArrayList<Channel> parseChannelListJson(BookshelfDBMP dbMP, ViewerDBMP viewerDbMP, JSONArray channelArray, int appType, int pageShowType, boolean isMicroLibPage, int from, String appIdentifier, String bookTheme) throws JSONException, NullException {
        // Returns null when channelArray is absent. An empty array gives an empty list that still
        // reaches the insert call at the end.
        ArrayList<Channel> list = null;
        if (channelArray != null) {
            int len = channelArray.length();
            list = new ArrayList<>();
            if (len != 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject channelObj = channelArray.optJSONObject(i);
                    if (channelObj != null) {
                        int channelId = channelObj.optInt("channel_id");
                        int companyId = channelObj.optInt("company_id");
                        String companyIdentifier = channelObj.optString("company_identifier");
                        String channelAppIdentifier = channelObj.optString("app_identifier");
                        int channelTypeId = channelObj.optInt("channel_type_id");
                        String channelName = channelObj.optString("channel_name");
                        int channelShowType = channelObj.optInt("channel_show_type");
                        int channelShowInClient = channelObj.optInt("channel_show_in_client");
                        int channelOrder = channelObj.optInt("channel_order");
                        String channelIdentifier = channelObj.optString("channel_identifier");
                        String seriesAll = channelObj.optString("series_all");
                        // channel_show_num defaults to 1 when absent; the other layout and split
                        // fields default to 0.
                        int showNumber = channelObj.optInt("channel_show_num", 1);
                        int phoneTopSplit = channelObj.optInt("phone_top_split");
                        int sPadTopSplit = channelObj.optInt("s_pad_top_split");
                        int hPadTopSplit = channelObj.optInt("h_pad_top_split");
                        int phoneInsideSplit = channelObj.optInt("phone_inside_split");
                        int sPadInsideSplit = channelObj.optInt("s_pad_inside_split");
                        int hPadInsideSplit = channelObj.optInt("h_pad_inside_split");
                        String secondCName = channelObj.optString("second_channel_name");
                        int viewCount = channelObj.optInt("view_count");
                        int viewStatus = channelObj.optInt("view_count_status");
                        int showStyle = channelObj.optInt("show_style");
                        // In the category parse just below, channelId fills serviceTag,
                        // pageShowType fills fontType, the channel's app identifier fills
                        // categoryName, companyId fills displayStyle and companyIdentifier fills
                        // categoryParam. The series parse after it receives pageShowType as font
                        // type and does not insert books.
                        int picturePosition = channelObj.optInt("picture_position");
                        // parse category
                        List<Category> categoryList = parseCategoryList(channelObj.optJSONObject("cat"), channelId, pageShowType, channelAppIdentifier, companyId, companyIdentifier);
                        // parse series
                        List<Series> seriesList = parseSeriesListJson(dbMP, viewerDbMP, channelObj.optJSONArray("series"), pageShowType);

                        // 以上内容被公用
                        // -------------------
                        // 是否在home页显示
                        int isShowInMain = channelObj.optInt("channel_in_page");
                        // 是否需要分隔线
                        int dividerLine = channelObj.optInt("top_split");
                        // PC分页模板
                        int model_pc = channelObj.optInt("model_pc");
                        // phone分页模板
                        int model_phone = channelObj.optInt("model_phone");
                        // phone端Logo显示颜色（16进制色值）
                        String color_phone = channelObj.optString("color_phone");
                        //默认
                        int colorPhone = 0;
                        // Only values starting with # are parsed; anything else keeps 0. A value
                        // that starts with # but is not a valid color makes Color.parseColor throw
                        // IllegalArgumentException, which ends the whole parse.
                        if (color_phone.startsWith("#")) {
                            colorPhone = Color.parseColor(color_phone);
                        }
                        // phone端Logo
                        String logo_phone = channelObj.optString("logo_phone");
                        //Phone端,栏目主页面
                        JSONObject background_color_phone = channelObj.optJSONObject("background_color_phone");
                        // The nav icon and history colors are read from the channel itself, but
                        // only when a background_color_phone object is present; otherwise they
                        // stay -1 and null.
                        int navIconColorPhone = -1;
                        String historyColorPhone = null;
                        int backgroundColorPhoneType = -1;
                        String backgroundColorPhone = null;
                        if (background_color_phone != null) {
                            navIconColorPhone = channelObj.optInt("nav_icon_color_phone");
                            historyColorPhone = channelObj.optString("history_color_phone");
                            backgroundColorPhoneType = background_color_phone.optInt("type");
                            backgroundColorPhone = background_color_phone.optString("color");
                        }
                        // The extend bundles the book theme, which is empty for ordinary pages,
                        // with the phone colors and logo. The group list parsed next receives from
                        // and appIdentifier as compId and kw.
                        MicroLibPageExtend microLibPageExtend = new MicroLibPageExtend(bookTheme, color_phone, logo_phone, navIconColorPhone, backgroundColorPhoneType, backgroundColorPhone, historyColorPhone, channelId, pageShowType, appType);
                        // parse group
                        List<MicroLibGroup> groupList = parseGroupList(channelObj.optJSONArray("group"), from, appIdentifier);
                        // parse comp
                        List<MicroLibComponent> compList = parseCompList(channelObj.optJSONArray("comp"));
                        // -------------------

                        Channel channel = new Channel(channelId,
                                companyId,
                                companyIdentifier,
                                channelAppIdentifier,
                                channelTypeId,
                                channelName,
                                channelShowType,
                                channelShowInClient,
                                channelOrder,
                                seriesAll,
                                channelIdentifier,
                                showNumber,
                                phoneTopSplit,
                                sPadTopSplit,
                                hPadTopSplit,
                                phoneInsideSplit,
                                sPadInsideSplit,
                                hPadInsideSplit,
                                secondCName,
                                viewCount,
                                viewStatus,
                                showStyle,
                                seriesList,
                                categoryList,
                                isShowInMain,
                                dividerLine,
                                model_pc,
                                model_phone,
                                colorPhone,
                                logo_phone,
                                groupList,
                                compList,
                                pageShowType,
                                appType,
                                null,
                                microLibPageExtend,
                                picturePosition);

                        // Channels are added in array order. Null array elements are skipped
                        // without a placeholder.
                        list.add(channel);
                    }
                }
            }
            // Cover list per channel: for micro-library pages, each group's channel cover;
            // otherwise each series' channel cover, one entry per group or series in order.
            for (Channel channel : list) {
                List<String> list1 = new ArrayList<>();
                if (isMicroLibPage) {
                    for (MicroLibGroup microLibGroup : channel.groupList) {
                        list1.add(microLibGroup.channelCoverUrl);
                    }
                    channel.seriesChannelCovers = list1;
                } else {
                    // series 采用原来的
                    for (Series series : channel.seriesList) {
                        list1.add(series.channelCover);
                    }
                    channel.seriesChannelCovers = list1;
                }

            }
            // Micro-library pages go to MicroLibDAO keyed by from and appIdentifier; other pages
            // go to BookStoreAndSetDAO keyed by appType and pageShowType.
            if (isMicroLibPage) {
                MicroLibDAO.getInstance().insertChannelData(from, appIdentifier, list, appType, pageShowType);
            } else {
                BookStoreAndSetDAO.getInstance().insertMyChannelList(dbMP, viewerDbMP, list, appType, pageShowType);
            }
        }
        return list;
    }

    /**
     * Maps the comp array to MicroLibComponent objects in order. A missing or empty array returns
     * an empty list. The four name_conf fields stay empty strings when that object is missing.
     */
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

    /**
     * Maps each group entry through parseMicroLibGroupObj with no item object, so every group's
     * item list is null here. compId and kw are forwarded unchanged; from parseChannelListJson
     * they are the page's from and appIdentifier.
     */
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

    /**
     * Builds a MicroLibGroup. The intro texts and channel cover default to null rather than empty
     * when absent. When itemObj is given, its item array is parsed with order 0 and cached
     * asynchronously under compId and kw by parseMicroLibItemJsonList; otherwise the item list
     * stays null.
     */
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
        // Parses each series object with bookShouldContainAppTag false, so parseBookListJson does
        // not insert its books. It fills the book id list from the books when book_all is empty
        // and returns the series in array order. Null elements are skipped; a missing or empty
        // array gives an empty list. fontType is stored on each Series.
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

    /**
     * Derives bookIdStr from the parsed books when the server sent none, e.g. books 12 and 40 give
     * 12,40, then resolves bookIdList from that string through PayDAO. When both the string and
     * the book list are empty, bookIdList is left as it was.
     */
    private static void resetSeriesBookIdStrByBookList(Series series) {
        if (TextUtils.isEmpty(series.bookIdStr) && !series.bookList.isEmpty()) {
            series.bookIdStr = getMySeriesBookIdStrByBookList(series.bookList);
        }
        if (!TextUtils.isEmpty(series.bookIdStr)) {
            series.bookIdList = PayDAO.getInstance().getBookIdList(series.bookIdStr);
        }
    }

    /**
     * Shorthand used for single-series replies, series batches and messages: books are written to
     * the database and the fixed number is the font type.
     */
    private static Series getMySeriesFromJson(BookshelfDBMP dbmp, ViewerDBMP viewerDbmp, JSONObject series) throws JSONException, NullException {
        return getMySeriesFromJson(dbmp, viewerDbmp, series, true, 1557048431);
    }

    /**
     * 获取series对象
     */
    private static Series getMySeriesFromJson(BookshelfDBMP dbmp, ViewerDBMP viewerDbmp, JSONObject series, boolean bookShouldContainAppTag, int fontType) throws JSONException, NullException {
        // Builds a Series with its books, web entries and period goods. Period goods whose
        // payStatus is Integer.MIN_VALUE take their status from PayDAO and are re-authorized
        // before the default item and the overall authorization are computed. When a default
        // period goods item exists, its current and original prices replace series_real_price and
        // series_base_price.
        int seriesId = series.optInt("series_id", 0);
        String seriesIdentify = series.optString("series_identifier");
        int companyId = series.optInt("company_id", 0);
        String companyIdentify = series.optString("company_identifier");
        String seriesName = series.optString("series_name");
        int seriesTypeId = series.optInt("series_type_id");
        String seriesShortName = series.optString("series_short_name");
        // Pads use the pad-x cover and other devices the pad-y cover.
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
        // With bookShouldContainAppTag set, parseBookListJson also writes these books and their
        // period goods to the database.
        ArrayList<Book> books = parseBookListJson(dbmp, viewerDbmp, bookJsonArr, bookShouldContainAppTag);

        JSONArray webJsonArr = series.optJSONArray("web");
        if (webJsonArr == null) {
            //兼容旧格式
            webJsonArr = bookJsonArr;
        }
        ArrayList<WebUrlEntity> webs = parseWebUrlListJson(dbmp, webJsonArr);

        ArrayList<PeriodGoods> periodGoodsList = parsePeriodsList(dbmp, periodEbookJsonArr);

        // Runs before findDefaultPeriodGoods and the authorization pair below, which read
        // payStatus and the authorized flags set here.
        for (PeriodGoods goods : periodGoodsList) {
            if (goods.payStatus == Integer.MIN_VALUE) {
                PayDAO.getInstance().setPeriodGoodsPayStatus(dbmp, goods);
                PayUtil.setPeriodGoodAuthorized(goods);
            }
        }

        PeriodGoods defPG = PayUtil.findDefaultPeriodGoods(periodGoodsList);

        // first is the overall authorization flag passed to the Series constructor; second is the
        // set of authorized lessons assigned after construction.
        Pair<Boolean, Set<String>> pairSeriesPeriodAuthorized = PayUtil.getGoodsPeriodAuthorizedByPeriodGoodsList(periodGoodsList);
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

    /**
     * Collects categories from the channel's cat object and, whenever that object exists, sets the
     * category refresh type in AppPreference to 2. The display style returned by the helper is
     * dropped. A missing object yields an empty list and no preference change.
     */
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
        // Maps each web entry with getWebUrlFromJson. getJSONObject throws JSONException for an
        // element that is not an object, so one bad element ends the whole parse.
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

    /**
     * Builds a WebUrlEntity and asks BookStoreAndSetDAO whether this service item is already
     * praised locally. All times arrive in seconds and are multiplied by 1000.
     */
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
        // Service type 6 uses web_access_url unless WebUrlEntity.isNewsTypeExternalUrl accepts
        // web_news_type (default 1), in which case web_news_url is used instead; its end time
        // stays 0.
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
            // Other types take both ends of the validity window from the JSON, e.g. web_start 100
            // and web_end 200 give 100000 and 200000; a missing web_end gives 0.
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
        // Without cmn_fun every switch and counter stays 0.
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
        // The returned array holds the background music URL, name and play time; each is null when
        // absent.
        String[] musicPair = findBgmUrl(web);
        return new WebUrlEntity(webId, seriesId, title, describe, order, weServiceType, weServiceId, webNewsType, webStyle,
                expandStatus, accessUrl, newsCover, isNewsPraised, newsSource, commonFunLikesCount, startTime, "", endTime, "",
                whetherTitleShow, allowLikes, allowComment, allowShare, coverStyle, commonFunCommentCount, commonFunShareCount, weDailyCover, webTimestamp,
                -1, musicPair[0], musicPair[1], musicPair[2], watchNewsFake, watchNewsReal, page_source, newsReadCount);
    }

    /**
     * Default form that also writes the books and their period goods to the database.
     */
    private static ArrayList<Book> parseBookListJson(BookshelfDBMP dbmp, ViewerDBMP viewerDbmp, JSONArray bookJsonList)
            throws JSONException, NullException {
        return parseBookListJson(dbmp, viewerDbmp, bookJsonList, true);
    }

    /**
     * Parses each book object and drops those getMyBookFromJson rejects. When shouldContainAppTag
     * is set, the list is inserted or updated, and then every book's period goods are written
     * inside one bookshelf transaction. A missing or empty array returns an empty list without
     * touching the database.
     */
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

        // transactionSuccessful is reached only when every period goods write returns;
        // transactionEnd runs in all cases.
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

    /**
     * Builds a Book from one book object, or returns null for book_charge 5 or a type
     * ItemTypeHelper.isValidBookType rejects. Period goods are parsed first. A default period
     * goods item, when found, supplies the charge, prices, discount window, discount price and
     * trial number in place of the book-level fields. Column lessons are parsed and ordered as
     * part of the book.
     */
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

        // The period goods list is built before any pricing choice, because the default item found
        // below overrides the book's own values.
        ArrayList<PeriodGoods> arrPeriodGoods = parsePeriodsList(dbmp, periodEbookJsonArr);

        // Goods with no known pay status (Integer.MIN_VALUE) take it from PayDAO and are
        // re-authorized, so the default item and authorization below reflect local purchases.
        for (PeriodGoods goods : arrPeriodGoods) {
            if (goods.payStatus == Integer.MIN_VALUE) {
                PayDAO.getInstance().setPeriodGoodsPayStatus(dbmp, goods);
                PayUtil.setPeriodGoodAuthorized(goods);
            }
        }

        int columnIsOver = bookJson.optInt("column_is_over", 0);
        JSONArray lessonList = bookJson.optJSONArray("column");

        // Column lessons use the book id and type; the lesson count passed to Book is this list's
        // size after filtering.
        List<Lesson> dataList = parseColumnData(lessonList, bookId, bookType);

        int itemLength = dataList.size();
        int columnShowAD;
        int showAD;
        // For special columns showAD is forced to 1, while columnShowAD keeps display_detail. For
        // other types both equal display_detail, which defaults to 1.
        if (ItemTypeHelper.isSpecialColumn(bookType)) {
            columnShowAD = bookJson.optInt("display_detail", 1);
            showAD = 1;
        } else {
            columnShowAD = bookJson.optInt("display_detail", 1);
            showAD = columnShowAD;
        }
        int baseSaled = bookJson.optInt("book_base_saled", 0);
        int saledNum = bookJson.optInt("book_saled_num", 0);
        // -1 marks a missing list update time.
        long listLastUpdateTime = bookJson.optLong("list_last_update_time", -1);

        // With an empty period list there is no default item, and every parse value below falls
        // back to the book-level field.
        PeriodGoods defPG = PayUtil.findDefaultPeriodGoods(arrPeriodGoods);
        Pair<Boolean, Set<String>> pairBookPeriodAuthorized = PayUtil.getGoodsPeriodAuthorizedByPeriodGoodsList(arrPeriodGoods);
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

    /**
     * Parses each column entry as a Lesson with orderNum -1, so parseLessonJson takes order_num as
     * both order and sub id. It then passes the list through Lesson.lessonOrderFilter. One
     * Calendar is reused for every lesson's year and month. Extra-type lessons are dropped by
     * parseLessonJson. A non-object element makes getJSONObject throw.
     */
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

    /**
     * 系列商品信息解析
     */
    private static ArrayList<PeriodGoods> parsePeriodsList(BookshelfDBMP dbMP, JSONArray periodJsonArray) {
        // Maps each period_e_book entry to a PeriodGoods, including part-sale parameters, buy
        // records and team-buying parameters, and sets its authorization through PayUtil before
        // adding it. Missing pay info defaults to Integer.MIN_VALUE for payed and -1 for the buy
        // times. Any is_active other than 1, including a missing one, marks the goods inactive. A
        // missing or empty array returns an empty list.
        ArrayList<PeriodGoods> periodGoodsList = new ArrayList<>();

        if (periodJsonArray == null || periodJsonArray.length() == 0) {
            return periodGoodsList;
        }

        //系列数量
        int length = periodJsonArray.length();

        // Each entry's item_type is converted to the app's numbering by
        // ItemTypeHelper.reverseItemType before it is stored.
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
            // Part-sale values stay 0 when sale_part_param is absent.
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

            // Each buy record carries its own authorization, computed by PayUtil from its times
            // and team state.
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
                    // buy_team_status defaults to 2 and buy_team_buying_status to 0. The team
                    // fields stay -1 without buy_team_buying_param.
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

                    // buyPeriodStartOfList holds buy_time, buyPeriodEndOfList holds
                    // buy_period_start and buyPeriodEndDate holds buy_period; PayUtil and the
                    // record receive them in that order.
                    boolean periodGoodsBuyRecordAllowance = PayUtil.getPeriodAuthorizedForPurchase(buyPeriodStartOfList, buyPeriodEndOfList, buyPeriodEndDate, buyTeamEnd, buyTeamStatus, buyTeamBuyingStatus);
                    PeriodGoodsBuyRecord periodGoodsBuyRecord = new PeriodGoodsBuyRecord(buyPeriodStartOfList, buyPeriodEndOfList, buyPeriodEndDate, buyPartWholeStatus, bookJsString, periodGoodsBuyRecordAllowance, buyTeamBuyingStatus, buyTeamStatus, buyTeamBuyingPrice, buyTeamBuyingTimes, buyTeamBuyingTotal, buyTeamEnd, buyTeamId, buyTeamCnt, buyPrice, orderPartWholeFlag);
                    buyRecordList.add(periodGoodsBuyRecord);
                }
            }

            // Goods-level team buying: status defaults to 0, and price, times and total stay -1
            // without team_buying_param.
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

    /**
     * Parses a book detail reply; notify enables kick checking and, on success, the item-list
     * broadcast. For status 1 with an accepted book it stores period goods, parses and stores
     * related books, applies the whole-series purchase flag, reads extend and custom field values,
     * parses course data for media, column and course types, refreshes media download state,
     * writes the intro and attaches the last page number. In every other case it returns a
     * BookDetail holding only the status code, so the result is never null.
     */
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
        // notify doubles as the kick check flag, so a 1215 reply demotes the member only for
        // notifying calls.
        int retCode = getStatusAndCheckKick(dbmp, respJson, notify);
        // 成功
        if (retCode == 1) {
            JSONObject responseBookJson = respJson.optJSONObject("book");
            if (responseBookJson != null) {
                book = getMyBookFromJson(dbmp, responseBookJson);
                if (book != null) {
                    // The book's period goods are written here, since getMyBookFromJson only
                    // parses them.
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
                    // The three-argument form writes the related books to the database as well.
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

                        // book_kind defaults to -1. It feeds both the micro-library extend and the
                        // BookExpand row written to the viewer database.
                        book.microLibBookExtend = parseMicroLibBookExtend(bookExtendFieldJson, book.id, null, bookKind);

                        BookExpand bookExpand = new BookExpand(bookKind, book.id);
                        book.bookExpand = bookExpand;
                        BookExpandDAO.getInstance().update(viewerDbmp, bookExpand);

                        String bookCustomFieldValue = bookExtendFieldJson.optString("book_custom_field_value");
                        // The custom field values arrive as a JSON string. Empty text and the
                        // literal text null are skipped; otherwise each field takes the value
                        // under its key, or empty text when the key is absent.
                        if (!TextUtils.isEmpty(bookCustomFieldValue) && !bookCustomFieldValue.equals("null")) {
                            JSONObject customFieldValueJson = new JSONObject(bookCustomFieldValue);
                            for (BookCustomField field : bookCustomFieldList) {
                                field.value = customFieldValueJson.optString(field.key);
                            }
                        }
                    }

                    // Returns null for book types other than media, special column and course.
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
                    // getLastPageNo returns an array whose first element is the page number, cast
                    // to Integer here.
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

    /**
     * Maps book_custom_field entries to BookCustomField objects in array order. Their values are
     * filled in afterwards by parseBookInfo from book_custom_field_value. A missing array gives an
     * empty list.
     */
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

    /**
     * Only media, special column and course books get a Course; others return null. The course
     * counts as updated when no local update time exists (0 or less) or the book's updateTime is
     * newer; e.g. local 100 and book 120 give true, while local 120 and book 120 give false. An
     * update first deletes the book's download info, then makes multiMediaParseStuff replace the
     * stored menus and lessons.
     */
    private static Course parseBookInfoCourse(BookshelfDBMP dbmp, ViewerDBMP viewerDbmp, Book book, JSONObject jsonObject) throws JSONException {
        Course course = null;

        boolean isMedia = ItemTypeHelper.isMedia(book.type);
        boolean isSpecialColumn = ItemTypeHelper.isSpecialColumn(book.type);
        boolean isCourse = ItemTypeHelper.isCourse(book.type);

        if (isMedia || isSpecialColumn || isCourse) {
            long courseLocalUpdateTime = ViewerDAO.getInstance().getCourseUpdateTime(viewerDbmp, book.id);

            boolean nullUpdateTime = (courseLocalUpdateTime <= 0);
            // A missing local time is treated like an outdated one, so a first open always writes
            // the course data.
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

    /**
     * Parses lessons for a special column, single course or other media item, builds a Course
     * carrying the lesson count, and lets handleUpdateFlag replace the stored data when updated is
     * true. It returns the course as read back from ViewerDAO, not the object built here. For
     * single courses, the trial page becomes the highest lesson number whose trial marker equals
     * the incoming trialPage. A course reply without a course object leaves the lesson list null
     * and the count 0.
     */
    static Course multiMediaParseStuff(BookshelfDBMP dbmp, ViewerDBMP viewerDbmp, int bookId, int bookType, boolean updated, JSONObject resObj, long orderId, int trialPage, String portalWebItemId, List<Lesson> existLessonList) throws JSONException {
        String bookAuthor = resObj.optString("book_author");
        String cover = resObj.optString("book_cover_url");
        String coverUrl = cover;
        // A non-empty cover becomes portalWebItemId/cover/t1.jpg; e.g. an empty portalWebItemId
        // and cover abc give /abc/t1.jpg. An empty cover stays empty.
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
            // Special columns reuse the lessons already parsed with the book when there are any.
            lessonList = parseSpecialColumnLessonData(bookId, bookType, resObj, existLessonList);
        } else if (itemTypeSingleCourse) {
            JSONObject courseJson = resObj.optJSONObject("course");
            if (null != courseJson) {
                // view_url is the web URL template for each course lesson. Of the two lists
                // returned for a course, index 0 holds the relation lessons and index 1 the exam
                // lessons; only index 0 is used here.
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

        // The fourth argument is true for every type except single courses.
        return ViewerDAO.getInstance().getCourseInfoById(viewerDbmp, bookId, bookType, !itemTypeSingleCourse, false);
    }

    /**
     * Returns the largest lessonNo among lessons whose trialLessonNo equals originTrialLesson, or
     * -1 if none match. Example: lessons (no 1, trial 2), (no 3, trial 2) and (no 4, trial 0) with
     * origin 2 give 3.
     */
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

    /**
     * Parses a single course's relation tree and exam list into two lesson lists, returned as
     * [relation lessons, exam lessons], and fills menuList with navigation nodes as it goes. The
     * course expand settings are parsed and written to CourseExpandDAO first. Both
     * multiMediaParseStuff and parseCourseTemplate call this.
     */
    private static List<List<Lesson>> parseMediaLessonDataForCourse(ViewerDBMP viewerDbmp, int courseId, JSONObject courseJson, JSONArray examArray, String portalWebItemId, ArrayList<CourseMenu> menuList) throws JSONException {
        List<List<Lesson>> list = new ArrayList<>();

        JSONArray relationArray = courseJson.optJSONArray("relation");
        JSONObject detailData = courseJson.optJSONObject("details");

        JSONObject expandJson = courseJson.optJSONObject("expand");
        // The expand object is parsed first, and its row is written before any lesson is parsed.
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

    /**
     * Reads the course card display settings. The three func_model switches stay 0 when that
     * object is missing.
     */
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
            // Each exam uses its array index as both order and sub id, lesson_id (default -1) as
            // lesson id and its own id as module id. Web URL handling is on, so the null Calendar
            // is never read. Extra-type exams return null and are left out.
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
        // Walks the relation entries in order. Unit entries (category_type 2) add a unit node,
        // then one node per lesson id listed in lesson_files, looking each up in details. Other
        // entries add a plain node. _lessonRow numbers every node, lastRescueRow numbers lessons
        // and becomes their order, and unitRow numbers units and becomes their sub id. Example: a
        // first unit with lesson_files 11,12, both found, gives the unit row 1, lesson 11 row 2
        // with order 1, and lesson 12 row 3 with order 2.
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
                                // The counters advance before the lookup and are undone only when
                                // a found lesson is rejected; an id missing from details still
                                // uses up a row and an order number.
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

                                        // The unit's id is the lesson's module id and the unit
                                        // cover its thumbnail; web URL handling is on, so the
                                        // Calendar is not used for year or month.
                                        Lesson lessonCourse = parseLessonJson(courseId, previewLessonList, detailJson, h5Id, c, lastRescueRow, unitRow, true, false, portalWebItemId, objectId, coverUrlClient);
                                        if (lessonCourse == null) {
                                            // 回退计数
                                            _lessonRow--;
                                            lastRescueRow--;
                                        } else {
                                            // realParentId is the unit's parent pid for
                                            // exam-in-unit lessons, whose preceding node is
                                            // dropped (the unit node itself when this is the
                                            // unit's first lesson), and the unit id objectId for
                                            // ordinary lessons.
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

                                            // Lesson nodes have type 2, the lesson id and its
                                            // order number, and hold the Lesson object itself.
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

    /**
     * Parses a plain media item's lesson array into lessons and menu nodes, orders the lessons
     * with Lesson.lessonOrderFilter, and lets MenuNodeHelper prepare the menu list before
     * handleUpdateFlag stores it.
     */
    private static List<Lesson> parseMediaLessonDataForMedia(int courseId, int bookType, JSONObject resObj, ArrayList<CourseMenu> menuList) {
        JSONArray naJa = resObj.optJSONArray("lesson");
        List<Lesson> lessonList = parseMenuLessonData(naJa, courseId, menuList);
        Lesson.lessonOrderFilter(lessonList, bookType, false);
        MenuNodeHelper.prepareData(menuList);
        return lessonList;
    }

    /**
     * Returns the lessons already parsed with the book, reordered, when there are any; otherwise
     * parses this reply's column array.
     */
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

    /**
     * When update is true, replaces everything stored for the book. Menus are deleted and
     * reinserted (the insert is skipped for an empty list), lessons are deleted and reinserted,
     * encrypted media info is removed, the cached course is reset, and the current member's course
     * read record and the bookshelf read record for the id are deleted. The member's id is read,
     * so VVPApplication.instance.member must be set. When update is false nothing is written, so
     * downloads and history are kept.
     */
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
            // The shared read record delete takes a list, here holding only this course id.
            noLongerAvailableCourseOrSetIdList.add(cachedCourse.courseId);
            BookStoreAndSetDAO.getInstance().deleteReadRecordByIds(dbmp, noLongerAvailableCourseOrSetIdList);
        }
    }

    /**
     * Turns a flat lesson array into menu nodes and lessons. folder entries become type 1 nodes
     * with their own id and name. All others become type 2 nodes with a lesson id, but only file
     * entries also produce a Lesson. allCount numbers every object entry and subIdx numbers files.
     * Example: folder, rejected file, file gives node rows 1 and 3, with the accepted file at
     * subIdx 1.
     */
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
                    // Entries that are neither folder nor file still get a type 2 node with this
                    // lesson id but no Lesson object.
                    lessonId = findLessonId(jsonObject);
                }

                if (isType.equals("file")) {
                    subIdx++;
                    // 如果是文件

                    Lesson lesson = parseLessonJson(bookId, lessonList, jsonObject, lessonId, c, subIdx, subIdx, menuItemId);
                    // A rejected file undoes its subIdx and gets no menu node, while allCount
                    // keeps the gap.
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

    /**
     * Prefers id and falls back to lesson_id; if neither exists, optInt gives 0. An explicit id of
     * -1 counts as absent, e.g. id -1 with lesson_id 7 gives 7.
     */
    private static int findLessonId(JSONObject jsonObject) {
        int result = jsonObject.optInt("id", -1);
        if (result == -1) {
            result = jsonObject.optInt("lesson_id");
        }
        return result;
    }

    /**
     * Prefers lesson_name and falls back to name when that is empty or missing.
     */
    private static String findLessonName(JSONObject jsonObject) {
        String result = jsonObject.optString("lesson_name");
        if (TextUtils.isEmpty(result)) {
            result = jsonObject.optString("name");
        }
        return result;
    }

    /**
     * Uses web_title, or the lesson name when web_title is empty or missing.
     */
    private static String findWebTitle(JSONObject jsonObject, String lessonName) {
        String result = jsonObject.optString("web_title");
        if (TextUtils.isEmpty(result)) {
            result = lessonName;
        }
        return result;
    }

    /**
     * Short form for media and column lessons: no web URL templating, not an exam, and an empty
     * thumbnail URL.
     */
    private static Lesson parseLessonJson(int bookId, List<Lesson> lessonList, JSONObject jsonLesson, int lessonId, Calendar c, int orderNum, int subId, int courseModulesId) {
        return parseLessonJson(bookId, lessonList, jsonLesson, lessonId, c, orderNum, subId, false, false, null, courseModulesId, "");
    }

    /**
     * Builds a Lesson from one lesson object, appends it to lessonList and returns it. Extra-type
     * lessons return null and are not added. lesson_play_time is in seconds and becomes
     * milliseconds, e.g. 95 gives 95000, while a missing value gives -1000. With
     * needToHandleWebUrl, the URL template is filled and year and month are skipped; otherwise the
     * Calendar must be non-null.
     */
    private static Lesson parseLessonJson(int bookId, List<Lesson> lessonList, JSONObject jsonLesson, int lessonId, Calendar c, int orderNum, int subId, boolean needToHandleWebUrl, boolean isVideoProgress, String webAccessUrl, int courseModulesId, String thumbImgUrl) {
        String name = StringUtil.subMediaSuffix(findLessonName(jsonLesson));
        // The short name is read only for exams (isVideoProgress true); all other lessons get
        // empty text.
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

        // When orderNum is -1 the JSON order_num supplies both order and sub id; e.g. order_num 4
        // gives order 4 and sub id 4.
        if (orderNum == -1) {
            orderNum = jsonLesson.optInt("order_num");
            subId = orderNum;
        }

        int pdfId = -1, serviceType = -1, serviceId = -1;
        String pdfTitle = "", url = "";
        JSONObject webObj = jsonLesson.optJSONObject("web");
        // Without a web object the web fields come from flat keys with -1 defaults, and the title
        // falls back to the lesson name. With one, the web object's fields are used, and its
        // service id and type default to 0.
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


        // The lesson id is also kept as text in the bak field.
        String bak = String.valueOf(lessonId);
        int encryptType = jsonLesson.optInt("encrypt_type");

        // Course and exam lessons fill the URL template: {app_id} becomes 0, {b64-sub_book_id} the
        // Base64 of sub_book_id, {web_service_id} the service id, {b64-course_id_lesson_id} the
        // Base64 of bookId_lessonId (e.g. 5_8), and the client placeholder becomes 2. Without a
        // template, the url read above is kept.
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

        // lesson_file_url may be an object or a JSON string. A string that does not parse leaves
        // obj null and all paths empty.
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

            // HLS-encrypted lessons use the ts zip URL and its size in place of lesson_size.
            // Otherwise type 2 uses the audio URL and every other type the video URL.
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

            // Type 2 also gets module type 4. Subtitles are read only when has_subtitle is 1, for
            // type 2 or type 3; type 3 also gets the video image as thumbnail.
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

        // Year and month come from create_time in seconds and are computed only for non-course
        // lessons, so course callers can pass a null Calendar. Calendar.MONTH is zero-based.
        if (!needToHandleWebUrl) {
            Date d = new Date(1000L * createTime);
            c.setTime(d);
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
        }

        // The lesson is appended before it is returned, so callers that drop a returned lesson
        // still find it in the list.
        Lesson lesson = new Lesson(lessonId, bookId, type, orderNum, name, lessonPath, srt, subtitle, duration, fileSize,
                0, bookModulesType, 0, 0, width, height, encryptType, bak, thumb, createTime,
                pdfId, serviceId, serviceType, pdfTitle, url,
                year, month, materialId, timeId, subId, name_short, courseModulesId, thumbnail, thumbImgUrl);
        lessonList.add(lesson);
        return lesson;
    }

    /**
     * A periodType of 2 marks the goods as authorized; any other value leaves the flag as computed
     * from its period goods.
     */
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
        // Parses a batch of books with kick checking and writes them through parseBookListJson.
        // The item-list broadcast is sent only when at least one book passes the filter. Other
        // statuses return silently.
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
        // Parses one series with its books and web entries; isHomePage enables kick checking and
        // the item-list broadcast. A failed status returns a SeriesDetail carrying only the
        // status. A missing series object returns null. Any exception inside the try is printed
        // and leaves null as the result. Period goods and web entries are written after the series
        // is built, and the extra openDatabase call is matched by closeDatabase in finally.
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
                // URL-type series take their web entries from web, or from the book array when web
                // is missing; other series get an empty web list.
                series.webUrlEntities = webUrlArray == null ? parseWebUrlListJson(dbmp, booksJsonArray) : parseWebUrlListJson(dbmp, webUrlArray);
            } else {
                series.webUrlEntities = new ArrayList<>();
            }
            // The books are written to the database, and the series' book id string is rebuilt
            // from them when the server sent none.
            series.bookList = parseBookListJson(dbmp, dbmp2, booksJsonArray);
            resetSeriesBookIdStrByBookList(series);
            seriesDetail = new SeriesDetail(series, 0, series.intro, status);

            if (isHomePage) {
                BroadcastTool.updateItemListSuccess();
            }

            // Written after the broadcast, inside the same try, so a failed write still leaves
            // seriesDetail set.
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
        // Parses a list of entries, each holding a series object and its book array. It then
        // writes all period goods in one transaction, all web entries in a second, and the series
        // list last. Entries without a series object are skipped. The item-list broadcast is sent
        // only when at least one series was parsed.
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

        // Each transaction is marked successful only after every write in its loop returns;
        // transactionEnd always runs.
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

        // Series are stored outside either transaction, after their period goods and web entries.
        BookStoreAndSetDAO.getInstance().insertOrUpdateSeriesList(dbmp, seriesList);

        if (!seriesList.isEmpty()) {
            BroadcastTool.updateItemListSuccess();
        }
    }

    /**
     * Joins book ids with commas and drops the trailing comma, e.g. ids 3 and 7 give 3,7; an empty
     * list gives empty text.
     */
    private static String getMySeriesBookIdStrByBookList(ArrayList<Book> bookList) {
        StringBuilder sb = new StringBuilder();
        for (Book book : bookList) {
            sb.append(book.id).append(",");
        }
        if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * On status 1 returns the parsed and stored books and sends the item-list broadcast, even for
     * an empty list. On other statuses returns an empty list without a broadcast.
     */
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
        // Adds a Category for each first-level category that has open books or keeps at least one
        // child. e.g. a category with open_book_count 0 and children with counts 0 and 2 is kept
        // with one child. Every category built here shares the object's category_cover. Returns
        // display_style.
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
        // Keeps only children whose open_book_count is not 0; child_order gives their order.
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
        // On status 1 stamps API time 6 and collects every keyword_text. The list reaches
        // DatabaseWorker.putKeywordList even when the status failed, in which case it is empty.
        JSONObject root = decodeRespAndSetTime(response);
        int status = getStatusAndCheckKick(root, dbmp);
        ArrayList<String> keywords = new ArrayList<>();
        if (status == 1) {
            // The keyword array is optional; without it the stored list is empty.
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
        // Same pattern as parseSeriesBook: stored books plus the broadcast on success, otherwise
        // an empty list and no broadcast.
        JSONObject root = decodeRespAndSetTime(response);
        ArrayList<Book> searchResult = null;
        if (getStatusAndCheckKick(root, dbmp) == 1) {
            searchResult = parseBookListJson(dbmp, dbmp2, root.optJSONArray("book"));
        }
        if (searchResult == null) searchResult = new ArrayList<>();
        else BroadcastTool.updateItemListSuccess();
        return searchResult;
    }

    /**
     * Returns the integer value under the first key the errorMessage object yields, or -1 when the
     * object is missing or empty; a non-numeric value gives 0. e.g. errorMessage {phone: 1103}
     * gives 1103. Callers return this in place of the status.
     */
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
        // Unwraps the encoded reply with kick checking and returns 1 on success, otherwise the
        // first error code from errorMessage, or -1.
        response = getSXRESP(sxKeyMap, response);
        JSONObject root = decodeRespAndSetTime(response);
        int status = getStatusAndCheckKick(root, dbmp);
        if (status != 1) {
            // A failed status is replaced by the error code, so the caller never sees the raw
            // status here.
            status = getErrorMsg(root);
        }
        return status;
    }

    /**
     * 解析验证验证码返回报文
     */
    public static int parseVerify(BookshelfDBMP dbmp, String response, Map<String, String> sxKeyMap) throws JSONException, IOException {
        // Same result rule as parseGetCode.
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
        // On success demotes the member to guest. 1215 is returned as is, because the kick was
        // already handled during the status check. Any other status is replaced by the first error
        // code.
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
        // Keeps 1 and 1215 and replaces any other status with the first error code.
        response = getSXRESP(sxKeyMap, response);
        JSONObject root = decodeRespAndSetTime(response);
        int status = getStatusAndCheckKick(root, dbmp);
        if (status != 1 && status != 1215) {
            status = getErrorMsg(root);
        }
        return status;
    }

    /**
     * Switches the app to the stored guest member, then logs out in the database, removes personal
     * web-series relations and clears the in-memory baby info. The guest is read before the logout
     * call.
     */
    private static void setMemberToGuest(BookshelfDBMP dbmp) {
        setMemberGuestByGuestMemberObj(UserTokenDAO.getInstance().getGuestMember(dbmp));
        UserTokenDAO.getInstance().logout(dbmp);
        RelWebUrlSeriesDAO.getInstance().delPersonalRel(dbmp);
        VVPApplication.instance.babyInfo = null;
    }

    /**
     * Installs the given member or, when it is null, a freshly built guest with id 0 whose
     * birthday and time are both the current clock, then calls pushLogout.
     */
    private static void setMemberGuestByGuestMemberObj(Member m) {
        final Member member;
        if (m == null) {
            long now = System.currentTimeMillis();
            member = new Member(0, 2, 1, now, 0.0,
                    "", "", "", "", "", "", "", 1, 1, now, 0, "");
        } else {
            member = m;
        }
        VVPApplication.instance.member = member;
        VVPApplication.instance.pushLogout();
    }

    /**
     * The url parameter carries the reply body, which getSXRESP unwraps. On status 1 stamps API
     * time 3 and refreshes the in-memory and stored member through userInfoTemplate. Other
     * statuses change nothing.
     */
    public static void parseUserInfo(BookshelfDBMP dbMP, String url, Map<String, String> params) throws JSONException, IOException {
        JSONObject jsonObject = decodeRespAndSetTime(getSXRESP(params, url));
        if (getStatusAndCheckKick(jsonObject, dbMP) == 1) {
            UserTokenDAO.getInstance().updateApiTime(dbMP, 3);
            userInfoTemplate(jsonObject);
        }
    }

    /**
     * Without a user object nothing changes. Otherwise the member, stamped with the device clock,
     * replaces VVPApplication.instance.member and is written through DatabaseWorker.
     */
    private static void userInfoTemplate(JSONObject jsonObject) {
        JSONObject userObj = jsonObject.optJSONObject("user");
        if (userObj != null) {
            Member member = parseUserJson(userObj, System.currentTimeMillis());
            updateMember(member);
            DatabaseWorker.updateMemberWhenGetUserInfo(member);
        }
    }

    /**
     * Returns the first error code on failure. On success with a user object it replaces and
     * stores the member and deletes the local head image directory. A success without a user
     * object returns the status with no changes.
     */
    public static int parseSaveInfo(BookshelfDBMP dbMP, String url, Map<String, String> params) throws JSONException, IOException {
        JSONObject jObj = decodeRespAndSetTime(getSXRESP(params, url));
        int rsp = getStatusAndCheckKick(jObj, dbMP);
        if (rsp != 1) {
            return getErrorMsg(jObj);
        }
        JSONObject userObj = jObj.optJSONObject("user");
        if (userObj != null) {
            Member member = parseUserJson(userObj, System.currentTimeMillis());
            updateMember(member);
            DatabaseWorker.updateMemberWhenSaveInfo(member);
            FileHelper.deleteHeadImgDir();
        }
        return rsp;
    }

    /**
     * Returns 1 after ThirdPartyLoginWorker.handleLogin when the reply has a user, 1110 when
     * status 1 lacks one, 1216 and 1150 unchanged, and the first error code for anything else. As
     * in the other user methods, url is the reply body.
     */
    public static int parseLogin(BookshelfDBMP dbMP, String url, Map<String, String> params) throws JSONException, IOException {
        JSONObject jsonObject = decodeRespAndSetTime(getSXRESP(params, url));
        int result = getStatusAndCheckKick(jsonObject, dbMP);

        if (result == 1) {
            JSONObject userObj = jsonObject.optJSONObject("user");
            if (userObj != null) {
                Member member = parseUserJson(userObj, System.currentTimeMillis());
                // A 1216 or 1150 reply returns before this branch, so handleLogin runs only for
                // status 1.
                ThirdPartyLoginWorker.handleLogin(dbMP, member);
            } else {
                return  1110;
            }
        } else if (result == 1216) {
            return result;
        } else if (result == 1150) {
            return result;
        } else {
            return getErrorMsg(jsonObject);
        }

        return result;
    }

    /**
     * Returns an array of {member, status}. The member is parsed for status 1 or 1216 and
     * otherwise stays null. Kick checking is off and nothing is stored.
     */
    public static Object[] parseQQLogin(Map<String, String> params, String url) throws JSONException, IOException {
        Member m = null;
        JSONObject jObj = decodeRespAndSetTime(getSXRESP(params, url));
        int result = getStatusAndCheckKick(jObj);
        if (result == 1 || result == 1216) {
            m = parseUserJson(jObj.optJSONObject("user"), System.currentTimeMillis());
            // The account is replaced by the mobile number from user_pn.
            m.account = m.mobile;
        }
        return new Object[] {m, result};
    }

    /**
     * For status 1 or 1216, logs the parsed member in, with account set to the mobile number, and
     * returns the status; otherwise returns the first error code. Kick checking is off.
     */
    public static int parseBindPN(BookshelfDBMP dbMP, String url, Map<String, String> params) throws JSONException, IOException {
        JSONObject jsonObject = decodeRespAndSetTime(getSXRESP(params, url));
        int result = getStatusAndCheckKick(jsonObject);
        if (result == 1 || result == 1216) {
            Member member = parseUserJson(jsonObject.optJSONObject("user"), System.currentTimeMillis());
            member.account = member.mobile;
            ThirdPartyLoginWorker.handleLogin(dbMP, member);
            return result;
        } else {
            return getErrorMsg(jsonObject);
        }
    }

    /**
     * A null member leaves the current one in place.
     */
    private static void updateMember(Member member) {
        if (member != null) {
            VVPApplication.instance.member = member;
        }
    }

    /**
     *
     *
     * 查找对于终端方的支付订单信息
     *
     *
     */
    public static PayEntity parsePayOrderInfoForRecharge(BookshelfDBMP dbMP, String url, Map<String, String> params, RechargeCoin coin) throws IOException, JSONException {
        // Recharge orders reuse parsePayOrderInfo with item id -1, the coin id as identifier, item
        // type 99, the current company and member, pay flag -1 and status flag 1. The -1 item id
        // makes item id, type and company id come from the reply.
        return parsePayOrderInfo(dbMP, url, -1, coin.id,
                99, VVPApplication.instance.appInfo.companyId,
                VVPApplication.instance.appInfo.companyIdentifier, VVPApplication.instance.member.id, null,
                null, null, null, null,
                -1, params, "", 1, false);
    }

    /**
     * Returns null when no member is set or the status is neither 1 nor 4005. For those two
     * statuses it builds a PayEntity from the reply's payment fields. The book check is off, so
     * 4012 sends no broadcast. url is the reply body.
     */
    public static PayEntity parsePayOrderInfo(BookshelfDBMP dbMP, String url, int itemId, String itemIdentifier,
                                              int itemType, int companyId, String companyIdentifier, int memberId,
                                              PeriodGoods selectedGoods, String payTitle, String payDesc, String payExtraA,
                                              String payExtraB, int payFlag, Map<String, String> params, String remark,
                                              int statusFlag, boolean usedWallet) throws JSONException, IOException {

        if (VVPApplication.instance.member != null) {
            JSONObject jObj = decodeRespAndSetTime(getSXRESP(params, url));
            int result = getStatusAndCheckKick(dbMP, jObj, true, false);

            if (result == 1 || result == 4005) {

                // Either placeholder -1 makes the item id, type and company id come from the
                // reply.
                if (itemId == -1 || itemType == -1) {
                    itemId = jObj.optInt("itemId");
                    itemType = jObj.optInt("itemType");
                    companyId = jObj.optInt("companyId");
                }

                int payStatus = jObj.optInt("payed");
                // payStatus is 2 when payed is 2 or the status is 4005, and 0 otherwise; a 4005
                // entity also takes its timestamp from buy_time instead of timeStamp.
                payStatus = payStatus == 2 || result == 4005
                        ? 2 : 0;

                return new PayEntity(itemId, itemIdentifier, itemType, companyId, companyIdentifier, memberId, selectedGoods,
                        payTitle, payDesc, payExtraA, payExtraB, payFlag,
                        payStatus, jObj.optDouble("totalPrice", -1.0), jObj.optString("orderNo"),
                        result == 4005 ? jObj.optLong("buy_time", -1L) : jObj.optLong("timeStamp", -1L),
                        0L, 0L, jObj.optInt("payMethod", -1),
                        jObj.optString("partnerId"), jObj.optString("signStr"), jObj.optString("subject"),
                        jObj.optString("body"), jObj.optString("service"),
                        jObj.optString("charset"), jObj.optString("signType"),
                        jObj.optString("notifyUrl"), jObj.optString("paymentType"), jObj.optString("sellerId"),
                        jObj.optString("itBPay"), jObj.optString("noncestr"),
                        jObj.optString("prepayId"), jObj.optString("packageStr"),
                        jObj.optString("paramStr"), jObj.optInt("payWay", 1),
                        jObj.optString("userId"), jObj.optString("companyId"),
                        jObj.optString("itemType"), jObj.optString("itemId"), jObj.optString("itemPeriodId"),
                        jObj.optString("token"), jObj.optString("appId"),
                        jObj.optString("c_id"), jObj.optString("d_id"),
                        jObj.optString("start_time"), jObj.optString("end_time"), jObj.optString("distributor_id"),
                        jObj.optString("promotion_id"),
                        jObj.optDouble("price", -1.0),
                        jObj.optDouble("payWallet", -1.0),
                        remark,
                        statusFlag, usedWallet);
            }
        }
        return null;
    }


    /**
     * On status 1 sets the version 219 preference to 2 if it is not already, stamps API time 5 and
     * processes the record array when present. Returns the status either way.
     */
    public static int parseBuyList(BookshelfDBMP dbMP, String jsonString, int memberId) throws JSONException {
        JSONObject jsonObject = decodeRespAndSetTime(jsonString);
        int result = getStatusAndCheckKick(jsonObject, dbMP);
        if (result == 1) {

            // Written only when different, so repeated purchase syncs cause no preference write.
            if (AppPreference.getVersion219Stuff() != 2) {
                AppPreference.setVersion219Stuff(2);
            }

            UserTokenDAO.getInstance().updateApiTime(dbMP, 5);
            JSONArray jsonArray = jsonObject.optJSONArray("record");
            if (jsonArray != null)
                parseBuyListJsonArr(dbMP, jsonArray, memberId);
        }
        return result;
    }

    /**
     * Builds purchases without the company filter, lets BookStoreAndSetDAO fill four id maps with
     * books and series that need more info, requests those details, writes the buy records,
     * deletes the member's pay orders and broadcasts that purchases arrived. A detail request goes
     * out only when both maps of its pair are non-empty.
     */
    private static void parseBuyListJsonArr(BookshelfDBMP dbMP, JSONArray jsonArray, int memberId) throws JSONException {
        ArrayList<Purchase> purchaseList = new ArrayList<>();
        parsePurchaseObjByJsonArr(dbMP, purchaseList, jsonArray, memberId, false);
        HashMap<String, String> bookIdAndTimeStampMap = new HashMap<>();
        HashMap<String, String> seriesIdAndTimeStampMap = new HashMap<>();
        HashMap<String, String> bookIdAndCompanyIdentifierMap = new HashMap<>();
        HashMap<String, String> seriesIdAndCompanyIdentifierMap = new HashMap<>();
        // The four maps are filled by the DAO while it applies the purchases and are read
        // immediately after.
        BookStoreAndSetDAO.getInstance().updateItemByPurchaseList(dbMP, bookIdAndTimeStampMap, bookIdAndCompanyIdentifierMap,
                seriesIdAndTimeStampMap, seriesIdAndCompanyIdentifierMap, purchaseList);

        if (!bookIdAndTimeStampMap.isEmpty() && !bookIdAndCompanyIdentifierMap.isEmpty())
            DetailWorker.getMoreBookInfo(bookIdAndTimeStampMap, bookIdAndCompanyIdentifierMap);
        if (!seriesIdAndTimeStampMap.isEmpty() && !seriesIdAndCompanyIdentifierMap.isEmpty())
            DetailWorker.getMoreSeriesInfo(seriesIdAndTimeStampMap, seriesIdAndCompanyIdentifierMap);
        PayDAO.getInstance().insertOrUpdateBuyRecordByPurchaseList(dbMP, purchaseList);
        PayDAO.getInstance().deletePayOrderByMember(dbMP, memberId);
        BroadcastTool.sendHasGotPurchase();
    }

    /**
     * Builds a Purchase and writes its period goods row. With fromAlreadyBuy, records bought under
     * a company other than the app's are dropped and null is returned. Price and view count are
     * always 0. buy_team_status defaults to 2, and the team values are -1 without
     * buy_team_buying_param. Part-whole status defaults to 1.
     */
    private static Purchase parsePurchaseJson(BookshelfDBMP dbMP, JSONObject jsonObject, int memberId, boolean fromAlreadyBuy) {
        int itemCompanyId = jsonObject.optInt("item_buy_company_id");

        if (fromAlreadyBuy && itemCompanyId != VVPApplication.instance.appInfo.companyId) {
            return null;
        }

        String identifier = jsonObject.optString("item_identifier");
        int itemComId = jsonObject.optInt("item_company_id");
        int itemBuyCompanyId = itemCompanyId;
        String itemComIdentifier = jsonObject.optString("item_company_identifier");
        int itemId = jsonObject.optInt("item_id");
        int itemType = jsonObject.optInt("item_type");
        itemType = ItemTypeHelper.reverseItemType(itemType);
        String itemName = jsonObject.optString("item_name");
        String cover = jsonObject.optString("item_cover");
        String author = jsonObject.optString("item_author");
        int bookType = jsonObject.optInt("item_book_type");
        String category = jsonObject.optString("item_category");

        double price = 0.0;

        long buyTime = jsonObject.optLong("item_buy_time", -1L);

        int viewCount = 0;


        int itemBuyPeriodId;
        int isActive;
        int periodStatus;
        int itemValidPeriod;
        long periodStartTime;
        long periodEndTime;

        long itemBuyPeriodStart;
        long itemBuyPeriod;
        int buyAppId;

        int itemBuyPartWholeStatus = jsonObject.optInt("item_buy_part_whole_status", 1);
        double itemBuyPartWholePrice = jsonObject.optDouble("item_buy_price");

        JSONObject partParamObj = jsonObject.optJSONObject("item_buy_part_param");

        String partPlan = partParamObj != null ? partParamObj.optString("lesson_id") : "";

        // 团购
        // 购买时的团购状态
        int buyTeamBuyingStatus = jsonObject.optInt("buy_team_buying_status", 0);
        // 购买时团的状态
        int buyTeamStatus = jsonObject.optInt("buy_team_status", 2);

        JSONObject teamObj = jsonObject.optJSONObject("buy_team_buying_param");

        double teamPrice;
        int neededTimes;
        int teamCurrentTimes;
        long teamEndTime;
        int teamId;

        int teamCnt;
        if (teamObj != null) {
            teamPrice = teamObj.optDouble("team_buying_price");
            neededTimes = teamObj.optInt("team_buying_times");
            teamCurrentTimes = teamObj.optInt("team_buying_total");
            teamEndTime = teamObj.optLong("team_end");
            teamId = teamObj.optInt("team_id");
            teamCnt = teamObj.optInt("team_cnt");
        } else {
            teamPrice = -1.0;
            neededTimes = -1;
            teamCurrentTimes = -1;
            teamEndTime = -1L;
            teamId = -1;
            teamCnt = -1;
        }

        //是否在有效期内
        {
            isActive = jsonObject.optInt("item_is_active");
            periodStatus = jsonObject.optInt("item_valid_status");
            itemValidPeriod = jsonObject.optInt("item_valid_period");
            periodStartTime = jsonObject.optLong("item_valid_start", -1L);
            periodEndTime = jsonObject.optLong("item_valid_end", -1L);

            itemBuyPeriodId = jsonObject.optInt("item_buy_period_id");
            itemBuyPeriodStart = jsonObject.optLong("item_buy_period_start", -1L);
            itemBuyPeriod = jsonObject.optLong("item_buy_period", -1L);
            buyAppId = jsonObject.optInt("buy_app_id");
        }


        PeriodGoods periodGoods = new PeriodGoods(itemBuyPeriodId, itemId,
                itemType, periodStatus, itemValidPeriod, periodStartTime,
                periodEndTime, isActive, buyTime, itemBuyPeriodStart, itemBuyPeriod);

        // The period goods row is written for every purchase that passes the company filter,
        // before its authorization is computed.
        PayDAO.getInstance().insertOrUpdatePeriodsGoods(dbMP, new ContentValues(), periodGoods);

        // Authorization uses the buy time, period start, period length and team state of this
        // record.
        boolean isAuthorized = PayUtil.getPeriodAuthorizedForPurchase(buyTime, itemBuyPeriodStart, itemBuyPeriod, teamEndTime, buyTeamStatus, buyTeamBuyingStatus);

        return new Purchase(itemId, identifier,
                itemComId, itemComIdentifier, itemBuyCompanyId,
                itemType, memberId, bookType, itemName, price, cover, author,
                category, viewCount, null,
                buyTime, itemBuyPeriodStart, itemBuyPeriod, periodGoods, isAuthorized, buyAppId, partPlan, itemBuyPartWholeStatus, itemBuyPartWholePrice,
                buyTeamBuyingStatus, buyTeamStatus, teamPrice, neededTimes, teamCurrentTimes, teamEndTime,
                teamId, teamCnt);
    }

    /**
     * On status 1 stamps API time 7, then compares each series' current book ids with the cached
     * series: ids not in its bookIdList count as new. The joined ids, thumbnail and new ids go to
     * updateSeriesInfoAndCheckSeriesBookExist, and series it reports as needing an update are
     * queued for getMoreSeriesInfo. e.g. cached 1,2 and reply 1,2,5 give allBookIds 1,2,5 with one
     * new book 5. A missing book_ids array throws JSONException.
     */
    public static void parseGetBookId(BookshelfDBMP dbMP, String response, SparseArray<Series> seriesList) throws JSONException {
        JSONObject jsonObject = decodeRespAndSetTime(response);
        int result = getStatusAndCheckKick(jsonObject, dbMP);

        if (result == 1) {
            UserTokenDAO.getInstance().updateApiTime(dbMP, 7);

            JSONArray jsonArray = jsonObject.optJSONArray("result");
            if (jsonArray != null) {
                int len = jsonArray.length();
                if (len == 0) return;

                HashMap<String, String> bookIdAndTimeStampMap = new HashMap<>();
                HashMap<String, String> bookIdAndCompanyIdentifierMap = new HashMap<>();
                for (int i = 0; i < len; i++) {
                    JSONObject itemObj = jsonArray.optJSONObject(i);
                    if (itemObj != null) {
                        int seriesId = itemObj.optInt("series_id");
                        String thumbnail = itemObj.optString("thumbnail");

                        JSONArray bookIds = itemObj.getJSONArray("book_ids");
                        Series series = seriesList.get(seriesId);
                        StringBuilder sb = new StringBuilder();
                        int newBookCount = 0;
                        ArrayList<String> lastSavedBookIdList = new ArrayList<>();
                        if (bookIds != null) {
                            int size = bookIds.length();
                            for (int j = 0; j < size; j++) {
                                String curId = bookIds.optString(j);
                                if (!TextUtils.isEmpty(curId)) {
                                    sb.append(curId).append(",");
                                    // A series not in seriesList counts no new books, but its ids
                                    // are still saved.
                                    if (series != null && !(series.bookIdList.contains(curId))) {
                                        newBookCount++;
                                        lastSavedBookIdList.add(curId);
                                    }
                                }
                            }
                        }

                        String allBookIds;
                        int length = sb.length();
                        if (length > 0) {
                            allBookIds = sb.deleteCharAt(length - 1).toString();
                        } else {
                            allBookIds = "";
                        }

                        // The queue maps are keyed by series id, with the series identifier and
                        // company identifier as values.
                        boolean needUpdate = BookStoreAndSetDAO.getInstance()
                                .updateSeriesInfoAndCheckSeriesBookExist(dbMP, seriesId, thumbnail, false,
                                        allBookIds, newBookCount, lastSavedBookIdList);
                        if (needUpdate && series != null) {
                            bookIdAndTimeStampMap.put(String.valueOf(seriesId), String.valueOf(series.identifier));
                            bookIdAndCompanyIdentifierMap.put(String.valueOf(seriesId), String.valueOf(series.companyIdentifier));
                        }
                    }
                }
                if (!bookIdAndTimeStampMap.isEmpty() && !bookIdAndCompanyIdentifierMap.isEmpty())
                    DetailWorker.getMoreSeriesInfo(bookIdAndTimeStampMap, bookIdAndCompanyIdentifierMap);
            }
        }
    }

    /**
     * Parses messages, stores them under lastCompanyId and returns them.
     */
    public static ArrayList<Message> parseMessage(BookshelfDBMP dbMP, ViewerDBMP dbVMP, String jsonString, boolean needCheckKick, int lastCompanyId, int appIdInMsgTable) throws JSONException, NullException {
        ArrayList<Message> messageList = parseMessageList(dbMP, dbVMP, jsonString, needCheckKick, lastCompanyId, appIdInMsgTable);
        BookStoreAndSetDAO.getInstance().putMessageList(dbMP, messageList, lastCompanyId);
        return messageList;
    }

    /**
     * Same as parseMessage, without returning the list.
     */
    public static void parseMessageCount(BookshelfDBMP dbMP, ViewerDBMP dbVMP, String jsonString, boolean needCheckKick, int lastCompanyId, int appIdInMsgTable) throws JSONException, NullException {
        ArrayList<Message> messageList = parseMessageList(dbMP, dbVMP, jsonString, needCheckKick, lastCompanyId, appIdInMsgTable);
        BookStoreAndSetDAO.getInstance().putMessageList(dbMP, messageList, lastCompanyId);
    }

    /**
     * Parses a message reply; saveMember enables kick checking. It records the reply time as the
     * last message fetch for lastCompanyId. For each message it converts the type, parses and
     * stores attached book or series goods, decides whether to keep the message, and queues
     * activation and collection work. After the loop, msgAdditionalWork requests missing details,
     * sends the update broadcast and starts activation. Any failed status returns an empty list.
     */
    private static ArrayList<Message> parseMessageList(BookshelfDBMP dbMP, ViewerDBMP dbVMP, String jsonString, boolean saveMember, int lastCompanyId, int appIdInMsgTable) throws JSONException, NullException {
        JSONObject jsonObject = decodeRespAndSetTime(jsonString);
        int result = getStatusAndCheckKick(dbMP, jsonObject, saveMember);

        ArrayList<Message> messageList = new ArrayList<>();
        if (result != 1) {
            return messageList;
        }

        // Unlike setServerTime, this stores the reply time even when it is 0.
        AppPreference.setGetUserMsgTime(lastCompanyId, jsonObject.optLong("time"));

        JSONArray jsonArray = jsonObject.optJSONArray("message");
        if (jsonArray != null) {
            HashMap<String, Integer> paramActivateCode1 = new HashMap<>();
            StringBuilder paramActivateCode2 = new StringBuilder();
            // 用于更新书和系列的信息
            HashMap<String, String> seriesIdAndIdentifierMap = new HashMap<>();
            HashMap<String, String> seriesIdAndCompanyIdentifierMap = new HashMap<>();

            HashMap<String, String> bookIdAndIdentifierMap = new HashMap<>();
            HashMap<String, String> bookIdAndCompanyIdentifierMap = new HashMap<>();

            boolean sendItemUpdate = false;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject messageObj = jsonArray.getJSONObject(i);
                int messageId = messageObj.optInt("message_id");
                String messageContent = messageObj.optString("message_content");
                String messageTitle = messageObj.optString("message_title");
                long realTimeStamp = messageObj.optLong("send_time");

                int type = messageObj.optInt("accessory_type_id");
                // 转换source type为app识别的type
                type = convertMsgType(type);

                String accessoryContent = messageObj.optString("accessory_content");
                // getInt throws JSONException when has_bookshelf is missing, which ends the whole
                // parse.
                int hasBookShelf = messageObj.getInt("has_bookshelf");
                // 获取在app内跳转所需要的参数
                String accessoryId = getMsgAccessory(messageObj, type);


                int itemPeriodId = messageObj.optInt("item_period_id");

                // 从消息中获取相应来源
                Goods goods = getAndUpdateGoodsFromMsgJson(dbMP, dbVMP, messageObj, type, seriesIdAndIdentifierMap, seriesIdAndCompanyIdentifierMap);


                // Once any message carries goods the flag stays true.
                sendItemUpdate = resetSendItemUpdateFlag(sendItemUpdate, goods);

                PeriodGoods periodGoods = PayUtil.findPeriodGoodsById(goods, itemPeriodId);

                boolean hasAccessory = !TextUtils.isEmpty(accessoryId);

                // Book and series messages (types 1 and 2) are kept only when their goods parsed;
                // all other types are always kept.
                if (isAddMessage(type, goods))
                    // 插入消息
                    messageList.add(new Message(messageId, messageContent, messageTitle,
                            realTimeStamp,
                            type,
                            accessoryContent,
                            accessoryId,
                            goods,
                            1,
                            lastCompanyId, appIdInMsgTable, periodGoods));

                // 处理消息中的附加内容
                msgStuff(dbMP, messageList, bookIdAndIdentifierMap,
                        seriesIdAndIdentifierMap,
                        bookIdAndCompanyIdentifierMap,
                        seriesIdAndCompanyIdentifierMap,
                        hasBookShelf, hasAccessory, paramActivateCode2, paramActivateCode1);
            }

            msgAdditionalWork(messageList, sendItemUpdate, paramActivateCode2, paramActivateCode1,
                    seriesIdAndIdentifierMap, seriesIdAndCompanyIdentifierMap,
                    bookIdAndIdentifierMap, bookIdAndCompanyIdentifierMap);
        }

        return messageList;
    }

    /**
     * Finishes a message batch. It requests details for queued books and series, sends the message
     * item-update broadcast when any message had goods and, when activation codes were queued,
     * drops the trailing comma and sends them through RequestWorker.activateSync. The callback
     * opens its own bookshelf handle, parses the reply against the same message list and index
     * map, and requests the buy list when any code activated.
     */
    private static void msgAdditionalWork(final ArrayList<Message> messageList, boolean sendItemUpdate, StringBuilder paramActivateCode2, final HashMap<String, Integer> paramActivateCode1, HashMap<String, String> seriesIdAndIdentifierMap, HashMap<String, String> seriesIdAndCompanyIdentifierMap, HashMap<String, String> bookIdAndIdentifierMap, HashMap<String, String> bookIdAndCompanyIdentifierMap) throws JSONException {
        // 更新信息
        if (!bookIdAndIdentifierMap.isEmpty() && !bookIdAndCompanyIdentifierMap.isEmpty())
            DetailWorker.getMoreBookInfo(bookIdAndIdentifierMap, bookIdAndCompanyIdentifierMap);
        if (!seriesIdAndIdentifierMap.isEmpty() && !seriesIdAndCompanyIdentifierMap.isEmpty())
            DetailWorker.getMoreSeriesInfo(seriesIdAndIdentifierMap, seriesIdAndCompanyIdentifierMap);

        if (sendItemUpdate)
            BroadcastTool.updateItemListSuccessFromMessage();

        if (paramActivateCode2.length() > 0) {
            paramActivateCode2.deleteCharAt(paramActivateCode2.length() - 1);
            try {
                RequestWorker.activateSync(paramActivateCode2.toString(), new VVPRequestCallback() {
                    @Override
                    public void onResponse(String response, Map<String, String> localHeader) {
                        // 解析激活信息
                        BookshelfDBMP dbMP = BookshelfDBM.getInstance().openDatabase();
                        try {
                            // -11111 is what parseActivateResp returns in batch mode when at least
                            // one code succeeded or was already active.
                            if (parseActivateResp(dbMP, response, null, false, messageList, paramActivateCode1, localHeader) == -11111) {
                                PayUtil.getBuyList(VVPApplication.instance.member.id);
                            }
                        } catch (Exception e) {
                            LogTool.error(e);
                        } finally {
                            BookshelfDBM.getInstance().closeDatabase();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {

                    }
                });
            } catch (UnsupportedEncodingException e) {
                LogTool.error(e);
            }
        }
    }


    /**
     * 消息操作（主要用在拉取消息）
     */
    private static void msgStuff(BookshelfDBMP bsdb, ArrayList<Message> messages, HashMap<String, String> bookHL, HashMap<String, String> seriesHL, HashMap<String, String> bookCHL, HashMap<String, String> seriesCHL, int hasBookShelf, boolean isBuy, StringBuilder builder, HashMap<String, Integer> hmAccessory) {
        // Works on the last message in the list. For a type 1 or 2 message with goods, a present
        // accessory plus period goods with payStatus 1 queues the code for activation and maps the
        // code to the message index. When there is an accessory, or has_bookshelf is 1, the goods
        // are added to the member's collection; a result of -66666 queues the item for a detail
        // fetch in the book or series maps.
        if (!messages.isEmpty()) {
            int index = messages.size() - 1;
            Message message = messages.get(index);
            if (message.msgType == 1 || message.msgType == 2)
                if (message.goods != null) {
                    if (isBuy && message.periodGoods != null && message.periodGoods.payStatus == 1) {
                        hmAccessory.put(message.msgAccessory, index);
                        builder.append(message.msgAccessory).append(",");
                    }

                    if (isBuy || hasBookShelf == 1) {
                        // Type 1 messages collect as type 1 and type 2 messages as type 2;
                        // ItemTypeHelper.isBook then picks which pair of maps is used.
                        int collType = message.msgType == 1 ? 1 : 2;
                        long result = DatabaseWorker.addCollSync(bsdb, VVPApplication.instance.member.id, message.goods.id, collType, message.goods.companyId, message.goods.companyIdentifier, message.goods.identifier, null, false);
                        if (result == -66666L) {
                            if (ItemTypeHelper.isBook(collType)) {
                                bookHL.put(String.valueOf(message.goods.id), String.valueOf(message.goods.identifier));
                                bookCHL.put(String.valueOf(message.goods.id), String.valueOf(message.goods.companyIdentifier));
                            } else {
                                seriesHL.put(String.valueOf(message.goods.id), String.valueOf(message.goods.identifier));
                                seriesCHL.put(String.valueOf(message.goods.id), String.valueOf(message.goods.companyIdentifier));
                            }
                        }
                    }
                }
        }
    }

    /**
     * 根据是否已购买整部书 重设 book中的GoodsAuthorized的值
     *
     * @param jo            json节点
     * @param goods         对应的goods
     */
    private static void resetBookPeriodAuthorizedByIsExistBuySeries(JSONObject jo, Goods goods) {
        // For book goods, is_exist_buy_series 2 sets periodAuthorized; other values, null goods
        // and non-book goods keep the computed flag.
        int isExistBuySeries = jo.optInt("is_exist_buy_series");
        if (goods != null && ItemTypeHelper.isBook(goods.itemType)) {
            if (isExistBuySeries == 2) {
                //购买了整部书 当前book可以认证
                goods.periodAuthorized = true;
            }
        }
    }

    /**
     * 返回消息的附件内容
     *
     * @param jo          json节点
     * @param serverType  msgType
     */
    private static String getMsgAccessory(JSONObject jo, int serverType) {
        // Notice messages (type 3) join the service type and accessory URL with the fixed
        // separator shown, or give empty text without a service object; other types use code_str,
        // which msgStuff queues for activation.
        String tmpAccessory;
        if (serverType == 3) {
            //通知消息，有可能有service节点
            JSONObject oNoticeMsg = jo.optJSONObject("service");
            tmpAccessory = (oNoticeMsg != null ? (oNoticeMsg.optString("service_type") + "&qiuheti&" + oNoticeMsg.optString("accessory_url")) : "");
        } else {
            tmpAccessory = jo.optString("code_str");
        }
        return tmpAccessory;
    }

    /**
     * Type 3 is kept as is; every other server type goes through ItemTypeHelper.reverseItemType.
     */
    private static int convertMsgType(int serverType) {
        return serverType == 3 ? serverType : ItemTypeHelper.reverseItemType(serverType);
    }

    /**
     * 从消息中取得goods对象  并保存到数据库中
     * 注意：仅包含 图书 套装
     *
     * @param bsdb          BookshelfDBMP
     * @param vidb          ViewerDBMP
     * @param jo            json节点
     * @param serverType    服务器上的type值
     * @param hmIdentifier  用于存放套装identifier的map
     * @param hmCIdentifier 用于存放套装companyIdentifier的map
     * @return Goods相关对象
     */
    private static Goods getAndUpdateGoodsFromMsgJson(BookshelfDBMP bsdb, ViewerDBMP vidb, JSONObject jo, int serverType, HashMap<String, String> hmIdentifier, HashMap<String, String> hmCIdentifier) throws JSONException, NullException {
        // Type 1 parses and stores a book, attaching its cached micro-library extend, period goods
        // and whole-series authorization; a rejected book returns null. Type 2 parses a series
        // with its books, stores its period goods, web entries and the series itself, and queues
        // it for a detail fetch when insertOrUpdateSeries returns true. Other types, or a missing
        // book or series object, return null.
        Goods goods = null;
        if (serverType == 1) {
            JSONObject oBook = jo.optJSONObject("book");
            if (oBook != null) {
                //消息 图书
                goods = getMyBookFromJson(bsdb, oBook);
                if (goods == null) {
                    return null;
                }
                final Book book = (Book) goods;
                book.microLibBookExtend = MicroLibBookExtendDAO.getInstance().query(goods.id);
                // The period goods are written before the whole-series flag is applied, so the
                // flag affects only the returned object and the book row written next.
                PayDAO.getInstance().updateOrInsertPeriodGoodsList(bsdb, goods.periodGoodsList, goods);
                //根据是否已购买整部书 重设 book中的GoodsAuthorized的值
                resetBookPeriodAuthorizedByIsExistBuySeries(oBook, goods);
                BookStoreAndSetDAO.getInstance().insertOrUpdateBook(bsdb, vidb, book);
            }
        } else if (serverType == 2) {
            JSONObject oSet = jo.optJSONObject("series");
            if (oSet != null) {
                //消息 套装
                goods = getMySeriesFromJson(bsdb, vidb, oSet);
                PayDAO.getInstance().updateOrInsertPeriodGoodsList(bsdb, goods.periodGoodsList, goods);
                final Series series = (Series) goods;
                BookStoreAndSetDAO.getInstance().insertOrUpdateWebUrlList(bsdb, series, false);
                //更新bookIdStr
                resetSeriesBookIdStrByBookList(series);
                // Only series that insertOrUpdateSeries reports true for are queued for more info.
                if (BookStoreAndSetDAO.getInstance().insertOrUpdateSeries(bsdb, series, false)) {
                    hmIdentifier.put(String.valueOf(goods.id), String.valueOf(goods.identifier));
                    hmCIdentifier.put(String.valueOf(goods.id), String.valueOf(goods.companyIdentifier));
                }
            }
        }
        return goods;
    }

    /**
     * 取得更新信息
     *
     * @param dbmp         BookshelfDBMP
     * @param response     响应体的字符串
     * @param headerFields 响应头的map
     * @return id
     */
    static int parseUpdateInfo(BookshelfDBMP dbmp, String response, Map<String, String> headerFields) throws JSONException, IOException {
        // Returns the book_id of the first book on status 1, or -1 when the status fails or there
        // is no first book object. getInt throws when that book lacks book_id.
        String body = getSXRESP(headerFields, response);
        JSONObject jo = decodeRespAndSetTime(body);

        int status = getStatusAndCheckKick(jo, dbmp);

        if (status == 1) {
            JSONArray books = jo.optJSONArray("book");
            if (books != null && books.length() > 0) {
                JSONObject book = books.optJSONObject(0);

                if (book != null) {
                    return book.getInt("book_id");
                }
            }
        }

        //失败则返回 -1
        return -1;
    }

    /**
     * 获取用户激活信息
     *
     * @param bsdb             BookshelfDBMP
     * @param response         响应体的字符串
     * @param qr               单个激活信息的内容
     * @param singleActivate   是否单个激活
     * @param msgs             多个信息的内容
     * @param hmAccessory      消息index的map
     * @param headerFields     头信息的map
     * @return 服务器返回的status
     */
    public static int parseActivateResp(BookshelfDBMP bsdb, String response, QRResult qr, boolean singleActivate, ArrayList<Message> msgs, HashMap<String, Integer> hmAccessory, Map<String, String> headerFields) throws JSONException, IOException {
        // Handles single and batch activation replies. Each ret entry's buy records are added to
        // one shared purchase list, skipping duplicates. In single mode only the first entry is
        // handled: the QRResult gets the matching period goods and authorization, and that entry's
        // status is returned. In batch mode all entries update their messages, and -11111 is
        // returned if any status was 1 or 4005. Without ret, or in batch mode with no success,
        // Integer.MIN_VALUE is returned. The reply status itself only drives the kick check.
        String body = getSXRESP(headerFields, response);
        JSONObject jo = decodeRespAndSetTime(body);
        getStatusAndCheckKick(jo, bsdb);

        int userId = jo.optInt("userId");

        int statusTmp = Integer.MIN_VALUE;
        //批量激活
        JSONArray activateRet = jo.optJSONArray("ret");
        // userId from the reply, not the current member, is stamped on every purchase.
        if (activateRet != null) {
            int j = activateRet.length();
            //需要在循环外创建
            ArrayList<Purchase> purchaseList = new ArrayList<>();

            for (int i = 0; i < j; i++) {
                JSONObject activateItem = activateRet.getJSONObject(i);
                int itemPeriodId = activateItem.optInt("itemPeriodId");
                String strAccessory = activateItem.optString("code");
                int status = activateItem.optInt("status");
                int isExistBuySeries = activateItem.optInt("is_exist_buy_series");

                //解析购买记录
                JSONArray buyRecords = activateItem.optJSONArray("buyRecords");
                // uploadBeef true makes parsePurchaseJson skip the company filter, because it
                // receives the negation.
                parsePurchaseObjByJsonArr(bsdb, purchaseList, buyRecords, userId, true);

                if (singleActivate) {
                    //激活码
                    //如果查询到了想要的内容 则更新对象中的值(结果)
                    singleActivateStuff(qr, purchaseList, itemPeriodId, isExistBuySeries);
                    statusTmp = status;
                } else {
                    //激活消息
                    //成功 或者 已激活过
                    msgActivateStuff(status, strAccessory, msgs, hmAccessory, isExistBuySeries);
                    if (status == 1 || status == 4005)
                        statusTmp = -11111;
                }

                // Batch mode continues through every entry; single mode breaks after index 0.
                if (!(i == 0 && singleActivate)) {
                    continue;
                }

                break;
            }
        }

        return statusTmp;
    }

    /**
     * 激活消息 更新消息弹窗的图书购买按钮状态为已购买
     */
    private static void msgActivateStuff(int status, String strAccessory, ArrayList<Message> msgs, HashMap<String, Integer> hmAccessory, int isExistBuySeries) {
        // For a successful or already-active code, finds the message through its queued index and
        // marks its period goods paid (2). Book goods whose whole series was bought become
        // authorized directly; others are updated by PayUtil.setGoodsAuthorizedAfterBuySuccess.
        // Unknown codes and out-of-range indexes are ignored.
        if (msgs != null && hmAccessory != null) {
            if (status == 1 || status == 4005) {
                Integer posT = hmAccessory.get(strAccessory);
                if (posT != null) {
                    int pos = posT;
                    if (pos >= 0 && pos < msgs.size()) {
                        Message msg = msgs.get(pos);
                        if (msg.goods != null && msg.periodGoods != null) {
                            msg.periodGoods.payStatus = 2;
                            if (ItemTypeHelper.isBook(msg.goods.itemType) && isExistBuySeries == 2) {
                                //购买了整部书 当前book可以认证
                                msg.goods.periodAuthorized = true;
                            } else {
                                PayUtil.setGoodsAuthorizedAfterBuySuccess(msg.goods, msg.periodGoods);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 单个激活 在QRResult中保存最后产生的期刊对象
     */
    private static void singleActivateStuff(QRResult qr, ArrayList<Purchase> purchaseList, int itemPeriodId, int isExistBuySeries) {
        // Gathers the period goods of all purchases so far and sets qr.periodGoods to the first
        // whose id matches itemPeriodId, unless one was already set. When qr then has period
        // goods, periodAuthorized is true for a book with a whole-series purchase, and otherwise
        // the combined authorization of all gathered goods. When no period goods is set,
        // periodAuthorized is left unchanged.
        if (qr != null) {
            ArrayList periodGoodsList = new ArrayList<>();
            for (Purchase p : purchaseList) {
                periodGoodsList.add(p.periodGoods);
                if (qr.periodGoods == null) {
                    if (p.periodGoods.id == itemPeriodId) {
                        qr.periodGoods = p.periodGoods;
                    }
                }
            }

            if (qr.periodGoods != null) {
                if (ItemTypeHelper.isBook(qr.itemType) && isExistBuySeries == 2) {
                    //购买了整部书 当前book可以认证
                    qr.periodAuthorized = true;
                } else {
                    qr.periodAuthorized = (Boolean) PayUtil.getGoodsPeriodAuthorizedByPeriodGoodsList(periodGoodsList).first;
                }
            }
        }
    }

    /**
     * 分析json获取购买对象list
     *
     * @param bsdb         BookshelfDBMP
     * @param purchaseList 购买记录的对象
     * @param j            json节点
     * @param culUserId    填写对象中需要的userId
     * @param uploadBeef   标志位（取反后传给parsePurchaseJson）
     */
    private static void parsePurchaseObjByJsonArr(BookshelfDBMP bsdb, ArrayList<Purchase> purchaseList, JSONArray j, int culUserId, boolean uploadBeef) throws JSONException {
        // Appends each parsed purchase unless parsePurchaseJson dropped it or an equal one, by
        // Purchase.equals, is already in the list. A null array adds nothing; a non-object element
        // makes getJSONObject throw.
        if (j != null) {
            int max = j.length();
            for (int s = 0; s < max; s++) {
                JSONObject jBuyRecords = j.getJSONObject(s);
                //购买记录
                Purchase purchase = parsePurchaseJson(bsdb, jBuyRecords, culUserId, !uploadBeef);
                if (purchase != null && !purchaseList.contains(purchase)) {
                    purchaseList.add(purchase);
                }
            }
        }
    }

    /**
     * 取得我的服务列表
     *
     * @param bsdb     BookshelfDBMP实例
     * @param response 响应体的字符串
     * @param userId   用户id
     */
    public static int parseService(BookshelfDBMP bsdb, String response, int userId) throws JSONException {
        // On status 1 stamps API time 9 and, when the list is non-empty, passes the parsed entries
        // to putServiceList for this user. A missing or empty list leaves the stored services
        // untouched. Returns the status.
        JSONObject jo = decodeRespAndSetTime(response);
        int status = getStatusAndCheckKick(jo, bsdb);

        if (status == 1) {
            UserTokenDAO.getInstance().updateApiTime(bsdb, 9);
        } else {
            //失败则返回
            return status;
        }

        JSONArray serviceList = jo.optJSONArray("list");
        if (serviceList != null) {
            int max = serviceList.length();
            if (max != 0) {
                ArrayList<ServiceModel> serviceModels = new ArrayList<>();
                for (int i = 0; i < max; i++) {
                    JSONObject service = serviceList.getJSONObject(i);
                    if (service != null) {
                        int serviceId = service.optInt("service_id");
                        long signTime = service.optLong("signed_time");
                        String title = service.optString("cmn_title");
                        String summary = service.optString("cmn_describe");
                        String accessUrl = service.optString("url");
                        int serviceType = service.optInt("service_type");

                        // Every listed service is built with 1 in the signed slot.
                        serviceModels.add(new ServiceModel(serviceId, userId, title, signTime, summary, accessUrl, 1, serviceType));
                    }
                }
                BookStoreAndSetDAO.getInstance().putServiceList(bsdb, serviceModels, userId);
            }
        }
        return status;
    }

    /**
     * 设置服务状态成功 获取服务信息
     *
     * @param bsdb      BookshelfDBMP实例
     * @param response  响应体的字符串
     * @param userId    用户id
     * @return 返回解析bean
     */
    public static WebUrlEntity parseGetServiceInfo(BookshelfDBMP bsdb, String response, int userId) throws JSONException {
        // On status 1 builds a WebUrlEntity for one news or service item, stores it, and returns
        // it; otherwise returns null. -10086 fills the id, series id, order, style and expand
        // status slots.
        JSONObject jo = decodeRespAndSetTime(response);
        int status = getStatusAndCheckKick(jo, bsdb);

        if (status == 1) {
            int serviceType = jo.optInt("service_type");
            int serviceId = jo.optInt("service_id");

            JSONObject info = jo.optJSONObject("info");

            int isSign = info.optInt("signed", -1);
            long signTime = info.optLong("signed_time");
            // A missing or zero signed_time becomes the current time in seconds.
            if (signTime == 0) {
                signTime = System.currentTimeMillis() / 1000;
            }

            // The praised flag comes from the local database, not from this reply.
            boolean isPraised = BookStoreAndSetDAO.getInstance().newsIsPraised(bsdb, serviceId, serviceType);

            String title = info.optString("cmn_title");
            String summary = info.optString("cmn_describe");
            String source = info.optString("cmn_source");
            int style = info.optInt("cmn_cover_style");
            String cover = info.optString("cmn_news_cover");
            String dayCover = info.optString("cmn_daily_cover");
            int titleShow = info.optInt("cmn_title_show_in_client");
            long createDate = info.optLong("create_time", -1);

            long startTime;
            long endTime;
            String videoUrl;
            int newsType;
            // News (type 6) starts at createdate with no end and uses news_url for external-URL
            // news types; services use startdate and enddate. Both arrive in seconds and are
            // scaled by 1000.
            if (serviceType == 6) {
                //新闻
                startTime = info.optLong("createdate") * 1000;
                endTime = 0;
                newsType = info.optInt("news_type", 1);
                if (WebUrlEntity.isNewsTypeExternalUrl(newsType)) {
                    videoUrl = info.optString("news_url");
                } else {
                    videoUrl = info.optString("url");
                }
            } else {
                //服务
                startTime = info.optLong("startdate") * 1000;
                endTime = info.optLong("enddate") * 1000;
                videoUrl = info.optString("url");
                newsType = 1;
            }

            //是否点赞
            int isLike = 0;
            //是否评论
            int isComment = 0;
            //是否分享
            int isShare = 0;
            //点赞数量
            int countLike = 0;
            //评论数量
            int countComment = 0;
            //分享数量
            int countShare = 0;

            //阅读数量
            int readCount = 0;
            //阅读时长
            int readTime = 0;
            //阅读来源
            int readSource = 0;
            JSONObject cmn_fun = info.optJSONObject("cmn_fun");
            if (cmn_fun != null) {
                isLike = cmn_fun.optInt("likes");
                isComment = cmn_fun.optInt("comment");
                isShare = cmn_fun.optInt("share");

                countLike = cmn_fun.optInt("likes_cnt");
                countComment = cmn_fun.optInt("comment_cnt");
                countShare = cmn_fun.optInt("share_cnt");

                readCount = cmn_fun.optInt("read");
                readTime = cmn_fun.optInt("time");
                readSource = cmn_fun.optInt("source");
            }

            int viewCount = info.optInt("read_cnt");

            //背景音乐url,名称,时长
            String[] strArr = findBgmUrl(info);
            String bgmUrl = strArr[0];
            String bgmName = strArr[1];
            String bgmTime = strArr[2];

            WebUrlEntity webUrlEntity = new WebUrlEntity(-10086,
                    -10086,
                    title,
                    summary,
                    -10086,
                    serviceType,
                    serviceId,
                    newsType,
                    -10086,
                    -10086,
                    videoUrl,
                    cover,
                    isPraised,
                    source,
                    countLike,
                    startTime,
                    "",
                    endTime,
                    "",
                    titleShow,
                    isLike,
                    isComment,
                    isShare,
                    style,
                    countComment,
                    countShare,
                    dayCover,
                    createDate,
                    -1,
                    bgmUrl,
                    bgmName,
                    bgmTime,
                    readCount,
                    readTime,
                    readSource,
                    viewCount);

            // Storing happens before the entity is returned, so callers read data that is already
            // written.
            insertOrUpdateService(bsdb, userId, isSign, signTime, webUrlEntity);

            return webUrlEntity;
        }
        return null;
    }

    /**
     * 获取服务背景音乐的url,名称,时长
     * @param info jsonobject
     * @return  新闻背景音乐的url,名称,时长
     */
    private static String[] findBgmUrl(JSONObject info) {
        // Returns {url, name, play time} from the bgm object. All three are null when bgm is
        // missing, and only the URL is null when bgm has no url object.
        String bgmUrl = null;
        String bgmName = null;
        String bgmTime = null;

        JSONObject bgm = info.optJSONObject("bgm");

        if (bgm != null) {
            JSONObject bgmInfo = bgm.optJSONObject("url");
            bgmName = bgm.optString("name");
            bgmTime = bgm.optString("play_time");
            if (bgmInfo != null) {
                bgmUrl = bgmInfo.optString("audio_file_url");
            }
        }
        String[] strArr = new String[3];
        strArr[0] = bgmUrl;//url
        strArr[1] = bgmName;//名称
        strArr[2] = bgmTime;//时长
        return strArr;
    }

    /**
     * 添加或更新数据库中的service
     *
     * @param bsdb      BookshelfDBMP实例
     * @param userId    用户id
     * @param isSign    是否签约
     * @param signTime  签约时间
     * @param model     service模型
     */
    private static void insertOrUpdateService(BookshelfDBMP bsdb, int userId, int isSign, long signTime, WebUrlEntity model) {
        // Items whose service type is neither 6 nor -1 are written to the service table, and a
        // signed state of -1 sets VVPApplication.instance.forceGetService. Web URL rows are
        // updated from the model for every type.
        if (model.serviceType != 6 && model.serviceType != -1) {
            ContentValues cv = new ContentValues();
            BookStoreAndSetDAO.getInstance().tblServiceStuff(bsdb, userId, cv, new ServiceModel(model.serviceId, userId, model.title, signTime, model.summary, model.accessUrl, isSign, model.serviceType));
            if (isSign == -1) {
                VVPApplication.instance.forceGetService = true;
            }
        }

        BookStoreAndSetDAO.getInstance().updateWebUrlByServiceInfo(bsdb, model);
    }

    /**
     * 获取公司信息
     *
     * @param bsdb         BookshelfDBMP实例
     * @param response     响应体的字符串
     * @param headerFields 头字段map
     * @return 公司信息
     */
    public static String[] parseGetCompanyInfo(BookshelfDBMP bsdb, String response, Map<String, String> headerFields) throws JSONException, IOException {
        // On status 1 records the company fetch time and returns {name, logo URL, helpdesk phone,
        // helpdesk mail}; otherwise returns null.
        String body = getSXRESP(headerFields, response);
        JSONObject jo = decodeRespAndSetTime(body);
        int status = getStatusAndCheckKick(jo, bsdb);

        if (status == 1) {
            // serverTime was refreshed by decodeRespAndSetTime just above when the reply had a
            // non-zero time.
            AppPreference.putCompanyTime(VVPApplication.instance.serverTime);
            JSONObject info = jo.optJSONObject("info");

            return new String[]{
                    info.optString("company_name"),
                    info.optString("company_logo_url"),
                    info.optString("helpdesk_tel"),
                    info.optString("helpdesk_mail")};
        }

        return null;
    }

    /**
     * 解析应用信息
     *
     * @param bsdb         BookshelfDBMP实例
     * @param response     响应体的字符串
     * @param headerFields 头信息的map
     */
    public static AppInfoBean parseGetAppInfoResp(BookshelfDBMP bsdb, String response, Map<String, String> headerFields) throws IOException, JSONException {
        // Unwraps the app info reply into an AppInfoBean, records its time and runs the
        // book-invalid check. On success it stamps the fetch time and then either marks the bean
        // unusable with Integer.MIN_VALUE or applies it: search text default, tab names, converted
        // app type, URLs, preferences, theme, ads, assignments and menus. The bean is returned in
        // every case, and its status tells the caller which path ran.
        AppInfoBean bean = parseAppInfoJson(getSXRESP(headerFields, response));
        //设置服务器时间
        setServerTime(bean);
        checkServerStatus(bean);

        if (bean.isSuccess()) {
            // The fetch time is stored in seconds from the device clock, even when the checks
            // below reject the bean.
            AppPreference.setGetAppInfoTime(System.currentTimeMillis() / 1000);

            //当type为-1时，无法启动app
            //如果是商店应用 pageShowType为-1 则无法启动
            if (bean.appType == -1 || (AppTypeHelper.isAbsoluteStoreApp(bean.appType) && bean.pageShowType == -1)) {
                bean.status = Integer.MIN_VALUE;
            } else if (TextUtils.isEmpty(bean.config.speedOssUrl)) {
                //如果相关加速资源服务器地址为空则无法启动
                bean.status = Integer.MIN_VALUE;
            } else {
                checkAppSearchText(bean);

                //更新按钮名称
                updateBotBarBtnName(bean);
                // Runs after the checks above, which test the raw appType from the server, and
                // before anything stores it.
                bean.appType = TokenHelper.convertAppType(bean.appType, bean.pageShowType);

                //更新oss2路径
                updateSpeedUrl(bsdb, bean);

                //存文件
                AppPreference.writeAppInfoPrefFromJson(bean);
                // Preferences are written before the in-memory appInfo, both from the converted
                // bean.
                VVPApplication.instance.appInfo.setAppInfoPartThreeFromJson(bean);

                //主题
                ThemePreference.setAppThemePartTwoFromJson(getBgColorInt(bean), bean.loginCoverUrl);

                //广告保存数据库
                AppAdDAO.getInstance().update(bsdb, bean.adList);

                //广告配置
                FunctionPreference.setAppAdReOpen(bean.adConfig.reOpen);
                FunctionPreference.setAppAdBgCall(bean.adConfig.bgCall);
                FunctionPreference.setAppBgDuration(bean.adConfig.bgDuration);
                //保存内存
                VVPApplication.instance.appInfo.setAdData(bean.adList, bean.adConfig);

                //广告 先缓存第一张
                adImagePreviousWork(bean.adList);

                //保存作业数据
                AssignmentDAO.getInstance().update(bsdb, bean.assignmentList);
                VVPApplication.instance.appInfo.setAssignmentData(bean.assignmentList);

                //保存菜单数据
                MenuListDAO.getInstance().update(bsdb, bean.menuList);
                VVPApplication.instance.appInfo.setMenuListData(bean.menuList);

                // Reached only on the full success path, after every piece of app data has been
                // stored.
                AppPreference.setAppEnable();
            }
        }

        return bean;
    }

    /**
     * 检测搜索词
     */
    private static void checkAppSearchText(AppInfoBean bean) {
        // Falls back to the string resource when the server sent no search text.
        if (TextUtils.isEmpty(bean.searchText)) {
            bean.searchText = VVPApplication.instance.getString(R.string.sts_19008);
        }
    }

    /**
     * 更新加速2地址
     */
    private static void updateSpeedUrl(BookshelfDBMP bsdb, AppInfoBean bean) {
        // The speed OSS URL is always written, and the caller has already rejected an empty one.
        // The speed and share URLs are replaced only when non-empty, so an empty value keeps the
        // previous ones.
        UserTokenDAO.getInstance().putClientSettingSpeedOss2Url(bsdb, bean.config.speedOssUrl);
        VVPApplication.instance.appInfo.setAppInfoSpeedOss2Url(bean.config.speedOssUrl);

        if (!TextUtils.isEmpty(bean.config.speedUrl)) {
            UserTokenDAO.getInstance().putClientSettingSpeedUrl(bsdb, bean.config.speedUrl);
            VVPApplication.instance.appInfo.setAppInfoSpeedUrl(bean.config.speedUrl);
        }

        if (!TextUtils.isEmpty(bean.config.shareUrl)) {
            UserTokenDAO.getInstance().putClientSettingShareUrl(bsdb, bean.config.shareUrl);
            VVPApplication.instance.appInfo.setAppInfoShareUrl(bean.config.shareUrl);
        }
    }

    /**
     * 更新按钮名称
     */
    private static void updateBotBarBtnName(AppInfoBean bean) {
        // Saves the server's name for each of the four known tab kinds; the bookshelf name is also
        // kept in memory. Pages of other kinds are ignored, and a later page of the same kind
        // overwrites an earlier one.
        if (!(bean.pageList == null || bean.pageList.isEmpty())) {
            for (AppInfoBean.PageBean pageBean : bean.pageList) {
                if (pageBean.isRecommend()) {
                    AppPreference.putPageRecName(pageBean.pageName);
                } else if (pageBean.isDiscovery()) {
                    AppPreference.putPageDisName(pageBean.pageName);
                } else if (pageBean.isBookshelf()) {
                    AppPreference.putPageBsName(pageBean.pageName);
                    VVPApplication.instance.pageBsName = pageBean.pageName;
                } else if (pageBean.isPersonal()) {
                    AppPreference.putPagePerName(pageBean.pageName);
                }
            }
        }
    }

    /**
     * Parses app_backcolor and falls back to white when it is empty or not a valid color.
     */
    private static int getBgColorInt(AppInfoBean bean) {
        int color;
        try {
            color = Color.parseColor(bean.bgColor);
        } catch (Exception e) {
            color = Color.WHITE;
            e.printStackTrace();
        }
        return color;
    }

    /**
     * Loads the first ad image on the calling thread, so it is cached before this method returns,
     * and the rest on the app executor. An empty list does nothing.
     */
    private static void adImagePreviousWork(final List<AppInfoBean.AdvertisementBean> adList) {
        if (adList.isEmpty()) return;

        AppInfoBean.AdvertisementBean first = adList.get(0);
        cacheAdImg(first);

        VVPApplication.instance.executorService.execute(() -> {
            // The loop starts at 1 because the first ad was already loaded above.
            for (int i = 1; i < adList.size(); i++) {
                cacheAdImg(adList.get(i));
            }
        });
    }

    /**
     * Blocks until Glide has loaded the ad background, and the logo when showLogo is true. A
     * failure is printed and the remaining loads for that ad are skipped.
     */
    private static void cacheAdImg(AppInfoBean.AdvertisementBean ad) {
        String url = ImageUtil.getAdImageUrl(ImageUtil.getAdBgUrl(ad));

        try {
            // submit().get() waits for the download, so this method must not be called on the main
            // thread.
            GlideApp.with(VVPApplication.instance).load(url).submit().get();
            if (ad.showLogo()) {
                url = ImageUtil.getAdImageUrl(ad.logoUrl);
                GlideApp.with(VVPApplication.instance).load(url).submit().get();
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns share_url on status 1, otherwise null.
     */
    public static String parseGetShareUrl(BookshelfDBMP dbmp, String resp) throws JSONException {
        JSONObject object = decodeRespAndSetTime(resp);
        int status = getStatusAndCheckKick(object, dbmp);
        String url = null;

        if (status == 1) {
            url = object.optString("share_url");
        }

        return url;
    }

    /**
     * Only unwraps the encoded body; url is the reply text.
     */
    public static String parseEpubFontInfo(String url, Map<String, String> params) throws IOException {
        return getSXRESP(params, url);
    }

    /**
     * On an io thread, decodes the hot word reply. On status 1 it stamps the micro-library API
     * time with the given type, library, company, portal and crc values, stores the keywords for
     * company and portal, and posts a successful MicroLibHotWordEvent; otherwise it posts a failed
     * one. Exceptions are logged and post nothing.
     */
    public static void parseMicroLibHotWordData(String resp, int companyId, String portal, int apiType, int libraryId, int newCrc) {
        Completable.create(emitter -> {
            BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
            try {
                JSONObject object = decodeRespAndSetTime(resp);
                int status = getStatusAndCheckKick(object, dbmp);
                if (status == 1) {
                    // The API time is stamped before the keywords are stored.
                    MicroLibPageApiDAO.getInstance().updateMicroLibPageApiTime(apiType, libraryId, companyId, portal, newCrc);

                    JSONArray keyWordJsonArray = object.optJSONArray("keyword");
                    List<MicroLibKeyword> hotWordList = getKeywordList(keyWordJsonArray);
                    MicroLibKeyWordDAO.getInstance().insertHotWordList(hotWordList, companyId, portal);
                    EventBus.getDefault().post(new MicroLibHotWordEvent(true, status));
                } else {
                    EventBus.getDefault().post(new MicroLibHotWordEvent(false, status));
                }
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, LogTool::error);
    }

    /**
     * Maps keyword objects in order; the -1 passed to MicroLibKeyword is the same for every entry.
     * A non-object element makes getJSONObject throw.
     */
    private static List<MicroLibKeyword> getKeywordList(JSONArray jsonArray) throws JSONException {
        List<MicroLibKeyword> list = new ArrayList<>();
        if (jsonArray != null) {
            int len = jsonArray.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject dataObj = jsonArray.getJSONObject(i);
                    if (dataObj != null) {
                        int id = dataObj.optInt("id");
                        String word = dataObj.optString("word");
                        int searchCount = dataObj.optInt("search_count");
                        long updateTime = dataObj.optLong("update_time");
                        int lib_id = dataObj.optInt("library_id");
                        int companyId = dataObj.optInt("company_id");
                        int hot = dataObj.optInt("hot");

                        list.add(new MicroLibKeyword(id, word, searchCount, updateTime, lib_id, companyId, -1, hot));
                    }
                }
            }
        }
        return list;
    }

    /**
     * On an io thread parses search results, highlights the search words in the
     * search_list_highlight color, caches the items and posts a MicroLibSearchDataEvent with
     * request flag, word, items, total pages and search type. Failed statuses and exceptions also
     * post a failed event, the latter with status 0, so a listener also hears about failures.
     */
    public static void parseMicroLibSearchData(String resp, int libraryId, String portal, String searchWord, String requestFlag, String searchType) {
        Completable.create(emitter -> {
            int color = VVPApplication.instance.getResources().getColor(R.color.search_list_highlight);
            BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
            try {
                JSONObject object = decodeRespAndSetTime(resp);
                int status = getStatusAndCheckKick(object, dbmp);
                if (status == 1) {
                    JSONArray jsonArray = object.optJSONArray("searchResult");
                    int totalPage = object.optInt("totalPage");

                    //将数据存数数据库并修改为db中的数据
                    List<MicroLibItem> list = parseMicroLibItemJsonList(jsonArray, 0, libraryId, portal, true, searchWord, color);
                    MicroLibSearchDataEvent event = new MicroLibSearchDataEvent(true, status, requestFlag, searchWord);
                    event.itemList = list;
                    event.totalPage = totalPage;
                    event.searchType = searchType;
                    EventBus.getDefault().post(event);
                } else {
                    EventBus.getDefault().post(new MicroLibSearchDataEvent(false, status, requestFlag, searchWord));
                }
            } catch (Exception e) {
                LogTool.error(e);
                // A parse failure reports status 0, which no successful reply uses.
                EventBus.getDefault().post(new MicroLibSearchDataEvent(false, 0, requestFlag, searchWord));
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, e -> {
                    LogTool.error(e);
                    EventBus.getDefault().post(new MicroLibSearchDataEvent(false, 0, requestFlag, searchWord));
                });
    }

    /**
     * Parses items in array order with the same order value, highlights matches when a non-empty
     * search word is given, and stores the list for libraryId and portal, asynchronously when
     * cache is true and synchronously otherwise. A null array stores and returns an empty list.
     */
    private static List<MicroLibItem> parseMicroLibItemJsonList(JSONArray jsonArray, int order, int libraryId, String portal, boolean cache, String searchWord, int highLightColor) {
        List<MicroLibItem> itemList = new ArrayList<>();
        if (jsonArray != null) {
            int noticeLen = jsonArray.length();
            for (int i = 0; i < noticeLen; i++) {
                MicroLibItem microLibItem = parseMicroLibItemObj(order, jsonArray.optJSONObject(i));
                itemList.add(microLibItem);
                // A null or empty search word leaves nameSSB, descSSB and searchKeyWord unset.
                if (searchWord != null && searchWord.length() > 0) {
                    findHighlight(microLibItem, searchWord, highLightColor);
                    microLibItem.searchKeyWord = searchWord;
                }
            }
        }

        // The list is handed to storage after highlighting, so stored items carry the same
        // highlight fields.
        if (cache) {
            MicroLibItemDAO.getInstance().putMicroLibItemListAsync(libraryId, portal, itemList);
        } else {
            MicroLibItemDAO.getInstance().putMicroLibItemList(libraryId, portal, itemList);
        }
        return itemList;
    }

    /**
     * Builds highlighted copies of the name and description. The search word * highlights both
     * texts completely. Otherwise each space-separated word goes through
     * RegUtil.replaceSearchWork, its * and ? become .* and .?, and every case-insensitive match is
     * colored; e.g. a remaining a*b becomes the pattern a.*b.
     */
    private static void findHighlight(MicroLibItem microLibItem, String searchWord, int highLightColor) {
        SpannableStringBuilder nameSSB = new SpannableStringBuilder(microLibItem.name);
        SpannableStringBuilder descSSB = new SpannableStringBuilder(microLibItem.desc);
        if (searchWord.equals("*")) {
            int nameLen = microLibItem.name.length();
            nameSSB.setSpan(new ForegroundColorSpan(highLightColor), 0, nameLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int descLen = microLibItem.desc.length();
            descSSB.setSpan(new ForegroundColorSpan(highLightColor), 0, descLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            String strArray[] = searchWord.split(" ");
            for (String str : strArray) {
                str = RegUtil.replaceSearchWork(str);
                // Turn the search wildcards into regex wildcards
                if (str.contains("*")) {
                    str = str.replace("*", ".*");
                }
                if (str.contains("?")) {
                    str = str.replace("?", ".?");
                }
                // Matching ignores case, so ab also colors AB.
                Pattern p = Pattern.compile(str, Pattern.CASE_INSENSITIVE);
                Matcher nameMatcher = p.matcher(microLibItem.name);
                Matcher descMatcher = p.matcher(microLibItem.desc);
                while (nameMatcher.find()) {
                    int start = nameMatcher.start();
                    int end = nameMatcher.end();
                    nameSSB.setSpan(new ForegroundColorSpan(highLightColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                while (descMatcher.find()) {
                    int start = descMatcher.start();
                    int end = descMatcher.end();
                    descSSB.setSpan(new ForegroundColorSpan(highLightColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        microLibItem.nameSSB = nameSSB;
        microLibItem.descSSB = descSSB;
    }

    /**
     * Maps one item object; missing ids and flags default to -1. The intro, word head and history
     * contents are always created, empty when absent, while their configs stay null without
     * mix_conf. Each mix block is tagged 1 for intro, 2 for word head and 3 for history.
     */
    private static MicroLibItem parseMicroLibItemObj(int order, JSONObject jsonObject) {
        int id = jsonObject.optInt("item_id", -1);
        String identify = jsonObject.optString("item_identify");
        int number = jsonObject.optInt("item_number", -1);
        String name = jsonObject.optString("item_name");
        String desc = jsonObject.optString("item_description");
        int libraryId = jsonObject.optInt("library_id", -1);
        int subLibId = jsonObject.optInt("sublib_id", -1);
        int itemOnline = jsonObject.optInt("item_online", -1);
        int itemDeleted = jsonObject.optInt("item_deleted", -1);
        long createTime = jsonObject.optLong("create_time");
        long updateTime = jsonObject.optLong("update_time");
        int companyId = jsonObject.optInt("company_id", -1);
        int relGroupId = jsonObject.optInt("group_id", -1);
        int relType = jsonObject.optInt("rel_type", -1);
        int relOrder = jsonObject.optInt("rel_order", -1);
        JSONArray mixIntrContent = jsonObject.optJSONArray("item_intr");
        JSONArray mixWordHeadContent = jsonObject.optJSONArray("mix_word_head");
        JSONArray mixHistoryContent = jsonObject.optJSONArray("mix_history");
        JSONObject mixConfObj = jsonObject.optJSONObject("mix_conf");
        String signIdf = jsonObject.optString("sign_idf");

        MixConfig mixIntrConfig = null;
        MixConfig mixWordHeadConfig = null;
        MixConfig mixHistoryConfig = null;
        if (mixConfObj != null) {
            JSONObject mixIntrObj = mixConfObj.optJSONObject("intr");
            JSONObject mixWordHeadObj = mixConfObj.optJSONObject("word_head");
            JSONObject mixHistoryObj = mixConfObj.optJSONObject("history");
            mixIntrConfig = getMixConf(mixIntrObj, 1);
            mixWordHeadConfig = getMixConf(mixWordHeadObj, 2);
            mixHistoryConfig = getMixConf(mixHistoryObj, 3);
        }

        MixContent mixContentIntr = getMixContent(mixIntrContent, 1);
        MixContent mixContentWordHead = getMixContent(mixWordHeadContent, 2);
        MixContent mixContentHistory = getMixContent(mixHistoryContent, 3);

        return new MicroLibItem(id, identify, number, name, desc, libraryId, subLibId, itemOnline, itemDeleted, createTime, updateTime,
                companyId, relGroupId, relType, relOrder, order, null, mixContentIntr, mixIntrConfig, mixContentWordHead, mixWordHeadConfig, mixContentHistory, mixHistoryConfig, signIdf);
    }

    /**
     * Collects the array's values as strings in order, under the given position; a missing array
     * gives an empty list.
     */
    private static MixContent getMixContent(JSONArray jsonArray, int pos) {
        List<String> stringList = new ArrayList<>();
        if (jsonArray != null) {
            int cLen = jsonArray.length();
            for (int index = 0; index < cLen; index++) {
                String character = jsonArray.optString(index);
                stringList.add(character);
            }
        }
        return new MixContent(pos, stringList);
    }

    /**
     * Type and style default to 1 only when the object is missing; a present object without those
     * keys gives 0.
     */
    private static MixConfig getMixConf(JSONObject jsonObject, int pos) {
        int type = 1, style = 1;
        if (jsonObject != null) {
            type = jsonObject.optInt("type");
            style = jsonObject.optInt("style");
        }
        return new MixConfig(type, style, pos);
    }

    /**
     * On an io thread parses an item's content fields and attaches them to the given item,
     * together with its favourite state from MicroLibFavDAO as 1 or 0, then posts a
     * MicroLibItemDetailEvent. Failed statuses post a failed event; exceptions are only logged.
     * The item passed in is modified in place.
     */
    public static void parseMicroLibItemContent(String resp, MicroLibItem microLibItem, int companyId, int subLibId, String portal) {
        Completable.create(emitter -> {
            BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
            try {
                JSONObject object = decodeRespAndSetTime(resp);
                int status = getStatusAndCheckKick(object, dbmp);
                if (status == 1) {
                    JSONArray itemContentObj = object.optJSONArray("item_contents");
                    List<MicroLibItemContent> list = parseMicroListContent(microLibItem.id, itemContentObj);

                    MicroLibItemDetailEvent event = new MicroLibItemDetailEvent(true, status);
                    microLibItem.contentList = list;
                    event.microLibItem = microLibItem;

                    // The favourite flag is looked up by the item's library, its id, and the
                    // company, sub-library and portal given by the caller.
                    microLibItem.fav = MicroLibFavDAO.getInstance().getItemFav(microLibItem.libraryId, microLibItem.id, companyId, subLibId, portal) ? 1 : 0;
                    EventBus.getDefault().post(event);
                } else {
                    EventBus.getDefault().post(new MicroLibItemDetailEvent(false, status));
                }
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, LogTool::error);
    }

    /**
     * Returns null, not an empty list, when item_contents is missing or empty, so contentList can
     * become null.
     */
    private static List<MicroLibItemContent> parseMicroListContent(int microLibItemId, JSONArray contentArray) throws JSONException {
        if (contentArray != null) {
            int len = contentArray.length();
            if (len != 0) {
                List<MicroLibItemContent> list = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    JSONObject itemObj = contentArray.getJSONObject(i);
                    int contentId = itemObj.optInt("content_id");
                    int fieldId = itemObj.optInt("extend_field_id");
                    int fieldType = itemObj.optInt("extend_field_type");
                    String contentHtml = itemObj.optString("content_html");
                    String fieldName = itemObj.optString("extend_field_name");

                    MicroLibItemContent microLibItemContent = new MicroLibItemContent(microLibItemId, contentId, fieldId, fieldType, contentHtml, fieldName);
                    list.add(microLibItemContent);
                }
                return list;
            }
        }
        return null;
    }

    /**
     * On an io thread parses one group with its items, caches the group asynchronously for company
     * and portal, and posts a MicroLibGroupDetailEvent with the page total. companyId and portal
     * also serve as compId and kw, so the items are cached under them too.
     */
    public static void parseMicroLibGroupItem(String resp, int companyId, String portal) {
        Completable.create(emitter -> {
            BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
            try {
                JSONObject object = decodeRespAndSetTime(resp);
                int status = getStatusAndCheckKick(object, dbmp);
                if (status == 1) {
                    JSONObject groupObj = object.optJSONObject("group");
                    JSONObject groupItems = object.optJSONObject("group_items");
                    int totalPage = object.optInt("pageTotal");

                    MicroLibGroup microLibGroup = parseMicroLibGroupObj(groupObj, groupItems, companyId, portal);
                    MicroLibGroupDetailEvent event = new MicroLibGroupDetailEvent(true, status);
                    event.microLibGroup = microLibGroup;
                    event.totalPage = totalPage;

                    ArrayList<MicroLibGroup> list = new ArrayList<>();
                    list.add(microLibGroup);
                    // The group is wrapped in a one-element list for the DAO.
                    MicroLibGroupDAO.getInstance().putGroupAsync(companyId, portal, list);

                    EventBus.getDefault().post(event);
                } else {
                    EventBus.getDefault().post(new MicroLibGroupDetailEvent(false, status));
                }
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, LogTool::error);
    }

    /**
     * On an io thread parses the page list, sorts it by MicroLibPageInfo's natural order, stores
     * it for company and portal, and posts a MicroLibPageInfoEvent; a failed status posts the
     * failed form without a list.
     */
    public static void parseMicroLibPage(String resp, int companyId, String portal, int newApiCrc) {
        Completable.create(emitter -> {
            BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
            try {
                JSONObject object = decodeRespAndSetTime(resp);
                int status = getStatusAndCheckKick(object, dbmp);
                if (status == 1) {
                    List<MicroLibPageInfo> microLibPageInfoList = new ArrayList<>();
                    JSONArray dataArray = object.optJSONArray("pageInfo");
                    if (dataArray != null) {
                        int length = dataArray.length();
                        if (length > 0) {
                            for (int i = 0; i < length; i++) {
                                JSONObject dataObj = dataArray.optJSONObject(i);
                                int pageId = dataObj.optInt("page_id");
                                String pageName = dataObj.optString("page_name");
                                String pageNameEn = dataObj.optString("page_name_en");
                                int order = dataObj.optInt("page_order");
                                int display = dataObj.optInt("page_display");
                                int type = dataObj.optInt("page_type");
                                int company = dataObj.optInt("company_id");
                                int libraryId = dataObj.optInt("library_id");

                                microLibPageInfoList.add(new MicroLibPageInfo(pageId, pageName, pageNameEn, order, display, type, company, libraryId));
                            }
                        }
                    }

                    //排序
                    Collections.sort(microLibPageInfoList);

                    // Stored after sorting, so the database order matches the posted list.
                    MicroLibPageInfoDAO.getInstance().update(companyId, portal, microLibPageInfoList);

                    EventBus.getDefault().post(new MicroLibPageInfoEvent(true, microLibPageInfoList));
                } else {
                    EventBus.getDefault().post(new MicroLibPageInfoEvent(false));
                }
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, LogTool::error);
    }

    /**
     * On status 1 builds a QR code for the returned URL with the launcher icon as logo, and posts
     * a successful CanvasserEvent with URL, name and bitmap; otherwise posts a failed event. The
     * icon is first decoded for its bounds only, then decoded with inSampleSize so it is about 20
     * dp wide.
     */
    public static void parseCanvasser(BookshelfDBMP dbmp, String url, Map<String, String> map) throws IOException, JSONException {
        String resp = getSXRESP(map, url);
        JSONObject json = decodeRespAndSetTime(resp);
        int status = getStatusAndCheckKick(json, dbmp);
        if (status == 1) {
            String canvasserUrl = json.optString("url");
            String dName = json.optString("d_name");

            Bitmap qrBitmap;
            Resources res = VVPApplication.instance.getResources();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds only outWidth and outHeight are filled and no bitmap is
            // allocated.
            BitmapFactory.decodeResource(res, R.mipmap.ic_launcher, options);
            options.inJustDecodeBounds = false;
            float dpWidth = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 20f,
                    DimensionTool.getDisplayMetrics());
            // e.g. a 192 px icon where 20 dp is 60 px gives round(3.2) = 3. An icon narrower than
            // half of 20 dp gives 0, which BitmapFactory handles like 1.
            options.inSampleSize = Math.round(options.outWidth / dpWidth);
            Bitmap logo = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher, options);
            qrBitmap = QRCodeHelper.genQRCode(canvasserUrl, logo);

            EventBus.getDefault().post(new CanvasserEvent(true, canvasserUrl, dName, qrBitmap));
        } else {
            EventBus.getDefault().post(new CanvasserEvent(false, null, null, null));
        }
    }

    /**
     * On status 1 stamps API time 10 and stores the cash totals, rebate income and checkout
     * records for the current member. A RebateRecordEvent is posted in both branches.
     */
    public static void parseRebateRecord(BookshelfDBMP dbmp, String url, Map<String, String> map) throws JSONException, IOException {
        String resp = getSXRESP(map, url);
        JSONObject json = decodeRespAndSetTime(resp);
        int status = getStatusAndCheckKick(json, dbmp);
        if (status == 1) {
            UserTokenDAO.getInstance().updateApiTime(dbmp, 10);

            double cash = json.optDouble("remainder_amount");
            double total = json.optDouble("rebate_total");
            double checkout = json.optDouble("cash_total");
            double month = json.optDouble("this_month_rebate");

            RebateCash rebateCash = new RebateCash(cash, total, checkout, month);
            // Cash figures, income and checkouts are all stored under the current member's id.
            RebateCashDAO.getInstance().update(dbmp, rebateCash, VVPApplication.instance.member.id);

            List<RebateData> list = getRebateData(json);
            List<RebateData> clist = getCashData(json);

            RebateDataIncomeDAO.getInstance().update(dbmp, list, VVPApplication.instance.member.id);
            RebateDataCheckoutDAO.getInstance().update(dbmp, clist, VVPApplication.instance.member.id);

            EventBus.getDefault().post(new RebateRecordEvent());
        } else {
            EventBus.getDefault().post(new RebateRecordEvent());
        }
    }
    
    /**
     * Maps rebate income entries, converting item_type to the app's numbering. A missing array
     * gives an empty list.
     */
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
    
    /**
     * Cash-out entries carry only the time and the amount.
     */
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
    
    /**
     * On success sets the remaining amount to 0, stores the cash figures and posts
     * CheckoutEvent(true); otherwise posts CheckoutEvent(false). Kick checking is off.
     */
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
    
    /**
     * Returns the unwrapped body text for the caller to parse.
     */
    public static String parseBookNotes(String s, Map<String, String> logKeys) throws IOException {
        return getSXRESP(logKeys, s);
    }
    
    /**
     * On an io thread records the refresh time for the class and series, stores the course expand
     * templates, replaces the class-series relations and posts the template list. A failed status
     * returns early without recording a time. A missing list records the time but posts nothing.
     * Parse exceptions reach the subscriber's error handler and are logged. The returned
     * Disposable lets the caller cancel the work.
     */
    public static Disposable parseCourseExpandTemplate(String s, int classId, int seriesId) {
        return Completable.create(emitter -> {

            JSONObject rootJson = decodeRespAndSetTime(s);

            if (1 != getStatusAndCheckKick(rootJson)) {
                return;
            }

            ClassroomDatabase db = ClassroomDatabase.getInstance(VVPApplication.instance);

            // The refresh time uses the device clock in milliseconds.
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
                // Relations for this class and series are cleared before the insert, so templates
                // the server no longer lists lose their link.
                relCrsETPDao.clearByClassBook(classId, seriesId);
                relCrsETPDao.insert(relCrsETPList);

                EventBus.getDefault().post(new CourseContentExpandRemoteEvent(cETList));
            }
        }).subscribeOn(Schedulers.io()).subscribe(() -> {}, LogTool::error);
    }
    
    /**
     * On an io thread parses a course body into lessons, exam lessons, menus and sidebar
     * templates, and replaces them in the viewer database through updateData.
     * CourseContentRemoteEvent is posted after the databases are closed, whether parsing
     * succeeded, failed or threw.
     */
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

                        // sidebar is an object keyed by template; every value is read as one
                        // template, in the order the keys are returned.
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

            // Outside the try, so listeners are told to reload even after a failure.
            EventBus.getDefault().post(new CourseContentRemoteEvent());
        }).subscribeOn(Schedulers.io()).subscribe(() -> {}, LogTool::error);
    }

    /**
     * Replaces the course's menus, lessons (together with the exam lessons) and templates. Menus
     * are inserted only when the new list is non-empty.
     */
    private static void updateData(ViewerDBMP vdbmp, int courseId, ArrayList<CourseMenu> menuList, List<Lesson> lessonList, List<CourseTemplate> templateList, List<Lesson> sqlLessonList) {
        ViewerDAO.getInstance().deleteCourseMenuByCourseId(vdbmp, courseId);
        if (!menuList.isEmpty())
            ViewerDAO.getInstance().insertCourseMenuInfo(vdbmp, menuList);

        LessonDAO.deleteAndInsertLessonList(vdbmp, courseId, lessonList, sqlLessonList);
        CourseTemplateDAO.delAndInsert(vdbmp, courseId, templateList);
    }
    
    /**
     * Parses coin tiers, refreshes the member from the reply's user object and posts
     * GetRechargeCoinEvent with the list. Failed statuses and exceptions post a failed event with
     * null.
     */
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
                // The member is refreshed before the event is posted, so listeners see the new
                // balance.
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

    /**
     * On success refreshes the member and posts a GetRechargeCoinEvent with a null list; returns
     * the status either way.
     */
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

    /**
     * Returns the status only; member data is not changed.
     */
    public static int parseVerifyWallet(String s, Map<String, String> logKeys) throws JSONException, IOException {
        String resp = getSXRESP(logKeys, s);

        JSONObject rootJson = decodeRespAndSetTime(resp);
        return getStatusAndCheckKick(rootJson);
    }
    
    /**
     * Returns null for empty input or unparsable JSON. Otherwise it returns a ClassroomInfo
     * holding the status, join state and error code, plus class details when info exists. Details
     * are copied whatever the status.
     */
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
            // Join state and error code default to 0 when absent.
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
    
    /**
     * Returns the status of a join-group reply.
     */
    public static int parseJoinGroup(String s) throws JSONException {
        JSONObject rootJson = decodeRespAndSetTime(s);
        return getStatusAndCheckKick(rootJson);
    }
    
    /**
     * On success stores the kind tree for app and udid, stamps the micro-library API time with the
     * fixed values shown, and posts a MicroLibCateDataEvent with the list; otherwise posts the
     * event with null.
     */
    public static void parseMicroLibCate(int appId, String udid, String s) throws JSONException {
        JSONObject rootJson = decodeRespAndSetTime(s);
        int status = getStatusAndCheckKick(rootJson);

        if (1 == status) {
            JSONArray microLibKindJson = rootJson.optJSONArray("cateResult");
            List<MicroLibKind> microLibKindList = parseMicroLibKind(microLibKindJson);

            MicroLibKindDAO.getInstance().update(appId, udid, microLibKindList);
            // The stamp is taken after the kinds are stored.
            MicroLibPageApiDAO.getInstance().updateMicroLibPageApiTime(0, 1557048431, appId, udid, 4);

            EventBus.getDefault().post(new MicroLibCateDataEvent(microLibKindList));
        } else {
            EventBus.getDefault().post(new MicroLibCateDataEvent(null));
        }
        
    }

    /**
     * Each kind keeps its array index as order, together with its parsed child categories.
     */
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

    /**
     * Recursive: children with their own non-empty child array are parsed the same way and flagged
     * HAS_CHILD; others get an empty list and NO_CHILD. Every level carries the same kindsId and
     * uses its array index as order.
     */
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
    
    /**
     * Parses search results without highlighting, caches them asynchronously under kindCode and
     * url, and returns an event with the items and total pages. A failed status returns an
     * unsuccessful event with no items.
     */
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
    
    /**
     * Unwraps the reply into a BaseBean and, on success, deletes all stored point records. No
     * server time or kick handling happens here.
     */
    public static BaseBean parseUABP(BookshelfDBMP dbmp, String s, Map<String, String> logKeys) throws IOException, JSONException {
        BaseBean baseBean = parseBaseBean(getSXRESP(logKeys, s));
        if (baseBean.isSuccess()) {
            PointRecordDAO.getInstance().delAll(dbmp);
        }
        return baseBean;
    }
    
    /**
     * Reads only time, status and errorMessage; BaseBean decides what counts as success.
     */
    public static BaseBean parseBaseBean(String jsonData) throws JSONException {
        JSONObject rootJson = new JSONObject(jsonData);
        
        long time = rootJson.optLong("time");
        int status = rootJson.optInt("status");
        JSONObject errorMessage = rootJson.optJSONObject("errorMessage");
        
        return new BaseBean(time, status, errorMessage);
    }
    
    /**
     * Maps the app info reply into an AppInfoBean with its menus, pages, config URLs, ad tactics,
     * ads with image URLs and assignments. Defaults that differ from 0 are and_web_open_status 1,
     * app_mark 2 and stat_send_num 5. Null entries in the menu, page and ad arrays are skipped.
     */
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
        // and_web_open_status defaults to 1 when absent.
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
                    // Ads without an image_url object are skipped entirely.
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


    /**
     * Maps assignment objects in order; missing ids and numbers default to 0.
     */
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

    /**
     * On success with an info object, parses the growth records, sorts them by GrowthRecord's
     * natural order and uses the first as the birth record, builds the BabyInfo, and stores both
     * the baby info and all growth records before returning the baby info. Otherwise returns null
     * and changes nothing.
     */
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
                    // Sorting happens before the first record is taken, so the birth record is the
                    // smallest by that order.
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

    /**
     * The due date and birthday arrive in seconds and are scaled to milliseconds; the rare-disease
     * text is handed to the bean to deserialize.
     */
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

    /**
     * Measurements default to 0.0 when absent; create_time is scaled from seconds to milliseconds.
     */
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

    /**
     * On success rebuilds the baby info from the reply root, keeps the birth record already in
     * memory, and stores it through its own database open and close.
     */
    public static int parseSaveBabyInfo(String url, Map<String, String> params) throws IOException, JSONException {
        JSONObject jObj = decodeRespAndSetTime(getSXRESP(params, url));
        int status = getStatusAndCheckKick(jObj);

        if (status == 1) {
            // Without in-memory baby info the new bean has no birth record.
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

    /**
     * On success updates the returned record (isEdit) or inserts it, and returns all stored
     * records; otherwise returns null.
     */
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

            // The full list is read back from the database after the write.
            mGRList = GrowthRecordDAO.getInstance().query(bookshelfDBMP);
        }

        return mGRList;
    }

    /**
     * Deletes the local record only after the server confirms with status 1.
     */
    public static int parseDelGrowthRecord(BookshelfDBMP bookshelfDBMP, String url, Map<String, String> params,
                                           GrowthRecord gr) throws IOException, JSONException {
        JSONObject jObj = decodeRespAndSetTime(getSXRESP(params, url));
        int status = getStatusAndCheckKick(jObj);

        if (status == 1) {
            GrowthRecordDAO.getInstance().del(bookshelfDBMP, gr);
        }

        return status;
    }

    /**
     * On success clears the pending user tags. A failure in the delete is printed, and the status
     * is still returned.
     */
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

    /**
     * On success with card_info, returns a CourseCardGroup built from the group fields at the
     * reply root plus the index zip, joined detail zips, header and footer. Otherwise returns
     * null.
     */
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
                        // e.g. detail_zip [a, b] becomes a,b after the trailing comma is removed.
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

    /**
     * Parses the plain reply in p.first. On success every value in body is a collect id and
     * becomes one CourseCardCollect for the given item and group, stamped with the reply time.
     */
    public static List<CourseCardCollect> parseSaveGroupCollect(Pair<String, Map<String, String>> p, CourseCardItem item, CourseCardGroup group, int collectType, int userId) throws JSONException {
        final List<CourseCardCollect> collectList = new ArrayList<>();

        JSONObject jObj = decodeRespAndSetTime(p.first);
        int status = getStatusAndCheckKick(jObj);

        if (status == 1) {
            long t = jObj.optLong("time");
            JSONObject body = jObj.optJSONObject("body");
            // The keys of body are ignored; only their values are read.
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

    /**
     * Returns the status of a delete-collect reply.
     */
    public static int parseDelGroupCollect(Pair<String, Map<String, String>> p) throws JSONException {
        JSONObject jObj = decodeRespAndSetTime(p.first);
        return getStatusAndCheckKick(jObj);
    }

    /**
     * Maps collect_source entries to collects for the current member. Returns an empty list when
     * the status fails or the arrays are missing.
     */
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

    /**
     * Returns {stat_domain, stat_sd} on success, otherwise null.
     */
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

    /**
     * On success parses the member's classes with their books, replaces the member's class
     * relations and the book relations of the returned classes, and inserts the classes and books.
     * Returns the class list, or null on failure.
     */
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
                        // Every listed class is linked to the current member.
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

            // The relation tables are cleared before inserting, which drops links the server no
            // longer lists; class and book rows are only inserted.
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

    /**
     * On success stores and returns the lesson stars. libraryId and classId come from the caller;
     * group and question bank come from each entry. Returns an empty list on failure.
     */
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

    /**
     * Fills the URL template with the fixed app number and client value 2, then derives the card
     * URL by replacing {w or c} with c and the wrong-answer URL by replacing it with w; e.g. x/{w
     * or c} gives x/c and x/w. Returns null when the status fails or cntInfo or list is missing.
     */
    public static ExamCollect parseExamCollect(Pair<String, Map<String, String>> p, int libId, int groupId) throws JSONException {
        JSONObject jObj = decodeRespAndSetTime(p.first);
        int status = getStatusAndCheckKick(jObj);

        ExamCollect examCollect = null;

        if (status == 1) {

            JSONObject cntInfo = jObj.optJSONObject("collectionCntInfo");

            if (cntInfo!=null) {
                String url = cntInfo.optString("url", "");

                // The app placeholder gets the same fixed number used elsewhere in this class.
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

    /**
     * Returns the text unchanged; decodeRespAndSetTime parses it directly.
     */
    private static String decodeResponse(String response) {
        return response;
    }

    /**
     * Types 1 and 2 are kept only with goods; every other type is always kept. e.g. type 1 with
     * null goods gives false, type 3 with null goods gives true.
     */
    private static boolean isAddMessage(int repCode, Goods goods) {
        return repCode != 1 && repCode != 2 || goods != null;
    }

    /**
     * Sticky flag: true stays true, and false becomes true once goods is non-null.
     */
    private static boolean resetSendItemUpdateFlag(boolean isUpdateItemOrder, Goods goods) {
        if (!isUpdateItemOrder) {
            isUpdateItemOrder = goods != null;
        }
        return isUpdateItemOrder;
    }
}
