// 接口服务器替身的 EPUB 阅读器一块：按数据文件 "epub" 制作 EPUB 图书包（OPF、NCX 与 nav、各章 XHTML 和插图，
// 章节与图片按出版方的方式加密，com.stsepub 替身和 epubx/parser 照此读取，由 StubBooks 作为图书的下载包提供）；/data/getEpubFontInfo 列出字体，
// 字体文件与字体图标从 /epubfont/ 下载；/data/syncBookNote 按用户和图书保存、返回阅读笔记。
package com.bravano.stub.server;

import com.SafetyFile.StsFSCNativeClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;

public class StubEpub extends StubArea {
    // 章节与图片的加密密钥前缀（EPubParser 的 "examplevendor"）
    private static final String KEY_PREFIX = "examplevendor";
    private static final String FONT_DIR = "/epubfont/";
    private static final String OPF_DIR = "OEBPS/";
    private static final File FONTS = new File(StubApiServer.DEFAULT_STORE.getParentFile(), "epubfont");
    // 各字体图标的颜色
    private static final Color[] ICON_COLORS = {new Color(0x607d8b), new Color(0xd35400), new Color(0x16a085)};

    private final JSONObject data;
    // "用户id:图书id" -> {note, update_time}
    private final Map<String, JSONObject> notes = new HashMap<>();

    public StubEpub(StubStore store) {
        super(store);
        data = store.root().optJSONObject("epub");
    }

    @Override
    void calls(Map<String, String> calls) {
        calls.put("getEpubFontInfo", "72946");
        calls.put("syncBookNote", "72957");
    }

    @Override
    JSONObject answer(String call, JSONObject dt, StubRequest request) throws JSONException {
        if ("getEpubFontInfo".equals(call)) {
            return StubStore.ok().put("domain", request.base() + FONT_DIR.substring(0, FONT_DIR.length() - 1))
                    .put("font", fontList());
        }
        return syncNote(request);
    }

    private JSONArray fontList() throws JSONException {
        JSONArray fonts = data.getJSONArray("fonts");
        JSONArray arr = new JSONArray();
        for (int i = 0; i < fonts.length(); i++) {
            arr.put(StubStore.copy(fonts.getJSONObject(i)));
        }
        return arr;
    }

    // 笔记：ranges 为空时只取回；否则以 ranges（按章节排的笔记数组）和 notetime 替换该用户这本书的笔记
    private synchronized JSONObject syncNote(StubRequest request) throws JSONException {
        String bookId = request.params.get("b_id");
        JSONObject book = store.book(parseInt(bookId));
        if (book == null || book.optInt("book_type") != 1) return StubStore.error("b_id", StubStore.ERR_NOT_FOUND);
        String key = request.userId + ":" + book.getInt("book_id");
        String ranges = request.params.get("ranges");
        if (ranges != null && !ranges.isEmpty()) {
            JSONArray note;
            try {
                note = new JSONArray(ranges);
            } catch (JSONException e) {
                return StubStore.error("ranges", StubStore.ERR_BAD_DATA);
            }
            notes.put(key, new JSONObject().put("note", note).put("update_time", request.params.get("notetime")));
        }
        JSONObject saved = notes.get(key);
        JSONObject body = saved == null ? new JSONObject().put("note", "[]").put("update_time", "") : StubStore.copy(saved);
        return StubStore.ok().put("body", body);
    }

    /**
     * 测试读取服务器上某用户某本书的笔记（按章节排的数组，第 0 项占位）；没有时为 null
     */
    public synchronized JSONArray notes(int userId, int bookId) {
        JSONObject saved = notes.get(userId + ":" + bookId);
        return saved == null ? null : saved.optJSONArray("note");
    }

    @Override
    NanoHTTPD.Response file(String path, StubRequest request) {
        if (!path.startsWith(FONT_DIR)) return null;
        String name = path.substring(FONT_DIR.length());
        JSONArray fonts = data.optJSONArray("fonts");
        for (int i = 0; fonts != null && i < fonts.length(); i++) {
            JSONObject font = fonts.optJSONObject(i);
            if (name.equals(font.optString("font_path"))) {
                return fixed("font/woff2", font(name));
            }
            if (name.equals(font.optString("icon_path"))) {
                return fixed("image/png", png(96, 48, ICON_COLORS[i % ICON_COLORS.length]));
            }
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "no font " + name);
    }

