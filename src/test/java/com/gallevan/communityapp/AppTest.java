/*
 * Before each test, checks that the JVM's HTTP proxy is a loopback address, then starts the stub
 * server on the proxy port and resets its data. It also resets the Alipay and Tencent SDK test
 * hooks. settle drives the main looper together with the app's pending xUtils requests until both
 * are idle. loginAs, next and post build on this to log in through the server, follow a started
 * screen and send raw form requests. All helpers are static and share only the server and the
 * app's saved state.
 */
package com.gallevan.communityapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.gallevan.communityapp.model.User;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.UserSaveUtil;
import com.tencent.tauth.Tencent;


import org.junit.Before;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.xutils.x;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stub server runs in this JVM on the port that the JVM's
 * http.proxyPort names (pom.xml), so the app's requests reach it whatever their host; each test
 * starts from the server's seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startServer() throws IOException {
        // every request of the app must go to this machine, never to the hosts that its URLs name
        Proxy proxy = ProxySelector.getDefault().select(URI.create("http://203.0.113.10/")).get(0);
        if (!(proxy.address() instanceof InetSocketAddress)
                || !InetAddress.getByName(((InetSocketAddress) proxy.address()).getHostString()).isLoopbackAddress()) {
            throw new IllegalStateException("http.proxyHost must point at the stub server on this machine");
        }
        // The port is the same http.proxyPort property that the proxy check relied on.
        StubServer.start(Integer.getInteger("http.proxyPort"));
        // Restoring the seed data means no test sees another test's changes.
        StubServer.reset();
        // the stand-ins answer unpaid and cancelled unless a test says otherwise
        PayTask.setTestResultStatus(null);
        Tencent.setTestLogin(null);
    }

    /** Runs the main looper until no request of the app is under way and nothing is left to run. */
    protected static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500; i++) {
            looper.idle();
            if (x.Ext.awaitIdle(20) && looper.isIdle()) {
                // The second idle and check catch work that finished requests posted back to the
                // main thread. settle returns only when both passes find nothing left, and it
                // gives up after 500 rounds.
                looper.idle();
                if (x.Ext.awaitIdle(0) && looper.isIdle()) {
                    return;
                }
            }
        }
        throw new AssertionError("the app's requests did not settle");
    }

    /** Logs in as the app does after a successful login: the server's user is saved on the device. */
    protected static User loginAs(String phone, String password) {
        String reply = post("Api/Login/login", "phone", phone, "password", password);
        // The assertion requires errCode 0, and on failure the whole reply becomes the message.
        assertEquals(reply, 0, JsonUtils.getErrCode(reply));
        User user = JSON.parseObject(JsonUtils.getData(reply), User.class);
        UserSaveUtil.saveUser(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /** The screen that {@code from} started last, created as Android would create it from its intent. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // The intent is removed from the queue, so calling next twice for one start fails the
        // assertNotNull.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent hands its extras to the new activity, and setup runs
        // create, start and resume.
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        settle();
        return activity;
    }

    /** Posts a form to the app's server as the app would (through the proxy setting); returns the reply. */
    protected static String post(String path, String... keysAndValues) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                // Keys sit at even indexes and values at odd ones, and only values are
                // URL-encoded. An odd-length array throws ArrayIndexOutOfBoundsException. For
                // example, ("phone", "1", "password", "a b") sends phone=1&password=a+b.
                body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
            }
            // The named host is never contacted, because the proxy setting carries the request to
            // the stub server.
            HttpURLConnection conn = (HttpURLConnection) new URL("http://203.0.113.10/chang_zhi/api/index.php/" + path).openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // An HTTP error status makes getInputStream throw an IOException, which surfaces
                // as an AssertionError.
                in.transferTo(bytes);
                return bytes.toString("UTF-8");
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
