/*
 * Shows a course's menu as a RecyclerView playlist built by CourseMenuNodeAdapter. Course, book,
 * detail-page flag and current lesson number are read from the arguments in onCreate and re-read
 * from saved state in onCreateView. In detail-page mode the header is hidden, and the fragment
 * listens to local download broadcasts and EventBus download events for its course, routing status
 * and progress changes through VideoAudioWorker with itself as the target. Otherwise the header
 * shows the course name, and the current lesson is marked as playing after layout. The
 * registrations made in onCreateView are undone in onDestroyView under the same flag.
 */
package com.bravano.vvportal.multimedia.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bravano.vvportal.R;
import com.bravano.vvportal.download.event.BookDownloadEvent;
import com.bravano.vvportal.download.event.LessonDownloadOKEvent;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.fragment.base.RVBaseFragment;
import com.bravano.vvportal.interfaces.MultimediaPlaylistClickListener;
import com.bravano.vvportal.multimedia.MultimediaWorker;
import com.bravano.vvportal.multimedia.course.Course;
import com.bravano.vvportal.multimedia.course.CourseMenu;
import com.bravano.vvportal.recyclerview.adapter.CourseMenuNodeAdapter;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.worker.uiworker.VideoAudioWorker;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MultimediaPlaylistFragment extends RVBaseFragment implements View.OnClickListener, CourseMenuNodeAdapter.OnItemInsertListener {

    private View btnBack;
    private TextView tvTitle;
    private RecyclerView rv;
    private View rlHeader;
    private Context mActivity;
    private CourseMenuNodeAdapter adapter;

    private Book book;
    private Course course;
    /**
     * Selects the embedded mode: no header, but download updates are received.
     */
    private boolean isDetailPage;  //是否是详情页
    private int currentLessonNo; //当前列表正在播放的lesson
    private LinearLayoutManager linearLayoutManager;

    private PlaylistFragmentReceiver mReceiver;

    private Handler mHandler;

    private MultimediaPlaylistClickListener playlistClickListener;

    
    /**
     * The argument keys are the same ones onSaveInstanceState writes, so initVar and restoreData
     * read both sources alike.
     */
    public static MultimediaPlaylistFragment newInstance(Course course, Book book, int currentLessonNo, boolean isDetailPage) {
        MultimediaPlaylistFragment fragment = new MultimediaPlaylistFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_COURSE_DATA", course);
        args.putSerializable("KEY_BOOK_DATA", book);
        args.putBoolean("KEY_IS_DETAIL_PAGE", isDetailPage);
        args.putInt("KEY_CURRENT_LESSON_POS", currentLessonNo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The adapter receives the listener when it is built in onCreateView, so a listener set after
     * that reaches only this fragment's back button.
     */
    public void setOnPlaylistClickListener(MultimediaPlaylistClickListener listener) {
        playlistClickListener = listener;
    }

    @Override
    protected void onAttachContext(Context context) {
       mActivity = context;
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        playlistClickListener = null;
        // mHandler exists only after onCreate, and any callbacks still queued on it are dropped
        // here.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVar();
        mHandler = new Handler();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("KEY_COURSE_DATA", course);
        outState.putSerializable("KEY_BOOK_DATA", book);
        outState.putSerializable("KEY_IS_DETAIL_PAGE", isDetailPage);
        outState.putInt("KEY_CURRENT_LESSON_POS", currentLessonNo);
    }

    /**
     * Overrides the argument values only when saved state exists. A missing lesson number reads as
     * -1, which setPlayListPlaying then cannot match.
     */
    private void restoreData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            course = (Course) savedInstanceState.getSerializable("KEY_COURSE_DATA");
            book = (Book) savedInstanceState.getSerializable("KEY_BOOK_DATA");
            isDetailPage = savedInstanceState.getBoolean("KEY_IS_DETAIL_PAGE");
            currentLessonNo = savedInstanceState.getInt("KEY_CURRENT_LESSON_POS", -1);
        }
    }
    
    private void initVar() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            course = (Course) bundle.getSerializable("KEY_COURSE_DATA");
            book = (Book) bundle.getSerializable("KEY_BOOK_DATA");
            isDetailPage = bundle.getBoolean("KEY_IS_DETAIL_PAGE");
            currentLessonNo = bundle.getInt("KEY_CURRENT_LESSON_POS", -1);
        }
    }

    @Override
    public void onDestroyView() {
       // Mirrors the isDetailPage check in onCreateView, so only registered listeners are
       // unregistered.
       if (isDetailPage) {
           BroadcastTool.unregisterLocalReceiver(mReceiver);
           EventBus.getDefault().unregister(this);
       }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_multimedia_playlist, container, false);
        restoreData(savedInstanceState);
        getViews(v);
        setViews();
        if (isDetailPage) {
            initReceiver();
            EventBus.getDefault().register(this);
        }
        // Returning true consumes every touch on the root, so touches do not pass through to views
        // underneath the fragment.
        v.setOnTouchListener((v1, event) -> true);
        return v;
    }

    private void getViews(View v) {
        btnBack = v.findViewById(R.id.btn_multimedia_playlist_back);
        tvTitle = v.findViewById(R.id.tv_multimedia_playlist_title);
        rv = v.findViewById(R.id.rv_multimedia_playlist);
        rlHeader = v.findViewById(R.id.rl_multimedia_playlist_header);
    }

    private void setViews() {
        btnBack.setOnClickListener(this);
        if (isDetailPage) {
            rlHeader.setVisibility(View.GONE);
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            rlHeader.setVisibility(View.VISIBLE);
            tvTitle.setText(course.courseName);
        }
        rv.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(mActivity);
        rv.setLayoutManager(linearLayoutManager);

        // The adapter takes this fragment as its OnItemInsertListener, so inserts call back into
        // onItemInsert.
        adapter = new CourseMenuNodeAdapter(mActivity, book, course, isDetailPage, playlistClickListener, this);

        ((SimpleItemAnimator) rv.getItemAnimator()).setSupportsChangeAnimations(false);

        rv.setAdapter(adapter);

        // Records the last fully visible row on every scroll, so the list can return to it when
        // the view is rebuilt.
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (linearLayoutManager != null) {
                    setRvLastPosition(linearLayoutManager.findLastCompletelyVisibleItemPosition());
                }
            }
        });

        if (!isDetailPage) {
            // Posted so the playing row is marked after the RecyclerView has been laid out.
            rv.post(() -> setPlayListPlaying(currentLessonNo));
        }

        // Also posted, so the scroll to the recorded position runs after layout.
        rv.post(() -> rv.scrollToPosition(getRvLastPosition()));
    }

    /**
     * Converts the lesson number to its index in course.mLessons. An index of -1 means no match,
     * and then neither the adapter nor currentLessonNo changes.
     */
    public void setPlayListPlaying(int lessonNo) {
        if (course != null) {
            int index = MultimediaWorker.getLessonIndexByNo(course.mLessons, lessonNo);
            if (index != -1) {
                adapter.startPlay(index);
                this.currentLessonNo = lessonNo;
            }
        }
    }

    /**
     * Null arguments keep the fragment's old book or course, but they are still passed to the
     * adapter unchanged.
     */
    public void refreshItemObj(Book nBook, Course nCourse) {
        if (nBook != null) {
            this.book = nBook;
        }
        if (nCourse != null) {
            this.course = nCourse;
        }
        if (adapter != null) {
            adapter.refreshItemObj(nBook, nCourse);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_multimedia_playlist_back) {
            if (playlistClickListener != null) {
                playlistClickListener.onMultimediaPlaylistCloseClick();
            }
        }
    }

    /**
     * Returns the adapter's own list object, so changes to it affect the displayed rows.
     */
    public ArrayList<CourseMenu> getPlaylistNodes() {
        return adapter.nodes;
    }

    public void notifyItemChanged(int index) {
        adapter.notifyItemChanged(index);
    }

    /**
     * These five actions are the ones the receiver's switch handles. Registration happens only in
     * detail-page mode, and onDestroyView removes it.
     */
    private void initReceiver() {
        mReceiver = new PlaylistFragmentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("lesson_download_start");
        filter.addAction("lesson_download_stop");
        filter.addAction("lesson_download_update_progress");
        filter.addAction("lesson_download_wait");
        filter.addAction("lesson_download_error");
        BroadcastTool.registerLocalReceiver(mReceiver, filter);
    }

    class PlaylistFragmentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                int courseId = intent.getIntExtra("KEY_PARAM_COURSE_ID", -1);
                int lessonNo = intent.getIntExtra("KEY_PARAM_LESSON_NO", -1);
                // Drops broadcasts without a course id or lesson number (both default to -1), and
                // those for another course.
                if (courseId != -1 && course != null && courseId == course.courseId && lessonNo != -1) {
                    // maps the broadcast action to the lesson's download status
                    switch (action) {
                        case "lesson_download_start":
                            changeStatusAndView(lessonNo, 1);
                            break;
                        case "lesson_download_stop":
                            changeStatusAndView(lessonNo, 2);
                            break;
                        case "lesson_download_update_progress":
                            // A missing progress extra counts as 0.
                            int progress = intent.getIntExtra("KEY_PARAM_LESSON_PROGRESS", 0);
                            updatePro(lessonNo, progress);
                            break;
                        case "lesson_download_wait":
                            changeStatusAndView(lessonNo, 4);
                            break;
                        case "lesson_download_error":
                            changeStatusAndView(lessonNo, 5);
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onItemInsert() {
        // Scrolls one row past the last visible row when the list holds more rows. For example,
        // last visible 7 and 10 nodes scroll to row 8.
        int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        if (adapter.nodes.size() > lastVisibleItemPosition) {
            rv.scrollToPosition(lastVisibleItemPosition + 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLessonDownloadOK(LessonDownloadOKEvent event) {

        // Progress is set to 100 before the status changes to 3, so the finished lesson does not
        // keep a partial progress value.
        if (LessonDownloadOKEvent.isEventValid(event, course)) {
            updatePro(event.lessonNo, 100);
            changeStatusAndView(event.lessonNo, 3);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookDownloadEvent(BookDownloadEvent event) {

        // Reacts only to events for this fragment's book, and only for dStatus 5 or 2. It then
        // hands all of the course's lessons and the adapter to VideoAudioWorker.
        if (book != null && event.bookId == book.id) {
            if (event.dStatus == 5 || event.dStatus == 2) {
                VideoAudioWorker.stopAllViewDownloadStatus(course.mLessons, adapter, false);
            }
        }
    }

    /**
     * Both helpers pass the current course and this fragment to VideoAudioWorker instead of
     * touching the adapter directly.
     */
    private void changeStatusAndView(int lessonNo, int targetStatus) {
        VideoAudioWorker.changeStatusAndView(lessonNo, targetStatus, course, this);
    }

    private void updatePro(int lessonNo, int progress) {
        VideoAudioWorker.updatePro(lessonNo, progress, book, course, this);
    }
}
