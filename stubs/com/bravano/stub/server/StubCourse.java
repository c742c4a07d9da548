// 接口服务器替身的课程卡片、班级与测验：数据在 store.json 的 "course"（卡片组、测验题、班级、课程模板），课程本身在图书的 "course"。
// 卡片组的索引、头尾、内容按 CourseCardWorker 的读法做成加密 zip，示范音频是按数据时长生成的静音 wav，都从替身自己的地址下载；
// 收藏、测验得星、加入的班级按用户记在运行状态里。
package com.bravano.stub.server;

import com.SafetyFile.StsFSCNativeClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import fi.iki.elonen.NanoHTTPD;

public class StubCourse extends StubArea {
    private static final String CARD_DIR = "/course/card/";
    private static final int LESSON_EXAM = 16;
    // 班级信息接口的错误：没有这个班级
    private static final int CLASS_NOT_FOUND = -2;

    private final JSONObject data;
    // 用户 -> 收藏的卡片（collect_id -> 收藏）
    private final Map<Integer, Map<Integer, JSONObject>> collects = new HashMap<>();
    // 用户 -> 课时 -> 测验得星
    private final Map<Integer, Map<Integer, JSONObject>> stars = new HashMap<>();
    // 用户 -> 班级 -> 加入时间
    private final Map<Integer, Map<Integer, Long>> joined = new HashMap<>();
    private int nextCollectId = 1;

    StubCourse(StubStore store) {
        super(store);
        data = store.root().optJSONObject("course");
    }

    @Override
    void calls(Map<String, String> calls) {
        calls.put("getCourseTemplate", "72958");
        calls.put("joinGroup", "72963");
        calls.put("getGroupCard", "72972");
        calls.put("saveCardCollect", "72973");
        calls.put("getCardCollect", "72974");
        calls.put("delCardCollect", "72975");
        calls.put("getClassData", "72977");
        calls.put("getCourseExpandTemplate", "72978");
        calls.put("getLessonStar", "72979");
    }

    @Override
    synchronized JSONObject answer(String call, JSONObject dt, StubRequest request) throws JSONException {
        int user = request.userId;
        switch (call) {
            case "getGroupCard":
                return groupCard(dt.optInt("bookId"), dt.optInt("groupId"), request.base());
            case "saveCardCollect":
                return saveCollect(user, dt);
            case "delCardCollect":
                return delCollect(user, dt.optInt("bookId"), dt.optJSONArray("idArr"));
            case "getCardCollect":
                return cardCollect(user, dt.optInt("bookId"));
            case "getLessonStar":
                return lessonStar(user, dt.optInt("bookId"));
            case "joinGroup":
                return joinGroup(user, dt.optInt("groupId"));
            case "getClassData":
                return classData(user);
            case "getCourseTemplate":
                return courseTemplate(dt.optInt("course_id"), request.base());
            case "getCourseExpandTemplate":
                return expandTemplate(dt.optInt("bookId"), dt.optInt("groupId"), request.base());
            default:
                return StubStore.error("X-F", StubStore.ERR_UNKNOWN_CALL);
        }
    }

    //<editor-fold desc="卡片组与收藏">
    private JSONObject groupCard(int libraryId, int groupId, String base) throws JSONException {
        JSONObject group = group(groupId);
        if (group == null || group.optInt("library_id") != libraryId) return StubStore.error("groupId", StubStore.ERR_NOT_FOUND);
        String dir = "g" + groupId + "/";
        JSONObject info = new JSONObject()
                .put("index_zip", dir + "index.zip")
                .put("header", dir + "header.zip")
                .put("footer", dir + "footer.zip")
                .put("detail_zip", new JSONArray().put(dir + "detail.zip"));
        return StubStore.copy(group, "cards")
                .put("status", 1)
                .put("company_id", store.root().getJSONObject("company").getInt("company_id"))
                .put("oss2", base + CARD_DIR)
                .put("encrypt_type", 1)
                .put("card_info", info);
    }

