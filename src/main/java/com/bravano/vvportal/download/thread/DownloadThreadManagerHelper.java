/*
 * Static helpers that pick download limits from trial state and copy slices of page lists.
 */
package com.bravano.vvportal.download.thread;

import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.exception.NullException;
import com.bravano.vvportal.util.ChargeUtil;
import com.bravano.vvportal.viewer.pdf.entity.download.BigFilePageInfo;
import com.bravano.vvportal.viewer.pdf.entity.download.BookInfo;
import com.bravano.vvportal.viewer.pdf.entity.download.DownloadInfo;

import java.sql.SQLException;
import java.util.ArrayList;

public class DownloadThreadManagerHelper {

    private DownloadThreadManagerHelper() {
    }

    /**
     * Looks up the shelf record for the item and lets ChargeUtil decide trial mode from its
     * authorization period and charge type.
     */
    public static boolean getTrailState(BookshelfDBMP bookshelfDbmp, ViewerDBMP viewerDbmp, DownloadInfo downloadInfo) throws SQLException, NullException {
        Book book = BookStoreAndSetDAO.getInstance().getMyBookForViewer(bookshelfDbmp, viewerDbmp, downloadInfo.bookId);
        return ChargeUtil.isTrail(book.periodAuthorized, book.chargeType);
    }

    /**
     * Trial mode gives the free page count; otherwise the full page count is used.
     */
    public static int getPdfLimitPageNo(boolean isTrail, BookInfo bookInfo) {
        return isTrail ? bookInfo.bookFreePage : bookInfo.bookPage;
    }

    /**
     * Copies the half-open range from startPosition up to but not including endPosition, while
     * equal bounds return just the start element. Example: 2 and 5 give indexes 2, 3 and 4; 3 and
     * 3 give index 3.
     */
    public static ArrayList<BigFilePageInfo> getPdfFileInfoList(ArrayList<BigFilePageInfo> list, int startPosition, int endPosition) {
        ArrayList<BigFilePageInfo> fileInfoList = new ArrayList<>();
        if (startPosition == endPosition) {
            fileInfoList.add(list.get(startPosition));
        } else {
            for (int i = startPosition; i < endPosition; i++) {
                BigFilePageInfo info = list.get(i);
                fileInfoList.add(info);
            }
        }
        return fileInfoList;
    }

    /**
     * Example: 30 general and 3 trial lessons in trial mode give 3.
     */
    public static int getCourseLimitCount(int generalLesson, int trailLesson, boolean isTrail) {
        return isTrail ? trailLesson : generalLesson;
    }
}
