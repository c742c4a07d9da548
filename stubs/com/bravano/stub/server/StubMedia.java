// 接口服务器替身的多媒体课程区：多媒体图书（book_type 4）的课时——音频课、加密 HLS 视频课（ts 分片压缩包、m3u8、密钥）、
// 字幕 .srt 和歌词 .lrc，都按 store.json 的 "media" 数据生成，从替身自己的地址 GET 下载；课程的图书信息 getBookViewInfo 由 StubBooks 回答。
// 课时按 ResponseWorker.parseMenuLessonData/parseLessonJson 读的字段写进图书的 "lesson"（专栏图书 book_type 13 写进 "column" 的各期），
// getBookInfo 原样带出。
// 字幕、歌词按 SubtitleWorker 的读法加密；HLS 分片是标准 AES-128-CBC，密钥原样交给应用（HLSServer 原样转给播放器）。
package com.bravano.stub.server;

import com.SafetyFile.StsFSCNativeClass;
import com.android.awsomedemo.DemoTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;

public class StubMedia extends StubArea {
    static final String M3U8_PATH = "/Data/getMediaM3u8/1.m3u8";
    static final String KEY_PATH = "/Data/getMediaKey";
    // 与 RequestParamWorker 的 II_GET_CLASS_DATA 相同
    private static final String F_M3U8 = "72977";
    private static final int MEDIA_BOOK = 4;
    private static final int PAID = 3;
    private static final int AUDIO = 2;
    // Lesson.EVideoServiceId.HLS
    private static final int HLS = 3;
    private static final int WAV_RATE = 8000;
    private static final int TS_PACKET = 188;

    // 替身持有的文件：路径（不带开头的 /）-> 内容
    private final Map<String, byte[]> files = new HashMap<>();
    // 课时 id -> 数据、所属图书、ts 分片的目录
    private final Map<Integer, JSONObject> lessons = new HashMap<>();
    private final Map<Integer, JSONObject> lessonBook = new HashMap<>();
    private final Map<Integer, String> segmentDir = new HashMap<>();
    private final String salt;
    private final String subtitleKey;

    StubMedia(StubStore store) throws IOException {
        super(store);
        try {
            // 没有 "media" 的数据文件：本区不提供课程
            JSONObject media = store.root().optJSONObject("media");
            if (media == null) media = new JSONObject().put("hls_salt", "").put("subtitle_key", new JSONArray()).put("lessons", new JSONObject());
            salt = media.getString("hls_salt");
            JSONArray codes = media.getJSONArray("subtitle_key");
            int[] keyCodes = new int[codes.length()];
            for (int i = 0; i < keyCodes.length; i++) keyCodes[i] = codes.getInt(i);
            subtitleKey = DemoTool.socialEIrelia(keyCodes);
            JSONObject byBook = media.getJSONObject("lessons");
            Iterator<String> it = byBook.keys();
            while (it.hasNext()) {
                String id = it.next();
                JSONObject book = store.book(Integer.parseInt(id));
                if (book == null) throw new IOException("media of unknown book " + id);
                if (book.has("column")) {
                    prepareColumn(book, byBook.getJSONArray(id));
                } else {
                    book.put("lesson", prepareBook(book, byBook.getJSONArray(id)));
                }
            }
        } catch (JSONException | GeneralSecurityException e) {
            throw new IOException("bad media data: " + e.getMessage(), e);
        }
    }

    // 图书的文件目录，与 DownloadRequestManager 组的 files/公司/media（专栏为 column）/图书标识 相同
    private String bookDir(JSONObject book) throws JSONException {
        return "files/" + store.root().getJSONObject("company").getString("company_identifier")
                + (book.has("column") ? "/column/" : "/media/") + book.getString("book_identifier");
    }

    // 专栏图书（ResponseWorker.parseColumnData 读 "column"）：数据只给各期的媒体（id 即该期的 lesson_id），
    // 名称、类型、序号取自该期；生成的课时字段写回该期，该期的更新时间不变
    private void prepareColumn(JSONObject book, JSONArray specs) throws JSONException, IOException, GeneralSecurityException {
        JSONArray column = book.getJSONArray("column");
        Map<Integer, JSONObject> issues = new HashMap<>();
        for (int i = 0; i < column.length(); i++) issues.put(column.getJSONObject(i).getInt("lesson_id"), column.getJSONObject(i));
        for (int i = 0; i < specs.length(); i++) {
            JSONObject spec = specs.getJSONObject(i);
            JSONObject issue = issues.get(spec.getInt("id"));
            if (issue == null) throw new IOException("media of unknown issue " + spec.getInt("id"));
            for (String key : new String[]{"lesson_name", "lesson_type", "order_num"}) spec.put(key, issue.get(key));
        }
        JSONArray made = prepareBook(book, specs);
        for (int i = 0; i < made.length(); i++) {
            JSONObject lesson = made.getJSONObject(i);
            JSONObject issue = issues.get(lesson.getInt("id"));
            lesson.remove("create_time");
            for (Iterator<String> it = lesson.keys(); it.hasNext(); ) {
                String key = it.next();
                issue.put(key, lesson.get(key));
            }
        }
    }

