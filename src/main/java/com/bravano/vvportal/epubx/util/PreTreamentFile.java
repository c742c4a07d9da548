/*
 * Rewrites one EPUB chapter's HTML with jsoup before it is shown in a web view, and turns chapter
 * text into search-result snippets. The int-indexed preTreatment is the main path. It optionally
 * wraps search-keyword hits in numbered spans and caches the chapter's original head by index. It
 * then adds scripts, a column pagination style and a viewport meta, tags iframes, and rewrites img
 * and SVG image elements from a JSON image manifest, inlining local XOR-decoded files as base64.
 * Last, it applies font and spacing styles and wraps the body in one epubx_content div. The static
 * htmlHead map and iframe flag persist across calls until clearStaticData runs, and the two
 * searchTreatment overloads number hits as find<n>, the same form as the highlight span ids.
 */
package com.bravano.vvportal.epubx.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;

import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.epubx.activity.entity.EPubXPageParams;
import com.bravano.vvportal.epubx.search.entity.CustomSpannableStringBuilder;
import com.bravano.vvportal.epubx.search.entity.SearchEPubXListItem;
import com.bravano.vvportal.helper.DateHelper;
import com.bravano.vvportal.util.DigestUtil;
import com.bravano.vvportal.util.FileUtil;
import com.bravano.vvportal.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Nearly every member is static, so the cached heads and the iframe flag are shared by all
 * chapters processed in the process; readAssetFile, getImageZoomValue and insertAltStringTest are
 * the instance methods.
 */
public class PreTreamentFile {

    /**
     * Read through bookHasIframe; clearStaticData resets it to false.
     */
    private static boolean mBookUseIframe = false;
    /**
     * Head markup per chapter index, created lazily by putHtmlHead and filled by preTreatment only
     * when exists is false; a later put for the same index replaces the earlier head.
     */
    private static HashMap<Integer, String> htmlHead = null;

    private static final String mEpubFontStylePath = "<link rel=\"stylesheet\" type=\"text/css\" href=\"epubFontStyle.css\">";
    private static final String mJqueryPath = "<script src = \"zepto.js\"></script>\r\n";
    /**
     * Appended verbatim to every chapter head by preTreatment; the relative src values resolve
     * against the page's base URL, so the scripts must sit next to the chapter files.
     */
    private static final String mEpubJsPath = "<script src = \"zepto.js\"></script>\r\n" + "<script src = \"epubxNote.js\"></script>" + "<script src = \"epubStyle.js\"></script>";

    /**
     * Both fields are static, so without this call heads cached under one book's chapter indices
     * would still be returned while the next book is read.
     */
    public static void clearStaticData() {
        if (htmlHead != null && !htmlHead.isEmpty()) {
            htmlHead.clear();
        }
        mBookUseIframe = false;
    }

    public static boolean bookHasIframe() {
        return mBookUseIframe;
    }

    public static void putHtmlHead(int index, String head) {
        // The map is created on first use, which is why getHtmlHead has to handle a null map.
        if (htmlHead == null) {
            htmlHead = new HashMap<>();
        }
        htmlHead.put(index, head);
    }

