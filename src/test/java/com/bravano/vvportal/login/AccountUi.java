/*
 * Test helpers that drive the account screens in a Robolectric run: finding a dialog fragment by
 * tag, logging in from the personal page, logging out, and waiting for text, views and toasts.
 * Each lookup runs inside Ui.idleUntil. The check stores its hit in a one-element array because a
 * lambda cannot assign a local, and the caller reads that slot afterwards. logIn and logOut chain
 * the click helpers in the order the screens appear, and each step waits for its target instead of
 * assuming it is already on screen.
 */
package com.bravano.vvportal.login;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bravano.vvportal.R;
import com.bravano.vvportal.Ui;
import com.bravano.vvportal.VVPApplication;

import org.robolectric.shadows.ShadowToast;

/**
 * 测试用：个人中心和登录框（对话框窗口）里的查找、输入、点击
 */
public final class AccountUi {

    // 应用按真实时间忽略 500 ms 内的连续点击

    private AccountUi() {}

    /**
     * 对话框片段（按 tag，也在子片段里找）的窗口根视图
     */
    public static View dialog(Activity activity, String tag) {
        // Stays null until the check finds a dialog with a window.
        View[] root = new View[1];
        Ui.idleUntil("dialog " + tag, () -> {
            // The cast assumes a FragmentActivity. The search also descends into child managers,
            // so a dialog opened from inside a fragment is found too.
            Fragment f = find(((FragmentActivity) activity).getSupportFragmentManager(), tag);
            // A DialogFragment can be added before its Dialog exists, so the check keeps failing
            // until getDialog is non-null.
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                root[0] = ((DialogFragment) f).getDialog().getWindow().getDecorView();
            }
            return root[0] != null;
        });
        return root[0];
    }

    /**
     * Depth-first search. It tries the manager's own tag lookup first, then each added fragment's
     * child manager, and stops at the first hit. It returns null when no level holds the tag.
     */
    private static Fragment find(FragmentManager fm, String tag) {
        Fragment found = fm.findFragmentByTag(tag);
        for (int i = 0; found == null && i < fm.getFragments().size(); i++) {
            Fragment f = fm.getFragments().get(i);
            // getChildFragmentManager throws for a fragment that is not attached, so only added
            // fragments are searched.
            if (f.isAdded()) found = find(f.getChildFragmentManager(), tag);
        }
        return found;
    }

    public static View login(Activity activity) {
        return dialog(activity, "FRAG_LOGIN");
    }

    /**
     * 在“我的”页面用账号密码登录，等到页面显示已登录
     */
    public static void logIn(Activity activity, String account, String password) {
        // The activity window holds the personal page but not the login dialog, which has its own
        // window found through login.
        View screen = activity.getWindow().getDecorView();
        clickText(screen, "点击登录");
        View login = login(activity);
        // The account and password fields are typed only after this click picks account login.
        clickIcon(login, "账号登录");
        type(login, R.id.et_login_account, account);
        type(login, R.id.et_login_password, password);
        click(login, R.id.btn_login_login);
        // Login counts as finished only when the member is no longer a guest and the page has
        // dropped its log-in prompt.
        Ui.idleUntil("login", () -> !VVPApplication.instance.member.isGuest() && Ui.findText(screen, "点击登录") == null);
    }

    /**
     * 从“我的”页面的设置里退出登录
     */
    public static void logOut(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        clickText(screen, "设置");
        clickText(screen, "退出登录");
        // The confirm button lives in the logout alert's own window, not in screen.
        clickText(dialog(activity, "ALERT_LOGOUT"), "确定");
        awaitToast("已退出登录");
        awaitText(screen, "点击登录");
    }

    public static TextView awaitText(View root, String text) {
        TextView[] found = new TextView[1];
        // The assignment inside the check keeps the latest lookup, which is non-null once the wait
        // ends.
        Ui.idleUntil("\"" + text + "\" to show", () -> (found[0] = Ui.findText(root, text)) != null);
        return found[0];
    }

    public static void clickText(View root, String text) {
        Ui.click(awaitText(root, text));
    }

    /**
     * 点击文字 text 标着的图标（同一父视图里文字前的按钮，如登录方式）
     */
    public static void clickIcon(View root, String text) {
        // Assumes the label and its icon share a parent, with the icon as child 0. For a row
        // [icon, "账号登录"] the icon is clicked.
        android.view.ViewGroup parent = (android.view.ViewGroup) awaitText(root, text).getParent();
        Ui.click(parent.getChildAt(0));
    }

    /**
     * 看得见的 id 视图（最上层的子页面里的那个）
     */
    public static View await(View root, int id) {
        View[] found = new View[1];
        // The id's resource entry name labels the wait, so a timeout names the view.
        Ui.idleUntil("view " + root.getResources().getResourceEntryName(id), () -> (found[0] = findShown(root, id)) != null);
        return found[0];
    }

    /**
     * Casts to EditText, so id must name an edit field. setText replaces any text already there.
     */
    public static void type(View root, int id, String text) {
        ((EditText) await(root, id)).setText(text);
    }

    public static void click(View root, int id) {
        Ui.click(await(root, id));
    }

    public static void awaitToast(String text) {
        // Only the latest toast is compared, so a matching toast followed by another one does not
        // satisfy the wait.
        Ui.idleUntil("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting means a later awaitToast for the same text needs a new toast.
        ShadowToast.reset();
    }

    // 同一 id 可能在前后两个子页面里都有（如 group_pro）：取最后一个看得见的
    public static View findShown(View root, int id) {
        View found = null;
        // isShown requires the view and all its ancestors to be visible and attached.
        if (root.getId() == id && root.isShown()) found = root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View v = findShown(group.getChildAt(i), id);
                // Pre-order matches overwrite earlier ones, so a hit in a later subtree wins. With
                // pages A then B both showing the id, B's view is returned.
                if (v != null) found = v;
            }
        }
        return found;
    }
}
