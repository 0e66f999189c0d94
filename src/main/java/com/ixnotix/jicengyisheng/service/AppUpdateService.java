/*
 * Downloads an update package from Config.UPDATE_URL to Config.FILE_PATH under Config.FILE_NAME
 * when the service is started, and reports progress, completion or failure to an optional
 * OnLoading listener. onStartCommand puts the running instance on the application object, so other
 * code can attach a listener, and then starts the download through OkHttpUtils. The shared
 * "is_finish" preference is cleared when a download begins. It is set to true only when the
 * downloaded file's package name and signatures match the installed app, and every other outcome
 * leaves it false and stops the service.
 */
package com.ixnotix.jicengyisheng.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixnotix.jicengyisheng.application.PrimaryApplication;
import com.ixnotix.jicengyisheng.utils.CommonUtils;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.ixnotix.jicengyisheng.utils.constant.Config;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.Arrays;

import okhttp3.Call;

public class AppUpdateService extends Service {

    /**
     * Read on every callback, so a listener set after the download has started still gets the
     * later events.
     */
    public OnLoading onLoading = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stored before the URL check, so the instance can be reached even when it stops itself
        // right away.
        PrimaryApplication.getApplication().appUpdateService = this;
        if (TextUtils.isEmpty(Config.UPDATE_URL)) {
            stopSelf();
        } else {
            loading();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void loading() {
        // Reset before downloading, so a true value from an earlier run does not survive a new
        // attempt.
        SPUtils.commonSetting(AppUpdateService.this).edit().putBoolean("is_finish", false).apply();
        LogUtils.i("测试0", Config.UPDATE_URL + "");
        final RequestCall call = OkHttpUtils.get().url(Config.UPDATE_URL)
                .build();
        // FileCallBack writes the response body to Config.FILE_PATH under Config.FILE_NAME and
        // passes the finished File to onResponse.
        call.execute(new FileCallBack(Config.FILE_PATH, Config.FILE_NAME) {
            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                // Abort the download as soon as the device leaves Wi-Fi
                if (!CommonUtils.isWifi(AppUpdateService.this)) {
                    call.cancel();
                    SPUtils.commonSetting(AppUpdateService.this).edit().putBoolean("is_finish", false).apply();
                    if (onLoading != null) {
                        onLoading.error();
                    }
                    stopSelf();
                }
                // This block still runs after the cancel branch above, so on leaving Wi-Fi the
                // listener gets error() and then one more loading(progress).
                if (onLoading != null) {
                    onLoading.loading(progress);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.i("error",e.toString());
                SPUtils.commonSetting(AppUpdateService.this).edit().putBoolean("is_finish", false).apply();
                if (onLoading != null) {
                    onLoading.error();
                }
                stopSelf();
            }

            @Override
            public void onResponse(File response, int id) {
                LogUtils.i("response", response.getAbsolutePath());
                if (!isSignedLikeInstalledApp(response)) {
                    // A file that fails the signature check is deleted, so it is not left in
                    // place.
                    response.delete();
                    SPUtils.commonSetting(AppUpdateService.this).edit().putBoolean("is_finish", false).apply();
                    if (onLoading != null) {
                        onLoading.error();
                    }
                    stopSelf();
                    return;
                }
                // The only path that sets the flag to true.
                SPUtils.commonSetting(AppUpdateService.this).edit().putBoolean("is_finish", true).apply();
                if (onLoading != null) {
                    onLoading.finish();
                }
                stopSelf();
            }
        });
    }

    /**
     * Returns true only when the archive can be parsed, has at least one signature, declares this
     * app's package name, and has a signature array equal to the installed one, element by element
     * and in the same order. If the installed package cannot be found, it returns false.
     */
    private boolean isSignedLikeInstalledApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setOnLoading(OnLoading onLoading) {
        this.onLoading = onLoading;
    }

    /**
     * loading is called for each progress step, then finish for a verified file or error for any
     * failure.
     */
    public interface OnLoading {

        void loading(float progress);

        void finish();

        void error();
    }

}
