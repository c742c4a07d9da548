/*
 * Binds one classroom entry to a recycled card view. The constructor binds the annotated view
 * fields through ButterKnife, and bindData then fills those views from a ClassroomData. If the
 * book list has entries, it inflates one row per book; clicking a row posts an
 * OpenClassroomBookEvent on the default EventBus. If the list is null or empty, it shows the empty
 * view instead. It then sets the class name, teacher and student count text, and marks the class
 * as over once its end time has passed.
 */
package com.bravano.vvportal.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.entity.ClassroomBook;
import com.bravano.vvportal.entity.ClassroomData;
import com.bravano.vvportal.event.OpenClassroomBookEvent;
import com.bravano.vvportal.helper.ViewHelper;
import com.bravano.vvportal.image.ImageUtil;
import com.bravano.vvportal.util.TextTool;

import org.greenrobot.eventbus.EventBus;

public class ClassroomHolder extends RecyclerView.ViewHolder {
    /**
     * Inflater taken from the application context once and reused for every course row built in
     * bindData.
     */
    private final LayoutInflater inflater;

    @BindView(R.id.group_classroom_title)
    View groupTitle;

    @BindView(R.id.group_classroom)
    View groupBG;

    @BindView(R.id.ept_classroom)
    View eptView;

    @BindView(R.id.group_classroom_course)
    LinearLayout groupCourse;

    @BindView(R.id.tv_class_data_name)
    TextView tvClassName;

    @BindView(R.id.tv_class_data_name_over)
    TextView tvClassNameOver;

    @BindView(R.id.tv_class_data_author)
    TextView tvClassAuthor;

    @BindView(R.id.tv_class_data_stu_count)
    TextView tvClassStuCount;

    public ClassroomHolder(View itemView) {
        super(itemView);
        // Fills the @BindView fields from itemView; this must run before setViewElevation, which
        // reads groupBG.
        ButterKnife.bind(this, itemView);

        inflater = LayoutInflater.from(VVPApplication.instance);

        ViewHelper.setViewElevation(groupBG, 4);
    }

    public void bindData(ClassroomData classroomData) {
        if (classroomData.bookList != null && !classroomData.bookList.isEmpty()) {
            eptView.setVisibility(View.GONE);
            groupCourse.setVisibility(View.VISIBLE);
            // Holders are recycled, so rows from the previously bound entry are cleared first;
            // without this, rows would pile up across binds.
            groupCourse.removeAllViews();
            for (ClassroomBook classroomBook : classroomData.bookList) {
                View courseView = inflater.inflate(R.layout.holder_classroom_course, groupCourse, false);
                // The book is stored as the row's tag so the click listener reads it back from the
                // clicked view.
                courseView.setTag(classroomBook);
                courseView.setOnClickListener(view -> {
                    ClassroomBook tag = (ClassroomBook) view.getTag();
                    if (null != tag)
                        EventBus.getDefault().post(new OpenClassroomBookEvent(tag, classroomData));
                });

                TextView tvCourseName = courseView.findViewById(R.id.tv_class_data_course_name);
                TextView tvCourseAuthor = courseView.findViewById(R.id.tv_class_data_course_author);
                ImageView ivCourse = courseView.findViewById(R.id.tv_class_data_course_cover);
                // The cover URL is resolved from the book's type, company id, idf and cover URL
                // before the image is loaded into the row.
                ImageUtil.loadImageWithUrl(ivCourse, ivCourse, ImageUtil.getBookCoverUrlAuto(classroomBook.type, classroomBook.companyIdf,
                        classroomBook.idf, classroomBook.coverUrl), -2);
                TextTool.setText(tvCourseName, classroomBook.name);
                TextTool.setText(tvCourseAuthor, classroomBook.author);

                groupCourse.addView(courseView);
            }
        } else {
            // Taken for both a null and an empty list. Old rows are only hidden here, not removed.
            eptView.setVisibility(View.VISIBLE);
            groupCourse.setVisibility(View.GONE);
        }

        TextTool.setText(tvClassName, classroomData.groupName);
        tvClassAuthor.setText(VVPApplication.instance.getString(R.string.classroom_name, classroomData.teacherName));
        tvClassStuCount.setText(VVPApplication.instance.getString(R.string.classroom_stu_count, classroomData.gradeUserCnt));

        // Compares in seconds. For example, 1700000000500 ms becomes 1700000000 s, and if
        // groupPeriodEnd is 1699999999 the class shows as over. Both branches set the label and
        // background, so a recycled holder never keeps the previous state.
        if (System.currentTimeMillis() / 1000 > classroomData.groupPeriodEnd) {
            tvClassNameOver.setVisibility(View.VISIBLE);
            groupTitle.setBackgroundResource(R.drawable.shape_classroom_title_disable);
        } else {
            tvClassNameOver.setVisibility(View.GONE);
            groupTitle.setBackgroundResource(R.drawable.shape_classroom_title);
        }
    }
}