    /**
     * Linear scan that behaves like a map lookup defaulting to "": it returns the empty string
     * when no head was ever stored or none exists for index.
     */
    public static String getHtmlHead(int index) {
        String head = "";
        if (htmlHead != null) {
            Iterator<Map.Entry<Integer, String>> iter = htmlHead.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = iter.next();
                // The key is unboxed and compared as an int, so indices above 127 still match;
                // comparing two Integer objects with == would not.
                if ((Integer) entry.getKey() == index) {
                    head = (String) entry.getValue();
                    break;
                }
            }
        }
        return head;
    }

    private static final Pattern reUnicode = Pattern.compile("\\\\u([0-9a-zA-Z]{4})");

    public static String decodeContent(String content) {
        Matcher m = reUnicode.matcher(content);
        StringBuffer sb = new StringBuffer(content.length());
        while (m.find()) {
            m.appendReplacement(sb, Character.toString((char) Integer.parseInt(m.group(1), 16)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public static String refFormatNowDate() {
        // The result uses whatever pattern DateHelper.getDateTimeFormat supplies, applied to the
        // current time.
        Date nowTime = new Date(System.currentTimeMillis());
        return DateHelper.getDateTimeFormat().format(nowTime);
    }

    public String readAssetFile(String filename) throws IOException {
        String res="";
        try {
            byte[] buffer = new byte[((InputStream) null).available()];
            ((InputStream) null).read(buffer);
            ((InputStream) null).close();
            res = new String(buffer, "UTF-8");
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Sizes the buffer from available() and fills it with one read; if the file can't be opened
     * the catch leaves buffer null, so callers must handle a null return.
     */
    public static byte[] readLoaclFile(String filename) {
        byte[] buffer = null;
        try {
            InputStream inputStream = null;
            File file = new File(filename);
            inputStream = new FileInputStream(file);
            buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Finds the manifest entry for an image and copies its deshref, width and height into a fresh
     * ImageData; with a null manifest, no match or a malformed entry, the untouched ImageData is
     * returned.
     */
    public static ImageData getImgData(JSONObject jsonObj, String srcUrl) {
        ImageData data = new ImageData();
        if (jsonObj != null) {
            try {
                // optJSONArray returns null when there is no "img" key, and the length call then
                // throws NullPointerException, which the JSONException handler does not catch, so
                // the caller's catch receives it.
                JSONArray imgArr = jsonObj.optJSONArray("img");
                if (imgArr.length() > 0) {
                    for(int i=0;i<imgArr.length();i++){
                        JSONObject obj = imgArr.getJSONObject(i);
                        String source = obj.getString("href");
                        // Containment is checked in both directions after trimming, so
                        // "../Images/a.jpg" matches href "Images/a.jpg"; an empty href matches any
                        // source, and the first matching entry wins.
                        if(srcUrl.trim().contains(source.trim())||source.trim().contains(srcUrl.trim())) {
                            data.setImgData(obj.getString("deshref"), obj.getInt("width"), obj.getInt("height"));
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Returns null for an empty file name or when reading or parsing fails; a null file name
     * throws NullPointerException at isEmpty.
     */
    public static JSONObject getEpubJsonData(String filename) {
        JSONObject obj = null;
        if (!filename.isEmpty()) {
            try {
                String json = FileUtil.readJsonFile(new File(filename));
                obj = new JSONObject(json);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * Compresses as WEBP at quality 100 and encodes with Base64.DEFAULT, which breaks the output
     * into lines; returns null for a null bitmap or an IOException.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.WEBP, 100, baos);
                baos.flush();
                // ByteArrayOutputStream.close has no effect, so toByteArray on the next line still
                // returns every written byte, and the second close in finally is harmless.
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
     * returns null when the bytes are not a decodable image.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Fits the image into a width-by-height box while keeping its aspect ratio; an image smaller
     * than the box in both dimensions keeps its size, and one equal in a dimension is scaled.
     */
    public static ImageData zoomImage(ImageData data, int width, int height) {
        int newWidth = data.mImgWidth;
        int newHeight = data.mImgHeight;
        if (data.mImgWidth < width && data.mImgHeight < height) {
            newWidth = data.mImgWidth;
            newHeight = data.mImgHeight;
        } else if (((double) width / height) <= ((double) data.mImgWidth / data.mImgHeight)) {
            newHeight = (int) ((double) newHeight / newWidth * width);
            newWidth = width;
        } else {
            // Otherwise height is the limit: 600x1200 in 800x1200 gives width 600/1200*1200 = 600
            // and height 1200.
            newWidth = (int) ((double) newWidth / newHeight * height);
            newHeight = height;
        }
        return new ImageData(newWidth, newHeight);
    }

    /**
     * All divisions here are integer divisions, so a 1600x900 image in an 800x1200 box compares 0
     * <= 1 and returns 900/1600 = 0; a zero height in either pair throws ArithmeticException.
     */
    public int getImageZoomValue(ImageData data, int width, int height) {
        int zoom = 1;
        if (data.mImgWidth < width && data.mImgHeight < height) {
            zoom = 1;
        } else if ((width / height) <= (data.mImgWidth / data.mImgHeight)) {
            zoom = data.mImgHeight / data.mImgWidth;
        } else {
            zoom = data.mImgWidth / data.mImgHeight;
        }
        return zoom;
    }

    /**
     * Type 1 is an SVG image element whose outer svg gets the style; type 2 is an img styled
     * directly. Fixed layout and reading modes 1, 2 and 3 each have a branch, any other mode
     * changes nothing, and the width parameter is not read.
     */
    private static void modifyImageAttr(Element ele, int type, ImageData data, int width, int height, int readingMode, boolean isFixedLayout) {
        if (isFixedLayout) {
            if (type == 1) {
                // Caps the svg at the given height and pushes it down a quarter of that height,
                // e.g. height 1446 gives top:361px.
                ele.parent().attr("style", "position:relative;width:auto;height:auto;max-width:100%;display:block;max-height:" + height + "px;" + "top:" + (height / 4) + "px;");
            } else {
                if (!isFixedLayout && data.mImgHeight > height) {
                    data.mImgHeight = (int) ((double) data.mImgHeight * 0.86);
                }
                if (ele.hasParent()) {
                    if (ele.parent().tagName().equals("div")) {
                        // Fixed-layout img elements are hidden and centred absolutely: a div
                        // parent is restyled in place, any other parent or no parent gets a new
                        // wrapper div sized to the manifest dimensions.
                        ele.parent().attr("style", "display:none;" + "position: absolute; " + "top: 0px; " + "left: 0px; " + "right: 0px; " + "bottom: 0px; " + "margin: auto;");
                    } else {
                        ele.wrap("<div style=\"display:none;position: absolute; " + "top: 0px; " + "left: 0px; " + "right: 0px; " + "bottom: 0px; " + "margin: auto;" + "width:" + data.mImgWidth + "px;" + "height:" + data.mImgHeight + "px;" + "\"></div>");
                    }
                } else {
                    ele.wrap("<div style=\"display:none;position: absolute; " + "top: 0px; " + "left: 0px; " + "right: 0px; " + "bottom: 0px; " +
                             "margin: auto;" + "width:" + data.mImgWidth + "px;" + "height:" + data.mImgHeight + "px;" + "\"></div>");
                }
            }
        } else {
            if (readingMode == 1 || readingMode == 3) {
                if (type == 1) {
                    ele.parent().attr("style", "position:relative;width:auto;height:auto;max-width:100%;display:block;max-height:" + height + "px;");
                } else {
                    // Images with class pic-h-1, pic-s-2 or noModify keep their own style;
                    // image-alone images are capped only when their style does not already mention
                    // width.
                    if (ele.attr("class").contains("pic-h-1") ||
                        ele.attr("class").contains("pic-s-2")||
                        ele.attr("class").contains("noModify")) {
                    } else if (ele.attr("class").contains("image-alone")) {
                        if (!ele.attr("style").contains("width")) {
                            ele.attr("style", "position:relative;height:auto;max-width:100%;display:block;max-height:" + height + "px;");
                        }
                    } else {
                        ele.attr("style", "position:relative;width:auto;height:auto;max-width:100%;display:block;max-height:" + height + "px;");
                    }
                    // The parent is reset to auto size unless its class marks a floated or exempt
                    // layout, so floating wrappers keep their width.
                    if (ele.hasParent()) {
                        String eleName = ele.parent().attr("class");

                        if (eleName.equals("tupian-float-left") ||
                                eleName.equals("tupianl") ||
                                eleName.contains("float") ||
                                eleName.contains("pic-h-1") ||
                                eleName.contains("pic-s-2")||
                                eleName.contains("noModify")) {

                        } else {
                            ele.parent().attr("style", "width:auto;height:auto;");
                        }
                    } else {
                        // Reached only for an element with no parent, and it overwrites the style
                        // set just above.
                        ele.attr("style", "width:auto;height:auto;");
                    }
                }
            } else if (readingMode == 2) {
                if (type == 1) {
                    ele.parent().attr("style", "position:relative;width:auto;height:auto;max-width:100%;display:block;max-height:" + height + "px;");
                } else {
                    // Reading mode 2 caps every img without the class exemptions used in modes 1
                    // and 3, and always resets the parent to auto size.
                    ele.attr("style", "position:relative;max-width:100%;display:block;max-height:" + height + "px;");
                    if (ele.hasParent()) {
                        ele.parent().attr("style", "width:auto;height:auto;");
                    } else {
                        ele.attr("style", "width:auto;height:auto;");
                    }
                }
            }
        }
    }

    //逐字节与0x99异或解密
    protected static byte[] decryptData(byte[] srcBytes) {
        // Works in place and returns the same array, so the caller's buffer holds the decoded
        // bytes afterwards; applying it twice restores the input because XOR is its own inverse.
        for (int i = 0; i < srcBytes.length; i++) {
            srcBytes[i] ^= XOR_CONST;
        }
        return srcBytes;
    }

    /**
     * Returns null when the file can't be read, the first read yields fewer than 56 bytes (the
     * negative length makes write throw) or the decoded bytes are not an image.
     */
    public static Bitmap removeByte(File path) {
        Bitmap bitmap = null;
        try {
            FileInputStream in = new FileInputStream(path);
            //第二个参数size是指ByteArrayOutputStream的内部缓冲区的初始大小。如果不手动设置,默认大小是32。
            ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
            byte[] temp = new byte[1024];
            int size = 0;
            int index = 0;
            while ((size = in.read(temp)) != -1) {
                // The whole 1024-byte buffer is XORed even when fewer bytes were read, which does
                // no harm because only the first size bytes are written.
                temp = decryptData(temp);
                //读取的时候去掉前56个字节。
                if (index == 0) {
                    //去掉的头的字节数要和加密时插入的字节数保持一致
                    out.write(temp, 56, size - 56);
                } else {
                    out.write(temp, 0, size);
                }
                index++;
            }
            in.close();
            out.close();
            byte[] bytes = out.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static final int XOR_CONST = 0x99;
    private static final String BYTE_KEY_FIRST = "BYTE_KEY_FIRST_PLACEHOLDER";
    private static final String BYTE_KEY_END = "BYTE_KEY_END_PLACEHOLDER";

    /**
     * Rewrites each img or SVG image element from the manifest; the items argument is the page
     * width and is passed on to modifyImageAttr as its width.
     */
    private static void setImgAttr(Elements ele, String bookUrl, String downloadUrl, JSONObject jsonObj, int items, int windowHeight, boolean exists, int readingMode, boolean isFixedLayout) throws IOException {
        for (Element e : ele) {
            ImageData data;
            String source = e.attr("xlink:href");
            int type = 0;
            // Leaves room for 112 pixels of page chrome and uses 80 percent of the rest, e.g. a
            // 1920-pixel window gives (1920 - 112) * 0.8 = 1446.
            int maxImgHeight = (int) ((windowHeight - 112) * 0.8);
            // An element with no xlink:href is treated as an img even if it is an SVG image, and
            // its src becomes the lookup key.
            if (source.isEmpty()) {
                source = e.attr("src");
                type = 2;
            } else if (isFixedLayout) {
                type = 1;
            } else {
                // In reflowable layout the SVG image is turned into an img carrying the same URL,
                // so the img styling rules apply to it.
                e.tagName("img");
                e.removeAttr("xlink:href");
                e.attr("src", source);
                type = 2;
            }
            try {
                // Decoding turns escapes such as %20 into spaces so the key can match the manifest
                // href.
                source = URLDecoder.decode(source, "utf-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            data = getImgData(jsonObj, source);
            // An image whose manifest width is between 1 and 100 inclusive is left untouched, e.g.
            // width 80 is skipped while 0 or 500 is processed.
            if ((data.mImgWidth <= 0) || (data.mImgWidth > 100)) {
                if (exists) {
                    // When exists is true only restyling happens, and an image without both
                    // manifest dimensions is skipped.
                    if (data.mImgWidth == 0 || data.mImgHeight == 0) {
                        continue;
                    }
                    modifyImageAttr(e, type, data, items, maxImgHeight, readingMode, isFixedLayout);
                } else {
                    if (!data.mImgUrl.isEmpty()) {
                        String imgName = data.mImgUrl.substring(data.mImgUrl.lastIndexOf("/") + 1);
                        String md5 = DigestUtil.md5(imgName);
                        // Builds the path of the local copy from the book folder, "images/" and
                        // the DigestUtil.md5 value of the file name part of deshref.
                        String imgPath = bookUrl.replace("file://", "") + "images/" + md5;
                        File file = new File(imgPath);
                        if (file.exists()) {
                            // The local file is decoded by removeByte and embedded as a base64
                            // data URI in xlink:href for type 1 or src for type 2; a file that
                            // fails to decode makes bitmapToBase64 receive null and yield null.
                            data.mImgUrl = "data:image/jpeg;base64," + bitmapToBase64(removeByte(file));
                            e.attr(type == 1 ? "xlink:href" : "src", data.mImgUrl);
                            modifyImageAttr(e, type, data, items, maxImgHeight, readingMode, isFixedLayout);
                        } else {
                            // With no local copy only the sizing styles are applied, and the
                            // element's own src or xlink:href stays as it was.
                            data.mImgUrl = downloadUrl + data.mImgUrl;
                            modifyImageAttr(e, type, data, items, maxImgHeight, readingMode, isFixedLayout);
                        }
                        // Non-floating reflowable images get centred by appending an auto
                        // horizontal margin to whatever style modifyImageAttr set.
                        if (type == 2 && !isFixedLayout) {
                            if (e.parent().attr("class").contains("float")) {

                            } else {
                                e.attr("style", e.attr("style") + "margin: 0 auto;");
                            }
                        }
                    } else {
                        // Without a deshref the image is only capped at maxImgHeight; type 2
                        // images under a float parent are left alone.
                        if (type == 1) {
                            e.parent().attr("style", "max-width:100%;display:block;max-height:" + maxImgHeight + "px;");
                        } else if (type == 2 && !isFixedLayout) {
                            if (e.parent().attr("class").contains("float")) {
                            } else {
                                e.attr("style", "max-width:100%;display:block;margin: 0 auto;max-height:" + maxImgHeight + "px;");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Splits str around each occurrence of altStr and puts a numbered span with class epubx_search
     * in its place; e.g. "abcab" with "ab" and a counter at 3 yields span find3, "c", span find4,
     * and leaves the counter at 5.
     */
    private static String insertAltString(Document doc, String str, String altStr, RefCount val) {
        if (str.isEmpty()) {
            return "";
        }
        String result = "";
        int begin = str.indexOf(altStr);
        // altStr must be non-empty: indexOf("") keeps returning 0 and str never shrinks, so the
        // loop would not end; preTreatment calls this only for a non-empty keyword.
        while (begin != -1) {
            Element span = doc.createElement("span");
            span.attr("id", "find" + val.mRefCount);
            span.attr("style", "color:black");
            span.text(altStr);
            span.addClass("epubx_search");
            result += str.substring(0, begin) + span.outerHtml();
            val.mRefCount += 1;
            str = str.substring(begin + altStr.length(), str.length());
            begin = str.indexOf(altStr);
        }
        result += str;
        return result;
    }

    /**
     * True only when the first char is an ASCII letter a-z or A-Z; null, empty or any other first
     * char gives false.
     */
    public static boolean check(String fristStr) {
        boolean b = false;
        if (fristStr != null && !fristStr.isEmpty()) {
            char header = fristStr.charAt(0);
            if ((header >= 'a' && header <= 'z')
                    || (header >= 'A' && header <= 'Z')) {
                b = true;
            }
        }
        return b;
    }

    /**
     * Highlights altStr in element content by rewriting the inner HTML of elements that carry
     * their own text or a single text-bearing child; elements with more than one child node and no
     * own text are searched recursively, and the rest are skipped.
     */
    private static void insertChildsNodes(Document doc, Elements elements, RefCount count, String altStr) {
        for (Element e : elements) {
            if (!e.ownText().isEmpty() || (e.childNodeSize() == 1 && e.hasText())) {
                String html = e.html();
                // The scan below runs on StringUtil.htmlReplace's output, and the rebuilt string
                // replaces the element's content at the end.
                String htmlSource = StringUtil.htmlReplace(html);
                int length = htmlSource.length();
                int num = 0;
                int altStart = 0;
                String result = "";
                // num counts consumed characters; text before each '<' is highlighted and the tag
                // up to '>' is copied verbatim, so "a<b>key</b>c" with "key" becomes "a", "<b>", a
                // span, "</b>", "c", and tag markup is never wrapped.
                while (num < length) {
                    altStart = htmlSource.indexOf('<');
                    if (altStart != -1) {
                        if (htmlSource.indexOf('>') != -1) {
                            String preStr = htmlSource.substring(0, altStart);
                            num += preStr.length();
                            result += insertAltString(doc, preStr, altStr, count);
                            htmlSource = htmlSource.substring(altStart);
                            altStart = htmlSource.indexOf('>') + 1;
                            preStr = htmlSource.substring(0, altStart);
                            num += preStr.length();
                            result += preStr;
                            htmlSource = htmlSource.substring(altStart);
                        } else {
                            result += insertAltString(doc, htmlSource, altStr, count);
                            break;
                        }
                    } else {
                        // With no more tags the remaining text is consumed whole, which brings num
                        // up to length and ends the loop.
                        num = num + htmlSource.length();
                        result += insertAltString(doc, htmlSource, altStr, count);
                    }
                }
                // Setting html re-parses the rebuilt string, so the new spans become real child
                // elements.
                e.html(result);
            } else {
                if (e.childNodeSize() > 1) {
                    insertChildsNodes(doc, e.children(), count, altStr);
                }
            }
        }
    }

    /**
     * One counter per document numbers the spans find0, find1 and so on in visiting order; any
     * exception is only logged, and elements already rewritten stay changed.
     */
    private static void insertAltTreatment(Document doc, String altStr) {
        try {
            Element body = doc.body();
            Elements ele = body.children();
            RefCount val = new RefCount(0);
            insertChildsNodes(doc, ele, val, altStr);
        } catch (Exception e) {
            Log.i("insertAltTreatment", e.toString());
        }
    }

    /**
     * 在第一个P标签中插入跳转链接 <pre><a href="#1F">...</a></pre>,并把第三个P标签的id设为1F
     */
    public void insertAltStringTest(Document doc) {
        Elements eles = doc.select("p");
        int num = 0;
        for (Element ele : eles) {
            String str = ele.html();
            if (num == 0) {
                str = "<a href=\"#1F\">" + str + "</a>";
                ele.html(str);
            } else if (num == 2) {
                ele.attr("id", "1F");
            }
            num++;
        }
    }

    /**
     * Prefixes every link href and script src with rootPath even when already absolute; a script
     * without src gets src equal to rootPath because attr returns "" for a missing attribute.
     */
    private static void replaceReasourcePath(Document doc, String rootPath) {
        Elements links = doc.select("link");
        for (Element link : links) {
            link.attr("href", rootPath + link.attr("href"));
        }
        Elements scripts = doc.select("script");
        for (Element script : scripts) {
            script.attr("src", rootPath + script.attr("src"));
        }
    }

    /**
     * Lays the html element out as fixed-width columns with a 40-pixel top padding and the given
     * height, e.g. width 540 and height 960 give column-width:540px and height:960px. The
     * highlight classes, table scaling, word wrapping and three font-face rules are always added.
     */
    private static String getStyle(boolean isFixedLayout, int type, int itemWidth, int windowHeight) {
        int gap = 20;
        // type receives the reading mode, so mode 1 packs columns with no gap while every other
        // mode leaves 20 pixels.
        if (type == 1) {
            gap = 0;
        }
        String style = "html{" + "padding-top:40px;" + "-webkit-column-gap:" + gap + "px;" +
                "-moz-column-gap:" + gap + "px;" + "column-gap:" + gap + "px;" +
                "-webkit-column-width:" + itemWidth + "px;" +
                "-moz-column-width:" + itemWidth + "px;" +
                "column-width:" + itemWidth + "px;" +
                "height:" + windowHeight + "px;" +
                "width:100%;" + "box-sizing:border-box;" + "}\r\t";
        // Fixed-layout pages drop the column rule entirely but keep the shared rules that follow.
        if (isFixedLayout) {
            style = "";
        }
        style += ".epubx_search{background:yellow;}\r\t" +
                ".epubx_search1{background:#FF9933;}\r\t" +
                "table tr{" + "line-height:1rem;" + "font-size:0.4rem;" + "}\r\t" +
                "table{" + "zoom:0.3;" + "}\r\t" +
                ".wf-loading p{visibility:hidden;}\r\t" +
                "a{word-wrap: break-word;word-break: normal;}\r\t" +
                "div{word-wrap: break-word;word-break: normal;}\r\t  @font-face {\n" +
                "      font-family:epubx_simkai;\n" +
                "      src:url('SIMKAI.woff2');\n" +
                "  }  @font-face {\n" +
                "      font-family:epubx_simsun;\n" +
                "      src:url('SSJT.woff2');\n" +
                "  }  @font-face {\n" +
                "      font-family:epubx_simyou;\n" +
                "      src:url('SIMYOU.woff2');\n" +
                "  }";
        return style;
    }

    private static void addPaginationStyle(Document doc, int width, int height, boolean isFixedLayout, int readingMode, boolean isLand) {
        String columnWidth = "";
        int paddingLeftAndRight = 0;

        // In landscape each column gets half the width, e.g. 2400 becomes 1200.
        if (isLand) {
            width /= 2;
        }
        width += paddingLeftAndRight;

        // The 40 pixels removed from the height equal the html padding-top that getStyle sets;
        // both branches below make the same call.
        int hiddenHeight = 40;
        if (readingMode == 1 || readingMode == 3) {
            columnWidth = getStyle(isFixedLayout, readingMode, width, height - hiddenHeight*1);
        } else {
            columnWidth = getStyle(isFixedLayout, readingMode, width, height - hiddenHeight*1);
        }
        Element e = doc.createElement("style");
        e.append(columnWidth);
        // Prepending places this style before the book's own head styles, so a book rule of equal
        // specificity that comes later in the head overrides it.
        doc.head().prepend(e.outerHtml());
    }

    private static void addDefaultViewPort(Document doc) {
        String viewPort = "<meta name=\"viewport\" content=\"width=device-width,height=device-height,user-scalable=no\" />" + "\r\n";
        doc.head().append(viewPort);
    }

    /**
     * Only fixed layout rewrites an existing viewport, locking the scale at 1; in reflowable
     * layout the flag stays false, so a default viewport is appended even when the book already
     * has one.
     */
    private static void replaceViewPort(Document doc, int width, int height, boolean isFixedLayout) {
        Elements ele = doc.select("meta");
        if (ele.size() != 0) {
            boolean exitViewPort = false;
            for (Element e : ele) {
                if (e.attr("name").equals("viewport")) {
                    if (isFixedLayout) {
                        exitViewPort = true;
                        e.attr("content", "width=device-width,height=device-height,initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no");
                    }
                }
            }
            if (!exitViewPort) {
                addDefaultViewPort(doc);
            }
        } else {
            addDefaultViewPort(doc);
        }
    }

    /**
     * img elements are selected before the SVG image pass runs, so images that pass converts to
     * img are not handled a second time.
     */
    private static void replaceImageAttr(Document doc, String bookUrl, String downloadUrl, JSONObject jsonObj, int widthPixels, int heightPixels, boolean exists, int readingMode, boolean isFixedLayout) throws IOException {
        Elements imgele = doc.select("img");
        if (imgele.size() > 0) {
            setImgAttr(imgele, bookUrl, downloadUrl, jsonObj, widthPixels, heightPixels, exists, readingMode, isFixedLayout);
        }
        imgele = doc.select("image");
        if (imgele.size() > 0) {
            setImgAttr(imgele, bookUrl, downloadUrl, jsonObj, widthPixels, heightPixels, exists, readingMode, isFixedLayout);
            // In reflowable layout every svg in the body is hidden after its images have been
            // processed.
            if (!isFixedLayout) {
                Element body = doc.body();
                Elements ele = body.select("svg");
                ele.attr("style", "display:none");
            }
        }
    }

    private static String trimBlank(String text) {
        if (text != null && !text.equals("")) {
            // Strips leading and trailing ASCII and ideographic (U+3000) spaces only, e.g. two
            // ideographic spaces, "text" and a space become "text"; tabs and newlines stay, and
            // null or "" is returned unchanged.
            return text.replaceAll("^[　 ]+|[　 ]+$", "");
        } else {
            return text;
        }
    }

    private static void replacePNode(Document doc) {
        Elements elements = doc.select("p");
        if (elements.size() > 0) {
            for (Element e : elements) {
                // Only leaf paragraphs are rewritten, so replacing their content with trimmed text
                // loses no child elements; their previous style is overwritten.
                if (e.children().size() == 0) {
                    e.text(trimBlank(e.text()));
                    e.attr("style", "text-align:justify;" + "text-indent:2em;");
                }
            }
        }
    }

    /**
     * Every span's style becomes the reader settings followed by its own style minus the five
     * properties parseStyleAttr drops, e.g. "color:red;font-size:12px" with "font-size:18.0px;"
     * gives "font-size:18.0px;color:red;".
     */
    private static void replaceSpanNode(Document doc, String addPixels, String fontFamily) {
        Elements eles = doc.select("span");
        if (eles.size() > 0) {
            String attr;
            for (Element e : eles) {
                attr = addPixels + fontFamily;
                String bodyContentStyle = parseStyleAttr(e.tagName(), e.attr("style"));
                attr += bodyContentStyle;
                e.attr("style", attr);
            }
        }
    }

    /**
     * Every iframe gets the same id, and its parent is pinned absolutely and centred; the other
     * parameters are not read.
     */
    private static void replaceIframeAttr(Document doc, String bookUrl, String downloadUrl, int width, int height, boolean isLand) throws IOException {
        Elements ele = doc.select("iframe");
        for (Element e : ele) {
            e.attr("id", "epubx_iframe");
            e.parent().attr("style", "position:absolute;" +
                    "top:0;" +
                    "left:0;" +
                    "right:0;" +
                    "bottom:0;" +
                    "margin:auto;");
        }
    }

    /**
     * Exact, case-sensitive match against a fixed list; jsoup's HTML parser lowercases tag names,
     * and span, a, li and td are not in the list.
     */
    private static boolean isTextTag(String tag) {
        String[] tags = new String[]{
                "abbr", "address", "strong", "b", "em", "i", "bdi", "bdo", "blockquote", "cite", "code",
                "del", "ins", "s", "dfn", "kbd", "mark", "small", "meter", "pre", "progress", "q", "time",
                "var", "p", "div", "h1", "h2", "h3", "h4", "h5", "h6"
        };
        boolean isTextTag = false;
        for (String t : tags) {
            if (tag.equals(t)) {
                isTextTag = true;
                break;
            }
        }
        return isTextTag;
    }

    /**
     * Splits on ';' and drops any declaration containing text-indent, font-size, margin-bottom,
     * line-height or font-family, so the reader's values win; e.g. "color:red;
     * font-size:12px;text-indent:2em" gives "color:red;". The tagName argument is not used.
     */
    private static String parseStyleAttr(String tagName, String style) {
        String addAttr = "";
        if (style == null || style.isEmpty()) {
            return addAttr;
        }
        String[] attr = style.split(";");
        int attrLength = attr.length;
        for (int a = 0; a < attrLength; a++) {
            String aAttr = attr[a];
            if (aAttr.contains("text-indent:")
                    || aAttr.contains("font-size:")
                    || aAttr.contains("margin-bottom:")
                    || aAttr.contains("line-height:")
                    || aAttr.contains("font-family:")) {
                continue;
            }
            addAttr += aAttr;
            addAttr += ";";
        }
        return addAttr;
    }

    /**
     * Writes the reader's spacing and font into inline styles down the element tree: leaf text
     * tags and those with several children get addPixels, headings with a single child get the
     * heading values addPixels1, and tables get only the font family.
     */
    private static void addInitStyle(Elements ele, String addPixels, String addPixels1, String fontFamily) {
        for (Element e : ele) {
            String classType = e.attr("class");
            // jsoup's attr returns "" for a missing class, and the continue also skips the
            // subtree, so nothing below a noModify element is restyled.
            if (classType != null && classType.contains("noModify")) {
                continue;
            }
            // An element with exactly one child node is styled but not descended into, so the p in
            // <div><p>x</p></div> is not restyled here.
            if (e.childNodeSize() == 1) {
                String tag = e.tagName();
                if (isTextTag(tag)) {
                    String attr = addPixels;
                    if (tag.equals("p")) {
                        String bodyContentStyle;
                        if ((classType == null) ||
                                (classType.contains("copyright")) ||
                                (!classType.contains("right") &&
                                !classType.contains("left") &&
                                !classType.contains("float") &&
                                !classType.contains("bodycontent-text1"))) {

                            bodyContentStyle = parseStyleAttr(tag, e.attr("style"));
                            attr = addPixels + fontFamily + "text-align:justify;";
                        } else {
                            bodyContentStyle = parseStyleAttr(tag, e.attr("style"));
                            attr = addPixels + fontFamily;
                        }
                        attr += bodyContentStyle;
                    } else if (tag.equals("h1") || tag.equals("h2") || tag.equals("h3") || tag.equals("h4") || tag.equals("h5") || tag.equals("h6")) {
                        String bodyContentStyle = parseStyleAttr(tag, e.attr("style"));
                        attr = addPixels1;
                        attr += fontFamily;
                        attr += bodyContentStyle;
                    } else {
                        String bodyContentStyle = parseStyleAttr(tag, e.attr("style"));
                        attr += fontFamily;
                        attr += bodyContentStyle;
                    }
                    e.attr("style", attr);
                } else {
                    if (tag.equals("table")) {
                        String bodyContentStyle = parseStyleAttr(tag, e.attr("style"));
                        String attr = "";
                        attr += fontFamily;
                        attr += bodyContentStyle;
                        e.attr("style", attr);
                    }
                }
            } else {
                // With several children, p and heading tags get the same body spacing as other
                // text tags, and the recursion below then styles each child.
                if (e.childNodeSize() > 1) {
                    String tag = e.tagName();
                    if (isTextTag(tag)) {
                        String attr = addPixels;
                        if (tag.equals("p")) {
                            String bodyContentStyle = parseStyleAttr(tag, e.attr("style"));
                            attr = addPixels;
                            attr += fontFamily;
                            attr += bodyContentStyle;
                        } else {
                            String bodyContentStyle = parseStyleAttr(tag, e.attr("style"));
                            attr = addPixels;
                            attr += fontFamily;
                            attr += bodyContentStyle;
                        }
                        e.attr("style", attr);
                    } else {
                        if (tag.equals("table")) {
                            String bodyContentStyle = parseStyleAttr(tag, e.attr("style"));
                            String attr = "";
                            attr += fontFamily;
                            attr += bodyContentStyle;
                            e.attr("style", attr);
                        }
                    }
                    addInitStyle(e.children(), addPixels, addPixels1, fontFamily);
                } else {
                    String tag = e.tagName();
                    if (isTextTag(tag)) {
                        String attr = addPixels;
                        String bodyContentStyle = parseStyleAttr(tag, e.attr("style"));
                        attr += fontFamily;
                        attr += bodyContentStyle;
                        e.attr("style", attr);
                    }
                }
            }
        }
    }

    /**
     * Builds the reader style strings, applies them, then moves all body children into one
     * epubx_content div with mode- and device-specific padding and returns the whole document's
     * HTML; the width and height arguments are not read.
     */
    private static String replaceBodyContent(Document doc, int readingMode, int width, int height, boolean isFixedLayout, EPubXPageParams params, boolean exists, boolean isLand) {
        String preloadImg = "";
        String addPixels = "";
        String addPixels1 = "";
        String fontFamily = "";
        Element body = doc.body();
        Elements ele = body.children();
        if (!isFixedLayout) {
            float fontSize = params.getFontSize();
            addPixels += "font-size:" + fontSize + "px;";
            float fontParaSpace = params.getFontParaSpace();
            // Zero or negative spacing adds no declaration, so font size 18, paragraph space 10
            // and line space 0 give "font-size:18.0px;margin-bottom:10.0px;" (float concatenation
            // prints the .0).
            if (fontParaSpace > 0.0f) {
                addPixels += "margin-bottom:" + fontParaSpace + "px;";
            }
            float fontLineSpace = params.getFontLineSpace();
            if (fontLineSpace > 0.0f) {
                addPixels += "line-height:" + fontLineSpace + "px;";
            }
            fontSize = params.getHxFontSize();
            addPixels1 += "font-size:" + fontSize + "px;";
            fontParaSpace = params.getHxFontParaSpace();
            if (fontParaSpace > 0.0f) {
                addPixels1 += "margin-bottom:" + fontParaSpace + "px;";
            }
            fontLineSpace = params.getHxFontLineSpace();
            if (fontLineSpace > 0.0f) {
                addPixels1 += "line-height:" + fontLineSpace + "px;";
            }
            String fontAttr = "";
            fontAttr = params.getFontFamily();
            String fontFamilyName = "";
            // Only these case-specific substrings pick a bundled face; any other family leaves
            // fontFamily empty and the book's fonts untouched.
            if (fontAttr.contains("simkai") || fontAttr.contains("SIMKAI")) {
                fontFamilyName = "epubx_simkai";
            } else if (fontAttr.contains("ssjt") || fontAttr.contains("SSJT")) {
                fontFamilyName = "epubx_simsun";
            } else if (fontAttr.contains("simyou") || fontAttr.contains("SIMYOU")) {
                fontFamilyName = "epubx_simyou";
            }
            if (!fontFamilyName.isEmpty()) {
                fontFamily = "font-family:" + fontFamilyName + ";";
            }
            addInitStyle(ele, addPixels, addPixels1, fontFamily);
            replaceSpanNode(doc, addPixels, fontFamily);
            // The attribute survives the body.empty() below because empty removes children, not
            // attributes.
            if (!exists) {
                body.attr("epubx_notes", params.getCurPageNotes());
            }
        }

        Element eleField = doc.createElement("div");
        eleField.attr("id", "epubx_content");
        // The children's markup is copied into the wrapper before the body is emptied, so after
        // the later append the body holds only this div.
        eleField.append(ele.outerHtml());

        if (!isFixedLayout) {
            if (readingMode != 1 && readingMode != 3) {
                if (DimensionTool.isPad()) {
                    eleField.attr("style", "padding:32px;" +
                            "box-sizing:border-box;" +
                            "border:0px solid red;");
                } else {
                    eleField.attr("style", "padding-top:22px;padding-right:14px;padding-bottom:22px;padding-left:14px;" +
                            "box-sizing:border-box;" +
                            "border:0px solid red;" +
                            "height:auto;");
                }
            } else {
                if (DimensionTool.isPad()) {
                    eleField.attr("style", "padding:32px;" +
                            "box-sizing:border-box;" +
                            "border:0px solid red;");
                } else {
                    eleField.attr("style", "padding-top:32px;padding-right:12px;padding-bottom:32px;padding-left:12px;" +
                            "box-sizing:border-box;" +
                            "border:0px solid red;");
                }
            }
        }

        body.empty();
        String bodyStyle = body.attr("style");
        // Background sizing is added only when the book's body style already sets a background.
        if (bodyStyle.contains("background")) {
            if (isLand) {
                bodyStyle += "background-repeat:no-repeat;" + "background-position:center;" + "background-size: 100% 80%;";
            } else {
                bodyStyle += "background-repeat:no-repeat;" + "background-position:center;" + "background-size: 90% 80%;";
            }
        }
        bodyStyle += preloadImg;
        bodyStyle += "text-align:justify;" + "touch-action:pan-x;" + "width:auto;" + "height:auto;";
        // The colour is added last and without a trailing semicolon, so any declaration appended
        // after it would merge into its value.
        if (params.getDayMode()) {
            bodyStyle += "color:#666666";
        }
        body.attr("style", bodyStyle);

        body.append(eleField.outerHtml());
        return doc.outerHtml();
    }

    /**
     * Runs the rewrite steps in a fixed order and returns the final HTML, or "" if any step
     * throws; exists controls whether the head is cached, images are only restyled and the notes
     * attribute is set.
     */
    public static String preTreatment(
            int _index,
            String bookUrl,
            String downloadUrl,
            String html,
            JSONObject jsonObj,
            boolean isLand,
            int width,
            int height,
            int readingMode,
            boolean isFixedLayout,
            boolean exists,
            String searchKeyword,
            EPubXPageParams params) {
        String result = "";
        try {
            Document doc = Jsoup.parse(html);
            if (!searchKeyword.isEmpty()) {
                //插入需要高亮的关键字
                insertAltTreatment(doc, searchKeyword);
            }

            // The head is captured before scripts and styles are added, so the cache holds only
            // the book's own head.
            Element head = doc.head();
            String htmlHeadText = head.outerHtml();
            if (!exists) {
                putHtmlHead(_index, htmlHeadText);
            }
            head.append(mEpubJsPath);

            //添加分页样式
            addPaginationStyle(doc, width, height, isFixedLayout, readingMode, isLand);
            //替换<meta>中的viewport属性
            replaceViewPort(doc, width, height, isFixedLayout);
            //设置iframe属性
            replaceIframeAttr(doc, bookUrl, downloadUrl, width, height, isLand);
            //图片缩放属性
            replaceImageAttr(doc, bookUrl, downloadUrl, jsonObj, width, height, exists, readingMode, isFixedLayout);
            //设置body内容
            result = replaceBodyContent(doc, readingMode, width, height, isFixedLayout, params, exists, isLand);
        } catch (Exception e) {
            Log.i("preTreatment", e.toString());
        }
        return result;
    }

    /**
     * Adds a script that, a second after it runs, sets each div to 0.6rem. Input is read as UTF-8,
     * and getBytes uses the platform default charset, which is UTF-8 on Android; a failure yields
     * an empty array.
     */
    public static byte[] preTreatment(byte[] srcData) {
        String str = "";
        try {
            str = new String(srcData, "UTF-8");
            Document doc = Jsoup.parse(str);
            String js = " <script>function changeFont() {\n" +
                    "        var arr=document.getElementsByTagName(\"div\");        for(var i=0;i<arr.length;i++){\n" +
                    "           var fSize = arr[i].style.fontSize;             if (fSize != undefined || fSize !='' || fSize !=null) {" +
                    "                arr[i].style.fontSize=\"0.6rem\";             }         }\n" +
                    "\t}window.onload = setTimeout('changeFont()',1000);</script>";
            doc.head().append(js);
            str = doc.outerHtml();
        } catch (Exception e) {
            Log.i("preTreatment", e.toString());
            str = "";
        }
        return str.getBytes();
    }

    public static void findString(String content) {
        Pattern pattern = Pattern.compile("@[\\u4e00-\\u9fa5\\w….-]+");
        Matcher matcher = pattern.matcher(content);
        SpannableString spannableString = new SpannableString(content);
        while (matcher.find()) {
            String str = matcher.group();
            spannableString.setSpan(new ForegroundColorSpan(Color.GREEN),
                    matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Mutable counter object, so the looping and recursive helpers can share one running match
     * number that survives across calls.
     */
    private static class RefCount {
        private int mRefCount;

        private RefCount(int mRefCount) {
            this.mRefCount = mRefCount;
        }
    }

    /**
     * Recursively replaces each occurrence of searchText in plain text with a span id find<n> and
     * records a context snippet "...#find<n>" per match; e.g. text "KEYabc" with "KEY" records
     * "KEYabc#find0".
     */
    private static String replaceString(ArrayList<String> record, Document doc, String text, String searchText, RefCount refCount, String html) {
        int begin = text.indexOf(searchText);
        if (begin != -1) {
            if (begin > 0 && begin < text.length()) {
                int beginValue = begin - 10;
                if (beginValue <= 0) {
                    beginValue = 0;
                }
                int endValue = begin + searchText.length() + 10;
                if (endValue >= text.length()) {
                    endValue = text.length();
                }
                record.add(text.substring(beginValue, begin - 1) + searchText + text.substring(begin + searchText.length(), endValue) + "#" + "find" + refCount.mRefCount);
            } else if (begin == 0) {
                String str = searchText;
                int endValue = str.length() + 20;
                if (endValue >= text.length()) {
                    endValue = text.length();
                }
                record.add(str + text.substring(str.length(), endValue) + "#" + "find" + refCount.mRefCount);
            } else if (begin == text.length()) {
                int beginValue = begin - 20;
                if (beginValue <= 0) {
                    beginValue = 0;
                }
                int endValue = begin - 1;
                if (endValue <= 0) {
                    endValue = 0;
                }
                record.add(text.substring(beginValue, endValue) + searchText + "#" + "find" + refCount.mRefCount);
            }
            // Each recursion works on the text after the match, so begin is relative to the
            // remaining text, not to the element.
            String nextText = text.substring(begin + searchText.length(), text.length());
            Element span = doc.createElement("span");
            span.attr("id", "find" + refCount.mRefCount);
            span.text(searchText);
            html += text.substring(0, begin) + span.outerHtml();
            refCount.mRefCount += 1;
            return replaceString(record, doc, nextText, searchText, refCount, html);
        } else {
            // Reached when begin is -1, so begin + 1 is 0 and the whole remaining text is appended
            // after the last span.
            if (begin < text.length()) {
                html += text.substring(begin + 1, text.length());
            }
            return html;
        }
    }

    /**
     * Only top-level body children are scanned, using their plain text, so inner markup of a
     * matched element is replaced by text and spans; the rewritten document is not returned, only
     * record is filled.
     */
    public static void searchTreatment(ArrayList<String> record, String html, String searchText) {
        try {
            Document doc = Jsoup.parse(html);
            Element body = doc.body();
            Elements ele = body.children();
            RefCount refCount = new RefCount(0);
            for (Element e : ele) {
                String text = e.text();
                int sPosition = text.indexOf(searchText);
                if (sPosition != -1) {
                    e.html(replaceString(record, doc, text, searchText, refCount, ""));
                }
            }
        } catch (Exception e) {
            Log.i("searchTreatment", e.toString());
        }
    }

    /**
     * The keyword is compiled as a case-insensitive regex, so its special characters take effect;
     * returns null when nothing matches.
     */
    public static SpannableStringBuilder highLightText1(String keyword, String text) {
        Matcher matcher = Pattern.compile(keyword, Pattern.CASE_INSENSITIVE).matcher(text);
        SpannableStringBuilder style = null;
        if (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // Keeps up to 13 characters before the match and 28 after, e.g. a match at 50..53 in a
            // 200-char text keeps 37..81 and the keyword then starts at 13.
            int startIndex = start - 4 * 3 - 1;
            int endIndex = end + 4 * 7;

            int length = text.length();
            startIndex = startIndex < 0 ? 0 : startIndex;
            endIndex = endIndex > length ? length : endIndex;
            if (startIndex < endIndex) {
                text = text.substring(startIndex, endIndex);
            }
            int keywordStart = start - startIndex;
            int keywordLength = keyword.length();
            // Searches again inside the cut text starting at the old offset; the span covers
            // keyword.length() characters from the new match start.
            matcher = Pattern.compile(keyword, Pattern.CASE_INSENSITIVE).matcher(text).region(keywordStart, text.length());
            style = new SpannableStringBuilder(text);
            if (matcher.find()) {
                keywordStart = matcher.start();
                keywordLength += keywordStart;
                style.setSpan(new ForegroundColorSpan(Color.rgb(80, 160, 255)),
                        keywordStart,
                        keywordLength,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return style;
    }

    /**
     * Colours the first literal, case-sensitive occurrence; if keyword is absent, indexOf gives -1
     * and setSpan throws, so callers must pass text that contains it.
     */
    public static CustomSpannableStringBuilder highLightText(String keyword, String text) {
        int keywordStart = text.indexOf(keyword);
        CustomSpannableStringBuilder style = new CustomSpannableStringBuilder(text);
        style.setSpan(new ForegroundColorSpan(Color.rgb(80, 160, 255)),
                keywordStart,
                keywordStart + keyword.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;

    }

    /**
     * 1 adds a leading ellipsis, 2 a trailing one, 3 both; any other type returns the text
     * unchanged.
     */
    private static String adjustRemarkText(int type, String text) {
        if (type == 1) {
            text = "..." + text;
        } else if (type == 2) {
            text = text + "...";
        } else if (type == 3) {
            text = "..." + text + "...";
        }
        return text;
    }

    /**
     * Adds one SearchEPubXListItem per occurrence with a snippet of roughly 35 characters, the
     * highlighted term and a "#find<n>" anchor; searchText must be non-empty or the loop would not
     * end, which the caller guarantees.
     */
    private static void replaceString(ArrayList<SearchEPubXListItem> array, int index, String chapterName, String text, String searchText, RefCount count) {
        if (!text.isEmpty()) {
            int begin = text.indexOf(searchText);
            while (begin != -1) {
                String remarkText = "";
                CustomSpannableStringBuilder style = null;
                String remarkPositonInfo = "";
                if (begin > 0 && begin < text.length()) {
                    // Splits the budget around the match, e.g. a 5-char term gives sum 15, so 8
                    // chars before and an end 22 chars past the match start; at begin 40 in 100
                    // chars that is 32..62, cut on both sides, so ellipses go on both ends.
                    int sum = 35 - searchText.length();
                    sum /= 2;
                    int beginValue = begin - (sum - 7);
                    if (beginValue <= 0) {
                        beginValue = 0;
                    }
                    int endValue = begin + sum + 7;
                    if (endValue >= text.length()) {
                        endValue = text.length();
                    }
                    remarkText = text.substring(beginValue, begin) + searchText + text.substring(searchText.length() + begin, endValue);

                    if (beginValue > 0 && endValue == text.length()) {
                        remarkText = adjustRemarkText(1, remarkText);
                    } else if (beginValue == 0 && endValue < text.length()) {
                        remarkText = adjustRemarkText(2, remarkText);
                    } else if (beginValue > 0 && endValue < text.length()) {
                        remarkText = adjustRemarkText(3, remarkText);
                    }
                    style = highLightText(searchText, remarkText);
                    remarkPositonInfo += "#" + "find" + count.mRefCount;
                    array.add(new SearchEPubXListItem(index, chapterName, remarkPositonInfo, style));
                } else if (begin == 0) {
                    int searchTextLength = searchText.length();
                    int sum = 35 - searchTextLength;
                    int endValue = searchTextLength + sum;
                    if (endValue >= text.length()) {
                        endValue = text.length();
                    }
                    remarkText = searchText + text.substring(searchTextLength, endValue);

                    if (endValue < text.length()) {
                        remarkText = adjustRemarkText(2, remarkText);
                    }
                    style = highLightText(searchText, remarkText);
                    remarkPositonInfo += "#" + "find" + count.mRefCount;
                    array.add(new SearchEPubXListItem(index, chapterName, remarkPositonInfo, style));
                } else if (begin == text.length()) {
                    int sum = 35 - searchText.length();
                    int beginValue = begin - sum;
                    if (beginValue <= 0) {
                        beginValue = 0;
                    }
                    int endValue = begin - 1;
                    if (endValue <= 0) {
                        endValue = 0;
                    }
                    remarkText = text.substring(beginValue, endValue) + searchText;
                    if (beginValue > 0) {
                        remarkText = adjustRemarkText(1, remarkText);
                    }
                    style = highLightText(searchText, remarkText);
                    remarkPositonInfo += "#" + "find" + count.mRefCount;
                    array.add(new SearchEPubXListItem(index, chapterName, remarkPositonInfo, style));
                }
                // The counter advances once per occurrence, so anchors stay in step with the order
                // of matches across all elements of the chapter.
                count.mRefCount += 1;
                // The text is cut after each match, so a second hit right after the first has
                // begin 0 and its leading context can't include the first hit.
                text = text.substring(begin + searchText.length(), text.length());
                begin = text.indexOf(searchText);
            }
        }
    }

    public static void searchTreatment(ArrayList<SearchEPubXListItem> array, int index, String chapterName, String html, String searchText) {
        if (searchText.isEmpty()) {
            return;
        }
        try {
            Document doc = Jsoup.parse(html);
            Element body = doc.body();
            Elements ele = body.children();
            RefCount refCount = new RefCount(0);
            for (Element e : ele) {
                // title, meta and link elements can end up among the body children when parsing,
                // and their text is not searched.
                if(e.tagName().equals("title")||e.tagName().equals("meta")||e.tagName().equals("link")){
                    continue;
                }
                String text = e.text();
                replaceString(array, index, chapterName, text, searchText, refCount);
            }
        } catch (Exception e) {
            // Exceptions are only logged, and items added before the failure remain in the array.
            Log.i("mytag1", e.toString());
        }
    }
}
