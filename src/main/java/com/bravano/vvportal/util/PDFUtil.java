/*
 * Page-layout arithmetic for a document reader that shows either one page at a time or two facing
 * pages in landscape. Spreads use one of two numbering schemes: with a blank head, page 0 is a
 * blank slot and spreads are (0,1), (2,3) and so on; without it, spreads are (1,2), (3,4) and so
 * on. getPositionByPageNo and getLeftRightPageNoByPosition convert between page numbers and
 * zero-based spread positions and undo each other for in-range pages. Screen size comes from
 * DimensionTool and page-image presence from FileTool's HD JPG path; every method is static and
 * keeps no state.
 */
package com.bravano.vvportal.util;

import android.graphics.Point;
import android.util.DisplayMetrics;

import com.bravano.vvportal.dimension.DimensionTool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class PDFUtil {
    /**
     * Fits the page into the screen once as a single page and once as two pages side by side,
     * centring each. The result holds 12 floats: single x, y, w, h at 0–3; double x, y, w, h at
     * 4–7; screen width and height at 8–9; single scale at 10 and double scale at 11.
     */
    public static float[] getLeftRightDisplayRect(int width, int height) {
        DisplayMetrics metrics = DimensionTool.getDisplayMetrics();
        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;

        float singleScale = 1.0f * screenWidth / width;
        float singleScale2 = 1.0f * screenHeight / height;
        float singleFitWidth, singleFitHeight;

        // The smaller of the two ratios wins so that the whole page stays on screen. Example: on a
        // 1080x1920 screen a 600x800 page gives 1.8 and 2.4, so the scale is 1.8, the size is
        // 1080x1440 and startY is 240.
        if (singleScale > singleScale2) {
            singleScale = singleScale2;
            singleFitWidth = width * singleScale;
            singleFitHeight = height * singleScale;
        } else {
            singleFitWidth = width * singleScale;
            singleFitHeight = height * singleScale;
        }

        float singleStartX = (screenWidth - singleFitWidth) / 2.0f;
        float singleStartY = (screenHeight - singleFitHeight) / 2.0f;

        // The spread is twice as wide, so the width ratio halves. With the same numbers this gives
        // 0.9 against 2.4, so the size is 1080x720, centred at startY 600.
        float doubleScale = screenWidth / (width * 2.0f);
        float doubleScale2 = screenHeight / (height * 1.0f);
        float doubleFitWidth, doubleFitHeight;

        if (doubleScale > doubleScale2) {
            doubleScale = doubleScale2;
            doubleFitWidth = width * 2 * doubleScale;
            doubleFitHeight = height * doubleScale;
        } else {
            doubleFitWidth = width * 2 * doubleScale;
            doubleFitHeight = height * doubleScale;
        }

        float doubleStartX = (screenWidth - doubleFitWidth) / 2.0f;
        float doubleStartY = (screenHeight - doubleFitHeight) / 2.0f;

        return new float[]{
                singleStartX, singleStartY, singleFitWidth, singleFitHeight,
                doubleStartX, doubleStartY, doubleFitWidth, doubleFitHeight,
                screenWidth, screenHeight,
                singleScale, doubleScale};
    }

    /**
     * Decides whether a page of this aspect should be scaled to the screen's long side. Returns
     * true when the page then fits across the short side, or when it does not fill the long side
     * at short-side scale and overflows less, relative to its size, when scaled by the long side.
     */
    public static boolean checkFitPPT(int width, int height, Point screenSize) {
        DisplayMetrics metrics = DimensionTool.getDisplayMetrics();
        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;
        float metricsLong = Math.max(screenWidth, screenHeight);
        float metricsShort = Math.min(screenWidth, screenHeight);
        float pointLong = Math.max(screenSize.x, screenSize.y);
        float pointShort = Math.min(screenSize.x, screenSize.y);
        // Each side is the larger of the display-metrics value and the passed screen size, so a
        // size that differs between the two sources still counts.
        float longSide = Math.max(pointLong, metricsLong);
        float shortSide = Math.max(pointShort, metricsShort);
        float ratio = (float) height / width;
        // Example: a 1920x1080 screen and a 1000x600 page give ratio 0.6, so scaledByLong is 1152
        // and scaledByShort is 648. Then 72/1152 ≈ 0.06 is less than 1272/648 ≈ 1.96, so the
        // method returns true.
        float scaledByLong = ratio * longSide;
        float scaledByShort = ratio * shortSide;
        // Fits directly, or overflows relatively less when scaled by the long side
        return scaledByLong <= shortSide || !(scaledByShort >= longSide)
                && (scaledByLong - shortSide) / scaledByLong < (longSide - scaledByShort) / scaledByShort;
    }

    /**
     * mediaJumpPageNo equals pageNo here, so it never equals pageNo + 1, and the single-page
     * branch below uses pageNo itself as the left page.
     */
    public static int[] getLeftRightPageNo(boolean isLandscape, boolean isSinglePage, boolean isBlankHead, int pageCount, int pageNo) {
        return getLeftRightPageNoByMediaPageNo(isLandscape, isSinglePage, isBlankHead, pageCount, pageNo, pageNo);
    }

    /**
     * Returns {left, right} page numbers for the view containing pageNo, after clamping pageNo to
     * the range valid for the current mode. The right number can exceed pageCount; for example, in
     * single mode right is always left + 1.
     */
    public static int[] getLeftRightPageNoByMediaPageNo(boolean isLandscape, boolean isSinglePage, boolean isBlankHead, int pageCount, int pageNo, int mediaJumpPageNo) {
        int[] arr;
        if (!isLandscape || isSinglePage) {
            int left = pageNo + 1;

            // The next page is used only when the media jump targets exactly that page; otherwise
            // the left page is pageNo.
            if (mediaJumpPageNo != left) {
                left = pageNo;
            }

            // Clamps to [1, pageCount]. When pageCount is 0 the first test wins and left becomes
            // 1.
            if (left < 1) {
                left = 1;
            } else if (left > pageCount) {
                left = pageCount;
            }

            arr = new int[]{left, left + 1};

        } else if (isBlankHead) {
            // Blank-head range: 0 up to pageCount + 1 for an even count, and 0 up to pageCount for
            // an odd count, so the last spread is always a complete even/odd pair.
            if (pageNo < 0) {
                pageNo = 0;
            } else if (pageCount % 2 == 0) {
                int j = pageCount + 1;
                if (pageNo > j) {
                    pageNo = j;
                } else if (pageCount % 2 == 1 && pageNo > pageCount) {
                    pageNo = pageCount;
                }
            } else if (pageCount % 2 == 1 && pageNo > pageCount) {
                pageNo = pageCount;
            }

            // Even numbers start a spread. Examples: pageNo 4 gives {4,5}; pageNo 5 gives {4,5};
            // pageNo 0 gives {0,1}.
            if (pageNo % 2 == 0) {
                arr = new int[]{pageNo, pageNo + 1};
            } else {
                arr = new int[]{pageNo - 1, pageNo};
            }
        } else {
            // Without a blank head the range is 1 up to pageCount for an even count and 1 up to
            // pageCount + 1 for an odd count. Example: pageCount 5 and pageNo 8 become 6, giving
            // {5,6}.
            if (pageNo < 1) {
                pageNo = 1;
            } else if (pageCount % 2 == 0 && pageNo > pageCount) {
                pageNo = pageCount;
            } else if (pageCount % 2 == 1 && pageNo > pageCount + 1) {
                pageNo = pageCount + 1;
            }

            // Odd numbers start a spread. Example: pageNo 3 gives {3,4}; pageNo 4 also gives
            // {3,4}.
            if (pageNo % 2 != 0) {
                arr = new int[]{pageNo, pageNo + 1};
            } else {
                arr = new int[]{pageNo - 1, pageNo};
            }
        }
        return arr;
    }

    /**
     * With hideLast set, pageCount itself and anything above it are rejected, so only 1 to
     * pageCount − 1 pass.
     */
    public static boolean checkContentValidPage(int pageCount, int pageNo, boolean hideLast) {
        return isValidPageNo(pageCount, pageNo) && !(hideLast && pageNo >= pageCount);
    }

    /**
     * Like checkContentValidPage, but the page's HD image must also exist on storage.
     */
    public static boolean checkMediaValidPage(int bookId, int pageNo, boolean hideLast, int pageCount) {
        return isValidPageNo(pageCount, pageNo) && !(hideLast && pageNo == pageCount) && imageExists(bookId, pageNo);
    }

    /**
     * Sorts the pages near position by whether their image file is present. Returns four lists in
     * this order: the position page if its image is missing, missing pages after it, missing pages
     * before it, and pages whose image already exists.
     */
    public static ArrayList<ArrayList<Integer>> checkNeedLoadPages(int bookId, int position, boolean landscapeSingle, int pageCount) {
        ArrayList<ArrayList<Integer>> objects = new ArrayList<>();

        ArrayList<Integer> leftLoadPages = new ArrayList<>();
        ArrayList<Integer> rightLoadPages = new ArrayList<>();
        ArrayList<Integer> loadedPages = new ArrayList<>();
        ArrayList<Integer> loadedAheadPages = new ArrayList<>();

        boolean isLandscape = DimensionTool.isLandscape();
        int left, right;

        // The window is one page either side in single mode, and from position − 2 to position + 3
        // when two pages are shown.
        if (!isLandscape || landscapeSingle) {
            left = position - 1;
            right = position + 1;
        } else {
            left = position - 2;
            right = position + 3;
        }

        // After clamping, the window stays within [1, pageCount]. If pageCount is below 1, right
        // drops under left and the loop adds nothing.
        if (left < 1) {
            left = 1;
        }

        if (right > pageCount) {
            right = pageCount;
        }

        for (int i = left; i <= right; i++) {
            if (i > 0 && i <= pageCount) {
                if (!imageExists(bookId, i)) {
                    if (i < position) {
                        leftLoadPages.add(i);
                    } else {
                        // Any page after position reaches this list, because i > position holds
                        // whenever the first clause does; only i == position goes to the first
                        // list.
                        if ((isLandscape && !landscapeSingle && i > (position + 1)) || i > position) {
                            rightLoadPages.add(i);
                        } else {
                            loadedPages.add(i);
                        }
                    }
                } else {
                    loadedAheadPages.add(i);
                }
            }
        }

        objects.add(loadedPages);

        objects.add(rightLoadPages);
        objects.add(leftLoadPages);
        objects.add(loadedAheadPages);

        return objects;
    }

    /**
     * Returns false when the SD card is not mounted, when FileTool gives no file, or when the
     * lookup throws.
     */
    public static boolean imageExists(int bookId, int position) {
        boolean isFund = false;
        boolean sdCardMounted = FileTool.sdCardIsMounted();
        if (!sdCardMounted)
            return false;
        try {
            File f = FileTool.getJpgFilePathHD(bookId, position);
            return (f != null) && f.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFund;
    }

    /**
     * Scales the page to the screen width only, so its height may run past the screen. Example: a
     * 600x800 page on a screen 1080 wide is scaled by 1.8 to 1080x1440. Returns {0, 0, w, h,
     * screenWidth, screenHeight}.
     */
    public static float[] getUpDownDisplayRect(int width, int height, float noteH) {
        DisplayMetrics metrics = DimensionTool.getDisplayMetrics();
        float screenWidth = metrics.widthPixels;
        float screenHeight = metrics.heightPixels;

        float scale = 1.0f * screenWidth / width;

        float realWidth = width * scale;
        float realHeight = height * scale;

        return new float[]{
                0, 0, realWidth, realHeight,
                screenWidth, screenHeight};
    }

    /**
     * Always returns a new set holding allPages minus notShowInPages. A null allPages gives an
     * empty set, and a null or empty exclusion set gives a full copy.
     */
    public static HashSet<Integer> subtractSet(HashSet<Integer> allPages, HashSet<Integer> notShowInPages) {
        HashSet<Integer> diffPages = new HashSet<>();
        if (allPages == null)
            return diffPages;

        if (notShowInPages == null) {
            diffPages.addAll(allPages);
        } else if (notShowInPages.isEmpty()) {
            diffPages.addAll(allPages);
        } else {
            for (int index : allPages) {
                if (!notShowInPages.contains(index)) {
                    diffPages.add(index);
                }
            }
        }

        return diffPages;
    }

    public static boolean isValidPageNo(int pageCount, int pageNo) {
        return pageNo >= 1 && pageNo <= pageCount;
    }

    /**
     * Keeps only entries in [1, pageCount]. A null or empty input gives an empty set.
     */
    public static HashSet<Integer> getValidPageNoSet(HashSet<Integer> targetPgSet, int pageCount) {
        HashSet<Integer> result = new HashSet<>();
        if (targetPgSet != null && !targetPgSet.isEmpty()) {
            for (Integer pgNo : targetPgSet) {
                if (pgNo > 0 && pgNo <= pageCount)
                    result.add(pgNo);
            }
        }
        return result;
    }

    /**
     * Same filter as the set version, but keeps the input order and any duplicates.
     */
    public static ArrayList<Integer> getValidPageNoArray(ArrayList<Integer> targetPgList, int pageCount) {
        ArrayList<Integer> result = new ArrayList<>();
        if (targetPgList != null && !targetPgList.isEmpty()) {
            for (int i = 0; i < targetPgList.size(); i++) {
                Integer pgNo = targetPgList.get(i);
                if (pgNo > 0 && pgNo <= pageCount) {
                    result.add(pgNo);
                }
            }
        }
        return result;
    }

    /**
     * Single mode steps one page within [1, pageCount]. Spreads step two; with a blank head, going
     * back may reach page 0. Example: blank head, pageCount 5, left page 4: 6 > 5, so no forward
     * turn.
     */
    public static boolean checkLeftRightCouldTurnPage(boolean isGo, boolean isLandscape, boolean isSinglePage, boolean isBlankHead, int pageCount, int leftPageNo) {
        if (!isLandscape || isSinglePage) {
            return isGo ? (leftPageNo + 1 <= pageCount) : (leftPageNo - 1 >= 1);
        } else {
            if (isBlankHead) {
                return isGo ? (leftPageNo + 2 <= pageCount) : (leftPageNo - 2 >= 0);
            } else {
                return isGo ? (leftPageNo + 2 <= pageCount) : (leftPageNo - 2 >= 1);
            }
        }
    }

    /**
     * In single mode rightPageNo is ignored, because only the left page is on screen.
     */
    public static boolean checkShowPage(boolean isLandscape, boolean isSinglePage, int leftPageNo, int rightPageNo, int pageNo) {
        if (!isLandscape || isSinglePage) {
            return pageNo == leftPageNo;
        } else {
            return pageNo == leftPageNo || pageNo == rightPageNo;
        }
    }

    public static boolean checkUpDownCouldTurnPage(boolean isGo, int originUpPageNo, int pageCount) {
        return isGo ? originUpPageNo + 1 <= pageCount : originUpPageNo - 1 >= 1;
    }

    /**
     * Gives the left page after one turn without clamping; check first with
     * checkLeftRightCouldTurnPage.
     */
    public static int getLeftRightWillLeftPageNo(boolean isGo, boolean isLandscape, boolean isSinglePage, int index) {
        int willLeftPageNo;
        if (!isLandscape || isSinglePage) {
            willLeftPageNo = isGo ? index + 1 : index - 1;
        } else {
            willLeftPageNo = isGo ? index + 2 : index - 2;
        }
        return willLeftPageNo;
    }

    /**
     * Clamps to [1, pageCount]. When pageCount is 0, an input of 1 or more gives 0.
     */
    public static int getUpDownPageNoByLastPageNo(int upPageNo, int pageCount) {
        if (upPageNo < 1) {
            upPageNo = 1;
        } else if (upPageNo > pageCount) {
            upPageNo = pageCount;
        }
        return upPageNo;
    }

    /**
     * Returns the zero-based spread or page index for pageNo, using the same clamping as
     * getLeftRightPageNoByMediaPageNo. In single mode, page 1 is position 0.
     */
    public static int getPositionByPageNo(boolean isLandscape, boolean isSinglePage, boolean isBlankHead, int pageCount, int pageNo) {
        int position;
        if (!isLandscape || isSinglePage) {
            if (pageNo < 1) {
                pageNo = 1;
            } else if (pageNo > pageCount) {
                pageNo = pageCount;
            }
            position = pageNo - 1;
        } else if (isBlankHead) {
            if (pageNo < 0) {
                pageNo = 0;
            } else if (pageCount % 2 == 0) {
                int j = pageCount + 1;
                if (pageNo > j) {
                    pageNo = j;
                } else if (pageCount % 2 == 1 && pageNo > pageCount) {
                    pageNo = pageCount;
                }
            } else if (pageCount % 2 == 1 && pageNo > pageCount) {
                pageNo = pageCount;
            }

            // Both branches equal pageNo / 2 rounded down. Example: pages 4 and 5 give position 2,
            // and getLeftRightPageNoByPosition maps 2 back to {4,5}.
            if (pageNo % 2 == 0) {
                position = pageNo / 2;
            } else {
                position = (pageNo - 1) / 2;
            }
        } else {
            if (pageNo < 1) {
                pageNo = 1;
            } else if (pageCount % 2 == 0 && pageNo > pageCount) {
                pageNo = pageCount;
            } else if (pageCount % 2 == 1 && pageNo > pageCount + 1) {
                pageNo = pageCount + 1;
            }

            // Example: pages 3 and 4 both give position 1, which maps back to {3,4}.
            if (pageNo % 2 != 0) {
                position = (pageNo - 1) / 2;
            } else {
                position = (pageNo - 2) / 2;
            }
        }
        return position;
    }

    /**
     * Inverse of getPositionByPageNo with no clamping, so out-of-range positions give out-of-range
     * pages.
     */
    public static int[] getLeftRightPageNoByPosition(boolean isLandscape, boolean isSinglePage, boolean isBlankHead, int position) {
        int[] arr;
        if (!isLandscape || isSinglePage) {
            int left = position + 1;
            int right = left + 1;

            arr = new int[]{left, right};
        } else if (!isBlankHead) {
            arr = new int[]{position * 2 + 1, position * 2 + 2};
        } else {
            arr = new int[]{position * 2, position * 2 + 1};
        }
        return arr;
    }

    public static boolean isValidPageNoLeftRight(boolean isLandscape, boolean isSinglePage, boolean isBlankHead, int pageCount, int pageNo) {
        if (!isLandscape || isSinglePage) {
            return pageNo >= 1 && pageNo <= pageCount;
        } else if (isBlankHead) {
            // Each clause applies only to its own parity of pageCount, giving the same ranges as
            // the clamps above: 0 to pageCount + 1 for an even count and 0 to pageCount for an odd
            // count.
            return (pageCount % 2 != 0 || !(pageNo < 0 || pageNo > pageCount + 1)) && (pageCount % 2 != 1 || !(pageNo < 0 || pageNo > pageCount));
        } else {
            return (pageCount % 2 != 0 || !(pageNo < 1 || pageNo > pageCount)) && (pageCount % 2 != 1 || !(pageNo < 1 || pageNo > pageCount + 1));
        }
    }
}
