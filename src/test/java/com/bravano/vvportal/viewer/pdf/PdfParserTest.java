/*
 * Builds a one-page PDF with PDFBox. FDCDocument.makeShell writes a shell file and returns a head
 * of HEAD_LEN bytes, and the test places that head at offset 10 of an auth file before calling
 * PdfParser.parsePdf with that byte range. On success, the merged PDF must equal the original, the
 * encrypted page image must show the page's 3:4 shape with dark text, and the book's search
 * database must find the page. With the range shifted by one byte, parsePdf must throw IOException
 * and leave no output behind. setUp waits for startup tasks, installs a font archive and opens the
 * bookshelf and viewer databases, which tearDown closes.
 */
package com.bravano.vvportal.viewer.pdf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.SafetyFile.FDCDocument;
import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.search.PDFSearchBeanData;
import com.bravano.vvportal.search.PDFSearchHelper;
import com.bravano.vvportal.search.database.PDFSearchDAO;
import com.bravano.vvportal.search.database.PDFSearchDBM;
import com.bravano.vvportal.search.model.SearchResultItem;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PdfParserTest {
    private static final int BOOK_ID = 501;
    private static final String BOOK_IDENTIFIER = "book-501";
    private static final String PDF_URL = "http://127.0.0.1:8686/book/501/big.pdf";
    private static final String FONT_URL = "http://127.0.0.1:8686/book/501/0123456789abcdef0123456789abcdef.font";
    /**
     * Length of the head split off the PDF, and also the size of the range passed to parsePdf.
     */
    private static final int HEAD_LEN = 64;

    private BookshelfDBMP bookshelf;
    private ViewerDBMP viewer;
    private File pdf;
    private File auth;
    private File shell;
    private File merged;
    private File pageImage;
    private String fontDir;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 应用启动时在后台清理旧数据（清空外置目录），等它做完
        ThreadPoolExecutor startup = (ThreadPoolExecutor) VVPApplication.instance.executorService;
        // Polls until the completed task count catches up with the task count, or 10 seconds pass;
        // it does not fail on timeout.
        long until = System.currentTimeMillis() + 10000;
        while (startup.getCompletedTaskCount() < startup.getTaskCount() && System.currentTimeMillis() < until) {
            Thread.sleep(10);
        }
        installFonts();
        bookshelf = BookshelfDBM.getInstance().openDatabase();
        viewer = ViewerDBM.getInstance().openDatabase();

        // An empty file name resolves to the book's own directory.
        File bookDir = FileTool.getBookDirFileByFileName(BOOK_ID, "");
        bookDir.mkdirs();
        pdf = new File(bookDir, "page1.pdf");
        writePage(pdf, "Hello VVPortal");
        shell = new File(bookDir, "slice_1");
        auth = new File(bookDir, "auth_1");
        merged = FileTool.getMergePdfFile(BOOK_ID, 1, PDF_URL);
        pageImage = FileTool.getJpgFilePathHD(BOOK_ID, 1);
    }

    @After
    public void tearDown() {
        BookshelfDBM.getInstance().closeDatabase();
        ViewerDBM.getInstance().closeDatabase();
    }

    @Test
    public void protectedPageIsRebuiltDrawnAndIndexedForSearch() throws Exception {
        byte[] head = FDCDocument.makeShell(pdf, shell, HEAD_LEN);
        // 分发文件里本页的头在 [10, 10 + HEAD_LEN)
        byte[] authData = new byte[HEAD_LEN + 20];
        System.arraycopy(head, 0, authData, 10, HEAD_LEN);
        Files.write(auth.toPath(), authData);

        // The end index is inclusive: 10 + 64 - 1 = 73, so bytes 10 through 73 are the 64 head
        // bytes.
        assertTrue(new PdfParser().parsePdf(bookshelf, viewer, BOOK_IDENTIFIER, BOOK_ID, 1, auth, 10, 10 + HEAD_LEN - 1,
                shell, merged, pageImage, fontDir, false, FONT_URL));

        // Byte-for-byte equality shows that shell plus head rebuilds the exact original file.
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(merged.toPath()));

        // 阅读器读页面图片的方式
        String key = DemoTool.socialEIrelia(new int[]{12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34, 12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34});
        Bitmap page = FileUtil.getLocalEncryptImage(pageImage.getAbsolutePath(), key, 0, 0);
        assertNotNull(page);
        // The page is 300 by 400, a ratio of 0.75; the 0.02 tolerance allows for rounding of the
        // rendered size.
        assertEquals(300f / 400f, page.getWidth() / (float) page.getHeight(), 0.02f);
        assertTrue(hasDarkPixels(page));

        // 搜索页（SearchAsyncTask）查本书的检索库
        PDFSearchDBM dbm = new PDFSearchDBM(FileTool.getSearchDBFile(BOOK_ID).getAbsolutePath());
        try {
            List<PDFSearchBeanData> found = PDFSearchDAO.getInstance().findResult(
                    dbm.openDatabase(DemoTool.getSearchData(BOOK_ID, BOOK_IDENTIFIER)), "VVPortal", 1);
            assertEquals(1, found.size());
            assertEquals(1, found.get(0).pageNum);
            List<SearchResultItem> items = PDFSearchHelper.getSearchResultList(found, "VVPortal", Color.RED);
            assertEquals(1, items.size());
            assertEquals("Hello VVPortal", items.get(0).ssb.toString());
        } finally {
            dbm.closeDatabase();
        }
    }

    @Test
    public void pageIsNotOpenedWithTheWrongHead() throws Exception {
        byte[] head = FDCDocument.makeShell(pdf, shell, HEAD_LEN);
        byte[] authData = new byte[HEAD_LEN + 20];
        System.arraycopy(head, 0, authData, 10, HEAD_LEN);
        Files.write(auth.toPath(), authData);

        // 分发文件里取错了位置：头不对，页面不能还原
        assertThrows(IOException.class, () -> new PdfParser().parsePdf(bookshelf, viewer, BOOK_IDENTIFIER, BOOK_ID, 1,
                auth, 11, 11 + HEAD_LEN - 1, shell, merged, pageImage, fontDir, false, FONT_URL));
        // A failed parse must leave neither the merged PDF nor the page image behind.
        assertFalse(merged.exists());
        assertFalse(pageImage.exists());
    }

    // 已下载的本书字库（基本字库由应用从 assets 解出）
    private void installFonts() throws IOException {
        // The font path itself is made a directory. Next to it, a ".zip" file holds a single
        // one-byte entry, font0, and fontDir is set to the directory's path.
        File bookFont = FileTool.getLocalFileByUrl(BOOK_ID, FONT_URL);
        bookFont.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bookFont.getAbsolutePath() + ".zip"))) {
            zip.putNextEntry(new ZipEntry("font0"));
            zip.write(1);
            zip.closeEntry();
        }
        fontDir = bookFont.getAbsolutePath();
    }

    private static void writePage(File file, String text) throws IOException {
        try (PDDocument doc = new PDDocument()) {
            // A 300 by 400 point page with the text drawn at (30, 300) in 28-point Helvetica Bold,
            // so the rendered image has dark pixels to find.
            PDPage page = new PDPage(new PDRectangle(300, 400));
            doc.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                content.beginText();
                content.setFont(PDType1Font.HELVETICA_BOLD, 28);
                content.newLineAtOffset(30, 300);
                content.showText(text);
                content.endText();
            }
            doc.save(file);
        }
    }

    /**
     * A pixel counts as dark when its red, green and blue values are all below 80; the scan
     * returns on the first such pixel.
     */
    private static boolean hasDarkPixels(Bitmap bitmap) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                if (Color.red(c) < 80 && Color.green(c) < 80 && Color.blue(c) < 80) {
                    return true;
                }
            }
        }
        return false;
    }
}
