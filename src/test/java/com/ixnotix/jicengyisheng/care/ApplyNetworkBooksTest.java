/*
 * Drives several screens through Robolectric against the stub server: doctor speak, the
 * good-doctor application form and its preview, the health-network list and app detail, and the
 * book shelf and store. It asserts on views, toasts, started intents, server state and files on
 * external storage. Helpers fill the form's pickers and photo slots, find a book tab's grid, read
 * books from the local table and seed half-finished downloads. Each started() call consumes the
 * next started activity and leaves its intent in the shared opened field, which later steps build
 * screens from.
 */
package com.ixnotix.jicengyisheng.care;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.BasicHeathNetWorkActivity;
import com.ixnotix.jicengyisheng.activity.BookListActivity;
import com.ixnotix.jicengyisheng.activity.DoctorSpeakActivity;
import com.ixnotix.jicengyisheng.activity.GoodDoctorApplyActivity;
import com.ixnotix.jicengyisheng.activity.GoodDoctorPreviewActivity;
import com.ixnotix.jicengyisheng.activity.YellowDetailActivity;
import com.ixnotix.jicengyisheng.application.PrimaryApplication;
import com.ixnotix.jicengyisheng.db.Book;
import com.ixnotix.jicengyisheng.db.BookDao;
import com.ixnotix.jicengyisheng.db.DBManager;
import com.ixnotix.jicengyisheng.download.DownloadBean;
import com.ixnotix.jicengyisheng.download.DownloadTask;
import com.ixnotix.jicengyisheng.fragment.LocalFragment;
import com.ixnotix.jicengyisheng.fragment.NetFragment;
import com.ixnotix.jicengyisheng.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import stubserver.CareApi;
import stubserver.Store;

/** Jobs 4-6: doctor speak and the good-doctor application, the health network, the books. */
public class ApplyNetworkBooksTest extends CareTestBase {
    // ---- Job 4: doctor speak (nothing in the app starts it) and the good-doctor application ----

    /** Opens a picker of the form and confirms the entry named. */
    private static void pick(Activity a, int field, String choice) {
        // Remembering the popup shown before the tap lets the wait recognise the picker's own new
        // popup rather than an older one still on record.
        PopupWindow before = latestPopup();
        tap(a, field);
        waitFor(() -> latestPopup() != before);
        ListView list = latestPopup().getContentView().findViewById(R.id.lv_pop_list);
        // Scans rows by their shown text until it meets the choice. Nothing bounds the index, so
        // the choice must be one of the picker's rows.
        int i = 0;
        while (!text(row(list, i), R.id.tv_item_pop_list).equals(choice)) {
            i++;
        }
        // Tapping a row only highlights it; the commit button is what writes the choice into the
        // form field, as the back-key test below relies on.
        tapRow(list, i);
        latestPopup().getContentView().findViewById(R.id.tv_pop_commit).performClick();
    }

