/*
 * Connects a CourseCardFragment to its layout by finding its two card groups, and nulls them again
 * on unbind, which may run only once.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.vvportal.R;

public class CourseCardFragment_ViewBinding implements Unbinder {
    private CourseCardFragment target;

    public CourseCardFragment_ViewBinding(CourseCardFragment target, View source) {
        this.target = target;

        // groupFront is bound to the id ending in right and groupBack to the id ending in left;
        // both must exist in the layout or binding fails.
        target.groupFront = Utils.findRequiredViewAsType(source, R.id.course_card_group_right, "field 'groupFront'", ViewGroup.class);
        target.groupBack = Utils.findRequiredViewAsType(source, R.id.course_card_group_left, "field 'groupBack'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        CourseCardFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.groupFront = null;
        target.groupBack = null;
    }
}
