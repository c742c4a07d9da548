/*
 * Converts between dp and px using the display density, rounding by adding 0.5 before truncation.
 * For example, 10 dp at density 1.5 gives 15.5, which becomes 15 px.
 */
package com.bravano.vvportal.epubx.util;

import android.content.Context;

/**
 * dp和px互相转换
 */
public class DensityUtil {

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
