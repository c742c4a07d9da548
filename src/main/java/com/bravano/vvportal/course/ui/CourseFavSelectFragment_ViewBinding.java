/*
 * Binds CourseFavSelectFragment's views and click handlers when that fragment calls
 * ButterKnife.bind in onCreateView. Four labels, three option buttons and the content panel go
 * into the fragment's fields. Each option button sends its clicks to the matching fragment method.
 * unbind clears all of these and is called from onDestroyView. It may run only once per binding.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.vvportal.R;

public class CourseFavSelectFragment_ViewBinding implements Unbinder {
  private CourseFavSelectFragment target;

  private View view7f090101;

  private View view7f090100;

  private View view7f0900ff;

  public CourseFavSelectFragment_ViewBinding(final CourseFavSelectFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is absent from the inflated layout, and the quoted field
    // name appears in the error message.
    target.tvStudy = Utils.findRequiredViewAsType(source, R.id.tv_fav_dialog_study, "field 'tvStudy'", TextView.class);
    target.tvExam = Utils.findRequiredViewAsType(source, R.id.tv_fav_dialog_exam, "field 'tvExam'", TextView.class);
    target.tvErr = Utils.findRequiredViewAsType(source, R.id.tv_fav_dialog_err, "field 'tvErr'", TextView.class);
    target.tvErrValue2 = Utils.findRequiredViewAsType(source, R.id.tv_fav_dialog_err_value2, "field 'tvErrValue2'", TextView.class);
    // The looked-up view is used both for the typed field and for the listener, and is kept so
    // unbind can detach that listener.
    view = Utils.findRequiredView(source, R.id.btn_fav_dialog_study, "field 'btnStudy' and method 'onStudyClick'");
    target.btnStudy = Utils.castView(view, R.id.btn_fav_dialog_study, "field 'btnStudy'", TextColorStateRL.class);
    view7f090101 = view;
    // Debouncing drops a repeated click that arrives before the first is handled, so one fast
    // double tap posts one event and dismisses once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStudyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_fav_dialog_exam, "field 'btnExam' and method 'onExamClick'");
    target.btnExam = Utils.castView(view, R.id.btn_fav_dialog_exam, "field 'btnExam'", TextColorStateRL.class);
    view7f090100 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExamClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_fav_dialog_err, "field 'btnErr' and method 'onErrClick'");
    target.btnErr = Utils.castView(view, R.id.btn_fav_dialog_err, "field 'btnErr'", TextColorStateRL.class);
    view7f0900ff = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onErrClick();
      }
    });
    // contentView stays a plain View because the fragment only animates its translationY.
    target.contentView = Utils.findRequiredView(source, R.id.content_dialog_fav_select, "field 'contentView'");
  }

  @Override
  public void unbind() {
    CourseFavSelectFragment target = this.target;
    // Clearing target first makes any second unbind throw instead of clearing views twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvStudy = null;
    target.tvExam = null;
    target.tvErr = null;
    target.tvErrValue2 = null;
    target.btnStudy = null;
    target.btnExam = null;
    target.btnErr = null;
    target.contentView = null;

    // Listeners are removed because each anonymous listener holds a reference to the fragment
    // through target.
    view7f090101.setOnClickListener(null);
    view7f090101 = null;
    view7f090100.setOnClickListener(null);
    view7f090100 = null;
    view7f0900ff.setOnClickListener(null);
    view7f0900ff = null;
  }
}
