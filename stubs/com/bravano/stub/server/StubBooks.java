// 接口服务器替身的图书下载区：getBookViewInfo 回图书信息和它下载包里的文件名，getAuthKey 回整本书的页面钥匙
// （购买检查：收费书只给已拥有的用户），GET /files/<公司标识>/<类型目录>/<图书标识>/<文件名> 提供下载包里的文件（支持 Range）。
// 这些与图书类型无关；每种类型的下载包是 BookPackage 的一个子类，按数据文件 "book_files"（图书 id -> 该书的内容）生成，
// 现有的是 PDF 书（PdfPackage）和 EPUB 书（EpubPackage，内容在数据文件 "epub" 里，由 StubEpub 制作）；其他类型在 newPackage 里登记。
package com.bravano.stub.server;

import com.SafetyFile.FDCDocument;
import com.SafetyFile.StsFSCNativeClass;
import com.android.awsomedemo.DemoTool;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import fi.iki.elonen.NanoHTTPD;

public class StubBooks extends StubArea {
    // 图书已下架（应用广播 book_invalid）；未购买（应用读不到 auth，下载出错）
    private static final int STATUS_BOOK_INVALID = 4012;
    private static final int ERR_NOT_OWNED = 9101;
    // ItemTypeHelper.ItemType.BOOK；用户类型 2 为游客
    private static final int MEDIA_BOOK = 4;
    private static final int COLUMN_BOOK = 13;
    private static final String USER_GUEST = "2";
    private static final int EPUB_BOOK = 1;
    private static final int NO_READER = -1;

    private final JSONObject bookFiles;
    private final StubEpub epub;
    private final Map<Integer, BookPackage> packages = new HashMap<>();
    // 文件下载的速度（字节/秒），0 为不限
    private volatile int bytesPerSecond;

    StubBooks(StubStore store, StubEpub epub) {
        super(store);
        this.epub = epub;
        JSONObject files = store.root().optJSONObject("book_files");
        bookFiles = files == null ? new JSONObject() : files;
    }

    @Override
    void calls(Map<String, String> calls) {
        calls.put("getBookViewInfo", "72935");
        calls.put("getAuthKey", "72936");
    }

    // FileHandler.handleReadAuthInfo 直接把 getAuthKey 的应答当 JSON 读
    @Override
    boolean plain(String call) {
        return "getAuthKey".equals(call);
    }

    @Override
    JSONObject answer(String call, JSONObject dt, StubRequest request) throws JSONException {
        if ("getBookViewInfo".equals(call)) {
            return viewInfo(parseInt(dt.optString("bookId")), request);
        }
        return authKey(parseInt(dt.optString("b_id")), dt.optString("b_idf"), request);
    }

    // 图书信息（ResponseWorker.getMyBookFromJson）加上下载包的信息（DownloadRequestManager.parseBookInfo）
    private JSONObject viewInfo(int bookId, StubRequest request) throws JSONException {
        JSONObject book = store.book(bookId);
        if (book == null) return StubStore.error(STATUS_BOOK_INVALID, "bookId", StubStore.ERR_NOT_FOUND);
        // 多媒体图书、专栏图书：课时（各期）随图书信息带出，课时文件由 StubMedia 提供
        if (book.optInt("book_type") == MEDIA_BOOK || book.optInt("book_type") == COLUMN_BOOK) {
            if (!mayRead(book, request)) return StubStore.error("bookId", ERR_NOT_OWNED);
            return StubStore.ok().put("book", store.bookJson(book));
        }
        BookPackage pkg = pack(book);
        if (pkg == null) return StubStore.error("bookId", StubStore.ERR_NOT_FOUND);
        JSONObject obj = store.bookJson(book).put("book_bgm_update_time", book.optLong("update_time"));
        pkg.describe(obj, mayRead(book, request) ? request.userId : NO_READER);
        return StubStore.ok().put("book", obj);
    }

