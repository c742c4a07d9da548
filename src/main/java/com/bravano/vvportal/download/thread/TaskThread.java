/*
 * Downloads one file of a book on its own thread and then hands control back to
 * DownloadThreadManager so the next file can start. run holds the manager's delete lock for the
 * whole job and opens both databases. It then picks a download path by book type (PDF, ePub, or
 * media, special column and course) and by file type, marks the file finished and removes it from
 * the queue. Byte transfer is done by a TaskThreadFileDownloadHandler built with this thread. On
 * failure, an exception workflow either drops the failing queue head and continues or calls
 * fetchException to stop the chain. The isStop flag, the manager's isJump and jumpType, and
 * downloadVar.curPage are read throughout, and many steps synchronize on the DownloadManager
 * singleton.
 */
package com.bravano.vvportal.download.thread;

import android.content.Intent;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.download.DownloadHelper;
import com.bravano.vvportal.download.DownloadManager;
import com.bravano.vvportal.download.DownloadManagerHelper;
import com.bravano.vvportal.download.data.DownloadConst;
import com.bravano.vvportal.download.util.CollectionFileMerge;
import com.bravano.vvportal.download.util.CollectionProgress;
import com.bravano.vvportal.download.util.DownloadProgressHelper;
import com.bravano.vvportal.download.util.FileHandler;
import com.bravano.vvportal.download.util.OpenBookHelper;
import com.bravano.vvportal.exception.FontException;
import com.bravano.vvportal.exception.NullException;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.loading.ViewerLoadingHelper;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.viewer.pdf.PdfParser;
import com.bravano.vvportal.viewer.pdf.entity.download.BigFileMap;
import com.bravano.vvportal.viewer.pdf.entity.download.BigFilePage;
import com.bravano.vvportal.viewer.pdf.entity.download.BigFilePageInfo;
import com.bravano.vvportal.viewer.pdf.entity.download.BookInfo;
import com.bravano.vvportal.viewer.pdf.entity.download.DownloadInfo;
import com.bravano.vvportal.viewer.pdf.entity.download.FileInfo;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;

public class TaskThread extends Thread {

    public final DownloadInfo downloadInfo;

    public final BookInfo bookInfo;

    public final CollectionProgress collectionProgress;

    private final CollectionFileMerge collectionFileMerge;

    public final FileInfo fileInfo;

    /**
     * Page bound for a big PDF. When no slice is missing, downloadPdfPrepare sets
     * downloadVar.curPage to this value, and a type 12 file only leaves the queue once curPage
     * equals it. Type 12 is also not marked done while this differs from bookInfo.bookPage.
     */
    public final int limitPageNo;

    /**
     * Cleared at the start of run and set by stopThread. Each stage checks it, so once it is set
     * the remaining downloads, parsing and post-processing are skipped.
     */
    public boolean isStop;

    public BigFilePageInfo curPdfInfo;

    public File tempFile;


    /**
     * Created lazily on the first parse and reused for later pages in the same run; run drops it
     * afterwards.
     */
    private PdfParser pdfParser;
    /**
     * Resolved once from bookInfo's font URL on the first parse, then cached for the rest of the
     * thread's life.
     */
    private String realFontPath;

    public final DownloadThreadManager threadManager = DownloadThreadManager.getInstance();

    /**
     * Per-thread progress state. curPage is the big-PDF resume position, and run restores its
     * defaults with setVarDef after each job.
     */
    public final ServerDownloadVar downloadVar = new ServerDownloadVar();

    /*下载文件的实现类*/
    private final TaskThreadFileDownloadHandler fileDownloadHandler = new TaskThreadFileDownloadHandler(this);

    /**
     * Only stores the task's inputs; no work happens until the thread is started.
     */
    TaskThread(DownloadInfo downloadInfo, BookInfo bookInfo, FileInfo fileInfo, CollectionProgress collectionProgress, CollectionFileMerge collectionFileMerge, int limitPageNo) {
        super();
        this.downloadInfo = downloadInfo;
        this.bookInfo = bookInfo;
        this.fileInfo = fileInfo;
        this.collectionProgress = collectionProgress;
        this.collectionFileMerge = collectionFileMerge;
        this.limitPageNo = limitPageNo;
    }

    /**
     * Compared under the DownloadManager lock. A null downloadInfo on either side gives false, but
     * fileInfo must not be null because equals is called on the argument.
     */
    public boolean isSameTask(DownloadInfo downloadInfo, FileInfo fileInfo) {
        boolean isEqual;
        synchronized (DownloadManager.getInstance()) {
            isEqual = downloadInfo != null && this.downloadInfo != null && downloadInfo.equals(this.downloadInfo) && fileInfo.equals(this.fileInfo);
        }
        return isEqual;
    }

