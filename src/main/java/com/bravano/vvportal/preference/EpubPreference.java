/*
 * Stores the EPUB reader's display settings in its own preferences file, "epubSetting", separate
 * from the main app file. Each setting has a static getter with a built-in default and a setter
 * that writes through apply(), so a change can be read back at once: brightness mode and level,
 * font size, line height, font family, page color and night mode.
 */
package com.bravano.vvportal.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravano.vvportal.VVPApplication;

public class EpubPreference {

    /**
     * Initialized when the class loads, so VVPApplication.instance must be set before first use.
     */
    private static SharedPreferences prefs = VVPApplication.instance.getSharedPreferences("epubSetting", Context.MODE_PRIVATE);

    //<editor-fold desc="epub亮度模式 kEpubBrightnessMode">
    private static final String KEY_EPUB_BRIGHTNESS_MODE = "kEpubBrightnessMode";

    public static int getEpubLocalBrightnessMode() {
        // Returns mode 1 until another mode is saved.
        return prefs.getInt(KEY_EPUB_BRIGHTNESS_MODE, 1);
    }

    public static void setEpubLocalBrightnessMode(int value) {
        prefs.edit().putInt(KEY_EPUB_BRIGHTNESS_MODE, value).apply();
    }
    //</editor-fold>

    //<editor-fold desc="epub亮度值 kEpubBrightness">
    private static final String KEY_EPUB_BRIGHTNESS = "kEpubBrightness";

    public static int getEpubLocalBrightness() {
        // Returns brightness 68 until a value is saved.
        return prefs.getInt(KEY_EPUB_BRIGHTNESS, 68);
    }

    public static void setEpubLocalBrightness(int value) {
        prefs.edit().putInt(KEY_EPUB_BRIGHTNESS, value).apply();
    }
    //</editor-fold>

    //<editor-fold desc="epub字体大小kEpubFontSize">
    private static final String KEY_EPUB_FONT_SIZE = "kEpubFontSize";

    public static int getEpubLocalFontSize() {
        // Returns font size 18 until a size is saved.
        return prefs.getInt(KEY_EPUB_FONT_SIZE, 18);
    }

    public static void setEpubLocalFontSize(int value) {
        prefs.edit().putInt(KEY_EPUB_FONT_SIZE, value).apply();
    }
    //</editor-fold>

    //<editor-fold desc="epub行间距 kEpubFontLineHeight">
    private static final String KEY_EPUB_FONT_LINE_HEIGHT = "kEpubFontLineHeight";

    public static float getEpubLocalFontLineHeight() {
        // Stored as a float and returns 0 until a line height is saved.
        return prefs.getFloat(KEY_EPUB_FONT_LINE_HEIGHT, 0);
    }

    public static void setEpubLocalFontLineHeight(float value) {
        prefs.edit().putFloat(KEY_EPUB_FONT_LINE_HEIGHT, value).apply();
    }

    //</editor-fold>

    //<editor-fold desc="epub字体 kEpubFontFamily">
    private static final String KEY_EPUB_FONT_FAMILY = "kEpubFontFamily";

    public static String getEpubLocalFontFamily() {
        // Returns "" when no font family has been chosen.
        return prefs.getString(KEY_EPUB_FONT_FAMILY, "");
    }

    public static void setEpubLocalFontFamily(String value) {
        prefs.edit().putString(KEY_EPUB_FONT_FAMILY, value).apply();
    }
    //</editor-fold>

    //<editor-fold desc="epub背景 kEpubPageColor">
    private static final String KEY_EPUB_PAGE_COLOR = "kEpubPageColor";

    public static String getEpubLocalPageColor() {
        // Stored as a "#rrggbb" color string, defaulting to "#f6f5f1".
        return prefs.getString(KEY_EPUB_PAGE_COLOR, "#f6f5f1");
    }

    public static void setEpubLocalPageColor(String value) {
        prefs.edit().putString(KEY_EPUB_PAGE_COLOR, value).apply();
    }
    //</editor-fold>

    //<editor-fold desc="epub夜间模式 kEpubNightMode">
    private static final String KEY_EPUB_NIGHT_MODE = "kEpubNightMode";

    public static boolean getEpubNightMode() {
        // Night mode is off until setEpubNightMode stores true.
        return prefs.getBoolean(KEY_EPUB_NIGHT_MODE, false);
    }

    public static void setEpubNightMode(boolean value) {
        prefs.edit().putBoolean(KEY_EPUB_NIGHT_MODE, value).apply();
    }
    //</editor-fold>
}
