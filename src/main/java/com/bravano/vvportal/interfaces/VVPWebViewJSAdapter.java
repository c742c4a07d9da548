/*
 * Implements every VVPWebViewInterface method with an empty body, so a subclass overrides only the
 * web page actions it needs to handle.
 */
package com.bravano.vvportal.interfaces;

public class VVPWebViewJSAdapter implements VVPWebViewInterface {
    @Override
    public void onWebPageLogin() {

    }

    @Override
    public void onSwitchMainPage() {

    }

    @Override
    public void closeWebPage() {

    }

    @Override
    public void openSpdPage(String spd_file) {

    }

    @Override
    public void onLessonStarChange(int star) {

    }

    @Override
    public void onFormCommit() {

    }
}
