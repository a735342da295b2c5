// Stand-in for the Alipay SDK PayTask (vendor download, not on Maven Central): answers unpaid unless a test sets the result.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /**
     * resultStatus that payV2 answers: 6001 (left without paying) unless a test sets another.
     */
    public static volatile String resultStatus = "6001";

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        String status = resultStatus;
        result.put("resultStatus", status);
        result.put("memo", "9000".equals(status) ? "" : "payment not completed");
        result.put("result", "9000".equals(status) ? orderInfo : "");
        return result;
    }
}
