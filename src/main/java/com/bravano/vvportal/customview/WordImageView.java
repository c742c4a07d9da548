/*
 * Image button that paints its content description as centred white text over the area its
 * drawable covers. Whenever the image resource changes, it looks up a string resource with the
 * same entry name as the image and uses it as that text.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * 只以图片示意的按钮：在图片上用白字写出它的字（contentDescription）；代码换图时，字换成与图片同名的字符串。
 * 是 ImageButton（阅读器工具栏按 ImageButton 取它），不带按钮的样式
 */
public class WordImageView extends AppCompatImageButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // An id of 0 skips the lookup. When no string shares the image's entry name, getIdentifier
        // yields 0 and the previous description stays.
        int word = resId == 0 ? 0 : getResources().getIdentifier(getResources().getResourceEntryName(resId), "string", getContext().getPackageName());
        if (word != 0) setContentDescription(getResources().getString(word));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (getDrawable() == null || word == null || word.length() == 0) return;
        // 字写在图片画出的范围里
        if (getDrawable().getIntrinsicWidth() > 0) {
            // Drawable bounds are mapped through the image matrix to where scaleType placed them,
            // then shifted by the padding into view coordinates.
            bounds.set(getDrawable().getBounds());
            getImageMatrix().mapRect(bounds);
            bounds.offset(getPaddingLeft(), getPaddingTop());
        } else {
            bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        }
        float max = 12 * getResources().getDisplayMetrics().scaledDensity;
        // Size is capped at 12sp and also fitted to width and height. Example: 40px wide, 4 chars,
        // 100px tall gives min(cap, 9, 60) = 9px.
        paint.setTextSize(Math.min(max, Math.min(bounds.width() * 0.9f / word.length(), bounds.height() * 0.6f)));
        // Ascent is negative, so subtracting half of descent+ascent centres the glyph box on
        // centerY.
        float baseline = bounds.centerY() - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(word, 0, word.length(), bounds.centerX(), baseline, paint);
    }
}
