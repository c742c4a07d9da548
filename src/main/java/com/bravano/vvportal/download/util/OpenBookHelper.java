/*
 * Decides whether a downloaded item already has enough local files to be opened, and posts the
 * one-shot open event that the download handlers trigger. couldOpenBook routes by book type to a
 * PDF, EPUB or media check. Each check looks up book records through the DAOs and tests whether
 * files exist, and any exception in those checks yields false. tryOpenBook clears the
 * DownloadInfo's openFlag before posting, so repeated calls for one download post at most one
 * FinishLoadViewOpenBookEvent.
 */
package com.bravano.vvportal.download.util;

import android.text.TextUtils;

import com.bravano.vvportal.database.dao.bookshelf.BookStoreAndSetDAO;
import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.exception.NullException;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.loading.event.FinishLoadViewOpenBookEvent;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.util.ChargeUtil;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.util.PDFUtil;
import com.bravano.vvportal.viewer.pdf.entity.download.BookInfo;
import com.bravano.vvportal.viewer.pdf.entity.download.DownloadInfo;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class OpenBookHelper {

    private OpenBookHelper() {

    }

    public static void tryOpenBook(DownloadInfo di) {
        tryOpenBook(di, false);
    }

    /**
     * lessonCover is passed into the event unchanged; the one-argument overload sends false.
     */
    public static void tryOpenBook(DownloadInfo di, boolean lessonCover) {
        if (di.openFlag) {
            di.openFlag = false;
            EventBus.getDefault().post(new FinishLoadViewOpenBookEvent(di, lessonCover));
        }
    }


    public static boolean couldOpenBook(BookshelfDBMP bdbmp, ViewerDBMP vbmp, int bookId, int bookType) {
        return couldOpenBook(bdbmp, vbmp, bookId, bookType, false);
    }


    /**
     * Micro library and unrecognised types leave the result false, as do exceptions from the
     * lookups, which are logged.
     */
    public static boolean couldOpenBook(BookshelfDBMP bdbmp, ViewerDBMP vbmp, int bookId, int bookType, boolean lessonCover) {
        boolean openFlag = false;
        try {
            if (ItemTypeHelper.isGeneralPDF(bookType)) {
                openFlag = checkOpenPdf(bdbmp, vbmp, bookId);
            } else if (ItemTypeHelper.isEPub(bookType)) {
                openFlag = checkOpenEPubX(bdbmp, vbmp, bookId);
            } else if (ItemTypeHelper.isMedia(bookType) || ItemTypeHelper.isSpecialColumn(bookType) || ItemTypeHelper.isCourse(bookType)) {
                openFlag = checkOpenAudio(vbmp, bookId, lessonCover);
            } else if (ItemTypeHelper.isMicroLib(bookType)) {

            }
        } catch (Exception e) {
            LogTool.error(e);
        }
        return openFlag;
    }


    private static boolean checkOpenPdf(BookshelfDBMP bdbmp, ViewerDBMP vbmp, int bookId) throws NullException {
        // The first page image must exist as well as the merged PDF pages checked below.
        boolean imageExists = PDFUtil.imageExists(bookId, 1);

        BookInfo bookInfo = ViewerDAO.getInstance().getBookInfoById(vbmp, bookId);
        Book book = BookStoreAndSetDAO.getInstance().getMyBookForViewer(bdbmp, vbmp, bookId);

        if (bookInfo == null || book == null) return false;

        boolean trial = ChargeUtil.isTrail(book.periodAuthorized, book.chargeType);

        // Only the first pages are required: up to three, capped by the free page count for trial
        // books or by the total page count otherwise. A trial with 2 free pages checks pages 1 and
        // 2, and a full 10-page book checks 1 to 3. With a limit of 0 the loop is skipped and only
        // the image decides.
        int maxPreLoadPage = 3;
        int bookEndPage;

        if (trial) {
            bookEndPage = bookInfo.bookFreePage;
            if (bookEndPage > maxPreLoadPage) {
                bookEndPage = maxPreLoadPage;
            }
        } else {
            bookEndPage = bookInfo.bookPage;
            if (bookEndPage > maxPreLoadPage) {
                bookEndPage = maxPreLoadPage;
            }
        }

        boolean prepared = true;

        for (int i = 1; i <= bookEndPage; i++) {
            File file = FileTool.getMergePdfFile(bookInfo.bookId, i, bookInfo.bookBigPdfUrl);

            if (!file.exists()) {
                prepared = false;
                break;
            }
        }

        return imageExists && prepared;
    }


    /**
     * A missing book record makes the field access throw, and couldOpenBook turns that into false.
     */
    private static boolean getTrailStateByBookId(BookshelfDBMP bdbmp, ViewerDBMP vbmp, int bookId) throws NullException {
        Book book = BookStoreAndSetDAO.getInstance().getMyBookForViewer(bdbmp, vbmp, bookId);
        return ChargeUtil.isTrail(book.periodAuthorized, book.chargeType);
    }

    private static boolean checkOpenEPubX(BookshelfDBMP bdbmp, ViewerDBMP vbmp, int bookId) throws NullException {
        // Trial books need the first-page file and the big auth file; non-trial books need the
        // EPUB file whose URL is stored for the book, plus the same big auth file.
        if (getTrailStateByBookId(bdbmp, vbmp, bookId)) {
            BookInfo bookInfo = ViewerDAO.getInstance().getBookInfoById(vbmp, bookId);
            Book book = BookStoreAndSetDAO.getInstance().getMyBookForViewer(bdbmp, vbmp, bookId);

            if (bookInfo == null || book == null) return false;

            File firstPage = FileTool.getLocalFileByUrl(bookId, bookInfo.bookFirstPdfUrl);
            File authInfo = FileTool.getLocalFileByUrl(bookId, bookInfo.bookBigAuthUrl);

            return firstPage != null && firstPage.exists() && authInfo != null && authInfo.exists();
        } else {
            String trailEpubUrl = ViewerDAO.getInstance().getEpubFileUrlById(vbmp, bookId);
            File trailFile = FileTool.getLocalFileByUrl(bookId, trailEpubUrl);

            String trailBigAuthUrl = ViewerDAO.getInstance().getBookInfoById(vbmp, bookId).bookBigAuthUrl;
            File trailBigAuth = FileTool.getLocalFileByUrl(bookId, trailBigAuthUrl);
            return trailFile != null && trailFile.exists() && trailBigAuth != null && trailBigAuth.exists();
        }
    }


    private static boolean checkOpenAudio(ViewerDBMP vbmp, int bookId, boolean lessonCover) {
        String coverUrl = ViewerDAO.getInstance().getCourseCoverUrlById(vbmp, bookId);

        // For lesson covers only a non-null cover URL is required, so an empty URL also passes.
        // For other media a null or empty URL means no cover is needed and true is returned;
        // otherwise the cover file must exist.
        if (lessonCover) {
            //听课程讲座封面
            return coverUrl != null;
        } else {
            if (TextUtils.isEmpty(coverUrl)) {
                //听其他多媒体，无封面
                return true;
            } else {
                //听其他多媒体，有封面
                File cover = FileTool.getLocalFileByUrl(bookId, coverUrl);
                return cover != null && cover.exists();
            }
        }

    }


}
