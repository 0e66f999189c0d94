/*
 * Second step of changing the bound phone: the user enters a new number, requests a code with type
 * "1" and submits it to REVERIFY. Status 200 from that call leads to modifyPhone, which posts the
 * number to MODIFY_PHONE with the stored token. On success the new number goes back to
 * ModifyPhoneActivity under the "data" extra and the activity finishes. The layout, verify label
 * and 60-second countdown work as in the first step, and the title and button text are changed for
 * this step.
 */
package com.ixnotix.jicengyisheng.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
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
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.MatchUtils;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPhone2Fragment extends BaseFragment implements View.OnClickListener {

    private EditText et_modify_phone;
    private TextView tv_modify_verify;
    private EditText et_modify_code;
    /**
     * Host activity; it supplies the title bar and receives the result once the change succeeds.
     */
    private ModifyPhoneActivity mpa;
    /**
     * Created in initVerifyView and shared by the click handler and the request callbacks, which
     * cancel it and call onFinish to re-enable the label.
     */
    private TimeCount timeCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_modify_phone, container, false);
        mpa = (ModifyPhoneActivity) getActivity();

        initVerifyView(view);
        return view;
    }

    private void initVerifyView(View view) {
        // The title is set again here because this fragment replaces the first step in the same
        // container.
        mpa.initTitleBar("绑定手机", "",null);

        RelativeLayout rl_modify_phone = (RelativeLayout) view.findViewById(R.id.rl_modify_phone);
        rl_modify_phone.setVisibility(View.VISIBLE);
        et_modify_phone = (EditText) view.findViewById(R.id.et_modify_phone);
        tv_modify_verify = (TextView) view.findViewById(R.id.tv_modify_verify);
        tv_modify_verify.setOnClickListener(this);

        // Unlike the first step, the code field is not cleared here.
        et_modify_code = (EditText) view.findViewById(R.id.et_modify_code);

        TextView tv_modify_btn = (TextView) view.findViewById(R.id.tv_modify_btn);
        tv_modify_btn.setText("绑定新手机");
        tv_modify_btn.setOnClickListener(this);

        timeCount = new TimeCount(60000,1000);
    }

    private void submitVerifyCode(String phone, String code) {
        // Only an empty code is rejected locally; both values are then checked by the server.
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
                    // A null parse result or any status other than 200 and 501 shows the
                    // wrong-code toast.
                    Result result = GsonUtil.fromJson(s, Result.class);
                    if (result != null && result.status_code == 200){
                        // The number change is requested only after the server has accepted the
                        // code.
                        modifyPhone();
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
     * 修改绑定手机
     */
    private void modifyPhone() {
        // The token is taken from SPUtils and added to the URL as a query parameter, while the
        // number goes in the form body.
        OkHttpUtils.post().url(UrlConstant.MODIFY_PHONE+"?token="+SPUtils.getToken(mContext))
                .addParams("username",getETText(et_modify_phone))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The error path logs the exception and shows a toast.
                        LogUtils.i("error", e.toString());
                        ToastUtils.toastShow(mContext,"连接出现了问题，请稍后再试！");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i("response", response);
                        try {
                            JSONObject jobj = new JSONObject(response);
                            // getString throws JSONException when status_code is missing; the
                            // catch only prints the trace, so the user sees no message.
                            String status_code = jobj.getString("status_code");
                            if (status_code.equals("200")) {
                                ToastUtils.toastShow(mContext, "修改成功");
                                Intent intent = new Intent();
                                // The number sent to the server is returned to the caller under
                                // the "data" key.
                                intent.putExtra("data", getETText(et_modify_phone));
                                // The result code 100861 and the intent go to the activity's
                                // caller, and finish() then closes the whole flow.
                                mpa.setResult(100861,intent);
                                mpa.finish();
                            } else {
                                ToastUtils.toastShow(mContext, "修改失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 获取验证码
     * @param type 1:绑定new  2:绑定old
     */
    private void getVerifyCode(String phone, String type) {
        if (MatchUtils.isMobileNO(phone)){
            // Starting the countdown before the request locks the label at once; the error and 401
            // paths unlock it.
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
                        String status_code = jobj.getString("status_code");
                        if (status_code.equals("200")){
                            //发送成功
                            ToastUtils.toastShow(mContext, "发送成功");
                        }else if (status_code.equals("401")){
                            // Here 401 is shown as "number already registered", while the same
                            // status in the first step is shown as "number not registered".
                            timeCount.cancel();
                            timeCount.onFinish();
                            ToastUtils.toastShow(mContext, "该手机号已注册");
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
                // Type "1" marks the new number, per the javadoc.
                getVerifyCode(getETText(et_modify_phone),"1");
                break;
            case R.id.tv_modify_btn:
                submitVerifyCode(getETText(et_modify_phone), getETText(et_modify_code));
                break;
        }
    }

    private String getETText(EditText et) {
        // Trimmed so that stray spaces do not fail isMobileNO or get sent to the server.
        return et.getText().toString().trim();
    }

    class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }


        @Override
        public void onTick(long l) {
            tv_modify_verify.setClickable(false);
            // Remaining milliseconds are cut to whole seconds, for example 42700 shows "42秒"; the
            // label stays unclickable while ticking.
            tv_modify_verify.setText(String.valueOf(l/1000).concat("秒"));
        }

        @Override
        public void onFinish() {
            // Also reached by a direct call after cancel(), so it restores the label whether or
            // not the timer ran out.
            tv_modify_verify.setText("重新发送");
            tv_modify_verify.setClickable(true);
        }
    }
}
