/*
 * Holds the shared constants for book downloads. These are order and type codes for each kind of
 * book file, status codes for files, books, covers and menus, progress weights and the divisors
 * built from them, file name suffixes, entry names inside a book zip, and keys for jump data. All
 * values are compile-time constants, so code elsewhere compares raw numbers and strings against
 * them.
 */
package com.bravano.vvportal.download.data;

public class DownloadConst {
    // file order of book
    public abstract static class FileOrder {
        /**
         * The same order number is reused across formats: -1 is EPUB_FILE, BIG_PDF and
         * COURSE_COVER, and -3 is EPUB_FIRST_ZIP and FIRST_PAGE_IMAGE. An order value only has
         * meaning once the kind of book is known.
         */
        public static final int EPUB_FILE = -1;
        public static final int EPUB_AUTH = -2;
        public static final int EPUB_FIRST_ZIP = -3;
        public static final int BIG_PDF = -1;
        /**
         * These three are positive, unlike the fixed negative orders around them, and are named as
         * values to add rather than as orders.
         */
        public static final int BIG_PDF_PARSE_PLUS_VALUE = 3;
        public static final int VIDEO_PLUS_VALUE = 2;
        public static final int AUDIO_PLUS_VALUE = 1;
        public static final int BIG_ZIP_MAP = -6;
        public static final int BIG_AUTH = -7;
        public static final int FIRST_ZIP = -8;
        public static final int FONT = -5;
        public static final int FIRST_PAGE_IMAGE = -3;
        public static final int FIRST_PAGE_TEXT = -4;
        public static final int FIRST_PAGE_VIDEO_IMAGE = -2;

        public static final int COURSE_COVER = -1;

        // epubx
        public static final int EPUBX_ALL = -103;
        /**
         * EPUBX orders and types run in opposite directions: EPUBX_ALL is order -103 but type 101,
         * and EPUBX_JSON is order -101 but type 103.
         */
        public static final int EPUBX_TRIAL = -102;
        public static final int EPUBX_JSON = -101;
    }

    // file type of book
    public abstract static class FileType {
        public static final int EPUB_FILE = 17;
        public static final int EPUB_AUTH = 16;
        public static final int EPUB_FIRST_ZIP = 24;
        public static final int BIG_PDF_MAP = 9;
        public static final int BIG_AUTH_MAP = 10;
        public static final int BIG_AUTH = 11;
        public static final int BIG_PDF = 12;
        public static final int BIG_PDF_PARSE = 13;
        public static final int SINGLE_PDF = 14;
        public static final int BIG_ZIP = 15;
        public static final int FONT = 1;
        public static final int VIDEO_IMAGE = 5;
        public static final int IMAGE = 4;
        public static final int TEXT = 6;
        public static final int AUDIO = 7;
        public static final int VIDEO = 8;
        /**
         * FIRST_ZIP is the only negative file type; every other type here is positive.
         */
        public static final int FIRST_ZIP = -1;

        public static final int COURSE_COVER = 18;
        public static final int LESSON_VIDEO_COVER = 19;
        public static final int LESSON_AUDIO_SUBTITLE = 20;
        public static final int LESSON_AUDIO_FILE = 21;
        public static final int LESSON_VIDEO_FILE = 22;
        public static final int LESSON_VIDEO_SUBTITLE = 25;
        public static final int VIDEO_SUBTITLE = 23;

        // epubx
        public static final int EPUBX_ALL = 101;
        public static final int EPUBX_TRIAL = 102;
        public static final int EPUBX_JSON = 103;
    }

    // file download progress
    public static final int DEFAULT_PROGRESS = 3;
    /**
     * Per-file progress weights: 3 by default, 5 for a font, 6 for a big zip.
     */
    public static final int FONT_PROGRESS = 5;
    public static final int BIG_ZIP_PROGRESS = 6;
    public abstract static class FileDownloadStatus {
        /**
         * Status of a single file, 0 or 1, separate from the book-level status codes below.
         */
        public static final int NOT_OK = 0;
        public static final int OK = 1;
    }

