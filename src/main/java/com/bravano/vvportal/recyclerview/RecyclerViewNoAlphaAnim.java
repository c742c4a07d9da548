/*
 * A default item animator with change animations turned off, so notifyItemChanged rebinds rows in
 * place without the cross-fade. Add, remove and move animations stay as they are.
 */
package com.bravano.vvportal.recyclerview;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * 去掉 notifyItemChanged 时的透明度渐变（闪烁）动画
 */
public class RecyclerViewNoAlphaAnim extends DefaultItemAnimator {

    public RecyclerViewNoAlphaAnim() {
        setSupportsChangeAnimations(false);
    }
}
