/*
 * Shows the forgot-password screen: after inflating its layout, it places a new
 * ForgetPasswordVerifyFragment into the ll_forget_container view through the base class's fragment
 * helper. The public phone field is not touched here.
 */
package com.ixnotix.jicengyisheng.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.fragment.ForgetPasswordVerifyFragment;

public class ForgetPasswordActivity extends BaseActivity {
    public String phone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        skip2FragmentWithoutBS(R.id.ll_forget_container, new ForgetPasswordVerifyFragment());
    }
}
