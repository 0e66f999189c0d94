/*
 * Robolectric tests of the family-doctor contract screens, run against the static data in
 * stubserver.FamilyApi: order paging, contract progress, patient homepages, service plans, sign
 * counts and families, and the slow-disease tabs. Before each test a doctor logs in. The helpers
 * render each adapter row into one string of visible texts, find a list in a view tree by its row
 * count, and drive pull-to-refresh by sending touch events to the list's parent. Tests that change
 * FamilyApi.contracts or a contract in it undo the change in a finally block, because that data is
 * static and shared by every test.
 */
package com.ixnotix.jicengyisheng.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixnotix.jicengyisheng.AppTestBase;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.FamilyApi;

public class FamilyServicesTest extends AppTestBase {

    @Before
    public void logInAsDoctor() throws Exception {
        // The password is reset before login, so the login succeeds whatever password the store
        // held for this user.
        server.store.byName("13800000001").password = "doctor123";
        logIn("13800000001", "doctor123");
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Reads the arguments as key, value pairs: with("contract_id", "c2", "name", "陈志强") puts two
     * string extras, and an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static Intent with(String... extras) {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /** The texts of each row the list's adapter draws, joined by spaces. */
    private static List<String> rows(AbsListView lv) {
        // Rows come from the adapter, not from the list's attached children, so rows that are not
        // laid out are included; a list with no adapter gives an empty list.
        List<String> out = new ArrayList<>();
        ListAdapter a = lv.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            out.add(texts(a.getView(i, null, lv)).trim());
        }
        return out;
    }

    private static String texts(View v) {
        // Views that are not visible add nothing, so a hidden label never shows up in a row
        // string.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            // Each text is followed by one space, so a row with 王建国 and 3位家庭成员 gives "王建国 3位家庭成员
            // ", which rows then trims.
            return ((TextView) v).getText() + " ";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Waits until a list under root has this many rows; returns it. */
    private static ListView waitForList(View root, int count) {
        // A one-slot array, because the lambda cannot assign a local variable.
        ListView[] found = new ListView[1];
        waitFor(() -> (found[0] = listWith(root, count)) != null);
        return found[0];
    }

    private static ListView listWith(View v, int count) {
        // Searches depth first and returns the first ListView that has an adapter and exactly
        // count rows, so a change in the row count is how the tests see that a page has loaded.
        if (v instanceof ListView && ((ListView) v).getAdapter() != null && ((ListView) v).getCount() == count) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView lv = listWith(((ViewGroup) v).getChildAt(i), count);
            if (lv != null) {
                return lv;
            }
        }
        return null;
    }

    /** Drags the list's pull-to-refresh container down (refresh) or, at the list's end, up (load more). */
    private static void pull(ListView list, boolean up) {
        // The list is moved to its last row for load-more or its first for refresh, and the looper
        // is idled so the selection applies before the drag.
        list.setSelection(up ? list.getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idle();
        View springView = (View) list.getParent();
        float y = 400;
        // Starting at y 400, an upward pull ends at 100 and a downward pull at 700; one move first
        // goes to the midpoint (250 or 550), then the other to the end.
        float to = up ? y - 300 : y + 300;
        springView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        springView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, (y + to) / 2, 0));
        springView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, to, 0));
        springView.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, to, 0));
        // Idling again runs what the release posted on the main thread, such as starting the load.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tapText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the given text; the first match is
        // clicked, and the call throws IndexOutOfBoundsException if nothing matches.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted(Activity a) {
        // Each call takes the next started activity off the shadow's record, so a second call does
        // not return the same intent.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void orderManagementPagesTheContractsAndOpensThePatient() {
        Activity a = start(DoctorOrderManagementActivity.class, new Intent());
        View root = a.findViewById(R.id.vp_order);
        ListView all = waitForList(root, 5);
        List<String> rows = rows(all);
        // Each row joins its visible texts, for example the order number, the name, the member
        // count, the status and the time.
        assertEquals("签约订单:2024030100011 王建国 3位家庭成员 签约 2024-03-05 15:30", rows.get(0));
        assertEquals("签约订单:2024030800012 陈志强 2位家庭成员 待审批 申请 2024-03-08 08:20", rows.get(1));
        // Loading more grows the list from 5 to 9 rows; a further pull gets only the no-more-data
        // toast.
        pull(all, true);
        rows = rows(waitForList(root, 9));
        assertTrue(rows.get(5).startsWith("签约订单:2023020100017 赵刚 3位家庭成员 合约到期"));
        pull(all, true);
        assertEquals("已经没有更多数据了", ShadowToast.getTextOfLatestToast());
        pull(all, false);
        // Refreshing brings back the first page of 5 rows in the same ListView object.
        assertEquals(all, waitForList(root, 5));

        tapText(a.findViewById(R.id.pt_order_tabs), "待审批");
        ListView pending = waitForList(root, 4);
        assertEquals("签约订单:2024031100015 孙伟 4位家庭成员 待审批 申请 2024-03-12 09:30", rows(pending).get(2));
        // Clicking pending row 2 must open PatientHomepageActivity with the householder h14 and
        // contract_status 3.
        pending.performItemClick(null, 2, 0);
        Intent opened = nextStarted(a);
        assertEquals(PatientHomepageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("h14", opened.getStringExtra("householder_user_id"));
        assertEquals(3, opened.getIntExtra("contract_status", 0));
    }

    @Test
    public void orderManagementLoadsAFailedNextPageAgain() {
        Activity a = start(DoctorOrderManagementActivity.class, new Intent());
        View root = a.findViewById(R.id.vp_order);
        ListView all = waitForList(root, 5);
        // The failing pull is done inside whileDown for family/sign-list and must show the reload
        // text; the pull after it must still load the next page.
        whileDown("family/sign-list", () -> {
            pull(all, true);
            waitFor(() -> "网络不好，点击重新加载".equals(text(root, R.id.tv_error)));
        });
        pull(all, true);
        assertTrue(rows(waitForList(root, 9)).get(5).startsWith("签约订单:2023020100017 赵刚"));
    }

    @Test
    public void orderPagesShowAContractWhoseNumberHolds404() {
        // A copy of the first contract, with a new id and the number 2024040200024, is put first,
        // so the first row must show that number.
        JsonObject april = FamilyApi.contracts.get(0).deepCopy();
        april.addProperty("contract_id", "c24");
        april.addProperty("contract_num", 2024040200024L);
        FamilyApi.contracts.add(0, april);
        try {
            Activity a = start(DoctorOrderManagementActivity.class, new Intent());
            assertTrue(rows(waitForList(a.findViewById(R.id.vp_order), 5)).get(0).startsWith("签约订单:2024040200024 王建国"));
        } finally {
            // Removing the copy gives other tests the contract list they expect.
            FamilyApi.contracts.remove(april);
        }
    }

    @Test
    public void orderPagesShowNoDataWhenTheDoctorHasNoContracts() throws Exception {
        // This test logs in as the patient account, and the assertions below expect that account
        // to have no contracts, hence the no-data text.
        server.store.byName("13800000002").password = "patient123";
        logIn("13800000002", "patient123");
        Activity a = start(DoctorOrderManagementActivity.class, new Intent());
        TextView error = (TextView) a.findViewById(R.id.tv_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE && "暂无数据".equals(error.getText().toString()));

        tapText(a.findViewById(R.id.pt_order_tabs), "待审批");
        ViewPager pages = a.findViewById(R.id.vp_order);
        View[] pending = new View[1];
        // A ViewPager can keep several pages as children, so the page whose error text says no
        // data is searched for among them.
        waitFor(() -> {
            for (int i = 0; i < pages.getChildCount(); i++) { // the pending page: the one loaded, with no data
                if ("暂无数据".equals(texts(pages.getChildAt(i).findViewById(R.id.tv_error)).trim())) {
                    pending[0] = pages.getChildAt(i);
                }
            }
            return pending[0] != null;
        });
        // Pulling up on a page with no data must leave the footer hidden.
        pull((ListView) pending[0].findViewById(R.id.lv_order_list_view), true);
        ViewGroup springView = pending[0].findViewById(R.id.sv_order_all);
        assertEquals(View.GONE, springView.getChildAt(springView.getChildCount() - 1).getVisibility()); // the footer
    }

    @Test
    public void contractProgressLetsTheDoctorConfirmAWaitingContract() {
        ContractProgressActivity a = start(ContractProgressActivity.class, with("contract_id", "c2", "name", "陈志强"));
        // Contract c2 must show three steps, the address and an enabled confirm button.
        ListView steps = waitForList(a.findViewById(R.id.lv_contract_progress), 3);
        assertEquals("陈志强", text(a, R.id.tv_base_title));
        assertEquals("河北石家庄长安区中山路8号", text(a, R.id.tv_contract_progress_content));
        assertEquals("[已申请 2024-03-08 08:20, 医生团队待确认, 等待签约生效]", rows(steps).toString());
        assertTrue(a.findViewById(R.id.tv_contract_progress_ensure).isEnabled());
        // Index 1 of the stub's contracts is taken to be c2 here; its status and confirm time are
        // set back in finally.
        JsonObject c2 = FamilyApi.contracts.get(1);
        try {
            tap(a, R.id.tv_contract_progress_ensure);
            waitForToast("确认成功");
            assertEquals(3, c2.get("status").getAsInt());
            // Only the year prefix 20 is checked, because the confirm time is set when the doctor
            // confirms.
            waitFor(() -> steps.getChildCount() > 1 && texts(steps.getChildAt(1)).startsWith("医生团队已确认 20"));
            assertFalse(a.findViewById(R.id.tv_contract_progress_ensure).isEnabled());
        } finally {
            c2.addProperty("status", 2);
            c2.addProperty("doctor_confirm_time", "");
        }

        // The patient row must open the homepage of householder h12 with contract_status 3.
        tap(a, R.id.rl_contract_progress_patient);
        Intent opened = nextStarted(a);
        assertEquals(PatientHomepageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("h12", opened.getStringExtra("householder_user_id"));
        assertEquals(3, opened.getIntExtra("contract_status", 0));
    }

    @Test
    public void contractProgressKeepsItsStepsWhenTheReloadAfterConfirmingFails() throws Exception {
        ContractProgressActivity a = start(ContractProgressActivity.class, with("contract_id", "c2", "name", "陈志强"));
        ListView steps = waitForList(a.findViewById(R.id.lv_contract_progress), 3);
        View ensure = a.findViewById(R.id.tv_contract_progress_ensure);
        // While family/ensure-contract is down, the confirm must fail with the network toast.
        whileDown("family/ensure-contract", () -> {
            ensure.performClick();
            waitForToast("网络连接异常");
        });
        assertTrue(ensure.isEnabled()); // the confirm can be tried again
        // The toast is reset so that the next waitForToast waits for a new toast and not the one
        // above.
        ShadowToast.reset();
        JsonObject c2 = FamilyApi.contracts.get(1);
        try {
            ensure.performClick();
            // Polls the stub until the confirm has been stored, so the new login below comes after
            // the confirm and before the reload.
            while (c2.get("status").getAsInt() != 3) {
                Thread.sleep(20);
            }
            logIn("13800000001", "doctor123"); // signed in again elsewhere: the screen's token is no longer valid
            waitForToast("网络连接异常");
            // The reload after the confirm fails, and the three steps already shown must stay.
            assertEquals(3, rows(steps).size());
        } finally {
            c2.addProperty("status", 2);
            c2.addProperty("doctor_confirm_time", "");
        }
    }

    @Test
    public void contractProgressOffersNoConfirmOutsideItsStepAndReportsUnknownContracts() {
        ContractProgressActivity a = start(ContractProgressActivity.class, with("contract_id", "c4", "name", "孙伟"));
        ListView steps = waitForList(a.findViewById(R.id.lv_contract_progress), 3);
        // c4 is already past the doctor step, so its second step shows the confirm time and the
        // button is disabled.
        assertEquals("医生团队已确认 2024-03-12 09:30", rows(steps).get(1));
        assertFalse(a.findViewById(R.id.tv_contract_progress_ensure).isEnabled());
        a = start(ContractProgressActivity.class, with("contract_id", "c7", "name", "吴芳"));
        // For c7 the third step must read 发起人撤销.
        assertEquals("发起人撤销", rows(waitForList(a.findViewById(R.id.lv_contract_progress), 3)).get(2));
        ShadowToast.reset();
        // c10 is expected to be unknown to the stub, so opening it must raise the network toast;
        // the reset above keeps an older toast from matching.
        start(ContractProgressActivity.class, with("contract_id", "c10", "name", "何平"));
        waitForToast("网络连接异常");
    }

    @Test
    public void patientHomepageShowsTheFamilyAndSendsANotificationToASignedFamily() {
        Intent intent = with("householder_user_id", "h11").putExtra("contract_status", 4);
        PatientHomepageActivity a = start(PatientHomepageActivity.class, intent);
        waitFor(() -> "王建国".equals(text(a, R.id.tv_patient_homepage_name)));
        assertEquals("北京海淀区学院路20号", text(a, R.id.tv_patient_homepage_content));
        GridView grid = (GridView) a.findViewById(R.id.gv_patient_homepage);
        // The grid rows must list each member as relation and name, in this order.
        assertEquals("[户主 王建国, 配偶 刘秀兰, 儿子 王小明]", rows(grid).toString());
        tap(a, R.id.tv_patient_homepage_send);
        PopupWindow pop = shadowOf(a.getApplication()).getLatestPopupWindow();
        View send = pop.getContentView().findViewById(R.id.tv_pop_patient_homepage_send);
        send.performClick();
        // An empty message is rejected with a toast and does not send anything.
        assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) pop.getContentView().findViewById(R.id.et_pop_patient_homepage)).setText("明天上午来测血压");
        send.performClick();
        assertFalse(pop.isShowing());
        waitForToast("发送成功");
        // The message that was sent last is the newest entry in FamilyApi.notifications, and it
        // must hold the family's householder and the text.
        JsonObject sent = FamilyApi.notifications.get(FamilyApi.notifications.size() - 1);
        assertEquals("h11", sent.get("user_id").getAsString());
        assertEquals("明天上午来测血压", sent.get("content").getAsString());
    }

    @Test
    public void patientPagesOfUnsignedFamiliesCannotSendAndTheNewPageFoldsItsServices() {
        Intent intent = with("householder_user_id", "h12").putExtra("contract_status", 2);
        PatientHomepageActivity a = start(PatientHomepageActivity.class, intent);
        waitFor(() -> "陈志强".equals(text(a, R.id.tv_patient_homepage_name)));
        // With contract_status 2, the send button must be disabled.
        assertFalse(a.findViewById(R.id.tv_patient_homepage_send).isEnabled());

        PatientHomepageNewActivity b = start(PatientHomepageNewActivity.class, intent);
        waitFor(() -> "陈志强".equals(text(b, R.id.tv_patient_homepage_name)));
        assertEquals("[户主 陈志强, 配偶 赵丽]", rows((GridView) b.findViewById(R.id.gv_patient_homepage)).toString());
        assertFalse(b.findViewById(R.id.tv_patient_homepage_send).isEnabled());
        ListView services = (ListView) b.findViewById(R.id.patient_home_service);
        assertEquals("签约服务记录", rows(services).get(1));
        // The click goes to a row view built fresh from the adapter; because rows rebuilds every
        // row from the adapter, the result shows without a layout pass.
        services.getAdapter().getView(1, null, services).findViewById(R.id.iv_service_down).performClick();
        assertTrue(rows(services).get(1).contains("服务内容"));
        // After the click, 签约服务记录 must move to row 0 and row 1 must show the service contents.
        assertEquals("签约服务记录", rows(services).get(0));
    }

    @Test
    public void servicePlansListEachStatusByPage() {
        SignServiceActivity a = start(SignServiceActivity.class, new Intent());
        View root = a.findViewById(R.id.vp_area_news);
        ListView all = waitForList(root, 5);
        assertEquals("FW2024031 王建国 2024-03-20上门服务 高血压随访，测量血压 13911110001", rows(all).get(0));
        pull(all, true);
        // split(" ")[3] takes the fourth text of row 5, its service type.
        assertEquals("用药指导", rows(waitForList(root, 7)).get(5).split(" ")[3]);
        tapText(a.findViewById(R.id.tabs), "已服务");
        // The 已服务 tab must list 3 plans, starting with FW2024032.
        List<String> done = rows(waitForList(root, 3));
        assertTrue(done.get(0).startsWith("FW2024032 刘秀兰"));
        assertTrue(done.get(2).startsWith("FW2024037 马军"));
    }

    @Test
    public void signCountAndEachFamilyShowTheirRows() {
        SignCountActivity a = start(SignCountActivity.class, new Intent());
        // This list is read right after setup with no wait, so its 4 rows must already be there.
        List<String> rows = rows((ListView) a.findViewById(R.id.lv_count));
        assertEquals(4, rows.size());
        assertEquals("支付 20元", rows.get(0));
        SignEachFamilyActivity b = start(SignEachFamilyActivity.class, with("family_id", "f4"));
        assertEquals("[孙伟 户主, 周敏 配偶, 孙浩 儿子, 孙悦 女儿]",
                rows(waitForList(b.findViewById(R.id.lv_count), 4)).toString());
        // With a spoiled token, the family's member list must fail to load and show the reload
        // text.
        SPUtils.setToken("expired", app);
        SignEachFamilyActivity c = start(SignEachFamilyActivity.class, with("family_id", "f4"));
        waitFor(() -> "网络不好，点击重新加载".equals(text(c, R.id.tv_error)));
    }

    @Test
    public void signFamilyListsTheSignedFamiliesAndOpensOne() {
        SignFamilyActivity a = start(SignFamilyActivity.class, new Intent());
        ListView families = waitForList(a.findViewById(R.id.lv_sign_family), 3);
        assertEquals("[王建国 3位家庭成员, 李秀英 2位家庭成员, 郑强 2位家庭成员]", rows(families).toString());
        // Clicking row 2 must pass family f8, and that same intent then opens the member screen.
        families.performItemClick(null, 2, 0);
        Intent opened = nextStarted(a);
        assertEquals("f8", opened.getStringExtra("family_id"));
        SignEachFamilyActivity b = start(SignEachFamilyActivity.class, opened);
        assertEquals("[郑强 户主, 郑小雨 女儿]", rows(waitForList(b.findViewById(R.id.lv_count), 2)).toString());
    }

    @Test
    public void slowDiseaseTabsResetTheirSubTabsWhenTheDiseaseChanges() {
        DoctorSlowDiseaseManagementActivity a = start(DoctorSlowDiseaseManagementActivity.class, new Intent());
        assertEquals("慢病管理", text(a, R.id.tv_base_title));
        View root = a.findViewById(R.id.vp_slow_disease);
        assertEquals("档案编号：123456789 你你你 男 10岁 血压：120/120", rows(waitForList(root, 50)).get(0));
        // Fragment 0 is the first disease page; its sub-tab pager is checked below.
        View highBlood = a.getSupportFragmentManager().getFragments().get(0).getView();
        ViewPager sub = (ViewPager) highBlood.findViewById(R.id.vp_slow_disease_viewpager);
        // Choosing the 控制达标 sub-tab moves the sub pager to item 1.
        tapText(highBlood.findViewById(R.id.pt_slow_disease_pagertab), "控制达标");
        assertEquals(1, sub.getCurrentItem());
        tapText(a.findViewById(R.id.pt_slow_disease), "糖尿病");
        // Switching the disease tab to 糖尿病 must put the sub pager back on item 0 and show a list
        // of 30 rows.
        assertEquals(0, sub.getCurrentItem());
        assertEquals(30, waitForList(root, 30).getCount());
    }
}
