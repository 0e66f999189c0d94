/*
 * Opens the agreement screen, checks its title and that the body starts with the agreement
 * heading, then taps the title bar's left view and expects the activity to finish.
 */
package com.ixnotix.jicengyisheng.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixnotix.jicengyisheng.AppTestBase;
import com.ixnotix.jicengyisheng.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AuthActivityTest extends AppTestBase {

    @Test
    public void showsTheAgreementAndGoesBack() {
        // setupActivity runs create, start and resume, so the views already hold their text.
        AuthActivity a = Robolectric.setupActivity(AuthActivity.class);
        assertEquals("用户协议", ((TextView) a.findViewById(R.id.tv_base_title)).getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.tv_auth_content)).getText().toString().startsWith("基层医生用户协议"));
        tap(a, R.id.tv_base_title_left);
        assertTrue(a.isFinishing());
    }
}
