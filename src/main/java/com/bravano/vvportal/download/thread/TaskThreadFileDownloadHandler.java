/*
 * Downloads a book's files for one TaskThread and saves them to disk. Each download resumes from a
 * ".temp" file and renames it when finished, while reporting progress and traffic along the way.
 * The two public byte downloads first check whether mobile data is allowed and whether the network
 * is up, then open a ranged connection and hand the stream to a private loop. One loop splits a
 * single PDF response across consecutive slice files; the other writes one file and reports
 * progress by file type. Both loops check taskThread.isStop and threadManager.isJump after each
 * read, share byte counters through taskThread.collectionProgress and taskThread.downloadVar, and
 * reset their own counter fields on each call.
 */
package com.bravano.vvportal.download.thread;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.constants.Const;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.download.DownloadHelper;
import com.bravano.vvportal.download.DownloadManagerHelper;
import com.bravano.vvportal.download.data.DownloadConst;
import com.bravano.vvportal.download.util.DownloadProgressHelper;
import com.bravano.vvportal.download.util.FileHandler;
import com.bravano.vvportal.download.util.OpenBookHelper;
import com.bravano.vvportal.exception.FontException;
import com.bravano.vvportal.exception.NullException;
import com.bravano.vvportal.helper.ItemTypeHelper;
import com.bravano.vvportal.network.RequestParamWorker;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.VVPRequestString;
import com.bravano.vvportal.statistic.StatisticWorker;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.viewer.pdf.entity.download.BigFilePageInfo;
import com.bravano.vvportal.viewer.pdf.entity.download.FileInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import net.lingala.zip4j.exception.ZipException;

import org.json.JSONException;

public class TaskThreadFileDownloadHandler {

    /**
     * The owning thread. Every stop flag, jump flag, progress counter and current-slice field this
     * class reads or writes belongs to it.
     */
    private final TaskThread taskThread;

    TaskThreadFileDownloadHandler(TaskThread taskThread) {
        this.taskThread = taskThread;
    }

    /**
     * 下载Pdf文件
     */
    public void downloadPdfFile(BookshelfDBMP dbmp, ViewerDBMP viewerDBMP, URL downPathUrl, long needDownloadStartPoint, long fileLength, FileInfo f, ArrayList<BigFilePageInfo> sliceList) throws IOException, SQLException, ZipException, FontException, NullException {
        //是否允许移动网络下载
        if (RequestWorker.isMobileDenyAndSendNotify(true)) {
            //停止所有下载
            DownloadManagerHelper.stopAllDownloadBookSync(viewerDBMP,true);
            // This return comes before the try, so no connection is opened and no flow statistic
            // is recorded.
            return;
        }
        //检测网络是否可用
        taskThread.checkNetworkIsAvailable();
        //设置大PDF文件大小为0
        taskThread.collectionProgress.loadBigPdFFileSize = 0L;
        // Declared outside the try so the finally block can release whichever of them was opened
        // before a failure.
        InputStream in = null;
        HttpURLConnection conn = null;
        try {
            // Only the first slice's temp file is measured. Its length is the resume offset for
            // that slice and is passed on as the write offset for it; later slices always start at
            // 0.
            File sliceFile = new File(sliceList.get(0).sliceFilePath);
            File tempFile = new File(sliceFile.getAbsolutePath() + ".temp");
            long existBytes = DownloadHelper.getFileExistBytes(tempFile);
            conn = DownloadHelper.getHttpURLConnection(downPathUrl, needDownloadStartPoint, fileLength, existBytes);
            in = conn.getInputStream();
            // A stop or jump raised while connecting skips the reading. The finally block still
            // runs and reports the zero bytes counted since the reset above.
            if (!taskThread.isStop && !taskThread.threadManager.isJump) {
                downPdfFromServer(dbmp, viewerDBMP, f, in, existBytes, sliceList);
            }
        } finally {
            // Reports the bytes read during this call only, because loadBigPdFFileSize was zeroed
            // before the try. The media id is fixed at 0 for PDFs.
            StatisticWorker.flowDownload(taskThread.downloadInfo.bookId, taskThread.downloadInfo.bookCompanyId, f.fileType, 0, taskThread.collectionProgress.loadBigPdFFileSize, taskThread.downloadInfo.bookType);
            DownloadHelper.releaseResource(in, null, conn);
        }
    }

