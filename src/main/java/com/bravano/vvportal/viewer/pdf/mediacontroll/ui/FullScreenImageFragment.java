/*
 * Shows one page image full screen over a BookActivity and closes it when the layout is tapped.
 * newInstance packs the image path and page size into the arguments, and onCreate reads them back
 * and creates the main-thread Handler. onCreateView binds the root layout, installs the tap
 * handler and starts loading. After pausing the activity's videos, a background thread decodes the
 * cached file and either keeps the path of a GIF or decodes a bitmap bounded by the page size,
 * then sends an empty message. handleMessage adds an ImageView on first use and fills it, unless
 * the fragment has been detached in the meantime.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.image.GlideApp;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.pdf.BookActivity;
import com.bravano.vvportal.util.FileUtil;

public class FullScreenImageFragment extends VVPBaseFragment implements Handler.Callback {
    /**
     * Argument keys; newInstance writes and onCreate reads the same three, so they must stay in
     * step.
     */
    private static final String KEY_IMAGE_PATH_FULLSCREEN = "imagePath";
    private static final String KEY_PAGE_W_FULLSCREEN = "pageW";
    private static final String KEY_PAGE_H_FULLSCREEN = "pageH";

    private String imagePath;
    private float pageW;
    private float pageH;

    /**
     * Created in onCreate with this fragment as its callback, so messages from the loader thread
     * are handled on the thread that ran onCreate.
     */
    private Handler mHandler;

    private BookActivity mActivity;

    private RelativeLayout rlFullscreenView;
    private ImageView fullscreenImageView;
    private ImageView fullscreenGifView;
    private String fullscreenMovie;
    private Bitmap fullscreenBitmap;

    /**
     * Written by the loader thread before it sends its message; handleMessage reads it to choose
     * between the GIF view and the bitmap view.
     */
    private boolean isGifImage;
    /**
     * Set true in onDetach and false in onCreateView; while true, handleMessage drops the loaded
     * result.
     */
    private boolean isViewDetach;

    public static FullScreenImageFragment newInstance(String imagePath, float pageW, float pageH) {
        FullScreenImageFragment fragment = new FullScreenImageFragment();
        Bundle args = new Bundle();
        args.putString(KEY_IMAGE_PATH_FULLSCREEN, imagePath);
        args.putFloat(KEY_PAGE_W_FULLSCREEN, pageW);
        args.putFloat(KEY_PAGE_H_FULLSCREEN, pageH);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        // Drops any pending load message so handleMessage does not run after the fragment is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            imagePath = bundle.getString(KEY_IMAGE_PATH_FULLSCREEN);
            pageW = bundle.getFloat(KEY_PAGE_W_FULLSCREEN);
            pageH = bundle.getFloat(KEY_PAGE_H_FULLSCREEN);
        }
        mHandler = new Handler(this);
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a BookActivity; any other host makes this cast throw
        // ClassCastException.
        mActivity = (BookActivity) getActivity();
    }

    @Override
    public void onDetach() {
        isViewDetach = true;
        mActivity = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.viewer_layout_fullscreen_image, container, false);
        // Cleared on each new view so a recreated view accepts the next load result.
        isViewDetach = false;

        getView(v);
        setView();
        showImage();

        return v;
    }

    private void getView(View v) {
        rlFullscreenView = v.findViewById(R.id.rl_fullscreen_image_view);
    }

    private void setView() {
        rlFullscreenView.setOnClickListener(view -> {
            // A tap anywhere on the full-screen layout goes back through the activity.
            mActivity.onBackPressed();
        });
    }

    private void showImage() {
        // Runs on the calling thread before the loader starts, so page videos stop before the
        // image covers them.
        mActivity.pauseAllVideo();

        new Thread() {
            @Override
            public void run() {
                try {
                    // placeholder key
                    int[] pwdEi = {0, 0, 0, 0};
                    String pwdEirelia = DemoTool.socialEIrelia(pwdEi);
                    // An empty result ends the thread without sending a message, so no image view
                    // is ever added.
                    String srcPath = FileUtil.getCacheFilePathAndDecode(mActivity.bookState.bookId, imagePath, pwdEirelia);
                    if (TextUtils.isEmpty(srcPath))
                        return;
                    // GIFs keep their file path so Glide can animate them. Other types are decoded
                    // with the page size truncated to int as bounds, for example 1024.7 x 768.2
                    // becomes 1024 x 768.
                    if ("image/gif".equals(FileUtil.checkImageType(srcPath))) {
                        isGifImage = true;
                        fullscreenMovie = srcPath;
                    } else {
                        isGifImage = false;
                        fullscreenBitmap = FileUtil.getLocalImage(srcPath, (int) pageW, (int) pageH);
                    }
                    // The message's what value is never read; its arrival alone tells
                    // handleMessage the fields are ready.
                    mHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    // Any failure is only logged; no message is sent and the layout stays empty.
                    LogTool.error(e);
                }
            }
        }.start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        //Handle message should check if the fragment was detached
        if (isViewDetach) {
            return false;
        }

        // Both views are created lazily and kept in fields, so a later message reuses them instead
        // of adding another view.
        if (isGifImage) {
            if (fullscreenGifView == null) {
                fullscreenGifView = new ImageView(mActivity);
                RelativeLayout.LayoutParams RLM = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                RLM.addRule(RelativeLayout.CENTER_IN_PARENT);
                fullscreenGifView.setLayoutParams(RLM);
                rlFullscreenView.addView(fullscreenGifView);
            }

            if (fullscreenMovie != null) {
                // Glide is bound to this fragment, so the request follows the fragment's
                // lifecycle.
                GlideApp.with(this)
                        .load(fullscreenMovie)
                        .into(fullscreenGifView);
            }
        } else {
            if (fullscreenImageView == null) {
                fullscreenImageView = new ImageView(mActivity);
                rlFullscreenView.addView(fullscreenImageView);
                RelativeLayout.LayoutParams RLM = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                RLM.addRule(RelativeLayout.CENTER_IN_PARENT);
                fullscreenImageView.setLayoutParams(RLM);
                fullscreenImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            if (fullscreenBitmap != null)
                fullscreenImageView.setImageBitmap(fullscreenBitmap);
        }
        // Returning false lets Handler also run its own handleMessage, which does nothing in the
        // base Handler.
        return false;
    }
}
