/*
 * Shows a side menu dialog at the start edge of the screen with two buttons, one for the personal
 * page and one for the home page. A click, unless UITool.quickClick flags it as a rapid repeat, is
 * passed to the OnMenuClickListener, and the dialog is then dismissed. In onStart the window is
 * set to a fixed dimension on tablets and to 70% of the screen width on phones, always at full
 * height.
 */
package com.bravano.vvportal.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseDialogFragment;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.util.DialogTool;
import com.bravano.vvportal.util.UITool;

public class MenuFragment extends VVPBaseDialogFragment implements View.OnClickListener {
    public interface OnMenuClickListener {
        void onPersonalPageClick();

        void onHomePageClick();
    }

    public static MenuFragment getInstance() {
        return new MenuFragment();
    }

    private View btnPersonal, btnPrimary;
    /**
     * Not saved with the fragment; it must be set before any button is clicked, because onClick
     * calls it directly.
     */
    private OnMenuClickListener menuClickListener;

    @Override
    protected void onAttachContext(Context context) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built from it.
        setStyle(STYLE_NO_TITLE, R.style.left_dialog_fragment_theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogTool.setDialogCancelStyle(this, true);
        View v = inflater.inflate(R.layout.fragment_book_set_menu, container, false);
        setViews(v);
        setListeners();
        // consume touches so they don't reach views beneath the menu
        v.setOnTouchListener((v1, event) -> true);
        return v;
    }

    private void setListeners() {
        btnPersonal.setOnClickListener(this);
        btnPrimary.setOnClickListener(this);
    }

    private void setViews(View v) {
        btnPersonal = v.findViewById(R.id.btn_book_set_menu_personal);
        btnPrimary = v.findViewById(R.id.btn_book_set_menu_primary);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing happens in onStart, when the dialog's window exists.
        setDialogSize();
    }

    private void setDialogSize() {
        DisplayMetrics dm = DimensionTool.getDisplayMetrics();
        Resources res = getResources();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.START);

            // On phones the width is 70% of the screen, truncated to an int: a 1080 px wide screen
            // gives 756 px.
            int w = DimensionTool.isPad() ?
                    (int) res.getDimension(R.dimen.window_book_set_menu_width) : (int) (dm.widthPixels * 0.7);

            window.setLayout(w, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.menuClickListener = onMenuClickListener;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped, so a button cannot fire its callback twice before the
        // dismissal.
        if (UITool.quickClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_book_set_menu_personal:
                menuClickListener.onPersonalPageClick();
                // dismissAllowingStateLoss lets the dismissal go ahead even if the host's state
                // has already been saved.
                dismissAllowingStateLoss();
                break;

            case R.id.btn_book_set_menu_primary:
                menuClickListener.onHomePageClick();
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }
}
