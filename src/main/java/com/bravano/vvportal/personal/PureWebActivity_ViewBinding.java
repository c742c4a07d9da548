/*
 * Binds the activity's layout views to its container and rrpb fields, failing with an error that
 * names the field if a required view is missing, and clears both on unbind.
 */
package com.bravano.vvportal.personal;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.vvportal.R;
import com.bravano.vvportal.customview.RoundRectProgressBar;

public class PureWebActivity_ViewBinding implements Unbinder {
  private PureWebActivity target;

  public PureWebActivity_ViewBinding(PureWebActivity target) {
    // Without a given root view, views are looked up from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public PureWebActivity_ViewBinding(PureWebActivity target, View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.container_webview_pure, "field 'container'", ViewGroup.class);
    target.rrpb = Utils.findRequiredViewAsType(source, R.id.rrpb_pure_web, "field 'rrpb'", RoundRectProgressBar.class);
  }

  @Override
  public void unbind() {
    PureWebActivity target = this.target;
    // A second unbind throws, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.rrpb = null;
  }
}