    // pdf download progress
    public static final int PDF_PROGRESS = 36;

    // book download status
    public abstract static class BookDownloadStatus {
        /**
         * These book status numbers differ from BookDownloadEvent's codes, where OK is 4 and WAIT
         * is 0 against 3 and 4 here. A value from one set cannot be used as the other without
         * translation.
         */
        public static final int NO = 0;
        public static final int START = 1;
        public static final int STOP = 2;
        public static final int OK = 3;
        public static final int WAIT = 4;
        public static final int ERROR = 5;
    }

    // book cover status
    public abstract static class BookCoverStatus {
        public static final int ENABLE = 1;
    }

    // epub loading percentage
    public static final float EPUB_LOADING_API_PROGRESS = 10;
    /**
     * EPUB loading weights add up to 10 + 89 = 99, which becomes EPUB_PROGRESS_DIVIDE.
     */
    public static final float EPUB_LOADING_FILE_PROGRESS = 89;

    // pdf loading percentage
    public static final float PDF_LOADING_API_PROGRESS = 10;
    public static final float PDF_LOADING_BIG_ZIP_PROGRESS = 10;
    /**
     * This is a page count, not a percentage. The PDF percentages 10 + 10 + 80 add up to 100.
     */
    public static final int PDF_LOADING_PAGE_COUNT = 3;
    public static final float PDF_LOADING_VIEW_PAGE_PROGRESS = 80;

    // progress calculate
    public static final float PDF_PROGRESS_DIVIDE = (float) PDF_PROGRESS;
    /**
     * The divisors follow from the weights above: PDF 36.0, EPUB 99.0, media 50.0, single file and
     * course 100.0.
     */
    public static final float EPUB_PROGRESS_DIVIDE = (float) (EPUB_LOADING_API_PROGRESS + EPUB_LOADING_FILE_PROGRESS);
    public static final float MEDIA_PROGRESS_DIVIDE = (float) (50);
    /**
     * Media progress weight and its divisor share the same value, 50.
     */
    public static final float MEDIA_PROGRESS = MEDIA_PROGRESS_DIVIDE;
    public static final float SINGLE_FILE_PROGRESS_DIVIDE = (float) (100);
    public static final float COURSE_PROGRESS_DIVIDE = (float) (100);

    // book menu status
    public abstract static class BookMenuStatus {
        /**
         * The menu enable code is 2, while the cover enable code above is 1.
         */
        public static final int ENABLE = 2;
    }

    // media type of book
    public abstract static class MediaType {
        public static final int AUDIO = 1;
        public static final int VIDEO = 2;
        public static final int IMAGE = 3;
        public static final int TEXT = 4;
    }

    // media suffix of book
    public abstract static class FileSuffix {
        /**
         * Each suffix includes its leading dot, so it is appended directly to a base file name.
         */
        public static final String VIDEO_IMG = ".jpg";
        public static final String TEXT_DECODE = ".decode";
        public static final String MEDIA_CRYPT = ".crypt";
        public static final String EPUB_BODY = ".epubssa";
        public static final String AUTH = ".autha";
    }

    // file name of book zip
    public abstract static class BookZipFileName {
        /**
         * Plain text entry names expected inside a book zip.
         */
        public static final String MENU_DATA_FILE = "menu.txt";
        public static final String PAGE_BGM_DATA_FILE = "pageBgm.txt";
        public static final String LINK_DATA_FILE = "link.txt";
        public static final String LINK_SETTING_DATA_FILE = "linkSetting.txt";
        public static final String MEDIA_DATA_FILE = "media.txt";
    }

    // finish key of book
    public abstract static class JumpFinishKey {
        /**
         * String keys for the page number, event type, link id and media id of a jump.
         */
        public static final String PAGE_NUM = "jumpPageNo";
        public static final String EVENT_TYPE = "jumpEventType";
        public static final String LINK_ID = "jumpLinkId";
        public static final String MEDIA_ID = "jumpMediaId";
    }
}
