/*
 * Shows a full-screen launch image, then routes the user onward while setting up push registration
 * and an update check. On the first launch after the version code changes, it opens
 * WelcomeActivity and stores the new code. Otherwise, after 1.5 seconds, it opens MainActivity
 * when the stored token is not "0", and LoginActivity when it is. Separately, it registers a push
 * alias from the user profile unless one was already confirmed, and it asks the server for the
 * latest version. On Wi-Fi with mounted storage, that answer starts AppUpdateService, marks a
 * downloaded package for install, or removes a leftover file.
 */
package com.ixnotix.jicengyisheng.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.bean.APPInfo;
import com.ixnotix.jicengyisheng.bean.MineInfo;
import com.ixnotix.jicengyisheng.service.AppUpdateService;
import com.ixnotix.jicengyisheng.utils.CommonUtils;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.ixnotix.jicengyisheng.utils.constant.Config;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;

public class SplashActivity extends Activity {

    /**
     * Tags sent by MSG_SET_TAGS; the set starts as {old_version} and is emptied when no newer
     * version is found, so the tag call that follows sends an empty set.
     */
    private Set<String> tags;
    private String TAG = "jpush_alias";
    /**
     * Message codes for mHandler: MSG_SET_ALIAS carries the alias in obj, and MSG_SET_TAGS reads
     * the tags field.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 应用已在后台运行时被带到前台，直接关闭启动页
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            setContentView(iv);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setBackgroundResource(R.drawable.qidongye_new_year);
            // is_new_version holds the last version code seen and defaults to 0, so a fresh
            // install with a non-zero version code goes to the welcome screen.
            SharedPreferences sp = getSharedPreferences("app_setting", MODE_PRIVATE);
            int is_new_version = sp.getInt("is_new_version", 0);
            int version_code = 0;
            try {
                version_code = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The new code is saved only on this path, so the welcome screen appears once per
            // version change; for example, stored 0 with installed 12 opens WelcomeActivity and
            // stores 12.
            if (is_new_version != version_code) {
                startActivity(new Intent(SplashActivity.this, WelcomeActivity.class));
                sp.edit().putInt("is_new_version", version_code).apply();
                finish();
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A token of "0" is treated as logged out; getToken must return non-null
                        // here for equals to be called.
                        if (!SPUtils.getToken(SplashActivity.this).equals("0")) {
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            SplashActivity.this.finish();
                        } else {
                            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                            SplashActivity.this.finish();
                        }
                    }
                }, 1500);
            }
        }

        // This block runs even when the activity finished early above, and tags is filled before
        // checkVersion so that a later MSG_SET_TAGS never reads a null set.
        tags = new HashSet<>();
        tags.add("old_version");
        // The alias flag is written only after the push service confirms an alias, so a failed
        // attempt is repeated on the next launch.
        boolean is_setAlias = SPUtils.commonSetting(this).getBoolean("alias", false);
        if (!is_setAlias) {
            addTagsAndAlias();
        }
        checkVersion();
    }

    /**
     * The token is placed directly in the URL, while platform is added as a query parameter.
     */
    private void checkVersion() {
        OkHttpUtils
                .get()
                .url(UrlConstant.APP_UPDATE + "?token=" + SPUtils.getToken(this))
                .addParams("platform", "android")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("error", e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i("response", response);
                        APPInfo appInfo = GsonUtil.fromJson(response, APPInfo.class);
                        if (appInfo != null && appInfo.status_code == 200 && appInfo.data != null) {
                            // 服务器版本app_version_code
                            Config.serverVersion = appInfo.data.version;
                            // 更新介绍description
                            Config.FEATURES = appInfo.data.description;
                            // 服务器文件的app_url
                            Config.UPDATE_URL =appInfo.data.app_url;
                            LogUtils.i("serverVersion", "" + Config.serverVersion);
                            if (CommonUtils.isWifi(SplashActivity.this)) {
                                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))  {
                                    // The expected download location, Config.FILE_PATH followed by
                                    // Config.FILE_NAME.
                                    File file = new File(Config.FILE_PATH.concat(Config.FILE_NAME));
                                    try {
                                        // 当前版本号
                                        Config.localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                                        LogUtils.i("localVersion", "" + Config.localVersion);
                                        // lastVersion defaults to the installed version when it
                                        // was never stored.
                                        Config.lastVersion = SPUtils.commonSetting(SplashActivity.this).getInt("lastVersion", Config.localVersion);
                                        LogUtils.i("lastVersion", "" + Config.lastVersion);
                                        // 是否更新新版本
                                        if (Config.serverVersion > Config.localVersion && Config.serverVersion > Config.lastVersion) {
                                            addTags();
                                            // 更新新版本
                                            if (!file.exists()) {
                                                Intent intent = new Intent(SplashActivity.this, AppUpdateService.class);
                                                startService(intent);
                                            } else {
                                                // A file exists and no download service is running:
                                                // if is_finish records a complete download it is
                                                // marked for install, otherwise the partial file is
                                                // deleted and the check repeats, which reaches the
                                                // start-service branch if the server still reports a
                                                // newer version.
                                                if (!CommonUtils.isServiceWork(SplashActivity.this, "com.ixnotix.jicengyisheng.service.AppUpdateService")) {
                                                    boolean is_finish = SPUtils.commonSetting(SplashActivity.this).getBoolean("is_finish", false);
                                                    if (is_finish) {
                                                        Config.needInstall = true;
                                                    } else {
                                                        if (file.exists()) {
                                                            file.delete();
                                                        }
                                                        checkVersion();
                                                    }
                                                }
                                            }
                                        } else {
                                            // With no newer version, the tag set is emptied and
                                            // sent, and any leftover package is deleted with
                                            // is_finish reset so that a later update downloads
                                            // afresh.
                                            tags.clear();
                                            addTags();
                                            if (file.exists()) {
                                                file.delete();
                                                SPUtils.commonSetting(SplashActivity.this).edit().putBoolean("is_finish", false).apply();
                                            }
                                        }
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });
    }

    private void addTagsAndAlias() {
        //用户信息接口
        OkHttpUtils
                .get()
                .url(UrlConstant.PC_ME.concat("?token=").concat(SPUtils.getToken(this)))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("error", e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        LogUtils.i("response", response);
                        MineInfo mi = GsonUtil.fromJson(response, MineInfo.class);
                        // Only a 200 status with a non-empty username leads to an alias; it goes
                        // through mHandler so a timed-out attempt can be re-sent the same way.
                        if (mi != null && mi.data != null && mi.status_code == 200 && !TextUtils.isEmpty(mi.data.username)) {
                            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, mi.data.username));
                        }
                    }
                });
    }

    /**
     * The tags are read from the field when the message is handled, not when it is sent.
     */
    private void addTags() {
        mHandler.sendEmptyMessage(MSG_SET_TAGS);
    }

    /**
     * Receives the result of each setAliasAndTags call made by mHandler. Only success with a
     * non-empty alias stores the alias flag, and on timeout the alias or tags are re-queued to
     * mHandler after 60 000 ms.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            // 0代表成功,6002代表超时失败，其他代表失败
            String logs ;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    LogUtils.i(TAG, logs);
                    if (!TextUtils.isEmpty(alias)) {
                        SPUtils.commonSetting(SplashActivity.this).edit().putBoolean("alias",true).apply();
                    }
                    if (tags != null) {
                        LogUtils.i("success", tags.size() + "");
                    }
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    LogUtils.i(TAG, logs);
                    if (!TextUtils.isEmpty(alias)) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    }
                    if (tags != null) {
                        mHandler.sendEmptyMessageDelayed(MSG_SET_TAGS, 1000 * 60);
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    LogUtils.e(TAG, logs);
                    break;
            }

        }

    };

    /**
     * Each message makes one setAliasAndTags call that sets either the alias or the tags, passing
     * null for the other, and reports back to mAliasCallback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SET_ALIAS:
                    LogUtils.d(TAG, "Set alias in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                case MSG_SET_TAGS:
                    LogUtils.d(TAG, "Set tags in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, tags, mAliasCallback);
                    break;

                default:
                    LogUtils.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The JPush resume and pause hooks are paired with the activity lifecycle so the SDK sees
        // when this screen is visible.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
}
