/*
 * Binds groupPro from the inflated view for ButterKnife and sets it back to null on unbind.
 */
package com.bravano.vvportal.fragment.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.vvportal.R;

public class ForceLoginFragment_ViewBinding implements Unbinder {
  private ForceLoginFragment target;

  public ForceLoginFragment_ViewBinding(ForceLoginFragment target, View source) {
    this.target = target;

    target.groupPro = Utils.findRequiredView(source, R.id.group_pro, "field 'groupPro'");
  }

  @Override
  public void unbind() {
    ForceLoginFragment target = this.target;
    // A second unbind throws, because target is set to null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupPro = null;
  }
}