    /**
     * 下载文件(非PDF)
     */
    public void downloadNormalFile(ViewerDBMP viewerDBMP, URL downPathUrl, long needDownloadStartPoint, long fileLength, FileInfo f, File saveFile) throws IOException, SQLException {
        //是否允许移动网络下载
        if (RequestWorker.isMobileDenyAndSendNotify(true)) {
            //停止所有下载
            DownloadManagerHelper.stopAllDownloadBookSync(viewerDBMP, true);
            return;
        }

        //检测网络是否可用
        taskThread.checkNetworkIsAvailable();

        //设置正常文件已加载文件大小为0
        taskThread.collectionProgress.loadNormalFileSize = 0L;

        InputStream in = null;
        HttpURLConnection conn = null;
        RandomAccessFile raf = null;
        try {
            //获取临时文件
            File tempFile = new File(saveFile.getAbsolutePath() + ".temp");
            //得到已经存在文件的字节数
            long existBytes = DownloadHelper.getFileExistBytes(tempFile);
            // Uses the same offset as the PDF path, so the server is asked only for the bytes not
            // yet in the temp file.
            conn = DownloadHelper.getHttpURLConnection(downPathUrl, needDownloadStartPoint, fileLength, existBytes);
            // The file is opened with existBytes, so new data goes after the part already saved on
            // disk.
            raf = DownloadHelper.getRandomAccessFile(tempFile, existBytes);

            // getContentLength returns -1 when the length is unknown. When the server answers with
            // only the remaining range, b is the full file size. Example: 300,000 bytes on disk
            // plus 700,000 remaining gives b = 1,000,000.
            int len = conn.getContentLength();
            long b = existBytes + len;

            in = conn.getInputStream();
            // Returning inside the try still runs the finally block, so flow is reported and the
            // connection and file are released.
            if (taskThread.isStop || taskThread.threadManager.isJump) return;
            downFromServer(viewerDBMP, f, in, raf, tempFile, saveFile, existBytes, b);
        } finally {
            // Unlike the PDF path, this report includes the file's media id.
            StatisticWorker.flowDownload(taskThread.downloadInfo.bookId, taskThread.downloadInfo.bookCompanyId, f.fileType, f.fileMediaId, taskThread.collectionProgress.loadNormalFileSize, taskThread.downloadInfo.bookType);
            DownloadHelper.releaseResource(in, raf, conn);
        }
    }

    /**
     * 设置PDF常量
     */
    private void setPDFVarDef() {
        //设置当前需要下载字节数
        curDownloadSize = 0L;
        //设置只更新一次进度需要的字节数
        oneProgress = 0L;
    }

    //需要下载的大PDF文件大小
    private long curDownloadSize = 0L;
    //只更新一次进度需要的字节数
    private long oneProgress;