    /** Picks a photo for the slot; the form uploads it 4 s later. */
    private static void photo(Activity a, int slot, int shown) {
        // The slot's tap starts the image picker for a result. Its intent is taken so the picker
        // can be built from it and its result handed back to the form as if the user had chosen.
        tap(a, slot);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick).setup().get();
        shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Advances the main looper's clock by the 4 s the form waits before uploading, then waits
        // for the given view of the slot to become visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> a.findViewById(shown).getVisibility() == View.VISIBLE);
    }

    @Test
    public void opensTheRankingAndTheApplicationWhichSavesAndPreviews() throws Exception {
        // These profile fields are what the application form fills in below: the name, the
        // institution and the 北京北京海淀区 place.
        Store.User u = account("13900001004", "realname", "周医生", "hospital", "清河社区卫生服务站", "province", "北京",
                "city", "北京", "region", "海淀区");
        DoctorSpeakActivity s = Robolectric.buildActivity(DoctorSpeakActivity.class,
                new Intent(app, DoctorSpeakActivity.class).putExtra("id", "g03")).setup().get();
        // Opening the screen stores the logged-in user's id under doctor_speakId. Waiting for it
        // makes sure the screen's load ran before its buttons are tapped.
        waitFor(() -> String.valueOf(u.id).equals(SPUtils.getString(app, "doctor_speakId", "")));
        // The test watches the share count of the stub's guide at index 2; a share that WeChat
        // reports back must raise it by exactly one.
        JsonObject article = CareApi.guides.get(2);
        int shares = article.get("share_count").getAsInt();
        tap(s, R.id.ib_doctor_speak_share);
        returnFromWeChat();
        waitFor(() -> article.get("share_count").getAsInt() == shares + 1);
        tap(s, R.id.tv_attention);
        assertEquals("GoodDoctorAttentionActivity", started());
        tap(s, R.id.tv_apply);
        assertEquals("GoodDoctorApplyActivity", started());

        GoodDoctorApplyActivity g = Robolectric.buildActivity(GoodDoctorApplyActivity.class, opened).setup().get();
        waitFor(() -> text(g, R.id.et_name).equals("周医生"));
        assertEquals("清河社区卫生服务站 北京北京海淀区", text(g, R.id.et_jigou) + " " + text(g, R.id.tv_apply_provence)
                + text(g, R.id.tv_apply_city) + text(g, R.id.tv_apply_part));
        // All three place fields are replaced through the pickers, so the preview below must carry
        // 河北, 保定 and 清苑区 instead of the profile's values.
        pick(g, R.id.tv_apply_provence, "河北");
        pick(g, R.id.tv_apply_city, "保定");
        pick(g, R.id.tv_apply_part, "清苑区");
        type(g, R.id.et_phone, "13900001004");
        type(g, R.id.et_shiji, "扎根乡村二十年");
        photo(g, R.id.good_doctor_head1, R.id.iv_info_header_close);
        // Saving succeeds with only the head photo, but the preview refuses until the second, life
        // photo is uploaded, as the next toast shows.
        tap(g, R.id.tv_save_apply);
        waitForToast("成功");
        tap(g, R.id.tv_look_apply);
        assertEquals("请上传生活照", ShadowToast.getTextOfLatestToast());
        photo(g, R.id.good_doctor_head2, R.id.iv_info_body1_close);
        // The story is edited after the save, so the preview is seen to take the form's current
        // text rather than the saved one.
        type(g, R.id.et_shiji, "扎根乡村二十一年");
        tap(g, R.id.tv_look_apply);
        assertEquals("GoodDoctorPreviewActivity", started());
        assertEquals("河北保定清苑区 扎根乡村二十一年", opened.getStringExtra("province") + opened.getStringExtra("city")
                + opened.getStringExtra("part") + " " + opened.getStringExtra("story"));
        // Submitting from the preview sends the application; the fresh form below must come back
        // filled from it.
        tap(Robolectric.buildActivity(GoodDoctorPreviewActivity.class, opened).setup().get(), R.id.tv_tijiao_apply);
        waitForToast("成功");

        // the submitted application, with both uploaded photos, fills the form the next time
        GoodDoctorApplyActivity again = Robolectric.setupActivity(GoodDoctorApplyActivity.class);
        waitFor(() -> text(again, R.id.et_shiji).equals("扎根乡村二十一年"));
        assertEquals("河北保定清苑区 13900001004", text(again, R.id.tv_apply_provence) + text(again, R.id.tv_apply_city)
                + text(again, R.id.tv_apply_part) + " " + text(again, R.id.et_phone));
        tap(again, R.id.tv_look_apply);
        assertEquals("GoodDoctorPreviewActivity", started());
        // An empty name is caught before any request, so the toast is checked right after the tap
        // with no wait.
        type(again, R.id.et_name, "");
        tap(again, R.id.tv_save_apply);
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(again, R.id.et_name, "周医生");
        // With the stored token replaced, the save reaches the server and is turned down, shown as
        // a toast containing 失败.
        SPUtils.setToken("0", app); // the login expired
        tap(again, R.id.tv_save_apply);
        waitForToast("失败");
    }

    @Test
    public void aPickerClosedByTheBackKeyLeavesNoHighlightForTheNext() throws Exception {
        account("13900001005", "realname", "郑医生", "province", "北京", "city", "北京", "region", "海淀区");
        GoodDoctorApplyActivity g = Robolectric.setupActivity(GoodDoctorApplyActivity.class);
        waitFor(() -> text(g, R.id.et_name).equals("郑医生"));
        pick(g, R.id.tv_apply_provence, "河北");
        // The province pick's popup is remembered so the wait below sees the region picker's popup
        // as new.
        PopupWindow none = latestPopup();
        tap(g, R.id.tv_apply_part);
        waitFor(() -> latestPopup() != none);
        PopupWindow parts = latestPopup();
        // Row 5 is highlighted but never committed. The back key must close the picker and leave
        // both city and region as they were.
        tapRow(parts.getContentView().findViewById(R.id.lv_pop_list), 5);
        pressBack(parts.getContentView().getRootView());
        assertFalse(parts.isShowing());
        assertEquals("北京海淀区", text(g, R.id.tv_apply_city) + text(g, R.id.tv_apply_part));

        // 河北's cities hold no 北京: the first is highlighted
        tap(g, R.id.tv_apply_city);
        waitFor(() -> latestPopup() != parts);
        // Committing with no row tapped takes the highlighted one, so row 5 of the closed region
        // picker must not have carried over into this list.
        latestPopup().getContentView().findViewById(R.id.tv_pop_commit).performClick();
        assertEquals("石家庄", text(g, R.id.tv_apply_city));
    }

    // ---- Job 5: the health network ----

    private static String names(ListView lv) {
        // Names of the first two rows joined by a comma, which is enough to tell the orders apart.
        return text(row(lv, 0), R.id.tv_app_name) + "," + text(row(lv, 1), R.id.tv_app_name);
    }

    /** The health network opened by the doctor, its first page of the most used shown. */
    private BasicHeathNetWorkActivity network() throws Exception {
        // A first page holds 5 rows, so the wait uses that count to know the first load has
        // finished.
        logIn("13800000001", "doctor123");
        BasicHeathNetWorkActivity a = Robolectric.setupActivity(BasicHeathNetWorkActivity.class);
        waitFor(() -> a.findViewById(R.id.lv_yellow_list_view) != null && rows(a.findViewById(R.id.lv_yellow_list_view)) == 5);
        return a;
    }

    @Test
    public void listsByPopularityDateAndDistanceSharesAndOpensADetail() throws Exception {
        BasicHeathNetWorkActivity a = network();
        ListView lv = a.findViewById(R.id.lv_yellow_list_view);
        // This is the order the screen opens in; the next test returns to it through
        // rb_heath_renqi and expects it to have kept its pages.
        assertEquals("海淀社区卫生服务中心,健康随访助手", names(lv));
        tap(a, R.id.rb_heath_zuixin);
        waitFor(() -> rows(lv) == 5 && names(lv).equals("儿童疫苗接种查询,家庭药箱"));
        tap(a, R.id.rb_heath_zuijing); // from the fix at 39.96, 116.30
        // The nearest order starts with the same two entries as the opening order, so the third
        // row is checked as well to show the list was reloaded.
        waitFor(() -> rows(lv) == 5 && names(lv).equals("海淀社区卫生服务中心,健康随访助手") && text(row(lv, 2), R.id.tv_app_name).equals("清河社区卫生服务站"));
        // Shares the second row's entry; the success toast comes only after returnFromWeChat
        // brings the app back.
        row(lv, 1).findViewById(R.id.tv_yellow_fenxiang).performClick();
        returnFromWeChat();
        waitForToast("微信 分享成功啦");
        // Row 1 of the nearest list is entry y01, the one the detail test below also opens.
        tapRow(lv, 1);
        assertEquals("YellowDetailActivity", started());
        assertEquals("y01", opened.getStringExtra("id"));
    }

    @Test
    public void eachOrderKeepsItsPagesAndAFailedLoadComesBackOnItsOwnList() throws Exception {
        BasicHeathNetWorkActivity a = network();
        ListView lv = a.findViewById(R.id.lv_yellow_list_view);
        // While the list endpoint fails, pulling up for page 2 shows the error view instead of new
        // rows.
        whileDown("yellow/list", () -> {
            pull(lv, true);
            waitFor(() -> a.findViewById(R.id.tv_error).isShown());
        });
        pull(lv, true); // the page that failed, not the one after it
        // 10 rows means page 2 arrived after the first 5, so the failed load did not move the page
        // counter on.
        waitFor(() -> rows(lv) == 10 && !a.findViewById(R.id.tv_error).isShown());
        assertEquals("清河社区卫生服务站", text(row(lv, 5), R.id.tv_app_name));
        tap(a, R.id.rb_heath_zuixin);
        waitFor(() -> rows(lv) == 5 && names(lv).equals("儿童疫苗接种查询,家庭药箱"));
        // The popular order kept its 10 rows, so the pull asks for page 3, which holds a single
        // entry: 11 rows, with the new one at index 10.
        tap(a, R.id.rb_heath_renqi);
        pull(lv, true); // the popular list's third page, not its second again
        waitFor(() -> rows(lv) == 11);
        assertEquals("健康教育视频库", text(row(lv, 10), R.id.tv_app_name));

        tap(a, R.id.rb_heath_zuixin);
        // This time the newest list's page 2 fails.
        whileDown("yellow/list", () -> {
            pull(lv, true);
            waitFor(() -> a.findViewById(R.id.tv_error).isShown());
        });
        tap(a, R.id.tv_error); // reloads the newest list
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> !a.findViewById(R.id.rl_no_data).isShown());
        // The reload starts again from page 1 rather than retrying page 2, so the newest list is
        // back to its 5 rows.
        assertEquals("5 儿童疫苗接种查询,家庭药箱", rows(lv) + " " + names(lv));
    }

    @Test
    public void anAppsDetailDownloadsPausesResumesAndInstalls() throws Exception {
        System.setProperty("stub.file.seconds", "1"); // paced, as a user sees it: the pause lands mid-stream
        // Detail y01 is an app entry with a load button; y04 below is the 海淀社区卫生服务中心 entry, which
        // hides it.
        YellowDetailActivity d = Robolectric.buildActivity(YellowDetailActivity.class, new Intent().putExtra("id", "y01")).setup().get();
        waitFor(() -> text(d, R.id.tv_yellow_title).equals("健康随访助手"));
        assertEquals("[应用]慢病患者随访记录与提醒 服务次数 3520", text(d, R.id.tv_yellow_context) + " " + text(d, R.id.tv_yellow_service));
        assertEquals("下载链接： " + server.baseUrl() + "files/yellow-y01.apk", text(d, R.id.tv_yellow_location));

        // The same button starts, pauses and resumes the download; each tap's toast says which one
        // it did.
        tap(d, R.id.tv_yellow_load);
        assertEquals("开始了", ShadowToast.getTextOfLatestToast());
        tap(d, R.id.tv_yellow_load);
        assertEquals("暂停了", ShadowToast.getTextOfLatestToast());
        // Waiting until the entry in the application's yellowBeanList has stopped makes the next
        // tap resume a stopped download, not double-tap a running one.
        waitFor(() -> !PrimaryApplication.getApplication().yellowBeanList.get(0).loading);
        tap(d, R.id.tv_yellow_load);
        assertEquals("开始了", ShadowToast.getTextOfLatestToast());
        waitFor(() -> PrimaryApplication.getApplication().yellowBeanList.get(0).yellow.isFinish);
        // The finished file must equal the server's files/qq.apk byte for byte, despite the pause
        // and resume.
        File apk = new File(Environment.getExternalStorageDirectory(), "Jicengyisheng/qq.apk");
        assertArrayEquals(fetch("files/qq.apk"), Files.readAllBytes(apk.toPath()));
        // Once the download is finished, the button starts an ACTION_VIEW intent whose data path
        // is the downloaded file.
        tap(d, R.id.tv_yellow_load);
        assertEquals(Intent.ACTION_VIEW + " " + apk, started() + " " + opened.getData().getPath());

        YellowDetailActivity org = Robolectric.buildActivity(YellowDetailActivity.class, new Intent().putExtra("id", "y04")).setup().get();
        waitFor(() -> text(org, R.id.tv_yellow_title).equals("海淀社区卫生服务中心"));
        assertEquals(View.GONE, org.findViewById(R.id.tv_yellow_load).getVisibility());
    }

    // ---- Job 6: the books: reading time, shelf, store, downloads, search ----

    private static GridView grid(BookListActivity b, Class<? extends Fragment> tab) {
        // Finds the tab's fragment among those the support fragment manager holds and returns its
        // book grid. A missing tab fails the test with an AssertionError.
        for (Fragment f : b.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView().findViewById(R.id.gv_book);
            }
        }
        throw new AssertionError("no " + tab);
    }

    private Book book(String id) {
        // Looks the book up in the local book table by its store id. The waits below check it for
        // null before the row exists.
        return DBManager.getInstance(app).getDaoSession().getBookDao().queryBuilder()
                .where(BookDao.Properties.BookId.eq(id)).build().unique();
    }

    /** A book of the store that an earlier visit left half downloaded (loading 2) or downloading (1). */
    private void left(String id, String name, int loading, byte[] part, long size) throws Exception {
        // Writes the partial bytes to Jicengyisheng/<id>.epub on external storage, creating the
        // folder first.
        File file = new File(Environment.getExternalStorageDirectory(), "Jicengyisheng/" + id + ".epub");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), part);
        // Alongside the file's path, the row gets the partial length, the full size and the
        // loading code. The file URL is built on the stub server the same way fetch builds its
        // paths.
        Book b = new Book(null, name, "", 0, 0, 1, "", id, server.baseUrl() + "files/" + id + ".epub", id + ".epub",
                part.length, size, loading, "", file.getPath(), "", "", "", "0", "", true);
        DBManager.getInstance(app).getDaoSession().getBookDao().insert(b);
    }

    @Test
    public void syncsTheReadingTimeDownloadsPausesAndResumesBooksAndFindsThem() throws Exception {
        String token = account("13900001006").token;
        // A local reading time of 7500 s is set before the first open; the wait reads it back from
        // the server to show the open uploaded it.
        SPUtils.userSetting(app).edit().putInt("read_time", 7500).commit();
        Robolectric.setupActivity(BookListActivity.class);
        waitFor(() -> new String(fetch("ebook/get-time?token=" + token)).contains("\"7500\""));
        // With the local time cleared, the 2小时5分 shown later can only come from the server: 7500 s
        // is 2 h (7200 s) plus 5 min (300 s).
        SPUtils.userSetting(app).edit().putInt("read_time", 0).commit();
        byte[] epub = fetch("files/ebook-1002.epub");
        // ebook-1002 is left half downloaded with its first 100 bytes; ebook-1003 is left as
        // downloading with nothing written.
        left("ebook-1002", "糖尿病患者教育读本", 2, Arrays.copyOf(epub, 100), epub.length);
        left("ebook-1003", "家庭医生签约服务指南", 1, new byte[0], fetch("files/ebook-1003.epub").length);
        BookListActivity b = Robolectric.setupActivity(BookListActivity.class);
        waitFor(() -> text(b, R.id.tv_booklist_time).equals("2小时5分"));

        assertEquals(View.VISIBLE, b.findViewById(R.id.empty).getVisibility());
        // The add button switches to the store tab, whose grid lists the 3 store books.
        tap(b, R.id.tv_booklist_add);
        assertTrue(((RadioButton) b.findViewById(R.id.rb_net)).isChecked());
        GridView net = grid(b, NetFragment.class);
        waitFor(() -> rows(net) == 3);
        View first = row(net, 0);
        // Tapping the cover and then the shade of the first store book starts its download,
        // labelled 下载中 while it runs.
        first.findViewById(R.id.iv_item_booklist_cover).performClick();
        first.findViewById(R.id.tv_item_booklist_shade).performClick();
        assertEquals("下载中", text(first, R.id.tv_item_booklist_pause));
        // The wait ends when the book's row reaches loading code 3; from then on the file must be
        // complete and the shelf count must read 1.
        waitFor(() -> book("ebook-1001") != null && book("ebook-1001").loading == 3);
        waitFor(() -> b.findViewById(R.id.tv_booklist_num).isShown() && text(b, R.id.tv_booklist_num).equals("1"));
        assertArrayEquals(fetch("files/ebook-1001.epub"), Files.readAllBytes(new File(book("ebook-1001").localPath).toPath()));

        // tapping a downloading book pauses it; tapping a paused one resumes from the byte it stopped at
        DownloadBean running = new DownloadBean("ebook-1003", "", "", 0L, 0L, new DownloadTask());
        PrimaryApplication.getApplication().downloadBeanList.add(running);
        View third = row(net, 2);
        third.findViewById(R.id.iv_item_booklist_cover).performClick();
        assertTrue(running.task.isPause);
        assertEquals("已暂停", text(third, R.id.tv_item_booklist_pause));
        // The second book, left with 100 bytes, resumes when tapped and must end byte for byte
        // equal to the full epub.
        row(net, 1).findViewById(R.id.iv_item_booklist_cover).performClick();
        waitFor(() -> book("ebook-1002").loading == 3);
        assertArrayEquals(epub, Files.readAllBytes(new File(book("ebook-1002").localPath).toPath()));

        tap(b, R.id.rb_local);
        GridView shelf = grid(b, LocalFragment.class);
        // The 3 rows are two books plus the trailing add cell, and the first book is ebook-1001.
        assertEquals("3 基层高血压防治手册", rows(shelf) + " " + text(row(shelf, 0), R.id.tv_booklist_name)); // and the add cell
        row(shelf, 0).findViewById(R.id.iv_item_booklist_cover).performClick();
        assertEquals("ReadActivity", started());
        // The reader receives the book's id in the local table, not its store id.
        assertEquals((long) book("ebook-1001").id, opened.getLongExtra("bookId", 0));
        ((EditText) b.findViewById(R.id.et_booklist)).setText("手册"); // a search hides the add cell's cover
        // The add cell is the last row; built fresh while search text is set, it shows its cover
        // hidden.
        View add = shelf.getAdapter().getView(rows(shelf) - 1, null, shelf);
        assertEquals(View.GONE, add.findViewById(R.id.iv_item_booklist_cover).getVisibility());
        View reused = shelf.getAdapter().getView(0, add, shelf); // scrolling hands that cell to a book
        // Row 0 built into that same view must make the cover visible again, or a book would
        // appear without its cover.
        assertEquals(View.VISIBLE, reused.findViewById(R.id.iv_item_booklist_cover).getVisibility());

        tap(b, R.id.rb_net);
        tap(b, R.id.ib_search);
        EditText search = b.findViewById(R.id.et_booklist);
        search.setText("签约");
        // The editor's search action sends the typed text as the store's keyword.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(net) == 1 && text(row(net, 0), R.id.tv_booklist_name).equals("家庭医生签约服务指南"));
        NetFragment store = (NetFragment) b.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NetFragment).findFirst().get();
        search.setText("签约&服务"); // the whole text is the keyword, which no book holds
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The test takes the store's page index reaching 2 as the sign that the search answered;
        // no row may then be shown.
        waitFor(() -> store.pageindex == 2);
        assertEquals(0, rows(net));
    }
}
