// 接口服务器替身的账号区：验证码、注册、登录、登出、改密/找回密码、解除设备、个人资料（含头像上传）、绑定手机号、第三方登录。
// 数据在 store.json 的 "account"（可放现成账号 users）；注册的用户、验证码、登录状态、头像在运行状态里。
// 发不了短信：验证码打印在控制台，测试用 code(手机号) 读取。用户 id 从 800001 起，与游客（700001 起）不重叠。
package com.bravano.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

public class StubAccount extends StubArea {
    // 应用能区分的错误码：1110 账号或密码错误，1104 账号不存在，1101 原密码错误
    static final int ERR_LOGIN = 1110;
    static final int ERR_NO_ACCOUNT = 1104;
    static final int ERR_OLD_PASSWORD = 1101;
    // 应用只显示失败的：账号已注册，验证码不对或没验证
    static final int ERR_ACCOUNT_EXISTS = 1102;
    static final int ERR_CODE = 1105;

    private static final int USER_ID_BASE = 800000;
    private static final int TYPE_PHONE = 1;
    private static final int TYPE_QQ = 3;
    private static final int TYPE_WX = 4;
    private static final int TYPE_WX_NO_PN = 5;
    // getCode 的 action：1 注册，2 找回密码，3 绑定手机号
    private static final int ACTION_REGISTER = 1;
    private static final int ACTION_FORGET = 2;
    private static final String LOGO_PATH = "/account/logo/";

    private final Random random = new Random();
    // 用户 id -> 用户（含 password）；第三方用户另按 "类型:unionId" 找
    private final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, Integer> thirdUsers = new HashMap<>();
    // 手机号 -> 最近发出的验证码；验证通过、可注册或重设密码的手机号
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final Map<Integer, byte[]> logos = new HashMap<>();
    // 应用 token -> 在这台设备上登录的用户 id（登录、注册、第三方登录时记下，登出时去掉）
    private final Map<String, Integer> devices = new HashMap<>();

