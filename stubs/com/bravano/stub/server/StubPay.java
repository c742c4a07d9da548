// 接口服务器替身的支付区（计费一方）：下单 getPayOrderInfo（价格取数据文件里图书/系列的商品期 period_e_book，充值项取 "pay"），
// 余额支付 pay / verifyWallet，购买记录 getBuyList，充值项 getRechargeCoin，推广员 getCanvasser、返利 getRebateRecord、提现 doToCash。
// 新用户什么都没有、余额为零；替身从不替人付款：支付宝替身答“未支付”，微信没有安装。只有测试自己调用 grantCoins
// （或 StubStore.grant）才有余额或已购的物品；余额够的订单由应用用余额付（pay），这时才记为已购，并给带来订单的推广员记返利。
package com.bravano.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubPay extends StubArea {
    // 应用能区分的：4005 已购买（按重复购买处理），4013 余额不足（PayFragment 提示 s0079）
    static final int STATUS_BOUGHT = 4005;
    static final int STATUS_WALLET_SHORT = 4013;
    private static final int ERR_NOT_FOR_SALE = 9201;
    private static final int ERR_NO_ORDER = 9202;
    private static final int ERR_NO_CASH = 9203;
    // 线上类型（ItemTypeHelper）：1 图书，2 系列，多媒体/课程/微库/专栏书 8、10、11、13 也是图书，99 充值
    private static final int ITEM_BOOK = 1;
    private static final int ITEM_SERIES = 2;
    private static final int ITEM_RECHARGE = 99;
    // 订单的付法（PayUtil.handlePayEntity）：1 第三方付全款，2 余额付全款，3 余额付一部分、其余第三方
    private static final int PAY_THIRD = 1;
    private static final int PAY_WALLET = 2;
    private static final int PAY_MIXED = 3;
    private static final long FOREVER = 9999999999L; // PeriodGoods.FOREVER_END_TIME

    private final JSONObject data;
    private final StubAccount account;
    private int orderSeq;
    // 用户 id -> 余额；订单号 -> 订单；用户 id -> 物品（"类型:id"）-> 购买记录；推广员用户 id -> 推广码
    private final Map<Integer, Double> balances = new HashMap<>();
    private final Map<String, JSONObject> orders = new HashMap<>();
    private final Map<Integer, Map<String, JSONObject>> records = new HashMap<>();
    private final Map<Integer, JSONObject> canvassers = new HashMap<>();
    // 用户 id -> 返利、提现记录
    private final Map<Integer, List<JSONObject>> rebates = new HashMap<>();
    private final Map<Integer, List<JSONObject>> cashes = new HashMap<>();

    StubPay(StubStore store, StubAccount account) {
        super(store);
        this.account = account;
        data = store.root().optJSONObject("pay");
    }

    /**
     * 测试自己的调用：给用户加余额（服务器本身从不调用）
     */
    public synchronized void grantCoins(int userId, double coins) throws JSONException {
        setBalance(userId, balance(userId) + coins);
    }

    public synchronized double balance(int userId) {
        return balances.getOrDefault(userId, 0d);
    }

    @Override
    void calls(Map<String, String> calls) {
        calls.put("getBuyList", "72925");
        calls.put("getPayOrderInfo", "72942");
        calls.put("getCanvasser", "72954");
        calls.put("getRebateRecord", "72955");
        calls.put("doToCash", "72956");
        calls.put("getRechargeCoin", "72959");
        calls.put("pay", "72960");
        calls.put("verifyWallet", "72961");
    }

    @Override
    synchronized JSONObject answer(String call, JSONObject dt, StubRequest request) throws JSONException {
        switch (call) {
            case "getPayOrderInfo":
                return order(dt, request);
            case "pay":
                return pay(dt.optString("token"), request);
            case "verifyWallet":
                JSONObject order = orders.get(dt.optString("orderNo"));
                if (order == null || order.getInt("user") != request.userId) return StubStore.error("orderNo", ERR_NO_ORDER);
                if (balance(request.userId) < order.getDouble("wallet")) return StubStore.error(STATUS_WALLET_SHORT, "orderNo", STATUS_WALLET_SHORT);
                return StubStore.ok();
            case "getBuyList":
                return buyList(request.userId);
            case "getRechargeCoin":
                return withUser(StubStore.ok().put("coin", data.getJSONArray("recharge")), request.userId);
            case "getCanvasser":
                return canvasser(dt.optString("qr_id"), request.userId);
            case "getRebateRecord":
                return rebateRecord(request.userId);
            case "doToCash":
                return toCash(request.userId);
            default:
                return StubStore.error("X-F", StubStore.ERR_UNKNOWN_CALL);
        }
    }

    //<editor-fold desc="下单与余额支付">
    // 价格取物品的商品期（ip_id，拼团时取拼团价）或充值项的面值；已拥有的答 4005
    private JSONObject order(JSONObject dt, StubRequest request) throws JSONException {
        int user = request.userId;
        int wireType = parseInt(dt.optString("itemType"));
        String itemId = dt.optString("itemId");
        int type = wireType == ITEM_SERIES || wireType == ITEM_RECHARGE ? wireType : ITEM_BOOK;
        double price;
        JSONObject goods = null;
        if (type == ITEM_RECHARGE) {
            JSONObject coin = find(data.getJSONArray("recharge"), "apple_price_tier_id", itemId);
            if (coin == null) return StubStore.error("itemId", ERR_NOT_FOR_SALE);
            price = coin.getDouble("apple_price_tier_value");
        } else {
            JSONObject item = type == ITEM_BOOK ? store.book(parseInt(itemId)) : store.series(parseInt(itemId));
            goods = item == null ? null : find(item.optJSONArray("period_e_book"), "id", dt.optString("ip_id"));
            if (goods == null || goods.optInt("charge") != 3) return StubStore.error("itemId", ERR_NOT_FOR_SALE);
            JSONObject bought = records.getOrDefault(user, new HashMap<>()).get(type + ":" + itemId);
            if (store.owns(user, type, parseInt(itemId))) {
                return StubStore.error(STATUS_BOUGHT, "itemId", STATUS_BOUGHT)
                        .put("buy_time", bought == null ? StubStore.now() : bought.getLong("item_buy_time"));
            }
            JSONObject team = goods.optJSONObject("team_buying_param");
            price = "1".equals(dt.optString("team_buying_status")) && team != null
                    ? team.getDouble("team_buying_price") : goods.getDouble("real_price");
        }
        // 应用卖的是币（is_recharge 1）时先用余额
        double balance = type == ITEM_RECHARGE || store.root().getJSONObject("app").getJSONObject("settings").optInt("is_recharge") != 1
                ? 0 : balance(user);
        int payWay = balance <= 0 ? PAY_THIRD : balance >= price ? PAY_WALLET : PAY_MIXED;
        double wallet = Math.min(balance, price);
        String orderNo = "VP" + StubStore.now() + String.format("%04d", ++orderSeq);
        long now = StubStore.now();
        orders.put(orderNo, new JSONObject().put("user", user).put("type", type).put("itemId", itemId)
                .put("goods", goods == null ? 0 : goods.getInt("id")).put("price", price).put("wallet", wallet)
                .put("payWay", payWay).put("part_whole_status", dt.optInt("part_whole_status", 1))
                .put("c_u_id", dt.optString("c_u_id")));
        return StubStore.ok()
                .put("orderNo", orderNo).put("payed", 0).put("payWay", payWay).put("payMethod", dt.optInt("payMethod"))
                .put("totalPrice", price - wallet).put("price", price).put("payWallet", wallet).put("timeStamp", now)
                .put("itemId", itemId).put("itemType", String.valueOf(wireType)).put("companyId", store.root().getJSONObject("company").getInt("company_id"))
                .put("userId", String.valueOf(user)).put("itemPeriodId", goods == null ? "" : String.valueOf(goods.getInt("id")))
                .put("token", orderNo).put("appId", String.valueOf(store.appId()))
                .put("c_id", dt.optString("c_id")).put("d_id", dt.optString("d_id"))
                .put("start_time", dt.optString("start_time")).put("end_time", dt.optString("end_time"))
                // 支付宝的订单串（替身不签名；支付宝的替身一律答未支付）
                .put("signType", "RSA2").put("subject", String.valueOf(itemId))
                .put("paramStr", "out_trade_no=" + orderNo + "&total_amount=" + String.format("%.2f", price - wallet));
    }

    // 余额付全款的订单（pay 带回下单时的 token）：扣余额，记为已购，给推广员记返利
    private JSONObject pay(String orderNo, StubRequest request) throws JSONException {
        JSONObject order = orders.get(orderNo);
        int user = request.userId;
        if (order == null || order.getInt("user") != user || order.getInt("payWay") != PAY_WALLET) {
            return StubStore.error("token", ERR_NO_ORDER);
        }
        double price = order.getDouble("price");
        if (balance(user) < price) return StubStore.error(STATUS_WALLET_SHORT, "token", STATUS_WALLET_SHORT);
        orders.remove(orderNo);
        setBalance(user, balance(user) - price);
        int type = order.getInt("type");
        int itemId = order.getInt("itemId");
        store.grant(user, type, itemId);
        JSONObject record = record(user, type, itemId, price, order.getInt("goods"), order.getInt("part_whole_status"));
        // 推广期内经推广员的推广码来的订单，推广员得返利
        int canvasser = parseInt(order.optString("c_u_id"));
        JSONObject code = canvassers.get(canvasser);
        if (code != null && canvasser != user && code.getLong("start_time") <= StubStore.now() && StubStore.now() <= code.getLong("end_time")) {
            rebates.computeIfAbsent(canvasser, k -> new ArrayList<>()).add(StubStore.copy(record)
                    .put("buyername", buyerName(user))
                    .put("rebate_amount", Math.round(price * data.getDouble("rebate_rate") * 100) / 100d));
        }
        return withUser(StubStore.ok(), user);
    }

    private JSONObject record(int user, int type, int itemId, double price, int goodsId, int partWhole) throws JSONException {
        JSONObject item = type == ITEM_BOOK ? store.book(itemId) : store.series(itemId);
        String prefix = type == ITEM_BOOK ? "book_" : "series_";
        JSONObject company = store.root().getJSONObject("company");
        JSONObject record = new JSONObject()
                .put("item_id", itemId).put("item_type", type)
                .put("item_identifier", item.optString(prefix + "identifier"))
                .put("item_company_id", company.getInt("company_id"))
                .put("item_buy_company_id", company.getInt("company_id"))
                .put("item_company_identifier", company.getString("company_identifier"))
                .put("item_name", item.optString(prefix + "name"))
                .put("item_cover", item.optString(type == ITEM_BOOK ? "book_cover_url" : "series_cover_pad_y_url"))
                .put("item_author", item.optString("book_author"))
                .put("item_book_type", item.optInt("book_type"))
                .put("item_buy_time", StubStore.now())
                .put("item_is_active", 1)
                .put("item_buy_period_id", goodsId)
                .put("item_buy_period_start", 0)
                .put("item_buy_period", FOREVER)
                .put("buy_app_id", store.appId())
                .put("item_buy_part_whole_status", partWhole)
                .put("item_buy_price", price);
        records.computeIfAbsent(user, k -> new LinkedHashMap<>()).put(type + ":" + itemId, record);
        return record;
    }

    // 用户拥有的物品：余额买的带价格，测试授予的（没有付款）价格为零
    private JSONObject buyList(int user) throws JSONException {
        JSONArray list = new JSONArray();
        for (String key : new String[]{"books", "series"}) {
            JSONArray items = store.root().getJSONArray(key);
            int type = "books".equals(key) ? ITEM_BOOK : ITEM_SERIES;
            for (int i = 0; i < items.length(); i++) {
                int id = items.getJSONObject(i).getInt(type == ITEM_BOOK ? "book_id" : "series_id");
                if (!store.owns(user, type, id)) continue;
                JSONObject record = records.getOrDefault(user, new HashMap<>()).get(type + ":" + id);
                list.put(record != null ? record : record(user, type, id, 0, 0, 1));
            }
        }
        return StubStore.ok().put("record", list);
    }
    //</editor-fold>

    //<editor-fold desc="推广">
    // 数据文件认识的推广码：请求的用户成为该码的推广员，答他的推广页：应用自己的链接（manifest 的 scheme），
    // 带推广参数，参数间以 ? 分隔（QRCodeHelper 这样读）；买家扫它后下的订单带着推广员
    private JSONObject canvasser(String qrId, int user) throws JSONException {
        JSONObject code = find(data.getJSONArray("canvassers"), "qr_id", qrId);
        if (code == null) return StubStore.error("qr_id", ERR_NOT_FOR_SALE);
        canvassers.put(user, code);
        if (account.user(user) != null) account.user(user).put("isCanvasser", true);
        String url = data.getString("canvasser_page") + "?c_id=" + code.getInt("c_id") + "?c_u_id=" + user
                + "?d_id=" + code.getInt("d_id") + "?start_time=" + code.getLong("start_time") + "?end_time=" + code.getLong("end_time");
        return StubStore.ok().put("url", url).put("d_name", code.getString("d_name"));
    }

    private JSONObject rebateRecord(int user) throws JSONException {
        List<JSONObject> income = rebates.getOrDefault(user, new ArrayList<>());
        List<JSONObject> cash = cashes.getOrDefault(user, new ArrayList<>());
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        double total = 0;
        double thisMonth = 0;
        for (JSONObject r : income) {
            total += r.getDouble("rebate_amount");
            if (r.getLong("item_buy_time") * 1000 >= month.getTimeInMillis()) thisMonth += r.getDouble("rebate_amount");
        }
        double cashed = 0;
        for (JSONObject c : cash) cashed += c.getDouble("cash_amount");
        return StubStore.ok()
                .put("remainder_amount", total - cashed).put("rebate_total", total)
                .put("cash_total", cashed).put("this_month_rebate", thisMonth)
                .put("rebateData", new JSONArray(income)).put("cashData", new JSONArray(cash));
    }

    // 提现：提走全部余下的返利；没有可提的拒绝
    private JSONObject toCash(int user) throws JSONException {
        double remainder = rebateRecord(user).getDouble("remainder_amount");
        if (remainder <= 0) return StubStore.error("true_name", ERR_NO_CASH);
        cashes.computeIfAbsent(user, k -> new ArrayList<>())
                .add(new JSONObject().put("cash_time", StubStore.now()).put("cash_amount", remainder));
        return StubStore.ok();
    }
    //</editor-fold>

    // 应答里带上用户（应用按它更新余额和推广员身份）：账号区的用户；游客不带
    private JSONObject withUser(JSONObject answer, int userId) throws JSONException {
        JSONObject user = account.user(userId);
        return user == null ? answer : answer.put("user", StubAccount.userJson(user));
    }

    // 余额和推广员身份也记在账号区的用户上，登录的应答里就有
    private void setBalance(int userId, double balance) throws JSONException {
        balances.put(userId, balance);
        if (account.user(userId) != null) account.user(userId).put("balance", balance);
    }

    private String buyerName(int userId) {
        JSONObject user = account.user(userId);
        return user == null ? "游客" + userId : user.optString("user_nickname");
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    private static JSONObject find(JSONArray arr, String key, String value) {
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            if (obj != null && value.equals(obj.optString(key))) return obj;
        }
        return null;
    }
}
