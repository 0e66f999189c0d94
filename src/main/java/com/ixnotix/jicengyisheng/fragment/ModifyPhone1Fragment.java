/*
 * First step of changing the bound phone: the user verifies the number currently bound before
 * moving on to enter a new one. The screen is built from the host ModifyPhoneActivity and
 * prefilled from its content field. A click on the verify label requests an SMS code with type "2"
 * and starts a 60-second countdown on that label. A click on the main button posts phone and code
 * to REVERIFY. Status 200 makes skip2Fragment place ModifyPhone2Fragment in fl_modify_phone. Other
 * statuses only show a toast.
 */
package com.ixnotix.jicengyisheng.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.ModifyPhoneActivity;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseFragment;
import com.ixnotix.jicengyisheng.base.Result;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.MatchUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPhone1Fragment extends BaseFragment implements View.OnClickListener {

    private EditText et_modify_phone;
    private TextView tv_modify_verify;
    private EditText et_modify_code;
    private ModifyPhoneActivity mpa;
    /**
     * Countdown shared by the click path and the network callbacks; the callbacks stop it by
     * calling cancel() and then onFinish() so the label becomes usable again.
     */
    private TimeCount timeCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_modify_phone, container, false);
        // The cast requires the host to be a ModifyPhoneActivity, and mpa must be set here because
        // initVerifyView uses it for the title bar.
        mpa = (ModifyPhoneActivity) getActivity();
        String content = mpa.content;

        initVerifyView(view);
        // Prefill only when the activity holds a non-empty value; setSelection puts the cursor
        // after the last character, for example at index 11 for an 11-digit number.
        if (!TextUtils.isEmpty(content)){
            et_modify_phone.setText(content);
            et_modify_phone.setSelection(content.length());
        }
        return view;
    }

    private void initVerifyView(View view) {
        mpa.initTitleBar("换绑手机", "",null);
        RelativeLayout rl_modify_phone = (RelativeLayout) view.findViewById(R.id.rl_modify_phone);
        rl_modify_phone.setVisibility(View.VISIBLE);

        et_modify_phone = (EditText) view.findViewById(R.id.et_modify_phone);
        tv_modify_verify = (TextView) view.findViewById(R.id.tv_modify_verify);
        tv_modify_verify.setOnClickListener(this);

        et_modify_code = (EditText) view.findViewById(R.id.et_modify_code);
        et_modify_code.setText("");

        TextView tv_modify_btn = (TextView) view.findViewById(R.id.tv_modify_btn);
        tv_modify_btn.setText("验证后绑定新手机");
        tv_modify_btn.setOnClickListener(this);

        TextView tv_modify_explain = (TextView) view.findViewById(R.id.tv_modify_explain);
        String explain = getResources().getString(R.string.modify_explain);
        SpannableString ss = new SpannableString(explain.concat(" 010-12345678"));
        // The colour span runs from explain.length() to ss.length(), so only the appended suffix
        // is coloured and the resource text keeps the default colour.
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.text_a74)),explain.length(),ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_modify_explain.setText(ss);

        // 60000 ms in total with 1000 ms ticks, so onTick runs about once a second and shows the
        // seconds left.
        timeCount = new TimeCount(60000,1000);
    }

    /**
     * 提交验证码
     */
    private void submitVerifyCode(String phone, String code) {
        // Only the code is checked for emptiness here; the phone is sent as it stands in the
        // field.
        if (code.length() > 0){
            showDialog();
            OkHttpUtils.post().url(UrlConstant.REVERIFY)
                    .addParams("username", phone)
                    .addParams("verifyCode", code)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    ToastUtils.toastShow(mContext, "连接出现了问题，请稍后再试！");
                    hideDialog();
                }
                @Override
                public void onResponse(String s, int i) {
                    hideDialog();
                    // A null parse result falls through to the last branch, so malformed replies
                    // show the same toast as a wrong code; only 501 is reported as expired.
                    Result result = GsonUtil.fromJson(s, Result.class);
                    if (result != null && result.status_code == 200){
                        // On success the second step is shown in the activity's fl_modify_phone
                        // container.
                        skip2Fragment(R.id.fl_modify_phone, new ModifyPhone2Fragment());
                    }else if (result != null && result.status_code == 501){
                        ToastUtils.toastShow(mContext, "验证过期");
                    }else{
                        ToastUtils.toastShow(mContext, "验证码输入错误");
                    }
                }
            });
        }else{
            ToastUtils.toastShow(mContext, "验证码不能为空");
        }
    }

    /**
     * @param type 1:绑定new  2:绑定old
     */
    private void getVerifyCode(String phone, String type) {
        if (MatchUtils.isMobileNO(phone)){
            // The countdown starts before the request is sent, so the label is locked at once; the
            // error and 401 paths unlock it again.
            timeCount.start();
            OkHttpUtils.post().url(UrlConstant.VERIFY)
                    .addParams("username", phone)
                    .addParams("type", type)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    ToastUtils.toastShow(mContext, "连接出现了问题，请稍后再试！");
                    timeCount.cancel();
                    timeCount.onFinish();
                }

                @Override
                public void onResponse(String s, int i) {
                    try {
                        JSONObject jobj = new JSONObject(s);
                        // getString throws JSONException when status_code is absent; the catch
                        // only prints the trace and leaves the countdown running.
                        String status_code = jobj.getString("status_code");
                        // Status codes other than 200 and 401 produce no message, and the
                        // countdown keeps running.
                        if (status_code.equals("200")){
                            //发送成功
                            ToastUtils.toastShow(mContext, "发送成功");
                        }else if (status_code.equals("401")){
                            timeCount.cancel();
                            timeCount.onFinish();
                            ToastUtils.toastShow(mContext, "该手机号未注册");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{
            ToastUtils.toastShow(mContext, "请输入正确的手机号");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_modify_verify:
                // Type "2" marks the currently bound number, per the javadoc on getVerifyCode.
                getVerifyCode(getETText(et_modify_phone),"2");
                break;
            case R.id.tv_modify_btn:
                submitVerifyCode(getETText(et_modify_phone), getETText(et_modify_code));
                break;
        }
    }

    /**
     * Trimming stops surrounding spaces from failing the mobile-number match or being sent to the
     * server.
     */
    private String getETText(EditText et) {
        return et.getText().toString().trim();
    }

    /**
     * Drives tv_modify_verify only, so it must be created after that view has been looked up.
     */
    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }


        @Override
        public void onTick(long l) {
            tv_modify_verify.setClickable(false);
            // Integer division drops the fraction, for example l = 59400 gives "59秒"; clickability
            // is reset on every tick.
            tv_modify_verify.setText(String.valueOf(l/1000).concat("秒"));
        }

        @Override
        public void onFinish() {
            // Also called directly after cancel() from the callbacks, so it only restores the
            // label text and clickability.
            tv_modify_verify.setText("重新发送");
            tv_modify_verify.setClickable(true);
        }
    }
}
