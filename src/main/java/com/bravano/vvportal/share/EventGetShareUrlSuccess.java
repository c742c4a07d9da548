/*
 * Immutable event holding the share URL string from a successful fetch.
 */
package com.bravano.vvportal.share;

public class EventGetShareUrlSuccess {
    public final String shareUrl;

    public EventGetShareUrlSuccess(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
