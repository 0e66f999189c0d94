/*
 * Drives MyVideoCenterActivity and its sections for watch history, favourites, downloads and cache
 * size. Watch records and favourites live in the MineInfo_DB database opened through
 * VideoPlayTest.mine; downloads are DB_Download rows in LoadService's database. The tests seed
 * these directly or through PlayActivity, then check the lists, edit mode with tick boxes,
 * select-all and cancel, and the empty-page messages. They also check deletion from the database,
 * the server and the disk. The cache test writes a 2048-byte file and expects it shown as 2.00KB,
 * then 0B after clearing.
 */
package com.ixnotix.jicengyisheng.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.MyVideoCenterActivity;
import com.ixnotix.jicengyisheng.application.PrimaryApplication;
import com.ixnotix.weijiguancha.activity.PlayActivity;
import com.ixnotix.weijiguancha.activity.VideoViewActivity;
import com.ixnotix.weijiguancha.bean.DB_Collection;
import com.ixnotix.weijiguancha.bean.DB_Download;
import com.ixnotix.weijiguancha.bean.DB_Record;
import com.ixnotix.weijiguancha.bean.VideoInfo;
import com.ixnotix.weijiguancha.service.LoadService;
import com.lidroid.xutils.DbUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** Job 5: the video center: watch history, favourites, downloads (running and finished) and the cache. */
public class VideoCenterTest extends VideoTestBase {
    /**
     * Runs 50 ms of main-looper time before reading, so rows just changed are laid out and counts
     * are updated.
     */
    private static String shown(MyVideoCenterActivity c, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // a frame: the lists lay out their rows
        return text(c, id);
    }

    /** Ticks the check box of row n of the list, as in edit mode. */
    private static void tick(MyVideoCenterActivity c, int list, int n) {
        // The frame makes sure row n exists as a child view, since getChildAt only reaches rows
        // currently on screen.
        shown(c, R.id.tv_base_title);
        ((ListView) c.findViewById(list)).getChildAt(n).findViewById(R.id.cb_record_item).performClick();
    }

