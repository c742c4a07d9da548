/*
 * Static helpers for course card content, collections and exams. On the file path,
 * getZipEncContent optionally decrypts the whole file with a key from getKey and returns the first
 * zip entry as a String; on the byte path, getDetailZipContent always decrypts and returns that
 * entry as bytes. saveCollect and delCollect send a request on the io scheduler, update the local
 * card database on success, and post a result event that carries null on failure. openExam checks
 * the network and a non-empty URL, stops multimedia, then opens the exam screen.
 */
package com.bravano.vvportal.course;

import android.text.TextUtils;

import com.SafetyFile.StsFSCNativeClass;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.activity.VVPTokenActivity;
import com.bravano.vvportal.course.datasource.local.CourseCardCollect;
import com.bravano.vvportal.course.datasource.local.CourseCardGroup;
import com.bravano.vvportal.course.datasource.local.CourseCardItem;
import com.bravano.vvportal.course.event.OnDelCardCollectEvent;
import com.bravano.vvportal.course.event.OnSaveCardCollectEvent;
import com.bravano.vvportal.course.ui.CourseExamActivity;
import com.bravano.vvportal.database.CourseCardDatabase;
import com.bravano.vvportal.entity.Book;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.multimedia.event.RemoveCtlAllEvent;
import com.bravano.vvportal.multimedia.playback.MultimediaService;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.ResponseWorker;
import com.bravano.vvportal.statistic.StatisticWorker;
import com.bravano.vvportal.util.DigestUtil;

