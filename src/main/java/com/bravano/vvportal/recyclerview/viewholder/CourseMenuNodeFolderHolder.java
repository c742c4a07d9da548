/*
 * Shows a folder node of a course menu with its name, indented by tree level, and an icon for its
 * expanded or collapsed state. The constructor takes three level margins and the folder callback.
 * bindModel stores the node, sets its text and its start margin through the level helper, and
 * picks the collapse icon when the node is expanded or the expand icon otherwise. A click on the
 * root view passes the stored node to the callback, which decides what to do with it.
 */
package com.bravano.vvportal.recyclerview.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.multimedia.course.Course;
import com.bravano.vvportal.multimedia.course.CourseMenu;
import com.bravano.vvportal.util.TextTool;

public class CourseMenuNodeFolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private CourseMenu courseMenu;

    private final boolean isDetailPage;

    private TextView tv;
    private ImageView iv;
    private View rootView;

    // offset
    private final int marginLv0;
    private final int marginLv1;
    private final int marginLv2;

    private OnNodeFolderCallback callback;

    public CourseMenuNodeFolderHolder(View itemView, boolean isDetailPage, OnNodeFolderCallback callback,
                                      int marginLv0, int marginLv1, int marginLv2) {
        super(itemView);
        this.isDetailPage = isDetailPage;

        this.marginLv0 = marginLv0;
        this.marginLv1 = marginLv1;
        this.marginLv2 = marginLv2;

        getView(itemView);
        setView();
        setOnNodeFolderCallback(callback);
    }

    private void setView() {
        // The item view is the only click target; the icon has no separate listener.
        rootView.setOnClickListener(this);
    }

    private void getView(View itemView) {
        rootView = itemView;
        tv = itemView.findViewById(R.id.tv_course_menu_folder);
        iv = itemView.findViewById(R.id.iv_course_menu_folder);
    }

    public void bindModel(CourseMenu courseMenu, Book book, Course course) {
        this.courseMenu = courseMenu;
        TextTool.setText(tv, courseMenu.menuNodeName);

        // The helper picks one of the three margins for the node's level and applies it to the
        // row.
        UIHelper.setLevelMarginStart(courseMenu, marginLv0, marginLv1, marginLv2, rootView);

        // An expanded node shows the collapse icon and a collapsed one shows the expand icon, so
        // the icon shows what a click will do.
        if (courseMenu.isExpand) {
            iv.setImageResource(R.mipmap.btn_course_menu_collaps);
        } else {
            iv.setImageResource(R.mipmap.btn_course_menu_expand);
        }
    }


    @Override
    public void onClick(View v) {
        // The callback fires only when the clicked view's id is root_course_menu_folder, so the
        // item layout's root must carry that id.
        if (v.getId() == R.id.root_course_menu_folder) {
            if (callback != null) {
                callback.onFolderClick(courseMenu);
            }
        }
    }

    public void setOnNodeFolderCallback(OnNodeFolderCallback callback) {
        this.callback = callback;
    }

    public interface OnNodeFolderCallback {
        void onFolderClick(CourseMenu courseMenu);
    }
}