    /**
     * 从响应体中获取数据保存到本地
     */
    private void downPdfFromServer(BookshelfDBMP dbmp, ViewerDBMP viewerDBMP, FileInfo f, InputStream in, long needDownloadStartPoint, ArrayList<BigFilePageInfo> sliceList) throws IOException, SQLException, ZipException, FontException, NullException {
        // Reassigned for each slice, and each finished slice closes its own file. The finally
        // block closes whatever file was open last.
        RandomAccessFile raf = null;
        try {
            // One 8192-byte read can cross one or more slice boundaries, so the branches below
            // split a single buffer across files.
            byte[] buf = new byte[8192];

            // v points to the same downloadVar object that setPdfDownloadVar and setVarDef reset,
            // so it stays current after each slice change.
            ServerDownloadVar v = taskThread.downloadVar;

            int size = sliceList.size();
            // Only fileType 12 adds to bigPdfDownloadSize and curDownloadSize, so the periodic
            // updatePdfProgress call below fires only for that type.
            boolean isBigPdf = f.fileType == 12;

            //设置只更新一次进度需要的字节数(总大小 / 36)
            oneProgress = taskThread.collectionProgress.bigPdfTotalSize / 36L;

            // oneProgress, set just above, is total size divided by 36. A 72 MB total gives an
            // update about every 2 MB. A total under 36 bytes gives 0, and then every read
            // triggers an update.
            curDownloadSize = 0L;

            if (isBigPdf) {
                // Progress starts from the bytes already resumed, not from zero.
                taskThread.collectionProgress.bigPdfDownloadSize = needDownloadStartPoint;
            }

            // Writing always starts at slice 0. Slices before the resume point are expected to be
            // absent from sliceList.
            int i = 0;
            //设置临时文件并返回RandomAccessFile
            raf = setPdfDownloadVar(sliceList, i, needDownloadStartPoint);

            // isEnd is the index of the slice being written, which is also the number of slices
            // finished so far.
            int isEnd=0;
            int ii;

            // The label lets the inner loop below go straight to the next read.
            readLoop:
            while ((ii = in.read(buf)) != -1) {

                //正常文件cell进度需要的加一次说有累计字节数
                taskThread.collectionProgress.loadBigPdFFileSize += ii;

                if (isBigPdf) {
                    taskThread.collectionProgress.bigPdfDownloadSize += ii;
                    curDownloadSize += ii;
                }

                // The whole read is counted against the current slice before any split. The
                // branches then compare that total with needBytes to see whether the buffer
                // overflows the slice.
                v.downloadBytes += ii;

                // The slice still needs more than this read, so the whole buffer belongs to it.
                if (v.needBytes > v.downloadBytes) {
                    //缓存大小还不够需要下载的字节数，将读取的数据存入本地文件
                    raf.write(buf, 0, ii);
                    //更新第一页第二页数据
                    if (taskThread.curPdfInfo.pageNo <= 3) {
                        // The first three pages report a loading percentage on every read, so the
                        // first pages can be shown early.
                        DownloadProgressHelper.updateLoadingPdfProgress(taskThread.bookInfo, taskThread.collectionProgress, taskThread.collectionProgress.bigPdfFinishSize + taskThread.collectionProgress.bigPdfDownloadSize);
                    }
                } else if (v.needBytes == v.downloadBytes) {
                    //当前需要下载字节数等于已下载字节数
                    raf.write(buf, 0, ii);
                    //关闭文件流给改名
                    closeRafRenamePdf(dbmp, viewerDBMP, raf, taskThread.curPdfInfo, taskThread.tempFile, f);
                    //设置下一页的信息
                    setBytesCountVarDef();
                    // The read ended exactly at the slice's end. The next slice is opened with
                    // offset 0, and if none is left the loop ends.
                    isEnd++;
                    if(isEnd<size) {
                        raf = setPdfDownloadVar(sliceList, isEnd, 0);
                    }else{break;}
                } else {
                    //与上面不等，是大于啊,
                    /*
                    那就是例如当前篇pdf，需要下载500k，v.downloadBytes下载4k，然后要写入文件的数据大于500k，那就要循环截取写入了
                     */
                    long len = raf.getFilePointer();//当前文件已写入的字节数

                    // getFilePointer includes resumed bytes, so this is what the slice still
                    // lacks. Example: totalBytes 500, pointer 496, read 8192 gives index 4. The
                    // first 4 bytes finish the slice and 8188 remain.
                    long index = v.totalBytes - len;//还需要多少byte下载当前pdf的剩余大小

                    raf.write(buf, 0, (int) index);//把当前pdf需要的大小的数据写入

                    closeRafRenamePdf(dbmp, viewerDBMP, raf, taskThread.curPdfInfo, taskThread.tempFile, f);

                    // The counters are reset before the leftover bytes are given to the following
                    // slices.
                    v.setVarDef();

                    // surplus is the part of buf not yet written. index always marks where that
                    // part starts in buf.
                    long surplus = ii - index;//剩余多少没下载

                    while (surplus != 0) {//没下载完进入循环

                        // Each pass opens the next slice. If the response holds more data than
                        // there are slices, the method returns and the finally block closes the
                        // file.
                        isEnd++;
                        if(isEnd<size) {
                            raf = setPdfDownloadVar(sliceList, isEnd, 0);
                        }else{
                            return;
                        }

                        // The whole of the next slice fits in what is left of the buffer. Example:
                        // 8188 left and a 3000-byte slice: bytes 4 to 3003 are written, index
                        // becomes 3004 and 5188 remain.
                        if (v.needBytes <= surplus) {

                            long remaining = v.needBytes;

                            raf.write(buf, (int) index, (int) remaining);

                            closeRafRenamePdf(dbmp, viewerDBMP, raf, taskThread.curPdfInfo, taskThread.tempFile, f);

                            v.setVarDef();

                            index += remaining;

                            surplus -= remaining;

                            // The buffer ran out exactly at a slice boundary. The following slice
                            // is opened now so the next read has a file to write into.
                            if (surplus == 0) {
                                isEnd++;
                                if(isEnd<size){
                                    raf = setPdfDownloadVar(sliceList, isEnd, 0);
                                }else{
                                    return;
                                }
                            }

                        } else {

                            // The slice is larger than the remainder. setPdfDownloadVar has just
                            // reset the counters, so adding surplus makes downloadBytes equal to
                            // the bytes this slice holds so far.
                            raf.write(buf, (int) index, (int) surplus);

                            v.downloadBytes += surplus;

                            //剩余数据写入后直接读取下一段，不更新进度
                            continue readLoop;
                        }
                    }
                }
                // Stopping here leaves the current slice as its .temp file. A later call resumes
                // from that file's length.
                if (taskThread.isStop || taskThread.threadManager.isJump) {
                    return;
                }
                // curDownloadSize counts only the bytes since the last update. Resetting it to
                // zero makes roughly 36 updates over the whole file.
                if (isEnd < size) {
                    //更新进度
                    if (isBigPdf && curDownloadSize >= oneProgress) {
                        DownloadProgressHelper.updatePdfProgress(viewerDBMP, taskThread.downloadInfo, taskThread.collectionProgress);
                        curDownloadSize = 0L;
                    }
                }
            }
        } finally {
            // setPDFVarDef clears oneProgress and curDownloadSize for every exit path, including
            // exceptions thrown by rename or analysis.
            if (raf != null) raf.close();
            setPDFVarDef();
        }
    }

