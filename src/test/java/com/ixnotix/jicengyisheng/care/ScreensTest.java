/*
 * Drives three doctor-side screens in Robolectric against a stub server whose static state is
 * shared by every test: FamilyApi.contracts, CareApi.avatars, CareApi.teams, CareApi.guides and
 * server.store.users. A test that changes this state puts it back in a finally block. Each test
 * logs in or sets up an account, builds the activity, then waits on the list's row count, because
 * results arrive asynchronously. Toasts, started activities and popups are read back through
 * CareTestBase helpers to check what each tap led to.
 */
package com.ixnotix.jicengyisheng.care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.DoctorGuideActivity;
import com.ixnotix.jicengyisheng.activity.DoctorGuideArticleDetailActivity;
import com.ixnotix.jicengyisheng.activity.FamilyDoctorActivity;
import com.ixnotix.jicengyisheng.activity.FeedbackActivity;
import com.ixnotix.jicengyisheng.activity.PersonalCenterActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import stubserver.CareApi;
import stubserver.FamilyApi;
import stubserver.Store;

/** Jobs 1-3: the family-doctor home, feedback and the doctor guide. */
public class ScreensTest extends CareTestBase {
    // ---- Job 1: the family-doctor home ----

    private static String message(ListView lv, int i) {
        // Joins a row's name and content with "|" so one assertEquals checks both fields of a
        // message row.
        View r = row(lv, i);
        return text(r, R.id.tv_item_family_name) + "|" + text(r, R.id.tv_item_family_content);
    }

    @Test
    public void setsUpTheTeamPagesTheMessagesAndOpensAContractAndEachEntry() throws Exception {
        logIn("13800000001", "doctor123");
        FamilyDoctorActivity a = Robolectric.setupActivity(FamilyDoctorActivity.class);
        ListView lv = a.findViewById(R.id.lv_family_doctor);
        // The first page holds five rows. Each upward pull adds a page (5, 10, then 12, since the
        // last page has two), and a downward pull drops back to the first five.
        waitFor(() -> rows(lv) == 5);
        assertEquals("系统消息|家庭医生签约服务季度考核将于3月底开始，请及时完成随访记录。", message(lv, 0));
        assertEquals("孙伟|您已确认孙伟的签约申请，等待机构审核", message(lv, 3));
        assertEquals("已确认", text(row(lv, 3), R.id.tv_item_family_status));
        // Row 3's view shows its status; passing it as the recycled view for row 0, which has no
        // status, checks that the adapter hides the status again rather than leaving the old one
        // visible.
        View reused = lv.getAdapter().getView(0, row(lv, 3), lv);
        assertEquals(View.GONE, reused.findViewById(R.id.tv_item_family_status).getVisibility());
        pull(lv, true);
        waitFor(() -> rows(lv) == 10);
        pull(lv, true);
        waitFor(() -> rows(lv) == 12);
        assertEquals("赵刚|与赵刚家庭的签约已到期", message(lv, 11));
        pull(lv, true);
        // A third upward pull past the twelfth row only raises a toast and adds no rows, so the
        // toast is read without waiting.
        assertEquals("已经没有更多数据了", ShadowToast.getTextOfLatestToast());
        pull(lv, false);
        waitFor(() -> rows(lv) == 5);

        // Row 1 is a contract message, so tapping it opens the contract progress screen with that
        // contract's id and name as extras.
        tapRow(lv, 1);
        assertEquals("ContractProgressActivity", started());
        assertEquals("c9 冯丽", opened.getStringExtra("contract_id") + " " + opened.getStringExtra("name"));
        // entries and opens are parallel arrays: tapping the view at index i must start the
        // activity named at index i.
        int[] entries = {R.id.tv_family_doctor_this, R.id.tv_family_doctor_order, R.id.tv_family_doctor_pc,
                R.id.rl_family_doctor_plan, R.id.rl_family_doctor_count};
        String[] opens = {"SignFamilyActivity", "DoctorOrderManagementActivity", "PersonalCenterActivity",
                "SignServiceActivity", "SignCountActivity"};
        for (int i = 0; i < entries.length; i++) {
            tap(a, entries[i]);
            assertEquals(opens[i], started());
        }
        // This entry starts nothing and only shows a toast.
        tap(a, R.id.tv_family_doctor_disease);
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());

