/*
 * Reads all of its input from the launching Intent's extras, so getExtras must return a bundle.
 * The id is joined after TOKEN with &id= onto BASE_URL plus news/detail, and the jpush flag is
 * kept in a field for the back handler.
 */
package com.ixnotix.jicengyisheng.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseActivity;

/**
 * 资讯文章：按调用方给的 id 在 WebView 里打开文章页，标题栏显示 text；
 * 从推送打开（jpush）的，返回后进入首页
 */
public class AreaNewsDetialActivity extends BaseActivity {
    private boolean jpush;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_article);
        Bundle extras = getIntent().getExtras();
        jpush = extras.getBoolean("jpush");
        initTitle(extras.getString("text"), "", null);
        WebView wv_news_article = (WebView) findViewById(R.id.wv_news_article);
        // A plain WebViewClient keeps link navigation inside this WebView.
        wv_news_article.setWebViewClient(new WebViewClient());
        wv_news_article.loadUrl(UrlConstant.BASE_URL + "news/detail" + TOKEN + "&id=" + extras.getString("id"));
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen first; an article opened from a push then starts MainActivity
        // so the user lands on the home screen.
        super.onBackPressed();
        if (jpush) {
            readyGo(MainActivity.class);
        }
    }
}
