/*
 * Integer code tables for the reader, held in nested abstract classes: book-number states,
 * page-turn and chapter-turn kinds, height offsets, audio/video lifecycle events, toolbar setting
 * kinds and reading direction.
 */
package com.bravano.vvportal.epubx.activity.entity;

public class EPubXConstValue {

    /**
     * Negative codes mark the searching and landscape-switching states and zero is the default, so
     * any number of 1 or more falls outside these states.
     */
    public static abstract class BookNumInitStatus {
        public static final int SEARCHING_STATUS = -2;
        public static final int SWITCH_LAND_STATUS = -1;
        public static final int DEFAUT_STATUS = 0;
    }

    public static abstract class TurnPageKind {
        public static final int MOVE_PAGE = 1;
        public static final int ANIMATION_PAGE = 2;
    }

    /**
     * Kinds 1 and 2 stay inside a chapter; kinds 3 to 5 leave it, by paging down or up, by percent
     * or from a search result.
     */
    public static abstract class TurnChapterKind {
        public static final int TURN_IN_CHAPTER_DOWN = 1;
        public static final int TURN_IN_CHAPTER_UP = 2;
        public static final int TURN_OUT_CHAPTER_DOWN_UP = 3;
        public static final int TURN_OUT_CHAPTER_PERCENT = 4;
        public static final int TURN_OUT_CHAPTER_SEARCH = 5;
    }

    /**
     * Portrait and landscape share the same offset of 40.
     */
    public static abstract class StyleValue {
        public static final int DIFF_HEIGHT = 40;
        public static final int LAND_DIFF_HEIGHT = 40;
    }

    public static abstract class AVSwitchKind {
        public static final int ON_PAUSE = 1;
        public static final int ON_RESUME = 2;
        public static final int ON_CLEAR = 3;
    }

    /**
     * Codes 1 to 5 identify which toolbar setting changed.
     */
    public static abstract class ToolBarSettingKind {
        public static final int DAY_MODE = 1;
        public static final int BACKGROUND_COLOR = 2;
        public static final int FONT_SIZE = 3;
        public static final int FONT_LINE_HEIGHT = 4;
        public static final int FONT_FAMILY = 5;
    }

    /**
     * Codes for left-to-right, right-to-left and automatic direction.
     */
    public static abstract class ReadMode {
        public static final int DIR_LTR = 1;
        public static final int DIR_RTL = 2;
        public static final int DIR_AUTO = 3;
    }
}
