/*
 * Turns a page's PDF text-analysis JSON into two stored forms, then uses them for search and
 * highlighting. parsePDFAnalysisJson writes a compact JSON file with the media box and a
 * character-id-to-rectangle map, plus a database row holding the page's concatenated text and each
 * line's offset and length. getSearchResultList runs the keyword as a case-insensitive regex over
 * each page's text and turns each hit into a list item covering the whole line or lines it falls
 * in. showHighlightImageView maps those items' character positions back to rectangles and draws
 * them on a background thread, caching the rectangles in the fragment. prepareSearchFile
 * regenerates the per-page files through PdfParser when a page's JSON file is missing.
 */
package com.bravano.vvportal.search;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;
import android.util.Pair;
import android.widget.ImageView;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.search.database.PDFSearchDBM;
import com.bravano.vvportal.search.database.PDFSearchDBMP;
import com.bravano.vvportal.search.model.SearchResultItem;
import com.bravano.vvportal.util.CloseUtil;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.util.NumberValidationUtil;
import com.bravano.vvportal.util.StringUtil;
import com.bravano.vvportal.viewer.fragment.ViewerDataFragment;
import com.bravano.vvportal.viewer.pdf.PdfParser;
import com.bravano.vvportal.viewer.pdf.entity.download.BookInfo;
import com.bravano.vvportal.viewer.pdf.variables.ViewerBookState;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFSearchHelper {

    /**
     * The JSON file is deleted at once, while the database file is only marked by
     * File.deleteOnExit for removal when the VM exits.
     */
    public static void deleteSearchFile(File jsonFile, File dbFile) {
        jsonFile.delete();
        dbFile.deleteOnExit();
    }

    // 解析JSON并写入搜索文件和数据库
    public static int parsePDFAnalysisJson(String json, File jsonFile, File dbFile, int pageNo, int bookId, String bookFontPath) {
        // Returns -1 if the parsed page fails isValid or any step throws, and 0 otherwise.
        // writeSearchDB catches and logs its own exceptions, so a database failure still returns
        // 0. The JSON file is written before the database row, so it can exist without a matching
        // row.
        JsonReader in = null;
        JsonWriter out = null;
        int result = -1;
        try {
            in = new JsonReader(new BufferedReader(new StringReader(json)));

            PDFSearchBeanJSON beanJSON = readSearchJSON(in, pageNo);
            if (!beanJSON.isValid()) {
                return result;
            }


            out = new JsonWriter(new BufferedWriter(new FileWriter(jsonFile)));

            writeSearchJSON(out, beanJSON);

            writeSearchDB(dbFile, beanJSON, bookId, bookFontPath);

            result = 0;
        } catch (Exception e) {
            LogTool.error(e);
        } finally {
            CloseUtil.closeQuietly(in);
            CloseUtil.closeQuietly(out);
        }
        return result;
    }

    /**
     * Stores one row in t_content: pageno, content (all line texts joined with no separator) and
     * rowRange, a JSON array giving each line's start offset "p" in content and its length "l".
     * For example, lines "ab" and "cde" give content "abcde" and rowRange
     * [{"p":0,"l":"2"},{"p":2,"l":"3"}]. parseRowRangeList reads this back. The database is always
     * closed in finally, even when the insert fails.
     */
    private static void writeSearchDB(File dbFile, PDFSearchBeanJSON beanJSON, int bookId, String bookFontPath) {
        JsonWriter rowWriter = null;
        PDFSearchDBM dbm = new PDFSearchDBM(dbFile.getAbsolutePath());
        PDFSearchDBMP dbmp = dbm.openDatabase(DemoTool.getSearchData(bookId, bookFontPath));
        try {
            ContentValues values = new ContentValues();

            StringBuilder allContent = new StringBuilder();
            StringWriter strWriter = new StringWriter();
            rowWriter = new JsonWriter(new BufferedWriter(strWriter));

            rowWriter.beginArray();
            // Running offset into content. It advances by each line's length, so every "p" is the
            // sum of the lengths of the lines before it.
            int index = 0;
            for (String str : beanJSON.lineText) {
                int len = str.length();
                allContent.append(str);

                rowWriter.beginObject();
                rowWriter.name("p").value(index);
                // The length is written as a string while "p" is a number. parseRowRangeList reads
                // both with nextString, which accepts either token.
                rowWriter.name("l").value(String.valueOf(len));
                rowWriter.endObject();

                index += len;
            }
            rowWriter.endArray();
            rowWriter.flush();
            rowWriter.close();

            String content = allContent.toString();
            String rowData = strWriter.toString();

            values.put("pageno", beanJSON.num);
            values.put("content", content);
            values.put("rowRange", rowData);

            dbmp.insert("t_content", null, values);
        } catch (Exception e) {
            LogTool.error(e);
        } finally {
            dbm.closeDatabase();
            CloseUtil.closeQuietly(rowWriter);
        }
    }

    /**
     * Output shape: {"m": media box, "n": page number, "r": {characterId: rectangle, ...}}.
     * parseSearchJSONFile reads "m" and "r" back and skips "n". If two entries share an id, both
     * names are written, and on reading the later one replaces the earlier in the HashMap.
     */
    private static void writeSearchJSON(JsonWriter out, PDFSearchBeanJSON beanJSON) throws IOException {
        out.beginObject();
        out.name("m").value(beanJSON.mediaBox);
        out.name("n").value(beanJSON.num);

        out.name("r");
        out.beginObject();
        // contentDataList is only set when the source had a non-null "Content" array.
        for (PDFSearchBeanJSON.ContentData data : beanJSON.contentDataList) {
            out.name(data.index).value(data.textRect);
        }
        out.endObject();

        out.endObject();
        out.flush();
    }

    /**
     * Only "MediaBox" and a non-null "Content" are read from the analysis JSON; every other key is
     * skipped. The page number comes from the caller, not from the JSON. If Content is missing or
     * null, lineText and contentDataList stay unset.
     */
    private static PDFSearchBeanJSON readSearchJSON(JsonReader in, int pageNo) throws IOException {
        in.beginObject();
        PDFSearchBeanJSON beanJSON = new PDFSearchBeanJSON();
        beanJSON.num = String.valueOf(pageNo);
        while (in.hasNext()) {
            String name = in.nextName();
            if (name.equals("MediaBox")) {
                beanJSON.mediaBox = in.nextString();
            } else if (name.equals("Content") && in.peek() != JsonToken.NULL) {
                readContentArray(in, beanJSON);
            } else {
                in.skipValue();
            }
        }
        in.endObject();
        return beanJSON;
    }

    /**
     * Each Content entry is one text line. Its "t" string, after StringUtil.htmlReplace, is added
     * to lineText in order, so the line offsets computed in writeSearchDB follow the source order.
     * Its "c" array adds character rectangles.
     */
    private static void readContentArray(JsonReader in, PDFSearchBeanJSON beanJSON) throws IOException {
        in.beginArray();
        beanJSON.lineText = new LinkedList<>();
        beanJSON.contentDataList = new LinkedList<>();
        while (in.hasNext()) {
            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                if (name.equals("t")) {
                    String text = in.nextString();
                    text = StringUtil.htmlReplace(text);
                    beanJSON.lineText.add(text);
                } else if (name.equals("c") && in.peek() != JsonToken.NULL) {
                    readCharacterArray(in, beanJSON);
                } else {
                    in.skipValue();
                }
            }
            in.endObject();
        }
        in.endArray();
    }

    /**
     * Each character entry gives its id in "r" and its rectangle string in "s". An entry missing
     * either, or with either empty, is dropped, so not every character has to appear in the id
     * map.
     */
    private static void readCharacterArray(JsonReader in, PDFSearchBeanJSON beanJSON) throws IOException {
        in.beginArray();
        while (in.hasNext()) {
            in.beginObject();
            String index = "";
            String textRect = "";
            while (in.hasNext()) {
                String name = in.nextName();
                switch (name) {
                    case "r":
                        index = in.nextString();
                        break;

                    case "s":
                        textRect = in.nextString();
                        break;

                    default:
                        in.skipValue();
                        break;
                }
            }
            in.endObject();
            if (!TextUtils.isEmpty(index) && !TextUtils.isEmpty(textRect)) {
                beanJSON.contentDataList.add(new PDFSearchBeanJSON.ContentData(textRect, index));
            }
        }
        in.endArray();
    }

    /**
     * Fills the highlight fields of a page bean from the file written by writeSearchJSON. The id
     * map is created only when an "r" object is present, so a file without "r" leaves
     * characterDataMap null. Errors are logged, and the bean keeps whatever was read before the
     * failure.
     */
    private static void parseSearchJSONFile(File jsonFile, PDFSearchBeanData beanData) {
        JsonReader in = null;
        try {

            in = new JsonReader(new BufferedReader(new FileReader(jsonFile)));

            in.beginObject();
            while (in.hasNext()) {
                String name = in.nextName();
                switch (name) {
                    case "r":
                        in.beginObject();
                        while (in.hasNext()) {
                            String id = in.nextName();
                            String text = in.nextString();

                            if (beanData.characterDataMap == null) {
                                beanData.characterDataMap = new HashMap<>();
                            }
                            beanData.characterDataMap.put(id, text);
                        }
                        in.endObject();
                        break;

                    case "m":
                        beanData.mediaBox = in.nextString();
                        break;

                    default:
                        in.skipValue();
                }
            }
            in.endObject();
        } catch (Exception e) {
            LogTool.error(e);
        } finally {
            CloseUtil.closeQuietly(in);
        }
    }

    /**
     * Decodes the rowRange column written by writeSearchDB. An object missing "p" or "l" is
     * skipped. An IOException is logged and ends parsing, returning the ranges collected so far. A
     * non-numeric value throws NumberFormatException, which is not caught here.
     */
    public static List<PDFSearchBeanData.RowRange> parseRowRangeList(String str) {
        List<PDFSearchBeanData.RowRange> rowRangeList = new ArrayList<>();
        JsonReader in = null;
        try {
            in = new JsonReader(new BufferedReader(new StringReader(str)));

            in.beginArray();
            while (in.hasNext()) {
                in.beginObject();
                int from = -1;
                int len = -1;
                while (in.hasNext()) {
                    String elem = in.nextName();
                    switch (elem) {

                        case "p":
                            from = Integer.parseInt(in.nextString());
                            break;

                        case "l":
                            len = Integer.parseInt(in.nextString());
                            break;

                        default:
                            in.skipValue();
                            break;
                    }
                }
                if (from != -1 && len != -1) {
                    rowRangeList.add(new PDFSearchBeanData.RowRange(from, len));
                }
                in.endObject();
            }
            in.endArray();
        } catch (IOException e) {
            LogTool.error(e);
        } finally {
            CloseUtil.closeQuietly(in);
        }

        return rowRangeList;
    }

    /**
     * Expands a hit at [from, to) in the page text to whole lines. It finds the first row whose
     * range holds from and ends at that row's end, or at the end of the later row that holds the
     * hit's end when the hit crosses a line break. It returns the text plus the inclusive bounds,
     * or null if no row holds from. Example: rows 0..1 and 2..4, hit from 1 to 3; to 3 exceeds
     * 1+1, so the end becomes row 2..4, giving substring(0,5) and bounds {0,4}.
     */
    private static Pair<String, int[]> getResultString(int from, int to, PDFSearchBeanData data) {
        int size = data.rowRangeList.size();
        for (int i = 0; i < size; i++) {
            PDFSearchBeanData.RowRange range = data.rowRangeList.get(i);
            if (from >= range.startIdx && from <= range.endIdx) {
                int fromIndex = range.startIdx;
                int toIndex;
                if (to > range.endIdx + 1) {
                    toIndex = findTextEndPosition(i + 1, size, data.rowRangeList, to);
                } else {
                    toIndex = range.endIdx;
                }
                String result = data.pageContent.substring(fromIndex, toIndex + 1);
                return new Pair<>(result, new int[]{fromIndex, toIndex});
            }
        }
        return null;
    }

    /**
     * Returns the end of the first row from startIndex onward whose end+1 reaches to. It returns 0
     * when no row does, which makes the caller's substring end at index 1.
     */
    private static int findTextEndPosition(int startIndex, int size, List<PDFSearchBeanData.RowRange> rowRangeList, int to) {
        for (int i = startIndex; i < size; i++) {
            PDFSearchBeanData.RowRange range = rowRangeList.get(i);
            if (to <= range.endIdx + 1) {
                return range.endIdx;
            }
        }
        return 0;
    }

    /**
     * Parses "left,top,right,bottom". A part that NumberValidationUtil.isNatureNumber rejects
     * becomes 0, and a string with fewer than four comma-separated parts throws
     * ArrayIndexOutOfBoundsException.
     */
    private static RectF getRectF(String s) {
        RectF f = new RectF();
        String[] array = s.split(",");
        f.left = NumberValidationUtil.isNatureNumber(array[0]) ? Integer.parseInt(array[0]) : 0;
        f.top = NumberValidationUtil.isNatureNumber(array[1]) ? Integer.parseInt(array[1]) : 0;
        f.right = NumberValidationUtil.isNatureNumber(array[2]) ? Integer.parseInt(array[2]) : 0;
        f.bottom = NumberValidationUtil.isNatureNumber(array[3]) ? Integer.parseInt(array[3]) : 0;
        return f;
    }

    /**
     * Sorts pages at or after currentPage first and then the earlier pages, each group in
     * ascending order. Example: currentPage 5 and pages [2,7,5,3] give [5,7,2,3].
     */
    public static void rearrange(List<PDFSearchBeanData> dataList, int currentPage) {
        Collections.sort(dataList, (o1, o2) -> {
            if (o1.pageNum >= currentPage) {
                if (o2.pageNum < currentPage) {
                    return -1;
                } else {
                    return o1.pageNum - o2.pageNum;
                }
            } else {
                if (o2.pageNum >= currentPage) {
                    return 1;
                } else {
                    return o1.pageNum - o2.pageNum;
                }
            }
        });
    }

    /**
     * The keyword is compiled as a regex, so metacharacters keep their regex meaning and an
     * invalid pattern throws PatternSyntaxException. For each page, previousStartPosition and
     * previousEndPosition hold the inclusive line bounds of the last item added, so several hits
     * on the same lines produce a single item. Pages with empty text produce no items.
     */
    public static List<SearchResultItem> getSearchResultList(List<PDFSearchBeanData> dataList, String s, int searchResultColor) {
        List<SearchResultItem> searchResultItemList = new ArrayList<>();
        for (PDFSearchBeanData beanData : dataList) {
            if (TextUtils.isEmpty(beanData.pageContent)) {
                continue;
            }

            Matcher matcher = Pattern.compile(s, Pattern.CASE_INSENSITIVE).matcher(beanData.pageContent);

            int previousStartPosition = 0;
            int previousEndPosition = 0;

            while (matcher.find()) {
                int startIndex = matcher.start();
                int endIndex = matcher.end();

                // Both values at 0 means no item yet on this page. A first item whose bounds are
                // exactly {0,0} is also treated this way.
                if (previousStartPosition != 0 || previousEndPosition != 0) {
                    //忽略结束点小于等于上一次命中的结束点
                    if (endIndex <= previousEndPosition + 1) {
                        continue;
                    }

                    // Example: the previous item covers 10..20 and the new hit runs 18..25. The
                    // hit starts inside that item, so the old item is removed and a new one is
                    // built from 10, giving one item that spans both lines.
                    if (startIndex >= previousStartPosition && startIndex <= previousEndPosition && endIndex > previousEndPosition + 1) {
                        //如果开始点在上一次命中的范围内则重用上一次的开始点，并删除LIST中上一次添加的ITEM
                        searchResultItemList.remove(searchResultItemList.size() - 1);
                        startIndex = previousStartPosition;
                    }
                }

                Pair<SearchResultItem, Pair<String, int[]>> getResultData = getSearchResultData(s, searchResultColor, beanData, startIndex, endIndex);
                Pair<String, int[]> resultString = getResultData.second;
                SearchResultItem item = getResultData.first;

                //重设previousStartPosition，previousEndPosition
                if (item != null && resultString != null && resultString.second != null) {
                    if (resultString.second.length > 1) {
                        searchResultItemList.add(item);

                        previousStartPosition = resultString.second[0];
                        previousEndPosition = resultString.second[1];
                    }
                }
            }
        }
        return searchResultItemList;
    }

    /**
     * Looks up the line text around the hit, then marks every regex match inside that text with a
     * foreground color span. highlightWordIndex records each match as offsets relative to the line
     * start, and rangeStartIndex records where the line starts in the page text. parseTextRectMap
     * combines the two to find character ids. If no row holds the hit, the returned item is null.
     */
    private static Pair<SearchResultItem, Pair<String, int[]>> getSearchResultData(String s, int searchResultColor, PDFSearchBeanData beanData, int startIndex, int endIndex) {
        //获取关键字所在行文本
        Pair<String, int[]> resultString = getResultString(startIndex, endIndex, beanData);

        SearchResultItem item = null;
        //生成列表ITEM
        if (resultString != null && !TextUtils.isEmpty(resultString.first)) {
            item = new SearchResultItem();
            item.rangeStartIndex = resultString.second[0];
            item.rangeEndIndex = resultString.second[1];

            String text = resultString.first;

            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            Matcher m = Pattern.compile(s, Pattern.CASE_INSENSITIVE).matcher(text);
            while (m.find()) {
                int from = m.start();
                int to = m.end();
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(searchResultColor);
                ssb.setSpan(foregroundColorSpan, from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                item.highlightWordIndex.add(new Pair<>(from, to));
            }
            item.pageNo = beanData.pageNum;
            item.ssb = ssb;
        }
        return new Pair<>(item, resultString);
    }

    /**
     * Runs on the io scheduler and delivers the bitmap to the consumer on the main thread; errors
     * go to LogTool. Highlight rectangles are taken from the fragment's cache when present;
     * otherwise they are built and stored there for the next call. The early returns below never
     * call onSuccess, so the consumer is not invoked in those cases.
     */
    public static void showHighlightImageView(ImageView iv, int pageNum, boolean isDouble, ViewerDataFragment fragment, ViewerBookState viewerBookState, Consumer<Bitmap> consumer) {
        Single.create((SingleOnSubscribe<Bitmap>) emitter -> {
            Pair<RectF, HashMap<Integer, RectF>> result = fragment.getSearchHighlightData(pageNum);
            if (result == null) {
                Pair<List<SearchResultItem>, Map<Integer, PDFSearchBeanData>> searchResult = fragment.getSearchResult();
                if (iv == null || searchResult == null || searchResult.second == null) {
                    return;
                }

                PDFSearchBeanData beanData = searchResult.second.get(pageNum);
                if (beanData == null) {
                    return;
                }

                // 读JSON HIGHLIGHT
                if (beanData.mediaBox == null || beanData.characterDataMap == null) {
                    File jsonFile = FileTool.getSearchJSONFile(viewerBookState.bookId, pageNum);
                    if (!jsonFile.exists()) {
                        prepareSearchFile(viewerBookState.bookId, viewerBookState.pageCounts);
                    }
                    parseSearchJSONFile(jsonFile, beanData);
                }

                RectF mediaBox = getRectF(beanData.mediaBox);

                HashMap<Integer, RectF> dataMap = parseTextRectMap(beanData, searchResult.first);

                result = new Pair<>(mediaBox, dataMap);

                fragment.setSearchHighlightData(result, pageNum);
            }

            RectF mediaBox = result.first;
            HashMap<Integer, RectF> dataMap = result.second;

            Bitmap processedBitmap = null;

            //绘制高亮图片
            if (mediaBox != null && dataMap != null && !dataMap.isEmpty()) {
                Bitmap bitmap = null;
                BitmapDrawable drawable = (BitmapDrawable) iv.getDrawable();
                if (drawable != null && drawable.getBitmap() != null) {
                    bitmap = drawable.getBitmap();
                } else {
                    int width = (int) (isDouble ? viewerBookState.pageW / 2.0F : viewerBookState.pageW);
                    int height = (int) (viewerBookState.pageH);

                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                }

                bitmap.eraseColor(Color.argb(0, 0, 0, 0));//清除图片

                //绘制高亮区域
                processedBitmap = ViewerWorker.getInstance().drawFindCoordinate(bitmap, mediaBox, dataMap, null);
            }

            emitter.onSuccess(processedBitmap);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, LogTool::error);
    }

    /**
     * Character ids are 1-based positions in the page text: id = line start + offset in line + 1.
     * For example, a line starting at 10 with a match at offsets 2..4 gives ids 13 and 14. Only
     * items on this bean's page are used. Each id map key that is a natural number and appears in
     * the list gets its rectangle. Id 0, which non-numeric keys also become, is never stored.
     */
    private static HashMap<Integer, RectF> parseTextRectMap(PDFSearchBeanData data, List<SearchResultItem> items) {
        HashMap<Integer, RectF> map = new HashMap<>();
        List<Integer> highlightIds = new ArrayList<>();
        for (SearchResultItem item : items) {
            if (item.pageNo == data.pageNum) {
                for (Pair<Integer, Integer> highlightRange : item.highlightWordIndex) {
                    int from = highlightRange.first;
                    int to = highlightRange.second;

                    //关键字ID位置
                    for (int k = from; k < to; k++) {
                        int highlightID = item.rangeStartIndex + k + 1;
                        highlightIds.add(highlightID);
                    }
                }
            }
        }


        Set<Map.Entry<String, String>> entries = data.characterDataMap.entrySet();
        int numberToBeFound = highlightIds.size();
        int numberFound = 0;
        for (Map.Entry<String, String> entry : entries) {
            String stringIndex = entry.getKey();
            String pos = entry.getValue();

            int index = 0;
            if (NumberValidationUtil.isNatureNumber(stringIndex)) {
                index = Integer.parseInt(stringIndex);
            }

            if (highlightIds.contains(index)) {
                RectF textRect = getRectF(pos);
                if (index != 0) {
                    map.put(index, textRect);
                    numberFound++;
                }
            }

            // The scan stops once as many rectangles are found as ids were listed. If the same id
            // appears twice in the list, this count is not reached, and the whole map is scanned.
            if (numberToBeFound == numberFound) {
                break;
            }
        }
        return map;
    }

    /**
     * Opens the bookshelf and viewer databases, then asks PdfParser to build search files for
     * pages 0 to bookPageCount-1 of the book. Each page uses its merged PDF path and the book's
     * font file path. The first exception is printed and ends the loop. Both databases are closed
     * in finally.
     */
    public static void prepareSearchFile(int bookId, int bookPageCount) {
        BookshelfDBMP bookshelfDBMP = BookshelfDBM.getInstance().openDatabase();
        ViewerDBMP viewerDBMP = ViewerDBM.getInstance().openDatabase();

        try {
            PdfParser parser = new PdfParser();
            BookInfo info = ViewerDAO.getInstance().getBookInfoById(viewerDBMP, bookId);

            for (int i = 0; i < bookPageCount; i++) {
                String bigPdfPath = FileTool.getMergePdfFile(bookId, i, info.bookBigPdfUrl).getAbsolutePath();
                String bookFontUrl = info.bookFontUrl;
                String bookFontPath = FileTool.getLocalFileByUrl(bookId, bookFontUrl).getAbsolutePath();

                parser.preparePdfSearchFile(bookshelfDBMP, viewerDBMP,
                        BookStoreAndSetDAO.getInstance().getBookWithoutDownloadInfo(bookshelfDBMP, viewerDBMP, bookId), bookId, i,
                        bigPdfPath, bookFontPath, bookFontUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            BookshelfDBM.getInstance().closeDatabase();
            ViewerDBM.getInstance().closeDatabase();
        }
    }
}