    @Override
    public void run() {
        // Because the flag is reset here, a stopThread call made before the thread actually starts
        // running is overwritten.
        isStop = false;
        // Any other code synchronizing on getDeleteLock() waits until this whole file job,
        // including the exception workflow, has returned.
        synchronized (DownloadManager.getInstance().getDeleteLock()) {
            doRun();
        }
        // Done outside the lock; the parser is released and setVarDef restores downloadVar's
        // defaults for the thread.
        pdfParser = null;
        downloadVar.setVarDef();
    }

    private void doRun() {
        // Both handles are opened per job and closed in finally on every path, including after
        // fetchException.
        BookshelfDBMP bookshelfDBH = BookshelfDBM.getInstance().openDatabase();
        ViewerDBMP viewerDBH = ViewerDBM.getInstance().openDatabase();
        try {
            // downloadFileInfo returns true on both of its paths, so the next file is requested
            // even when isStop or isJump made this job skip its work.
            if (downloadFileInfo(bookshelfDBH, viewerDBH))
                //下载下一个任务
                threadManager.downloadNextFile(bookshelfDBH, viewerDBH);
        } catch (FontException e) {
            //停止线程工作流
            threadManager.fetchException(bookshelfDBH, viewerDBH);
        } catch (Exception e) {
            // Anything other than FontException lands here, including the IllegalStateException
            // thrown by analysisPdfError. The workflow then decides whether to skip the file or
            // halt.
            LogTool.error(e);
            exceptionWorkFlow(bookshelfDBH, viewerDBH, e);
        } finally {
            BookshelfDBM.getInstance().closeDatabase();
            ViewerDBM.getInstance().closeDatabase();
        }
    }

    /**
     * Nothing is downloaded when the thread is stopped or the manager is jumping; in that case the
     * file is neither marked done nor removed from the queue.
     */
    private boolean downloadFileInfo(BookshelfDBMP bookshelfDBH, ViewerDBMP viewerDBH) throws Exception {
        /*如果没被关闭 开始下载*/
        if (!isStop && !threadManager.isJump) {
            /*判断书的类型*/
            if (ItemTypeHelper.isGeneralPDF(downloadInfo.bookType)) {
                downloadPDFFileInfo(bookshelfDBH, viewerDBH);
            } else if (ItemTypeHelper.isEPub(downloadInfo.bookType)) {
                downloadEPubXFileInfo(viewerDBH);
            } else if (ItemTypeHelper.isMedia(downloadInfo.bookType) || ItemTypeHelper.isSpecialColumn(downloadInfo.bookType) || ItemTypeHelper.isCourse(downloadInfo.bookType)) {
                // The full URL is built from the file's download path and its type.
                URL urlFile = new URL(DownloadHelper.getServerUrl(fileInfo.fileDownloadUrl, fileInfo.fileType));
                downloadNormalFileInfo(viewerDBH, urlFile, fileInfo);
            }
            /*更新下载状态*/
            if (!isStop && !threadManager.isJump) {
                // Checked again because a stop or jump may have been raised during the download;
                // the file then stays queued with its status unchanged.
                fileDownloadFinish(viewerDBH, fileInfo);
            }
            return true;
        }
        return true;
    }

    /**
     * An ePub file is always a single plain download, finished by FileHandler.
     */
    private void downloadEPubXFileInfo(ViewerDBMP viewerDBH) throws IOException, SQLException, JSONException {
        URL url = new URL(DownloadHelper.getServerUrl(fileInfo.fileDownloadUrl, fileInfo.fileType));
        downloadNormalFileInfo(viewerDBH, url, fileInfo);
    }

