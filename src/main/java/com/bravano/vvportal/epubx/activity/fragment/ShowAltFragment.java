/*
 * Shows a note's text in a floating box beside the tapped area and closes on any tap.
 * constructAltData works out the box's size, side and position in screen pixels, newInstance
 * carries that result in the arguments, and onCreateView applies it as FrameLayout size and
 * margins. When the coordinates are window coordinates, a posted call later subtracts this
 * overlay's own window offset so the box lands on the same spot.
 */
package com.bravano.vvportal.epubx.activity.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.epubx.activity.entity.EPubXAltData;
import com.bravano.vvportal.util.UITool;

/**
 * 显示注释（Alt）文字的浮层，点击任意处关闭
 */
public class ShowAltFragment extends VVPBaseFragment implements View.OnClickListener {

    private static final String KEY_ALT_DATA = "KEY_ALT_DATA";
    private static final String KEY_IN_WINDOW = "KEY_IN_WINDOW";

    /**
     * Sizes in dp, converted to pixels with the display density in both constructAltData and
     * onCreateView; the padding must agree in both places for the measured height to fit the
     * TextView.
     */
    private static final int PADDING_DP = 12;
    private static final int MARGIN_DP = 10;
    private static final int TRIANGLE_DP = 8;

    private EPubXAltData mAltData;
    // 坐标是否为窗口坐标（否则为本浮层内的坐标）
    private boolean mInWindow;

    private View mRootView;
    private View mBox;

    /**
     * 根据被点击区域的位置和大小计算注释框的位置和大小
     *
     * @param isUp 上方放得下时是否优先显示在点击区域上方
     */
    public static EPubXAltData constructAltData(String text, float top, float left, float width, float height,
                                                int fontSize, float lineSpacing, boolean isUp, boolean isDayMode) {
        // Height comes from measuring the text at 80% of the screen width minus padding. The box
        // goes above when isUp is set and it fits there, or when it does not fit below and there
        // is more room above. Example: screen height 2000 and density 2 (margin 20, triangle 16),
        // tap top 1500 and height 50 give 414 below and 1464 above; a 500-pixel box with isUp
        // false goes above, since 500 > 414 and 1464 > 414, and rectY is 1500 - 16 - 500 = 984.
        if (text == null) {
            text = "";
        }
        Context context = VVPApplication.instance;
        DisplayMetrics dm = DimensionTool.getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        int padding = (int) (PADDING_DP * dm.density);
        int margin = (int) (MARGIN_DP * dm.density);
        int triangle = (int) (TRIANGLE_DP * dm.density);

        int maxWidth = (int) (screenWidth * 0.8f);
        int[] measure = UITool.measureTextViewHeightWithLineSpacing(context, text, fontSize, maxWidth - padding * 2, lineSpacing, 1.0f);
        // textInMid holds when measure[1] is at most 1; the box then shrinks to the text's
        // unwrapped width plus padding, capped at maxWidth, and onCreateView centres the text.
        boolean textInMid = measure[1] <= 1;
        int rectWidth = maxWidth;
        if (textInMid) {
            rectWidth = Math.min(maxWidth, UITool.measureTextView(context, text, fontSize)[0] + padding * 2);
        }
        int rectHeight = measure[0] + padding * 2;

        float spaceBelow = screenHeight - (top + height) - triangle - margin;
        float spaceAbove = top - triangle - margin;
        boolean isTop = (isUp && rectHeight <= spaceAbove) || (rectHeight > spaceBelow && spaceAbove > spaceBelow);

        boolean useMaxHeight = false;
        // A box taller than the chosen side's space is cut to that space and flagged useMaxHeight,
        // which later fixes the view height instead of wrapping; the floor of twice the padding
        // keeps the height positive when there is no room.
        int maxHeight = (int) Math.max(isTop ? spaceAbove : spaceBelow, padding * 2);
        if (rectHeight > maxHeight) {
            rectHeight = maxHeight;
            useMaxHeight = true;
        }

        float centerX = left + width / 2;
        boolean isLeft = centerX < screenWidth / 2f;
        int rectX = (int) (centerX - rectWidth / 2f);
        // Centred on the tap, then clamped to stay margin pixels from both screen edges; triOffset
        // is where the pointer sits inside the box. Example: width 1080, centre 950, box 400: 750
        // is clamped to 660, giving offset 290.
        rectX = Math.max(margin, Math.min(rectX, screenWidth - rectWidth - margin));
        int rectY = isTop ? (int) (top - triangle - rectHeight) : (int) (top + height + triangle);
        int triOffset = (int) (centerX - rectX);

        return new EPubXAltData(text, top, left, width, height, fontSize, isTop, isLeft, textInMid,
                rectX, rectY, triOffset, rectWidth, rectHeight, lineSpacing, useMaxHeight, isDayMode);
    }

