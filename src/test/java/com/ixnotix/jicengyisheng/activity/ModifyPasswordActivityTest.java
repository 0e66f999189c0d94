package com.ixnotix.jicengyisheng.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixnotix.jicengyisheng.AppTestBase;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.utils.GetMD5;
import com.ixnotix.jicengyisheng.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ModifyPasswordActivityTest extends AppTestBase {
    private ModifyPasswordActivity fill(String old, String pwd, String again) {
        ModifyPasswordActivity a = Robolectric.setupActivity(ModifyPasswordActivity.class);
        type(a, R.id.et_modify_pwd_old, old);
        type(a, R.id.et_modify_pwd_new, pwd);
        type(a, R.id.et_modify_pwd_new_a, again);
        tap(a, R.id.tv_base_title_right);
        return a;
    }

    @Test
    public void changesThePasswordOnTheServer() throws Exception {
        server.store.byName("13800000001").password = "doctor123";
        logIn("13800000001", "doctor123");
        ModifyPasswordActivity a = fill("doctor123", "newpass_1", "newpass_1");
        waitForToast("修改成功");
        assertTrue(a.isFinishing());
        assertEquals("newpass_1", server.store.byName("13800000001").password);
        assertEquals(GetMD5.getMD5("newpass_1"), SPUtils.getPassword(app));
        server.store.byName("13800000001").password = "doctor123";
    }

    @Test
    public void refusesWhatTheRulesForbid() throws Exception {
        logIn("13800000002", "patient123");
        fill("patient123", "abcdef1", "abcdef2");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        fill("patient123", "abc", "abc");
        assertEquals("密码不能小于6位", ShadowToast.getTextOfLatestToast());
        fill("patient123", "new-pass", "new-pass");
        assertEquals("密码只能是字母,数字,下划线", ShadowToast.getTextOfLatestToast());
        ModifyPasswordActivity a = fill("wrong_old", "newpass_2", "newpass_2");
        assertEquals("原密码不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals("patient123", server.store.byName("13800000002").password);
    }

    @Test
    public void aWrongOldPasswordOnTheServerIsRefused() throws Exception {
        logIn("13800000002", "patient123");
        server.store.byName("13800000002").password = "changed_elsewhere";
        fill("patient123", "newpass_3", "newpass_3");
        waitForToast("请输入正确的原始密码");
        server.store.byName("13800000002").password = "patient123";
    }
}
