/*
 * Picks the current page. In landscape two-page mode it is the right page if PDFUtil accepts it
 * for the page count and shidu, and the left page otherwise; in portrait or single-page mode it is
 * always the left page.
 */
package com.bravano.vvportal.util;

import com.bravano.vvportal.dimension.DimensionTool;
import com.bravano.vvportal.viewer.pdf.variables.ViewerBookState;

public class ComputePageUtil {

    public static int getRightValidPage(boolean isSinglePage, ViewerBookState bookState) {
        if (DimensionTool.isLandscape() && !isSinglePage)
            return PDFUtil.checkContentValidPage(
                    bookState.pageCounts, bookState.rightPageNo, bookState.shidu)
                    ? bookState.rightPageNo : bookState.leftPageNo;
        return bookState.leftPageNo;
    }
}
