/*
 * Previews a good-doctor application built entirely from Intent extras and submits it when asked.
 * onCreate sets the title, finds the views in initView, and then getData reads every extra into
 * fields and fills in the images and text. initView has to run first because getData writes into
 * the views it finds. The modify button just finishes the activity, while the submit button posts
 * the stored fields as a form in upLoad.
 */
package com.ixnotix.jicengyisheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.base.Result;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class GoodDoctorPreviewActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_xiugai_apply;

    private TextView tv_tijiao_apply;

    private TextView tv_doctor_show_name;

    private TextView tv_doctor_show_hospital;

    private TextView tv_doctor_show_content;

    private ImageView iv_doctor_show;

    private ImageView civ_doctor_show;

    private String name;
    private String phone;

    private String province;
    private String city;

    private String part;
    private String organization;

    private String story;

    /**
     * avatar and body1 are sent as form values in upLoad, while avatarUrl and body1Url are only
     * loaded into the image views.
     */
    private String avatar;
    private String avatarUrl;

    private String body1;
    private String body1Url;

    /**
     * Decides in upLoad whether the form goes to the apply endpoint or the change endpoint.
     */
    private String playId;

    private String userId;

    private String sex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_doctor_preview);

        initTitle("预览", null, null);

        initView();

        getData();
        // Writes all the raw extras into this view with no separators; by Java string
        // concatenation, a missing extra appears as the text null.
        TextView text = (TextView) findViewById(R.id.text);
        text.setText(
                name +
                phone+
                province+
                city+
                part+
                organization+
                story+
                avatar+
                avatarUrl+
                body1+
                body1Url
        );

    }

    private void initView() {
        tv_xiugai_apply = (TextView) findViewById(R.id.tv_xiugai_apply);
        tv_tijiao_apply = (TextView) findViewById(R.id.tv_tijiao_apply);

        iv_doctor_show = (ImageView) findViewById(R.id.iv_doctor_show);
        civ_doctor_show = (ImageView) findViewById(R.id.civ_doctor_show);

        tv_doctor_show_name = (TextView) findViewById(R.id.tv_doctor_show_name);
        tv_doctor_show_hospital = (TextView) findViewById(R.id.tv_doctor_show_hospital);
        tv_doctor_show_content = (TextView) findViewById(R.id.tv_doctor_show_content);

        tv_xiugai_apply.setOnClickListener(this);
        tv_tijiao_apply.setOnClickListener(this);
    }

    private void getData() {
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        phone = intent.getStringExtra("phone");

        province = intent.getStringExtra("province");
        city = intent.getStringExtra("city");

        part = intent.getStringExtra("part");
        organization = intent.getStringExtra("organization");

        story = intent.getStringExtra("story");

        avatar = intent.getStringExtra("avatar");
        avatarUrl = intent.getStringExtra("avatarUrl");

        body1 = intent.getStringExtra("body1");
        body1Url =  intent.getStringExtra("body1Url");

        playId = intent.getStringExtra("playId");

        userId = intent.getStringExtra("userId");

        sex = intent.getStringExtra("sex");

        // The body image uses Glide's default loading, while the avatar is decoded as a Bitmap
        // through asBitmap.
        Glide.with(mContext).load(body1Url).into(iv_doctor_show);
        Glide.with(mContext).load(avatarUrl).asBitmap().into(civ_doctor_show);

        tv_doctor_show_name.setText(name);
        tv_doctor_show_hospital.setText(organization);
        tv_doctor_show_content.setText(story);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_xiugai_apply:
                // Modifying means finishing this screen and returning to the activity that started
                // it.
                finish();
                break;
            case R.id.tv_tijiao_apply:
                upLoad();
                break;
            default:
                break;

        }
    }

    private void upLoad(){


        // The token from SPUtils is added first; the endpoint and id parameter depend on playId.
        PostFormBuilder builder = OkHttpUtils.post()
                .addParams("token", SPUtils.getToken(mContext));

        // playId must be present, because equals is called on it directly. The value 0 selects the
        // apply endpoint with user_id; any other value selects the change endpoint with that id.
        if (playId.equals("0")) {
            builder.url(UrlConstant.GOOD_DOCTOR_APPLY);
            builder.addParams("user_id", userId);
        }else {
            builder.url(UrlConstant.GOOD_DOCTOR_CHANGE);
            builder.addParams("id", playId);
        }

        // The avatar and image form values carry the avatar and body1 extras, not their URL
        // counterparts.
        builder.addParams("avatar", avatar);

         builder.addParams("image", body1);

         builder.addParams("name", name)
                .addParams("phone", phone)

                .addParams("sex", sex)

                .addParams("province", province)
                .addParams("city", city)

                .addParams("region", part)
                .addParams("organization",organization)

                .addParams("content", story)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        LogUtils.i("测试","失败");
                        ToastUtils.toastShow(mContext, "失败");
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        // Only a body whose status_code is 200 is a submission the server took.
                        Result result = GsonUtil.fromJson(response, Result.class);
                        ToastUtils.toastShow(mContext, result != null && result.status_code == 200 ? "成功" : "失败");
                            LogUtils.i("测试", response);

                    }
                });
    }
}
