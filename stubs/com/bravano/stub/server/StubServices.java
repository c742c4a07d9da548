// 接口服务器替身的消息与服务区：消息（已读按用户记下）、激活码（替身没有有效的码，一律按“无效”拒绝）、服务与签约列表、
// 分享地址、统计地址和统计上传、积分上传、用户标签、崩溃日志上传（PUT）。数据在 store.json 的 "account"；
// 收到的统计、积分、标签、日志、意见反馈记在运行状态里，测试用本区的方法读取。
// “我的”菜单里的网页（地址带应用 token，按它找这台设备上的用户）：学习报告（该用户上传的统计）、学习积分、意见反馈表单。
package com.bravano.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import fi.iki.elonen.NanoHTTPD;

public class StubServices extends StubArea {
    // 激活码无效或已被使用（ActivateFragment 显示 sts_16008）
    static final int STATUS_CODE_INVALID = 5002;
    private static final String STA_PATH = "/account/statistic";
    private static final String LOG_PATH = "/upload/errlog/";
    private static final String PAGE_PATH = "/personal/";

    private final JSONObject data;
    private final StubAccount accounts;
    // 用户 id -> 已读的消息 id；收到的统计报文、积分（用户 id -> 积分）、用户标签、崩溃日志（文件名 -> 内容）
    private final Map<Integer, Set<Integer>> read = new HashMap<>();
    private final List<JSONObject> statistics = new ArrayList<>();
    private final Map<Integer, Integer> points = new HashMap<>();
    private final List<JSONObject> userTags = new ArrayList<>();
    private final Map<String, byte[]> crashLogs = new LinkedHashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();

    StubServices(StubStore store, StubAccount accounts) {
        super(store);
        this.accounts = accounts;
        JSONObject account = store.root().optJSONObject("account");
        data = account != null ? account : new JSONObject();
    }

    public synchronized Set<Integer> readMessages(int userId) {
        return new HashSet<>(read.getOrDefault(userId, Collections.emptySet()));
    }

    /**
     * 收到的统计报文（DT），按到达顺序
     */
    public synchronized List<JSONObject> statistics() {
        return new ArrayList<>(statistics);
    }

    public synchronized int points(int userId) {
        return points.getOrDefault(userId, 0);
    }

    public synchronized List<JSONObject> userTags() {
        return new ArrayList<>(userTags);
    }

    /**
     * 收到的崩溃日志：文件名 -> 内容（zip 与同名的密码文件）
     */
    public synchronized Map<String, byte[]> crashLogs() {
        return new LinkedHashMap<>(crashLogs);
    }

    /**
     * 收到的意见反馈（userId、content、contact），按到达顺序
     */
    public synchronized List<JSONObject> feedback() {
        return new ArrayList<>(feedback);
    }

    @Override
    void calls(Map<String, String> calls) {
        calls.put("getMessage", "72926");
        calls.put("readMessage", "72927");
        calls.put("activate", "72928");
        calls.put("getService", "72929");
        calls.put("getServiceInfo", "72930");
        calls.put("getShareUrl", "72943");
        calls.put("uploadAssignmentBp", "72966");
        calls.put("sendUserTag", "72971");
        calls.put("getStaUrl", "72976");
    }

    @Override
    synchronized JSONObject answer(String call, JSONObject dt, StubRequest request) throws JSONException {
        switch (call) {
            case "getMessage":
                return messages(dt.optLong("time"));
            case "readMessage":
                read.computeIfAbsent(request.userId, k -> new HashSet<>()).add(dt.optInt("message_id"));
                return StubStore.ok();
            case "activate":
                return activate(dt.optString("code"), request.userId);
            case "getService":
                return signedList();
            case "getServiceInfo":
                return serviceInfo(dt.optInt("serviceId"), dt.optInt("serviceType"));
            case "getShareUrl":
                return shareUrl(dt);
            case "uploadAssignmentBp":
                JSONArray bps = dt.optJSONArray("assignmentData");
                for (int i = 0; bps != null && i < bps.length(); i++) {
                    JSONObject bp = bps.getJSONObject(i);
                    points.merge(bp.optInt("userId"), bp.optInt("assignmentBp"), Integer::sum);
                }
                return StubStore.ok();
            case "sendUserTag":
                JSONArray tags = new JSONArray(dt.optString("itemData", "[]"));
                for (int i = 0; i < tags.length(); i++) userTags.add(tags.getJSONObject(i));
                return StubStore.ok();
            case "getStaUrl":
                return StubStore.ok().put("stat_domain", request.base() + STA_PATH).put("stat_sd", data.optString("stat_sd"));
            default:
                return StubStore.error("X-F", StubStore.ERR_UNKNOWN_CALL);
        }
    }