    /**
     * 该函数不仅设置了临时文件，还打开了RandomAccessFile
     *
     * @param sliceList           所有需要下载的PDF信息
     * @param needDownloadPdfIndex 当前需要下载的索引
     * @return RandomAccessFile
     */
    private RandomAccessFile setPdfDownloadVar(ArrayList<BigFilePageInfo> sliceList, int needDownloadPdfIndex, long existBytes) throws IOException {
        //当前需要下载的大PDF信息初始化
        taskThread.curPdfInfo = sliceList.get(needDownloadPdfIndex);
        //不是按目录跳时 当前页 += 1
        if (taskThread.threadManager.jumpType == 0) {
            // curPage counts opened slices unless threadManager.jumpType is nonzero. Below,
            // fileEnd is inclusive: fileStart 1000 and fileEnd 1999 give totalBytes 1000, and with
            // 400 bytes resumed needBytes is 600.
            taskThread.downloadVar.curPage++;
        }
        //设置下载信息
        setBytesCountVarDef();
        //设置总大小
        taskThread.downloadVar.totalBytes = taskThread.curPdfInfo.fileEnd - taskThread.curPdfInfo.fileStart + 1;
        //设置填写需要下载字节数
        taskThread.downloadVar.needBytes = taskThread.downloadVar.totalBytes - existBytes;
        //设置大PDF临时文件
        taskThread.tempFile = new File(taskThread.curPdfInfo.sliceFilePath + ".temp");
        //打开RandomAccessFile
        return DownloadHelper.getRandomAccessFile(taskThread.tempFile, existBytes);
    }

    /**
     * 下载信息设置默认值
     */
    private void setBytesCountVarDef() {
        // Delegates to downloadVar, the same object that downPdfFromServer holds as v.
        taskThread.downloadVar.setVarDef();
    }

