/*
 * Callback for a JSON POST without a retry policy object. A success goes straight to callback. An
 * error is passed on unchanged for URLs containing the track host, or when manager.shouldRetry
 * refuses for the URL's host key. Otherwise lastRequestTime is stamped and the same jsonParams are
 * posted again as JSON, with null form params and the same listener.
 */
package com.belvazo.net.retry;

import android.util.Log;

import com.sdk.sq.net.HttpRequestCallBack;

import org.json.JSONObject;

class JsonPostRetryCallback extends HttpRequestCallBack {

    final HttpSender manager;
    final String url;
    final RequestListener callback;
    final JSONObject jsonParams;

    JsonPostRetryCallback(HttpSender manager, RequestListener callback, String url, JSONObject jsonParams) {
        this.manager = manager;
        this.callback = callback;
        this.url = url;
        this.jsonParams = jsonParams;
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
                this.manager.send("post", this.url, null, this.jsonParams, HttpSender.RequestInfo.HttpContentType.JSON, this.callback);
            } else {
                this.callback.onRequestError(msg);
            }
        }
    }

    /**
     * Timeouts bypass the retry check and go straight to callback as an error.
     */
    public void onNetTimeOut(String result) {
        Log.e("SqSdkHttpUtil", "time out msg --> " + result);
        this.callback.onRequestError(result);
    }
}
