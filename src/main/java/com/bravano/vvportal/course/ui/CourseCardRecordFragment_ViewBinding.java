/*
 * Connects a CourseCardRecordFragment to its inflated layout through ButterKnife. The constructor
 * looks up the title, continue, restart and background views and stores them in the fragment's
 * fields. It also sends clicks on the continue button, the restart button and the background group
 * to the fragment's handlers. unbind reverses all of this and may run only once; the three clicked
 * views are kept here so their listeners can be removed later.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.vvportal.R;

public class CourseCardRecordFragment_ViewBinding implements Unbinder {
  private CourseCardRecordFragment target;

  private View view7f090170;

  private View view7f090171;

  private View view7f0902a0;

  public CourseCardRecordFragment_ViewBinding(final CourseCardRecordFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from the layout, and the quoted description
    // goes into the error message; castView also throws if the view is not a TextColorStateRL.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.card_record_dialog_title, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_record_dialog_continue, "field 'btnContinue' and method 'onContinueClick'");
    target.btnContinue = Utils.castView(view, R.id.btn_record_dialog_continue, "field 'btnContinue'", TextColorStateRL.class);
    view7f090170 = view;
    // The debouncing listener ignores a click that arrives before the previous one has been
    // handled, so a quick double tap calls onContinueClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueClick();
      }
    });
    target.tvContinue = Utils.findRequiredViewAsType(source, R.id.tv_record_dialog_continue, "field 'tvContinue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_record_dialog_restart, "field 'btnRestart' and method 'onRestartClick'");
    target.btnRestart = Utils.castView(view, R.id.btn_record_dialog_restart, "field 'btnRestart'", TextColorStateRL.class);
    view7f090171 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRestartClick();
      }
    });
    target.tvRestart = Utils.findRequiredViewAsType(source, R.id.tv_record_dialog_restart, "field 'tvRestart'", TextView.class);
    // The background group is stored as a plain View with no cast, because only its click is used.
    view = Utils.findRequiredView(source, R.id.group_course_card_record, "field 'realBg' and method 'onRealBgClick'");
    target.realBg = view;
    view7f0902a0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRealBgClick();
      }
    });
  }

  @Override
  public void unbind() {
    CourseCardRecordFragment target = this.target;
    // Taking target and clearing it first makes a second unbind fail at once. Removing the
    // listeners drops the anonymous classes that capture the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.btnContinue = null;
    target.tvContinue = null;
    target.btnRestart = null;
    target.tvRestart = null;
    target.realBg = null;

    view7f090170.setOnClickListener(null);
    view7f090170 = null;
    view7f090171.setOnClickListener(null);
    view7f090171 = null;
    view7f0902a0.setOnClickListener(null);
    view7f0902a0 = null;
  }
}
