/*
 * Loads the module extra as a URL in a WebView with JavaScript and DOM storage turned on.
 * WebChromeClient reports each page title, which replaces the empty title set at startup. The back
 * key walks the WebView history before leaving the screen. WebView2Activity reuses all of this
 * unchanged.
 */
package com.ixnotix.jicengyisheng.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.base.BaseActivity;

/**
 * 网页栏目: 打开调用方以 module 传来的网址, 标题取网页标题, 返回键先回退网页
 */
public class WebViewActivity extends BaseActivity {
    private WebView wv_web_view;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initTitle("", "", null);
        wv_web_view = (WebView) findViewById(R.id.wv_web_view);
        wv_web_view.getSettings().setJavaScriptEnabled(true);
        wv_web_view.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view.
        wv_web_view.setWebViewClient(new WebViewClient());
        wv_web_view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Each title the page reports overwrites the shared title bar text.
                tv_base_title.setText(title);
            }
        });
        wv_web_view.loadUrl(getIntent().getStringExtra("module"));
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web history first, and closes the activity only when there is
        // none left.
        if (wv_web_view.canGoBack()) {
            wv_web_view.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
