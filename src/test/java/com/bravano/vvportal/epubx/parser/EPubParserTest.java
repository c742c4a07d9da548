/*
 * Builds a small two-chapter EPUB in a temporary folder and checks that EPubParser opens it and
 * returns its contents, metadata, raw chapter HTML and display HTML. Only the chapter files are
 * encrypted, using the native StsFSCNativeClass routine. setUp writes the book before creating a
 * 320x480 parser, and tearDown frees the parser's native library after each test. The identifier
 * written into the OPF metadata is also passed to openEpubFile, and the chapter encryption key is
 * built from it.
 */
package com.bravano.vvportal.epubx.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SafetyFile.StsFSCNativeClass;
import com.bravano.vvportal.epubx.activity.entity.EPubXPageParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EPubParserTest {
    /**
     * Used in three places that must agree: the OPF dc:identifier, the chapter encryption key and
     * the last argument of openEpubFile.
     */
    private static final String IDENTIFIER = "epub-0042";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private EPubParser parser;
    private String epubPath;

    @Before
    public void setUp() throws IOException {
        // The TemporaryFolder rule deletes the book after each test.
        File epub = folder.newFile("seasons.epub");
        writeEpub(epub, "examplevendor" + IDENTIFIER);
        epubPath = epub.getAbsolutePath();
        parser = new EPubParser(320, 480);
    }

    @After
    public void tearDown() {
        parser.freeEpubParseLib();
    }

    @Test
    public void opensAnEncryptedBookWithItsTocAndChapters() {
        // openEpubFile must return true before any of the getters below are used.
        assertTrue(parser.openEpubFile(epubPath, "", "http://127.0.0.1:8686/epub", IDENTIFIER));

        // Chapter numbers are 1-based, matching the NCX playOrder: getTocText(2) is the second
        // chapter's label.
        assertEquals(2, parser.getChapterSum());
        assertEquals(Arrays.asList("第一章 春", "第二章 夏"), parser.getTocDatas());
        assertEquals("第二章 夏", parser.getTocText(2));
        assertEquals("四季", parser.getBookMetaData(1).m_szTitle);
        // 搜索用的章节原文
        assertTrue(parser.getHtmlStrContent(2).contains("<p>夏天来了</p>"));
        // 阅读页显示的章节
        String page = parser.getEpubContentByChapterNum(1, 42, false, false, "", new EPubXPageParams(18, 1.5f, "", true, 0f, 0, ""));
        assertTrue(page.contains("春天来了"));
        assertTrue(page.contains("epubStyle.js"));
        // 书内搜索后显示的章节：关键字加了标记，一个字的标题还在
        String found = parser.getEpubContentByChapterNum(1, 42, false, false, "春天", new EPubXPageParams(18, 1.5f, "", true, 0f, 0, ""));
        assertTrue(found, found.contains("id=\"find0\""));
        assertTrue(found, found.contains(">春</h1>"));
    }

    private static void writeEpub(File file, String key) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // mimetype is written first, the position the EPUB container format gives it.
            put(zip, "mimetype", "application/epub+zip");
            // container.xml points the reader to OEBPS/content.opf, so every later path is
            // relative to OEBPS.
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>\n"
                    + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                    + "</rootfiles></container>");
            // The spine lists c1 before c2, which sets the chapter order; the manifest maps those
            // ids to the chapter files written below.
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"bookid\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                    + "<dc:title>四季</dc:title><dc:creator>作者</dc:creator><dc:language>zh</dc:language>"
                    + "<dc:identifier id=\"bookid\">" + IDENTIFIER + "</dc:identifier></metadata>"
                    + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                    + "<item id=\"c1\" href=\"text/c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"text/c2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            // The two navPoint labels become the table of contents that getTocDatas returns.
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
                    + "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>第一章 春</text></navLabel><content src=\"text/c1.xhtml\"/></navPoint>"
                    + "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>第二章 夏</text></navLabel><content src=\"text/c2.xhtml\"/></navPoint>"
                    + "</navMap></ncx>");
            // Only chapter bodies are encrypted; container.xml, the OPF and the NCX stay plain so
            // the package can be read without the key.
            putEncrypted(zip, "OEBPS/text/c1.xhtml", chapter("春", "春天来了"), key);
            putEncrypted(zip, "OEBPS/text/c2.xhtml", chapter("夏", "夏天来了"), key);
        }
    }

    private static String chapter(String title, String text) {
        // The title appears in both the head's title and the h1, and the search check relies on
        // the h1.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\">"
                + "<head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        // Text is encoded as UTF-8, which the XML declarations state.
        putBytes(zip, name, text.getBytes(StandardCharsets.UTF_8));
    }

    // 出版方给章节加密的方式：密钥为 "examplevendor" + 书的标识，按两遍相接使用
    private static void putEncrypted(ZipOutputStream zip, String name, String text, String key) throws IOException {
        // The length passed is the UTF-8 byte count, not the character count: 春天来了 is 4 characters
        // but 12 bytes.
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        putBytes(zip, name, StsFSCNativeClass.getEnCryptData(plain, plain.length, key + key));
    }

    private static void putBytes(ZipOutputStream zip, String name, byte[] data) throws IOException {
        // Each entry is closed before the next one opens, which ZipOutputStream requires.
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }
}
