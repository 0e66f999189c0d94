/*
 * Tests changing the bound phone number in two steps. First the current number is verified with a
 * code. Then the title turns to 绑定手机 and a new number is verified and bound. Each test adds its
 * own account so its numbers are free, and codes are read from the stub server's store. A bound
 * number finishes the screen with result code 100861 and the new number under "data".
 */
package com.ixnotix.jicengyisheng.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.AppTestBase;
import com.ixnotix.jicengyisheng.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ModifyPhoneActivityTest extends AppTestBase {
    /** Logs in a new account of this test and opens the screen as the profile page does. */
    private ModifyPhoneActivity open(String phone) throws Exception {
        server.store.addUser(phone, "phone123");
        logIn(phone, "phone123");
        Intent intent = new Intent(app, ModifyPhoneActivity.class).putExtra("tag", "电话号码").putExtra("content", phone);
        return Robolectric.buildActivity(ModifyPhoneActivity.class, intent).setup().get();
    }

    /** Asks for a code for the number in the field, then enters what the server sent. */
    private void verify(ModifyPhoneActivity a, String phone) {
        type(a, R.id.et_modify_phone, phone);
        // The toasts are reset so the wait needs the sent toast from this request.
        ShadowToast.reset();
        tap(a, R.id.tv_modify_verify);
        waitForToast("发送成功");
        type(a, R.id.et_modify_code, server.store.lastCode(phone));
        tap(a, R.id.tv_modify_btn);
    }

    private static void waitForStep2(ModifyPhoneActivity a) {
        waitFor(() -> "绑定手机".equals(((TextView) a.findViewById(R.id.tv_base_title)).getText().toString()));
    }

    @Test
    public void bindsTheNewNumberAndLoginTakesIt() throws Exception {
        ModifyPhoneActivity a = open("13911110001");
        assertEquals("13911110001", ((TextView) a.findViewById(R.id.et_modify_phone)).getText().toString());
        verify(a, "13911110001");
        waitForStep2(a);
        verify(a, "13911110002");
        waitForToast("修改成功");
        assertTrue(a.isFinishing());
        assertEquals(100861, shadowOf(a).getResultCode());
        assertEquals("13911110002", shadowOf(a).getResultIntent().getStringExtra("data"));
        // The old number no longer names an account, and the login below shows the new number
        // works with the unchanged password.
        assertNull(server.store.byName("13911110001"));
        logIn("13911110002", "phone123");
    }

    @Test
    public void refusesMissingWrongAndTakenNumbersAndCodes() throws Exception {
        ModifyPhoneActivity a = open("13911110003");
        type(a, R.id.et_modify_phone, "13911119999");
        tap(a, R.id.tv_modify_verify);
        waitForToast("该手机号未注册");
        // No code has been typed, so the confirm tap is refused at once, and the toast is read
        // without waiting.
        tap(a, R.id.tv_modify_btn);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_modify_phone, "13911110003");
        tap(a, R.id.tv_modify_verify);
        waitForToast("发送成功");
        // This picks a code that is sure to be wrong: "000000", or "111111" if "000000" happens to
        // be the code that was sent.
        type(a, R.id.et_modify_code, "000000".equals(server.store.lastCode("13911110003")) ? "111111" : "000000");
        tap(a, R.id.tv_modify_btn);
        waitForToast("验证码输入错误");
        type(a, R.id.et_modify_code, server.store.lastCode("13911110003"));
        tap(a, R.id.tv_modify_btn);
        waitForStep2(a);
        // In step two a number that is already registered is refused.
        type(a, R.id.et_modify_phone, "13800000002");
        tap(a, R.id.tv_modify_verify);
        waitForToast("该手机号已注册");
    }

    @Test
    public void theServerWantsTheAccountsOwnNumberVerified() throws Exception {
        ModifyPhoneActivity a = open("13911110004");
        // The first step verifies another account's number instead of this account's own. The
        // screen still moves on, but the server refuses the final change, so no account changes.
        verify(a, "13800000002");
        waitForStep2(a);
        verify(a, "13911110005");
        waitForToast("修改失败");
        assertFalse(a.isFinishing());
        assertNotNull(server.store.byName("13911110004"));
        assertNull(server.store.byName("13911110005"));
        // Clears the verifications this test left in the shared store so they do not carry over to
        // other tests.
        server.store.verified.clear();
    }
}
