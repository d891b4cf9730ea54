/*
 * Base for tests that talk to the test API server over HTTP. Before each test it starts an
 * ApiServer on a free port, points ServerConfig at it and clears the session. After each test it
 * drains image loads and AsyncTask work, closes leftover windows and stops the server. Helpers
 * build request params, read SMS codes from the server log, log in, and pump the Robolectric main
 * looper while waiting for a condition.
 */
package com.minedor.plaan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.dalvenor.framework.components.image.loader.ImageLoader;
import com.minedor.plaan.activity.auth.Session;
import com.minedor.plaan.activity.verification.VerificationResponse;
import com.minedor.plaan.activity.verification.confirm.VerificationFetcher;
import com.minedor.plaan.api.HttpHelper;
import com.minedor.plaan.api.ServerConfig;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * Starts the replacement API server on a free loopback port and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestBase {
    protected ApiServer server;

    @Before
    public void startServer() {
        // Port 0 lets the server pick a free port; baseUrl() gives the address to use.
        server = ApiServer.start(0);
        ServerConfig.getInstance().setBaseUrl(RuntimeEnvironment.getApplication(), server.baseUrl());
        ServerConfig.getInstance().setCharkhonehEnabled(RuntimeEnvironment.getApplication(), true);
        // Every test starts logged out; tests that need a token call login.
        Session.getInstance().clear(RuntimeEnvironment.getApplication());
    }

    /**
     * Before the server stops: stops the image loads, lets the requests still running deliver and
     * closes the windows left open, so that nothing late reaches the screens of the next test.
     */
    @After
    public void stopServer() throws InterruptedException {
        ImageLoader.getInstance().stop();
        // Results still queued for the main looper run here, while the test's objects are alive
        // and the server still answers.
        awaitRequests();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root != null) {
                // The second argument asks for the view to be removed immediately.
                windows.removeView(root, true);
            }
        }
        server.stop();
    }

    /** Runs the main looper until no request is running or waiting and the looper is idle. */
    protected static void awaitRequests() throws InterruptedException {
        // AsyncTask's shared pool is a ThreadPoolExecutor, which exposes the active count and the
        // queue checked below.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> {
            // Idling first lets posted results start new requests before the pool is checked.
            shadowOf(Looper.getMainLooper()).idle();
            return requests.getActiveCount() == 0 && requests.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    protected static List<NameValuePair> params(String... namesAndValues) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Arguments come in name, value pairs; e.g. params("phone", p, "code", c) gives two pairs.
        // An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
        }
        return params;
    }

    /**
     * The code the server's SMS stand-in sent last to this phone, read from its log.
     */
    protected String smsCode(String phone) {
        String code = null;
        // Keeps scanning so that the last matching line wins, and returns null when none matches;
        // the code is the text after the line's last space.
        for (String line : server.log()) {
            if (line.startsWith("SMS to " + phone + ": ")) {
                code = line.substring(line.lastIndexOf(' ') + 1);
            }
        }
        return code;
    }

    /**
     * Asks for a code, confirms it through the app's fetcher and keeps the token in the session.
     */
    protected void login(String phone) throws Exception {
        // This request makes the server log the code that smsCode reads next, so it must come
        // first.
        HttpHelper.get("LoginHandler.ashx", params("phone", phone));
        VerificationResponse response = VerificationFetcher.getInstance()
                .load(params("phone", phone, "code", smsCode(phone)));
        Session.getInstance().setToken(response.getToken());
    }

    /**
     * Runs the main looper until the condition holds, for up to ten seconds.
     */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Each round pumps main-looper messages and sleeps 5 ms so worker threads can progress;
        // fails with "timed out" once the deadline has passed.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
