// Stand-in for the Alipay SDK (com.alipay.sdk.app): no Alipay client or payment service is
// reachable here, so every payment ends unpaid with result status "6001" (not completed).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Blocks like the real call (run it off the main thread); answers resultStatus, memo, result. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "支付未完成：此环境没有支付宝客户端 (no Alipay client here, nothing was paid)");
        result.put("result", "");
        return result;
    }
}
