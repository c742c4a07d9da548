/*
 * Static helpers reading screen size, status bar height, screen ratio, diagonal and the pad and
 * landscape flags. Apart from getRealSizePX, they go through the Resources of
 * VVPApplication.instance, which must be set before any call.
 */
package com.bravano.vvportal.dimension;

import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DimensionTool {
    /**
     * Looks up the framework status_bar_height id by reflection and converts it to pixels; any
     * failure is printed and the fallback 75 is returned.
     */
    public static int getStatusBarHeight() {
        int result = 75;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            result = VVPApplication.instance.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Calls Display.getRealMetrics by reflection; on failure the returned point stays at 0, 0.
     */
    public static Point getRealSizePX(WindowManager windowManager) {
        Point point = new Point();

        Display display = windowManager.getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        try {
            Method mGetRawH = Class.forName("android.view.Display").getMethod("getRealMetrics", DisplayMetrics.class);
            mGetRawH.invoke(display, dm);
            point.x = dm.widthPixels;
            point.y = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return point;
    }

    public static int getHeightPX() {
        DisplayMetrics displayMetrics = getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    /**
     * Longer side over shorter side, so 1920 x 1080 gives about 1.78 in either orientation.
     */
    public static float getScreenRatio() {
        int height = getHeightPX();
        int width = getWidthPX();
        return height > width ? 1.0f * height / width : 1.0f * width / height;
    }

    /**
     * The view height is removed from the screen height first: 1920 x 1080 with 200 gives 1720 /
     * 1080, about 1.59.
     */
    public static float getScreenRatioWithView(int viewHeight) {
        int height = getHeightPX();
        int width = getWidthPX();

        height -= viewHeight;
        return height > width ? 1.0f * height / width : 1.0f * width / height;
    }

    public static int getWidthPX() {
        DisplayMetrics displayMetrics = getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    public static int getHeightPxSubStatusBar() {
        return getHeightPX() - getStatusBarHeight();
    }

    public static int getWidthPxSubStatusBar() {
        return getWidthPX() - getStatusBarHeight();
    }

    /**
     * Boolean resource, so it follows the resource qualifiers chosen for the current
     * configuration.
     */
    public static boolean isPad() {
        return VVPApplication.instance.getResources().getBoolean(R.bool.is_pad);
    }

    public static boolean isLandscape() {
        return VVPApplication.instance.getResources().getBoolean(R.bool.is_land);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return VVPApplication.instance.getResources().getDisplayMetrics();
    }

    /**
     * Diagonal in inches: 1080 and 1920 px at 400 dpi give sqrt(2.7² + 4.8²), about 5.51.
     */
    public static double getScreenSize() {
        DisplayMetrics dm = getDisplayMetrics();
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        return Math.sqrt(x + y);
    }
}
