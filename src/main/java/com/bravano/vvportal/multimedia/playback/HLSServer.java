/*
 * Runs a NanoHTTPD server that serves one lesson's HLS stream from local storage: a playlist, a
 * key and segment files, each chosen by path prefix in serve. setLesson must be called first to
 * supply the lesson and the book identity. Until then, and after any 404, all three routes answer
 * 404, because code_404 clears the lesson and the cached playlist. The playlist and key routes
 * compare request values with the current member and the stored book and lesson before reading the
 * lesson's HLS database. The segment route only checks that the resolved file lies inside the
 * lesson directory.
 */
package com.bravano.vvportal.multimedia.playback;

import android.text.TextUtils;

import com.android.awsomedemo.DemoTool;
import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.database.HLSDatabase;
import com.bravano.vvportal.logs.LogTool;
import com.bravano.vvportal.multimedia.course.Lesson;
import com.bravano.vvportal.multimedia.datasource.local.HLSData;
import com.bravano.vvportal.multimedia.datasource.local.HLSDataDao;
import com.bravano.vvportal.multimedia.datasource.local.HLSInfoDao;
import com.bravano.vvportal.network.RequestParamWorker;
import com.bravano.vvportal.util.FileTool;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放HLS流媒体的本地HTTP服务器
 * */
public class HLSServer extends NanoHTTPD {

    /**
     * Routes are matched with startsWith on the URI path, so longer paths with these prefixes also
     * match. TS_PATH ends in a slash, and whatever follows it becomes the segment name.
     */
    public static final String M3U8_PATH = "/vst.m3u8";
    public static final String KEY_PATH = "/vsi.key";
    public static final String TS_PATH = "/vsts/";

    /**
     * The last playlist served and the key it was built for. They are set only after a full
     * identity check passes and are cleared by code_404.
     */
    private String cacheKey;
    private String cacheM3U8;

    /**
     * The current lesson; null makes all routes answer 404. It is cleared by every 404, so one
     * failed request stops serving until setLesson runs again.
     */
    private Lesson lesson;

    private int bookId;
    private String bookIdf;
    private int bookCompanyId;

    public HLSServer(int port) {
        super(port);
    }

    @Override
    public Response serve(IHTTPSession session) {

        try {
            // URI.create throws on a malformed URI, and the catch below turns that into a 404.
            URI uri = URI.create(session.getUri());
            String uriPath = uri.getPath();

            if (uriPath.startsWith(M3U8_PATH)) {
                return getM3U8Response(session);
            } else if (uriPath.startsWith(KEY_PATH)) {
                return getKeyResponse(session);
            } else if (uriPath.startsWith(TS_PATH)) {
                return getTSResponse(session, uriPath);
            } else {
                return code_404();
            }
        } catch (Exception e) {
            // Any exception a handler does not catch itself ends here and becomes a 404, which
            // also resets the lesson and the cache. This includes a missing query parameter that
            // reaches decode or equals as null.
            LogTool.error(e);
            return code_404();
        }
    }

    private Response getTSResponse(IHTTPSession session, String uriPath) {
        try {
            if (lesson != null) {
                // ts文件位置
                String segNo = uriPath.substring(TS_PATH.length());

                // 解密后文件存储位置
                String tsFilePath = Lesson.getUrlDecData(lesson.lessonId, bookId, bookIdf, bookCompanyId, segNo, false);

                // Both paths are resolved canonically, and the segment file must sit under the
                // lesson's HLS directory. A segment name whose resolved path falls outside that
                // directory gets a 404.
                File lessonDir = FileTool.getLessonHLSDir(bookId, lesson.lessonFileUrl);
                File tsFile = new File(tsFilePath);
                if (!isInsideDir(lessonDir, tsFile)) {
                    return code_404();
                }

                FileInputStream fis = new FileInputStream(tsFile);
                // fis.available() is used as the fixed content length of the response.
                Response response = newFixedLengthResponse(Response.Status.OK, "application/octet-stream", fis, fis.available());
                response.addHeader("Access-Control-Allow-Origin", "*");
                response.setGzipEncoding(true);
                return response;
            } else {
                return code_404();
            }
        } catch (IOException e) {
            // Only IOException, for example a segment file that does not exist, is handled here.
            // Other exceptions go up to the catch in serve.
            e.printStackTrace();
            return code_404();
        }
    }

