/*
 * Requests and gives up long-term music audio focus on behalf of a player and translates the
 * system's focus-change codes into four named callback methods. The helper registers itself as the
 * listener, so the same instance must be passed to both request and abandon for the system to
 * match them.
 */
package com.bravano.vvportal.multimedia.playback.player;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    private AudioFocusChangeCallBack focusChangeCallBack;
    private AudioManager audioManager;

    /**
     * Only the system AudioManager and the callback are kept; nothing is requested until
     * requestFocus.
     */
    public AudioFocusHelper(Context context, AudioFocusChangeCallBack callBack) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.focusChangeCallBack = callBack;
    }

    /**
     * 这里申请音频焦点
     */
    public boolean requestFocus() {
        // Returns true only when the system grants focus immediately; any other result, such as a
        // refusal, yields false.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
                audioManager.requestAudioFocus(this,
                        // 这里通过AudioManager通过申请媒体播放时的音频焦点
                        AudioManager.STREAM_MUSIC,
                        /**
                         * 申请 AUDIOFOCUS_GAIN(获得音频焦点)
                         * 声明申请焦点的类型，有长期和短期申请，AUDIOFOCUS_GAIN即长期且独占的焦点获得，也是最常用的一种，
                         * 一般做音乐播放都选这种
                         */
                        AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * 这里放弃焦点
     */
    public boolean abandonFocus() {
        // Uses this instance as the listener key, so focus requested by a different helper
        // instance is not released.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus codes other than these four fall through without notifying the callback.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                //得到了音频焦点
                focusChangeCallBack.onGainAudioFocus();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                //这里要实现失去音频焦点时的逻辑
                //一般用来释放音频资源
                focusChangeCallBack.onLossAudioFocus();
                break;
            //此处为非永久性的失去音频焦点
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                //做相应的操作，例如暂停音频播放
                focusChangeCallBack.onLossTransientAudioFocus();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                //这个也是非永久性的失去音频焦点的一种，注意和AUDIOFOCUS_LOSS_TRANSIENT的区别
                //这个是可以继续播放音频的
                focusChangeCallBack.onLossTransientCanDuckAudioFocus();
                break;
        }
    }

    /**
     * AudioFocusHelper获取和失去焦点时的通知callback
     */
    public interface AudioFocusChangeCallBack {

        void onGainAudioFocus();

        void onLossAudioFocus();

        void onLossTransientAudioFocus();

        void onLossTransientCanDuckAudioFocus();
    }
}
