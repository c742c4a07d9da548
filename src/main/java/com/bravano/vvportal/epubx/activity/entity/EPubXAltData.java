/*
 * Serializable value holder for one positioned alt-text box: the text, its float position and
 * size, font size, placement flags, an integer rectangle with a triangle offset, line spacing, a
 * height flag and a day-mode flag. All fields are public and set once by the constructor. Because
 * no serialVersionUID is declared, adding, removing or retyping a field changes the computed one,
 * and previously serialized instances then fail to deserialize.
 */
package com.bravano.vvportal.epubx.activity.entity;

import java.io.Serializable;

public class EPubXAltData implements Serializable {

    public String mAltText;
    public float mTop;
    public float mLeft;
    public float mWidth;
    public float mHeight;
    public int mFontSize;
    public boolean isTop;
    public boolean isLeft;
    public boolean textInMid;
    public int rectX;
    public int rectY;
    public int triOffset;
    public int rectWidth;
    public int rectHeight;
    public float lineSpacing;
    public boolean useMaxHeight;
    public boolean mIsDayMode;

    /**
     * Copies arguments strictly by position; many neighbours share a type (four floats, five ints,
     * several booleans), so a swapped argument compiles without error.
     */
    public EPubXAltData(String text, float top, float left, float width, float height,
                        int fontSize, boolean isTop, boolean isLeft, boolean textInMid,
                        int rectX, int rectY, int triOffset, int rectWidth, int rectHeight,
                        float lineSpacing, boolean useMaxHeight, boolean isDayMode) {
        this.mAltText = text;
        this.mTop = top;
        this.mLeft = left;
        this.mWidth = width;
        this.mHeight = height;
        this.mFontSize = fontSize;
        this.isTop = isTop;
        this.isLeft = isLeft;
        this.textInMid = textInMid;
        this.rectX = rectX;
        this.rectY = rectY;
        this.triOffset = triOffset;
        this.rectWidth = rectWidth;
        this.rectHeight = rectHeight;
        this.lineSpacing = lineSpacing;
        this.useMaxHeight = useMaxHeight;
        this.mIsDayMode = isDayMode;
    }
}