    /*下载PDF类型的文件*/
    private void downloadPDFFileInfo(BookshelfDBMP bookshelfDBH, ViewerDBMP viewerDBH) throws
            IOException, SQLException, JSONException, FontException, ExecutionException, InterruptedException, NullException {
        /*如果是auth文件*/
        if (fileInfo.fileType == 11) {
            // Auth data is fetched by the handler's big-file routine rather than the plain
            // download.
            fileDownloadHandler.downloadBigAuthFile(viewerDBH, fileInfo);
        }// 如果是非正常的pdf文件
        else if (fileInfo.fileType == -1) {
            // For type -1 the path is relative to the book's base URL. For example, bookFileUrl
            // "a" and fileDownloadUrl "b.pdf" give "a/b.pdf" before getServerUrl completes it.
            String serverUrl = bookInfo.bookFileUrl + File.separator + fileInfo.fileDownloadUrl;
            //构造完整的url
            serverUrl = DownloadHelper.getServerUrl(serverUrl, fileInfo.fileType);
            URL url = new URL(serverUrl);
            downloadNormalFileInfo(viewerDBH, url, fileInfo);
            // Progress is updated only after the download and the FileHandler step have returned
            // without throwing.
            DownloadProgressHelper.updateNotPdfProgress(downloadInfo, bookInfo, collectionProgress, viewerDBH, fileInfo.fileType);
        } else {
            //构造完整的url
            String serverUrl = DownloadHelper.getServerUrl(fileInfo.fileDownloadUrl, fileInfo.fileType);
            URL url = new URL(serverUrl);

            /*如果是bigPdf文件*/
            if (fileInfo.fileType == 12) {
                // The total comes from the big PDF map's size, so progress is measured in bytes of
                // the whole file, not in pages.
                collectionProgress.bigPdfTotalSize = collectionFileMerge.getBigPdfMap().fileSize;
                downloadPdfPrepare(bookshelfDBH, viewerDBH, url, fileInfo);
            }
            /*如果是等待解析bigPdf文件*/
            else if (fileInfo.fileType == 13) {
                // Parsing runs only when the viewer shows this book or the manager needs to open
                // one. Otherwise nothing is parsed here, yet fileListRemoveAndCheckSendJumpBroad
                // still removes the entry in regular mode.
                if ((VVPApplication.instance.inViewer && VVPApplication.instance.inViewerBookId == downloadInfo.bookId) || threadManager.needOpenBook) {
                    if (analysisPdf(bookshelfDBH, viewerDBH, downloadInfo.bookIdentifier, fileInfo.fileBookId, fileInfo.fileDownloadUrl, fileInfo.filePageNo)) {
                        ViewerDAO.getInstance().changeFileDownloadStatusOk(viewerDBH, fileInfo);
                        // Opening the book is attempted only after one of the first three pages is
                        // parsed.
                        if (fileInfo.filePageNo <= 3) OpenBookHelper.tryOpenBook(downloadInfo);
                    } else {
                        // This throws, so the error reaches exceptionWorkFlowBook. That method
                        // rethrows it as a non IO/SQL/JSON exception, and fetchException then
                        // stops the chain.
                        analysisPdfError();
                    }
                }
            }
            /*如果是解析单页解压拆分文件*/
            else if (fileInfo.fileType == 14) {
                // The slice for filePageNo is fetched first (skipped if already present), then
                // that page is parsed unless a stop or jump intervened.
                downloadSinglePdfPrepare(bookshelfDBH, viewerDBH, url, fileInfo);
                if (!isStop && !threadManager.isJump) {
                    if (!analysisPdf(bookshelfDBH, viewerDBH, downloadInfo.bookIdentifier, fileInfo.fileBookId, fileInfo.fileDownloadUrl, fileInfo.filePageNo)) {
                        analysisPdfError();
                    }
                }
            }
            /*单独的文件下载*/
            else {
                downloadNormalFileInfo(viewerDBH, url, fileInfo);
            }
        }
    }

    /**
     * Starts from the default local path. The PDF and media helpers may swap it for a zip or
     * subtitle path, and the returned file is what FileHandler post-processes.
     */
    private void downloadNormalFileInfo(ViewerDBMP viewerDBH, URL url, FileInfo fileInfo) throws IOException, SQLException, JSONException {
        //gen path
        File tempFile = FileTool.getLocalFileByUrl(fileInfo.fileBookId, fileInfo.fileDownloadUrl);
        /*pdf*/
        if (ItemTypeHelper.isGeneralPDF(downloadInfo.bookType)) {
            tempFile = downloadNormalPdfFile(viewerDBH, url, fileInfo, tempFile);
        }/*ePub*/
        else if (ItemTypeHelper.isEPub(downloadInfo.bookType)) {
            tempFile = downloadNormalEPubXFile(viewerDBH, url, fileInfo, tempFile);
        }/*Media*/
        else if (ItemTypeHelper.isMedia(downloadInfo.bookType) || ItemTypeHelper.isSpecialColumn(downloadInfo.bookType) || ItemTypeHelper.isCourse(downloadInfo.bookType)) {
            tempFile = downloadNormalMediaFile(viewerDBH, url, fileInfo, tempFile);
        }

        /*如果仍然没有被关闭 进行后续文件处理*/
        if (!isStop && !threadManager.isJump) {
            FileHandler.handNormalFile(downloadInfo, bookInfo, viewerDBH, fileInfo, tempFile, threadManager.isTrail, limitPageNo,
                    collectionFileMerge, collectionProgress);
        }
    }

