/*
 * Shows the current lesson's cover image and track titles inside MultimediaActivity, and fades the
 * cover in and out. On attach it registers itself as the activity's MultimediaMainFragCallback, so
 * the activity can push a cover bitmap or resource, track names and show or hide requests; on
 * detach it unregisters. The cover's shown state survives recreation through the saved-instance
 * bundle. onCreateView restores that state, finds the views and builds the fade animators, then
 * asks the activity to set the cover and lesson name.
 */
package com.bravano.vvportal.multimedia.info;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.multimedia.MultimediaActivity;
import com.bravano.vvportal.util.TextTool;
import com.bravano.vvportal.viewer.interfaces.MultimediaMainFragCallback;

public class MultimediaMainFragment extends VVPBaseFragment implements MultimediaMainFragCallback {

    /**
     * Bundle key under which onSaveInstanceState stores coverIsShow and restoreData reads it back.
     */
    private static final String KEY_COVER_IS_SHOW =
            "com.bravano.vvportal.viewer.fragment:key.cover.is.show";

    /**
     * Whether the cover is currently faded in. showCover and hideCover only animate when this
     * changes, so repeated calls do not restart a fade.
     */
    private boolean coverIsShow;

    private MultimediaActivity mActivity;

    // 封面
    private ImageView ivCover;
    // 标题位置
    private TextView tvTrackName;
    // 下一标题位置
    private TextView tvNextTrack;

    // 封面淡入淡出动画
    private ObjectAnimator showAnim, hideAnim;

    public static MultimediaMainFragment newInstance() {
        Bundle args = new Bundle();

        MultimediaMainFragment fragment = new MultimediaMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onAttachContext(Context context) {
        // The host must be a MultimediaActivity; any other activity throws ClassCastException on
        // this cast.
        mActivity = (MultimediaActivity) getActivity();
        mActivity.setMultimediaCallback(this);
    }

    @Override
    public void onDetach() {
        if (mActivity != null) {
            mActivity.setMultimediaCallback(null);
        }
        mActivity = null;

        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_COVER_IS_SHOW, coverIsShow);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_multimedia_main, container, false);

        // Order matters here. restoreData sets coverIsShow and getViews finds ivCover, and both
        // must happen before setViews builds animators on ivCover and reads the flag.
        restoreData(savedInstanceState);

        getViews(rootView);

        setViews();

        return rootView;
    }

    private void restoreData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            coverIsShow = savedInstanceState.getBoolean(KEY_COVER_IS_SHOW, false);
        } else {
            // A view created without saved state starts with the cover hidden.
            coverIsShow = false;
        }
    }

    private void getViews(View rootView) {
        tvTrackName = rootView.findViewById(R.id.tv_multimedia_track_name);
        tvNextTrack = rootView.findViewById(R.id.tv_multimedia_next_track);

        ivCover = rootView.findViewById(R.id.iv_multimedia_cover);
    }

    private void setViews() {
        // Both animators change the cover's alpha over 300 ms. Replaying the restored state means
        // a cover saved as shown fades back in from 0, and a hidden one fades from 1 to 0.
        showAnim = ObjectAnimator.ofFloat(ivCover, "alpha", 0, 1).setDuration(300);
        hideAnim = ObjectAnimator.ofFloat(ivCover, "alpha", 1, 0).setDuration(300);

        if (coverIsShow) {
            showAnim.start();
            coverIsShow = true;
        } else {
            hideAnim.start();
            coverIsShow = false;
        }

        // Relies on mActivity set in onAttachContext. Asks the activity to fill in the cover and
        // lesson name now that the views exist.
        mActivity.setCourseCover();
        mActivity.setCourseLessonName();
    }

    @Override
    public void setMultimediaCover(Bitmap bm) {
        // The callback is registered at attach, before onCreateView finds the views, so a call
        // that arrives while ivCover is still null is ignored.
        if (ivCover != null) {
            ivCover.setImageBitmap(bm);
        }
    }

    @Override
    public void setMultimediaImageResource(int resId) {
        if (ivCover != null) {
            ivCover.setImageResource(resId);
        }
    }

    @Override
    public void setCourseName(String currentTrackName, String trackName, String nexTrackName) {
        // A null or empty next name shows the sts_17004 text. Otherwise sts_17010 is used as a
        // format string with the name, so a next name "Lesson 3" fills its placeholder.
        if (TextUtils.isEmpty(nexTrackName)) {
            TextTool.setText(tvNextTrack, getString(R.string.sts_17004));
        } else {
            String str = String.format(getString(R.string.sts_17010), nexTrackName);
            TextTool.setText(tvNextTrack, str);
        }

        TextTool.setText(tvTrackName, trackName);
    }

    @Override
    public void hideCover() {
        if (coverIsShow) {
            hideAnim.start();
            coverIsShow = false;
        }
    }

    @Override
    public void showCover() {
        if (!coverIsShow) {
            showAnim.start();
            coverIsShow = true;
        }
    }
}
