/*
 * Shows a bottom dialog in which the user chooses what to do with one ExamCollect: study, exam or
 * errors. newInstance packs the count, the collect object and three visibility flags into the
 * arguments, and onCreate reads them back. onCreateView inflates the layout, binds it with
 * ButterKnife and applies the flags and touch styling in setViews. It then slides the content
 * panel into view. A click on a visible option posts a CardFavSelectEvent carrying the matching
 * Action code and the same ExamCollect on the default EventBus, then closes the dialog.
 * onDestroyView must release the binding that onCreateView made.
 */
package com.bravano.vvportal.course.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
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
import com.bravano.vvportal.course.datasource.local.ExamCollect;
import com.bravano.vvportal.event.CardFavSelectEvent;
import com.bravano.vvportal.util.DialogTool;

import org.greenrobot.eventbus.EventBus;

public class CourseFavSelectFragment extends VVPBaseDialogFragment {
    /**
     * Argument keys are private, so arguments written by newInstance are the only ones onCreate
     * reads back.
     */
    private static final String KEY_FAV_COUNT = "1";
    private static final String KEY_EXAM_COLLECT = "2";
    private static final String KEY_SHOW_CARD = "3";
    private static final String KEY_SHOW_EXAM = "4";
    private static final String KEY_SHOW_ERR = "5";

    private Unbinder unbinder;
    @BindView(R.id.tv_fav_dialog_study)
    TextView tvStudy;
    @BindView(R.id.tv_fav_dialog_exam)
    TextView tvExam;
    @BindView(R.id.tv_fav_dialog_err)
    TextView tvErr;
    @BindView(R.id.tv_fav_dialog_err_value2)
    TextView tvErrValue2;
    @BindView(R.id.btn_fav_dialog_study)
    TextColorStateRL btnStudy;
    @BindView(R.id.btn_fav_dialog_exam)
    TextColorStateRL btnExam;
    @BindView(R.id.btn_fav_dialog_err)
    TextColorStateRL btnErr;
    @BindView(R.id.content_dialog_fav_select)
    View contentView;

    /**
     * These fields are filled once in onCreate from the arguments. favCount is read there but not
     * shown in any view.
     */
    private int favCount;
    private ExamCollect examCollect;
    private boolean showCard;
    private boolean showExam;
    private boolean showErr;

    /**
     * Integer action codes carried by CardFavSelectEvent, so a subscriber can tell which option
     * was tapped: FAV is 1, EXAM is 2 and ERR is 3.
     */
    public abstract static class Action {
        public static final int FAV = 1;
        public static final int EXAM = 2;
        public static final int ERR = 3;
    }

    public static CourseFavSelectFragment newInstance(int favCount, ExamCollect examCollect, boolean showCard, boolean showExam, boolean showErr) {
        Bundle args = new Bundle();
        args.putInt(KEY_FAV_COUNT, favCount);
        args.putSerializable(KEY_EXAM_COLLECT, examCollect);
        args.putBoolean(KEY_SHOW_CARD, showCard);
        args.putBoolean(KEY_SHOW_EXAM, showExam);
        args.putBoolean(KEY_SHOW_ERR, showErr);
        CourseFavSelectFragment fragment = new CourseFavSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置自定义dialog
        setStyle(STYLE_NO_TITLE, R.style.dialog_fragment_theme_no_full_screen);

        // With no arguments, or with no ExamCollect among them, the dialog dismisses itself at
        // once. No event can then be posted with a null collect object.
        Bundle args = getArguments();
        if (args != null) {
            // Missing booleans read as false, so a flag that was never set hides its button.
            favCount = args.getInt(KEY_FAV_COUNT, 0);
            examCollect = (ExamCollect) args.getSerializable(KEY_EXAM_COLLECT);
            showCard = args.getBoolean(KEY_SHOW_CARD);
            showExam = args.getBoolean(KEY_SHOW_EXAM);
            showErr = args.getBoolean(KEY_SHOW_ERR);
            if (examCollect == null) {
                dismissAllowingStateLoss();
            }
        } else {
            dismissAllowingStateLoss();
        }
    }

