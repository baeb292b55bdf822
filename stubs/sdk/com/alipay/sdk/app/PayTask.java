// Stand-in for the Alipay SDK's PayTask (billing): there is no Alipay client or cashier here, so no
// payment is ever made. payV2 answers resultStatus "4000" (payment failed) for an empty order and
// "6001" (user cancelled) for any other. Only a test may switch it to answer "9000" (paid), through
// setTestAnswersPaid; nothing in the app's code calls that.
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean testAnswersPaid = false;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Test hook, off by default: when on, a non-empty order is answered as paid. */
    public static void setTestAnswersPaid(boolean paid) {
        testAnswersPaid = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (TextUtils.isEmpty(orderInfo)) {
            result.put("resultStatus", "4000");
            result.put("memo", "order info is empty");
            result.put("result", "");
        } else if (testAnswersPaid) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", orderInfo);
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "payment cancelled: no Alipay client on this device");
            result.put("result", "");
        }
        return result;
    }
}
