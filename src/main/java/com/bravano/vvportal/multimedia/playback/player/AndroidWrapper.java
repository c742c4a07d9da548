/*
 * Adapts one android.media.MediaPlayer to the player-wrapper interface and forwards its prepared,
 * size, completion, error and buffering events to a single callback. A player exists only from
 * openMedia until release, and isValid and playerNotNull both report exactly that. Only setDisplay
 * and release check for a missing player; the other playback calls assume openMedia succeeded, and
 * MediaPlayerWrapper provides that guard.
 */
package com.bravano.vvportal.multimedia.playback.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;

public class AndroidWrapper implements IMediaPlayerWrapper {

    /**
     * Receives every forwarded player event; the manager supplies it once and it never changes.
     */
    private final MediaPlayerWrapper.Callback mCallback;
    /**
     * Null before openMedia and after release; a new instance is created on every openMedia.
     */
    private MediaPlayer mPlayer;

    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // Width, height and duration are read from the player at prepare time, so the callback
            // gets the values of the freshly prepared media.
            mCallback.onPrepared(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), mediaPlayer.getDuration());
        }
    };

    private MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
            mCallback.onVideoSizeChanged(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        }
    };

    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mCallback.onCompletion();
        }
    };

    private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
            // Returning false tells MediaPlayer the info event was not handled, so informational
            // events are dropped.
            return false;
        }
    };

    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            mCallback.onError(what, extra);
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener; an error therefore reaches the callback only as onError.
            return true;
        }
    };

    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
            mCallback.onBufferingUpdate(percent);
        }
    };

    public AndroidWrapper(MediaPlayerWrapper.Callback callback) {
        mCallback = callback;
    }

    @Override
    public boolean isValid() {
        return mPlayer != null;
    }

    @Override
    public void release() {
        // Makes a repeated release a no-op.
        if (mPlayer == null) {
            return;
        }

        mPlayer.reset();
        mPlayer.release();
        // Clearing the field is what makes isValid false and stops MediaPlayerWrapper from
        // forwarding further calls.
        mPlayer = null;
    }

    @Override
    public void openMedia(Context context, Uri uri) throws IOException {
        // Any earlier player is overwritten rather than released here; MediaPlayerManager calls
        // release before opening new media.
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(3);
        mPlayer.setWakeMode(context, 1);
        mPlayer.setOnPreparedListener(mPreparedListener);
        mPlayer.setOnErrorListener(mErrorListener);
        mPlayer.setOnCompletionListener(mCompletionListener);
        mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        mPlayer.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
        // All listeners are attached before setDataSource, so events raised by the later
        // prepareAsync are not missed.
        mPlayer.setOnInfoListener(mInfoListener);
        // May throw IOException; the player object is already assigned, so isValid is true even if
        // this fails.
        mPlayer.setDataSource(context, uri);
    }

    @Override
    public void prepareAsync() {
        mPlayer.prepareAsync();
    }

    @Override
    public void setDisplay(Surface surface) {
        if (mPlayer != null) {
            mPlayer.setSurface(surface);
        }
    }

    /**
     * Exposes the raw MediaPlayer typed as Object; it is null when no media is open.
     */
    @Override
    public Object getMediaPlayer() {
        return mPlayer;
    }

    @Override
    public void start() {
        mPlayer.start();
    }

    @Override
    public void pause() {
        mPlayer.pause();
    }

    @Override
    public void seekTo(int pos) {
        mPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public int getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    @Override
    public boolean playerNotNull() {
        return mPlayer != null;
    }

}