        // Moves each of this doctor's contracts to 13800000003 in the shared stub data, so the
        // next upward pull returns an empty page and the empty-state view appears; only the moved
        // contracts are kept so the finally block gives back exactly those.
        List<JsonObject> handedOver = new ArrayList<>(); // the contracts go to another doctor: an empty next page
        for (JsonObject c : FamilyApi.contracts) {
            if ("13800000001".equals(c.get("doctor").getAsString())) {
                c.addProperty("doctor", "13800000003");
                handedOver.add(c);
            }
        }
        try {
            pull(lv, true);
            waitFor(() -> a.findViewById(R.id.rl_no_data).getVisibility() == View.VISIBLE);
            pull(lv, false);
            // With no contracts left, a refresh shows only the three system notices.
            waitFor(() -> rows(lv) == 3);
        } finally {
            // Restores the owner even when an assertion fails, since FamilyApi.contracts is static
            // and other tests rely on the seeded owners.
            handedOver.forEach(c -> c.addProperty("doctor", "13800000001"));
        }
    }

    /** Opens the screen on an incomplete profile: the popup's text, then its button; the screen closes; what opened. */
    private static String popup(String text, int button) {
        // Captures the current popup before the screen is built, so the wait below can tell a new
        // popup from one an earlier call left behind.
        PopupWindow before = latestPopup();
        FamilyDoctorActivity a = Robolectric.setupActivity(FamilyDoctorActivity.class);
        waitFor(() -> latestPopup() != before);
        assertEquals(text, text(latestPopup().getContentView(), R.id.tv_pop_family_doctor));
        latestPopup().getContentView().findViewById(button).performClick();
        assertTrue(a.isFinishing());
        // Gives null when the pressed button started nothing, as with the cancel button.
        return started();
    }

    @Test
    public void anIncompleteProfileGetsThePopupItsCodeLeadsTo() throws Exception {
        // The account starts with neither an avatar nor a title, so each fix below moves the
        // screen on to the next popup; the order of the steps matters.
        Store.User u = account("13900001001", "realname", "钱医生");
        String photo = "您的资料不完整,请去个人中心上传头像";
        assertEquals("PersonalCenterActivity", popup(photo, R.id.tv_pop_family_doctor_ensure));
        assertEquals(null, popup(photo, R.id.tv_pop_family_doctor_cancel));
        // With an avatar entry stored for the user, the photo check passes and the title check
        // comes next.
        CareApi.avatars.put(u.id, "FFB300");
        assertEquals("EditDataActivity", popup("您的资料不完整,请去个人中心修改资料补全职称", R.id.tv_pop_family_doctor_ensure));
        assertEquals("doctor", opened.getStringExtra("type"));
        u.profile.addProperty("doctor_title", "主治医师");
        // Once the profile is complete no popup shows; the list loads and the user is added to
        // CareApi.teams.
        ListView lv = Robolectric.setupActivity(FamilyDoctorActivity.class).findViewById(R.id.lv_family_doctor);
        waitFor(() -> rows(lv) == 3); // no contracts yet: the system's notices
        assertTrue(CareApi.teams.contains(u.id));
    }

    // ---- Job 2: feedback, for the account the seed gives a reply it has not read (and job 7's refresh) ----

    @Test
    public void sendsASuggestionListsTheRepliesAndReadsThem() throws Exception {
        // The seed gives this account one unread reply; the user is removed in finally so it does
        // not linger in the shared store.
        Store.User u = account("13800000003");
        try {
            ActivityController<PersonalCenterActivity> pc = Robolectric.buildActivity(PersonalCenterActivity.class).setup();
            View num = pc.get().findViewById(R.id.tv_pc_feedback_num);
            // The count view is shown only once the count arrives, so the test waits for it before
            // reading it.
            waitFor(num::isShown);
            assertEquals("1", text(pc.get(), R.id.tv_pc_feedback_num));

            FeedbackActivity a = Robolectric.setupActivity(FeedbackActivity.class);
            ListView lv = a.findViewById(R.id.lv_feedback);
            waitFor(() -> rows(lv) == 2);
            assertEquals("问：电子期刊能否离线阅读 答：可以，下载后即可离线阅读。", text(row(lv, 0), R.id.tv_feedback_question) + " "
                    + text(row(lv, 0), R.id.tv_feedback_answer));
            // The first seeded question has a reply; the second has none, so its answer view is
            // hidden.
            assertEquals(View.GONE, row(lv, 1).findViewById(R.id.tv_feedback_answer).getVisibility());
            tap(a, R.id.tv_base_title_right);
            // An empty box is refused on the screen, so the toast is there to read at once.
            assertEquals("提交内容不能为空", ShadowToast.getTextOfLatestToast());
            type(a, R.id.et_feedback, "希望增加慢病随访模板");
            tap(a, R.id.tv_base_title_right);
            waitForToast("提交成功");
            waitFor(() -> rows(lv) == 3);
            // The new question lands at the top of the list, and the box is emptied after success.
            assertEquals("问：希望增加慢病随访模板", text(row(lv, 0), R.id.tv_feedback_question));
            assertEquals("", text(a, R.id.et_feedback));

            // the push of a reply refreshes the count: none left unread
            push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":\"feedback\"}");
            // The pushed notice makes the personal center reload the count; opening the feedback
            // screen above read the reply, so nothing is left unread and the count view is hidden.
            waitFor(() -> num.getVisibility() == View.GONE);
        } finally {
            server.store.users.remove(u);
        }
    }

    // ---- Job 3: the doctor guide ----

    private static String title(ListView lv, int i) {
        // Reads the title of row i of the guide list.
        return text(row(lv, i), R.id.tv_guide_special_title);
    }

    @Test
    public void listsSearchesFiltersAndSharesAnArticleAndAMissingOneSaysSo() throws Exception {
        logIn("13800000001", "doctor123");
        DoctorGuideActivity a = Robolectric.setupActivity(DoctorGuideActivity.class);
        ListView lv = a.findViewById(R.id.lv_guide_recommend);
        // Guides come five per page: an upward pull loads the second page and a downward pull
        // reloads the first.
        waitFor(() -> rows(lv) == 5);
        assertEquals("成人高血压基层诊疗指南（实践版） 中华医学会", title(lv, 0) + " " + text(row(lv, 0), R.id.tv_guide_special_name));
        pull(lv, true);
        waitFor(() -> rows(lv) == 10);
        pull(lv, false);
        waitFor(() -> rows(lv) == 5);

        EditText search = a.findViewById(R.id.et_doctor_guide_search);
        search.setText("呼吸");
        // Fires the keyboard's search action directly. The wait also checks the second title, so
        // the two rows must be the search results.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(lv) == 2 && title(lv, 1).equals("慢性阻塞性肺疾病稳定期管理"));
        // The clear icon drops the search, reloads the first page and hides itself.
        tap(a, R.id.iv_doctor_guide_used_del);
        waitFor(() -> rows(lv) == 5);
        assertEquals(View.GONE, a.findViewById(R.id.iv_doctor_guide_used_del).getVisibility());

        tap(a, R.id.ib_guide_menu);
        assertEquals("DoctorGuideTimeActivity", started());
        // Hands the guide screen the time screen's result with "day" as its data, which filters
        // the list to two rows.
        shadowOf(a).receiveResult(opened, 10086, new Intent().putExtra("data", "day"));
        waitFor(() -> rows(lv) == 2);

        tapRow(lv, 0);
        assertEquals("DoctorGuideArticleDetailActivity", started());
        // Builds the detail screen from the very intent the list started, so it gets the list's
        // extras.
        DoctorGuideArticleDetailActivity d = Robolectric.buildActivity(DoctorGuideArticleDetailActivity.class, opened).setup().get();
        waitFor(() -> text(d, R.id.tv_detail_title).equals("成人高血压基层诊疗指南（实践版）"));
        // The time shown is today's date, so the expected text is built from LocalDate.now().
        assertEquals("作者:  中华医学会 " + LocalDate.now(), text(d, R.id.tv_detail_author) + " " + text(d, R.id.tv_detail_time));
        // The guide opened is the first stored one, so its share_count must rise by one after a
        // share reported as successful on return from WeChat.
        JsonObject g = CareApi.guides.get(0);
        int shares = g.get("share_count").getAsInt();
        tap(d, R.id.iv_right);
        returnFromWeChat();
        waitForToast("微信 分享成功啦");
        waitFor(() -> g.get("share_count").getAsInt() == shares + 1);
        // Copying opened keeps its extras but replaces "id" with one missing from the stub data,
        // which leads to the error toast.
        Robolectric.buildActivity(DoctorGuideArticleDetailActivity.class, new Intent(opened).putExtra("id", "g99")).setup();
        waitForToast("文章出错");
    }

    /**
     * The qualifiers fix the screen at 360 by 640 dp, so the list lays out the same number of
     * child views on every run.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aSearchEmptiesTheListItShowsUntilItsAnswerComes() throws Exception {
        logIn("13800000001", "doctor123");
        DoctorGuideActivity a = Robolectric.setupActivity(DoctorGuideActivity.class);
        ListView lv = a.findViewById(R.id.lv_guide_recommend);
        waitFor(() -> rows(lv) == 5);
        pull(lv, true);
        waitFor(() -> rows(lv) == 10);
        // Scrolls to the last of ten rows and idles the main looper to lay it out, so the search
        // starts from a list scrolled away from the top.
        lv.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        EditText search = a.findViewById(R.id.et_doctor_guide_search);
        search.setText("无此词");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        drag(lv, 400); // back up the list while the search is on its way
        // Before the answer arrives the list already has no child views: it was emptied when the
        // search began, and the drag does not bring old rows back.
        assertEquals(0, lv.getChildCount());
        // The search word matches nothing, so the empty-state text appears in tv_error.
        waitFor(() -> "暂无数据".equals(text(a, R.id.tv_error)));
        tap(a, R.id.iv_doctor_guide_used_del);
        // Clearing the search reloads the first page, and the list lays out all five rows again.
        waitFor(() -> rows(lv) == 5 && lv.getChildCount() == 5);
    }

    /** A finger on the list itself, moved dy down. */
    private static void drag(View v, float dy) {
        // All events share one down time and come 50 ms apart: a down, three moves, then an up,
        // all at x 100. y is 100 + dy*min(i,3)/3; for dy 400 that gives 100, about 233, about 367,
        // then 500 for the last move and the up.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, 100, 100 + dy * Math.min(i, 3) / 3, 0));
        }
    }
}
