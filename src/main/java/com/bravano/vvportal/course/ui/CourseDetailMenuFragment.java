/*
 * Lists a course's menu tree as a flat RecyclerView, inlining the children of expanded nodes, and
 * reacts to taps in one of three modes. On the course select page (forSelect) a non-unit tap posts
 * CourseSelectChangeEvent. For card courses a non-unit tap posts CourseContentEvent. Otherwise
 * lessons open through UIHelper's lesson action type and other rows toggle. Root nodes come from
 * the explicit menus list if given, else from course.mMenus. EventBus highlight events recolour
 * the matching lesson row, and PDF lessons open only after their book info arrives as
 * ParseBookInfoForCoursePDFEvent.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.course.CourseCardWorker;
import com.bravano.vvportal.course.event.CourseContentEvent;
import com.bravano.vvportal.course.event.CourseDetailHighlightEvent;
import com.bravano.vvportal.course.event.CourseDetailMenuReturnEvent;
import com.bravano.vvportal.course.event.CourseSelectChangeEvent;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.event.ParseBookInfoForCoursePDFEvent;
import com.bravano.vvportal.helper.UIHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.multimedia.course.Course;
import com.bravano.vvportal.multimedia.course.CourseMenu;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.multimedia.playlist.MenuNode;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.VVPRequestCallback;
import com.bravano.vvportal.util.UITool;
import com.bravano.vvportal.worker.uiworker.DetailWorker;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 课程目录：课程选择页中点击跳到对应单元/页，课程详情和内容页中点击打开课时
 */
public class CourseDetailMenuFragment extends VVPBaseFragment {

    private static final String KEY_BOOK = "1";
    private static final String KEY_COURSE = "2";
    private static final String KEY_MENUS = "3";
    private static final String KEY_FOR_SELECT = "4";
    private static final String KEY_FIRST_OPEN = "5";

    /**
     * Cast in onAttachContext, so the host activity must be a VVPTokenActivity or attaching throws
     * ClassCastException.
     */
    private VVPTokenActivity mActivity;

    private Book book;
    private Course course;
    private ArrayList<CourseMenu> menus;
    private boolean forSelect;
    private boolean firstOpen;

    private RecyclerView rv;
    private MenuAdapter adapter;
    /**
     * -1 means no row is highlighted until a CourseDetailHighlightEvent sets a lesson id.
     */
    private int highlightLessonId = -1;

    public static CourseDetailMenuFragment newInstance(Book book, Course course, ArrayList<CourseMenu> menus) {
        return newInstance(book, course, menus, false, false);
    }

    public static CourseDetailMenuFragment newInstanceForCourseSelect(Book book, Course course, ArrayList<CourseMenu> menus, boolean firstOpen) {
        return newInstance(book, course, menus, true, firstOpen);
    }

