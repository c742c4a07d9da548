/*
 * Classifies catalogue items by two integer codes: an item type (book or series) and, for books, a
 * book type. The predicates compare a code against the constants in the nested classes. The
 * two-argument and Goods overloads first check that the item really is a book before testing its
 * book type. covertItemType folds certain book types into an "additional" item type, and
 * reverseItemType and getBookType split such a folded code back into the pair. The last group of
 * checks compares series, lesson and item codes against literal numbers.
 */
package com.bravano.vvportal.helper;

import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.entity.Goods;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.entity.ShelfItem;

public class ItemTypeHelper {

    /**
     * Accepts PDF, COURSE_PDF, EPUB, MULTI_MEDIA, SPECIAL_COLUMN, MICRO_LIB and COURSE. NONE (-1),
     * COURSE_SERIES (-2) and any unlisted code return false.
     */
    public static boolean isValidBookType(int bookType){
        return isGeneralPDF(bookType) || isEPub(bookType) || isMedia(bookType) || isSpecialColumn(bookType) || isMicroLib(bookType) || isCourse(bookType) || isCoursePDF(bookType);
    }

    /**
     * Book-type codes are tested only when the item type is BOOK, so isCourse(2, 10) is false even
     * though 10 is the course book type.
     */
    public static boolean isCourse(int itemType, int bookType) {
        return isBook(itemType) && isCourse(bookType);
    }

    /**
     * Only a Book's type field is checked. Any other Goods subclass gives false, and so does null,
     * because instanceof is false for null.
     */
    public static boolean isCourse(Goods goods){
        if (goods instanceof  Book){
            return isCourse(((Book)goods).type);
        }
        return false;
    }

    public static boolean isMicroLib(Goods goods){
        if (goods instanceof  Book){
            return isMicroLib(((Book)goods).type);
        }
        return false;
    }

    /**
     * Top-level item kinds; a book type only has meaning when the item type is BOOK.
     */
    public abstract static class ItemType {
        public static final int BOOK = 1;
        public static final int SERIES = 2;
    }

    /**
     * Codes under which a book type is carried inside an item-type field. They equal the matching
     * BookType values except multimedia, which is 8 here but 4 as a book type.
     */
    public abstract static class AdditionalItemType {
        public static final int NONE = -1;
        public static final int MULTI_MEDIA = 8;
        public static final int MICRO_LIB = 11;
        public static final int SPECIAL_COLUMN = 13;
        public static final int COURSE = 10;

    }

    /**
     * Book formats. COURSE_SERIES is negative, so it cannot collide with any of the non-negative
     * format codes.
     */
    public abstract static class BookType {
        public static final int NONE = -1;
        public static final int PDF = 0;
        public static final int EPUB = 1;
        public static final int MULTI_MEDIA = 4;
        public static final int SPECIAL_COLUMN = 13;
        public static final int MICRO_LIB = 11;
        public static final int COURSE = 10;
        public static final int COURSE_SERIES = -2;
        public static final int COURSE_PDF = 12;
    }

    public static boolean isMicroLib(int itemType, int bookType) {
        if (isBook(itemType)) {
            return isMicroLib(bookType);
        }
        return false;
    }

    /**
     * Treats both plain PDF (0) and course PDF (12) as PDF.
     */
    public static boolean isGeneralPDF(int bookType){
        return isPDF(bookType) || isCoursePDF(bookType);
    }

    public static boolean isPDFAndEPub(int bookType){
        return isGeneralPDF(bookType) || isEPub(bookType);
    }

    public static boolean isMediaOrSpecialColumn(int itemType, int bookType){
        return isBook(itemType) && (isMedia(bookType) || isSpecialColumn(bookType));
    }

    public static boolean isMedia(int itemType, int bookType) {
        if (isBook(itemType)) {
            return isMedia(bookType);
        }
        return false;
    }

    public static boolean isMedia(Goods goods) {
        if (goods instanceof Book){
            return isMedia(((Book)goods).type);
        }
        return false;
    }

    /**
     * Reads the entity's type field directly, so shelfItem must not be null.
     */
    public static boolean isBook(ShelfItem shelfItem){
        return shelfItem.type == ItemType.BOOK;
    }

    public static boolean isSeries(ShelfItem shelfItem){
        return shelfItem.type == ItemType.SERIES;
    }

    /**
     * True for multimedia, micro-lib and course books. The two-argument and Goods overloads add
     * the book-only check of isMedia, isMicroLib and isCourse.
     */
    public static boolean isCubeSize(int bookType){
        return isMedia(bookType) || isMicroLib(bookType) || isCourse(bookType);
    }

    public static boolean isCubeSize(int itemType, int bookType){
        return isMedia(itemType, bookType) || isMicroLib(itemType, bookType) || isCourse(itemType, bookType);
    }

    public static boolean isCubeSize(Goods goods){
        return isMedia(goods) || isMicroLib(goods) || isCourse(goods);
    }

    /**
     * Only checks that the webUrlEntities reference is set, so an empty but non-null list still
     * counts.
     */
    public static boolean isNewUrlSeries(Series series){
        return series.webUrlEntities != null;
    }

