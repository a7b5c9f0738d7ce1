// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask): no payment service is
// reached, so every payment answers "cancelled by the user" (status 6001). Only a test's own call
// to setResultStatusForTest may make it answer otherwise, e.g. paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/** Pays an order through Alipay. */
public class PayTask {
    /** Status of a payment the user cancelled. */
    private static final String CANCELLED = "6001";
    private static String resultStatus = CANCELLED;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the status later payments answer with; null restores "cancelled". */
    public static synchronized void setResultStatusForTest(String status) {
        resultStatus = status == null ? CANCELLED : status;
    }

    private static synchronized String currentStatus() {
        return resultStatus;
    }

    private static String memoFor(String status) {
        return CANCELLED.equals(status) ? "Payment cancelled by the user" : "";
    }

    /** Pays orderInfo; the outcome as "resultStatus={..};memo={..};result={..}". */
    public String pay(String orderInfo, boolean showLoading) {
        String status = currentStatus();
        return "resultStatus={" + status + "};memo={" + memoFor(status) + "};result={}";
    }

    /** Pays orderInfo; the outcome under the keys resultStatus, memo and result. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = currentStatus();
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("memo", memoFor(status));
        result.put("result", "");
        return result;
    }
}
