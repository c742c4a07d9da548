/*
 * Binds CourseSelectFragment's views, click handlers and one dimension resource when
 * ButterKnife.bind runs for that fragment. The constructor fills the fragment's view fields and
 * attaches click listeners to the favourite, center menu and left return buttons. It also reads
 * the pager padding in pixels. unbind clears the view fields and listeners. It may run only once
 * per binding.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.vvportal.R;
import com.bravano.vvportal.customview.FlexibleViewPager;
import com.bravano.vvportal.customview.RoundRectProgressBar;

public class CourseSelectFragment_ViewBinding implements Unbinder {
  private CourseSelectFragment target;

  private View view7f0900fc;

  private View view7f0900fa;

  private View view7f0900fb;

  public CourseSelectFragment_ViewBinding(final CourseSelectFragment target, View source) {
    this.target = target;

    View view;
    // Every lookup here is required, so a layout missing any of these ids fails at bind time with
    // the quoted field name, not later with a null field.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_course_select, "field 'rootView'", ConstraintLayout.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pb_course_select, "field 'pb'", RoundRectProgressBar.class);
    target.pbLoading = Utils.findRequiredView(source, R.id.course_select_pb, "field 'pbLoading'");
    target.tvTop = Utils.findRequiredViewAsType(source, R.id.tv_course_select_top, "field 'tvTop'", TextView.class);
    // btnFav is stored as a plain View because the fragment needs it only as a click target and
    // field, not as a specific widget type.
    view = Utils.findRequiredView(source, R.id.btn_course_select_right, "field 'btnFav' and method 'onFavClick'");
    target.btnFav = view;
    view7f0900fc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFavClick();
      }
    });
    target.pager = Utils.findRequiredViewAsType(source, R.id.vp_course_select, "field 'pager'", FlexibleViewPager.class);
    target.loadLeft = Utils.findRequiredView(source, R.id.group_course_select_load_left, "field 'loadLeft'");
    target.loadRight = Utils.findRequiredView(source, R.id.group_course_select_load_right, "field 'loadRight'");
    target.tvLoadLeft = Utils.findRequiredViewAsType(source, R.id.tv_course_select_load_left, "field 'tvLoadLeft'", TextView.class);
    target.tvLoadRight = Utils.findRequiredViewAsType(source, R.id.tv_course_select_load_right, "field 'tvLoadRight'", TextView.class);
    target.mPuppet = Utils.findRequiredView(source, R.id.course_card_puppet, "field 'mPuppet'");
    // The center and left buttons have no field in the fragment; the view is kept only here so
    // unbind can remove its listener.
    view = Utils.findRequiredView(source, R.id.btn_course_select_center, "method 'onMenuClick'");
    view7f0900fa = view;
    // Debouncing listeners ignore a click that arrives before the previous click has been handled,
    // so rapid taps do not trigger repeated menu or return actions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_course_select_left, "method 'onReturnClick'");
    view7f0900fb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReturnClick();
      }
    });

    Context context = source.getContext();
    Resources res = context.getResources();
    // getDimensionPixelSize converts the dimension to whole pixels for the current screen density,
    // so pagerPadding is ready for use as a pixel offset.
    target.pagerPadding = res.getDimensionPixelSize(R.dimen.course_select_page_margin);
  }

  @Override
  public void unbind() {
    CourseSelectFragment target = this.target;
    // A second unbind throws here, because target was already cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view references are cleared; pagerPadding is an int and keeps its value.
    target.rootView = null;
    target.pb = null;
    target.pbLoading = null;
    target.tvTop = null;
    target.btnFav = null;
    target.pager = null;
    target.loadLeft = null;
    target.loadRight = null;
    target.tvLoadLeft = null;
    target.tvLoadRight = null;
    target.mPuppet = null;

    // Removing listeners drops the anonymous classes that capture the fragment, so the views no
    // longer keep it reachable.
    view7f0900fc.setOnClickListener(null);
    view7f0900fc = null;
    view7f0900fa.setOnClickListener(null);
    view7f0900fa = null;
    view7f0900fb.setOnClickListener(null);
    view7f0900fb = null;
  }
}
