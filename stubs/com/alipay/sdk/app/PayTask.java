// 代替支付宝 SDK 的 com.alipay.sdk.app.PayTask：这里没有支付宝，支付一律答复未付款
// （支付宝“用户中途取消”的结果，resultStatus=6001）。只有测试可用 setTestResult 指定答复。
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

public class PayTask {

    private static Map<String, String> sTestResult;

    public PayTask(Activity activity) {
    }

    /**
     * 仅供测试：指定之后 pay 的答复（键如 resultStatus、memo、result），传 null 恢复为未付款
     */
    public static void setTestResult(Map<String, String> result) {
        sTestResult = result;
    }

    /**
     * 返回支付宝格式的结果：resultStatus={...};memo={...};result={...}
     */
    public String pay(String orderInfo, boolean showLoading) {
        // orderInfo and showLoading are ignored here, whereas Alipay's PayTask submits the order
        // and can show a loading dialog.
        Map<String, String> result = sTestResult;
        if (result == null) {
            result = new LinkedHashMap<>();
            result.put("resultStatus", "6001");
            result.put("memo", "用户取消");
            result.put("result", "");
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : result.entrySet()) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(entry.getKey()).append("={").append(entry.getValue()).append('}');
        }
        return sb.toString();
    }
}
