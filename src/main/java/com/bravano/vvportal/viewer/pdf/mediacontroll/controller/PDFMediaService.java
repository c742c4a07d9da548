/*
 * Bound audio service for the PDF reader. Clients get it through MediaBinder, feed page link data
 * to LinkDataManager, and start link audio, continuous page reading or background music.
 * PlayManager does the playback and reports back through PlayManagerCallBack. playMode and
 * playingEntity are the shared state: playFinish picks what plays next from playMode, and
 * background music starts only when playMode is MODE_NONE. setBookState must come first, because
 * background-music completion reads bookState without a null check.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.controller;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;

import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.MediaBaseEntity;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.PageLinkData;
import com.bravano.vvportal.viewer.pdf.mediacontroll.model.LinkDataManager;
import com.bravano.vvportal.viewer.pdf.variables.ViewerBookState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * PDF 阅读器的音频服务：持有页面链接数据，播放链接音频、连续点读和背景音乐
 */
public class PDFMediaService extends Service implements PlayManager.PlayManagerCallBack {

    // 播放模式，同 ViewerBookConstants.AUDIO_MODE_*
    private static final int MODE_NONE = 0;
    /**
     * Any other mode value passed to playLinkAudio ends in playFinish's default branch, which then
     * resumes background music.
     */
    private static final int MODE_LOOP = 1;
    private static final int MODE_BOOK_BGM = 4;
    private static final int MODE_PAGE_BGM = 5;

    public interface MediaServiceCallBack {
        void onShowAnimAudio(MediaBaseEntity entity, boolean withAnim);

        void onHideAnimAudio();

        void onLoopPagesPlayEnd();

        void onSwitchAudioLoadInfo(boolean show);
    }

    public class MediaBinder extends Binder {
        public PDFMediaService getService() {
            return PDFMediaService.this;
        }
    }

    /**
     * The same binder is returned to every client, so all of them share one service instance.
     */
    private final MediaBinder binder = new MediaBinder();

    private LinkDataManager linkDataManager;
    private PlayManager playManager;
    private AudioManager audioManager;
    private ViewerBookState bookState;
    private MediaServiceCallBack callBack;

    /**
     * Null means nothing is playing; getAudioPlayInfo, isAudioPlaying, stopCurrent and
     * showAnimAudio all key off this.
     */
    private MediaBaseEntity playingEntity;
    private int playMode = MODE_NONE;
    // 连续点读开关
    private boolean loopEnabled;
    // 点读时当前音频在循环页中的位置
    private int playPageIndex;
    /**
     * Index into the valid loop audio list of page playPageIndex, advanced by one in playFinish.
     */
    private int playAudioIndex;
    // 背景音乐已播放次数
    private int bgmPlayCount;

