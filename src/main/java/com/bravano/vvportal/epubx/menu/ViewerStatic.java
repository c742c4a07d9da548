/*
 * Holds one static map from integer keys to strings, shared process-wide.
 */
package com.bravano.vvportal.epubx.menu;

import android.util.SparseArray;

public class ViewerStatic {
    public static SparseArray<String> noteSA;
}
