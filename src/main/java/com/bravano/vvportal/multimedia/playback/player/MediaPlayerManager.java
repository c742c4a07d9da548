/*
 * Tracks one media player's lifecycle state on top of a MediaPlayerWrapper, gating start, pause,
 * seek and position queries on that state and holding audio focus while media is open. The
 * constructor registers an AndroidWrapper whose events update the cached state, video size and
 * buffer percentage before passing each event on to the PlayerManagerCallback. Callers open media
 * with setDataSourceCreatePlayer, which releases any previous player and requests focus, then call
 * prepareOriginalMedia. Playback controls take effect only after the prepared event moves the
 * state out of idle.
 */
package com.bravano.vvportal.multimedia.playback.player;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

public class MediaPlayerManager {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    public static final String TAG = "AndroidWrapper";
    private final MediaPlayerWrapper playerWrapper;
    private final PlayerManagerCallback mCallback;
    private final AudioFocusHelper mAudioFocusHelper;
    private final Context mContext;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mCurrentBufferPercentage;
    /**
     * Holds one of the STATE_ constants; it is written both by the public control methods and by
     * the wrapper callback below.
     */
    private int mCurrentState = STATE_IDLE;

    /**
     * Each event caches what it carries before notifying the client, so getters called from inside
     * the client callback already see the new values.
     */
    private final MediaPlayerWrapper.Callback mWrapperCallback = new MediaPlayerWrapper.Callback() {

        @Override
        public void onVideoSizeChanged(int width, int height) {
            mVideoWidth = width;
            mVideoHeight = height;
            mCallback.onPlayerVideoSizeChanged();
        }

        @Override
        public void onPrepared(int videoWidth, int videoHeight, int duration) {
            mCurrentState = STATE_PREPARED;
            mVideoWidth = videoWidth;
            mVideoHeight = videoHeight;
            mCallback.onPlayerPrepared(duration);
        }

        @Override
        public void onCompletion() {
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mCallback.onPlayerCompletion();
            // Focus is dropped only after the client has been told of completion; a paused player
            // keeps focus.
            mAudioFocusHelper.abandonFocus();
        }

        @Override
        public void onError(int code, int extra) {
            mCurrentState = STATE_ERROR;
            mCallback.onPlayerError(code, extra);
        }

        // Unlike the two-argument error, this variant leaves mCurrentState unchanged, so the gated
        // controls keep working as before.
        @Override
        public void onError() {
            mCallback.onPlayerError();
        }

        @Override
        public void onBufferingUpdate(int percent) {
            mCurrentBufferPercentage = percent;
            mCallback.onPlayerBufferingUpdate();
        }
    };

    public MediaPlayerManager(Context context, PlayerManagerCallback callback, AudioFocusHelper.AudioFocusChangeCallBack audioFocusChangeCallBack) {
        mContext = context;
        mCallback = callback;
        mAudioFocusHelper = new AudioFocusHelper(mContext, audioFocusChangeCallBack);
        playerWrapper = new MediaPlayerWrapper();
        playerWrapper.addOrigin(new AndroidWrapper(mWrapperCallback));
    }

    public void setDataSourceCreatePlayer(Uri uri) {
        setDataSourceAndCreatePlayer(uri);
    }

    public void prepareOriginalMedia() {
        playerWrapper.prepareAsync();

        // The state is set to idle, not preparing, after the asynchronous prepare is queued; only
        // onPrepared moves it to prepared, and until then start and seekTo do nothing and
        // getCurrentPosition returns 0.
        mCurrentState = STATE_IDLE;
    }

    public void release() {
        playerWrapper.release();
        mCurrentState = STATE_IDLE;
        mAudioFocusHelper.abandonFocus();
    }

    public void setDisplay(Surface surface) {
        playerWrapper.setDisplay(surface);
    }

    public Object getMediaPlayer() {
        return playerWrapper.getMediaPlayer();
    }

    public boolean playerNotNull() {
        return playerWrapper.playerNotNull();
    }

    public boolean requestAudioFocus() {
        return mAudioFocusHelper.requestFocus();
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void start() {
        if (isInPlaybackState()) {
            // The state becomes playing only if the wrapper reports that start succeeded.
            if (playerWrapper.start()) {
                mCurrentState = STATE_PLAYING;
            }
        }
    }

    public void pause() {
        // The wrapper is asked to pause whatever the state is; the cached state changes only when
        // that succeeds in a playback state, so pausing from completed moves the state to paused.
        if (playerWrapper.pause()) {
            if (isInPlaybackState()) {
                mCurrentState = STATE_PAUSED;
            }
        }
    }

    public void seekTo(int pos) {
        if (isInPlaybackState()) {
            playerWrapper.seekTo(pos);
        }
    }

    /**
     * With a non-null player this is true only for the prepared and playing states.
     */
    private boolean isInPlayingState() {
        return playerWrapper.playerNotNull()
                && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING
                && mCurrentState != STATE_PAUSED
                && mCurrentState != STATE_PLAYBACK_COMPLETED;
    }

    /**
     * With a non-null player this is true for the prepared, playing, paused and completed states.
     */
    private boolean isInPlaybackState() {
        return playerWrapper.playerNotNull()
                && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    public boolean isInPlaying() {
        return isInPlayingState() && playerWrapper.isPlaying();
    }

    /**
     * Accepts more cached states than isInPlaying, but both still require the wrapper to report
     * that it is playing.
     */
    public boolean isInPlayback() {
        return isInPlaybackState() && playerWrapper.isPlaying();
    }

    public boolean isPauseState() {
        return mCurrentState == STATE_PAUSED;
    }

    public void setVolume(float left, float right) {
        playerWrapper.setVolume(left, right);
    }

    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return playerWrapper.getCurrentPosition();
        }

        return 0;
    }

    public int getBufferPercentage() {
        if (playerWrapper.playerNotNull()) {
            return mCurrentBufferPercentage;
        }
        return 0;
    }

    private void setDataSourceAndCreatePlayer(Uri uri) {
        try {
            // Release runs first, so the old media and focus are dropped and the state is reset to
            // idle before the new source opens.
            this.release();
            mAudioFocusHelper.requestFocus();
            playerWrapper.openMedia(mContext, uri);
        } catch (Exception e) {
            Log.e(TAG, "setDataSourceAndCreatePlayer Error " + uri, e);
            mCallback.onPlayerError(1, 0);
            mCurrentState = STATE_ERROR;
        }
    }

    public interface PlayerManagerCallback {

        void onPlayerPrepared(int duration);

        void onPlayerCompletion();

        void onPlayerError();

        void onPlayerError(int code, int extra);

        void onPlayerVideoSizeChanged();

        void onPlayerBufferingUpdate();
    }
}
