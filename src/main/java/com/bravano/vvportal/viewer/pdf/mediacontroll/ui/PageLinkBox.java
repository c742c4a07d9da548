/*
 * Places one media link from a PDF page as an overlay view and builds its content by the entity's
 * showType: an outlined link area, an embedded video, an embedded image or icon, decoded text, or
 * a fill-in question. initLink must run first: setField stores the activity and book state,
 * setLinkPosition turns the entity's fractional position into margins and a size, and
 * createMediaLink adds the child views. File decoding runs off the main thread, and results come
 * back through mHandler, which also drives the outline blink and starts the full-screen video
 * activity. clearLink sets isViewDetach, so late handler messages and text reads in progress are
 * dropped.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.epubx.activity.fragment.ShowAltFragment;
import com.bravano.vvportal.image.GlideApp;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.pdf.PDFVideoActivity;
import com.bravano.vvportal.statistic.StatisticWorker;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.util.FileUtil;
import com.bravano.vvportal.viewer.pdf.constants.ViewerBookConstants;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.LinkSetting;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.MediaBaseEntity;
import com.bravano.vvportal.viewer.pdf.variables.ViewerBookState;
import com.bravano.vvportal.viewer.questionbank.QuestionBlank;
import com.bravano.vvportal.viewer.questionbank.event.ClickQuestionEvent;
import com.bravano.vvportal.viewer.video.view.FullScreenVideoView;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.greenrobot.eventbus.EventBus;

/**
 * A link overlay that is also its own click listener, so a tap anywhere on the box reaches
 * onClick.
 */
public class PageLinkBox extends PageBox implements View.OnClickListener {

    /**
     * Callbacks to the hosting BookActivity, which setField assigns as the listener. A click calls
     * onChangeLoopWhenClickLink and then onLinkClick, and switchAudioLoadInfo(true) runs when a
     * full-screen image or text file is missing.
     */
    public interface LinkEventListener {
        void switchAudioLoadInfo(boolean audioEnabled);

        void onLinkClick(PageLinkBox pageLinkBox, MediaBaseEntity entity);

        void onStartVideo(MediaBaseEntity entity);

        void onZoomVideo(MediaBaseEntity entity);

        void onChangeLoopWhenClickLink(MediaBaseEntity entity);
    }

    /**
     * Created only for showType 7, so the question methods below do nothing on other link types.
     */
    private QuestionBlank questionBlank;//填空题

    private ViewerBookState mBookState;
    private BookActivity mActivity;

    private LinkEventListener mLinkEventListener;

    //内嵌视频类
    private EmbedVideoLayout mEmbedVideoLayout;
    /**
     * In two-page landscape mode, true places the box on the right half of the spread.
     */
    private boolean isPlayRight;

    //链接边框渲染
    private View flashRectView;
    private View animRectView;
    /**
     * Number of alpha toggles still to run in the current blink sequence.
     */
    private int linkBlinkCount;
    /**
     * Taken from the entity on the first showLinkStyle call and kept afterwards.
     */
    private LinkSetting linkSetting;

    //内嵌图片类
    private ImageView mEmbedImageView;
    private ImageView mEmbedGifView;
    private Bitmap embedBitmap;
    private String mMovie;
    /**
     * Chooses between the Glide-loaded GIF view (path in mMovie) and the bitmap view
     * (embedBitmap).
     */
    private boolean isGifImage;
    /**
     * Set after a decode; refreshEmbedImage only decodes again while this is false.
     */
    private boolean embedImageExist;

    //内嵌文本类
    private TextView mEmbedTextView;
    private String text;

    /**
     * Unscaled rectangle of this link's page: in two-page landscape mode pageW is half the spread
     * width.
     */
    private float pageX, pageY, pageW, pageH;
    /**
     * Unscaled box rectangle in the same coordinates as the page fields, before zoom is applied.
     */
    public float boxLeft, boxTop, boxWidth, boxHeight;
    /**
     * Set by clearLink and cleared by clearViewDetachFlag; the handler callback and the text
     * reader stop when it is true.
     */
    private boolean isViewDetach;
    /**
     * Relative media path from the database. videoFullUrl is the same path prefixed with the app's
     * speedUrl.
     */
    private String videoUrl;
    private String videoFullUrl;
    public static final int DEFAULT_TEXT_SIZE = 12;
    public static final String DEFAULT_TEXT_COLOR = "#000000";

