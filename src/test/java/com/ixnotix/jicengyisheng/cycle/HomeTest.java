/*
 * Exercises the home screen for an account made just for the test, so the red dots it clears
 * belong to no other test. The banner and grid load from the stub server, each cell opens its
 * module, the dots clear once every module was visited, and two back presses close the screen. A
 * second test stores an expired token and checks that the screen sends the user back to login and
 * resets the token. cells() renders each grid cell afresh to read its label and dot.
 */
package com.ixnotix.jicengyisheng.cycle;

import static com.ixnotix.jicengyisheng.cycle.StartTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.AppTestBase;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.LoginActivity;
import com.ixnotix.jicengyisheng.activity.MainActivity;
import com.ixnotix.jicengyisheng.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** Job 5: the home screen, for an account of its own (the red dots it clears are its own). */
public class HomeTest extends AppTestBase {
    /**
     * Activity names in grid order: tapping cell i must start entry i, and the four cells after
     * the first all open the same news screen.
     */
    private static final String[] OPENS = {"DoctorGuideActivity", "AreaNewsActivity", "AreaNewsActivity", "AreaNewsActivity",
            "AreaNewsActivity", "MedicineUsedActivity", "BookListActivity", "weijiguancha.activity.HomeActivity",
            "ShipingActivity", "IntelligentGuideActivity", "FamilyDoctorActivity", "BasicHeathNetWorkActivity",
            "OldPhotoActivity", "WebViewActivity", "WebView2Activity"};

    /** "name" of each cell, with "*" when its red dot shows. */
    private static List<String> cells(GridView gv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < gv.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new view, so each cell reflects the
            // current data rather than a reused view.
            View cell = gv.getAdapter().getView(i, null, gv);
            out.add(((TextView) cell.findViewById(R.id.tv_item_gv_main)).getText()
                    + (cell.findViewById(R.id.iv_item_gv_dot).getVisibility() == View.VISIBLE ? "*" : ""));
        }
        return out;
    }

    @Test
    public void showsTheBannerAndGridOpensEachModuleAndDoubleBackExits() throws Exception {
        // The account lives in the shared store, so it is removed in finally.
        Store.User u = server.store.addUser("13800000004", "home_123");
        ActivityController<MainActivity> c = null;
        try {
            logIn("13800000004", "home_123");
            c = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity a = c.get();
            GridView gv = a.findViewById(R.id.gv_main);
            // Waits until the adapter exists, the video cell shows its dot and the banner has
            // three indicator dots, all of which arrive asynchronously.
            waitFor(() -> gv.getAdapter() != null && cells(gv).contains("心脑视频*")
                    && ((LinearLayout) a.findViewById(R.id.ll_main_dot)).getChildCount() == 3);
            assertEquals("基层医疗机构服务能力提升行动启动", ((TextView) a.findViewById(R.id.tv_main_pic_title)).getText().toString());
            // 症状自查 needs a newer app: hidden; dots on the modules with news
            assertEquals("[诊疗指南, 健康资讯, 本地新闻*, 两会专题, 原创文章*, 合理用药, 电子期刊, 微积管察, 心脑视频*, 智能工具, "
                    + "家庭医生, 卫生网络, 照片墙, 视频课程, 健康扶贫]", cells(gv).toString());
            for (int i = 0; i < OPENS.length; i++) {
                // Passes a null view with i as both position and id.
                gv.performItemClick(null, i, i);
                // Matching the end after a dot checks the simple name, and for the weijiguancha
                // entry the package part too.
                assertTrue(OPENS[i], started(app).endsWith("." + OPENS[i]));
            }
            // Pausing and resuming makes the screen reload; with every module opened above, no dot
            // is left.
            c.pause().resume();
            waitFor(() -> !cells(gv).contains("心脑视频*"));
            assertFalse(cells(gv).toString().contains("*"));

            // The first back press only shows the toast; the second one, right after, finishes the
            // screen.
            a.onBackPressed();
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
            a.onBackPressed();
            assertTrue(a.isFinishing());
        } finally {
            if (c != null) {
                // The controller is null only if setup failed before it was built.
                c.destroy();
            }
            server.store.users.remove(u);
        }
    }

    @Test
    public void anExpiredLoginGoesBackToLogin() {
        // The server refuses the stored "expired" token, so the screen shows the toast, finishes,
        // starts login and resets the token to "0".
        SPUtils.setToken("expired", app);
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        waitForToast("登录已过期,请重新登录");
        assertTrue(a.isFinishing());
        assertEquals(LoginActivity.class.getName(), started(app));
        assertEquals("0", SPUtils.getToken(app));
    }
}
