/*
 * Sets a view's elevation from a dp value, using 3 or 5 dp as presets.
 */
package com.bravano.vvportal.helper;

import android.util.TypedValue;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.bravano.vvportal.dimension.DimensionTool;

public class ViewHelper {

    public static void setViewElevation(View menuLocalBook) {
        setViewElevation(menuLocalBook, 3);
    }

    public static void setViewElevationBaby(View menuLocalBook) {
        setViewElevation(menuLocalBook, 5);
    }

    public static void setViewElevation(View view, int dp) {
        // applyDimension multiplies dp by the display density, for example 3 dp at density 2 gives
        // 6 px.
        ViewCompat.setElevation(view, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, DimensionTool.getDisplayMetrics()));
    }
}
