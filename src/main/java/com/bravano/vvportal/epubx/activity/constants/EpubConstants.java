/*
 * Compile-time constants for the reader, covering page cache and turn range, brightness mode and
 * default, bookmark rate, text colors, font files, font codes and sizes, line and paragraph
 * spacing and page background colors. They are grouped into nested abstract holder classes, which
 * cannot be instantiated directly and serve only as namespaces for the static fields.
 */
package com.bravano.vvportal.epubx.activity.constants;

public class EpubConstants {

    public static final int EPUB_CACHE_PAGE_LIMIT = 1;

    /**
     * Only two brightness modes exist, so code that switches on them should treat any other value
     * as unknown.
     */
    public static final int EPUB_BRIGHTNESS_MODE_SYS = 1;//系统亮度
    public static final int EPUB_BRIGHTNESS_MODE_APP = 2;//自定义亮度
    public static final int EPUB_DEFAULT_BRIGHTNESS = 68;//默认亮度

    public static final int EPUB_TURN_PAGE_RANGE = 3;

    public static final int EPUB_BOOKMARK_RATE = 100000;

    /**
     * Two grey text colors, the lighter one paired with the light-off (black) page and the darker
     * one with light-on.
     */
    public static final String LIGHT_OFF_FONT_COLOR = "#666666";
    public static final String LIGHT_ON_FONT_COLOR = "#333333";

    /**
     * WOFF2 font file names for the three bundled families; SYSTEM_VALUE names no file.
     */
    public static abstract class FontFamily {
        public static final String SYSTEM_VALUE = "";
        public static final String YOU_VALUE = "SIMYOU.woff2";
        public static final String SONG_VALUE = "SSJT.woff2";
        public static final String KAI_VALUE = "SIMKAI.woff2";
    }

    /**
     * Integer codes 0 to 3 for the four font choices; nothing here links them to the FontFamily
     * file names, so keep the two lists in step by hand.
     */
    public static abstract class FontType {
        public static final int SYSTEM = 0;
        public static final int SIMYOU = 1;
        public static final int SIMSUN = 2;
        public static final int SIMKAI = 3;
    }

    /**
     * Twelve sizes stepping down by 2, from A = 36 to L = 14; for example F is 36 - 5 * 2 = 26.
     */
    public static abstract class FontSize {
        public static final int A = 36;
        public static final int B = 34;
        public static final int C = 32;
        public static final int D = 30;
        public static final int E = 28;
        public static final int F = 26;
        public static final int G = 24;
        public static final int H = 22;
        public static final int I = 20;
        public static final int J = 18;
        public static final int K = 16;
        public static final int L = 14;
    }

    /**
     * Codes 1 to 4; the first three have matching spacing values in LineSpace.
     */
    public static abstract class LineSpaceKind {
        public static final int COMPACT = 1;
        public static final int MODERATE = 2;
        public static final int LOOSE = 3;
        public static final int DEFAULT = 4;
    }

    public static abstract class LineSpace {
        public static final float COMPACT_VALUE = 1.5f;
        public static final float MODERATE_VALUE = 2.0f;
        public static final float LOOSE_VALUE = 2.5f;
        /**
         * Unlike the three float values above, this default is an int, 0.
         */
        public static final int DEFAULT_VALUE = 0;
    }

    /**
     * Seven paragraph spacings in which neighbouring letters share a value: A and B 60, C and D
     * 50, E and F 40, and G alone 30.
     */
    public static abstract class ParagraphSpace {
        public static final int A = 60;
        public static final int B = 60;
        public static final int C = 50;
        public static final int D = 50;
        public static final int E = 40;
        public static final int F = 40;
        public static final int G = 30;
    }

    /**
     * Six page background colors A to F, plus pure black and white for light-off and light-on.
     */
    public static abstract class PageColor {
        public static final String A = "#f6f5f1";
        public static final String B = "#f1ece1";
        public static final String C = "#f0e2cd";
        public static final String D = "#c6dfc8";
        public static final String E = "#cadeef";
        public static final String F = "#a4a4a4";

        public static final String LIGHT_OFF = "#000000";
        public static final String LIGHT_ON = "#ffffff";
    }
}