    private JSONObject authKey(int bookId, String bookIdentifier, StubRequest request) throws JSONException {
        JSONObject book = store.book(bookId);
        if (book == null || !book.optString("book_identifier").equals(bookIdentifier)) {
            return StubStore.error(STATUS_BOOK_INVALID, "b_id", StubStore.ERR_NOT_FOUND);
        }
        BookPackage pkg = pack(book);
        if (pkg == null || pkg.auth() == null) return StubStore.error("b_id", StubStore.ERR_NOT_FOUND);
        if (!mayRead(book, request)) return StubStore.error("b_id", ERR_NOT_OWNED);
        return StubStore.ok().put("auth", Base64.getEncoder().encodeToString(pkg.auth()));
    }

    // 购买检查：收费书（book_charge 3）须已拥有，会员免费书（2）游客须已拥有，免费书（1、4）都可以
    private boolean mayRead(JSONObject book, StubRequest request) {
        int charge = book.optInt("book_charge");
        boolean guest = USER_GUEST.equals(request.params.get("X-UT"));
        if (charge == 3 || (charge == 2 && guest)) {
            return store.ownsBook(request.userId, book.optInt("book_id"));
        }
        return true;
    }

    @Override
    NanoHTTPD.Response file(String path, StubRequest request) {
        String[] parts = path.split("/");
        if (parts.length != 6 || !"files".equals(parts[1])) return null;
        for (JSONObject book : booksWithFiles()) {
            if (!parts[4].equals(book.optString("book_identifier"))) continue;
            BookPackage pkg = pack(book);
            byte[] data = pkg == null || !path.startsWith("/" + pkg.dir + "/") ? null : pkg.file(parts[5]);
            return data == null ? null : serve(data, request.headers.get("range"));
        }
        return null;
    }

    /**
     * 测试用：把文件下载放慢到每秒 bytesPerSecond 字节（慢网络），0 为不限
     */
    public void throttle(int bytesPerSecond) {
        this.bytesPerSecond = bytesPerSecond;
    }

    private List<JSONObject> booksWithFiles() {
        List<JSONObject> list = new ArrayList<>();
        for (Iterator<String> it = bookFiles.keys(); it.hasNext(); ) {
            JSONObject book = store.book(parseInt(it.next()));
            if (book != null) list.add(book);
        }
        for (int id : epub.bookIds()) {
            if (store.book(id) != null) list.add(store.book(id));
        }
        return list;
    }

