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

public final class ResponseWorker {
    private static final String NAME_STATUS = "status";
    private static final String NAME_TIME = "time";
    private static final String NAME_ERROR_MSG = "errorMessage";
    public static String getSXRESP(Map<String, String> headers, String response) throws IOException {
        if (response.contains("</div>")) {
            throw new IOException("service error");
        }
        // 解密
        String no = headers.get("X-NO");
        String appid = headers.get("X-APPID");
        String ts = headers.get("X-TS");
        String uid = headers.get("X-UID");

        String dtSonaFace = RequestParamWorker.getDTSonaFace(no, ts, appid, uid);
        String decrypt = DemoTool.socialEJinx(dtSonaFace, response);

        // base64解密
        byte[] decode = Base64.decode(decrypt, Base64.DEFAULT);

        // 解压
        return unzipString(decode);
    }

    static JSONObject decodeRespAndSetTime(String response) throws JSONException {
        String jsonStringResult = decodeResponse(response);
        JSONObject jsonObject = new JSONObject(jsonStringResult);
        setServerTime(jsonObject);
        return jsonObject;
    }

    public static String unzipString(byte[] decode) throws IOException {
        byte[] decodeBuffer = new byte[decode.length + 1];
        System.arraycopy(decode, 0, decodeBuffer, 0, decode.length);
        decodeBuffer[decode.length] = 0;
        InputStream in = new ByteArrayInputStream(decode);

        InputStream inf = new InflaterInputStream(in);

        ByteArrayOutputStream outStream = new ByteArrayOutputStream(512);
        int dataByte;
        while ((dataByte = inf.read()) != -1) {
            outStream.write(dataByte);
        }
        outStream.close();

        return outStream.toString();
    }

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

    private static void setServerTime(JSONObject jsonObject) {
        long tempTime = jsonObject.optLong(NAME_TIME);
        if (tempTime != 0) {
            AppPreference.setServerTime(tempTime);
            VVPApplication.instance.serverTime = tempTime;
        }
    }

    private static void setServerTime(BaseBean baseBean) {
        long tempTime = baseBean.time;
        if (tempTime != 0) {
            AppPreference.setServerTime(tempTime);
            VVPApplication.instance.serverTime = tempTime;
        }
    }

    private static void checkServerStatus(BaseBean baseBean) {
        checkServerStatus(baseBean, false, null);
    }

    private static void checkServerStatus(BaseBean baseBean, boolean checkKick, BookshelfDBMP dbMP) {
        if (checkKick && baseBean.beenKick()) {
            beenKick(dbMP);
        } else if (baseBean.bookInvalid()) {
            BroadcastTool.sendLocalBroadcast(new Intent("book_invalid"));
        }
    }

    private static int getStatusAndCheckKick(JSONObject jsonObject) {
        return getStatusAndCheckKick(null, jsonObject, false);
    }

    private static int getStatusAndCheckKick(JSONObject jsonObject, BookshelfDBMP dbMP) {
        return getStatusAndCheckKick(dbMP, jsonObject, true);
    }

    public static int getStatusAndCheckKick(BookshelfDBMP dbMPN, JSONObject jsonObject, boolean checkKick) {
        return getStatusAndCheckKick(dbMPN, jsonObject, checkKick, true);
    }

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

    private static void beenKick(BookshelfDBMP dbMP) {
        try {
            ResponseWorker.setMemberToGuest(dbMP);
        } catch (Exception e) {
            LogTool.error(e);
            ResponseWorker.setMemberGuestByGuestMemberObj(null);
        }
        BroadcastTool.sendBeenKick();
    }

    public static int parseSetTokenResp(BookshelfDBMP dbMP, Map<String, String> headers, String response, String token, String tokenTime, String appKey) throws JSONException, IOException {
        String reqJson = getSXRESP(headers, response);
        JSONObject jsonObject = decodeRespAndSetTime(reqJson);

        int status = getStatusAndCheckKick(jsonObject);

        if (status != 1) return status;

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
            return Integer.MIN_VALUE;
        }

