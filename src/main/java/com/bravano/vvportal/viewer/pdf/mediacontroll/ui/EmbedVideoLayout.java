/*
 * Shows one video embedded in a PDF page: a poster image, a centre play button and a bottom bar
 * with zoom and play/pause buttons, all layered over a FullScreenVideoView. initParameter must run
 * first, because it creates the handler and all views that the other methods use. Worker-thread
 * tasks look up the video's relative URL in the viewer database and post results back to mHandler,
 * which then shows the poster, starts playback or opens full screen. Playback uses the local file
 * when it exists and otherwise the remote URL. Zooming lends the same VideoView to the activity
 * and PDFVideoActivity, and resetSmallVideo takes it back.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.pdf.PDFVideoActivity;
import com.bravano.vvportal.statistic.StatisticWorker;
import com.bravano.vvportal.util.CommonUtil;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.util.FileUtil;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.MediaBaseEntity;
import com.bravano.vvportal.viewer.pdf.variables.ViewerBookState;
import com.bravano.vvportal.viewer.video.view.FullScreenVideoView;

import java.io.File;

/**
 * @Description 视频显示布局
 */
public class EmbedVideoLayout extends RelativeLayout implements View.OnClickListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, Handler.Callback,
        FullScreenVideoView.FSVVGestureListener {

    /**
     * Time in milliseconds before a shown bottom bar hides itself again.
     */
    private final static int HIDDEN_TOOL_BAR_TIME_DELAY = 3000;

    /**
     * Message codes handled in handleMessage. Codes 2, 4 and 5 carry worker-thread results to the
     * handler's thread; code 3 is the delayed hide of the bottom bar.
     */
    private final static int MESSAGE_DELAY_HIDDEN_TOOL_BAR = 3;
    private final static int MESSAGE_GET_VIDEO_URL_AND_PLAY = 2;
    private final static int MESSAGE_SET_FIRST_IMAGE = 4;
    private final static int MESSAGE_GET_VIDEO_URL_AND_SHOW_FULLSCREEN = 5;

    private BookActivity mActivity;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private Handler mHandler;
    private PageLinkBox.LinkEventListener linkEventListener;

    private MediaBaseEntity mMediaEntity;

    /**
     * Parsed from showValue or eventValue, and 0 when that value is empty or not a number. It is
     * the key for the database URL lookup and is also sent with the statistics.
     */
    private int videoMediaId;
    /**
     * Relative media path read from the database. It is the base for the poster path and for both
     * full URLs.
     */
    private String videoUrl;
    private String videoFullUrl;
    private String videoLocalPath;

    /**
     * Source last handed to the video view. resumeVideo only acts once this is non-empty.
     */
    private String videoPath;
    private String imageFullUrl;
    private String imageLocalPath;


    public RelativeLayout videoBoxRoot;

    private FullScreenVideoView videoView;
    private ImageView firstImage;
    private ImageView btnCenterPlay;
    private ImageView btnVideoZoom;
    private ImageView btnVideoPlayPause;
    private RelativeLayout llBottomBar;

    /**
     * Set in onPrepared. suspendVideoAndRecordPosition only reads the position after preparation.
     */
    private boolean isPrepared;
    /**
     * Whether the user currently wants playback. It is checked after the async URL lookup and in
     * onPrepared, so a pause in between stops a pending start.
     */
    private boolean isVideoStatePlay;
    private boolean firstImageExist;
    /**
     * Once true, later startPlay calls seek and start instead of setting the source again.
     * playerError clears it.
     */
    private boolean isSetVideoDataSource;
    /**
     * True while the video view is lent to the full-screen activity.
     */
    private boolean isZoomState;
    private boolean isLand;
    /**
     * In landscape with isLandSingle false, two pages share the width, so the poster is decoded at
     * half the page width.
     */
    private boolean isLandSingle;

    /**
     * Playback position in milliseconds that playback seeks to. It is kept only when the recorded
     * position is above 0, and completion resets it to 0.
     */
    public int startPosition;

    private ViewerBookState bookState;

    /**
     * The activity is also the default link event listener. No views exist until initParameter is
     * called.
     */
    public EmbedVideoLayout(BookActivity activity) {
        super(activity, null);
        mActivity = activity;
        setLinkEventListener(mActivity);
    }

    public void setLinkEventListener(PageLinkBox.LinkEventListener listener) {
        linkEventListener = listener;
    }

    /**
     * Drops every pending message, including the delayed bar hide and pending URL results, so
     * nothing touches the box after it is cleared. Needs initParameter to have run, since mHandler
     * is created there.
     */
    public void clearLinkVideoBox() {
        mHandler.removeCallbacksAndMessages(null);
        CommonUtil.clearImageView(firstImage);
    }

    /**
     * @param context       上下文
     * @param mediaEntity   多媒体实体
     */
    public void initParameter(Context context, ViewerBookState bookState, MediaBaseEntity mediaEntity, boolean isLand, boolean isLandSingle) {

        mContext = context;
        mMediaEntity = mediaEntity;

        try {
            // showType 3 takes the id and path from the show fields; any other type takes them
            // from the event fields. Example: an empty showValue gives id 0.
            if (mMediaEntity.showType == 3) {
                videoMediaId = TextUtils.isEmpty(mMediaEntity.showValue) ? 0 : Integer.parseInt(mMediaEntity.showValue);
                videoLocalPath = mMediaEntity.showFilePath;
            } else {
                videoMediaId = TextUtils.isEmpty(mMediaEntity.eventValue) ? 0 : Integer.parseInt(mMediaEntity.eventValue);
                videoLocalPath = mMediaEntity.eventFilePath;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            videoMediaId = 0;
        }
        this.isLand = isLand;
        this.isLandSingle = isLandSingle;
        this.bookState=bookState;

        // The handler binds to the looper of the thread calling initParameter. It must exist
        // before getFirstImageUrlAndShow, whose worker posts to it.
        mHandler = new Handler(this);
        // setViews reads the fields that getViews fills, so this order is required.
        getViews();
        setViews();
        getFirstImageUrlAndShow();
    }

    private void getViews() {

        mLayoutInflater = LayoutInflater.from(mContext);

        // Inflated without a parent. It is attached to this layout at the end of setViews.
        videoBoxRoot = (RelativeLayout) mLayoutInflater.inflate(R.layout.viewer_layout_small_video, null);
        getVideoView();

        firstImage = (ImageView) videoBoxRoot.findViewById(R.id.iv_video_first_image);
        btnCenterPlay = (ImageView) videoBoxRoot.findViewById(R.id.vi_video_center_play);
        btnVideoZoom = (ImageView) videoBoxRoot.findViewById(R.id.iv_video_zoom_button);
        llBottomBar=(RelativeLayout) videoBoxRoot.findViewById(R.id.ll_video_bottom_bar);
        btnVideoPlayPause=(ImageView) videoBoxRoot.findViewById(R.id.iv_video_play_pause_button);
    }

    private void getVideoView() {
        videoView = new FullScreenVideoView(mContext);

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoView.setLayoutParams(params);

        // Index 0 puts the video beneath the poster, buttons and bar, which come later in child
        // order. resetSmallVideo re-adds it at the same index.
        videoBoxRoot.addView(videoView, 0);
    }

    private void setViews() {
        Resources res = mContext.getResources();
        videoBoxRoot.setBackgroundColor(res.getColor(R.color.viewer_video_background));

        addVideoViewListener();

        btnCenterPlay.setOnClickListener(this);
        btnVideoPlayPause.setOnClickListener(this);

        btnVideoZoom.setVisibility(View.VISIBLE);
        btnVideoZoom.setOnClickListener(this);

        // The bar's id has no case in onClick, so taps on the bar are consumed without toggling
        // it.
        llBottomBar.setOnClickListener(this);

        videoBoxRoot.setOnClickListener(this);

        // The bar starts hidden and appears on a tap on the box or the video.
        llBottomBar.setVisibility(View.INVISIBLE);

        addView(videoBoxRoot);
    }

    //首张图片本地不存在时重新加载
    public void refreshFirstImage() {
        // firstImageExist is set by the worker task, so a poster missing on disk is looked up
        // again on each refresh.
        if (!firstImageExist) {
            getFirstImageUrlAndShow();
        }
    }

    private void getFirstImageUrlAndShow() {
        // Runs on the shared executor. The database opened here is always closed in finally, even
        // when the lookup or decode throws. videoUrl is queried only while it is still empty.
        VVPApplication.instance.executorService.execute(() -> {
            ViewerDBMP miniDBM = ViewerDBM.getInstance().openDatabase();
            try {
                if (TextUtils.isEmpty(videoUrl)) {
                    videoUrl = ViewerDAO.getInstance().getMediaUrlByMediaId(miniDBM, bookState.bookId, videoMediaId);
                }

                if (!TextUtils.isEmpty(videoUrl)) {
                    setImgVideoUrl();

                    float pageWidth = bookState.pageW;
                    float pageHeight = bookState.pageH;
                    // Example: with pageW 1000 and positionW 0.5, the decode width is 250 in a
                    // two-page spread and 500 otherwise.
                    if (isLand && !isLandSingle) {
                        pageWidth = bookState.pageW / 2;
                    }
                    // Existence is recorded before decoding. A null bitmap is still posted, and
                    // handleMessage skips it.
                    firstImageExist = new File(imageLocalPath).exists();
                    Bitmap bitmap = FileUtil.getLocalImage(imageLocalPath, (int) (pageWidth * mMediaEntity.positionW),
                            (int) (pageHeight * mMediaEntity.positionH));
                    // The bitmap goes through the handler so the ImageView is only touched on the
                    // handler's thread.
                    mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SET_FIRST_IMAGE, bitmap));
                }
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                ViewerDBM.getInstance().closeDatabase();
            }
        });

    }

    private void setImgVideoUrl() {
        // Swaps the extension for .jpg, so "media/a.mp4" gives "media/a.jpg". A URL without a dot
        // makes substring throw, and both callers catch and log that.
        int index = videoUrl.lastIndexOf(".");
        String imageUrl = videoUrl.substring(0, index) + ".jpg";
        imageLocalPath = FileTool.getLocalFileByUrl(bookState.bookId, imageUrl).getAbsolutePath();
        // Both full URLs are speedUrl, a slash, and the relative path.
        imageFullUrl = VVPApplication.instance.appInfo.speedUrl + "/" + imageUrl;
        videoFullUrl = VVPApplication.instance.appInfo.speedUrl + "/" + videoUrl;
    }

    private void showFirstImage(Bitmap bitmap) {
        firstImage.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vi_video_center_play:
                // The listener is told about the link click before playback starts.
                linkEventListener.onChangeLoopWhenClickLink(mMediaEntity);
                startVideo();
                break;
            case R.id.iv_video_zoom_button:
                zoomButtonClick();
                break;
            case R.id.rl_small_video_layout:
                switchVideoToolBar();
                break;
            case R.id.iv_video_play_pause_button:
                // Makes the view visible first, in case dragging set it to GONE. The button then
                // toggles on the player's real state rather than on isVideoStatePlay.
                showVideoView();
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        pauseVideo();
                    } else {
                        startVideo();
                    }
                }
                break;
        }
    }

    @Override
    public void onSingleTap() {
        switchVideoToolBar();
    }

    @Override
    public void setVisibility(int visibility) {
        // Visibility is mirrored onto the video view. GONE also pauses, which records the
        // position.
        super.setVisibility(visibility);

        if (videoView != null) {
            videoView.setVisibility(visibility);
        }

        if (View.GONE == visibility) {
            pauseVideo();
        }
    }

    public void startVideo() {
        if (videoView == null)
            return;

        // Passes 2 here, while pause and error pass 1.
        mActivity.resetScreenOnValue(2);
        linkEventListener.onStartVideo(mMediaEntity);

        bookState.currentMediaPageNo = mMediaEntity.pageNo;
        videoView.setVisibility(View.VISIBLE);

        // Set before any async lookup, so getVideoUrl posts its play message only if no pause came
        // in between.
        isVideoStatePlay = true;

        // Source priority: an existing local file, then a known full URL, then a database lookup
        // that ends in MESSAGE_GET_VIDEO_URL_AND_PLAY.
        if (!FileUtil.checkFileExist(videoLocalPath)) {
            if (TextUtils.isEmpty(videoFullUrl)) {
                getVideoUrl(MESSAGE_GET_VIDEO_URL_AND_PLAY);
            } else {
                startPlay(videoFullUrl, true);
            }
        } else {
            startPlay(videoLocalPath, false);
        }
    }

    /**
     * Always queries again, even when videoUrl is known. Both play and full-screen results are
     * posted only while isVideoStatePlay is true.
     */
    private void getVideoUrl(final int messageWhat) {
        VVPApplication.instance.executorService.execute(() -> {
            ViewerDBMP miniDBM = ViewerDBM.getInstance().openDatabase();
            try {
                videoUrl = ViewerDAO.getInstance().getMediaUrlByMediaId(miniDBM, bookState.bookId, videoMediaId);

                if (!TextUtils.isEmpty(videoUrl)) {
                    setImgVideoUrl();
                    if (isVideoStatePlay) {
                        mHandler.sendMessage(mHandler.obtainMessage(messageWhat));
                    }
                }
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                ViewerDBM.getInstance().closeDatabase();
            }
        });
    }

    private void startPlay(String videoUrlOrPath, boolean isOnlinePlay) {
        if (videoView == null)
            return;

        // The first call sets the source, and onPrepared then seeks and starts. Later calls, or an
        // empty source, seek to startPosition and start directly.
        if (!TextUtils.isEmpty(videoUrlOrPath) && !isSetVideoDataSource) {

            this.videoPath = videoUrlOrPath;

            if (isOnlinePlay) {
                // Raises the app-wide online flag that stopOnlineVideo checks. If
                // isMobileDenyAndSendNotify returns true, the player is reset and no statistic is
                // sent.
                VVPApplication.instance.videoOnlinePlayback = true;
                if (RequestWorker.isMobileDenyAndSendNotify()) {
                    playerError();
                    return;
                }

                videoView.setVideoURI(Uri.parse(videoPath));
            } else {
                videoView.setVideoPath(videoPath);
            }

            isSetVideoDataSource = true;
        } else {
            videoView.seekTo(startPosition);
            videoView.start();
        }

        // false shows the pause icon. The statistic is sent on every successful start, passing 1
        // as the last value.
        switchPlayPauseBtnIcon(false);
        StatisticWorker.clickVideo(bookState.bookId, bookState.book.companyId, mMediaEntity.pageNo,
                bookState.serialNo, videoMediaId, 1);
    }

    public void pauseVideo() {
        if (videoView == null)
            return;

        mActivity.resetScreenOnValue(1);
        isVideoStatePlay = false;
        switchPlayPauseBtnIcon(true);
        if (videoView.isPlaying()) {
            videoView.pause();
            int startPosition = videoView.getCurrentPosition();
            // A 0 reading does not overwrite an earlier position.
            if (startPosition > 0) {
                this.startPosition = startPosition;
            }
        }
    }

    public void suspendVideoAndRecordPosition() {
        // The position is read only after preparation. The same above-zero rule as pauseVideo
        // applies.
        if (videoView != null && isPrepared) {
            int startPosition = videoView.getCurrentPosition();
            if (startPosition > 0) {
                this.startPosition = startPosition;
            }
            videoView.suspend();
        }
    }

    public void resumeVideo() {
        if (videoView != null && !TextUtils.isEmpty(videoPath)) {
            videoView.resume();
        }
    }

    //非全屏状态下停止在线播放的视频
    public void stopOnlineVideo() {
        // Acts only when the app-wide online flag is set and the view is not lent to full screen.
        // playerError clears the source flag, so the next start sets the source again.
        if (VVPApplication.instance.videoOnlinePlayback && !isZoomState) {
            pauseVideo();
            playerError();
        }
    }

    public void showVideoView() {
        if (videoView != null) {
            videoView.setVisibility(View.VISIBLE);
        }
    }


    private void zoomButtonClick() {

        linkEventListener.onZoomVideo(mMediaEntity);

        // Without a full URL, full screen opens only after the async lookup posts
        // MESSAGE_GET_VIDEO_URL_AND_SHOW_FULLSCREEN.
        if (TextUtils.isEmpty(videoFullUrl)) {
            getVideoUrl(MESSAGE_GET_VIDEO_URL_AND_SHOW_FULLSCREEN);
        } else {
            showFullScreenVideo();
        }

    }

    public void showFullScreenVideo() {
        if (videoView == null)
            return;

        // The position is captured before the view is detached.
        startPosition = videoView.getCurrentPosition();


        // The view object is handed to the activity and its listeners are removed, so player
        // callbacks no longer reach this layout while it plays elsewhere.
        mActivity.setPdfVideoView(videoView);
        videoBoxRoot.removeView(videoView);
        removeVideoViewListener();

        Intent intent = new Intent(mActivity, PDFVideoActivity.class);

        intent.putExtra("KEY_HAS_SUBTITLE", !TextUtils.isEmpty(mMediaEntity.videoSubtitle) ? 1 : 0);
        intent.putExtra("KEY_SUBTITLE_URL", mMediaEntity.videoSubtitle);
        intent.putExtra("KEY_FILE_STATUS", mMediaEntity.videoFileDownloadStatus);

        intent.putExtra("KEY_BOOK_ID", bookState.bookId);
        // 1 means playing and 2 means paused, matching the currentState == 1 test in
        // resetSmallVideo.
        intent.putExtra("KEY_PLAY_STATE", isVideoStatePlay ? 1 : 2);
        intent.putExtra("KEY_CURRENT_MEDIA_POSITION", startPosition);
        intent.putExtra("KEY_OFFLINE_READ", bookState.isOffLineRead);
        intent.putExtra("KEY_MEDIA_ID", videoMediaId);
        intent.putExtra("KEY_LINK_ID", mMediaEntity.objId);

        intent.putExtra("KEY_IMAGE_URL", imageFullUrl);
        intent.putExtra("KEY_IMAGE_LOCAL_PATH", imageLocalPath);
        intent.putExtra("KEY_VIDEO_LOCAL_PATH", videoLocalPath);
        intent.putExtra("KEY_PDF_VIDEO_ZOOM", true);
        intent.putExtra("KEY_VIDEO_NTE_PATH", videoFullUrl);
        intent.putExtra("KEY_VIDEO_IS_SET_DATA_SOURCE", isSetVideoDataSource);

        mActivity.startActivity(intent);
        // With the field null, the player methods here return early until resetSmallVideo restores
        // the view.
        this.videoView = null;
        isZoomState = true;

    }

    public void resetSmallVideo(int currentState, int currentPosition, boolean isShowToolBar) {
        // Takes back the view that showFullScreenVideo lent. isZoomState is cleared even when the
        // activity returns null.
        videoView = mActivity.getPdfVideoView();

        if (videoView != null) {
            isVideoStatePlay = currentState == 1;

            if (isVideoStatePlay) {
                mActivity.resetScreenOnValue(2);
            } else {
                mActivity.resetScreenOnValue(1);
            }

            // The poster and centre button stay hidden once playback has started or has a position
            // above 0.
            if (isVideoStatePlay || currentPosition > 0) {
                firstImage.setVisibility(View.INVISIBLE);
                btnCenterPlay.setVisibility(View.INVISIBLE);
            }
            startPosition = currentPosition;
            videoBoxRoot.addView(videoView, 0);
            addVideoViewListener();
            if (isShowToolBar) {
                showToolBar();
            } else {
                hiddenToolBar();
            }
        }

        isZoomState = false;
    }

    /**
     * @Description 移除VideoView监听
     */
    private void removeVideoViewListener() {
        if (videoView == null) {
            return;
        }

        videoView.setOnCompletionListener(null);
        videoView.setOnErrorListener(null);
        videoView.setOnPreparedListener(null);
        videoView.setFSVVGestureListener(null);
    }

    /**
     * @Description 设置VideoView监听 若videoView不为空
     */
    private void addVideoViewListener() {
        if (videoView == null) {
            return;
        }

        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setFSVVGestureListener(this);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Ignored while the view is lent to full screen.
        if (videoView == null)
            return;

        isPrepared = true;

        switchPlayPauseBtnIcon(!isVideoStatePlay);

        if (isVideoStatePlay) {
            firstImage.setVisibility(View.INVISIBLE);
            btnCenterPlay.setVisibility(View.INVISIBLE);
            // When play is wanted, it seeks to the saved position and starts. Otherwise it pauses
            // so the prepared video waits for a tap.
            videoView.seekTo(startPosition);
            videoView.start();
        } else {
            videoView.pause();
        }

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        switchPlayPauseBtnIcon(true);
        // The next startPlay with a source already set seeks to 0 and starts from the beginning.
        startPosition = 0;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        playerError();
        // Returning true marks the error as handled. By the MediaPlayer contract, onCompletion is
        // then not called.
        return true;
    }

    private void playerError() {
        mActivity.resetScreenOnValue(1);
        switchPlayPauseBtnIcon(true);
        // Clearing the source flag makes the next startVideo set the source again instead of
        // seeking a stopped player.
        isSetVideoDataSource = false;
        isVideoStatePlay = false;
        if (videoView != null)
            videoView.stopPlayback();
    }

    /**
     * true shows the play icon, and false shows the pause icon.
     */
    private void switchPlayPauseBtnIcon(boolean isVideoPause) {
        if (isVideoPause) {
            btnVideoPlayPause.setImageResource(R.mipmap.viewer_btn_video_play);
        } else {
            btnVideoPlayPause.setImageResource(R.mipmap.viewer_btn_video_pause);
        }
    }

    private void switchVideoToolBar() {

        if (llBottomBar.getVisibility() == View.VISIBLE) {
            llBottomBar.setVisibility(View.INVISIBLE);
        } else {
            llBottomBar.setVisibility(View.VISIBLE);
            // Removing first keeps a single pending hide, so each reveal restarts the 3000 ms
            // timer.
            mHandler.removeMessages(MESSAGE_DELAY_HIDDEN_TOOL_BAR);
            mHandler.sendMessageDelayed(
                    mHandler.obtainMessage(MESSAGE_DELAY_HIDDEN_TOOL_BAR),
                    HIDDEN_TOOL_BAR_TIME_DELAY);
        }
    }

    public void showToolBar() {
        // Only acts when the bar is INVISIBLE; a visible bar keeps its current hide timer.
        if (llBottomBar.getVisibility() == View.INVISIBLE) {
            llBottomBar.setVisibility(View.VISIBLE);
            mHandler.removeMessages(MESSAGE_DELAY_HIDDEN_TOOL_BAR);
            mHandler.sendMessageDelayed(
                    mHandler.obtainMessage(MESSAGE_DELAY_HIDDEN_TOOL_BAR),
                    HIDDEN_TOOL_BAR_TIME_DELAY);
        }
    }

    private void hiddenToolBar() {
        if (llBottomBar.getVisibility() == View.VISIBLE) {
            llBottomBar.setVisibility(View.INVISIBLE);
            mHandler.removeMessages(MESSAGE_DELAY_HIDDEN_TOOL_BAR);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            case MESSAGE_SET_FIRST_IMAGE:
                Bitmap bitmap = (Bitmap) msg.obj;
                if (bitmap != null) {
                    showFirstImage(bitmap);
                }
                break;
            case MESSAGE_DELAY_HIDDEN_TOOL_BAR:
                mHandler.removeMessages(MESSAGE_DELAY_HIDDEN_TOOL_BAR);
                // The bar is toggled only when visible, so this hides it and never reopens it.
                if (llBottomBar.getVisibility() == View.VISIBLE) {
                    switchVideoToolBar();
                }
                break;
            case MESSAGE_GET_VIDEO_URL_AND_PLAY:
                mHandler.removeMessages(MESSAGE_GET_VIDEO_URL_AND_PLAY);
                // videoFullUrl was filled by setImgVideoUrl in the worker before this message was
                // posted.
                startPlay(videoFullUrl, true);
                break;
            case MESSAGE_GET_VIDEO_URL_AND_SHOW_FULLSCREEN:
                mHandler.removeMessages(MESSAGE_GET_VIDEO_URL_AND_SHOW_FULLSCREEN);
                showFullScreenVideo();
                break;
        }

        return false;
    }

    public void setDraggingStatus(boolean draggingStatus) {
        if (videoView != null) {
            if (draggingStatus) {
                // Dragging sets the video view to GONE without pausing it; releasing shows it
                // again.
                videoView.setVisibility(View.GONE);
            } else {
                videoView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void clearVideo(){
        if(videoView==null){
            return;
        }

        // Listeners are removed before detaching. The parent check skips views that are not
        // attached.
        removeVideoViewListener();

        if (videoView.getParent() != null) {
            videoBoxRoot.removeView(videoView);
        }
    }

}
