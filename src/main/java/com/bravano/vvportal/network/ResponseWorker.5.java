package com.bravano.vvportal.network;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.SparseArray;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.alipay.PayUtil;
import com.bravano.vvportal.database.DatabaseWorker;
import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dao.bookshelf.PayDAO;
import com.bravano.vvportal.database.dao.bookshelf.UserTokenDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.entity.Goods;
import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.entity.Message;
import com.bravano.vvportal.entity.PayEntity;
import com.bravano.vvportal.entity.PeriodGoods;
import com.bravano.vvportal.entity.Purchase;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.exception.NullException;
import com.bravano.vvportal.helper.FileHelper;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.preference.AppPreference;
import com.bravano.vvportal.recharge.RechargeCoin;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.worker.uiworker.DetailWorker;
import com.bravano.vvportal.worker.uiworker.ThirdPartyLoginWorker;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseWorker {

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

    public static void parseUserInfo(BookshelfDBMP dbMP, String url, Map<String, String> params) throws JSONException, IOException {
        JSONObject jsonObject = decodeRespAndSetTime(getSXRESP(params, url));
        if (getStatusAndCheckKick(jsonObject, dbMP) == 1) {
            UserTokenDAO.getInstance().updateApiTime(dbMP, 3);
            userInfoTemplate(jsonObject);
        }
    }

    private static void userInfoTemplate(JSONObject jsonObject) {
        JSONObject userObj = jsonObject.optJSONObject("user");
        if (userObj != null) {
            Member member = parseUserJson(userObj, System.currentTimeMillis());
            updateMember(member);
            DatabaseWorker.updateMemberWhenGetUserInfo(member);
        }
    }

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

    public static int parseLogin(BookshelfDBMP dbMP, String url, Map<String, String> params) throws JSONException, IOException {
        JSONObject jsonObject = decodeRespAndSetTime(getSXRESP(params, url));
        int result = getStatusAndCheckKick(jsonObject, dbMP);

        if (result == 1) {
            JSONObject userObj = jsonObject.optJSONObject("user");
            if (userObj != null) {
                Member member = parseUserJson(userObj, System.currentTimeMillis());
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

    public static Object[] parseQQLogin(Map<String, String> params, String url) throws JSONException, IOException {
        Member m = null;
        JSONObject jObj = decodeRespAndSetTime(getSXRESP(params, url));
        int result = getStatusAndCheckKick(jObj);
        if (result == 1 || result == 1216) {
            m = parseUserJson(jObj.optJSONObject("user"), System.currentTimeMillis());
            m.account = m.mobile;
        }
        return new Object[] {m, result};
    }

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
        return parsePayOrderInfo(dbMP, url, -1, coin.id,
                99, VVPApplication.instance.appInfo.companyId,
                VVPApplication.instance.appInfo.companyIdentifier, VVPApplication.instance.member.id, null,
                null, null, null, null,
                -1, params, "", 1, false);
    }

    public static PayEntity parsePayOrderInfo(BookshelfDBMP dbMP, String url, int itemId, String itemIdentifier,
                                              int itemType, int companyId, String companyIdentifier, int memberId,
                                              PeriodGoods selectedGoods, String payTitle, String payDesc, String payExtraA,
                                              String payExtraB, int payFlag, Map<String, String> params, String remark,
                                              int statusFlag, boolean usedWallet) throws JSONException, IOException {

        if (VVPApplication.instance.member != null) {
            JSONObject jObj = decodeRespAndSetTime(getSXRESP(params, url));
            int result = getStatusAndCheckKick(dbMP, jObj, true, false);

            if (result == 1 || result == 4005) {

                if (itemId == -1 || itemType == -1) {
                    itemId = jObj.optInt("itemId");
                    itemType = jObj.optInt("itemType");
                    companyId = jObj.optInt("companyId");
                }

                int payStatus = jObj.optInt("payed");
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


    public static int parseBuyList(BookshelfDBMP dbMP, String jsonString, int memberId) throws JSONException {
        JSONObject jsonObject = decodeRespAndSetTime(jsonString);
        int result = getStatusAndCheckKick(jsonObject, dbMP);
        if (result == 1) {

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

    private static void parseBuyListJsonArr(BookshelfDBMP dbMP, JSONArray jsonArray, int memberId) throws JSONException {
        ArrayList<Purchase> purchaseList = new ArrayList<>();
        parsePurchaseObjByJsonArr(dbMP, purchaseList, jsonArray, memberId, false);
        HashMap<String, String> bookIdAndTimeStampMap = new HashMap<>();
        HashMap<String, String> seriesIdAndTimeStampMap = new HashMap<>();
        HashMap<String, String> bookIdAndCompanyIdentifierMap = new HashMap<>();
        HashMap<String, String> seriesIdAndCompanyIdentifierMap = new HashMap<>();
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

        PayDAO.getInstance().insertOrUpdatePeriodsGoods(dbMP, new ContentValues(), periodGoods);

        boolean isAuthorized = PayUtil.getPeriodAuthorizedForPurchase(buyTime, itemBuyPeriodStart, itemBuyPeriod, teamEndTime, buyTeamStatus, buyTeamBuyingStatus);

        return new Purchase(itemId, identifier,
                itemComId, itemComIdentifier, itemBuyCompanyId,
                itemType, memberId, bookType, itemName, price, cover, author,
                category, viewCount, null,
                buyTime, itemBuyPeriodStart, itemBuyPeriod, periodGoods, isAuthorized, buyAppId, partPlan, itemBuyPartWholeStatus, itemBuyPartWholePrice,
                buyTeamBuyingStatus, buyTeamStatus, teamPrice, neededTimes, teamCurrentTimes, teamEndTime,
                teamId, teamCnt);
    }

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

    public static ArrayList<Message> parseMessage(BookshelfDBMP dbMP, ViewerDBMP dbVMP, String jsonString, boolean needCheckKick, int lastCompanyId, int appIdInMsgTable) throws JSONException, NullException {
        ArrayList<Message> messageList = parseMessageList(dbMP, dbVMP, jsonString, needCheckKick, lastCompanyId, appIdInMsgTable);
        BookStoreAndSetDAO.getInstance().putMessageList(dbMP, messageList, lastCompanyId);
        return messageList;
    }

    public static void parseMessageCount(BookshelfDBMP dbMP, ViewerDBMP dbVMP, String jsonString, boolean needCheckKick, int lastCompanyId, int appIdInMsgTable) throws JSONException, NullException {
        ArrayList<Message> messageList = parseMessageList(dbMP, dbVMP, jsonString, needCheckKick, lastCompanyId, appIdInMsgTable);
        BookStoreAndSetDAO.getInstance().putMessageList(dbMP, messageList, lastCompanyId);
    }

    private static ArrayList<Message> parseMessageList(BookshelfDBMP dbMP, ViewerDBMP dbVMP, String jsonString, boolean saveMember, int lastCompanyId, int appIdInMsgTable) throws JSONException, NullException {
        JSONObject jsonObject = decodeRespAndSetTime(jsonString);
        int result = getStatusAndCheckKick(dbMP, jsonObject, saveMember);

        ArrayList<Message> messageList = new ArrayList<>();
        if (result != 1) {
            return messageList;
        }

        AppPreference.setGetUserMsgTime(lastCompanyId, jsonObject.optLong("time"));

        JSONArray jsonArray = jsonObject.optJSONArray("message");
        if (jsonArray != null) {
            HashMap<String, Integer> paramActivateCode1 = new HashMap<>();
            StringBuilder paramActivateCode2 = new StringBuilder();
            // 用于更新书和系列的信息
            HashMap<String, String> seriesIdAndTimeStampMap = new HashMap<>();
            HashMap<String, String> seriesIdAndCompanyIdentifierMap = new HashMap<>();

            HashMap<String, String> bookIdAndTimeStampMap = new HashMap<>();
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
                int hasBookShelf = messageObj.getInt("has_bookshelf");
                // 获取在app内跳转所需要的参数
                String accessoryId = getMsgAccessory(messageObj, type);


                int itemPeriodId = messageObj.optInt("item_period_id");

                // 从消息中获取相应来源
                Goods goods = getAndUpdateGoodsFromMsgJson(dbMP, dbVMP, messageObj, type, seriesIdAndTimeStampMap, seriesIdAndCompanyIdentifierMap);


                sendItemUpdate = resetSendItemUpdateFlag(sendItemUpdate, goods);

                PeriodGoods periodGoods = PayUtil.findPeriodGoodsById(goods, itemPeriodId);

                boolean hasAccessory = !TextUtils.isEmpty(accessoryId);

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
                msgStuff(dbMP, messageList, seriesIdAndTimeStampMap,
                        seriesIdAndCompanyIdentifierMap,
                        bookIdAndTimeStampMap,
                        bookIdAndCompanyIdentifierMap,
                        hasBookShelf, hasAccessory, paramActivateCode2, paramActivateCode1);
            }

            msgAdditionalWork(messageList, sendItemUpdate, paramActivateCode2, paramActivateCode1,
                    seriesIdAndTimeStampMap, seriesIdAndCompanyIdentifierMap,
                    bookIdAndTimeStampMap, bookIdAndCompanyIdentifierMap);
        }

        return messageList;
    }

    private static void msgAdditionalWork(final ArrayList<Message> messageList, boolean sendItemUpdate, StringBuilder paramActivateCode2, final HashMap<String, Integer> paramActivateCode1, HashMap<String, String> seriesIdAndTimeStampMap, HashMap<String, String> seriesIdAndCompanyIdentifierMap, HashMap<String, String> bookIdAndTimeStampMap, HashMap<String, String> bookIdAndCompanyIdentifierMap) throws JSONException {
        // 更新信息
        if (!bookIdAndTimeStampMap.isEmpty() && !bookIdAndCompanyIdentifierMap.isEmpty())
            DetailWorker.getMoreBookInfo(bookIdAndTimeStampMap, bookIdAndCompanyIdentifierMap);
        if (!seriesIdAndTimeStampMap.isEmpty() && !seriesIdAndCompanyIdentifierMap.isEmpty())
            DetailWorker.getMoreSeriesInfo(seriesIdAndTimeStampMap, seriesIdAndCompanyIdentifierMap);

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

}