    @Override
    protected void onAttachContext(Context context) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Resizes the dialog window through DialogTool each time the fragment starts.
        DialogTool.setFullSize(getDialog());
    }

    @Override
    public void onDestroyView() {
        // Unbinding before super clears the view fields and click listeners, while the views still
        // exist, for the views that are being destroyed.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogTool.setDialogCancelStyle(this, true);
        View v = inflater.inflate(R.layout.dialog_course_card_fav_choose, container, false);
        // The returned Unbinder is kept so onDestroyView can release exactly this binding; each
        // new view gets its own binding.
        unbinder = ButterKnife.bind(this, v);

        setViews();
        // A tap on the root view outside the content panel closes the dialog without posting any
        // event.
        v.setOnClickListener(v1 -> dismissAllowingStateLoss());
        // Starts the panel 800 pixels below its place and moves it to 0 over 300 ms, so it slides
        // up into view.
        ObjectAnimator.ofFloat(contentView, "translationY", 800, 0).setDuration(300).start();
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Each button is VISIBLE only when its flag is true and GONE otherwise, so a hidden option
     * takes no space and cannot be clicked.
     */
    private void setViews() {
        if (showCard) {
            btnStudy.setVisibility(View.VISIBLE);
        } else {
            btnStudy.setVisibility(View.GONE);
        }

        if (showExam) {
            btnExam.setVisibility(View.VISIBLE);
        } else {
            btnExam.setVisibility(View.GONE);
        }

        if (showErr) {
            btnErr.setVisibility(View.VISIBLE);
        } else {
            btnErr.setVisibility(View.GONE);
        }

        // While a button is pressed, its label switches to the selected style, and it switches
        // back when the touch ends. This gives press feedback on the text as well as on the
        // button.
        btnStudy.setCallback(new TextColorStateRL.Callback() {
            @Override
            public void onTouchDown() {
                tvStudy.setTextAppearance(VVPApplication.instance, R.style.tv_fav_card_dialog_selected);
            }

            @Override
            public void onTouchUp() {
                tvStudy.setTextAppearance(VVPApplication.instance, R.style.tv_fav_card_dialog);
            }
        });

        btnExam.setCallback(new TextColorStateRL.Callback() {
            @Override
            public void onTouchDown() {
                tvExam.setTextAppearance(VVPApplication.instance, R.style.tv_fav_card_dialog_selected);
            }

            @Override
            public void onTouchUp() {
                tvExam.setTextAppearance(VVPApplication.instance, R.style.tv_fav_card_dialog);
            }
        });

        // The error option restyles two labels together, so the second value text follows the
        // pressed state as well.
        btnErr.setCallback(new TextColorStateRL.Callback() {
            @Override
            public void onTouchDown() {
                tvErr.setTextAppearance(VVPApplication.instance, R.style.tv_fav_card_dialog_selected);
                tvErrValue2.setTextAppearance(VVPApplication.instance, R.style.tv_fav_card_dialog_value_selected);
            }

            @Override
            public void onTouchUp() {
                tvErr.setTextAppearance(VVPApplication.instance, R.style.tv_fav_card_dialog);
                tvErrValue2.setTextAppearance(VVPApplication.instance, R.style.tv_fav_card_dialog_value);
            }
        });
    }

    @OnClick(R.id.btn_fav_dialog_study)
    void onStudyClick() {
        // The event is posted before dismissing, and every option sends the same examCollect; only
        // the Action code differs.
        EventBus.getDefault().post(new CardFavSelectEvent(Action.FAV, examCollect));
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.btn_fav_dialog_exam)
    void onExamClick() {
        EventBus.getDefault().post(new CardFavSelectEvent(Action.EXAM, examCollect));
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.btn_fav_dialog_err)
    void onErrClick() {
        EventBus.getDefault().post(new CardFavSelectEvent(Action.ERR, examCollect));
        dismissAllowingStateLoss();
    }
}
