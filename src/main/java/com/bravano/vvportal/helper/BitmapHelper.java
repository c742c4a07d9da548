/*
 * Builds circular avatar bitmaps from a source image. The first method scales the image to 90% and
 * paints it as a circle on white. The second method masks the image to a circle, then centres it
 * on a white disc 20 pixels wider, which leaves a 10-pixel white ring.
 */
package com.bravano.vvportal.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

public class BitmapHelper {
    public static Bitmap drawCircleView(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // A 100x100 source becomes 90x90 here.
        Bitmap scaled = Bitmap.createScaledBitmap(source, (int) (width * 0.9), (int) (height * 0.9), true);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // The offset is (100-90)/2 = 5 on each axis, which centres the scaled image. The vertical
        // offset and the circle centre both use width, so a square source is expected.
        matrix.setTranslate((width - scaled.getWidth()) / 2f, (width - scaled.getHeight()) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawColor(Color.WHITE);
        // The radius is 45, and the white-filled corners stay outside the circle.
        canvas.drawCircle(width / 2, width / 2, scaled.getWidth() / 2f, paint);
        return bitmap;
    }

    /**
     * 圆形头像，外层有填充的白色。
     * @param source
     */
    public static Bitmap drawCircleView02(Bitmap source) {
        // Only width is read, so the output is square and a taller source is cut off at the
        // bottom.
        final int width = source.getWidth();

        Bitmap roundBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas roundCanvas = new Canvas(roundBitmap);

        Paint roundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // This opaque circle becomes the mask that SRC_IN keeps the source pixels inside.
        roundCanvas.drawCircle(width / 2, width / 2, width / 2, roundPaint);

        roundPaint.reset();    //重置画笔
        roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));//SRC_IN
        roundCanvas.drawBitmap(source, 0, 0, roundPaint);

        //外层白色环
        final int width_out_circle = width + 20;
        Bitmap outCircle = Bitmap.createBitmap(width_out_circle, width_out_circle, Bitmap.Config.ARGB_8888);
        Canvas outCircleCanvas = new Canvas(outCircle);

        Paint outCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outCirclePaint.setColor(Color.WHITE);
        outCirclePaint.setStyle(Paint.Style.FILL);

        // For width 100 the disc is 120 wide with radius 60. Drawing the round image at (10,10)
        // leaves a 10-pixel white ring.
        outCircleCanvas.drawCircle(width_out_circle / 2, width_out_circle / 2, width_out_circle / 2, outCirclePaint);

        outCirclePaint.reset();
        outCircleCanvas.drawBitmap(roundBitmap, 10, 10, outCirclePaint);

        return outCircle;
    }

}
