/*
 * Synthesizes single-finger touch gestures for Robolectric tests by building MotionEvents and
 * dispatching them straight to a view. Between events it advances the paused main looper's clock,
 * so timing-based gesture detection sees realistic gaps. Each gesture takes its down time from
 * SystemClock.uptimeMillis, which that looper clock moves, and every event of one gesture shares
 * that down time.
 */
package com.bravano.vvportal.pdf;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

/**
 * 测试用：手指在视图上的点按、双击、拖动（坐标为视图内坐标，视图在窗口左上角）
 */
final class Touch {

    private Touch() {}

    static void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        send(view, down, down, MotionEvent.ACTION_DOWN, x, y);
        // The up event is stamped 50 ms after down without advancing the clock, so it reads as a
        // quick press-and-release.
        send(view, down, down + 50, MotionEvent.ACTION_UP, x, y);
        // 等过双击的间隔，单击才算数
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    static void doubleTap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        send(view, down, down, MotionEvent.ACTION_DOWN, x, y);
        send(view, down, down + 30, MotionEvent.ACTION_UP, x, y);
        // The short 80 ms gap between the first up and the second down keeps both taps inside one
        // double-tap window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
        long second = SystemClock.uptimeMillis();
        send(view, second, second, MotionEvent.ACTION_DOWN, x, y);
        send(view, second, second + 30, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    // 按住不放过了长按时间再抬起
    static void longPress(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        send(view, down, down, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // The up event uses the advanced clock, so its timestamp is about 700 ms after the down
        // time.
        send(view, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y);
    }

    // 从 (x, fromY) 拖到 (x, toY)，十步，每步 16 毫秒
    static void drag(View view, float x, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        send(view, down, down, MotionEvent.ACTION_DOWN, x, fromY);
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Moves are evenly spaced and the last one lands exactly on toY. For example, fromY
            // 100 and toY 300 give y = 160 at i = 3 and y = 300 at i = 10, so the final up adds no
            // extra movement.
            send(view, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10);
        }
        send(view, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, toY);
    }

    private static void send(View view, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatch returns, so a view must not keep a
        // reference to it.
        event.recycle();
    }
}
