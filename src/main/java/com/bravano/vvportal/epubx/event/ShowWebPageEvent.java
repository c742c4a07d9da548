/*
 * Carries one web page URL string from the constructor to getWebPageUrl; a null argument replaces
 * the empty default.
 */
package com.bravano.vvportal.epubx.event;

/**
 * 显示网页的事件
 *
 */
public class ShowWebPageEvent {
    
    private String mWebPageUrl = "";
    
    public ShowWebPageEvent(final String webPageUrl) {
        mWebPageUrl = webPageUrl;
    }

    public String getWebPageUrl() {
        return mWebPageUrl;
    }
}
