package com.ixnotix.jicengyisheng.activity;

/**
 * 网页栏目(易致贫): 与 WebViewActivity 相同, 打开以 module 传来的网址
 */
public class WebView2Activity extends WebViewActivity {
}
