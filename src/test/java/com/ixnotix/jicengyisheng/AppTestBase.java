package com.ixnotix.jicengyisheng;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.utils.GetMD5;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.ixnotix.jicengyisheng.wxapi.WXEntryActivity;

import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

/** Starts the server replacement and gives the tests the user's hands: log in, type, tap, wait. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    protected Context app;

    @Before
    public void startServer() {
        System.setProperty("stub.file.seconds", "0"); // files at full speed
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Logs in through the server and stores what LoginActivity stores. */
    protected String logIn(String phone, String password) throws Exception {
        Request req = new Request.Builder().url(server.baseUrl() + "auth/login")
                .post(new FormBody.Builder().add("username", phone).add("password", password).build()).build();
        try (Response r = new OkHttpClient().newCall(req).execute()) {
            String token = StubServer.GSON.fromJson(r.body().string(), com.google.gson.JsonObject.class)
                    .getAsJsonObject("data").get("token").getAsString();
            SPUtils.setToken(token, app);
            SPUtils.setPassword(GetMD5.getMD5(password), app);
            return token;
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** WeChat returning to the app after a share: the share started the app's WXEntryActivity; it runs. */
    protected static void returnFromWeChat() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Assert.assertEquals(WXEntryActivity.class.getName(), started.getComponent().getClassName());
        Assert.assertTrue(Robolectric.buildActivity(WXEntryActivity.class, started).setup().get().isFinishing());
    }

    /** Waits for a toast with this text. */
    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** What the TextView with this id below root shows. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The back key on a window that takes keys, e.g. a focusable popup's root view. */
    protected static void pressBack(View window) {
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Runs steps while the server answers path with 503, as when it is down, then lets it serve path again. */
    protected void whileDown(String path, Runnable steps) {
        StubServer.Raw down = new StubServer.Raw("text/plain", new byte[0]);
        down.status = 503;
        StubServer.Handler served = server.route(path, req -> down);
        try {
            steps.run();
        } finally {
            server.route(path, served);
        }
    }
}
