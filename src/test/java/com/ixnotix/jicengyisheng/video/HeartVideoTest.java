/*
 * Covers the heart-brain video screens, ShipingActivity and ShipingPlayActivity, against the stub
 * server through VideoTestBase's page, rows, title, pull, tapRow and waitFor helpers. One test
 * follows a category tab through its banner, paged list, refresh and end-of-list toast, then a
 * second tab, then a row opened on the play screen. There the view count is one higher and the
 * related list pages and switches videos. Other tests take routes down or swap their handlers,
 * restoring them in finally blocks, to check a missing banner without login, failed lists, empty
 * or comma-named categories and a refused video detail. One test checks that the banner keeps
 * turning one page per 3 s after its fragment is recreated.
 */
package com.ixnotix.jicengyisheng.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.ShipingActivity;
import com.ixnotix.jicengyisheng.activity.ShipingPlayActivity;
import com.ixnotix.jicengyisheng.bean.ShiPingListBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;
import stubserver.Store;

/** Job 1: the heart-brain videos, a tab per category, and the play screen with its related videos. */
public class HeartVideoTest extends VideoTestBase {
    @Test
    public void browsesACategoryPagesItsListAndPlaysAVideoWithItsRelatedOnes() throws Exception {
        logIn("13800000001", "doctor123");
        ShipingActivity a = Robolectric.buildActivity(ShipingActivity.class).setup().get();
        // Waits until the first tab's page exists and its list shows its first four rows.
        waitFor(() -> page(a, 0) != null && rows((ListView) page(a, 0).findViewById(R.id.lv_home)) == 4);
        ViewPager pager = a.findViewById(R.id.pager);
        assertEquals("心血管", pager.getAdapter().getPageTitle(0));
        assertEquals("脑卒中", pager.getAdapter().getPageTitle(1));
        View p = page(a, 0);
        ListView lv = p.findViewById(R.id.lv_home);
        ViewGroup banner = p.findViewById(R.id.vp_home);
        waitFor(() -> banner.getChildCount() > 0);
        // The banner's first child may be either of two seeded items, so both are accepted rather
        // than a fixed order.
        assertTrue(Arrays.asList("冠心病的早期识别", "心绞痛发作时怎么办").contains(text(banner.getChildAt(0), R.id.tv_home_vp_title)));
        assertEquals("冠心病的早期识别", title(lv, 0));

        // A pull with false loads the next page, taking 4 rows to 6. A second such pull finds
        // nothing and shows the end-of-data toast. A pull with true refreshes back to the first
        // page of 4.
        pull(p.findViewById(R.id.sv_home), lv, false);
        waitFor(() -> rows(lv) == 6);
        assertEquals("心肺复苏操作要点", title(lv, 5));
        pull(p.findViewById(R.id.sv_home), lv, false);
        waitForToast("已经没有更多数据了");
        pull(p.findViewById(R.id.sv_home), lv, true);
        waitFor(() -> rows(lv) == 4);

        pager.setCurrentItem(1);
        waitFor(() -> rows((ListView) page(a, 1).findViewById(R.id.lv_home)) == 2);
        assertEquals("卒中后的康复训练", title((ListView) page(a, 1).findViewById(R.id.lv_home), 1));

        // Reads the count shown in row 1 before opening it; a row showing 20 should lead to "已播放
        // 21 次" on the play screen.
        int views = Integer.parseInt(cell(lv, 1, R.id.tv_record_times));
        tapRow(lv, 1);
        Intent played = started();
        assertEquals(ShipingPlayActivity.class.getName(), played.getComponent().getClassName());
        // The intent the tap produced is used to build the play activity, so it opens the same
        // video the row carried.
        ShipingPlayActivity play = Robolectric.buildActivity(ShipingPlayActivity.class, played).setup().get();
        ListView related = play.findViewById(R.id.lv_play);
        waitFor(() -> rows(related) == 3 && text(play, R.id.tv_title_play).equals("心绞痛发作时怎么办"));
        assertEquals("已播放 " + (views + 1) + " 次", text(play, R.id.tv_times_play));
        assertEquals("冠心病的早期识别", title(related, 0));
        // The related list is first pulled while its route fails. It is then pulled normally to
        // reach 5 rows, and once more to reach the end-of-data toast.
        pullWhileTheServerFails(play.findViewById(R.id.sv_play), related, "heart/related");
        pull(play.findViewById(R.id.sv_play), related, false);
        waitFor(() -> rows(related) == 5);
        pull(play.findViewById(R.id.sv_play), related, false);
        waitForToast("已经没有更多数据了");

        // Tapping a related row reloads the same play screen with that video: a new title and a
        // fresh three-row related list in which the previous video appears.
        tapRow(related, 2);
        waitFor(() -> text(play, R.id.tv_title_play).equals("高血压合并心衰的用药") && rows(related) == 3);
        assertEquals("心绞痛发作时怎么办", title(related, 1));
    }

