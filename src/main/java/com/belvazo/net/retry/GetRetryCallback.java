/*
 * Callback for a GET without a retry policy object. A success goes straight to callback. An error
 * is passed on unchanged for URLs containing the track host, or when manager.shouldRetry refuses
 * for the URL's host key. Otherwise lastRequestTime is stamped and the same URL and params are
 * sent again as "get" with the same listener.
 */
package com.belvazo.net.retry;

import android.util.Log;

import com.sdk.sq.net.HttpRequestCallBack;

import java.util.HashMap;

class GetRetryCallback extends HttpRequestCallBack {

    final HttpSender manager;
    final String url;
    final HashMap params;
    final RequestListener callback;

    GetRetryCallback(HttpSender manager, RequestListener callback, String url, HashMap params) {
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
        if (this.url.contains("track.gamesdk.example")) {
            this.callback.onRequestError(msg);
        } else {
            if (this.manager.shouldRetry(this.manager.getHostKey(this.url))) {
                this.manager.lastRequestTime = System.currentTimeMillis();
                this.manager.send("get", this.url, this.params, null, HttpSender.RequestInfo.HttpContentType.FORM, this.callback);
            } else {
                this.callback.onRequestError(msg);
            }
        }
    }

    /**
     * A timeout is not resent; its text becomes the error given to callback.
     */
    public void onNetTimeOut(String result) {
        Log.e("SqSdkHttpUtil", "time out msg --> " + result);
        this.callback.onRequestError(result);
    }
}
