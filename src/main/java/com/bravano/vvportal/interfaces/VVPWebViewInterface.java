/*
 * Declares a JS_NAME constant and course web page actions: login, main-page switch, close, spd
 * file, lesson star change, form commit.
 */
package com.bravano.vvportal.interfaces;

public interface VVPWebViewInterface {
    String JS_NAME = "CourseWebInterface";
    void onWebPageLogin();
    void onSwitchMainPage();
    void closeWebPage();
    void openSpdPage(String spd_file);
    void onLessonStarChange(int star);
    void onFormCommit();
}
