// 代替 PictureSelector 库的 com.luck.picture.lib.PictureSelector：不用原库自己的选图界面，
// 改发系统的选图（ACTION_PICK / ACTION_GET_CONTENT image/*）与拍照（MediaStore.ACTION_IMAGE_CAPTURE）Intent，
// 返回结果在 obtainMultipleResult 里读回成 LocalMedia（见 PictureSelectionModel）。
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {

    // 最近一次发出的请求：系统界面返回的 Intent 不带裁剪等设置，读结果时从这里取
    private static PictureSelectionModel sPending;

    private final Activity mActivity;
    private final Fragment mFragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        mActivity = activity;
        mFragment = fragment;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(null, fragment);
    }

    /**
     * @param mimeType 只有 PictureMimeType.ofImage()
     */
    public PictureSelectionModel openGallery(int mimeType) {
        // The mimeType argument is ignored and only images are offered, whereas the library also
        // opens video or audio for other mime types.
        return new PictureSelectionModel(this, false);
    }

    /**
     * @param mimeType 只有 PictureMimeType.ofImage()
     */
    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(this, true);
    }

    Context getContext() {
        return mFragment != null ? mFragment.requireContext() : mActivity;
    }

    void startForResult(PictureSelectionModel model, Intent intent, int requestCode) {
        sPending = model;
        if (mFragment != null) {
            mFragment.startActivityForResult(intent, requestCode);
        } else {
            mActivity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 读出 onActivityResult 带回的图片；图片都存成本应用缓存目录里的文件
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        PictureSelectionModel request = sPending;
        if (request == null || data == null) {
            return new ArrayList<>();
        }
        return request.readResult(data);
    }
}
