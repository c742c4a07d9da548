/*
 * Shared settings for the PDF book viewer: integer codes, zoom limits, intent action strings,
 * bundle key strings, a thumbnail cache-key helper, and two nested holders for image MIME type
 * strings and image-icon codes. Different groups reuse the same small integers. A value of 1 means
 * AUDIO_MODE_LOOP, SHOW_RECT_LINK, FORMAT_SHOW_LINK or EVENT_TO_PAGE depending on the group, so
 * compare a code only against its own group. LINK_BLINK_TIME is the one field that is not final
 * and can be reassigned at run time. BOOK_SCREEN_OFF_DELAY works out to 4 * 60 * 1000 = 240000,
 * which is four minutes if read as milliseconds.
 */
package com.bravano.vvportal.viewer.pdf.constants;

/**
 * Only static members, so callers read every value directly without creating an instance.
 */
public class ViewerBookConstants {
    /**
     * Highlight codes run 0 to 3, and 0 is the NONE value.
     */
    public static final int AUDIO_BUTTON_HIGHLIGHTED_NONE = 0;
    public static final int AUDIO_BUTTON_HIGHLIGHTED_IMAGE = 1;
    public static final int AUDIO_BUTTON_HIGHLIGHTED_LOOP = 2;
    public static final int AUDIO_BUTTON_HIGHLIGHTED_BGM = 3;

    /**
     * Audio mode codes run 0 to 11 without gaps, so a new mode needs the next free number to keep
     * every value distinct.
     */
    public static final int AUDIO_MODE_NONE = 0;
    public static final int AUDIO_MODE_LOOP = 1;
    public static final int AUDIO_MODE_RECT_LINK_CLICK = 2;
    public static final int AUDIO_MODE_RECT_AUDIO_CLICK = 3;
    public static final int AUDIO_MODE_BOOK_BGM = 4;
    public static final int AUDIO_MODE_PAGE_BGM = 5;
    public static final int AUDIO_MODE_IMAGE_BUTTON = 6;
    /**
     * The BACK_ codes 7 to 11 carry the same suffixes as codes 3, 1, 4, 5 and 6, and
     * RECT_LINK_CLICK (2) has no BACK_ counterpart.
     */
    public static final int AUDIO_MODE_BACK_RECT_AUDIO_CLICK = 7;
    public static final int AUDIO_MODE_BACK_LOOP = 8;
    public static final int AUDIO_MODE_BACK_BOOK_BGM = 9;
    public static final int AUDIO_MODE_BACK_PAGE_BGM = 10;
    public static final int AUDIO_MODE_BACK_IMAGE_BUTTON = 11;

    // 1:图文 2:语音 3:视频 4:图片 5:文章 6:网页
    public static final int SHOW_RECT_LINK = 1;
    public static final int SHOW_RECT_AUDIO = 2;
    public static final int SHOW_EMBED_VIDEO = 3;
    public static final int SHOW_EMBED_IMAGE = 4;
    /**
     * Values 5 and 6 stay defined even though deprecated, so a stored 5 or 6 still has a name.
     */
    @Deprecated
    public static final int SHOW_EMBED_TEXT = 5;
    @Deprecated
    public static final int SHOW_EMBED_WEB = 6;
    /**
     * The value 7 continues the numbering past the six types listed in the comment above.
     */
    public static final int SHOW_QUESTION = 7;

    /**
     * FORMAT_ codes run 0 to 5, with the two AUDIO_FIRST and AUDIO_SECOND codes placed after
     * IMAGE.
     */
    public static final int FORMAT_NONE = 0;
    public static final int FORMAT_SHOW_LINK = 1;
    public static final int FORMAT_SHOW_AUDIO = 2;
    public static final int FORMAT_SHOW_IMAGE = 3;
    public static final int FORMAT_SHOW_AUDIO_FIRST = 4;
    public static final int FORMAT_SHOW_AUDIO_SECOND = 5;

    /**
     * Event codes start at 1 and run to 11 with no zero value, unlike the AUDIO_MODE_ and FORMAT_
     * groups, which start at 0.
     */
    public static final int EVENT_TO_PAGE = 1;
    public static final int EVENT_RECT_AUDIO = 2;
    public static final int EVENT_FULL_AUDIO = 3;
    public static final int EVENT_FULL_VIDEO = 4;
    public static final int EVENT_FULL_IMAGE = 5;
    public static final int EVENT_FULL_TEXT = 6;
    public static final int EVENT_FULL_WEB = 7;
    public static final int EVENT_BOOK_BGM = 8;
    public static final int EVENT_PAGE_BGM = 9;
    public static final int EVENT_TO_SERVICE = 10;
    public static final int EVENT_QUESTION = 11;

    /**
     * The zoom range is MIN_ZOOM_VALUE 1.0 up to MAX_ZOOM_VALUE 4.0, and DRAW_ZOOM_VALUE 2.0 lies
     * inside it.
     */
    public static final float MAX_ZOOM_VALUE = 4.0f;
    public static final float MIN_ZOOM_VALUE = 1.0f;
    public static final float DRAW_ZOOM_VALUE = 2.0f;
    public static final int LOW_TURN_PAGE_DELAY = 500;
    /**
     * 图片链接按钮默认显示图片key
     */
    public static final String DEF_PAGE_IMG_KEY = "default_page_image_key";
    /**
     * 缩略图默认显示图片key
     */
    public static final String DEF_THUMBNAIL_IMG_KEY = "default_thumbnail_image_key";

