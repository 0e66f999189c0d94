/*
 * Checks the login screen. A correct phone and password go to the home screen and store the
 * server's token and the password's MD5. Wrong input is refused with the toast for each case, and
 * the agreement link opens its screen. login() fills in and submits the form without waiting, and
 * ForgetPasswordTest reuses it.
 */
package com.ixnotix.jicengyisheng.cycle;

import static com.ixnotix.jicengyisheng.cycle.StartTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixnotix.jicengyisheng.AppTestBase;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.AuthActivity;
import com.ixnotix.jicengyisheng.activity.LoginActivity;
import com.ixnotix.jicengyisheng.activity.MainActivity;
import com.ixnotix.jicengyisheng.utils.GetMD5;
import com.ixnotix.jicengyisheng.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 2: login. */
public class LoginTest extends AppTestBase {
    /**
     * Returns as soon as login is tapped; callers wait on a toast or on isFinishing, since the
     * answer comes asynchronously.
     */
    static LoginActivity login(String phone, String password) {
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        type(a, R.id.et_login_phone, phone);
        type(a, R.id.et_login_password, password);
        tap(a, R.id.tv_login);
        return a;
    }

    @Test
    public void logsInAndGoesHome() {
        LoginActivity a = login("13800000001", "doctor123");
        waitFor(a::isFinishing);
        assertEquals(MainActivity.class.getName(), started(app));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(server.store.byName("13800000001").token, SPUtils.getToken(app));
        // The stored password is the MD5 of the plain text, not the plain text.
        assertEquals(GetMD5.getMD5("doctor123"), SPUtils.getPassword(app));
    }

    @Test
    public void refusesWrongInputWithTheCodesMessages() {
        login("13800000001", "wrong_pass");
        // A wrong password and an unknown phone are answered by the server, so those toasts are
        // waited for.
        waitForToast("手机号或密码输入有误");
        login("13900000000", "doctor123");
        waitForToast("用户不存在");
        LoginActivity a = login("13800000001", "");
        // An empty password and an empty phone are refused on the screen, so each toast is already
        // there to read.
        assertEquals("密码至少5位", ShadowToast.getTextOfLatestToast());
        login("", "doctor123");
        assertEquals("手机号格式有误", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // No login succeeded, so the stored token is still "0".
        assertEquals("0", SPUtils.getToken(app));
    }

    @Test
    public void theAgreementLinkOpensTheAgreement() {
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        tap(a, R.id.tv_auth);
        assertEquals(AuthActivity.class.getName(), started(app));
        assertTrue(((android.widget.TextView) a.findViewById(R.id.tv_auth)).getText().toString().endsWith("《基层医生用户协议》"));
    }
}
