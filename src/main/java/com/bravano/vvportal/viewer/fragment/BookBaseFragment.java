/*
 * Shows one page in portrait or single-page mode, or two pages side by side in landscape spread
 * mode, loading full-resolution page images off the UI thread and, on request, rendering a sharp
 * bitmap for a zoomed part of the page. setHDPageImage starts a LoadHDPageBitmapTask for
 * leftPageNo, which decodes stored encrypted page images into ivPageLeft and ivPageRight.
 * getDrawRectPageImage puts leftPageNo in front of the caller's rectangle data and starts a
 * LoadDrawRectBitmapTask, which renders PDF content and passes the result to the registered
 * callback. Both tasks run on the application's shared executor, are cancelled when a new request
 * replaces them, and null their own field once they finish. bookState, leftPageNo and the image
 * views are not assigned here and must be set before any load starts; onDestroyView calls
 * clearPageImage to cancel both tasks and empty the views.
 */
package com.bravano.vvportal.viewer.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.R;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.util.CommonUtil;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.util.FileUtil;
import com.bravano.vvportal.viewer.pdf.PdfParser;
import com.bravano.vvportal.viewer.pdf.variables.ViewerBookState;

import java.io.File;

public class BookBaseFragment extends PageBaseFragment {

    /**
     * Read by both tasks: page size, page count, the image path pattern, the book id and file
     * URLs, and the landscape single-page flag.
     */
    protected ViewerBookState bookState;
    protected ImageView ivPageLeft;
    protected ImageView ivPageRight;
    protected RelativeLayout rlPage;
    /**
     * Number of the left page, or the only page; it stays -1 until set, and both tasks skip pages
     * below 1.
     */
    protected int leftPageNo = -1;

    /**
     * Written from the HD task's background thread: true when any page it tried to decode fell
     * back to the default image.
     */
    protected boolean isLoadHDFail;

    protected LoadHDPageBitmapTask loadHDPageTask;
    protected LoadDrawRectBitmapTask loadDrawRectTask;
    /**
     * Each getDrawRectPageImage call replaces this, so only the most recent requester gets the
     * rendered bitmap.
     */
    private ZoomPageDrawRectCallBack drawRectCallBack;

    public static BookBaseFragment newInstance() {
        return new BookBaseFragment();
    }

