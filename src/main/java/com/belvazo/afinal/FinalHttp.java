/*
 * Runs GET and POST requests with HttpURLConnection on a shared thread pool and hands each outcome
 * to an AjaxCallBack on the main thread. get and both post overloads all go through request, which
 * writes an optional UTF-8 body and reads the status. A non-2xx status fails with that status as
 * errorNo; otherwise the whole body becomes one string. I/O exceptions fail with errorNo 0, and
 * each task reads the timeout field as it starts.
 */
package com.belvazo.afinal;

import android.os.Handler;
import android.os.Looper;

import com.belvazo.afinal.http.AjaxCallBack;
import com.belvazo.afinal.http.AjaxParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's HTTP client: each request runs on a worker thread, its result comes on the main thread.
 */
public class FinalHttp {

    /**
     * Static, so every FinalHttp instance shares one pool; threads are created as needed and
     * reused when idle.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Bound to the main looper, so success and failure callbacks both run on the main thread,
     * whichever worker finished.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int timeout = 15 * 1000;

    /** Connect and read time-out, in milliseconds. */
    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    public <T> void get(String url, AjaxParams params, AjaxCallBack<T> callBack) {
        request("GET", url + (url.contains("?") ? "&" : "?") + params, null, null, callBack);
    }

    public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
        post(url, params.toString(), "application/x-www-form-urlencoded", callBack);
    }

    public <T> void post(String url, String body, String contentType, AjaxCallBack<T> callBack) {
        request("POST", url, body, contentType, callBack);
    }

    private <T> void request(final String method, final String url, final String body,
                             final String contentType, final AjaxCallBack<T> callBack) {
        EXECUTOR.execute(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(timeout);
                    conn.setReadTimeout(timeout);
                    conn.setRequestMethod(method);
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    int code = conn.getResponseCode();
                    // Integer division keeps the hundreds digit: 204/100 is 2 and succeeds, while
                    // 404/100 is 4 and fails with errorNo 404.
                    if (code / 100 != 2) {
                        fail(callBack, new IOException("HTTP " + code), code, conn.getResponseMessage());
                        return;
                    }
                    final String result = read(conn.getInputStream());
                    mainHandler.post(new Runnable() {
                        @SuppressWarnings("unchecked")
                        public void run() {
                            callBack.onSuccess((T) result);
                        }
                    });
                } catch (IOException e) {
                    // SocketTimeoutException is an IOException, so time-outs land here too, with
                    // errorNo 0 because no status was read.
                    fail(callBack, e, 0, e.toString());
                }
            }
        });
    }

    private void fail(final AjaxCallBack<?> callBack, final Throwable t, final int errorNo, final String strMsg) {
        mainHandler.post(new Runnable() {
            public void run() {
                callBack.onFailure(t, errorNo, strMsg);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        // The delimiter \A matches only at the start of input, so one next() returns the whole
        // stream; an empty body yields "".
        try (Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            String text = scanner.hasNext() ? scanner.next() : "";
            // Scanner keeps its source's I/O errors to itself, so they are checked here and
            // rethrown to reach the failure path.
            if (scanner.ioException() != null) {
                throw scanner.ioException();
            }
            return text;
        }
    }
}
