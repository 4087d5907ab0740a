/*
 * Stand-in for Alipay's PayTask, a billing service. Every pay answers unpaid; only a test's own call
 * sets another answer, through the static fields; reset() restores them.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public static final String UNPAID = "4000";

    public static String resultStatus;
    public static String memo;

    static {
        reset();
    }

    public static void reset() {
        resultStatus = UNPAID;
        memo = "unpaid";
    }

    public PayTask(Activity activity) {
    }

    /** Answers as Alipay's pay flow does when it ends. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", resultStatus);
        result.put("memo", memo);
        return result;
    }

    /** Takes only URLs of an alipay.com page; the answer comes on a worker thread. */
    public boolean payInterceptorWithUrl(String url, boolean showLoading, final H5PayCallback callback) {
        final Uri uri = Uri.parse(url);
        if (uri.getHost() == null || !uri.getHost().endsWith("alipay.com")) {
            return false;
        }
        new Thread(() -> callback.onPayResult(new H5PayResultModel(resultStatus, uri.getQueryParameter("return_url"))))
                .start();
        return true;
    }
}
