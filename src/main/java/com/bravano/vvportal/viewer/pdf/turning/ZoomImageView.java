/*
 * Holds the zoom state as a scale and a translation: the window's offset into the scaled page, so
 * the page origin lands at (-transX, -transY) on screen. The gesture methods change these values,
 * clamp them, and then push them both through ZoomImageCallback and into bookState.zoomScale and
 * zoomTranslationX/Y, from which a later init can restore them. It also computes the visible part
 * of the page for a high-resolution patch and draws the returned bitmap over the view. Patches
 * rendered for a scale that has since changed are dropped. Public methods that read bookState
 * return early until init has supplied it.
 */
package com.bravano.vvportal.viewer.pdf.turning;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bravano.vvportal.util.PDFUtil;
import com.bravano.vvportal.viewer.pdf.constants.ViewerBookConstants;
import com.bravano.vvportal.viewer.pdf.variables.ViewerBookState;

/**
 * 放大状态的页面控制：计算缩放比例和平移量（page 左上角在屏幕上的位置为 -translation），
 * 并在可见区域上绘制高清局部图
 */
public class ZoomImageView extends ImageView {

    /**
     * The turn callbacks receive the target page and the window offset before and after the turn,
     * truncated to int, so the layout can animate across the page change.
     */
    public interface ZoomImageCallback {
        void scrollLayout(float zoomTranslationX, float zoomTranslationY);

        void zoomLayout(float zoomScale, float zoomTranslationX, float zoomTranslationY);

        void switchZoomToNormal();

        void turnPageToNext(int targetPageNo, int oldTranslationX, int newTranslationX);

        void turnPageToPrevious(int targetPageNo, int oldTranslationX, int newTranslationX);
    }

    // 缩放手势中允许的最小比例，松手时小于1则退出放大
    private static final float MIN_GESTURE_SCALE = 0.5f;
    // 放大时横向拖出页面边界超过屏幕宽度此比例则翻页
    private static final float TURN_PAGE_OVER_RATIO = 0.25f;

    private ZoomImageCallback callback;
    private ViewerBookState bookState;
    private boolean isLand;
    private boolean isLandSingle;

    /**
     * A scale of 1 is the normal unzoomed size. transX and transY are in scaled-page pixels.
     */
    private float scale = 1f;
    private float transX;
    private float transY;

