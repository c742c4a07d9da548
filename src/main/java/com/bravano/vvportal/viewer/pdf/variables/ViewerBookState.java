/*
 * Holds the mutable state of one open book in the viewer: page counts, menu and bookmark data,
 * asset URLs, page geometry, zoom, media links and question-bank data. The constructor resets
 * inherited base fields and takes the user id from the logged-in member. Page geometry arrives as
 * flat float arrays. setPageRect stores both the portrait and the two-page landscape rectangles,
 * then copies one of them into the active pageX/pageY/pageW/pageH/pageScale slots.
 * setUpDownPageRect writes the active slots directly. An array of any other length is ignored, so
 * the earlier geometry stays in place.
 */
package com.bravano.vvportal.viewer.pdf.variables;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.viewer.ViewerBaseState;
import com.bravano.vvportal.viewer.pdf.entity.BookMenu;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.LinkSetting;
import com.bravano.vvportal.viewer.questionbank.data.model.Question;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ViewerBookState extends ViewerBaseState implements Serializable {
    public int pdfTotalPages;
    public int bookFreePages;
    public int pageCounts;
    public HashMap<Integer, Integer> bookMenuPageIndex;
    public ArrayList<BookMenu> bookMenuArray;
    public ArrayList<Integer> bookmarks;
    public int pdfWidth = 0;
    public int pdfHeight = 0;
    public String bookFileBaseUrl = "";
    public String bookBigPdfFileUrl = "";
    public String bookFontFileUrl = "";
    public int lastReadPage = 1;
    public String imgPath = "";
    public int leftPageNo = 1;
    public int rightPageNo = 1;
    public float portraitPageHeight = 0;
    public float portraitPageWidth = 0;
    public float portraitPageY = 0;
    public float portraitPageX = 0;
    public float landscapeTwoPageHeight = 0;
    public float landscapeTwoPageWidth = 0;
    public float landscapeTwoPageY = 0;
    public float landscapeTwoPageX = 0;
    public float pageH = 0;
    public float pageW = 0;
    public float pageY = 0;
    public float pageX = 0;
    public boolean isShowAudioControl;
    public String searchKeyWord = "";
    public int currentMediaPageNo;
    public HashMap<Integer, LinkSetting> linkSettingMap;
    public HashMap<String, ArrayList<Object>> mediaMap;
    public boolean isZoomState = false;
    public float zoomScale = 1;
    public float zoomTranslationX =0;
    public float zoomTranslationY = 0;
    public float zoomPivotX = 0;
    public float zoomPivotY = 0;
    public float screenWidth = 0;
    public float screenHeight =0;
    public boolean isZoomTurning = false;
    /**
     * The zoom steps are 1x, 2x and 4x. final only fixes the array reference; its elements can
     * still be written.
     */
    public final float[] zoomValues = new float[]{1, 2, 4};
    public HashMap<Integer, Boolean> bookQuestionCheckStatus;
    public int questionFontSize;
    public HashMap<String, Question> questionMap;
    public float pageScale = 1;
    public boolean isDragAction = false;
    public int bookOrientation = 1;
    public int bookTypeSetting = 2;
    public boolean isCenterCropWhenPhoneLandSingle = false;
    public boolean isRatioFitPPT = false;

    // app专用，是否锁定为横向单页
    public boolean isLandSingle = false;
    public boolean disableBGM = false;
    public int bookBgmLoop = 0;
    public int pageBgmLoop = 0;
    public boolean isUpDownTurning = true;

    public ViewerBookState() {
        bookId = -1;
        // Falls back to -1 when no member is logged in. VVPApplication.instance itself must
        // already exist, or this line throws.
        userId = VVPApplication.instance.member != null ? VVPApplication.instance.member.id : -1;
        isOffLineRead = false;
        shidu = true;
        pdfTotalPages = 0;
        bookFreePages = 0;
        pageCounts = 0;
        isShowMenu = false;
        haveCover = false;
        toolBarVisible = false;
        searchBarVisible = false;
        disablePager = false;
        deviceDensity = 0;
        bookAuthTs = 0;
    }

    /**
     * Expects 12 values: portrait x, y, w, h (0–3), landscape two-page x, y, w, h (4–7), screen
     * width and height (8–9), portrait scale (10) and landscape scale (11). For example, in
     * landscape with isLandSingle false, pageW takes point[6] and pageScale takes point[11].
     * Otherwise pageW takes point[2] and pageScale takes point[10].
     */
    public void setPageRect(float[] point) {
        // Any other length changes nothing, including the screen size.
        if (point.length == 12) {
            portraitPageX = point[0];
            portraitPageY = point[1];
            portraitPageWidth = point[2];
            portraitPageHeight = point[3];
            landscapeTwoPageX = point[4];
            landscapeTwoPageY = point[5];
            landscapeTwoPageWidth = point[6];
            landscapeTwoPageHeight = point[7];

            screenWidth = point[8];
            screenHeight = point[9];
            float pgScale = point[10];
            float ldpgScale = point[11];

            // The orientation is read only when this runs, so after a rotation the active slots
            // keep the old layout until this is called again. isLandSingle forces the portrait
            // values even in landscape.
            if (DimensionTool.isLandscape() && !isLandSingle) {
                pageX = landscapeTwoPageX;
                pageY = landscapeTwoPageY;
                pageW = landscapeTwoPageWidth;
                pageH = landscapeTwoPageHeight;
                pageScale = ldpgScale;
            } else {
                pageX = portraitPageX;
                pageY = portraitPageY;
                pageW = portraitPageWidth;
                pageH = portraitPageHeight;
                pageScale = pgScale;
            }
        }
    }

    /**
     * Expects 6 values: active x, y, w, h, then screen width and height. It leaves pageScale and
     * the stored portrait and landscape rectangles untouched.
     */
    public void setUpDownPageRect(float[] point) {
        if (point.length == 6) {
            pageX = point[0];
            pageY = point[1];
            pageW = point[2];
            pageH = point[3];

            screenWidth = point[4];
            screenHeight = point[5];
        }
    }
}
