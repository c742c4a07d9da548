/*
 * Positions ViewPager pages as a card stack. The current page and pages to its left are shown
 * untouched. Each page to the right is pulled back over the current page by width × position,
 * shrunk by scale^position, faded by alpha^position and pushed down by height × (1 − scale) ×
 * position. Pages stackCount or more to the right are hidden. The constructor sets the offscreen
 * limit to stackCount so that many right-hand pages exist to be stacked.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 卡片堆叠翻页：当前页及左侧页正常滑动，右侧的页叠在当前页后面，逐层缩小并向下错开
 * 需配合 setPageTransformer(true, ...) 使用，保证当前页绘制在最上层
 */
public class StackPageTransformer implements ViewPager.PageTransformer {

    private final float scale;
    private final float alpha;
    private final int stackCount;

    /**
     * @param pager      卡片ViewPager，预加载页数设为堆叠层数
     * @param scale      每一层的缩放比例
     * @param alpha      每一层的透明度比例
     * @param stackCount 可见的堆叠层数
     */
    public StackPageTransformer(ViewPager pager, float scale, float alpha, int stackCount) {
        this.scale = scale;
        this.alpha = alpha;
        this.stackCount = stackCount;
        pager.setOffscreenPageLimit(stackCount);
    }

    @Override
    public void transformPage(View page, float position) {
        // Every property is reset here because the same page moves between branches as the user
        // swipes.
        if (position <= 0) {
            // 当前页及左侧页
            page.setTranslationX(0);
            page.setTranslationY(0);
            page.setScaleX(1);
            page.setScaleY(1);
            page.setAlpha(1);
            page.setVisibility(View.VISIBLE);
        } else if (position < stackCount) {
            // 右侧页叠在当前页后面
            float s = (float) Math.pow(scale, position);
            page.setTranslationX(-page.getWidth() * position);
            page.setTranslationY(page.getHeight() * (1 - scale) * position);
            page.setScaleX(s);
            page.setScaleY(s);
            page.setAlpha((float) Math.pow(alpha, position));
            page.setVisibility(View.VISIBLE);
        } else {
            // The horizontal pull-back is still applied so the hidden page stays behind the stack
            // rather than at its own slot.
            page.setTranslationX(-page.getWidth() * position);
            page.setVisibility(View.INVISIBLE);
        }
    }
}
