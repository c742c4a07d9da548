/*
 * Reads the system brightness mode and level and sets the brightness of the current window only,
 * leaving the system setting unchanged. Levels use the 0–255 range; the window receives the level
 * divided by 255.
 */
package com.bravano.vvportal.epubx.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 屏幕亮度（0-255）：读取系统亮度，设置当前窗口亮度
 */
public class BrightnessUtil {

    private static final int BRIGHTNESS_MAX = 255;

    public static boolean isAutoBrightness(Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE)
                    == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            // A device without the mode setting is treated as manual brightness.
            return false;
        }
    }

    public static int getScreenBrightness(Activity activity) {
        // Falls back to full brightness (255) when the setting is missing.
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, BRIGHTNESS_MAX);
    }

    public static void setScreenBrightness(Activity activity, int brightness) {
        // Clamps the level to 1..255. For example, 0 becomes 1 and 300 becomes 255.
        if (brightness < 1) {
            brightness = 1;
        } else if (brightness > BRIGHTNESS_MAX) {
            brightness = BRIGHTNESS_MAX;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The float cast avoids integer division, which would give 0 for every level below 255.
        // For example, 128 gives 128 / 255.0 ≈ 0.502.
        lp.screenBrightness = brightness / (float) BRIGHTNESS_MAX;
        activity.getWindow().setAttributes(lp);
    }
}
