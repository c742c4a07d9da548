/*
 * Flattens a course's menu tree into the rows now visible and shows folders and lessons with
 * separate holders. buildNodes walks the root nodes depth first, adds each CourseMenu and descends
 * only into expanded folders, so collapsing a folder hides its whole subtree. Folder clicks return
 * through onFolderClick, which toggles expansion, rebuilds and refreshes the list. startPlay and
 * refreshItemObj change lesson state or the source objects and also refresh every row.
 */
package com.bravano.vvportal.recyclerview.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.interfaces.MultimediaPlaylistClickListener;
import com.bravano.vvportal.multimedia.course.Course;
import com.bravano.vvportal.multimedia.course.CourseMenu;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.multimedia.course.ViewerCourseConstants;
import com.bravano.vvportal.multimedia.playlist.MenuNode;
import com.bravano.vvportal.multimedia.playlist.MenuNodeHelper;
import com.bravano.vvportal.recyclerview.viewholder.CourseMenuNodeFolderHolder;
import com.bravano.vvportal.recyclerview.viewholder.CourseMenuNodeLessonHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程目录（播放列表）：目录节点可展开收起，课时节点显示播放、下载、购买状态
 */
public class CourseMenuNodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CourseMenuNodeFolderHolder.OnNodeFolderCallback {

    private final LayoutInflater inflater;
    private final boolean isDetailPage;
    private final MultimediaPlaylistClickListener listener;
    private final OnItemInsertListener insertListener;
    /**
     * Indent sizes for three depth levels, read once and passed to every holder.
     */
    private final int marginLv0, marginLv1, marginLv2;

    private Book book;
    private Course course;

    // 当前显示的节点
    public final ArrayList<CourseMenu> nodes = new ArrayList<>();

    public CourseMenuNodeAdapter(Context context, Book book, Course course, boolean isDetailPage,
                                 MultimediaPlaylistClickListener listener, OnItemInsertListener insertListener) {
        this.inflater = LayoutInflater.from(context);
        this.book = book;
        this.course = course;
        this.isDetailPage = isDetailPage;
        this.listener = listener;
        this.insertListener = insertListener;

        Resources res = context.getResources();
        marginLv0 = res.getDimensionPixelSize(R.dimen.multimedia_menu_margin_lv0);
        marginLv1 = res.getDimensionPixelSize(R.dimen.multimedia_menu_margin_lv1);
        marginLv2 = res.getDimensionPixelSize(R.dimen.multimedia_menu_margin_lv2);

        // Building in the constructor makes getItemCount correct before the first layout.
        buildNodes();
    }

    private void buildNodes() {
        nodes.clear();
        // With no course or no menus, the list stays empty.
        if (course == null || course.mMenus == null) return;
        addVisible(MenuNodeHelper.getRootNodes(course.mMenus));
    }

    private void addVisible(List<MenuNode> list) {
        for (MenuNode node : list) {
            // Nodes that are not CourseMenu are skipped together with their subtrees.
            if (!(node instanceof CourseMenu)) continue;
            CourseMenu menu = (CourseMenu) node;
            // Lesson nodes without lesson data are left out.
            if (menu.isLesson() && menu.lesson == null) continue;
            nodes.add(menu);
            // Preorder: a folder comes before its children. For example, an expanded folder A with
            // lessons L1 and L2, followed by a collapsed folder B, gives A, L1, L2, B.
            if (menu.isFolder() && menu.isExpanded()) {
                addVisible(menu.children);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return nodes.get(position).getItemType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than FOLDER_NODE gets the lesson holder.
        if (viewType == MenuNode.NodeType.FOLDER_NODE) {
            View v = inflater.inflate(R.layout.holder_course_menu_folder, parent, false);
            return new CourseMenuNodeFolderHolder(v, isDetailPage, this, marginLv0, marginLv1, marginLv2);
        } else {
            View v = inflater.inflate(R.layout.holder_course_menu_lesson, parent, false);
            return new CourseMenuNodeLessonHolder(v, isDetailPage, listener, marginLv0, marginLv1, marginLv2);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CourseMenu menu = nodes.get(position);
        // Lesson rows are bound only when a book is set. The last flag tells the holder whether it
        // is the final visible row.
        if (holder instanceof CourseMenuNodeFolderHolder) {
            ((CourseMenuNodeFolderHolder) holder).bindModel(menu, book, course);
        } else if (book != null) {
            ((CourseMenuNodeLessonHolder) holder).bindModel(menu, book, course, position == nodes.size() - 1);
        }
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }

    @Override
    public void onFolderClick(CourseMenu courseMenu) {
        // The folder's own expanded flag decides what buildNodes shows. notifyDataSetChanged is
        // used because a whole subtree can appear or vanish at once.
        boolean expand = !courseMenu.isExpanded();
        courseMenu.setExpanded(expand);
        buildNodes();
        notifyDataSetChanged();
        // The insert callback fires only when a folder opens and has sub-items, never on collapse.
        if (expand && insertListener != null && !courseMenu.getSubItems().isEmpty()) {
            insertListener.onItemInsert();
        }
    }

    /**
     * 标记正在播放的课，index 为课在课程列表中的位置
     */
    public void startPlay(int index) {
        // Each lesson whose index matches becomes PLAYING and every other lesson becomes STOP;
        // with no match, all lessons stop. For example, startPlay(2) marks only the lesson with
        // index 2.
        if (course == null || course.mLessons == null) return;
        for (Lesson lesson : course.mLessons) {
            lesson.playState = lesson.index == index
                    ? ViewerCourseConstants.LessonPlayStatus.PLAYING
                    : ViewerCourseConstants.LessonPlayStatus.STOP;
        }
        notifyDataSetChanged();
    }

    public void refreshItemObj(Book nBook, Course nCourse) {
        // A null argument keeps the current object. The nodes are rebuilt either way, so the
        // expanded flags stored in the menus decide what is shown.
        if (nBook != null) {
            this.book = nBook;
        }
        if (nCourse != null) {
            this.course = nCourse;
        }
        buildNodes();
        notifyDataSetChanged();
    }

    /**
     * Called after a folder that has sub-items is expanded.
     */
    public interface OnItemInsertListener {
        void onItemInsert();
    }
}
