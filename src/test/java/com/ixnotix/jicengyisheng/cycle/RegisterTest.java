/*
 * Walks the registration screen through its steps: a code sent to the phone, a password, then a
 * profile of identity, name, province, sex and address. After that the user is sent to login, and
 * the new account logs in. verify() is shared with ForgetPasswordTest for the code step. Each
 * popup is found as the last view the window manager holds. The server's verified set is cleared
 * and restored to show that the final submit needs it. The second test checks that a registered
 * phone and a wrong code are refused and that no account is made.
 */
package com.ixnotix.jicengyisheng.cycle;

import static com.ixnotix.jicengyisheng.cycle.StartTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ixnotix.jicengyisheng.AppTestBase;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.LoginActivity;
import com.ixnotix.jicengyisheng.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

/** Job 3: registration, from the code to the profile; then the account logs in. */
public class RegisterTest extends AppTestBase {
    /** Asks for a code for phone and types it (or the given wrong one), then "下一步". */
    static void verify(StubServer server, Activity a, String phone, String wrongCode) {
        // The code request must succeed, with its toast waited for, before the code is typed into
        // et_password, the field these screens use for the code.
        type(a, R.id.et_phone, phone);
        tap(a, R.id.tv_verify_get);
        waitForToast("发送成功");
        // A null wrongCode means the code the store last sent for the phone is typed.
        type(a, R.id.et_password, wrongCode != null ? wrongCode : server.store.lastCode(phone));
        tap(a, R.id.tv_right);
    }

    /** Fills the inline editor that a profile row opens. */
    private static void edit(Activity a, int row, String text) {
        // The row opens an editor; its et_detial field takes the text and tv_right confirms it.
        tap(a, row);
        type(a, R.id.et_detial, text);
        tap(a, R.id.tv_right);
    }

    @Test
    public void registersAnAccountThatCanLogIn() throws Exception {
        RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
        verify(server, a, "13800000005", null);
        waitFor(() -> a.findViewById(R.id.et_password1) != null);
        type(a, R.id.et_password1, "newdoc_1");
        type(a, R.id.et_password2, "newdoc_1");
        tap(a, R.id.tv_right);
        // After the password step the store already holds the user with that password, and the
        // profile step's views appear.
        waitFor(() -> a.findViewById(R.id.iv_register_pat) != null);
        Store.User u = server.store.byName("13800000005");
        try {
            assertEquals("newdoc_1", u.password);
            // Picks the patient identity. The next tap asks for confirmation in a dialog; its
            // positive button is pressed, and its posted work runs once the main looper is idled.
            tap(a, R.id.iv_register_pat);
            tap(a, R.id.tv_right);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            edit(a, R.id.rl_register_name, "王新");
            // Popups are windows added to the window manager, so each is taken as the last of its
            // views.
            ShadowWindowManagerImpl wm = Shadow.extract(a.getWindowManager());
            tap(a, R.id.rl_register_provence); // a late row chosen, then the list closed with the back key
            waitFor(() -> wm.getViews().get(wm.getViews().size() - 1).findViewById(R.id.lv_pop_list) != null);
            View provinces = wm.getViews().get(wm.getViews().size() - 1);
            ListView lv = provinces.findViewById(R.id.lv_pop_list);
            // Clicks row 3 with a view the adapter builds for it; the profile check below expects
            // the city and region this choice stores.
            lv.performItemClick(lv.getAdapter().getView(3, null, lv), 3, 0);
            pressBack(provinces);
            tap(a, R.id.rl_register_sex);
            // The sex list's confirm button is pressed with no choice made, so the first entry
            // stays and sex is stored as "0".
            List<View> windows = wm.getViews();
            windows.get(windows.size() - 1).findViewById(R.id.tv_pop_commit).performClick(); // the first: 男
            edit(a, R.id.rl_register_detail, "学院路1号");
            server.store.verified.remove("13800000005"); // the server no longer holds the check
            tap(a, R.id.tv_right);
            waitForToast("请先验证手机号并设置密码");
            // The refusal leaves the screen open; putting the phone back in the verified set lets
            // the same submit go through.
            assertFalse(a.isFinishing());
            server.store.verified.add("13800000005");
            tap(a, R.id.tv_right);
            waitForToast("注册完成，请登录");
            assertEquals(LoginActivity.class.getName(), started(app));
            assertTrue(a.isFinishing());
            // The profile holds each choice made above, joined with "|" for one assert.
            JsonObject p = u.profile;
            assertEquals("王新|patient|0|北京|海淀区|学院路1号", String.join("|", p.get("realname").getAsString(),
                    p.get("identity").getAsString(), p.get("sex").getAsString(), p.get("city").getAsString(),
                    p.get("region").getAsString(), p.get("address").getAsString()));
            // Logging in with the new password returns the token the store holds for the user.
            assertEquals(logIn("13800000005", "newdoc_1"), u.token);
        } finally {
            server.store.users.remove(u);
        }
    }

    @Test
    public void aWrongCodeOrARegisteredPhoneIsRefused() {
        RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
        type(a, R.id.et_phone, "13800000001");
        tap(a, R.id.tv_verify_get);
        // A phone already in the store is refused at the code request.
        waitForToast("该手机号已注册");
        String code = "000000";
        verify(server, a, "13800000006", code);
        // The real code differs from "000000", so the refusal that follows comes from the wrong
        // code.
        assertNotEquals(code, server.store.lastCode("13800000006"));
        waitForToast("验证码输入错误");
        // Without a matching code the password step never appears and no user is created.
        assertNull(a.findViewById(R.id.et_password1));
        assertNull(server.store.byName("13800000006"));
    }
}
