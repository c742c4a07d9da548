/*
 * Performs blocking HTTP calls through one shared OkHttpClient with 30-second connect, read and
 * write timeouts. GET requests take their query from buildGetUrl, which either URL-encodes the
 * parameter map or lets the request's IEncrypt produce it; POST requests send a URL-encoded form
 * or, when file parts are present, a multipart form. The string-returning calls give an empty
 * string for a non-success status, a missing body or any caught exception, and each call closes
 * its response in a finally block.
 */
package com.bravano.vvportal.network.framework;

import android.text.TextUtils;

import com.bravano.vvportal.util.CloseUtil;
import com.bravano.vvportal.util.FileUtil;

import io.reactivex.functions.Consumer;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkUtil {

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile NetworkUtil instance = null;

    /**
     * Returned by getOKHttp in place of the body once the body has been saved to a file.
     */
    public static final String OK = "OK";

    private static OkHttpClient okHttpClient = null;

    private NetworkUtil() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating a client.
     */
    public static NetworkUtil getInstance() {
        if (null == instance) {
            synchronized (NetworkUtil.class) {
                if (null == instance) {
                    instance = new NetworkUtil();
                }
            }
        }
        return instance;
    }

    /**
     * The URL is built before the try block, so an UnsupportedEncodingException reaches the caller
     * instead of becoming an empty string. On success with a non-empty saveTo the body is streamed
     * to that file and OK is returned; otherwise the whole body is read as text, and an exception
     * while saving yields an empty string.
     */
    public String getOKHttp(IRequest r, String saveTo) throws UnsupportedEncodingException {
        String url = r.getBaseUrl();
        Map<String, String> map = r.getParam();
        Request.Builder request = new Request.Builder().url(buildGetUrl(url, map, r.getEncrypt()));
        Response response = null;
        BufferedInputStream is = null;
        try {
            response = okHttpClient.newCall(request.build()).execute();
            if (response.body() != null && response.isSuccessful()) {
                if (!TextUtils.isEmpty(saveTo)) {
                    is = new BufferedInputStream(response.body().byteStream());
                    FileUtil.saveToFile(is, saveTo);
                    return OK;
                }
                return response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.close();
            }
            CloseUtil.closeQuietly(is);
        }
        return "";
    }

    // 消费并关闭资源
    // 此方法中拿到的 is 不应当赋值给其他变量，不应该在不属于 getOKHttp 生命周期的位置引用他
    public void getOKHttp(IRequest r, Consumer<InputStream> consumer) throws Exception {
        // The consumer gets null for a non-success status or missing body. If the call or the
        // consumer throws, the catch calls the consumer again with null, so a consumer must accept
        // null and may run twice.
        String url = r.getBaseUrl();
        Map<String, String> map = r.getParam();
        Request.Builder request = new Request.Builder().url(buildGetUrl(url, map, r.getEncrypt()));
        Response response = null;
        try {
            response = okHttpClient.newCall(request.build()).execute();
            if (response.body() != null && response.isSuccessful()) {
                consumer.accept(response.body().byteStream());
            } else {
                consumer.accept(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            consumer.accept(null);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    public String postOKHttp(IRequest r) {
        Map<String, String> params = r.getParam();
        Map<String, FilePair> filePairMap = r.getFilePairMap();
        // A null or empty filePairMap selects a URL-encoded form; otherwise every non-null
        // parameter and file goes into a multipart form.
        boolean hasFiles = (filePairMap != null && filePairMap.size() > 0);
        RequestBody body = null;
        if (hasFiles) {
            MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    if (value != null) {
                        requestBodyBuilder.addFormDataPart(key, value);
                    }
                }
            }
            // One key can add two parts, one from non-empty mBinaryData and one from an existing
            // mFile, both under the same field name and mFileName; a pair with neither adds
            // nothing.
            for (String key : filePairMap.keySet()) {
                FilePair filePair = filePairMap.get(key);
                if (filePair != null && filePair.mBinaryData != null && filePair.mBinaryData.length > 0) {
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), filePair.mBinaryData);
                    requestBodyBuilder.addFormDataPart(key, filePair.mFileName, requestBody);
                }
                if (filePair != null && filePair.mFile != null && filePair.mFile.exists()) {
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), filePair.mFile);
                    requestBodyBuilder.addFormDataPart(key, filePair.mFileName, requestBody);
                }
            }
            body = requestBodyBuilder.build();
        } else {
            FormBody.Builder requestBodyBuilder = new FormBody.Builder();
            if (params != null) {
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    if (value != null) {
                        requestBodyBuilder.add(key, value);
                    }
                }
            }
            body = requestBodyBuilder.build();
        }
        Request request = new Request.Builder().url(r.getBaseUrl()).post(body).build();
        Response response = null;
        try {
            response = okHttpClient.newCall(request).execute();
            if (response.body() != null && response.isSuccessful()) {
                return response.body().string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing after string() has read the body releases the connection; a failure while
            // closing is only logged.
            if (response != null) {
                try {
                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * An empty URL or a null or empty map returns the URL untouched, without a '?'. Otherwise a
     * '?' is appended once; with an IEncrypt, its result, computed from the URL already ending in
     * '?', replaces the encoded query. Example: "/list" with {id=5} and no encoder gives
     * "/list?id=5".
     */
    private String buildGetUrl(String url, Map<String, String> map, IEncrypt encrypt) throws UnsupportedEncodingException {
        if (TextUtils.isEmpty(url) || map == null || map.size() == 0) return url;
        if (!url.endsWith("?")) url += "?";
        String params = buildGetParams(map);
        if (encrypt != null) {
            params = encrypt.encrypt(url, map);
        }
        url += params;
        return url;
    }

    /**
     * Null-valued entries are skipped and values are URL-encoded as UTF-8 while keys are appended
     * as given. Example: {a="1", b=null, c="x y"} gives "a=1&c=x+y", in the map's iteration order.
     */
    public static String buildGetParams(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder postData = new StringBuilder();
        for (Object object : params.keySet()) {
            String key = (String) object;
            if (params.get(key) == null) {
                continue;
            }
            postData.append(key).append("=").append(URLEncoder.encode(params.get(key), "UTF-8")).append("&");
        }
        // drop the trailing '&' when anything was appended
        return postData.length() > 0 ? postData.substring(0, postData.length() - 1) : "";
    }
}
