/*
 * Runs the download of one item at a time as a process-wide singleton. startDownload resets all
 * state and loads the book record for PDF and EPub items. Unless mobile data is denied for an
 * unfinished item, it then builds the file list for the item's type, with a page or lesson limit
 * chosen by trial state, fills the shared queue, prepares progress and merge collectors and starts
 * a TaskThread for the first file. downloadNextFile pulls the next file while not stopped; when
 * the queue yields none, DownloadManager is told the item finished and state is reset. Jump and
 * stop methods reorder or prune the queues, and shared state is guarded by the DownloadManager
 * instance's monitor.
 */
package com.bravano.vvportal.download.thread;

import android.util.Pair;

import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.download.DownloadManager;
import com.bravano.vvportal.download.DownloadManagerHelper;
import com.bravano.vvportal.download.event.DownloadExceptionEvent;
import com.bravano.vvportal.download.queue.DownloadFileQueueManager;
import com.bravano.vvportal.download.util.CollectionFileMerge;
import com.bravano.vvportal.download.util.CollectionProgress;
import com.bravano.vvportal.download.util.PrepareHandler;
import com.bravano.vvportal.exception.NullException;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.loading.event.FinishLoadViewEvent;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.viewer.pdf.entity.download.BookInfo;
import com.bravano.vvportal.viewer.pdf.entity.download.DownloadInfo;
import com.bravano.vvportal.viewer.pdf.entity.download.FileInfo;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

import net.lingala.zip4j.exception.ZipException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * 管理正在下载的书籍，仅保持一本正在下载的书籍
 * 负责根据 {@link DownloadInfo} 中的信息，计算数据，启动 {@link TaskThread} 线程下载书籍
 * 负责下载队列的填充，以及跳转时更新队列
 * 负责在每本书下载结束后，通知 {@link DownloadManager} 更新下载状态
 */
public class DownloadThreadManager {
    /**
     * Item currently being downloaded; it is null after a reset, and checkNull rejects that state.
     */
    private DownloadInfo downloadInfo;
    /**
     * Loaded only for PDF and EPub items, so it stays null for media, column and course items.
     */
    private BookInfo bookInfo;
    //跳转参数
    public static final int JUMP_TYPE_NONE = 0;
    /**
     * Values for jumpType, which downloadFileInfo copies from the second element of the pair the
     * queue manager returns.
     */
    public static final int JUMP_TYPE_PDF = 1;
    public static final int JUMP_TYPE_MEDIA = 2;
    //下载任务列表
    private final DownloadFileQueueManager fileQueueManager = DownloadFileQueueManager.getInstance();
    //多媒体跳转下载
    public boolean isJump;
    /**
     * isJump is raised by the jump and stop methods below and cleared in downloadFileInfo whenever
     * the next file is taken, where jumpType is also overwritten.
     */
    public int jumpType;
    //是否停止下载
    private boolean isStop;
    //是否试读
    public boolean isTrail;
    //是否打开下载
    public boolean needOpenBook;
    //限制下载的页码数
    private int limitPageNo;

