package com.ixnotix.jicengyisheng.care;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.ixnotix.jicengyisheng.AppTestBase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.UncheckedIOException;

import cn.jpush.android.api.JPushInterface;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.Store;

/** What the tests of the cycle's jobs share: own accounts, a tall screen, the user's drags, what a tap opened. */
@Config(qualifiers = "w360dp-h1600dp")
abstract class CareTestBase extends AppTestBase {
    /** Logs in an account of the test's own (the server is shared), with these profile fields. */
    Store.User account(String phone, String... profile) throws Exception {
        Store.User u = server.store.byName(phone) != null ? server.store.byName(phone) : server.store.addUser(phone, "care_123");
        for (int i = 0; i < profile.length; i += 2) {
            u.profile.addProperty(profile[i], profile[i + 1]);
        }
        logIn(phone, "care_123");
        return u;
    }

    /** Drags the list's pull-to-refresh parent at its end up (more) or at its top down (refresh). */
    static void pull(AbsListView list, boolean up) {
        list.setSelection(up ? list.getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idle();
        View v = (View) list.getParent();
        float dy = up ? -400 : 400;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400 + dy / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the app started next: the activity's simple name, or the action of an intent without one (null: none). */
    static String started() {
        opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return opened == null ? null : opened.getComponent() == null ? opened.getAction()
                : opened.getComponent().getClassName().replaceAll(".*\\.", "");
    }

    static Intent opened;

    /** JPush's broadcast of a notification (opened or received) with these extras (null: none); what it opened. */
    String push(String action, String extras) {
        Intent i = new Intent(action).setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_ALERT, "您有一条新消息");
        app.sendBroadcast(extras == null ? i : i.putExtra(JPushInterface.EXTRA_EXTRA, extras));
        waitFor(() -> true);
        return started();
    }

    /** The body the server gives for a GET of path. */
    byte[] fetch(String path) {
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + path).build()).execute()) {
            return r.body().bytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The rows a list's adapter holds (0 before it has one). */
    static int rows(AdapterView<?> list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Row i of a list as the user sees it. */
    static View row(AdapterView<?> list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** Taps row i of a list. */
    static void tapRow(AdapterView<?> list, int i) {
        list.performItemClick(row(list, i), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