    /**
     * Patch bitmap drawn at (rectX, rectY) in view coordinates on top of the normal image.
     */
    private Bitmap rectBitmap;
    private int rectX;
    private int rectY;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ZoomImageView(Context context) {
        super(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(ZoomImageCallback callback, ViewerBookState bookState, boolean isLand, boolean isLandSingle) {
        this.callback = callback;
        this.bookState = bookState;
        this.isLand = isLand;
        this.isLandSingle = isLandSingle;

        // A saved zoom is restored only above 1, and it is clamped again because this view's size
        // may differ from the one it was saved with.
        if (bookState.zoomScale > 1f) {
            scale = bookState.zoomScale;
            transX = bookState.zoomTranslationX;
            transY = bookState.zoomTranslationY;
            clampTranslation(false);
        } else {
            resetToNormal();
        }
    }

    // ===== 手势 =====
    public void touchDown(float x, float y) {
        // 按下时不做处理，局部高清图由 fragment 清除
    }

    public void startZoom(float focusX, float focusY) {
        if (bookState == null) return;
        // The pinch starts from the saved scale, at least 1, so it continues any earlier zoom.
        scale = Math.max(bookState.zoomScale, 1f);
    }

    public void zooming(float scaleFactor, float focusX, float focusY) {
        if (bookState == null || !bookState.isZoomState) return;
        // The pinch may go down to 0.5; for example, scale 2 times factor 0.2 gives 0.4, which is
        // raised to 0.5. Below 1 the page is centred instead of clamped. touchUp later leaves zoom
        // if the scale ends at or under MIN_ZOOM_VALUE + 0.01.
        float newScale = Math.max(MIN_GESTURE_SCALE, Math.min(ViewerBookConstants.MAX_ZOOM_VALUE, scale * scaleFactor));
        zoomAroundPoint(newScale, focusX, focusY);
        if (scale >= 1f) {
            clampTranslation(false);
        } else {
            centerTranslation();
        }
        applyZoom();
    }

    public void endZoom() {
        if (bookState == null || !bookState.isZoomState) return;
        // A scale under 1 is left as it is for touchUp to decide.
        if (scale >= 1f) {
            clampTranslation(false);
            applyZoom();
        }
    }

    public void zoomToScaleByPoint(float targetScale, float focusX, float focusY) {
        if (bookState == null) return;
        // Requested scales are held to [MIN_ZOOM_VALUE, MAX_ZOOM_VALUE], with no pinch overshoot.
        float newScale = Math.max(ViewerBookConstants.MIN_ZOOM_VALUE, Math.min(ViewerBookConstants.MAX_ZOOM_VALUE, targetScale));
        zoomAroundPoint(newScale, focusX, focusY);
        clampTranslation(false);
        applyZoom();
    }

    public void dragging(float dx, float dy) {
        if (bookState == null || !bookState.isZoomState || bookState.isZoomTurning) return;
        // The finger's movement is subtracted because the content follows the finger, so the
        // window offset moves the other way.
        transX -= dx;
        transY -= dy;
        // 横向允许拖出边界用于翻页，纵向限制在页面内
        clampTranslation(true);
        // Only the translation is stored here; zoomScale is unchanged.
        applyScroll();
    }

    public void doubleTap(float focusX, float focusY) {
        if (bookState == null || !bookState.isZoomState) return;

        // Takes the first zoomValues entry more than 0.01 above the current scale. With values 1.5
        // and 2.5, a scale of 1.5 goes to 2.5. At 2.5 nothing is larger, next stays
        // MIN_ZOOM_VALUE, and zoom is left.
        float next = ViewerBookConstants.MIN_ZOOM_VALUE;
        for (float v : bookState.zoomValues) {
            if (v > scale + 0.01f) {
                next = v;
                break;
            }
        }

        if (next <= ViewerBookConstants.MIN_ZOOM_VALUE) {
            backToNormal();
        } else {
            zoomAroundPoint(next, focusX, focusY);
            clampTranslation(false);
            applyZoom();
        }
    }

    /**
     * @return 是否因比例过小退出了放大状态
     */
    public boolean touchUp() {
        // true is also returned when not zoomed, so the caller treats it as already normal.
        if (bookState == null || !bookState.isZoomState) return true;

        if (scale <= ViewerBookConstants.MIN_ZOOM_VALUE + 0.01f) {
            backToNormal();
            return true;
        }

        // Checked before clamping so the horizontal overshoot is still measurable. While a zoomed
        // turn is running, the offset is only clamped back.
        if (!bookState.isZoomTurning && checkTurnPage()) return false;

        clampTranslation(false);
        applyScroll();
        return false;
    }

    // ===== 高清局部图 =====

    /**
     * @return {页面宽, 页面高, 绘制x, 绘制y, 局部x, 局部y, 局部宽, 局部高}
     */
    public int[] calculateRect() {
        // Intersects the window with the scaled page in page coordinates. Page 800x1000 at scale 2
        // gives content 1600x2000. With view 1080x1920 and trans (-100, 50), this returns draw
        // (100, 0) and patch (0, 50, 980, 1920). Returns null when nothing is visible.
        if (bookState == null) return null;
        float contentW = bookState.pageW * scale;
        float contentH = bookState.pageH * scale;
        float viewW = getViewWidth();
        float viewH = getViewHeight();

        float left = Math.max(0, transX);
        float top = Math.max(0, transY);
        float right = Math.min(contentW, transX + viewW);
        float bottom = Math.min(contentH, transY + viewH);

        int patchW = (int) (right - left);
        int patchH = (int) (bottom - top);
        if (patchW <= 0 || patchH <= 0) return null;

        return new int[]{(int) contentW, (int) contentH,
                (int) (left - transX), (int) (top - transY),
                (int) left, (int) top, patchW, patchH};
    }

    public void showRectZoomImage(int x, int y, int pageWidth, int pageHeight, Bitmap bitmap) {
        if (bookState == null || bitmap == null) return;
        // 比例已变化的结果丢弃
        if ((int) (bookState.pageW * scale) != pageWidth || (int) (bookState.pageH * scale) != pageHeight) return;
        rectBitmap = bitmap;
        rectX = x;
        rectY = y;
        invalidate();
    }

    public void clearRectZoomImage() {
        rectBitmap = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A recycled bitmap is skipped rather than drawn.
        if (rectBitmap != null && !rectBitmap.isRecycled()) {
            canvas.drawBitmap(rectBitmap, rectX, rectY, bitmapPaint);
        }
    }

    // ===== 计算 =====
    private void zoomAroundPoint(float newScale, float focusX, float focusY) {
        // u and v are the page coordinates under the focus. Recomputing the offset keeps that
        // point fixed: at scale 1 and transX 0, focus 100 gives u 100; at scale 2 transX becomes
        // 100, and page point 100 stays at screen x 100.
        float u = (focusX + transX) / scale;
        float v = (focusY + transY) / scale;
        scale = newScale;
        transX = u * scale - focusX;
        transY = v * scale - focusY;
    }

    private void resetToNormal() {
        scale = 1f;
        // A negated page offset places the page at (pageX, pageY), its normal position.
        transX = -bookState.pageX;
        transY = -bookState.pageY;
    }

    private void backToNormal() {
        resetToNormal();
        clearRectZoomImage();
        applyZoom();
        if (callback != null) callback.switchZoomToNormal();
    }

    private void centerTranslation() {
        transX = -(getViewWidth() - bookState.pageW * scale) / 2f;
        transY = -(getViewHeight() - bookState.pageH * scale) / 2f;
    }

    /**
     * When the content is narrower than the view, min and max are equal and the page is centred.
     * Otherwise the range is 0 to contentW - viewW; for example, 1600 in 1080 gives [0, 520].
     */
    private float minTransX() {
        float contentW = bookState.pageW * scale;
        float viewW = getViewWidth();
        return contentW <= viewW ? -(viewW - contentW) / 2f : 0;
    }

    private float maxTransX() {
        float contentW = bookState.pageW * scale;
        float viewW = getViewWidth();
        return contentW <= viewW ? -(viewW - contentW) / 2f : contentW - viewW;
    }

    /**
     * The vertical offset is always held within the page, or centred. Horizontally, drags may go
     * half a view width past either edge so checkTurnPage can see the overshoot.
     */
    private void clampTranslation(boolean allowHorizontalOver) {
        float contentH = bookState.pageH * scale;
        float viewH = getViewHeight();
        if (contentH <= viewH) {
            transY = -(viewH - contentH) / 2f;
        } else {
            transY = Math.max(0, Math.min(contentH - viewH, transY));
        }

        float over = allowHorizontalOver ? getViewWidth() / 2f : 0;
        transX = Math.max(minTransX() - over, Math.min(maxTransX() + over, transX));
    }

    /**
     * The limit is a quarter of the view width, 270 for 1080. The step is 2 pages in landscape
     * double mode. With max 520, transX 800 passes 790, so the next target is leftPageNo + step.
     * oldX = 800 - 1600 = -800 expresses the position relative to the new page. An invalid target
     * returns false and touchUp clamps back.
     */
    private boolean checkTurnPage() {
        float viewW = getViewWidth();
        float contentW = bookState.pageW * scale;
        float limit = viewW * TURN_PAGE_OVER_RATIO;
        int step = isLand && !isLandSingle ? 2 : 1;

        if (transX > maxTransX() + limit) {
            int target = bookState.leftPageNo + step;
            if (PDFUtil.isValidPageNoLeftRight(isLand, isLandSingle, bookState.haveCover, bookState.pageCounts, target)) {
                int oldX = (int) (transX - contentW);
                transX = minTransX();
                clampTranslation(false);
                saveTranslation();
                if (callback != null) callback.turnPageToNext(target, oldX, (int) transX);
                return true;
            }
        } else if (transX < minTransX() - limit) {
            int target = bookState.leftPageNo - step;
            if (PDFUtil.isValidPageNoLeftRight(isLand, isLandSingle, bookState.haveCover, bookState.pageCounts, target)) {
                int oldX = (int) (transX + contentW);
                transX = maxTransX();
                clampTranslation(false);
                saveTranslation();
                if (callback != null) callback.turnPageToPrevious(target, oldX, (int) transX);
                return true;
            }
        }
        return false;
    }

    private void saveTranslation() {
        bookState.zoomTranslationX = transX;
        bookState.zoomTranslationY = transY;
    }

    private void applyZoom() {
        // Unlike applyScroll, this also stores the scale, so a later init restores both.
        bookState.zoomScale = scale;
        saveTranslation();
        if (callback != null) callback.zoomLayout(scale, transX, transY);
    }

    private void applyScroll() {
        saveTranslation();
        if (callback != null) callback.scrollLayout(transX, transY);
    }

    private float getViewWidth() {
        // Before layout the width is 0, so the screen size is used instead.
        return getWidth() > 0 ? getWidth() : bookState.screenWidth;
    }

    private float getViewHeight() {
        return getHeight() > 0 ? getHeight() : bookState.screenHeight;
    }
}
