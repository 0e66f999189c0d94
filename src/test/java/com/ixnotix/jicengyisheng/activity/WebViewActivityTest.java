/*
 * Checks that WebViewActivity and its subclass WebView2Activity load the URL passed in the module
 * extra and show the title the WebChromeClient reports in the title bar. It also checks that the
 * title bar's left button steps back through the web history.
 */
package com.ixnotix.jicengyisheng.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.AppTestBase;
import com.ixnotix.jicengyisheng.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

public class WebViewActivityTest extends AppTestBase {
    @Test
    public void showsThePageItIsGivenAndGoesBack() {
        String url = server.baseUrl() + "tools/page?module_name=tool_bmi";
        for (Class<? extends WebViewActivity> screen : Arrays.asList(WebViewActivity.class, WebView2Activity.class)) {
            WebViewActivity a = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("module", url)).setup().get();
            WebView wv = (WebView) a.findViewById(R.id.wv_web_view);
            ShadowWebView page = shadowOf(wv);
            assertEquals(url, page.getLastLoadedUrl());
            page.getWebChromeClient().onReceivedTitle(wv, "体重指数计算");
            assertEquals("体重指数计算", ((TextView) a.findViewById(R.id.tv_base_title)).getText().toString());

            // While history exists, the left button must go back exactly once and keep the
            // activity open. Once history is gone, the same button finishes the activity.
            page.setCanGoBack(true);
            tap(a, R.id.tv_base_title_left);
            assertEquals(1, page.getGoBackInvocations());
            assertFalse(a.isFinishing());
            page.setCanGoBack(false);
            tap(a, R.id.tv_base_title_left);
            assertTrue(a.isFinishing());
        }
    }
}
