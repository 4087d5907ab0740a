package com.belvazo.afinal.http;

/** Result of a FinalHttp request, on the main thread; errorNo is the HTTP status, or 0. */
public abstract class AjaxCallBack<T> {

    public abstract void onSuccess(T t);

    public abstract void onFailure(Throwable t, int errorNo, String strMsg);
}