    @Test
    public void showsTheWatchHistoryAndTheFavouritesAndDeletesThem() throws Exception {
        String token = logIn("13800000002", "patient123");
        // Playing a video while logged in creates the history record, and the favourite box can
        // then be ticked.
        PlayActivity p = Robolectric.buildActivity(PlayActivity.class, video("512", "112", "胰岛素注射的正确方法", "71")).setup().get();
        waitFor(() -> !text(p, R.id.tv_times_play).isEmpty());
        touch(p.findViewById(R.id.cb_collection_play));
        waitForToast("收藏成功");

        MyVideoCenterActivity c = Robolectric.buildActivity(MyVideoCenterActivity.class).setup().get();
        tap(c, R.id.rl_video_center_saw);
        ListView today = c.findViewById(R.id.lv_record_today);
        assertEquals("观看记录", shown(c, R.id.tv_base_title));
        assertEquals("胰岛素注射的正确方法", title(today, 0));
        tapRow(today, 0);
        // Opening the history row passes the video with article id 112 as its parcelable extra.
        assertEquals("112", ((VideoInfo.Info) started().getParcelableExtra("video")).getArticle_id());
        // The title's right button enters edit mode; ticking one row makes the delete button count
        // 1.
        tap(c, R.id.tv_base_title_right);
        tick(c, R.id.lv_record_today, 0);
        assertEquals("删除(1)", shown(c, R.id.tv_record_delete));
        tap(c, R.id.tv_record_delete);
        assertEquals("您还没有看过任何视频", shown(c, R.id.tv_page_nodata));
        // Deleting also removes the record from the local database, looked up by article id.
        assertNull(VideoPlayTest.mine(app).findById(DB_Record.class, "112"));

        c.onBackPressed();
        tap(c, R.id.rl_video_center_star);
        ListView stars = c.findViewById(R.id.lv_record_collection);
        assertEquals("我的收藏", shown(c, R.id.tv_base_title));
        assertEquals(1, rows(stars));
        tap(c, R.id.tv_base_title_right);
        tick(c, R.id.lv_record_collection, 0);
        tap(c, R.id.tv_record_delete);
        assertEquals("您还没有收藏任何视频", shown(c, R.id.tv_page_nodata));
        // The local favourite row is polled for rather than read once. Database exceptions are
        // rethrown as assertion errors because the lambda cannot throw checked exceptions.
        waitFor(() -> {
            try {
                return VideoPlayTest.mine(app).findById(DB_Collection.class, "112") == null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The favourite is gone on the server for this user as well.
        assertFalse(favourite(token, "112"));
    }

    @Test
    public void aLongListDeletesAllOfSelectAllAndNothingUntickedAfterCancel() throws Exception {
        logIn("13800000002", "patient123");
        DbUtils db = VideoPlayTest.mine(app);
        for (int i = 0; i < 12; i++) { // more rows than the screen shows
            DB_Record seen = new DB_Record();
            seen.id = "r" + i;
            seen.title = "视频" + i;
            // The record is dated today in yyyy-MM-dd, so it falls in the today list of the
            // history.
            seen.play_date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            db.save(seen);
            DB_Collection star = new DB_Collection();
            star.id = "c" + i;
            star.title = "视频" + i;
            star.collection_id = "c" + i;
            db.save(star);
        }
        // With twelve rows, select-all must also cover rows that have no child view on screen.
        MyVideoCenterActivity c = Robolectric.buildActivity(MyVideoCenterActivity.class).setup().get();
        tap(c, R.id.rl_video_center_saw);
        shown(c, R.id.tv_base_title);
        tap(c, R.id.tv_base_title_right);
        tap(c, R.id.tv_record_all);
        tap(c, R.id.tv_record_delete);
        assertEquals("您还没有看过任何视频", shown(c, R.id.tv_page_nodata));
        assertTrue(db.findAll(DB_Record.class).isEmpty());

        c.onBackPressed();
        tap(c, R.id.rl_video_center_star);
        shown(c, R.id.tv_base_title);
        tap(c, R.id.tv_base_title_right);
        // Selects all, cancels edit mode, then enters it again; the earlier selection must not
        // survive, so the delete removes none of the twelve.
        tap(c, R.id.tv_record_all);
        shown(c, R.id.tv_base_title);
        tap(c, R.id.tv_base_title_right); // 取消
        shown(c, R.id.tv_base_title);
        tap(c, R.id.tv_base_title_right);
        shown(c, R.id.tv_base_title);
        tap(c, R.id.tv_record_delete);
        assertEquals(12, rows((ListView) c.findViewById(R.id.lv_record_collection)));
        assertEquals(12, db.findAll(DB_Collection.class).size());
    }

    @Test
    public void resumesAPausedDownloadPlaysAndDeletesItAndClearsTheCache() throws Exception {
        // 2048 bytes is shown as 2048 / 1024 = 2 KB with two decimals, i.e. 2.00KB.
        Files.write(new File(app.getCacheDir(), "seen.tmp").toPath(), new byte[2048]);
        MyVideoCenterActivity c = Robolectric.buildActivity(MyVideoCenterActivity.class).setup().get();
        assertEquals("2.00KB", shown(c, R.id.tv_video_center_clear));
        tap(c, R.id.rl_video_center_star);
        // Without a login the favourites page shows the not-logged-in message instead of a list.
        assertEquals("您还没有登录，无法查看收藏视频", shown(c, R.id.tv_page_nodata));
        c.onBackPressed();

        logIn("13800000002", "patient123");
        String local = Environment.getExternalStorageDirectory() + "/Jicengyisheng/Weijiguancha/video/v505.mp4";
        // This first service instance only supplies the database. The unfinished row is saved into
        // it, and a second instance is then created to pick up a download left from an earlier
        // run.
        LoadService s = Robolectric.buildService(LoadService.class).create().get();
        s.db.save(new DB_Download("505", "", "", "慢病管理信息化实践", "09:38", "21", false, 0, 100, local,
                server.baseUrl() + "files/video-505.mp4", "2026-10-03")); // left unfinished when the app last closed
        Robolectric.buildService(LoadService.class).create();
        tap(c, R.id.rl_video_center_download);
        tap(c, R.id.radioButton_load);
        ListView running = c.findViewById(R.id.listView_load);
        assertEquals("已暂停", shown(c, R.id.textView_record_itemup));
        // Tapping the paused row resumes it, and its status text switches.
        running.getChildAt(0).performClick();
        assertEquals("下载中", shown(c, R.id.textView_record_itemup));
        // The download counts as done once the application's handlerList is empty; the file then
        // holds 300 × 1024 = 307200 bytes.
        waitFor(() -> PrimaryApplication.getApplication().handlerList.isEmpty());
        assertEquals(300 * 1024, new File(local).length());

        tap(c, R.id.radioButton_loadfinish);
        ListView done = c.findViewById(R.id.listView_load);
        assertEquals("慢病管理信息化实践", title(done, 0));
        // A finished download plays its local file through VideoViewActivity.
        tapRow(done, 0);
        Intent play = started();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(local, play.getStringExtra("local"));
        tap(c, R.id.textView_edit);
        tap(c, R.id.tv_record_all);
        tap(c, R.id.tv_record_delete);
        assertEquals(0, rows(done));
        // Deleting a finished download removes both its file and its database row.
        assertFalse(new File(local).exists());
        assertNull(s.db.findById(DB_Download.class, "505"));

        tap(c, R.id.imageView_left);
        tap(c, R.id.rl_video_center_clear);
        // After clearing, the size reads 0B, a popup window is showing and the header stays
        // visible.
        assertEquals("0B", shown(c, R.id.tv_video_center_clear));
        assertTrue(shadowOf((Application) app).getLatestPopupWindow().isShowing());
        assertEquals(View.VISIBLE, c.findViewById(R.id.layout_header).getVisibility());
    }
}