    @Test
    public void aRefusedBannerAndAFailedListLeaveTheListWorking() throws Exception {
        ShipingActivity a = Robolectric.buildActivity(ShipingActivity.class).setup().get(); // no login: no banner
        waitFor(() -> page(a, 1) != null && rows((ListView) page(a, 0).findViewById(R.id.lv_home)) == 4);
        // Without a login, the banner pager has no children.
        assertEquals(0, ((ViewGroup) page(a, 0).findViewById(R.id.vp_home)).getChildCount());
        // The second tab's list is first requested while its route is down, so the failure shows
        // the network toast.
        whileDown("heart/list", () -> {
            ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
            waitForToast("网络连接可能出现异常，请稍后重试");
        });
        View p = page(a, 1);
        ListView lv = p.findViewById(R.id.lv_home);
        // Pulling for more before any list arrived must leave the list usable; the refresh pull
        // then fetches its two rows.
        pull(p.findViewById(R.id.sv_home), lv, false); // more of a list that never came
        pull(p.findViewById(R.id.sv_home), lv, true);
        waitFor(() -> rows(lv) == 2);
    }

    @Test
    public void theBannerTurnsOnePageATurnAfterItsPageIsMadeAgain() throws Exception {
        logIn("13800000001", "doctor123");
        ShipingActivity a = Robolectric.buildActivity(ShipingActivity.class).setup().get();
        waitFor(() -> page(a, 0) != null && ((ViewGroup) page(a, 0).findViewById(R.id.vp_home)).getChildCount() > 0);
        // Detaching and attaching the first tab's fragment recreates its view, so the banner is
        // looked up again from the new view.
        Fragment f = a.getSupportFragmentManager().getFragments().get(0);
        // the pager lets the page go and takes it back within a turn of the banner
        a.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        ViewPager banner = f.getView().findViewById(R.id.vp_home);
        // After 4.5 s of real time a starting page is read; 3 s later the banner must be exactly
        // one page further, not two, which is one turn per 3 s.
        idleFor(4500);
        int from = banner.getCurrentItem();
        idleFor(3000); // one turn of 3 s
        assertEquals(from + 1, banner.getCurrentItem());
    }

    /** Lets ms of real time pass on the main looper (the banner turns on a thread of its own). */
    private static void idleFor(long ms) {
        // Polls wall-clock time rather than advancing the looper clock, since the banner's turns
        // come from its own thread.
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    @Test
    public void aTabForEachCategoryWhateverItsNameAndNoneWithoutCategories() throws Exception {
        logIn("13800000001", "doctor123");
        // Renames the first seeded category with a comma to check that the tab title shows the
        // name as it stands, not split in two.
        List<JsonObject> categories = Store.list(Store.seed("video").getAsJsonObject("heart"), "categories");
        categories.get(0).addProperty("name", "心血管,高血压");
        // route returns the handler it replaces; the finally block puts it back so later tests see
        // the seeded categories.
        StubServer.Handler seeded = server.route("heart/categories", req -> StubServer.ok(new ArrayList<>()));
        try {
            // With an empty category list the pager still gets an adapter, but with zero pages.
            ViewPager none = Robolectric.buildActivity(ShipingActivity.class).setup().get().findViewById(R.id.pager);
            waitFor(() -> none.getAdapter() != null);
            assertEquals(0, none.getAdapter().getCount());
            server.route("heart/categories", req -> StubServer.ok(categories));
            ViewPager two = Robolectric.buildActivity(ShipingActivity.class).setup().get().findViewById(R.id.pager);
            waitFor(() -> two.getAdapter() != null);
            assertEquals(2, two.getAdapter().getCount());
            assertEquals("心血管,高血压", two.getAdapter().getPageTitle(0));
            assertEquals("脑卒中", two.getAdapter().getPageTitle(1));
        } finally {
            server.route("heart/categories", seeded);
        }
    }

    @Test
    public void thePlayScreenOutlivesARefusedVideoAndAFailedList() throws Exception {
        logIn("13800000001", "doctor123");
        AtomicBoolean refused = new AtomicBoolean();
        // The detail route now answers 404 and records that it was asked, so the test can wait
        // until the refusal has been sent.
        StubServer.Handler detail = server.route("heart/detail", req -> {
            refused.set(true);
            return StubServer.fail(404, "该视频已于2008年下架");
        });
        try {
            whileDown("heart/related", () -> {
                // Only the id is set on the video passed in, so the title stays empty when its
                // detail is refused.
                ShiPingListBean.ShiPingData.SmallData v = new ShiPingListBean.ShiPingData.SmallData();
                v._id = "hv101";
                ShipingPlayActivity play = Robolectric.buildActivity(ShipingPlayActivity.class,
                        new Intent(app, ShipingPlayActivity.class).putExtra("lv_video", v)).setup().get();
                waitForToast("网络连接可能出现异常，请稍后重试");
                waitFor(refused::get);
                // A short real-time wait lets the refusal be handled before the title is checked.
                idleFor(300);
                assertEquals("", text(play, R.id.tv_title_play));
                ViewGroup sv = play.findViewById(R.id.sv_play);
                pull(sv, play.findViewById(R.id.lv_play), false);
                assertFalse(play.isFinishing());
                // After the pull on the empty related list the screen is still open and the scroll
                // container's last child is hidden.
                assertEquals(View.GONE, sv.getChildAt(sv.getChildCount() - 1).getVisibility());
            });
        } finally {
            server.route("heart/detail", detail);
        }
    }
}
