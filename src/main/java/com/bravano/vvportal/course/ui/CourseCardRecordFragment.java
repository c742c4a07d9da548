/*
 * Shows a dialog that asks whether to continue a course card sequence from a saved position or
 * restart it. The saved zero-based index is shown one-based in the title. Continue posts a
 * CourseCardRecordEvent with true and restart posts one with false on EventBus, and either then
 * dismisses the dialog. Touch callbacks on both buttons switch the label style while pressed. A
 * tap on the root view dismisses without posting anything.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.VVPBaseDialogFragment;
import com.bravano.vvportal.event.CourseCardRecordEvent;
import com.bravano.vvportal.util.DialogTool;

import org.greenrobot.eventbus.EventBus;

public class CourseCardRecordFragment extends VVPBaseDialogFragment {

    /**
     * Bundle key for the zero-based card index.
     */
    private static final String KEY_DATA = "1";

    private int index;

    private Unbinder unbinder;

    @BindView(R.id.group_course_card_record)
    View realBg;

    @BindView(R.id.card_record_dialog_title)
    TextView tvTitle;

    @BindView(R.id.btn_record_dialog_restart)
    TextColorStateRL btnRestart;

    @BindView(R.id.tv_record_dialog_restart)
    TextView tvRestart;

    @BindView(R.id.btn_record_dialog_continue)
    TextColorStateRL btnContinue;

    @BindView(R.id.tv_record_dialog_continue)
    TextView tvContinue;

    public static CourseCardRecordFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt(KEY_DATA, index);
        CourseCardRecordFragment fragment = new CourseCardRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments set by newInstance; without them getArguments returns null and this
        // line throws.
        index = getArguments().getInt(KEY_DATA);
        // The style must be set before the dialog is created, so it is set here in onCreate rather
        // than when the view is built.
        setStyle(STYLE_NO_TITLE, R.style.dialog_fragment_theme_no_full_screen);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing is applied in onStart, once the dialog exists.
        DialogTool.setFullSize(getDialog());
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogTool.setDialogCancelStyle(this, true);

        View view = inflater.inflate(R.layout.dialog_course_card_record, container, false);

        unbinder = ButterKnife.bind(this, view);

        setViews();

        // A tap anywhere on the root dismisses the dialog without posting an event, so the caller
        // receives neither choice.
        view.setOnClickListener(v -> dismissAllowingStateLoss());

        return view;
    }

    private void setViews() {
        // The title shows the index plus one; a saved index of 2 shows 3.
        tvTitle.setText(getString(R.string.card_record_dialog_title, index + 1));

        btnContinue.setCallback(new TextColorStateRL.Callback() {
            @Override
            public void onTouchDown() {
                // While pressed the label uses the selected style; onTouchUp restores the normal
                // one.
                tvContinue.setTextAppearance(VVPApplication.instance, R.style.tv_fav_card_dialog_selected);
            }

            @Override
            public void onTouchUp() {
                tvContinue.setTextAppearance(VVPApplication.instance, R.style.tv_fav_card_dialog);
            }
        });
        btnRestart.setCallback(new TextColorStateRL.Callback() {
            @Override
            public void onTouchDown() {
                tvRestart.setTextAppearance(VVPApplication.instance, R.style.tv_fav_card_dialog_selected);
            }

            @Override
            public void onTouchUp() {
                tvRestart.setTextAppearance(VVPApplication.instance, R.style.tv_fav_card_dialog);
            }
        });
    }

    /**
     * Nothing is needed on attach, since this dialog keeps no reference to its host.
     */
    @Override
    protected void onAttachContext(Context context) {

    }

    @OnClick(R.id.btn_record_dialog_restart)
    public void onRestartClick() {
        // Restart posts false; the event is sent before dismissing, and dismissAllowingStateLoss
        // still closes the dialog if state has already been saved.
        EventBus.getDefault().post(new CourseCardRecordEvent(false));
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.btn_record_dialog_continue)
    public void onContinueClick() {
        // Continue posts true, then dismisses the same way.
        EventBus.getDefault().post(new CourseCardRecordEvent(true));
        dismissAllowingStateLoss();
    }

    /**
     * The empty handler makes the inner group clickable, so taps inside the card are consumed
     * there and do not reach the root's dismiss listener.
     */
    @OnClick(R.id.group_course_card_record)
    public void onRealBgClick() {

    }
}
