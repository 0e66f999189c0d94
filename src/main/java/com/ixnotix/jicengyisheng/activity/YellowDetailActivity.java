/*
 * Shows the detail screen for one item, fetched from a server by the id passed in the launching
 * intent, and for items of type "app" it adds a download button that pauses, resumes, launches or
 * installs. initData requests the detail JSON, fills the views and then either hides the app-only
 * rows or calls load. load finds or creates a download record in the application-wide
 * yellowBeanList, also inserting new ones into the database, and keeps its index in position. The
 * button's listener drives a YellowProgressDownloader whose callbacks update point, total and
 * isFinish on that record, and upDateDb writes them back to the database.
 */
package com.ixnotix.jicengyisheng.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.application.PrimaryApplication;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.bean.YellowDetail;
import com.ixnotix.jicengyisheng.db.DBManager;
import com.ixnotix.jicengyisheng.db.DaoSession;
import com.ixnotix.jicengyisheng.db.Yellow;
import com.ixnotix.jicengyisheng.db.YellowDao;
import com.ixnotix.jicengyisheng.download.YellowBean;
import com.ixnotix.jicengyisheng.download.YellowProgressDownloader;
import com.ixnotix.jicengyisheng.download.YellowResponseBody;
import com.ixnotix.jicengyisheng.utils.CommonUtils;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;