    private JSONObject saveCollect(int user, JSONObject dt) throws JSONException {
        int groupId = dt.optInt("groupId");
        JSONObject group = group(groupId);
        JSONArray items = dt.optJSONArray("idArr");
        if (group == null || group.optInt("library_id") != dt.optInt("cardsId") || items == null) {
            return StubStore.error("groupId", StubStore.ERR_NOT_FOUND);
        }
        Map<Integer, JSONObject> mine = collects.computeIfAbsent(user, k -> new LinkedHashMap<>());
        JSONObject body = new JSONObject();
        for (int i = 0; i < items.length(); i++) {
            int itemId = items.getJSONObject(i).optInt("item_id");
            if (card(group, itemId) == null) return StubStore.error("item_id", StubStore.ERR_NOT_FOUND);
            JSONObject collect = null;
            for (JSONObject c : mine.values()) {
                if (c.getInt("group_id") == groupId && c.getInt("item_id") == itemId) collect = c;
            }
            if (collect == null) {
                collect = new JSONObject().put("collect_id", nextCollectId++).put("book_id", dt.optInt("bookId"))
                        .put("lib_id", group.getInt("library_id")).put("group_id", groupId).put("item_id", itemId)
                        .put("time", StubStore.now());
                mine.put(collect.getInt("collect_id"), collect);
            }
            body.put(String.valueOf(itemId), collect.getInt("collect_id"));
        }
        return StubStore.ok().put("body", body);
    }

