/*
 * Keeps media playback settings in their own private SharedPreferences file, through static
 * getters and setters that each write with apply(). The file is opened when the class loads, so
 * VVPApplication.instance must be set first. Subtitles default to on and the audio repeat mode to
 * 1 when nothing is stored.
 */
package com.bravano.vvportal.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravano.vvportal.VVPApplication;

public final class MultimediaPreference {

    private static SharedPreferences prefs = VVPApplication.instance.getSharedPreferences("com.bravano.vvportal.multimedia", Context.MODE_PRIVATE);

    private static final String SUBTITLE_ENABLE = "subtitle_enable";

    public static void setSubtitleEnable(boolean enable) {
        prefs.edit()
                .putBoolean(SUBTITLE_ENABLE, enable)
                .apply();
    }

    public static boolean getSubtitleEnable() {
        return prefs.getBoolean(SUBTITLE_ENABLE, true);
    }

    public static void setPdfSubtitleEnable(boolean enable) {
        prefs.edit()
                .putBoolean(SUBTITLE_ENABLE, enable)
                .apply();
    }

    public static boolean getPdfSubtitleEnable() {
        return prefs.getBoolean(SUBTITLE_ENABLE, true);
    }


    private static final String AUDIO_REPEAT_MODE = "audio_repeat_mode";

    public static int getAudioRepeatMode() {
        // Mode 1 is returned until setAudioRepeatMode stores another int; no range check is made,
        // so any value written is read back as is.
        return prefs.getInt(AUDIO_REPEAT_MODE, 1);
    }

    public static void setAudioRepeatMode(int mode) {
        prefs.edit().putInt(AUDIO_REPEAT_MODE, mode).apply();
    }

}
