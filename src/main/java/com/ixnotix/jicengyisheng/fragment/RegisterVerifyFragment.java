/*
 * Runs the phone verification step of registration: it requests a code, checks it, and then moves
 * on to password setup. The send button posts the phone number with an MD5 sign to
 * UrlConstant.VERIFY and starts a 60-second TimeCount that locks that button. The title bar's
 * right-hand text posts the phone and entered code to UrlConstant.REVERIFY and, on status 200,
 * swaps in RegisterPasswordFragment. Both paths write the trimmed phone into the host
 * RegisterActivity's phone field. A third link drops registration and opens LoginActivity.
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
import com.ixnotix.jicengyisheng.activity.LoginActivity;
import com.ixnotix.jicengyisheng.activity.RegisterActivity;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseFragment;
import com.ixnotix.jicengyisheng.base.Result;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.GetMD5;
import com.ixnotix.jicengyisheng.utils.MatchUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterVerifyFragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_title;
    private TextView tv_right;
    private TextView tv_verify_get;
    private RegisterActivity ra;
    private View view;
    /**
     * Created once per view creation and shared by the send button and both of its network
     * callbacks. Its tick and finish methods write directly to tv_verify_get.
     */
    private TimeCount timeCount;
    private TextView et_phone;
    private TextView et_password;
    private TextView tv_verify_login;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_register_verify, null);
        tv_right = (TextView) view.findViewById(R.id.tv_right);
        tv_right.setOnClickListener(this);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("注册");
        tv_verify_login = (TextView) view.findViewById(R.id.tv_verify_login);
        tv_verify_login.setOnClickListener(this);
        ra = (RegisterActivity) getActivity();
        tv_verify_get = (TextView) view.findViewById(R.id.tv_verify_get);
        tv_verify_get.setOnClickListener(this);
        // 60000 ms in 1000 ms steps, so the send button counts down about 59 seconds to 0 before
        // it can be pressed again.
        timeCount = new TimeCount(60000, 1000);
        et_phone = (TextView) view.findViewById(R.id.et_phone);
        et_password = (TextView) view.findViewById(R.id.et_password);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_verify_get:
                    // An invalid number only shows a toast; it neither starts the timer nor sends
                    // a request.
                    if (MatchUtils.isMobileNO(et_phone.getText().toString())){
                        // The timer starts before the request goes out, so the button is locked at
                        // once, even while the request is still pending.
                        timeCount.start();
                        // sign: MD5 of the phone number followed by the shared salt
                        OkHttpUtils.post()
                                .url(UrlConstant.VERIFY)
                                .addParams("username", et_phone.getText().toString())
                                .addParams("type", "1")
                                .addParams("sign", GetMD5.stringToMD5(et_phone.getText().toString() + "YOUR_SIGN_SALT"))
                                .build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int i) {
                                        ToastUtils.toastShow(ra, "连接出现了问题，请稍后再试！");
                                        // CountDownTimer.cancel does not call onFinish, so
                                        // onFinish is called by hand to restore the label and make
                                        // the button clickable again. The same pair is used for
                                        // status 401.
                                        timeCount.cancel();
                                        timeCount.onFinish();
                                    }

                                    @Override
                                    public void onResponse(String s, int i) {

                                        try {
                                            JSONObject jsonObject = new JSONObject(s);
                                            String status_code = jsonObject.getString("status_code");
                                            // Only 200 and 401 are handled. Any other status
                                            // leaves the countdown running with no message. A body
                                            // without status_code throws JSONException, which is
                                            // only printed, and the timer also keeps running.
                                            if (status_code.equals("200")){
                                                ToastUtils.toastShow(ra, "发送成功");
                                                // The phone is stored only once the server accepts
                                                // the send request.
                                                ra.phone = et_phone.getText().toString().trim();
                                            }else if (status_code.equals("401")){
                                                timeCount.cancel();
                                                timeCount.onFinish();
                                                ToastUtils.toastShow(ra, "该手机号已注册");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                    }else{
                        ToastUtils.toastShow(ra, "请输入正确的手机号");
                    }
                break;
            case R.id.tv_verify_login:
                readyGo(LoginActivity.class);
                ra.finish();
                break;
            case R.id.tv_right:
                InputMethodManager imm = (InputMethodManager) ra.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // The phone is stored again from the field at submit time. A number edited after
                // sending replaces the one saved on a successful send.
                ra.phone = et_phone.getText().toString().trim();
                // Only the code is checked for emptiness. The phone is sent as typed, without the
                // format check used when sending.
                if (et_password.getText().toString().trim().length() > 0){
                    // The activity's progress dialog is hidden in both callbacks, so it closes on
                    // a network error and on every response.
                    ra.showDialog();
                    OkHttpUtils.post()
                            .url(UrlConstant.REVERIFY)
                            .addParams("username", et_phone.getText().toString().trim())
                            .addParams("verifyCode", et_password.getText().toString().trim())
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int i) {
                                    ToastUtils.toastShow(ra, "连接出现了问题，请稍后再试！");
                                    ra.hideDialog();
                                }

                                @Override
                                public void onResponse(String s, int i) {
                                    ra.hideDialog();
                                    Result result = GsonUtil.fromJson(s, Result.class);
                                    // If GsonUtil returns null, the flow falls through to the
                                    // wrong-code toast, as does every status other than 200 and
                                    // 501.
                                    if (result != null && result.status_code == 200){

                                            InputMethodManager imm = (InputMethodManager) ra.getSystemService(Context.INPUT_METHOD_SERVICE);
                                            // Uses the fragment's root view token here, while the
                                            // tap-time hide above uses the clicked view's token.
                                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘



                                        skip2FragmentWithoutBS(R.id.ll_register_container, new RegisterPasswordFragment());
                                    } else if (result != null && result.status_code == 501){
                                        ToastUtils.toastShow(ra, "验证过期");
                                    } else {
                                        ToastUtils.toastShow(ra, "验证码输入错误");
                                    }
                                }
                            });
                } else {
                    ToastUtils.toastShow(ra, "验证码不能为空");
                }

                break;
        }
    }

    /**
     * Inner class, so it can reach tv_verify_get. onTick disables the button and shows whole
     * seconds left: 42600 ms remaining shows 42, because integer division drops the fraction.
     * onFinish re-enables the button with a resend label.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tv_verify_get.setText("重新发送");
            tv_verify_get.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_verify_get.setClickable(false);
            tv_verify_get.setText(String.valueOf(millisUntilFinished / 1000).concat("秒"));
        }
    }
}
