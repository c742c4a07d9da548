/*
 * Splits a result string of the form key={value};key={value} into a map, and exposes only the
 * "resultStatus" entry. Null or empty input leaves the map empty, so getResultStatus returns null.
 */
package com.bravano.vvportal.alipay;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝 PayTask.pay 的返回结果
 * 格式：resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

    private final Map<String, String> values = new HashMap<>();

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) return;

        int index = 0;
        int len = rawResult.length();
        while (index < len) {
            int eq = rawResult.indexOf("={", index);
            if (eq < 0) break;
            String key = rawResult.substring(index, eq).trim();
            int start = eq + 2;
            // 值以 "};" 或结尾的 "}" 结束，值内可能含有 ';'
            int end = rawResult.indexOf("};", start);
            int next;
            if (end < 0) {
                end = rawResult.lastIndexOf('}');
                // If there is no closing brace after the value starts, the rest of the string is
                // ignored.
                if (end < start) break;
                next = len;
            } else {
                next = end + 2;
            }
            values.put(key, rawResult.substring(start, end));
            index = next;
        }
    }

    public String getResultStatus() {
        return values.get("resultStatus");
    }
}