    private Response getKeyResponse(IHTTPSession session) throws IOException {

        if (lesson != null) {

            // All values below come from the query parameters; a parameter that is absent comes
            // back as null.
            Map<String, String> params = session.getParms();

            // 加密的signPwd
            String finalSignPwd = params.get("signPwd");
            String finalUserId = params.get("userId");
            String finalBookId = params.get("bookId");
            String finalBookIdentifier = params.get("bookIdentifier");
            String finalCompanyId = params.get("companyId");
            String finalCompanyIdentifier = params.get("companyIdentifier");
            String finalAppCompanyId = params.get("appCompanyId");
            String finalLessonId = params.get("lessonId");
            String finalSId = params.get("s_id");

            // 由 userId companyId companyIdentifier bookId bookIdentifier lessonId appCompanyId s_id 及盐值计算signPwd
            String secSignPwd = DemoTool.socialESona(new String[]{finalUserId, finalCompanyId, finalCompanyIdentifier, finalBookId, finalBookIdentifier, finalLessonId, finalAppCompanyId, finalSId, RequestParamWorker.HLS_KEY});

            // 解密后signPwd
            String decSignPwd = Lesson.getUrlDecData(lesson.lessonId, bookId, bookIdf, bookCompanyId, finalSignPwd, true);

            // The key is granted only when every check passes, in this order. The computed
            // secSignPwd must equal the decoded signPwd, and s_id must equal the fixed constant.
            // userId must match the member id held by VVPApplication, and bookId, bookIdentifier,
            // appCompanyId and lessonId must match the values from setLesson. The comparisons are
            // string equality, so "007" does not match a book id of 7.
            if (decSignPwd.equals(secSignPwd) && finalSId.equals(String.valueOf(1557048431)) && finalUserId.equals(String.valueOf(VVPApplication.instance.member.id)) && finalBookId.equals(String.valueOf(bookId)) && finalBookIdentifier.equals(String.valueOf(bookIdf)) && finalAppCompanyId.equals(String.valueOf(bookCompanyId)) && finalLessonId.equals(String.valueOf(lesson.lessonId))) {
                // The key bytes are the keyContent of the HLSData returned by findData, from the
                // HLS database file inside the lesson directory.
                File dbFile = FileTool.getLessonHLSDBFile(FileTool.getLessonHLSDir(bookId, lesson.lessonFileUrl));
                HLSDatabase database = HLSDatabase.getInstance(VVPApplication.instance, dbFile.getAbsolutePath());

                HLSData hlsData = database.getDataDao().findData();

                ByteArrayInputStream bais = new ByteArrayInputStream(hlsData.keyContent);
                Response response = newFixedLengthResponse(Response.Status.OK, "application/octet-stream", bais, bais.available());
                response.addHeader("Access-Control-Allow-Origin", "*");
                response.setGzipEncoding(true);
                return response;
            } else {
                return code_404();
            }

        } else {
            return code_404();
        }

    }

