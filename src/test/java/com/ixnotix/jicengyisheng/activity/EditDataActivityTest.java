/*
 * Robolectric tests of EditDataActivity, the profile screen, run against a stub server's Store.
 * Each test first calls open, which logs in as a stored user and snapshots that user's profile;
 * the @After method puts the snapshot back so that saves in one test do not show up in the next.
 * The tests choose values in list popups through pick, edit single fields through
 * ModifyDataActivity with edit, and then assert toasts, the texts on screen and the profile the
 * stub holds. Some tests also reopen the screen to see the saved values.
 */
package com.ixnotix.jicengyisheng.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixnotix.jicengyisheng.AppTestBase;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

public class EditDataActivityTest extends AppTestBase {
    /**
     * Set by open, and every test here calls open, so restoreProfile always has a user to restore.
     */
    private Store.User user;
    private JsonObject saved;
    /**
     * The popup that was handled last; nextPopup waits for a different one so a stale popup is
     * never taken for the new one.
     */
    private PopupWindow lastPopup;

    @After
    public void restoreProfile() {
        user.profile = saved;
    }

    private EditDataActivity open(String phone, String password, Intent intent) throws Exception {
        user = server.store.byName(phone);
        // The deep copy is taken before logging in and saving, so restoreProfile gets the profile
        // back exactly as the store had it.
        saved = user.profile.deepCopy();
        logIn(phone, password);
        return Robolectric.buildActivity(EditDataActivity.class, intent).setup().get();
    }

    private static void waitForText(Activity a, int id, String value) {
        // Besides the text, the condition also checks that the view exists, so the wait does not
        // fail before the view appears.
        waitFor(() -> a.findViewById(id) != null && value.equals(text(a, id)));
    }

    /** The content of the list popup that the last tap opened. */
    private View nextPopup() {
        // Waits for a popup that is newer than the last handled one and is showing; call this only
        // after the tap that opens it.
        waitFor(() -> latestPopup() != null && latestPopup() != lastPopup && latestPopup().isShowing());
        lastPopup = latestPopup();
        return lastPopup.getContentView();
    }

