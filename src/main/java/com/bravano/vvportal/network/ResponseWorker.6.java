package com.bravano.vvportal.network;

import android.content.ContentValues;
import android.graphics.Color;
import android.text.TextUtils;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.alipay.PayUtil;
import com.bravano.vvportal.database.DatabaseWorker;
import com.bravano.vvportal.database.dao.bookshelf.AppAdDAO;
import com.bravano.vvportal.database.dao.bookshelf.AssignmentDAO;
import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dao.bookshelf.MenuListDAO;
import com.bravano.vvportal.database.dao.bookshelf.PayDAO;
import com.bravano.vvportal.database.dao.bookshelf.UserTokenDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.datasource.bean.AppInfoBean;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Goods;
import com.bravano.vvportal.entity.Message;
import com.bravano.vvportal.entity.Purchase;
import com.bravano.vvportal.entity.QRResult;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.entity.ServiceModel;
import com.bravano.vvportal.entity.WebUrlEntity;
import com.bravano.vvportal.exception.NullException;
import com.bravano.vvportal.helper.AppTypeHelper;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.helper.TokenHelper;
import com.bravano.vvportal.microlib.database.dao.MicroLibBookExtendDAO;
import com.bravano.vvportal.preference.AppPreference;
import com.bravano.vvportal.preference.FunctionPreference;
import com.bravano.vvportal.preference.ThemePreference;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这是一个工具类
 */
public final class ResponseWorker {

    /**
     * 消息操作（主要用在拉取消息）
     */
    private static void msgStuff(BookshelfDBMP bsdb, ArrayList<Message> messages, HashMap<String, String> bookHL, HashMap<String, String> seriesHL, HashMap<String, String> bookCHL, HashMap<String, String> seriesCHL, int closed, boolean isBuy, StringBuilder builder, HashMap<String, Integer> hmAccessory) {
        if (!messages.isEmpty()) {
            int index = messages.size() - 1;
            Message message = messages.get(index);
            if (message.msgType == 1 || message.msgType == 2)
                if (message.goods != null) {
                    if (isBuy && message.periodGoods != null && message.periodGoods.payStatus == 1) {
                        hmAccessory.put(message.msgAccessory, index);
                        builder.append(message.msgAccessory).append(",");
                    }

                    if (isBuy || closed == 1) {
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
        String body = getSXRESP(headerFields, response);
        JSONObject jo = decodeRespAndSetTime(body);
        getStatusAndCheckKick(jo, bsdb);

        int userId = jo.optInt("userId");

        int statusTmp = Integer.MIN_VALUE;
        //批量激活
        JSONArray activateRet = jo.optJSONArray("ret");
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
        JSONObject jo = decodeRespAndSetTime(response);
        int status = getStatusAndCheckKick(jo, bsdb);

        if (status == 1) {
            int serviceType = jo.optInt("service_type");
            int serviceId = jo.optInt("service_id");

            JSONObject info = jo.optJSONObject("info");

            int isSign = info.optInt("signed", -1);
            long signTime = info.optLong("signed_time");
            if (signTime == 0) {
                signTime = System.currentTimeMillis() / 1000;
            }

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
        String body = getSXRESP(headerFields, response);
        JSONObject jo = decodeRespAndSetTime(body);
        int status = getStatusAndCheckKick(jo, bsdb);

        if (status == 1) {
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
        AppInfoBean bean = parseAppInfoJson(getSXRESP(headerFields, response));
        //设置服务器时间
        setServerTime(bean);
        checkServerStatus(bean);

        if (bean.isSuccess()) {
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
                bean.appType = TokenHelper.convertAppType(bean.appType, bean.pageShowType);

                //更新oss2路径
                updateSpeedUrl(bsdb, bean);

                //存文件
                AppPreference.writeAppInfoPrefFromJson(bean);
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

                AppPreference.setAppEnable();
            }
        }

        return bean;
    }

    /**
     * 检测搜索词
     */
    private static void checkAppSearchText(AppInfoBean bean) {
        if (TextUtils.isEmpty(bean.searchText)) {
            bean.searchText = VVPApplication.instance.getString(R.string.sts_19008);
        }
    }

    /**
     * 更新加速2地址
     */
    private static void updateSpeedUrl(BookshelfDBMP bsdb, AppInfoBean bean) {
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

    private static void adImagePreviousWork(final List<AppInfoBean.AdvertisementBean> adList) {
        if (adList.isEmpty()) return;

        AppInfoBean.AdvertisementBean first = adList.get(0);
        cacheAdImg(first);

        VVPApplication.instance.executorService.execute(() -> {
            for (int i = 1; i < adList.size(); i++) {
                cacheAdImg(adList.get(i));
            }
        });
    }

}
