package com.ixnotix.jicengyisheng.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.AppTestBase;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.bean.NewsList;

import org.junit.Test;
import org.robolectric.Robolectric;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

public class AreaNewsTest extends AppTestBase {

    private AreaNewsActivity open(String type, String tab) {
        Intent intent = new Intent(app, AreaNewsActivity.class)
                .putExtra("url", UrlConstant.NEWS_TAB + "?type=" + type)
                .putExtra("tab", tab);
        return Robolectric.buildActivity(AreaNewsActivity.class, intent).setup().get();
    }

    private static String rowTitle(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_news_title)).getText().toString();
    }

    /** What NEWS_LIST lists first for the category. */
    private String firstTitle(String token, String category) throws Exception {
        Request req = new Request.Builder().url(server.baseUrl() + "news/list?token=" + token)
                .post(new FormBody.Builder().add("category", category).add("page", "1").build()).build();
        try (Response r = new OkHttpClient().newCall(req).execute()) {
            return StubServer.GSON.fromJson(r.body().string(), NewsList.class).data.get(0).title;
        }
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void listsEachTabsArticlesAndOpensOne() throws Exception {
        String token = logIn("13800000001", "doctor123");
        String health = firstTitle(token, "2");
        String policy = firstTitle(token, "1");
        AreaNewsActivity a = open("2", "news_tab");
        LinearLayout tabs = (LinearLayout) a.findViewById(R.id.ll_news_tab);
        ListView list = (ListView) a.findViewById(R.id.lv_news);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(2, tabs.getChildCount());
        assertEquals("健康科普", text(tabs.getChildAt(0)));
        assertEquals(health, rowTitle(list, 0));

        tabs.getChildAt(1).performClick();
        waitFor(() -> policy.equals(rowTitle(list, 0)));
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AreaNewsDetialActivity.class.getName(), next.getComponent().getClassName());

        AreaNewsDetialActivity d = Robolectric.buildActivity(AreaNewsDetialActivity.class, next).setup().get();
        assertEquals("文章详情", text(d.findViewById(R.id.tv_base_title)));
        String url = shadowOf((WebView) d.findViewById(R.id.wv_news_article)).getLastLoadedUrl();
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, r.code());
            assertTrue(r.body().string().contains("<h2>" + policy + "</h2>"));
        }
    }

    @Test
    public void aKindWithoutTabsShowsNoData() {
        AreaNewsActivity a = open("9", "news_tab");
        TextView error = (TextView) a.findViewById(R.id.tv_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("暂无数据", error.getText().toString());
    }

    @Test
    public void anArticleFromAPushGoesHomeOnBack() {
        Intent intent = new Intent(app, AreaNewsDetialActivity.class)
                .putExtra("id", "25").putExtra("text", "文章详情").putExtra("jpush", true);
        AreaNewsDetialActivity d = Robolectric.buildActivity(AreaNewsDetialActivity.class, intent).setup().get();
        d.onBackPressed();
        assertTrue(d.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }
}
