/*
 * Connects three views of the classroom layout to ClassroomFragment's fields by id, throwing an
 * error that names the field if a required view is absent or of the wrong type; unbind clears
 * those fields and works only once.
 */
package com.bravano.vvportal.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravano.vvportal.R;
import com.bravano.vvportal.customview.PopupFragmentTitle;

public class ClassroomFragment_ViewBinding implements Unbinder {
    private ClassroomFragment target;

    public ClassroomFragment_ViewBinding(ClassroomFragment target, View source) {
        this.target = target;

        target.pft = Utils.findRequiredViewAsType(source, R.id.pft_classroom, "field 'pft'", PopupFragmentTitle.class);
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv_classroom, "field 'rv'", RecyclerView.class);
        target.tvErr = Utils.findRequiredView(source, R.id.tv_classroom_err, "field 'tvErr'");
    }

    @Override
    public void unbind() {
        ClassroomFragment target = this.target;
        // A second unbind call throws, because the target is cleared the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pft = null;
        target.rv = null;
        target.tvErr = null;
    }
}
