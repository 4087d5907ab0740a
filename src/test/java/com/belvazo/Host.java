/*
 * Shared test helpers for the game side of the SDK. startServer runs SdkServer on loopback and
 * points the JVM's HTTP proxy at it. gameActivity builds a Robolectric Activity whose application
 * meta-data carries gid and pid, and payKeys with initBean make a fresh RSA pair and an init
 * config holding its private key. call and await turn answers that arrive later on the main looper
 * into blocking calls: they run that looper until a Result reports done or ten seconds pass.
 */
package com.belvazo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.api.sdk.Base64Util;
import com.belvazo.server.SdkServer;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.zip.GZIPOutputStream;

/**
 * The game's part, for the tests and the example: its Activity, its config and its listeners.
 */
public final class Host {

    public static final String GID = "1001";

    public static SdkServer startServer() throws IOException {
        SdkServer server = new SdkServer();
        // The proxy can only be set once the server exists, because its port is known only then;
        // the settings are JVM-wide and stay until the next proxyTo or startServer call.
        proxyTo(server.getPort());
        return server;
    }

    public static void proxyTo(int port) {
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** The game's Activity; its manifest meta-data holds the game's gid and pid. */
    public static Activity gameActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle metaData = new Bundle();
        metaData.putString("gid", GID);
        metaData.putString("pid", "26");
        // Robolectric's shadow package manager returns its mutable PackageInfo, so later reads of
        // the application's meta-data see gid 1001 and pid 26.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = metaData;
        return activity;
    }

    public static KeyPair payKeys() throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    public static InitBean initBean(KeyPair payKeys) throws IOException {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            // The private key is Base64-encoded, gzip-compressed, then Base64-encoded again below;
            // try-with-resources closes the gzip stream so its trailer is written before
            // toByteArray reads the bytes.
            gzip.write(Base64Util.encode(payKeys.getPrivate().getEncoded()).getBytes(StandardCharsets.UTF_8));
        }
        // The adid-1 given here, together with pid 26 from gameActivity, yields the refer
        // refer_26_adid-1 that HuaweiTest expects.
        return new InitBean("10086000", Base64Util.encode(zipped.toByteArray()), "adid-1");
    }

    /** Hands a new Result to call and waits for its answer. */
    public static Result call(Consumer<Result> call) throws InterruptedException {
        Result result = new Result();
        call.accept(result);
        // The answer may be posted to the main looper, so waiting has to run that looper too,
        // which await does.
        await(result::done);
        return result;
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 5 ms for up to 10000 ms; each pass first idles Robolectric's paused main
        // looper, so posted callbacks run on this thread before done is checked.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        fail("no answer in ten seconds");
    }

    /** A listener that keeps what it is told. */
    public static class Result implements SQResultListener {
        /**
         * These stay null until an answer arrives; a Result counts as done after onSuccess with a
         * non-null bundle or after any onFailture, since code is then boxed and non-null.
         */
        public Bundle bundle;
        public Integer code;
        public String msg;

        @Override
        public void onSuccess(Bundle bundle) {
            this.bundle = bundle;
        }

        @Override
        public void onFailture(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public boolean done() {
            return bundle != null || code != null;
        }

        @Override
        public String toString() {
            // Tests use this text as their assertion message, so a failure shows which callback
            // ran.
            return bundle != null ? "onSuccess " + bundle : "onFailture " + code + " " + msg;
        }
    }
}
