/*
 * Builds the parameter maps for the app's server calls. Each builder starts a JSON body from
 * getCommonObj or getCommonUserObj, adds its own fields, and passes the body's text and one II_
 * value to sxSivirLux or sxFortuneAshe. Those call createParam, which adds the X- entries: ids,
 * version, market, timestamp, time zone, token, sequence number, and values derived through
 * DemoTool from those same inputs. Beyond the shared time-zone formatter the class holds no state
 * of its own. It reads VVPApplication.instance throughout, and it increments and persists the
 * global sequence counter on every signed map. getStatisticAPIParam and getHLSKeyParam build maps
 * without createParam, and a few builders return a VVPRequest that carries an image as a FilePair.
 */
package com.bravano.vvportal.network;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.baby.bean.BabyInfo;
import com.bravano.vvportal.baby.bean.GrowthRecord;
import com.bravano.vvportal.database.model.PointRecord;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.entity.PayEntity;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.framework.FilePair;
import com.bravano.vvportal.preference.AppPreference;
import com.bravano.vvportal.util.DigestUtil;
import com.bravano.vvportal.util.FileTool;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field and method is static, so callers use the class directly without creating an
 * instance.
 */
public class RequestParamWorker {

    /**
     * Each II_ string is passed as the f argument of createParam and is stored under X-F. It is
     * the header entry that tells one builder's request apart from another's. Only the string
     * value matters to the server side; the order of declaration carries no meaning.
     */
    private static final String II_GET_GUEST_USER_ID        = "72902";
    private static final String II_SET_TOKEN                = "72901";
    private static final String II_GET_PAGE_DATA            = "72903";
    private static final String II_GET_BOOK_INFO            = "72904";
    private static final String II_GET_SERIES_INFO          = "72905";
    private static final String II_GET_SERIES_BOOK          = "72906";
    private static final String II_GET_CATEGORY_BOOK        = "72908";
    private static final String II_GET_KEYWORD              = "72909";
    private static final String II_SEARCH_BY_KEYWORD        = "72910";
    private static final String II_GET_BOOK_ID_BY_SERIES    = "72911";
    private static final String II_GET_CODE                 = "72912";
    private static final String II_VERIFY_CODE              = "72913";
    private static final String II_REGISTER                 = "72914";
    private static final String II_LOGIN                    = "72915";
    private static final String II_LOGOUT                   = "72916";
    private static final String II_CHANGE_PWD               = "72917";
    private static final String II_GET_USER_INFO            = "72919";
    private static final String II_SAVE_INFO                = "72918";
    private static final String II_RELEASE_DEVICE           = "72920";
    /**
     * Unlike its neighbours this number is public, so outside code can pass it as fno to
     * thirdUserLoginParamKing. bindPNParamKing reaches the same method with II_BIND_PN instead.
     */
    public static final String II_THIRD_LOGIN               = "72921";
    private static final String II_BIND_PN                  = "72922";
    private static final String II_GET_BUY_LIST             = "72925";
    private static final String II_GET_MESSAGE              = "72926";
    private static final String II_READ_MESSAGE             = "72927";
    private static final String II_ACTIVATE                 = "72928";
    private static final String II_GET_SERVICE              = "72929";
    private static final String II_GET_SERVICE_INFO         = "72930";
    private static final String II_GET_COMPANY_INFO         = "72931";
    private static final String II_GET_APP_INFO             = "72932";
    private static final String II_SAVE_NEWS_LIKE_CNT       = "72933";
    private static final String II_GET_UPDATE_LIST          = "72934";
    private static final String II_GET_BOOK_VIEW_INFO       = "72935";
    private static final String II_GET_AUTH_KEY             = "72936";
    private static final String II_GET_MEDIA_DOWNLOAD_SETTING = "72944";
    private static final String II_GET_SHARE_URL            = "72943";
    private static final String II_GET_PAY_ORDER_INFO = "72942";
    private static final String II_GET_MORE_BOOK_INFO = "72940";
    private static final String II_GET_MORE_SERIES_INFO = "72941";
    private static final String II_GET_EPUB_FONT_INFO = "72946";

    private static final String II_GET_PAGE_DATA_MICRO_LIB = "72947";
    private static final String II_GET_HOT_WORD_DATA_MICRO_LIB = "72948";
    private static final String II_GET_SEARCH_DATA_MICRO_LIB = "72949";
    
    private static final String II_GET_ITEM_MICRO_LIB = "72950";
    private static final String II_GET_GROUP_ITEM_MICRO_LIB = "72951";
    private static final String II_WX_BIND_PHONE = "72952";
    private static final String II_GET_PAGE_MICRO_LIB = "72953";
    /*获取招募员*/
    private static final String II_GET_CANVASSER = "72954";
    /*返利记录*/
    private static final String II_GET_REBATE_RECORD = "72955";
    /*提现*/
    private static final String II_DO_TO_CASH = "72956";
    /*同步笔记*/
    private static final String II_DO_SYNC_BOOK_NOTE = "72957";
    private static final String II_COURSE_TEMPLATE = "72958";
    private static final String II_GET_RECHARGE_COIN = "72959";
    private static final String II_PAY = "72960";
    private static final String II_VERIFY_WALLET = "72961";
    private static final String II_GET_ADV_SEARCH_DATA_MICRO_LIB = "72962";
    private static final String II_JOIN_GROUP = "72963";
    private static final String II_GET_KINDS_CATEGORY = "72964";
    private static final String II_SC_SEARCH_DATA = "72965";
    private static final String II_UABP = "72966";
    /*宝宝信息*/
    private static final String II_GET_BABY_INFO = "72967";
    private static final String II_SAVE_BABY_INFO = "72968";
    private static final String II_SAVE_GROWTH_RECORD = "72969";
    private static final String II_DEL_GROWTH_RECORD = "72970";
    private static final String II_SEND_USER_TAG = "72971";
    private static final String II_GET_GROUP_CARD = "72972";
    private static final String II_SAVE_CARD_COLLECT = "72973";
    private static final String II_GET_CARD_COLLECT = "72974";
    private static final String II_DEL_CARD_COLLECT  = "72975";
    private static final String II_GET_STA_URL = "72976";
    private static final String II_GET_CLASS_DATA = "72977";
    private static final String II_COURSE_EXPAND_TEMPLATE = "72978";
    private static final String II_GET_LESSON_STAR = "72979";
    private static final String II_GET_EXAM_COLLECT = "72980";

    /**
     * getCategoryBookParam turns its boolean onlyNode into one of these two values, sent as text:
     * true gives "1" and false gives "2", not "0".
     */
    private static final int CATEGORY_ONLY_NODE = 1;
    private static final int CATEGORY_NOT_ONLY_NODE = 2;

    /**
     * getBookInfoParam and getSeriesInfoParam map their nerf flag onto these values. true sends
     * "2" and false sends "1".
     */
    private static final int DETAIL_INFO_NOT_NERF = 1;
    private static final int DETAIL_INFO_NERF = 2;

    /**
     * Public, and passed as the final input of the DemoTool.socialESona call in getHLSKeyParam,
     * after all the request values.
     */
    public static final String HLS_KEY = "HLS_KEY_PLACEHOLDER";
    /**
     * The pattern "z" formats only the time-zone name for X-TZ. Locale.CHINA fixes the language of
     * that name so it does not follow the device locale. This single static instance is shared by
     * every createParam call.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("z", Locale.CHINA);

    /**
     * Produces the X-NO value by calling DemoTool.socialESona with the app token, a freshly
     * generated random UUID, the timestamp text, appId and uid, followed by socialETeemo, "2" and
     * the market flag. A new UUID goes in on every call, so the inputs differ each time even when
     * ts, appId and uid repeat.
     */
    private static String genNO(String ts, String appId, String uid) {
        return DemoTool.socialESona(
                VVPApplication.instance.appInfo.appToken,
                UUID.randomUUID().toString(),
                ts,
                appId,
                uid,
                DemoTool.socialETeemo(),
                "2",
                VVPApplication.instance.marketFlag
        );
    }

