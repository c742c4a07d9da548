/*
 * Shows a short notice of the points just gained and dismisses itself by posting a
 * PointIncreaseCloseEvent on the default EventBus, either when the text is tapped or after
 * SHOW_TIME. The view is built from the int that newInstance stored in the arguments. The single
 * Handler holds the pending timeout, and close and onDestroyView both cancel it, so the timed
 * event never fires after a tap or after the view is gone.
 */
package com.bravano.vvportal.point;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * 积分增加提示：显示本次获得的积分，点击或显示一段时间后发送 PointIncreaseCloseEvent 关闭
 */
public class PointIncreaseFragment extends VVPBaseFragment {

    private static final String KEY_POINT = "KEY_POINT";
    private static final long SHOW_TIME = 2000L;

    private final Handler mHandler = new Handler();

    public static PointIncreaseFragment newInstance(int increasePoint) {
        PointIncreaseFragment fragment = new PointIncreaseFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_POINT, increasePoint);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_point_increase, container, false);
        // Missing arguments show 0 points.
        int point = getArguments() == null ? 0 : getArguments().getInt(KEY_POINT);
        TextView tvPoint = v.findViewById(R.id.tv_point_increase);
        tvPoint.setText(getString(R.string.main_point_increase, point));
        tvPoint.setOnClickListener(view -> close());
        // Closes automatically after 2000 ms; a tap before then calls close, which removes this
        // pending callback.
        mHandler.postDelayed(this::close, SHOW_TIME);
        return v;
    }

    @Override
    public void onDestroyView() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private void close() {
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().post(new PointIncreaseCloseEvent());
    }
}
