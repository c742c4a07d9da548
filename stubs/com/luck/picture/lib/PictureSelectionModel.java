// 代替 PictureSelector 库 openGallery/openCamera 返回的选图设置：按设置发出系统选图或拍照 Intent，
// 并把返回的图片存成本地文件、按 cropWH 居中裁剪（依 EXIF 转正），得到 LocalMedia。
package com.luck.picture.lib;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectionModel {

    private final PictureSelector mSelector;
    private final Context mContext;
    private final boolean mCamera;
    private int mMaxSelectNum = 1;
    private int mSelectionMode = PictureConfig.SINGLE;
    private boolean mEnableCrop;
    private int mCropWidth;
    private int mCropHeight;

    PictureSelectionModel(PictureSelector selector, boolean camera) {
        mSelector = selector;
        mContext = selector.getContext().getApplicationContext();
        mCamera = camera;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        mMaxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        mSelectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        mEnableCrop = enableCrop;
        return this;
    }

    /**
     * 裁剪结果的宽高（像素），取图片中间同比例的一块
     */
    public PictureSelectionModel cropWH(int width, int height) {
        mCropWidth = width;
        mCropHeight = height;
        return this;
    }

    // 以下是原库自带选图/预览/裁剪界面的外观与交互选项，系统的选图、拍照界面没有对应设置

    public PictureSelectionModel isCamera(boolean isCamera) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean preview) {
        return this;
    }

    public PictureSelectionModel circleDimmedLayer(boolean circle) {
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean enabled) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean show) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean show) {
        return this;
    }

    public PictureSelectionModel rotateEnabled(boolean enabled) {
        return this;
    }

    public PictureSelectionModel scaleEnabled(boolean enabled) {
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent;
        if (mCamera) {
            // 不带 EXTRA_OUTPUT（应用没有 FileProvider），相机在结果里带回位图
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else if (isMultiple()) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            if (intent.resolveActivity(mContext.getPackageManager()) == null) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
            }
        }
        mSelector.startForResult(this, intent, requestCode);
    }

    private boolean isMultiple() {
        return mSelectionMode != PictureConfig.SINGLE && mMaxSelectNum > 1;
    }

    List<LocalMedia> readResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        int max = isMultiple() ? mMaxSelectNum : 1;
        try {
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    if (clip.getItemAt(i).getUri() != null) {
                        uris.add(clip.getItemAt(i).getUri());
                    }
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }

            List<String> paths = new ArrayList<>();
            // Without EXTRA_OUTPUT, the camera returns only a small thumbnail bitmap in the data
            // extra, so camera results here are low resolution; the library instead saves the
            // full-size photo to a file.
            Parcelable thumbnail = mCamera ? data.getParcelableExtra("data") : null;
            if (thumbnail instanceof Bitmap) {
                paths.add(save((Bitmap) thumbnail));
            } else {
                // Picks beyond max are dropped without notice, whereas the library's own picker
                // stops the user from selecting more than maxSelectNum.
                for (int i = 0; i < uris.size() && i < max; i++) {
                    paths.add(toFile(uris.get(i)));
                }
            }

            for (String path : paths) {
                String cutPath = null;
                // The crop here is an automatic centered cut with no crop screen, whereas the
                // library opens its uCrop screen so the user can choose the area.
                if (mEnableCrop) {
                    cutPath = crop(path);
                    if (cutPath == null) {
                        continue;
                    }
                }
                result.add(new LocalMedia(path, cutPath));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private File newFile() throws IOException {
        File dir = new File(mContext.getCacheDir(), "picture_selector");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return File.createTempFile("IMG_", ".jpg", dir);
    }

    private String save(Bitmap bitmap) throws IOException {
        File file = newFile();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getAbsolutePath();
    }

    // content:// 的图片复制成本地文件，调用方按文件路径读
    private String toFile(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        File file = newFile();
        try (InputStream in = mContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return file.getAbsolutePath();
    }

    private String crop(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int target = Math.max(mCropWidth, mCropHeight);
        int side = Math.min(options.outWidth, options.outHeight);
        int sample = 1;
        while (target > 0 && side / (sample * 2) >= target) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        int rotation = new ExifInterface(path).getRotationDegrees();
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (mCropWidth > 0 && mCropHeight > 0) {
            // 中间取 cropWH 比例的一块，再缩放到 cropWH
            int cw = width;
            int ch = (int) ((long) width * mCropHeight / mCropWidth);
            if (ch > height) {
                ch = height;
                cw = (int) ((long) height * mCropWidth / mCropHeight);
            }
            bitmap = Bitmap.createBitmap(bitmap, (width - cw) / 2, (height - ch) / 2, Math.max(1, cw), Math.max(1, ch));
            bitmap = Bitmap.createScaledBitmap(bitmap, mCropWidth, mCropHeight, true);
        }
        return save(bitmap);
    }
}
