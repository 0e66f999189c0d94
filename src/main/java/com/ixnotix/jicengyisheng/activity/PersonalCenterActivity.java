/*
 * Shows the signed-in user's profile summary and an unread-reply badge, and sends row taps to
 * other screens. onResume reruns both requests, so coming back from an edit screen shows fresh
 * values. While alive, the activity registers itself on PrimaryApplication so that outside code
 * can call initFeedBackNum; onDestroy clears that reference.
 */
package com.ixnotix.jicengyisheng.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.application.PrimaryApplication;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.bean.FeedBackBean;
import com.ixnotix.jicengyisheng.bean.MineInfo;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Arrays;

import okhttp3.Call;

/**
 * 个人中心：我的资料摘要、未读的建议回复数，以及资料、密码、积分、建议和视频中心的入口
 */
public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Order matters: a matched identity's index picks its label from R.array.user_identity, so
     * both must list identities in the same order.
     */
    private static final String[] IDENTITIES = {"doctor", "nurse", "medics", "patient"};
    private TextView tv_pc_name, tv_pc_phone, tv_pc_identity, tv_pc_unit, tv_pc_feedback_num;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_center);
        initTitle("个人中心", null, null);
        PrimaryApplication.getApplication().personalCenterActivity = this;
        tv_pc_name = (TextView) findViewById(R.id.tv_pc_name);
        tv_pc_phone = (TextView) findViewById(R.id.tv_pc_phone);
        tv_pc_identity = (TextView) findViewById(R.id.tv_pc_identity);
        tv_pc_unit = (TextView) findViewById(R.id.tv_pc_unit);
        tv_pc_feedback_num = (TextView) findViewById(R.id.tv_pc_feedback_num);
        // All five rows share this activity as their listener, and onClick tells them apart by
        // view id.
        for (int id : new int[]{R.id.rl_pc_data, R.id.rl_pc_password, R.id.rl_pc_credit, R.id.rl_pc_feedback, R.id.rl_pc_video}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first show and on every return, so both requests repeat each time.
        initData();
        initFeedBackNum();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PrimaryApplication.getApplication().personalCenterActivity = null;
    }

    private void initData() {
        OkHttpUtils.get().url(UrlConstant.PC_ME + TOKEN).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.toastShow(mContext, "网络连接异常");
            }

            @Override
            public void onResponse(String response, int id) {
                MineInfo mi = GsonUtil.fromJson(response, MineInfo.class);
                if (mi == null || mi.data == null || mi.data.profile == null) {
                    ToastUtils.toastShow(mContext, "登录已过期,请重新登录");
                    return;
                }
                MineInfo.Profile profile = mi.data.profile;
                // indexOf returns -1 for an unknown or null identity, which is shown as an empty
                // label; for example, nurse gives 1 and so the second label.
                int identity = Arrays.asList(IDENTITIES).indexOf(profile.identity);
                tv_pc_name.setText(profile.realname);
                tv_pc_phone.setText(mi.data.username);
                tv_pc_identity.setText(identity < 0 ? "" : getResources().getStringArray(R.array.user_identity)[identity]);
                // Patients show their address in the unit slot, and every other identity shows the
                // hospital.
                tv_pc_unit.setText("patient".equals(profile.identity) ? profile.address : profile.hospital);
            }
        });
    }

    /** 未读的建议回复数；收到建议回复的推送时也由 MyNoticeReceiver 刷新 */
    public void initFeedBackNum() {
        OkHttpUtils.post().url(UrlConstant.FEED_BACK).addParams("token", SPUtils.getToken(mContext)).build().execute(new StringCallback() {
            // Failures are ignored, so the badge keeps whatever it showed before.
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                FeedBackBean bean = GsonUtil.fromJson(response, FeedBackBean.class);
                int num = 0;
                // An item counts only when its reply text is non-empty and is_read is false. For
                // example, three items, two with replies of which one is read, give 1. A null bean
                // or null data gives 0.
                for (int i = 0; bean != null && bean.data != null && i < bean.data.size(); i++) {
                    if (!TextUtils.isEmpty(bean.data.get(i).reply) && !bean.data.get(i).is_read) {
                        num++;
                    }
                }
                tv_pc_feedback_num.setText(String.valueOf(num));
                // A count of zero hides the badge instead of showing 0.
                tv_pc_feedback_num.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any id not listed here does nothing.
        switch (v.getId()) {
            case R.id.rl_pc_data:
                readyGo(EditDataActivity.class);
                break;
            case R.id.rl_pc_password:
                readyGo(ModifyPasswordActivity.class);
                break;
            case R.id.rl_pc_credit:
                readyGo(CreditActivity.class);
                break;
            case R.id.rl_pc_feedback:
                readyGo(FeedbackActivity.class);
                break;
            case R.id.rl_pc_video:
                readyGo(MyVideoCenterActivity.class);
                break;
        }
    }
}
