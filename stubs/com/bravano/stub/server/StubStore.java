// 出版方接口服务器替身的数据与状态：从 store.json 读公司、应用、页面、频道、系列、图书、分类、关键词，
// 运行中记下 token、游客和每个用户拥有的物品；按 ResponseWorker 各解析方法读取的字段组装每个接口的应答。
// 数据文件可写 "extends": "store.json"（同一目录）：先读那个文件，再用本文件的顶层键覆盖（"app" 按键合并，其中的对象再按键合并）。
package com.bravano.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class StubStore {
    static final int ERR_SIGNATURE = 9001;
    static final int ERR_UNKNOWN_CALL = 9002;
    static final int ERR_BAD_DATA = 9003;
    static final int ERR_NOT_FOUND = 9004;
    static final int ERR_UNKNOWN_TOKEN = 9005;
    static final int ERR_UNKNOWN_APP = 9006;
    // 图书已下架（ResponseWorker 收到后广播 book_invalid）
    private static final int STATUS_BOOK_INVALID = 4012;
    private static final int PAGE_SIZE = 10;
    private static final int GUEST_TYPE = 2;
    private static final int GUEST_ID_BASE = 700000;

    private final JSONObject root;
    private final JSONObject company;
    private final JSONObject app;
    private final JSONArray pages;
    private final JSONArray channels;
    private final JSONArray categories;
    private final JSONArray keywords;
    private final Map<Integer, JSONObject> series = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> books = new LinkedHashMap<>();

    // 运行中的状态：app token -> 设置时间（秒），app token -> 游客
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, JSONObject> guests = new HashMap<>();
    // 用户 id -> 拥有的物品（"类型:id"，类型同 ItemTypeHelper.ItemType）；新用户什么都没有，只有测试自己调用 grant 才增加
    private final Map<Integer, Set<String>> owned = new HashMap<>();

    StubStore(File file) throws IOException {
        try {
            root = read(file);
            company = root.getJSONObject("company");
            app = root.getJSONObject("app");
            pages = root.getJSONArray("pages");
            channels = root.getJSONArray("channels");
            categories = root.getJSONArray("categories");
            keywords = root.getJSONArray("keywords");
            JSONArray arr = root.getJSONArray("series");
            for (int i = 0; i < arr.length(); i++) {
                series.put(arr.getJSONObject(i).getInt("series_id"), arr.getJSONObject(i));
            }
            arr = root.getJSONArray("books");
            for (int i = 0; i < arr.length(); i++) {
                books.put(arr.getJSONObject(i).getInt("book_id"), arr.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IOException("bad store file " + file + ": " + e.getMessage(), e);
        }
    }

    private static JSONObject read(File file) throws IOException, JSONException {
        JSONObject obj = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        String base = obj.optString("extends", null);
        if (base == null) return obj;
        JSONObject root = read(new File(file.getParentFile(), base));
        Iterator<String> it = obj.keys();
        while (it.hasNext()) {
            String key = it.next();
            if ("app".equals(key)) {
                merge(root.getJSONObject("app"), obj.getJSONObject("app"));
            } else if (!"extends".equals(key)) {
                root.put(key, obj.get(key));
            }
        }
        return root;
    }

    // 按键覆盖，两边都是对象的键（如 app 的 settings）再按键合并
    private static void merge(JSONObject into, JSONObject over) throws JSONException {
        Iterator<String> it = over.keys();
        while (it.hasNext()) {
            String key = it.next();
            Object value = over.get(key);
            if (value instanceof JSONObject && into.optJSONObject(key) != null) merge(into.getJSONObject(key), (JSONObject) value);
            else into.put(key, value);
        }
    }

    /**
     * 整个数据文件：各区读自己的部分
     */
    JSONObject root() {
        return root;
    }

    JSONObject book(int bookId) {
        return books.get(bookId);
    }

    JSONObject series(int seriesId) {
        return series.get(seriesId);
    }

    /**
     * 测试自己的调用：让用户拥有一件物品（图书、系列……），服务器本身从不调用
     */
    public synchronized void grant(int userId, int itemType, int itemId) {
        owned.computeIfAbsent(userId, k -> new HashSet<>()).add(itemType + ":" + itemId);
    }

    synchronized boolean owns(int userId, int itemType, int itemId) {
        Set<String> items = owned.get(userId);
        return items != null && items.contains(itemType + ":" + itemId);
    }

    /**
     * 可以读这本书：拥有它，或拥有包含它的系列
     */
    synchronized boolean ownsBook(int userId, int bookId) {
        if (owns(userId, 1, bookId)) return true;
        for (JSONObject s : series.values()) {
            JSONArray ids = s.optJSONArray("books");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                if (ids.optInt(i) == bookId && owns(userId, 2, s.optInt("series_id"))) return true;
            }
        }
        return false;
    }

    /**
     * 封面图：ImageUtil 组的图书封面 /files/公司/类型/图书标识/封面/t1.jpg（t2、t3）和系列封面 /files/公司/image/booklist/系列标识/封面；
     * 数据里有这个封面才给一张生成的空白图，否则 null
     */
    byte[] cover(String path) {
        String[] p = path.split("/");
        if (p.length < 6 || !"files".equals(p[1]) || !p[2].equals(company.optString("company_identifier"))) return null;
        boolean found = false;
        if (p.length == 7 && "image".equals(p[3]) && "booklist".equals(p[4])) {
            for (JSONObject s : series.values()) {
                found |= p[5].equals(s.optString("series_identifier"))
                        && (p[6].equals(s.optString("series_cover_pad_y_url")) || p[6].equals(s.optString("series_thumhmail_url")));
            }
        } else if (p[p.length - 1].matches("t[123]\\.jpg")) {
            for (JSONObject b : books.values()) {
                found |= p[p.length - 3].equals(b.optString("book_identifier")) && !p[p.length - 2].isEmpty()
                        && p[p.length - 2].equals(b.optString("book_cover_url"));
            }
        }
        if (!found) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BufferedImage image = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xcccccc));
        g.fillRect(0, 0, 120, 160);
        g.dispose();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    int appId() {
        return app.optInt("app_id");
    }

    String appPackage() {
        return app.optString("app_package");
    }

    /**
     * 这个应用 token 的游客 id；没有为 0
     */
    synchronized int guestId(String token) {
        JSONObject user = guests.get(token);
        return user == null ? 0 : user.optInt("user_id");
    }

    synchronized boolean knowsToken(String token) {
        return token != null && tokens.containsKey(token);
    }

    static JSONObject error(int status, String field, int code) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("status", status);
            obj.put("errorMessage", new JSONObject().put(field, code));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return obj;
    }

    static JSONObject error(String field, int code) {
        return error(0, field, code);
    }

    /**
     * 接口应答（不含 time）
     */
    JSONObject answer(String call, JSONObject dt, StubRequest request) throws JSONException {
        String token = request.token;
        switch (call) {
            case "setToken":
                return setToken(dt, request.base());
            case "getGuestUserId":
                return guest(token);
            case "getCompanyInfo":
                return ok().put("info", copy(company));
            case "getAppInfo":
                return appInfo(request.base(), token);
            case "getPageData":
                return pageData(dt.optString("pageId"));
            case "getBookInfo":
                return bookInfo(dt.optInt("bookId"), dt.optInt("nerf") == 2);
            case "getSeriesInfo":
                return seriesInfo(dt.optInt("seriesId"));
            case "getSeriesBook":
                return seriesBook(dt.optInt("seriesId"), dt.optInt("page"));
            case "getCategoryBook":
                return categoryBook(dt.optInt("categoryId"), dt.optInt("onlyNode") == 1, dt.optInt("page"));
            case "getKeyword":
                return keyword();
            case "searchByKeyword":
                return search(dt.optString("keyword").trim());
            case "getBookIdBySeries":
                return bookIdBySeries(new JSONArray(dt.optString("series", "[]")));
            case "getMoreBookInfo":
                return moreBookInfo(new JSONArray(dt.optString("book_key_str", "[]")));
            case "getMoreSeriesInfo":
                return moreSeriesInfo(new JSONArray(dt.optString("series_key_str", "[]")));
            case "getUpdateList":
                return updateList(new JSONArray(dt.optString("list", "[]")));
            default:
                return error("X-F", ERR_UNKNOWN_CALL);
        }
    }

    //<editor-fold desc="启动：token、游客、应用信息">
    private synchronized JSONObject setToken(JSONObject dt, String base) throws JSONException {
        String token = dt.optString("token");
        if (token.isEmpty()) return error("token", ERR_BAD_DATA);
        if (!String.valueOf(appId()).equals(dt.optString("appId"))) return error("appId", ERR_UNKNOWN_APP);
        boolean exist = tokens.containsKey(token);
        if (!exist) tokens.put(token, now());
        return ok()
                .put("appType", app.getInt("app_type_id"))
                .put("pageShowType", app.getInt("page_show_type"))
                .put("companyId", company.getInt("company_id"))
                .put("companyIdentifier", company.getString("company_identifier"))
                .put("appIdentifier", app.getString("app_identifier"))
                .put("coinName", app.getString("coin_name"))
                .put("config", config(base))
                .put("token_time", String.valueOf(tokens.get(token)))
                .put("token_is_exist", exist ? 1 : -1);
    }

    private synchronized JSONObject guest(String token) throws JSONException {
        JSONObject user = guests.get(token);
        if (user == null) {
            int id = GUEST_ID_BASE + guests.size() + 1;
            user = new JSONObject()
                    .put("user_id", id)
                    .put("user_type", GUEST_TYPE)
                    .put("user_identifier", "g" + id)
                    .put("user_login_token", UUID.randomUUID().toString())
                    .put("user_nickname", "游客" + id)
                    .put("balance", 0);
            guests.put(token, user);
        }
        return ok().put("user", copy(user));
    }

    // 文件服务器（speedUrl、speedOss2Url）就是替身自己：图书文件等由各区的 file() 提供
    private JSONObject config(String base) throws JSONException {
        return copy(app.getJSONObject("config")).put("speedUrl", base).put("speedOss2Url", base);
    }

    private JSONObject appInfo(String base, String token) throws JSONException {
        JSONObject obj = copy(app.getJSONObject("settings"));
        obj.put("status", 1)
                .put("app_id", appId())
                .put("app_type_id", app.getInt("app_type_id"))
                .put("page_show_type", app.getInt("page_show_type"))
                .put("config", config(base))
                .put("app_advertisement_tactics", copy(app.getJSONObject("ad_tactics")))
                .put("advertisement", new JSONArray())
                .put("assignment", app.has("assignment") ? app.getJSONArray("assignment") : new JSONArray())
                .put("menu_list", menuList(token));
        JSONArray pageArr = new JSONArray();
        for (int i = 0; i < pages.length(); i++) {
            pageArr.put(copy(pages.getJSONObject(i)));
        }
        return obj.put("page", pageArr);
    }

    // “我的”页面的菜单（数据文件 app 的 menu_list）：网页地址带上应用的 token，替身按它找出这台设备上的用户
    private JSONArray menuList(String token) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray menus = app.optJSONArray("menu_list");
        for (int i = 0; menus != null && i < menus.length(); i++) {
            JSONObject menu = copy(menus.getJSONObject(i));
            if (menu.has("url")) menu.put("url", menu.getString("url") + "?tk=" + token);
            list.put(menu);
        }
        return list;
    }
    //</editor-fold>

    //<editor-fold desc="书城">
    private JSONObject pageData(String pageIds) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (String id : pageIds.split(",")) {
            JSONObject page = findById(pages, "page_id", parseInt(id.trim()));
            if (page != null) found.add(page);
        }
        if (found.isEmpty()) return error("pageId", ERR_NOT_FOUND);

        JSONArray channelArr = new JSONArray();
        for (JSONObject page : found) {
            int pageId = page.getInt("page_id");
            for (int i = 0; i < channels.length(); i++) {
                JSONObject channel = channels.getJSONObject(i);
                if (channel.getInt("page_id") == pageId) channelArr.put(channelJson(channel));
            }
        }
        JSONObject answer = ok()
                .put("page_name", found.get(found.size() - 1).getString("page_name"))
                .put("rel_page_name", found.get(0).getString("page_name"))
                .put("channel", channelArr);
        // 亲子版的能力测评、成长系列（数据文件的 "baby"）
        JSONObject baby = root.optJSONObject("baby");
        for (String key : new String[]{"ability_series", "growth_series"}) {
            JSONObject s = baby == null ? null : series.get(baby.optInt(key));
            if (s != null) answer.put(key, seriesJson(s));
        }
        return answer;
    }

    private JSONObject channelJson(JSONObject channel) throws JSONException {
        JSONObject obj = copy(channel, "page_id", "series", "categories");
        obj.put("company_id", company.getInt("company_id"))
                .put("company_identifier", company.getString("company_identifier"))
                .put("app_identifier", app.getString("app_identifier"));
        JSONArray seriesIds = channel.optJSONArray("series");
        JSONArray seriesArr = new JSONArray();
        StringBuilder all = new StringBuilder();
        if (seriesIds != null) {
            for (int i = 0; i < seriesIds.length(); i++) {
                JSONObject s = series.get(seriesIds.getInt(i));
                if (s == null) continue;
                seriesArr.put(seriesJson(s).put("book", booksJson(s.optJSONArray("books"))));
                if (all.length() > 0) all.append(',');
                all.append(s.getInt("series_id"));
            }
        }
        obj.put("series_all", all.toString()).put("series", seriesArr);
        if (channel.optBoolean("categories")) obj.put("cat", categoryTree(channel));
        return obj;
    }

    // 分类树：每个分类的图书数由图书的 category_id 统计，父分类含子分类的图书
    private JSONObject categoryTree(JSONObject channel) throws JSONException {
        JSONArray first = new JSONArray();
        for (int i = 0; i < categories.length(); i++) {
            JSONObject cat = categories.getJSONObject(i);
            JSONObject obj = copy(cat, "child");
            JSONArray children = new JSONArray();
            JSONArray childArr = cat.optJSONArray("child");
            if (childArr != null) {
                for (int j = 0; j < childArr.length(); j++) {
                    JSONObject child = copy(childArr.getJSONObject(j));
                    int count = booksOfCategory(child.getInt("category_id"), true).size();
                    children.put(child.put("book_count", count).put("open_book_count", count));
                }
            }
            int count = booksOfCategory(cat.getInt("category_id"), false).size();
            first.put(obj.put("book_count", count).put("open_book_count", count).put("child", children));
        }
        return new JSONObject()
                .put("display_style", channel.optInt("channel_show_type"))
                .put("category_cover", "")
                .put("category", first);
    }

    private JSONObject bookInfo(int bookId, boolean nerf) throws JSONException {
        JSONObject book = books.get(bookId);
        if (book == null) return error(STATUS_BOOK_INVALID, "bookId", ERR_NOT_FOUND);
        JSONObject obj = bookJson(book);
        JSONObject cat = findCategory(book.optInt("category_id"));
        obj.put("category_text", cat == null ? "" : cat.optString("category_text"));
        JSONObject answer = ok().put("book", obj);
        if (!nerf) {
            // 相关图书：同一分类的其他图书；没有分类的图书没有相关图书
            JSONArray relevant = new JSONArray();
            for (JSONObject other : cat == null ? new ArrayList<JSONObject>() : booksOfCategory(book.optInt("category_id"), true)) {
                if (other.getInt("book_id") != bookId) relevant.put(bookJson(other));
            }
            answer.put("relevant", relevant);
        }
        return answer;
    }

    private JSONObject seriesInfo(int seriesId) throws JSONException {
        JSONObject s = series.get(seriesId);
        if (s == null) return error("seriesId", ERR_NOT_FOUND);
        return ok().put("series", seriesJson(s)).put("book", booksJson(s.optJSONArray("books")));
    }

    private JSONObject seriesBook(int seriesId, int page) throws JSONException {
        JSONObject s = series.get(seriesId);
        if (s == null) return error("seriesId", ERR_NOT_FOUND);
        List<JSONObject> list = new ArrayList<>();
        JSONArray ids = s.optJSONArray("books");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject book = books.get(ids.getInt(i));
            if (book != null) list.add(book);
        }
        return ok().put("book", pageOf(list, page));
    }

    private JSONObject categoryBook(int categoryId, boolean onlyNode, int page) throws JSONException {
        if (findCategory(categoryId) == null) return error("categoryId", ERR_NOT_FOUND);
        return ok().put("book", pageOf(booksOfCategory(categoryId, onlyNode), page));
    }

    private JSONObject keyword() throws JSONException {
        JSONArray arr = new JSONArray();
        for (int i = 0; i < keywords.length(); i++) {
            arr.put(new JSONObject().put("keyword_text", keywords.getString(i)));
        }
        return ok().put("keyword", arr);
    }

    // 书名、作者、简介、标签或分类名包含关键词
    private JSONObject search(String keyword) throws JSONException {
        if (keyword.isEmpty()) return error("keyword", ERR_BAD_DATA);
        JSONArray arr = new JSONArray();
        for (JSONObject book : books.values()) {
            JSONObject cat = findCategory(book.optInt("category_id"));
            String text = book.optString("book_name") + '\n' + book.optString("book_author") + '\n'
                    + book.optString("book_intr") + '\n' + book.optString("book_label") + '\n'
                    + (cat == null ? "" : cat.optString("category_text"));
            if (text.contains(keyword)) arr.put(bookJson(book));
        }
        return ok().put("book", arr);
    }

    private JSONObject bookIdBySeries(JSONArray keys) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < keys.length(); i++) {
            JSONObject s = series.get(keys.getJSONObject(i).optInt("seriesId"));
            if (s == null) continue;
            JSONArray ids = new JSONArray();
            JSONArray bookIds = s.optJSONArray("books");
            for (int j = 0; bookIds != null && j < bookIds.length(); j++) {
                ids.put(String.valueOf(bookIds.getInt(j)));
            }
            result.put(new JSONObject()
                    .put("series_id", s.getInt("series_id"))
                    .put("thumbnail", s.optString("series_thumhmail_url"))
                    .put("book_ids", ids));
        }
        return ok().put("result", result);
    }

    private JSONObject moreBookInfo(JSONArray keys) throws JSONException {
        JSONArray arr = new JSONArray();
        for (int i = 0; i < keys.length(); i++) {
            JSONObject book = books.get(parseInt(keys.getJSONObject(i).optString("b_id")));
            if (book != null) arr.put(bookJson(book));
        }
        return ok().put("book", arr);
    }

    private JSONObject moreSeriesInfo(JSONArray keys) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < keys.length(); i++) {
            JSONObject s = series.get(parseInt(keys.getJSONObject(i).optString("s_id")));
            if (s == null) continue;
            list.put(new JSONObject().put("series", seriesJson(s)).put("book", booksJson(s.optJSONArray("books"))));
        }
        return ok().put("list", list);
    }

    // 本地时间之后有更新的图书
    private JSONObject updateList(JSONArray list) throws JSONException {
        JSONArray arr = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            JSONObject book = books.get(item.optInt("bookId"));
            if (book == null) return error(STATUS_BOOK_INVALID, "bookId", ERR_NOT_FOUND);
            if (book.optLong("update_time") > item.optLong("time")) arr.put(bookJson(book));
        }
        return ok().put("book", arr);
    }
    //</editor-fold>

    //<editor-fold desc="组装">
    JSONObject bookJson(JSONObject book) throws JSONException {
        return copy(book)
                .put("company_id", company.getInt("company_id"))
                .put("company_identifier", company.getString("company_identifier"));
    }

    private JSONArray booksJson(JSONArray ids) throws JSONException {
        JSONArray arr = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject book = books.get(ids.getInt(i));
            if (book != null) arr.put(bookJson(book));
        }
        return arr;
    }

    JSONObject seriesJson(JSONObject s) throws JSONException {
        StringBuilder all = new StringBuilder();
        JSONArray ids = s.optJSONArray("books");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (i > 0) all.append(',');
            all.append(ids.getInt(i));
        }
        return copy(s, "books")
                .put("company_id", company.getInt("company_id"))
                .put("company_identifier", company.getString("company_identifier"))
                .put("book_all", all.toString());
    }

    private List<JSONObject> booksOfCategory(int categoryId, boolean onlyNode) {
        List<Integer> ids = new ArrayList<>();
        ids.add(categoryId);
        JSONObject cat = findCategory(categoryId);
        JSONArray children = cat == null || onlyNode ? null : cat.optJSONArray("child");
        for (int i = 0; children != null && i < children.length(); i++) {
            ids.add(children.optJSONObject(i).optInt("category_id"));
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject book : books.values()) {
            if (ids.contains(book.optInt("category_id"))) list.add(book);
        }
        return list;
    }

    private JSONObject findCategory(int categoryId) {
        for (int i = 0; i < categories.length(); i++) {
            JSONObject cat = categories.optJSONObject(i);
            if (cat.optInt("category_id") == categoryId) return cat;
            JSONObject child = findById(cat.optJSONArray("child"), "category_id", categoryId);
            if (child != null) return child;
        }
        return null;
    }

    // 第 page 页（从 0 起）
    private JSONArray pageOf(List<JSONObject> list, int page) throws JSONException {
        JSONArray arr = new JSONArray();
        for (int i = page * PAGE_SIZE; i >= 0 && i < list.size() && i < (page + 1) * PAGE_SIZE; i++) {
            arr.put(bookJson(list.get(i)));
        }
        return arr;
    }

    private static JSONObject findById(JSONArray arr, String key, int id) {
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            if (obj != null && obj.optInt(key, Integer.MIN_VALUE) == id) return obj;
        }
        return null;
    }

    static JSONObject copy(JSONObject src, String... skip) throws JSONException {
        JSONObject obj = new JSONObject();
        Iterator<String> it = src.keys();
        outer:
        while (it.hasNext()) {
            String key = it.next();
            for (String s : skip) {
                if (s.equals(key)) continue outer;
            }
            Object value = src.get(key);
            obj.put(key, value instanceof JSONObject ? copy((JSONObject) value) : value);
        }
        return obj;
    }

    static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", 1);
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
    //</editor-fold>
}
