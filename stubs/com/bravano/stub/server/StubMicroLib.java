// 接口服务器替身的微图书馆：页面、频道（检索组件、组合）、热词、检索与高级检索、条目内容、组合条目、分类及分类条目，
// 数据在数据文件的 "microlib" 下（图书馆按 library_id：微库图书的 book_id，纯微库应用为应用 id）；
// 条目内容里的图片、音频、视频由本替身以 GET /microlib/file/<名称> 提供，地址指回请求所到的主机。
package com.bravano.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

public class StubMicroLib extends StubArea {
    private static final String FILE_PATH = "/microlib/file/";
    // 条目内容类型（MicroLibItemContent.ExtendFiled）
    private static final int TEXT = 1;
    private static final int IMG = 3;
    private static final int AUDIO = 4;
    private static final int VIDEO = 5;

    private final JSONObject data;

    StubMicroLib(StubStore store) {
        super(store);
        JSONObject obj = store.root().optJSONObject("microlib");
        data = obj == null ? new JSONObject() : obj;
    }

    @Override
    void calls(Map<String, String> calls) {
        calls.put("getMicroLibPage", "72953");
        calls.put("getMicroLibPageData", "72947");
        calls.put("getMicroLibHotWord", "72948");
        calls.put("getMicroLibSearchData", "72949");
        calls.put("getMicroLibAdvSearchData", "72962");
        calls.put("getMicroLibItem", "72950");
        calls.put("getMicroLibGroupItem", "72951");
        calls.put("getMicroLibCate", "72964");
        calls.put("getMicroLibScSearch", "72965");
    }

    @Override
    JSONObject answer(String call, JSONObject dt, StubRequest request) throws JSONException {
        JSONObject lib = find(data.optJSONArray("libraries"), "library_id", dt.optInt("bookId"));
        if (lib == null) return StubStore.error("bookId", StubStore.ERR_NOT_FOUND);
        switch (call) {
            case "getMicroLibPage":
                return pageInfo(lib);
            case "getMicroLibPageData":
                return pageData(lib, dt.optInt("pageId"));
            case "getMicroLibHotWord":
                return hotWord(lib);
            case "getMicroLibSearchData":
                return search(lib, dt, "", request);
            case "getMicroLibAdvSearchData":
                return search(lib, dt, dt.optString("searchType"), request);
            case "getMicroLibItem":
                return item(lib, dt.optInt("ItemId"), request);
            case "getMicroLibGroupItem":
                return groupItem(lib, dt, request);
            case "getMicroLibCate":
                return cate(lib);
            case "getMicroLibScSearch":
                return categoryItems(lib, dt, request);
            default:
                return StubStore.error("X-F", StubStore.ERR_UNKNOWN_CALL);
        }
    }

