/*
 * Shows a three-button recorder for one side of a course card, with circular progress bars for
 * elapsed time. The centre button starts or ends a recording, the left one plays or stops the
 * model audio, and the right one plays, stops or discards the user's recording. setViews must run
 * first: it takes the side's audio file, record length and visibility from the CourseCardItem and
 * builds the recording timer. Click handlers never change recordState themselves; they only ask
 * the Callback to act. The state changes when the owner calls startRecording, stopRecording, a
 * playback starter or stopPlayback.
 */
package com.bravano.vvportal.course.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bravano.vvportal.R;
import com.bravano.vvportal.course.datasource.local.CourseCardItem;
import com.bravano.vvportal.customview.CircleProgressBar;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.util.UITool;

import java.io.File;

public class RecordingView extends ConstraintLayout {
    @BindView(R.id.btn_course_card_recorder_center)
    ImageView ivCenter;

    @BindView(R.id.btn_course_card_recorder_right)
    ImageView ivRight;

    @BindView(R.id.btn_course_card_recorder_left)
    ImageView ivLeft;

    @BindView(R.id.cpb_course_recorder_center)
    CircleProgressBar cpbCenter;

    @BindView(R.id.cpb_course_recorder_left)
    CircleProgressBar cpbLeft;

    @BindView(R.id.cpb_course_recorder_right)
    CircleProgressBar cpbRight;

    /**
     * Null until setViews is called, so a click before then matches no branch and does nothing.
     */
    private RecordState recordState;

    /**
     * Location of this card side's recording, taken from FileTool for the position, item and side;
     * the right button offers playback only while this file exists.
     */
    private File recordingFile;
    /**
     * Model audio for the chosen side; when it is null or empty, the left button is hidden in
     * every state except DefAudio.
     */
    private String defAudioFile;

    private int fullSecond;
    private float curSecond;

    private ValueAnimator recordAnim;
    /**
     * One animator is shared by both playback kinds, so starting one playback cancels the progress
     * of the other.
     */
    private ValueAnimator playbackAnim;

    private CourseCardItem item;

    /**
     * The side this view serves; it is passed back in performStartRecording.
     */
    private boolean isFront;

    public Callback callback;

    public File getRecordingFile() {
        return recordingFile;
    }

    public String getDefUrl() {
        return defAudioFile;
    }

    public String getOss() {
        return item != null ? item.ossPath : null;
    }

    public RecordingView(Context context) {
        super(context);
        init(context);
    }

    public RecordingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View.inflate(context, R.layout.layout_course_card_record, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fields are bound here, which runs only when this view is itself inflated from XML; a
        // view created with new never reaches onFinishInflate, so its bound fields stay null.
        ButterKnife.bind(this);
    }