    // 统计上传：表单 AS = md5(PST + UI + stat_sd + UST)，DT 为报文；崩溃日志：PUT 到 /upload/errlog/文件名
    @Override
    synchronized NanoHTTPD.Response upload(String path, StubRequest request) {
        int status = 0;
        if (path.equals(STA_PATH)) {
            try {
                JSONObject dt = new JSONObject(request.params.getOrDefault("DT", ""));
                String as = md5(dt.optString("PST") + dt.optString("UI") + data.optString("stat_sd") + dt.optString("UST"));
                if (as.equals(request.params.get("AS"))) {
                    statistics.add(dt);
                    status = 1;
                }
            } catch (JSONException e) {
                status = 0;
            }
        } else if (path.startsWith(LOG_PATH) && request.files.containsKey("content")) {
            crashLogs.put(path.substring(LOG_PATH.length()), request.files.get("content"));
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, NanoHTTPD.MIME_PLAINTEXT, "ok");
        } else if (path.equals(PAGE_PATH + "feedback")) {
            return page("意见反馈", feedbackPost(request));
        } else {
            return null;
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json; charset=UTF-8",
                "{\"status\":" + status + "}");
    }

    // 菜单里的网页，用户按地址里的应用 token 找
    @Override
    synchronized NanoHTTPD.Response file(String path, StubRequest request) {
        String token = request.params.get("tk");
        int userId = accounts.deviceUser(token);
        switch (path) {
            case PAGE_PATH + "report":
                return page("学习报告", reportPage(userId));
            case PAGE_PATH + "points":
                return page("学习积分", pointsPage(userId));
            case PAGE_PATH + "feedback":
                return page("意见反馈", feedbackForm(token, ""));
            default:
                return null;
        }
    }

    // 学习报告：该用户上传的统计事件按种类计数，学习时长（TIL，秒）相加，看过的书（BI）
    private String reportPage(int userId) {
        Map<String, Integer> counts = new TreeMap<>();
        Set<String> books = new LinkedHashSet<>();
        long seconds = 0;
        for (JSONObject upload : statistics) {
            JSONArray events = upload.optJSONArray("AR");
            for (int i = 0; events != null && i < events.length(); i++) {
                JSONObject event = events.optJSONObject(i);
                if (event == null || event.optInt("UI") != userId) continue;
                counts.merge(event.optString("ET"), 1, Integer::sum);
                seconds += event.optLong("TIL");
                JSONObject book = store.book(event.optInt("BI"));
                if (book != null) books.add(book.optString("book_name"));
            }
        }
        if (counts.isEmpty()) return "<p>还没有学习记录</p>";
        StringBuilder html = new StringBuilder("<p>学习时长：" + seconds + " 秒</p><p>看过的书：" + String.join("、", books) + "</p><table>");
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            html.append("<tr><td>").append(e.getKey()).append("</td><td>").append(e.getValue()).append("</td></tr>");
        }
        return html.append("</table>").toString();
    }

    // 学习积分：游客的页面请他登录（PureWebActivity 的 CourseWebInterface）；积分任务来自数据文件 app 的 assignment
    private String pointsPage(int userId) {
        JSONObject user = accounts.user(userId);
        if (user == null) {
            return "<p>登录后查看学习积分</p><button onclick=\"CourseWebInterface.onWebPageLogin()\">登录</button>";
        }
        StringBuilder html = new StringBuilder("<p>" + name(user) + "</p><p>学习积分：" + points(userId) + "</p><ul>");
        JSONArray tasks = store.root().optJSONObject("app").optJSONArray("assignment");
        for (int i = 0; tasks != null && i < tasks.length(); i++) {
            html.append("<li>").append(tasks.optJSONObject(i).optString("assignment_desc")).append("</li>");
        }
        return html.append("</ul>").toString();
    }

    private static String feedbackForm(String token, String note) {
        return note + "<form method=\"post\" action=\"" + PAGE_PATH + "feedback?tk=" + token + "\">"
                + "<textarea name=\"content\" placeholder=\"请写下您的意见\"></textarea>"
                + "<input name=\"contact\" placeholder=\"联系方式（选填）\"><button type=\"submit\">提交</button></form>";
    }

    // 反馈表单的提交：记下这台设备上的用户和内容
    private String feedbackPost(StubRequest request) {
        String token = request.params.get("tk");
        String content = request.params.getOrDefault("content", "").trim();
        if (content.isEmpty()) return feedbackForm(token, "<p>请填写反馈内容</p>");
        try {
            feedback.add(new JSONObject().put("userId", accounts.deviceUser(token)).put("content", content)
                    .put("contact", request.params.getOrDefault("contact", "")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return "<p>感谢您的反馈</p>";
    }

    private static String name(JSONObject user) {
        String nickname = user.optString("user_nickname");
        return nickname.isEmpty() ? user.optString("user_account") : nickname;
    }

    private static NanoHTTPD.Response page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/html; charset=UTF-8", html);
    }

    // 比客户端上次取消息的时间新的消息
    private JSONObject messages(long time) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray all = array("messages");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optLong("send_time") > time) list.put(StubStore.copy(all.getJSONObject(i)));
        }
        return StubStore.ok().put("message", list);
    }

    // 每个码都按无效拒绝：替身不持有有效的激活码
    private JSONObject activate(String codes, int userId) throws JSONException {
        JSONArray ret = new JSONArray();
        for (String code : codes.split(",")) {
            ret.put(new JSONObject().put("code", code).put("status", STATUS_CODE_INVALID));
        }
        return StubStore.ok().put("userId", userId).put("ret", ret);
    }

    private JSONObject signedList() throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray signed = array("signed");
        for (int i = 0; i < signed.length(); i++) {
            JSONObject service = service(signed.getJSONObject(i).getInt("service_id"));
            if (service == null) continue;
            list.put(new JSONObject()
                    .put("service_id", service.getInt("service_id"))
                    .put("service_type", service.getInt("service_type"))
                    .put("signed_time", signed.getJSONObject(i).optLong("signed_time"))
                    .put("cmn_title", service.optString("cmn_title"))
                    .put("cmn_describe", service.optString("cmn_describe"))
                    .put("url", service.optString("url")));
        }
        return StubStore.ok().put("list", list);
    }

    // 服务详情；签约列表里的为已签约（1），否则 -1
    private JSONObject serviceInfo(int serviceId, int serviceType) throws JSONException {
        JSONObject service = service(serviceId);
        if (service == null || service.getInt("service_type") != serviceType) {
            return StubStore.error("serviceId", StubStore.ERR_NOT_FOUND);
        }
        JSONObject info = StubStore.copy(service).put("signed", -1);
        JSONArray signed = array("signed");
        for (int i = 0; i < signed.length(); i++) {
            if (signed.getJSONObject(i).getInt("service_id") == serviceId) {
                info.put("signed", 1).put("signed_time", signed.getJSONObject(i).optLong("signed_time"));
            }
        }
        return StubStore.ok().put("service_type", serviceType).put("service_id", serviceId).put("info", info);
    }

    private JSONObject service(int serviceId) throws JSONException {
        JSONArray services = array("services");
        for (int i = 0; i < services.length(); i++) {
            if (services.getJSONObject(i).getInt("service_id") == serviceId) return services.getJSONObject(i);
        }
        return null;
    }

    // 分享页：应用把它接在 app_html_domain 之后（TokenHelper.parseGetShareUrl）
    private JSONObject shareUrl(JSONObject dt) throws JSONException {
        String page = data.optString("share_page");
        if (page.isEmpty()) return StubStore.error("share_page", StubStore.ERR_NOT_FOUND);
        if (dt.optInt("isService") == 1) {
            if (service(dt.optInt("serviceId")) == null) return StubStore.error("serviceId", StubStore.ERR_NOT_FOUND);
            page += "?serviceType=" + dt.optString("serviceType") + "&serviceId=" + dt.optString("serviceId");
        } else {
            page += "?itemType=" + dt.optString("itemType") + "&itemId=" + dt.optString("itemId");
        }
        return StubStore.ok().put("share_url", page);
    }

    // 数据文件里的列表，没有时为空
    private JSONArray array(String key) {
        JSONArray arr = data.optJSONArray(key);
        return arr != null ? arr : new JSONArray();
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