    private JSONObject delCollect(int user, int bookId, JSONArray ids) throws JSONException {
        Map<Integer, JSONObject> mine = collects.get(user);
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject c = mine == null ? null : mine.get(ids.optInt(i));
            if (c == null || c.getInt("book_id") != bookId) return StubStore.error("idArr", StubStore.ERR_NOT_FOUND);
        }
        for (int i = 0; ids != null && i < ids.length(); i++) {
            mine.remove(ids.optInt(i));
        }
        return StubStore.ok();
    }

    private JSONObject cardCollect(int user, int bookId) throws JSONException {
        JSONArray arr = new JSONArray();
        Map<Integer, JSONObject> mine = collects.get(user);
        if (mine != null) {
            for (JSONObject c : mine.values()) {
                if (c.getInt("book_id") == bookId) arr.put(StubStore.copy(c, "book_id"));
            }
        }
        return StubStore.ok().put("body", new JSONObject().put("collect_source", arr));
    }
    //</editor-fold>

    //<editor-fold desc="测验得星">
    private JSONObject lessonStar(int user, int bookId) throws JSONException {
        JSONArray arr = new JSONArray();
        Map<Integer, JSONObject> mine = stars.get(user);
        if (mine != null) {
            for (JSONObject s : mine.values()) {
                if (s.getInt("book_id") == bookId) arr.put(StubStore.copy(s, "book_id"));
            }
        }
        return StubStore.ok().put("lessonStarList", arr);
    }

    // 测验交卷：答对全部 3 星，按答对比例递减
    private synchronized int submitExam(int user, int examId, String answers) throws JSONException {
        JSONObject exam = findById(data.optJSONArray("exams"), "exam_id", examId);
        Object[] lesson = examLesson(examId);
        if (exam == null || lesson == null) return -1;
        JSONArray questions = exam.getJSONArray("questions");
        String[] given = answers == null ? new String[0] : answers.split(",");
        int correct = 0;
        for (int i = 0; i < questions.length() && i < given.length; i++) {
            if (given[i].trim().equals(String.valueOf(questions.getJSONObject(i).getInt("answer")))) correct++;
        }
        int star = correct * 3 / questions.length();
        JSONObject detail = (JSONObject) lesson[1];
        stars.computeIfAbsent(user, k -> new LinkedHashMap<>()).put(detail.getInt("id"), new JSONObject()
                .put("book_id", lesson[0]).put("lesson_id", detail.getInt("id")).put("group_id", examId)
                .put("question_bank_id", detail.optInt("sub_book_id")).put("correct_star", star));
        return star;
    }

    // 测验所在的图书和课时（课时的 web_service_id 即测验 id）
    private Object[] examLesson(int examId) {
        JSONArray books = store.root().optJSONArray("books");
        for (int i = 0; books != null && i < books.length(); i++) {
            JSONObject course = books.optJSONObject(i).optJSONObject("course");
            JSONObject details = course == null ? null : course.optJSONObject("details");
            if (details == null) continue;
            Iterator<String> it = details.keys();
            while (it.hasNext()) {
                JSONObject d = details.optJSONObject(it.next());
                if (d.optInt("lesson_type") == LESSON_EXAM && d.optInt("web_service_id") == examId) {
                    return new Object[]{books.optJSONObject(i).optInt("book_id"), d};
                }
            }
        }
        return null;
    }
    //</editor-fold>

    //<editor-fold desc="班级">
    private JSONObject joinGroup(int user, int groupId) throws JSONException {
        if (classroom(groupId) == null) return StubStore.error("groupId", StubStore.ERR_NOT_FOUND);
        joined.computeIfAbsent(user, k -> new LinkedHashMap<>()).putIfAbsent(groupId, StubStore.now());
        return StubStore.ok();
    }

    private JSONObject classData(int user) throws JSONException {
        JSONArray list = new JSONArray();
        Map<Integer, Long> mine = joined.get(user);
        if (mine != null) {
            for (Map.Entry<Integer, Long> e : mine.entrySet()) {
                JSONObject room = classroom(e.getKey());
                JSONArray books = new JSONArray();
                JSONArray ids = room.optJSONArray("books");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    JSONObject book = store.book(ids.getInt(i));
                    if (book == null) continue;
                    books.put(StubStore.copy(store.bookJson(book), "course")
                            .put("book_kind", book.optJSONObject("book_extend_field") == null ? 0
                                    : book.getJSONObject("book_extend_field").optInt("book_kind")));
                }
                // 有效期：从加入起 group_period_day 天
                list.put(StubStore.copy(room, "books").put("join_time", e.getValue()).put("group_period_start", e.getValue())
                        .put("group_period_end", e.getValue() + room.optInt("group_period_day") * 86400L)
                        .put("grade_user_cnt", room.optInt("grade_user_cnt") + 1).put("books", books));
            }
        }
        return StubStore.ok().put("gradeList", list);
    }

    // 扫码得到的班级信息地址：加入状态按 user_id
    private JSONObject classInfo(int groupId, int user) throws JSONException {
        JSONObject room = classroom(groupId);
        JSONObject answer = new JSONObject().put("time", StubStore.now());
        if (room == null) return answer.put("status", 0).put("error", CLASS_NOT_FOUND);
        Map<Integer, Long> mine = joined.get(user);
        boolean isJoin = mine != null && mine.containsKey(groupId);
        return answer.put("status", 1).put("error", 0).put("isJoin", isJoin ? 1 : -1)
                .put("info", new JSONObject()
                        .put("group_id", groupId)
                        .put("company_id", store.root().getJSONObject("company").getInt("company_id"))
                        .put("total", room.optInt("grade_user_cnt") + (isJoin ? 1 : 0))
                        .put("group_name", room.optString("group_name"))
                        .put("group_comment", room.optString("group_comment"))
                        .put("org_user_name", room.optString("teacher_name")));
    }
    //</editor-fold>

    //<editor-fold desc="课程模板">
    private JSONObject courseTemplate(int courseId, String base) throws JSONException {
        JSONObject book = store.book(courseId);
        JSONObject course = book == null ? null : book.optJSONObject("course");
        if (course == null) return StubStore.error("course_id", StubStore.ERR_NOT_FOUND);
        JSONObject sidebar = new JSONObject();
        JSONArray templates = data.optJSONObject("templates").optJSONArray(String.valueOf(courseId));
        for (int i = 0; templates != null && i < templates.length(); i++) {
            JSONObject t = StubStore.copy(templates.getJSONObject(i)).put("course_id", courseId);
            sidebar.put(String.valueOf(t.getInt("course_temple_id")), t);
        }
        return StubStore.ok().put("body", new JSONObject()
                .put("course_id", courseId)
                .put("lesson", StubStore.copy(course))
                .put("exam_info", new JSONArray())
                .put("view_url", course.optString("view_url").replace("{base}", base))
                .put("sidebar", sidebar));
    }

    // 班级的扩展模板：只对班级里有这本课程的班级
    private JSONObject expandTemplate(int bookId, int groupId, String base) throws JSONException {
        JSONObject room = classroom(groupId);
        if (room == null || !contains(room.optJSONArray("books"), bookId)) return StubStore.error("groupId", StubStore.ERR_NOT_FOUND);
        JSONArray list = new JSONArray();
        JSONArray templates = room.optJSONArray("templates");
        for (int i = 0; templates != null && i < templates.length(); i++) {
            JSONObject t = StubStore.copy(templates.getJSONObject(i)).put("course_id", bookId);
            list.put(t.put("url", t.optString("url").replace("{base}", base)));
        }
        return StubStore.ok().put("list", list);
    }
    //</editor-fold>

    //<editor-fold desc="GET 文件">
    @Override
    NanoHTTPD.Response file(String path, StubRequest request) {
        try {
            if (path.startsWith(CARD_DIR)) return cardFile(path.substring(CARD_DIR.length()));
            Map<String, String> p = request.params;
            if (path.equals("/course/classroom")) {
                JSONObject info;
                synchronized (this) {
                    info = classInfo(parseInt(p.get("group")), parseInt(p.get("user_id")));
                }
                return text("application/json", info.toString());
            }
            if (path.equals("/course/exam")) {
                String page = examPage(parseInt(p.get("exam")), p.get("user"));
                return page == null ? null : text("text/html", page);
            }
            if (path.equals("/course/exam/answer")) {
                int star = submitExam(parseInt(p.get("user")), parseInt(p.get("exam")), p.get("answers"));
                return star < 0 ? null : text("application/json", new JSONObject().put("status", 1).put("star", star).toString());
            }
        } catch (JSONException | IOException e) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, String.valueOf(e.getMessage()));
        }
        return null;
    }

    // g<组>/index.zip|header.zip|footer.zip|detail.zip，a/<组>-<卡片>f.wav（正面）或 b.wav（反面）
    private NanoHTTPD.Response cardFile(String name) throws JSONException, IOException {
        if (name.startsWith("a/") && name.endsWith(".wav")) {
            String[] ids = name.substring(2, name.length() - 5).split("-");
            JSONObject card = ids.length == 2 ? card(group(parseInt(ids[0])), parseInt(ids[1])) : null;
            boolean front = name.endsWith("f.wav");
            int ms = card == null ? 0 : card.optInt(front ? "front_audio_ms" : "back_audio_ms");
            return ms <= 0 ? null : bytes("audio/wav", silence(ms));
        }
        int slash = name.indexOf('/');
        JSONObject group = slash > 1 && name.charAt(0) == 'g' ? group(parseInt(name.substring(1, slash))) : null;
        if (group == null) return null;
        String part = name.substring(slash + 1);
        byte[] content;
        switch (part) {
            case "index.zip":
                content = cardIndex(group).toString().getBytes(StandardCharsets.UTF_8);
                break;
            case "header.zip":
                content = data.getString("card_header").getBytes(StandardCharsets.UTF_8);
                break;
            case "footer.zip":
                content = data.getString("card_footer").getBytes(StandardCharsets.UTF_8);
                break;
            case "detail.zip":
                content = cardDetail(group);
                break;
            default:
                return null;
        }
        return bytes("application/zip", sealZip(group, part.replace(".zip", ""), content));
    }

    // 卡片索引：各卡片正反面在内容文件中的字节位置、录音与示范音频
    private JSONArray cardIndex(JSONObject group) throws JSONException {
        JSONArray arr = new JSONArray();
        JSONArray cards = group.getJSONArray("cards");
        int offset = 0;
        String prefix = "a/" + group.getInt("group_id") + "-";
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.getJSONObject(i);
            int itemId = card.getInt("item_id");
            int front = card.optString("front").getBytes(StandardCharsets.UTF_8).length;
            int back = card.optString("back").getBytes(StandardCharsets.UTF_8).length;
            JSONObject position = new JSONObject()
                    .put("front", new JSONObject().put("start", offset).put("length", front))
                    .put("reverse", new JSONObject().put("start", offset + front).put("length", back));
            offset += front + back;
            arr.put(new JSONObject()
                    .put("item_id", itemId)
                    .put("item_name", card.optString("item_name"))
                    .put("item_identify", "i" + itemId)
                    .put("sign_idf", group.optString("sign_idf") + "-" + itemId)
                    .put("position", position)
                    .put("zip_url", "g" + group.getInt("group_id") + "/detail.zip")
                    .put("front", front > 0 ? 1 : 0)
                    .put("reverse", back > 0 ? 1 : 0)
                    .put("front_listen_status", card.optInt("front_record_time") > 0 ? 1 : 0)
                    .put("front_record_time", card.optInt("front_record_time"))
                    .put("front_listen_file", card.optInt("front_audio_ms") > 0 ? prefix + itemId + "f.wav" : "")
                    .put("reverse_listen_status", card.optInt("back_record_time") > 0 ? 1 : 0)
                    .put("reverse_record_time", card.optInt("back_record_time"))
                    .put("reverse_listen_file", card.optInt("back_audio_ms") > 0 ? prefix + itemId + "b.wav" : ""));
        }
        return arr;
    }

    private static byte[] cardDetail(JSONObject group) throws JSONException {
        StringBuilder sb = new StringBuilder();
        JSONArray cards = group.getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++) {
            sb.append(cards.getJSONObject(i).optString("front")).append(cards.getJSONObject(i).optString("back"));
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    // 只有一个条目的 zip，再用卡片组的密钥加密（CourseCardWorker.getKey 的算法）
    private static byte[] sealZip(JSONObject group, String entry, byte[] content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content);
            zip.closeEntry();
        }
        byte[] zipped = out.toByteArray();
        String key = "bravano" + md5(group.optString("group_identify") + group.optLong("create_time") + group.optString("sign_idf"));
        return StsFSCNativeClass.getEnCryptData(zipped, zipped.length, key + key);
    }

    // 8 kHz、8 位单声道的静音 wav
    private static byte[] silence(int ms) {
        int n = ms * 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes(StandardCharsets.US_ASCII), 0, 4);
        writeLE(out, 36 + n, 4);
        out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII), 0, 8);
        writeLE(out, 16, 4);
        writeLE(out, 1, 2);
        writeLE(out, 1, 2);
        writeLE(out, 8000, 4);
        writeLE(out, 8000, 4);
        writeLE(out, 1, 2);
        writeLE(out, 8, 2);
        out.write("data".getBytes(StandardCharsets.US_ASCII), 0, 4);
        writeLE(out, n, 4);
        for (int i = 0; i < n; i++) out.write(128);
        return out.toByteArray();
    }

    private static void writeLE(ByteArrayOutputStream out, int value, int len) {
        for (int i = 0; i < len; i++) out.write(value >>> (8 * i));
    }

    // 测验页：选择题表单，交卷后按得星回调 CourseWebInterface.onLessonStarChange
    private String examPage(int examId, String user) throws JSONException {
        JSONObject exam = findById(data.optJSONArray("exams"), "exam_id", examId);
        if (exam == null) return null;
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(exam.optString("title")).append("</title><script>\n")
                .append("function submitExam(){var f=document.forms[0],a=[];")
                .append("for(var i=0;i<").append(exam.getJSONArray("questions").length()).append(";i++){var c=f['q'+i].value;a.push(c===''?-1:c);}")
                .append("var x=new XMLHttpRequest();x.open('GET','exam/answer?exam=").append(examId).append("&user=").append(user)
                .append("&answers='+a.join(','));x.onload=function(){var r=JSON.parse(x.responseText);")
                .append("document.getElementById('result').textContent=r.star;")
                .append("if(window.CourseWebInterface)CourseWebInterface.onLessonStarChange(r.star);};x.send();return false;}\n")
                .append("function closeExam(){if(window.CourseWebInterface)CourseWebInterface.closeWebPage();}\n")
                .append("</script></head><body><h3>").append(exam.optString("title")).append("</h3><form onsubmit=\"return submitExam()\">");
        JSONArray questions = exam.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.getJSONObject(i);
            sb.append("<p>").append(q.optString("q")).append("</p>");
            JSONArray options = q.getJSONArray("options");
            for (int j = 0; j < options.length(); j++) {
                sb.append("<label><input type=\"radio\" name=\"q").append(i).append("\" value=\"").append(j).append("\">")
                        .append(options.getString(j)).append("</label>");
            }
        }
        return sb.append("<button type=\"submit\">交卷</button></form><p id=\"result\"></p>")
                .append("<button onclick=\"closeExam()\">返回</button></body></html>").toString();
    }
    //</editor-fold>

    //<editor-fold desc="数据">
    private JSONObject group(int groupId) {
        return findById(data.optJSONArray("groups"), "group_id", groupId);
    }

    private static JSONObject card(JSONObject group, int itemId) {
        return group == null ? null : findById(group.optJSONArray("cards"), "item_id", itemId);
    }

    private JSONObject classroom(int groupId) {
        return findById(data.optJSONArray("classrooms"), "group_id", groupId);
    }

    private static JSONObject findById(JSONArray arr, String key, int id) {
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            if (obj != null && obj.optInt(key, Integer.MIN_VALUE) == id) return obj;
        }
        return null;
    }

    private static boolean contains(JSONArray arr, int id) {
        for (int i = 0; arr != null && i < arr.length(); i++) {
            if (arr.optInt(i) == id) return true;
        }
        return false;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static NanoHTTPD.Response text(String mime, String body) {
        return bytes(mime + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static NanoHTTPD.Response bytes(String mime, byte[] body) {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, mime, new ByteArrayInputStream(body), body.length);
    }
    //</editor-fold>
}
