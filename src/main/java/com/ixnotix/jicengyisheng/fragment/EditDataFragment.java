/*
 * Lets a formal user edit their profile. onCreateView either parses the profile JSON the host
 * EditDataActivity already holds or fetches it through initData, then setData fills every row and
 * judgeIdentity picks the job-title options. Tapping a row either opens a list popup built by
 * showPopupWindow or opens an editor screen whose answer comes back through onActivityResult;
 * province, city and region lists are fetched from the server before their popup opens. The popup
 * and PopAdapter share selectedPosition for the highlight, and the popup's commit handler clears
 * dependent rows using cur_p, cur_c and cur_r, then re-runs showArea. The title-bar "完成" action
 * validates the rows, posts all of them, and finishes the host activity when the server returns
 * status 200.
 */
package com.ixnotix.jicengyisheng.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.EditDataActivity;
import com.ixnotix.jicengyisheng.activity.ModifyDataActivity;
import com.ixnotix.jicengyisheng.activity.ModifyPhoneActivity;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseFragment;
import com.ixnotix.jicengyisheng.base.Result;
import com.ixnotix.jicengyisheng.bean.MineInfo;
import com.ixnotix.jicengyisheng.utils.DensityUtil;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @Description: 编辑正式用户资料
 *               根据用户的身份（doctor,nurse,medics,patient=====>医生，护士，卫生员，其他）显示对应的职称
 */