    /**
     * Message codes handled by MyCallBack.
     */
    private static final int LINK_BILNK = 0;

    private static final int LOAD_IMAGE = 3;

    private static final int SHOW_FULLSCREEN_VIDEO = 4;

    /**
     * A Handler built with only a callback is bound to the looper of the thread that constructs
     * this view, so the worker threads below post here for UI work.
     */
    private Handler mHandler = new Handler(new MyCallBack());

    /**
     * Last full-screen image or text fragment created, added by commitFragment.
     */
    private Fragment mFullScreenFragment;

    public PageLinkBox(Context context) {
        super(context);
        this.setOnClickListener(this);
    }

    @Override
    public void initLink(MediaBaseEntity entity, BookActivity activity, ViewerBookState bookState, boolean isPlayRight, ViewGroup parent) {
        setField(entity, activity, bookState, isPlayRight);
        setLinkPosition();
        createMediaLink();
    }

    @Override
    public void setField(MediaBaseEntity mMediaEntity, BookActivity mActivity, ViewerBookState mBookState, boolean isPlayRight) {
        this.mActivity = mActivity;
        this.mBookState = mBookState;
        this.mMediaEntity = mMediaEntity;
        this.isPlayRight = isPlayRight;
        this.mLinkEventListener = mActivity;
    }

    @Override
    public void resetLinkStyle() {
        if (mMediaEntity.showType == 1 || mMediaEntity.showType == 4 || mMediaEntity.showType == 2) {
            showLinkStyle();

            if (linkSetting != null && linkSetting.getLinkDisplay() == 1) {
                startBlink();
            }
        }
    }

    @Override
    public void clearLink() {
        isViewDetach = true;
        mHandler.removeCallbacksAndMessages(null);
        if (mEmbedVideoLayout != null) {
            mEmbedVideoLayout.clearLinkVideoBox();
        }
    }

    @Override
    public void clearViewDetachFlag() {
        isViewDetach = false;
    }

    @Override
    public void setLinkPosition() {
        // In landscape up/down page turning the box is laid out unzoomed.
        float zoomScale = mBookState.zoomScale;
        if (mActivity.isLand && mBookState.isUpDownTurning)
            zoomScale = 1.0F;
        pageY = mBookState.pageY;
        pageH = mBookState.pageH;
        // In two-page landscape mode each page takes half the width, and positionX is a fraction
        // of that half. Example: spread width 1000, so pageW = 500; with isPlayRight, pageX =
        // state pageX + 500, and positionX 0.2 gives boxLeft = pageX + 100.
        if (mActivity.isLand && !mActivity.isLandSingle) {
            pageW = mBookState.pageW / 2;
            if (isPlayRight) {
                pageX = mBookState.pageX + pageW;
                boxLeft = pageX + mMediaEntity.positionX * pageW;
            } else {
                pageX = mBookState.pageX;
                boxLeft = pageX + mMediaEntity.positionX * pageW;
            }
        } else {
            pageX = mBookState.pageX;
            pageW = mBookState.pageW;
            boxLeft = pageX + mMediaEntity.positionX * pageW;
        }
        boxTop = pageY + mMediaEntity.positionY * pageH;
        boxWidth = mMediaEntity.positionW * pageW;
        boxHeight = mMediaEntity.positionH * pageH;

        // Zoom is applied around the page origin. Example: state pageX 100, zoom 2, boxLeft 300: l
        // = 300*2 - 100*(2-1) = 500, which equals 100 + (300-100)*2.
        float leftX = mBookState.pageX * (zoomScale - 1);
        float realTop = mBookState.pageY * (zoomScale - 1);
        int w = (int) (boxWidth * zoomScale);
        int h = (int) (boxHeight * zoomScale);
        int l = (int) (boxLeft * zoomScale - leftX);
        int t = (int) (boxTop * zoomScale - realTop);
        // The view must already have layout params that are MarginLayoutParams, because the cast
        // below depends on it.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = w;
        params.height = h;
        ((ViewGroup.MarginLayoutParams) params).setMargins(l, t, 0, 0);

        setVisibility(VISIBLE);
    }

