/*
 * Single callback invoked when the discover page becomes the selected page.
 */
package com.bravano.vvportal.interfaces;

public interface StorePageDiscoverSelectedListener {
    void onDiscoverPageSelected();
}
