/*
 * Only sets the agreement layout and the title bar; the text comes from the layout, and no request
 * or state is involved.
 */
package com.ixnotix.jicengyisheng.activity;

import android.os.Bundle;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.base.BaseActivity;

/**
 * 用户协议：登录页的协议链接打开，显示协议正文，返回回到登录页
 */
public class AuthActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        initTitle("用户协议", "", null);
    }
}