public class EditDataFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Parsed profile, filled either from the host's cached response or by initData. setData and
     * judgeIdentity read mi.data.profile, so it must be set before either runs.
     */
    private MineInfo mi;                               //对应的实体
    private String[] nurse_title;                      //护士职称
    private String[] doctor_title;                     //医生职称
    private EditDataActivity eda;                      //宿主容器
    private View view;                                 //当前Fragment的布局View
    private String province;                           //用户资料文本的省份
    private String city;                               //用户资料文本的城市
    private String region;                             //用户资料文本的地区
    private String hospital;                           //用户资料文本的医院名称（其他文本对应相应布局中的TextView，直接通过变量获取）
    /**
     * Holds "0" or "1" from the profile, or "0" when the profile has none. Submission does not
     * read it; it derives the sex parameter from the sex row's text instead.
     */
    private String sex;                                //用户资料文本的性别(0代表男，1代表女)
    /**
     * Starts as the profile's unit type, or "其他" when that is empty. showArea overwrites it from
     * the unit-type row text each time it runs.
     */
    private String unit_type;                          //用户单位类型
    private TextView tv_edit_data_1;                   //用户资料布局中的电话号码文本
    private TextView tv_edit_data_2;                   //用户资料布局中的身份证号码
    private TextView tv_edit_data_3;                   //用户资料布局中的所属省份文本
    private TextView tv_edit_data_city;                 //用户资料布局中的所属城市文本
    private TextView tv_edit_data_region;               //用户资料布局中的所属州（地区）文本
    private TextView tv_edit_data_hospital;             //用户资料布局中的所属医院文本
    private TextView tv_edit_data_4;                    //用户资料布局中的学历文本
    private TextView tv_edit_data_5;                    //用户资料布局中的毕业院校文本
    private TextView tv_edit_data_6;                    //用户资料布局中的技术职称及职业资格文本
    private TextView tv_edit_data_7;                    //用户资料布局中的技术职称年限文本
    private TextView tv_edit_data_8;                    //用户资料布局中的所属机构类型文本
    private TextView tv_edit_data_sex;                  //用户资料布局中的性别文本
    private TextView tv_edit_data_new_title;              //用户资料布局中改新职称的文本
    private TextView tv_edit_data_identity;             //用户资料布局中的身份文本
    private RelativeLayout rl_edit_data_new_title;       //用户资料中修改新的职称的整个layout
    /**
     * Index of the highlighted popup row, shared by showPopupWindow's listeners and
     * PopAdapter.getView. It is recomputed each time a popup opens and reset to 0 on commit,
     * cancel and outside tap, so one popup's choice never carries into the next.
     */
    private int selectedPosition = 0;                             //pop选择后的参数
    /**
     * Last committed province, city and region. The popup commit handler compares the rows against
     * these to decide which dependent rows to clear. setData seeds them from the profile.
     */
    private String cur_p = "";                         //保存当前Pop中的省
    private String cur_c = "";                          //保存当前Pop中的城市
    private String cur_r = "";                          //保存当前Pop中的地区
    /**
     * Last doctor/nurse/medic label committed. Switching between 医生 and 护士 clears the title row
     * only when this differs from the new choice.
     */
    private String cur_i = "";                          //当前标识身份
    /**
     * Identity code passed in the fragment arguments. When it is non-empty it overrides the
     * profile's own identity in setData.
     */
    private String user_identity = "";                 //当前用户的身份
    private RelativeLayout rl_edit_data_village;   //用户资料中的修改乡（镇）
    private RelativeLayout rl_edit_data_countryside;//用户资料中的修改村
    private RelativeLayout rl_edit_data_community;  //用户资料中的修改社区
    /**
     * Set only by showArea: 1 for a unit type containing "乡镇", 2 for "村", 3 for "社区", 4 otherwise.
     * The submit check uses it to decide which of village, countryside and community must be
     * filled.
     */
    private int unitType;                           //用户此时的机构大类，用于在提交信息的时候判断用户需要填写对应的乡（镇），村，社区信息
    private TextView tv_edit_data_village;          //用户资料中的用户机构类型为乡（镇）时的填写的信息
    private TextView tv_edit_data_countryside;      //用户资料中用户机构类型为村时对应的信息
    private TextView tv_edit_data_community;         //用户资料中社区的对用信息


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated before any views are looked up, because initView finds every row
        // inside this view. showPopupWindow later anchors its window to the same view.
        view = inflater.inflate(R.layout.fragment_edit_data_doc, container, false);
        doctor_title = getResources().getStringArray(R.array.data_title_doctor);   //医生职称数组
        nurse_title = getResources().getStringArray(R.array.data_title_nurse);       //护士职称数组
        eda = (EditDataActivity) getActivity();                                    //宿主容器
        eda.view.setVisibility(View.VISIBLE);
        // Arguments are optional. Without them user_identity stays "" and the identity stored in
        // the profile is used.
        if (getArguments()!=null){
            user_identity = getArguments().getString("identity");
        }
        //这里需要判断eda的response是否为空，如果已经获取就不为空。
        if (TextUtils.isEmpty(eda.response)) {
            initView(view, true);                                               //如果资料response为空直接请求，否则直接解析已有数据
        } else {
            mi = GsonUtil.fromJson(eda.response, MineInfo.class);               //初始化数据类
            initView(view, false);
        }

        return view;
    }

    /**
     * Binds every row and registers this fragment as their click listener, and installs the submit
     * action on the host title bar. The isFirst flag then chooses between fetching the profile
     * (initData) and filling the rows straight away (setData). Both run only after all TextViews
     * are bound.
     */
    private void initView(View view, boolean isFirst) {
        //初始化标题栏，点击完成时提交数据
        eda.initTitleBar("我的资料", "完成", new View.OnClickListener() {
            // The first check covers education, school, technical title, title years, and the job
            // title, which is needed only when the identity row reads 医生 or 护士. The inner chain
            // toasts only the first empty one. For example, an identity of 卫生员 with an empty title
            // passes this check.
            @Override
            public void onClick(View v) {     //提交数据更新
                //关键项不能为空：学历信息，毕业院校，技术职称及职业资格，技术职称年限，医生和护士的职称
                if (isEmpty(tv_edit_data_4) || isEmpty(tv_edit_data_5) || isEmpty(tv_edit_data_6) || isEmpty(tv_edit_data_7) ||
                        ((("医生".equals(tv_edit_data_identity.getText().toString())) || ("护士".equals(tv_edit_data_identity.getText().toString()))) && isEmpty(tv_edit_data_new_title))) {
                    if (isEmpty(tv_edit_data_4)) {        //学历信息
                        ToastUtils.toastShow(mContext, "学历信息不能空");
                    } else if (isEmpty(tv_edit_data_5)) {   //毕业院校
                        ToastUtils.toastShow(mContext, "毕业院校不能空");
                    } else if (isEmpty(tv_edit_data_6)) {   //技术职称及职业资格
                        ToastUtils.toastShow(mContext, "技术职称及职业资格不能空");
                    } else if (isEmpty(tv_edit_data_7)) {   //技术职称年限
                        ToastUtils.toastShow(mContext, "技术职称年限不能空");
                    } else if (isEmpty(tv_edit_data_new_title)) {  //职称
                        ToastUtils.toastShow(mContext, "职称不能为空");
                    }
                } else if (isEmpty(tv_edit_data_8) || isEmpty(tv_edit_data_hospital) || isEmpty(tv_edit_data_3) || isEmpty(tv_edit_data_city) || isEmpty(tv_edit_data_region)
                        || (unitType == 1 && isEmpty(tv_edit_data_village))
                        || (unitType == 2 && (isEmpty(tv_edit_data_village) || isEmpty(tv_edit_data_countryside)))
                        || (unitType == 3 && isEmpty(tv_edit_data_community))) {
                    //医疗机构信息未填写完整
                    ToastUtils.toastShow(mContext, "请在医疗机构中完善信息");
                } else {
                    //提交修改
                    eda.showDialog("请稍候...");
                    // Reached only when both checks pass. The second check demands the unit type,
                    // hospital, province, city and region. It also demands the village row for
                    // unitType 1, the village and countryside rows for 2, and the community row
                    // for 3; type 4 needs none of these.
                    LogUtils.i("测试", province + "--" + city + "--" + sex + "--" + region + "--");
                    // The parameters are taken from the row texts, not from the cached fields. Sex
                    // is sent as "0" only when the row reads "男", and "1" for anything else.
                    // Village is sent when the unit type contains "乡镇" or "村", countryside when it
                    // contains "村", and community when it contains "社区"; otherwise an empty string
                    // is sent. So hidden rows never submit stale text.
                    OkHttpUtils.post().url(UrlConstant.MODIFY_INFO + TOKEN)
                            .addParams("identity", submitIdentityPara())                        //所属身份
                            .addParams("school", tv_edit_data_5.getText().toString())            //毕业院校
                            .addParams("qualification", tv_edit_data_4.getText().toString())    //获取学历信息
                            .addParams("title", tv_edit_data_6.getText().toString())            //技术职称及职业资格
                            .addParams("title_year", tv_edit_data_7.getText().toString())       //技术职称年限
                            .addParams("card_id", tv_edit_data_2.getText().toString())          //身份证号码
                            .addParams("hospital", tv_edit_data_hospital.getText().toString())  //所属医院
                            .addParams("province", tv_edit_data_3.getText().toString())         //所属省份
                            .addParams("city", tv_edit_data_city.getText().toString())          //所属城市
                            .addParams("sex", ("男".equals(tv_edit_data_sex.getText().toString()) ? "0" : "1"))
                            .addParams("unit_type", tv_edit_data_8.getText().toString())        //所属机构类型
                            .addParams("region", tv_edit_data_region.getText().toString())      //所属地区
                            .addParams("village", tv_edit_data_8.getText().toString().contains("乡镇") || tv_edit_data_8.getText().toString().contains("村") ? tv_edit_data_village.getText().toString() : "")
                            .addParams("countryside", tv_edit_data_8.getText().toString().contains("村") ? tv_edit_data_countryside.getText().toString() : "")
                            .addParams("community", tv_edit_data_8.getText().toString().contains("社区") ? tv_edit_data_community.getText().toString() : "")
                            .addParams("doctor_title", tv_edit_data_new_title.getText().toString())  //职称
                            .build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // The waiting dialog is hidden on both outcomes, so a failed request
                            // leaves the form editable.
                            eda.hideDialog();
                            LogUtils.i("error", e.toString());
                            ToastUtils.toastShow(mContext, "网络连接异常");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.i("response", response);
                            eda.hideDialog();
                            // A reply that does not parse, or any status other than 200, counts as
                            // failure and keeps the user on the form. Only success closes the host
                            // activity.
                            Result result = GsonUtil.fromJson(response, Result.class);
                            if (result != null && result.status_code == 200) {
                                ToastUtils.toastShow(mContext, "修改成功");
                                eda.finish();
                            } else {
                                ToastUtils.toastShow(mContext, "修改失败,请重试");
                            }
                        }
                    });
                }
            }
        });
        //用户身份
        RelativeLayout rl_edit_data_identity = (RelativeLayout) view.findViewById(R.id.rl_edit_data_identity);
        // Each row layout, not its TextView, receives the tap; onClick tells them apart by view
        // id.
        rl_edit_data_identity.setOnClickListener(this);
        tv_edit_data_identity = (TextView) view.findViewById(R.id.tv_edit_data_identity);

        //电话号码
        RelativeLayout rl_edit_data_1 = (RelativeLayout) view.findViewById(R.id.rl_edit_data_1);
        rl_edit_data_1.setOnClickListener(this);
        tv_edit_data_1 = (TextView) view.findViewById(R.id.tv_edit_data_1);
        //身份证号
        RelativeLayout rl_edit_data_2 = (RelativeLayout) view.findViewById(R.id.rl_edit_data_2);
        rl_edit_data_2.setOnClickListener(this);
        tv_edit_data_2 = (TextView) view.findViewById(R.id.tv_edit_data_2);
        //性别
        RelativeLayout rl_edit_data_sex = (RelativeLayout) view.findViewById(R.id.rl_edit_data_sex);
        rl_edit_data_sex.setOnClickListener(this);
        tv_edit_data_sex = (TextView) view.findViewById(R.id.tv_edit_data_sex);

        //所属省份
        RelativeLayout rl_edit_data_3 = (RelativeLayout) view.findViewById(R.id.rl_edit_data_3);
        rl_edit_data_3.setOnClickListener(this);
        tv_edit_data_3 = (TextView) view.findViewById(R.id.tv_edit_data_3);

        //所属城市
        RelativeLayout rl_edit_data_city = (RelativeLayout) view.findViewById(R.id.rl_edit_data_city);
        rl_edit_data_city.setOnClickListener(this);
        tv_edit_data_city = (TextView) view.findViewById(R.id.tv_edit_data_city);

        //所属州（地区）
        RelativeLayout rl_edit_data_region = (RelativeLayout) view.findViewById(R.id.rl_edit_data_region);
        rl_edit_data_region.setOnClickListener(this);
        tv_edit_data_region = (TextView) view.findViewById(R.id.tv_edit_data_region);
        //所属机构类型
        RelativeLayout rl_edit_data_8 = (RelativeLayout) view.findViewById(R.id.rl_edit_data_8);
        rl_edit_data_8.setOnClickListener(this);
        tv_edit_data_8 = (TextView) view.findViewById(R.id.tv_edit_data_8);
        //所属机构
        //修改乡（镇）
        rl_edit_data_village = (RelativeLayout) view.findViewById(R.id.rl_edit_data_village);
        // The village, countryside and community layouts are kept as fields because showArea
        // toggles their visibility after every unit-type change.
        rl_edit_data_village.setOnClickListener(this);
        tv_edit_data_village = (TextView) view.findViewById(R.id.tv_edit_data_village);
        //修改村
        rl_edit_data_countryside = (RelativeLayout) view.findViewById(R.id.rl_edit_data_countryside);
        rl_edit_data_countryside.setOnClickListener(this);
        tv_edit_data_countryside = (TextView) view.findViewById(R.id.tv_edit_data_countryside);
        //修改社区
        rl_edit_data_community = (RelativeLayout) view.findViewById(R.id.rl_edit_data_community);
        rl_edit_data_community.setOnClickListener(this);
        tv_edit_data_community = (TextView) view.findViewById(R.id.tv_edit_data_community);

        //所属医院
        RelativeLayout rl_edit_data_hospital = (RelativeLayout) view.findViewById(R.id.rl_edit_data_hospital);
        rl_edit_data_hospital.setOnClickListener(this);
        tv_edit_data_hospital = (TextView) view.findViewById(R.id.tv_edit_data_hospital);
        //学历
        RelativeLayout rl_edit_data_4 = (RelativeLayout) view.findViewById(R.id.rl_edit_data_4);
        rl_edit_data_4.setOnClickListener(this);
        tv_edit_data_4 = (TextView) view.findViewById(R.id.tv_edit_data_4);

        //毕业院校
        RelativeLayout rl_edit_data_5 = (RelativeLayout) view.findViewById(R.id.rl_edit_data_5);
        rl_edit_data_5.setOnClickListener(this);
        tv_edit_data_5 = (TextView) view.findViewById(R.id.tv_edit_data_5);
        //职称
        rl_edit_data_new_title = (RelativeLayout) view.findViewById(R.id.rl_edit_data_new_title);
        // The title layout is a field because judgeIdentity and the popup commit handler show or
        // hide it depending on the identity.
        rl_edit_data_new_title.setOnClickListener(this);
        tv_edit_data_new_title = (TextView) view.findViewById(R.id.tv_edit_data_new_title);

        //技术职称及职业资格
        RelativeLayout rl_edit_data_6 = (RelativeLayout) view.findViewById(R.id.rl_edit_data_6);
        rl_edit_data_6.setOnClickListener(this);
        tv_edit_data_6 = (TextView) view.findViewById(R.id.tv_edit_data_6);

        //技术职称年限
        RelativeLayout rl_edit_data_7 = (RelativeLayout) view.findViewById(R.id.rl_edit_data_7);
        rl_edit_data_7.setOnClickListener(this);
        tv_edit_data_7 = (TextView) view.findViewById(R.id.tv_edit_data_7);
        //这里如果为true就直接访问网络，否则执行setData()
        if (isFirst) {
            // This runs last because setData writes into the TextViews bound above.
            initData();
        } else {
            setData();
        }
    }

    //数据请求

    private void initData() {
        // Fetches the profile into mi. An error only toasts, which leaves the rows empty.
        showDialog();
        OkHttpUtils.get().url(UrlConstant.PC_ME + TOKEN).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideDialog();
                LogUtils.i("error", e.toString());
                ToastUtils.toastShow(mContext, "网络出现异常");
            }

            @Override
            public void onResponse(String response, int id) {
                hideDialog();
                LogUtils.i("response", response);
                mi = GsonUtil.fromJson(response, MineInfo.class);       //数据解析
                // Status 403 or 404 only shows an expired-login toast and leaves the rows
                // unfilled. Any other status goes on to setData.
                if (mi.status_code == 403 || mi.status_code == 404) {
                    ToastUtils.toastShow(mContext, "登录已过期,请重新登录");
                } else
                    setData();

            }
        });
    }

    //初始化数据

    private void setData() {

        // Without a profile payload nothing is filled. The phone row is set whenever data exists,
        // even if profile is null.
        if (null != mi && mi.data != null) {
            //设置电话号码
            tv_edit_data_1.setText(mi.data.username);
            if (mi.data.profile != null) {
                //设置所属机构名称
                if (mi.data.profile.province != null && mi.data.profile.city != null && mi.data.profile.region != null && mi.data.profile.hospital != null) {
                    tv_edit_data_hospital.setText(mi.data.profile.hospital);
                    province = mi.data.profile.province;
                    city = mi.data.profile.city;
                    region = mi.data.profile.region;
                    hospital = mi.data.profile.hospital;
                    tv_edit_data_3.setText(province);
                    tv_edit_data_city.setText(city);
                    tv_edit_data_region.setText(region);
                } else if (mi.data.profile.province != null && mi.data.profile.city != null && mi.data.profile.region != null) {
                    province = mi.data.profile.province;
                    city = mi.data.profile.city;
                    region = mi.data.profile.region;
                    hospital = "";
                    tv_edit_data_3.setText(province);
                    tv_edit_data_city.setText(city);
                    tv_edit_data_region.setText(region);
                } else if (mi.data.profile.hospital != null) {
                    tv_edit_data_hospital.setText(mi.data.profile.hospital);
                    hospital = mi.data.profile.hospital;
                    province = "";
                    city = "";
                    region = "";
                } else {
                    province = "";                   //用于判断地区数据是否产生变化的条件
                    city = "";
                    region = "";
                    hospital = "";
                }
                // Seeds the cascade baseline, so the first popup commit clears nothing unless the
                // user actually changed an area row.
                cur_p = province;
                cur_c = city;
                cur_r = region;
                //用户信息
                if (mi.data.profile.userinfo != null) {
                    tv_edit_data_2.setText(mi.data.profile.userinfo.card_id);
                    tv_edit_data_4.setText(mi.data.profile.userinfo.qualification);
                    tv_edit_data_5.setText(mi.data.profile.userinfo.school);
                    tv_edit_data_6.setText(mi.data.profile.userinfo.title);
                    tv_edit_data_7.setText(mi.data.profile.userinfo.title_year);
                }
                // 性别初始化
                if (mi.data.profile.sex != null) {
                    // A missing sex defaults to "0", which shows "男". A value other than "0" or
                    // "1" leaves the row's text unchanged.
                    sex = mi.data.profile.sex;
                } else {
                    sex = "0";
                }
                //0代表男，1代表女
                if ("0".equals(sex)) {
                    tv_edit_data_sex.setText("男");
                } else if ("1".equals(sex)) {

                    tv_edit_data_sex.setText("女");
                }
                //机构类型
                if (TextUtils.isEmpty(mi.data.profile.unit_type)) {
                    // An empty unit type is shown as "其他", which showArea then maps to unitType 4
                    // and all three sub-rows hidden.
                    unit_type = "其他";
                } else {
                    unit_type = mi.data.profile.unit_type;
                }
                tv_edit_data_8.setText(unit_type);
                // showArea reads the unit-type row's text, so it must run after that row is set
                // just above.
                showArea();       //显示相应的三个区域（设置标志）
                // Each sub-row is always overwritten, with "" when the profile lacks a value, so
                // no text remains from an earlier fill.
                if (!TextUtils.isEmpty(mi.data.profile.village)) {
                    tv_edit_data_village.setText(mi.data.profile.village);
                } else {
                    tv_edit_data_village.setText("");
                }
                if (!TextUtils.isEmpty(mi.data.profile.countryside)) {
                    tv_edit_data_countryside.setText(mi.data.profile.countryside);
                } else {
                    tv_edit_data_countryside.setText("");
                }

                if (!TextUtils.isEmpty(mi.data.profile.community)) {
                    tv_edit_data_community.setText(mi.data.profile.community);
                } else {
                    tv_edit_data_community.setText("");
                }

                //职称设置
                if (TextUtils.isEmpty(user_identity)) {
                    // The identity passed in the arguments takes precedence; the profile's
                    // identity is used only when none was passed.
                    judgeIdentity(mi.data.profile.identity);
                } else {
                    judgeIdentity(user_identity);
                }
            }
        }
    }

    //判断用户的身份信息

    private void judgeIdentity(String identity) {

        // Maps the identity code to its row label and to title-row visibility. A stored
        // doctor_title is shown only when it appears in the matching title array. For example, a
        // nurse title stored for a doctor leaves the title row empty. 卫生员 fixes the title to
        // itself. Any other code, null included, shows 其他 and hides the title row. cur_i is set
        // only for doctor and nurse.
        if ("doctor".equals(identity)) {
            tv_edit_data_identity.setText("医生");
            if (Arrays.asList(doctor_title).contains(mi.data.profile.doctor_title)) {
                tv_edit_data_new_title.setText(mi.data.profile.doctor_title);
            }
            rl_edit_data_new_title.setVisibility(View.VISIBLE);
            cur_i = "医生";
        } else if ("nurse".equals(identity)) {
            tv_edit_data_identity.setText("护士");
            if (Arrays.asList(nurse_title).contains(mi.data.profile.doctor_title)) {
                tv_edit_data_new_title.setText(mi.data.profile.doctor_title);
            }
            rl_edit_data_new_title.setVisibility(View.VISIBLE);
            cur_i = "护士";
        } else if ("medics".equals(identity)) {
            tv_edit_data_identity.setText("卫生员");
            tv_edit_data_new_title.setText("卫生员");
            rl_edit_data_new_title.setVisibility(View.VISIBLE);
        } else {                                                   //一般用户
            tv_edit_data_identity.setText("其他");
            rl_edit_data_new_title.setVisibility(View.GONE);

        }
    }

    //设置用户身份参数

    @NonNull
    private String submitIdentityPara() {
        // The reverse of judgeIdentity's labels. Any row text other than 医生, 护士 or 卫生员 is
        // submitted as "patient".
        String identity = tv_edit_data_identity.getText().toString();
        return "医生".equals(identity) ? "doctor" : "护士".equals(identity) ? "nurse" : "卫生员".equals(identity) ? "medics" : "patient";
    }

    private void showArea() {

        // The checks run in order on the row text, so text containing both "乡镇" and "村" yields
        // type 1. Type 2 shows both the village and countryside rows; type 3 shows only community.
        unit_type = tv_edit_data_8.getText().toString();
        if (unit_type.contains("乡镇")) {
            unitType = 1;
            rl_edit_data_village.setVisibility(View.VISIBLE);         //显示乡（镇）信息填写框
            rl_edit_data_countryside.setVisibility(View.GONE);             //隐藏村信息填写框
            rl_edit_data_community.setVisibility(View.GONE);        //隐藏社区信息填写框

        } else if (unit_type.contains("村")) {
            unitType = 2;
            rl_edit_data_countryside.setVisibility(View.VISIBLE);
            rl_edit_data_community.setVisibility(View.GONE);
            rl_edit_data_village.setVisibility(View.VISIBLE);
        } else if (unit_type.contains("社区")) {
            unitType = 3;
            rl_edit_data_community.setVisibility(View.VISIBLE);
            rl_edit_data_village.setVisibility(View.GONE);
            rl_edit_data_countryside.setVisibility(View.GONE);
        } else {
            unitType = 4;
            rl_edit_data_community.setVisibility(View.GONE);
            rl_edit_data_countryside.setVisibility(View.GONE);
            rl_edit_data_village.setVisibility(View.GONE);
        }
    }


    @Override

    public void onClick(View v) {
        // One bundle is built per tap. Only the editor-screen cases fill it, with a "tag" label
        // and the row's current "content", and pass it to readyGoForResult together with a request
        // code.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.rl_edit_data_identity:
                // The last argument to showPopupWindow is the list height in dp, before the +5 and
                // the conversion inside that method.
                String[] identity = getResources().getStringArray(R.array.user_identity);
                showPopupWindow(Arrays.asList(identity), tv_edit_data_identity, 160);
                break;
            //电话号码
            case R.id.rl_edit_data_1:
                bundle.putString("tag", "电话号码");
                bundle.putString("content", tv_edit_data_1.getText().toString());
                readyGoForResult(ModifyPhoneActivity.class, 10241, bundle);

                break;
            //身份证号
            case R.id.rl_edit_data_2:
                bundle.putString("tag", "身份证号");
                bundle.putString("content", tv_edit_data_2.getText().toString());
                readyGoForResult(ModifyDataActivity.class, 10242, bundle);
                break;
            //性别
            case R.id.rl_edit_data_sex:
                final String[] sex = {"男", "女"};
                showPopupWindow(Arrays.asList(sex), tv_edit_data_sex, 80);

                break;
            //所属省份
            case R.id.rl_edit_data_3:
                // Provinces are fetched on every tap. Each array element is an object whose "name"
                // becomes a list entry. A malformed reply is only printed, so no popup opens.
                showDialog();
                OkHttpUtils.post().url(UrlConstant.GET_PROVENCE).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        hideDialog();
                        ToastUtils.toastShow(mContext, "网络连接超时");
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        hideDialog();
                        try {
                            JSONArray jsonArray = new JSONArray(s);
                            List<String> list = new ArrayList<>();
                            for (int j = 0; j < jsonArray.length(); j++) {
                                list.add(jsonArray.getJSONObject(j).getString("name"));
                            }
                            showPopupWindow(list, tv_edit_data_3, 200);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
                break;

            //所属城市
            case R.id.rl_edit_data_city:

                // The city list needs a province: an empty row or the placeholder "省" toasts
                // instead of making a request.
                if (TextUtils.isEmpty(tv_edit_data_3.getText()) ||
                        tv_edit_data_3.getText().toString().equals("省")) {
                    ToastUtils.toastShow(mContext, "请选择省份");
                } else {
                    showDialog();
                    // The city reply is read as a JSON array of plain strings, unlike the province
                    // reply.
                    OkHttpUtils.post().url(UrlConstant.GET_CITY).addParams("name", tv_edit_data_3.getText().toString()).build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            hideDialog();
                            ToastUtils.toastShow(mContext, "网络连接超时");
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            hideDialog();
                            try {
                                List<String> list = new ArrayList<>();
                                JSONArray jsonArray = new JSONArray(s);
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    list.add(jsonArray.getString(j));
                                }
                                showPopupWindow(list, tv_edit_data_city, 200);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
                break;
            //所属州（地区）
            case R.id.rl_edit_data_region:

                // The region list needs a city, with "市" treated as not chosen, and is requested
                // by city_name alone.
                if (TextUtils.isEmpty(tv_edit_data_city.getText()) ||
                        tv_edit_data_city.getText().toString().equals("市")) {
                    ToastUtils.toastShow(mContext, "请选择市");
                } else {
                    showDialog();
                    OkHttpUtils.post().url(UrlConstant.GET_PART)
                            .addParams("city_name", tv_edit_data_city.getText().toString())
                            .build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            hideDialog();
                            ToastUtils.toastShow(mContext, "网络连接超时");
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            hideDialog();
                            try {
                                List<String> list = new ArrayList<>();
                                JSONArray jsonArray = new JSONArray(s);
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    list.add(jsonArray.getString(j));
                                }
                                showPopupWindow(list, tv_edit_data_region, 200);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
                break;
            //所属机构类型
            case R.id.rl_edit_data_8:
                String[] unit_type = getResources().getStringArray(R.array.unit_type);
                // The height grows 40 dp per option, so a long array makes the popup tall rather
                // than scrolling.
                showPopupWindow(Arrays.asList(unit_type), tv_edit_data_8, unit_type.length * 40);
                break;
            //所属机构
            //乡镇
            case R.id.rl_edit_data_village:
                bundle.putString("tag", "乡/镇");
                bundle.putString("content", tv_edit_data_village.getText().toString());
                readyGoForResult(ModifyDataActivity.class, 10247, bundle);
                break;
            //村
            case R.id.rl_edit_data_countryside:
                bundle.putString("tag", "村");
                bundle.putString("content", tv_edit_data_countryside.getText().toString());
                readyGoForResult(ModifyDataActivity.class, 10248, bundle);

                break;
            //社区
            case R.id.rl_edit_data_community:
                bundle.putString("tag", "社区");
                bundle.putString("content", tv_edit_data_community.getText().toString());
                readyGoForResult(ModifyDataActivity.class, 10249, bundle);

                break;
            //所属医院
            case R.id.rl_edit_data_hospital:
                bundle.putString("tag", "机构名称");
                bundle.putString("content", tv_edit_data_hospital.getText().toString());
                readyGoForResult(ModifyDataActivity.class, 10246, bundle);

                break;
            //学历信息
            case R.id.rl_edit_data_4:
                String[] educations = getResources().getStringArray(R.array.data_education);
                // Integer division halves the height: for example 9 options give 9 / 2 * 40 = 160
                // dp, so the list scrolls.
                showPopupWindow(Arrays.asList(educations), tv_edit_data_4, educations.length / 2 * 40);
                break;
            //毕业院校
            case R.id.rl_edit_data_5:
                bundle.putString("tag", "毕业院校");
                bundle.putString("content", tv_edit_data_5.getText().toString());
                readyGoForResult(ModifyDataActivity.class, 10245, bundle);
                break;
            //技术职称及职业资格
            case R.id.rl_edit_data_6:
                String[] titles = getResources().getStringArray(R.array.data_title);
                showPopupWindow(Arrays.asList(titles), tv_edit_data_6, titles.length * 40);
                break;
            //技术职称年限
            case R.id.rl_edit_data_7:
                String[] years = getResources().getStringArray(R.array.data_year);
                showPopupWindow(Arrays.asList(years), tv_edit_data_7, years.length / 2 * 40);
                break;
            //职称
            case R.id.rl_edit_data_new_title:
                //需要根据医生护士来显示对应的职称
                String identity_new = tv_edit_data_identity.getText().toString();
                // Title choices depend on the identity row. For 卫生员 or 其他 a tap on this row does
                // nothing.
                if ("医生".equals(identity_new)) {
                    showPopupWindow(Arrays.asList(doctor_title), tv_edit_data_new_title, doctor_title.length * 40);
                } else if ("护士".equals(identity_new)) {
                    showPopupWindow(Arrays.asList(nurse_title), tv_edit_data_new_title, nurse_title.length * 40);
                }
                break;
        }
    }

    //接收编辑页面返回的数据

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on resultCode, not requestCode. Each known code writes the returned "data"
        // extra into one row, and unknown codes are ignored.
        switch (resultCode) {
            case 100861:
                tv_edit_data_1.setText(data.getStringExtra("data"));
                break;
            case 100862:
                tv_edit_data_2.setText(data.getStringExtra("data"));
                break;
            case 100863:
                // Fills the four area fields from the extras and shows their concatenation in the
                // province row.
                province = data.getStringExtra("province");
                city = data.getStringExtra("city");
                region = data.getStringExtra("region");
                hospital = data.getStringExtra("data");
                tv_edit_data_3.setText(province.concat(city).concat(region).concat(hospital));
                break;
            case 100865:
                tv_edit_data_5.setText(data.getStringExtra("data"));
                break;
            case 100866:
                hospital = data.getStringExtra("data");
                tv_edit_data_hospital.setText(hospital);
                break;
            case 100867:
                tv_edit_data_village.setText(data.getStringExtra("data"));
                break;
            case 100868:
                tv_edit_data_countryside.setText(data.getStringExtra("data"));
                break;
            case 100869:
                tv_edit_data_community.setText(data.getStringExtra("data"));
                break;
        }
    }

    //判断是否为空

    private boolean isEmpty(TextView tv) {
        // True for null or zero-length text, so a row holding only spaces counts as filled.
        return TextUtils.isEmpty(tv.getText());
    }

    //显示PopupWindow

    private void showPopupWindow(final List<String> list, final TextView textview, int height) {
        // The window covers the whole screen. The height argument sizes only the inner list, and
        // taps outside pop_layout act as the dismiss area.
        final View popView = View.inflate(mContext, R.layout.pop_list, null);
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Focus plus a background drawable let the window take touches and key events.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        // On ACTION_UP, a touch whose y lies above pop_layout's top or below its bottom dismisses
        // the popup and resets the selection. Returning true consumes every touch, so nothing
        // reaches the form underneath.
        popView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height1 = popView.findViewById(R.id.pop_layout).getTop();
                int height2 = popView.findViewById(R.id.pop_layout).getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height1 || y > height2) {
                        popupWindow.dismiss();
                        selectedPosition = 0;
                    }
                }
                return true;
            }
        });

        ListView listView = (ListView) popView.findViewById(R.id.lv_pop_list);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
        // The list height is height + 5 dp converted to pixels. For example, the sex popup gets 85
        // dp.
        params.height = DensityUtil.dip2px(mContext, height + 5);
        listView.setLayoutParams(params);

        // Preselects the last entry equal to the target row's current text, or 0 when none
        // matches. For example, a row reading "女" against ["男","女"] gives 1.
        selectedPosition = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(textview.getText().toString())) {
                selectedPosition = i;
            }
        }
        final PopAdapter adapter = new PopAdapter(list);
        listView.setAdapter(adapter);
        listView.setSelection(selectedPosition);
        // A tap only moves the highlight and redraws the list; nothing is written until the commit
        // button is pressed.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                adapter.notifyDataSetChanged();
            }
        });
        popView.findViewById(R.id.tv_pop_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is written before the cascade so that the comparisons below see the
                // new value.
                textview.setText(list.get(selectedPosition));
                selectedPosition = 0;
                popupWindow.dismiss();
                // The cascade runs after every commit, whatever the popup. Once cur_p is set, a
                // changed province clears city, region, village, community, countryside and
                // hospital. A changed city clears from region down, and a changed region clears
                // the sub-rows and hospital. Each case then records the new value. With no
                // baseline province, the current one is only recorded.
                if (!TextUtils.isEmpty(cur_p)) {
                    if (!cur_p.equals(tv_edit_data_3.getText().toString())) {
                        tv_edit_data_city.setText("");
                        tv_edit_data_region.setText("");
                        tv_edit_data_village.setText("");
                        tv_edit_data_community.setText("");
                        tv_edit_data_countryside.setText("");
                        tv_edit_data_hospital.setText("");
                        cur_p = tv_edit_data_3.getText().toString();
                    } else {
                        if (!cur_c.equals(tv_edit_data_city.getText().toString())) {
                            tv_edit_data_region.setText("");
                            tv_edit_data_village.setText("");
                            tv_edit_data_community.setText("");
                            tv_edit_data_countryside.setText("");
                            tv_edit_data_hospital.setText("");
                            cur_c = tv_edit_data_city.getText().toString();
                        } else {
                            if (!cur_r.equals(tv_edit_data_region.getText().toString())) {
                                tv_edit_data_village.setText("");
                                tv_edit_data_community.setText("");
                                tv_edit_data_countryside.setText("");
                                tv_edit_data_hospital.setText("");
                                cur_r = tv_edit_data_region.getText().toString();
                            }
                        }
                    }
                } else {
                    cur_p = tv_edit_data_3.getText().toString();
                }

                // Re-run after every commit, so a new unit type immediately shows or hides its
                // sub-rows.
                showArea();//根据所属机构类型显示相应的填写项

                //身份设置和显示
                String identity_new = tv_edit_data_identity.getText().toString();

                // Choosing 其他 swaps this fragment for EditDataNormalFragment, passing "patient" as
                // its identity.
                if ("其他".equals(identity_new)) {
                    //其他身份切换到普通用户资料页面
                    Bundle bundle = new Bundle();
                    bundle.putString("identity", "patient");
                    EditDataNormalFragment fragment = new EditDataNormalFragment();
                    fragment.setArguments(bundle);
                    skip2FragmentWithoutBS(R.id.ll_edit_data_container_formal, fragment);
                } else if ("医生".equals(identity_new)) {
                    // Re-picking the same identity keeps the title. Switching from 护士 to 医生 clears
                    // it, because nurse titles are not valid for a doctor.
                    rl_edit_data_new_title.setVisibility(View.VISIBLE);
                    if (!"医生".equals(cur_i)) {
                        tv_edit_data_new_title.setText("");
                        cur_i = "医生";
                    }
                } else if ("护士".equals(identity_new)) {
                    rl_edit_data_new_title.setVisibility(View.VISIBLE);
                    if (!"护士".equals(cur_i)) {
                        tv_edit_data_new_title.setText("");
                        cur_i = "护士";
                    }
                } else if ("卫生员".equals(identity_new)) {
                    // A medic's title is fixed to 卫生员, so the required-title check can never fail
                    // for this identity.
                    rl_edit_data_new_title.setVisibility(View.VISIBLE);
                    tv_edit_data_new_title.setText("卫生员");
                    cur_i = "卫生员";
                }
            }
        });
        popView.findViewById(R.id.tv_pop_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards the highlighted choice, leaving the target row unchanged.
                popupWindow.dismiss();
                selectedPosition = 0;
            }
        });
    }

    /**
     * Serves the popup's strings. Rows are highlighted by reading the fragment's selectedPosition,
     * so the fragment must call notifyDataSetChanged after changing it.
     */
    class PopAdapter extends BaseAdapter {

        List<String> list = null;

        public PopAdapter(List<String> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values; the fragment reads choices straight from
            // its own list instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is never reused.
            View v = View.inflate(mContext, R.layout.item_pop_list, null);
            TextView textView = (TextView) v.findViewById(R.id.tv_item_pop_list);
            textView.setText(list.get(position));
            // The row at selectedPosition gets one text colour and every other row a second one.
            if (selectedPosition != -1) {
                if (selectedPosition == position) {
                    textView.setTextColor(0xfffb7da6);
                } else {
                    textView.setTextColor(0xff999999);
                }
            } else {
                textView.setTextColor(0xff999999);
            }
            return v;
        }
    }

}