    @Override
    public void onCreate() {
        super.onCreate();
        linkDataManager = new LinkDataManager();
        playManager = new PlayManager();
        playManager.setAudioFocus(this);
        playManager.setPlayCallBack(this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        callBack = null;
        playingEntity = null;
        // The callback is dropped first, so stopping playback here triggers no UI updates.
        playManager.clearPlayManager();
        linkDataManager.clearData();
        super.onDestroy();
    }

    public void setBookState(ViewerBookState bookState) {
        // Only a change of bookId stops playback and clears link data; the first call, or the same
        // book again, just replaces the state. bookState must not be null once one is set.
        if (this.bookState != null && this.bookState.bookId != bookState.bookId) {
            stopAll();
            linkDataManager.clearData();
        }
        this.bookState = bookState;
        linkDataManager.setBookState(bookState);
    }

    public void setCallBack(MediaServiceCallBack callBack) {
        this.callBack = callBack;
    }

    // ===== 链接数据 =====
    public void changePagesMedia(HashSet<Integer> pageSet, ArrayList<Integer> playPageList, boolean isCreateView, boolean isFirstChange) {
        linkDataManager.changePagesMedia(pageSet, playPageList, playManager.getLastAudioCachePath(), isCreateView, isFirstChange);
    }

    public void delPageDataExcept(HashSet<Integer> pageSet) {
        linkDataManager.delPageDataExcept(pageSet);
    }

    public void clearAllLinkData() {
        linkDataManager.clearAllLinkData();
    }

    public HashMap<Integer, PageLinkData> getPageLinkMap() {
        return linkDataManager.pageLinkMap;
    }

    public HashSet<Integer> getAddSet() {
        // Never returns null, but the empty set returned in that case is not stored, so changes to
        // it are lost.
        return linkDataManager.addSet == null ? new HashSet<>() : linkDataManager.addSet;
    }

    // ===== 播放 =====
    public void playLinkAudio(MediaBaseEntity entity, int mode) {
        // Stopping first hides the previous highlight through the callback even when the new
        // entity has no audio.
        stopCurrent();
        if (entity == null || entity.eventAudioUrlArray == null || entity.eventAudioUrlArray.isEmpty()) {
            playMode = MODE_NONE;
            return;
        }

        playMode = mode;
        if (mode == MODE_LOOP) {
            // Records where the entity sits in the loop pages, so playFinish continues from the
            // next audio.
            locateInLoopPages(entity);
        }
        startEntity(entity);
    }

    public boolean switchLoopPlay() {
        // Turning the mode off while page reading is playing stops it and falls back to background
        // music; in other modes nothing is interrupted.
        loopEnabled = !loopEnabled;
        if (loopEnabled) {
            startLoopPlay();
        } else if (playMode == MODE_LOOP) {
            stopAudio();
            playBgm();
        }
        return loopEnabled;
    }

    public boolean isLoopEnabled() {
        return loopEnabled;
    }

    public void startLoopPlay() {
        if (!loopEnabled) return;
        stopCurrent();
        // playMode must be MODE_LOOP before playOrderAudio, because the lookup uses it. It is
        // reset to MODE_NONE on failure so that playBgm is not blocked.
        playMode = MODE_LOOP;
        if (!playOrderAudio(0, 0)) {
            playMode = MODE_NONE;
            playBgm();
        }
    }

    public void playBgm() {
        // Background music never interrupts other audio: any active mode, including running music,
        // makes this a no-op.
        if (bookState == null || bookState.disableBGM || playMode != MODE_NONE) return;

        // Page music takes priority over book music; the first loop page that has valid page music
        // supplies it.
        if (linkDataManager.havePageBgm()) {
            for (int i = 0; i < linkDataManager.loopPageArray.size(); i++) {
                ArrayList<MediaBaseEntity> list = linkDataManager.getValidAudioArrayByPageIndex(i, MODE_PAGE_BGM);
                if (!list.isEmpty()) {
                    playMode = MODE_PAGE_BGM;
                    bgmPlayCount = 0;
                    startEntity(list.get(0));
                    return;
                }
            }
        }

        if (linkDataManager.bookBgmAudioArray != null && !linkDataManager.bookBgmAudioArray.isEmpty()) {
            playMode = MODE_BOOK_BGM;
            bgmPlayCount = 0;
            startEntity(linkDataManager.bookBgmAudioArray.get(0));
        }
    }

    /**
     * 翻页时暂停：全书背景音乐继续，其它停止（点读在新页面数据加载后继续）
     */
    public void pauseAtTurnPage() {
        if (playMode == MODE_BOOK_BGM) return;
        stopAudio();
    }

    public void stopAudio() {
        stopCurrent();
        playMode = MODE_NONE;
    }

    public void stopAll() {
        // Clearing loopEnabled also makes later startLoopPlay calls do nothing until
        // switchLoopPlay turns it back on.
        loopEnabled = false;
        stopAudio();
    }

    public String[] getAudioPlayInfo() {
        return playingEntity == null ? null : playManager.getAudioPlayInfo();
    }

    public void changeTimePlay(int time, int linkObjId, int urlIndex) {
        playManager.changeTimePlay(time, linkObjId, urlIndex);
    }

    public MediaBaseEntity getPlayingEntity() {
        return playingEntity;
    }

    public boolean isAudioPlaying() {
        return playingEntity != null && playManager.getAudioPlaying();
    }

    private void startEntity(MediaBaseEntity entity) {
        // playingEntity is set before playback starts, so callbacks fired during the start already
        // see the new entity.
        playingEntity = entity;
        playManager.setAudioLinkParam(entity, bookState);
        playManager.startPlayAudio();
    }

    private void stopCurrent() {
        // Does nothing when idle, so the hide callback fires only when something was actually
        // playing.
        if (playingEntity != null) {
            playingEntity = null;
            playManager.pauseAudioPlay();
            if (callBack != null) callBack.onHideAnimAudio();
        }
    }

    private boolean playOrderAudio(int pageIndex, int audioIndex) {
        // The code treats params[0] == 1 as a position found, params[1] as the page index and
        // params[2] as the audio index in that page.
        int[] params = linkDataManager.getValidAudioIndexParams(pageIndex, audioIndex, playMode);
        if (params[0] != 1) return false;

        ArrayList<MediaBaseEntity> list = linkDataManager.getValidAudioArrayByPageIndex(params[1], playMode);
        // Guards against an index beyond the page's list, in which case page reading ends.
        if (params[2] >= list.size()) return false;

        playPageIndex = params[1];
        playAudioIndex = params[2];
        startEntity(list.get(playAudioIndex));
        return true;
    }

    /**
     * When the entity is not in any loop page, playPageIndex is set to the page count, past the
     * last loop page, with playAudioIndex 0.
     */
    private void locateInLoopPages(MediaBaseEntity entity) {
        playPageIndex = 0;
        playAudioIndex = 0;
        for (int i = 0; i < linkDataManager.loopPageArray.size(); i++) {
            int index = linkDataManager.getValidAudioArrayByPageIndex(i, MODE_LOOP).indexOf(entity);
            if (index >= 0) {
                playPageIndex = i;
                playAudioIndex = index;
                return;
            }
        }
        // 不在当前页的点读序列中，播放完即翻页
        playPageIndex = linkDataManager.loopPageArray.size();
    }

    private boolean bgmNeedRepeat(int loopCount) {
        // Example with loopCount 3: finishes one and two give counts 1 and 2, both below 3, so the
        // music repeats; at finish three the count is 3 and it stops, for three plays in total.
        bgmPlayCount++;
        // 循环次数 0 表示一直循环
        return loopCount <= 0 || bgmPlayCount < loopCount;
    }

    // ===== PlayManagerCallBack =====
    @Override
    public void audioPlayError() {
        // The error path ends any mode, including page reading, without starting background music.
        playingEntity = null;
        playMode = MODE_NONE;
        if (callBack != null) callBack.onHideAnimAudio();
    }

    @Override
    public void showAnimAudio(boolean show) {
        // Only entities with eventType 2 are highlighted; withAnim is true only in page-reading
        // mode.
        if (show && callBack != null && playingEntity != null && playingEntity.eventType == 2) {
            // 连续点读时高亮框移动到下一个链接
            callBack.onShowAnimAudio(playingEntity, playMode == MODE_LOOP);
        }
    }

    @Override
    public void playFinish() {
        // Kept before the switch because playOrderAudio and startEntity replace playingEntity.
        MediaBaseEntity finished = playingEntity;
        switch (playMode) {
            case MODE_LOOP:
                // When a next audio is found, playback continues without hiding the highlight.
                if (playOrderAudio(playPageIndex, playAudioIndex + 1)) return;

                playingEntity = null;
                playMode = MODE_NONE;
                if (callBack != null) {
                    callBack.onHideAnimAudio();
                    callBack.onLoopPagesPlayEnd();
                }
                break;

            case MODE_PAGE_BGM:
            case MODE_BOOK_BGM:
                // bookState is read without a null check here, so it must be set before any
                // background music plays.
                int loopCount = playMode == MODE_PAGE_BGM ? bookState.pageBgmLoop : bookState.bookBgmLoop;
                if (finished != null && bgmNeedRepeat(loopCount)) {
                    startEntity(finished);
                } else {
                    playingEntity = null;
                    // Music that ends calls no hide callback, since it never showed a highlight.
                    playMode = MODE_NONE;
                }
                break;

            default:
                // A single link audio has finished; background music resumes if it is allowed.
                playingEntity = null;
                playMode = MODE_NONE;
                if (callBack != null) callBack.onHideAnimAudio();
                playBgm();
                break;
        }
    }

    @Override
    public float getSystemVolume() {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Returns the music-stream volume as a 0–1 fraction; a zero maximum gives 0 instead of a
        // division by zero.
        return max <= 0 ? 0 : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) max;
    }

    @Override
    public void setAudioSystemValue(float value) {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Maps a 0–1 fraction back to a step: with a maximum of 15, 0.5 becomes round(7.5) = 8.
        // Flag 0 shows no volume UI.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(value * max), 0);
    }

    @Override
    public void switchAudioLoadInfo(boolean show) {
        if (callBack != null) callBack.onSwitchAudioLoadInfo(show);
    }

    @Override
    public int getPlayMode() {
        // Lets PlayManager query the current mode.
        return playMode;
    }
}
