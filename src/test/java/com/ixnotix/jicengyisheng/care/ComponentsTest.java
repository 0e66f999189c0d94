/*
 * Exercises app components outside the screens: the push receiver's routing of opened
 * notifications, the update service's download and signature check with the home screen's install
 * offer, the Echo Cordova plugin's token hand-off, and the WeChat callback activity. Push
 * broadcasts and started activities go through the push and started helpers, which leave the last
 * started intent in opened. The update test changes static Config state and writes an apk under
 * Config.FILE_PATH, so it restores both in a finally block whatever the outcome.
 */
package com.ixnotix.jicengyisheng.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.PopupWindow;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.MainActivity;
import com.ixnotix.jicengyisheng.activity.SplashActivity;
import com.ixnotix.jicengyisheng.service.AppUpdateService;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.ixnotix.jicengyisheng.utils.constant.Config;
import com.ixnotix.jicengyisheng.wxapi.WXEntryActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.plugin.Echo;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** Jobs 7-10: the push receiver (its refresh of the unread count: ScreensTest), the update service, Echo, WeChat. */
public class ComponentsTest extends CareTestBase {
    @Test
    public void anOpenedPushOpensTheScreenItsTypeNames() throws Exception {
        // Each opened notification is routed by the JSON type in its extras. The update type opens
        // its update_url with ACTION_VIEW, and empty JSON opens the home screen.
        String open = JPushInterface.ACTION_NOTIFICATION_OPENED;
        assertEquals("AreaNewsDetialActivity", push(open, "{\"type\":\"news\",\"id\":\"25\"}"));
        assertEquals("25 文章详情 true", opened.getStringExtra("id") + " " + opened.getStringExtra("text") + " "
                + opened.getBooleanExtra("jpush", false));
        assertEquals("DoctorGuideArticleDetailActivity", push(open, "{\"type\":\"cydk_news\",\"id\":\"g02\"}"));
        assertEquals("g02", opened.getStringExtra("id"));
        assertEquals("FeedbackActivity", push(open, "{\"type\":\"feedback\"}"));
        assertTrue(opened.getBooleanExtra("jpush", false));
        assertEquals(Intent.ACTION_VIEW, push(open, "{\"type\":\"update\",\"update_url\":\"http://h5.example/app\"}"));
        assertEquals("http://h5.example/app", opened.getDataString());
        assertEquals("MainActivity", push(open, "{}"));
        assertNull(push(open, null)); // no extras: nothing to open
        // A received notification, as opposed to an opened one, starts nothing.
        assertNull(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, null));
    }

    @Test
    public void theUpdateDownloadsWhatTheVersionCheckGaveAndHomeOffersToInstallIt() throws Exception {
        logIn("13800000001", "doctor123");
        // Flags a newer version and fakes a connected Wi-Fi network and mounted storage; with this
        // setup, the splash screen starts the update service.
        app.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit().putInt("is_new_version", 1).commit();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File apk = new File(Config.FILE_PATH, "jicengyisheng.apk");
        try {
            Robolectric.setupActivity(SplashActivity.class);
            waitFor(() -> shadowOf((Application) app).peekNextStartedService() != null);
            Intent start = shadowOf((Application) app).getNextStartedService();
            // The service's start intent is reused for both runs below, and the version check has
            // pointed the download URL at the stub server's apk.
            assertEquals(server.baseUrl() + "files/jicengyisheng.apk", Config.UPDATE_URL);

            // an archive that is not this app signed with its key is thrown away
            List<String> heard = new ArrayList<>();
            // No signatures are set yet, so the downloaded archive does not match the installed
            // app: the service reports an error and the file is removed.
            ServiceController<AppUpdateService> refused = Robolectric.buildService(AppUpdateService.class, start).create();
            refused.get().setOnLoading(listener(heard));
            refused.startCommand(0, 1);
            waitFor(() -> heard.contains("error"));
            assertFalse(apk.exists());

            // the phone reads the archive as this app with the installed app's signature
            PackageManager pm = app.getPackageManager();
            // The installed package and the archive are given the same package name and the same
            // one-entry signature array.
            Signature[] key = {new Signature("0a0b0c0d")};
            shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = key;
            PackageInfo archive = new PackageInfo();
            archive.packageName = app.getPackageName();
            archive.signatures = key;
            shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
            heard.clear();
            ServiceController<AppUpdateService> s = Robolectric.buildService(AppUpdateService.class, start).create();
            s.get().setOnLoading(listener(heard));
            s.startCommand(0, 2);
            waitFor(() -> heard.contains("finish"));
            // Progress 1.0 was reported, the file has content, and the common settings hold
            // is_finish as true.
            assertTrue(heard.contains("1.0") && apk.length() > 0);
            assertTrue(SPUtils.commonSetting(app).getBoolean("is_finish", false));

            Robolectric.setupActivity(SplashActivity.class);
            // A second splash start sees the finished download and sets the static
            // Config.needInstall before the home screen is opened.
            waitFor(() -> Config.needInstall);
            PopupWindow before = latestPopup();
            ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
            // Window focus is given explicitly, and the install popup is awaited after it.
            home.windowFocusChanged(true);
            waitFor(() -> latestPopup() != before);
            assertEquals(Config.FEATURES, text(latestPopup().getContentView(), R.id.tv_pop_update_feature));
            latestPopup().getContentView().findViewById(R.id.tv_pop_update_ensure).performClick();
            // Drains started activities until the ACTION_VIEW one comes; if started() returns null
            // first, the assertion fails.
            while (!Intent.ACTION_VIEW.equals(started())) {
                assertTrue(opened != null);
            }
            assertEquals(apk.getAbsolutePath(), opened.getData().getPath());
            home.destroy();
        } finally {
            // Static state is reset and the apk deleted even on failure, so later tests start
            // without a pending install.
            Config.needInstall = false;
            apk.delete();
        }
    }

    /**
     * Records each callback as a string: progress as its float value, such as 1.0 when complete,
     * and finish or error by name.
     */
    private static AppUpdateService.OnLoading listener(List<String> heard) {
        return new AppUpdateService.OnLoading() {
            public void loading(float progress) {
                heard.add(String.valueOf(progress));
            }

            public void finish() {
                heard.add("finish");
            }

            public void error() {
                heard.add("error");
            }
        };
    }

    @Test
    public void echoStoresTheTokenItIsGivenAndOpensTheBookList() throws Exception {
        Activity page = Robolectric.setupActivity(Activity.class);
        Echo echo = new Echo();
        echo.cordova = () -> page; // the host: the activity the web page runs in
        // A real token is stored and the book list opened; the literal text null is treated as no
        // token, giving a re-login toast and starting nothing.
        assertTrue(echo.execute("echo", new JSONArray().put("token-from-web"), new CallbackContext()));
        assertEquals("token-from-web", SPUtils.getToken(app));
        assertEquals("BookListActivity", started());
        echo.execute("echo", new JSONArray().put("null"), new CallbackContext());
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        // Any other action is not handled and returns false.
        assertFalse(echo.execute("other", new JSONArray(), new CallbackContext()));
    }

    @Test
    public void theWeChatCallbackStartsAndCloses() {
        // The WeChat callback screen is already finishing as soon as setup completes.
        assertTrue(Robolectric.setupActivity(WXEntryActivity.class).isFinishing());
    }
}
