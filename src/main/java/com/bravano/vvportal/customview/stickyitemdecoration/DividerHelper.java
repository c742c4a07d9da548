/*
 * Paints a drawable divider directly beneath one RecyclerView child, spanning the child plus its
 * side margins; a null divider draws nothing.
 */
package com.bravano.vvportal.customview.stickyitemdecoration;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 分割线绘制
 */
public class DividerHelper {

    // 在条目下方画一条与条目等宽的分割线
    public static void drawBottomAlignItem(Canvas canvas, Drawable divider, View child, RecyclerView.LayoutParams params) {
        if (divider == null) return;
        int left = child.getLeft() - params.leftMargin;
        int right = child.getRight() + params.rightMargin;
        // Adding the rounded translation keeps the divider under a moving item: bottom 200, bottom
        // margin 4 and translationY 10.4 give top 214.
        int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
        int bottom = top + divider.getIntrinsicHeight();
        divider.setBounds(left, top, right, bottom);
        divider.draw(canvas);
    }
}
