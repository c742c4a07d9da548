/*
 * Shows a bar with a lesson or book title, a course name and a play/pause icon that follows the
 * playback service's state. onStart registers with EventBus and binds without creating the
 * service. The connection callbacks are re-posted as events carrying this fragment's tag, and only
 * the matching instance stores the service. Every event and lifecycle step ends in updateViews,
 * which reads the static book and course. Clicks on the two buttons go to the bound service, and
 * clicks elsewhere on the bar reopen the book.
 */
package com.bravano.vvportal.multimedia.video;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.multimedia.course.Course;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.multimedia.event.DestroyMediaCtlEvent;
import com.bravano.vvportal.multimedia.event.DestroyMediaSessionAndCTLEvent;
import com.bravano.vvportal.multimedia.event.MediaCTLBookChangeEvent;
import com.bravano.vvportal.multimedia.event.NotifyMediaCTLServiceConnected;
import com.bravano.vvportal.multimedia.event.NotifyMediaCTLServiceDisconnected;
import com.bravano.vvportal.multimedia.event.RefreshCtlViewEvent;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.worker.uiworker.ViewerWorker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 多媒体控制条：离开播放页后音频在后台播放时，显示在书城底部，可暂停/继续、关闭或回到播放页
 */
public class MultimediaCtlFragment extends VVPBaseFragment implements View.OnClickListener {

    /**
     * Set on attach and cleared on detach; onClick checks it for null before opening the book.
     */
    private Activity mActivity;
    /**
     * Non-null only between a matching connected event and a disconnect event or onStop, so each
     * use checks it for null first.
     */
    private MultimediaService mService;
    /**
     * True only when bindService returned true, so onStop unbinds only a connection that was
     * actually made.
     */
    private boolean mBound;

    private TextView tvLesson;
    private TextView tvCourse;
    private ImageView btnPlay;

    /**
     * Results are posted as events instead of assigned here; the tag lets the subscribers below
     * ignore events meant for other instances.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            MultimediaService service = ((MultimediaService.MediaBinder) binder).getService();
            EventBus.getDefault().post(new NotifyMediaCTLServiceConnected(service, getTag()));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            EventBus.getDefault().post(new NotifyMediaCTLServiceDisconnected(getTag()));
        }
    };

    @Override
    protected void onAttachContext(Context context) {
        mActivity = getActivity();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_multimedia_ctl, container, false);
        tvLesson = v.findViewById(R.id.tv_multimedia_ctl_lesson);
        tvCourse = v.findViewById(R.id.tv_multimedia_ctl_course);
        btnPlay = v.findViewById(R.id.btn_multimedia_ctl_play);

        v.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        v.findViewById(R.id.btn_multimedia_ctl_close).setOnClickListener(this);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered before binding so the connected event posted by the connection can reach this
        // fragment.
        EventBus.getDefault().register(this);
        // 只连接已在运行的播放服务
        mBound = mActivity.bindService(new Intent(mActivity, MultimediaService.class), mConnection, 0);
        // Draws at once from the static book and course, so the lesson line shows the book name
        // until the service connects.
        updateViews();
    }

    @Override
    public void onStop() {
        if (mBound) {
            mActivity.unbindService(mConnection);
            mBound = false;
        }
        // Cleared so a stale service is not used while stopped; onStart binds again.
        mService = null;
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * TextUtils.equals treats two null tags as equal.
     */
    private boolean isMine(String tag) {
        return TextUtils.equals(tag, getTag());
    }

    private void updateViews() {
        // Views exist only after onCreateView; events that arrive earlier are ignored.
        if (tvLesson == null) return;

        Book book = MultimediaService.getBook();
        if (book == null) {
            // 会话已结束
            EventBus.getDefault().post(new DestroyMediaCtlEvent());
            return;
        }

        Course course = MultimediaService.getCourse();
        // Without a bound service there is no current lesson, so the book name fills the lesson
        // line.
        Lesson lesson = mService == null ? null : mService.getCurrentLesson();
        TextTool.setText(tvLesson, lesson == null ? book.name : lesson.lessonName);
        TextTool.setText(tvCourse, course == null ? "" : course.courseName);

        // Example: bound and playing shows the pause icon; unbound or not playing shows the play
        // icon.
        boolean playing = mService != null && mService.isInPlayingState();
        btnPlay.setImageResource(playing ? R.mipmap.btn_video_pause : R.mipmap.btn_video_play);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_multimedia_ctl_play) {
            // Tapping before the service connects does nothing.
            if (mService != null) {
                mService.onPlayClick();
            }
        } else if (id == R.id.btn_multimedia_ctl_close) {
            if (mService != null) {
                // Pauses first, but the event is posted even when no service is bound.
                mService.pausePlayer();
            }
            EventBus.getDefault().post(new DestroyMediaSessionAndCTLEvent());
        } else {
            // Reached by a click anywhere on the root view outside the two buttons.
            Book book = MultimediaService.getBook();
            // The book is null once the session has ended, and mActivity is null after detach.
            if (book != null && mActivity != null) {
                ViewerWorker.getInstance().openBookLoading(mActivity, book.id, book.type);
            }
        }
    }

    /**
     * Redraws for every such event, with no tag check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookChange(MediaCTLBookChangeEvent event) {
        updateViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceConnected(NotifyMediaCTLServiceConnected event) {
        // Events carrying another tag are dropped, so one instance does not adopt another's
        // binding.
        if (isMine(event.tag)) {
            mService = event.service;
            updateViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceDisconnected(NotifyMediaCTLServiceDisconnected event) {
        if (isMine(event.tag)) {
            mService = null;
            updateViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshView(RefreshCtlViewEvent event) {
        updateViews();
    }
}