    // 断点续传和分页下载都带 Range: bytes=起-[止]
    private NanoHTTPD.Response serve(byte[] data, String range) {
        int start = 0;
        int end = data.length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring("bytes=".length()).split("-", -1);
            start = Integer.parseInt(se[0].trim());
            if (se.length > 1 && !se[1].trim().isEmpty()) end = Math.min(end, Integer.parseInt(se[1].trim()));
            if (start > end) {
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.RANGE_NOT_SATISFIABLE,
                        NanoHTTPD.MIME_PLAINTEXT, "range " + range);
            }
            NanoHTTPD.Response part = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.PARTIAL_CONTENT,
                    "application/octet-stream", stream(data, start, end - start + 1), end - start + 1);
            part.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            return part;
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/octet-stream",
                stream(data, 0, data.length), data.length);
    }

    private InputStream stream(byte[] data, int start, int length) {
        int rate = bytesPerSecond;
        InputStream in = new ByteArrayInputStream(data, start, length);
        if (rate <= 0) return in;
        return new FilterInputStream(in) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, Math.min(len, Math.max(1, rate / 10)));
                try {
                    if (n > 0) Thread.sleep(n * 1000L / rate);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return n;
            }
        };
    }

    private synchronized BookPackage pack(JSONObject book) {
        int id = book.optInt("book_id");
        JSONObject data = book.optInt("book_type") == EPUB_BOOK ? epub.epubBook(id) : bookFiles.optJSONObject(String.valueOf(id));
        if (data == null) return null;
        BookPackage pkg = packages.get(id);
        if (pkg == null) {
            try {
                pkg = newPackage(book, data);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (JSONException e) {
                throw new IllegalStateException("bad book_files of " + id, e);
            }
            if (pkg != null) packages.put(id, pkg);
        }
        return pkg;
    }

    // 按图书类型（ItemTypeHelper.BookType）生成下载包，目录与 DownloadRequestManager 的 bookFileUrl 相同
    private BookPackage newPackage(JSONObject book, JSONObject data) throws IOException, JSONException {
        String dir = "files/" + store.bookJson(book).optString("company_identifier") + "/%s/" + book.optString("book_identifier");
        switch (book.optInt("book_type")) {
            case 0:
                return new PdfPackage(book, data, String.format(dir, "pdf"));
            case 12:
                return new PdfPackage(book, data, String.format(dir, "course_pdf"));
            case EPUB_BOOK:
                return new EpubPackage(book, data, String.format(dir, "epub"), epub);
            default:
                return null;
        }
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * 一本书的下载包：getBookViewInfo 里的包信息，按文件名取的文件，整本书的钥匙（getAuthKey）
     */
    abstract static class BookPackage {
        final JSONObject book;
        final JSONObject data;
        /** 包的目录（应用的 bookFileUrl）：files/<公司标识>/<类型目录>/<图书标识> */
        final String dir;
        final Map<String, byte[]> files = new HashMap<>();

        BookPackage(JSONObject book, JSONObject data, String dir) {
            this.book = book;
            this.data = data;
            this.dir = dir;
        }

        /** 在图书信息里加上下载包的字段；reader 为可以阅读整本书的用户，没有时为 NO_READER */
        abstract void describe(JSONObject obj, int reader) throws JSONException;

        /** 整本书的钥匙（getAuthKey）；没有时为 null */
        abstract byte[] auth();

        byte[] file(String name) {
            return files.get(name);
        }

        static byte[] zip(Object... nameAndContent) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                for (int i = 0; i < nameAndContent.length; i += 2) {
                    zip.putNextEntry(new ZipEntry((String) nameAndContent[i]));
                    Object content = nameAndContent[i + 1];
                    zip.write(content instanceof byte[] ? (byte[]) content : content.toString().getBytes(StandardCharsets.UTF_8));
                    zip.closeEntry();
                }
            }
            return out.toByteArray();
        }

        // 应用 FileUtil.decodeFile 的编码：逐字节与 0x99 异或
        static byte[] encode(Object json) {
            byte[] b = json.toString().getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < b.length; i++) b[i] ^= (byte) 0x99;
            return b;
        }

        static String md5(byte[] b) {
            try {
                StringBuilder sb = new StringBuilder();
                for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * PDF 书（DownloadRequestManager.parsePdfBookInfo、ViewerDAO.insertFileInfoPdf、TaskThread、PrepareHandler、PdfParser 读的格式）：
     * 每页是一个 PDF（PDFBox 按 "pages" 里每页的文字生成，用阅读器先试的口令 fcKey 加密），切成头（HEAD 字节）和保护壳
     * （FDCDocument.makeShell）。<b>.pdfs 是各页的壳依次相连（按 Range 分页下载）；整本书的钥匙（getAuthKey）是各页的头依次相连，
     * <b>_t.keya（zip）里的 <b>_t.autha 只有试读页的头；<b>.keya（zip）里是两张页码表 <b>.authmap、<b>.pdfmap
     * （与 0x99 异或的 JSON {pages:[{page,start,end,md5}],filesize,md5,pagenumber}，end 含在内）；
     * <md5>.font 是书的字库 zip（文件名是它的 md5）；<b>_json.zip 是链接设置、页面背景音乐、目录（"menu"）、链接（"links"）、
     * 媒体表（"media"），媒体文件也在包里。
     */
    static final class PdfPackage extends BookPackage {
        private static final int HEAD = 64;
        private final int pageCount;
        private final String fontName;
        private final byte[] auth;

        PdfPackage(JSONObject book, JSONObject data, String dir) throws IOException, JSONException {
            super(book, data, dir);
            String id = book.getString("book_identifier");
            JSONArray pages = data.getJSONArray("pages");
            pageCount = pages.length();
            int trial = Math.min(book.optInt("book_trial"), pageCount);
            ByteArrayOutputStream shells = new ByteArrayOutputStream();
            ByteArrayOutputStream heads = new ByteArrayOutputStream();
            JSONArray pdfMap = new JSONArray();
            JSONArray authMap = new JSONArray();
            int trialHeads = 0;
            for (int i = 0; i < pageCount; i++) {
                byte[][] page = split(page(pages.getJSONArray(i)));
                authMap.put(range(i + 1, heads.size(), page[0]));
                heads.write(page[0]);
                pdfMap.put(range(i + 1, shells.size(), page[1]));
                shells.write(page[1]);
                if (i + 1 == trial) trialHeads = heads.size();
            }
            auth = heads.toByteArray();
            byte[] pdf = shells.toByteArray();
            files.put(id + ".pdfs", pdf);
            files.put(id + ".keya", zip(id + ".authmap", encode(map(authMap, auth)), id + ".pdfmap", encode(map(pdfMap, pdf))));
            files.put(id + "_t.keya", zip(id + "_t.autha", Arrays.copyOf(auth, trialHeads)));
            // 书的字库：store.json 旁 pdffont/ 里的同名字体（本机字体的副本）
            byte[] font = zip("0", Files.readAllBytes(new File(StubApiServer.DEFAULT_STORE.getParentFile(), "pdffont/0").toPath()));
            fontName = md5(font) + ".font";
            files.put(fontName, font);
            files.put(id + "_json.zip", zip("linkSetting.txt", linkSettings(), "pageBgm.txt", new JSONArray(),
                    "menu.txt", encode(menu()), "link.txt", links(), "media.txt", encode(media())));
        }

        @Override
        void describe(JSONObject obj, int reader) throws JSONException {
            String id = book.getString("book_identifier");
            obj.put("book_page", pageCount)
                    .put("book_width", data.optInt("width"))
                    .put("book_height", data.optInt("height"))
                    .put("book_display", 0)
                    .put("book_menu_visible", 2)
                    .put("book_parse_file_name", new JSONObject()
                            .put("keya_nm", id + ".keya")
                            .put("auth_mapping_nm", id + ".authmap")
                            .put("pdf_mapping_nm", id + ".pdfmap")
                            .put("trial_auth_keya_nm", id + "_t.keya")
                            .put("pdf_nm", id + ".pdfs")
                            .put("font_nm", fontName)
                            .put("media_nm", id + "_json.zip"));
        }

        @Override
        byte[] auth() {
            return auth;
        }

        // 目录（menu.txt）：ViewerDAO.getBookMenu 读的字段
        private JSONArray menu() throws JSONException {
            JSONArray arr = new JSONArray();
            JSONArray menu = data.optJSONArray("menu");
            for (int i = 0; menu != null && i < menu.length(); i++) {
                JSONObject item = menu.getJSONObject(i);
                arr.put(new JSONObject()
                        .put("menu_book_id", book.optInt("book_id"))
                        .put("menu_level", item.optInt("level", 1))
                        .put("menu_page", item.getInt("page"))
                        .put("menu_order", i + 1)
                        .put("menu_value", item.getString("title")));
            }
            return arr;
        }

        // 链接的显示（link_type 1 为矩形链接，7 为问答框）：红框、淡红填充
        private JSONArray linkSettings() throws JSONException {
            JSONArray arr = new JSONArray();
            for (int type : new int[]{1, 7}) {
                arr.put(new JSONObject().put("link_book_id", book.optInt("book_id")).put("link_type", type)
                        .put("link_display", 1).put("link_blink", 0).put("link_border_color", "FF0000")
                        .put("link_fill_color", "FF0000").put("link_border_opacity", 100).put("link_fill_opacity", 20));
            }
            return arr;
        }

        // 页面链接（link.txt，按页分组，DownloadRequestManager.parseLinkQuestionList 读的字段）：数据里每个链接有
        // page、rect（页面宽高的比例 [x, y, w, h]）和其中一项：web（网址）、audio / video（媒体 id）、to（页码）、
        // question（{type, answers:[{text, correct}]}，问答框）
        private JSONObject links() throws JSONException {
            JSONObject byPage = new JSONObject();
            JSONArray links = data.optJSONArray("links");
            for (int i = 0; links != null && i < links.length(); i++) {
                JSONObject link = links.getJSONObject(i);
                JSONArray rect = link.getJSONArray("rect");
                JSONObject obj = new JSONObject()
                        .put("link_id", i + 1)
                        .put("link_book_id", book.optInt("book_id"))
                        .put("link_page", link.getInt("page"))
                        .put("link_position_x", (int) (rect.getDouble(0) * 1E6))
                        .put("link_position_y", (int) (rect.getDouble(1) * 1E6))
                        .put("link_position_w", (int) (rect.getDouble(2) * 1E6))
                        .put("link_position_h", (int) (rect.getDouble(3) * 1E6))
                        .put("link_image_show_icon", 0)
                        .put("link_show_type", 1)
                        .put("link_show_value", "")
                        .put("link_order", i + 1);
                if (link.has("web")) {
                    obj.put("link_event_type", 7).put("link_event_value", link.getString("web"));
                } else if (link.has("audio")) {
                    obj.put("link_event_type", 3).put("link_event_value", String.valueOf(link.getInt("audio")));
                } else if (link.has("video")) {
                    obj.put("link_event_type", 4).put("link_event_value", String.valueOf(link.getInt("video")));
                } else if (link.has("to")) {
                    obj.put("link_event_type", 1).put("link_event_value", String.valueOf(link.getInt("to")));
                } else if (link.has("question")) {
                    JSONObject question = link.getJSONObject("question");
                    JSONArray answers = new JSONArray();
                    JSONArray list = question.getJSONArray("answers");
                    for (int j = 0; j < list.length(); j++) {
                        JSONObject answer = list.getJSONObject(j);
                        answers.put(new JSONObject().put("question_answer_text", answer.getString("text"))
                                .put("correct_answer", answer.optBoolean("correct") ? 1 : 0).put("answer_order", j + 1));
                    }
                    obj.put("link_show_type", 7).put("link_question_type", question.optInt("type", 1))
                            .put("link_question_answer", answers);
                }
                String page = String.valueOf(link.getInt("page"));
                if (!byPage.has(page)) byPage.put(page, new JSONArray());
                byPage.getJSONArray(page).put(obj);
            }
            return byPage;
        }

        // 媒体表（media.txt）和媒体文件：数据里每个媒体有 id、type（audio / video）、file、seconds。
        // 音频按应用取文件的方式放在 <file>.crypt（DownloadHelper.getServerUrl），用媒体口令加密（FileUtil.getCacheFilePathAndDecode）；
        // 视频在线播放，原样放在 <file>
        private JSONArray media() throws JSONException {
            JSONArray arr = new JSONArray();
            JSONArray media = data.optJSONArray("media");
            String key = DemoTool.socialEIrelia(new int[]{0, 0, 0, 0});
            for (int i = 0; media != null && i < media.length(); i++) {
                JSONObject item = media.getJSONObject(i);
                boolean audio = "audio".equals(item.getString("type"));
                String file = item.getString("file");
                byte[] bytes = wav(item.optInt("seconds", 1));
                if (audio) {
                    files.put(file + ".crypt", StsFSCNativeClass.getEnCryptData(bytes, bytes.length, key + key));
                } else {
                    files.put(file, bytes);
                }
                arr.put(new JSONObject().put("media_book_id", book.optInt("book_id")).put("media_id", item.getInt("id"))
                        .put("media_type", audio ? 1 : 2).put("media_size", bytes.length).put("media_file", file)
                        .put("media_subtitle_file", ""));
            }
            return arr;
        }

        // 媒体的内容：几秒静音的 WAV（1 kHz，8 位，单声道）
        private static byte[] wav(int seconds) {
            int n = 1000 * seconds;
            ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                    .putInt(16).putShort((short) 1).putShort((short) 1).putInt(1000).putInt(1000).putShort((short) 1)
                    .putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
            for (int i = 0; i < n; i++) b.put((byte) 0x80);
            return b.array();
        }

        private byte[] page(JSONArray lines) throws IOException, JSONException {
            float w = (float) data.optDouble("width", 300);
            float h = (float) data.optDouble("height", 400);
            try (PDDocument doc = new PDDocument()) {
                PDPage page = new PDPage(new PDRectangle(w, h));
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.beginText();
                    content.setFont(PDType1Font.HELVETICA, 14);
                    content.setLeading(22);
                    content.newLineAtOffset(20, h - 60);
                    for (int i = 0; i < lines.length(); i++) {
                        content.showText(lines.getString(i));
                        content.newLine();
                    }
                    content.endText();
                }
                String fcKey = DemoTool.socialEIrelia(new int[]{12, 34, 1, 25, 34, 22, 1});
                StandardProtectionPolicy policy = new StandardProtectionPolicy(dir, fcKey, new AccessPermission());
                policy.setEncryptionKeyLength(128);
                doc.protect(policy);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                doc.save(out);
                return out.toByteArray();
            }
        }

        // 用保护库替身自己的逆运算切出头和壳
        private static byte[][] split(byte[] pdf) throws IOException {
            File src = File.createTempFile("stubpage", ".pdf");
            File shell = File.createTempFile("stubpage", ".shell");
            try {
                Files.write(src.toPath(), pdf);
                byte[] head = FDCDocument.makeShell(src, shell, HEAD);
                return new byte[][]{head, Files.readAllBytes(shell.toPath())};
            } finally {
                src.delete();
                shell.delete();
            }
        }

        private static JSONObject range(int page, int start, byte[] b) throws JSONException {
            return new JSONObject().put("page", page).put("start", start).put("end", start + b.length - 1).put("md5", md5(b));
        }

        private JSONObject map(JSONArray pages, byte[] file) throws JSONException {
            return new JSONObject().put("pages", pages).put("filesize", file.length).put("md5", md5(file))
                    .put("pagenumber", pageCount);
        }
    }

    /**
     * EPUB 书（DownloadRequestManager.parseEPubXBookInfo、ViewerDAO.insertFileInfoEPubX、OpenBookHelper.checkOpenEPubX、
     * ViewerLoadingPresenter.setEPubXState 读的格式）：book_parse_file_name 的 epub_all 是整本书的 EPUB（StubEpub 制作），
     * epub_trial 是只含试读章节（"epub" 里的 trial，没有时为 book_trial）的 EPUB，epub_json 是书中图片表（明文 JSON）。
     * 应用把三者原样下载到 bookFileUrl 下，阅读器直接打开 EPUB。整本书的文件名每个读者不同，只在 getBookViewInfo 里
     * 给可以阅读整本书的用户（收费书的拥有者），别的名字取不到它。
     */
    static final class EpubPackage extends BookPackage {
        private final byte[] whole;
        private final String trialName;
        private final String salt = UUID.randomUUID().toString();
        private final Set<String> wholeNames = ConcurrentHashMap.newKeySet();

        EpubPackage(JSONObject book, JSONObject data, String dir, StubEpub epub) throws IOException, JSONException {
            super(book, data, dir);
            int bookId = book.getInt("book_id");
            String id = book.getString("book_identifier");
            whole = epub.epub(bookId);
            int trial = Math.min(data.optInt("trial", book.optInt("book_trial")), data.getJSONArray("chapters").length());
            trialName = trial > 0 ? id + "_t.epub" : "";
            if (trial > 0) files.put(trialName, epub.epub(bookId, trial));
            files.put(id + ".json", epub.images(bookId).toString().getBytes(StandardCharsets.UTF_8));
        }

        @Override
        void describe(JSONObject obj, int reader) throws JSONException {
            String id = book.getString("book_identifier");
            String all = "";
            if (reader != NO_READER) {
                all = id + "_" + md5((salt + reader).getBytes(StandardCharsets.UTF_8)).substring(0, 16) + ".epub";
                wholeNames.add(all);
            }
            obj.put("book_display", 0)
                    .put("book_menu_visible", 2)
                    .put("book_parse_file_name", new JSONObject()
                            .put("epub_all", all)
                            .put("epub_trial", trialName)
                            .put("epub_json", id + ".json"));
        }

        @Override
        byte[] auth() {
            return null;
        }

        @Override
        byte[] file(String name) {
            return wholeNames.contains(name) ? whole : super.file(name);
        }
    }
}
