/*
 * Changes the user's password. The submit action checks the inputs locally, then posts the old and
 * new passwords with the token appended to the URL. On success it stores the new password's GetMD5
 * value locally and closes. Local checks run in order: allowed characters, matching confirmation,
 * minimum length, then the old password against the stored value. Only the first failure is
 * reported.
 */
package com.ixnotix.jicengyisheng.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.base.Result;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.GetMD5;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends BaseActivity {
	private EditText et_modify_pwd_old;
	private EditText et_modify_pwd_new;
	private EditText et_modify_pwd_new_a;
	/**
	 * One or more ASCII letters, digits or underscores; an empty field fails it, so the later
	 * checks only see non-empty input.
	 */
	private String pattern = "^[0-9a-zA-Z_]+$";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);
		initView();
	}

	private void initView() {
		initTitle("修改密码", "提交", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String old = et_modify_pwd_old.getText().toString();
				final String new_pwd = et_modify_pwd_new.getText().toString();
				String new_pwd_a = et_modify_pwd_new_a.getText().toString();
				if (!old.matches(pattern) || !new_pwd.matches(pattern)) {
					ToastUtils.toastShow(mContext, "密码只能是字母,数字,下划线");
				} else if (!new_pwd.equals(new_pwd_a)) {
					ToastUtils.toastShow(mContext, "两次输入的密码不一致");
				} else if (new_pwd.length() < 6) {
					ToastUtils.toastShow(mContext, "密码不能小于6位");
				} else if (!SPUtils.getPassword(mContext).equals(GetMD5.getMD5(old))) {
					ToastUtils.toastShow(mContext, "原密码不正确");
				} else {
					OkHttpUtils.post().url(UrlConstant.MODIFY_PASSWORD + TOKEN)
							.addParams("old_password", old)
							.addParams("password", new_pwd)
							.addParams("password_confirmation", new_pwd_a)
							.build().execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							LogUtils.i("error", e.toString());
							ToastUtils.toastShow(mContext, "网络出现异常");
						}

						@Override
						public void onResponse(String response, int id) {
							LogUtils.i("response", response);
							Result result = GsonUtil.fromJson(response, Result.class);
							if (result != null && result.status_code == 200) {
								ToastUtils.toastShow(mContext, "修改成功");
								// 修改本地密码
								SPUtils.setPassword(GetMD5.getMD5(new_pwd), mContext);
								finish();
							} else if (result != null && result.status_code == 401) {
								ToastUtils.toastShow(mContext, "请输入正确的原始密码");
							}
						}
					});

				}
			}
		});

		et_modify_pwd_old = ((EditText) findViewById(R.id.et_modify_pwd_old));
		et_modify_pwd_new = ((EditText) findViewById(R.id.et_modify_pwd_new));
		et_modify_pwd_new_a = ((EditText) findViewById(R.id.et_modify_pwd_new_a));
	}
}
