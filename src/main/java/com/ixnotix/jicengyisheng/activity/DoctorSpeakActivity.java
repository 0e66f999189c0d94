/*
 * Entry screen for the doctor-speak campaign. On creation it wires the buttons, fetches the
 * current user's profile and registers a share-success listener. The profile request stores the
 * user id and username in shared preferences, where the vote screens read "doctor_speakId". Clicks
 * route to the rules popup, the share call, the attention list or the apply screen. Each
 * successful share posts the activity id to a share-count endpoint.
 */
package com.ixnotix.jicengyisheng.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.base.Result;
import com.ixnotix.jicengyisheng.bean.DoctorGuideArticleDetailBean;
import com.ixnotix.jicengyisheng.bean.MineID;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.ixnotix.jicengyisheng.utils.ShareUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * description : 医生代言
 */
public class DoctorSpeakActivity extends BaseActivity implements View.OnClickListener{


    private ScrollView sv_doctor_speak;
    // 关注
    private TextView tv_attention;
    /**
     * Set to this activity in onCreate before initView and initData, which both use it.
     */
    private Context mContext;
    // 分享
    private ImageButton ib_doctor_speak_share;
    // 活动ID: the article the share counts for, from the extra "id"
    private String id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: views must be found before the listeners are set, and mContext must
        // be set before the profile request and its callback use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_speak);
        mContext = this;
        id = getIntent().getStringExtra("id");
        initView();
        initData();

        // 分享是否成功
        isShareSuccess();
    }

    private void initView() {
        ImageButton ib_doctor_speak_back  = (ImageButton) findViewById(R.id.ib_doctor_speak_back);
        ib_doctor_speak_share  = (ImageButton) findViewById(R.id.ib_doctor_speak_share);
        TextView tv_doctor_speak_rule = (TextView) findViewById(R.id.tv_doctor_speak_rule);
        sv_doctor_speak = (ScrollView) findViewById(R.id.sv_doctor_speak);
        tv_attention = (TextView) findViewById(R.id.tv_attention);
        TextView tv_apply = (TextView) findViewById(R.id.tv_apply);

        ib_doctor_speak_back.setOnClickListener(this);
        ib_doctor_speak_share.setOnClickListener(this);
        tv_doctor_speak_rule.setOnClickListener(this);
        tv_attention.setOnClickListener(this);
        tv_apply.setOnClickListener(this);
        sv_doctor_speak.setOnClickListener(this);
    }



    /**
     * The request runs asynchronously, so the stored id and username are written only after
     * onCreate has returned; screens opened before the reply read whatever value was stored
     * earlier.
     */
    private void initData() {
        // 获取个人的id，方便接口调用
        OkHttpUtils
                .get()
                .url(UrlConstant.PC_ME)
                .addParams("token", SPUtils.getToken(mContext))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.toastShow(mContext, "出错啦。。。");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A body whose status_code is 404 is treated as an error; any other body
                        // is parsed as MineID.
                        Result result = GsonUtil.fromJson(response, Result.class);
                        if (result != null && result.status_code == 404) {
                            ToastUtils.toastShow(mContext, "出错啦 404");
                        } else if (response != null) {
                            MineID mineID = GsonUtil.fromJson(response, MineID.class);
                            String doctor_speakId = mineID.data.get_id();
                            String username = mineID.data.getUsername();
                            // Stored under keys that DoctorShowActivity reads back when it checks
                            // and sends votes.
                            SPUtils.putString(mContext, "doctor_speakId", doctor_speakId);
                            SPUtils.putString(mContext, "username_phone", username);
                        }
                    }
                });
    }

    /**
     * Replaces the share button's click listener with one that shares the article title plus the
     * share URL, using the remote cover when its URL is non-empty and the bundled icon otherwise.
     */
    private void DoctorSpeakShare(DoctorGuideArticleDetailBean dgadb) {
        ib_doctor_speak_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareUrl = "http://share.example/cydk.html?id=" + id;
                if (!TextUtils.isEmpty(dgadb.data.cover_url)) {
                    ShareUtils.share(DoctorSpeakActivity.this, dgadb.data.title, dgadb.data.title + shareUrl, shareUrl, dgadb.data.cover_url);
                } else {
                    ShareUtils.share2(DoctorSpeakActivity.this, dgadb.data.title, dgadb.data.title + shareUrl, shareUrl, R.drawable.icon);
                }
            }
        });
    }

    private void DoctorSpeakShare() {
        // Shares fixed title and text strings with image resource 0 through share2.
        ShareUtils.share2(DoctorSpeakActivity.this, "我来代言", "来啦", "来啦啦", 0);
    }

    @Override
    public void onClick(View v) {
        // The scroll view also reports clicks here, but it matches no case, so its clicks do
        // nothing.
        switch (v.getId()) {
            case R.id.ib_doctor_speak_back:
                onBackPressed();
                break;
            case R.id.ib_doctor_speak_share:
                DoctorSpeakShare();
                break;
            case R.id.tv_doctor_speak_rule:
                showDoctorSpeakPopupWindow();
                break;
            case R.id.tv_attention:
                readyGo(GoodDoctorAttentionActivity.class);
                break;
            case R.id.tv_apply:
                readyGo(GoodDoctorApplyActivity.class);
                break;
        }
    }

    private void showDoctorSpeakPopupWindow() {
        View popView = View.inflate(mContext, R.layout.popuwindow_doctor_speak_rule, null);

        // The popup fills the whole window with the rules layout.
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Focusable plus a background drawable lets the popup take key events, so the back key can
        // close it as well as the close icon.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

        // tv_attention serves only as the anchor that gives the popup a window; the popup is
        // centred with zero offset.
        popupWindow.showAtLocation(tv_attention, Gravity.CENTER, 0, 0);

        ImageView iv_delete_pop = (ImageView) popView.findViewById(R.id.iv_delete_pop);
        iv_delete_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 分享是否成功
     */
    private void isShareSuccess() {
        // Registers the listener with ShareUtils once in onCreate, so every later successful share
        // reports to the share-count endpoint; the response or error is only logged.
        ShareUtils.setShareSuccessListener(new ShareUtils.ShareSuccessListener() {
            @Override
            public void shareSuccess() {
                OkHttpUtils.post()
                        .url(UrlConstant.DOCTOR_GUIDE_SHARE_COUNT + TOKEN)
                        .addParams("id", id)
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                LogUtils.i("error", e.toString());
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                LogUtils.i("response", response);
                            }
                        });
            }
        });
    }
}
