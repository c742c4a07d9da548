// 代替 BGA QRCode 库的 cn.bingoogolapple.qrcode.zxing.QRCodeEncoder：
// 由 zxing core 的 QRCodeWriter 编码成 BitMatrix，再画成 Bitmap（可在中间加 logo）。
package cn.bingoogolapple.qrcode.zxing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class QRCodeEncoder {

    private QRCodeEncoder() {
    }

    /**
     * 同步生成二维码，失败返回 null
     *
     * @param content         内容
     * @param size            宽高（像素）
     * @param foregroundColor 码点颜色，底色为白色
     * @param logo            中间的 logo，可为 null
     */
    public static Bitmap syncEncodeQRCode(String content, int size, int foregroundColor, Bitmap logo) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // logo 会盖住中间的码点，用最高纠错级别
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hints.put(EncodeHintType.MARGIN, 0);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? foregroundColor : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logo != null) {
                addLogo(bitmap, logo);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void addLogo(Bitmap qrCode, Bitmap logo) {
        // logo 边长为二维码的 1/5，居中
        int logoSize = Math.min(qrCode.getWidth(), qrCode.getHeight()) / 5;
        int left = (qrCode.getWidth() - logoSize) / 2;
        int top = (qrCode.getHeight() - logoSize) / 2;
        Canvas canvas = new Canvas(qrCode);
        canvas.drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize),
                new Paint(Paint.FILTER_BITMAP_FLAG));
    }
}
