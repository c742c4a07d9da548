/*
 * Plays the audio clips attached to one media entity of a PDF page through a single MediaPlayer,
 * one list entry after another. A start runs from playAudioWithUrlIndex through preStart, which
 * reads the entry's file, start and end times. A missing file is requested from DownloadManager,
 * and the download-finished broadcast resumes the flow; a file already on disk is decoded on the
 * app executor. A decode-success broadcast makes the receiver reset and prepare the player, then
 * onPrepared seeks to the start time and onSeekComplete starts playback under audio focus. One
 * Handler drives 200 ms progress broadcasts and the end-time check, and each completion moves to
 * the next entry until the list runs out.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.download.DownloadManager;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.multimedia.playback.player.AudioFocusHelper;
import com.bravano.vvportal.statistic.StatisticWorker;
import com.bravano.vvportal.util.BroadcastTool;
import com.bravano.vvportal.util.FileUtil;
import com.bravano.vvportal.viewer.pdf.mediacontroll.entity.MediaBaseEntity;
import com.bravano.vvportal.viewer.pdf.variables.ViewerBookState;

import java.io.File;
import java.util.HashMap;

/**
 * Also reacts to audio focus changes reported by AudioFocusHelper. setAudioFocus must be called
 * before any pause, error or clear path, because those paths call abandonFocus on the helper
 * without a null check.
 */
public class PlayManager implements AudioFocusHelper.AudioFocusChangeCallBack {
    /**
     * Handler message codes: the first polls for the clip's end time, and the second repeats the
     * progress broadcast.
     */
    private static final int MESSAGE_MUSIC_URL_PLAY_FINISH = 1;
    private static final int MESSAGE_LESSON_UPDATE_PROGRESS = 2;
    /**
     * Delay in ms between end-time polls once the finish check is close to the end.
     */
    private static final int CHECK_COMPLETE_TIME_INTERVAL = 10;
    //更新当前进度时间间隔
    private static final int UPDATE_PROGRESS_TIME_INTERVAL = 200;
    /**
     * 播放某个媒体地址
     */
    private MediaPlayer player;
    //当前播放的附件列表中的id
    int urlIndex;
    private ViewerBookState bookState;
    //当前正在播放的对象
    MediaBaseEntity playerDataObj;
    /**
     * Link id recorded when playback really starts. It is reset to -1 on error, so a later
     * completion event no longer advances the list.
     */
    private int playLinkObjId;
    /**
     * Written by the decode worker thread and read by the receiver, hence volatile.
     */
    private volatile String lastAudioCachePath;
    /**
     * Start and end offsets in ms within the file. An end of 0 means the clip plays until the file
     * completes.
     */
    private int audioStartTime;
    private int audioEndTime;
    /**
     * Volatile because the decode worker compares its captured path against this field to detect a
     * switch of entry.
     */
    private volatile String audioSrcPath;
    private String audioPWD;
    private int audioObjId;
    private int audioTotalTime;
    private int audioMediaId;
    private boolean audioPlaying;
    private int audioCurrentTime;
    private MediaPlayerReceiver mReceiver;
    private AudioFocusHelper audioFocusHelper;
    private int audioEventType;
    private PlayManagerCallBack playCallBack;
    /**
     * Shared by the progress loop and the finish check; clearFinishHandler drops both kinds of
     * message at once.
     */
    private Handler mHandler = new Handler(new MediaPlayCallBack());

