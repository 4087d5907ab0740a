/*
 * Callback for a form POST without a retry policy object. A success goes straight to callback. An
 * error is logged and, unless the URL contains the track host, the same URL and params are posted
 * again through manager.send with the same listener whenever manager.shouldRetry allows it for the
 * URL's host key; otherwise msg is passed on.
 */
package com.belvazo.net.retry;

import android.util.Log;

import com.sdk.sq.net.HttpRequestCallBack;

import java.util.Map;

class FormPostRetryCallback extends HttpRequestCallBack {

    final HttpSender manager;
    final String url;
    final Map params;
    final RequestListener callback;

    FormPostRetryCallback(HttpSender manager, RequestListener callback, String url, Map params) {
        this.manager = manager;
        this.callback = callback;
        this.url = url;
        this.params = params;
    }

    @Override
    public void onRequestSuccess(String result) {
        callback.onRequestSuccess(result);
    }

    @Override
    public void onRequestError(String msg) {
        Log.e("SqSdkHttpUtil", "on request error url-->" + this.url + ", error info-->" + msg);
        // URLs containing the track host are never resent; their errors go straight to the caller.
        if (this.url.contains("track.gamesdk.example")) {
            this.callback.onRequestError(msg);
        } else {
            if (this.manager.shouldRetry(this.manager.getHostKey(this.url))) {
                // Each resend stamps the manager's lastRequestTime before it goes out.
                this.manager.lastRequestTime = System.currentTimeMillis();
                this.manager.send("post", this.url, this.params, null, HttpSender.RequestInfo.HttpContentType.FORM, this.callback);
            } else {
                this.callback.onRequestError(msg);
            }
        }
    }

    /**
     * A timeout is not resent; its text is passed on as the error.
     */
    public void onNetTimeOut(String result) {
        Log.e("SqSdkHttpUtil", "time out msg --> " + result);
        this.callback.onRequestError(result);
    }
}