    @Override
    public boolean checkInLinkRect(float evx, float evy) {
        float zoomScale = mBookState.zoomScale;
        if (mActivity.isLand && mBookState.isUpDownTurning)
            zoomScale = 1.0F;
        int[]  xy = new int[2];
        getLocationOnScreen(xy);

        float blackLeft, blackTop, blackRight, blackBottom;

        blackLeft = xy[0];
        blackTop = xy[1];
        blackRight = xy[0] + getWidth() * zoomScale;
        blackBottom = xy[1] + getHeight() * zoomScale;

        return evx > blackLeft && evx < blackRight && evy > blackTop && evy < blackBottom;
    }

    /**
     * The flash and animation rectangles are added first, so any content added later draws above
     * them. showType 4 gets both an outline and an image; types not listed here keep only the two
     * hidden rectangles.
     */
    private void createMediaLink() {
        initFlashRect();
        initAnimRect();

        if (mMediaEntity.showType == 1 || mMediaEntity.showType == 2) {
            showLinkStyle();
        } else if (mMediaEntity.showType == 3) {
            showEmbedVideo();
        } else if (mMediaEntity.showType == 4) {
            showLinkStyle();
            showEmbedImage();
        } else if (mMediaEntity.showType == 5) {
            showEmbedText();
        }else if(mMediaEntity.showType == 7){//填空题
            showQuestionLink();
        }
    }

    /**
     * A generated id and unclipped children let the blank draw past the box bounds. The check
     * status is looked up by page number and can be null when the page has no entry.
     */
    private void showQuestionLink() {
        setId(View.generateViewId());
        setClipChildren(false);
        questionBlank = (QuestionBlank) LayoutInflater.from(getContext()).inflate(R.layout.view_question_blank, this, false);
        ViewGroup.LayoutParams layoutParams = questionBlank.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        questionBlank.setData(mBookState.questionFontSize, (int) boxWidth,(int) boxHeight, boxTop, boxLeft, mMediaEntity.question);
        Boolean bool = mBookState.bookQuestionCheckStatus.get(mMediaEntity.pageNo);
        questionBlank.setQuestion(bool, mMediaEntity.question);
        addView(questionBlank);
    }

    @Override
    public void setQuestionLink() {
        if(questionBlank != null){
            Boolean bool = mBookState.bookQuestionCheckStatus.get(mMediaEntity.pageNo);
            questionBlank.setQuestion(bool,mMediaEntity.question);
        }
    }

    public void setQuestionLinkScale(float scale, float leftX, float realTop, int evx, int evy) {
        if(questionBlank != null){
            questionBlank.setScaleFactor(scale, leftX, realTop,evx,evy);
        }
    }

    @Override
    public void highlightQuestionLink(boolean isSelected) {
        if(questionBlank != null){
            questionBlank.setSelectStatus(isSelected);
        }
    }

