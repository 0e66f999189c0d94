/*
 * Exercises the good-doctor feature against the stub server: the ranking list with its search and
 * paging, the doctor page with its daily voting rules, and submitting and then changing an
 * application. Helpers post forms straight to the server to set up or read state, open a doctor
 * page and wait until its vote-status answer has arrived, and open the ranking once its first ten
 * rows are shown. All tests share the server's store, so each one votes under its own voter id or
 * logs in with its own account to keep its votes and applications apart from the other tests.
 */
package com.ixnotix.jicengyisheng.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ixnotix.jicengyisheng.AppTestBase;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.bean.GoodDoctorAttentionBean;
import com.ixnotix.jicengyisheng.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.StubServer;

public class GoodDoctorTest extends AppTestBase {
    /**
     * Builds the form from alternating key and value arguments, so form must have an even length.
     * For example ("user_id", "v", "vote_id", "gd01") gives two fields. It sends the form with a
     * new OkHttpClient and parses the body as a JSON object, and the try block closes the
     * response.
     */
    private JsonObject post(String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request req = new Request.Builder().url(server.baseUrl() + path).post(body.build()).build();
        try (Response r = new OkHttpClient().newCall(req).execute()) {
            return StubServer.GSON.fromJson(r.body().string(), JsonObject.class);
        }
    }

    /** Opens a doctor's page and waits until it has heard whether the user voted. */
    private static DoctorShowActivity show(Intent intent) {
        // Counts the "response" log entries before the page opens, so the wait below sees only the
        // entry this page adds and not those left by earlier pages opened with the same intent.
        int heard = ShadowLog.getLogsForTag("response").size();
        DoctorShowActivity s = Robolectric.buildActivity(DoctorShowActivity.class, intent).setup().get();
        waitFor(() -> ShadowLog.getLogsForTag("response").size() > heard);
        return s;
    }

    /** Opens the ranking as the patient voting under this id, once its first page is shown. */
    private GoodDoctorAttentionActivity ranking(String voter) throws Exception {
        logIn("13800000002", "patient123");
        // The voter id is stored before the activity starts, so the ranking and any vote made from
        // it belong to this id.
        SPUtils.putString(app, "doctor_speakId", voter);
        GoodDoctorAttentionActivity a = Robolectric.setupActivity(GoodDoctorAttentionActivity.class);
        // Ten rows is the first page size that the paging test counts on.
        waitFor(() -> ((ListView) a.findViewById(R.id.lv_attention_listView)).getCount() == 10);
        return a;
    }

    private static boolean votedLook(DoctorShowActivity s) {
        // Compares the drawable resource the vote button's background was created from with
        // good_a, the look the tests expect after a vote.
        return shadowOf(s.findViewById(R.id.bt_doctor_show).getBackground()).getCreatedFromResId() == R.drawable.good_a;
    }