    /*下载媒体普通文件*/
    private File downloadNormalMediaFile(ViewerDBMP viewerDBH, URL url, FileInfo fileInfo, File tempFile) throws IOException, SQLException {
        // These two media types are stored at the subtitle path instead of the default one.
        if (fileInfo.fileType == 20 || fileInfo.fileType == 25) {
            tempFile = FileTool.getSubtitleFile(fileInfo.fileBookId, fileInfo.fileDownloadUrl);
        }

        // A file already on disk is not fetched again, so earlier finished files are reused.
        if (tempFile != null && (!tempFile.exists())) {
            fileDownloadHandler.downloadNormalFile(viewerDBH, url, -1, -1, fileInfo, tempFile);
        }
        return tempFile;
    }

    /*下载epubx普通文件*/
    private File downloadNormalEPubXFile(ViewerDBMP viewerDBH, URL url, FileInfo fileInfo, File tempFile) throws IOException, SQLException {
        if (tempFile != null && (!tempFile.exists())) {
            fileDownloadHandler.downloadNormalFile(viewerDBH, url, -1, -1, fileInfo, tempFile);
        }
        return tempFile;
    }

    /*下载pdf普通文件*/
    private File downloadNormalPdfFile(ViewerDBMP viewerDBH, URL url, FileInfo fileInfo, File tempFile) throws IOException, SQLException {
        // Each branch picks its own target path; type 1 uses the zip path and type 23 the subtitle
        // path.
        if (fileInfo.fileType == 1) {
            tempFile = FileTool.getLocalFileAddZipByUrl(fileInfo.fileBookId, fileInfo.fileDownloadUrl);
            if (tempFile != null && (!tempFile.exists())) fileDownloadHandler.downloadNormalFile(viewerDBH, url, -1, -1, fileInfo, tempFile);
        } else if (fileInfo.fileType == 23) {
            tempFile = FileTool.getSubtitleFile(fileInfo.fileBookId, fileInfo.fileDownloadUrl);
            if (tempFile != null && (!tempFile.exists())) fileDownloadHandler.downloadNormalFile(viewerDBH, url, -1, -1, fileInfo, tempFile);
        } else {
            /*如果是非常规pdf*/
            if (fileInfo.fileType == -1) {
                // The local name mirrors the relative URL built in downloadPDFFileInfo, joined
                // with "/".
                tempFile = FileTool.getLocalFileAddZipByUrl(fileInfo.fileBookId, bookInfo.bookFileUrl + "/" + fileInfo.fileDownloadUrl);
            }
            /*如果是cache文件*/
            else if (fileInfo.fileType == 15) {
                tempFile = FileTool.getLocalFileAddZipByUrl(fileInfo.fileBookId, fileInfo.fileDownloadUrl);
            }
            // For types other than -1 and 15 the default path from downloadNormalFileInfo is kept.
            if (!tempFile.exists()) {
                fileDownloadHandler.downloadNormalFile(viewerDBH, url, -1, -1, fileInfo, tempFile);
            }
        }
        return tempFile;
    }

    /**
     * Finds the first gap of missing slices in the big PDF and fetches it in one ranged request.
     * Pages with a merged file are skipped, and pages 1 to 3 that already have a slice are parsed
     * at once. Example: with slices for pages 1–2, none for 3–5 and one for 6, startIndex is 2,
     * curPage is 3 and endIndex is 5, so only that gap is requested this pass.
     */
    private void downloadPdfPrepare(BookshelfDBMP bookshelfDBH, ViewerDBMP viewerDBH, URL url, FileInfo fileInfo) throws IOException, SQLException, FontException, NullException {
        if (mapAndListNotPrepare()) {
            throw new IOException("download pdf map arguments are null checkWifi the maps or list");
        }
        boolean hasException = false;
        int startIndex = -1;
        int listSize = collectionFileMerge.getPdfFileList().size();
        int endIndex = listSize;
        // curPage holds a page number, and the list index of page n is n - 1, as analysisPdf's
        // get(filePageNo - 1) also assumes. Stepping back one makes the scan restart at the
        // recorded page, e.g. curPage 5 starts at index 4.
        downloadVar.curPage = (downloadVar.curPage == 0) ? 0 : downloadVar.curPage - 1;
        for (int i = downloadVar.curPage; i < listSize; i++) {
            if (!isStop && !threadManager.isJump) {
                BigFilePageInfo info = collectionFileMerge.getPdfFileList().get(i);
                File mergeFile = FileTool.getMergePdfFile(fileInfo.fileBookId, info.pageNo, fileInfo.fileDownloadUrl);
                File sliceFile = new File(info.sliceFilePath);
                if (mergeFile.exists()) {
                    continue;
                }

                // Only the first missing slice sets the start and the resume page; later missing
                // slices simply extend the gap.
                if (!sliceFile.exists()) {
                    if (!hasException) {
                        downloadVar.curPage = info.pageNo;
                        startIndex = i;
                        hasException = true;
                    }
                } else {
                    /*前三页已下载时直接解析*/
                    if (info.pageNo <= 3) {
                        analysisPdf(bookshelfDBH, viewerDBH, downloadInfo.bookIdentifier, fileInfo.fileBookId, fileInfo.fileDownloadUrl, info.pageNo);
                    }
                    // The first present slice after a gap ends the range. If none follows,
                    // endIndex stays at listSize.
                    if (hasException) {
                        endIndex = i;
                        break;
                    }
                }
            } else {
                // A stop or jump during the scan returns without downloading anything.
                return;
            }
        }

        // No missing slice means the file is complete up to limitPageNo, which later lets the type
        // 12 entry leave the queue.
        if (startIndex == -1) {
            downloadVar.curPage = limitPageNo;
        } else {
            // Progress starts at the byte offset of the first missing slice, so bytes before the
            // gap count as already done.
            collectionProgress.bigPdfFinishSize = collectionFileMerge.getPdfFileList().get(startIndex).fileStart;
            bigFileDownloadPrepared(bookshelfDBH, viewerDBH, url, fileInfo, startIndex, endIndex);
        }
    }

