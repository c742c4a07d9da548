/*
 * A dialog fragment that shows a seek bar with the elapsed and total time of the audio playing in
 * BookActivity. When its view is created, it parses the activity's six-field play info, registers
 * a local receiver for progress broadcasts and schedules its own dismissal. Broadcasts move the
 * bar unless the user is dragging, the info never parsed, or the link id or url index differ. When
 * the user releases a drag, it asks the activity to play from the new position and restarts the
 * hide timer. It sets bookState.isShowAudioControl on the activity to true at creation and to
 * false at destroy.
 */
package com.bravano.vvportal.viewer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseDialogFragment;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.DialogTool;
import com.bravano.vvportal.worker.uiworker.VideoAudioWorker;

public class AudioProgressFragment extends VVPBaseDialogFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Milliseconds, since the delay goes to Handler.postDelayed.
     */
    private static final long AUDIO_PROGRESS_HIDE_TIME = 3000;

    private AudioProgressViewReceiver mReceiver;

    private BookActivity mActivity;

    private int maxPro;
    /**
     * Becomes true only after all six play-info fields parse. Until then, seek bar changes, drag
     * releases and broadcasts are ignored.
     */
    private boolean isResponseInfo;
    private boolean isTrackingProgress;
    /**
     * Read on drag release to decide whether to seek, so a touch that never moves the bar does not
     * restart playback.
     */
    private boolean isFromUser;

    /**
     * audioStartTime is absolute, while audioCrtTime and audioTotalTime are kept relative to it.
     */
    private int audioStartTime;
    private int audioCrtTime;
    private int audioTotalTime;
    private float audioVolume;
    private int audioLinkId;
    private int audioUrlIndex;

    private SeekBar sbAudioProgress;
    private TextView tvCurTime;
    private TextView tvTotalTime;

    private Handler audioProgressHandler;
    private AutoHideViewRunnable autoHideRunnable;

    public static AudioProgressFragment newInstance() {
        return new AudioProgressFragment();
    }

    @Override
    protected void onAttachContext(Context context) {
        mActivity = (BookActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onDestroy() {
        BroadcastTool.unregisterLocalReceiver(mReceiver);
        // Drops a pending auto-hide runnable so it cannot dismiss the dialog after destruction.
        audioProgressHandler.removeCallbacksAndMessages(null);
        // 设置播放控制栏显示状态
        mActivity.bookState.isShowAudioControl = false;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 设置弹出风格
        DialogTool.setDialogCancelStyle(this, true);

        // 加载布局
        View rootView = inflater.inflate(R.layout.fragment_audio_progress, container, false);

        initField();

        getViews(rootView);

        setViews();

        initAudioProgressReceive();

        // Must run after getViews, because parsing writes both time labels.
        readAudioPlayInfo(mActivity.getAudioPlayInfo());

        autoHideView();

        // 设置播放控制栏显示状态
        mActivity.bookState.isShowAudioControl = true;

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // 设置大小
        DialogTool.setAudioProgressSize(getDialog(), getResources());
    }

    private void initField() {
        maxPro = getResources().getInteger(R.integer.seek_bar_max);
        isResponseInfo = false;
        audioProgressHandler = new Handler();
        autoHideRunnable = new AutoHideViewRunnable();
    }

    private void getViews(View rootView) {
        tvCurTime = rootView.findViewById(R.id.tv_audio_prg_cur_time);
        sbAudioProgress = rootView.findViewById(R.id.sb_audio_progress);
        tvTotalTime = rootView.findViewById(R.id.tv_audio_prg_total_time);
    }

    private void initAudioProgressReceive() {
        mReceiver = new AudioProgressViewReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bravano.vvportal.viewer.media.audio.progress.response");
        BroadcastTool.registerLocalReceiver(mReceiver, filter);
    }

    private void readAudioPlayInfo(String[] audioPlayInfo) {
        // Any length other than six leaves every field at its default and isResponseInfo false, so
        // the dialog stays inert.
        if (audioPlayInfo == null || audioPlayInfo.length != 6) {
            return;
        }

        try {
            // The fields are, in order: start, current and end time, volume, link id and url
            // index. An empty field counts as zero, and a malformed one aborts parsing before
            // isResponseInfo is set.
            audioStartTime = TextUtils.isEmpty(audioPlayInfo[0]) ? 0 : Integer.parseInt(audioPlayInfo[0]);
            int nowTime = TextUtils.isEmpty(audioPlayInfo[1]) ? 0 : Integer.parseInt(audioPlayInfo[1]);
            int endTime = TextUtils.isEmpty(audioPlayInfo[2]) ? 0 : Integer.parseInt(audioPlayInfo[2]);
            audioVolume = TextUtils.isEmpty(audioPlayInfo[3]) ? 0 : Float.parseFloat(audioPlayInfo[3]);
            audioLinkId = TextUtils.isEmpty(audioPlayInfo[4]) ? 0 : Integer.parseInt(audioPlayInfo[4]);
            audioUrlIndex = TextUtils.isEmpty(audioPlayInfo[5]) ? 0 : Integer.parseInt(audioPlayInfo[5]);

            isResponseInfo = true;

            // Example: start 10000, now 15000 and end 70000 give a current time of 5000 and a
            // total of 60000.
            audioCrtTime = nowTime - audioStartTime;
            audioTotalTime = endTime - audioStartTime;

            VideoAudioWorker.setDurTimeMilli(tvCurTime, audioCrtTime);
            VideoAudioWorker.setDurTimeMilli(tvTotalTime, audioTotalTime);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void setViews() {
        sbAudioProgress.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!isResponseInfo) {
            return;
        }

        isFromUser = fromUser;

        // Runs for programmatic changes too, so a bar moved by a broadcast also refreshes the
        // current-time label.
        audioCrtTime = VideoAudioWorker.getMediaPosition(progress, maxPro, audioTotalTime);
        VideoAudioWorker.setDurTimeMilli(tvCurTime, audioCrtTime);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isTrackingProgress = true;
        // Cleared on touch so that only movement made during this drag counts as a user seek.
        isFromUser = false;
        cancelHideView();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!isResponseInfo) {
            return;
        }

        isTrackingProgress = false;

        if (isFromUser) {
            audioCrtTime = VideoAudioWorker.getMediaPosition(sbAudioProgress.getProgress(), maxPro, audioTotalTime);
            // Adds audioStartTime back to turn the relative position into an absolute time, and
            // passes the stored link id and url index along.
            mActivity.changeTimePlay(audioStartTime + audioCrtTime, audioLinkId, audioUrlIndex);
        }

        autoHideView();
    }

    /**
     * 自动隐藏视图
     */
    private void autoHideView() {
        // Cancelling first keeps at most one hide queued, so each call restarts the full delay.
        cancelHideView();
        audioProgressHandler.postDelayed(autoHideRunnable, AUDIO_PROGRESS_HIDE_TIME);
    }

    /**
     * 取消隐藏视图
     */
    private void cancelHideView() {
        audioProgressHandler.removeCallbacks(autoHideRunnable);
    }

    /**
     * 隐藏视图
     */
    public void hideViewImmediately() {
        cancelHideView();
        // dismissAllowingStateLoss lets the dismissal proceed even after the activity's state has
        // been saved.
        dismissAllowingStateLoss();
    }

    class AutoHideViewRunnable implements Runnable {

        @Override
        public void run() {
            // 隐藏视图
            dismissAllowingStateLoss();
        }
    }

    class AudioProgressViewReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("com.bravano.vvportal.viewer.media.audio.progress.response")) {
                int currentTime = intent.getIntExtra("KEY_AUDIO_PARAM_CURRENT_TIME", audioCrtTime);
                int linkId = intent.getIntExtra("KEY_AUDIO_PARAM_LINK_ID", 0);
                int urlIndex = intent.getIntExtra("KEY_AUDIO_PARAM_URL_INDEX", 0);

                // 正在拖动或者未回调有效信息或者linkId或urlIndex不匹配，
                // 则不响应接受广播
                if (isTrackingProgress || !isResponseInfo
                        || audioLinkId != linkId || audioUrlIndex != urlIndex) {
                    return;
                }

                audioCrtTime = currentTime - audioStartTime;
                // Example: a current time of 15000 out of 60000 gives 0.25, which puts the bar at
                // 250 when the maximum is 1000.
                float progressPercent = (float) audioCrtTime / audioTotalTime;

                // setProgress triggers onProgressChanged with fromUser false, which updates the
                // current-time label without marking a user seek.
                sbAudioProgress.setProgress((int) (progressPercent * maxPro));
            }
        }
    }
}
