/*
 * Binds the course selection page's views to fields of a CourseSelectPageFragment, wires their
 * click handlers, then reads two colours and a pixel size from resources. unbind reverses only the
 * view and listener part. The constructor looks up every view under source by id and stores it on
 * the target. For each clickable view it also keeps the view in a private field, so unbind can
 * later remove its listener. Lessons 2 to 4 each have a text view and an icon that lead to the
 * same handler. An instance serves one bind and one unbind.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravano.vvportal.R;
import com.bravano.vvportal.customview.CircleProgressBar;

public class CourseSelectPageFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound; unbind sets this to null, which also marks the binding as cleared.
     */
    private CourseSelectPageFragment target;

    /**
     * These views are kept only so unbind can detach their listeners after the target's own fields
     * have been nulled.
     */
    private View cpbClickView;
    private View tvLesson2ClickView;
    private View tvLesson3ClickView;
    private View tvLesson4ClickView;
    private View ivLesson2ClickView;
    private View ivLesson3ClickView;
    private View ivLesson4ClickView;

    public CourseSelectPageFragment_ViewBinding(CourseSelectPageFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws an IllegalStateException carrying this description when the id
        // is absent under source, so a layout missing any id fails at bind time instead of leaving
        // a null field.
        view = Utils.findRequiredView(source, R.id.cpb_course_select_lesson, "field 'cpb' and method 'onFirstClick'");
        target.cpb = Utils.castView(view, R.id.cpb_course_select_lesson, "field 'cpb'", CircleProgressBar.class);
        cpbClickView = view;
        // DebouncingOnClickListener drops a repeated click that arrives before the pending one has
        // been processed, so a fast double tap reaches the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Only this handler receives the clicked view; the lesson handlers take no
                // argument.
                target.onFirstClick(p0);
            }
        });
        target.tvFirst = Utils.findRequiredViewAsType(source, R.id.tv_course_select_1, "field 'tvFirst'", TextView.class);
        // ivFirst, rootView, groupCPB and bl are stored as plain View, so no type check is made
        // for them.
        target.ivFirst = Utils.findRequiredView(source, R.id.ic_course_select_1, "field 'ivFirst'");
        target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_course_select_page, "field 'ivCover'", ImageView.class);
        target.rootView = Utils.findRequiredView(source, R.id.root_course_select_page, "field 'rootView'");
        target.groupCPB = Utils.findRequiredView(source, R.id.group_course_select_cpb, "field 'groupCPB'");
        target.tvLessonName = Utils.findRequiredViewAsType(source, R.id.tv_course_select_lesson_name, "field 'tvLessonName'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_course_select_2, "field 'tvLesson2' and method 'onLesson2Click'");
        target.tvLesson2 = Utils.castView(view, R.id.tv_course_select_2, "field 'tvLesson2'", TextView.class);
        tvLesson2ClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLesson2Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_course_select_3, "field 'tvLesson3' and method 'onLesson3Click'");
        target.tvLesson3 = Utils.castView(view, R.id.tv_course_select_3, "field 'tvLesson3'", TextView.class);
        tvLesson3ClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLesson3Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_course_select_4, "field 'tvLesson4' and method 'onLesson4Click'");
        target.tvLesson4 = Utils.castView(view, R.id.tv_course_select_4, "field 'tvLesson4'", TextView.class);
        tvLesson4ClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLesson4Click();
            }
        });
        // The icon for lesson 2 calls the same onLesson2Click as tvLesson2, so tapping either the
        // text or the icon has the same effect; lessons 3 and 4 follow the same pattern.
        view = Utils.findRequiredView(source, R.id.ic_course_select_2, "field 'ivLesson2' and method 'onLesson2Click'");
        target.ivLesson2 = Utils.castView(view, R.id.ic_course_select_2, "field 'ivLesson2'", ImageView.class);
        ivLesson2ClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLesson2Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.ic_course_select_3, "field 'ivLesson3' and method 'onLesson3Click'");
        target.ivLesson3 = Utils.castView(view, R.id.ic_course_select_3, "field 'ivLesson3'", ImageView.class);
        ivLesson3ClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLesson3Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.ic_course_select_4, "field 'ivLesson4' and method 'onLesson4Click'");
        target.ivLesson4 = Utils.castView(view, R.id.ic_course_select_4, "field 'ivLesson4'", ImageView.class);
        ivLesson4ClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLesson4Click();
            }
        });
        target.ivStar2 = Utils.findRequiredViewAsType(source, R.id.iv_course_select_2_star, "field 'ivStar2'", ImageView.class);
        target.ivStar3 = Utils.findRequiredViewAsType(source, R.id.iv_course_select_3_star, "field 'ivStar3'", ImageView.class);
        target.ivStar4 = Utils.findRequiredViewAsType(source, R.id.iv_course_select_4_star, "field 'ivStar4'", ImageView.class);
        target.bl = Utils.findRequiredView(source, R.id.bl_course_select, "field 'bl'");

        // Resources are resolved through the source view's context only after every view is found,
        // so a missing view throws before any of these reads.
        Context context = source.getContext();
        Resources res = context.getResources();
        // ContextCompat.getColor returns a resolved ARGB int, so the fragment stores colour values
        // ready to apply.
        target.defColor = ContextCompat.getColor(context, R.color.course_blue);
        target.buyColor = ContextCompat.getColor(context, R.color.course_red);
        // getDimensionPixelSize rounds the dimension to whole pixels and keeps any non-zero size
        // at least 1 pixel.
        target.cpbTranslate = res.getDimensionPixelSize(R.dimen.course_cpb_translate_y);
    }

    @Override
    public void unbind() {
        CourseSelectPageFragment target = this.target;
        // A second unbind throws here, because the first one cleared this.target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The int fields defColor, buyColor and cpbTranslate are left as they are; only view
        // references are cleared.
        target.cpb = null;
        target.tvFirst = null;
        target.ivFirst = null;
        target.ivCover = null;
        target.rootView = null;
        target.groupCPB = null;
        target.tvLessonName = null;
        target.tvLesson2 = null;
        target.tvLesson3 = null;
        target.tvLesson4 = null;
        target.ivLesson2 = null;
        target.ivLesson3 = null;
        target.ivLesson4 = null;
        target.ivStar2 = null;
        target.ivStar3 = null;
        target.ivStar4 = null;
        target.bl = null;

        // Removing each listener drops the view's hold on the anonymous listener, which refers to
        // the fragment.
        cpbClickView.setOnClickListener(null);
        cpbClickView = null;
        tvLesson2ClickView.setOnClickListener(null);
        tvLesson2ClickView = null;
        tvLesson3ClickView.setOnClickListener(null);
        tvLesson3ClickView = null;
        tvLesson4ClickView.setOnClickListener(null);
        tvLesson4ClickView = null;
        ivLesson2ClickView.setOnClickListener(null);
        ivLesson2ClickView = null;
        ivLesson3ClickView.setOnClickListener(null);
        ivLesson3ClickView = null;
        ivLesson4ClickView.setOnClickListener(null);
        ivLesson4ClickView = null;
    }
}
