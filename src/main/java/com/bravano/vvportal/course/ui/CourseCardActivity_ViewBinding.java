/*
 * Connects CourseCardActivity's view fields to views found under a root view. It attaches four
 * click handlers through debouncing listeners and resolves two header colours from resources.
 * unbind reverses all of it by nulling the fields and detaching the listeners, and it can run only
 * once.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.vvportal.R;
import com.bravano.vvportal.customview.FlexibleViewPager;
import com.bravano.vvportal.customview.RoundRectProgressBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class CourseCardActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private CourseCardActivity target;

  /**
   * These four click-target views are kept only so unbind can remove their listeners. Their names
   * come from their resource ids.
   */
  private View view7f0800bd;

  private View view7f0800b9;

  private View view7f0800bb;

  private View view7f0800af;

  public CourseCardActivity_ViewBinding(CourseCardActivity target) {
    // The activity form binds against the window's decor view, so every id is looked up across the
    // whole window.
    this(target, target.getWindow().getDecorView());
  }

  public CourseCardActivity_ViewBinding(final CourseCardActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws with the quoted field description when the id is absent or has
    // the wrong type, so a layout change fails at bind time.
    target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", ViewGroup.class);
    target.mPuppet = Utils.findRequiredView(source, R.id.course_card_puppet, "field 'mPuppet'");
    target.rpb = Utils.findRequiredViewAsType(source, R.id.pb_course_card, "field 'rpb'", RoundRectProgressBar.class);
    target.tvTop = Utils.findRequiredViewAsType(source, R.id.tv_course_card_top, "field 'tvTop'", TextView.class);
    target.tvHide = Utils.findRequiredViewAsType(source, R.id.tv_course_card_hide, "field 'tvHide'", TextView.class);
    target.tvTurn = Utils.findRequiredViewAsType(source, R.id.tv_course_card_turn, "field 'tvTurn'", TextView.class);
    target.tvFav = Utils.findRequiredViewAsType(source, R.id.tv_course_card_fav, "field 'tvFav'", TextView.class);
    target.srl = Utils.findRequiredViewAsType(source, R.id.srl_course_card, "field 'srl'", SmartRefreshLayout.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.vp_course_card, "field 'pager'", FlexibleViewPager.class);
    target.gestureView = Utils.findRequiredViewAsType(source, R.id.gesture_course_card, "field 'gestureView'", GestureViewCourseCard.class);
    target.tvLoadLeft = Utils.findRequiredViewAsType(source, R.id.tv_course_card_load_left, "field 'tvLoadLeft'", TextView.class);
    target.tvLoadRight = Utils.findRequiredViewAsType(source, R.id.tv_course_card_load_right, "field 'tvLoadRight'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.course_card_pb, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.btn_course_card_fav, "field 'btnFav2' and method 'onFavClick'");
    target.btnFav2 = view;
    view7f0800bd = view;
    // Debouncing listeners drop further clicks that arrive before the previously accepted click
    // has been posted, across all debounced views, so rapid taps call the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFavClick();
      }
    });
    target.ivFav = Utils.findRequiredViewAsType(source, R.id.iv_course_card_fav, "field 'ivFav'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_course_card_hide, "field 'btnHide' and method 'onSwitchPageClick'");
    target.btnHide = view;
    view7f0800b9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitchPageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_course_card_turn, "field 'btnTurn' and method 'onTurnPageClick'");
    target.btnTurn = view;
    view7f0800bb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTurnPageClick();
      }
    });
    target.tvNoFav = Utils.findRequiredView(source, R.id.tv_card_no_fav, "field 'tvNoFav'");
    // The return button is bound to a click method only, so it has no field on the target and is
    // reached solely through this holder field.
    view = Utils.findRequiredView(source, R.id.btn_course_card_return, "method 'onReturnClick'");
    view7f0800af = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReturnClick();
      }
    });

    Context context = source.getContext();
    // The colours are resolved once at bind time from the view's context, so theme or
    // configuration changes apply only on the next bind.
    target.headerBgColor = ContextCompat.getColor(context, R.color.c_f3f3f3);
    target.headerTextColor = ContextCompat.getColor(context, R.color.common_title_color);
  }

  @Override
  public void unbind() {
    CourseCardActivity target = this.target;
    // Calling unbind twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.mPuppet = null;
    target.rpb = null;
    target.tvTop = null;
    target.tvHide = null;
    target.tvTurn = null;
    target.tvFav = null;
    target.srl = null;
    target.pager = null;
    target.gestureView = null;
    target.tvLoadLeft = null;
    target.tvLoadRight = null;
    target.progressBar = null;
    target.btnFav2 = null;
    target.ivFav = null;
    target.btnHide = null;
    target.btnTurn = null;
    target.tvNoFav = null;

    // Clearing the listeners stops the views, which may outlive this binding, from keeping
    // references to the activity.
    view7f0800bd.setOnClickListener(null);
    view7f0800bd = null;
    view7f0800b9.setOnClickListener(null);
    view7f0800b9 = null;
    view7f0800bb.setOnClickListener(null);
    view7f0800bb = null;
    view7f0800af.setOnClickListener(null);
    view7f0800af = null;
  }
}