    private JSONArray prepareBook(JSONObject book, JSONArray specs) throws JSONException, IOException, GeneralSecurityException {
        String dir = bookDir(book);
        // 封面：DownloadRequestManager 组的 图书目录/封面/t1.jpg
        String cover = book.optString("book_cover_url");
        if (!cover.isEmpty()) files.put(dir + "/" + cover + "/t1.jpg", png(120, 160));
        JSONArray arr = new JSONArray();
        for (int i = 0; i < specs.length(); i++) {
            JSONObject spec = specs.getJSONObject(i);
            int id = spec.getInt("id");
            lessons.put(id, spec);
            lessonBook.put(id, book);
            boolean audio = spec.getInt("lesson_type") == AUDIO;
            boolean hls = spec.has("hls");
            String base = dir + "/" + id;
            JSONObject urls = new JSONObject();
            byte[] file;
            if (hls) {
                file = hlsZip(spec, base);
                urls.put("ts_zip_url", base + ".zip").put("ts_zip_size", file.length);
            } else {
                file = wav(spec.getInt("seconds"), spec.optInt("tone_hz", 440));
                urls.put(audio ? "audio_file_url" : "vidio_file_url", base + ".wav");
            }
            if (!spec.optBoolean("file_missing")) files.put(base + (hls ? ".zip" : ".wav"), file);
            String subtitle = audio ? lrc(spec.optJSONArray("lrc")) : srt(spec.optJSONArray("srt"));
            if (subtitle != null) {
                String url = base + (audio ? ".lrc" : ".srt");
                byte[] plain = subtitle.getBytes(StandardCharsets.UTF_8);
                files.put(url, StsFSCNativeClass.getEnCryptData(plain, plain.length, subtitleKey + subtitleKey));
                urls.put(audio ? "audio_subtitle_url" : "vidia_subtitle_url", url);
            }
            if (!audio) {
                files.put(base + ".jpg", png(spec.optInt("width", 320), spec.optInt("height", 240)));
                urls.put("vidio_image_url", base + ".jpg");
            }
            arr.put(new JSONObject()
                    .put("is_type", "file")
                    .put("id", id)
                    .put("lesson_name", spec.getString("lesson_name"))
                    .put("lesson_type", spec.getInt("lesson_type"))
                    .put("order_num", spec.getInt("order_num"))
                    .put("lesson_play_time", spec.getInt("seconds"))
                    .put("lesson_size", file.length)
                    .put("lesson_width", spec.optInt("width", -1))
                    .put("lesson_height", spec.optInt("height", -1))
                    .put("encrypt_type", hls ? HLS : 0)
                    .put("has_subtitle", subtitle != null ? 1 : 0)
                    .put("create_time", book.optLong("update_time"))
                    .put("lesson_file_url", urls));
        }
        return arr;
    }

    // 本区只提供文件，没有接口
    @Override
    void calls(Map<String, String> calls) {
    }

    @Override
    JSONObject answer(String call, JSONObject dt, StubRequest request) throws JSONException {
        return StubStore.error("X-F", StubStore.ERR_UNKNOWN_CALL);
    }

    // 收费图书只给拥有它的用户
    private boolean mayHave(JSONObject book, int userId) {
        return book.optInt("book_charge") != PAID || store.ownsBook(userId, book.optInt("book_id"));
    }

