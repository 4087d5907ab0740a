/*
 * Runs Alipay's PayTask.payV2 for orderInfo, with showLoading passed through, and posts the
 * returned result map to PayManager's handler as message what 1. payV2 returns only once the
 * payment flow ends, so the result is handed back through the handler rather than used here.
 */
package com.belvazo.pay.alipay;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

class PayRunnable implements Runnable {

    final PayManager owner;
    final Activity activity;
    final String orderInfo;
    final boolean showLoading;

    PayRunnable(PayManager owner, Activity activity, String orderInfo, boolean showLoading) {
        this.owner = owner;
        this.activity = activity;
        this.orderInfo = orderInfo;
        this.showLoading = showLoading;
    }

    @Override
    public void run() {
        Map result = new PayTask(this.activity).payV2(this.orderInfo, this.showLoading);
        Log.i("apay", result.toString());

        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        this.owner.handler.sendMessage(msg);
    }
}
