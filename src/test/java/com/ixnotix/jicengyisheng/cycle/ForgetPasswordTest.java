/*
 * Covers the password reset screen. A verified phone sets a new password, which the login screen
 * then accepts in place of the old one. An unknown phone, a wrong code, or a check the server has
 * dropped is each refused. RegisterTest.verify handles the code step and LoginTest.login the
 * logins, and the seed password is put back in finally because the stub store is shared.
 */
package com.ixnotix.jicengyisheng.cycle;

import static com.ixnotix.jicengyisheng.cycle.LoginTest.login;
import static com.ixnotix.jicengyisheng.cycle.StartTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixnotix.jicengyisheng.AppTestBase;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.ForgetPasswordActivity;
import com.ixnotix.jicengyisheng.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 4: a forgotten password. */
public class ForgetPasswordTest extends AppTestBase {
    @Test
    public void setsANewPasswordThatReplacesTheOld() {
        ForgetPasswordActivity a = Robolectric.setupActivity(ForgetPasswordActivity.class);
        try {
            // A null wrong code makes verify type the code the store last sent, so the screen
            // moves on to the password step.
            RegisterTest.verify(server, a, "13800000002", null);
            waitFor(() -> a.findViewById(R.id.et_password1) != null);
            type(a, R.id.et_password1, "patient_new");
            type(a, R.id.et_password2, "patient_new");
            tap(a, R.id.tv_right);
            waitForToast("重置密码成功");
            assertTrue(a.isFinishing());
            assertEquals("patient_new", server.store.byName("13800000002").password);
            // The old password is now refused by the server.
            login("13800000002", "patient123");
            waitForToast("手机号或密码输入有误");
            // The method reference evaluates login(...) once, when it is created, so one login
            // screen is built and the wait polls that one.
            waitFor(login("13800000002", "patient_new")::isFinishing);
            assertEquals(MainActivity.class.getName(), started(app));
        } finally {
            // Resets the seed account even when an assertion fails, since other tests log in with
            // "patient123".
            server.store.byName("13800000002").password = "patient123";
        }
    }

    @Test
    public void anUnregisteredPhoneOrAWrongCodeIsRefused() {
        ForgetPasswordActivity a = Robolectric.setupActivity(ForgetPasswordActivity.class);
        type(a, R.id.et_phone, "13900000001");
        // The code request for an unregistered phone is refused before any code is sent.
        tap(a, R.id.tv_verify_get);
        waitForToast("该手机号未注册");
        RegisterTest.verify(server, a, "13800000002", "000000");
        waitForToast("验证码输入错误");
        // Retypes the code the store last sent for this phone, so the next tap reaches the
        // password step.
        type(a, R.id.et_password, server.store.lastCode("13800000002"));
        tap(a, R.id.tv_right);
        waitFor(() -> a.findViewById(R.id.et_password1) != null);
        server.store.verified.remove("13800000002"); // the server no longer holds the check
        type(a, R.id.et_password1, "patient_new");
        type(a, R.id.et_password2, "patient_new");
        tap(a, R.id.tv_right);
        waitForToast("请先验证手机号");
        // The refusal leaves the screen open and the stored password as it was.
        assertFalse(a.isFinishing());
        assertEquals("patient123", server.store.byName("13800000002").password);
    }
}