public class YellowDetailActivity extends BaseActivity {
    private TextView tv_yellow_title;
    private TextView tv_yellow_context;
    private ImageView iv_yellow_ico;
    private TextView tv_yellow_version;
    private TextView tv_yellow_update;
    private TextView tv_yellow_down;
    private TextView tv_yellow_service;
    private TextView tv_yellow_eg;
    private TextView tv_yellow_location;
    private TextView tv_yellow_detail;
    private ImageView iv_yellow_erweima;
    private TextView tv_yellow_load;
    private PrimaryApplication app;
    private String id;
    /**
     * Download directory on external storage; it ends with a slash so a file name can be appended
     * directly, as when building the apk file and the install path.
     */
    private String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Jicengyisheng/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yellow_detail);
        initTitle("基层卫生网络应用项目", null, null);

        app = PrimaryApplication.getApplication();
        initView();
        id = "5822802ee138232fd45c0621";
        // The launching intent must carry extras with an "id" string, or this line throws; the
        // value read here replaces the one assigned just above and is sent as the request
        // parameter.
        id = getIntent().getExtras().getString("id");

        // Tapping the error view repeats the whole request, so a failed load can be retried
        // without reopening the screen.
        initErrorAndLoading(new OnErrorListener() {
            @Override
            public void onClick() {
                initData();
            }
        });
        // The loading view stays up until onResponse ends with hideErrorAndLoading, or onError
        // switches to the error view.
        showLoading();
        initData();
    }

    private void initData() {
        OkHttpUtils.get().url(UrlConstant.YELLOW_DETAIL)
                .addParams("id", id)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

                showError();

            }

            @Override
            public void onResponse(String response, int id) {
                Gson gson = new Gson();
                // The response must parse to an object whose getData() is non-null, since every
                // following line reads from it.
                YellowDetail yellow = gson.fromJson(response, YellowDetail.class);
                String type = yellow.getData().getType();
                String typeName = yellow.getData().getType_name();
                String intro = yellow.getData().getIntro();
                tv_yellow_context.setText("[" + typeName + "]" + intro);

                // The span covers the bracketed type name: for a typeName of length 2 it runs from
                // 0 to 4, so "[" plus the two characters plus "]" are colored and the intro after
                // them keeps the default color.
                SpannableStringBuilder style = new SpannableStringBuilder(tv_yellow_context.getText());
                style.setSpan(new ForegroundColorSpan(0xFFFE4B75), 0, typeName.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_yellow_context.setText(style);
                tv_yellow_title.setText(yellow.getData().getName());

                tv_yellow_detail.setText(yellow.getData().getDescription());
                tv_yellow_eg.setText(yellow.getData().getService());
                tv_yellow_location.setText("下载链接： " + yellow.getData().getDownload_url());
                tv_yellow_service.setText("服务次数 " + yellow.getData().getService_num());
                LogUtils.i("测试", yellow.getData().getIcon());
                Glide.with(mContext)
                        .load(yellow.getData().getIcon())
                        .asBitmap()
                        .placeholder(R.drawable.icon)
                        .into(iv_yellow_ico);
                // A null type would throw here; any value other than "app" takes the else branch
                // and hides the app-only rows.
                if (type.equals("app")) {
                    tv_yellow_version.setText("版本：");
                    tv_yellow_update.setText("更新：");
                    tv_yellow_down.setText("下载量：");
                    Glide.with(mContext)
                            .load(yellow.getData().getIcon())
                            .asBitmap()
                            .placeholder(R.drawable.icon)
                            .into(iv_yellow_erweima);
                    // Only app items get a download record and a click handler on the download
                    // button.
                    load();
                } else {
                    // Non-app items have no download button, so the view and padding that make
                    // room for it at the bottom are removed as well.
                    findViewById(R.id.view).setVisibility(View.GONE);
                    findViewById(R.id.sv).setPadding(0, 0, 0, 0);
                    tv_yellow_load.setVisibility(View.GONE);
                    findViewById(R.id.ll_yellow_version).setVisibility(View.GONE);
                    findViewById(R.id.ll_yellow_update).setVisibility(View.GONE);
                    findViewById(R.id.ll_yellow_down).setVisibility(View.GONE);
                    iv_yellow_erweima.setVisibility(View.GONE);
                }
                hideErrorAndLoading();
            }
        });

    }

    private void upUi(){

    }

    /**
     * Byte offset reached so far, computed as saved point plus bytes received in the current run;
     * pause and error copy it into point so the next run resumes there.
     */
    long total = 0;
    /**
     * Index of this screen's record in app.yellowBeanList; it stays -1 until load finds or adds
     * the record, and every listener below reads it.
     */
    int position = -1;

    private void load() {
        String id = "123456";
        String url = UrlConstant.BASE_URL + "files/qq.apk";
        String pac = "com.qq.reader";
        // Linear search for the first record whose myId matches; a match ends the loop.
        for (int i = 0; i < app.yellowBeanList.size(); i++) {
            if (app.yellowBeanList.get(i).yellow.myId.equals(id)) {
                position = i;
                break;
            }
        }
        // No record yet: create one starting at point 0, with total 1000 until onPreExecute
        // replaces it, store it in the database, and append it so position is the last index.
        if (position == -1) {
            Yellow yellow = new Yellow();
            yellow.myId = id;
            yellow.url = url;
            yellow.point = 0;
            yellow.total = 1000;
            yellow.isFinish = false;
            yellow.packages = pac;
            yellow.filename = "qq.apk";
            DaoSession daoSession = DBManager.getInstance(this).getDaoSession();
            YellowDao yellowDao = daoSession.getYellowDao();
            yellowDao.insert(yellow);
            YellowBean bean = new YellowBean();
            bean.yellow = yellow;
            bean.loading = false;
            app.yellowBeanList.add(bean);
            position = app.yellowBeanList.size() - 1;
        }
        upUi();
        tv_yellow_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A finished download is not restarted; the click either opens the installed
                // package or installs the saved file.
                if (app.yellowBeanList.get(position).yellow.isFinish) {
                    isAvilible(mContext, app.yellowBeanList.get(position).yellow.packages);
                    return;
                }
                // The loader is dropped after pausing, so the next click builds a new downloader
                // that resumes from the saved point.
                if (app.yellowBeanList.get(position).loading) {
                    app.yellowBeanList.get(position).loader.pause();
                    app.yellowBeanList.get(position).loader = null;
                    ToastUtils.toastShow(mContext, "暂停了");
                } else {
                    ToastUtils.toastShow(mContext, "开始了");
                    // loading is set before the download starts, so a second click during the
                    // download takes the pause branch.
                    app.yellowBeanList.get(position).loading = true;
                    File file = new File(path);
                    if (!file.exists())
                        file.mkdirs();
                    File apkFile = new File(path + app.yellowBeanList.get(position).yellow.filename);
                    if (apkFile.exists()) {
                        try {
                            apkFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    app.yellowBeanList.get(position).loader = new YellowProgressDownloader(app.yellowBeanList.get(position).yellow.url, apkFile, new YellowResponseBody.ProgressListener() {
                        @Override
                        public void onPreExecute(long contentLength) {
                            // The content length is only taken as total when no bytes have been
                            // saved yet, so a resumed download keeps the total stored earlier.
                            if (app.yellowBeanList.get(position).yellow.point == 0) {
                                app.yellowBeanList.get(position).yellow.total = contentLength;
                                LogUtils.i("测试-----", contentLength + "");
                            }
                        }

                        @Override
                        public void update(long totalBytes, boolean done) {
                            // Completion is flagged and persisted at once, so later clicks go to
                            // the launch-or-install branch.
                            if (done) {
                                app.yellowBeanList.get(position).yellow.isFinish = true;
                                upDateDb(true);
                            }
                            // For example, with 4000 bytes saved earlier and 1500 received in this
                            // run, total becomes 5500.
                            total = app.yellowBeanList.get(position).yellow.point + totalBytes;
                            LogUtils.i("测试", total + "");
                        }

                        @Override
                        public void error() {
                            // Error and pause share the same handling: clear loading, save the
                            // offset reached and persist the record as unfinished.
                            app.yellowBeanList.get(position).loading = false;
                            app.yellowBeanList.get(position).yellow.point = total;
                            upDateDb(false);
                        }

                        @Override
                        public void pause() {
                            app.yellowBeanList.get(position).loading = false;
                            app.yellowBeanList.get(position).yellow.point = total;
                            upDateDb(false);
                        }
                    });
                    // Starts the transfer at the saved offset, which is 0 for a new record.
                    app.yellowBeanList.get(position).loader.download(app.yellowBeanList.get(position).yellow.point);
                }
            }
        });
    }

    /**
     * Looks through launcher activities for one whose package matches case-insensitively and
     * starts the first match; if none matches, installs the downloaded file at path plus the
     * record's file name.
     */
    private void isAvilible(Context context, String packageName) {
        //获取所有可启动程序的信息
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> mAllApps = getPackageManager().queryIntentActivities(mainIntent, 0);
        for (int i = 0; i < mAllApps.size(); i++) {
            if (mAllApps.get(i).activityInfo.packageName.equalsIgnoreCase(packageName)) {
                Intent intent = new Intent();
                ComponentName cn = new ComponentName(mAllApps.get(i).activityInfo.packageName, mAllApps.get(i).activityInfo.name);
                intent.setComponent(cn);
                startActivityForResult(intent, -1);
                return;
            }
        }
        CommonUtils.install(path + app.yellowBeanList.get(position).yellow.filename, mContext);
    }

    /**
     * 更新数据库
     */
    private void upDateDb(boolean isFinish) {
        // Writes the in-memory record at position, including the isFinish passed in, over its
        // database row.
        DaoSession daoSession = DBManager.getInstance(mContext).getDaoSession();
        YellowDao yellowDao = daoSession.getYellowDao();
        Yellow yellow = yellowDao.queryBuilder().where(YellowDao.Properties.MyId.eq(app.yellowBeanList.get(position).yellow.myId)).build().unique();
        app.yellowBeanList.get(position).yellow.isFinish = isFinish;
        yellowDao.update(app.yellowBeanList.get(position).yellow);
    }

    /**
     * Must run after setContentView and before initData, since the response handler writes into
     * these views.
     */
    private void initView() {
        tv_yellow_title = (TextView) findViewById(R.id.tv_yellow_title);
        tv_yellow_context = (TextView) findViewById(R.id.tv_yellow_context);
        iv_yellow_ico = (ImageView) findViewById(R.id.iv_yellow_ico);
        tv_yellow_version = (TextView) findViewById(R.id.tv_yellow_version);
        tv_yellow_update = (TextView) findViewById(R.id.tv_yellow_update);
        tv_yellow_down = (TextView) findViewById(R.id.tv_yellow_down);
        tv_yellow_service = (TextView) findViewById(R.id.tv_yellow_service);
        tv_yellow_eg = (TextView) findViewById(R.id.tv_yellow_eg);
        tv_yellow_location = (TextView) findViewById(R.id.tv_yellow_location);
        tv_yellow_detail = (TextView) findViewById(R.id.tv_yellow_detail);
        iv_yellow_erweima = (ImageView) findViewById(R.id.iv_yellow_erweima);
        tv_yellow_load = (TextView) findViewById(R.id.tv_yellow_load);
    }
}