    /**
     * Handles a single page at index filePageNo - 1. Nothing is fetched when either its merged
     * file or its slice exists, and the start and end index are that same page.
     */
    private void downloadSinglePdfPrepare(BookshelfDBMP bookshelfDBH, ViewerDBMP viewerDBH, URL url, FileInfo fileInfo) throws IOException, SQLException, FontException, NullException {
        if (mapAndListNotPrepare()) {
            throw new IOException("download pdf map arguments are null checkWifi the maps or list");
        }
        BigFilePageInfo info = collectionFileMerge.getPdfFileList().get(fileInfo.filePageNo - 1);
        File mergeFile = FileTool.getMergePdfFile(fileInfo.fileBookId, info.pageNo, fileInfo.fileDownloadUrl);
        File sliceFile = new File(info.sliceFilePath);
        if (mergeFile.exists() || sliceFile.exists()) {
            return;
        } else {
            bigFileDownloadPrepared(bookshelfDBH, viewerDBH, url, fileInfo, fileInfo.filePageNo - 1, fileInfo.filePageNo - 1);
        }

    }

    private void bigFileDownloadPrepared(BookshelfDBMP bookshelfDBH, ViewerDBMP viewerDBH, URL url, FileInfo fileInfo,
                                         int startIndex, int endIndex) throws IOException, SQLException, FontException, NullException {
        // The byte range runs from the map's start for the first chosen page to its end for the
        // last. The map is looked up by pageNo, not by list index.
        ArrayList<BigFilePageInfo> needDownloadInfoList = DownloadThreadManagerHelper.getPdfFileInfoList(collectionFileMerge.getPdfFileList(), startIndex, endIndex);
        if (!needDownloadInfoList.isEmpty()) {
            BigFilePageInfo startInfo = needDownloadInfoList.get(0);
            BigFilePage start = collectionFileMerge.getBigPdfMap().pages.get(startInfo.pageNo);
            BigFilePageInfo endInfo = needDownloadInfoList.get(needDownloadInfoList.size() - 1);
            BigFilePage end = collectionFileMerge.getBigPdfMap().pages.get(endInfo.pageNo);
            // Missing map entries raise IOException, so the book exception workflow handles this
            // like a network failure.
            if (start == null || end == null) {
                throw new IOException("download pdf map arguments are null checkWifi the maps");
            }
            fileDownloadHandler.downloadPdfFile(bookshelfDBH, viewerDBH, url, start.start, end.end, fileInfo, needDownloadInfoList);
        }
    }

