/*
 * Holder for the theme colours and login cover URL; setAppThemePartTwo sets every field except
 * themeColor.
 */
package com.bravano.vvportal.entity;

public class AppTheme {

    public int themeColor;
    public int bgColor;
    public String loginCoverUrl;

    public void setAppThemePartTwo(int bgColor, String loginCoverUrl) {
        this.bgColor = bgColor;
        this.loginCoverUrl = loginCoverUrl;
    }

}
