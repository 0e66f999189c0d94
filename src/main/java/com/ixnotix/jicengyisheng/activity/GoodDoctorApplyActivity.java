/*
 * Runs an application form where the user enters name, phone, a province, city and district picked
 * from server lists, an organization, a story text and two photos. On start it asks the server for
 * an existing application and fills the form from it; if there is none, it pre-fills from the
 * user's profile instead. A photo pick goes through MultiImageSelector, then onActivityResult,
 * then upload, which fetches a signature and hands the file to the Tencent UploadManager. The
 * returned file id and URL land in the avatar or body1 fields, and img and imgView record which of
 * the two photo slots the pick belongs to. The preview button passes every value in a Bundle to
 * GoodDoctorPreviewActivity, and the save button posts them to GOOD_DOCTOR_SAVE.
 */
package com.ixnotix.jicengyisheng.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.PhotoUploadTask;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.base.Result;
import com.ixnotix.jicengyisheng.bean.DoctorApplyBean;
import com.ixnotix.jicengyisheng.bean.MineInfo;
import com.ixnotix.jicengyisheng.utils.DensityUtil;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodDoctorApplyActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private LinearLayout ll_good_doctor_apply_popusure;
    private ScrollView ll_good_doctor_apply_match;
    private TextView tv_doctor_apply_sure;
    private EditText et_name;
    private EditText et_phone;
    private EditText et_shiji;
    private EditText et_jigou;
    private TextView tv_apply_provence;
    private TextView tv_apply_city;
    private TextView tv_apply_part;
    private ImageView good_doctor_head1;
    private ImageView good_doctor_head2;
    private ImageView iv_info_header_close;
    private ImageView iv_info_body1_close;
    private TextView tv_look_apply;
    private TextView tv_save_apply;
    /**
     * Request code passed to the image picker; onActivityResult only handles results carrying this
     * code.
     */
    private static final int REQUEST_IMAGE = 4008;
    /**
     * Created when the activity is constructed, so its delayed runnables run on the main thread's
     * looper; used only to postpone the upload.
     */
    private Handler handler = new Handler();
    /**
     * imgView and img are set together in onClick just before the picker opens, and are read later
     * in onUploadSucceed. A second pick started before the first upload finishes overwrites both.
     */
    private ImageView imgView;
    private String img;
    /**
     * Server file ids of the two photos. An empty string means no photo: preview refuses to
     * continue while either is empty, and save sends only the non-empty ones.
     */
    private String avatar = "";
    private String body1 = "";
    /**
     * URLs matching the ids above; they are only forwarded to the preview screen, never sent by
     * save.
     */
    private String avatarUrl = "";
    private String body1Url = "";
    /**
     * The "0" defaults stay in place unless a server response replaces them; playId changes only
     * when an existing application has a non-empty _id.
     */
    private String userId = "0";
    private String playId = "0";
    private String sex = "0";
    /**
     * Holds the parsed response of the application check; it is filled in initData and read
     * nowhere else.
     */
    private DoctorApplyBean doctorApplyBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_doctor_apply);
        mContext = this;
        // initView must run first, because the callbacks started by initData write straight into
        // the views it looks up.
        initView();
        initData();
    }
    private void initView() {
        // The title's extra action gets a listener that does nothing.
        initTitle("我要报名", "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ll_good_doctor_apply_popusure = (LinearLayout) findViewById(R.id.ll_good_doctor_apply_popusure);
        ll_good_doctor_apply_match = (ScrollView) findViewById(R.id.ll_good_doctor_apply_match);
        tv_doctor_apply_sure = (TextView) findViewById(R.id.tv_doctor_apply_sure);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_shiji = (EditText) findViewById(R.id.et_shiji);
        et_jigou = (EditText) findViewById(R.id.et_jigou);
        tv_apply_provence = (TextView) findViewById(R.id.tv_apply_provence);
        tv_apply_city = (TextView) findViewById(R.id.tv_apply_city);
        tv_apply_part = (TextView) findViewById(R.id.tv_apply_part);
        good_doctor_head1 = (ImageView) findViewById(R.id.good_doctor_head1);
        good_doctor_head2 = (ImageView) findViewById(R.id.good_doctor_head2);
        iv_info_header_close = (ImageView) findViewById(R.id.iv_info_header_close);
        iv_info_body1_close = (ImageView) findViewById(R.id.iv_info_body1_close);
        tv_look_apply = (TextView) findViewById(R.id.tv_look_apply);
        tv_save_apply = (TextView) findViewById(R.id.tv_save_apply);

        // Every clickable control on the form routes to the single onClick below, which switches
        // on the view id.
        tv_doctor_apply_sure.setOnClickListener(this);
        tv_apply_provence.setOnClickListener(this);
        tv_apply_city.setOnClickListener(this);
        tv_apply_part.setOnClickListener(this);
        good_doctor_head1.setOnClickListener(this);
        good_doctor_head2.setOnClickListener(this);
        iv_info_header_close.setOnClickListener(this);
        iv_info_body1_close.setOnClickListener(this);
        tv_look_apply.setOnClickListener(this);
        tv_save_apply.setOnClickListener(this);
    }

    /**
     * Posts the stored token to the application-check endpoint. A response whose data is null
     * means there is no saved application, so the form falls back to getPersonData; otherwise
     * every field and both photos are restored from the saved entry.
     */
    private void initData() {
        OkHttpUtils.post()
                .url(UrlConstant.GOOD_DOCTOR_HUODONG_CHECKED)
                .addParams("token", SPUtils.getToken(mContext))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.toastShow(mContext, "网络连接异常");
            }

            @Override
            public void onResponse(String response, int id) {
                Gson gson = new Gson();
                // Parsing happens on the callback with no null guard, so the response must be a
                // JSON object matching DoctorApplyBean.
                doctorApplyBean = gson.fromJson(response, DoctorApplyBean.class);
                if (doctorApplyBean.data == null) {
                    getPersonData();
                } else {
                    if (!TextUtils.isEmpty(doctorApplyBean.data._id)) {
                        playId = doctorApplyBean.data._id;
                    }
                    sex = doctorApplyBean.data.sex;
                    userId = doctorApplyBean.data.user_id;
                    et_name.setText(doctorApplyBean.data.name);
                    // Puts the cursor after the restored name; for a name of length 3 the
                    // selection index is 3.
                    et_name.setSelection(doctorApplyBean.data.name.length());
                    et_phone.setText(doctorApplyBean.data.phone);
                    tv_apply_provence.setText(doctorApplyBean.data.province);
                    tv_apply_city.setText(doctorApplyBean.data.city);
                    tv_apply_part.setText(doctorApplyBean.data.region);
                    et_jigou.setText(doctorApplyBean.data.organization);
                    et_shiji.setText(doctorApplyBean.data.content);
                    // A photo is restored only when its URL is non-empty, and the matching
                    // avatar_id is copied in as well. This makes preview and save treat the photo
                    // as already uploaded, with no new pick needed.
                    if (!TextUtils.isEmpty(doctorApplyBean.data.avatar)) {
                        Glide.with(mContext).load(doctorApplyBean.data.avatar).into(good_doctor_head1);
                        iv_info_header_close.setVisibility(View.VISIBLE);
                        avatar = doctorApplyBean.data.avatar_id;
                        avatarUrl = doctorApplyBean.data.avatar;
                    }
                    // Same restoration for the second photo, using image and image_id.
                    if (!TextUtils.isEmpty(doctorApplyBean.data.image)) {
                        Glide.with(mContext).load(doctorApplyBean.data.image).into(good_doctor_head2);
                        iv_info_body1_close.setVisibility(View.VISIBLE);
                        body1 = doctorApplyBean.data.image_id;
                        body1Url = doctorApplyBean.data.image;
                    }
                }
            }
        });
    }

    /**
     * Fetches the user's profile with the token as a query parameter and uses it to pre-fill the
     * form when there is no saved application.
     */
    private void getPersonData() {
        OkHttpUtils.get()
                .url(UrlConstant.PC_ME.concat("?token=").concat(SPUtils.getToken(mContext)))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("error", e.toString());
                        ToastUtils.toastShow(mContext, "网络出现异常");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i("response", response);
                        MineInfo mi = GsonUtil.fromJson(response, MineInfo.class);
                        // A status of 403 or 404 is treated as an expired login: the token is
                        // reset to "0", MainActivity is opened and this screen is finished. Any
                        // other status proceeds to read the data.
                        if (mi.status_code != 403 && mi.status_code != 404) {
                            if (mi.data != null && mi.data.profile != null) {
                                // Keeps the account username under the "registerPhone" preference
                                // key; it is not put into the phone field.
                                SPUtils.putString(mContext, "registerPhone", mi.data.username);
                                userId = mi.data._id;
                                // sex is only overwritten when the profile has one, so it
                                // otherwise keeps its "0" default.
                                if (mi.data.profile.sex != null) {
                                    sex = mi.data.profile.sex;
                                }
                                if (!TextUtils.isEmpty(mi.data.profile.hospital)) {
                                    et_jigou.setText(mi.data.profile.hospital);
                                }
                                if (!TextUtils.isEmpty(mi.data.profile.realname)) {
                                    et_name.setText(mi.data.profile.realname);
                                    et_name.setSelection(mi.data.profile.realname.length());
                                }
                                // City and district are copied only when the province is present,
                                // so a profile without a province leaves all three pickers
                                // untouched.
                                if (!TextUtils.isEmpty(mi.data.profile.province)) {
                                    tv_apply_provence.setText(mi.data.profile.province);
                                    tv_apply_city.setText(mi.data.profile.city);
                                    tv_apply_part.setText(mi.data.profile.region);
                                }
                            } else {
                                ToastUtils.toastShow(mContext, "网络连接出现了问题");
                            }
                        } else {
                            ToastUtils.toastShow(mContext, "登录已过期,请重新登录");
                            SPUtils.setToken("0", mContext);
                            readyGo(MainActivity.class);
                            finish();
                        }
                    }
                });
    }

    /**
     * Index of the highlighted row in the open selection popup. It is shared between
     * showPopupWindow and PopAdapter.getView and is reset to 0 when a popup opens.
     */
    private int selectedPosition = 0;

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // The province list needs no input; each element of the returned array is an object
            // whose "name" becomes one row.
            case R.id.tv_apply_provence:
                showDialog();
                OkHttpUtils.post()
                        .url(UrlConstant.GET_PROVENCE)
                        .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        hideDialog();
                        ToastUtils.toastShow(mContext, "网络连接超时");
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        hideDialog();
                        // The loading dialog is hidden before parsing, so a malformed response
                        // only prints a stack trace and no popup appears.
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(response);
                            final List<String> list = new ArrayList<>();
                            for (int j = 0; j < jsonArray.length(); j++) {
                                list.add(jsonArray.getJSONObject(j).getString("name"));
                            }
                            // 200 is the list height in dp; showPopupWindow converts it to pixels.
                            showPopupWindow(list, tv_apply_provence, 200);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case R.id.tv_apply_city:
                // Cities can only be loaded once the province text is neither empty nor the
                // literal "省".
                if (!tv_apply_provence.getText().toString().equals("省") && !TextUtils.isEmpty(tv_apply_provence.getText())) {
                    showDialog();
                    OkHttpUtils.post()
                            .url(UrlConstant.GET_CITY)
                            .addParams("name", tv_apply_provence.getText().toString())
                            .build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            hideDialog();
                            ToastUtils.toastShow(mContext, "网络连接超时");
                        }

                        @Override
                        public void onResponse(String response, int i) {
                            hideDialog();
                            try {
                                final List<String> list = new ArrayList<>();
                                // Unlike the province response, the city response is an array of
                                // plain strings.
                                JSONArray jsonArray = new JSONArray(response);
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    list.add(jsonArray.getString(j));
                                }
                                showPopupWindow(list, tv_apply_city, 200);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    ToastUtils.toastShow(mContext, "请选择省份");
                }
                break;
            case R.id.tv_apply_part:
                // Same guard one level down: the district list needs a chosen city, which is sent
                // as city_name.
                if (!tv_apply_city.getText().toString().equals("市") && !TextUtils.isEmpty(tv_apply_city.getText())) {
                    showDialog();
                    OkHttpUtils.post()
                            .url(UrlConstant.GET_PART)
                            .addParams("city_name", tv_apply_city.getText().toString())
                            .build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            hideDialog();
                            ToastUtils.toastShow(mContext, "网络连接超时");
                        }

                        @Override
                        public void onResponse(String response, int i) {
                            hideDialog();
                            try {
                                final List<String> list = new ArrayList<>();
                                JSONArray jsonArray = new JSONArray(response);
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    list.add(jsonArray.getString(j));
                                }
                                showPopupWindow(list, tv_apply_part, 200);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    ToastUtils.toastShow(mContext, "请选择市");
                }
                break;
            case R.id.good_doctor_head1:
                // The "/head.jpg" tag is what onUploadSucceed compares against to decide that the
                // upload result is the avatar.
                img = "/head.jpg";
                imgView = good_doctor_head1;
                MultiImageSelector.create(mContext)
                        .showCamera(true)
                        .single()
                        .start(this, REQUEST_IMAGE);
                break;
            case R.id.iv_info_header_close:
                // Clearing resets the picture and empties both the id and the URL, so preview
                // blocks until a new avatar is uploaded.
                good_doctor_head1.setImageResource(R.drawable.upload_img);
                iv_info_header_close.setVisibility(View.GONE);
                avatar = "";
                avatarUrl = "";
                break;
            case R.id.good_doctor_head2:
                // The "/body1.jpg" tag routes the upload result into body1 and body1Url.
                img = "/body1.jpg";
                imgView = good_doctor_head2;
                MultiImageSelector.create(mContext)
                        .showCamera(true)
                        .single()
                        .start(this, REQUEST_IMAGE);
                break;
            case R.id.iv_info_body1_close:
                good_doctor_head2.setImageResource(R.drawable.upload_img);
                iv_info_body1_close.setVisibility(View.GONE);
                body1 = "";
                body1Url = "";
                break;
            // Checks the fields in a fixed order and shows a toast only for the first empty one.
            // Unlike save, this path also requires both photo ids.
            case R.id.tv_look_apply:
                if (TextUtils.isEmpty(et_name.getText())) {
                    ToastUtils.toastShow(mContext, "姓名不能为空");
                } else if (TextUtils.isEmpty(et_phone.getText())) {
                    ToastUtils.toastShow(mContext, "手机号不能为空");
                } else if (TextUtils.isEmpty(tv_apply_provence.getText())) {
                    ToastUtils.toastShow(mContext, "省份不能为空");
                } else if (TextUtils.isEmpty(tv_apply_city.getText())) {
                    ToastUtils.toastShow(mContext, "市不能为空");
                } else if (TextUtils.isEmpty(tv_apply_part.getText())) {
                    ToastUtils.toastShow(mContext, "区/县不能为空");
                } else if (TextUtils.isEmpty(et_jigou.getText())) {
                    ToastUtils.toastShow(mContext, "机构不能为空");
                } else if (TextUtils.isEmpty(et_shiji.getText())) {
                    ToastUtils.toastShow(mContext, "事迹不能为空");
                } else if (TextUtils.isEmpty(avatar)) {
                    ToastUtils.toastShow(mContext, "请上传头像");
                } else if (TextUtils.isEmpty(body1)) {
                    ToastUtils.toastShow(mContext, "请上传生活照");
                } else {
                    // Some bundle keys differ from the server parameter names used by save: "part"
                    // carries the region and "story" carries the content.
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", userId);
                    bundle.putString("name", et_name.getText().toString());
                    bundle.putString("phone", et_phone.getText().toString());
                    bundle.putString("province", tv_apply_provence.getText().toString());
                    bundle.putString("city", tv_apply_city.getText().toString());
                    bundle.putString("part", tv_apply_part.getText().toString());
                    bundle.putString("organization", et_jigou.getText().toString());
                    bundle.putString("story", et_shiji.getText().toString());
                    bundle.putString("avatar", avatar);
                    bundle.putString("avatarUrl", avatarUrl);
                    bundle.putString("body1", body1);
                    bundle.putString("body1Url", body1Url);
                    bundle.putString("playId", playId);
                    bundle.putString("sex", sex);
                    readyGo(GoodDoctorPreviewActivity.class, bundle);
                }
                break;
            case R.id.tv_save_apply:
                // Same field checks as preview, but the photos are optional here.
                if (TextUtils.isEmpty(et_name.getText())) {
                    ToastUtils.toastShow(mContext, "姓名不能为空");
                } else if (TextUtils.isEmpty(et_phone.getText())) {
                    ToastUtils.toastShow(mContext, "手机号不能为空");
                } else if (TextUtils.isEmpty(tv_apply_provence.getText())) {
                    ToastUtils.toastShow(mContext, "省份不能为空");
                } else if (TextUtils.isEmpty(tv_apply_city.getText())) {
                    ToastUtils.toastShow(mContext, "市不能为空");
                } else if (TextUtils.isEmpty(tv_apply_part.getText())) {
                    ToastUtils.toastShow(mContext, "区/县不能为空");
                } else if (TextUtils.isEmpty(et_jigou.getText())) {
                    ToastUtils.toastShow(mContext, "机构不能为空");
                } else if (TextUtils.isEmpty(et_shiji.getText())) {
                    ToastUtils.toastShow(mContext, "事迹不能为空");
                } else {
                    // The token is always sent. The form fields are added only when userId is
                    // non-null, and each photo id only when it is non-empty, so saving without
                    // photos simply leaves those parameters out.
                    PostFormBuilder saveBuilder = OkHttpUtils
                            .post()
                            .url(UrlConstant.GOOD_DOCTOR_SAVE)
                            .addParams("token", SPUtils.getToken(mContext));
                    if (userId != null) {
                        saveBuilder.addParams("user_id", userId)
                                .addParams("name", et_name.getText().toString())
                                .addParams("phone", et_phone.getText().toString())
                                .addParams("sex", sex)
                                .addParams("province", tv_apply_provence.getText().toString())
                                .addParams("city", tv_apply_city.getText().toString())
                                .addParams("region", tv_apply_part.getText().toString())
                                .addParams("organization", et_jigou.getText().toString())
                                .addParams("content", et_shiji.getText().toString());
                    }
                    if (!TextUtils.isEmpty(avatar)) {
                        saveBuilder.addParams("avatar", avatar);
                    }
                    if (!TextUtils.isEmpty(body1)) {
                        saveBuilder.addParams("image", body1);
                        LogUtils.i("测试", body1);
                    }
                    // Only a reply whose status_code is 200 shows the success toast.
                    saveBuilder.build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int i) {
                                    ToastUtils.toastShow(mContext, "失败");
                                }

                                @Override
                                public void onResponse(String response, int i) {
                                    Result result = GsonUtil.fromJson(response, Result.class);
                                    ToastUtils.toastShow(mContext, result != null && result.status_code == 200 ? "成功" : "失败");
                                }
                            });
                }
                break;
            case R.id.ib_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a full-screen, focusable popup listing the entries, with the row matching the
     * TextView's current text preselected. Tapping a row only moves the highlight; the commit
     * button copies the highlighted entry into the TextView. selectedPosition starts at 0 for each popup, as
     * closing it with the back key leaves the last highlight behind.
     */
    private void showPopupWindow(final List<String> list, final TextView textview, int height) {
        final View popView = View.inflate(mContext, R.layout.pop_list, null);
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // The popup is anchored to ll_apply and centered, with no offset.
        popupWindow.showAtLocation((View) findViewById(R.id.ll_apply), Gravity.CENTER, 0, 0);
        // On finger-up, dismisses when the touch y lies outside the pop_layout box. For example,
        // if pop_layout spans 300 to 900 px, a tap at y 950 closes the popup. Returning true
        // consumes every touch on the root view, including those inside the box.
        popView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int top = popView.findViewById(R.id.pop_layout).getTop();
                int bottom = popView.findViewById(R.id.pop_layout).getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top || y > bottom) {
                        popupWindow.dismiss();
                        selectedPosition = 0;
                    }
                }
                return true;
            }
        });
        ListView listView = (ListView) popView.findViewById(R.id.lv_pop_list);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
        // Converts the dp height to pixels through DensityUtil; all three pickers pass 200.
        layoutParams.height = DensityUtil.dip2px(mContext, height);
        listView.setLayoutParams(layoutParams);
        // Scans the whole list, so the last entry equal to the current text wins. If nothing
        // matches, the first row is highlighted.
        selectedPosition = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(textview.getText().toString())) {
                selectedPosition = i;
            }
        }
        final PopAdapter adapter = new PopAdapter(list);
        listView.setAdapter(adapter);
        // Scrolls so the preselected row is visible; with current text equal to entry 3, the list
        // opens at row 3 highlighted.
        listView.setSelection(selectedPosition);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the highlight changes here; notifyDataSetChanged redraws the rows so
                // getView picks up the new selectedPosition.
                selectedPosition = position;
                adapter.notifyDataSetChanged();
            }
        });
        popView.findViewById(R.id.tv_pop_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the highlighted entry into the TextView the popup was opened for; the id
                // checks below target the same three views.
                textview.setText(list.get(selectedPosition));
                if (textview.getId() == R.id.tv_apply_provence) {
                    tv_apply_provence.setText(list.get(selectedPosition));
                } else if (textview.getId() == R.id.tv_apply_city) {
                    tv_apply_city.setText(list.get(selectedPosition));
                } else if (textview.getId() == R.id.tv_apply_part) {
                    tv_apply_part.setText(list.get(selectedPosition));
                }
                // The reset comes before the dismiss, so the next popup starts from row 0 unless
                // its current text matches an entry.
                selectedPosition = 0;
                popupWindow.dismiss();
            }
        });
        // Cancel closes without changing the TextView.
        popView.findViewById(R.id.tv_pop_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                selectedPosition = 0;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks are ignored. In single mode the picker's "select_result" list holds one
        // path, and only its first entry is used.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE:
                    final List<String> path = data.getStringArrayListExtra("select_result");
                    showDialog();
                    // The upload starts 4000 ms after the pick. The loading dialog shown just
                    // before stays up until an upload callback hides it.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            upload(path.get(0));
                            LogUtils.i("测试", path.get(0));
                        }
                    }, 4000);
                    break;
            }
        }
    }

    /**
     * Two-stage upload: first posts the app key and the user's token to GOOD_DOCTOR_UPLOAD, whose
     * server signs with the secret key it keeps, then uses that signature to send the file itself
     * through the Tencent UploadManager.
     */
    private void upload(final String path) {
        OkHttpUtils.post()
                .url(UrlConstant.GOOD_DOCTOR_UPLOAD)
                .addParams("app_key", "YOUR_APP_KEY")
                .addParams("token", SPUtils.getToken(mContext))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // A failed signature request hides the dialog and never starts the file upload.
                ToastUtils.toastShow(mContext, "上传失败");
                hideDialog();
            }

            @Override
            public void onResponse(String response, int i) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Expects a reply shaped like {"data":{"sign":...}}. A missing key throws a
                    // JSONException, which the catch below only prints.
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    String sign = dataJson.getString("sign");
                    // A new manager is created for each upload; the Photo file type matches the
                    // PhotoUploadTask used below.
                    UploadManager photoUploadMgr = new UploadManager(mContext,
                            "YOUR_APP_ID",
                            Const.FileType.Photo,
                            null);
                    final IUploadTaskListener listener = new IUploadTaskListener() {
                        @Override
                        public void onUploadProgress(long totalSize, long sendSize) {
                            // Percentage of bytes sent, computed in float and truncated: 512 sent
                            // of 2048 gives 100*512/2048.0 = 25. The value is only logged.
                            long percent = (long) (100L * sendSize / (totalSize * 1.0f));
                            Log.i("Demo", "上传进度: " + percent + "%");
                        }

                        @Override
                        public void onUploadStateChange(ITask.TaskState state) {
                        }

                        @Override
                        public void onUploadSucceed(final FileInfo result) {
                            Log.i("Demo", "upload succeed: " + result.fileId + " " + result.url);
                            // img, set when the pick started, decides whether the result fills the
                            // avatar or the second photo. The fileId becomes the id that save and
                            // preview send, and the url is kept for the preview.
                            if (img.equals("/head.jpg")) {
                                avatar = result.fileId;
                                avatarUrl = result.url;
                                ToastUtils.toastShow(mContext, avatar);
                                // View changes go through runOnUiThread. The close icon appears,
                                // and the local file at path, not the uploaded URL, is drawn into
                                // the slot held in imgView.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv_info_header_close.setVisibility(View.VISIBLE);
                                        Glide.with(mContext).load(new File(path)).into(imgView);
                                    }
                                });
                            }
                            if (img.equals("/body1.jpg")) {
                                body1 = result.fileId;
                                body1Url = result.url;
                                ToastUtils.toastShow(mContext, body1);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        iv_info_body1_close.setVisibility(View.VISIBLE);
                                        Glide.with(mContext).load(new File(path)).into(imgView);
                                    }
                                });
                            }
                            // The dialog shown in onActivityResult is hidden after either branch
                            // completes.
                            hideDialog();
                        }

                        @Override
                        public void onUploadFailed(final int errorCode, final String errorMsg) {
                            hideDialog();
                            Log.i("Demo", "上传结果:失败! ret:" + errorCode + " msg:" + errorMsg);
                            ToastUtils.toastShow(mContext, "上传失败");
                        }
                    };
                    PhotoUploadTask task = new PhotoUploadTask(path, listener);
                    // The bucket name and the fetched signature must both be set before the task
                    // is queued with the manager.
                    task.setBucket("countrydoc");
                    task.setAuth(sign);
                    photoUploadMgr.upload(task);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Row adapter for the selection popup. It inflates a fresh row on every call without reusing
     * convertView, and colors the text by comparing the position with the activity's selectedPosition.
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
            // getItem and getItemId return fixed values; rows are read through the list directly
            // by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = View.inflate(mContext, R.layout.item_pop_list, null);
            TextView textView = (TextView) v.findViewById(R.id.tv_item_pop_list);
            textView.setText(list.get(position));
            // Only the row whose position equals selectedPosition gets the first color; every other row gets
            // the second, so exactly one row is highlighted while selectedPosition is within range.
            if (selectedPosition != -1 && selectedPosition == position) {
                textView.setTextColor(0xfffb7da6);
            } else {
                textView.setTextColor(0xff999999);
            }
            return v;
        }
    }
}