    /**
     * 关闭文件流，给保存的文件改名
     */
    private void closeRafRenamePdf(BookshelfDBMP dbmp, ViewerDBMP viewerDBMP, RandomAccessFile raf, BigFilePageInfo curPdfInfo, File tempFile, FileInfo f) throws IOException, SQLException, ZipException, FontException, NullException {
        // Closed before the rename so all written bytes are on disk and the file handle is
        // released. Later calls on this same RandomAccessFile then fail.
        raf.close();
        //给大PDF改名
        boolean result = tempFile.renameTo(new File(curPdfInfo.sliceFilePath));
        // A failed rename throws out of the read loop. The remaining slices are not written, and
        // the finally blocks in the callers still close and report.
        if (!result) {

            throw new IOException("fail rename pdf file after download " + curPdfInfo.pageNo);
        }

        //如果是前三页或者用户在浏览当前这本书
        if (curPdfInfo.pageNo <= 3 || (VVPApplication.instance.inViewer && VVPApplication.instance.inViewerBookId == taskThread.downloadInfo.bookId) || taskThread.threadManager.needOpenBook) {
            //更新进度
            DownloadProgressHelper.updateLoadingPdfProgress(taskThread.bookInfo, taskThread.collectionProgress, curPdfInfo.fileEnd + 1);
            //解析PDF文件
            boolean res = taskThread.analysisPdf(dbmp,viewerDBMP, taskThread.downloadInfo.bookIdentifier, f.fileBookId, f.fileDownloadUrl, curPdfInfo.pageNo);
            // The progress set just above uses fileEnd + 1, the byte count through this slice.
            // Analysis runs only for the first three pages, a book open in the viewer, or a
            // pending open. Success may open the book; failure goes to analysisPdfError.
            if (res) {
                //解析完毕后如果用户在等待下载并且需要打开书籍
                OpenBookHelper.tryOpenBook(taskThread.downloadInfo);
            } else {
                taskThread.analysisPdfError();
            }
        }
    }

    //设置正常文件常量
    private void setNormalFileVarDef() {
        //填epub文件已经加载的字节数
        loadingEpubFileLoadSize = 0L;
        loadingEpubFilePrevPercent = 0f;
        //大ZIP
        bigZipLoadSize = 0L;
        bigZipPrevPercent = 0f;
        //字体
        //字体已经加载的字节数
        fontLoadSize = 0L;
        //用于对比显示
        fontPrevPercent = 0f;
        // Every counter and threshold returns to zero because these fields persist on the handler
        // between files. A threshold left at zero makes its progress update fire on every read.
        pdfMediaOneProgress = 0l;
        //PDF媒体步长大小
        pdfMediaStepSize = 0L;
        pdfSingleVideoLoadSize = 0L;
        prevSingleVideoPercent = 0f;
        //ePud更新一次进度需要的字节数
        epubOneProgress = 0l;
        //epub步长大小
        epubStepSize = 0L;
        courseOneProgress = 0l;
        //步长大小
        courseStepSize = 0L;
        lessonSingleLoadSize = 0L;
        prevSingleLessonPercent = 0f;
    }

    //正常文件常量
    //epub文件已经加载的字节数
    private long loadingEpubFileLoadSize = 0L;
    private float loadingEpubFilePrevPercent = 0f;
    //大ZIP
    private long bigZipLoadSize = 0L;
    private float bigZipPrevPercent = 0f;
    //字体
    private long fontLoadSize = 0L;
    private float fontPrevPercent = 0f;
    /**
     * Each OneProgress field holds the bytes needed between overall progress updates. The matching
     * StepSize field counts bytes since the last update.
     */
    private long pdfMediaOneProgress = 0l;
    private long pdfMediaStepSize = 0L;
    private long pdfSingleVideoLoadSize = 0L;
    /**
     * Prev*Percent fields keep the last fraction reported (0 to 1), so single-item progress is
     * only sent after a rise of more than one percentage point.
     */
    private float prevSingleVideoPercent = 0f;
    private long epubOneProgress = 0l;
    private long epubStepSize = 0L;
    private long courseOneProgress = 0l;
    private long courseStepSize = 0L;
    private long lessonSingleLoadSize = 0L;
    private float prevSingleLessonPercent = 0f;

