// 代替出版方 EPUB 解析库 com.stsepub 的 EPUBNativeClass（原为 JNI 入口）：直接读 EPUB 压缩包，
// META-INF/container.xml -> OPF（元数据、manifest、spine）-> 目录（EPUB3 nav 文档，没有时用 NCX）。章节号从1开始，当前节号从0开始。
package com.stsepub;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class EPUBNativeClass {

    private static ZipFile sZip = null;
    // 章节在压缩包内的路径，按 spine 顺序
    private static ArrayList<String> sSpine = new ArrayList<>();
    private static ArrayList<EpubToc> sToc = new ArrayList<>();
    private static Metadata sMetadata = new Metadata();
    private static int sSectionNum = 0;
    private static int sReadDirection = 1;
    private static boolean sRenditionLayout = false;
    private static boolean sHasAudio = false;
    private static boolean sHasVideo = false;

    public static synchronized void CreateStsEpubDocInstance() {
        reset();
    }

    public static synchronized void freeEpub() {
        reset();
    }

    public static synchronized boolean openEpubFile(String epubPath) {
        reset();
        try {
            sZip = openZip(new File(epubPath));

            Document container = readXml("META-INF/container.xml");
            Element rootFile = container == null ? null : container.selectFirst("rootfile[full-path]");
            Document opf = rootFile == null ? null : readXml(rootFile.attr("full-path"));
            if (opf == null) {
                reset();
                return false;
            }
            String opfDir = dirOf(normalize(rootFile.attr("full-path")));

            HashMap<String, Element> items = new HashMap<>();
            String navPath = null;
            String ncxPath = null;
            for (Element item : opf.select("manifest > item")) {
                items.put(item.attr("id"), item);
                String type = item.attr("media-type");
                sHasAudio |= type.startsWith("audio/");
                sHasVideo |= type.startsWith("video/");
                if ((" " + item.attr("properties") + " ").contains(" nav ")) {
                    navPath = resolve(opfDir, item.attr("href"));
                }
                if (type.equals("application/x-dtbncx+xml")) {
                    ncxPath = resolve(opfDir, item.attr("href"));
                }
            }

            for (Element ref : opf.select("spine > itemref")) {
                Element item = items.get(ref.attr("idref"));
                if (item != null) {
                    sSpine.add(resolve(opfDir, item.attr("href")));
                }
            }
            Element spine = opf.selectFirst("spine");
            if (spine != null && items.get(spine.attr("toc")) != null) {
                ncxPath = resolve(opfDir, items.get(spine.attr("toc")).attr("href"));
            }

            readMetadata(opf);

            if (navPath != null) {
                readNav(navPath);
            }
            if (sToc.isEmpty() && ncxPath != null) {
                readNcx(ncxPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
            reset();
            return false;
        }

        if (sSpine.isEmpty()) {
            reset();
            return false;
        }
        return true;
    }

    // 元数据取自整本书的 OPF，与章节无关
    public static synchronized void getEpubMetadata(int chapterNum, Metadata data) {
        data.m_szTitle = sMetadata.m_szTitle;
        data.m_szCreator = sMetadata.m_szCreator;
        data.m_szPublisher = sMetadata.m_szPublisher;
        data.m_szLanguage = sMetadata.m_szLanguage;
        data.m_szIdentifier = sMetadata.m_szIdentifier;
    }

    public static synchronized ArrayList<EpubToc> getEpubTocList() {
        return new ArrayList<>(sToc);
    }

    public static synchronized boolean hasAudio() {
        return sHasAudio;
    }

    public static synchronized boolean hasVideo() {
        return sHasVideo;
    }

    // 1 横版（分页）；2 竖版（rendition:flow 为 scrolled-* 的滚动排版）
    public static synchronized int getReadDirection() {
        return sReadDirection;
    }

    // 是否固定排版（rendition:layout 为 pre-paginated）
    public static synchronized boolean isRenditionLayout() {
        return sRenditionLayout;
    }

    public static synchronized int getEpubSectionSum() {
        return sSpine.size();
    }

    public static synchronized int getEpubSectionNum() {
        return sSectionNum;
    }

    public static synchronized void setEpubSectionNum(int sectionNum) {
        sSectionNum = sectionNum;
    }

    // 按文件名（或包内路径）找章节，找不到时当前节号为 -1
    public static synchronized void setEpubSectionNumByPath(String sPath) {
        String path = normalize(decode(sPath));
        sSectionNum = -1;
        for (int i = 0; i < sSpine.size(); i++) {
            String spinePath = sSpine.get(i);
            if (spinePath.equals(path) || spinePath.endsWith("/" + path)) {
                sSectionNum = i;
                return;
            }
        }
    }

    // 当前节的文件路径，相对于 getBaseFileDir
    public static synchronized String getEpubSectionPath() {
        if (sSectionNum < 0 || sSectionNum >= sSpine.size()) {
            return "";
        }
        return fileOf(sSpine.get(sSectionNum));
    }

    // 章节所在目录（包内路径，以 / 结尾；在根目录时为空串）。章节号越界时取最近的章节
    public static synchronized String getBaseFileDir(int chapterNum) {
        if (sSpine.isEmpty()) {
            return "";
        }
        int index = Math.max(0, Math.min(chapterNum - 1, sSpine.size() - 1));
        return dirOf(sSpine.get(index));
    }

    // 章节文件原样的字节（加密书由调用方解密）；章节号越界时为 null
    public static synchronized byte[] getHtmlContent(int chapterNum) {
        if (chapterNum < 1 || chapterNum > sSpine.size()) {
            return null;
        }
        return readEntry(sSpine.get(chapterNum - 1));
    }

    // 包内文件的字节：按包内路径找，找不到时按文件名找；都没有时为 null
    public static synchronized byte[] getFileContent(String fileName) {
        if (sZip == null || fileName == null || fileName.isEmpty()) {
            return null;
        }
        String path = normalize(fileName);
        byte[] data = readEntry(path);
        if (data == null && !path.isEmpty()) {
            Enumeration<? extends ZipEntry> entries = sZip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory() && entry.getName().endsWith("/" + path)) {
                    return readEntry(entry.getName());
                }
            }
        }
        return data;
    }

    static synchronized ArrayList<String> getSectionPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (String path : sSpine) {
            paths.add(fileOf(path));
        }
        return paths;
    }

    private static void reset() {
        if (sZip != null) {
            try {
                sZip.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        sZip = null;
        sSpine = new ArrayList<>();
        sToc = new ArrayList<>();
        sMetadata = new Metadata();
        sSectionNum = 0;
        sReadDirection = 1;
        sRenditionLayout = false;
        sHasAudio = false;
        sHasVideo = false;
    }

    // 文件名不是 UTF-8 的压缩包按 GBK 再试
    private static ZipFile openZip(File file) throws IOException {
        try {
            return new ZipFile(file, StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            if (!file.isFile()) {
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
            return new ZipFile(file, Charset.forName("GBK"));
        }
    }

    private static void readMetadata(Document opf) {
        sMetadata.m_szTitle = firstText(opf, "dc|title");
        sMetadata.m_szCreator = firstText(opf, "dc|creator");
        sMetadata.m_szPublisher = firstText(opf, "dc|publisher");
        sMetadata.m_szLanguage = firstText(opf, "dc|language");
        sMetadata.m_szIdentifier = firstText(opf, "dc|identifier");
        Element pkg = opf.selectFirst("package");
        if (pkg != null && !pkg.attr("unique-identifier").isEmpty()) {
            for (Element id : opf.select("dc|identifier")) {
                if (id.attr("id").equals(pkg.attr("unique-identifier"))) {
                    sMetadata.m_szIdentifier = id.text().trim();
                }
            }
        }

        for (Element meta : opf.select("metadata meta")) {
            String property = meta.attr("property");
            String value = meta.text().trim();
            if (property.equals("rendition:layout") && value.equals("pre-paginated")) {
                sRenditionLayout = true;
            } else if (property.equals("rendition:flow") && value.startsWith("scrolled")) {
                sReadDirection = 2;
            }
        }
    }

    private static String firstText(Document doc, String query) {
        Element element = doc.selectFirst(query);
        return element == null ? null : element.text().trim();
    }

    // EPUB3：<nav epub:type="toc"> 下嵌套的 ol/li
    private static void readNav(String navPath) {
        Document doc = readXml(navPath);
        if (doc == null) {
            return;
        }
        Element tocNav = null;
        for (Element nav : doc.select("nav")) {
            if (nav.attr("epub:type").contains("toc")) {
                tocNav = nav;
                break;
            }
        }
        if (tocNav == null) {
            tocNav = doc.selectFirst("nav");
        }
        Element list = tocNav == null ? null : tocNav.selectFirst("ol");
        if (list != null) {
            addNavList(list, dirOf(navPath), 1);
        }
    }

    private static void addNavList(Element list, String dir, int level) {
        for (Element li : list.children()) {
            if (!li.normalName().equals("li")) {
                continue;
            }
            Element label = child(li, "a");
            if (label == null) {
                label = child(li, "span");
            }
            addToc(label == null ? "" : label.text(), label == null ? "" : label.attr("href"), dir, level, sToc.size() + 1);
            Element subList = child(li, "ol");
            if (subList != null) {
                addNavList(subList, dir, level + 1);
            }
        }
    }

    // EPUB2：NCX 的 navMap 下嵌套的 navPoint
    private static void readNcx(String ncxPath) {
        Document doc = readXml(ncxPath);
        Element navMap = doc == null ? null : doc.selectFirst("navMap");
        if (navMap != null) {
            addNavPoints(navMap, dirOf(ncxPath), 1);
        }
    }

    private static void addNavPoints(Element parent, String dir, int level) {
        for (Element point : parent.children()) {
            if (!point.normalName().equals("navpoint")) {
                continue;
            }
            Element label = child(point, "navlabel");
            Element text = label == null ? null : child(label, "text");
            Element content = child(point, "content");
            int playOrder = sToc.size() + 1;
            try {
                playOrder = Integer.parseInt(point.attr("playOrder").trim());
            } catch (NumberFormatException ignored) {
            }
            addToc(text == null ? "" : text.text(), content == null ? "" : content.attr("src"), dir, level, playOrder);
            addNavPoints(point, dir, level + 1);
        }
    }

    private static void addToc(String text, String href, String dir, int level, int playOrder) {
        EpubToc toc = new EpubToc();
        toc.m_nPlayOrder = playOrder;
        toc.m_nLevel = level;
        String title = text.trim();
        toc.m_szText = title.isEmpty() ? null : title;

        int anchorIndex = href.indexOf('#');
        toc.m_szAnchor = anchorIndex == -1 ? "" : href.substring(anchorIndex);
        String file = anchorIndex == -1 ? href : href.substring(0, anchorIndex);
        toc.m_nChapter = file.isEmpty() ? 0 : sSpine.indexOf(resolve(dir, file)) + 1;
        sToc.add(toc);
    }

    private static Element child(Element parent, String normalName) {
        for (Element element : parent.children()) {
            if (element.normalName().equals(normalName)) {
                return element;
            }
        }
        return null;
    }

    private static Document readXml(String path) {
        byte[] data = readEntry(path);
        if (data == null) {
            return null;
        }
        try {
            return Jsoup.parse(new ByteArrayInputStream(data), null, "", Parser.xmlParser());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] readEntry(String path) {
        if (sZip == null) {
            return null;
        }
        ZipEntry entry = sZip.getEntry(path);
        if (entry == null || entry.isDirectory()) {
            return null;
        }
        try (InputStream in = sZip.getInputStream(entry)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // href 是 URL 编码的相对路径：解码后接到所在目录上
    private static String resolve(String dir, String href) {
        return normalize(dir + decode(href));
    }

    private static String decode(String href) {
        try {
            return URLDecoder.decode(href.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return href;
        }
    }

    // 去掉 "."、".." 和多余的 /，得到包内路径
    private static String normalize(String path) {
        ArrayList<String> parts = new ArrayList<>();
        for (String part : path.replace('\\', '/').split("/")) {
            if (part.isEmpty() || part.equals(".")) {
                continue;
            }
            if (part.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else {
                parts.add(part);
            }
        }
        return String.join("/", parts);
    }

    private static String dirOf(String path) {
        return path.substring(0, path.lastIndexOf('/') + 1);
    }

    private static String fileOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
