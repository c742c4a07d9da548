// 代替出版方 PDF 渲染库 com.stspdf 的 PDFDocument（原为 JNI 入口）：交给 Apache PDFBox 打开分页 PDF 文件、
// 取页面尺寸、把页面画进 android.graphics.Bitmap、抽取文字及其坐标（搜索用 JSON）。页码从1开始。
package com.stspdf;

import android.graphics.Bitmap;

import org.apache.pdfbox.pdmodel.DefaultResourceCache;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class PDFDocument {

    // open() 的错误代码：文件被破坏（调用方会重新合并后再试）、文件不存在、口令不对
    private static final int ERROR_DAMAGED = 70104;
    private static final int ERROR_NOT_EXIST = 70107;
    private static final int ERROR_PASSWORD = 70108;

    private String[] mKeys = new String[0];
    private PDDocument mDocument = null;
    private PDFRenderer mRenderer = null;
    private PDPage mCurPage = null;
    private int mCurPageNo = 0;

    // 参数在此替身中不起作用
    public PDFDocument(boolean option) {
    }

    // 原生库在此登记外置基本字库；PDFBox 只用页面内嵌的字体和它自己的系统字体映射，这里无事可做
    public static void initFontFileResource(String fontKey, char separator) {
    }

    // 同上：书籍外置字库目录不被 PDFBox 使用
    public void setFontFilePath(String fontPath) {
    }

    // 打开加密 PDF 的口令依次取这几个 key
    public void setFC(String fcKey, String bookKey, String dtKey) {
        mKeys = new String[]{fcKey, bookKey, dtKey};
    }

    // 返回0表示成功
    public int open(String pdfPath) {
        free();
        File file = new File(pdfPath);
        if (!file.isFile()) {
            return ERROR_NOT_EXIST;
        }
        try {
            mDocument = PDDocument.load(file);
        } catch (InvalidPasswordException e) {
            mDocument = openWithKeys(file);
            if (mDocument == null) {
                return ERROR_PASSWORD;
            }
        } catch (IOException e) {
            return ERROR_DAMAGED;
        }
        mRenderer = new PDFRenderer(mDocument);
        return 0;
    }

    private PDDocument openWithKeys(File file) {
        for (String key : mKeys) {
            if (key == null || key.isEmpty()) {
                continue;
            }
            try {
                return PDDocument.load(file, key);
            } catch (InvalidPasswordException ignored) {
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    public void openPage(int pageNo) {
        mCurPage = getPage(pageNo);
        mCurPageNo = mCurPage == null ? 0 : pageNo;
    }

    // 页面宽高（点），按页面旋转交换
    public int getPageWidth(int pageNo) {
        PDPage page = getPage(pageNo);
        if (page == null) {
            return 0;
        }
        PDRectangle box = page.getCropBox();
        return Math.round(isTurned(page) ? box.getHeight() : box.getWidth());
    }

    public int getPageHeight(int pageNo) {
        PDPage page = getPage(pageNo);
        if (page == null) {
            return 0;
        }
        PDRectangle box = page.getCropBox();
        return Math.round(isTurned(page) ? box.getWidth() : box.getHeight());
    }

    // 按 scale（像素/点）把页面画进 bitmap，页面左上角落在 bitmap 的 (x, y)；页面外为白色
    public void drawPage(int pageNo, float scale, int x, int y, Bitmap bitmap) {
        if (getPage(pageNo) == null || bitmap == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        try {
            graphics.setBackground(java.awt.Color.WHITE);
            graphics.clearRect(0, 0, width, height);
            graphics.translate(x, y);
            mRenderer.renderPageToGraphics(pageNo - 1, graphics, scale);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            graphics.dispose();
        }
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * 页面文字及坐标：
     * {"MediaBox":"0,0,宽,高","Content":[{"t":"一行文字","c":[{"r":"左,上,右,下","s":"字序号"},...]},...]}
     * 坐标以页面左上角为原点（点）；字序号从1开始，按各行文字连起来的顺序计，词间补的空格也占序号但没有 "c" 项。
     * 没有文字或出错时返回空串。
     */
    public String extractTextJSON(int pageNo) {
        if (getPage(pageNo) == null) {
            return "";
        }
        final List<String> lineTexts = new ArrayList<>();
        final List<List<String>> lineRects = new ArrayList<>();
        try {
            PDFTextStripper stripper = new PDFTextStripper() {
                private StringBuilder mLine = new StringBuilder();
                private List<String> mRects = new ArrayList<>();

                @Override
                protected void writeString(String text, List<TextPosition> textPositions) {
                    for (TextPosition position : textPositions) {
                        int left = Math.max(0, Math.round(position.getXDirAdj()));
                        int top = Math.max(0, Math.round(position.getYDirAdj() - position.getHeightDir()));
                        int right = Math.max(left, Math.round(position.getXDirAdj() + position.getWidthDirAdj()));
                        int bottom = Math.max(top, Math.round(position.getYDirAdj()));
                        String rect = left + "," + top + "," + right + "," + bottom;
                        String unicode = position.getUnicode();
                        for (int i = 0; i < unicode.length(); i++) {
                            mLine.append(unicode.charAt(i));
                            mRects.add(rect);
                        }
                    }
                }

                @Override
                protected void writeWordSeparator() {
                    mLine.append(' ');
                    mRects.add(null);
                }

                @Override
                protected void writeLineSeparator() {
                    endLine();
                }

                @Override
                protected void writePageEnd() {
                    endLine();
                }

                private void endLine() {
                    if (mLine.length() > 0) {
                        lineTexts.add(mLine.toString());
                        lineRects.add(mRects);
                        mLine = new StringBuilder();
                        mRects = new ArrayList<>();
                    }
                }
            };
            stripper.setSortByPosition(true);
            stripper.setStartPage(pageNo);
            stripper.setEndPage(pageNo);
            stripper.writeText(mDocument, new StringWriter());

            if (lineTexts.isEmpty()) {
                return "";
            }
            JSONArray content = new JSONArray();
            int serial = 0;
            for (int i = 0; i < lineTexts.size(); i++) {
                JSONArray chars = new JSONArray();
                for (String rect : lineRects.get(i)) {
                    serial++;
                    if (rect != null) {
                        chars.put(new JSONObject().put("r", rect).put("s", String.valueOf(serial)));
                    }
                }
                content.put(new JSONObject().put("t", lineTexts.get(i)).put("c", chars));
            }
            JSONObject json = new JSONObject();
            json.put("MediaBox", "0,0," + getPageWidth(pageNo) + "," + getPageHeight(pageNo));
            json.put("Content", content);
            return json.toString();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    // 丢掉当前页和已缓存的页面资源
    public void enforcementClear() {
        mCurPage = null;
        mCurPageNo = 0;
        if (mDocument != null) {
            mDocument.setResourceCache(new DefaultResourceCache());
        }
    }

    public void free() {
        mCurPage = null;
        mCurPageNo = 0;
        mRenderer = null;
        if (mDocument != null) {
            try {
                mDocument.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mDocument = null;
        }
    }

    private PDPage getPage(int pageNo) {
        if (mDocument == null || pageNo < 1 || pageNo > mDocument.getNumberOfPages()) {
            return null;
        }
        if (mCurPage != null && mCurPageNo == pageNo) {
            return mCurPage;
        }
        return mDocument.getPage(pageNo - 1);
    }

    private static boolean isTurned(PDPage page) {
        return page.getRotation() % 180 != 0;
    }
}