    private Response getM3U8Response(IHTTPSession session) throws UnsupportedEncodingException, JSONException {

        if (lesson != null) {

            // X-DT carries URL-encoded data. X-NO, X-TS, X-APPID and X-UID go into
            // RequestParamWorker.getDTSonaFace, and DemoTool.socialEJinx combines its result with
            // the decoded data into the JSON text parsed below.
            Map<String, String> params = session.getParms();

            String dts = params.get("X-DT");
            String dtsc = params.get("X-NO");
            String userId = params.get("X-UID");
            String appId = params.get("X-APPID");
            String tss = params.get("X-TS");


            String dt = URLDecoder.decode(dts, "UTF-8");
            String data = DemoTool.socialEJinx(RequestParamWorker.getDTSonaFace(dtsc, tss, appId, userId), dt);

            // optString returns "" for an absent field, so a missing field gives an empty string
            // here rather than null or an exception.
            JSONObject jo = new JSONObject(data);
            String finalAppId = jo.optString("appId");
            String finalUserId = jo.optString("userId");
            String finalBookId = jo.optString("bookId");
            String finalBookIdentifier = jo.optString("bookIdentifier");
            String finalAppCompanyId = jo.optString("appCompanyId");
            String finalLessonId = jo.optString("lessonId");

            {
                // The cache key is the plain concatenation of the six fields. For example, appId
                // "5", userId "12", bookId "3" and three empty fields give "5123".
                String key = finalAppId + finalUserId + finalBookId + finalBookIdentifier + finalAppCompanyId + finalLessonId;

                // A request with the same key as the last success reuses the cached playlist
                // without opening the database. The cache is filled only after the checks below
                // pass, and it is wiped by any 404.
                if (!TextUtils.isEmpty(cacheKey) && !TextUtils.isEmpty(cacheM3U8) && key.equals(cacheKey)) {
                    return newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", cacheM3U8);
                } else {
                    // Uses the same identity rules as the key route, with appId checked against
                    // the fixed constant in place of s_id.
                    if (finalAppId.equals(String.valueOf(1557048431)) && finalUserId.equals(String.valueOf(VVPApplication.instance.member.id)) && finalBookId.equals(String.valueOf(bookId)) && finalBookIdentifier.equals(String.valueOf(bookIdf)) && finalAppCompanyId.equals(String.valueOf(bookCompanyId)) && finalLessonId.equals(String.valueOf(lesson.lessonId))) {
                        File dir = FileTool.getLessonHLSDir(bookId, lesson.lessonFileUrl);
                        File dbFile = FileTool.getLessonHLSDBFile(dir);

                        HLSDatabase database = HLSDatabase.getInstance(VVPApplication.instance, dbFile.getAbsolutePath());
                        HLSDataDao hlsDataDao = database.getDataDao();

                        HLSInfoDao hlsInfoDao = database.getInfoDao();

                        HLSData hlsData = hlsDataDao.findData();

                        // The info rows are attached to the data object before buildM3U8 runs.
                        // buildM3U8 receives the lesson and book identity, the port this server is
                        // listening on and the lesson directory.
                        hlsData.setInfoList(hlsInfoDao.findData());

                        String m3u8Content = hlsData.buildM3U8(lesson.lessonId, bookId, bookIdf, bookCompanyId, getListeningPort(), dir);

                        // The cache is replaced only here, after a successful build.
                        cacheKey = key;
                        cacheM3U8 = m3u8Content;
                        return newFixedLengthResponse(Response.Status.OK, "application/vnd.apple.mpegurl", m3u8Content);
                    } else {
                        return code_404();
                    }


                }
            }

        } else {
            return code_404();
        }

    }

    /**
     * Canonical paths resolve ".", ".." and symbolic links. The base gets a trailing separator so
     * that /x/lesson1 does not count as containing /x/lesson10/a.ts, while /x/lesson1/a.ts does.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Besides answering 404, clears the cached playlist and the lesson. All later playlist, key
     * and segment requests then also get 404 until setLesson is called again.
     */
    private Response code_404() {
        cacheKey = null;
        cacheM3U8 = null;
        lesson = null;

        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
    }

    public Lesson getLesson() {
        return lesson;
    }

    /**
     * Must be called before any request can succeed. It replaces the lesson and book identity and
     * leaves the playlist cache as it is.
     */
    public void setLesson(Lesson lesson, int bookId, String bookIdf, int bookCompanyId) {
        this.lesson = lesson;
        this.bookId = bookId;
        this.bookIdf = bookIdf;
        this.bookCompanyId = bookCompanyId;
    }

}
