/*
 * Tests HttpSender's retry rules against a local HttpServer that counts requests, fails the first
 * `failures` of them with 500, and can delay each answer. The JVM proxy is pointed at this server,
 * so the URL that names a track host still reaches it. The retry tests loop over GET form, POST
 * form and POST JSON. They send either under the host limit MAX_RETRY or under an explicit
 * RetryPolicy, then check both the final answer and how many requests arrived.
 */
package com.belvazo.net.retry;

import static org.junit.Assert.assertEquals;

import com.belvazo.Host;
import com.belvazo.net.retry.HttpSender.RequestInfo.HttpContentType;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class HttpSenderTest {

    /**
     * TYPES and METHODS are read in pairs by index: GET with form, POST with form, POST with JSON.
     */
    private static final HttpContentType[] TYPES = {HttpContentType.FORM, HttpContentType.FORM, HttpContentType.JSON};
    private static final String[] METHODS = {"get", "post", "post"};

    private final HashMap<String, String> params = new HashMap<String, String>();
    /**
     * Counts the requests seen since the last send; send resets it to 0 first.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private String url;
    /** The server answers 500 to its first failures requests, then "answer n". */
    private volatile int failures;
    /**
     * Volatile because the server's handler threads read these fields while the test thread sets
     * them.
     */
    private volatile long delayMs;

    @Before
    public void setUp() throws Exception {
        params.put("a", "1");
        // Port 0 takes a free port; the proxy and url then use whichever port was assigned.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            int n = requests.incrementAndGet();
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            byte[] body = ("answer " + n).getBytes();
            // With failures at 1, request 1 gets 500 and request 2 gets 200 with body answer 2.
            exchange.sendResponseHeaders(n <= failures ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Host.proxyTo(server.getAddress().getPort());
        url = "http://localhost:" + server.getAddress().getPort() + "/api";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Sends with the host limit, or with a RetryPolicy of retries when that is not negative. */
    private Listener send(HttpSender sender, String method, String url, HttpContentType type, int retries)
            throws Exception {
        requests.set(0);
        Listener listener = new Listener();
        // A negative retries value selects the plain send overload, which applies the sender's own
        // limit.
        if (retries < 0) {
            sender.send(method, url, params, new JSONObject(params), type, listener);
        } else {
            sender.send(new HttpSender.RequestInfo(url, method, params, new JSONObject(params), type, listener,
                    new HttpSender.RetryPolicy(retries)));
        }
        Host.await(listener::done);
        return listener;
    }

    @Test
    public void sendRetriesFailuresUpToTheHostLimit() throws Exception {
        for (int i = 0; i < METHODS.length; i++) {
            failures = 1;
            assertEquals("answer 2", send(new HttpSender(), METHODS[i], url, TYPES[i], -1).result);
            failures = 100;
            assertEquals("Internal Server Error", send(new HttpSender(), METHODS[i], url, TYPES[i], -1).error);
            // One first try plus MAX_RETRY retries, all of which failed.
            assertEquals(1 + HttpSender.MAX_RETRY, requests.get());
        }
    }

    @Test
    public void trackHostAndTimeOutsAreNotRetried() throws Exception {
        failures = 100;
        assertEquals("Internal Server Error",
                send(new HttpSender(), "get", "http://track.gamesdk.example/e", HttpContentType.FORM, -1).error);
        assertEquals(1, requests.get());

        failures = 0;
        // A 1000 ms server delay against a 200 ms timeout makes the read time out; the single
        // counted request shows there was no retry.
        delayMs = 1000;
        HttpSender sender = new HttpSender();
        sender.finalHttp.configTimeout(200);
        assertEquals("java.net.SocketTimeoutException: Read timed out",
                send(sender, "post", url, HttpContentType.FORM, -1).error);
        assertEquals(1, requests.get());
    }

    @Test
    public void requestInfoRetriesAsItsPolicyAllows() throws Exception {
        for (int i = 0; i < METHODS.length; i++) {
            failures = 1;
            // RetryPolicy(1) is enough when only the first request fails.
            assertEquals("answer 2", send(new HttpSender(), METHODS[i], url, TYPES[i], 1).result);
            failures = 100;
            // Once a policy's retries run out, the error is the generic request-failed message
            // rather than the HTTP reason; RetryPolicy(2) means 1 + 2 = 3 requests.
            assertEquals("网络请求失败", send(new HttpSender(), METHODS[i], url, TYPES[i], 2).error);
            assertEquals(3, requests.get());
        }
    }

    static class Listener implements RequestListener {
        String result;
        String error;

        public void onRequestSuccess(String result) {
            this.result = result;
        }

        public void onRequestError(String msg) {
            this.error = msg;
        }

        boolean done() {
            return result != null || error != null;
        }
    }
}
