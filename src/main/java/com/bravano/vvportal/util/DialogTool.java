/*
 * Sizes and positions the windows of the app's dialogs and sets how a DialogFragment may be
 * cancelled. Each sizing method fetches the dialog's Window and does nothing if it is null.
 * Otherwise it sets gravity where needed, then a width and height taken from dimension resources,
 * DimensionTool screen queries, or the MATCH_PARENT and WRAP_CONTENT constants. Where a method
 * checks DimensionTool.isPad, tablets get fixed resource sizes while phones use the screen width
 * or full width.
 */
package com.bravano.vvportal.util;

import android.app.Dialog;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.dimension.DimensionTool;

@SuppressWarnings("WeakerAccess")
public class DialogTool {
    public static void setDialogCancelStyle(DialogFragment df, boolean cancelable) {
        // One flag drives both settings, so a non-cancelable dialog also ignores touches outside
        // it.
        setDialogCancelStyle(df, cancelable, cancelable);
    }

    public static void setDialogCancelStyle(DialogFragment df, boolean cancelable, boolean canceledOnTouchOutside) {
        df.setCancelable(cancelable);
        // getDialog() is used without a check, so call this only after the fragment has created
        // its dialog; before that DialogFragment returns null and this line throws.
        df.getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    public static void setMenuDialogSize(Dialog dialog, Resources resources) {
        Window window = dialog.getWindow();
        if (window != null) {
            // Tablets and any landscape screen get the fixed menu width; only a portrait phone
            // gets full width, and the height fills the parent either way.
            int widthPx = DimensionTool.isPad() || DimensionTool.isLandscape() ? resources.getDimensionPixelSize(R.dimen.viewer_menu_dialog_width) : ViewGroup.LayoutParams.MATCH_PARENT;
            int heightPx = ViewGroup.LayoutParams.MATCH_PARENT;
            // START pins the full-height panel to the leading edge instead of centring it.
            window.setGravity(Gravity.START);
            window.setLayout(widthPx, heightPx);
        }
    }

    public static void setFullSize(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            int widthPx = WindowManager.LayoutParams.MATCH_PARENT;
            int heightPx = WindowManager.LayoutParams.MATCH_PARENT;
            window.setLayout(widthPx, heightPx);
        }
    }

    public static void setLoginDialogSize(Dialog dialog, Resources resources, int styleIndex) {
        // Passes false for both flags, so on a phone the height excludes the status bar.
        setLoginDialogSize(dialog, resources, styleIndex, false, false);
    }

    public static void setLoginDialogSize(Dialog dialog, Resources resources, int styleIndex, boolean useFullDisplay, boolean isFullScreen) {
        // Left unassigned here; every branch below sets both before setLayout reads them.
        int widthPx;
        int heightPx;
        Window window = dialog.getWindow();
        if (window != null) {
            // useFullDisplay skips the tablet check and sizes to the whole screen in pixels, and
            // isFullScreen decides whether the status bar height is subtracted.
            if (useFullDisplay) {
                widthPx = DimensionTool.getWidthPX();
                heightPx = isFullScreen ? DimensionTool.getHeightPX() : DimensionTool.getHeightPxSubStatusBar();
            } else {
                if (DimensionTool.isPad()) {
                    // Only styleIndex 1 selects the password-change size; 2, 3 and any other
                    // value, such as 0 or 7, fall through to the login size.
                    switch (styleIndex) {
                        case 1:
                            heightPx = resources.getDimensionPixelSize(R.dimen.mod_password_dialog_height);
                            widthPx = resources.getDimensionPixelSize(R.dimen.mod_password_dialog_width);
                            break;
                        case 2:
                        case 3:
                        default:
                            heightPx = resources.getDimensionPixelSize(R.dimen.login_dialog_height);
                            widthPx = resources.getDimensionPixelSize(R.dimen.login_dialog_width);
                            break;
                    }
                } else {
                    // Phones ignore styleIndex and use the same screen-sized values as the
                    // full-display branch.
                    widthPx = DimensionTool.getWidthPX();
                    heightPx = isFullScreen ? DimensionTool.getHeightPX() : DimensionTool.getHeightPxSubStatusBar();
                }
            }

            window.setGravity(Gravity.CENTER);
            window.setLayout(widthPx, heightPx);
        }
    }

    public static void setPayDialogSize(Dialog dialog, Resources resources) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.setLayout(resources.getDimensionPixelSize(R.dimen.pay_dialog_width),
                    resources.getDimensionPixelSize(R.dimen.pay_dialog_height));
        }
    }

    public static void setShareDialogSize(Dialog dialog, Resources resources) {
        Window window = dialog.getWindow();
        if (window != null) {
            int widthPx = WindowManager.LayoutParams.MATCH_PARENT;
            // Full width with a fixed height from a dimension resource, anchored to the bottom
            // edge.
            int heightPx = resources.getDimensionPixelSize(R.dimen.share_dialog_width);
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(widthPx, heightPx);
        }
    }

    public static void setAlertDialogSize(Dialog dialog, Resources resources) {
        Window window = dialog.getWindow();
        if (window != null) {
            int widthPx = resources.getDimensionPixelSize(R.dimen.alert_dialog_width);
            // WRAP_CONTENT lets the height follow the alert's content while the width stays fixed.
            int heightPx = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setGravity(Gravity.CENTER);
            window.setLayout(widthPx, heightPx);
        }
    }

    public static void setBoardDialogSize(Dialog dialog) {
        // Resources come from the application instance rather than a parameter, so
        // VVPApplication.instance must be set before this runs.
        Resources resources = VVPApplication.instance.getResources();
        Window window = dialog.getWindow();
        if (window != null) {
            int widthPx = resources.getDimensionPixelSize(R.dimen.helper_dialog_size);
            int heightPx = resources.getDimensionPixelSize(R.dimen.helper_dialog_size);
            window.setGravity(Gravity.CENTER);
            window.setLayout(widthPx, heightPx);
        }
    }

    public static void setBottomDialogSize(Dialog dialog, Resources resources) {
        Window window = dialog.getWindow();
        if (window != null) {
            // Tablets get a fixed width; phones get the screen width in pixels from DimensionTool
            // rather than MATCH_PARENT, with the height wrapping the content.
            int widthPx = DimensionTool.isPad() ? resources.getDimensionPixelSize(R.dimen.bottom_dialog_width) : DimensionTool.getWidthPX();
            int heightPx = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(widthPx, heightPx);
        }
    }

    public static void setAudioProgressSize(Dialog dialog, Resources resources) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.setLayout(resources.getDimensionPixelSize(R.dimen.viewer_audio_progress_view_width),
                    resources.getDimensionPixelSize(R.dimen.viewer_audio_progress_view_height));
        }
    }
}
