/*
 * Records study time while a book viewer or a lesson is open. The static helpers send start and
 * stop commands to this service as Intents, and the service keeps at most one periodic viewer task
 * and one periodic lesson task on a single scheduler thread. Each start gets a fresh tid; its task
 * runs at once and then every STUDY_INTERVAL seconds. Stopping cancels the period and queues one
 * last run of the same task, so the first and last records of a tid bracket the session. onDestroy
 * stops both tasks before shutting the scheduler down.
 */
package com.bravano.vvportal.statistic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.multimedia.course.Lesson;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 学习时长统计：阅读器/课时打开期间定时记录（同一 tid），上传时按 tid 的首末记录计算时长
 */
public class StatisticService extends Service {

    /**
     * Values carried in KEY_FLAG; onStartCommand ignores any other value, including the -1 default
     * when the extra is missing.
     */
    private static final int FLAG_START_VIEWER = 1;
    private static final int FLAG_START_LESSON = 2;
    private static final int FLAG_STOP_VIEWER = 3;

    // 记录间隔（秒）
    private static final long STUDY_INTERVAL = 30;

    /**
     * The future and task are kept in pairs so that stopping can cancel the period and still run
     * the same task, with the same tid, one final time.
     */
    private ScheduledExecutorService scheduler;
    private ScheduledFuture<?> viewerFuture, lessonFuture;
    private ViewerStudyTask viewerTask;
    private LessonStudyTask lessonTask;

    /**
     * Sending this while viewer recording is active restarts it under a new tid; a running lesson
     * task is left alone.
     */
    public static void startViewerScheduler(Context context, Book book, Book pBook, String bv) {
        Intent intent = new Intent(context, StatisticService.class);
        intent.putExtra("KEY_FLAG", FLAG_START_VIEWER);
        intent.putExtra("KEY_BOOK", book);
        intent.putExtra("KEY_P_BOOK", pBook);
        intent.putExtra("KEY_BV", bv);
        context.startService(intent);
    }

    public static void startLessonScheduler(Context context, Book book, Lesson lesson, String bv) {
        Intent intent = new Intent(context, StatisticService.class);
        intent.putExtra("KEY_FLAG", FLAG_START_LESSON);
        intent.putExtra("KEY_BOOK", book);
        intent.putExtra("KEY_LESSON", lesson);
        intent.putExtra("KEY_BV", bv);
        context.startService(intent);
    }

    /**
     * Despite its name, this stops both the viewer task and the lesson task.
     */
    public static void stopViewerScheduler(Context context, Book book, Book pBook, String bv, Lesson lesson) {
        Intent intent = new Intent(context, StatisticService.class);
        intent.putExtra("KEY_FLAG", FLAG_STOP_VIEWER);
        intent.putExtra("KEY_BOOK", book);
        intent.putExtra("KEY_P_BOOK", pBook);
        intent.putExtra("KEY_LESSON", lesson);
        intent.putExtra("KEY_BV", bv);
        context.startService(intent);
    }

    /**
     * Stopping the service runs onDestroy, which still queues a final record for each active task.
     */
    public static void stopMyself(Context context) {
        context.stopService(new Intent(context, StatisticService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A single thread means viewer and lesson runs never overlap and run in submission order,
        // and the final run queued by stopViewer and stopLesson relies on that.
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        int flag = intent.getIntExtra("KEY_FLAG", -1);
        Book book = (Book) intent.getSerializableExtra("KEY_BOOK");
        Book pBook = (Book) intent.getSerializableExtra("KEY_P_BOOK");
        Lesson lesson = (Lesson) intent.getSerializableExtra("KEY_LESSON");
        String bv = intent.getStringExtra("KEY_BV");
        // Every command, stop included, needs a Book extra; without one the intent is ignored.
        if (book == null) {
            return START_NOT_STICKY;
        }

        switch (flag) {
            case FLAG_START_VIEWER:
                // Stopping the previous viewer task first writes its closing record under the old
                // tid, and only then does the new task start a new tid.
                stopViewer();
                viewerTask = new ViewerStudyTask(book, bv, newTid(), pBook);
                viewerFuture = schedule(viewerTask);
                break;
            case FLAG_START_LESSON:
                // A lesson start without a Lesson extra is dropped and leaves any current lesson
                // task running.
                if (lesson == null) break;
                stopLesson();
                lessonTask = new LessonStudyTask(book, lesson, bv, newTid());
                lessonFuture = schedule(lessonTask);
                break;
            case FLAG_STOP_VIEWER:
                stopViewer();
                stopLesson();
                break;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopViewer();
        stopLesson();
        // shutdown lets already queued tasks finish, so the final runs queued just above still
        // execute, while the cancelled periodic runs do not.
        scheduler.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private String newTid() {
        // The tid is the app id joined to the current time in milliseconds, so every record of one
        // session shares it.
        return VVPApplication.instance.appInfo.openAppId + "_" + System.currentTimeMillis();
    }

    private ScheduledFuture<?> schedule(Runnable task) {
        // An initial delay of 0 writes the first record immediately, then one every 30 seconds.
        // runSafely is needed because ScheduledExecutorService never runs a periodic task again
        // once a run throws.
        return scheduler.scheduleAtFixedRate(() -> runSafely(task), 0, STUDY_INTERVAL, TimeUnit.SECONDS);
    }

    // 结束时再记录一次，作为最后时间
    private void stopViewer() {
        if (viewerFuture != null) {
            viewerFuture.cancel(false);
            // cancel(false) lets a run already in progress finish. The task is captured before the
            // fields are cleared because the queued lambda runs later, on the scheduler thread.
            final ViewerStudyTask task = viewerTask;
            scheduler.execute(() -> runSafely(task));
            viewerFuture = null;
            viewerTask = null;
        }
    }

    private void stopLesson() {
        if (lessonFuture != null) {
            lessonFuture.cancel(false);
            final LessonStudyTask task = lessonTask;
            scheduler.execute(() -> runSafely(task));
            lessonFuture = null;
            lessonTask = null;
        }
    }

    /**
     * Only Exception is caught; an Error still escapes and ends that periodic schedule.
     */
    private void runSafely(Runnable task) {
        try {
            task.run();
        } catch (Exception e) {
            LogTool.error(e);
        }
    }
}