    /**
     * Runs under the DownloadManager lock, so parses are serialized with the status updates that
     * use the same monitor. An existing HD jpg counts as success without parsing. Otherwise the
     * pdf slice and auth slice at index filePageNo - 1 are parsed together, using the auth slice's
     * byte range.
     */
    boolean analysisPdf(BookshelfDBMP bookshelfDBH, ViewerDBMP viewerDBH, String bookIdentifier, int fileBookId, String fileDownloadUrl, int filePageNo)
            throws SQLException, IOException, FontException, NullException {
        synchronized (DownloadManager.getInstance()) {
            if (!isStop && !threadManager.isJump) {
                File jpgFile = FileTool.getJpgFilePathHD(fileBookId, filePageNo);
                if (jpgFile.exists()) {
                    return true;
                }
                ArrayList<BigFilePageInfo> fileInfoList = collectionFileMerge.getPdfFileList();
                BigFilePageInfo pdfSlice = fileInfoList.get(filePageNo - 1);
                BigFilePageInfo authSlice = collectionFileMerge.getAuthFileList().get(filePageNo - 1);
                if (pdfSlice != null && authSlice != null) {
                    File pdfSliceFile = new File(pdfSlice.sliceFilePath);
                    File authSliceFile = new File(authSlice.sliceFilePath);
                    File mergePdfFile = FileTool.getMergePdfFile(fileBookId, filePageNo, fileDownloadUrl);
                    if (pdfParser == null) pdfParser = new PdfParser();
                    if (realFontPath == null)
                        realFontPath = FileTool.getLocalFileByUrl(bookInfo.bookId, bookInfo.bookFontUrl).getAbsolutePath();
                    return pdfParser.parsePdf(bookshelfDBH, viewerDBH, bookIdentifier, fileBookId, filePageNo, authSliceFile, (int) authSlice.fileStart,
                            (int) authSlice.fileEnd, pdfSliceFile, mergePdfFile, jpgFile, realFontPath, threadManager.isTrail, bookInfo.bookFontUrl);
                }
                // A missing pdf or auth slice entry returns false, which callers turn into
                // analysisPdfError.
                return false;
            } else {
                return false;
            }
        }
    }

    /*文件下载完成 更新下载状态*/
    private void fileDownloadFinish(ViewerDBMP viewerDBH, FileInfo fileInfo) throws SQLException {
        // For types 13 and 14, and for type 12 while limitPageNo differs from bookPage, nothing is
        // marked done here. Type 13 is marked after a successful parse in downloadPDFFileInfo.
        synchronized (DownloadManager.getInstance()) {
            /*一般的pdf文件下载完成更新下载状态*/
            if (ItemTypeHelper.isGeneralPDF(downloadInfo.bookType)) {
                /*如果是大pdf 需要考虑到免费页数的问题*/
                if (fileInfo.fileType == 13 ||
                        fileInfo.fileType == 14 ||
                        (limitPageNo != bookInfo.bookPage && fileInfo.fileType == 12)) {

                } else {
                    // A video also gets its own row updated with status 3 and a broadcast sent.
                    if (fileInfo.fileType == DownloadConst.FileType.VIDEO) DownloadManagerHelper.changeSingleVideoStatusSendBroad(viewerDBH, 3, fileInfo.fileBookId, fileInfo.fileMediaId);
                    ViewerDAO.getInstance().changeFileDownloadStatusOk(viewerDBH, fileInfo);
                }
            }
            /*epub文件下载完成更新下载状态*/
            else if (ItemTypeHelper.isEPub(downloadInfo.bookType)) {
                ViewerDAO.getInstance().changeFileDownloadStatusOk(viewerDBH, fileInfo);
            }
            /*media 文件下载完成更新下载状态*/
            else if (ItemTypeHelper.isMedia(downloadInfo.bookType) || ItemTypeHelper.isSpecialColumn(downloadInfo.bookType) || ItemTypeHelper.isCourse(downloadInfo.bookType)) {
                ViewerDAO.getInstance().changeFileDownloadStatusOk(viewerDBH, fileInfo);
                // Lesson media additionally updates the lesson record and broadcasts success.
                if (ItemTypeHelper.isLessonMediaType(fileInfo.fileType)) {
                    DownloadManagerHelper.changeLessonDBAndSendOK(viewerDBH, fileInfo.fileBookId, fileInfo.filePageNo);
                }
            }
        /*从队列中移除并发送跳转广播*/
            fileListRemoveAndCheckSendJumpBroad(viewerDBH, fileInfo);
        }
    }