    /**
     * 从响应体中获取数据保存到本地
     */
    private void downFromServer(ViewerDBMP viewerDBMP,FileInfo f, InputStream in, RandomAccessFile raf, File tempFile, File saveFile, long existBytes, long contentLength) throws IOException, SQLException {
        // Runs first so counters from the previous file don't carry over into this one.
        setNormalFileVarDef();
        // Computed once. Types 15, 1 and the EPUBX types are tested before it in every branch
        // chain, so they never take the media path.
        boolean isMedia = DownloadProgressHelper.isMediaAndHasSize(taskThread.collectionProgress, f.fileType);
        // Resumed bytes seed each type's counter, so percentages count what is already on disk.
        if (f.fileType == 15) {//zip
            bigZipLoadSize = existBytes;
        } else if (f.fileType == 1) {//字体
            // Here contentLength is the full size computed by the caller, existing bytes included.
            taskThread.collectionProgress.loadingFontSize = contentLength;
            fontLoadSize = existBytes;
        } else if (f.fileType == 17 || f.fileType == 24) {//epub(x)
            loadingEpubFileLoadSize = existBytes;
            //完全大小
            taskThread.collectionProgress.epubTotalSize = contentLength;
            //已下载大小
            taskThread.collectionProgress.epubDownloadSize = existBytes;
            //在总大小的基础上 得到九十九分之一,用于判断什么情况下进行更新
            epubOneProgress = (long) (taskThread.collectionProgress.epubTotalSize / 99f);
        } else if (f.fileType == DownloadConst.FileType.EPUBX_ALL || f.fileType == DownloadConst.FileType.EPUBX_TRIAL || f.fileType == DownloadConst.FileType.EPUBX_JSON) {//epubx
            // Uses the epubTotalSize already held in the shared progress, which this branch does
            // not set. If that total is under 99 the threshold is 0 and every read updates.
            epubOneProgress = (long) (taskThread.collectionProgress.epubTotalSize / 99f);
        } else if (isMedia) {
            // Lesson media update overall progress each hundredth of mediaTotalSize. Other media
            // update each fiftieth.
            if (ItemTypeHelper.isLessonMediaType(f.fileType)) {
                //媒体已下载大小 += 已存在大小
                taskThread.collectionProgress.mediaDownloadSize += existBytes;
                //在总大小的基础上 得到不重复的百分之一,用于判断什么情况下进行更新
                courseOneProgress = (long) (taskThread.collectionProgress.mediaTotalSize / 100f);
                lessonSingleLoadSize = existBytes;
                //更改课程下载状态并广播
                DownloadManagerHelper.changeLessonStatusSendBroadLoading(viewerDBMP,f.fileBookId, f.filePageNo);
            } else {
                //pdf媒体
                pdfMediaOneProgress = (long) (taskThread.collectionProgress.mediaTotalSize / 50f);
                // Only video gets its own per-item status broadcast and percentage.
                if (f.fileType == DownloadConst.FileType.VIDEO) {
                    pdfSingleVideoLoadSize = existBytes;
                    DownloadManagerHelper.changeSingleVideoStatusSendBroad(viewerDBMP,1, f.fileBookId, f.fileMediaId);
                }
            }
        }

        // The 8192-byte buffer matches the PDF loop.
        byte[] buf = new byte[8192];
        int len;

        //写入文件
        while ((len = in.read(buf)) != -1) {
            //写入缓存
            raf.write(buf, 0, len);
            //递增已存在字节数
            taskThread.collectionProgress.loadNormalFileSize += len;

            //任务状态判断
            if (taskThread.isStop || taskThread.threadManager.isJump) {
                // Returning here skips the rename and the final 100% updates, leaving the .temp
                // file to be resumed later.
                return;
            }

            //判断格式
            if (f.fileType == 15) {

                bigZipLoadSize += len;
                float zipPercentValue = bigZipLoadSize / (float) contentLength;
                // Example: contentLength 1,000,000 and 8192-byte reads add about 0.82% each, so
                // the zip progress is sent about every second read.
                if (zipPercentValue - bigZipPrevPercent > 0.01f) {
                    DownloadProgressHelper.updateLoadingBigZipProgress(taskThread.bookInfo, zipPercentValue);
                    bigZipPrevPercent = zipPercentValue;
                }
            } else if (f.fileType == 1) {

                fontLoadSize += len;
                float fontPercentValue = fontLoadSize / (float) contentLength;
                if (fontPercentValue - fontPrevPercent > 0.01f) {
                    // Font progress is passed as a byte count, with the total set earlier in
                    // loadingFontSize.
                    DownloadProgressHelper.updateLoadingFontProgress(taskThread.bookInfo, taskThread.collectionProgress, fontLoadSize);
                    fontPrevPercent = fontPercentValue;
                }
            } else if (f.fileType == DownloadConst.FileType.EPUBX_ALL || f.fileType == DownloadConst.FileType.EPUBX_TRIAL || f.fileType == DownloadConst.FileType.EPUBX_JSON) {

                loadingEpubFileLoadSize += len;
                float epubPercentValue = loadingEpubFileLoadSize / (float) contentLength;
                if (epubPercentValue - loadingEpubFilePrevPercent > 0.01f) {
                    DownloadProgressHelper.updateLoadingEPubXFileProgress(taskThread.bookInfo, epubPercentValue);
                    loadingEpubFilePrevPercent = epubPercentValue;
                }
                //完全下载进度
                taskThread.collectionProgress.epubDownloadSize += len;
                //步长大小
                epubStepSize += len;
                //步长达到一次更新所需字节数时更新一次
                if (epubStepSize >= epubOneProgress) {
                    //更新非PDF进度
                    DownloadProgressHelper.updateNotPdfProgress(taskThread.downloadInfo, taskThread.bookInfo, taskThread.collectionProgress,viewerDBMP, f.fileType);
                    // Zeroing the step keeps updates spaced about one ninety-ninth of
                    // epubTotalSize apart.
                    epubStepSize = 0;
                }
            } else if (isMedia) {

                // mediaDownloadSize is shared across all media files of the book, so it grows from
                // file to file.
                taskThread.collectionProgress.mediaDownloadSize += len;

                if (ItemTypeHelper.isLessonMediaType(f.fileType)) {
                    //当前课程已下载字节 += 当前循环读取的数据长度 ,默认0
                    courseStepSize += len;
                    //默认0
                    if (courseStepSize >= courseOneProgress) {
                        DownloadProgressHelper.updateNotPdfProgress(taskThread.downloadInfo, taskThread.bookInfo, taskThread.collectionProgress,viewerDBMP, f.fileType);
                        courseStepSize = 0;
                    }

                    lessonSingleLoadSize += len;
                    float lessonPercentValue = lessonSingleLoadSize / (float) contentLength;
                    if (lessonPercentValue - prevSingleLessonPercent > 0.01f) {
                        // The fraction becomes an integer percentage, so 0.456 is sent as 45.
                        DownloadManagerHelper.sendSingleLessonProgress(viewerDBMP,f.fileBookId, f.filePageNo, (int) (lessonPercentValue * 100));
                        prevSingleLessonPercent = lessonPercentValue;
                    }
                } else {

                    pdfMediaStepSize += len;

                    if (pdfMediaStepSize >= pdfMediaOneProgress) {
                        DownloadProgressHelper.updateNotPdfProgress(taskThread.downloadInfo, taskThread.bookInfo, taskThread.collectionProgress,viewerDBMP, f.fileType);
                        pdfMediaStepSize = 0;
                    }

                    if (f.fileType == DownloadConst.FileType.VIDEO) {

                        pdfSingleVideoLoadSize += len;
                        // Video percentage uses the file's recorded fileSize, not contentLength,
                        // and the resumed bytes are included.
                        float videoPercentValue = pdfSingleVideoLoadSize / (float) f.fileSize;

                        if (videoPercentValue - prevSingleVideoPercent > 0.01f) {
                            DownloadManagerHelper.sendSingleVideoProgress(f, videoPercentValue * 100);
                            prevSingleVideoPercent = videoPercentValue;
                        }
                    }
                }
            }
        }

        // The rename happens only after the stream reached its end, so a finished file always came
        // from a complete read.
        boolean result = tempFile.renameTo(saveFile);
        if (!result) {

            throw new IOException("fail rename file  saveFile=" + saveFile.getAbsolutePath());
        }

        // The final updates report full completion, because the threshold checks in the loop can
        // skip the last few reads.
        if (f.fileType == 15) {
            DownloadProgressHelper.updateLoadingBigZipProgress(taskThread.bookInfo, 1f);
        } else if (f.fileType == 1) {
            DownloadProgressHelper.updateLoadingFontProgress(taskThread.bookInfo, taskThread.collectionProgress, contentLength);
        } else if (f.fileType == DownloadConst.FileType.EPUBX_ALL || f.fileType == DownloadConst.FileType.EPUBX_TRIAL || f.fileType == DownloadConst.FileType.EPUBX_JSON) {
            DownloadProgressHelper.updateLoadingEPubXFileProgress(taskThread.bookInfo, 1);
            DownloadProgressHelper.updateNotPdfProgress(taskThread.downloadInfo, taskThread.bookInfo, taskThread.collectionProgress,viewerDBMP, f.fileType);
        } else if (isMedia) {
            if (ItemTypeHelper.isLessonMediaType(f.fileType)) {
                DownloadProgressHelper.updateNotPdfProgress(taskThread.downloadInfo, taskThread.bookInfo, taskThread.collectionProgress, viewerDBMP,f.fileType);
                DownloadManagerHelper.sendSingleLessonProgress(viewerDBMP,f.fileBookId, f.filePageNo, 100);
            } else {
                DownloadProgressHelper.updateNotPdfProgress(taskThread.downloadInfo, taskThread.bookInfo, taskThread.collectionProgress, viewerDBMP,f.fileType);
                if (f.fileType == DownloadConst.FileType.VIDEO) {
                    DownloadManagerHelper.sendSingleVideoProgress(f, 100);
                }
            }
        }
    }

