/*
 * Gets a book's download ready by filling a CollectionProgress with the size figures its book type
 * needs. For general PDF books it also scans the shared download file queue for entries whose
 * fileType is -1, 11 or 15, and checks whether the local files behind each entry are already on
 * disk. An entry whose files are present, or are produced by a FileHandler call, is marked done in
 * the database and dropped from the DownloadThreadManager file list. For fileType 15 the big-file
 * maps are loaded into CollectionFileMerge once, per-page auth and PDF lists are built from them,
 * and an early-page byte offset is written back to the progress data.
 */
package com.bravano.vvportal.download.util;

import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.download.DownloadHelper;
import com.bravano.vvportal.download.queue.DownloadFileQueueManager;
import com.bravano.vvportal.download.thread.DownloadThreadManager;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.viewer.pdf.entity.download.BigFileMap;
import com.bravano.vvportal.viewer.pdf.entity.download.BigFilePageInfo;
import com.bravano.vvportal.viewer.pdf.entity.download.BookInfo;
import com.bravano.vvportal.viewer.pdf.entity.download.DownloadInfo;
import com.bravano.vvportal.viewer.pdf.entity.download.FileInfo;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import net.lingala.zip4j.exception.ZipException;

import org.json.JSONException;

public class PrepareHandler {

    private PrepareHandler() {
    }

    /**
     * Branches are tested in order, so a type that matches several ItemTypeHelper checks takes the
     * first. General PDF reads total and finished media sizes by bookId and zeroes both loading
     * counters. ePub copies bookInfo.bookSize. Media, special column and course read the course
     * media sizes. Micro-lib and any other type leave progressData untouched.
     */
    public static void prepareProgress(DownloadInfo downloadInfo, BookInfo bookInfo, ViewerDBMP dbmp, CollectionProgress progressData) {
        if (ItemTypeHelper.isGeneralPDF(downloadInfo.bookType)) {
            progressData.mediaTotalSize = ViewerDAO.getInstance().getMediaSize(dbmp, downloadInfo.bookId);
            progressData.mediaFinishSize = ViewerDAO.getInstance().getMediaFinishSize(dbmp, downloadInfo.bookId);
            progressData.loadingFontSize = 0;
            progressData.loadingThreePageSize = 0;
        } else if (ItemTypeHelper.isEPub(downloadInfo.bookType)) {
            progressData.epubTotalSize = bookInfo.bookSize;
        } else if (ItemTypeHelper.isMedia(downloadInfo.bookType) || ItemTypeHelper.isSpecialColumn(downloadInfo.bookType) || ItemTypeHelper.isCourse(downloadInfo.bookType)) {
            progressData.mediaTotalSize = ViewerDAO.getInstance().getCourseMediaSize(dbmp, downloadInfo.bookId);
            progressData.mediaFinishSize = ViewerDAO.getInstance().getCourseMediaFinishSize(dbmp, downloadInfo.bookId);
        } else if (ItemTypeHelper.isMicroLib(downloadInfo.bookType)) {
            // TODO: 微应用进度
        }
    }

    /**
     * Acts only for general PDF books and does nothing for other types. Checked exceptions from
     * file, zip, JSON and database work pass straight to the caller.
     */
    public static void prepareFileMerge(DownloadInfo downloadInfo, BookInfo bookInfo, ViewerDBMP dbmp, boolean lockMode,
                                        int pageCount, CollectionFileMerge fileMergeData, CollectionProgress progressData) throws SQLException, ZipException, JSONException, IOException {
        if (ItemTypeHelper.isGeneralPDF(downloadInfo.bookType)) {
            prepareMapAndList(bookInfo, dbmp, DownloadFileQueueManager.getInstance().getFileQueue(), lockMode, pageCount, fileMergeData, progressData);
        }
    }