    /**
     * Non-Series goods and null give false; a Series qualifies only when sellStatus is exactly 1.
     */
    public static boolean isShowSeriesUse(Goods goods){
        if (goods instanceof  Series){
            return ((Series) goods).sellStatus == 1;
        }
        return false;
    }

    // bookType 转换为附加的 itemType，无对应时返回 oldType
    public static int covertItemType(int type, int oldType){
        // Example: type 4 (multimedia book) becomes 8, and type 11 stays 11. Type 0 (PDF) matches
        // no branch and ends as NONE.
        int result;
        if (type == BookType.MULTI_MEDIA) {
            result = AdditionalItemType.MULTI_MEDIA;
        }
        else
        if (type == BookType.MICRO_LIB){
            result = AdditionalItemType.MICRO_LIB;
        }else
        if (type == BookType.SPECIAL_COLUMN){
            result = AdditionalItemType.SPECIAL_COLUMN;
        }else
        if (type == BookType.COURSE){
            result = AdditionalItemType.COURSE;
        }else {
            result = AdditionalItemType.NONE;
        }
        // NONE serves as the "no mapping" marker here, so an unmapped book type returns the
        // caller's oldType instead of -1.
        if (result == AdditionalItemType.NONE) return oldType;
        return result;
    }

    // 重新赋值 itemType
    public static int reverseItemType(int itemType){
        // Inverse of covertItemType for the item type: 13, 10, 11 and 8 all collapse to BOOK (1).
        // Any other code, such as 2 for a series, is returned unchanged.
        if (itemType == AdditionalItemType.SPECIAL_COLUMN
                || itemType == AdditionalItemType.COURSE
                || itemType == AdditionalItemType.MICRO_LIB
                || itemType == AdditionalItemType.MULTI_MEDIA)
            return ItemType.BOOK;
        return itemType;
    }

    // 重新赋值 bookType
    public static int getBookType(int itemType){
        // Inverse of covertItemType for the book type: 8 gives back 4, and 13, 10 and 11 map to
        // themselves. Any other value passes through unchanged, so an ordinary item type 1 (BOOK)
        // comes back as 1, the same number as BookType.EPUB.
        if (itemType == AdditionalItemType.SPECIAL_COLUMN)
            return BookType.SPECIAL_COLUMN;

        if (itemType == AdditionalItemType.COURSE)
            return BookType.COURSE;

        if (itemType == AdditionalItemType.MICRO_LIB)
            return BookType.MICRO_LIB;

        if (itemType == AdditionalItemType.MULTI_MEDIA)
            return BookType.MULTI_MEDIA;

        return itemType;
    }


    public static boolean isBook(int type) {
        return type == ItemType.BOOK;
    }

    public static boolean isSeries(int type) {
        return type == ItemType.SERIES;
    }


    public static boolean isPDF(int type) {
        return type == BookType.PDF;
    }

    public static boolean isEPub(int type) {
        return type == BookType.EPUB;
    }

    public static boolean isMedia(int type) {
        return type == BookType.MULTI_MEDIA;
    }

    public static boolean isSpecialColumn(int type){
        return type == BookType.SPECIAL_COLUMN;
    }

    public static boolean isMicroLib(int type){
        return type == BookType.MICRO_LIB;
    }

    public static boolean isMediaOrSpecialColumn(int type){
        return isMedia(type) || isSpecialColumn(type);
    }

    public static boolean isCourse(int type) {
        return type == BookType.COURSE;
    }

    public static boolean isCoursePDF(int type) {
        return type == BookType.COURSE_PDF;
    }

    public static boolean isCourseSeries(int type) {
        return type == BookType.COURSE_SERIES;
    }


    /**
     * From here on, the checks compare against literal codes rather than the nested constants.
     */
    public static boolean isShowSeriesUse(int isPublishSeries) {
        return isPublishSeries == 1;
    }

    /**
     * Two distinct codes, 2 and 3, both count as a selling series.
     */
    public static boolean isSellSeriesUse(int isSellSeries) {
        return isSellSeries == 2 || isSellSeries == 3;
    }

    public static boolean isSubscribeSeriesUse(int readMode){
        return readMode == 3;
    }

    public static boolean isUrlSeriesType(int itemType){
        return itemType == 11;
    }

    public static boolean isSellSeriesType(int serType){
        return serType == 13 || serType == 7;
    }

    public static boolean isChannelSeriesType(int serType){
        return serType == 14;
    }

    /**
     * Codes 21 and 22 are the lesson media types; isLessonAudio and isLessonVideo below each test
     * one of them.
     */
    public static boolean isLessonMediaType(int lessonType){
        return lessonType == 21 || lessonType == 22;
    }

    public static boolean isLessonVideo(int lessonType){
        return lessonType == 22;
    }

    public static boolean isLessonAudio(int lessonType){
        return lessonType == 21;
    }

    public static boolean isLessonCourseCoverType(int itemType){
        return itemType == 18;
    }
}
