/*
 * Connects a ClassroomHolder's view fields to views in its item layout and later releases them.
 * The constructor looks up each view by id in source and assigns it to the holder. Some views are
 * also checked against their expected type. unbind nulls every field and the stored target, so it
 * can run only once.
 */
package com.bravano.vvportal.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.vvportal.R;

public class ClassroomHolder_ViewBinding implements Unbinder {
  /**
   * The holder being bound; it is set to null by unbind, which marks the bindings as cleared.
   */
  private ClassroomHolder target;

  public ClassroomHolder_ViewBinding(ClassroomHolder target, View source) {
    this.target = target;

    // Each lookup is required. ButterKnife throws, naming the quoted field, if the id is absent
    // from source.
    target.groupTitle = Utils.findRequiredView(source, R.id.group_classroom_title, "field 'groupTitle'");
    target.groupBG = Utils.findRequiredView(source, R.id.group_classroom, "field 'groupBG'");
    target.eptView = Utils.findRequiredView(source, R.id.ept_classroom, "field 'eptView'");
    // The typed lookups also check that the found view is of the given class before assigning it.
    target.groupCourse = Utils.findRequiredViewAsType(source, R.id.group_classroom_course, "field 'groupCourse'", LinearLayout.class);
    target.tvClassName = Utils.findRequiredViewAsType(source, R.id.tv_class_data_name, "field 'tvClassName'", TextView.class);
    target.tvClassNameOver = Utils.findRequiredViewAsType(source, R.id.tv_class_data_name_over, "field 'tvClassNameOver'", TextView.class);
    target.tvClassAuthor = Utils.findRequiredViewAsType(source, R.id.tv_class_data_author, "field 'tvClassAuthor'", TextView.class);
    target.tvClassStuCount = Utils.findRequiredViewAsType(source, R.id.tv_class_data_stu_count, "field 'tvClassStuCount'", TextView.class);
  }

  @Override
  public void unbind() {
    ClassroomHolder target = this.target;
    // A second unbind call finds the target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupTitle = null;
    target.groupBG = null;
    target.eptView = null;
    target.groupCourse = null;
    target.tvClassName = null;
    target.tvClassNameOver = null;
    target.tvClassAuthor = null;
    target.tvClassStuCount = null;
  }
}