    /**
     * Full-size outline layer, hidden at first. showLinkStyle makes it visible, and from then on
     * blinking changes only its alpha.
     */
    private void initFlashRect() {
        flashRectView = new View(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        flashRectView.setLayoutParams(layoutParams);
        flashRectView.setVisibility(View.INVISIBLE);
        addView(flashRectView);
    }

    private void initAnimRect() {
        animRectView = new View(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        animRectView.setLayoutParams(layoutParams);
        animRectView.setVisibility(View.INVISIBLE);
        addView(animRectView);
    }

    /**
     * The video layout fills the box and gets the same landscape flags that setLinkPosition used.
     */
    private void showEmbedVideo() {
        mEmbedVideoLayout = new EmbedVideoLayout(mActivity);
        this.addView(mEmbedVideoLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mEmbedVideoLayout.setLayoutParams(params);
        mEmbedVideoLayout.initParameter(mActivity, mBookState, mMediaEntity, mActivity.isLand, mActivity.isLandSingle);
    }

    public EmbedVideoLayout getmEmbedVideoLayout() {
        return mEmbedVideoLayout;
    }

    @Override
    public void resetEmbedVideo(int evx, int evy, boolean isZoom) {
        if (mEmbedVideoLayout != null) {
            mEmbedVideoLayout.resetSmallVideo(evx, evy, isZoom);
        }
    }

    @Override
    public void setDraggingStatus(boolean isDragging) {
        if (mEmbedVideoLayout != null) {
            mEmbedVideoLayout.setDraggingStatus(isDragging);
        }
    }

    //刷新内嵌图片
    private void refreshEmbedImage() {
        // Decodes again only for a custom image (imageShowIcon 0) whose earlier decode did not
        // leave a file on disk.
        if (!embedImageExist && mMediaEntity.imageShowIcon == 0) {
            getEmbedImageAndShow();
        }
    }

    //展示内嵌图片
    private void showEmbedImage() {
        // imageShowIcon 0 means decode the link's own image file in the background; any other
        // value shows a bundled icon at once.
        if (mMediaEntity.imageShowIcon == 0) {
            getEmbedImageAndShow();
        } else {
            showImage(false);
        }
    }

    /**
     * The decode runs on a new thread; a failure is only logged, and then no image appears. The
     * key code comes from DemoTool.socialEIrelia with the same fixed array that decodeTextLinkData
     * uses.
     */
    private void getEmbedImageAndShow() {
        Thread getEmbedImageThread = new Thread() {
            @Override
            public void run() {
                try {
                    String keyCode = DemoTool.socialEIrelia(new int[]{12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34, 12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34});
                    decodeEmbedImg(keyCode);
                } catch (Exception e) {
                    LogTool.error(e);
                }
            }
        };

        getEmbedImageThread.start();
    }

    private void decodeEmbedImg(String keyCode) {
        // Locking on the class lets only one PageLinkBox at a time decode and read a cached file.
        synchronized (PageLinkBox.class) {
            String imgPath = FileUtil.getCacheFilePathAndDecode(mBookState.bookId, mMediaEntity.showFilePath, keyCode);
            // A null path sends no message, so the box stays empty.
            if (imgPath != null) {
                embedImageExist = new File(imgPath).exists();
                // A GIF keeps only its path so Glide can animate it; other images are decoded to a
                // bitmap bounded by the page size.
                if ("image/gif".equals(FileUtil.checkImageType(imgPath))) {
                    isGifImage = true;
                    mMovie = imgPath;
                } else {
                    isGifImage = false;
                    embedBitmap = FileUtil.getLocalImage(imgPath, (int) pageW, (int) pageH);
                }
                // The view is changed only on the handler's thread, through LOAD_IMAGE.
                mHandler.sendEmptyMessage(LOAD_IMAGE);
            }
        }
    }


    //展示内嵌文本
    private void showEmbedText() {
        // Text starts black at size 12. The file is read on the io scheduler and the text is set
        // on the main thread, guarded against a missing view.
        View v = LayoutInflater.from(mActivity).inflate(R.layout.viewer_layout_link_text_view, this, false);
        mEmbedTextView = (TextView) v.findViewById(R.id.tv_embed_view);
        mEmbedTextView.setTextColor(Color.parseColor(DEFAULT_TEXT_COLOR));
        mEmbedTextView.setTextSize(DEFAULT_TEXT_SIZE);
        addView(v);
        Completable.create(emitter -> {
            text = decodeTextLinkData(mMediaEntity.showFilePath);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
            if (mEmbedTextView != null) {
                mEmbedTextView.setText(text);
            }
        }, LogTool::error);
    }

    private String decodeTextLinkData(String textFilePath) {
        // The string resource is the result when the file cannot be decoded, when reading fails,
        // or when the view is detached during the read. Each line gets a trailing newline, so
        // lines "a" and "b" give "a\nb\n".
        String textData = VVPApplication.instance.getString(R.string.s0028);

        BufferedReader reader = null;
        try {
            String keyCode = DemoTool.socialEIrelia(new int[]{12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34, 12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34});
            String cacheFilePathAndDecode = FileUtil.getCacheFilePathAndDecode(mBookState.bookId, textFilePath, keyCode);
            if (cacheFilePathAndDecode != null) {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(cacheFilePathAndDecode))));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                    sb.append("\n");
                    // Checked after each line, so a detached view stops a long read early.
                    if (isViewDetach) {
                        reader.close();
                        return textData;
                    }
                }
                textData = sb.toString();
            }
        } catch (Exception e) {
            LogTool.error(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return textData;
    }

    @Override
    public void refreshLinkImage(int webLinkId, int pageNo){
        if (mMediaEntity.pageNo == pageNo && mMediaEntity.showValue.equals(String.valueOf(webLinkId))) {
            if(mMediaEntity.showType == 3){
                if(mEmbedVideoLayout != null)mEmbedVideoLayout.refreshFirstImage();
            }
            else if(mMediaEntity.showType == 4) {
                refreshEmbedImage();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (!mBookState.isDragAction) {
            clickLink(v);
        }
    }

    /**
     * Question links post an event and mark this box selected; other links tell the listener to
     * change looping before they report the click.
     */
    public void clickLink(View v) {
        if (mMediaEntity.showType == 7) {
            EventBus.getDefault().post(new ClickQuestionEvent(mMediaEntity.question,this));
            this.setSelected(true);
        } else {
            if (mLinkEventListener != null) {
                mLinkEventListener.onChangeLoopWhenClickLink(mMediaEntity);
                mLinkEventListener.onLinkClick(this, mMediaEntity);
            }
        }
    }

    /**
     * eventType 4 looks up a video by id (0 when eventValue is empty or not a number), 5 shows a
     * full-screen image, and 6 shows decoded text. For 5 and 6 a missing file calls
     * switchAudioLoadInfo(true) instead.
     */
    public void clickFullScreenMediaLink() {
        if (mMediaEntity.eventType == 4) {
            int linkId = 0;
            try {
                if (!TextUtils.isEmpty(mMediaEntity.eventValue)) {
                    linkId = Integer.parseInt(mMediaEntity.eventValue);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            getVideoUrlById(linkId);

        } else if (mMediaEntity.eventType == 5) {
            File file = new File(mMediaEntity.eventFilePath);
            if (file.exists()) {
                mFullScreenFragment = FullScreenImageFragment.newInstance(mMediaEntity.eventFilePath, pageW, pageH);
                commitFragment("FRAG_EPUBX_ALT");
            } else {
                if (mLinkEventListener != null)
                    mLinkEventListener.switchAudioLoadInfo(true);
            }

        } else if (mMediaEntity.eventType == 6) {
            File file = new File(mMediaEntity.eventFilePath);
            if (file.exists()) {
                Completable.create(emitter -> {
                    text = decodeTextLinkData(mMediaEntity.eventFilePath);
                    emitter.onComplete();
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                    // The window location is read on the main thread after decoding, so the text
                    // overlay is placed at the box's current position.
                    int[] ls = new int[2];
                    getLocationInWindow(ls);
                    mFullScreenFragment = ShowAltFragment.newInstance(ShowAltFragment.constructAltData(text, ls[1], ls[0], boxWidth, boxHeight, 15, 5.0F, false, true), true);
                    commitFragment("FRAG_EPUBX_ALT");
                }, LogTool::error);
            } else {
                if (mLinkEventListener != null)
                    mLinkEventListener.switchAudioLoadInfo(true);
            }
        }
    }

    /**
     * Adds the fragment to the full-screen container on the back stack, so Back removes it.
     * commitAllowingStateLoss does not throw when the activity state is already saved.
     */
    private void commitFragment(String tag) {
        if (mFullScreenFragment != null) {
            FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.add(R.id.container_fullscreen_link, mFullScreenFragment, tag).commitAllowingStateLoss();
        }
    }

    /**
     * Runs on the application executor. The database is always closed in finally, an empty URL
     * shows nothing, and otherwise the fields written here are read by initFullscreenVideo after
     * SHOW_FULLSCREEN_VIDEO arrives.
     */
    private void getVideoUrlById(final int mediaId) {
        VVPApplication.instance.executorService.execute(() -> {
            ViewerDBMP viewerDBMP = ViewerDBM.getInstance().openDatabase();
            try {
                try {
                    videoUrl = ViewerDAO.getInstance().getMediaUrlByMediaId(viewerDBMP, mBookState.bookId, mediaId);
                    if (!TextUtils.isEmpty(videoUrl)) {
                        videoFullUrl = VVPApplication.instance.appInfo.speedUrl + "/" + videoUrl;
                        mHandler.sendMessage(mHandler.obtainMessage(SHOW_FULLSCREEN_VIDEO));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                LogTool.error(e);
            } finally {
                ViewerDBM.getInstance().closeDatabase();
            }
        });
    }

    /**
     * Hands a new full-screen video view to the activity, then starts PDFVideoActivity with the
     * media, subtitle, book and offline settings as extras and records a click statistic.
     */
    private void initFullscreenVideo() {
        FullScreenVideoView fullScreenVideoView = new FullScreenVideoView(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        fullScreenVideoView.setLayoutParams(layoutParams);
        mActivity.setPdfVideoView(fullScreenVideoView);

        Intent intent = new Intent(mActivity, PDFVideoActivity.class);
        int hasSubtitle = 0;

        if (!TextUtils.isEmpty(mMediaEntity.videoSubtitle)) {
            hasSubtitle = 1;
        }

        int mediaId = 0;
        try {
            if (!TextUtils.isEmpty(mMediaEntity.eventValue)) {
                mediaId = Integer.parseInt(mMediaEntity.eventValue);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // The thumbnail shares the video path with its extension replaced: "v/a.mp4" becomes
        // "v/a.jpg".
        String imageUrl = this.videoUrl.substring(0, this.videoUrl.lastIndexOf(".")) + ".jpg";
        String videoImageUrl = VVPApplication.instance.appInfo.speedUrl + "/" + imageUrl;
        String localPath = "";

        try {
            // If the local file lookup fails, an empty local path is sent.
            File file = FileTool.getLocalFileByUrl(mBookState.bookId, imageUrl);
            localPath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        intent.putExtra("KEY_HAS_SUBTITLE", hasSubtitle);
        intent.putExtra("KEY_SUBTITLE_URL", mMediaEntity.videoSubtitle);
        intent.putExtra("KEY_FILE_STATUS", mMediaEntity.videoFileDownloadStatus);
        intent.putExtra( "KEY_BOOK_ID", mBookState.bookId );
        intent.putExtra("KEY_PLAY_STATE", 1);
        intent.putExtra("KEY_CURRENT_MEDIA_POSITION", 0);
        intent.putExtra("KEY_OFFLINE_READ", mBookState.isOffLineRead);
        intent.putExtra( "KEY_MEDIA_ID", mediaId);
        intent.putExtra("KEY_LINK_ID", mMediaEntity.objId);
        intent.putExtra("KEY_IMAGE_URL", videoImageUrl);
        intent.putExtra("KEY_IMAGE_LOCAL_PATH", localPath);
        intent.putExtra("KEY_PDF_VIDEO_ZOOM", false);
        intent.putExtra("KEY_VIDEO_LOCAL_PATH", mMediaEntity.eventFilePath);
        intent.putExtra("KEY_VIDEO_NTE_PATH", videoFullUrl);
        intent.putExtra("KEY_VIDEO_IS_SET_DATA_SOURCE", false);
        mActivity.startActivity(intent);

        StatisticWorker.clickVideo(mBookState.bookId, mBookState.book.companyId, mMediaEntity.pageNo, mBookState.serialNo, mediaId, 1);
    }

    /**
     * Runs on the handler's thread; all messages are dropped once the view is detached.
     */
    class MyCallBack implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if (isViewDetach) return false;
            switch (msg.what) {
                case LINK_BILNK:
                    // Toggles between alpha 1 and 0. With getLinkBlink 2, the count starts at 3
                    // and the outline (visible at first) goes hide, show, hide, ending hidden.
                    if (flashRectView.getAlpha() == 1) {
                        hiddenFlashRect();
                    } else {
                        showFlashRect();
                    }

                    linkBlinkCount--;
                    if (linkBlinkCount > 0) {
                        mHandler.sendEmptyMessageDelayed(LINK_BILNK, ViewerBookConstants.LINK_BLINK_TIME);
                    } else {
                        hiddenFlashRect();
                    }
                    break;
                case LOAD_IMAGE:
                    showImage(true);
                    break;
                case SHOW_FULLSCREEN_VIDEO:
                    initFullscreenVideo();
                    break;
            }
            return false;
        }
    }

    private void hiddenFlashRect() {
        flashRectView.setAlpha(0);
    }

    private void showFlashRect() {
        flashRectView.setAlpha(1);
    }

    @Override
    public void startBlink() {
        mHandler.removeMessages(LINK_BILNK);
        if (linkSetting != null && linkSetting.getLinkBlink() >= 1) {
            // each blink is one hide and one show step
            linkBlinkCount = linkSetting.getLinkBlink() * 2 - 1;
            mHandler.sendEmptyMessageDelayed(LINK_BILNK, ViewerBookConstants.LINK_BLINK_TIME);
        }
    }

    @Override
    public void stopBlink() {
        mHandler.removeMessages(LINK_BILNK);
        hiddenFlashRect();
    }

    @Override
    public void stopOnlineVideo() {
        if (mEmbedVideoLayout != null) {
            mEmbedVideoLayout.stopOnlineVideo();
        } else if (mMediaEntity != null && mMediaEntity.eventType == 4) {
            Intent intent = new Intent("pdf_fullscreen_video_stop");
            intent.putExtra("KEY_LINK_ID", mMediaEntity.objId);
            BroadcastTool.sendLocalBroadcast(intent);
        }
    }

    @Override
    public void pauseVideoMedia() {
        if (mEmbedVideoLayout != null) {
            mEmbedVideoLayout.pauseVideo();
        } else if (mMediaEntity != null && mMediaEntity.eventType == 4) {
            Intent intent = new Intent("pdf_fullscreen_video_pause");
            intent.putExtra("KEY_LINK_ID", mMediaEntity.objId);
            BroadcastTool.sendLocalBroadcast(intent);
        }
    }

    @Override
    public void suspendVideoAndRecordPosition() {
        if (mEmbedVideoLayout != null) {
            mEmbedVideoLayout.suspendVideoAndRecordPosition();
        }
    }

    @Override
    public void resumeVideo() {
        if (mEmbedVideoLayout != null) {
            mEmbedVideoLayout.resumeVideo();
        }
    }

    /**
     * Each image view is created once and reused on refresh. isEmbed true shows the decoded
     * bitmap, if any; false shows the bundled icon chosen by imageShowIcon.
     */
    private void showImage(boolean isEmbed) {
        if (isGifImage) {
            if (mEmbedGifView == null) {
                mEmbedGifView = new ImageView(mActivity);
                addView(mEmbedGifView);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                mEmbedGifView.setLayoutParams(params);
            }
            if (mMovie != null) {
                GlideApp.with(this).load(mMovie).into(mEmbedGifView);
            }
        } else {
            if (mEmbedImageView == null) {
                mEmbedImageView = new ImageView(mActivity);
                addView(mEmbedImageView);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                mEmbedImageView.setLayoutParams(params);
                mEmbedImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            if (isEmbed) {
                if (embedBitmap != null)
                    mEmbedImageView.setImageBitmap(embedBitmap);
            } else {
                setImageResourceByAddressType();
            }
        }
    }

    /**
     * Icons are mapped for values 1 to 12; any other value leaves the image empty.
     */
    private void setImageResourceByAddressType() {
        if (1 == mMediaEntity.imageShowIcon) {
            mEmbedImageView.setImageResource(R.mipmap.viewer_link_ic_a1);
        } else if (2 == mMediaEntity.imageShowIcon) {
            mEmbedImageView.setImageResource(R.mipmap.viewer_link_ic_a2);
        } else if (3 == mMediaEntity.imageShowIcon) {
            mEmbedImageView.setImageResource(R.mipmap.viewer_link_ic_a3);
        } else if (4 == mMediaEntity.imageShowIcon) {
            mEmbedImageView.setImageResource(R.mipmap.viewer_link_ic_a4);
        } else if (5 == mMediaEntity.imageShowIcon) {
            mEmbedImageView.setImageResource(R.mipmap.viewer_link_ic_b1);
        } else if (6 == mMediaEntity.imageShowIcon) {
            mEmbedImageView.setImageResource(R.mipmap.viewer_link_ic_b2);
        } else if (7 == mMediaEntity.imageShowIcon) {
            mEmbedImageView.setImageResource(R.mipmap.viewer_link_ic_b3);
        } else if (8 == mMediaEntity.imageShowIcon) {
            mEmbedImageView.setImageResource(R.mipmap.viewer_link_ic_b4);
        } else if (9 == mMediaEntity.imageShowIcon) {
            mEmbedImageView.setImageResource(R.mipmap.viewer_link_ic_c1);
        } else if (10 == mMediaEntity.imageShowIcon) {
            mEmbedImageView.setImageResource(R.mipmap.viewer_link_ic_c2);
        } else if (11 == mMediaEntity.imageShowIcon) {
            mEmbedImageView.setImageResource(R.mipmap.viewer_link_ic_c3);
        } else if (12 == mMediaEntity.imageShowIcon) {
            mEmbedImageView.setImageResource(R.mipmap.viewer_link_ic_c4);
        }
    }

    /**
     * With no setting nothing changes. Display 1 shows the outline at full alpha with its colours;
     * any other value only makes it transparent.
     */
    private void showLinkStyle() {
        if (linkSetting == null)
            linkSetting = mMediaEntity.linkShowSetting;

        if (linkSetting != null) {
            if (linkSetting.getLinkDisplay() == 1) {
                flashRectView.setVisibility(VISIBLE);
                showFlashRect();
                settingDrawable(linkSetting, flashRectView);
            } else {
                hiddenFlashRect();
            }
        }
    }

    /**
     * Colours come as hex without '#', and opacity as a percentage mapped to alpha: 50 gives
     * (int)(0.5 * 255) = 127. The stroke is 1 px wide, and this box's background is reused as the
     * drawable when it is set.
     */
    private void settingDrawable(LinkSetting linkSetting, View flashRectView) {
        if (linkSetting != null && flashRectView != null && linkSetting.getLinkDisplay() == 1) {
            flashRectView.setVisibility(View.VISIBLE);

            int linkBorderWidth = 1;
            String linkBorderColor = linkSetting.getLinkBorderColor();
            int linkBorderOpacity = linkSetting.getLinkBorderOpacity();
            int borderColor = Color.parseColor("#" + linkBorderColor);
            int borderRed = Color.red(borderColor);
            int borderGreen = Color.green(borderColor);
            int borderBlue = Color.blue(borderColor);
            int borderAlpha = (int)(linkBorderOpacity / 100.0f * 255);
            int strokeColor = Color.argb(borderAlpha, borderRed, borderGreen, borderBlue);

            String linkFillColor = linkSetting.getLinkFillColor();
            int linkFillOpacity = linkSetting.getLinkFillOpacity();
            int fillColor = Color.parseColor("#" + linkFillColor);
            int fillRed = Color.red(fillColor);
            int fillGreen = Color.green(fillColor);
            int fillBlue = Color.blue(fillColor);
            int fillAlpha = (int) (linkFillOpacity / 100.0f * 255);
            int drawableColor = Color.argb(fillAlpha, fillRed, fillGreen, fillBlue);

            GradientDrawable drawable = (GradientDrawable) getBackground();
            if (drawable == null) {
                drawable = new GradientDrawable();
            }
            drawable.setColor(drawableColor);
            drawable.setStroke(linkBorderWidth, strokeColor);
            flashRectView.setBackground(drawable);
        }
    }
}
