/*
 * Per-lesson playlist actions (pay, pause, play, download) plus a login request; pay also carries
 * whether the list is sliding.
 */
package com.bravano.vvportal.interfaces;

import com.bravano.vvportal.multimedia.course.Lesson;

public interface PlaylistClickListener {
    void onPlaylistPayClick(boolean isSliding, Lesson course);
    void onPlaylistPauseClick(Lesson course);
    void onPlaylistPlayClick(Lesson course);
    void onPlaylistLoginClick();
    void onPlaylistDownloadClick(Lesson course);
}
