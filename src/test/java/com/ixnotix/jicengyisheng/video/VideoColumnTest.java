/*
 * Checks the video column screens against the stub server's VideoApi data. HomeActivity builds one
 * tab per column, each with a banner and a paged list, and SearchActivity shows hot words and
 * results. Two tests change VideoApi's static lists (the columns, the articles' focus flags and
 * the keywords) and put them back in finally, since those lists are shared by every test using the
 * stub server. The search helper types text and fires the editor's search action, the same path as
 * the keyboard's search key.
 */
package com.ixnotix.jicengyisheng.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.weijiguancha.activity.HomeActivity;
import com.ixnotix.weijiguancha.activity.PlayActivity;
import com.ixnotix.weijiguancha.activity.SearchActivity;
import com.ixnotix.weijiguancha.bean.HomeVideoList;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.VideoApi;

/** Jobs 2 and 3: the video column, a tab per column, and its search. */
public class VideoColumnTest extends VideoTestBase {
    @Test
    public void showsEachColumnsBannerAndPagedList() {
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The first column starts with 5 rows; a failed pull and then a good one bring 7, and a
        // refresh brings back 5.
        waitFor(() -> page(a, 0) != null && rows((ListView) page(a, 0).findViewById(R.id.lv_home)) == 5);
        ViewPager pager = a.findViewById(R.id.pager);
        assertEquals("基层动态", pager.getAdapter().getPageTitle(0));
        assertEquals("名医讲堂", pager.getAdapter().getPageTitle(1));
        View p = page(a, 0);
        ListView lv = p.findViewById(R.id.lv_home);
        ViewGroup banner = p.findViewById(R.id.vp_home);
        waitFor(() -> banner.getChildCount() > 0);
        // Either seeded banner item may come first, so both are accepted.
        assertTrue(Arrays.asList("家庭医生签约服务进社区", "高血压患者的规范随访")
                .contains(text(banner.getChildAt(0), R.id.tv_home_vp_title)));
        assertEquals("家庭医生签约服务进社区", title(lv, 0));

        pullWhileTheServerFails(p.findViewById(R.id.sv_home), lv, "observation/article-list");
        pull(p.findViewById(R.id.sv_home), lv, false);
        waitFor(() -> rows(lv) == 7);
        assertEquals("老年人健康体检解读", title(lv, 6));
        pull(p.findViewById(R.id.sv_home), lv, false);
        waitForToast("已经没有更多数据了");
        pull(p.findViewById(R.id.sv_home), lv, true);
        waitFor(() -> rows(lv) == 5);

        pager.setCurrentItem(1);
        // Pulling the second tab before its list has arrived shows the end-of-data toast, and the
        // list still arrives with its 3 rows afterwards.
        pull(page(a, 1).findViewById(R.id.sv_home), page(a, 1).findViewById(R.id.lv_home), false); // before its list came
        waitForToast("已经没有更多数据了");
        waitFor(() -> rows((ListView) page(a, 1).findViewById(R.id.lv_home)) == 3);
        assertEquals("名医谈高血压用药", title((ListView) page(a, 1).findViewById(R.id.lv_home), 0));

        // lv is still the first tab's list; its row 2 carries article id 103.
        tapRow(lv, 2);
        Intent play = started();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("103", ((HomeVideoList.DataEntity) play.getParcelableExtra("lv_video")).article_id);
    }

    @Test
    public void aSingleColumnWithoutBannerShowsItsTabAndList() {
        List<JsonObject> columns = VideoApi.columns;
        // Leaves only the first column.
        VideoApi.columns = columns.subList(0, 1);
        List<JsonObject> banner = new ArrayList<>(); // the column shows without its banner
        // Every focus article is unmarked and kept in banner, so the column has no banner items
        // and the finally block re-marks exactly those articles.
        for (JsonObject v : VideoApi.articles) {
            if (v.get("focus").getAsBoolean()) {
                banner.add(v);
                v.addProperty("focus", false);
            }
        }
        try {
            HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
            SharedPreferences sp = a.getSharedPreferences("isFirst", Context.MODE_PRIVATE);
            // The test also waits until the screen has stored force_json in the isFirst
            // preferences before checking the tabs.
            waitFor(() -> page(a, 0) != null && rows((ListView) page(a, 0).findViewById(R.id.lv_home)) == 5
                    && sp.contains("force_json"));
            ViewPager pager = a.findViewById(R.id.pager);
            assertEquals(1, pager.getAdapter().getCount());
            assertEquals("基层动态", pager.getAdapter().getPageTitle(0));
        } finally {
            VideoApi.columns = columns;
            banner.forEach(v -> v.addProperty("focus", true));
        }
    }

    private static void search(SearchActivity s, String text) {
        TextView edit = s.findViewById(R.id.editText_search);
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchesByHotWordAndByTextAndRecommendsWhenNothingIsFound() {
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView results = s.findViewById(R.id.listView_search);
        // Hot words fill the slots from textView1 onward; with the four seeded words the fifth
        // slot stays empty.
        waitFor(() -> text(s, R.id.textView1).equals("高血压"));
        assertEquals("慢病管理", text(s, R.id.textView4));
        assertEquals("", text(s, R.id.textView5));

        // Tapping a hot word copies it into the search box and searches, showing 3 results.
        tap(s, R.id.textView3);
        waitFor(() -> results.getVisibility() == View.VISIBLE && rows(results) == 3);
        assertEquals("家庭医生", text(s, R.id.editText_search));
        assertEquals("家庭医生如何做健康教育", title(results, 2));
        // Cancel brings back the hot-word panel.
        tap(s, R.id.textView_cancle);
        assertEquals(View.VISIBLE, s.findViewById(R.id.layout_hotsearch).getVisibility());

        search(s, "糖尿");
        waitFor(() -> results.getVisibility() == View.VISIBLE && rows(results) == 2);
        assertEquals("糖尿病足的早期筛查", title(results, 0));
        assertEquals(View.GONE, s.findViewById(R.id.layout_novideo).getVisibility());

        // An empty search is refused with a prompt toast.
        search(s, "");
        waitForToast("请输入关键字");

        // A word with no match shows the no-video panel together with 5 recommended videos, which
        // open like normal results.
        search(s, "骨折");
        waitFor(() -> s.findViewById(R.id.layout_novideo).getVisibility() == View.VISIBLE && rows(results) == 5);
        assertEquals("名医谈高血压用药", title(results, 0));
        tapRow(results, 0);
        Intent play = started();
        assertEquals("111", ((HomeVideoList.DataEntity) play.getParcelableExtra("lv_video")).article_id);
    }

    @Test
    public void showsTheFirstEightOfMoreHotWords() {
        List<JsonObject> keywords = VideoApi.keywords;
        // A copy is extended so the original list can be restored unchanged.
        VideoApi.keywords = new ArrayList<>(keywords);
        // Adds words 5 to 9, giving 4 + 5 = 9 words. Slots 1 to 8 get the four seeded words and
        // then words 5 to 8, so textView8 shows word 8 and word 9 is left out.
        for (int i = 5; i <= 9; i++) {
            JsonObject k = new JsonObject();
            k.addProperty("id", String.valueOf(i));
            k.addProperty("keyword", "热词" + i);
            VideoApi.keywords.add(k);
        }
        try {
            SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
            waitFor(() -> text(s, R.id.textView8).equals("热词8"));
            assertEquals("高血压", text(s, R.id.textView1));
        } finally {
            VideoApi.keywords = keywords;
        }
    }
}
