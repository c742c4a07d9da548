/*
 * Single callback invoked when the recommend page becomes the selected page.
 */
package com.bravano.vvportal.interfaces;

public interface StorePageRecommendSelectedListener {
    void onRecommendPageSelected();
}
