/*
 * Fragment for the last step of a password reset, where the user enters a new password twice. When
 * the title-bar right button is tapped, it checks that both entries have at least six characters
 * and are equal, then posts them with the host activity's phone number to the reset endpoint. A
 * status of 200 finishes the activity, 401 shows the allowed-character rule, and any other parsed
 * status shows the server's message.
 */
package com.ixnotix.jicengyisheng.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.ForgetPasswordActivity;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseFragment;
import com.ixnotix.jicengyisheng.base.Result;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 忘记密码
 */

public class ForgetPasswordFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    /**
     * Host cast to ForgetPasswordActivity; its phone field is sent as the username, and it also
     * supplies the dialog and the context for toasts.
     */
    private ForgetPasswordActivity activity;
    private TextView tv_right,et_password1,et_password2,tv_title;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout carries its own title bar, whose title is set to 重置密码 and whose right button
        // triggers the submit.
        view = inflater.inflate(R.layout.fragment_register_password, null);
        tv_right = (TextView)view.findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
        tv_title = (TextView)view.findViewById(R.id.tv_title);
        tv_title.setText("重置密码");
        activity = (ForgetPasswordActivity) getActivity();
        et_password1 = (TextView)view.findViewById(R.id.et_password1);
        et_password2 = (TextView)view.findViewById(R.id.et_password2);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_right:
                // Both fields must have at least six characters before they are compared; shorter
                // input falls through to the toast in the else branch.
                if(et_password1.getText().toString().length() >= 6 && et_password2.getText().toString().length() >= 6){
                    if(!et_password1.getText().toString().equals(et_password2.getText().toString())){
                        ToastUtils.toastShow(activity, "两次密码不一致");
                    }else{
                        // The progress dialog stays up until one of the two callbacks hides it.
                        activity.showDialog();
                        OkHttpUtils.post().url(UrlConstant.FORGET_PASSWORD)
                                .addParams("username", activity.phone)
                                .addParams("password", et_password1.getText().toString().trim())
                                .addParams("password_confirmation", et_password2.getText().toString().trim())
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int i) {
                                        activity.hideDialog();
                                        ToastUtils.toastShow(activity,"网络连接异常");
                                    }

                                    @Override
                                    public void onResponse(String s, int i) {
                                        activity.hideDialog();
                                        Result result = GsonUtil.fromJson(s, Result.class);
                                        // A body that cannot be parsed gives a null result, which
                                        // only hides the dialog and shows no message.
                                        if(result != null && result.status_code == 200){
                                            ToastUtils.toastShow(activity,"重置密码成功");
                                            activity.finish();
                                        }else if(result != null && result.status_code == 401){
                                            ToastUtils.toastShow(activity, "密码只能是字母,数字,下划线");
                                        }else if(result != null){
                                            // Any other status shows the server's message text as
                                            // it arrives.
                                            ToastUtils.toastShow(activity, result.message);
                                        }
                                    }
                                });
                    }
                }
                else
                    ToastUtils.toastShow(activity, "密码能少于6位");
                break;
        }
    }
}