    /**
     * 字体文件：store.json 旁 epubfont/ 里的同名文件（出版方的字体无法随项目提供，放的是本机字体的副本）
     */
    private static byte[] font(String name) {
        try {
            return Files.readAllBytes(new File(FONTS, name).toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static NanoHTTPD.Response fixed(String mime, byte[] bytes) {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, mime, new ByteArrayInputStream(bytes), bytes.length);
    }

    //<editor-fold desc="EPUB 图书包">

    /**
     * 图书的 EPUB 包（书名、作者、标识取自 books，章节取自 "epub"）；不是 EPUB 图书时为 null
     */
    public byte[] epub(int bookId) throws IOException {
        return epub(bookId, Integer.MAX_VALUE);
    }

    /**
     * 只含前 chapterCount 章的 EPUB 包（试读）
     */
    byte[] epub(int bookId, int chapterCount) throws IOException {
        JSONObject book = store.book(bookId);
        JSONObject content = epubBook(bookId);
        if (book == null || content == null) return null;
        try {
            String identifier = book.getString("book_identifier");
            String key = KEY_PREFIX + identifier;
            JSONArray all = content.getJSONArray("chapters");
            JSONArray chapters = new JSONArray();
            for (int i = 0; i < all.length() && i < chapterCount; i++) chapters.put(all.get(i));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                stored(zip, "mimetype", "application/epub+zip".getBytes(StandardCharsets.US_ASCII));
                put(zip, "META-INF/container.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                        + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                        + "<rootfile full-path=\"" + OPF_DIR + "content.opf\" media-type=\"application/oebps-package+xml\"/>"
                        + "</rootfiles></container>");
                put(zip, OPF_DIR + "content.opf", opf(book, content, chapters));
                put(zip, OPF_DIR + "toc.ncx", ncx(identifier, chapters));
                put(zip, OPF_DIR + "nav.xhtml", nav(chapters));
                for (int i = 0; i < chapters.length(); i++) {
                    JSONObject chapter = chapters.getJSONObject(i);
                    byte[] xhtml = chapter(chapter).getBytes(StandardCharsets.UTF_8);
                    putBytes(zip, OPF_DIR + "text/chapter" + (i + 1) + ".xhtml",
                            StsFSCNativeClass.getEnCryptData(xhtml, xhtml.length, key + key));
                    JSONObject image = chapter.optJSONObject("image");
                    if (image != null) {
                        String file = image.getString("file");
                        byte[] png = png(image.getInt("width"), image.getInt("height"), Color.decode(image.getString("color")));
                        // 图片按文件名加密：examplevendor + md5(文件名 + examplevendor)
                        String imageKey = KEY_PREFIX + md5(file + KEY_PREFIX);
                        putBytes(zip, OPF_DIR + "images/" + file, StsFSCNativeClass.getEnCryptData(png, png.length, imageKey + imageKey));
                    }
                }
            }
            return out.toByteArray();
        } catch (JSONException e) {
            throw new IOException("bad epub data for book " + bookId, e);
        }
    }

    /**
     * 书中图片表（PreTreamentFile.getImgData 读的 {"img":[{href, deshref, width, height}]}，deshref 为包内路径）
     */
    JSONObject images(int bookId) throws JSONException {
        JSONArray img = new JSONArray();
        JSONArray chapters = epubBook(bookId).getJSONArray("chapters");
        for (int i = 0; i < chapters.length(); i++) {
            JSONObject image = chapters.getJSONObject(i).optJSONObject("image");
            if (image == null) continue;
            img.put(new JSONObject().put("href", "images/" + image.getString("file"))
                    .put("deshref", OPF_DIR + "images/" + image.getString("file"))
                    .put("width", image.getInt("width")).put("height", image.getInt("height")));
        }
        return new JSONObject().put("img", img);
    }

    /**
     * "epub" 里有内容的图书
     */
    List<Integer> bookIds() {
        List<Integer> ids = new ArrayList<>();
        JSONArray books = data == null ? null : data.optJSONArray("books");
        for (int i = 0; books != null && i < books.length(); i++) ids.add(books.optJSONObject(i).optInt("book_id"));
        return ids;
    }

    // 图书在 "epub" 里的内容：章节、试读章数（trial）等
    JSONObject epubBook(int bookId) {
        JSONArray books = data == null ? null : data.optJSONArray("books");
        for (int i = 0; books != null && i < books.length(); i++) {
            if (books.optJSONObject(i).optInt("book_id") == bookId) return books.optJSONObject(i);
        }
        return null;
    }

    private static String opf(JSONObject book, JSONObject content, JSONArray chapters) throws JSONException {
        StringBuilder manifest = new StringBuilder();
        StringBuilder spine = new StringBuilder();
        for (int i = 1; i <= chapters.length(); i++) {
            manifest.append("<item id=\"c").append(i).append("\" href=\"text/chapter").append(i)
                    .append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
            spine.append("<itemref idref=\"c").append(i).append("\"/>");
            JSONObject image = chapters.getJSONObject(i - 1).optJSONObject("image");
            if (image != null) {
                manifest.append("<item id=\"img").append(i).append("\" href=\"images/").append(image.getString("file"))
                        .append("\" media-type=\"image/png\"/>");
            }
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"bookid\">"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<dc:identifier id=\"bookid\">" + xml(book.getString("book_identifier")) + "</dc:identifier>"
                + "<dc:title>" + xml(book.getString("book_name")) + "</dc:title>"
                + "<dc:creator>" + xml(book.optString("book_author")) + "</dc:creator>"
                + "<dc:publisher>" + xml(content.optString("publisher")) + "</dc:publisher>"
                + "<dc:language>" + xml(content.optString("language")) + "</dc:language></metadata>"
                + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                + "<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
                + manifest + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>";
    }

    private static String ncx(String identifier, JSONArray chapters) throws JSONException {
        StringBuilder points = new StringBuilder();
        for (int i = 1; i <= chapters.length(); i++) {
            points.append("<navPoint id=\"n").append(i).append("\" playOrder=\"").append(i).append("\"><navLabel><text>")
                    .append(xml(chapters.getJSONObject(i - 1).getString("title")))
                    .append("</text></navLabel><content src=\"text/chapter").append(i).append(".xhtml\"/></navPoint>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
                + "<head><meta name=\"dtb:uid\" content=\"" + xml(identifier) + "\"/></head><navMap>" + points + "</navMap></ncx>";
    }

    private static String nav(JSONArray chapters) throws JSONException {
        StringBuilder items = new StringBuilder();
        for (int i = 1; i <= chapters.length(); i++) {
            items.append("<li><a href=\"text/chapter").append(i).append(".xhtml\">")
                    .append(xml(chapters.getJSONObject(i - 1).getString("title"))).append("</a></li>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\" "
                + "xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>目录</title></head><body>"
                + "<nav epub:type=\"toc\"><ol>" + items + "</ol></nav></body></html>";
    }

    private static String chapter(JSONObject chapter) throws JSONException {
        StringBuilder body = new StringBuilder("<h1>").append(xml(chapter.getString("title"))).append("</h1>");
        JSONArray paragraphs = chapter.getJSONArray("paragraphs");
        for (int i = 0; i < paragraphs.length(); i++) {
            body.append("<p>").append(xml(paragraphs.getString(i))).append("</p>");
        }
        JSONObject image = chapter.optJSONObject("image");
        if (image != null) {
            body.append("<div class=\"pic\"><img src=\"../images/").append(image.getString("file")).append("\" alt=\"")
                    .append(xml(image.optString("alt"))).append("\"/></div>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
                + xml(chapter.getString("title")) + "</title></head><body>" + body + "</body></html>";
    }
    //</editor-fold>

    private static void stored(ZipOutputStream zip, String name, byte[] bytes) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        CRC32 crc = new CRC32();
        crc.update(bytes);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(bytes.length);
        entry.setCrc(crc.getValue());
        zip.putNextEntry(entry);
        zip.write(bytes);
        zip.closeEntry();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        putBytes(zip, name, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void putBytes(ZipOutputStream zip, String name, byte[] bytes) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(bytes);
        zip.closeEntry();
    }

    private static byte[] png(int width, int height, Color color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(color);
        g.fillOval(width / 4, height / 4, width / 2, height / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException | NullPointerException e) {
            return Integer.MIN_VALUE;
        }
    }
}