    /**
     * 下载大授权文件
     */
    public void downloadBigAuthFile(ViewerDBMP viewerDBMP, FileInfo file) throws IOException, JSONException, SQLException, ExecutionException, InterruptedException {
        //授权文件. 下载文件 保存文件  解析数据保存数据库 执行回调
        File fileEpub = FileTool.getLocalFileByUrl(file.fileBookId, file.fileDownloadUrl);

        //不存在授权文件，并且当前没停止和暂停动作
        if (!fileEpub.exists() && !taskThread.isStop && !taskThread.threadManager.isJump) {
            //是否允许移动网络下载
            if (RequestWorker.isMobileDenyAndSendNotify(true)) {
                //停止所有下载
                DownloadManagerHelper.stopAllDownloadBookSync(viewerDBMP,true);
                // The auth file is fetched only when it is not yet on disk and no stop or jump is
                // pending. Otherwise the method does nothing.
                return;
            }
            //检测网络是否可用
            taskThread.checkNetworkIsAvailable();

            // The future serves as both the success and the error listener of the request, so
            // get() below either returns the body or throws ExecutionException.
            RequestFuture<String> requestFuture = RequestFuture.newFuture();
            //获取Auth路径
            String authUrl = Const.getApiUrl() + "/data/getAuthKey";
            //配置请求
            HashMap<String, String> paramMap = RequestParamWorker.getAuthKeyParamKing(taskThread.downloadInfo.bookId, taskThread.downloadInfo.bookIdentifier, taskThread.downloadInfo.bookCompanyIdentifier);
            VVPRequestString vvpRequestString = new VVPRequestString(Request.Method.POST, authUrl, requestFuture, requestFuture, paramMap);
            //发送
            VVPApplication.instance.addRequest(vvpRequestString);
            //获取服务器返回的信息
            String str = requestFuture.get();

            // get() blocks this thread until the reply arrives. Flow is recorded as the reply's
            // character count before the reply is parsed and stored.
            StatisticWorker.flowDownload(taskThread.downloadInfo.bookId, taskThread.downloadInfo.bookCompanyId, file.fileType, 0, str.length(), taskThread.downloadInfo.bookType);

            //解析保存并执行回调
            FileHandler.handleReadAuthInfo(viewerDBMP,str, paramMap, taskThread.bookInfo);
        }
    }
}
