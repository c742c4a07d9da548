/*
 * Single callback signalling that the video group's size has changed.
 */
package com.bravano.vvportal.interfaces;

public interface VideoViewSizeChangeListener {
    void onVideoGroupSizeChange();
}