        // insert token
        insertToken(dbMP, appType, companyId, companyIdentifier, appIdentifier, coinName, speedUrl, shareUrl);
        // set token to preference
        AppPreference.setAppTokenFromJson(token, tokenTime, resp_token_time);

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


    private static void insertToken(BookshelfDBMP dbMP, int appType, int orgId, String orgIdStr, String appIdStr, String coinName, String payUrl, String shareUrl) {
        UserTokenDAO.getInstance().putClientSetting(dbMP, appType, appIdStr, orgId, orgIdStr, coinName, payUrl, shareUrl);
    }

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
                    if (baseInfoArray != null) {
                        for (int i = 0; i < baseInfoArray.length(); i++) {
                            JSONObject baseInfoJson = baseInfoArray.optJSONObject(i);
                            if (baseInfoJson != null) {
                                themeColor = baseInfoJson.optString("theme_color");

                            }
                        }
                    }
                    JSONArray channelArray = jsonObject.optJSONArray("channel");
                    ArrayList<Channel> list = parseChannelListJson(dbMP, viewerDBMP, channelArray, seriesId, 1557048431, true, bookId, bookIdentifier, themeColor);

                    // 书本详细信息
                    MicroLibBookExtend microLibBookExtend = parseMicroLibBookExtend(jsonObject, bookId, themeColor, jsonObject.optInt("book_kind", -1));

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

    public static Pair<Integer, List<Channel>> parsePageData(BookshelfDBMP dbMP, ViewerDBMP viewerDBMP, String response, int channelShowType, int appType, int pageShowType, int from, String appIdentifier) throws JSONException, NullException {
        return parsePageData(dbMP, viewerDBMP, response, channelShowType, appType, pageShowType, from, appIdentifier, false);
    }

    public static Pair<Integer, List<Channel>> parsePageData(BookshelfDBMP dbMP, ViewerDBMP viewerDBMP, String response, int channelShowType, int appType, int pageShowType, int from, String appIdentifier, boolean isMicroLibPage) throws JSONException, NullException {

        JSONObject jsonObject = decodeRespAndSetTime(response);

        int status = getStatusAndCheckKick(jsonObject, dbMP);

        if (status == 1) {
            UserTokenDAO userTokenDAO = UserTokenDAO.getInstance();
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

            SeriesChannelNameDAO.insertOrUpdateSeriesChannelName(appType, pageShowType, AppTypeHelper.isSameApp(pageShowType) ? pageName : relPageName);

            ArrayList<Channel> list = parseChannelListJson(dbMP, viewerDBMP, channelArray, appType, pageShowType, from, appIdentifier);
            return new Pair<>(status, list);
        } else {
            return new Pair<>(status, null);
        }
    }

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

    private static ArrayList<Channel> parseChannelListJson(BookshelfDBMP dbMP, ViewerDBMP viewerDbMP, JSONArray channelArray, int appType, int pageShowType, int from, String appIdentifier) throws JSONException, NullException {
        return parseChannelListJson(dbMP, viewerDbMP, channelArray, appType, pageShowType, false, from, appIdentifier, "");
    }

    // 读取并插入数据库 返回这页的channelList 伴随该方法的对下方几个parse方法的调用
    private static ArrayList<Channel> parseChannelListJson(BookshelfDBMP dbMP, ViewerDBMP viewerDbMP, JSONArray channelArray, int appType, int pageShowType, boolean isMicroLibPage, int from, String appIdentifier, String bookTheme) throws JSONException, NullException {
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
                        if (color_phone.startsWith("#")) {
                            colorPhone = Color.parseColor(color_phone);
                        }
                        // phone端Logo
                        String logo_phone = channelObj.optString("logo_phone");
                        //Phone端,栏目主页面
                        JSONObject background_color_phone = channelObj.optJSONObject("background_color_phone");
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

                        list.add(channel);
                    }
                }
            }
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
            if (isMicroLibPage) {
                MicroLibDAO.getInstance().insertChannelData(from, appIdentifier, list, appType, pageShowType);
            } else {
                BookStoreAndSetDAO.getInstance().insertMyChannelList(dbMP, viewerDbMP, list, appType, pageShowType);
            }
        }
        return list;
    }
}
