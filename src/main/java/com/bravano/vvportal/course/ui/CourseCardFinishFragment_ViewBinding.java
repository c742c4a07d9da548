/*
 * Connects a CourseCardFinishFragment to its inflated layout. It finds the title text and the four
 * WeChat share views and stores them in the fragment's fields. It also attaches debouncing click
 * listeners that call the fragment's share, return and close methods. Every view given a listener
 * is also kept in a private field, so unbind can detach it later. unbind clears all of this and
 * may run only once per binding.
 */
package com.bravano.vvportal.course.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.vvportal.R;

public class CourseCardFinishFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null value marks the binding as already released.
     */
    private CourseCardFinishFragment target;

    /**
     * One field per clickable view, kept only so unbind can remove its listener.
     */
    private View view7f090340;
    private View view7f090627;
    private View view7f090341;
    private View view7f090628;
    private View view7f09033f;
    private View view7f090626;
    private View view7f0900ea;
    private View view7f0900e9;

    /**
     * Each findRequired call fails if its id is missing from the layout, using the quoted
     * description in the error, so the layout must contain all nine ids.
     */
    public CourseCardFinishFragment_ViewBinding(final CourseCardFinishFragment target, View source) {
        this.target = target;

        View view;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_course_card_finish_title, "field 'tvTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_course_card_finish_share_wx_friends, "field 'ivWXFriend' and method 'clickWeixinFriend'");
        target.ivWXFriend = view;
        view7f090340 = view;
        // DebouncingOnClickListener filters rapid repeated clicks; the fragment's own
        // UITool.quickClick check applies on top of it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickWeixinFriend();
            }
        });
        // The icon and its label both call clickWeixinFriend, so either one acts as the button.
        view = Utils.findRequiredView(source, R.id.tv_course_card_finish_share_wx_friends, "field 'tvWXFriend' and method 'clickWeixinFriend'");
        target.tvWXFriend = view;
        view7f090627 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickWeixinFriend();
            }
        });
        // The group icon and label likewise share clickWeixinGroup.
        view = Utils.findRequiredView(source, R.id.iv_course_card_finish_share_wx_group, "field 'ivWXGroup' and method 'clickWeixinGroup'");
        target.ivWXGroup = view;
        view7f090341 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickWeixinGroup();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_course_card_finish_share_wx_group, "field 'tvWXGroup' and method 'clickWeixinGroup'");
        target.tvWXGroup = view;
        view7f090628 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickWeixinGroup();
            }
        });
        // The copy-link views are not stored on the fragment; only the listener is attached,
        // through these private fields.
        view = Utils.findRequiredView(source, R.id.iv_course_card_finish_share_copy_link, "method 'clickCopyLink'");
        view7f09033f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickCopyLink();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_course_card_finish_share_copy_link, "method 'clickCopyLink'");
        view7f090626 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickCopyLink();
            }
        });
        // Return and close buttons get listeners only and have no fragment field.
        view = Utils.findRequiredView(source, R.id.btn_course_card_finish_return, "method 'onReturnClick'");
        view7f0900ea = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReturnClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_course_card_finish_close, "method 'onCloseClick'");
        view7f0900e9 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCloseClick();
            }
        });
    }

    @Override
    public void unbind() {
        CourseCardFinishFragment target = this.target;
        // A second unbind throws, since target was set to null by the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling the fragment's view fields stops it from holding on to the destroyed view tree.
        target.tvTitle = null;
        target.ivWXFriend = null;
        target.tvWXFriend = null;
        target.ivWXGroup = null;
        target.tvWXGroup = null;

        // Removing each listener stops the old views from calling into the fragment after
        // unbinding.
        view7f090340.setOnClickListener(null);
        view7f090340 = null;
        view7f090627.setOnClickListener(null);
        view7f090627 = null;
        view7f090341.setOnClickListener(null);
        view7f090341 = null;
        view7f090628.setOnClickListener(null);
        view7f090628 = null;
        view7f09033f.setOnClickListener(null);
        view7f09033f = null;
        view7f090626.setOnClickListener(null);
        view7f090626 = null;
        view7f0900ea.setOnClickListener(null);
        view7f0900ea = null;
        view7f0900e9.setOnClickListener(null);
        view7f0900e9 = null;
    }
}
