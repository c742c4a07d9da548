/*
 * Bundles a success flag with a url string, a dName string and a Bitmap named qr into one object
 * with public, mutable fields.
 */
package com.bravano.vvportal.promo.event;

import android.graphics.Bitmap;

public class CanvasserEvent {
    public boolean success;
    public String url;
    public String dName;
    public Bitmap qr;

    public CanvasserEvent(boolean success, String url, String dName, Bitmap qr) {
        this.success = success;
        this.url = url;
        this.dName = dName;
        this.qr = qr;
    }
}