    @Test
    public void ranksSearchesAndVotesOncePerDay() throws Exception {
        GoodDoctorAttentionActivity a = ranking("voter-once");
        ListView lv = (ListView) a.findViewById(R.id.lv_attention_listView);
        assertEquals("王建国", text(lv.getAdapter().getView(0, null, lv), R.id.tv_name));

        EditText search = (EditText) a.findViewById(R.id.et_good_doctor_search);
        search.setText("王");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching "王" narrows the list to two doctors, and the avatar of the second one is
        // tapped to open her page.
        waitFor(() -> lv.getCount() == 2);
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("王丽娟", text(row, R.id.tv_name));
        assertEquals("23关注", text(row, R.id.tv_guan_zhu_du));
        row.findViewById(R.id.iv_item_avatar).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();

        DoctorShowActivity first = show(intent);
        // Both pages are opened before any vote, so the second one still shows the state from
        // before the vote. Its vote goes to the server and must be refused there with the
        // one-vote-per-day toast.
        DoctorShowActivity stale = show(intent);
        assertEquals("当前排名 8 ;  票数 23", text(first, R.id.tv_doctor_show_rank));
        assertEquals("甘肃  天水", text(first, R.id.tv_doctor_show_hospital));
        tap(first, R.id.bt_doctor_show);
        waitForToast("投票成功");
        tap(stale, R.id.bt_doctor_show);
        waitForToast("只能为一个人一天投一票，请明天再来");
        // A third page opened after the vote must show the button in the voted look.
        assertTrue(votedLook(show(intent)));

        search.setText("王丽娟");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The wait lasts until the count has gone from 23 to 24, which is the vote made above.
        waitFor(() -> lv.getCount() == 1 && "24关注".equals(text(lv.getAdapter().getView(0, null, lv), R.id.tv_guan_zhu_du)));
        View voted = lv.getAdapter().getView(0, null, lv);
        assertEquals(View.VISIBLE, voted.findViewById(R.id.item_tv_have_attention).getVisibility());
        search.setText("王建国");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> lv.getAdapter().getCount() == 1 && "王建国".equals(text(lv.getAdapter().getView(0, null, lv), R.id.tv_name)));
        // The voted row is passed back as convertView, so a recycled row must switch its marker
        // from have_attention back to attention for a doctor this voter has not voted for.
        assertEquals(View.VISIBLE, lv.getAdapter().getView(0, voted, lv).findViewById(R.id.item_tv_attention).getVisibility());
    }

    @Test
    public void pagesTheRankingAndSearchesOverTheShownList() throws Exception {
        GoodDoctorAttentionActivity a = ranking("voter-pages");
        ListView lv = (ListView) a.findViewById(R.id.lv_attention_listView);
        // While the ranking is down, load-more must end in the error toast. The next onLoadmore
        // must still fetch page two, so the failure may not have moved the page on.
        whileDown("good-doctor/ranking", () -> {
            a.onLoadmore();
            waitForToast("出错啦。。。");
        });
        a.onLoadmore();
        // Page two adds one doctor, which makes 11, and the third load-more finds nothing more.
        waitFor(() -> lv.getCount() == 11);
        assertEquals("郑大勇", text(lv.getAdapter().getView(10, null, lv), R.id.tv_name));
        a.onLoadmore();
        waitForToast("没有更多数据了");

        // a tap on the list while the search is under way
        EditText search = (EditText) a.findViewById(R.id.et_good_doctor_search);
        search.setText("王");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The down and up events are 50 ms apart at the same point.
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor(() -> lv.getCount() == 2);

        // the delete icon asks for the search without keyword and for the ranking: the list holds each doctor once
        tap(a, R.id.iv_good_doctor_search_del);
        // Waiting until is_clear_data is false and at least 500 ms have passed lets both answers
        // arrive, so a doctor listed twice would push the count above 10.
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> !a.is_clear_data && System.currentTimeMillis() > settled);
        assertEquals(10, lv.getCount());
    }

    @Test
    public void tenVotesADayIsTheLimit() throws Exception {
        String token = logIn("13800000002", "patient123");
        SPUtils.putString(app, "doctor_speakId", "voter-limit");
        // Ten votes for ten different doctors, all but gd06, use up voter-limit's allowance for
        // the day.
        for (String id : new String[]{"gd01", "gd02", "gd03", "gd04", "gd05", "gd07", "gd08", "gd09", "gd10", "gd11"}) {
            assertEquals(200, post("good-doctor/vote?token=" + token, "user_id", "voter-limit", "vote_id", id).get("status_code").getAsInt());
        }
        // Builds the doctor by hand with id gd06 and empty content and passes it under PAR_KEY, as
        // the ranking list does.
        GoodDoctorAttentionBean.AttentionDataBean doctor = new GoodDoctorAttentionBean.AttentionDataBean();
        doctor.set_id("gd06");
        doctor.setContent("");
        DoctorShowActivity s = show(new Intent(app, DoctorShowActivity.class).putExtra(GoodDoctorAttentionActivity.PAR_KEY, doctor));
        tap(s, R.id.bt_doctor_show);
        waitForToast("一个人一天只能投十票，请明天再来");
        // After the refusal the button stays enabled and keeps its unvoted look.
        assertTrue(s.findViewById(R.id.bt_doctor_show).isEnabled());
        assertFalse(votedLook(s));
    }

    @Test
    public void submitsAndChangesAnApplication() throws Exception {
        // The account is added only when it is missing, so the test can run again against the same
        // store.
        if (server.store.byName("13900000601") == null) {
            server.store.addUser("13900000601", "apply601");
        }
        String token = logIn("13900000601", "apply601");
        // The extras are key and value pairs. playId starts as "0", and it is later replaced by
        // the stored application's _id to change that application.
        String[] extras = {"userId", "u601", "name", "陈医生", "phone", "13900000601", "province", "河北", "city", "保定",
                "part", "清苑区", "organization", "东闾乡卫生院", "story", "坚持上门随访", "avatar", "avatar-601",
                "avatarUrl", "", "body1", "body1-601", "body1Url", "", "playId", "0", "sex", "0"};
        Intent intent = new Intent(app, GoodDoctorPreviewActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        GoodDoctorPreviewActivity a = Robolectric.buildActivity(GoodDoctorPreviewActivity.class, intent).setup().get();
        assertEquals("陈医生", text(a, R.id.tv_doctor_show_name));
        assertEquals("东闾乡卫生院", text(a, R.id.tv_doctor_show_hospital));
        whileDown("good-doctor/apply", () -> {
            tap(a, R.id.tv_tijiao_apply);
            waitForToast("失败");
        });
        tap(a, R.id.tv_tijiao_apply);
        waitForToast("成功");
        // A second submit with the same extras is refused.
        tap(a, R.id.tv_tijiao_apply);
        waitForToast("失败");
        JsonObject held = post("good-doctor/activity-checked", "token", token).getAsJsonObject("data");
        assertEquals("坚持上门随访", held.get("content").getAsString());
        assertEquals("avatar-601", held.get("avatar_id").getAsString());
        assertEquals("u601", held.get("user_id").getAsString());

        // Setting playId to the stored _id and sending a new story makes the next submit change
        // the held application, as the content check after it shows.
        intent.putExtra("playId", held.get("_id").getAsString()).putExtra("story", "十年如一日坚持上门随访");
        GoodDoctorPreviewActivity b = Robolectric.buildActivity(GoodDoctorPreviewActivity.class, intent).setup().get();
        // The toasts are reset so the wait below needs a success toast shown by b itself.
        ShadowToast.reset();
        tap(b, R.id.tv_tijiao_apply);
        waitForToast("成功");
        assertEquals("十年如一日坚持上门随访", post("good-doctor/activity-checked", "token", token).getAsJsonObject("data").get("content").getAsString());
        tap(b, R.id.tv_xiugai_apply);
        assertTrue(b.isFinishing());
    }
}
