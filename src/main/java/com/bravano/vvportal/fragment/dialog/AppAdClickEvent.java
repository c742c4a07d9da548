/*
 * Immutable event value that pairs a local flag with the link URL of an ad click.
 */
package com.bravano.vvportal.fragment.dialog;

public class AppAdClickEvent {
    public final boolean isLocal;
    public final String linkUrl;

    public AppAdClickEvent(boolean isLocal, String linkUrl) {
        this.isLocal = isLocal;
        this.linkUrl = linkUrl;
    }
}
