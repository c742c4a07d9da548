/*
 * Adds nothing to ListDivider: the constructor passes its arguments through, so spacing and
 * drawing are the same.
 */
package com.bravano.vvportal.recyclerview;

import android.content.Context;

/**
 * 网格分割线（与 ListDivider 相同的间距规则）
 */
public class RecycleViewGridDivider extends ListDivider {

    public RecycleViewGridDivider(Context context, int dividerRes, int dividerSize, int colorRes, int botSize) {
        super(context, dividerRes, dividerSize, colorRes, botSize);
    }
}
