/*
 * Collects a user's registration profile (name, sex, province/city/district, and either a home
 * address or a medical institution with its category and sub-location) and posts it to the
 * registration endpoint. onCreateView builds the view and prefills region fields from the host
 * RegisterActivity. onClick routes every row tap: free-text rows open one shared text editor
 * tracked by status, and list rows open showPopupWindow, often after fetching options over HTTP.
 * The title-bar button either confirms the open editor or, when status is 0, validates all fields
 * and submits. The popup, its listeners and PopAdapter share selectedPosition, and a committed
 * region choice clears the fields that depend on it.
 */
package com.ixnotix.jicengyisheng.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.LoginActivity;
import com.ixnotix.jicengyisheng.activity.RegisterActivity;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseFragment;
import com.ixnotix.jicengyisheng.base.Result;
import com.ixnotix.jicengyisheng.utils.DensityUtil;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fragment shown inside RegisterActivity; it registers itself as the click listener for the
 * title-bar buttons and every editable row, so all row behaviour lives in the single onClick
 * switch below.
 */
public class RegisterInfoFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    private RelativeLayout rl_register_city;
    private RelativeLayout rl_register_detail;
    private LinearLayout ll_register_et;
    private TextView et_detial;
    /**
     * The title-bar buttons branch on this value: iv_left cancels an open edit or leaves, and
     * tv_right confirms the edit or submits. Every editing state returns to 0 on confirm or
     * cancel.
     */
    private int status = 0;// 0  初始状态  1  姓名   2    机构  3 乡/镇  4 村  5 社区
    private ImageView iv_left;
    private TextView tv_right, tv_title;
    private ImageView iv_register_change;
    private TextView tv_register_change, tv_register_change_detail;
    private RelativeLayout rl_register_name;
    private RelativeLayout rl_register_sex;
    private RelativeLayout rl_register_provence;
    private RelativeLayout rl_register_part;
    private TextView tv_register_name, tv_register_sex, tv_register_provence, tv_register_city, tv_register_part, tv_register_detail;
    /**
     * Host activity, cast from getActivity() in initView; it supplies isDoc, phone, the prefilled
     * region values and the dialog and system-service calls, so every handler assumes initView has
     * already run.
     */
    private RegisterActivity ra;
    /**
     * Last province committed through the popup; choosing the same one again keeps the dependent
     * fields, and a different one clears them. It starts empty, so the first commit always clears.
     */
    private String old_province = "";
    /**
     * Same role as old_province, one level down: a different city clears the district and
     * everything below it.
     */
    private String old_city = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The return value of the superclass call is not used; the view returned comes from
        // initView.
        super.onCreateView(inflater, container, savedInstanceState);
        // initView must come first because initData reads ra and writes to text views that
        // initView assigns.
        initView(inflater);
        initData();
        return view;
    }

    /**
     * Copies any region values already held on the host activity into the three region rows; a
     * null value leaves that row's layout text in place.
     */
    private void initData() {
        if(ra.province!=null) {
            tv_register_provence.setText(ra.province);
        }
        if(ra.city!=null) {
            tv_register_city.setText(ra.city);
        }
        if(ra.district!=null) {
            tv_register_part.setText(ra.district);
        }
    }

    private void initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_register_info, null);
        tv_right = (TextView) view.findViewById(R.id.tv_right);
        tv_right.setText("完成");
        tv_right.setOnClickListener(this);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("我的资料");
        // ra is assigned in the middle of view setup, before the isDoc check at the end of this
        // method that needs it.
        ra = (RegisterActivity) getActivity();
        iv_register_change = (ImageView) view.findViewById(R.id.iv_register_change);
        tv_register_change = (TextView) view.findViewById(R.id.tv_register_change);
        tv_register_change_detail = (TextView) view.findViewById(R.id.tv_register_change_detail);

        rl_register_name = (RelativeLayout) view.findViewById(R.id.rl_register_name);
        rl_register_name.setOnClickListener(this);
        tv_register_name = (TextView) view.findViewById(R.id.tv_register_name);

        rl_register_sex = (RelativeLayout) view.findViewById(R.id.rl_register_sex);
        rl_register_sex.setOnClickListener(this);
        tv_register_sex = (TextView) view.findViewById(R.id.tv_register_sex);

        rl_register_provence = (RelativeLayout) view.findViewById(R.id.rl_register_provence);
        rl_register_provence.setOnClickListener(this);
        tv_register_provence = (TextView) view.findViewById(R.id.tv_register_provence);

        rl_register_city = (RelativeLayout) view.findViewById(R.id.rl_register_city);
        rl_register_city.setOnClickListener(this);
        tv_register_city = (TextView) view.findViewById(R.id.tv_register_city);

        rl_register_part = (RelativeLayout) view.findViewById(R.id.rl_register_part);
        rl_register_part.setOnClickListener(this);
        tv_register_part = (TextView) view.findViewById(R.id.tv_register_part);

        rl_register_detail = (RelativeLayout) view.findViewById(R.id.rl_register_detail);
        rl_register_detail.setOnClickListener(this);
        tv_register_detail = (TextView) view.findViewById(R.id.tv_register_detail);

        iv_left = (ImageView) view.findViewById(R.id.iv_left);
        iv_left.setOnClickListener(this);

        // The category, town, village and community fields are declared at the bottom of the class
        // but are wired up here like the others.
        rl_register_category = (RelativeLayout) view.findViewById(R.id.rl_register_category);
        rl_register_category.setOnClickListener(this);
        tv_register_category = (TextView) view.findViewById(R.id.tv_register_category);

        // One text input serves the name, detail, town, village and community rows; status records
        // which row it is editing, and tv_right copies its text back to that row.
        et_detial = (TextView) view.findViewById(R.id.et_detial);
        ll_register_et = (LinearLayout) view.findViewById(R.id.ll_register_et);
        // Giving the editor container a click listener, even an empty one, makes it clickable, so
        // it consumes taps on its own area.
        ll_register_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        rl_register_town = (RelativeLayout) view.findViewById(R.id.rl_register_town);
        rl_register_town.setOnClickListener(this);
        tv_register_town = (TextView) view.findViewById(R.id.tv_register_town);
        rl_register_village = (RelativeLayout) view.findViewById(R.id.rl_register_village);
        rl_register_village.setOnClickListener(this);
        tv_register_village = (TextView) view.findViewById(R.id.tv_register_village);
        rl_register_community = (RelativeLayout) view.findViewById(R.id.rl_register_community);
        rl_register_community.setOnClickListener(this);
        tv_register_community = (TextView) view.findViewById(R.id.tv_register_community);
        // Any isDoc other than 1 is institution mode: the icon and labels switch to the
        // institution wording and the category row becomes visible. isDoc 1 is address mode, and
        // the category row keeps its layout visibility. The submit checks also branch on this
        // value.
        if (ra.isDoc != 1) {
            iv_register_change.setImageResource(R.drawable.ico_hospital);
            tv_register_change.setText("所在医疗机构");
            tv_register_change_detail.setText("机构名称");
            rl_register_category.setVisibility(View.VISIBLE);
        } else {
            iv_register_change.setImageResource(R.drawable.ico_address);
            tv_register_change.setText("住址信息");
            tv_register_change_detail.setText("详细地址");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // While an edit is open (status not 0), back discards the typed text, hides the
            // keyboard and closes the editor without touching the row. Otherwise it finishes the
            // host activity.
            case R.id.iv_left:
                // 0 初始化
                if (status != 0) {
                    status = 0;
                    et_detial.setText("");
                    // The keyboard is hidden using the window token of the clicked view, which is
                    // in the same window as the editor.
                    InputMethodManager imm = (InputMethodManager)ra.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                    ll_register_et.setVisibility(View.GONE);
                    iv_left.setVisibility(View.GONE);
                } else {
                    ra.finish();
                    iv_left.setVisibility(View.GONE);
                }

                break;
            // Sex is picked from a fixed two-item list. The list area is 82dp tall, less than the
            // 200dp used for the server-supplied lists.
            case R.id.rl_register_sex:
                List<String> list = new ArrayList<>();
                list.add("男");
                list.add("女");
                showPopupWindow(list, tv_register_sex, 82);
                break;
            case R.id.rl_register_provence:
                // showDialog and hideDialog bracket each request; both callbacks call hideDialog
                // first so it is undone on either outcome.
                ra.showDialog();
                OkHttpUtils.post().url(UrlConstant.GET_PROVENCE).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        ra.hideDialog();
                        ToastUtils.toastShow(ra, "网络连接超时");
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        ra.hideDialog();
                        try {
                            // The province response is a JSON array of objects, and only each
                            // object's "name" is shown. A parse failure is only printed, so no
                            // popup opens and the user sees no message.
                            JSONArray jsonArray = new JSONArray(s);
                            List<String> list = new ArrayList<>();
                            for (int j = 0; j < jsonArray.length(); j++) {
                                list.add(jsonArray.getJSONObject(j).getString("name"));
                            }
                            showPopupWindow(list, tv_register_provence, 200);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case R.id.rl_register_city:
                // A city can only be fetched once a real province is chosen; the placeholder text
                // "省" counts as unset, just like an empty row.
                if (tv_register_provence.getText().toString().equals("省") || TextUtils.isEmpty(tv_register_provence.getText())) {
                    ToastUtils.toastShow(ra, "请选择省份");
                } else {
                    ra.showDialog();
                    // The chosen province's display name is sent as the "name" parameter. Unlike
                    // the province response, this response is an array of plain strings.
                    OkHttpUtils.post().url(UrlConstant.GET_CITY).addParams("name", tv_register_provence.getText().toString()).build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            ra.hideDialog();
                            ToastUtils.toastShow(ra, "网络连接超时");
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            ra.hideDialog();
                            try {
                                List<String> list = new ArrayList<>();
                                JSONArray jsonArray = new JSONArray(s);
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    list.add(jsonArray.getString(j));
                                }
                                showPopupWindow(list, tv_register_city, 200);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;
            case R.id.rl_register_part:
                // The district list needs a real city, and "市" is treated as unset. The city's
                // display name goes out as "city_name", and the response is parsed as plain
                // strings, as for cities.
                if (tv_register_city.getText().toString().equals("市") || TextUtils.isEmpty(tv_register_city.getText())) {
                    ToastUtils.toastShow(ra, "请选择市");
                } else {
                    ra.showDialog();
                    OkHttpUtils.post().url(UrlConstant.GET_PART).addParams("city_name", tv_register_city.getText().toString()).build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            ra.hideDialog();
                            ToastUtils.toastShow(ra, "网络连接超时");
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            ra.hideDialog();
                            try {
                                List<String> list = new ArrayList<>();
                                JSONArray jsonArray = new JSONArray(s);
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    list.add(jsonArray.getString(j));
                                }
                                showPopupWindow(list, tv_register_part, 200);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;
            case R.id.rl_register_detail:
                // status is set to 2 before the category check, so it is already 2 even when the
                // category toast fires and the editor stays closed.
                status = 2;
                // In institution mode the detail is an institution name and needs a unit category
                // first. In address mode it is a free-form address and opens without that
                // precondition. Either way the editor is prefilled with the row's current text.
                if (ra.isDoc != 1) {
                    if (TextUtils.isEmpty(tv_register_category.getText())) {
                        ToastUtils.toastShow(ra, "请选择单位类别");
                    } else {
                        et_detial.setHint("医院");
                        et_detial.setText(tv_register_detail.getText().toString());
                        iv_left.setVisibility(View.VISIBLE);
                        ll_register_et.setVisibility(View.VISIBLE);
                    }
                } else {
                    et_detial.setText(tv_register_detail.getText().toString());
                    et_detial.setHint("详细地址");
                    iv_left.setVisibility(View.VISIBLE);
                    ll_register_et.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_register_name:
                // Opens the shared editor for the name, prefilled with the current name so
                // confirming without changes keeps it.
                status = 1;
                ll_register_et.setVisibility(View.VISIBLE);
                et_detial.setText(tv_register_name.getText().toString());
                et_detial.setHint("姓名");
                iv_left.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_register_category:
                // Categories come from the unit_type string array resource. Their text drives
                // which sub-location rows the popup commit shows and which extra parameters are
                // sent on submit.
                String[] unitTypes = getResources().getStringArray(R.array.unit_type);
                showPopupWindow(Arrays.asList(unitTypes), tv_register_category, 200);
                break;
            case R.id.rl_register_town:
                // States 3, 4 and 5 reuse the shared editor for town, village and community; each
                // prefills it with that row's current text.
                status = 3;
                ll_register_et.setVisibility(View.VISIBLE);
                et_detial.setHint("乡/镇");
                et_detial.setText(tv_register_town.getText().toString());
                iv_left.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_register_village:
                status = 4;
                ll_register_et.setVisibility(View.VISIBLE);
                et_detial.setHint("村");
                et_detial.setText(tv_register_village.getText().toString());
                iv_left.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_register_community:
                status = 5;
                ll_register_et.setVisibility(View.VISIBLE);
                et_detial.setHint("社区");
                et_detial.setText(tv_register_community.getText().toString());
                iv_left.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_right:
                // iv_left is hidden first on every press, even when validation below fails and the
                // editor stays open.
                iv_left.setVisibility(View.GONE);
                // Each editing branch follows the same rule. Non-empty text is copied to the row,
                // then the editor and keyboard are hidden, status returns to 0 and the editor is
                // cleared. Empty text only shows a toast and leaves the edit open.
                if (status == 1) {
                    if (!et_detial.getText().toString().equals("")) {
                        status = 0;
                        ll_register_et.setVisibility(View.GONE);
                        tv_register_name.setText(et_detial.getText().toString());
                        InputMethodManager imm = (InputMethodManager)ra.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                        status = 0;
                        et_detial.setText("");
                    } else {
                        ToastUtils.toastShow(ra, "请输入姓名");
                    }
                } else if (status == 2) {
                    if (!et_detial.getText().toString().equals("")) {
                        status = 0;
                        ll_register_et.setVisibility(View.GONE);
                        tv_register_detail.setText(et_detial.getText().toString());
                        InputMethodManager imm = (InputMethodManager)ra.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                        status = 0;
                        et_detial.setText("");
                    }else {
                        // The empty-detail message depends on the mode, matching the hint that was
                        // set when the editor opened.
                        if (ra.isDoc != 1) {
                            ToastUtils.toastShow(ra, "请输入医院");
                        }else{
                            ToastUtils.toastShow(ra,"请输入详细地址");
                        }
                    }
                } else if (status == 3) {
                    if (!et_detial.getText().toString().equals("")) {
                        status = 0;
                        ll_register_et.setVisibility(View.GONE);
                        tv_register_town.setText(et_detial.getText().toString());
                        InputMethodManager imm = (InputMethodManager)ra.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                        status = 0;
                        et_detial.setText("");
                    } else {
                        ToastUtils.toastShow(ra, "请输入乡镇");
                    }
                } else if (status == 4) {
                    if (!et_detial.getText().toString().equals("")) {
                        status = 0;
                        ll_register_et.setVisibility(View.GONE);
                        tv_register_village.setText(et_detial.getText().toString());
                        InputMethodManager imm = (InputMethodManager)ra.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                        status = 0;
                        et_detial.setText("");
                    } else {
                        ToastUtils.toastShow(ra, "请输入村");
                    }
                } else if (status == 5) {
                    if (!et_detial.getText().toString().equals("")) {
                        status = 0;
                        ll_register_et.setVisibility(View.GONE);
                        tv_register_community.setText(et_detial.getText().toString());
                        InputMethodManager imm = (InputMethodManager)ra.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
                        status = 0;
                        et_detial.setText("");
                    } else {
                        ToastUtils.toastShow(ra, "请输入社区");
                    }
                } else if (status == 0) {
                    // Fields are checked top to bottom and only the first problem is reported. The
                    // placeholders "省", "市" and "区/县" count as unset, and the category is only
                    // required outside address mode.
                    if (TextUtils.isEmpty(tv_register_name.getText())) {
                        ToastUtils.toastShow(ra, "请输入姓名");
                    } else if (TextUtils.isEmpty(tv_register_sex.getText())) {
                        ToastUtils.toastShow(ra, "请选择性别");
                    } else if (tv_register_provence.getText().toString().equals("省") || TextUtils.isEmpty(tv_register_provence.getText())) {
                        ToastUtils.toastShow(ra, "请选择省份");
                    } else if (tv_register_city.getText().toString().equals("市") || TextUtils.isEmpty(tv_register_city.getText())) {
                        ToastUtils.toastShow(ra, "请选择市");
                    } else if (tv_register_part.getText().toString().equals("区/县") || TextUtils.isEmpty(tv_register_part.getText())) {
                        ToastUtils.toastShow(ra, "请选择县/区");
                    } else if (ra.isDoc != 1 && TextUtils.isEmpty(tv_register_category.getText())) {
                        ToastUtils.toastShow(ra, "请选择单位类别");
                    } else if (TextUtils.isEmpty(tv_register_detail.getText()) || tv_register_detail.getText().toString().contains("例：") ) {
                        // The message reuses the detail label set in initView, so it names the
                        // institution or the address to match the mode.
                        ToastUtils.toastShow(ra, "请输入"+tv_register_change_detail.getText().toString());
                    } else {
                        // isDoc selects the identity sent to the server and the parameter key used
                        // for the detail text: "hospital" for 0, 2 and 3, and "address" for 1.
                        String jiaose = null;
                        String address = null;
                        if (ra.isDoc == 0) {
                            jiaose = "doctor";
                            address = "hospital";
                        } else if (ra.isDoc == 1) {
                            jiaose = "patient";
                            address = "address";
                        } else if (ra.isDoc == 2) {
                            jiaose = "medics";
                            address="hospital";
                        } else if (ra.isDoc ==  3) {
                            jiaose = "nurse";
                            address="hospital";
                        }
                        String sex;
                        // Sex is sent as "1" for "女" and "0" for anything else; validation above
                        // has already ensured the row is not empty.
                        if (tv_register_sex.getText().toString().equals("女")) {
                            sex = "1";
                        } else {
                            sex = "0";
                        }
                        // Address-mode users are posted at once with the common fields only; no
                        // category or sub-location parameters are added.
                        if (ra.isDoc == 1) {
                            ra.showDialog();
                            OkHttpUtils.post().url(UrlConstant.REGISTER_INFO_TWO).
                                    addParams("realname", tv_register_name.getText().toString()).
                                    addParams("username", ra.phone).
                                    addParams("identity", jiaose).
                                    addParams(address, tv_register_detail.getText().toString()).
                                    addParams("province", tv_register_provence.getText().toString()).
                                    addParams("city", tv_register_city.getText().toString()).
                                    addParams("region", tv_register_part.getText().toString()).
                                    addParams("sex", sex).build().execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int i) {
                                    ra.hideDialog();
                                    ToastUtils.toastShow(ra, "网络连接超时");
                                }

                                @Override
                                public void onResponse(String s, int i) {
                                    ra.hideDialog();
                                    // A result with status_code 200 sends the user to
                                    // LoginActivity and finishes the host. Any other parsed result
                                    // shows the server's message. If parsing yields null, the
                                    // dialog is hidden and nothing else happens.
                                    Result result = GsonUtil.fromJson(s, Result.class);
                                    if (result != null && result.status_code == 200) {
                                        ToastUtils.toastShow(ra, "注册完成，请登录");
                                        readyGo(LoginActivity.class);
                                        ra.finish();
                                    } else if (result != null) {
                                        ToastUtils.toastShow(ra, result.message);
                                    }
                                }
                            });
                        } else {
                            // Institution users get a builder rather than an immediate request, so
                            // the category-dependent parameters below can be added before it is
                            // built.
                            PostFormBuilder builder = OkHttpUtils.post().url(UrlConstant.REGISTER_INFO_TWO).
                                    addParams("realname", tv_register_name.getText().toString()).
                                    addParams("username", ra.phone).
                                    addParams("identity", jiaose).
                                    addParams("unit_type", tv_register_category.getText().toString()).
                                    addParams(address, tv_register_detail.getText().toString()).
                                    addParams("province", tv_register_provence.getText().toString()).
                                    addParams("city", tv_register_city.getText().toString()).
                                    addParams("region", tv_register_part.getText().toString()).
                                    addParams("sex", sex);
                            // fangxing gates the request: it becomes 1 only for "其他" or when the
                            // category's required sub-rows are filled. For example, "村卫生室" with a
                            // town but an empty village falls through to the toast, and no request
                            // is sent.
                            int fangxing = 0;
                            if(tv_register_category.getText().equals("其他")){
                                fangxing=1;
                            }else if(tv_register_category.getText().equals("社区卫生服务中心")&&!TextUtils.isEmpty(tv_register_community.getText())){
                                fangxing =1;
                                builder.addParams("community",tv_register_community.getText().toString());
                            }else if(tv_register_category.getText().equals("社区卫生服务站")&&!TextUtils.isEmpty(tv_register_community.getText())){
                                fangxing =1;
                                builder.addParams("community",tv_register_community.getText().toString());
                            }else if(tv_register_category.getText().equals("村卫生室")&&!TextUtils.isEmpty(tv_register_village.getText())&&!TextUtils.isEmpty(tv_register_town.getText())){
                                fangxing =1;
                                // The town text is sent under "village" and the village text under
                                // "countryside".
                                builder.addParams("village",tv_register_town.getText().toString());
                                builder.addParams("countryside",tv_register_village.getText().toString());
                            }else if(tv_register_category.getText().equals("乡镇卫生院")&&!TextUtils.isEmpty(tv_register_town.getText())){
                                fangxing =1;
                                builder.addParams("village",tv_register_town.getText().toString());
                            }else {
                                ToastUtils.toastShow(getActivity(),"请填写"+tv_register_category.getText()+"详情");
                            }
                            if(fangxing==1) {
                                ra.showDialog();
                                builder.build().execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int i) {
                                        ra.hideDialog();
                                        ToastUtils.toastShow(ra, "网络连接超时");
                                    }

                                    @Override
                                    public void onResponse(String s, int i) {
                                        ra.hideDialog();
                                        Result result = GsonUtil.fromJson(s, Result.class);
                                        if (result != null && result.status_code == 200) {
                                            ToastUtils.toastShow(ra, "注册完成，请登录");
                                            readyGo(LoginActivity.class);
                                            ra.finish();
                                        } else if (result != null) {
                                            ToastUtils.toastShow(ra, result.message);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Index of the highlighted item in whichever popup is open. It is shared by showPopupWindow's
     * listeners and PopAdapter, and reset to 0 on every close, so the next popup starts fresh.
     */
    private int selectedPosition = 0;

    /**
     * Opens a full-screen list popup anchored on the root layout. dp sets the list height,
     * converted to pixels. A choice is written into textview only when the commit button is
     * pressed, which also clears the fields that depend on that row.
     */
    private void showPopupWindow(final List<String> list, final TextView textview, int dp) {
        View popView = View.inflate(ra, R.layout.pop_list, null);
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.showAtLocation((View) view.findViewById(R.id.rl_register_info), Gravity.CENTER, 0, 0);
        // A touch released above the top or below the bottom of pop_layout dismisses the popup.
        // Only the vertical bounds are compared, and returning true consumes every touch on the
        // popup root.
        popView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Top and bottom are read on each event in popView coordinates, the same space as
                // event.getY() for a listener on popView.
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
        params.height = DensityUtil.dip2px(ra, dp);
        listView.setLayoutParams(params);
        // Preselects the entry equal to the row's current text; the loop keeps overwriting, so the
        // last match wins. For example, list ["男","女"] with current text "女" gives 1, and no match
        // leaves 0.
        selectedPosition = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(textview.getText().toString())) {
                selectedPosition = i;
            }
        }
        final PopAdapter adapter = new PopAdapter(list);
        listView.setAdapter(adapter);
        // Scrolls the list so the preselected entry is in view.
        listView.setSelection(selectedPosition);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only moves the highlight; notifyDataSetChanged makes getView repaint the
                // rows with the new colours. Nothing is written until commit.
                selectedPosition = position;
                adapter.notifyDataSetChanged();
            }
        });
        popView.findViewById(R.id.tv_pop_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textview.setText(list.get(selectedPosition));
                // For the category row, the choice decides which sub-location rows show: "其他"
                // hides all three, the two community categories show only community, "村卫生室" shows
                // town and village, and "乡镇卫生院" shows only town. Any other text leaves visibility
                // unchanged.
                if (textview.getId() == R.id.tv_register_category) {
                    if (list.get(selectedPosition).equals("其他")) {
                        rl_register_town.setVisibility(View.GONE);
                        rl_register_village.setVisibility(View.GONE);
                        rl_register_community.setVisibility(View.GONE);
                    } else if (list.get(selectedPosition).equals("社区卫生服务站")||list.get(selectedPosition).equals("社区卫生服务中心")) {
                        rl_register_town.setVisibility(View.GONE);
                        rl_register_village.setVisibility(View.GONE);
                        rl_register_community.setVisibility(View.VISIBLE);
                    } else if (list.get(selectedPosition).equals("村卫生室")) {
                        rl_register_town.setVisibility(View.VISIBLE);
                        rl_register_village.setVisibility(View.VISIBLE);
                        rl_register_community.setVisibility(View.GONE);
                    } else if (list.get(selectedPosition).equals("乡镇卫生院")) {
                        rl_register_town.setVisibility(View.VISIBLE);
                        rl_register_village.setVisibility(View.GONE);
                        rl_register_community.setVisibility(View.GONE);
                    }
                } else if (textview.getId() == R.id.tv_register_provence) {
                    // A different province clears city, district, sub-location and detail, since
                    // all were chosen under the old province.
                    if (!list.get(selectedPosition).equals(old_province)) {
                        tv_register_city.setText("");
                        tv_register_part.setText("");
                        tv_register_town.setText("");
                        tv_register_village.setText("");
                        tv_register_community.setText("");
                        tv_register_detail.setText("");
                        old_province = list.get(selectedPosition);
                    }
                } else if (textview.getId() == R.id.tv_register_city) {
                    // A different city clears the district and everything below it, but leaves the
                    // province.
                    if (!list.get(selectedPosition).equals(old_city)) {
                        tv_register_part.setText("");
                        tv_register_town.setText("");
                        tv_register_village.setText("");
                        tv_register_community.setText("");
                        tv_register_detail.setText("");
                        old_city = list.get(selectedPosition);
                    }
                } else if (textview.getId() == R.id.tv_register_part) {
                    tv_register_town.setText("");
                    tv_register_village.setText("");
                    tv_register_community.setText("");
                    tv_register_detail.setText("");
                }
                // Resetting here and on every dismiss path keeps a stale index from carrying into
                // the next popup.
                selectedPosition = 0;
                popupWindow.dismiss();
            }
        });
        popView.findViewById(R.id.tv_pop_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                selectedPosition = 0;
            }
        });
    }

    /**
     * Row adapter for the popup list. It reads the fragment's selectedPosition to colour the
     * highlighted row differently, so the adapter's appearance depends on state owned by the outer
     * class.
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
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row view is inflated on every call; convertView is not reused.
            View v = View.inflate(ra, R.layout.item_pop_list, null);
            TextView textView = (TextView) v.findViewById(R.id.tv_item_pop_list);
            textView.setText(list.get(position));
            if (selectedPosition != -1 && selectedPosition == position) {
                textView.setTextColor(0xffFB7DA6);
            } else {
                textView.setTextColor(0xff999999);
            }
            return v;
        }
    }

    /**
     * These view fields are declared after the methods but are assigned in initView and read in
     * onClick and showPopupWindow, like the fields at the top.
     */
    private RelativeLayout rl_register_category;
    private TextView tv_register_category;
    private RelativeLayout rl_register_town, rl_register_village, rl_register_community;
    private TextView tv_register_town, tv_register_village, tv_register_community;

}
