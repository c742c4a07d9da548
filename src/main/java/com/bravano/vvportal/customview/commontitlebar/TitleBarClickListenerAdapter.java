/*
 * Empty default handlers for each SuperTitleBar button, so a subclass overrides only the clicks it
 * needs.
 */
package com.bravano.vvportal.customview.commontitlebar;

/**
 * SuperTitleBar按钮点击，按需覆盖
 */
public abstract class TitleBarClickListenerAdapter {

    public void titleReturnClick() {
    }

    public void titleShareClick() {
    }

    public void titleSearchClick() {
    }

    public void titleScanClick() {
    }

    public void titleMsgClick() {
    }

    public void titleSecondChannelClick() {
    }
}