    @Override
    NanoHTTPD.Response file(String path, StubRequest request) {
        if (!path.startsWith(FILE_PATH)) return null;
        JSONObject files = data.optJSONObject("files");
        JSONObject file = files == null ? null : files.optJSONObject(path.substring(FILE_PATH.length()));
        if (file == null) return null;
        byte[] bytes = Base64.getDecoder().decode(file.optString("base64"));
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, file.optString("type"),
                new ByteArrayInputStream(bytes), bytes.length);
    }

    //<editor-fold desc="页面与频道">
    private JSONObject pageInfo(JSONObject lib) throws JSONException {
        JSONArray arr = new JSONArray();
        JSONArray pages = lib.optJSONArray("pages");
        for (int i = 0; pages != null && i < pages.length(); i++) {
            arr.put(StubStore.copy(pages.getJSONObject(i))
                    .put("page_display", 1)
                    .put("company_id", companyId())
                    .put("library_id", lib.getInt("library_id")));
        }
        return StubStore.ok().put("pageInfo", arr);
    }

    // 图书馆的类型和试用：微库图书取自图书的扩展字段，纯微库应用取自图书馆本身
    private JSONObject pageData(JSONObject lib, int pageId) throws JSONException {
        if (find(lib.optJSONArray("pages"), "page_id", pageId) == null) return StubStore.error("pageId", StubStore.ERR_NOT_FOUND);
        int libId = lib.getInt("library_id");
        JSONArray channelArr = new JSONArray();
        JSONArray channels = lib.optJSONArray("channels");
        for (int i = 0; channels != null && i < channels.length(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            if (channel.getInt("page_id") != pageId) continue;
            JSONObject obj = StubStore.copy(channel, "page_id", "components", "groups")
                    .put("company_id", companyId())
                    .put("company_identifier", store.root().getJSONObject("company").getString("company_identifier"))
                    .put("channel_identifier", "mc" + channel.getInt("channel_id"))
                    .put("channel_in_page", 1);
            JSONArray comps = new JSONArray();
            for (JSONObject comp : byIds(data.optJSONArray("components"), "component_id", channel.optJSONArray("components"))) {
                comps.put(StubStore.copy(comp, "search_config")
                        .put("search_config", comp.optString("search_config"))
                        .put("library_id", libId)
                        .put("channel_id", channel.getInt("channel_id")));
            }
            JSONArray groups = new JSONArray();
            for (JSONObject group : byIds(data.optJSONArray("groups"), "group_id", channel.optJSONArray("groups"))) {
                groups.put(groupJson(group, libId).put("channel_id", channel.getInt("channel_id")));
            }
            channelArr.put(obj.put("comp", comps).put("group", groups));
        }
        JSONObject book = store.book(libId);
        JSONObject ext = book != null && book.has("book_extend_field") ? book.getJSONObject("book_extend_field") : lib;
        JSONObject answer = StubStore.ok()
                .put("baseInfo", new JSONArray().put(new JSONObject().put("theme_color", lib.optString("theme_color"))))
                .put("channel", channelArr)
                .put("book_kind", ext.optInt("book_kind", -1));
        if (ext.has("book_trial_info")) answer.put("book_trial_info", StubStore.copy(ext.getJSONObject("book_trial_info")));
        return answer;
    }

    private JSONObject hotWord(JSONObject lib) throws JSONException {
        JSONArray arr = new JSONArray();
        JSONArray words = lib.optJSONArray("hot_words");
        for (int i = 0; words != null && i < words.length(); i++) {
            JSONObject word = words.getJSONObject(i);
            arr.put(new JSONObject()
                    .put("id", i + 1)
                    .put("word", word.getString("word"))
                    .put("hot", word.optInt("hot"))
                    .put("search_count", word.optInt("hot"))
                    .put("library_id", lib.getInt("library_id"))
                    .put("company_id", companyId()));
        }
        return StubStore.ok().put("keyword", arr);
    }
    //</editor-fold>

    //<editor-fold desc="检索、条目、组合、分类">
    // 普通检索匹配名称、描述、标签和文字内容；高级检索只匹配 searchType 指定的字段
    private JSONObject search(JSONObject lib, JSONObject dt, String field, StubRequest request) throws JSONException {
        String text = dt.optString("searchText").trim();
        if (text.isEmpty()) return StubStore.error("searchText", StubStore.ERR_BAD_DATA);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : items(lib)) {
            if (matches(item, field, text)) found.add(item);
        }
        return paged(found, "searchResult", "totalPage", dt.optInt("pageNum", 1), dt.optInt("pageRecord", 20), lib, request);
    }

    private static boolean matches(JSONObject item, String field, String text) {
        StringBuilder content = new StringBuilder();
        JSONArray contents = item.optJSONArray("contents");
        for (int i = 0; contents != null && i < contents.length(); i++) {
            JSONObject c = contents.optJSONObject(i);
            content.append(c.optString("text")).append(c.optString("html")).append('\n');
        }
        switch (field) {
            case "item_name":
            case "item_description":
            case "item_tag":
                return item.optString(field).contains(text);
            case "content_text":
                return content.toString().contains(text);
            default:
                return (item.optString("item_name") + '\n' + item.optString("item_description") + '\n'
                        + item.optString("item_tag") + '\n' + content).contains(text);
        }
    }

    private JSONObject item(JSONObject lib, int itemId, StubRequest request) throws JSONException {
        JSONObject item = null;
        for (JSONObject it : items(lib)) {
            if (it.getInt("item_id") == itemId) item = it;
        }
        if (item == null) return StubStore.error("ItemId", StubStore.ERR_NOT_FOUND);
        JSONArray arr = new JSONArray();
        JSONArray contents = item.optJSONArray("contents");
        for (int i = 0; contents != null && i < contents.length(); i++) {
            JSONObject c = contents.getJSONObject(i);
            int type = c.getInt("type");
            arr.put(new JSONObject()
                    .put("content_id", itemId * 10 + i)
                    .put("extend_field_id", type)
                    .put("extend_field_type", type)
                    .put("extend_field_name", c.optString("name"))
                    .put("content_html", contentHtml(c, type, request)));
        }
        return StubStore.ok().put("item_contents", arr);
    }

    // 文字原样，富文本为 HTML，图片、音频、视频为指向本替身文件的 HTML 元素
    private static String contentHtml(JSONObject c, int type, StubRequest request) {
        String url = request.base() + FILE_PATH + c.optString("file");
        switch (type) {
            case TEXT:
                return c.optString("text");
            case IMG:
                return "<img src=\"" + url + "\"/>";
            case AUDIO:
                return "<audio controls src=\"" + url + "\"></audio>";
            case VIDEO:
                return "<video controls src=\"" + url + "\"></video>";
            default:
                return c.optString("html");
        }
    }

    private JSONObject groupItem(JSONObject lib, JSONObject dt, StubRequest request) throws JSONException {
        JSONObject group = find(data.optJSONArray("groups"), "group_id", dt.optInt("groupId"));
        if (group == null || !contains(lib.optJSONArray("groups"), group.getInt("group_id"))) {
            return StubStore.error("groupId", StubStore.ERR_NOT_FOUND);
        }
        List<JSONObject> list = byIds(data.optJSONArray("items"), "item_id", group.optJSONArray("items"));
        JSONObject page = paged(list, "item", "pageTotal", dt.optInt("page", 1), dt.optInt("length", 20), lib, request);
        JSONArray items = page.getJSONArray("item");
        for (int i = 0; i < items.length(); i++) {
            items.getJSONObject(i).put("group_id", group.getInt("group_id")).put("rel_order", i);
        }
        return StubStore.ok()
                .put("group", groupJson(group, lib.getInt("library_id")))
                .put("group_items", new JSONObject().put("item", items))
                .put("pageTotal", page.getInt("pageTotal"));
    }

    private JSONObject cate(JSONObject lib) throws JSONException {
        JSONArray arr = new JSONArray();
        for (JSONObject kind : byIds(data.optJSONArray("kinds"), "kinds_id", lib.optJSONArray("kinds"))) {
            arr.put(StubStore.copy(kind, "child").put("child", categories(kind.optJSONArray("child"), 0)));
        }
        return StubStore.ok().put("cateResult", arr);
    }

    private static JSONArray categories(JSONArray src, int parentId) throws JSONException {
        JSONArray arr = new JSONArray();
        for (int i = 0; src != null && i < src.length(); i++) {
            JSONObject cat = src.getJSONObject(i);
            arr.put(StubStore.copy(cat, "child")
                    .put("parent_category_id", parentId)
                    .put("category_code", "C" + cat.getInt("category_id"))
                    .put("child", categories(cat.optJSONArray("child"), cat.getInt("category_id"))));
        }
        return arr;
    }

    // 分类下直接的条目（“其他”即上级分类本身）
    private JSONObject categoryItems(JSONObject lib, JSONObject dt, StubRequest request) throws JSONException {
        int categoryId = dt.optInt("categoryId");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : items(lib)) {
            if (contains(item.optJSONArray("categories"), categoryId)) found.add(item);
        }
        return paged(found, "searchResult", "totalPage", dt.optInt("pageNum", 1), dt.optInt("pageRecord", 20), lib, request);
    }
    //</editor-fold>

    //<editor-fold desc="组装">
    // 第 pageNum 页（从 1 起）
    private JSONObject paged(List<JSONObject> list, String key, String totalKey, int pageNum, int pageRecord, JSONObject lib,
                             StubRequest request) throws JSONException {
        int size = Math.max(1, pageRecord);
        JSONArray arr = new JSONArray();
        for (int i = (pageNum - 1) * size; i >= 0 && i < list.size() && i < pageNum * size; i++) {
            arr.put(itemJson(list.get(i), lib.getInt("library_id")));
        }
        return StubStore.ok().put(key, arr).put(totalKey, (list.size() + size - 1) / size);
    }

    private JSONObject itemJson(JSONObject item, int libId) throws JSONException {
        return StubStore.copy(item, "contents", "categories", "item_tag")
                .put("library_id", libId)
                .put("company_id", companyId())
                .put("item_online", 1)
                .put("item_deleted", 0);
    }

    private JSONObject groupJson(JSONObject group, int libId) throws JSONException {
        return StubStore.copy(group, "items")
                .put("library_id", libId)
                .put("company_id", companyId())
                .put("group_online", 1)
                .put("group_deleted", 0);
    }

    private List<JSONObject> items(JSONObject lib) throws JSONException {
        return byIds(data.optJSONArray("items"), "item_id", lib.optJSONArray("items"));
    }

    private int companyId() throws JSONException {
        return store.root().getJSONObject("company").getInt("company_id");
    }

    private static List<JSONObject> byIds(JSONArray arr, String key, JSONArray ids) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject obj = find(arr, key, ids.optInt(i));
            if (obj != null) list.add(obj);
        }
        return list;
    }

    private static JSONObject find(JSONArray arr, String key, int id) {
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            if (obj != null && obj.optInt(key, Integer.MIN_VALUE) == id) return obj;
        }
        return null;
    }

    private static boolean contains(JSONArray ids, int id) {
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.optInt(i) == id) return true;
        }
        return false;
    }
    //</editor-fold>
}
