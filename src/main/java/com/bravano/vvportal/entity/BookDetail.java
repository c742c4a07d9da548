/*
 * Wraps a Book with its detail-page data: ISBN, category, counts, related books, an optional
 * Course, ad settings, custom fields and five extra intro strings. The constructor stores
 * everything. It then parses the second, third, fifth and sixth intro strings as JSON objects into
 * two-element name and value arrays, which intrIsValid can check. equals and hashCode use the same
 * eleven fields and leave the intro, ad, course, custom-field, server status and word count data
 * out of identity.
 */
package com.bravano.vvportal.entity;

import android.text.TextUtils;

import com.bravano.vvportal.multimedia.course.Course;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BookDetail implements Serializable {
    public Book book;
    public String isbn;
    public String bookMark;
    public long openTime;
    public String size;
    public int categoryId;
    public String categoryName;
    public int buyCount;
    public int readCount;
    public ArrayList<Book> relativeBooks;
    public int coll;
    public int serverStatus;
    public int wordCount;
    public Course course;
    public int showAD;
    public String coverAD;

    public String bookIntr2;
    public String[] intr2Array;
    public String bookIntr3;
    public String[] intr3Array;
    public String bookIntr4;
    public String bookIntr5;
    public String[] intr5Array;
    public String bookIntr6;
    public String[] intr6Array;

    public List<BookCustomField> bookCustomFieldList;

    public BookDetail(Book book, String isbn, String bookMark, long openTime, String size, int categoryId, String categoryName, int buyCount, int readCount, ArrayList<Book> relativeBooks, int coll, int serverStatus, int wordCount, Course course, int showAD, String coverAD, String intro2, List<BookCustomField> bookCustomFieldList, String bookIntr3, String bookIntr4, String bookIntr5, String bookIntr6) {
        this.bookIntr3 = bookIntr3;
        this.bookIntr4 = bookIntr4;
        this.bookIntr5 = bookIntr5;
        this.bookIntr6 = bookIntr6;

        this.bookCustomFieldList = bookCustomFieldList;
        this.showAD = showAD;
        this.coverAD = coverAD;

        // The intro2 argument lands in bookIntr2, and this must run before
        // prepareIntroJson(bookIntr2) below, which would otherwise parse null.
        this.bookIntr2 = intro2;
        this.course = course;
        this.serverStatus = serverStatus;
        this.book = book;
        this.isbn = isbn;
        this.bookMark = bookMark;
        this.openTime = openTime;
        this.size = size;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.buyCount = buyCount;
        this.readCount = readCount;
        this.relativeBooks = relativeBooks;
        this.coll = coll;
        this.wordCount = wordCount;

        // Each call returns a new two-element array even for missing data, so these four arrays
        // are never null after construction.
        this.intr2Array = prepareIntroJson(bookIntr2);
        this.intr3Array = prepareIntroJson(bookIntr3);
        this.intr5Array = prepareIntroJson(bookIntr5);
        this.intr6Array = prepareIntroJson(bookIntr6);
    }

    /**
     * Reads the name and value keys from a JSON object string. A null or empty string, or text
     * that is not a JSON object, gives {null, null}. A missing key comes back from optString as an
     * empty string, so {"name":"Author"} yields {"Author", ""}.
     */
    private String[] prepareIntroJson(String intro) {
        String name = null;
        String value = null;
        try {
            if (!TextUtils.isEmpty(intro)) {
                JSONObject iJ2 = new JSONObject(intro);
                name = iJ2.optString("name");
                value = iJ2.optString("value");
            }
        } catch (Exception ignored) {
        }
        return new String[]{name, value};
    }

    /**
     * Valid only for a two-element array whose name and value are both non-empty, so the
     * {"Author", ""} case is rejected.
     */
    public boolean intrIsValid(String[] intrArr) {
        return intrArr != null && intrArr.length == 2 && !TextUtils.isEmpty(intrArr[0]) && !TextUtils.isEmpty(intrArr[1]);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BookDetail that = (BookDetail) o;
        if (openTime != that.openTime)
            return false;
        if (categoryId != that.categoryId)
            return false;
        if (buyCount != that.buyCount)
            return false;
        if (readCount != that.readCount)
            return false;
        if (coll != that.coll)
            return false;
        // Delegates to Book.equals, so books that differ only in fields Book ignores still match
        // here.
        if (book != null ? !book.equals(that.book) : that.book != null)
            return false;
        if (isbn != null ? !isbn.equals(that.isbn) : that.isbn != null)
            return false;
        if (bookMark != null ? !bookMark.equals(that.bookMark) : that.bookMark != null)
            return false;
        if (size != null ? !size.equals(that.size) : that.size != null)
            return false;
        if (categoryName != null ? !categoryName.equals(that.categoryName) : that.categoryName != null)
            return false;
        // ArrayList.equals compares the related books element by element and in order, through
        // Book.equals.
        return relativeBooks != null ? relativeBooks.equals(that.relativeBooks) : that.relativeBooks == null;

    }

    @Override
    public int hashCode() {
        int result = book != null ? book.hashCode() : 0;
        result = 31 * result + (isbn != null ? isbn.hashCode() : 0);
        result = 31 * result + (bookMark != null ? bookMark.hashCode() : 0);
        // Folds the 64-bit openTime into an int by XOR of its high and low halves.
        result = 31 * result + (int) (openTime ^ (openTime >>> 32));
        result = 31 * result + (size != null ? size.hashCode() : 0);
        result = 31 * result + categoryId;
        result = 31 * result + (categoryName != null ? categoryName.hashCode() : 0);
        result = 31 * result + buyCount;
        result = 31 * result + readCount;
        result = 31 * result + (relativeBooks != null ? relativeBooks.hashCode() : 0);
        result = 31 * result + coll;
        return result;
    }

    /**
     * Only the value 1 counts as collected; 0 and any other number return false.
     */
    public boolean isColl() {
        return coll == 1;
    }
}
