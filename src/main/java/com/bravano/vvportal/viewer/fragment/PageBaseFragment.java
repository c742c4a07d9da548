/*
 * Base class for reader page fragments. It keeps the hosting BookActivity while attached and lets
 * a page's root view swallow touches. mActivity is null before attach and after onDetach, and the
 * cast fails if the host is not a BookActivity.
 */
package com.bravano.vvportal.viewer.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.pdf.BookActivity;

/**
 * 阅读器页面fragment基类
 */
public class PageBaseFragment extends VVPBaseFragment {

    protected BookActivity mActivity;

    @Override
    protected void onAttachContext(Context context) {
        mActivity = (BookActivity) getActivity();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    /**
     * 页面根布局接收整个触摸序列，手势由外层 ViewerBookGestureDetectorView 统一识别
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void setRootViewListener(View rootView) {
        if (rootView == null) return;
        // Returning true marks every event the root receives as handled, so the root's own
        // onTouchEvent and click handling never run.
        rootView.setOnTouchListener((v, event) -> true);
    }
}
