// 代替 SmartRefreshLayout 1.x 的 com.scwang.smartrefresh.layout.footer.ClassicsFooter：经典样式的上拉加载尾（进度圈 + 文字）。
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ClassicsFooter extends LinearLayout {

    private final ProgressBar mProgress;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setMinimumHeight(dp(60));

        mProgress = new ProgressBar(context);
        // The progress circle stays hidden, since nothing here drives loading states, whereas the
        // library's footer also shows an arrow and animates while loading.
        mProgress.setVisibility(GONE);
        LayoutParams lpProgress = new LayoutParams(dp(20), dp(20));
        lpProgress.rightMargin = dp(10);
        addView(mProgress, lpProgress);

        TextView title = new TextView(context);
        title.setTextSize(16);
        title.setTextColor(0xff666666);
        title.setText("上拉加载更多");
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 进度圈的大小（dp）
     */
    public ClassicsFooter setDrawableSize(float size) {
        LayoutParams lp = (LayoutParams) mProgress.getLayoutParams();
        lp.width = lp.height = dp(size);
        mProgress.setLayoutParams(lp);
        return this;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