    /** Chooses an item in the list popup that the last tap opened, and confirms it. */
    private void pick(String item) {
        View pop = nextPopup();
        ListView lv = pop.findViewById(R.id.lv_pop_list);
        // Each row is built fresh through getView(i, null, lv) just to read its text, so rows that
        // are scrolled out of view are searched as well.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            TextView row = lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_item_pop_list);
            if (item.equals(row.getText().toString())) {
                // The row is clicked first and then committed, because clicking a row alone does
                // not close the popup or apply the value.
                lv.performItemClick(row, i, 0);
                pop.findViewById(R.id.tv_pop_commit).performClick();
                return;
            }
        }
        // Fails the test and names the missing item, for example "no 保定 in the popup".
        throw new AssertionError("no " + item + " in the popup");
    }

    private PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps a row that opens ModifyDataActivity for a result, writes the value there and hands the result back. */
    private static ModifyDataActivity edit(Activity host, int row, String value) {
        tap(host, row);
        // Takes the next recorded start-for-result, so every call to edit handles the editor that
        // its own tap opened.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        ModifyDataActivity m = Robolectric.buildActivity(ModifyDataActivity.class, started.intent).setup().get();
        type(m, R.id.et_modify_data, value);
        tap(m, R.id.tv_base_title_right);
        // An editor that rejects the input stays open and sends nothing back, so the host sees a
        // result only when validation passes.
        if (m.isFinishing()) {
            shadowOf(host).receiveResult(started.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        }
        return m;
    }

    @Test
    public void aDoctorChangesTheProfileAndSeesItNextTime() throws Exception {
        EditDataActivity a = open("13800000001", "doctor123", null);
        waitForText(a, R.id.tv_edit_data_3, "北京");
        assertEquals("医生", text(a, R.id.tv_edit_data_identity));
        assertEquals("学院路社区", text(a, R.id.tv_edit_data_community));
        tap(a, R.id.rl_edit_data_sex);
        pick("女");
        tap(a, R.id.rl_edit_data_3);
        pick("河北");
        // Choosing a new province must empty the city that was loaded earlier.
        assertEquals("", text(a, R.id.tv_edit_data_city));
        tap(a, R.id.tv_base_title_right);
        // A save attempt with the address left incomplete must only raise this toast, without
        // saving or finishing.
        assertEquals("请在医疗机构中完善信息", ShadowToast.getTextOfLatestToast());
        tap(a, R.id.rl_edit_data_city);
        pick("保定");
        tap(a, R.id.rl_edit_data_region);
        pick("莲池区");
        // Row 8 takes the institution type; the village and hospital names then go through
        // ModifyDataActivity.
        tap(a, R.id.rl_edit_data_8);
        pick("乡镇卫生院");
        edit(a, R.id.rl_edit_data_village, "东关镇");
        edit(a, R.id.rl_edit_data_hospital, "东关镇卫生院");
        tap(a, R.id.tv_base_title_right);
        waitForToast("修改成功");
        assertTrue(a.isFinishing());
        assertEquals("保定", user.profile.get("city").getAsString());
        // The stub holds the sex as a code, and choosing 女 must store "1".
        assertEquals("1", user.profile.get("sex").getAsString());

        // This build passes no intent and no open call, so the second screen can only load the
        // profile the first one saved.
        EditDataActivity again = Robolectric.buildActivity(EditDataActivity.class).setup().get();
        waitForText(again, R.id.tv_edit_data_region, "莲池区");
        assertEquals("河北", text(again, R.id.tv_edit_data_3));
        assertEquals("女", text(again, R.id.tv_edit_data_sex));
        assertEquals("东关镇", text(again, R.id.tv_edit_data_village));
        assertEquals("东关镇卫生院", text(again, R.id.tv_edit_data_hospital));
        // After the profile was changed as above, the community row must be hidden on the reopened
        // screen.
        assertEquals(View.GONE, again.findViewById(R.id.rl_edit_data_community).getVisibility());
    }

    @Test
    public void aSecondProvinceClearsTheCityOfTheFirstWhenTheProfileHadNone() throws Exception {
        // The user is added only when the store does not have it yet; its profile then holds
        // nothing but the doctor identity.
        if (server.store.byName("13800000008") == null) {
            server.store.addUser("13800000008", "edit_123").profile.addProperty("identity", "doctor"); // no place yet
        }
        EditDataActivity a = open("13800000008", "edit_123", null);
        waitForText(a, R.id.tv_edit_data_sex, "男");
        // Province, city, region and then a second province: the last pick must clear the city and
        // region that the first three set.
        int[] rows = {R.id.rl_edit_data_3, R.id.rl_edit_data_city, R.id.rl_edit_data_region, R.id.rl_edit_data_3};
        String[] items = {"河北", "保定", "莲池区", "山东"};
        for (int i = 0; i < rows.length; i++) {
            tap(a, rows[i]);
            pick(items[i]);
        }
        assertEquals("", text(a, R.id.tv_edit_data_city));
        assertEquals("", text(a, R.id.tv_edit_data_region));
    }

    /** Picks 四川, reopens the provinces on it (row 3) and closes them by the back key, then confirms the two cities as they open. */
    private void sichuanThenBackThenFirstCity(Activity a, int province, int city) {
        // The province is first confirmed as 四川, then its popup is opened again and closed with
        // back instead of being committed.
        tap(a, province);
        pick("四川");
        tap(a, province);
        pressBack(nextPopup().getRootView());
        tap(a, city);
        // Commits the city popup without clicking a row; the callers expect 成都, the first city,
        // which means the back-closed popup left no row chosen.
        nextPopup().findViewById(R.id.tv_pop_commit).performClick();
    }

    @Test
    public void aListClosedByTheBackKeyLeavesNoRowChosenInTheNext() throws Exception {
        EditDataActivity a = open("13800000001", "doctor123", null);
        waitForText(a, R.id.tv_edit_data_3, "北京");
        sichuanThenBackThenFirstCity(a, R.id.rl_edit_data_3, R.id.rl_edit_data_city);
        assertEquals("成都", text(a, R.id.tv_edit_data_city));

        // Choosing the identity 其他 switches the screen to the short form, whose rows use the
        // register ids; the same back-key sequence is repeated there.
        tap(a, R.id.rl_edit_data_identity);
        pick("其他");
        waitForText(a, R.id.tv_register_part, "海淀区");
        sichuanThenBackThenFirstCity(a, R.id.rl_register_provence, R.id.rl_register_city);
        assertEquals("成都", text(a, R.id.tv_register_city));
    }

    @Test
    public void anAreaPickedWithoutAPresetProvinceIsClearedByTheNextProvince() throws Exception {
        open("13800000001", "doctor123", null);
        // Opens ModifyDataActivity directly with the tag 医疗机构, with no province set beforehand,
        // and its rows 1 to 3 serve as province, city and area.
        ModifyDataActivity m = Robolectric.buildActivity(ModifyDataActivity.class,
                new Intent(app, ModifyDataActivity.class).putExtra("tag", "医疗机构")).setup().get();
        sichuanThenBackThenFirstCity(m, R.id.rl_modify_1, R.id.rl_modify_2);
        assertEquals("成都", text(m, R.id.tv_modify_2));
        tap(m, R.id.rl_modify_3);
        pick("武侯区");
        tap(m, R.id.rl_modify_1);
        pick("河北");
        // The two texts are joined so a single assertion proves both are empty.
        assertEquals("", text(m, R.id.tv_modify_2) + text(m, R.id.tv_modify_3));
    }

    @Test
    public void anExpiredLoginWhenTheShortFormLoadsIsSaid() throws Exception {
        EditDataActivity a = open("13800000001", "doctor123", null);
        waitForText(a, R.id.tv_edit_data_3, "北京");
        // The token is spoiled only after the full form has loaded, so it is the short-form load
        // triggered by 其他 that meets the expired login.
        SPUtils.setToken("expired", app);
        tap(a, R.id.rl_edit_data_identity);
        pick("其他");
        waitForToast("登录已过期,请重新登录");
        // The failed load must leave the short form's province empty.
        assertEquals("", text(a, R.id.tv_register_provence));
    }

    @Test
    public void oneFieldComesBackFromItsEditor() throws Exception {
        // The extra type "doctor" is passed so the screen opens as it does from the family doctor
        // flow.
        Intent fromFamilyDoctor = new Intent(app, EditDataActivity.class).putExtra("type", "doctor");
        EditDataActivity a = open("13800000001", "doctor123", fromFamilyDoctor);
        waitForText(a, R.id.tv_edit_data_2, "110101198001010011");
        ModifyDataActivity m = edit(a, R.id.rl_edit_data_2, "12345");
        // A 5-digit value fails the ID check, so the editor stays open and only this toast
        // appears.
        assertEquals("身份证格式不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
        m = edit(a, R.id.rl_edit_data_2, "");
        assertEquals("填写内容不能为空", ShadowToast.getTextOfLatestToast());
        // An 18-character ID that ends in X is accepted; the editor finishes with result code
        // 100862 and the host shows the value.
        m = edit(a, R.id.rl_edit_data_2, "11010119900307123X");
        assertEquals(100862, shadowOf(m).getResultCode());
        assertEquals("11010119900307123X", text(a, R.id.tv_edit_data_2));
    }

    @Test
    public void aPatientGetsTheShortFormAndSavesAnAddress() throws Exception {
        // A patient account gets the short form, with identity 其他 and its stored region.
        EditDataActivity a = open("13800000002", "patient123", null);
        waitForText(a, R.id.tv_register_part, "朝阳区");
        assertEquals("其他", text(a, R.id.tv_register_identity_choice));
        tap(a, R.id.rl_register_part);
        pick("海淀区");
        // The detail row opens an input in the same activity. While it is open the title's right
        // button confirms the address, raising a toast when it is empty, and the next tap saves
        // the profile.
        tap(a, R.id.rl_register_detail);
        type(a, R.id.et_detial, "");
        tap(a, R.id.tv_base_title_right);
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_detial, "中关村大街1号");
        tap(a, R.id.tv_base_title_right);
        assertEquals("中关村大街1号", text(a, R.id.tv_register_detail));
        tap(a, R.id.tv_base_title_right);
        waitForToast("修改成功");
        assertEquals("海淀区", user.profile.get("region").getAsString());
        assertEquals("中关村大街1号", user.profile.get("address").getAsString());
    }
}
