package com.bravano.vvportal.network;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.bookshelf.UserTokenDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.datasource.bean.AppInfoBean;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.event.RebateRecordEvent;
import com.bravano.vvportal.helper.QRCodeHelper;
import com.bravano.vvportal.image.GlideApp;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.microlib.bean.MicroLibGroup;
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
import com.bravano.vvportal.microlib.database.dao.MicroLibPageApiDAO;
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

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseWorker {
    private static void cacheAdImg(AppInfoBean.AdvertisementBean ad) {
        String url = ImageUtil.getAdImageUrl(ImageUtil.getAdBgUrl(ad));

        try {
            GlideApp.with(VVPApplication.instance).load(url).submit().get();
            if (ad.showLogo()) {
                url = ImageUtil.getAdImageUrl(ad.logoUrl);
                GlideApp.with(VVPApplication.instance).load(url).submit().get();
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static String parseGetShareUrl(BookshelfDBMP dbmp, String resp) throws JSONException {
        JSONObject object = decodeRespAndSetTime(resp);
        int status = getStatusAndCheckKick(object, dbmp);
        String url = null;

        if (status == 1) {
            url = object.optString("share_url");
        }

        return url;
    }

    public static String parseEpubFontInfo(String url, Map<String, String> params) throws IOException {
        return getSXRESP(params, url);
    }

    public static void parseMicroLibHotWordData(String resp, int companyId, String portal, int apiType, int libraryId, int newCrc) {
        Completable.create(emitter -> {
            BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
            try {
                JSONObject object = decodeRespAndSetTime(resp);
                int status = getStatusAndCheckKick(object, dbmp);
                if (status == 1) {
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

    private static List<MicroLibItem> parseMicroLibItemJsonList(JSONArray jsonArray, int order, int libraryId, String portal, boolean cache, String searchWord, int highLightColor) {
        List<MicroLibItem> itemList = new ArrayList<>();
        if (jsonArray != null) {
            int noticeLen = jsonArray.length();
            for (int i = 0; i < noticeLen; i++) {
                MicroLibItem microLibItem = parseMicroLibItemObj(order, jsonArray.optJSONObject(i));
                itemList.add(microLibItem);
                if (searchWord != null && searchWord.length() > 0) {
                    findHighlight(microLibItem, searchWord, highLightColor);
                    microLibItem.searchKeyWord = searchWord;
                }
            }
        }

        if (cache) {
            MicroLibItemDAO.getInstance().putMicroLibItemListAsync(libraryId, portal, itemList);
        } else {
            MicroLibItemDAO.getInstance().putMicroLibItemList(libraryId, portal, itemList);
        }
        return itemList;
    }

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

    private static MixConfig getMixConf(JSONObject jsonObject, int pos) {
        int type = 1, style = 1;
        if (jsonObject != null) {
            type = jsonObject.optInt("type");
            style = jsonObject.optInt("style");
        }
        return new MixConfig(type, style, pos);
    }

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
            BitmapFactory.decodeResource(res, R.mipmap.ic_launcher, options);
            options.inJustDecodeBounds = false;
            float dpWidth = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 20f,
                    DimensionTool.getDisplayMetrics());
            options.inSampleSize = Math.round(options.outWidth / dpWidth);
            Bitmap logo = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher, options);
            qrBitmap = QRCodeHelper.genQRCode(canvasserUrl, logo);

            EventBus.getDefault().post(new CanvasserEvent(true, canvasserUrl, dName, qrBitmap));
        } else {
            EventBus.getDefault().post(new CanvasserEvent(false, null, null, null));
        }
    }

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
}
