/*
 * Carries an alt text together with the box it belongs to, given as top, left, width, height and
 * line spacing floats, plus a flag for an upper position. All seven values come from the
 * constructor and have no setters.
 */
package com.bravano.vvportal.epubx.event;

/**
 * 显示Alt注释
 *
 */
public class ShowAltDataEvent {
    
    /**
     * These defaults (an empty string, zeros and false) are always overwritten by the only
     * constructor, so they are never seen; a null altText is stored as null.
     */
    private String mAltText = "";
    private float mTopValue = 0.0f;
    private float mLeftValue = 0.0f;
    private float mWidthValue = 0.0f;
    private float mHeightValue = 0.0f;
    private float mLineSpaceValue = 0.0f;
    /**
     * isUpPosition() returns this field; Java allows the shared name because fields and methods
     * live in separate namespaces.
     */
    private boolean isUpPosition = false;

    public ShowAltDataEvent(final String altText,
            final float topValue,
            final float leftValue,
            final float widthValue,
            final float heightValue,
            final float lineSpaceValue,
            final boolean isUp) {
        mAltText = altText;
        mTopValue = topValue;
        mLeftValue = leftValue;
        mWidthValue = widthValue;
        mHeightValue = heightValue;
        mLineSpaceValue = lineSpaceValue;
        isUpPosition = isUp;
    }

    public String getAltText() {
        return mAltText;
    }

    public float getTopValue() {
        return mTopValue;
    }

    public float getLeftValue() {
        return mLeftValue;
    }

    public float getWidthValue() {
        return mWidthValue;
    }

    public float getHeightValue() {
        return mHeightValue;
    }

    public float getLineSpaceValue() {
        return mLineSpaceValue;
    }

    public boolean isUpPosition() {
        return isUpPosition;
    }
    
}
