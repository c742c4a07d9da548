// 代替出版方的 HTTP 接口服务器（应用 POST 表单到 Const.getApiUrl() + /data/<接口名>）。
// 按 RequestParamWorker 的组参校验 X-AS、用 DemoTool 解密 X-DT，按 ResponseWorker 的读法回报文；只监听本机回环地址。
package com.bravano.stub.server;

import com.android.awsomedemo.DemoTool;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Deflater;

import fi.iki.elonen.NanoHTTPD;

public class StubApiServer extends NanoHTTPD {
    public static final int DEFAULT_PORT = 8686;
    public static final File DEFAULT_STORE = new File("stubs/com/bravano/stub/server/store.json");

    // 接口路径名 -> X-F 调用码
    private static final Map<String, String> CALLS = new HashMap<>();
    // 应用以签名(X-AT)加密(X-CT)方式调用的接口，不签名的请求拒绝
    private static final Set<String> SIGNED = new HashSet<>(Arrays.asList(
            "setToken", "getGuestUserId", "getCompanyInfo", "getAppInfo", "getUpdateList"));

    static {
        CALLS.put("setToken", "72901");
        CALLS.put("getGuestUserId", "72902");
        CALLS.put("getPageData", "72903");
        CALLS.put("getBookInfo", "72904");
        CALLS.put("getSeriesInfo", "72905");
        CALLS.put("getSeriesBook", "72906");
        CALLS.put("getCategoryBook", "72908");
        CALLS.put("getKeyword", "72909");
        CALLS.put("searchByKeyword", "72910");
        CALLS.put("getBookIdBySeries", "72911");
        CALLS.put("getCompanyInfo", "72931");
        CALLS.put("getAppInfo", "72932");
        CALLS.put("getUpdateList", "72934");
        CALLS.put("getMoreBookInfo", "72940");
        CALLS.put("getMoreSeriesInfo", "72941");
    }

    private final StubStore store;
    // 各业务区（StubArea），按登记顺序找接口和文件
    private final List<StubArea> areas = new ArrayList<>();
    private final Map<String, StubArea> areaCalls = new HashMap<>();
    private final Map<String, String> areaCallCodes = new HashMap<>();

    public StubApiServer(int port, File storeFile) throws IOException {
        super("127.0.0.1", port);
        store = new StubStore(storeFile);
        // 各业务区：addArea(new StubXxx(store));
        addArea(new StubEpub(store));
        addArea(new StubBaby(store));
        addArea(new StubMicroLib(store));
        addArea(new StubMedia(store));
        addArea(new StubCourse(store));
        addArea(new StubAccount(store));
        addArea(new StubServices(store, area(StubAccount.class)));
        addArea(new StubBooks(store, area(StubEpub.class)));
        addArea(new StubPay(store, area(StubAccount.class)));
    }

    private void addArea(StubArea area) {
        areas.add(area);
        Map<String, String> calls = new HashMap<>();
        area.calls(calls);
        for (Map.Entry<String, String> e : calls.entrySet()) {
            areaCalls.put(e.getKey(), area);
            areaCallCodes.put(e.getKey(), e.getValue());
        }
    }

    public StubStore store() {
        return store;
    }

    /**
     * 测试和控制台读取某一区的状态（如发出的验证码）
     */
    public <T extends StubArea> T area(Class<T> type) {
        for (StubArea area : areas) {
            if (type.isInstance(area)) return type.cast(area);
        }
        throw new IllegalArgumentException("no area " + type.getName());
    }