    /**
     * Follows genNO's argument pattern, but it leads with socialECassiopeia of the application and
     * takes the already generated no plus socialEVayne. Because no is one of its inputs,
     * createParam must compute X-NO before X-AS.
     */
    private static String getAS(String no, String ts, String appId, String uid) {
        return DemoTool.socialESona(
                DemoTool.socialECassiopeia(VVPApplication.instance),
                no,
                DemoTool.socialEVayne(),
                ts,
                appId,
                uid,
                DemoTool.socialETeemo(),
                "2",
                VVPApplication.instance.marketFlag
        );
    }

    /**
     * Combines the app token, no and socialEQuinn with the usual ts/appId/uid/version/"2"/market
     * tail. createParam feeds the result together with dt into socialECaitlyn to form X-DT. The
     * method is public, so code elsewhere can rebuild the same value if it holds the same no, ts,
     * appId and uid.
     */
    public static String getDTSonaFace(String no, String ts, String appId, String uid) {
        return DemoTool.socialESona(
                VVPApplication.instance.appInfo.appToken,
                no,
                DemoTool.socialEQuinn(),
                ts,
                appId,
                uid,
                DemoTool.socialETeemo(),
                "2",
                VVPApplication.instance.marketFlag
        );
    }

    /**
     * A shorter four-input socialESona call: app token, socialEQuinn, the given dt, then "2". It
     * needs no timestamp or ids, unlike getDTSonaFace.
     */
    public static String getDTHelios(String dt) {
        return DemoTool.socialESona(
                VVPApplication.instance.appInfo.appToken,
                DemoTool.socialEQuinn(),
                dt,
                "2");
    }

    /**
     * Decimal text of the millisecond value; for example 1234 becomes "1234". createParam uses
     * this one string both for X-TS and as the ts input of every derived value.
     */
    private static String getTS(long ts) {
        return String.valueOf(ts);
    }


    /**
     * Fills map with the complete X- header set for one request. The at/ct pair chooses how X-NO,
     * X-AS and X-DT are produced: sxSivirLux and sxFortuneAshe each pass a fixed pair. The order
     * matters because X-NO feeds both X-AS and X-DT. The UnsupportedEncodingException declared
     * across this class comes only from the URLEncoder call below.
     */
    private static void createParam(Map<String, String> map, String uid, String userType, String at, String ct, String dt, String f) throws UnsupportedEncodingException {
        // The clock is read once, so X-TS, X-TZ and every DemoTool-derived value describe the same
        // instant.
        long ts = System.currentTimeMillis();
        String tsSTR = getTS(ts);
        // The same fixed numeric app id is written into getCommonObj and getSetTokenObj bodies as
        // well, so the header and the JSON body carry equal appId text.
        String appId = String.valueOf(1557048431);
        putParam(map, "X-APPID", appId);
        putParam(map, "X-UID", uid);
        putParam(map, "X-UT", userType);
        putParam(map, "X-VER", DemoTool.socialETeemo());
        putParam(map, "X-OS", "2");
        putParam(map, "X-MK", VVPApplication.instance.marketFlag);
        putParam(map, "X-TS", tsSTR);
        putParam(map, "X-TZ", simpleDateFormat.format(new Date(ts)));
        putParam(map, "X-TK", VVPApplication.instance.appInfo.appToken);
        putParam(map, "X-AT", at);
        putParam(map, "X-CT", ct);
        // The post-increment sends the current counter and then advances it, and the advanced
        // value is persisted at once. For example, with seq at 7 the header gets "7", the field
        // becomes 8, and AppPreference stores 8. Every signed map therefore consumes one number,
        // even if the request is never sent.
        putParam(map, "X-SEQ", String.valueOf(VVPApplication.instance.seq++));
        AppPreference.setSEQ(VVPApplication.instance.seq);
        putParam(map, "X-F", f);

        String no;
        // X-NO is "-1" only for the exact pair sxSivirLux passes, socialESivir with socialELux.
        // Every other combination, including sxFortuneAshe's, gets a fresh genNO value.
        if (at.equals(DemoTool.socialESivir()) && ct.equals(DemoTool.socialELux()))
            no = "-1";
        else
            no = genNO(tsSTR, appId, uid);
        putParam(map, "X-NO", no);
        // The X-AS key is always present. For at equal to socialESivir it holds an empty string;
        // otherwise it holds getAS computed from the X-NO just chosen.
        if (!at.equals(DemoTool.socialESivir()))
            putParam(map, "X-AS", getAS(no, tsSTR, appId, uid));
        else
            putParam(map, "X-AS", "");
        // When ct is not socialELux, the body text is replaced by the socialECaitlyn result of
        // getDTSonaFace and dt, then URL-encoded as UTF-8. With socialELux the JSON text goes into
        // X-DT unchanged. A sxSivirLux body is therefore readable text, while a sxFortuneAshe body
        // is transformed.
        if (!ct.equals(DemoTool.socialELux()))
            putParam(map, "X-DT", URLEncoder.encode(
                    DemoTool.socialECaitlyn(getDTSonaFace(no, tsSTR, appId, uid), dt), "UTF-8"));
        else
            putParam(map, "X-DT", dt);
    }

    /**
     * A plain HashMap put: a repeated key keeps the last value, and null values such as an unset
     * market flag are stored as null rather than skipped.
     */
    private static void putParam(Map<String, String> map, String k, String v) {
        map.put(k, v);
    }

    /**
     * Takes uid and user type from VVPApplication.instance.member without a null check. This
     * overload, and the matching sxFortuneAshe one, therefore require a member to be set, or they
     * throw NullPointerException before any header is written.
     */
    private static void sxSivirLux(Map<String, String> map, String dt, String f) throws UnsupportedEncodingException {
        sxSivirLux(map, String.valueOf(VVPApplication.instance.member.id), String.valueOf(VVPApplication.instance.member.type), dt, f);
    }

    /**
     * For callers that supply uid and user type themselves; it passes the socialESivir/socialELux
     * pair, which gives X-NO "-1", an empty X-AS and a raw X-DT.
     */
    private static void sxSivirLux(Map<String, String> map, String uid, String userType, String dt, String f) throws UnsupportedEncodingException {
        createParam(map, uid, userType, DemoTool.socialESivir(), DemoTool.socialELux(), dt, f);
    }

    /**
     * Same member precondition as the sxSivirLux overload above. Builders that send no user fields
     * in the body, such as getCodeParamKing, registerParamKing and loginParamKing, still need a
     * member object because the header reads it here.
     */
    private static void sxFortuneAshe(Map<String, String> map, String dt, String f) throws UnsupportedEncodingException {
        sxFortuneAshe(map, String.valueOf(VVPApplication.instance.member.id), String.valueOf(VVPApplication.instance.member.type), dt, f);
    }

    /**
     * Passes the socialEMissFortune/socialEAshe pair, so X-NO comes from genNO, X-AS from getAS,
     * and X-DT is transformed and URL-encoded. setTokenParamKing and getGuestUserIdParamKing call
     * this overload with "-1" for both ids, so they do not read the member.
     */
    private static void sxFortuneAshe(Map<String, String> map, String uid, String userType, String dt, String f) throws UnsupportedEncodingException {
        createParam(map, uid, userType, DemoTool.socialEMissFortune(), DemoTool.socialEAshe(), dt, f);
    }

