/*
 * Connects HttpRequestCallBack handlers to FinalHttp. Both send overloads pick a callback by
 * method and content type. The private request copies params into AjaxParams and sends a GET, a
 * JSON POST or a form POST. A failure caused by SocketTimeoutException goes to onNetTimeOut and
 * any other failure to onRequestError. On the RequestInfo path a failed request is sent again
 * through retryRequest while its RetryPolicy allows, and every attempt shares that one policy
 * object. shouldRetry counts attempts per host and clears all counts once the window has passed.
 */
package com.belvazo.net.retry;

import android.util.Log;

import com.belvazo.afinal.FinalHttp;
import com.belvazo.afinal.http.AjaxCallBack;
import com.belvazo.afinal.http.AjaxParams;
import com.sdk.sq.net.HttpRequestCallBack;

import org.json.JSONObject;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends requests through FinalHttp and resends failed ones, either up to a per-host limit
 * (send) or as each request's own retry policy allows (RequestInfo).
 */
public class HttpSender {

    /** Resends allowed per host within RETRY_WINDOW_MS of the last resend. */
    static final int MAX_RETRY = 2;
    static final long RETRY_WINDOW_MS = 60 * 1000;

    /**
     * One FinalHttp per sender, so its timeout setting covers only this sender's requests, though
     * all share FinalHttp's static pool.
     */
    final FinalHttp finalHttp = new FinalHttp();
    /**
     * Attempt counts keyed by host name, read and updated in shouldRetry.
     */
    private final Map<String, Integer> retryCounts = new HashMap<String, Integer>();
    long lastRequestTime;

    public void send(String method, String url, Map params, JSONObject json,
                     RequestInfo.HttpContentType contentType, RequestListener listener) {
        HttpRequestCallBack callBack;
        if ("get".equalsIgnoreCase(method)) {
            // GET params are copied into a new HashMap; the form and JSON callbacks get the
            // caller's objects as passed.
            callBack = new GetRetryCallback(this, listener, url, new HashMap(params));
        } else if (contentType == RequestInfo.HttpContentType.JSON) {
            callBack = new JsonPostRetryCallback(this, listener, url, json);
        } else {
            callBack = new FormPostRetryCallback(this, listener, url, params);
        }
        request(method, url, params, json, contentType, callBack);
    }

    /** Sends a request that carries its own retry policy. */
    public void send(RequestInfo request) {
        HttpRequestCallBack callBack;
        if ("get".equalsIgnoreCase(request.method)) {
            callBack = new GetPolicyRetryCallback(this, request);
        } else if (request.contentType == RequestInfo.HttpContentType.JSON) {
            callBack = new JsonPostPolicyRetryCallback(this, request);
        } else {
            callBack = new FormPostPolicyRetryCallback(this, request);
        }
        request(request.method, request.url, request.params, request.json, request.contentType, callBack);
    }

    static void retryRequest(HttpSender manager, RequestInfo request) {
        manager.log("retry --> " + request.url);
        // Sends the same RequestInfo again: the new attempt gets new callbacks but keeps the
        // request's RetryPolicy and its remaining count.
        manager.send(request);
    }

    boolean shouldRetry(String hostKey) {
        // Once the window has passed, every host's count restarts, not just this host's.
        if (System.currentTimeMillis() - lastRequestTime > RETRY_WINDOW_MS) {
            retryCounts.clear();
        }
        Integer retried = retryCounts.get(hostKey);
        // The count includes this call: the first call for a host stores 1, and the third stores
        // 3, which is above MAX_RETRY and returns false.
        retried = retried == null ? 1 : retried + 1;
        retryCounts.put(hostKey, retried);
        return retried <= MAX_RETRY;
    }

    String getHostKey(String url) {
        // getHost returns null for a URL with no host part; URI.create throws
        // IllegalArgumentException on malformed text.
        return URI.create(url).getHost();
    }

    void log(String msg) {
        Log.d("SqSdkHttpUtil", msg);
    }

    private void request(String method, String url, Map params, JSONObject json,
                         RequestInfo.HttpContentType contentType, final HttpRequestCallBack callBack) {
        log("request --> " + method + " " + url);
        AjaxCallBack<String> ajaxCallBack = new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                callBack.onRequestSuccess(result);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // FinalHttp passes the IOException itself as t, which lets a time-out be told
                // apart; HttpRequestCallBack's default onNetTimeOut forwards to onRequestError.
                if (t instanceof SocketTimeoutException) {
                    callBack.onNetTimeOut(strMsg);
                } else {
                    callBack.onRequestError(strMsg);
                }
            }
        };
        AjaxParams ajaxParams = new AjaxParams();
        if (params != null) {
            for (Object key : params.keySet()) {
                // Keys and values are turned into strings, so a null value is sent as the text
                // "null".
                ajaxParams.put(String.valueOf(key), String.valueOf(params.get(key)));
            }
        }
        if ("get".equalsIgnoreCase(method)) {
            finalHttp.get(url, ajaxParams, ajaxCallBack);
        } else if (contentType == RequestInfo.HttpContentType.JSON) {
            // The JSON path needs a non-null json, and the params map is not sent on it.
            finalHttp.post(url, json.toString(), "application/json", ajaxCallBack);
        } else {
            finalHttp.post(url, ajaxParams, ajaxCallBack);
        }
    }

    /** One request with its own retry policy; the callback gets the final result. */
    public static class RequestInfo {

        public enum HttpContentType {
            FORM, JSON
        }

        final String url;
        final String method;
        final Map params;
        final JSONObject json;
        final HttpContentType contentType;
        final RequestListener callback;
        final RetryPolicy retryPolicy;

        public RequestInfo(String url, String method, Map params, JSONObject json, HttpContentType contentType,
                           RequestListener callback, RetryPolicy retryPolicy) {
            this.url = url;
            this.method = method;
            this.params = params;
            this.json = json;
            this.contentType = contentType;
            this.callback = callback;
            this.retryPolicy = retryPolicy;
        }
    }

    /** Allows a fixed number of resends. */
    public static class RetryPolicy {

        private int retriesLeft;

        public RetryPolicy(int maxRetries) {
            this.retriesLeft = maxRetries;
        }

        boolean canRetry() {
            // Post-decrement: with maxRetries 2 the calls return true, true, then false, so a
            // request is sent at most three times in all.
            return retriesLeft-- > 0;
        }
    }
}
