// 代替 SmartRefreshLayout 1.x 的 com.scwang.smartrefresh.layout.header.ClassicsHeader：
// 经典样式的下拉刷新头（刷新中的进度圈、状态文字、上次更新时间），由 SmartRefreshLayout 按拖动状态驱动。
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClassicsHeader extends LinearLayout {

    private final ProgressBar mProgress;
    private final TextView mTitle;
    private final TextView mLastTime;
    private SpinnerStyle mSpinnerStyle = SpinnerStyle.Translate;
    private boolean mEnableLastTime = true;
    private Date mLastRefresh;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setMinimumHeight(dp(60));

        mProgress = new ProgressBar(context);
        mProgress.setVisibility(GONE);
        LayoutParams lpProgress = new LayoutParams(dp(20), dp(20));
        lpProgress.rightMargin = dp(10);
        addView(mProgress, lpProgress);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        mTitle = new TextView(context);
        mTitle.setTextSize(16);
        mTitle.setTextColor(0xff666666);
        mLastTime = new TextView(context);
        mLastTime.setTextSize(12);
        mLastTime.setTextColor(0xff7c7c7c);
        mLastTime.setVisibility(GONE);
        texts.addView(mTitle);
        texts.addView(mLastTime);
        addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        onPulling(false);
    }

    public ClassicsHeader setTextSizeTitle(float size) {
        mTitle.setTextSize(size);
        return this;
    }

    public ClassicsHeader setTextSizeTime(float size) {
        mLastTime.setTextSize(size);
        return this;
    }

    /**
     * 进度圈的大小（dp）
     */
    public ClassicsHeader setDrawableSize(float size) {
        LayoutParams lp = (LayoutParams) mProgress.getLayoutParams();
        lp.width = lp.height = dp(size);
        mProgress.setLayoutParams(lp);
        return this;
    }

    public ClassicsHeader setEnableLastTime(boolean enable) {
        mEnableLastTime = enable;
        updateLastTime();
        return this;
    }

    public ClassicsHeader setSpinnerStyle(SpinnerStyle style) {
        mSpinnerStyle = style;
        return this;
    }

    public SpinnerStyle getSpinnerStyle() {
        return mSpinnerStyle;
    }

    /**
     * @param colors [0] 背景色，[1] 文字颜色
     */
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
        if (colors.length > 1) {
            mTitle.setTextColor(colors[1]);
            mLastTime.setTextColor(colors[1]);
        }
    }

    /**
     * 下拉中
     *
     * @param releaseToRefresh 已拉过刷新头高度，松手即刷新
     */
    public void onPulling(boolean releaseToRefresh) {
        // Only the title changes while pulling, whereas the library's header also shows an arrow
        // that flips once the pull passes the release point.
        mProgress.setVisibility(GONE);
        mTitle.setText(releaseToRefresh ? "释放立即刷新" : "下拉可以刷新");
    }

    public void onRefreshing() {
        mProgress.setVisibility(VISIBLE);
        mTitle.setText("正在刷新...");
    }

    public void onFinished() {
        mProgress.setVisibility(GONE);
        mTitle.setText("刷新完成");
        // The time is kept only in memory, so each new header starts with none, whereas the
        // library's header also saves it in shared preferences.
        mLastRefresh = new Date();
        updateLastTime();
    }

    private void updateLastTime() {
        if (mEnableLastTime && mLastRefresh != null) {
            mLastTime.setText("上次更新 " + new SimpleDateFormat("M-d HH:mm", Locale.CHINA).format(mLastRefresh));
            mLastTime.setVisibility(VISIBLE);
        } else {
            mLastTime.setVisibility(GONE);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
