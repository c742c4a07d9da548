/*
 * Lets a concrete player engine sit behind MediaPlayerWrapper through a lifecycle of openMedia,
 * prepareAsync, playback calls and release, with isValid reporting whether an engine instance
 * currently exists.
 */
package com.bravano.vvportal.multimedia.playback.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;

public interface IMediaPlayerWrapper {

    boolean isValid();

    void release();

    void openMedia(Context context,Uri uri) throws IOException;

    void prepareAsync();

    void setDisplay(Surface surface);

    Object getMediaPlayer();

    void start();

    void pause();

    void seekTo(int pos);

    boolean isPlaying();

    void setVolume(float leftVolume, float rightVolume);

    int getCurrentPosition();

    boolean playerNotNull();

}
