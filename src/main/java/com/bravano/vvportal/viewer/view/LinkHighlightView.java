/*
 * Draws a filled, bordered box over the link whose audio is playing, and places it through margins
 * in its parent. setInitPosition jumps to a link and setNewPositionWithAnim slides there over 300
 * ms. Both store the unscaled target in the end fields, and the next move starts from there.
 * applyPosition maps page coordinates to margins using the book's zoom and page offset, and
 * setStyle recolors the paints from the link settings or from the defaults.
 */
package com.bravano.vvportal.viewer.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.LinkSetting;
import com.bravano.vvportal.viewer.pdf.variables.ViewerBookState;

/**
 * 正在播放音频的链接高亮框
 */
public class LinkHighlightView extends View {

    private static final long MOVE_ANIM_DURATION = 300L;
    /**
     * The default fill alpha is 51 of 255, about 20% opacity; the border's 204 is about 80%.
     */
    private static final int DEFAULT_FILL_COLOR = Color.argb(51, 255, 204, 0);
    private static final int DEFAULT_BORDER_COLOR = Color.argb(204, 255, 153, 0);

    // 未缩放时的位置和大小
    public float endX;
    public float endY;
    public float endWidth;
    public float endHeight;

    private final Paint fillPaint;
    private final Paint borderPaint;
    private ValueAnimator moveAnimator;

    public LinkHighlightView(Context context) {
        this(context, null);
    }

    public LinkHighlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);
        // Passing null sets the default colors, so the paints are ready before any link style
        // arrives.
        setStyle(null);
        // 有音频播放时才显示
        setVisibility(GONE);
    }

    /**
     * 直接显示到链接位置
     */
    public void setInitPosition(float x, float y, int width, int height, LinkSetting linkSetting, ViewerBookState bookState) {
        resetAnim();
        setStyle(linkSetting);
        setEndValue(x, y, width, height);
        applyPosition(x, y, width, height, bookState);
        setVisibility(VISIBLE);
    }

    /**
     * 从当前位置移动到新链接位置
     */
    public void setNewPositionWithAnim(float x, float y, int width, int height, LinkSetting linkSetting, ViewerBookState bookState) {
        // When the box is not visible or the last target is empty, there is nothing to slide from,
        // so the box jumps to the new place instead.
        if (getVisibility() != VISIBLE || endWidth <= 0 || endHeight <= 0) {
            setInitPosition(x, y, width, height, linkSetting, bookState);
            return;
        }

        resetAnim();
        setStyle(linkSetting);

        // The slide starts from the last target, not from wherever a running animation had
        // reached, because resetAnim has just cancelled that animation.
        final float fromX = endX;
        final float fromY = endY;
        final float fromW = endWidth;
        final float fromH = endHeight;
        setEndValue(x, y, width, height);

        moveAnimator = ValueAnimator.ofFloat(0f, 1f);
        moveAnimator.setDuration(MOVE_ANIM_DURATION);
        moveAnimator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            // Each frame blends linearly: for example, going from x 100 to x 300 at fraction 0.25
            // gives 150, and applyPosition then scales that value.
            applyPosition(fromX + (x - fromX) * f,
                    fromY + (y - fromY) * f,
                    fromW + (width - fromW) * f,
                    fromH + (height - fromH) * f,
                    bookState);
        });
        moveAnimator.start();
    }

    public void resetAnim() {
        if (moveAnimator != null) {
            moveAnimator.removeAllUpdateListeners();
            moveAnimator.cancel();
            moveAnimator = null;
        }
    }

    public void gone() {
        setVisibility(GONE);
    }

    private void setEndValue(float x, float y, float width, float height) {
        endX = x;
        endY = y;
        endWidth = width;
        endHeight = height;
    }

    private void applyPosition(float x, float y, float width, float height, ViewerBookState bookState) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Without margin params or a book state the view is not moved, although the target has
        // already been stored.
        if (!(params instanceof ViewGroup.MarginLayoutParams) || bookState == null) return;

        // During up-down page turning the scale is taken as 1, so the margins equal the raw x and
        // y.
        float zoomScale = bookState.isUpDownTurning ? 1.0f : bookState.zoomScale;
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
        // Scaling is about the page point (pageX, pageY), which stays in place: for example, x
        // 100, pageX 50 and zoom 2 give 200 - 50 = 150.
        mlp.leftMargin = (int) (x * zoomScale - bookState.pageX * (zoomScale - 1));
        mlp.topMargin = (int) (y * zoomScale - bookState.pageY * (zoomScale - 1));
        mlp.width = (int) (width * zoomScale);
        mlp.height = (int) (height * zoomScale);
        setLayoutParams(mlp);
    }

    private void setStyle(LinkSetting linkSetting) {
        int fillColor = DEFAULT_FILL_COLOR;
        int borderColor = DEFAULT_BORDER_COLOR;
        if (linkSetting != null) {
            fillColor = parseColor(linkSetting.getLinkFillColor(), linkSetting.getLinkFillOpacity(), DEFAULT_FILL_COLOR);
            borderColor = parseColor(linkSetting.getLinkBorderColor(), linkSetting.getLinkBorderOpacity(), DEFAULT_BORDER_COLOR);
        }
        fillPaint.setColor(fillColor);
        borderPaint.setColor(borderColor);
        invalidate();
    }

    private int parseColor(String color, int opacity, int def) {
        if (TextUtils.isEmpty(color)) return def;
        try {
            // A missing # is added, so FF9900 and #FF9900 parse the same way; text that cannot be
            // parsed throws IllegalArgumentException and def is returned.
            int c = Color.parseColor(color.startsWith("#") ? color : "#" + color);
            // Opacity is a percentage clamped to 0..100 and scaled to 0..255, so 40 gives 102; any
            // alpha in the color string is replaced.
            int alpha = (int) (Math.max(0, Math.min(100, opacity)) / 100.0f * 255);
            return Color.argb(alpha, Color.red(c), Color.green(c), Color.blue(c));
        } catch (IllegalArgumentException e) {
            LogTool.error(e);
            return def;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        resetAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting the border by half of the 2 px stroke keeps the whole stroke inside the view,
        // so its outer half is not clipped.
        float half = borderPaint.getStrokeWidth() / 2;
        canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, borderPaint);
    }
}
