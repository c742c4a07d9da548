/*
 * Reports a player state together with the lesson it concerns. The state is START or STOP, and any
 * other value makes both isStart and isStop return false.
 */
package com.bravano.vvportal.multimedia.playback;

import com.bravano.vvportal.multimedia.course.Lesson;

/**
 * 多媒体播放器状态
 * */
public class MultiMediaPlayStateEvent {

    public static final int START = 1;
    public static final int STOP = 2;

    public int state;

    public Lesson lesson;



    public MultiMediaPlayStateEvent(int state, Lesson lesson) {
        this.state = state;
        this.lesson = lesson;
    }

    public boolean isStart() {
        return state == START;
    }

    public boolean isStop() {
        return state == STOP;
    }
}
