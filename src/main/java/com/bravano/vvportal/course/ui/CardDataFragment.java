/*
 * Builds the HTML for each card face from three decrypted zips: a header, a footer and a detail
 * zip of concatenated card bodies. Header and footer text is cached per zip name in two maps. Only
 * the most recently decrypted detail zip is kept in memory. Downloads run by blocking on the
 * network call, so callers must already be off the main thread. A finished detail download is
 * announced with CardContentDownloadOKEvent, and each assembled card is announced with
 * CardContentReadyEvent. Because the instance is retained, these caches survive activity
 * recreation.
 */
package com.bravano.vvportal.course.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bravano.vvportal.VVPADBaseActivity;
import com.bravano.vvportal.VVPBaseFragment;
import com.bravano.vvportal.course.CourseCardWorker;
import com.bravano.vvportal.course.datasource.local.CourseCardGroup;
import com.bravano.vvportal.course.datasource.local.CourseCardItem;
import com.bravano.vvportal.course.event.CardContentDownloadOKEvent;
import com.bravano.vvportal.course.event.CardContentReadyEvent;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.network.RequestWorker;
import com.bravano.vvportal.network.framework.NetworkTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 卡片数据：下载并解密卡片头部、尾部、内容zip，拼出每张卡片正反面的html。
 * 保留实例，页面重建时不重复解密。
 */
public class CardDataFragment extends VVPBaseFragment {

    // 头部/尾部zip名 -> 解密后的内容
    private final Map<String, String> headerMap = new HashMap<>();
    /**
     * Both maps are guarded by synchronizing on this fragment, because prepare and get calls can
     * arrive from different threads.
     */
    private final Map<String, String> footerMap = new HashMap<>();

    // 最近一次解密的内容zip
    private String detailZipPath;
    /**
     * Single-entry cache: detailContent holds the decrypted bytes of the zip at detailZipPath, and
     * a request for any other path replaces it.
     */
    private byte[] detailContent;