    /**
     * Both collectors are replaced with fresh instances on every reset, so one item's totals never
     * carry into the next; the same pair goes to PrepareHandler and to every TaskThread of the
     * current item.
     */
    private CollectionFileMerge collectionFileMerge = new CollectionFileMerge();
    private CollectionProgress collectionProgress = new CollectionProgress();
    //下载线程
    private TaskThread taskThread;
    //单例
    private static volatile DownloadThreadManager instance;
    //单例
    private DownloadThreadManager() {

    }
    /**
     * Double-checked locking: the volatile field makes the constructed instance visible to threads
     * that skip the synchronized block.
     */
    public static DownloadThreadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadThreadManager.class) {
                if (instance == null) {
                    instance = new DownloadThreadManager();
                }
            }
        }
        return instance;
    }
    /**
     * 在清空下载队列时，需要停止下载线程
     */
    public void destroy() {
        // Stops the running thread and resets every field, which also clears the download queue.
        synchronized (DownloadManager.getInstance()) {
            stopTaskThread();
            setVariableDefault();
        }
    }
    /**
     * Stops the thread and drops the reference, so isDownloading then reports false and
     * downloadBegin always creates a new thread.
     */
    private void stopTaskThread() {
        synchronized (DownloadManager.getInstance()) {
            if (taskThread != null) {
                taskThread.stopThread();
                taskThread = null;
            }
        }
    }
    public DownloadInfo getDownloadInfo() {
        synchronized (DownloadManager.getInstance()) {
            return downloadInfo;
        }
    }
    public boolean isDownloading() {
        synchronized (DownloadManager.getInstance()) {
            // True only while a thread exists and has not been stopped.
            return taskThread != null && !taskThread.isStop();
        }
    }
    private void setVariableDefault() {
        downloadInfo = null;
        bookInfo = null;
        // isStop = true makes downloadNextFile ignore calls until initVariable clears it.
        isStop = true;
        // Trial mode is assumed until prepareFileQueue reads the actual charge state.
        isTrail = true;
        needOpenBook = false;
        limitPageNo = 0;
        collectionFileMerge = new CollectionFileMerge();
        collectionProgress = new CollectionProgress();
        // Anything queued for the previous item is dropped here.
        fileQueueManager.clearDownloadQueue();
        setJumpVarDefault();
        stopTaskThread();
    }
    private void initVariable(DownloadInfo downloadInfo) {
        // Resets first so nothing from the previous item survives, then clears isStop and records
        // whether the item should be opened.
        setVariableDefault();
        isStop = false;
        this.downloadInfo = downloadInfo;
        needOpenBook = downloadInfo.openFlag;
    }
    private void setJumpVarDefault() {
        isJump = false;
        jumpType = JUMP_TYPE_NONE;
    }
    /**
     * 下载开始时调用
     */
    public void startDownload(BookshelfDBMP bookshelfDbmp, ViewerDBMP viewerDbmp, DownloadInfo downloadInfo) {
        synchronized (DownloadManager.getInstance()) {
            // Any exception during preparation, including the data err thrown by checkNull, is
            // logged and routed to fetchException, which reports the failure and stops downloads.
            initVariable(downloadInfo);
            try {
                preDownload(bookshelfDbmp, viewerDbmp);
            } catch (Exception e) {
                LogTool.error(e);
                fetchException(bookshelfDbmp, viewerDbmp);
            }
        }
    }
    private void checkNull() {
        synchronized (DownloadManager.getInstance()) {
            // bookInfo is required only when the item is a PDF or EPub.
            if (downloadInfo == null || (isDownloadBook() && bookInfo == null)) {
                throw new IllegalArgumentException("data err");
            }
        }
    }
    private boolean isDownloadBook() {
        synchronized (DownloadManager.getInstance()) {
            return ItemTypeHelper.isPDFAndEPub(downloadInfo.bookType);
        }
    }
    /**
     * 下载前准备，包括下载队列数据填充，初始化进度，广播通知等
     */
    private void preDownload(BookshelfDBMP bookshelfDbmp, ViewerDBMP viewerDbmp) throws SQLException, JSONException, IOException, NullException {
        synchronized (DownloadManager.getInstance()) {
            //如果是书籍 需要需要加载书籍数据
            if (isDownloadBook()) {
                // If this lookup yields null, the checkNull in prepareFileQueue throws.
                bookInfo = ViewerDAO.getInstance().getBookInfoById(viewerDbmp, downloadInfo.bookId);
            }
            //检测书籍是否已下载完成
            boolean checkBookDownloadCompleted = ViewerDAO.getInstance().checkBookDownloadCompleted(viewerDbmp, downloadInfo.bookId);
            //在运营商网络下全局设置不允许下载且该书未下载完成时，则停止下载
            if (RequestWorker.isMobileDeny() && !checkBookDownloadCompleted) {
                // With mobile data denied and the item unfinished, a notice is sent and every
                // download is stopped; the queue is never filled and no thread starts.
                RequestWorker.isMobileDenyAndSendNotify(true);
                DownloadManagerHelper.stopAllDownloadBookSync(viewerDbmp, true);
            } else {
                prepareFileQueue(bookshelfDbmp, viewerDbmp);
            }
        }
    }
    private void prepareFileQueue(BookshelfDBMP bookshelfDbmp, ViewerDBMP viewerDbmp) throws SQLException, JSONException, IOException, NullException {
        synchronized (DownloadManager.getInstance()) {
            checkNull();
            //读取书籍免费还是全本模式
            isTrail = DownloadThreadManagerHelper.getTrailState(bookshelfDbmp, viewerDbmp, downloadInfo);
            checkNull();
            //根据书籍类型，读取合适的下载列表
            ArrayList<FileInfo> fileInfoArrayList = null;
            // limitPageNo bounds what is queued: for PDF it is the free page count in trial mode
            // and the full page count otherwise (free 10, total 200, trial gives 10); EPub has no
            // limit (0); media, column and course items use a lesson count.
            if (ItemTypeHelper.isGeneralPDF(downloadInfo.bookType)) {
                //获取pdf书籍有限制限制的页数
                limitPageNo = DownloadThreadManagerHelper.getPdfLimitPageNo(isTrail, bookInfo);
                fileInfoArrayList =
                        ViewerDAO.getInstance().getPdfFileInfo(viewerDbmp, downloadInfo.bookId, limitPageNo, downloadInfo.isOffline, isTrail);
            } else if (ItemTypeHelper.isEPub(downloadInfo.bookType)) {
                //EPub类型的无限制
                limitPageNo = 0;
                fileInfoArrayList = ViewerDAO.getInstance().getEPubXFileInfo(viewerDbmp, downloadInfo.bookId, isTrail);
            } else if (ItemTypeHelper.isMedia(downloadInfo.bookType) ||
                    ItemTypeHelper.isSpecialColumn(downloadInfo.bookType) ||
                    ItemTypeHelper.isCourse(downloadInfo.bookType)) {
                //获取课程中的视频总数与免费的视频个数
                int[] info = ViewerDAO.getInstance().getLessonCountInfoById(viewerDbmp, downloadInfo.bookId);
                // info[0] is passed as the general lesson count and info[1] as the trial count;
                // with {30, 3} in trial mode the limit is 3.
                limitPageNo = DownloadThreadManagerHelper.getCourseLimitCount(info[0], info[1], isTrail);
                fileInfoArrayList = ViewerDAO.getInstance().getLessonFileInfo(viewerDbmp, downloadInfo.bookId, downloadInfo.isOffline, limitPageNo);
            }

            // A type outside the three branches leaves the list null, so nothing further happens:
            // no progress, broadcast, thread or finish call.
            if (fileInfoArrayList != null) {
                fileQueueManager.setFileQueue(fileInfoArrayList);
                // An empty list during a jump finishes the item at once; in every other case, even
                // with an empty list, progress and status are initialized and downloadFileInfo
                // asks the queue for a first file.
                if (fileInfoArrayList.isEmpty() && fileQueueManager.isJumping()) {
                    bookDownloadFinish(bookshelfDbmp, viewerDbmp);
                } else {
                    DownloadManagerHelper.initProgress(viewerDbmp, downloadInfo);
                    DownloadManagerHelper.changeStatusSendBroadStart(viewerDbmp, downloadInfo.pdfStatus, downloadInfo.bookId, downloadInfo.memberId);
                    // Collectors are prepared before the first file starts, because each
                    // TaskThread receives them.
                    prepareDownload(viewerDbmp);
                    downloadFileInfo(bookshelfDbmp, viewerDbmp);
                }
            }
        }
    }
    /**
     * Reports completion with the current downloadInfo before resetting, because the reset sets it
     * to null.
     */
    private void bookDownloadFinish(BookshelfDBMP bookshelfDbmp, ViewerDBMP viewerDbmp) {
        synchronized (DownloadManager.getInstance()) {
            DownloadManager.getInstance().finishDownloadBook(bookshelfDbmp, viewerDbmp, downloadInfo);
            setVariableDefault();
        }
    }
    /**
     * 下载过程中发生异常
     */
    public void fetchException(BookshelfDBMP bookshelfDbmp, ViewerDBMP viewerDbmp) {
        // The error broadcast and both events go out first; then, with a network available, only
        // this item is stopped for known types, and without one every download is stopped. Any
        // exception in these steps is only printed and never propagates.
        synchronized (DownloadManager.getInstance()) {
            try {
                DownloadManagerHelper.sendBroadcastDownloadErr(downloadInfo.bookId);
                //发送下载异常事件
                EventBus.getDefault().post(new DownloadExceptionEvent());
                //发送下载失败事件
                EventBus.getDefault().post(new FinishLoadViewEvent(true, downloadInfo.bookId));
                if (RequestWorker.networkIsAvailable()) {
                    if (ItemTypeHelper.isPDFAndEPub(downloadInfo.bookType)) {
                        //当前书籍出现异常时，停止当前下载的书籍
                        DownloadManager.getInstance().stopDownloadByBookIdUId(bookshelfDbmp, viewerDbmp, downloadInfo.bookId, downloadInfo.memberId);
                    } else if (ItemTypeHelper.isMedia(downloadInfo.bookType) ||
                            ItemTypeHelper.isSpecialColumn(downloadInfo.bookType) ||
                            ItemTypeHelper.isCourse(downloadInfo.bookType)) {
                        //当前书籍出现异常时，停止当前下载的书籍
                        DownloadManager.getInstance().stopDownloadByBookIdUId(bookshelfDbmp, viewerDbmp, downloadInfo.bookId, downloadInfo.memberId);
                    }
                } else { //无网络时，停止所有下载
                    DownloadManagerHelper.stopAllDownloadBookSync(viewerDbmp, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void removeFileFromFileList(FileInfo fileInfo) {
        synchronized (DownloadManager.getInstance()) {
            // Removes the given entry from the main download queue under the shared lock.
            fileQueueManager.removeFromFileQueue(fileInfo);
        }
    }
    private void prepareDownload(ViewerDBMP viewerDbmp) throws SQLException, IOException, JSONException, ZipException {
        // Called only from prepareFileQueue, which already holds the lock; needs downloadInfo,
        // plus bookInfo for PDF and EPub.
        checkNull();
        PrepareHandler.prepareProgress(downloadInfo, bookInfo, viewerDbmp, collectionProgress);
        PrepareHandler.prepareFileMerge(downloadInfo, bookInfo, viewerDbmp, isTrail, limitPageNo, collectionFileMerge, collectionProgress);
    }
    /**
     * 当队列数据填充完毕后，逐个下载队列中的文件
     */
    private void downloadFileInfo(BookshelfDBMP bookshelfDbmp, ViewerDBMP viewerDbmp) throws SQLException {
        // A null pair, or a pair with a null file, means nothing remains, so the item is finished;
        // otherwise the pair's jump type is kept, isJump is cleared and a thread starts for the
        // file.
        synchronized (DownloadManager.getInstance()) {
            Pair<FileInfo, Integer> nextFileFromQueue = fileQueueManager.getNextFileFromQueue(downloadInfo);
            if (nextFileFromQueue != null) {
                FileInfo fileInfo = nextFileFromQueue.first;
                jumpType = nextFileFromQueue.second;
                isJump = false;
                if (fileInfo != null) {
                    downloadBegin(fileInfo);
                } else {
                    bookDownloadFinish(bookshelfDbmp, viewerDbmp);
                }
            } else {
                bookDownloadFinish(bookshelfDbmp, viewerDbmp);
            }
        }
    }
    public void downloadNextFile(BookshelfDBMP bookshelfDbmp, ViewerDBMP viewerDbmp) throws SQLException {
        synchronized (DownloadManager.getInstance()) {
            // After a reset or finish isStop is true, so a late call cannot start a thread for a
            // stale item.
            if (!isStop) {
                downloadFileInfo(bookshelfDbmp, viewerDbmp);
            }
        }
    }
    /**
     * 启动线程下载书籍
     */
    private void downloadBegin(FileInfo fileInfo) {
        //停止上一个线程
        stopTaskThread();
        //创建新的线程下载文件
        taskThread = new TaskThread(downloadInfo, bookInfo, fileInfo, collectionProgress, collectionFileMerge, limitPageNo);
        // The previous thread is stopped first, so at most one TaskThread is held; the new one
        // shares this item's collectors and limit.
        taskThread.start();
    }
    /**
     * isJump is raised only when the item's large zip is complete, and it is not cleared here. The
     * PDF jump queue is cleared only if at least one index list is non-empty; then files for the
     * indicated, preload and section indexes are added in that order, followed by defaultList.
     * With all three lists empty, defaultList is appended to whatever is already queued.
     */
    public void pdfFileJump(ViewerDBMP viewerDbmp, int bookId, ArrayList<Integer> indicateIndexList, ArrayList<Integer> preloadIndexList, ArrayList<Integer> sectionIndexList,
                            ArrayList<FileInfo> defaultList) {
        synchronized (DownloadManager.getInstance()) {
            //zip包已下载完成时，标记为跳转
            if (ViewerDAO.getInstance().checkBigZipDownloadCompleted(viewerDbmp, bookId)) {
                isJump = true;
            }
            //清除当前下载的跳转队列
            if (indicateIndexList.size() + preloadIndexList.size() + sectionIndexList.size() > 0) {
                clearPdfJumpQueue();
            }
            getJumpLoadPdfFile(viewerDbmp, bookId, indicateIndexList);
            getJumpLoadPdfFile(viewerDbmp, bookId, preloadIndexList);
            getJumpLoadPdfFile(viewerDbmp, bookId, sectionIndexList);
            if (!defaultList.isEmpty()) {
                fileQueueManager.addPdfJumpQueue(defaultList);
            }
        }
    }
    /**
     * Called only from pdfFileJump under its lock; an empty index list adds nothing.
     */
    private void getJumpLoadPdfFile(ViewerDBMP viewerDbmp, int bookId, ArrayList<Integer> indexList) {
        if (indexList.size() > 0) {
            //查询单页文字与图片
            ArrayList<FileInfo> pdfJumpTxtImgFileInfo = ViewerDAO.getInstance().getPdfJumpTextImgFileInfo(viewerDbmp, bookId, indexList);
            //查询关联pdf文件
            ArrayList<FileInfo> pdfJumpPdfFileInfo = ViewerDAO.getInstance().getPdfJumpPdfFileInfo(viewerDbmp, bookId, indexList);
            // For each index list, the related PDF files are queued ahead of the single-page text
            // and image files.
            fileQueueManager.addPdfJumpQueue(pdfJumpPdfFileInfo);
            fileQueueManager.addPdfJumpQueue(pdfJumpTxtImgFileInfo);
        }
    }
    /**
     * Replaces the media jump queue with the files looked up for index, then stamps each one with
     * mediaId and linkEventType; isJump is raised only when the large zip is complete.
     */
    public void mediaFileJump(ViewerDBMP viewerDbmp, int bookId, int mediaId, int linkEventType, int index) {
        synchronized (DownloadManager.getInstance()) {
            //zip包已下载完成时，标记为跳转
            if (ViewerDAO.getInstance().checkBigZipDownloadCompleted(viewerDbmp, bookId)) {
                isJump = true;
            }
            ArrayList<FileInfo> fileInfoArrayList = ViewerDAO.getInstance().getMediaJumpFileInfo(viewerDbmp, bookId, index);
            fileQueueManager.setMediaJumpQueue(fileInfoArrayList);
            for (int i = 0; i < fileInfoArrayList.size(); i++) {
                FileInfo fileInfo = fileInfoArrayList.get(i);
                fileInfo.linkId = mediaId;
                fileInfo.linkEventType = linkEventType;
            }
        }
    }
    /**
     * Moves the files for lessonId to the front of the download queue, first removing queued
     * entries with the same book id, media id and file type so each file appears once. With an
     * empty queue the files become the media jump queue instead. isJump is raised only when the
     * lookup returned files.
     */
    public void singleVideoJump(ViewerDBMP viewerDbmp, int bookId, int lessonId) {
        synchronized (DownloadManager.getInstance()) {
            ArrayList<FileInfo> fileInfoArrayList = ViewerDAO.getInstance().getMediaJumpFileInfo(viewerDbmp, bookId, lessonId);
            ArrayList<FileInfo> list = getFileQueue();
            if (!fileInfoArrayList.isEmpty()) {
                //判断当前是否有文件正在下载
                //如果有，则判断该文件是视频还是音频
                if (!list.isEmpty()) {
                    //正在下载的文件是视频，需要改变状态
                    FileInfo currentFile = list.get(0);
                    if (currentFile.fileType == 8) {
                        DownloadManagerHelper.changeSingleVideoStatusSendBroad(viewerDbmp, 4, currentFile.fileBookId, currentFile.fileMediaId);
                    }
                    //查找需要下载的文件位置
                    for (int i = fileInfoArrayList.size() - 1; i > -1; i--) {
                        FileInfo jumpFile = fileInfoArrayList.get(i);
                        for (int j = list.size() - 1; j > -1; j--) {
                            FileInfo fileInfo = list.get(j);
                            // Matching here uses the media id, while setLessonJumpFileToFileList
                            // matches on page number.
                            if (jumpFile != null && fileInfo != null && jumpFile.fileBookId == fileInfo.fileBookId && jumpFile.fileMediaId == fileInfo.fileMediaId && jumpFile.fileType == fileInfo.fileType) {
                                //队列中包含当前需要下载的文件，移除该文件
                                removeFileFromFileList(fileInfo);
                            }
                        }
                    }
                    //添加该跳转数据至队列头部
                    list.addAll(0, fileInfoArrayList);
                } else {
                    //设置跳转队列
                    fileQueueManager.setMediaJumpQueue(fileInfoArrayList);
                }
                isJump = true;
            }
        }
    }
    /**
     * The lesson's files are moved to the queue head only for media, column and course items, and
     * a lesson media file at the head is first set to waiting. When the first lesson file is
     * audio, every queued video is taken out, the rest is sorted and rotated to start at lessonId,
     * and the videos are appended back without duplicates. The lesson files are also stored as the
     * media jump queue.
     */
    public void courseLessonFileJump(BookshelfDBMP bookshelfDbmp, ViewerDBMP viewerDbmp, int bookId, int bookType, int lessonId) {
        synchronized (DownloadManager.getInstance()) {
            ArrayList<FileInfo> fileInfoList = ViewerDAO.getInstance().getLessonJumpFileInfo(viewerDbmp, bookId, lessonId);
            if (!fileInfoList.isEmpty()) {
                ArrayList<FileInfo> fileQueue = getFileQueue();
                if (!fileQueue.isEmpty()) {
                    FileInfo currentFile = fileQueue.get(0);
                    //判断当前下载的内容，如果是视频或者音频，更新下载状态为等待
                    if (ItemTypeHelper.isLessonMediaType(currentFile.fileType)) {
                        DownloadManagerHelper.changeLessonStatusSendBroadWait(viewerDbmp, currentFile.fileBookId, currentFile.filePageNo);
                    }
                }

                if (ItemTypeHelper.isMedia(bookType) ||
                        ItemTypeHelper.isSpecialColumn(bookType) ||
                        ItemTypeHelper.isCourse(bookType)) {
                    //设置跳转文件为下一个下载文件
                    setLessonJumpFileToFileList(fileInfoList, true);
                    //判断跳转列表中第一个文件类型
                    FileInfo firstFileInfo = fileInfoList.get(0);
                    if (ItemTypeHelper.isLessonAudio(firstFileInfo.fileType)) {
                        //新文件为音频文件，暂停视频的下载
                        isJump = true;
                        ArrayList<FileInfo> videoList = new ArrayList<>();
                        //遍历下载队列，找到视频文件，并将其从队列中移除
                        for (int i = 0; i < fileQueue.size(); i++) {
                            FileInfo fileInfo = fileQueue.get(i);
                            //是视频文件
                            if (ItemTypeHelper.isLessonVideo(fileInfo.fileType)) {
                                videoList.add(fileInfo);
                            }
                        }
                        //当需要调整顺序的视频不为空时，队列中需要移除该部分数据
                        if (!videoList.isEmpty()) {
                            // removeAll drops every element equal to one in videoList.
                            fileQueue.removeAll(videoList);
                        }
                        //调整队列数据顺序
                        splitByPageNoSortList(lessonId);
                        //将视频数据重新放入队列中
                        if (!videoList.isEmpty()) {
                            setLessonJumpFileToFileList(videoList, false);
                        }
                        //将当前跳转数据单独存储
                        setMediaJumpQueue(fileInfoList);
                    }
                }
            }
        }
    }
    /**
     * Sorts the queue in place by page number, then file type, and moves every entry whose page is
     * below lessonId to the tail in the same order. Because the list is sorted, the scan stops at
     * the first page at or above lessonId. Example: pages 1, 2, 3, 4 with lessonId 3 become 3, 4,
     * 1, 2.
     */
    private void splitByPageNoSortList(int lessonId) {
        ArrayList<FileInfo> dataList = getFileQueue();
        Collections.sort(dataList, (o1, o2) -> {
            if (o1.filePageNo != o2.filePageNo) {
                return o1.filePageNo - o2.filePageNo;
            } else {
                return o1.fileType - o2.fileType;
            }
        });
        ArrayList<FileInfo> preDownloadList = new ArrayList<>();
        //将页码小于跳转页码的文件放至队列后端
        for (int i = 0; i < dataList.size(); i++) {
            FileInfo fileInfo = dataList.get(i);
            if (fileInfo.filePageNo >= lessonId) {
                break;
            }
            preDownloadList.add(fileInfo);
        }
        if (!preDownloadList.isEmpty()) {
            dataList.removeAll(preDownloadList);
            //添加至队列的尾端
            dataList.addAll(preDownloadList);
        }
    }
    /**
     * Recomputes the lesson limit from the given counts and the current trial state, then appends
     * the newly allowed files to the tail, removing earlier copies; it reads downloadInfo, so an
     * item must be in progress.
     */
    public void refreshCourseFileDownloadRange(ViewerDBMP viewerDbmp, int generalLimit, int trailLimit) throws NullException {
        synchronized (DownloadManager.getInstance()) {
            //设置下载资源范围
            limitPageNo = DownloadThreadManagerHelper.getCourseLimitCount(generalLimit, trailLimit, isTrail);
            //获取新的下载列表
            ArrayList<FileInfo> fileInfoList =
                    ViewerDAO.getInstance().getLessonFileInfo(viewerDbmp, downloadInfo.bookId, downloadInfo.isOffline, limitPageNo);
            if (!fileInfoList.isEmpty()) {
                setLessonJumpFileToFileList(fileInfoList, false);
            }
        }
    }
    //将跳转到的数据放置于队列头或尾部
    //如果需要紧急插入的资源，直接放置队列头部，跳转数据直接在队列尾部
    private void setLessonJumpFileToFileList(ArrayList<FileInfo> fileInfoList, boolean force) {
        // Queued entries that match a new file by book id, page number and type are removed before
        // the insert, so a file never appears twice. Both loops run from the end, so removals do
        // not shift indexes not yet visited. force puts the new files at the head; otherwise they
        // go to the tail.
        synchronized (DownloadManager.getInstance()) {
            if (!fileInfoList.isEmpty()) {
                ArrayList<FileInfo> list = getFileQueue();
                //查找需要下载的文件位置
                for (int i = fileInfoList.size() - 1; i > -1; i--) {
                    FileInfo jumpFile = fileInfoList.get(i);
                    for (int j = list.size() - 1; j > -1; j--) {
                        FileInfo fileInfo = list.get(j);
                        if (jumpFile != null && fileInfo != null && jumpFile.fileBookId == fileInfo.fileBookId && jumpFile.filePageNo == fileInfo.filePageNo && jumpFile.fileType == fileInfo.fileType) {
                            //队列中包含当前需要下载的文件，移除该文件
                            removeFileFromFileList(fileInfo);
                        }
                    }
                }
                //在队列前端插入当前待下载的数据单元
                if (force) {
                    list.addAll(0, fileInfoList);
                } else {
                    list.addAll(fileInfoList);
                }
            }
        }
    }
    public void courseLessonFileStop(BookshelfDBMP bookshelfDbmp, ViewerDBMP viewerDbmp, int bookId, int linkEventType) {
        synchronized (DownloadManager.getInstance()) {
            // Removes every queued and media-jump entry for the book whose page number equals
            // linkEventType; isJump is raised even if nothing matches.
            isJump = true;
            ArrayList<FileInfo> list = getFileQueue();
            for (int i = list.size() - 1; i > -1; i--) {
                FileInfo fileInfo = list.get(i);
                if (fileInfo.fileBookId == bookId && fileInfo.filePageNo == linkEventType) {
                    removeFileFromFileList(fileInfo);
                }
            }
            ArrayList<FileInfo> jumpList = getMediaJumpQueue();
            for (int i = jumpList.size() - 1; i > -1; i--) {
                FileInfo fileInfo = jumpList.get(i);
                if (fileInfo.fileBookId == bookId && fileInfo.filePageNo == linkEventType) {
                    // remove(Object) drops the first equal element; going backwards keeps the
                    // lower indexes valid.
                    jumpList.remove(fileInfo);
                }
            }
        }
    }
    public void singleVideoFileStop(int bookId, int lessonId) {
        synchronized (DownloadManager.getInstance()) {
            // Works like courseLessonFileStop, but compares lessonId with the media id.
            isJump = true;
            ArrayList<FileInfo> list = getFileQueue();
            for (int i = list.size() - 1; i > -1; i--) {
                FileInfo fileInfo = list.get(i);
                if (fileInfo.fileMediaId == lessonId && fileInfo.fileBookId == bookId) {
                    removeFileFromFileList(fileInfo);
                }
            }
            ArrayList<FileInfo> jumpList = getMediaJumpQueue();
            for (int i = jumpList.size() - 1; i > -1; i--) {
                FileInfo fileInfo = jumpList.get(i);
                if (fileInfo.fileMediaId == lessonId && fileInfo.fileBookId == bookId) {
                    jumpList.remove(fileInfo);
                }
            }
        }
    }
    /**
     * 获取队列的引用
     */
    public ArrayList<FileInfo> getFileQueue() {
        // Not synchronized itself; the methods above add to, remove from and sort the returned
        // list in place while holding the lock, so they rely on it being the live queue.
        return fileQueueManager.getFileQueue();
    }
    public ArrayList<FileInfo> getMediaJumpQueue() {
        return fileQueueManager.getMediaJumpQueue();
    }
    public ArrayList<FileInfo> getPdfJumpQueue() {
        return fileQueueManager.getPdfJumpQueue();
    }
    public void clearMediaJumpQueue() {
        fileQueueManager.clearMediaJumpQueue();
    }
    /**
     * pdfFileJump calls this before new jump files are queued.
     */
    public void clearPdfJumpQueue() {
        fileQueueManager.clearPdfJumpQueue();
    }
    private void setMediaJumpQueue(ArrayList<FileInfo> fileInfoList) {
        fileQueueManager.setMediaJumpQueue(fileInfoList);
    }
}