    StubAccount(StubStore store) {
        super(store);
        JSONObject account = store.root().optJSONObject("account");
        JSONArray ready = account != null ? account.optJSONArray("users") : null;
        for (int i = 0; ready != null && i < ready.length(); i++) {
            try {
                addUser(StubStore.copy(ready.getJSONObject(i)).put("user_type", TYPE_PHONE));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * 测试读取发给手机号的最近一个验证码；没发过为 null
     */
    public synchronized String code(String account) {
        return codes.get(account);
    }

    /**
     * 按 id 找用户（其他区用，如余额）；没有为 null
     */
    synchronized JSONObject user(int userId) {
        return users.get(userId);
    }

    /**
     * 这台设备（应用 token）上的用户：登录的用户，否则是它的游客
     */
    synchronized int deviceUser(String token) {
        Integer id = devices.get(token);
        return id != null ? id : store.guestId(token);
    }

    @Override
    void calls(Map<String, String> calls) {
        calls.put("getCode", "72912");
        calls.put("verifyCode", "72913");
        calls.put("register", "72914");
        calls.put("login", "72915");
        calls.put("logout", "72916");
        calls.put("changePwd", "72917");
        calls.put("saveInfo", "72918");
        calls.put("releaseDevice", "72920");
        calls.put("thirdUserLogin", "72921");
        calls.put("bindPN", "72922");
        calls.put("wxBindPhone", "72952");
    }

    @Override
    synchronized JSONObject answer(String call, JSONObject dt, StubRequest request) throws JSONException {
        JSONObject answer = reply(call, dt, request);
        JSONObject user = answer.optJSONObject("user");
        if ("logout".equals(call)) devices.remove(request.token);
        else if (user != null) devices.put(request.token, user.getInt("user_id"));
        return answer;
    }

    private JSONObject reply(String call, JSONObject dt, StubRequest request) throws JSONException {
        String account = dt.optString("account");
        switch (call) {
            case "getCode":
                return getCode(account, dt.optInt("action"));
            case "verifyCode":
                if (!checkCode(account, dt.optString("code"))) return StubStore.error("code", ERR_CODE);
                verified.add(account);
                return StubStore.ok();
            case "register":
                return register(account, dt.optString("password"));
            case "login":
            case "releaseDevice":
                // 替身不限制登录设备数，解除设备只核对账号密码
                JSONObject user = findAccount(account);
                if (user == null || !user.optString("password").equals(dt.optString("password"))) {
                    return StubStore.error("account", ERR_LOGIN);
                }
                return "login".equals(call) ? login(user) : StubStore.ok();
            case "logout":
                if (users.containsKey(request.userId)) users.get(request.userId).put("user_login_token", "");
                return StubStore.ok();
            case "changePwd":
                return changePwd(account, dt);
            case "saveInfo":
                return saveInfo(dt, request);
            case "thirdUserLogin":
            case "bindPN":
                return thirdLogin(dt, request, "bindPN".equals(call));
            case "wxBindPhone":
                user = users.get(request.userId);
                if (user == null) return StubStore.error("userId", ERR_NO_ACCOUNT);
                if (!checkCode(account, dt.optString("code"))) return StubStore.error("code", ERR_CODE);
                return bindPhone(user, account);
            default:
                return StubStore.error("X-F", StubStore.ERR_UNKNOWN_CALL);
        }
    }

    @Override
    synchronized NanoHTTPD.Response file(String path, StubRequest request) {
        if (!path.startsWith(LOGO_PATH)) return null;
        byte[] logo = logos.get(parseInt(path.substring(LOGO_PATH.length()).replace(".png", "")));
        if (logo == null) return null;
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "image/png",
                new java.io.ByteArrayInputStream(logo), logo.length);
    }

    //<editor-fold desc="验证码、注册、登录">
    private JSONObject getCode(String account, int action) throws JSONException {
        if (!account.matches("1\\d{10}")) return StubStore.error("account", StubStore.ERR_BAD_DATA);
        boolean exists = findAccount(account) != null;
        if (action == ACTION_REGISTER && exists) return StubStore.error("account", ERR_ACCOUNT_EXISTS);
        if (action == ACTION_FORGET && !exists) return StubStore.error("account", ERR_NO_ACCOUNT);
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(account, code);
        verified.remove(account);
        System.out.println("stub API server: verification code for " + account + ": " + code);
        return StubStore.ok();
    }

    private boolean checkCode(String account, String code) {
        return !code.isEmpty() && code.equals(codes.get(account));
    }

    private JSONObject register(String account, String password) throws JSONException {
        if (findAccount(account) != null) return StubStore.error("account", ERR_ACCOUNT_EXISTS);
        if (!verified.remove(account)) return StubStore.error("code", ERR_CODE);
        if (password.isEmpty()) return StubStore.error("password", StubStore.ERR_BAD_DATA);
        codes.remove(account);
        JSONObject user = addUser(new JSONObject()
                .put("user_type", TYPE_PHONE)
                .put("user_account", account)
                .put("password", password)
                .put("user_nickname", ""));
        return login(user);
    }

    private JSONObject login(JSONObject user) throws JSONException {
        user.put("user_login_token", UUID.randomUUID().toString());
        return StubStore.ok().put("user", userJson(user));
    }

    // 会员改密（带原密码 old）或验证码验证后的找回密码
    private JSONObject changePwd(String account, JSONObject dt) throws JSONException {
        JSONObject user = findAccount(account);
        if (user == null) return StubStore.error("account", ERR_NO_ACCOUNT);
        if (dt.has("old")) {
            if (!user.optString("password").equals(dt.optString("old"))) return StubStore.error("old", ERR_OLD_PASSWORD);
        } else if (!verified.remove(account)) {
            return StubStore.error("code", ERR_CODE);
        }
        if (dt.optString("password").isEmpty()) return StubStore.error("password", StubStore.ERR_BAD_DATA);
        codes.remove(account);
        user.put("password", dt.optString("password"));
        return StubStore.ok();
    }
    //</editor-fold>

    //<editor-fold desc="个人资料、第三方登录">
    private JSONObject saveInfo(JSONObject dt, StubRequest request) throws JSONException {
        JSONObject user = users.get(request.userId);
        if (user == null) return StubStore.error("userId", ERR_NO_ACCOUNT);
        if (dt.has("nickname")) user.put("user_nickname", dt.getString("nickname"));
        if (dt.has("birthday")) user.put("user_birthday", dt.getLong("birthday"));
        if (dt.has("province")) user.put("user_province_id", dt.getInt("province"));
        if (dt.has("sex")) user.put("user_sex", dt.getInt("sex"));
        if (dt.has("studentNumber")) user.put("user_student_number", dt.getString("studentNumber"));
        saveLogo(user, request);
        return StubStore.ok().put("user", userJson(user));
    }

    // 头像存在状态里，由本区按 user_logo_url 提供下载（带版本号，换头像后地址不同）
    private void saveLogo(JSONObject user, StubRequest request) throws JSONException {
        byte[] logo = request.files.get("logo");
        if (logo == null || logo.length == 0) return;
        int id = user.getInt("user_id");
        logos.put(id, logo);
        user.put("user_logo_url", request.base() + LOGO_PATH + id + ".png?v=" + System.nanoTime());
    }

    // 第三方用户按类型和 unionId 找，没有则新建（新微信用户没有手机号）；bindPN 带手机号和验证码时绑定
    private JSONObject thirdLogin(JSONObject dt, StubRequest request, boolean bind) throws JSONException {
        int type = dt.optInt("userType");
        String unionId = dt.optString("unionId");
        if ((type != TYPE_QQ && type != TYPE_WX) || unionId.isEmpty()) return StubStore.error("unionId", StubStore.ERR_BAD_DATA);
        String pn = dt.optString("pn");
        if (bind && !pn.isEmpty() && !checkCode(pn, dt.optString("code"))) return StubStore.error("code", ERR_CODE);
        Integer id = thirdUsers.get(type + ":" + unionId);
        JSONObject user;
        if (id == null) {
            user = addUser(new JSONObject()
                    .put("user_type", type == TYPE_WX ? TYPE_WX_NO_PN : TYPE_QQ)
                    .put("user_nickname", dt.optString("nickname"))
                    .put("user_sex", dt.optInt("sex"))
                    .put("user_province_id", dt.optInt("province")));
            thirdUsers.put(type + ":" + unionId, user.getInt("user_id"));
            saveLogo(user, request);
        } else {
            user = users.get(id);
        }
        if (bind && !pn.isEmpty()) bindPhone(user, pn);
        return login(user);
    }

    private JSONObject bindPhone(JSONObject user, String pn) throws JSONException {
        codes.remove(pn);
        user.put("user_pn", pn);
        if (user.getInt("user_type") == TYPE_WX_NO_PN) user.put("user_type", TYPE_WX);
        return StubStore.ok().put("user", userJson(user));
    }
    //</editor-fold>

    private JSONObject addUser(JSONObject user) throws JSONException {
        int id = USER_ID_BASE + users.size() + 1;
        user.put("user_id", id).put("user_identifier", "u" + id).put("balance", 0);
        users.put(id, user);
        return user;
    }

    private JSONObject findAccount(String account) {
        for (JSONObject user : users.values()) {
            if (!account.isEmpty() && (account.equals(user.optString("user_account")) || account.equals(user.optString("user_pn")))) {
                return user;
            }
        }
        return null;
    }

    // ResponseWorker.parseUserJson 读的字段，不含密码
    static JSONObject userJson(JSONObject user) throws JSONException {
        JSONObject obj = StubStore.copy(user, "password");
        if (!obj.has("user_pn") && obj.optInt("user_type") == TYPE_PHONE) obj.put("user_pn", obj.optString("user_account"));
        return obj;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
