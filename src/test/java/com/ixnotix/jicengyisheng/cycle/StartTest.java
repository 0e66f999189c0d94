/*
 * Drives the launcher start of the app under Robolectric. The first test checks that the launch
 * intent resolves to the splash screen, and that a first start goes from the splash to the welcome
 * pages and then to login. The second test stores a login, a newer-version flag, a connected Wi-Fi
 * network and mounted storage. It then expects the splash to start AppUpdateService and afterwards
 * the main screen. Both tests read starts through the started helper, which takes each intent off
 * the application's queue.
 */
package com.ixnotix.jicengyisheng.cycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.AppTestBase;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.LoginActivity;
import com.ixnotix.jicengyisheng.activity.MainActivity;
import com.ixnotix.jicengyisheng.activity.SplashActivity;
import com.ixnotix.jicengyisheng.activity.WelcomeActivity;
import com.ixnotix.jicengyisheng.service.AppUpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/** Job 1: the start from the launcher. */
public class StartTest extends AppTestBase {
    /**
     * Returns the class name of the next activity the application was asked to start, or null if
     * none is queued. Each call removes that intent from the shadow queue, so a second call sees
     * the following start, not the same one.
     */
    static String started(Context app) {
        Intent i = shadowOf((android.app.Application) app).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void aFirstStartShowsTheWelcomePagesThenLogin() {
        // The manifest's launcher entry must be the splash screen, or the rest of this start path
        // is never reached.
        assertEquals(SplashActivity.class.getName(), app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .getComponent().getClassName());
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertTrue(splash.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), started(app));

        WelcomeActivity w = Robolectric.setupActivity(WelcomeActivity.class);
        TextView next = w.findViewById(R.id.tv_welcome_next);
        // Two taps page through the welcome screens and leave the button showing its last-page
        // label; only the third tap opens login and finishes the welcome screen.
        tap(w, R.id.tv_welcome_next);
        tap(w, R.id.tv_welcome_next);
        assertEquals("立即体验", next.getText().toString());
        tap(w, R.id.tv_welcome_next);
        assertEquals(LoginActivity.class.getName(), started(app));
        assertTrue(w.isFinishing());
    }

    @Test
    public void aSavedTokenGoesHomeAndANewerVersionStartsTheUpdate() throws Exception {
        logIn("13800000001", "doctor123");
        // The flag is committed before the splash is built, so it is already set when the splash
        // runs.
        app.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit().putInt("is_new_version", 1).commit();
        // A connected Wi-Fi network and mounted external storage are the conditions under which
        // this test expects the update service to start.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The service start is not asserted straight after setup; the test first waits until a
        // started service is queued, then checks that it is the update service.
        waitFor(() -> shadowOf((android.app.Application) app).peekNextStartedService() != null);
        assertEquals(AppUpdateService.class.getName(),
                shadowOf((android.app.Application) app).getNextStartedService().getComponent().getClassName());
        // Runs 1.5 s of main-looper time, so any start the splash has scheduled for later has run
        // before the main screen is asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainActivity.class.getName(), started(app));
        assertTrue(splash.isFinishing());
    }
}