    /**
     * 链接高亮的 时长(毫秒)
     */
    public static int LINK_BLINK_TIME = 500;

    /**
     * 广播
     */
    public static final String BROADCAST_MEDIA_DATA_LOAD_COMPLETE = "com.bravano.vvportal.viewer.media.data.load.complete";
    /**
     * Intent actions are matched exactly and case-sensitively, so the sender and the receiver must
     * both use these constants. The decode-success value ends in a capital S.
     */
    public static final String BROADCAST_AUDIO_PROGRESS_RESPONSE = "com.bravano.vvportal.viewer.media.audio.progress.response";
    public static final String BROADCAST_AUDIO_PAUSED = "com.bravano.vvportal.viewer.media.audio.paused";
    public static final String BROADCAST_AUDIO_DECODE_SUCCESS = "com.bravano.vvportal.viewer.media.audio.decode.Success";
    public static final String BROADCAST_DOWNLOAD_PDF_JUMP_OVER = "com.bravano.vvportal.viewer.download.pdf.jump.over";
    public static final String BROADCAST_DOWNLOAD_IMG_JUMP_OVER = "com.bravano.vvportal.viewer.download.img.jump.over";
    public static final String BROADCAST_DOWNLOAD_MEDIA_JUMP_OVER = "com.bravano.vvportal.viewer.download.media.jump.over";
    public static final String BROADCAST_DOWNLOAD_BIG_ZIP_OVER = "com.bravano.vvportal.viewer.download.big.zip.over";
    public static final String BROADCAST_EXIST_FULLSCREEN_VIDEO = "com.bravano.vvportal.viewer.exist.fullscreen.video";

    /**
     * 视频音频参数
     */
    public static final String MEDIA_AUDIO_SPLIT = "&nichousha&";
    public static final String MEDIA_AUDIO_TIME_SPLIT = "_";
    /**
     * 音频参数 键
     */
    public static final String KEY_AUDIO_PARAM_URL_INDEX = "KEY_AUDIO_PARAM_URL_INDEX";
    public static final String KEY_AUDIO_PARAM_LINK_ID = "KEY_AUDIO_PARAM_LINK_ID";
    public static final String KEY_AUDIO_PARAM_CURRENT_TIME = "KEY_AUDIO_PARAM_CURRENT_TIME";

    /**
     * The string value KEY_MEDIA_FIRST_CREATE_VIEW differs from the constant's name, so any code
     * that reads the raw key must use the value, not the name.
     */
    public static final String KEY_MEDIA_CREATE_VIEW = "KEY_MEDIA_FIRST_CREATE_VIEW";
    public static final String KEY_MEDIA_SHOW_TOOL_BAR = "KEY_MEDIA_SHOW_TOOL_BAR";
    public static final String KEY_MEDIA_PLAY_STATE = "KEY_MEDIA_PLAY_STATE";
    public static final String KEY_MEDIA_FIRST_CHANGE = "KEY_MEDIA_FIRST_CHANGE";
    public static final String KEY_MEDIA_LOOP_CHANGE = "KEY_MEDIA_LOOP_CHANGE";
    public static final String KEY_MEDIA_PLAY_POSITION = "KEY_MEDIA_PLAY_POSITION";

    public static final String KEY_MEDIA_ID = "KEY_MEDIA_ID";
    public static final String KEY_END_TIME = "KEY_END_TIME";
    public static final String KEY_START_TIME = "KEY_START_TIME";
    public static final String KEY_MEDIA_LINK_ID = "KEY_MEDIA_LINK_ID";
    public static final String KEY_MEDIA_PWD = "KEY_MEDIA_PWD";
    public static final String KEY_FILE_NAME = "KEY_FILE_NAME";


    /**
     * Builds the key as bookId, an underscore, then page: bookId 12 and page 3 give "12_3". A
     * negative id keeps its minus sign, so -1 and 3 give "-1_3".
     */
    public static String getThumbnailImageCacheKey(int bookId, int page) {
        return String.format("%d_%d", bookId, page);
    }

    /**
     * 图片类型
     */
    public static abstract class ImageType {
        public final static String PNG = "image/png";
        public final static String JPEG = "image/jpeg";
        public final static String GIF = "image/gif";
        public final static String TIFF = "image/tiff";
        public final static String UNKNOWN = "";
    }

    /**
     * 图片显示类型
     */
    public static abstract class ImageShowIcon {
        /**
         * SHOW_URL is 0, and the LOCAL_ codes run 1 to 12 by letter, then digit. For letter row r
         * (A=0, B=1, C=2) and digit d the code is r * 4 + d, so LOCAL_B3 is 1 * 4 + 3 = 7.
         */
        public final static int SHOW_URL = 0;
        public final static int LOCAL_A1 = 1;
        public final static int LOCAL_A2 = 2;
        public final static int LOCAL_A3 = 3;
        public final static int LOCAL_A4 = 4;
        public final static int LOCAL_B1 = 5;
        public final static int LOCAL_B2 = 6;
        public final static int LOCAL_B3 = 7;
        public final static int LOCAL_B4 = 8;
        public final static int LOCAL_C1 = 9;
        public final static int LOCAL_C2 = 10;
        public final static int LOCAL_C3 = 11;
        public final static int LOCAL_C4 = 12;
    }

    /**
     * 书籍关闭屏幕休眠延迟时间
     */
    public static final int BOOK_SCREEN_OFF_DELAY = 4 * 60 * 1000;
}