    @Override
    NanoHTTPD.Response file(String path, StubRequest request) {
        try {
            if (path.equals(M3U8_PATH)) return m3u8(request);
            if (path.equals(KEY_PATH)) return key(request.params);
        } catch (JSONException | UnsupportedEncodingException e) {
            return null;
        }
        byte[] data = files.get(path.substring(1));
        if (data == null) return null;
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/octet-stream",
                new ByteArrayInputStream(data), data.length);
    }

    //<editor-fold desc="HLS：m3u8 与密钥">
    // 课时的 m3u8：请求与接口一样带 X-* 参数，X-DT 按报文密钥加密（HLSServer 也这样读）
    private NanoHTTPD.Response m3u8(StubRequest request) throws JSONException, UnsupportedEncodingException {
        Map<String, String> p = request.params;
        if (!F_M3U8.equals(p.get("X-F")) || !String.valueOf(store.appId()).equals(p.get("X-APPID"))
                || !store.knowsToken(p.get("X-TK")) || p.get("X-DT") == null) {
            return null;
        }
        String key = DemoTool.socialESona(p.get("X-TK"), p.get("X-NO"), DemoTool.socialEQuinn(), p.get("X-TS"),
                p.get("X-APPID"), p.get("X-UID"), p.get("X-VER"), p.get("X-OS"), p.get("X-MK"));
        String dt = DemoTool.socialEJinx(key, URLDecoder.decode(p.get("X-DT"), "UTF-8"));
        if (dt.isEmpty()) return null;
        JSONObject data = new JSONObject(dt);
        int lessonId = data.optInt("lessonId");
        JSONObject spec = lessons.get(lessonId);
        JSONObject book = lessonBook.get(lessonId);
        if (spec == null || !spec.has("hls") || book.optInt("book_id") != data.optInt("bookId")
                || !mayHave(book, request.userId)) {
            return null;
        }
        JSONObject hls = spec.getJSONObject("hls");
        int segSeconds = hls.getInt("segment_seconds");
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:").append(segSeconds)
                .append("\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-KEY:METHOD=AES-128,URI=\"").append(request.base())
                .append(KEY_PATH).append("?lessonId=").append(lessonId).append("\",IV=0x").append(hls.getString("iv")).append('\n');
        for (int i = 0; i < segments(spec); i++) {
            sb.append(String.format(Locale.ROOT, "#EXTINF:%d.000,\n", segSeconds))
                    .append(request.base()).append('/').append(segmentDir.get(lessonId)).append("/seg").append(i).append(".ts\n");
        }
        sb.append("#EXT-X-ENDLIST\n");
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/vnd.apple.mpegurl", sb.toString());
    }

    // 密钥：参数与 RequestParamWorker.getHLSKeyParam 相同，signPwd 为各参数加盐的签名
    private NanoHTTPD.Response key(Map<String, String> p) throws JSONException {
        String sign = DemoTool.socialESona(p.get("userId"), p.get("companyId"), p.get("companyIdentifier"), p.get("bookId"),
                p.get("bookIdentifier"), p.get("lessonId"), p.get("appCompanyId"), p.get("s_id"), salt);
        JSONObject spec = lessons.get(parseInt(p.get("lessonId")));
        JSONObject book = spec == null ? null : lessonBook.get(spec.getInt("id"));
        if (!sign.equals(p.get("signPwd")) || book == null || !String.valueOf(book.getInt("book_id")).equals(p.get("bookId"))
                || !spec.has("hls") || !mayHave(book, parseInt(p.get("userId")))) {
            return null;
        }
        byte[] key = hex(spec.getJSONObject("hls").getString("key"));
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/octet-stream",
                new ByteArrayInputStream(key), key.length);
    }
    //</editor-fold>

    //<editor-fold desc="生成文件">
    private static int segments(JSONObject spec) throws JSONException {
        int seg = spec.getJSONObject("hls").getInt("segment_seconds");
        return (spec.getInt("seconds") + seg - 1) / seg;
    }

    // ts 分片（MPEG-TS 空包，每秒 4 包）按数据里的密钥和 IV 做 AES-128-CBC 加密，打成 zip；分片也单独提供给在线播放
    private byte[] hlsZip(JSONObject spec, String base) throws JSONException, IOException, GeneralSecurityException {
        JSONObject hls = spec.getJSONObject("hls");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        segmentDir.put(spec.getInt("id"), base);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < segments(spec); i++) {
                byte[] ts = new byte[hls.getInt("segment_seconds") * 4 * TS_PACKET];
                for (int at = 0; at < ts.length; at += TS_PACKET) {
                    ts[at] = 0x47;
                    ts[at + 1] = 0x1F;
                    ts[at + 2] = (byte) 0xFF;
                    ts[at + 3] = (byte) (0x10 | (at / TS_PACKET & 0x0F));
                    for (int j = 4; j < TS_PACKET; j++) ts[at + j] = (byte) 0xFF;
                }
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex(hls.getString("key")), "AES"),
                        new IvParameterSpec(hex(hls.getString("iv"))));
                byte[] enc = cipher.doFinal(ts);
                files.put(base + "/seg" + i + ".ts", enc);
                zip.putNextEntry(new ZipEntry("seg" + i + ".ts"));
                zip.write(enc);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    // 8 kHz 8 位单声道 WAV，数据给的频率的正弦音
    private static byte[] wav(int seconds, int hz) {
        int n = seconds * WAV_RATE;
        byte[] b = new byte[44 + n];
        ByteBuffer h = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(WAV_RATE).putInt(WAV_RATE)
                .putShort((short) 1).putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) {
            b[44 + i] = (byte) (128 + 100 * Math.sin(2 * Math.PI * hz * i / WAV_RATE));
        }
        return b;
    }

    private static String lrc(JSONArray lines) throws JSONException {
        if (lines == null) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.length(); i++) sb.append(lines.getString(i)).append('\n');
        return sb.toString();
    }

    // 条目 [开始毫秒, 结束毫秒, 文字]
    private static String srt(JSONArray items) throws JSONException {
        if (items == null) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length(); i++) {
            JSONArray item = items.getJSONArray(i);
            sb.append(i + 1).append('\n').append(srtTime(item.getInt(0))).append(" --> ").append(srtTime(item.getInt(1)))
                    .append('\n').append(item.getString(2)).append("\n\n");
        }
        return sb.toString();
    }

    private static String srtTime(int ms) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d,%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    private static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
    //</editor-fold>
}
