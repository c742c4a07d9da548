/*
 * Caches per-page link and audio data for the pages currently shown, which are kept in
 * loopPageArray. changePagesMedia drops cached pages that are no longer requested, records the new
 * page list, and starts a background LoadLinkDataTask for pages not yet cached. The task reads the
 * databases, merges its results into pageLinkMap through endLoadData, and then sends a local "load
 * complete" broadcast. The broadcast is sent directly when nothing needs loading. Playback queries
 * then read pageLinkMap in loopPageArray order. Most methods lock the manager, and setBookState
 * must be called before changePagesMedia or delPageDataExcept, since both read
 * bookState.pageCounts.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.model;

import android.content.Intent;
import android.os.AsyncTask;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.DatabaseWorker;
import com.bravano.vvportal.database.dao.viewer.ViewerDAO;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBM;
import com.bravano.vvportal.database.dbm.impl.BookshelfDBMP;
import com.bravano.vvportal.database.dbm.impl.ViewerDBM;
import com.bravano.vvportal.database.dbm.impl.ViewerDBMP;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.FileTool;
import com.bravano.vvportal.util.PDFUtil;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.LinkSetting;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.MediaBaseEntity;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.PageLinkData;
import com.bravano.vvportal.viewer.pdf.mediacontroll.ui.PageLinkBox;
import com.bravano.vvportal.viewer.pdf.variables.ViewerBookState;
import com.bravano.vvportal.viewer.questionbank.data.model.Question;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class LinkDataManager {
    /**
     * 【全书bgm】数组
     */
    public ArrayList<MediaBaseEntity> bookBgmAudioArray;

    /**
     * 页码对应相关数据<br>
     * key:pageNo<br>
     * value:pageLinkData
     */
    public HashMap<Integer, PageLinkData> pageLinkMap;
    public ArrayList<Integer> loopPageArray;// 当前循环页list
    /**
     * Provides page count, book id and link settings; the running task also reads its maps and
     * lastReadPage at run time, not at construction.
     */
    private ViewerBookState bookState;
    /**
     * Holds the latest background load, if any; startLoadData cancels it before creating a new
     * one, so at most one is tracked.
     */
    private LoadLinkDataTask loadLinkDataTask;
    /**
     * Pages queued by the latest changePagesMedia call; each call replaces it with a new set.
     */
    public HashSet<Integer> addSet;

    public LinkDataManager() {
        super();
        pageLinkMap = new HashMap<>();
        loopPageArray = new ArrayList<>();
    }

    public void setBookState(ViewerBookState bookState) {
        this.bookState = bookState;
    }

    /**
     * Drops cached pages outside the valid part of pageNoSet without loading anything or sending a
     * broadcast; a null set does nothing.
     */
    public synchronized void delPageDataExcept(HashSet<Integer> pageNoSet) {
        if (pageNoSet != null) {

            HashSet<Integer> awailablePageNoSet = PDFUtil.getValidPageNoSet(pageNoSet, bookState.pageCounts);
            HashSet<Integer> listenedPageNoSet = new HashSet<>();
            // The key snapshot is a separate set, so clearDataBySet can remove map entries while
            // it iterates.
            listenedPageNoSet.addAll(pageLinkMap.keySet());

            clearDataBySet(listenedPageNoSet, awailablePageNoSet);
        }
    }

    /**
     * Called with the new page set and its ordered list; the two booleans and the loop-change
     * result are passed through to the completion broadcast unchanged. A null set or list does
     * nothing, not even a broadcast.
     */
    public synchronized void changePagesMedia(HashSet<Integer> pageNoSet,
                                              ArrayList<Integer> pageArray,
                                              String lastAudioCachePath,
                                              boolean isCreateView,
                                              boolean isFirstChangeMedia) {
        if (pageNoSet != null && pageArray != null) {

            HashSet<Integer> awailablePageNoSet =
                    PDFUtil.getValidPageNoSet(pageNoSet, bookState.pageCounts);
            ArrayList<Integer> awailablePageArray =
                    PDFUtil.getValidPageNoArray(pageArray, bookState.pageCounts);

            // Snapshot taken before clearing, so addSet below is computed against what was cached
            // on entry.
            HashSet<Integer> listenedPageNoSet = new HashSet<>();
            listenedPageNoSet.addAll(pageLinkMap.keySet());


            // Removes cached pages that are not in the requested set before any load starts, so
            // pageLinkMap never holds pages outside the current request.
            clearDataBySet(listenedPageNoSet, awailablePageNoSet);
            addSet = PDFUtil.subtractSet(awailablePageNoSet, listenedPageNoSet);
            // Reports whether the ordered page list differs from the previous one, including a
            // change in order only.
            boolean isLoopChange = refreshLoopArray(awailablePageArray);

            if (!addSet.isEmpty()) {
                startLoadData(addSet, lastAudioCachePath, isFirstChangeMedia, isCreateView, isLoopChange);
            } else {
                sendLoadCompletedBroadcast(isFirstChangeMedia, isCreateView, isLoopChange);
            }
        }
    }

    /**
     * Cancels with interruption allowed; the task checks isCancelled after the book background
     * music and after each page and then returns without merging or broadcasting.
     */
    public void stopLoadData() {
        if (loadLinkDataTask != null) {
            loadLinkDataTask.cancel(true);
            loadLinkDataTask = null;
        }
    }

    /**
     * Full reset: the load is stopped first, then cached pages, the loop list, the queued pages
     * and the book-wide list are emptied.
     */
    public void clearData() {
        stopLoadData();
        clearAllLinkData();
        loopPageArray.clear();
        if (addSet != null) {
            addSet.clear();
        }
        if (bookBgmAudioArray != null) {
            bookBgmAudioArray.clear();
        }
    }

    public void clearAllLinkData() {
        HashSet<Integer> hashSet = new HashSet<>();
        hashSet.addAll(pageLinkMap.keySet());
        clearDataBySet(hashSet, null);
    }

    /**
     * Runs on the background thread at the end of doInBackground; the lock keeps the merge from
     * interleaving with readers, and putAll replaces any entry already cached for the same page.
     */
    private synchronized void endLoadData(HashMap<Integer, PageLinkData> pageLinkMap,
                                          boolean isFirstChangeMedia,
                                          boolean isCreateView,
                                          boolean isLoopChange) {

        if (!pageLinkMap.isEmpty()) {
            this.pageLinkMap.putAll(pageLinkMap);
        }

        sendLoadCompletedBroadcast(isFirstChangeMedia, isCreateView, isLoopChange);
    }

    /**
     * Each extra echoes the flags the caller gave changePagesMedia, so receivers can tell a first
     * change, a view creation and a loop change apart.
     */
    private void sendLoadCompletedBroadcast(boolean isFirstChangeMedia, boolean isCreateView, boolean isLoopChange) {
        Intent intent = new Intent("com.bravano.vvportal.viewer.media.data.load.complete");
        intent.putExtra("KEY_MEDIA_FIRST_CHANGE", isFirstChangeMedia);
        intent.putExtra("KEY_MEDIA_FIRST_CREATE_VIEW", isCreateView);
        intent.putExtra("KEY_MEDIA_LOOP_CHANGE", isLoopChange);
        BroadcastTool.sendLocalBroadcast(intent);
    }

    /**
     * ArrayList.equals compares elements in order, so [3, 4] does not match [4, 3].
     */
    public synchronized boolean checkIsLoopPage(ArrayList<Integer> array) {
        return this.loopPageArray.equals(array);
    }

    public synchronized boolean checkBelongLoopPage(int pageNo) {
        return this.loopPageArray.contains(pageNo);
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes the caller makes to
     * that list show up here.
     */
    public synchronized boolean refreshLoopArray(ArrayList<Integer> array) {
        if (!loopPageArray.equals(array)) {
            loopPageArray = array;
            return true;
        } else {
            return false;
        }
    }

    /**
     * When bookState is null no task starts and no broadcast is sent.
     */
    private void startLoadData(HashSet<Integer> addSet, String lastAudioCachePath,
                               boolean isFirstChangeMedia, boolean isCreateView,
                               boolean isLoopChange) {
        stopLoadData();
        if (bookState != null) {
            loadLinkDataTask = new LoadLinkDataTask(bookState.bookId, bookState.shidu, bookState.pageCounts, lastAudioCachePath, isFirstChangeMedia, isCreateView, isLoopChange, addSet);
            loadLinkDataTask.executeOnExecutor(VVPApplication.instance.executorService);
        }
    }

    /**
     * With a null second set every page in oldSet is removed. Each removed page's lists are
     * emptied before its map entry goes, so holders of that PageLinkData see empty lists.
     */
    private synchronized void clearDataBySet(HashSet<Integer> oldSet, HashSet<Integer> awailablePageNoSet) {

        if (awailablePageNoSet != null) {
            oldSet = PDFUtil.subtractSet(oldSet, awailablePageNoSet);
        }

        if (!oldSet.isEmpty()) {
            for (Integer pageNo : oldSet) {
                PageLinkData data = pageLinkMap.get(pageNo);
                if (data != null) {
                    data.clearData();
                    pageLinkMap.remove(pageNo);
                }
            }
        }
    }

    /**
     * 当前循环页中是否有页背景音乐
     *
     * @return boolean
     */
    public synchronized boolean havePageBgm() {

        // Despite its name, the flag becomes true as soon as any one loop page has a non-empty
        // page background-music list; an empty loop list gives false.
        boolean allHavePageBgm = false;
        for (Integer pageNo : loopPageArray) {
            PageLinkData pageLinkData = pageLinkMap.get(pageNo);
            if (pageLinkData != null && !pageLinkData.pageBgmAudioArray.isEmpty()) {
                allHavePageBgm = true;
                break;
            }
        }

        return allHavePageBgm;
    }

    /**
     * 从 pageIndex 起查找有效的音频位置
     *
     * @param pageIndex pageNo index
     * @param perform   播放模式
     * @return int[ 是否找到(1/0), 页索引, 音频索引]
     */
    public synchronized int[] getValidAudioIndexParams(int pageIndex, int audioIndex, int perform) {
        int validPageNoIndex = -1;
        int validAudioIndex = 0;
        boolean haveValueAudio = false;
        for (int i = pageIndex; i < loopPageArray.size(); i++) {

            Integer pageNo = loopPageArray.get(i);
            PageLinkData pageLinkData = pageLinkMap.get(pageNo);
            if (pageLinkData != null) {
                ArrayList<MediaBaseEntity> array = getAudioByMode(perform, pageLinkData);
                // Pages without cached data or with an unmapped mode are skipped without resetting
                // audioIndex.
                if (array != null) {

                    if (audioIndex < array.size()) {
                        validPageNoIndex = i;
                        validAudioIndex = audioIndex;
                        haveValueAudio = true;
                        break;
                    } else {
                        audioIndex = 0;
                    }

                }
            }

        }

        if (!haveValueAudio) {
            validPageNoIndex = 0;
            validAudioIndex = 0;
        }

        return new int[]{haveValueAudio ? 1 : 0, validPageNoIndex, validAudioIndex};
    }

    /**
     * 获取audioList by pageNo loopPageArray index
     *
     * @param index   pageNo loopPageArray index
     * @param perform 播放模式
     * @return array
     */
    public synchronized ArrayList<MediaBaseEntity> getValidAudioArrayByPageIndex(int index, int perform) {
        // An index past the end yields an empty list; a negative index is not checked, and
        // ArrayList.get throws for it.
        if (index < loopPageArray.size()) {
            return getValidAudioArrayByPageNo(loopPageArray.get(index), perform);
        }
        return new ArrayList<>();
    }

    /**
     * 获取audioList by pageNo
     *
     * @param pageNo  pageNo
     * @param perform 播放模式
     * @return array
     */
    public synchronized ArrayList<MediaBaseEntity> getValidAudioArrayByPageNo(int pageNo, int perform) {

        // Returns a new list, so callers may change it without touching the cache; the entities
        // themselves are shared.
        ArrayList<MediaBaseEntity> array = new ArrayList<>();
        PageLinkData pageLinkData = pageLinkMap.get(pageNo);
        if (pageLinkData != null) {
            ArrayList<MediaBaseEntity> srcArr = getAudioByMode(perform, pageLinkData);
            if (srcArr != null && !srcArr.isEmpty()) {
                array.addAll(srcArr);
            }
        }
        return array;
    }

    /**
     * 获取links 和页bgm
     *
     * @param pageNo pageNo
     * @return array
     */
    public synchronized ArrayList<MediaBaseEntity> getValidLinkAndPageBgmListByPageNo(int pageNo) {

        // Links come first, then the page background music.
        ArrayList<MediaBaseEntity> array = new ArrayList<>();
        PageLinkData pageLinkData = pageLinkMap.get(pageNo);
        if (pageLinkData != null) {
            ArrayList<MediaBaseEntity> srcLinkArr = pageLinkData.pageAllLinkList;
            ArrayList<MediaBaseEntity> srcBgmArr = pageLinkData.pageBgmAudioArray;

            if (srcLinkArr != null && !srcLinkArr.isEmpty()) {
                array.addAll(srcLinkArr);
            }

            if (srcBgmArr != null && !srcBgmArr.isEmpty()) {
                array.addAll(srcBgmArr);
            }
        }
        return array;
    }

    /**
     * Concatenates each loop page's list for the mode in loopPageArray order; uncached pages
     * contribute nothing.
     */
    public synchronized ArrayList<MediaBaseEntity> getAllValidAudioArray(int perform) {
        ArrayList<MediaBaseEntity> validAudioArray = new ArrayList<>();
        for (Integer pageNo : loopPageArray) {
            PageLinkData pageLinkData = pageLinkMap.get(pageNo);
            if (pageLinkData != null) {
                ArrayList<MediaBaseEntity> srcArr = getAudioByMode(perform, pageLinkData);
                if (srcArr != null && !srcArr.isEmpty()) {

                    validAudioArray.addAll(srcArr);
                }
            }
        }
        return validAudioArray;
    }

    /**
     * Maps a playback mode to one of the page's lists; any unlisted mode, such as 4 or 9, gives
     * null, which the callers treat as having no audio.
     */
    private ArrayList<MediaBaseEntity> getAudioByMode(int mode, PageLinkData data) {
        if (data == null) return null;

        switch (mode) {
            case 1:
            case 3:
            case 7:
            case 8:
                return data.orderAudioArray;

            case 6:
            case 11:
                return data.imageAudioArray;

            case 5:
            case 10:
                return data.pageBgmAudioArray;

            case 2:
                return data.linkAudioArray;
        }
        return null;
    }

    /**
     * Static so it needs no manager. showType 1 and 2 map to keys 1 and 2, showType 4 maps to key
     * 3 and any other value maps to 0, so showType 4 reads linkSettingMap.get(3). A null map or a
     * missing key gives null.
     */
    public static LinkSetting getSettingByLink(MediaBaseEntity entity, HashMap<Integer, LinkSetting> linkSettingMap) {
        // showType 映射到 linkSettingMap 的 key
        int linkType;
        if (entity.showType == 1) {
            linkType = 1;
        } else if (entity.showType == 2) {
            linkType = 2;
        } else if (entity.showType == 4) {
            linkType = 3;
        } else {
            linkType = 0;
        }
        return getLinkFormat(linkType, linkSettingMap);
    }

    private static LinkSetting getLinkFormat(int linkType, HashMap<Integer, LinkSetting> linkSettingMap) {
        return linkSettingMap != null ? linkSettingMap.get(linkType) : null;
    }

    /**
     * Reads the book's link settings; gives null when no bookState has been set.
     */
    public LinkSetting getLinkFormat(int linkType) {
        if (bookState != null) {
            return getLinkFormat(linkType, bookState.linkSettingMap);
        }
        return null;
    }

    /**
     * Captures the book id, page count, cache path, flags and page set when it is created, so
     * later changes to bookState's id or count do not affect a running load.
     */
    private class LoadLinkDataTask extends AsyncTask<Void, Void, Void> {

        private final int bookId;
        private final boolean isFreeRead;
        private final int pageCounts;
        private final HashSet<Integer> mAddSet;
        private final String lastAudioCachePath;
        private final boolean isFirstChangeMedia;
        private final boolean isCreateView;
        private final boolean isLoopChange;

        LoadLinkDataTask(int bookId, boolean isFreeRead, int pageCounts, String lastAudioCachePath, boolean isFirstChangeMedia, boolean isCreateView, boolean isLoopChange, HashSet<Integer> addSet) {
            this.mAddSet = addSet;
            this.bookId = bookId;
            this.isFreeRead = isFreeRead;
            this.pageCounts = pageCounts;
            this.lastAudioCachePath = lastAudioCachePath;
            this.isFirstChangeMedia = isFirstChangeMedia;
            this.isCreateView = isCreateView;
            this.isLoopChange = isLoopChange;
        }

        /**
         * Schedules the cache cleanup, opens both databases, records the read page, loads book
         * background music and then each queued page. The finally block closes the databases even
         * on cancellation. After an exception the pages loaded so far are still merged and the
         * broadcast is still sent.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            HashMap<Integer, PageLinkData> awailablePageDataMap = new HashMap<>();
            clearCacheFile(bookId, lastAudioCachePath);
            BookshelfDBMP bookshelfDBMP = BookshelfDBM.getInstance().openDatabase();
            ViewerDBMP viewerDBMP = ViewerDBM.getInstance().openDatabase();
            // 加载整本bgm和各页数据
            try {
                if (bookState != null) {
                    DatabaseWorker.insertReadRecord(bookshelfDBMP, bookId, bookState.lastReadPage);
                }
                fillBookBgmMediaData(viewerDBMP, bookId);
                if (isCancelled()) return null;

                for (Integer pageNo : mAddSet) {
                    PageLinkData data = fillPageMediaData(viewerDBMP, bookId, pageNo, bookState.mediaMap, bookState.questionMap);

                    if (data != null) {
                        awailablePageDataMap.put(pageNo, data);
                    }

                    if (isCancelled()) return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                BookshelfDBM.getInstance().closeDatabase();
                ViewerDBM.getInstance().closeDatabase();
            }

            endLoadData(awailablePageDataMap, isFirstChangeMedia, isCreateView, isLoopChange);
            return null;
        }

        /**
         * Runs on the shared executor so the load does not wait for it; locking PageLinkBox.class
         * serializes it with any other code that locks that class.
         */
        private void clearCacheFile(int bookId, String lastAudioCachePath) {
            VVPApplication.instance.executorService.execute(() -> {

                synchronized (PageLinkBox.class) {
                    try {
                        File dir = FileTool.getMediaCacheDir(bookId);
                        File[] files = dir.listFiles();
                        if (files != null) {
                            for (File f : files) {
                                // Keeps only the file whose absolute path equals
                                // lastAudioCachePath; a null path deletes every file in the book's
                                // media cache directory.
                                if (lastAudioCachePath == null || !f.getAbsolutePath().equals(lastAudioCachePath)) {

                                    if (f.exists()) {
                                        // The file is renamed before deletion, so its original
                                        // path is vacated first; the results of rename and delete
                                        // are ignored.
                                        File renameFile = new File(f.getAbsolutePath() + "_delete");
                                        f.renameTo(renameFile);
                                        renameFile.delete();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });
        }

        private void fillBookBgmMediaData(ViewerDBMP viewerDBMP, int bookId) {
            // 获取整本bgm audio array
            if (bookBgmAudioArray == null) {
                bookBgmAudioArray = new ArrayList<>();

                try {
                    MediaBaseEntity entity =
                            ViewerDAO.getInstance().getBookBgmById(viewerDBMP, bookId);

                    if (entity != null) {
                        bookBgmAudioArray.add(entity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Builds a fresh PageLinkData each time; the link DAO receives the whole object to fill,
         * and page background music goes into its own list.
         */
        private PageLinkData fillPageMediaData(ViewerDBMP viewerDBMP, int bookId, int pageNo, HashMap<String, ArrayList<Object>> mediaMap, HashMap<String, Question> questionMap) {
            // 获取对应pageNo的数据
            PageLinkData pageLinkData = new PageLinkData(pageNo);

            //页面链接
            getPageLinkByPageNo(viewerDBMP, bookId, pageNo, pageLinkData, mediaMap, questionMap, bookState.linkSettingMap);

            //页bgm
            getPageBgmByPageNo(viewerDBMP, bookId, pageNo, pageLinkData.pageBgmAudioArray);

            return pageLinkData;
        }

        private void getPageLinkByPageNo(ViewerDBMP viewerDBMP, int bookId, int pageNo, PageLinkData pageLinkData,
                                         HashMap<String, ArrayList<Object>> mediaMap, HashMap<String, Question> questionMap, HashMap<Integer, LinkSetting> linkSettingMap) {

            // Page numbers of 0 or below skip the link query, but their page background music is
            // still queried.
            if (pageNo > 0) {
                ViewerDAO.getInstance().getBookPageLinkData(viewerDBMP, bookId, pageNo, pageLinkData, mediaMap, questionMap, linkSettingMap);
            }
        }

        private void getPageBgmByPageNo(ViewerDBMP viewerDBMP, int bookId, int pageNo, ArrayList<MediaBaseEntity> pageBgmAudioArray) {
            // A failure is logged and leaves the page with an empty background-music list.
            try {
                // 获取page 本页bgm audio array
                MediaBaseEntity entity = ViewerDAO.getInstance().getPageBgmByPageNo(viewerDBMP, bookId, pageNo);
                if (entity != null) {
                    pageBgmAudioArray.add(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