    private static CourseDetailMenuFragment newInstance(Book book, Course course, ArrayList<CourseMenu> menus, boolean forSelect, boolean firstOpen) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_BOOK, book);
        args.putSerializable(KEY_COURSE, course);
        args.putSerializable(KEY_MENUS, menus);
        args.putBoolean(KEY_FOR_SELECT, forSelect);
        args.putBoolean(KEY_FIRST_OPEN, firstOpen);
        CourseDetailMenuFragment fragment = new CourseDetailMenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        mActivity = (VVPTokenActivity) getActivity();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            book = (Book) args.getSerializable(KEY_BOOK);
            course = (Course) args.getSerializable(KEY_COURSE);
            menus = (ArrayList<CourseMenu>) args.getSerializable(KEY_MENUS);
            forSelect = args.getBoolean(KEY_FOR_SELECT);
            // firstOpen holds only on a fresh creation; after a restore it is false, so the user's
            // expansion state is not collapsed again.
            firstOpen = args.getBoolean(KEY_FIRST_OPEN) && savedInstanceState == null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_detail_menu, container, false);

        View header = view.findViewById(R.id.group_course_detail_menu_header);
        TextView tvTitle = view.findViewById(R.id.tv_course_detail_menu_title);
        rv = view.findViewById(R.id.rv_course_detail_menu);

        // Only the course select mode shows the header with the course name and a return button,
        // and consumes touches on empty areas so they do not reach views below.
        if (forSelect) {
            header.setVisibility(View.VISIBLE);
            if (course != null) tvTitle.setText(course.courseName);
            view.findViewById(R.id.btn_course_detail_menu_return)
                    .setOnClickListener(v -> EventBus.getDefault().post(new CourseDetailMenuReturnEvent()));
            view.setOnTouchListener((v, event) -> true);
        } else {
            header.setVisibility(View.GONE);
        }

        // 第一次打开只列出单元，之后保持用户的展开状态
        if (firstOpen) {
            // Cleared right away so a later onCreateView on the same instance keeps the user's
            // expansion. Only root nodes are collapsed; deeper states are left alone but stay
            // hidden under collapsed parents.
            firstOpen = false;
            for (CourseMenu menu : getRootMenus()) {
                menu.setExpand(false);
            }
        }

        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MenuAdapter();
        rv.setAdapter(adapter);
        // Needs the adapter assigned first, because refreshList calls adapter.setNodes.
        refreshList();

        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Null arguments keep the current values, and before the view exists only the fields change;
     * the list is then built in onCreateView. When an explicit menus list was given, a new course
     * does not change the rows, because getRootMenus prefers menus.
     */
    public void refreshData(Book book, Course course) {
        if (book != null) this.book = book;
        if (course != null) this.course = course;
        if (adapter != null) refreshList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHighlight(CourseDetailHighlightEvent event) {
        highlightLessonId = event.lessonId;
        // Rebinding all rows recolours both the old and the new highlighted lesson.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /* PDF课时：获取图书信息后打开 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetBookInfo(ParseBookInfoForCoursePDFEvent event) {
        // A result missing its detail, book or menu is reported as a network error.
        if (event.detail == null || event.detail.book == null || event.courseMenu == null) {
            mActivity.errToastNetwork();
            return;
        }
        // Every registered menu fragment receives this event, so results for another book id are
        // ignored here.
        if (book == null || event.detail.book.id != book.id) return;

        // The freshly parsed book replaces the stored one before the lesson is opened at the
        // menu's lesson id.
        book = event.detail.book;
        ViewerWorker.getInstance().openBookLoadingWithLessonIdAndAddBookcase(mActivity, book, event.courseMenu.lessonId, false);
    }

    private List<CourseMenu> getRootMenus() {
        if (menus != null) return menus;
        if (course != null && course.mMenus != null) return course.mMenus;
        // The empty fallback list is not stored, so nothing done to it persists.
        return new ArrayList<>();
    }

    private void refreshList() {
        ArrayList<CourseMenu> visible = new ArrayList<>();
        addVisible(getRootMenus(), visible);
        // Rebuilt from the tree on every call, so expansion changes show up only after refreshList
        // runs.
        adapter.setNodes(visible);
    }

    /**
     * Walks the tree depth first, adding each node before its children. Nodes that are not
     * CourseMenu are skipped together with their subtrees. Example: unit A expanded with lessons
     * a1, a2 and unit B collapsed with b1 gives [A, a1, a2, B].
     */
    private void addVisible(List<? extends MenuNode> nodes, ArrayList<CourseMenu> result) {
        for (MenuNode node : nodes) {
            if (!(node instanceof CourseMenu)) continue;
            result.add((CourseMenu) node);
            if (node.isExpand) addVisible(node.children, result);
        }
    }

    private void onMenuClick(CourseMenu menu) {
        if (UITool.quickClick()) return;

        // Level 0 rows are units. In the select and card modes they only toggle.
        boolean isUnit = menu.level == 0;
        if (forSelect) {
            if (isUnit) toggle(menu);
            else EventBus.getDefault().post(new CourseSelectChangeEvent(menu.unitIndex, menu.pageIndex));
        } else if (course != null && course.isCardCourse()) {
            if (isUnit) toggle(menu);
            else EventBus.getDefault().post(new CourseContentEvent(book, course, menu, menu.unitIndex, menu.pageIndex, -1));
        } else if (menu.isLesson() && menu.lesson != null) {
            openLesson(menu);
        } else {
            toggle(menu);
        }
    }

    private void toggle(CourseMenu menu) {
        // Leaf rows cannot toggle, so no refresh happens for them.
        if (menu.children.isEmpty()) return;
        menu.setExpand(!menu.isExpand);
        refreshList();
    }

    private void openLesson(CourseMenu menu) {
        if (book == null) return;
        Lesson lesson = menu.lesson;
        int freeType = UIHelper.getFreeType(book.chargeType, book.periodAuthorized);
        // Without a course the trial start lesson number is 0.
        int startLessonNo = course != null ? course.courseTrial : 0;

        // Action 6 shows the login dialog, 5 shows the pay fragment, 4 opens the lesson as a web
        // lesson, and any other value opens it by lesson kind.
        switch (UIHelper.getLessonActionType(freeType, lesson, startLessonNo)) {
            case 6:
                mActivity.showLoginDialog();
                break;
            case 5:
                mActivity.showPayFragment(book, "");
                break;
            case 4:
                mActivity.openWebLesson(lesson, book, false);
                break;
            default:
                // Exams open through CourseCardWorker, PDF lessons first fetch book info, and
                // every other lesson opens in the viewer at its lesson id, adding the book to the
                // bookcase.
                if (lesson.isExam()) {
                    CourseCardWorker.openExam(mActivity, lesson, book);
                } else if (lesson.isPDFLesson()) {
                    getBookInfoForPDF(menu);
                } else {
                    ViewerWorker.getInstance().openBookLoadingWithLessonIdAndAddBookcase(mActivity, book, lesson.lessonId, false);
                }
                break;
        }
    }

    private void getBookInfoForPDF(CourseMenu menu) {
        // With no network no request is sent and the user only gets a network error toast.
        if (!RequestWorker.networkIsAvailable()) {
            mActivity.errToastNetwork();
            return;
        }
        try {
            // The response goes, together with the clicked menu, to
            // DetailWorker.parseForCoursePDF. Opening happens only in onGetBookInfo, which reads
            // the lesson id from the event's courseMenu.
            RequestWorker.getBookInfo(false, book.companyId, book.companyIdentifier, book.identifier, book.id, null, new VVPRequestCallback() {
                @Override
                public void onResponse(String s, Map<String, String> additional) {
                    DetailWorker.parseForCoursePDF(s, menu);
                }

                @Override
                public void onError(Throwable throwable) {
                    LogTool.error(throwable);
                    // The error callback may arrive after the fragment lost its activity, hence
                    // the null check.
                    if (mActivity != null) mActivity.errToastNetwork();
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while building or sending the request, not failures
            // reported later through onError.
            LogTool.error(e);
            mActivity.errToastNetwork();
        }
    }

    private class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.Holder> {
        /**
         * Holds a copy of the flattened rows; setNodes replaces the whole copy and redraws every
         * row.
         */
        private final ArrayList<CourseMenu> nodes = new ArrayList<>();

        void setNodes(List<CourseMenu> list) {
            nodes.clear();
            nodes.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_course_detail_menu, parent, false);
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            CourseMenu menu = nodes.get(position);
            int padding = getResources().getDimensionPixelSize(R.dimen.course_menu_level_padding);
            // Indent grows with depth: left padding is padding * (level + 1), so a level 0 row
            // gets one unit and a level 2 row three, while the right padding stays one unit.
            holder.tvName.setPadding(padding * (menu.level + 1), holder.tvName.getPaddingTop(), padding, holder.tvName.getPaddingBottom());
            holder.tvName.setText(menu.menuNodeName);
            holder.tvName.setTypeface(menu.isFolder() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

            // Only rows with an attached lesson can match highlightLessonId; folders and rows
            // without a lesson keep the normal colour.
            boolean highlight = menu.lesson != null && menu.lesson.lessonId == highlightLessonId;
            holder.tvName.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),
                    highlight ? R.color.course_blue : R.color.common_title_color));

            // The listener is set again on every bind, so a recycled row always acts on the menu
            // it currently shows.
            holder.itemView.setOnClickListener(v -> onMenuClick(menu));
        }

        @Override
        public int getItemCount() {
            return nodes.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView tvName;

            Holder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_course_detail_menu_name);
            }
        }
    }
}