    /**
     * item must not be null, since its fields are read without a check. Each call builds a new
     * recordAnim from the side's record length.
     */
    public void setViews(int position, RecordState recordState, CourseCardItem item, boolean isFront) {
        this.isFront = isFront;
        recordingFile = FileTool.getCardRecordingFile(position, item, isFront);
        this.recordState = recordState;
        this.item = item;
        if (isFront) {
            defAudioFile = item.frontListenFile;
            fullSecond = item.frontRecordTime;
            if (item.isFrontRecordEnable()) {
                RecordingView.this.setVisibility(VISIBLE);
            } else {
                RecordingView.this.setVisibility(GONE);
            }
            
        } else {
            defAudioFile = item.backListenFile;
            fullSecond = item.backRecordTime;
            if (item.isBackRecordEnable()) {
                RecordingView.this.setVisibility(VISIBLE);
            } else {
                RecordingView.this.setVisibility(GONE);
            }
        }
        changeViewState();
        recordAnim = ValueAnimator.ofFloat(0, fullSecond);
        // The duration in ms is fullSecond × 1000 while the value runs from 0 to fullSecond, so
        // the value equals elapsed seconds; with fullSecond = 10, the centre bar shows 25 at 2.5
        // s.
        recordAnim.setDuration(1000L * fullSecond);
        recordAnim.setInterpolator(new LinearInterpolator());
        recordAnim.addUpdateListener(animation -> {
            curSecond = (float) animation.getAnimatedValue();
            float f = curSecond * 100 / (float) fullSecond;
            cpbCenter.setProgress(f);
        });
        recordAnim.addListener(new AnimatorListenerAdapter() {
            // Tells a natural end apart from a cancel: ValueAnimator.cancel calls
            // onAnimationCancel before onAnimationEnd, so a cancelled timer never requests a stop.
            private boolean canceled;

            @Override
            public void onAnimationEnd(Animator animation) {
                curSecond = 0;
                cpbCenter.setProgress(100);
                if (!canceled && callback != null) {
                    callback.performStopRecording(RecordingView.this, false);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Cleared on every start, so a timer restarted after a cancel can still fire when
                // it ends.
                canceled = false;
                curSecond = 0;
                cpbCenter.setProgress(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
                curSecond = 0;
                cpbCenter.setProgress(0);
            }
        });
    }

    /**
     * Sets the icons, the button visibility and which progress bar shows for recordState; a null
     * recordState makes the switch throw.
     */
    private void changeViewState() {
        switch (recordState) {
            case Idle:
                /*
                无状态
                上：开始录音
                左：       |    右：
                 */
                ivCenter.setImageResource(R.mipmap.ic_course_card_record_start);

                setLeftBtnReplay();
                setRightBtnReplay();

                cpbCenter.setVisibility(GONE);
                cpbLeft.setVisibility(GONE);
                cpbRight.setVisibility(GONE);
                break;
            case Recording:
                /*
                正在录音
                上：结束录音
                左：回听示范音频    |    右：取消录音
                 */
                ivCenter.setImageResource(R.mipmap.ic_course_card_record_stop);

                setLeftBtnReplay();

                ivRight.setImageResource(R.mipmap.ic_course_card_record_drop);
                ivRight.setVisibility(VISIBLE);

                cpbCenter.setVisibility(VISIBLE);
                cpbLeft.setVisibility(GONE);
                cpbRight.setVisibility(GONE);
                break;
            case UserAudio:
                /*
                正在播放用户录制的音频
                上：开始录音
                左：           |    右：暂停播放录音
                 */
                ivCenter.setImageResource(R.mipmap.ic_course_card_record_start);

                setLeftBtnReplay();

                ivRight.setImageResource(R.mipmap.ic_course_card_replay_pause);
                ivRight.setVisibility(VISIBLE);

                cpbCenter.setVisibility(GONE);
                cpbLeft.setVisibility(GONE);
                cpbRight.setVisibility(VISIBLE);
                break;
            case DefAudio:
                /*
                正在回听示范音频
                上：开始录音
                左：暂停播放示范音频    |    右：
                 */
                ivCenter.setImageResource(R.mipmap.ic_course_card_record_start);

                ivLeft.setImageResource(R.mipmap.ic_course_card_replay_pause);
                ivLeft.setVisibility(VISIBLE);

                setRightBtnReplay();

                cpbCenter.setVisibility(GONE);
                cpbLeft.setVisibility(VISIBLE);
                cpbRight.setVisibility(GONE);
                break;
        }
    }

    /**
     * Shared by Idle, Recording and UserAudio: the left button appears with the play icon only
     * when model audio exists.
     */
    private void setLeftBtnReplay() {
        if (!TextUtils.isEmpty(defAudioFile)) {
            ivLeft.setVisibility(VISIBLE);
            ivLeft.setImageResource(R.mipmap.ic_course_card_ori_play);
        } else {
            ivLeft.setVisibility(GONE);
        }
    }

    /**
     * File existence is checked on each call, so once a recording file exists, the next state
     * change shows the right button.
     */
    private void setRightBtnReplay() {
        if (recordingFile != null && recordingFile.exists()) {
            ivRight.setImageResource(R.mipmap.ic_course_card_replay_play);
            ivRight.setVisibility(VISIBLE);
        } else {
            ivRight.setVisibility(GONE);
        }
    }

    @OnClick(R.id.btn_course_card_recorder_center)
    public void onRecordCenterClick() {
        /*
                无状态
                上：开始录音
                左：       |    右：
                 */
        /*
                正在回听示范音频
                上：开始录音
                左：暂停播放示范音频    |    右：
                 */
        if (recordState == RecordState.Idle || recordState == RecordState.UserAudio || recordState == RecordState.DefAudio) {
            /*
            停止播放音频
            开启录音
             */
            if (callback != null) {
                // Asks to stop the user's audio before asking to start recording, in that order;
                // this view keeps its state until startRecording is called.
                callback.stopPlayUserAudio(RecordingView.this);
                callback.performStartRecording(RecordingView.this, isFront);
            }
        }
        /*
         * 录音中状态
         * 上：结束录音
         * 左：回听示范音频    |    右：取消录音
         */
        else if (recordState == RecordState.Recording) {
            /*
            结束录音
             */
            if (callback != null) {
                // false keeps the recording; the right button passes true to discard it.
                callback.performStopRecording(RecordingView.this, false);
            }
        }
    }

    /**
     * A running timer is cancelled first, which resets progress without a stop request, and then
     * it restarts from 0.
     */
    public void startRecording() {
        recordState = RecordState.Recording;
        changeViewState();
        if (recordAnim != null) {
            if (recordAnim.isRunning()) {
                recordAnim.cancel();
            }
            recordAnim.start();
        }
    }

    public void stopRecording() {
        recordState = RecordState.Idle;
        changeViewState();
        // Cancelling here stops the timer without a stop request, so a stop that arrives through
        // this method does not lead back into performStopRecording.
        if (recordAnim != null && recordAnim.isRunning()) {
            recordAnim.cancel();
        }
    }

    /**
     * durationMs serves as both the value range and the duration, so the value equals elapsed ms;
     * with durationMs = 4000, the left bar shows 25 at 1000 ms.
     */
    public void startPlaybackDefAudio(int durationMs) {
        recordState = RecordState.DefAudio;
        changeViewState();
        if (playbackAnim != null) {
            // Cancelling the earlier animator stops its update listener from writing to a bar once
            // the new playback starts.
            playbackAnim.cancel();
        }
        playbackAnim = ValueAnimator.ofFloat(0, durationMs);
        playbackAnim.setDuration(durationMs);
        playbackAnim.setInterpolator(new LinearInterpolator());
        playbackAnim.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue() * 100 / (float)durationMs;
            cpbLeft.setProgress(f);
        });
        playbackAnim.start();
    }

