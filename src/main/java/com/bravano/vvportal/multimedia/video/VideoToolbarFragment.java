/*
 * Shows a video control bar (return, play, subtitle, next, playlist, share, zoom, download, a seek
 * bar and two time labels) and turns its touches into calls on one OnVideoToolbarClickListener.
 * The host creates it with newInstance, whose two flags are read back in onCreate and then choose
 * the layout and which of return or zoom is hidden. After onCreateView has found and wired the
 * views, the host drives the display through the public state methods. When the host is a
 * PDFVideoActivity, the fragment reads that activity's subtitleEnable, duration and maxPro fields
 * directly.
 */
package com.bravano.vvportal.multimedia.video;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.FragmentActivity;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.pdf.PDFVideoActivity;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.worker.uiworker.VideoAudioWorker;

/**
 * 内容详情页视频 工具栏
 */
public class VideoToolbarFragment extends VVPBaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String KEY_COURSER_DATA = "KEY_COURSE_DATA";
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String KEY_IS_PDF = "KEY_IS_PDF";
    private static final String KEY_IS_ZOOM = "KEY_IS_ZOOM";

    // views

    private ImageView btnReturn;
    /**
     * findViewById returns null when the inflated layout lacks an id, and the two layouts need not
     * hold the same views, so every use of these fields checks for null first.
     */
    private ImageView btnPlaylist;
    private ImageView btnShare;
    private View btnZoom;

    private ImageView btnPlay;
    private ImageView btnSubtitle;
    private ImageView btnNext;

    private SeekBar seekBar;
    private TextView tvCurTime;
    private TextView tvTotalTime;
    private TextView tvTitle;

    private TextView tvDownload;
    private ImageView btnDownload;

    /**
     * While null, onClick drops every click and the seek bar callbacks skip forwarding, but the
     * current-time label still updates.
     */
    private OnVideoToolbarClickListener listener;

    /**
     * isPdf picks the layout; isZoom only matters in PDF mode, where it decides whether return or
     * zoom is hidden.
     */
    private boolean isPdf;
    private boolean isZoom;



    /**
     * The flags go into the fragment arguments, which Android keeps across re-creation, instead of
     * into fields that a re-created instance would lose.
     */
    public static VideoToolbarFragment newInstance(boolean isPdf, boolean isZoom) {
        VideoToolbarFragment videoToolbarFragment = new VideoToolbarFragment();

        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_PDF, isPdf);
        args.putBoolean(KEY_IS_ZOOM, isZoom);

        videoToolbarFragment.setArguments(args);
        return videoToolbarFragment;
    }

    /**
     * INVISIBLE rather than GONE, so the hidden button still takes up its place in the layout.
     */
    public void setBtnReturn() {
        if (btnReturn != null) {
            btnReturn.setVisibility(View.INVISIBLE);
        }
    }

    public void setBtnZoom() {
        if (btnZoom != null) {
            btnZoom.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onAttachContext(Context context) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments both flags stay false, which gives the non-PDF layout with both return
        // and zoom shown.
        Bundle args = getArguments();
        if (args != null) {
            isPdf = args.getBoolean(KEY_IS_PDF, false);
            isZoom = args.getBoolean(KEY_IS_ZOOM, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        if (isPdf) {
            rootView = inflater.inflate(R.layout.fragment_video_toolbar_pdf, container, false);
        } else {
            rootView =  inflater.inflate(R.layout.fragment_video_toolbar, container, false);
        }

        // getViews must run before setViews, because setViews only touches views whose fields are
        // already filled.
        getViews(rootView);
        setViews();
        return rootView;
    }

    private void setViews() {
        // The play button starts with the play icon, and subtitles count as enabled unless a
        // PDFVideoActivity host says otherwise.
        pauseState();
        boolean isSubtitleOpen;
        FragmentActivity at = getActivity();
        if (at instanceof PDFVideoActivity) {
            isSubtitleOpen = ((PDFVideoActivity)at).subtitleEnable;
        } else {
            isSubtitleOpen = true;
        }
        if (isSubtitleOpen) {
            subtitleEnableState();
        } else {
            subtitleDisableState();
        }

        if (btnReturn != null) btnReturn.setOnClickListener(this);
        if (btnPlay != null) btnPlay.setOnClickListener(this);
        if (btnSubtitle != null) btnSubtitle.setOnClickListener(this);
        if (btnNext != null) btnNext.setOnClickListener(this);
        if (btnPlaylist != null) btnPlaylist.setOnClickListener(this);
        if (btnShare != null) btnShare.setOnClickListener(this);

        if (seekBar != null) seekBar.setOnSeekBarChangeListener(this);

        // Both time labels start from 0 ms until setTotalTime or setCurTime is called.
        if (tvCurTime != null) VideoAudioWorker.setDurTimeMilli(tvCurTime, 0);
        if (tvTotalTime != null) VideoAudioWorker.setDurTimeMilli(tvTotalTime, 0);
        if (btnDownload != null) btnDownload.setOnClickListener(this);
        if (btnZoom != null) btnZoom.setOnClickListener(this);

        // Example: isPdf=true, isZoom=true hides return and leaves zoom; isPdf=true, isZoom=false
        // hides zoom. Outside PDF mode neither is hidden.
        if (isPdf) {
            if (isZoom) {
                setBtnReturn();
            } else {
                setBtnZoom();
            }
        }
    }

    private void getViews(View rootView) {
        btnReturn = rootView.findViewById(R.id.btn_content_video_return);
        btnPlay = rootView.findViewById(R.id.btn_content_video_play);
        btnSubtitle = rootView.findViewById(R.id.btn_content_video_subtitle);
        btnNext = rootView.findViewById(R.id.btn_content_video_next);
        btnPlaylist = rootView.findViewById(R.id.btn_content_video_playlist);
        btnShare = rootView.findViewById(R.id.btn_content_video_share);
        seekBar = rootView.findViewById(R.id.sb_content_video);
        tvCurTime = rootView.findViewById(R.id.tv_content_video_cur_time);
        tvTotalTime = rootView.findViewById(R.id.tv_content_video_total_time);
        tvTitle = rootView.findViewById(R.id.tv_content_video_title);
        tvDownload = rootView.findViewById(R.id.tv_video_download);
        btnDownload = rootView.findViewById(R.id.btn_video_download);
        btnZoom = rootView.findViewById(R.id.btn_content_video_zoom);
    }

    @Override
    public void onClick(final View v) {
        // Ids with no matching case, such as the title or the download text, fall through the
        // switch and do nothing.
        if (listener == null) return;

        switch (v.getId()) {
            case R.id.btn_content_video_return:// 返回
                listener.onReturnClick();
                break;

            case R.id.btn_content_video_play:// 播放
                listener.onPlayClick();
                break;

            case R.id.btn_content_video_subtitle:// 字幕
                listener.onSubtitleClick();
                break;

            case R.id.btn_content_video_next:// 下一集
                listener.onPlayNext();
                break;

            case R.id.btn_content_video_playlist:// playlist
                listener.onPlaylistClick();
                break;

            case R.id.btn_content_video_zoom://pdf视频缩放
                listener.toolbarZoomClick();
                break;

            case R.id.btn_content_video_share:// 分享
                listener.onShareClick();
                break;

            case R.id.btn_video_download:
                listener.toolbarDownloadClick();
                break;
        }
    }

    public void setDownloadImg(@DrawableRes int resId) {
        if (btnDownload != null) btnDownload.setImageResource(resId);
    }

    /**
     * Writes "0%" only when the text is empty, so calling this again after progress has been shown
     * does not reset it.
     */
    public void initDownloadProgress() {
        if (tvDownload != null) {
            if (TextUtils.isEmpty(tvDownload.getText())) TextTool.setText(tvDownload, "0%");
        }
    }

    public void setDownloadProgress(String proStr) {
        if (tvDownload != null) {
            TextTool.setText(tvDownload, proStr);
        }
    }

    /**
     * Takes View visibility constants (VISIBLE, INVISIBLE, GONE) for the image and the text.
     */
    private void setDownloadButtonTextVisibility(int imgVisiable, int txtVisiable) {
        if (btnDownload != null) {
            btnDownload.setVisibility(imgVisiable);
        }

        if (tvDownload != null) tvDownload.setVisibility(txtVisiable);
    }

    /**
     * Mapping: 0 shows the image only, with the download icon; 1 and 4 show image and text with
     * the pause icon; 2 and 5 show both with the download icon; 3 hides both and leaves the icon
     * alone. Any other value changes nothing.
     */
    public void setDownloadStatus(int downState) {
        switch (downState) {
            case 0:
                setDownloadButtonTextVisibility(View.VISIBLE, View.INVISIBLE);
                setDownloadImg(R.mipmap.btn_video_playlist_download);
                break;

            case 1:
            case 4:
                setDownloadButtonTextVisibility(View.VISIBLE, View.VISIBLE);
                setDownloadImg(R.mipmap.btn_video_playlist_pause);
                break;

            case 2:
                setDownloadButtonTextVisibility(View.VISIBLE, View.VISIBLE);
                setDownloadImg(R.mipmap.btn_video_playlist_download);
                break;

            case 3:
                setDownloadButtonTextVisibility(View.INVISIBLE, View.INVISIBLE);
                break;

            case 5:
                setDownloadButtonTextVisibility(View.VISIBLE, View.VISIBLE);
                setDownloadImg(R.mipmap.btn_video_playlist_download);
                break;
        }
    }

    public void subtitleEnableState() {
        if (btnSubtitle != null) btnSubtitle.setImageResource(R.mipmap.btn_video_enable_subtitle);
    }

    public void showBtnSubtitle() {
        if (btnSubtitle != null) btnSubtitle.setVisibility(View.VISIBLE);
    }

    public void hideBtnSubtitle() {
        if (btnSubtitle != null) btnSubtitle.setVisibility(View.INVISIBLE);
    }

    public void subtitleDisableState() {
        if (btnSubtitle != null) btnSubtitle.setImageResource(R.mipmap.btn_video_disable_subtitle);
    }

    /**
     * Puts the pause icon on the play button; pauseState puts the play icon back. Both are pure
     * display changes and do not notify the listener.
     */
    public void startState() {
        if (btnPlay != null) btnPlay.setImageResource(R.mipmap.btn_video_pause);
    }

    public void pauseState() {
        if (btnPlay != null) btnPlay.setImageResource(R.mipmap.btn_video_play);
    }

    /**
     * VideoAudioWorker.setDurTimeMilli formats the millisecond value into the label.
     */
    public void setTotalTime(int msec) {
        if (tvTotalTime != null) VideoAudioWorker.setDurTimeMilli(tvTotalTime, msec);
    }

    public void setCurTime(int msec) {
        if (tvCurTime != null) VideoAudioWorker.setDurTimeMilli(tvCurTime, msec);
    }

    /**
     * The buffer is drawn as secondary progress on the same scale as setProgress, which is the
     * seek bar's max.
     */
    public void setBuffer(int pro) {
        if (seekBar != null) seekBar.setSecondaryProgress(pro);
    }

    public void setProgress(int pro) {
        if (seekBar != null) {
            seekBar.setProgress(pro);
        }
    }

    /**
     * Clears buffer and position together, for example before another item is loaded.
     */
    public void resetSeekBar() {
        if (seekBar != null) {
            seekBar.setSecondaryProgress(0);
            seekBar.setProgress(0);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // SeekBar also reports changes made through setProgress, so onProgressBarChange sees both
        // kinds and fromUser tells them apart. For a drag, onProgressBarChange is called first,
        // then onUserChangeProgress.
        if (listener != null) {
            listener.onProgressBarChange(progress, fromUser);

            if (fromUser) listener.onUserChangeProgress(progress);
        }

        // curDur takes the host's duration and maxDur its maxPro. Both stay 0 outside a
        // PDFVideoActivity, so there the current-time label is not updated from the seek bar.
        int curDur = 0;
        int maxDur = 0;

        FragmentActivity at = getActivity();
        if (at instanceof PDFVideoActivity) {
            curDur = ((PDFVideoActivity) at).duration;
            maxDur = ((PDFVideoActivity) at).maxPro;
        }

        // VideoAudioWorker.getMediaPosition turns the progress value, measured against maxDur,
        // into a media position from curDur. This runs even without a listener.
        if (curDur != 0) setCurTime(VideoAudioWorker.getMediaPosition(progress, maxDur, curDur));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Signals that a drag has started, so the host can hold off on pushing its own progress
        // while the user seeks.
        if (listener != null) listener.startTackingTouch();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) listener.stopTackingTouch();
    }

    /**
     * Replaces any earlier listener; passing null turns off all forwarding.
     */
    public void setOnVideoToolbarClickListener(OnVideoToolbarClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for a host of this toolbar. The click methods fire only for views present in the
     * inflated layout, and the three progress methods mirror the SeekBar callbacks.
     */
    public interface OnVideoToolbarClickListener {
        void onReturnClick();
        void onPlayClick();
        void onSubtitleClick();
        void onPlayNext();
        void onPlaylistClick();
        void onShareClick();

        void toolbarDownloadClick();

        void toolbarZoomClick();//pdf视频缩放

        void onProgressBarChange(int progress, boolean fromUser);
        void startTackingTouch();
        void stopTackingTouch();
        void onUserChangeProgress(int progress);
    }
}
