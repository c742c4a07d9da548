/*
 * Holds one IMediaPlayerWrapper engine and forwards playback calls to it only while an engine is
 * attached and valid. Guarded calls return false or 0 when there is nothing to forward to, and
 * MediaPlayerManager uses the false from start and pause to decide whether to change its state.
 * openMedia, getMediaPlayer and playerNotNull are not guarded, so addOrigin must be called before
 * them.
 */
package com.bravano.vvportal.multimedia.playback.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;

public class MediaPlayerWrapper {

    /**
     * Set only by addOrigin; a second call replaces the engine without releasing the first.
     */
    private IMediaPlayerWrapper mOriginWrapper;

    public MediaPlayerWrapper() {

    }

    public void addOrigin(IMediaPlayerWrapper originWrapper){
        mOriginWrapper = originWrapper;
    }

    public void prepareAsync() {
        if (mOriginWrapper != null && mOriginWrapper.isValid()) {
            mOriginWrapper.prepareAsync();
        }
    }

    public void release() {
        if (mOriginWrapper != null && mOriginWrapper.isValid()) {
            mOriginWrapper.release();
        }
    }

    public void openMedia(Context context,Uri uri) throws IOException {
        // Not guarded by isValid, because this call is what creates the engine's player.
        mOriginWrapper.openMedia(context,uri);
    }

    public void setDisplay(Surface surface) {
        if (mOriginWrapper != null && mOriginWrapper.isValid()) {
            mOriginWrapper.setDisplay(surface);
        }
    }

    public Object getMediaPlayer() {
        return mOriginWrapper.getMediaPlayer();
    }

    public boolean start() {
        if (mOriginWrapper != null && mOriginWrapper.isValid()) {
            mOriginWrapper.start();
            // True means the call was forwarded to the engine, not that playback actually began.
            return true;
        }
        return false;
    }

    public boolean pause() {
        if (mOriginWrapper != null && mOriginWrapper.isValid()) {
            mOriginWrapper.pause();
            return true;
        }

        return false;
    }

    public boolean seekTo(int pos) {
        if (mOriginWrapper != null && mOriginWrapper.isValid()) {
            mOriginWrapper.seekTo(pos);
            return true;
        }

        return false;
    }

    public boolean isPlaying() {
        if (mOriginWrapper != null && mOriginWrapper.isValid()) {
            return mOriginWrapper.isPlaying();
        }

        return false;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (mOriginWrapper != null && mOriginWrapper.isValid()) {
            mOriginWrapper.setVolume(leftVolume, rightVolume);
        }
    }

    public int getCurrentPosition() {
        if (mOriginWrapper != null && mOriginWrapper.isValid()) {
            return mOriginWrapper.getCurrentPosition();
        }

        // Returns 0 when no valid engine exists, which callers treat as the start position.
        return 0;
    }

    public boolean playerNotNull() {
        // Asks the engine directly; this throws if addOrigin was never called.
        return mOriginWrapper.playerNotNull();
    }

    /**
     * Implemented by MediaPlayerManager to receive engine events; the no-argument onError carries
     * no error details.
     */
    public interface Callback {

        void onPrepared(int videoWidth, int videoHeight, int duration);

        void onCompletion();

        void onVideoSizeChanged(int width, int height);

        void onBufferingUpdate(int percent);

        void onError();

        void onError(int code, int extra);
    }
}
