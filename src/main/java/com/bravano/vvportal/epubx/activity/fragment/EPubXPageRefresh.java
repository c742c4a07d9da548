/*
 * Declares callbacks that update a page title and page number, and show or hide an image.
 */
package com.bravano.vvportal.epubx.activity.fragment;

import android.graphics.Bitmap;

public interface EPubXPageRefresh {
    void refreshPageTitle(String title);
    void refreshPageNum(boolean isOddLeft, int pageNum, int done);
    void showImage(String path);
    void showImage(Bitmap bitmap);
    void hideImage();
}
