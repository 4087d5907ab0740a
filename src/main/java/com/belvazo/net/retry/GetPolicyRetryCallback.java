/*
 * Callback for a request carried as an HttpSender.RequestInfo. A success is logged through the
 * manager and passed to the request's callback. An error resends through HttpSender.retryRequest
 * while the request's retryPolicy still allows it, else a fixed network-failure message replaces
 * msg.
 */
package com.belvazo.net.retry;

import com.sdk.sq.net.HttpRequestCallBack;

class GetPolicyRetryCallback extends HttpRequestCallBack {

    final HttpSender manager;
    final HttpSender.RequestInfo request;

    GetPolicyRetryCallback(HttpSender manager, HttpSender.RequestInfo request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public void onRequestSuccess(String result) {
        this.manager.log("retry --> onRequestSuccess: " + result);
        this.request.callback.onRequestSuccess(result);
    }

    @Override
    public void onRequestError(String msg) {
        if (this.request.retryPolicy.canRetry()) {
            HttpSender.retryRequest(this.manager, this.request);
        } else {
            this.request.callback.onRequestError("网络请求失败");
        }
    }
}
