/*
 * Serializable holder for one app ad's settings: a link, image URLs for several layouts, display
 * durations and integer status flags. canSkip, showLink and showLogo each compare their flag with
 * a constant of 1, so any other value, 0 included, counts as off.
 */
package com.bravano.vvportal.entity;

import java.io.Serializable;

public class AppAd implements Serializable {

    /**
     * All five constants equal 1. reOpen and bgCall have constants here but no helper method.
     */
    public static final int RE_OPEN = 1;
    public static final int BG_CALL = 1;
    public static final int SKIP_STATUS_SKIP = 1;
    public static final int LINK_STATUS_SHOW = 1;
    public static final int LOGO_STATUS_SHOW = 1;

    public String linkUrl;
    public String imageUrlFull;
    public String imageUrl;
    public String imageUrlPad;
    public long duration;
    public int skipStatus;
    public int bgCall;
    public int reOpen;
    public long bgDuration;
    public int linkStatus;
    public int logoStatus;
    public String logoUrl;
    public int memo;

    public AppAd(String linkUrl, String imageUrlFull, String imageUrl, String imageUrlPad,long duration, int skipStatus, int bgCall, int reOpen, long bgDuration, int linkStatus, int logoStatus, String logoUrl, int memo) {
        this.linkUrl = linkUrl;
        this.imageUrlFull = imageUrlFull;
        this.imageUrl = imageUrl;
        this.imageUrlPad = imageUrlPad;
        this.duration = duration;
        this.skipStatus = skipStatus;
        this.bgCall = bgCall;
        this.reOpen = reOpen;
        this.bgDuration = bgDuration;
        this.linkStatus = linkStatus;
        this.logoStatus = logoStatus;
        this.logoUrl = logoUrl;
        this.memo = memo;
    }

    public boolean canSkip() {
        return skipStatus == SKIP_STATUS_SKIP;
    }

    public boolean showLink() {
        return linkStatus == LINK_STATUS_SHOW;
    }

    public boolean showLogo() {
        return logoStatus == LOGO_STATUS_SHOW;
    }
}