    class MediaPlayCallBack implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Fired once shortly before the end time, then re-posted every 10 ms by
                // whetherStopAudio.
                case MESSAGE_MUSIC_URL_PLAY_FINISH:
                    whetherStopAudio();
                    break;
                case MESSAGE_LESSON_UPDATE_PROGRESS:
                    if (player != null && player.isPlaying()) {
                        audioCurrentTime = player.getCurrentPosition();
                        Intent intent = new Intent("com.bravano.vvportal.viewer.media.audio.progress.response");
                        intent.putExtra("KEY_AUDIO_PARAM_LINK_ID", playerDataObj.objId);
                        intent.putExtra("KEY_AUDIO_PARAM_URL_INDEX", urlIndex);
                        intent.putExtra("KEY_AUDIO_PARAM_CURRENT_TIME", audioCurrentTime);
                        BroadcastTool.sendLocalBroadcast(intent);
                    }
                    // Re-posts even while paused, so progress resumes after a transient focus
                    // loss. Only pauseAudioHandler and clearFinishHandler stop this loop.
                    if (player != null) {
                        mHandler.sendEmptyMessageDelayed(MESSAGE_LESSON_UPDATE_PROGRESS, UPDATE_PROGRESS_TIME_INTERVAL);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    public PlayManager() {
        if (player == null) {
            player = new MediaPlayer();
            initAudioListener();
        }
        initReceiver();
    }

    void setPlayCallBack(PlayManagerCallBack playCallBack) {
        this.playCallBack = playCallBack;
    }

    String getLastAudioCachePath() {
        return lastAudioCachePath;
    }

    /**
     * Selects the entity and book state for the next start; the player is not touched until
     * startPlayAudio.
     */
    void setAudioLinkParam(MediaBaseEntity entity, ViewerBookState bookState) {
        urlIndex = 0;
        playerDataObj = entity;
        this.bookState = bookState;
    }

    void startPlayAudio() {
        urlIndex = 0;
        playAudioWithUrlIndex(urlIndex);
    }

    /**
     * A manual skip wraps around: with three entries, index 2 becomes 3 and then 0. The automatic
     * path in audioUrlPlayEnd does not wrap and ends playback instead.
     */
    void nextUrlPlaying() {
        urlIndex++;
        if (playerDataObj != null && playerDataObj.eventAudioUrlArray != null && urlIndex >= playerDataObj.eventAudioUrlArray.size()) {
            urlIndex = 0;
        }
        playAudioWithUrlIndex(urlIndex);
    }

    void pauseAudioPlay() {
        pauseAudioHandler();
    }

    /**
     * An index outside the list, such as 3 of 3 entries after the last clip finishes, is how the
     * sequence ends. In that case playFinish is reported rather than an error.
     */
    private void playAudioWithUrlIndex(int index) {
        urlIndex = index;
        if (playerDataObj != null && playerDataObj.eventAudioUrlArray != null) {
            if (urlIndex > -1 && urlIndex < playerDataObj.eventAudioUrlArray.size()) {
                if (playCallBack != null) playCallBack.showAnimAudio(true);
                startMediaPlayer();
                return;
            }
        }

        //结束播放
        if (playCallBack != null) playCallBack.playFinish();
    }

    boolean getAudioPlaying() {
        return audioPlaying;
    }


    void changeTimePlay(int time, int objId, int urlIndex) {
        changeTimePlayHandler(time, objId, urlIndex);
    }

    /**
     * Advances only when the finished clip belongs to the current entity. A completion that
     * arrives after the entity changed, or after an error reset playLinkObjId, is ignored.
     */
    private void audioUrlPlayEnd(int linkObjId) {
        if (playerDataObj.objId == linkObjId) {
            urlIndex++;
            playAudioWithUrlIndex(urlIndex);
        }
    }

    private void startMediaPlayer() {
        if (playerDataObj == null || bookState == null) {
            if (playCallBack != null) playCallBack.audioPlayError();
            return;
        }
        // Records the entity's page as the one currently playing media before loading begins.
        bookState.currentMediaPageNo = playerDataObj.pageNo;
        preStart();
    }

    String[] getAudioPlayInfo() {
        return getAudioInfo();
    }

    /**
     * Clears the callback first, so the following steps report nothing. It then releases the
     * player, sets the handler to null and unregisters the receiver, so this must be the last call
     * on the instance.
     */
    void clearPlayManager() {
        playCallBack = null;
        resetVariable();
        removeFinishHandler();
        removePlayer();
        BroadcastTool.unregisterLocalReceiver(mReceiver);
    }

    private void resetVariable() {
        playLinkObjId = -1;
        lastAudioCachePath = null;
    }

    /**
     * Removes every pending message of both kinds, which stops the progress loop and the end-time
     * check.
     */
    private void clearFinishHandler() {
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
    }

    private void removeFinishHandler() {
        clearFinishHandler();
        mHandler = null;
    }

    /**
     * Calls stop only while playing, then releases the native player and drops the reference.
     */
    private void removePlayer() {
        audioPlaying = false;
        audioFocusHelper.abandonFocus();
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    /**
     * Listens for the download of a missing file finishing and for the decode worker's success
     * signal; MediaPlayerReceiver continues the start flow for both.
     */
    private void initReceiver() {
        mReceiver = new MediaPlayerReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bravano.vvportal.viewer.download.media.jump.over");
        intentFilter.addAction("com.bravano.vvportal.viewer.media.audio.decode.Success");
        BroadcastTool.registerLocalReceiver(mReceiver, intentFilter);
    }

    private void initAudioListener() {
        if (player != null) {
            // After prepareAsync finishes, the duration is stored and the player seeks to the
            // start offset; playback itself waits for the seek to complete.
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    audioTotalTime = player.getDuration();
                    audioStartPlay(audioStartTime);
                }
            });
            // Starts playback after every seek, including the seek to the start offset and seeks
            // requested through changeTimePlay.
            player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    audioStartPlayHandler();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    urlPlayEnd();
                }
            });
            // Returning true marks the error as handled, so the completion listener is not also
            // called.
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    playError();
                    return true;
                }
            });
        }

    }

    /**
     * Branches on whether the entry's file is on disk. Without the file, playback resumes only
     * when the download broadcast for the same link id and event type arrives.
     */
    private void preStart() {
        if (getPlayParams()) {
            File fdir = new File(audioSrcPath);
            if (!fdir.exists()) {
                //通知下载办法
                int playMode = 0;
                if (playCallBack != null) playMode = playCallBack.getPlayMode();
                // Only play modes 2, 3 and 6 show the loading info while the file is fetched.
                if(playMode == 2 || playMode == 3 || playMode == 6){
                    if(playCallBack != null) playCallBack.switchAudioLoadInfo(true);
                }
                if(bookState != null){
                    DownloadManager.getInstance().mediaJump(bookState.bookId,bookState.book.type,bookState.isOffLineRead,audioObjId,audioEventType,audioMediaId);
                }
            } else {
                if(playCallBack != null) playCallBack.switchAudioLoadInfo(false);
                decodeMedia();
            }
        } else {
            playError();
        }
    }

    /**
     * Loads the current entry into the audio fields. An empty time becomes 0, and an unparsable
     * time sets both to 0; a missing or bad media id becomes 0, since parseInt also throws
     * NumberFormatException on null. For example, a start of "1500" makes onPrepared seek to 1500
     * ms. Returns false when the index is out of range or the file name is empty.
     */
    private boolean getPlayParams() {
        if (playerDataObj != null && playerDataObj.eventAudioUrlArray != null) {
            if (urlIndex > -1 && urlIndex < playerDataObj.eventAudioUrlArray.size()) {
                HashMap<String, String> fileMap = playerDataObj.eventAudioUrlArray.get(urlIndex);
                audioSrcPath = fileMap.get("KEY_FILE_NAME");

                lastAudioCachePath = "";

                String startTimeStr = fileMap.get("KEY_START_TIME");
                String endTimeStr = fileMap.get("KEY_END_TIME");

                try{
                    audioStartTime = TextUtils.isEmpty(startTimeStr)? 0 : Integer.parseInt(startTimeStr);
                    audioEndTime = TextUtils.isEmpty(endTimeStr)? 0 : Integer.parseInt(endTimeStr);
                }catch (NumberFormatException e){
                    audioStartTime = 0;
                    audioEndTime = 0;
                    e.printStackTrace();
                }

                // Progress reports start from the clip offset until the player gives a real
                // position.
                audioCurrentTime = audioStartTime;
                audioPWD = fileMap.get("KEY_MEDIA_PWD");
                audioObjId = playerDataObj.objId;
                audioEventType = playerDataObj.eventType;

                try{
                    audioMediaId = Integer.parseInt(fileMap.get("KEY_MEDIA_ID"));
                }catch (NumberFormatException e){
                    e.printStackTrace();
                    audioMediaId = 0;
                }

                if (TextUtils.isEmpty(audioSrcPath)) {
                    return false;
                } else {
                    return true;
                }
            }
        }

        return false;
    }

    private void decodeMedia() {
        // Copies the path and password before the hand-off, so the worker decodes one consistent
        // entry even if the fields change meanwhile.
        String srcPath = audioSrcPath, pwd = audioPWD;
        VVPApplication.instance.executorService.execute(
                () -> {
                    try {
                        if (bookState == null) {playError();return;}
                        String cachePath = FileUtil.getCacheFilePathAndDecode(bookState.bookId, srcPath, pwd);
                        // 解码时已换了别的音频：这次的结果不用
                        if (!srcPath.equals(audioSrcPath)) return;
                        // A null cache path means decoding failed, and it is reported as an error.
                        lastAudioCachePath = cachePath;
                        if (lastAudioCachePath == null) {
                            playError();
                        } else {
                            File f = new File(lastAudioCachePath);
                            // 获取文件对象
                            if (f.exists()) {
                                // The usage statistic is recorded only once a decoded file exists.
                                StatisticWorker.clickAudio(bookState.bookId,
                                        bookState.book.companyId,
                                        playerDataObj.pageNo,
                                        bookState.serialNo,
                                        audioMediaId,
                                        1);
                                // The worker never touches the player; the receiver does the reset
                                // and prepare after this broadcast.
                                sendDecodeSuccess();
                            } else {
                                playError();
                            }
                        }

                    } catch (Exception e) {
                        // Exceptions from decoding are only logged, and the callback is not told.
                        LogTool.error(e);
                    }
                });
    }

    private void sendDecodeSuccess() {
        BroadcastTool.sendLocalBroadcast(new Intent("com.bravano.vvportal.viewer.media.audio.decode.Success"));
    }

    /**
     * Binds focus requests to the service; this object receives the focus callbacks.
     */
    void setAudioFocus(PDFMediaService service) {
        audioFocusHelper = new AudioFocusHelper(service, this);
    }

    @Override
    public void onGainAudioFocus() {
        // Restores full volume after ducking. It resumes only if audio was playing before a
        // transient loss; a user pause cleared audioPlaying, so the player stays paused.
        if (player != null) {
            player.setVolume(1.0f, 1.0f);
            if (audioPlaying) {
                player.start();
            }
        }

    }

    @Override
    public void onLossAudioFocus() {
        // A permanent loss pauses the player and then reports the loss to the callback as a play
        // error.
        pauseAudioHandler();
        playError();
    }

    @Override
    public void onLossTransientAudioFocus() {
        try {
            if (player.isPlaying()) player.pause();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }

    }

    @Override
    public void onLossTransientCanDuckAudioFocus() {
        // Lowers the volume to a tenth instead of pausing; onGainAudioFocus restores it.
        if (player != null && player.isPlaying()) {
            player.setVolume(0.1f, 0.1f);
        }

    }

    private void audioStartPlay(int startTime) {
        player.seekTo(startTime);
    }

    private void audioStartPlayHandler() {
        int playMode = 0;
        if(playCallBack != null) playMode = playCallBack.getPlayMode();

        // Play mode 0 pauses the player instead of starting it.
        if (playMode == 0) {  //不允许播放
            pauseAudioHandler();
        } else {
            // Without audio focus nothing plays, and an error is reported.
            if (player != null && audioFocusHelper.requestFocus()) {
                try {
                    player.setVolume(1.0f, 1.0f);
                    player.start();
                    // Removing the pending message first keeps a single progress loop when this
                    // method runs again after a seek.
                    mHandler.removeMessages(MESSAGE_LESSON_UPDATE_PROGRESS);
                    mHandler.sendEmptyMessageDelayed(MESSAGE_LESSON_UPDATE_PROGRESS, UPDATE_PROGRESS_TIME_INTERVAL);
                    audioPlaying = true;
                    playLinkObjId = playerDataObj.objId;
                    // The end check is posted 500 ms early and then polled. With an end of 30000
                    // and a position of 10000, the first check runs after 19500 ms.
                    if(audioEndTime > 0) mHandler.sendEmptyMessageDelayed(MESSAGE_MUSIC_URL_PLAY_FINISH, audioEndTime - player.getCurrentPosition() - 500);
                }catch (IllegalStateException e){
                    e.printStackTrace();
                    playError();
                }

            } else {
                playError();
            }
        }
    }

    /**
     * Clears audioPlaying so that regaining focus does not resume playback. The paused broadcast
     * is sent even when no player exists.
     */
    private void pauseAudioHandler() {
        audioPlaying = false;
        if (player != null) {
            audioFocusHelper.abandonFocus();
            try {
                if (player.isPlaying()) {
                    player.pause();
                }
            }catch (IllegalStateException e){
                e.printStackTrace();
            }

            mHandler.removeMessages(MESSAGE_LESSON_UPDATE_PROGRESS);
        }
        clearFinishHandler();
        BroadcastTool.sendLocalBroadcast(new Intent("com.bravano.vvportal.viewer.media.audio.paused"));
    }

    private void urlPlayEnd() {
        audioUrlPlayEnd(playLinkObjId);
    }

    /**
     * Resets the link id and cache path, so a late completion event no longer advances the list,
     * and stops all timers before telling the callback.
     */
    private void playError() {
        resetVariable();
        clearFinishHandler();
        audioFocusHelper.abandonFocus();
        if (playCallBack != null) playCallBack.audioPlayError();
    }

    /**
     * Seeks only when the request matches the playing entity and entry. onSeekComplete then
     * restarts playback and reschedules the end check.
     */
    private void changeTimePlayHandler(int time, int linkObjId, int index) {
        if (player != null && player.isPlaying()) {
            if (playerDataObj.objId == linkObjId && index == urlIndex) {
                player.seekTo(time);
            }
        }
    }

    private void changeVolumePlayHandler(float volume, int linkObjId, int index) {
        if (player != null && player.isPlaying()) {
            if (playerDataObj.objId == linkObjId && index == urlIndex) {
                if(playCallBack != null) playCallBack.setAudioSystemValue(volume);
            }
        }
    }


    /**
     * Drops duplicate checks, then polls every 10 ms until the position reaches the end time. At
     * that point the clip is paused and the list advances as if the file had completed.
     */
    private void whetherStopAudio() {
        mHandler.removeMessages(MESSAGE_MUSIC_URL_PLAY_FINISH);
        audioCurrentTime = player.getCurrentPosition();
        if (audioEndTime <= 0 || audioCurrentTime < audioEndTime) {
            mHandler.sendEmptyMessageDelayed(MESSAGE_MUSIC_URL_PLAY_FINISH, CHECK_COMPLETE_TIME_INTERVAL);
        } else {
            pauseAudioHandler();
            urlPlayEnd();
        }
    }

    /**
     * Returns start, current, end, volume, link id and entry index as strings, or null when there
     * is no callback. The end falls back to the file duration when no end time is set, and the
     * current time is the live position only while playing.
     */
    private String[] getAudioInfo() {
        if(playCallBack != null){
            int currentTime = player.isPlaying() ? player.getCurrentPosition() : audioCurrentTime;
            int endTime = audioEndTime > 0 ? audioEndTime : audioTotalTime;
            float systemVolume = playCallBack.getSystemVolume();
            int linkId = playerDataObj.objId;
            return new String[]{String.valueOf(audioStartTime), String.valueOf(currentTime), String.valueOf(endTime), String.valueOf(systemVolume), String.valueOf(linkId), String.valueOf(urlIndex)};
        }
        return null;
    }

    public interface PlayManagerCallBack{
        void audioPlayError();
        void showAnimAudio(boolean show);
        void playFinish();
        float getSystemVolume();
        void setAudioSystemValue(float value);
        void switchAudioLoadInfo(boolean show);
        int getPlayMode();
    }

    class MediaPlayerReceiver extends BroadcastReceiver {
        MediaPlayerReceiver(){}
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action != null) {
                switch (action) {
                    // Only a download that matches the waiting entity's link id and event type
                    // resumes decoding.
                    case "com.bravano.vvportal.viewer.download.media.jump.over":
                        int linkId = intent.getIntExtra("jumpLinkId",0);
                        int eventType = intent.getIntExtra("jumpEventType",0);
                        if(linkId == audioObjId && eventType == audioEventType){
                            decodeMedia();
                        }
                        break;
                    case "com.bravano.vvportal.viewer.media.audio.decode.Success":
                        try {
                            // Reset returns the player to its idle state so a new data source can
                            // be set; prepareAsync then leads to onPrepared.
                            player.reset();
                            player.setDataSource(lastAudioCachePath);
                            player.prepareAsync();
                        } catch (Exception e) {
                            e.printStackTrace();
                            playError();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