    public void startPlaybackUserAudio(int durationMs) {
        recordState = RecordState.UserAudio;
        changeViewState();
        if (playbackAnim != null) {
            playbackAnim.cancel();
        }
        playbackAnim = ValueAnimator.ofFloat(0, durationMs);
        playbackAnim.setDuration(durationMs);
        playbackAnim.setInterpolator(new LinearInterpolator());
        playbackAnim.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue() * 100 / (float) durationMs;
            cpbRight.setProgress(f);
        });
        playbackAnim.start();
    }

    /**
     * Ends either kind of playback: the state returns to Idle, progress stops, and the left button
     * takes clicks again after any disableDefAudioBtn.
     */
    public void stopPlayback() {
        recordState = RecordState.Idle;
        changeViewState();
        if (playbackAnim != null) {
            playbackAnim.cancel();
        }
        enableDefAudioBtn();
    }

    @OnClick(R.id.btn_course_card_recorder_right)
    public void onRecordRightClick() {
        // Returns early on a click that UITool.quickClick reports as too quick.
        if (UITool.quickClick())return;
        /*
        无状态
        左：       |    右：
         */
        if (recordState == RecordState.Idle || recordState == RecordState.DefAudio) {
            /*
            开始播放用户录音
             */
            if (callback != null) {
                // In Idle and DefAudio the right button is shown only while the recording file
                // exists.
                callback.playUserAudio(RecordingView.this);
            }
        }
        /*
        正在录音
        左：回听示范音频    |    右：取消录音
         */
        else if (recordState == RecordState.Recording) {
            /*
            取消录音
             */
            if (callback != null) {
                // true asks for the recording to be dropped instead of kept.
                callback.performStopRecording(RecordingView.this, true);
            }
        }
        /*
        正在播放用户录制的音频
        左：           |    右：暂停播放录音
         */
        else if (recordState == RecordState.UserAudio) {
            /*
            停止播放用户录音
             */
            if (callback != null) {
                callback.stopPlayUserAudio(RecordingView.this);
            }
        }
    }

    @OnClick(R.id.btn_course_card_recorder_left)
    public void onRecordLeftClick() {
        if (UITool.quickClick())return;
        /*
        无状态
        左：       |    右：
         */
        if (recordState == RecordState.Idle || recordState == RecordState.UserAudio) {
            /*
            开始播放示范音频
             */
            if (callback != null) {
                // Model audio is offered from Idle and UserAudio; Recording matches no branch
                // here, so a left click during recording does nothing.
                callback.playDefAudio(RecordingView.this);
            }
        }
        /*
        正在回听示范音频
        左：暂停播放示范音频    |    右：
         */
        else if (recordState == RecordState.DefAudio) {
            /*
            停止回听示范音频
             */
            if (callback != null) {
                callback.stopPlayDefAudio(RecordingView.this);
            }
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Stops ivLeft from taking clicks; stopPlayback undoes this through enableDefAudioBtn.
     */
    public void disableDefAudioBtn() {
        ivLeft.setClickable(false);
    }

    public void enableDefAudioBtn() {
        ivLeft.setClickable(true);
    }

    /**
     * Recording shows the centre timer, DefAudio the left bar and UserAudio the right bar; Idle
     * shows no bar.
     */
    public enum RecordState {
        Idle, Recording, DefAudio, UserAudio
    }

    /**
     * Requests this view makes to its owner; each one passes the view, so one owner can serve
     * several recorders.
     */
    public interface Callback {
        void performStartRecording(RecordingView view, boolean isFront);

        /**
         * isDiscard is true only when the right button is pressed during recording.
         */
        void performStopRecording(RecordingView view, boolean isDiscard);

        void playUserAudio(RecordingView view);

        void playDefAudio(RecordingView view);

        void stopPlayUserAudio(RecordingView view);

        void stopPlayDefAudio(RecordingView view);
    }
}