    public static ShowAltFragment newInstance(EPubXAltData data, boolean inWindow) {
        ShowAltFragment fragment = new ShowAltFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_ALT_DATA, data);
        args.putBoolean(KEY_IN_WINDOW, inWindow);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAltData = (EPubXAltData) getArguments().getSerializable(KEY_ALT_DATA);
        mInWindow = getArguments().getBoolean(KEY_IN_WINDOW);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewer_fragment_epubx_alt, container, false);
        mRootView = view;
        mBox = view.findViewById(R.id.sv_epubx_alt);
        TextView tvAlt = view.findViewById(R.id.tv_epubx_alt);

        view.setOnClickListener(this);
        mBox.setOnClickListener(this);

        int padding = (int) (PADDING_DP * getResources().getDisplayMetrics().density);
        tvAlt.setPadding(padding, padding, padding, padding);
        tvAlt.setText(mAltData.mAltText);
        tvAlt.setTextSize(TypedValue.COMPLEX_UNIT_SP, mAltData.mFontSize);
        tvAlt.setLineSpacing(mAltData.lineSpacing, 1.0f);
        tvAlt.setGravity(mAltData.textInMid ? Gravity.CENTER : Gravity.START);
        if (mAltData.mIsDayMode) {
            mBox.setBackgroundColor(Color.WHITE);
            tvAlt.setTextColor(Color.parseColor("#333333"));
        } else {
            mBox.setBackgroundColor(Color.parseColor("#333333"));
            tvAlt.setTextColor(Color.parseColor("#cccccc"));
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBox.getLayoutParams();
        lp.width = mAltData.rectWidth;
        // An unclipped box wraps the TextView's own height; a negative rectY is clamped to 0.
        lp.height = mAltData.useMaxHeight ? mAltData.rectHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.leftMargin = mAltData.rectX;
        lp.topMargin = Math.max(0, mAltData.rectY);
        mBox.setLayoutParams(lp);

        if (mInWindow) {
            // Posted so it runs after layout, when getLocationInWindow reports the overlay's real
            // offset.
            view.post(this::moveBoxIntoView);
        }
        return view;
    }

    // 窗口坐标换算成本浮层内的坐标
    private void moveBoxIntoView() {
        // The view may be destroyed before the posted call runs; onDestroyView clears mRootView
        // for this check.
        if (mRootView == null) {
            return;
        }
        int[] loc = new int[2];
        mRootView.getLocationInWindow(loc);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBox.getLayoutParams();
        lp.leftMargin = Math.max(0, mAltData.rectX - loc[0]);
        lp.topMargin = Math.max(0, mAltData.rectY - loc[1]);
        mBox.setLayoutParams(lp);
    }

    @Override
    public void onDestroyView() {
        mRootView = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // popBackStack throws once state is saved, so taps at that point are ignored instead.
        if (isAdded() && !isStateSaved()) {
            getParentFragmentManager().popBackStack();
        }
    }
}