    /**
     * A jumpType of 0 is regular queue mode. Any other value means a jump download, and that file
     * is taken off a jump queue instead.
     */
    private void fileListRemoveAndCheckSendJumpBroad(ViewerDBMP viewerDBH, FileInfo fileInfo) throws SQLException {
        /*常规下载 从filelist中移除*/
        if (threadManager.jumpType == 0) {
            /*一般的pdf文件*/
            if (ItemTypeHelper.isGeneralPDF(downloadInfo.bookType)) {
                // A big PDF stays queued across several passes, each fetching one gap. It is
                // removed only once downloadPdfPrepare finds nothing missing and sets curPage to
                // limitPageNo.
                if (fileInfo.fileType == 12) {
                    if (downloadVar.curPage == limitPageNo) {
                        threadManager.removeFileFromFileList(fileInfo);
                    }
                }/*其他文件*/ else {
                    threadManager.removeFileFromFileList(fileInfo);
                    // The zip-finished broadcast is sent only when the viewer is showing this same
                    // book.
                    if (fileInfo.fileType == 15 && VVPApplication.instance.inViewer && VVPApplication.instance.inViewerBookId == downloadInfo.bookId) {
                        BroadcastTool.sendLocalBroadcast(new Intent("com.bravano.vvportal.viewer.download.big.zip.over"));
                    } else if (fileInfo.fileType == 13) {
                        // The book-level completeness check is skipped when pdfStatus is already
                        // 3.
                        if (downloadInfo.pdfStatus != 3) {
                            //checkPdfStatus
                            DownloadManagerHelper.checkBookIsOk(viewerDBH, downloadInfo, false);
                        }
                    }
                    /*第一页下载完成 发送跳转结束广播*/
                    else if (fileInfo.filePageNo == 1 && (fileInfo.fileType == 4 || fileInfo.fileType == 5)) {
                        // Finishing page 1 of type 4 or 5 in regular mode reports a jump finish
                        // with type 1.
                        DownloadManager.getInstance().sendPdfJumpFinish(fileInfo, 1, downloadInfo.bookType);
                    }
                }
            }
            /*ePub文件*/
            else if (ItemTypeHelper.isEPub(downloadInfo.bookType)) {
                threadManager.removeFileFromFileList(fileInfo);
            }
            /*media 文件*/
            else if (ItemTypeHelper.isMedia(downloadInfo.bookType) || ItemTypeHelper.isSpecialColumn(downloadInfo.bookType) || ItemTypeHelper.isCourse(downloadInfo.bookType)) {
                threadManager.removeFileFromFileList(fileInfo);
            }
            /*microLib 出版物文件*/
            else if (ItemTypeHelper.isMicroLib(downloadInfo.bookType)) {

            }
        }
        /*jump下载 从跳转队列中移除并且发送结束广播*/
        else {
            /*pdf或epub文件*/
            if (ItemTypeHelper.isPDFAndEPub(downloadInfo.bookType)) {
                /*jump下载模式 从跳转队列中移除*/
                if (threadManager.jumpType == 2) {
                    // The queue is chosen by jumpType: 2 uses the media jump queue, 1 the PDF one;
                    // the finish broadcast is sent in either case.
                    threadManager.getMediaJumpQueue().remove(fileInfo);
                } else if (threadManager.jumpType == 1) {
                    threadManager.getPdfJumpQueue().remove(fileInfo);
                }
                /*发送结束广播*/
                DownloadManager.getInstance().sendPdfJumpFinish(fileInfo, threadManager.jumpType, downloadInfo.bookType);
            }
            /*media 文件*/
            else if (ItemTypeHelper.isMedia(downloadInfo.bookType) || ItemTypeHelper.isSpecialColumn(downloadInfo.bookType) || ItemTypeHelper.isCourse(downloadInfo.bookType)) {
                /*从跳转队列和正常队列中移除*/
                threadManager.getMediaJumpQueue().remove(fileInfo);
                // Media files are removed from both the jump queue and the regular list.
                threadManager.removeFileFromFileList(fileInfo);
            }
            /*microLib 出版物文件*/
            else if (ItemTypeHelper.isMicroLib(downloadInfo.bookType)) {

            }
        }
    }

    /**
     * Read under the same monitor that stopThread writes under.
     */
    public boolean isStop() {
        synchronized (DownloadManager.getInstance()) {
            return isStop;
        }
    }

    /**
     * Only sets the flag and does not interrupt; the current step finishes and the later checks
     * skip the rest.
     */
    public void stopThread() {
        synchronized (DownloadManager.getInstance()) {
            isStop = true;
        }
    }

    /*出现异常工作流*/
    private void exceptionWorkFlow(BookshelfDBMP bookshelfDBH, ViewerDBMP viewerDBH, Exception e) {
        // After the per-type handling, the next file is requested. Any exception here, including
        // the original one rethrown by exceptionWorkFlowBook, ends in fetchException, which halts
        // the chain.
        try {
            /*获取等待下载队列*/
            ArrayList<FileInfo> fileQueue = threadManager.getFileQueue();
            /*media 类型*/
            boolean isMedia = ItemTypeHelper.isMedia(downloadInfo.bookType) || ItemTypeHelper.isSpecialColumn(downloadInfo.bookType) || ItemTypeHelper.isCourse(downloadInfo.bookType);

            /*pdf或epub类型*/
            if (ItemTypeHelper.isPDFAndEPub(downloadInfo.bookType)) {
                exceptionWorkFlowBook(viewerDBH, e, fileQueue);
            } else if (isMedia) {
                exceptionWorkFlowMedia(viewerDBH, fileQueue);

            }

            //继续下载下一个文件
            threadManager.downloadNextFile(bookshelfDBH, viewerDBH);
            //表示异常的文件正常跳过了
        } catch (Exception e1) {
            //中断工作流
            LogTool.error(e1);
            threadManager.fetchException(bookshelfDBH, viewerDBH);
        }
    }