import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class CourseCardWorker {
    /**
     * With isZip true the file is decrypted in memory first; with false it is read directly as a
     * zip. Only the first entry is copied either way.
     */
    public static String getZipEncContent(CourseCardGroup courseCardGroup, File file, boolean isZip) {
        // The key is built even when isZip is false, so courseCardGroup must be non-null on both
        // paths.
        String key = getKey(courseCardGroup);

        ZipInputStream zipInputStream = null;
        ByteArrayOutputStream out = null;
        String content = null;
        try {
            if (isZip) {
                byte[] content_byte = decryptFile(file, key);
                zipInputStream = new ZipInputStream(new ByteArrayInputStream(content_byte));
            } else {
                zipInputStream = new ZipInputStream(new FileInputStream(file));
            }

            out = new ByteArrayOutputStream();
            int readLen;
            // If the archive has no entry, the result is an empty string, not null.
            if (zipInputStream.getNextEntry() != null) {
                byte[] buffer = new byte[4096];
                while ((readLen = zipInputStream.read(buffer, 0, buffer.length)) != -1) {
                    out.write(buffer, 0, readLen);
                }
            }
            out.flush();
            // toString() decodes with the platform default charset.
            content = out.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipInputStream != null)
                    zipInputStream.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return content;
    }

    /**
     * Returns null for null input or on an IOException. A decrypted archive with no entry gives an
     * empty array.
     */
    public static byte[] getDetailZipContent(CourseCardGroup courseCardGroup, byte[] content_byte) {
        byte[] de_bytes = null;
        if (content_byte != null) {
            String key = getKey(courseCardGroup);
            // The key is passed doubled, as key + key, the same form decryptFile uses.
            de_bytes = StsFSCNativeClass.getDeCryptData(content_byte, content_byte.length, key + key);
            ZipInputStream zipInputStream = null;
            ByteArrayOutputStream out = null;
            try {
                zipInputStream = new ZipInputStream(new ByteArrayInputStream(de_bytes));
                out = new ByteArrayOutputStream();
                if (zipInputStream.getNextEntry() != null) {
                    int b;
                    // Reads one byte at a time, unlike the 4096-byte buffer in getZipEncContent;
                    // the bytes produced are the same.
                    while ((b = zipInputStream.read()) != -1) {
                        out.write(b);
                    }
                }
                out.flush();
                // The finally block still runs after this return and closes both streams.
                return out.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (zipInputStream != null)
                        zipInputStream.close();
                    if (out != null)
                        out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Loads the whole file into memory before decrypting, so memory use grows with file size.
     * IOException goes to the caller.
     */
    private static byte[] decryptFile(File file, String key) throws IOException {
        BufferedInputStream bufferedInputStream = null;
        ByteArrayOutputStream out = null;

        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
            out = new ByteArrayOutputStream();
            int b;
            while ((b = bufferedInputStream.read()) != -1) {
                out.write(b);
            }
            out.flush();
            // Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray() below
            // still works and the close in finally also has no effect.
            out.close();
            byte[] content = out.toByteArray();
            return StsFSCNativeClass.getDeCryptData(content, content.length, key + key);
        } finally {
            if (bufferedInputStream != null)
                bufferedInputStream.close();
            if (out != null)
                out.close();
        }
    }

    /**
     * A fixed prefix followed by DigestUtil.md5 of groupIdentify, createTime and signIdf joined
     * with +. Changing those fields or their order changes the key, so content made with the old
     * key will not decrypt the same way.
     */
    private static String getKey(CourseCardGroup courseCardGroup) {
        return "bravano" + DigestUtil.md5(courseCardGroup.groupIdentify + courseCardGroup.createTime + courseCardGroup.signIdf);
    }

    /**
     * readLine() drops line terminators, so lines are joined with no separator: a file holding a,
     * a newline, then b returns ab. On IOException the text read so far is returned, which may be
     * empty.
     */
    public static String getFileContent(String path) {
        //TODO efficiency to be optimized
        StringBuilder sb = new StringBuilder();
        String line = null;
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    //SaveGroupCollect
    public static void saveCollect(int flag, CourseCardItem courseCardItem, CourseCardGroup courseCardGroup, int groupType, int eventFlag, boolean isFromCollect)
            throws UnsupportedEncodingException, JSONException {

        // When called from a collect entry without a group, the group is looked up in the local
        // database by the collect's groupId and libraryId.
        if (isFromCollect && courseCardGroup == null && courseCardItem.collect != null) {
            courseCardGroup = CourseCardDatabase.getInstance(VVPApplication.instance)
                    .getCourseCardGroupDao().findById(courseCardItem.collect.groupId, courseCardItem.collect.libraryId);
        }
        // With no group there is no request and no OnSaveCardCollectEvent, so a caller waiting for
        // the event gets none from this call.
        if (courseCardGroup == null) return;
        // A copy is needed because courseCardGroup is reassigned above, and the lambda can only
        // capture an effectively final variable.
        CourseCardGroup finalCourseCardGroup = courseCardGroup;

        RequestWorker.saveCardCollect(flag, courseCardItem.itemId, courseCardItem.libraryId,
                finalCourseCardGroup.groupId, courseCardItem.signIdf).subscribeOn(Schedulers.io())
                .subscribe((result, throwable) -> {
                    try {
                        // A failed request arrives as a null result and, like a parse failure,
                        // posts a null list.
                        if (result != null) {
                            List<CourseCardCollect> collectList = ResponseWorker.parseSaveGroupCollect(result
                                    , courseCardItem, finalCourseCardGroup, flag, groupType);

                            // Collects are stored before the event is posted, so listeners that
                            // read the database already see them.
                            CourseCardDatabase.getInstance(VVPApplication.instance)
                                    .getCourseCardCollectDao().insertAll(collectList);
                            EventBus.getDefault()
                                    .post(new OnSaveCardCollectEvent(collectList, eventFlag));
                        } else {
                            EventBus.getDefault().post(new OnSaveCardCollectEvent(null, eventFlag));
                        }
                    } catch (Exception e) {
                        // Exceptions from parsing or inserting also post a null-list event.
                        EventBus.getDefault().post(new OnSaveCardCollectEvent(null, eventFlag));
                    }
                });
    }

    /**
     * Deletes on the server first. Only when the response parses to 1 is the local row removed by
     * collectId and userId and the collect passed in the event.
     */
    public static void delCollect(int flag, CourseCardCollect courseCardCollect, int eventFlag) throws UnsupportedEncodingException, JSONException {
        RequestWorker.delCardCollect(flag, courseCardCollect.collectId)
                .subscribeOn(Schedulers.io())
                .subscribe((result, throwable) -> {
                    try {
                        if (result != null) {
                            int delResult = ResponseWorker.parseDelGroupCollect(result);
                            if (delResult == 1) {
                                CourseCardDatabase.getInstance(VVPApplication.instance)
                                        .getCourseCardCollectDao().deleteById(courseCardCollect.collectId, courseCardCollect.userId);
                                EventBus.getDefault().post(new OnDelCardCollectEvent(courseCardCollect, eventFlag));
                            } else {
                                // Any other parse result leaves the local row in place and posts a
                                // null collect.
                                EventBus.getDefault().post(new OnDelCardCollectEvent(null, eventFlag));
                            }
                        } else {
                            EventBus.getDefault().post(new OnDelCardCollectEvent(null, eventFlag));
                        }
                    } catch (Exception e) {
                        // Exceptions also post a null collect, so listeners treat null as failure.
                        EventBus.getDefault().post(new OnDelCardCollectEvent(null, eventFlag));
                        e.printStackTrace();
                    }
                });
    }

    /**
     * The network is checked first, so an empty exam URL with no network shows the network toast,
     * not the system toast.
     */
    public static void openExam(VVPTokenActivity context, Lesson lesson, Book book) {

        if (RequestWorker.networkIsAvailable()) {
            String realUrl = lesson.getRealExamUrl();

            if (!TextUtils.isEmpty(realUrl)) {
                //关闭在播放的多媒体
                EventBus.getDefault().post(new RemoveCtlAllEvent(true));
                // Playing media is removed and the media session destroyed before the exam screen
                // opens. Only this overload records the click statistic.
                MultimediaService.destroyMediaSession();
                //启动考试详情Activity
                CourseExamActivity.openExam(context, realUrl, book, lesson, true);
                //Statistic
                StatisticWorker.clickLesson(lesson, book);
            } else context.errToastSystem();
        } else context.errToastNetwork();
    }

    /**
     * Same checks and media shutdown as the lesson overload, but it opens the exam with no book or
     * lesson, passes false as the last flag and records no statistic.
     */
    public static void openExam(VVPTokenActivity context, String url) {
        if (RequestWorker.networkIsAvailable()) {

            if (!TextUtils.isEmpty(url)) {
                //关闭在播放的多媒体
                EventBus.getDefault().post(new RemoveCtlAllEvent(true));
                MultimediaService.destroyMediaSession();
                //启动考试详情Activity
                CourseExamActivity.openExam(context, url, null, null, false);
            } else context.errToastSystem();
        } else context.errToastNetwork();
    }
}
