/*
 * WebView that exposes its protected vertical scroll range, offset and extent through public
 * getters.
 */
package com.bravano.vvportal.microlib.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ScrollWebView extends WebView {
    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Subtracts the visible height from the scroll range. For example, a range of 3000 px in an
     * 800 px view gives 2200, the farthest vertical offset.
     */
    public int getScrollHeight() {
        return computeVerticalScrollRange() - getHeight();
    }

    public int getComputeVSR() {
        return computeVerticalScrollRange();
    }

    public int getComputeVSO() {
        return computeVerticalScrollOffset();
    }

    public int getComputeVSE() {
        return computeVerticalScrollExtent();
    }
}
