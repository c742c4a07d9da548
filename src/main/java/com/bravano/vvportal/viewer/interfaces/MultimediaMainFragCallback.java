/*
 * Declares callbacks to show or hide a cover, set the cover image or bitmap, and set course and
 * book names.
 */
package com.bravano.vvportal.viewer.interfaces;

import android.graphics.Bitmap;

public interface MultimediaMainFragCallback {

    void showCover();

    void hideCover();

    void setMultimediaImageResource(int imgId);

    void setMultimediaCover(Bitmap coverStoreUrl);

    void setCourseName(String courseName, String courseKind, String bookName);

}
