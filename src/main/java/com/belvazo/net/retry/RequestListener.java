/*
 * Final outcome of an HttpSender request: the response body, or an error message.
 */
package com.belvazo.net.retry;

public interface RequestListener {

    void onRequestSuccess(String result);

    void onRequestError(String msg);
}