    @Override
    protected void onAttachContext(Context context) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the header, footer and detail caches across configuration
        // changes instead of decrypting again.
        setRetainInstance(true);
    }

    public synchronized String getHeader(String headerZip) {
        return headerMap.get(headerZip);
    }

    public synchronized String getFooter(String footerZip) {
        return footerMap.get(footerZip);
    }

    /* 准备卡片头部/尾部：没有zip时下载，解密后缓存 */
    public synchronized void prepareHeaderFooterZip(int bookId, String link, File zipFile, boolean isHeader, CourseCardGroup group) {
        // The same method serves both ends, so isHeader picks both the zip name and the map that
        // will receive the content.
        String zipName = isHeader ? group.headerZip : group.footerZip;
        Map<String, String> map = isHeader ? headerMap : footerMap;
        // Only non-empty content is ever stored, so a previous failure leaves no entry and the
        // next call retries.
        if (!TextUtils.isEmpty(map.get(zipName))) return;

        // An existing file is used as is; the download runs only when the file is missing, and a
        // failed download skips decryption entirely.
        if (!zipFile.exists() && !download(link, zipFile)) {
            LogTool.i("card " + bookId + " header/footer download fail: " + link);
            return;
        }

        String content = CourseCardWorker.getZipEncContent(group, zipFile, true);
        // Empty decryption output is not cached, which keeps the early return above from treating
        // a failure as done.
        if (!TextUtils.isEmpty(content)) {
            map.put(zipName, content);
        }
    }

    /* 下载卡片内容zip，完成后通知卡片页加载 */
    public void startDownloadCardDetailZip(File zipFile, String zipUrl, int libraryId, int itemId, CourseCardGroup group, int bookId) {
        // Download status is decided under the fragment lock, so it cannot overlap a header or
        // footer download. The event is posted outside the lock.
        boolean ok;
        synchronized (this) {
            ok = zipFile.exists() || download(zipUrl, zipFile);
        }

        if (ok) {
            EventBus.getDefault().post(new CardContentDownloadOKEvent(libraryId, itemId, zipFile, group));
        } else {
            LogTool.i("card " + bookId + " detail download fail: " + zipUrl);
            // When the fragment is detached, getActivity is null and instanceof is false, so a
            // failure is only logged.
            if (getActivity() instanceof VVPADBaseActivity) {
                ((VVPADBaseActivity) getActivity()).errToastNetwork();
            }
        }
    }

    /* 从内容zip中取出卡片正反面，拼上头部尾部 */
    public void handleCardDetailContent(File zipFile, CourseCardGroup group, CourseCardItem item, int pos) {
        // position holds four ints, as front start, front length, back start and back length, so a
        // card without it cannot be sliced.
        if (item.position == null) return;

        // A null here means the zip could not be read or decrypted. In that case no event is
        // posted, and the card keeps whatever it showed before.
        byte[] content = getDetailContent(zipFile, group);
        if (content == null) return;

        // Either lookup is null when prepareHeaderFooterZip has not cached that zip yet, and
        // buildHtml then simply omits that part.
        String header = getHeader(group.headerZip);
        String footer = getFooter(group.footerZip);

        String front = null;
        String back = null;
        if (item.isFrontEnable()) {
            // For example, position {0, 120, 120, 80} slices bytes 0 to 119 for the front and 120
            // to 199 for the back out of the shared decrypted buffer.
            front = buildHtml(header, content, item.position[0], item.position[1], footer);
        }
        if (item.isBackEnable()) {
            back = buildHtml(header, content, item.position[2], item.position[3], footer);
        }

        // A face that is disabled, or whose slice fails the bounds check, is sent as null.
        EventBus.getDefault().post(new CardContentReadyEvent(pos, front, back));
    }

    private synchronized byte[] getDetailContent(File zipFile, CourseCardGroup group) {
        String path = zipFile.getAbsolutePath();
        // The file is decrypted again when the path changes or nothing is cached. A failed read
        // keeps the previous zip's bytes and path untouched.
        if (!path.equals(detailZipPath) || detailContent == null) {
            try {
                byte[] content = CourseCardWorker.getDetailZipContent(group, readFile(zipFile));
                if (content == null) return null;
                detailContent = content;
                detailZipPath = path;
            } catch (IOException e) {
                LogTool.error(e);
                return null;
            }
        }
        return detailContent;
    }

    private static String buildHtml(String header, byte[] content, int start, int length, String footer) {
        // A slice must lie inside the buffer. For a 100-byte buffer, start 90 with length 20 ends
        // at 110 and yields null.
        if (start < 0 || length < 0 || start + length > content.length) return null;

        StringBuilder sb = new StringBuilder();
        if (header != null) sb.append(header);
        // The slice is decoded as UTF-8, so a start or end falling inside a multi-byte character
        // produces replacement characters.
        sb.append(new String(content, start, length, StandardCharsets.UTF_8));
        if (footer != null) sb.append(footer);
        return sb.toString();
    }

    /**
     * blockingGet waits for the whole transfer on the calling thread, which is why every caller
     * above is expected to run in the background.
     */
    private static boolean download(String url, File saveTo) {
        if (!RequestWorker.networkIsAvailable()) return false;
        try {
            String result = NetworkTool.getRx(url, saveTo.getAbsolutePath()).blockingGet();
            // Success needs both the literal "OK" result and the file actually present on disk.
            // Any exception counts as failure.
            return "OK".equals(result) && saveTo.exists();
        } catch (Exception e) {
            LogTool.error(e);
            return false;
        }
    }

    /**
     * The whole zip is read into memory in 8 KB chunks, since decryption takes the full byte
     * array.
     */
    private static byte[] readFile(File file) throws IOException {
        try (InputStream is = new FileInputStream(file); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        }
    }
}
