/*
 * Drives the first step of password recovery: the user requests an SMS verification code for a
 * phone number, then submits that code to move on to the password-reset fragment. Both steps post
 * form parameters over HTTP and report the outcome with toasts. A 60-second countdown on the "get
 * code" button blocks repeat requests until it finishes or a request fails. The hosting
 * ForgetPasswordActivity supplies the progress dialog and keeps the phone number for the next
 * fragment.
 */
package com.ixnotix.jicengyisheng.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.ForgetPasswordActivity;
import com.ixnotix.jicengyisheng.activity.LoginActivity;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseFragment;
import com.ixnotix.jicengyisheng.base.Result;
import com.ixnotix.jicengyisheng.utils.GetMD5;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.MatchUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordVerifyFragment extends BaseFragment implements View.OnClickListener {
    private TextView tv_verify_get;

    private View view;
    private TextView tv_right;
    private TextView tv_title;
    /**
     * Host activity that holds the shared phone field and the progress dialog used by the
     * code-check request.
     */
    private ForgetPasswordActivity activity;
    /**
     * One timer, created once per view, that both requests restart or cancel to manage the state
     * of the get-code button.
     */
    private TimeCount timeCount;
    private TextView et_phone;
    private TextView et_password;
    private TextView tv_verify_login;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the registration verify layout with no parent, then retitles it and hides its
        // login link to suit password recovery.
        view = inflater.inflate(R.layout.fragment_register_verify, null);

        tv_right = (TextView) view.findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);

        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("找回密码");

        tv_verify_login = (TextView) view.findViewById(R.id.tv_verify_login);
        tv_verify_login.setOnClickListener(this);
        tv_verify_login.setVisibility(View.GONE);

        // The cast requires this fragment to be hosted by ForgetPasswordActivity; any other host
        // throws ClassCastException here.
        activity = (ForgetPasswordActivity) getActivity();

        tv_verify_get = (TextView) view.findViewById(R.id.tv_verify_get);
        tv_verify_get.setOnClickListener(this);

        // A 60000 ms total with 1000 ms ticks gives sixty one-second updates on the button.
        timeCount = new TimeCount(60000, 1000);

        et_phone = (TextView) view.findViewById(R.id.et_phone);
        et_password = (TextView) view.findViewById(R.id.et_password);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_verify_get:
                // A code is requested only if MatchUtils accepts the number; otherwise the user is
                // asked for a valid phone number.
                if (MatchUtils.isMobileNO(et_phone.getText().toString())) {
                    // The countdown starts before the request is sent, so the button is locked
                    // while the request is in flight.
                    timeCount.start();
                    OkHttpUtils.post()
                            .url(UrlConstant.VERIFY)
                            .addParams("username", et_phone.getText().toString())
                            .addParams("type", "2")
                            .addParams("sign", GetMD5.stringToMD5(et_phone.getText().toString() + "SIGN_SALT_PLACEHOLDER"))
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // cancel stops further ticks but does not run onFinish, so
                                    // onFinish is called directly to restore the button text and
                                    // make it clickable again.
                                    timeCount.cancel();
                                    timeCount.onFinish();
                                    ToastUtils.toastShow(activity, "连接出现了问题，请稍后再试！");
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    try {
                                        JSONObject json = new JSONObject(response);
                                        // Only "200" and "401" are handled; any other status
                                        // leaves the countdown running and shows no message.
                                        String status_code = json.getString("status_code");
                                        if (status_code.equals("200")) {
                                            timeCount.start();
                                            ToastUtils.toastShow(activity, "发送成功");
                                            // Records the trimmed number on the activity so later
                                            // steps can use the phone the code was sent to.
                                            activity.phone = et_phone.getText().toString().trim();
                                        } else if (status_code.equals("401")) {
                                            timeCount.cancel();
                                            timeCount.onFinish();
                                            ToastUtils.toastShow(activity, "该手机号未注册");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                } else {
                    ToastUtils.toastShow(activity, "请输入正确的手机号");
                }
                break;
            case R.id.tv_verify_login:
                readyGo(LoginActivity.class);
                activity.finish();
                break;
            case R.id.tv_right:
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // The phone is stored before the code is checked, so the activity holds whatever
                // is in the field even if this step fails.
                activity.phone = et_phone.getText().toString().trim();
                // The only check on the code is that it is not blank after trimming.
                if (et_password.getText().toString().trim().length() > 0) {
                    activity.showDialog();
                    // 忘记密码下一步
                    OkHttpUtils.post()
                            .url(UrlConstant.REVERIFY)
                            .addParams("username", et_phone.getText().toString().trim())
                            .addParams("verifyCode", et_password.getText().toString().trim())
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    activity.hideDialog();
                                    ToastUtils.toastShow(activity, "连接出现了问题，请稍后再试");
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    // The dialog is hidden before the response is parsed, so it
                                    // closes whatever the result.
                                    activity.hideDialog();
                                    // If parsing fails, result is null and the flow falls through
                                    // to the wrong-code message.
                                    Result result = GsonUtil.fromJson(response, Result.class);
                                    if (result != null && result.status_code == 200) {
                                        // Status 200 swaps ForgetPasswordFragment into the
                                        // forget-password container, moving on to setting the new
                                        // password.
                                        skip2FragmentWithoutBS(R.id.ll_forget_container, new ForgetPasswordFragment());
                                    } else if (result != null && result.status_code == 501) {
                                        ToastUtils.toastShow(activity, "验证过期");
                                    } else {
                                        ToastUtils.toastShow(activity, "验证码输入错误");
                                    }
                                }
                            });
                } else {
                    ToastUtils.toastShow(activity, "验证码不能为空");
                }
                break;
            default:
                break;
        }
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Runs when the countdown ends and is also called by hand after a failed or refused
            // request to unlock the button.
            tv_verify_get.setText("重新验证");
            tv_verify_get.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            tv_verify_get.setClickable(false);
            // Integer division truncates the remaining milliseconds, so 59500 ms shows as "59秒".
            tv_verify_get.setText(String.valueOf(millisUntilFinished / 1000).concat("秒"));
        }
    }
}
