/*
 * Title bar for popup pages, built by inflating a layout with a return icon and a title. The title
 * comes from the pftTitle XML attribute or from setTitle. Clicks on the return icon go through
 * onClick to the PFTReturnListener set last, and nothing happens if none is set. setMicroLibStyle
 * can recolour the bar with a theme colour.
 */
package com.bravano.vvportal.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravano.vvportal.R;

/**
 * 弹出页面的标题栏：返回按钮 + 标题
 */
public class PopupFragmentTitle extends RelativeLayout implements View.OnClickListener {

    /**
     * Called when the return icon is tapped, once a listener is set through setPTFReturnCallback.
     */
    public interface PFTReturnListener {
        void onPFTReturnClick();
    }

    private final ImageView btnReturn;
    private final TextView tvTitle;
    private PFTReturnListener returnListener;

    public PopupFragmentTitle(Context context) {
        this(context, null);
    }

    public PopupFragmentTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.views_popup_fragment_title, this, true);
        btnReturn = findViewById(R.id.views_pft_return);
        tvTitle = findViewById(R.id.views_pft_title);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PopupFragmentTitle);
        // getText returns null when the attribute is absent, which leaves the title empty.
        tvTitle.setText(a.getText(R.styleable.PopupFragmentTitle_pftTitle));
        a.recycle();

        btnReturn.setOnClickListener(this);
    }

    public void setTitle(int resId) {
        tvTitle.setText(resId);
    }

    public void setPTFReturnCallback(PFTReturnListener listener) {
        this.returnListener = listener;
    }

    public void hideReturn() {
        btnReturn.setVisibility(View.GONE);
    }

    // 微书房页面使用主题色
    public void setMicroLibStyle(boolean isMicroLib, int themeColor) {
        // Passing false leaves the current colours as they are; no method here restores the
        // default look.
        if (!isMicroLib) return;
        setBackgroundColor(themeColor);
        tvTitle.setTextColor(Color.WHITE);
        // Tints the icon white so it stays visible on the theme background.
        btnReturn.setColorFilter(Color.WHITE);
    }

    @Override
    public void onClick(View v) {
        if (returnListener != null) {
            returnListener.onPFTReturnClick();
        }
    }
}