    /**
     * 单独运行：参数为端口（默认 8686）和数据文件（默认 stubs/.../store.json）
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File file = args.length > 1 ? new File(args[1]) : DEFAULT_STORE;
        StubApiServer server = new StubApiServer(port, file);
        server.start(SOCKET_READ_TIMEOUT, false);
        System.out.println("stub API server on http://127.0.0.1:" + server.getListeningPort()
                + "/ (app: -Dvvportal.base_url=127.0.0.1:" + server.getListeningPort() + "/), data " + file);
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (session.getMethod() == Method.GET) {
            StubRequest request = new StubRequest(session.getParms(), session.getHeaders());
            for (StubArea area : areas) {
                Response file = area.file(session.getUri(), request);
                if (file != null) return file;
            }
            byte[] cover = store.cover(session.getUri());
            if (cover != null) return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(cover), cover.length);
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no file " + session.getUri());
        }
        if (session.getMethod() != Method.POST && session.getMethod() != Method.PUT) {
            return newFixedLengthResponse(Response.Status.METHOD_NOT_ALLOWED, MIME_PLAINTEXT, "POST only");
        }
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        try {
            Map<String, String> tmpFiles = new HashMap<>();
            session.parseBody(tmpFiles);
            for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
                params.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
            }
            // 上传的文件（multipart 字段、PUT 的 content）在请求结束时删除，先读出
            for (Map.Entry<String, String> e : tmpFiles.entrySet()) {
                if (!"postData".equals(e.getKey())) files.put(e.getKey(), Files.readAllBytes(new File(e.getValue()).toPath()));
            }
        } catch (IOException | ResponseException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, String.valueOf(e.getMessage()));
        }
        String uri = session.getUri();
        StubRequest request = new StubRequest(params, session.getHeaders(), files);
        // /data/ 以外的上传（统计、崩溃日志）交给各区
        if (!uri.startsWith("/data/")) {
            for (StubArea area : areas) {
                Response upload = area.upload(uri, request);
                if (upload != null) return upload;
            }
            if (session.getMethod() == Method.PUT) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no upload " + uri);
            }
        }
        String call = uri.startsWith("/data/") ? uri.substring("/data/".length()) : uri;
        // 报文密钥，与 RequestParamWorker.getDTSonaFace 相同
        String key = DemoTool.socialESona(params.get("X-TK"), params.get("X-NO"), DemoTool.socialEQuinn(),
                params.get("X-TS"), params.get("X-APPID"), params.get("X-UID"), params.get("X-VER"),
                params.get("X-OS"), params.get("X-MK"));
        try {
            JSONObject answer = answer(call, request, key);
            answer.put("time", System.currentTimeMillis() / 1000);
            // 数据文件中的 {base} 是替身自己的地址
            String body = answer.toString().replace("{base}", request.base());
            StubArea area = areaCalls.get(call);
            if (DemoTool.socialEAshe().equals(params.get("X-CT")) && (area == null || !area.plain(call))) body = seal(key, body);
            return newFixedLengthResponse(Response.Status.OK, "text/plain; charset=UTF-8", body);
        } catch (JSONException | IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e.getMessage()));
        }
    }

    private JSONObject answer(String call, StubRequest request, String key) throws JSONException, UnsupportedEncodingException {
        Map<String, String> params = request.params;
        String f = CALLS.containsKey(call) ? CALLS.get(call) : areaCallCodes.get(call);
        if (f == null || !f.equals(params.get("X-F"))) return StubStore.error("X-F", StubStore.ERR_UNKNOWN_CALL);
        if (!String.valueOf(store.appId()).equals(params.get("X-APPID"))) {
            return StubStore.error("X-APPID", StubStore.ERR_UNKNOWN_APP);
        }
        boolean signed = DemoTool.socialEMissFortune().equals(params.get("X-AT"));
        if (SIGNED.contains(call) && !signed) return StubStore.error("X-AT", StubStore.ERR_SIGNATURE);
        if (signed && !sign(params).equals(params.get("X-AS"))) return StubStore.error("X-AS", StubStore.ERR_SIGNATURE);

        JSONObject dt = readData(params, key);
        if (dt == null) return StubStore.error("X-DT", StubStore.ERR_BAD_DATA);
        if (!"setToken".equals(call) && !store.knowsToken(params.get("X-TK"))) {
            return StubStore.error("X-TK", StubStore.ERR_UNKNOWN_TOKEN);
        }
        StubArea area = areaCalls.get(call);
        return area != null ? area.answer(call, dt, request) : store.answer(call, dt, request);
    }

    // 应用的签名：包名身份 + 请求字段，与 RequestParamWorker.getAS 相同
    private String sign(Map<String, String> params) {
        return DemoTool.socialESona(DemoTool.socialESona("Cassiopeia", store.appPackage()), params.get("X-NO"),
                DemoTool.socialEVayne(), params.get("X-TS"), params.get("X-APPID"), params.get("X-UID"),
                params.get("X-VER"), params.get("X-OS"), params.get("X-MK"));
    }

    // X-DT：加密时表单解码后还带一层 URL 编码，再按报文密钥解密
    private static JSONObject readData(Map<String, String> params, String key) throws UnsupportedEncodingException {
        String dt = params.get("X-DT");
        if (dt == null) return null;
        if (DemoTool.socialEAshe().equals(params.get("X-CT"))) {
            dt = DemoTool.socialEJinx(key, URLDecoder.decode(dt, "UTF-8"));
        }
        try {
            return new JSONObject(dt);
        } catch (JSONException e) {
            return null;
        }
    }

    // 加密应答：deflate 压缩、base64，再用报文密钥加密（ResponseWorker.getSXRESP 的逆过程）
    private static String seal(String key, String json) {
        Deflater deflater = new Deflater();
        deflater.setInput(json.getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return DemoTool.socialECaitlyn(key, Base64.getEncoder().encodeToString(out.toByteArray()));
    }
}
