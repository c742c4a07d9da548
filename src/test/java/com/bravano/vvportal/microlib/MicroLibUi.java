/*
 * Waits shared by the micro library tests. await returns the view showing a text. top returns the
 * fragment in the child container once it has the wanted type and a view.
 */
package com.bravano.vvportal.microlib;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bravano.vvportal.R;
import com.bravano.vvportal.Ui;

/**
 * 测试用：微图书馆页面上的等待和点击
 */
final class MicroLibUi {
    private MicroLibUi() {}

    /**
     * 等 root 下出现文字 text，返回显示它的视图
     */
    static TextView await(View root, String text) {
        TextView[] found = new TextView[1];
        Ui.idleUntil("\"" + text + "\" to show", () -> (found[0] = Ui.findText(root, text)) != null);
        return found[0];
    }

    /**
     * 等微图书馆的子页面容器最上面出现 type 的页面
     */
    static <T extends Fragment> T top(MicroLibActivity activity, Class<T> type) {
        Fragment[] top = new Fragment[1];
        // The check also requires a view, so callers can call requireView right after top returns.
        Ui.idleUntil(type.getSimpleName() + " to open", () ->
                type.isInstance(top[0] = activity.getSupportFragmentManager().findFragmentById(R.id.container_micro_lib_child))
                        && top[0].getView() != null);
        return type.cast(top[0]);
    }
}