    //*-----------------------------------------过程-----------------------------------------*//

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        clearPageImage();
        super.onDestroyView();
    }

    /**
     * 加载高清图片
     */
    public void setHDPageImage() {
        // Any previous HD load is cancelled, finished or not, so only the latest request's result
        // reaches the image views.
        if (loadHDPageTask != null) {
            loadHDPageTask.cancel(true);
            loadHDPageTask = null;
        }

        loadHDPageTask = new LoadHDPageBitmapTask();
        loadHDPageTask.executeOnExecutor(VVPApplication.instance.executorService, leftPageNo);
    }

    /**
     * 获取页面RECT高清图片
     *
     * @param drawRectCallBack 回调
     * @param drawRectData     包含页面尺寸,缩放位置,RECT坐标及大小
     */
    public void getDrawRectPageImage(ZoomPageDrawRectCallBack drawRectCallBack, int[] drawRectData) {
        // The pending render is cancelled first so its stale result can't be delivered; a null or
        // empty array then returns without starting a new task.
        cancelDrawRectPageImage();
        if (drawRectData == null || drawRectData.length == 0) return;
        // The task expects exactly nine ints (page, page width, page height, zoom x, zoom y, patch
        // x, y, w, h), so the caller passes eight; any other length makes drawHDRect return null.
        int[] paramRectData = new int[drawRectData.length + 1];
        paramRectData[0] = leftPageNo;
        for (int i = 0; i < drawRectData.length; i++) {
            paramRectData[i + 1] = drawRectData[i];
        }

        this.drawRectCallBack = drawRectCallBack;

        loadDrawRectTask = new LoadDrawRectBitmapTask();
        loadDrawRectTask.executeOnExecutor(VVPApplication.instance.executorService, paramRectData);
    }

    /**
     * 取消加载高清图片RECT的异步线程
     */
    public void cancelDrawRectPageImage() {
        // Unfinished tasks are the only ones cancelled; a finished task has already nulled this
        // field in its onPostExecute.
        if (loadDrawRectTask != null && loadDrawRectTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadDrawRectTask.cancel(true);
            loadDrawRectTask = null;
        }
    }

    /**
     * 清除图片
     */
    public void clearPageImage() {
        //清除异步线程
        if (loadHDPageTask != null && loadHDPageTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadHDPageTask.cancel(true);
            loadHDPageTask = null;
        }

        //清除RECT图片线程
        cancelDrawRectPageImage();

        //清除图片
        CommonUtil.clearImageView(ivPageLeft);
        // ivPageRight exists only in two-page layouts, so it is checked; ivPageLeft is cleared
        // without a check.
        if (ivPageRight != null)
            CommonUtil.clearImageView(ivPageRight);
    }

    //*-----------------------------------------局部类-----------------------------------------*//

    public interface ZoomPageDrawRectCallBack {
        /**
         * Called on the UI thread with the zoom position and page size from the request, plus the
         * rendered patch.
         */
        void onRectPageImageDrawEnd(int x, int y, int pageWidth, int pageHeight, Bitmap bitmap);
    }

    /**
     * The task's own leftPageNo and rightPageNo hide the fragment's leftPageNo; the page number
     * comes in as params[0].
     */
    class LoadHDPageBitmapTask extends AsyncTask<Integer, Void, Bitmap[]> {
        private int leftPageNo = -1;
        private int rightPageNo = -1;
        private boolean leftHDLoadFail = false;
        private boolean rightHDLoadFail = false;

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onCancelled(Bitmap[] bitmaps) {
            super.onCancelled(bitmaps);
        }

        @Override
        protected Bitmap[] doInBackground(Integer... params) {
            int _leftPageNo = params[0];
            if (isCancelled()) return null;
            return loadHDPage(_leftPageNo);
        }

        /**
         * In spread mode each page is decoded at half the page width: with pageW 2000 and pageH
         * 1400, pages 5 and 6 are each decoded at 1000x1400.
         */
        private Bitmap[] loadHDPage(int _leftPageNo) {
            Bitmap bitmapL = null;
            Bitmap bitmapR = null;

            //根据设备和当前状态选择图片方位以及图片尺寸
            if (DimensionTool.isLandscape() && !bookState.isLandSingle) {
                //横屏&&未做单页显示
                leftPageNo = _leftPageNo;
                rightPageNo = leftPageNo + 1;

                leftHDLoadFail = false;
                rightHDLoadFail = false;

                //分割尺寸取半
                int hW = (int) bookState.pageW / 2;

                // Pages are loaded only in 1..pageCounts: with 10 pages, a left page of 10 leaves
                // the right page (11) null.
                if (leftPageNo > 0 && leftPageNo < bookState.pageCounts + 1) {
                    bitmapL = loadHDPageBitmap(leftPageNo, hW, (int) bookState.pageH);
                }

                if (rightPageNo > 0 && rightPageNo < bookState.pageCounts + 1) {
                    bitmapR = loadHDPageBitmap(rightPageNo, hW, (int) bookState.pageH);
                }

                if (leftHDLoadFail || rightHDLoadFail) {
                    isLoadHDFail = true;
                } else {
                    isLoadHDFail = false;
                }
            } else {
                //竖屏||做了单页显示
                leftPageNo = _leftPageNo;

                leftHDLoadFail = false;

                if (leftPageNo > 0 && leftPageNo < bookState.pageCounts + 1) {
                    bitmapL = loadHDPageBitmap(leftPageNo, (int) bookState.pageW, (int) bookState.pageH);
                }

                if (leftHDLoadFail) {
                    isLoadHDFail = true;
                } else {
                    isLoadHDFail = false;
                }
            }
            // The array always has two entries; bitmapR stays null in single-page mode.
            return new Bitmap[]{bitmapL, bitmapR};
        }

        /**
         * The path comes from formatting bookState.imgPath with the page number; the file is
         * decrypted with a fixed key and decoded scaled to pageW x pageH.
         */
        private Bitmap loadHDPageBitmap(int pageNo, int pageW, int pageH) {
            if (isCancelled()) return null;
            String url = String.format(bookState.imgPath, pageNo);
            //图片解密密钥
            String key = DemoTool.socialEIrelia(new int[]{12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34, 12, 34, 1, 25, 34, 22, 1, 12, 14, 27, 34});
            Bitmap bitmap = FileUtil.getLocalEncryptImage(url, key, pageW, pageH);
            // On failure the matching side is marked and the default page image is used instead,
            // kept in the app's LRU memory cache under a fixed key so later failures reuse it.
            if (bitmap == null) {
                if (pageNo == leftPageNo) {
                    leftHDLoadFail = true;
                } else if (pageNo == rightPageNo) {
                    rightHDLoadFail = true;
                }
                bitmap = VVPApplication.instance.mMemoryCache.getBitmapFromCache("default_page_image_key");
                if (bitmap == null) {
                    bitmap = FileUtil.getBookPageDef();
                    if (bitmap != null) {
                        VVPApplication.instance.mMemoryCache.addToLruCache("default_page_image_key", bitmap);
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap[] bitmaps) {
            super.onPostExecute(bitmaps);
            // The field is nulled before the cancel check, so later calls don't try to cancel a
            // task that has already finished.
            loadHDPageTask = null;
            if (isCancelled()) return;

            //更新UI
            if (bitmaps != null) {
                // Orientation is checked again here; if it changed after doInBackground, the views
                // filled may not match the pages that were loaded.
                if (DimensionTool.isLandscape() && !bookState.isLandSingle) {
                    if (bitmaps.length == 2) {
                        setBitmapByLoadStatus(ivPageLeft, bitmaps[0], leftHDLoadFail);
                        setBitmapByLoadStatus(ivPageRight, bitmaps[1], rightHDLoadFail);
                    }
                } else {
                    setBitmapByLoadStatus(ivPageLeft, bitmaps[0], leftHDLoadFail);
                }
            }
        }

        private void setBitmapByLoadStatus(ImageView imageView, Bitmap bitmap, boolean loadHDFail) {
            if (imageView != null) {
                if (bitmap != null) {
                    // The fallback image is shown centred at its own size on white; a real page is
                    // stretched with FIT_XY. A null bitmap (page out of range) empties the view
                    // and paints the blank-page colour.
                    if (loadHDFail) {
                        imageView.setBackgroundColor(getResources().getColor(R.color.white));
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                    }else {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    }

                    imageView.setImageBitmap(bitmap);
                } else {
                    CommonUtil.clearImageView(imageView);
                    imageView.setBackgroundColor(getResources().getColor(R.color.viewer_blank_page_color));
                }
            }
        }
    }

    /**
     * The unpacked request is kept in fields so onPostExecute can hand zoomX, zoomY and the page
     * size to the callback.
     */
    class LoadDrawRectBitmapTask extends AsyncTask<int[], Void, Bitmap> {
        private int leftPgNo;
        private int pageWidth;
        private int pageHeight;
        private int zoomX;
        private int zoomY;
        private int patchX;
        private int patchY;
        private int patchW;
        private int patchH;

        @Override
        protected Bitmap doInBackground(int[]... params) {
            int[] rectData = params[0];
            if (isCancelled()) return null;
            return drawHDRect(rectData);
        }

        private Bitmap drawHDRect(int[] rectData) {
            if (rectData == null || rectData.length != 9) return null;
            leftPgNo = rectData[0];
            pageWidth = rectData[1];
            pageHeight = rectData[2];
            zoomX = rectData[3];
            zoomY = rectData[4];
            patchX = rectData[5];
            patchY = rectData[6];
            patchW = rectData[7];
            patchH = rectData[8];

            // In spread mode the patch uses coordinates across the whole spread of width
            // pageWidth, and hW is the boundary between the two pages.
            if (DimensionTool.isLandscape() && !bookState.isLandSingle) {
                //只有横屏双页选择拼接图
                int lPg = leftPgNo;
                int rPg = lPg + 1;
                int hW = pageWidth / 2;

                //是无效页
                boolean leftInvalid = checkInvalidPage(lPg);
                boolean rightInvalid = checkInvalidPage(rPg);

                // With hW 1000: a patch at x 200, w 500 is entirely on the left page; at x 1200, w
                // 300 it is on the right page and shifts to x 200; at x 800, w 500 it spans both
                // pages.
                if (patchX + patchW <= hW) {
                    //全部属于左边
                    if (!leftInvalid) {
                        return drawHDRectBitmap(bookState.bookId, bookState.bookFontFileUrl, bookState.bookBigPdfFileUrl, leftPgNo, hW, pageHeight, patchX, patchY, patchW, patchH);
                    }
                } else if (patchX >= hW) {
                    //全部属于右页
                    if (patchX > hW && !rightInvalid) {
                        patchX -= hW;
                        return drawHDRectBitmap(bookState.bookId, bookState.bookFontFileUrl, bookState.bookBigPdfFileUrl, rPg, hW, pageHeight, patchX, patchY, patchW, patchH);
                    }
                } else if (patchX < hW && patchX + patchW > hW) {
                    //跨页 左页加右页
                    if (leftInvalid && !rightInvalid) {
                        //左页是无效页，右页是有效页
                        patchW = patchW - (hW - patchX);
                        // The left page is invalid, so the part left of the boundary is dropped:
                        // with hW 1000, x 800, w 500, the width becomes 300, zoomX grows by 200,
                        // and the patch starts at x 0 on the right page.
                        zoomX += (hW - patchX);
                        patchX = 0;
                        return drawHDRectBitmap(bookState.bookId, bookState.bookFontFileUrl, bookState.bookBigPdfFileUrl, rPg, hW, pageHeight, patchX, patchY, patchW, patchH);
                    } else if (!leftInvalid && rightInvalid) {
                        //左页是有效页，右页是无效页
                        patchW = hW - patchX;
                        // The right page is invalid, so the patch is cut at the boundary: with hW
                        // 1000 and x 800, the width becomes 200.
                        return drawHDRectBitmap(bookState.bookId, bookState.bookFontFileUrl, bookState.bookBigPdfFileUrl, leftPgNo, hW, pageHeight, patchX, patchY, patchW, patchH);
                    } else if (!leftInvalid && !rightInvalid) {
                        //都是有效页
                        Bitmap bitmapL = drawHDRectBitmap(bookState.bookId, bookState.bookFontFileUrl, bookState.bookBigPdfFileUrl, leftPgNo, hW, pageHeight, patchX, patchY, hW - patchX, patchH);
                        // Each half is rendered separately: the left half covers patchX up to hW,
                        // and the right half starts at 0 and covers the rest of the width.
                        Bitmap bitmapR = drawHDRectBitmap(bookState.bookId, bookState.bookFontFileUrl, bookState.bookBigPdfFileUrl, rPg, hW, pageHeight, 0, patchY, patchW - (hW - patchX), patchH);

                        if (bitmapL != null && bitmapR != null) {
                            // The halves are joined into one bitmap of the full patch size, with
                            // the right half drawn at x = hW - patchX (200 in the example above);
                            // both halves are recycled after drawing, and if either is null the
                            // method returns null.
                            Bitmap bmp = Bitmap.createBitmap(patchW, patchH, Bitmap.Config.ARGB_4444);
                            Canvas canvas = new Canvas(bmp);
                            Rect rectL = new Rect(0, 0, bitmapL.getWidth(), bitmapL.getHeight());
                            canvas.drawBitmap(bitmapL, rectL, rectL, null);
                            CommonUtil.recyleBitmap(bitmapL);

                            Rect rectR = new Rect(0, 0, bitmapR.getWidth(), bitmapR.getHeight());
                            canvas.drawBitmap(bitmapR, rectR, new Rect(hW - patchX, 0, hW - patchX + bitmapR.getWidth(), bitmapR.getHeight()), null);
                            CommonUtil.recyleBitmap(bitmapR);

                            return bmp;
                        }
                    }
                }
            } else {
                //竖屏或单页显示
                if (!checkInvalidPage(leftPgNo)) {
                    // In portrait or single-page mode the patch is rendered at the full page size
                    // when the page is valid.
                    return drawHDRectBitmap(bookState.bookId, bookState.bookFontFileUrl, bookState.bookBigPdfFileUrl, leftPgNo, pageWidth, pageHeight, patchX, patchY, patchW, patchH);
                }
            }

            return null;
        }

        private boolean checkInvalidPage(int pageNo) {
            boolean result;

            // A page is invalid if it is outside 1..pageCounts, if it is the last page while shidu
            // is set, or if its merged PDF can't be found or doesn't exist; an exception during
            // the lookup counts as a missing file.
            result = pageNo < 1 || pageNo > bookState.pageCounts || (bookState.shidu && pageNo == bookState.pageCounts);
            File f = null;
            try {
                f = FileTool.getMergePdfFile(bookState.bookId, pageNo, bookState.bookBigPdfFileUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = f == null || !f.exists() || result;

            return result;
        }

        private Bitmap drawHDRectBitmap(int bookId, String bookFontFileUrl, String bookBigPdfFileUrl,
                                        int pageNo, int pageWidth, int pageHeight, int patchX, int patchY, int patchW, int patchH) {
            if (isCancelled()) return null;

            // The parser uses both databases; the finally block closes them on every path, and an
            // exception is logged and gives null.
            BookshelfDBMP dbmp = BookshelfDBM.getInstance().openDatabase();
            ViewerDBMP vdbmp = ViewerDBM.getInstance().openDatabase();
            try {
                // The parser needs the page's merged PDF path and the real path of the book's font
                // file.
                String pdfLocalPath = FileTool.getMergePdfFile(bookId, pageNo, bookBigPdfFileUrl).getAbsolutePath();
                String bookPageFontPath = FileUtil.findFileRealPath(FileTool.getLocalFileByUrl(bookId, bookFontFileUrl));
                PdfParser parser = new PdfParser();
                return parser.getPageRectBitmap(dbmp, vdbmp, bookId, pageNo, pdfLocalPath, bookPageFontPath, pageWidth, pageHeight, patchX, patchY, patchW, patchH, bookFontFileUrl);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
                ViewerDBM.getInstance().closeDatabase();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The callback runs only when the task was not cancelled and the bitmap is not null; a
            // failed render notifies no one.
            loadDrawRectTask = null;
            if (isCancelled()) return;

            if (bitmap != null) {
                if (drawRectCallBack != null) {
                    drawRectCallBack.onRectPageImageDrawEnd(zoomX, zoomY, pageWidth, pageHeight, bitmap);
                }
            }
        }
    }
}
