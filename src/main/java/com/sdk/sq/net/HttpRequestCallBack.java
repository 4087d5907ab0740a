package com.sdk.sq.net;

public abstract class HttpRequestCallBack {

    public abstract void onRequestSuccess(String result);

    public abstract void onRequestError(String msg);

    /** A time-out is an error, unless a subclass handles it apart. */
    public void onNetTimeOut(String msg) {
        onRequestError(msg);
    }
}
