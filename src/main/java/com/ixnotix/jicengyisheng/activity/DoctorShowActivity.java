/*
 * Shows one doctor's vote entry and lets the user vote once for it. onCreate reads the doctor bean
 * from the launching intent; if it is missing, the screen closes. Otherwise it fills the views and
 * asks the server whether this user has already voted. Vote requests and the status check both
 * send the user id that DoctorSpeakActivity stores under "doctor_speakId". The shared has_vote
 * flag is set by either response, drives the button click, and is returned to the caller when the
 * screen is left through onBackPressed.
 */
package com.ixnotix.jicengyisheng.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.base.Result;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.bean.GoodDoctorAttentionBean;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.ixnotix.jicengyisheng.view.CircleImageView;
import com.ixnotix.weijiguancha.utils.IPUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorShowActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Server id of the doctor entry, copied from the intent bean and sent as "vote_id" by both the
     * status check and the vote request.
     */
    private String vote_id = "";
    private Button bt_doctor_show;
    /**
     * Set true by the is-vote check or by a successful vote, both asynchronously, so a tap before
     * the check returns still sees false.
     */
    private boolean has_vote = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_show);

        GoodDoctorAttentionBean.AttentionDataBean attentionDataBean = initData();
        // 数据缺失时已关闭页面，不再初始化界面
        if (attentionDataBean == null) {
            // finish() does not stop onCreate, so this return keeps initView from dereferencing a
            // null bean and keeps checkIsVote from running.
            return;
        }
        initView(attentionDataBean);

        checkIsVote();
    }

    /**
     * Returns the parcelable bean, or null after showing an error toast and finishing; the caller
     * must check for null.
     */
    private GoodDoctorAttentionBean.AttentionDataBean initData() {
        GoodDoctorAttentionBean.AttentionDataBean attentionDataPcel = getIntent().getParcelableExtra("com.good.doctor.par");
        if (attentionDataPcel != null) {
            vote_id = attentionDataPcel._id;
        } else {
            ToastUtils.toastShow(mContext, "数据出错");
            finish();
        }
        return attentionDataPcel;
    }

    private void initView(GoodDoctorAttentionBean.AttentionDataBean attentionDataBean) {
        ImageButton ib_doctor_show_back = (ImageButton) findViewById(R.id.ib_doctor_show_back);
        ib_doctor_show_back.setOnClickListener(this);

        ImageButton ib_doctor_show_share = (ImageButton) findViewById(R.id.ib_doctor_show_share);
        ib_doctor_show_share.setOnClickListener(this);

        ImageView iv_doctor_show = (ImageView) findViewById(R.id.iv_doctor_show);
        Glide.with(this).load(attentionDataBean.image).into(iv_doctor_show);

        TextView tv_doctor_show_rank = (TextView) findViewById(R.id.tv_doctor_show_rank);
        // The bean's position is shifted up by one for display, so position 0 is shown as rank 1.
        tv_doctor_show_rank.setText(handleVoteText(attentionDataBean.position + 1, attentionDataBean.vote_count));

        LogUtils.i("number", attentionDataBean.position + "---" + attentionDataBean.vote_count);

        CircleImageView civ_doctor_show = (CircleImageView) findViewById(R.id.civ_doctor_show);
        Glide.with(this).load(attentionDataBean.avatar).asBitmap().into(civ_doctor_show);

        TextView tv_doctor_show_name = (TextView) findViewById(R.id.tv_doctor_show_name);
        tv_doctor_show_name.setText(attentionDataBean.name);

        TextView tv_doctor_show_hospital = (TextView) findViewById(R.id.tv_doctor_show_hospital);
        StringBuilder sb = new StringBuilder();
        // Province and city are each added only when non-empty and are separated by two spaces, so
        // a missing province leaves just the city with no leading gap.
        if (!TextUtils.isEmpty(attentionDataBean.province)) {
            sb.append(attentionDataBean.province).append("  ");
        }
        if (!TextUtils.isEmpty(attentionDataBean.city)) {
            sb.append(attentionDataBean.city);
        }
        tv_doctor_show_hospital.setText(sb.toString());

        TextView tv_doctor_show_content = (TextView) findViewById(R.id.tv_doctor_show_content);
        // The content field is treated as HTML, so tags are rendered as formatting rather than
        // shown as text.
        tv_doctor_show_content.setText(Html.fromHtml(attentionDataBean.content));

        bt_doctor_show = (Button) findViewById(R.id.bt_doctor_show);
        bt_doctor_show.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_doctor_show_back:
                onBackPressed();
                break;
            case R.id.bt_doctor_show:
                // The button is disabled on every tap, so a second tap cannot send another vote
                // while the request is pending (a vote that does not count enables it again);
                // when already voted, this is all the tap does.
                bt_doctor_show.setEnabled(false);
                if (!has_vote) {
                    // The voted background is shown at once, before the server answers.
                    bt_doctor_show.setBackgroundResource(R.drawable.good_a);
                    vote();
                }
                break;
        }
    }

    /**
     * Builds "当前排名 <rank> ;  票数 <count>" and colours only the two numbers with the same opaque
     * colour. For rank 3 and count 120 the text has 16 chars; the rank span covers [5,6) after the
     * 5-char prefix, and the count span covers [13,16), counted back from the end by the count's
     * digit length.
     */
    private SpannableString handleVoteText(int rank, int count) {
        String s_rank = String.valueOf(rank);
        String s_count = String.valueOf(count);
        String rankPrefix = "当前排名 ";
        String countPrefix = " ;  票数 ";
        int rank_length = s_rank.length();
        int count_length = s_count.length();
        SpannableString ss = new SpannableString(rankPrefix.concat(s_rank).concat(countPrefix).concat(s_count));
        ss.setSpan(new ForegroundColorSpan(Color.argb(255, 255, 142, 50)), rankPrefix.length(), rankPrefix.length() + rank_length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.argb(255, 255, 142, 50)), ss.length() - count_length, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    private void checkIsVote() {
        OkHttpUtils.post()
                .url(UrlConstant.GOOD_DOCTOR_IS_VOTE + TOKEN)
                .addParams("user_id", SPUtils.getString(this, "doctor_speakId", ""))
                .addParams("vote_id", vote_id)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("error", e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i("response", response);
                        // A response whose status_code is 200 is read as already voted; this sets
                        // the voted background and the flag but leaves the button enabled.
                        Result result = GsonUtil.fromJson(response, Result.class);
                        if (result != null && result.status_code == 200) {
                            bt_doctor_show.setBackgroundResource(R.drawable.good_a);
                            has_vote = true;
                        }
                    }
                });
    }

    private void vote() {
        LogUtils.i("user_id", SPUtils.getString(this, "doctor_speakId", ""));
        LogUtils.i("vote_id", vote_id);
        LogUtils.i("ip", getIP());
        // The request carries the stored user id, this entry's id, type "2" and the address from
        // getIP(); TOKEN is appended to the URL.
        OkHttpUtils.post()
                .url(UrlConstant.GOOD_DOCTOR_VOTE + TOKEN)
                .addParams("user_id", SPUtils.getString(this, "doctor_speakId", ""))
                .addParams("vote_id", vote_id)
                .addParams("type", "2")
                .addParams("ip", getIP())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("error", e.toString());
                        bt_doctor_show.setEnabled(true);
                        bt_doctor_show.setBackgroundResource(R.drawable.good_b);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i("response", response);
                        try {
                            // The body must be JSON with a string status_code; a parse failure is
                            // only printed and gives back the button, and the user sees no message.
                            String status_code = new JSONObject(response).getString("status_code");
                            // Only 200 marks the vote as done; 502 and 503 show the per-day limit
                            // messages. Except 502 (this entry already has the user's vote today),
                            // a vote that did not count gives back the button to vote again.
                            if ("200".equals(status_code)) {
                                ToastUtils.toastShow(mContext, "投票成功");
                                has_vote = true;
                            } else if ("502".equals(status_code)) {
                                ToastUtils.toastShow(mContext, "只能为一个人一天投一票，请明天再来");
                            } else if ("503".equals(status_code)) {
                                ToastUtils.toastShow(mContext, "一个人一天只能投十票，请明天再来");
                            }
                            if (!has_vote && !"502".equals(status_code)) {
                                bt_doctor_show.setEnabled(true);
                                bt_doctor_show.setBackgroundResource(R.drawable.good_b);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            bt_doctor_show.setEnabled(true);
                            bt_doctor_show.setBackgroundResource(R.drawable.good_b);
                        }
                    }
                });
    }

    // 获取用户IP地址
    private String getIP() {
        // On Wi-Fi, the device's local Wi-Fi address is used; otherwise IPUtils.getIpAddress()
        // supplies it.
        if (IPUtils.isWifiConnected(mContext)) {
            return IPUtils.getLocalIpAddress(mContext);
        } else {
            return IPUtils.getIpAddress();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("has_vote", has_vote);
        // Puts has_vote in the result under result code 10024, so a screen that started this one
        // for a result can read whether a vote was cast.
        setResult(10024, intent);
        super.onBackPressed();
    }
}
