/*
 * Binds RecordingView's three buttons and three progress bars to its fields and routes each button
 * click to the matching handler on the view; unbind clears all of them again. Views are found by
 * id under source, and each button is also kept in a private field so unbind can remove its
 * listener.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.vvportal.R;
import com.bravano.vvportal.customview.CircleProgressBar;

public class RecordingView_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected and rejected.
     */
    private RecordingView target;

    private View ivCenterClickView;
    private View ivRightClickView;
    private View ivLeftClickView;

    /**
     * Uses the view as its own source, for a RecordingView whose buttons are its descendants.
     */
    public RecordingView_ViewBinding(RecordingView view) {
        this(view, view);
    }

    public RecordingView_ViewBinding(RecordingView target, View source) {
        this.target = target;

        View view;
        // A missing id throws an IllegalStateException with this description, so a layout lacking
        // any of the six ids fails at binding.
        view = Utils.findRequiredView(source, R.id.btn_course_card_recorder_center, "field 'ivCenter' and method 'onRecordCenterClick'");
        target.ivCenter = Utils.castView(view, R.id.btn_course_card_recorder_center, "field 'ivCenter'", ImageView.class);
        ivCenterClickView = view;
        // The debouncing listener already drops repeated clicks before the handler runs; the left
        // and right handlers apply their own quickClick check in addition.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRecordCenterClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_course_card_recorder_right, "field 'ivRight' and method 'onRecordRightClick'");
        target.ivRight = Utils.castView(view, R.id.btn_course_card_recorder_right, "field 'ivRight'", ImageView.class);
        ivRightClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRecordRightClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_course_card_recorder_left, "field 'ivLeft' and method 'onRecordLeftClick'");
        target.ivLeft = Utils.castView(view, R.id.btn_course_card_recorder_left, "field 'ivLeft'", ImageView.class);
        ivLeftClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRecordLeftClick();
            }
        });
        // Progress bars are only looked up and cast; they get no listener.
        target.cpbCenter = Utils.findRequiredViewAsType(source, R.id.cpb_course_recorder_center, "field 'cpbCenter'", CircleProgressBar.class);
        target.cpbLeft = Utils.findRequiredViewAsType(source, R.id.cpb_course_recorder_left, "field 'cpbLeft'", CircleProgressBar.class);
        target.cpbRight = Utils.findRequiredViewAsType(source, R.id.cpb_course_recorder_right, "field 'cpbRight'", CircleProgressBar.class);
    }

    @Override
    public void unbind() {
        RecordingView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivCenter = null;
        target.ivRight = null;
        target.ivLeft = null;
        target.cpbCenter = null;
        target.cpbLeft = null;
        target.cpbRight = null;

        // Clearing each listener drops the button's hold on the listener, which refers to the view
        // through target.
        ivCenterClickView.setOnClickListener(null);
        ivCenterClickView = null;
        ivRightClickView.setOnClickListener(null);
        ivRightClickView = null;
        ivLeftClickView.setOnClickListener(null);
        ivLeftClickView = null;
    }
}
