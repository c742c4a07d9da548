/*
 * Stores course-card collects through the shared database instance on a background executor. It
 * checks that a second insert with an existing collectId replaces the earlier row, that counts and
 * lists are kept per first value and user, and that a delete by collectId and user removes just
 * that row.
 */
package com.bravano.vvportal.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bravano.vvportal.course.datasource.local.CourseCardCollect;
import com.bravano.vvportal.course.datasource.local.CourseCardCollectDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 课程卡片的收藏：CourseCardActivity 存入服务器返回的收藏，BookStoreActivity 按书和用户计数
 */
@RunWith(RobolectricTestRunner.class)
public class CourseCardDatabaseTest {

    @Test
    public void collectsStoredThroughGetInstanceAreCountedAndListedPerBookAndUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Room 不许在主线程访问数据库，app 也在后台线程上做
        ExecutorService io = Executors.newSingleThreadExecutor();
        try {
            // The lambda returns null so that it runs as a Callable. get() then rethrows any
            // assertion failure from the worker thread, wrapped in an ExecutionException, and
            // gives up after ten seconds.
            io.submit(() -> {
                CourseCardCollectDao dao = CourseCardDatabase.getInstance(context).getCourseCardCollectDao();
                dao.insertAll(Arrays.asList(
                        new CourseCardCollect(801, 3, 30, 1001, 90001, 77, 1000L),
                        new CourseCardCollect(801, 3, 30, 1002, 90002, 77, 3000L),
                        new CourseCardCollect(801, 3, 31, 1003, 90003, 78, 2000L),
                        new CourseCardCollect(802, 4, 40, 1004, 90004, 77, 4000L)));
                // 同一 collectId 再次收到时替换旧的
                dao.insertAll(Arrays.asList(new CourseCardCollect(801, 3, 30, 1005, 90001, 77, 2000L)));

                // Worked count: for 801 and 77, rows 90001 and 90002 were inserted and 90001 was
                // then replaced, which leaves two. The 78 row and the 802 row are not counted.
                assertEquals(2, dao.getCount(801, 77));
                List<CourseCardCollect> list = dao.findAllById(801, 77);
                assertEquals(2, list.size());
                // The expected order puts 90002 (last value 3000) before the replaced 90001 (last
                // value now 2000).
                assertEquals(90002, list.get(0).collectId);
                assertEquals(90001, list.get(1).collectId);
                assertEquals(1005, list.get(1).itemId);
                assertEquals(1005, dao.findById(801, 77, 3, 1005).itemId);

                dao.deleteById(90002, 77);
                // The delete takes 801/77 from two rows to one, while the 801/78 row still counts
                // one.
                assertEquals(1, dao.getCount(801, 77));
                assertEquals(1, dao.getCount(801, 78));
                return null;
            }).get(10, TimeUnit.SECONDS);
        } finally {
            io.shutdown();
        }
    }
}
