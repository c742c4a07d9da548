/*
 * Carries a font type code and a font family name, both set in the constructor and returned by the
 * getters without any checks.
 */
package com.bravano.vvportal.epubx.event;

/**
 * 进行页面重新渲染
 *
 */
public class SwitchFontEvent {
    
    private int mFontType;
    private String mFontFamily;
    
    public SwitchFontEvent(int fontType, String fontFamily) {
        mFontType = fontType;
        mFontFamily = fontFamily;
    }

    public String getFontFamily() {
        return mFontFamily;
    }

    public int getFontType() {
        return mFontType;
    }

}
