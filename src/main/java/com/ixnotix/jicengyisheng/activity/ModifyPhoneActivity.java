/*
 * Hosts the phone-change flow: it keeps the intent's 'content' extra in a public field and shows
 * ModifyPhone1Fragment in the fl_modify_phone container.
 */
package com.ixnotix.jicengyisheng.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.fragment.ModifyPhone1Fragment;

/**
 * 修改手机界面
 */
public class ModifyPhoneActivity extends BaseActivity {
	public String content;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_phone);
		content = getIntent().getStringExtra("content");
		// show ModifyPhone1Fragment
		skip2FragmentWithoutBS(R.id.fl_modify_phone, new ModifyPhone1Fragment());
	}

	/**
	 * Exposes initTitle so other classes can set this screen's title, right-hand text and click
	 * handler.
	 */
	public void initTitleBar(String title, String right, View.OnClickListener listener) {
		initTitle(title, right, listener);
	}
}
