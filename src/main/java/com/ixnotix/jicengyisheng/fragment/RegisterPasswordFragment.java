/*
 * The registration step that sets the password. The user types it twice, and the title bar's 下一步
 * button checks both entries and posts the activity's phone number with them to the register
 * endpoint. A dialog on the RegisterActivity covers the request. Status 200 replaces this fragment
 * with the profession step in ll_register_container; otherwise the server's message or a network
 * error is shown.
 */
package com.ixnotix.jicengyisheng.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.RegisterActivity;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseFragment;
import com.ixnotix.jicengyisheng.base.Result;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 注册：验证手机号之后设置密码，建立账号，再选择身份
 */
public class RegisterPasswordFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The host activity, cast once in onCreateView; it supplies the phone number, the dialog and
     * the context for every toast.
     */
    private RegisterActivity ra;
    private TextView et_password1, et_password2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_register_password, null);
        TextView tv_right = (TextView) view.findViewById(R.id.tv_right);
        tv_right.setText("下一步");
        tv_right.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_title)).setText("设置密码");
        ra = (RegisterActivity) getActivity();
        et_password1 = (TextView) view.findViewById(R.id.et_password1);
        et_password2 = (TextView) view.findViewById(R.id.et_password2);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Both entries are trimmed, so spaces neither count toward the six characters nor break
        // the match; "12345 " trims to five characters and is refused.
        String password = et_password1.getText().toString().trim();
        String confirmation = et_password2.getText().toString().trim();
        if (password.length() < 6) {
            ToastUtils.toastShow(ra, "密码不能少于6位");
        } else if (!password.equals(confirmation)) {
            ToastUtils.toastShow(ra, "两次密码不一致");
        } else {
            // The dialog is shown before the request, and each of the two callbacks below hides it
            // again.
            ra.showDialog();
            OkHttpUtils.post().url(UrlConstant.REGISTER)
                    .addParams("username", ra.phone)
                    .addParams("password", password)
                    .addParams("password_confirmation", confirmation)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            ra.hideDialog();
                            ToastUtils.toastShow(ra, "网络连接异常");
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            ra.hideDialog();
                            // GsonUtil returns null for a body it can't parse; the dialog is then
                            // hidden and no message appears.
                            Result result = GsonUtil.fromJson(s, Result.class);
                            if (result != null && result.status_code == 200) {
                                skip2FragmentWithoutBS(R.id.ll_register_container, new RegisterProfessionFragment());
                            } else if (result != null) {
                                ToastUtils.toastShow(ra, result.message);
                            }
                        }
                    });
        }
    }
}
