/*
 * Declares a JS_NAME constant and two callbacks that intercept or reset touch handling.
 */
package com.bravano.vvportal.interfaces;

public interface CardWebViewInterface {
    String JS_NAME = "CardWebInterface";
    void interceptTouchEvent();
    void resetTouchEvent();
}
