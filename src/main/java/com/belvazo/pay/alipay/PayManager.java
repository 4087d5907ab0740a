package com.belvazo.pay.alipay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.belvazo.msdk.api.SQResultListener;

import java.util.Map;

/**
 * Alipay app pay and H5 pay; each result reaches the listener of the latest pay on the main thread.
 */
public class PayManager {

    /** Alipay's resultStatus for a paid order. */
    private static final String STATUS_SUCCESS = "9000";

    private SQResultListener payListener;

    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Map<String, String> result = (Map<String, String>) msg.obj;
                if (STATUS_SUCCESS.equals(result.get("resultStatus"))) {
                    payListener.onSuccess(new Bundle());
                } else {
                    payListener.onFailture(203, result.get("memo"));
                }
            }
        }
    };

    /** App pay with the order string that the server signed; payV2 runs on a worker thread. */
    public void pay(Activity activity, String orderInfo, boolean showLoading, SQResultListener listener) {
        payListener = listener;
        new Thread(new PayRunnable(this, activity, orderInfo, showLoading)).start();
    }

    /** H5 pay: hands a page's URL to Alipay; false when Alipay does not take it, and no result comes. */
    public boolean h5Pay(Activity activity, String url, SQResultListener listener) {
        payListener = listener;
        return new PayTask(activity).payInterceptorWithUrl(url, true, new H5PayResultCallback(this));
    }
}
