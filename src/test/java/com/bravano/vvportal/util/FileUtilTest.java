/*
 * Writes a subtitle file encrypted by StsFSCNativeClass with a key from DemoTool written twice,
 * then reads it through SubtitleWorker.parseLrcFile. The read yields the title and the timed
 * lines. The first read must leave the file's encrypted bytes unchanged. After the file is
 * rewritten with a later modification time, the next read must return the new lines.
 */
package com.bravano.vvportal.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.SafetyFile.StsFSCNativeClass;
import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.multimedia.subtitle.SubtitleWorker;
import com.bravano.vvportal.multimedia.subtitle.VVPLrc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 书内加密资源解密到缓存：字幕按 SubtitleWorker 的方式读取，文件更新后缓存随之更新，原文件保持加密
 */
@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    private static final int BOOK_ID = 4401;
    private static final String URL = "http://cdn.example/book/4401/lesson1.lrc";

    @Before
    public void setUp() throws InterruptedException {
        // 应用首次启动时在 executorService 上清理旧数据（删除应用目录下的文件）：先等它做完
        ExecutorService startTasks = VVPApplication.instance.executorService;
        VVPApplication.instance.executorService = Executors.newCachedThreadPool();
        startTasks.shutdown();
        assertTrue(startTasks.awaitTermination(10, TimeUnit.SECONDS));
        // Mounted state lets FileTool resolve its external storage paths.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void encryptedSubtitleIsDecryptedToTheCacheAndRefreshedWhenTheFileChanges() throws Exception {
        File file = FileTool.getSubtitleFile(BOOK_ID, URL);
        byte[] first = writeEncrypted(file, "[ti:Lesson 1]\n[00:01.00]Hello\n[00:03.50]Good morning\n");
        // A fixed modification time, which the rewrite below moves forward.
        file.setLastModified(1_700_000_000_000L);

        VVPLrc lrc = SubtitleWorker.parseLrcFile(BOOK_ID, 1, URL);
        assertEquals("Lesson 1", lrc.title);
        assertEquals(2, lrc.lrcList.size());
        assertEquals("Hello", lrc.lrcList.get(0).content);
        // [00:01.00] is 1 s, so 1000 ms; [00:03.50] is 3.5 s, so 3500 ms.
        assertEquals(1000, lrc.lrcList.get(0).time);
        assertEquals("Good morning", lrc.lrcList.get(1).content);
        assertEquals(3500, lrc.lrcList.get(1).time);
        assertArrayEquals(first, Files.readAllBytes(file.toPath()));

        // 重新下载的字幕比缓存新：再次读取时重新解密
        writeEncrypted(file, "[ti:Lesson 1]\n[00:02.00]Hi again\n");
        // One minute ahead of now, so the file is newer than anything cached by the first read.
        file.setLastModified(System.currentTimeMillis() + 60_000L);
        lrc = SubtitleWorker.parseLrcFile(BOOK_ID, 1, URL);
        assertEquals(1, lrc.lrcList.size());
        assertEquals("Hi again", lrc.lrcList.get(0).content);
        assertEquals(2000, lrc.lrcList.get(0).time);
    }

    // 与出版方的字幕文件相同：以 SubtitleWorker 的密钥（双写）加密
    private static byte[] writeEncrypted(File file, String text) throws IOException {
        // The result of DemoTool.socialEIrelia is used as it is, doubled. The encrypted bytes are
        // returned so the test can compare the file after reading.
        String key = DemoTool.socialEIrelia(new int[]{0});
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        byte[] data = StsFSCNativeClass.getEnCryptData(plain, plain.length, key + key);
        file.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(file)) {
            os.write(data);
        }
        return data;
    }
}
