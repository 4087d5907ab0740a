/*
 * Turns an Alipay H5 payment result into a message on PayManager's handler. The message uses what
 * 1, the same value PayRunnable posts, and carries a map with resultStatus set to the result code,
 * returnUrl set to the page the payment returned to, and a memo.
 */
package com.belvazo.pay.alipay;

import android.os.Message;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.util.H5PayResultModel;

import java.util.HashMap;
import java.util.Map;

class H5PayResultCallback implements H5PayCallback {

    final PayManager owner;

    H5PayResultCallback(PayManager owner) {
        this.owner = owner;
    }

    @Override
    public void onPayResult(final H5PayResultModel result) {
        // 支付结果返回码
        String result_code = result.getResultCode();

        // 支付返回的跳转地址
        String url = result.getReturnUrl();
        Map<String, String> resultMap = new HashMap<>();

        resultMap.put("resultStatus", result_code);
        resultMap.put("returnUrl", url);
        // memo is always the cancellation text, whatever the result code says.
        resultMap.put("memo", "取消支付");


        Message msg = new Message();
        msg.what = 1;
        msg.obj = resultMap;
        this.owner.handler.sendMessage(msg);
    }
}