    /*media异常工作流*/
    private void exceptionWorkFlowMedia(ViewerDBMP viewerDBH, ArrayList<FileInfo> fileQueue) {
        // The head of the waiting queue is taken as the file that failed. It is dropped so the
        // chain can move on, and an empty queue leaves nothing to undo.
        if (!fileQueue.isEmpty()) {
            FileInfo exceptionInfo = fileQueue.get(0);
            threadManager.removeFileFromFileList(exceptionInfo);
            int fileType = exceptionInfo.fileType;
            // A lesson media failure marks the lesson as errored; a course cover failure ends the
            // loading screen without opening the book.
            if (ItemTypeHelper.isLessonMediaType(fileType)) {
                DownloadManagerHelper.changeLessonStatusSendBroadError(viewerDBH, exceptionInfo.fileBookId, exceptionInfo.filePageNo);
            } else if (ItemTypeHelper.isLessonCourseCoverType(fileType)) {
                ViewerLoadingHelper.finishLoadingNotOpenBook(downloadInfo.bookId);
            }
        }
    }

    /*book异常工作流*/
    private void exceptionWorkFlowBook(ViewerDBMP viewerDBH, Exception e, ArrayList<FileInfo> fileQueue) throws Exception {
        /*网络问题 数据库问题 单独的文件下载错误*/
        if (e instanceof IOException || e instanceof SQLException || e instanceof JSONException) {
            LogTool.error(e);
            /*发生异常时跳过不同的文件 必须一个一个下载的文件*/
            boolean notOverBreak = false;
            // In regular mode, a failure on type 1, -1, 11, 15, 12, 16 or 17 is rethrown and halts
            // the chain. Other types are dropped and skipped. For example, a failed type 4 page is
            // removed and downloading continues, while a failed type 12 stops everything.
            if (threadManager.jumpType == 0) {
                if (!fileQueue.isEmpty()) {
                    FileInfo exceptionInfo = fileQueue.get(0);
                    int fileType = exceptionInfo.fileType;
                    /*这些类型的文件不跳过*/
                    notOverBreak = fileType == 1 ||
                            fileType == -1 ||
                            fileType == 11 ||
                            fileType == 15 ||
                            fileType == 12 ||
                            fileType == 16 ||
                            fileType == 17;
                    /*不跳过的文件 直接中断工作流*/
                    if (!notOverBreak) {
                        threadManager.removeFileFromFileList(exceptionInfo);
                    } else {
                        throw e;
                    }
                    /*更新数据库*/
                    if (exceptionInfo.fileType == DownloadConst.FileType.VIDEO)
                        DownloadManagerHelper.changeSingleVideoStatusSendBroad(viewerDBH, 5, exceptionInfo.fileBookId, exceptionInfo.fileMediaId);
                }
                return;
            } else if (threadManager.jumpType == 2) {
                // A failed jump download falls back to regular mode and clears the media jump
                // queue. The caller then continues with downloadNextFile.
                threadManager.jumpType = 0;
                if (threadManager.getMediaJumpQueue() != null) threadManager.clearMediaJumpQueue();
                return;
            } else if (threadManager.jumpType == 1) {
                // Same fallback for PDF jumps: regular mode and a cleared PDF jump queue.
                threadManager.jumpType = 0;
                if (threadManager.getPdfJumpQueue() != null) threadManager.clearPdfJumpQueue();
            }
        }/*不应该发生的异常 中断工作流*/
        else {
            // Any other exception type, such as IllegalStateException, is rethrown so the caller's
            // catch calls fetchException.
            throw e;
        }
    }


    /*判断网络是否可用*/
    public void checkNetworkIsAvailable() {
        // Reports a lost connection as IllegalStateException, which exceptionWorkFlowBook does not
        // skip; inside doRun it therefore halts the chain.
        synchronized (DownloadManager.getInstance()) {
            if (!RequestWorker.networkIsAvailable()) {
                throw new IllegalStateException("network error");
            }
        }
    }

    /**
     * Always throws, so no statement after a call to this method runs.
     */
    public void analysisPdfError() {
        synchronized (DownloadManager.getInstance()) {
            throw new IllegalStateException("fail parse pdf");
        }
    }

    /*判断maplist是否准备好了*/
    private boolean mapAndListNotPrepare() {
        // Returns true only when all three are null, so the prepare methods go on if at least one
        // of them is set.
        BigFileMap pdfMap = collectionFileMerge.getBigPdfMap();
        BigFileMap authMap = collectionFileMerge.getBigAuthMap();
        ArrayList<BigFilePageInfo> pdfMergeList = collectionFileMerge.getPdfFileList();
        return pdfMap == null && authMap == null && pdfMergeList == null;
    }
}
