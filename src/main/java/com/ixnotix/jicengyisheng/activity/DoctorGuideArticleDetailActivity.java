/*
 * Shows one guide article, whose id, title text and jpush flag come from the launching intent's
 * extras. initData fetches the article, wraps its HTML in a style block and loads it into the
 * WebView. It then fills the title, author, date and view count and enables the share button. A
 * share-success listener registered at creation posts a share count for the same id. When jpush is
 * set, leaving the page also opens MainActivity.
 */
package com.ixnotix.jicengyisheng.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.base.Result;
import com.ixnotix.jicengyisheng.bean.DoctorGuideArticleDetailBean;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.ShareUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class DoctorGuideArticleDetailActivity extends BaseActivity {
    private WebView wv_news_detail;
    private TextView tv_detail_title;
    private TextView tv_detail_author;
    private TextView tv_detail_time;
    private TextView tv_detail_count;
    private TextView tv_detail_copyright;
    private ImageView iv_left;
    private ImageView iv_right;
    private TextView tv_title;
    /**
     * Article id from the "id" extra. It is used as the request parameter, in the share link and
     * for the share count.
     */
    private String id;
    /**
     * Read from the "jpush" extra; a missing key reads as false.
     */
    private boolean jpush;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_news_detail);
        initView();
        initErrorAndLoading(new OnErrorListener() {
            @Override
            public void onClick() {
                initData();
            }
        });
        showLoading();
        initData();
        // Registers the share callback once at creation, before any share can happen.
        isShareSuccess();
    }

    private void initData() {
        OkHttpUtils
                .get()
                .url(UrlConstant.DOCTOR_GUIDE_ACTICLE_DETAIL + TOKEN)
                .addParams("id", id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("error", e.toString());
                        // Shows the error view; its retry button calls initData again.
                        showError();
                    }

                    @Override
                    public void onResponse(final String response, int id) {
                        LogUtils.i("response", response);
                        hideErrorAndLoading();
                        // A body whose status_code is 404 is treated as a missing article: only a
                        // toast is shown and the views stay empty.
                        Result result = GsonUtil.fromJson(response, Result.class);
                        if (result != null && result.status_code == 404) {
                            ToastUtils.toastShow(mContext, "文章出错");
                        } else {
                            final DoctorGuideArticleDetailBean articleDetail = GsonUtil.fromJson(response, DoctorGuideArticleDetailBean.class);
                            // A null parse result or missing data leaves the page blank with the
                            // share button inactive.
                            if (articleDetail != null
                                    && articleDetail.data != null) {
                                // The max-width rule only targets images inside the article class,
                                // which is why the content is wrapped in that element; wide images
                                // shrink to the WebView width.
                                String content = "<style type=\"text/css\"> .article img{ max-width:100%; }</style>" +
                                        "<article class=\"article\">" + articleDetail.data.content + "</article>";
                                wv_news_detail.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                                tv_detail_title.setText(articleDetail.data.title);
                                // The author line is set only when an author is present, so
                                // otherwise the layout's default text stays.
                                if (!TextUtils.isEmpty(articleDetail.data.author)) {
                                    tv_detail_author.setText("作者:  ".concat(articleDetail.data.author));
                                }
                                if (!TextUtils.isEmpty(articleDetail.data.date)) {
                                    // The date view is made visible only when a date exists.
                                    tv_detail_time.setVisibility(View.VISIBLE);
                                    tv_detail_time.setText(articleDetail.data.date);
                                }
                                tv_detail_count.setText(articleDetail.data.view_count);
                                tv_detail_copyright.setVisibility(View.VISIBLE);
                                // iv_right gets its click listener only here, so before an article
                                // loads, tapping it does nothing this class handles.
                                iv_right.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Qualified with the activity because the enclosing
                                        // onResponse parameter int id shadows the field.
                                        String shareUrl = "http://share.example/cydk.html?id=" + DoctorGuideArticleDetailActivity.this.id;
                                        // With a cover URL the share uses that image; otherwise
                                        // share2 uses the bundled icon drawable.
                                        if (!TextUtils.isEmpty(articleDetail.data.cover_url)) {
                                            ShareUtils.share(DoctorGuideArticleDetailActivity.this, articleDetail.data.title,
                                                    articleDetail.data.title + shareUrl, shareUrl, articleDetail.data.cover_url);
                                        } else {
                                            ShareUtils.share2(DoctorGuideArticleDetailActivity.this, articleDetail.data.title,
                                                    articleDetail.data.title + shareUrl, shareUrl, R.drawable.icon);
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
    }

    private void initView() {
        wv_news_detail = (WebView) findViewById(R.id.wv_news_detail);
        wv_news_detail.getSettings().setJavaScriptEnabled(true);
        wv_news_detail.setWebChromeClient(new WebChromeClient());
        tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
        tv_detail_author = (TextView) findViewById(R.id.tv_detail_author);
        tv_detail_count = (TextView) findViewById(R.id.tv_detail_count);
        tv_detail_copyright = (TextView) findViewById(R.id.tv_detail_copyright);
        // Hidden until article data arrives.
        tv_detail_copyright.setVisibility(View.GONE);
        WebSettings webSettings = wv_news_detail.getSettings();
        webSettings.setSaveFormData(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        wv_news_detail.setWebViewClient(new WebViewClient());
        // 屏蔽长按
        wv_news_detail.setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true consumes the long press, so the WebView's default
                        // long-press handling never runs.
                        return true;
                    }
                });
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_detail_time = (TextView) findViewById(R.id.tv_detail_time);
        // Requires the launching intent to carry an extras bundle; getExtras() with none returns
        // null and this line throws.
        jpush = getIntent().getExtras().getBoolean("jpush");
        id = getIntent().getExtras().getString("id");
        tv_title = (TextView) findViewById(R.id.tv_title);
        // Page title comes from the "text" extra.
        tv_title.setText(getIntent().getExtras().getString("text"));
    }

    private void isShareSuccess() {
        ShareUtils.setShareSuccessListener(new ShareUtils.ShareSuccessListener() {
            @Override
            public void shareSuccess() {
                OkHttpUtils
                        .post()
                        .url(UrlConstant.DOCTOR_GUIDE_SHARE_COUNT + TOKEN)
                        .addParams("id", id)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                LogUtils.i("error", e.toString());
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                // The share count result is only logged, with no effect on the UI.
                                LogUtils.i("response", response);
                            }
                        });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super finishes the page first, and then MainActivity is started only when jpush was
        // passed as true.
        super.onBackPressed();
        if (jpush) {
            readyGo(MainActivity.class);
        }
    }
}
