/*
 * Stand-in for the SDK's own server, a game's server: an HTTP server on loopback, which the JVM's
 * http.proxyHost and http.proxyPort settings send the SDK's hosts to. It answers the refer lookup
 * when its sign checks out, login verification and order creation, from what it is sent.
 */
package com.belvazo.server;

import com.belvazo.msdk.api.sdk.Base64Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sy37sdk.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

public class SdkServer implements HttpHandler {

    /** The salt of the refer lookup's sign, as the SDK appends it. */
    private static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";
    /** The channel merchant that this server's orders are paid to. */
    private static final String MERCHANT_ID = "890086000102000001";
    private static final String MERCHANT_NAME = "Belvazo Games";

    private final HttpServer server;
    private final AtomicInteger orders = new AtomicInteger();

    public SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject answer(String path, Map<String, String> p) throws JSONException {
        JSONObject data = new JSONObject();
        if (path.equals("/api/getReferByChannel")) {
            String sign = Util.Md5("adid=" + p.get("adid") + "gid=" + p.get("gid") + "pid=" + p.get("pid")
                    + "time=" + p.get("time") + SIGN_SALT);
            if (!sign.equals(p.get("sign"))) {
                return failure("sign error");
            }
            data.put("REFER", "refer_" + p.get("pid") + "_" + p.get("adid"));
        } else if (path.equals("/api/verifyToken")) {
            JSONObject login = new JSONObject(p.get("data"));
            String sign = login.optString("playerSSign");
            String encoded = Base64Util.encode(sign.getBytes(StandardCharsets.UTF_8));
            if (sign.isEmpty() || !encoded.equals(login.optString("playerSSignEncode"))) {
                return failure("登录校验失败");
            }
            String uid = login.getString("playerId");
            data.put("uid", uid).put("refer", p.get("refer"))
                    .put("token", Util.Md5(p.get("gid") + uid + login.optString("ts") + sign));
        } else if (path.equals("/api/order") && p.get("productName") != null) {
            data.put("moid", p.get("gid") + System.currentTimeMillis() + orders.incrementAndGet())
                    .put("productname", p.get("productName"))
                    .put("productdescription", p.get("productDesc"))
                    .put("userid", MERCHANT_ID)
                    .put("username", MERCHANT_NAME);
        } else {
            return failure("bad request");
        }
        return new JSONObject().put("state", 1).put("data", data);
    }

    private static JSONObject failure(String msg) throws JSONException {
        return new JSONObject().put("state", 0).put("msg", msg);
    }

    public void handle(HttpExchange exchange) throws IOException {
        Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String form = exchange.getRequestURI().getRawQuery() + "&" + (body.hasNext() ? body.next() : "");
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), params).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            answer = "{\"state\":0,\"msg\":\"bad request\"}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