    /**
     * Base body shared by most builders: token, company, app and market identifiers, and the
     * version under "v", which matches X-VER. Ids are put as strings. Several builders later
     * overwrite companyId, companyIdentifier, appId or token in the returned object;
     * JSONObject.put replaces an existing key.
     */
    private static JSONObject getCommonObj() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("token", VVPApplication.instance.appInfo.appToken);
        obj.put("companyId", String.valueOf(VVPApplication.instance.appInfo.companyId));
        obj.put("companyIdentifier", VVPApplication.instance.appInfo.companyIdentifier);
        obj.put("appId", String.valueOf(1557048431));
        obj.put("appIdentifier", VVPApplication.instance.appInfo.appIdentifier);
        obj.put("marketId", VVPApplication.instance.marketFlag);
        obj.put("v", DemoTool.socialETeemo());
        // 获取推广数据
        VVPApplication.instance.initPromoData();
        // Both distributor fields are added together and only when valid() is true; otherwise
        // neither key appears.
        if (VVPApplication.instance.distributorData.valid()) {
            obj.put("distributor_id", VVPApplication.instance.distributorData.distributorId);
            obj.put("promotion_id", VVPApplication.instance.distributorData.promotionId);
        }
        return obj;
    }

    /**
     * Device-description body used only for the set-token request. It does not start from
     * getCommonObj, so it has no company, identifier or promotion fields. deviceType is "2" when
     * DimensionTool reports a pad and "1" otherwise.
     */
    private static JSONObject getSetTokenObj(String token, String oldToken) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("token", token);
        obj.put("os", "2");
        obj.put("osEdition", VVPApplication.instance.appInfo.osVersion);
        obj.put("deviceType", DimensionTool.isPad() ? "2" : "1");
        obj.put("deviceModel", VVPApplication.instance.appInfo.osVersion);
        obj.put("screenSize", String.valueOf(DimensionTool.getScreenSize()));
        obj.put("market", VVPApplication.instance.marketFlag);
        obj.put("appId", String.valueOf(1557048431));
        // When AppPreference.getIsNotVersion2_2() is true the old token is blanked to an empty
        // string; otherwise the caller's oldToken is sent as given.
        obj.put("oldToken", AppPreference.getIsNotVersion2_2() ? "" : oldToken);
        obj.put("v", DemoTool.socialETeemo());
        return obj;
    }

    /**
     * getCommonObj plus userId, userIdentifier and userType, all taken from the current member.
     * With no member set the result is exactly getCommonObj, so the user fields are absent rather
     * than empty.
     */
    private static JSONObject getCommonUserObj() throws JSONException {
        JSONObject obj = getCommonObj();
        if (null != VVPApplication.instance.member) {
            obj.put("userId", String.valueOf(VVPApplication.instance.member.id));
            obj.put("userIdentifier", VVPApplication.instance.member.identifier);
            obj.put("userType", String.valueOf(VVPApplication.instance.member.type));
        }
        return obj;
    }

    /**
     * Like getCommonUserObj, except that userId comes from the argument instead of member.id. The
     * other two fields still come from the member, and if no member is set the argument is dropped
     * as well, leaving no userId key.
     */
    private static JSONObject getCommonUserObjWithMID(int _memberId) throws JSONException {
        JSONObject obj = getCommonObj();
        if (null != VVPApplication.instance.member) {
            obj.put("userId", String.valueOf(_memberId));
            obj.put("userIdentifier", VVPApplication.instance.member.identifier);
            obj.put("userType", String.valueOf(VVPApplication.instance.member.type));
        }
        return obj;
    }

    /*******************************参数列表*************************/
    static HashMap<String, String> setTokenParamKing(String token, String oldToken) throws JSONException, UnsupportedEncodingException {
        // The body comes from getSetTokenObj, and both ids passed to createParam are "-1", so
        // neither the header nor the body reads the member.
        JSONObject obj = getSetTokenObj(token, oldToken);
        HashMap<String, String> map = new HashMap<>();
        sxFortuneAshe(map, "-1", "-1", obj.toString(), II_SET_TOKEN);
        return map;
    }

    static HashMap<String, String> getGuestUserIdParamKing() throws JSONException, UnsupportedEncodingException {
        // A guest request: the body has no user fields and the header ids are both "-1", so it
        // works before any member exists.
        JSONObject obj = getCommonObj();
        HashMap<String, String> map = new HashMap<>();
        sxFortuneAshe(map, "-1", "-1", obj.toString(), II_GET_GUEST_USER_ID);
        return map;
    }

    /**
     * "time" is always "0". The companyId argument goes under relOtherAppId, while companyId from
     * getCommonObj keeps the app's own company.
     */
    static HashMap<String, String> getPageDataParam(String pageId, int companyId) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObj();
        obj.put("time", "0");
        obj.put("pageId", pageId);
        obj.put("relOtherAppId", String.valueOf(companyId));
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_GET_PAGE_DATA);
        return map;
    }

    /**
     * The argument companyId and companyIdentifier replace the app's own values from getCommonObj.
     * The app's company id is kept separately under appCompanyId, so both reach the server.
     */
    static HashMap<String, String> getBookInfoParam(boolean nerf, String companyIdentifier, String bookIdentifier, int bookId, int companyId) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObj();
        obj.put("companyId", String.valueOf(companyId));
        obj.put("companyIdentifier", companyIdentifier);
        obj.put("appCompanyId", String.valueOf(VVPApplication.instance.appInfo.companyId));
        obj.put("bookId", String.valueOf(bookId));
        obj.put("bookIdentifier", bookIdentifier);
        if (nerf)
            obj.put("nerf", String.valueOf(DETAIL_INFO_NERF));
        else
            obj.put("nerf", String.valueOf(DETAIL_INFO_NOT_NERF));
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_GET_BOOK_INFO);
        return map;
    }

    static HashMap<String, String> courseTemplateParam(int bookId) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObj();
        // The bookId argument is sent under the key course_id.
        obj.put("course_id", String.valueOf(bookId));
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_COURSE_TEMPLATE);
        return map;
    }
    static HashMap<String, String> courseExpandTemplateParam(int bookId,int groupId) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObj();
        // Unlike courseTemplateParam, this body uses bookId and adds groupId, both as text.
        obj.put("bookId", String.valueOf(bookId));
        obj.put("groupId", String.valueOf(groupId));
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_COURSE_EXPAND_TEMPLATE);
        return map;
    }

    /**
     * Builds one entry per key of bookIdentifierMap, and looks up the company identifier under the
     * same key in companyIdentifierMap. Array order follows HashMap iteration, not the order of
     * insertion. An empty map yields "[]".
     */
    static HashMap<String, String> getMoreBookInfoParam(HashMap<String, String> bookIdentifierMap, HashMap<String, String> companyIdentifierMap) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObj();
        JSONArray arr = new JSONArray();
        for (String bookId : bookIdentifierMap.keySet()) {
            String bookIdentifier = bookIdentifierMap.get(bookId);
            // A key missing from companyIdentifierMap gives null here. Android's JSONObject.put
            // removes the mapping for a null value, so that entry carries no c_idf at all.
            String companyIdentify = companyIdentifierMap.get(bookId);
            JSONObject obj1 = new JSONObject();
            obj1.put("b_id", bookId);
            obj1.put("b_idf", bookIdentifier);
            obj1.put("c_idf", companyIdentify);
            arr.put(obj1);
        }
        // The array is stored as its text form, so the server receives book_key_str as an escaped
        // JSON string rather than a nested array.
        obj.put("book_key_str", arr.toString());
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_GET_MORE_BOOK_INFO);
        return map;
    }

    static HashMap<String, String> getSeriesInfoParam(boolean nerf, int seriesId, String seriesIdentifier, int companyId, String companyIdentifier) throws JSONException, UnsupportedEncodingException {
        // Mirrors getBookInfoParam for series: the argument company replaces the common one,
        // appCompanyId keeps the app's own, and nerf maps to "2" or "1".
        JSONObject obj = getCommonUserObj();
        obj.put("seriesId", String.valueOf(seriesId));
        obj.put("seriesIdentifier", seriesIdentifier);
        obj.put("companyId", String.valueOf(companyId));
        obj.put("appCompanyId", String.valueOf(VVPApplication.instance.appInfo.companyId));
        obj.put("companyIdentifier", companyIdentifier);
        if (nerf)
            obj.put("nerf", String.valueOf(DETAIL_INFO_NERF));
        else
            obj.put("nerf", String.valueOf(DETAIL_INFO_NOT_NERF));
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_GET_SERIES_INFO);
        return map;
    }

    /**
     * Same shape as getMoreBookInfoParam, with s_id/s_idf keys and the array sent as text under
     * series_key_str. Missing company identifiers likewise drop c_idf from that entry.
     */
    static HashMap<String, String> getMoreSeriesBookInfoParam(HashMap<String, String> seriesIdentifierMap, HashMap<String, String> companyIdentifierMap) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObj();
        JSONArray arr = new JSONArray();
        for (String seriesId : seriesIdentifierMap.keySet()) {
            String seriesIdentify = seriesIdentifierMap.get(seriesId);
            String companyIdentify = companyIdentifierMap.get(seriesId);
            JSONObject obj1 = new JSONObject();
            obj1.put("s_id", seriesId);
            obj1.put("s_idf", seriesIdentify);
            obj1.put("c_idf", companyIdentify);
            arr.put(obj1);
        }
        obj.put("series_key_str", arr.toString());
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_GET_MORE_SERIES_INFO);
        return map;
    }

    static HashMap<String, String> getSeriesBookParam(int seriesId, String seriesIdentifier, int companyId, String companyIdentifier, int channelId) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObj();
        obj.put("seriesId", String.valueOf(seriesId));
        obj.put("seriesIdentifier", seriesIdentifier);
        obj.put("companyId", String.valueOf(companyId));
        obj.put("companyIdentifier", companyIdentifier);
        // The channelId argument is what goes out under "page".
        obj.put("page", String.valueOf(channelId));
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_GET_SERIES_BOOK);
        return map;
    }


    /**
     * fatherCategoryId is sent under channelId and categoryId under its own key. For example,
     * onlyNode false with thisPage 3 puts page "3" and onlyNode "2".
     */
    static HashMap<String, String> getCategoryBookParam(int fatherCategoryId, int categoryId, int companyId, String companyIdentifier, int thisPage, boolean onlyNode) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObj();
        obj.put("categoryId", String.valueOf(categoryId));
        obj.put("channelId", String.valueOf(fatherCategoryId));
        obj.put("companyId", String.valueOf(companyId));
        obj.put("companyIdentifier", companyIdentifier);
        obj.put("page", String.valueOf(thisPage));
        if (onlyNode)
            obj.put("onlyNode", String.valueOf(CATEGORY_ONLY_NODE));
        else
            obj.put("onlyNode", String.valueOf(CATEGORY_NOT_ONLY_NODE));
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_GET_CATEGORY_BOOK);
        return map;
    }

    static HashMap<String, String> getKeywordParam(int page) throws JSONException, UnsupportedEncodingException {
        // The body consists only of the common user fields.
        JSONObject obj = getCommonUserObj();
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_GET_KEYWORD);
        return map;
    }

    /**
     * The given companyId replaces the app's own companyId from getCommonObj.
     */
    static HashMap<String, String> searchByKeywordParam(String keyword, int companyId) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObj();
        obj.put("keyword", keyword);
        obj.put("companyId", String.valueOf(companyId));
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_SEARCH_BY_KEYWORD);
        return map;
    }

    static HashMap<String, String> getBookIdBySeriesParam(String seriesMarkId) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObj();
        // The seriesMarkId text is sent unchanged under the key "series".
        obj.put("series", seriesMarkId);
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_GET_BOOK_ID_BY_SERIES);
        return map;
    }

    /**
     * The action number is sent as text. There are no user fields in the body, but the member is
     * still read for the X-UID and X-UT entries.
     */
    static HashMap<String, String> getCodeParamKing(String account, int action) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonObj();
        obj.put("account", account);
        obj.put("action", String.valueOf(action));
        HashMap<String, String> map = new HashMap<>();
        sxFortuneAshe(map, obj.toString(), II_GET_CODE);
        return map;
    }

    /**
     * The token parameter is what is sent under "code".
     */
    static HashMap<String, String> verifyCodeParamKing(String account, String token) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonObj();
        obj.put("account", account);
        obj.put("code", token);
        HashMap<String, String> map = new HashMap<>();
        sxFortuneAshe(map, obj.toString(), II_VERIFY_CODE);
        return map;
    }

    static HashMap<String, String> wxBindPhone(String account, String code) throws JSONException, UnsupportedEncodingException {
        // Starts from the user body, so the member's ids travel along with account and code.
        JSONObject jsonObject = getCommonUserObj();
        jsonObject.put("account", account);
        jsonObject.put("code", code);
        HashMap<String, String> map = new HashMap<>();
        sxFortuneAshe(map, jsonObject.toString(), II_WX_BIND_PHONE);
        return map;
    }

    /**
     * The account and password sit in the JSON body. Under the sxFortuneAshe pair, X-DT holds the
     * socialECaitlyn result URL-encoded, not the plain JSON.
     */
    static HashMap<String, String> registerParamKing(String userName, String passWord) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonObj();
        obj.put("account", userName);
        obj.put("password", passWord);
        HashMap<String, String> map = new HashMap<>();
        sxFortuneAshe(map, obj.toString(), II_REGISTER);
        return map;
    }

    /**
     * Body layout matches registerParamKing; only the X-F value differs.
     */
    static HashMap<String, String> loginParamKing(String userName, String passWord) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonObj();
        obj.put("account", userName);
        obj.put("password", passWord);
        HashMap<String, String> map = new HashMap<>();
        sxFortuneAshe(map, obj.toString(), II_LOGIN);
        return map;
    }

    /**
     * Members get the user body plus "old"; non-members get the plain body and no "old" key, even
     * if one is passed. Both paths use sxFortuneAshe, so a member object is needed for the header
     * either way.
     */
    static HashMap<String, String> changePwdParamKing(String account, String old, String pwd, boolean isMember) throws JSONException, UnsupportedEncodingException {
        JSONObject obj;
        if (isMember)
            obj = getCommonUserObj();
        else
            obj = getCommonObj();
        obj.put("account", account);
        obj.put("password", pwd);
        if (isMember)
            obj.put("old", old);
        HashMap<String, String> map = new HashMap<>();
        sxFortuneAshe(map, obj.toString(), II_CHANGE_PWD);
        return map;
    }

    static HashMap<String, String> logoutParamKing() throws JSONException, UnsupportedEncodingException {
        // Nothing beyond the common user fields is sent.
        JSONObject obj = getCommonUserObj();
        HashMap<String, String> map = new HashMap<>();
        sxFortuneAshe(map, obj.toString(), II_LOGOUT);
        return map;
    }

    static HashMap<String, String> getUserInfoParamKing() throws JSONException, UnsupportedEncodingException {
        // Body layout matches logoutParamKing; only X-F differs.
        JSONObject obj = getCommonUserObj();
        HashMap<String, String> map = new HashMap<>();
        sxFortuneAshe(map, obj.toString(), II_GET_USER_INFO);
        return map;
    }

    /**
     * Returns null when no qqLoginMember is stored, so callers must check for null before using
     * the result. Otherwise it resends the stored third-party login data and qqLoginBitmap
     * together with the phone number and code, through thirdUserLoginParamKing, with II_BIND_PN as
     * X-F.
     */
    static VVPRequest bindPNParamKing(String pn, String code) throws JSONException, UnsupportedEncodingException {
        if (null != VVPApplication.instance.qqLoginMember) {
            return thirdUserLoginParamKing(VVPApplication.instance.qqLoginMember.loginToken,
                    VVPApplication.instance.qqLoginMember.unionId,
                    VVPApplication.instance.qqLoginMember.type,
                    VVPApplication.instance.qqLoginMember.province,
                    VVPApplication.instance.qqLoginMember.gender,
                    VVPApplication.instance.qqLoginMember.nickname,
                    VVPApplication.instance.qqLoginBitmap,
                    pn,
                    code,
                    II_BIND_PN);
        } else {
            return null;
        }
    }

    /**
     * userType, province and sex are put as JSON numbers, unlike the string ids elsewhere. code
     * and pn are added only when non-empty. The returned VVPRequest has an empty url, the signed
     * map, and a file map that stays empty when bitmap is null or compression fails.
     */
    public static VVPRequest thirdUserLoginParamKing(String loginToken, String unionId, int userCat, int province, int gender, String nickName, Bitmap bitmap, String pn, String code, String fno) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonObj();
        obj.put("thirdUserToken", loginToken);
        obj.put("unionId", unionId);
        obj.put("userType", userCat);
        obj.put("province", province);
        obj.put("sex", gender);
        obj.put("nickname", nickName);
        if (!TextUtils.isEmpty(code)) {
            obj.put("code", code);
        }
        if (!TextUtils.isEmpty(pn)) {
            obj.put("pn", pn);
        }
        HashMap<String, String> map = new HashMap<>();
        sxFortuneAshe(map, obj.toString(), fno);
        HashMap<String, FilePair> fileMap = new HashMap<>();
        addLogoParam(bitmap, fileMap);
        return new VVPRequest("", map, fileMap);
    }

    /**
     * Encodes the bitmap as PNG into memory and registers it under "logo". PNG is lossless, so the
     * quality value has no effect. A failure is logged and leaves fileMap without the entry;
     * closing a ByteArrayOutputStream releases nothing.
     */
    private static void addLogoParam(Bitmap bitmap, HashMap<String, FilePair> fileMap) {
        ByteArrayOutputStream baos = null;
        if (null != bitmap) {
            try {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                FilePair pair = new FilePair("logo", baos.toByteArray());
                fileMap.put("logo", pair);
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                if (null != baos) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * getSaveUserInfoJsonObj returns null for an unknown which, an empty nickname or a null
     * student number. In those cases the request comes back with the given url but null params and
     * null files. Only which equal to 4 attaches the head image.
     */
    public static VVPRequest saveUserInfoParamKing(String url, int which, Object obj) throws JSONException, UnsupportedEncodingException {
        JSONObject jsonObj = getSaveUserInfoJsonObj(which, obj);
        VVPRequest request = new VVPRequest(url, null, null);
        if (null != jsonObj) {
            HashMap<String, String> map = new HashMap<>();
            sxFortuneAshe(map, jsonObj.toString(), II_SAVE_INFO);
            request.setParams(map);
            // 4: upload the head image
            if (which == 4)
                setUserLogoParam(request);
        }
        return request;
    }

    /**
     * When the head image file is missing, the request's file map is left untouched. When the file
     * exists but reading fails, an empty map is still set, so the request carries no logo.
     */
    private static void setUserLogoParam(VVPRequest request) {
        //设置上传头像参数
        File file = FileTool.getHeadImgFileByMember();
        if (file.exists()) {
            HashMap<String, FilePair> fileMap = new HashMap<>();
            BufferedInputStream in = null;
            ByteArrayOutputStream out = null;
            try {
                in = new BufferedInputStream(new FileInputStream(file));
                out = new ByteArrayOutputStream();
                int size;
                // Reads one byte per call; the BufferedInputStream keeps this from becoming one
                // file read per byte.
                while ((size = in.read()) != -1) {
                    out.write(size);
                }
                FilePair pair = new FilePair("logo", out.toByteArray());
                fileMap.put("logo", pair);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (null != in)
                        in.close();
                    if (null != out)
                        out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            request.setFilePairMap(fileMap);
        }
    }

    /**
     * which selects the one field to send. 0 is the birthday in seconds, 1 the province, 2 the
     * sex, 3 the nickname, 4 nothing extra for the avatar upload, and 5 the student number. Any
     * other value returns null. obj must have the type its case casts to, or a ClassCastException
     * follows.
     */
    private static JSONObject getSaveUserInfoJsonObj(int which, Object obj) throws JSONException {
        JSONObject sbObj = null;
        switch (which) {
            case 4:
                sbObj = getCommonUserObj();
                break;
            case 3:
                String nickName = (String) obj;
                // An empty or null nickname returns null, so nothing is sent.
                if (!TextUtils.isEmpty(nickName)) {
                    sbObj = getCommonUserObj();
                    sbObj.put("nickname", nickName);
                }
                break;
            case 0:
                // A null Date falls back to the current time. The value is then cut from
                // milliseconds to whole seconds; for example 1500 ms becomes 1.
                Date date = (Date) obj;
                long birthday = date == null ? System.currentTimeMillis() : date.getTime();
                birthday /= 1000L;
                sbObj = getCommonUserObj();
                sbObj.put("birthday", String.valueOf(birthday));
                break;
            case 1:
                sbObj = getCommonUserObj();
                sbObj.put("province", String.valueOf(obj));
                break;
            case 2:
                sbObj = getCommonUserObj();
                sbObj.put("sex", String.valueOf(obj));
                break;
            case 5:
                String number = (String) obj;
                // Only null returns null here; an empty string is still sent as studentNumber.
                if (number != null) {
                    sbObj = getCommonUserObj();
                    sbObj.put("studentNumber", number);
                }
        }
        return sbObj;
    }

    static HashMap<String, String> releaseDeviceParam(String account, String pwd, int catId, String token) throws JSONException, UnsupportedEncodingException {
        // Sends the account, password and login token with the plain common body. The sxSivirLux
        // pair leaves the JSON readable in X-DT and still needs a member for the header.
        JSONObject obj = getCommonObj();
        obj.put("account", account);
        obj.put("password", pwd);
        obj.put("user_login_token", token);
        obj.put("user_type", String.valueOf(catId));
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_RELEASE_DEVICE);
        return map;
    }

    /**
     * The item type is converted with ItemTypeHelper.covertItemType from catIndex and itemType
     * before it is sent. part_whole_status is a number, 1 when teamBuy is set and wp otherwise,
     * while team_buying_status is the text "1" or "0".
     */
    static HashMap<String, String> getPayOrderInfoParamKing(int payMethod, String itemId, int itemType, int ipId, int catIndex, String lessonId, int wp, boolean teamBuy) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObj();
        int targetType = ItemTypeHelper.covertItemType(catIndex, itemType);
        obj.put("payMethod", String.valueOf(payMethod));
        obj.put("itemId", itemId);
        obj.put("itemType", String.valueOf(targetType));
        obj.put("ip_id", String.valueOf(ipId));
        obj.put("lesson_id", lessonId);
        obj.put("part_whole_status", teamBuy ? 1 : wp);
        obj.put("team_buying_status", teamBuy ? "1" : "0");
        // 获取邀请有礼的数据
        VVPApplication.instance.initPromoData();
        // 有完整数据 && 用户不是邀请人，才可视为有推广数据传入
        if (VVPApplication.instance.promoData.valid() && !String.valueOf(VVPApplication.instance.member.id).equals(VVPApplication.instance.promoData.cUID)) {
            obj.put("c_id", VVPApplication.instance.promoData.cID);
            obj.put("c_u_id", VVPApplication.instance.promoData.cUID);
            obj.put("d_id", VVPApplication.instance.promoData.dID);
            obj.put("start_time", VVPApplication.instance.promoData.startTime);
            obj.put("end_time", VVPApplication.instance.promoData.endTime);
        }
        HashMap<String, String> map = new HashMap<>();
        sxFortuneAshe(map, obj.toString(), II_GET_PAY_ORDER_INFO);
        return map;
    }

    static HashMap<String, String> getConsumptionRecordParam() throws JSONException, UnsupportedEncodingException {
        // Nothing beyond the common user fields is sent.
        JSONObject obj = getCommonUserObj();
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_GET_BUY_LIST);
        return map;
    }

    static HashMap<String, String> getSignedListParam(int userId) throws JSONException, UnsupportedEncodingException {
        // The given userId replaces member.id in the body, but only when a member is set.
        JSONObject obj = getCommonUserObjWithMID(userId);
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_GET_SERVICE);
        return map;
    }

    /**
     * newsId goes under serviceId and actionType under serviceType; memberId replaces the body's
     * userId.
     */
    static HashMap<String, String> getServiceInfoParam(int memberId, int newsId, int actionType) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObjWithMID(memberId);
        obj.put("serviceId", String.valueOf(newsId));
        obj.put("serviceType", String.valueOf(actionType));
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_GET_SERVICE_INFO);
        return map;
    }

    static HashMap<String, String> getMessageParam(long updateTIme, int memberId) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObjWithMID(memberId);
        // The update time is sent as decimal text, with no unit conversion.
        obj.put("time", String.valueOf(updateTIme));
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_GET_MESSAGE);
        return map;
    }

    static HashMap<String, String> readMessageParam(int messageId) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObj();
        // The message id is sent as text under message_id.
        obj.put("message_id", String.valueOf(messageId));
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_READ_MESSAGE);
        return map;
    }

    static HashMap<String, String> activateParamKing(String code) throws JSONException, UnsupportedEncodingException {
        // The activation code is added to the user body and signed with the sxFortuneAshe pair.
        JSONObject obj = getCommonUserObj();
        obj.put("code", code);
        HashMap<String, String> map = new HashMap<>();
        sxFortuneAshe(map, obj.toString(), II_ACTIVATE);
        return map;
    }

    static HashMap<String, String> getCompanyInfoParamKing() throws JSONException, UnsupportedEncodingException {
        // Only the common user fields are sent.
        JSONObject obj = getCommonUserObj();
        HashMap<String, String> map = new HashMap<>();
        sxFortuneAshe(map, obj.toString(), II_GET_COMPANY_INFO);
        return map;
    }

    static HashMap<String, String> getAppInfoParamKing() throws JSONException, UnsupportedEncodingException {
        // Same body as getCompanyInfoParamKing; only X-F differs.
        JSONObject obj = getCommonUserObj();
        HashMap<String, String> map = new HashMap<>();
        sxFortuneAshe(map, obj.toString(), II_GET_APP_INFO);
        return map;
    }

    /**
     * The argument names do not match the keys: actionType is sent as service_type and cnt as
     * action_type.
     */
    static HashMap<String, String> saveNewsLikeCntParam(int newsId, int actionType, int cnt) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObj();
        obj.put("newsId", String.valueOf(newsId));
        obj.put("service_type", String.valueOf(actionType));
        obj.put("action_type", String.valueOf(cnt));
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_SAVE_NEWS_LIKE_CNT);
        return map;
    }

    /**
     * isService is a JSON number, 1 or 0. The service branch sends the service ids. The item
     * branch converts the type with ItemTypeHelper.covertItemType and sends item fields, where
     * String.valueOf turns a null identifier or title into the text "null".
     */
    static HashMap<String, String> getShareUrlParam(boolean service, int serviceId, int serviceType, int subItemType, int itemId, String identifier, String itemTitle, int catIndex) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObj();
        if (service) {
            obj.put("isService", 1);
            obj.put("serviceId", String.valueOf(serviceId));
            obj.put("serviceType", String.valueOf(serviceType));
        } else {
            int itemType = ItemTypeHelper.covertItemType(catIndex, subItemType);
            obj.put("isService", 0);
            obj.put("itemType", String.valueOf(itemType));
            obj.put("itemId", String.valueOf(itemId));
            obj.put("itemIdentifier", String.valueOf(identifier));
            obj.put("itemTitle", String.valueOf(itemTitle));
        }
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_GET_SHARE_URL);
        return map;
    }

    /**
     * twoCodeComment is what goes out under companyIdentifier, replacing the app's own value.
     */
    static HashMap<String, String> getBookInfoByIdParamKing(int bookId, String bookIdentifier, String twoCodeComment) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObj();
        obj.put("companyIdentifier", twoCodeComment);
        obj.put("bookIdentifier", bookIdentifier);
        obj.put("bookId", String.valueOf(bookId));
        HashMap<String, String> map = new HashMap<>();
        sxFortuneAshe(map, obj.toString(), II_GET_BOOK_VIEW_INFO);
        return map;
    }

    static HashMap<String, String> getMediaDownloadSettingParam() throws JSONException, UnsupportedEncodingException {
        // Only the common user fields are sent.
        JSONObject obj = getCommonUserObj();
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_GET_MEDIA_DOWNLOAD_SETTING);
        return map;
    }

    /**
     * Uses the same X-F value as getMediaDownloadSettingParam, but adds mediaProviderId and signs
     * with the sxFortuneAshe pair, so its X-NO, X-AS and X-DT are all generated rather than "-1",
     * empty and raw.
     */
    static HashMap<String, String> getMediaSTSParamKing(int mediaSource) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObj();
        obj.put("mediaProviderId", String.valueOf(mediaSource));
        HashMap<String, String> map = new HashMap<>();
        sxFortuneAshe(map, obj.toString(), II_GET_MEDIA_DOWNLOAD_SETTING);
        return map;
    }

    static HashMap<String, String> getEpubFontKing() throws JSONException, UnsupportedEncodingException {
        // Only the common user fields are sent, signed with the sxFortuneAshe pair.
        JSONObject obj = getCommonUserObj();
        HashMap<String, String> map = new HashMap<>();
        sxFortuneAshe(map, obj.toString(), II_GET_EPUB_FONT_INFO);
        return map;
    }

    /**
     * Builds a one-entry list whose ids and time are JSON numbers. The list is sent as text under
     * "list" and is not nested.
     */
    static HashMap<String, String> getUpdateMediaBookParamKing(int bookId, String bookIdentifier, int companyId, String companyIdentifier, long lastTime) throws JSONException, UnsupportedEncodingException {
        JSONArray jArr = new JSONArray();
        JSONObject jObj = new JSONObject();
        jObj.put("bookId", bookId);
        jObj.put("bookIdentifier", bookIdentifier);
        jObj.put("companyId", companyId);
        jObj.put("companyIdentifier", companyIdentifier);
        jObj.put("time", lastTime);
        jArr.put(jObj);
        JSONObject obj = getCommonUserObj();
        obj.put("list", jArr.toString());
        HashMap<String, String> map = new HashMap<>();
        sxFortuneAshe(map, obj.toString(), II_GET_UPDATE_LIST);
        return map;
    }

    /**
     * u_idf is read from the member directly, so a member must be set.
     */
    public static HashMap<String, String> getAuthKeyParamKing(int bookId, String bookIdentifier, String companyIdentifier) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObj();
        obj.put("b_id", String.valueOf(bookId));
        obj.put("b_idf", bookIdentifier);
        obj.put("c_idf", companyIdentifier);
        obj.put("u_idf", VVPApplication.instance.member.identifier);
        HashMap<String, String> map = new HashMap<>();
        sxFortuneAshe(map, obj.toString(), II_GET_AUTH_KEY);
        return map;
    }


    static HashMap<String, String> getPageMicroLibParam(String userId, String bookId) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObj();
        // The userId argument replaces the appId that getCommonObj put in the body.
        obj.put("appId", userId);
        obj.put("bookId", bookId);
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_GET_PAGE_MICRO_LIB);
        return map;
    }

    /**
     * Adds pageId and bookId to the user body, both as the text passed in.
     */
    static HashMap<String, String> getPageDataMicroLibParam(String pageId, String bookId) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObj();
        obj.put("pageId", pageId);
        obj.put("bookId", bookId);
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_GET_PAGE_DATA_MICRO_LIB);
        return map;
    }

    /**
     * Only bookId is added to the user body.
     */
    static HashMap<String, String> getHotWordDataMicroLibParam(String bookId) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObj();
        obj.put("bookId", bookId);
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_GET_HOT_WORD_DATA_MICRO_LIB);
        return map;
    }

    /**
     * Every paging and search value is passed through as the text the caller gives, with no
     * parsing or defaults.
     */
    static HashMap<String, String> getSearchDataMicroLibParam(String bookId, String subId, String searchText, String pageNum, String pageRecord, String compId) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObj();
        obj.put("subId", subId);
        obj.put("bookId", bookId);
        obj.put("searchText", searchText);
        obj.put("pageNum", pageNum);
        obj.put("pageRecord", pageRecord);
        obj.put("compId", compId);
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_GET_SEARCH_DATA_MICRO_LIB);
        return map;
    }

    /**
     * Same as getSearchDataMicroLibParam plus searchType, with a different X-F value.
     */
    static HashMap<String, String> getAdvSearchDataMicroLibParam(String bookId, String subId, String searchText, String pageNum, String pageRecord, String compId, String searchType) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObj();
        obj.put("subId", subId);
        obj.put("bookId", bookId);
        obj.put("searchText", searchText);
        obj.put("searchType", searchType);
        obj.put("pageNum", pageNum);
        obj.put("pageRecord", pageRecord);
        obj.put("compId", compId);
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_GET_ADV_SEARCH_DATA_MICRO_LIB);
        return map;
    }

    /**
     * exerciseId goes under ItemIdentifier, and the numeric microLibCategoryId goes under ItemId
     * as a JSON number.
     */
    static HashMap<String, String> getItemMicroLibParam(String bookId, String exerciseId, int microLibCategoryId) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObj();
        obj.put("bookId", bookId);
        obj.put("ItemIdentifier", exerciseId);
        obj.put("ItemId", microLibCategoryId);
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_GET_ITEM_MICRO_LIB);
        return map;
    }

    /**
     * The argument names do not match the keys: itemId becomes bookId, exerciseId becomes page,
     * type becomes length, microLibCategoryId becomes groupIdentifier, and number becomes
     * resultSearchKw.
     */
    static HashMap<String, String> getGroupItemMicroLibParam(String itemId, String exerciseId, String type, String groupId, String microLibCategoryId, String number) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObj();
        obj.put("bookId", itemId);
        obj.put("page", exerciseId);
        obj.put("length", type);
        obj.put("groupId", groupId);
        obj.put("groupIdentifier", microLibCategoryId);
        obj.put("resultSearchKw", number);
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_GET_GROUP_ITEM_MICRO_LIB);
        return map;
    }

    /**
     * 获取招募人
     */
    public static HashMap<String, String> getCanvasserParam(String orderNo) throws JSONException, UnsupportedEncodingException {
        // The orderNo argument is sent under qr_id.
        JSONObject obj = getCommonUserObj();
        obj.put("qr_id", orderNo);
        HashMap<String, String> map = new HashMap<>();
        sxFortuneAshe(map, obj.toString(), II_GET_CANVASSER);
        return map;
    }

    /**
     * 获取返利记录
     */
    public static HashMap<String, String> getRebateRecordParam() throws JSONException, UnsupportedEncodingException {
        // Only the common user fields are sent.
        JSONObject obj = getCommonUserObj();
        HashMap<String, String> map = new HashMap<>();
        sxFortuneAshe(map, obj.toString(), II_GET_REBATE_RECORD);
        return map;
    }

    /**
     * 提现
     */
    public static HashMap<String, String> doToCashParam(String todo, String openID, String money) throws JSONException, UnsupportedEncodingException {
        // paysource is fixed to 6. The same three values are written both as top-level map
        // entries, next to the X- entries, and inside the JSON body. The money argument is what
        // fills true_name.
        JSONObject obj = getCommonUserObj();
        HashMap<String, String> map = new HashMap<>();
        map.put("paysource", String.valueOf(6));
        map.put("true_name", money);
        map.put("openID", openID);
        obj.put("paysource", String.valueOf(6));
        obj.put("true_name", money);
        obj.put("openID", openID);
        sxFortuneAshe(map, obj.toString(), II_DO_TO_CASH);
        return map;
    }

    /**
     * 同步笔记
     */
    public static HashMap<String, String> doBookNoteParam(String userId, String bookId, String range, String time) throws JSONException, UnsupportedEncodingException {
        // The four note values go only into the top-level map; the signed JSON body carries just
        // the common user fields.
        JSONObject obj = getCommonUserObj();
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("b_id", bookId);
        map.put("ranges", range);
        map.put("notetime", time);
        sxFortuneAshe(map, obj.toString(), II_DO_SYNC_BOOK_NOTE);
        return map;
    }

    public static HashMap<String, String> getRechargeCoinParam() throws JSONException, UnsupportedEncodingException {
        // Uses the plain common body, so no user fields are sent, though the header still reads
        // the member.
        JSONObject obj = getCommonObj();
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_GET_RECHARGE_COIN);
        return map;
    }

    /**
     * 加入分组
     * @param groupId 分组Id
     * @param userId  用户id
     */
    public static HashMap<String, String> getJoinGroupParam(String groupId, String userId,String studentNumber) throws JSONException, UnsupportedEncodingException {
        // The userId argument replaces the member's userId from the common body. A null
        // studentNumber is sent as an empty string.
        JSONObject obj = getCommonUserObj();
        obj.put("groupId", groupId);
        obj.put("userId", userId);
        obj.put("studentNumber", studentNumber == null ? "" : studentNumber);
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_JOIN_GROUP);
        return map;
    }

    /**
     * The entity's userId, companyId, token and appId replace the common values. All promotion
     * fields come from the entity instead of promoData. part_whole_status is 1 under team buying
     * and partWholeStatus otherwise, and team_buying_status is the number 1 or 0.
     */
    public static HashMap<String, String> getPayParam(PayEntity entity) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObj();
        HashMap<String, String> map = new HashMap<>();
        obj.put("userId", entity.p_userId);
        obj.put("companyId", entity.p_companyId);
        obj.put("itemType", entity.p_itemType);
        obj.put("itemId", entity.p_itemId);
        obj.put("itemPeriodId", entity.p_itemPeriodId);
        obj.put("token", entity.p_token);
        obj.put("appId", entity.p_appId);

        obj.put("c_id", entity.p_cId);
        obj.put("d_id", entity.p_dId);
        obj.put("start_time", entity.p_startTime);
        obj.put("end_time", entity.p_endTime);

        obj.put("distributor_id", entity.p_distributorId);
        obj.put("promotion_id", entity.p_promotionId);

        obj.put("lesson_id", entity.lessonIdStr);
        obj.put("part_whole_status", entity.teamBuy ? 1 : entity.partWholeStatus);
        obj.put("team_buying_status", entity.teamBuy ? 1 : 0);

        sxFortuneAshe(map, obj.toString(), II_PAY);
        return map;
    }

    public static HashMap<String, String> getVerifyWalletParam(PayEntity entity) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObj();
        HashMap<String, String> map = new HashMap<>();
        // Only the entity's outTradeNo is taken, sent under orderNo.
        obj.put("orderNo", entity.outTradeNo);
        sxFortuneAshe(map, obj.toString(), II_VERIFY_WALLET);
        return map;
    }

    public static HashMap<String, String> getMicroLibCateParam(String bookId, String channelId) throws UnsupportedEncodingException, JSONException {
        // Adds bookId and channelId as text, signed with the readable sxSivirLux pair.
        JSONObject obj = getCommonUserObj();
        HashMap<String, String> map = new HashMap<>();
        obj.put("bookId", bookId);
        obj.put("channelId", channelId);
        sxSivirLux(map, obj.toString(), II_GET_KINDS_CATEGORY);
        return map;
    }

    public static HashMap<String, String> getMicroLibScSearchParam(String bookId, String appId, String categoryId, String pageNum, String pageRecord) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObj();
        HashMap<String, String> map = new HashMap<>();
        // The appId argument replaces the appId that getCommonObj put in the body.
        obj.put("bookId", bookId);
        obj.put("appId", appId);
        obj.put("categoryId", categoryId);
        obj.put("pageNum", pageNum);
        obj.put("pageRecord", pageRecord);
        sxSivirLux(map, obj.toString(), II_SC_SEARCH_DATA);
        return map;
    }

    /**
     * Uses no createParam headers. AS is the MD5 of ts, uid, ket and type joined with no
     * separator; for example "1", "2", "k", "t" hash "12kt". Because there is no separator,
     * "1","23" and "12","3" give the same input. DT is the raw JSON text.
     */
    public static HashMap<String, String> getStatisticAPIParam(JSONObject jObj, String ts, String uid, String ket, String type) {
        HashMap<String, String> map = new HashMap<>();

        map.put("AS", DigestUtil.md5(ts + uid + ket + type));
        map.put("DT", jObj.toString());
        return map;
    }

    public static HashMap<String, String> getUAPBPParamKing(List<PointRecord> list) throws JSONException, UnsupportedEncodingException {
        HashMap<String, String> map = new HashMap<>();
        JSONObject obj = getCommonUserObj();
        JSONArray jPBPs = new JSONArray();
        // One entry per record, in list order; an empty list yields an empty array.
        for (PointRecord record : list) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", record.userId);
            jsonObject.put("assignmentId", record.assignmentId);
            jsonObject.put("assignmentBp", record.assignmentBp);
            jPBPs.put(jsonObject);
        }
        // The array is nested as a real JSON array here, not converted to text as book_key_str is.
        obj.put("assignmentData", jPBPs);
        sxFortuneAshe(map, obj.toString(), II_UABP);
        return map;
    }

    public static HashMap<String, String> getBabyInfoParam() throws UnsupportedEncodingException, JSONException {
        // Only the common user fields are sent.
        JSONObject obj = getCommonUserObj();
        HashMap<String, String> map = new HashMap<>();
        sxFortuneAshe(map, obj.toString(), II_GET_BABY_INFO);
        return map;
    }

    /**
     * 保存宝宝信息
     *
     * @param babyInfo BabyInfo
     */
    public static HashMap<String, String> saveBabyInfoParam(BabyInfo babyInfo) throws UnsupportedEncodingException, JSONException {
        // babyInfo.userId replaces the member's userId. The due date and birthday are cut from
        // milliseconds to seconds, for example 86400000 to 86400. The rare-disease data goes in as
        // whatever serializeRareDisease returns.
        JSONObject obj = getCommonUserObj();
        obj.put("userId", babyInfo.userId);
        obj.put("userStage", babyInfo.stage);
        obj.put("userDueDate", babyInfo.dueDate / 1000L);
        obj.put("userGestationalWeeks", babyInfo.gestationWeeks);
        obj.put("babySex", babyInfo.sex);
        obj.put("babyBirthday", babyInfo.birthday / 1000L);
        obj.put("babyName", babyInfo.nickName);
        obj.put("babyBloodType", babyInfo.bloodType);
        obj.put("babyRareDisease", babyInfo.serializeRareDisease());
        HashMap<String, String> map = new HashMap<>();
        sxFortuneAshe(map, obj.toString(), II_SAVE_BABY_INFO);
        return map;
    }

    /**
     * 保存成长记录
     *
     * @param isEdit 是否是编辑
     */
    public static HashMap<String, String> saveGrowthRecordParam(GrowthRecord growthRecordVo, boolean isEdit) throws UnsupportedEncodingException, JSONException {
        // recordId is included only when editing, so a new record goes out without one. updateTime
        // is ct cut to seconds.
        JSONObject obj = getCommonUserObj();
        if (isEdit)
            obj.put("recordId", growthRecordVo.id);
        obj.put("userId", growthRecordVo.userId);
        obj.put("babyWeight", growthRecordVo.weight);
        obj.put("babyHeight", growthRecordVo.height);
        obj.put("babyHeadCircumference", growthRecordVo.headSize);
        obj.put("updateTime", growthRecordVo.ct / 1000L);
        HashMap<String, String> map = new HashMap<>();
        sxFortuneAshe(map, obj.toString(), II_SAVE_GROWTH_RECORD);
        return map;
    }

    public static HashMap<String, String> delGrowthRecordParam(GrowthRecord growthRecordVo) throws UnsupportedEncodingException, JSONException {
        // Sends the record id and its owner's userId, which replaces the member's.
        JSONObject obj = getCommonUserObj();
        obj.put("recordId", growthRecordVo.id);
        obj.put("userId", growthRecordVo.userId);
        HashMap<String, String> map = new HashMap<>();
        sxFortuneAshe(map, obj.toString(), II_DEL_GROWTH_RECORD);
        return map;
    }

    public static HashMap<String, String> autoUserTag(String attrData) throws UnsupportedEncodingException, JSONException {
        JSONObject obj = getCommonUserObj();
        // attrData is passed through unchanged as itemData.
        obj.put("itemData", attrData);
        HashMap<String, String> map = new HashMap<>();
        sxFortuneAshe(map, obj.toString(), II_SEND_USER_TAG);
        return map;
    }

    public static HashMap<String, String> getGroupCard(String bookId, String sBookId, String sBookIdentifier, String groupId, String companyId,String companyIdentifier) throws UnsupportedEncodingException, JSONException {
        // The argument company replaces the common one and appCompanyId keeps the app's own.
        // String.valueOf turns a null companyId into the text "null".
        JSONObject obj = getCommonUserObj();
        obj.put("sBookId", sBookId);
        obj.put("sBookIdentifier", sBookIdentifier);
        obj.put("companyId", String.valueOf(companyId));
        obj.put("companyIdentifier", companyIdentifier);
        obj.put("appCompanyId", String.valueOf(VVPApplication.instance.appInfo.companyId));
        obj.put("bookId", bookId);
        obj.put("groupId", groupId);
        HashMap<String, String> map = new HashMap<>();
        sxFortuneAshe(map, obj.toString(), II_GET_GROUP_CARD);
        return map;
    }
    /**
     * idArr is a one-element array of an object holding item_id and item_name. cardsId and groupId
     * are JSON numbers.
     */
    public static HashMap<String, String> saveCardCollect(int bookId, int itemId, int cardsId, int groupId,String itemName) throws UnsupportedEncodingException, JSONException {
        JSONObject obj = getCommonUserObj();
        obj.put("bookId", String.valueOf(bookId));
        obj.put("cardsId", cardsId);
        obj.put("groupId", groupId);
        JSONArray jArray = new JSONArray();
        JSONObject arrObj = new JSONObject();
        arrObj.put("item_id", itemId);
        arrObj.put("item_name", itemName);
        jArray.put(arrObj);
        obj.put("idArr", jArray);
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_SAVE_CARD_COLLECT);
        return map;
    }
    public static HashMap<String, String> delCardCollect(int oId, int sId) throws UnsupportedEncodingException, JSONException {
        JSONObject obj = getCommonUserObj();
        // idArr holds sId as a single text element, while collect saving sends objects.
        obj.put("bookId", String.valueOf(oId));
        JSONArray jArr = new JSONArray();
        jArr.put(String.valueOf(sId));
        obj.put("idArr", jArr);
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_DEL_CARD_COLLECT);
        return map;
    }
    public static HashMap<String, String> getCardCollect(int oId) throws UnsupportedEncodingException, JSONException {
        JSONObject obj = getCommonUserObj();
        obj.put("bookId", String.valueOf(oId));
        // lth is always sent as "-1".
        obj.put("lth", "-1");
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_GET_CARD_COLLECT);
        return map;
    }
    public static HashMap<String, String> getStaUrl() throws JSONException, UnsupportedEncodingException {
        // Only the common user fields are sent.
        JSONObject obj = getCommonUserObj();
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_GET_STA_URL);
        return map;
    }
    public static HashMap<String, String> getClassData() throws JSONException, UnsupportedEncodingException {
        // Only the common user fields are sent, under the II_GET_CLASS_DATA number that
        // getM3U8Param also uses.
        JSONObject obj = getCommonUserObj();
        HashMap<String, String> map = new HashMap<>();
        sxSivirLux(map, obj.toString(), II_GET_CLASS_DATA);
        return map;
    }
    public static HashMap<String, String> getLessonStar(int bookId) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObj();
        HashMap<String, String> map = new HashMap<>();
        // The put comes after the map is created but before signing, so bookId is part of X-DT.
        obj.put("bookId", String.valueOf(bookId));
        sxSivirLux(map, obj.toString(), II_GET_LESSON_STAR);
        return map;
    }
    public static HashMap<String, String> getExamCollect(int bookId) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObj();
        HashMap<String, String> map = new HashMap<>();
        // Same body shape as getLessonStar; only X-F differs.
        obj.put("bookId", String.valueOf(bookId));
        sxSivirLux(map, obj.toString(), II_GET_EXAM_COLLECT);
        return map;
    }

    /**
     * Shares its X-F value with getClassData but adds book, company and lesson fields, and signs
     * with the sxFortuneAshe pair instead.
     */
    public static HashMap<String, String> getM3U8Param(int bookId, String bookIdentifier, int companyId, String companyIdentifier, int appCompanyId, int lessonId) throws JSONException, UnsupportedEncodingException {
        JSONObject obj = getCommonUserObj();
        HashMap<String, String> map = new HashMap<>();
        obj.put("bookId", String.valueOf(bookId));
        obj.put("bookIdentifier", String.valueOf(bookIdentifier));
        obj.put("companyId", String.valueOf(companyId));
        obj.put("companyIdentifier", companyIdentifier);
        obj.put("appCompanyId", String.valueOf(appCompanyId));
        obj.put("lessonId", String.valueOf(lessonId));
        sxFortuneAshe(map, obj.toString(), II_GET_CLASS_DATA);
        return map;
    }

    /**
     * Sets no X- headers. signPwd is socialESona over the map's own entries in a fixed order, then
     * HLS_KEY. Those entries must therefore be stored before it is computed. A null bookIdentifier
     * becomes the text "null" in both the entry and the signPwd input, while a null
     * companyIdentifier is passed as null.
     */
    public static HashMap<String, String> getHLSKeyParam(int bookId, String bookIdentifier, int companyId, String companyIdentifier, int appCompanyId, int lessonId, int s_id, int userId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(userId));
        map.put("bookId", String.valueOf(bookId));
        map.put("bookIdentifier", String.valueOf(bookIdentifier));
        map.put("companyId", String.valueOf(companyId));
        map.put("companyIdentifier", companyIdentifier);
        map.put("appCompanyId", String.valueOf(appCompanyId));
        map.put("lessonId", String.valueOf(lessonId));
        map.put("s_id", String.valueOf(s_id));
        map.put("signPwd", DemoTool.socialESona(map.get("userId"), map.get("companyId"), map.get("companyIdentifier"), map.get("bookId"),
                map.get("bookIdentifier"), map.get("lessonId"), map.get("appCompanyId"), map.get("s_id"), HLS_KEY));
        return map;
    }
}
