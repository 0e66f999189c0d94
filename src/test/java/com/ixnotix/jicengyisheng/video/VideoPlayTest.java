/*
 * Drives PlayActivity for a column video, and supplies the mine helper that other tests use to
 * open the MineInfo_DB database holding watch records and favourites. The first test follows a
 * logged-in user through the title, play count and related list, and a history record dated today.
 * It then adds and removes a favourite on both the server and the local database, shares, and
 * downloads, tracking the download through LoadService's database until complete. The other tests
 * check a video the server no longer has, a guest asked to log in, and a download refused while
 * three unfinished downloads exist.
 */
package com.ixnotix.jicengyisheng.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.LoginActivity;
import com.ixnotix.weijiguancha.activity.PlayActivity;
import com.ixnotix.weijiguancha.bean.DB_Collection;
import com.ixnotix.weijiguancha.bean.DB_Download;
import com.ixnotix.weijiguancha.bean.DB_Record;
import com.ixnotix.weijiguancha.service.LoadService;
import com.lidroid.xutils.DbUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Job 4: playing a column video: the watch history, favourites, sharing and downloads. */
public class VideoPlayTest extends VideoTestBase {
    /**
     * Opens the player for the given video and waits until both the related rows and the play
     * count have arrived.
     */
    private PlayActivity open(String id, String articleId, String title, String count) {
        PlayActivity p = Robolectric.buildActivity(PlayActivity.class, video(id, articleId, title, count)).setup().get();
        waitFor(() -> rows((ListView) p.findViewById(R.id.lv_play)) > 0 && !text(p, R.id.tv_times_play).isEmpty());
        return p;
    }

    /**
     * Opens the local database by name through a fresh DaoConfig, so tests can read what the
     * screens saved.
     */
    static DbUtils mine(Context app) {
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(app);
        config.setDbName("MineInfo_DB");
        return DbUtils.create(config);
    }

    @Test
    public void playsRecordsFavouritesSharesAndDownloads() throws Exception {
        String token = logIn("13800000001", "doctor123");
        // The service is created before the player; its db is where the download row is checked at
        // the end.
        LoadService service = Robolectric.buildService(LoadService.class).create().get();
        PlayActivity p = open("504", "104", "糖尿病足的早期筛查", "47");
        assertEquals("糖尿病足的早期筛查", text(p, R.id.tv_title_play));
        // The shown count is one above the count passed in: 47 becomes 48.
        assertEquals("已播放 48 次", text(p, R.id.tv_times_play));
        assertEquals("家庭医生签约服务进社区", title(p.findViewById(R.id.lv_play), 0));
        pullWhileTheServerFails(p.findViewById(R.id.sv_play), p.findViewById(R.id.lv_play), "observation/play-list");
        pull(p.findViewById(R.id.sv_play), p.findViewById(R.id.lv_play), false);
        waitFor(() -> rows((ListView) p.findViewById(R.id.lv_play)) == 6);
        // The watch record is keyed by article id 104, not by video id 504.
        DB_Record seen = mine(app).findById(DB_Record.class, "104");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), seen.play_date);

        CheckBox star = p.findViewById(R.id.cb_collection_play);
        assertFalse(star.isChecked());
        touch(star);
        waitForToast("收藏成功");
        assertTrue(favourite(token, "104"));
        assertEquals("104", mine(app).findById(DB_Collection.class, "104").collection_id);
        // A second player for the same video must come up checked from the saved favourite;
        // unticking it removes the favourite on the server and locally.
        PlayActivity again = open("504", "104", "糖尿病足的早期筛查", "48");
        CheckBox star2 = again.findViewById(R.id.cb_collection_play);
        waitFor(star2::isChecked);
        touch(star2);
        waitForToast("删除收藏成功");
        assertFalse(favourite(token, "104"));
        assertNull(mine(app).findById(DB_Collection.class, "104"));

        tap(p, R.id.ib_share_play);
        returnFromWeChat();
        assertEquals("微信 分享成功啦", ShadowToast.getTextOfLatestToast());

        tap(p, R.id.ib_download_play);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // The download is complete when its row says so, the local file has 300 × 1024 = 307200
        // bytes and the thumbnail file exists.
        waitFor(() -> {
            try {
                DB_Download d = service.db.findById(DB_Download.class, "504");
                return d.complete && new File(d.local).length() == 300 * 1024 && new File(d.local_image).isFile();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // A second download request for the same video is refused with the already-downloaded
        // toast.
        tap(p, R.id.ib_download_play);
        assertEquals("您已下载过该视频", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoTheServerNoLongerHasShowsNoRelatedOnesAndLoadsNoMore() {
        // No login here; the player must still get an adapter even though the related list stays
        // empty.
        PlayActivity p = Robolectric.buildActivity(PlayActivity.class, video("599", "199", "已下架的视频", "3")).setup().get();
        ListView lv = p.findViewById(R.id.lv_play);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(0, rows(lv));
        pull(p.findViewById(R.id.sv_play), lv, false);
        waitForToast("已经没有更多数据了");
    }

    @Test
    public void aGuestIsAskedToLogInAndAtMostThreeVideosDownloadAtOnce() throws Exception {
        PlayActivity p = open("513", "113", "家庭医生如何做健康教育", "29");
        CheckBox star = p.findViewById(R.id.cb_collection_play);
        // As a guest, touching the favourite box opens a login prompt and leaves the box unticked;
        // the prompt's confirm button opens the login screen.
        touch(star);
        PopupWindow pop = shadowOf((Application) app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertFalse(star.isChecked());
        pop.getContentView().findViewById(R.id.tv_pop_true).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

        logIn("13800000002", "patient123");
        LoadService first = Robolectric.buildService(LoadService.class).create().get();
        // Three saved unfinished rows are picked up by a new service instance, so a fourth
        // download request hits the limit toast.
        for (String id : new String[]{"501", "502", "503"}) { // three downloads left unfinished when the app last closed
            first.db.save(new DB_Download(id, "", "", "", "", "", false, 0, 100, app.getCacheDir() + "/" + id + ".mp4",
                    server.baseUrl() + "files/video-" + id + ".mp4", ""));
        }
        Robolectric.buildService(LoadService.class).create();
        tap(p, R.id.ib_download_play);
        assertEquals("同时下载个数超过上限", ShadowToast.getTextOfLatestToast());
    }
}
