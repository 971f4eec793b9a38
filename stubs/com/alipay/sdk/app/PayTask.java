// Stand-in for the Alipay SDK's PayTask, a billing stand-in that answers unpaid: payV2 returns
// resultStatus "6001" (cancelled), an empty result and a memo saying the order was not paid.
// It never answers "9000".
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消，订单未支付");
        return result;
    }
}
