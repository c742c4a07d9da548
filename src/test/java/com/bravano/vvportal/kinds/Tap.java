/*
 * Test taps that wait PAUSE_MS before each click, plus a lookup that idles until a view inside a
 * tagged DialogFragment's dialog is shown.
 */
package com.bravano.vvportal.kinds;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.Ui;

/**
 * 测试用：像用户一样隔一会儿再点（应用的 UITool.quickClick 忽略 0.5 秒内的连击）
 */
final class Tap {
    /**
     * Longer than the ignored double-click window, so back-to-back taps all register.
     */
    private static final long PAUSE_MS = 600;

    private Tap() {}

    static void click(View view) {
        long end = System.currentTimeMillis() + PAUSE_MS;
        // Waits on wall-clock time through idleUntil, so the app keeps processing while the pause
        // runs.
        Ui.idleUntil("a user's pause", () -> System.currentTimeMillis() >= end);
        Ui.click(view);
    }

    static void clickText(Activity activity, String text) {
        click(Ui.awaitText(activity, text));
    }

    /**
     * activity 上以 tag 显示的对话框里的视图
     */
    static View inDialog(FragmentActivity activity, String tag, int id) {
        return inDialog(activity.getSupportFragmentManager(), tag, id);
    }

    static View inDialog(FragmentManager fm, String tag, int id) {
        View[] found = new View[1];
        Ui.idleUntil(tag + " to show", () -> {
            // A fragment under that tag of another type fails with ClassCastException.
            DialogFragment f = (DialogFragment) fm.findFragmentByTag(tag);
            found[0] = f == null || f.getDialog() == null ? null : f.getDialog().findViewById(id);
            return found[0] != null && found[0].isShown();
        });
        return found[0];
    }
}
