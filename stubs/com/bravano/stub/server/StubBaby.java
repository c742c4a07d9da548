// 接口服务器替身的亲子版部分：宝贝信息（阶段、预产期或生日、性别、昵称……）和成长记录（身高、体重、头围、日期）的读取、保存、删除，
// 以及用户浏览服务的标签上报；按用户（X-UID）记在服务器状态里，新用户没有宝贝信息。能力测评系列由数据文件 "baby" 指定，随页面数据下发。
package com.bravano.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class StubBaby extends StubArea {
    // 宝贝信息：请求字段 -> 应答字段（ResponseWorker.getBabyInfoFromJson）
    private static final String[][] INFO_FIELDS = {
            {"userStage", "user_stage"}, {"userDueDate", "user_due_date"}, {"userGestationalWeeks", "user_gestational_weeks"},
            {"babySex", "baby_sex"}, {"babyBirthday", "baby_birthday"}, {"babyName", "baby_name"},
            {"babyBloodType", "baby_blood_type"}, {"babyRareDisease", "baby_rare_disease"}};
    // 成长记录：请求字段 -> 应答字段（ResponseWorker.getGRFromJson）
    private static final String[][] RECORD_FIELDS = {
            {"babyWeight", "baby_weight"}, {"babyHeight", "baby_height"},
            {"babyHeadCircumference", "baby_head_circumference"}, {"updateTime", "create_time"}};

    private final Map<Integer, JSONObject> infos = new HashMap<>();
    private final Map<Integer, List<JSONObject>> records = new HashMap<>();
    private int lastRecordId;

    StubBaby(StubStore store) {
        super(store);
    }

    @Override
    void calls(Map<String, String> calls) {
        calls.put("getBabyInfo", "72967");
        calls.put("saveBabyInfo", "72968");
        calls.put("saveGrowthRecord", "72969");
        calls.put("delGrowthRecord", "72970");
    }

    @Override
    synchronized JSONObject answer(String call, JSONObject dt, StubRequest request) throws JSONException {
        int userId = request.userId;
        if (userId <= 0 || dt.optInt("userId", -1) != userId) return StubStore.error("userId", StubStore.ERR_BAD_DATA);
        List<JSONObject> list = records.computeIfAbsent(userId, k -> new ArrayList<>());
        switch (call) {
            case "getBabyInfo": {
                JSONObject answer = StubStore.ok().put("growth_record", new JSONArray(list));
                JSONObject info = infos.get(userId);
                return info == null ? answer : answer.put("info", StubStore.copy(info));
            }
            case "saveBabyInfo": {
                int stage = dt.optInt("userStage");
                if (stage < 1 || stage > 3) return StubStore.error("userStage", StubStore.ERR_BAD_DATA);
                JSONObject info = copyFields(dt, INFO_FIELDS).put("user_id", userId);
                infos.put(userId, info);
                return StubStore.copy(info).put("status", 1);
            }
            case "saveGrowthRecord": {
                JSONObject record;
                if (dt.has("recordId")) {
                    record = find(list, dt.optInt("recordId"));
                    if (record == null) return StubStore.error("recordId", StubStore.ERR_NOT_FOUND);
                    JSONObject changed = copyFields(dt, RECORD_FIELDS);
                    for (String[] f : RECORD_FIELDS) record.put(f[1], changed.get(f[1]));
                } else {
                    record = copyFields(dt, RECORD_FIELDS).put("id", ++lastRecordId).put("user_id", userId);
                    list.add(record);
                }
                return StubStore.copy(record).put("status", 1);
            }
            case "delGrowthRecord": {
                JSONObject record = find(list, dt.optInt("recordId"));
                if (record == null) return StubStore.error("recordId", StubStore.ERR_NOT_FOUND);
                list.remove(record);
                return StubStore.ok();
            }
            default:
                return StubStore.error("X-F", StubStore.ERR_UNKNOWN_CALL);
        }
    }

    private static JSONObject copyFields(JSONObject dt, String[][] fields) throws JSONException {
        JSONObject obj = new JSONObject();
        for (String[] f : fields) obj.put(f[1], dt.opt(f[0]) == null ? "" : dt.get(f[0]));
        return obj;
    }

    private static JSONObject find(List<JSONObject> list, int id) {
        for (JSONObject record : list) {
            if (record.optInt("id") == id) return record;
        }
        return null;
    }
}