    private static void prepareMapAndList(BookInfo bookInfo, ViewerDBMP dbmp, ArrayList<FileInfo> fileQueue, boolean lockMode, int pageCount, CollectionFileMerge fileMergeData, CollectionProgress progressData) throws IOException, JSONException, SQLException, ZipException {
        if (!fileQueue.isEmpty()) {
            // Matching entries are gathered into a separate list first, so the second loop does
            // not depend on whether the removals made by prepareRemoveFileInfo touch fileQueue.
            ArrayList<FileInfo> copyOfThreads = new ArrayList<>();
            for (FileInfo fileInfo : fileQueue) {
                if (fileInfo.fileType == -1 || fileInfo.fileType == 11 || fileInfo.fileType == 15)
                    copyOfThreads.add(fileInfo);
            }
            if (!copyOfThreads.isEmpty()) {
                for (FileInfo fileInfo : copyOfThreads) {
                    // Entries are handled in queue order, and an exception from one stops the
                    // rest.
                    switch (fileInfo.fileType) {
                        case -1:
                            prepareFirstZip(dbmp, bookInfo, fileInfo);
                            break;
                        case 11:
                            prepareBigAuth(dbmp, bookInfo, fileInfo);
                            break;
                        case 15:
                            prepareBigZip(dbmp, bookInfo, fileInfo, lockMode, pageCount, fileMergeData, progressData);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Builds two local paths from fileBookId and bookFileUrl joined with fileDownloadUrl. If the
     * plain file is missing but the zip-side file exists, the entry is marked done only when
     * FileHandler.handleFirstZipFile returns true. If the plain file already exists, the entry is
     * marked done at once. If neither exists, nothing changes.
     */
    private static void prepareFirstZip(ViewerDBMP dbmp, BookInfo bookInfo, FileInfo fileInfo) throws IOException, SQLException, ZipException {
        if (fileInfo.fileType == -1) {
            File file = FileTool.getLocalFileByUrl(fileInfo.fileBookId, bookInfo.bookFileUrl + "/" + fileInfo.fileDownloadUrl);
            File entryFile = FileTool.getLocalFileAddZipByUrl(fileInfo.fileBookId, bookInfo.bookFileUrl + "/" + fileInfo.fileDownloadUrl);
            if (!file.exists() && entryFile.exists()) {
                boolean handleResult = FileHandler.handleFirstZipFile(bookInfo, fileInfo, entryFile);
                if (handleResult) {
                    prepareRemoveFileInfo(dbmp, fileInfo);
                }
            } else if (file.exists()) {
                prepareRemoveFileInfo(dbmp, fileInfo);
            }
        }
    }

    /**
     * Records the file as downloaded through ViewerDAO first, then takes the entry out of the
     * DownloadThreadManager file list.
     */
    private static void prepareRemoveFileInfo(ViewerDBMP dbmp, FileInfo fileInfo) {
        ViewerDAO.getInstance().changeFileDownloadStatusOk(dbmp, fileInfo);
        //删除下载文件列表中该文件
        DownloadThreadManager.getInstance().removeFileFromFileList(fileInfo);
    }

    /**
     * Counts as done as soon as the file for bookBigAuthUrl under bookInfo.bookId exists locally.
     * The file's content is not checked here.
     */
    private static void prepareBigAuth(ViewerDBMP dbmp, BookInfo bookInfo, FileInfo fileInfo) throws IOException {
        if (fileInfo.fileType == 11) {
            File file = FileTool.getLocalFileByUrl(bookInfo.bookId, bookInfo.bookBigAuthUrl);
            if (file.exists()) {
                prepareRemoveFileInfo(dbmp, fileInfo);
            }
        }
    }

    private static void prepareBigZip(ViewerDBMP dbmp, BookInfo bookInfo, FileInfo fileInfo, boolean lockMode, int pageCount, CollectionFileMerge fileMergeData, CollectionProgress progressData)
            throws IOException, JSONException {
        if (fileInfo.fileType == 15) {
            // The entry is removed only when all three needed files were found and the merge data
            // was built.
            boolean handleResult = prepareBigZipWithFileInfo(bookInfo, lockMode, pageCount, fileMergeData, progressData);
            if (handleResult) {
                prepareRemoveFileInfo(dbmp, fileInfo);
            }
        }
    }

    /**
     * Returns false and changes nothing when the auth map file, the PDF map file (both resolved
     * inside the big-zip local folder) or the PDF file is missing. Otherwise it loads the maps,
     * builds both page lists, sets loadingThreePageSize and returns true.
     */
    public static boolean prepareBigZipWithFileInfo(BookInfo bookInfo, boolean lockMode, int pageCount, CollectionFileMerge fileMergeData, CollectionProgress progressData) throws IOException, JSONException {
        String bigZipLocalPath = FileTool.getLocalFileByUrl(bookInfo.bookId, bookInfo.bookBigZipUrl).getAbsolutePath();
        File bigAuthMapFile = new File(bigZipLocalPath, bookInfo.bookBigAuthMapUrl);
        File bigPdfMapFile = new File(bigZipLocalPath, bookInfo.bookBigPdfMapUrl);
        // 加锁时PDF文件的处理
        File pdfFile;
        // In lock mode the PDF comes from bookFileUrl joined with bookFirstPdfUrl. Otherwise it is
        // the bookBigAuthUrl file, the same one prepareBigAuth checks.
        if (lockMode) {
            String zipUrl = bookInfo.bookFileUrl + File.separator + bookInfo.bookFirstPdfUrl;
            pdfFile = FileTool.getLocalFileByUrl(bookInfo.bookId, zipUrl);
        } else {
            pdfFile = FileTool.getLocalFileByUrl(bookInfo.bookId, bookInfo.bookBigAuthUrl);
        }
        if (!bigAuthMapFile.exists() || !bigPdfMapFile.exists() || !pdfFile.exists()) {
            return false;
        } else {
            // Each map is loaded only while its slot in fileMergeData is still null, so repeated
            // calls reuse the first result. The values 10 and 9 are passed on as given.
            if (fileMergeData.getBigAuthMap() == null)
                FileHandler.handleBigFileMap(fileMergeData, pageCount, bigAuthMapFile.getAbsolutePath(), 10);
            if (fileMergeData.getBigPdfMap() == null)
                FileHandler.handleBigFileMap(fileMergeData, pageCount, bigPdfMapFile.getAbsolutePath(), 9);
            // Both lists are rebuilt on every call. If a map is still null after loading, its list
            // keeps its old value.
            prepareAuthList(fileMergeData, pdfFile, bookInfo, pageCount);
            preparePdfList(fileMergeData, bookInfo, pageCount);
            getLoadingViewPdfPageTotalBytes(fileMergeData, progressData);
        }
        return true;
    }

    private static void prepareAuthList(CollectionFileMerge fileMergeData, File pdfFile, BookInfo bookInfo, int pageCount) throws IOException {
        BigFileMap bigAuthMap = fileMergeData.getBigAuthMap();
        if (bigAuthMap != null) {
            // The auth list call passes true, the local PDF file and the auth map, and leaves the
            // PDF map slot null.
            ArrayList<BigFilePageInfo> authFileList = DownloadHelper.getPdfAuthSaveFileMap(pageCount, bookInfo.bookId, bookInfo.bookBigAuthUrl, true, pdfFile, bigAuthMap, null);
            fileMergeData.setAuthFileList(authFileList);
        }
    }

    private static void preparePdfList(CollectionFileMerge fileMergeData, BookInfo bookInfo, int pageCount) throws IOException {
        BigFileMap bigPdfMap = fileMergeData.getBigPdfMap();
        if (bigPdfMap != null) {
            // Mirrors prepareAuthList: it passes false, no file and no auth map, and puts the PDF
            // map in the last slot.
            ArrayList<BigFilePageInfo> pdfFileList = DownloadHelper.getPdfAuthSaveFileMap(pageCount, bookInfo.bookId, bookInfo.bookBigPdfUrl, false, null, null, bigPdfMap);
            fileMergeData.setPdfFileList(pdfFileList);
        }
    }

    /**
     * Takes the fileEnd of the third entry, or of the last entry when there are fewer than three.
     * For example, size 5 uses index 2, size 3 uses index 2, size 2 uses index 1 and size 1 uses
     * index 0. A null or empty list leaves loadingThreePageSize unchanged.
     */
    private static void getLoadingViewPdfPageTotalBytes(CollectionFileMerge fileMergeData, CollectionProgress progressData) {
        ArrayList<BigFilePageInfo> pdfList = fileMergeData.getPdfFileList();
        if (pdfList != null) {
            int size = pdfList.size();
            BigFilePageInfo bigFilePageInfo;
            if (size > 0) {
                if (size > 3) {
                    bigFilePageInfo = pdfList.get(2);
                } else {
                    bigFilePageInfo = pdfList.get(size - 1);
                }
                progressData.loadingThreePageSize = bigFilePageInfo.fileEnd;
            }
        }
    }
}
