/*
 * Fragment that shows and edits the sex, identity and province/city/district/street address of the
 * profile tied to the stored token. On creation it sets up the host activity's title bar, reads an
 * optional "identity" argument and loads the current profile from the server into the row text
 * views. Tapping a row opens a full-screen popup list through showPopupWindow, filled from fixed
 * option lists or from province, city and district lists fetched from the server, each request
 * keyed by the level above it. Tapping the address row opens an inline text panel instead. The
 * status field says whether that panel is open, and both title-bar handlers branch on it.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.EditDataActivity;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.base.BaseFragment;
import com.ixnotix.jicengyisheng.base.Result;
import com.ixnotix.jicengyisheng.bean.MineInfo;
import com.ixnotix.jicengyisheng.utils.DensityUtil;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;

public class EditDataNormalFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity, cast to EditDataActivity in onCreateView; used as the context for toasts,
     * progress dialogs, the keyboard service and popup inflation.
     */
    private BaseActivity activity;
    private View view;

    private TextView et_detial;
    private LinearLayout ll_register_et;
    private RelativeLayout rl_register_identity_choice;
    private RelativeLayout rl_register_sex;
    private RelativeLayout rl_register_provence;
    private RelativeLayout rl_register_city;
    private RelativeLayout rl_register_part;
    private RelativeLayout rl_register_detail;

    private TextView tv_register_identity_choice;
    private TextView tv_register_sex;
    private TextView tv_register_provence;
    private TextView tv_register_city;
    private TextView tv_register_part;
    private TextView tv_register_detail;
    /**
     * 0 means the field rows are in use and 2 means the inline address panel ll_register_et is
     * open; only the address row sets 2, and clickLeft and clickRight read it to decide what the
     * title buttons do.
     */
    private int status = 0;
    /**
     * Value of the "identity" argument, or empty when reading the arguments throws; when it equals
     * "patient" it overrides the identity label after the profile loads.
     */
    private String user_identity = "";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_edit_data_normal, null);
        // The cast only succeeds when this fragment is hosted by EditDataActivity.
        activity = (EditDataActivity)getActivity();
        // The first listener passed to initTitle runs clickRight and the second runs clickLeft, so
        // the same two buttons either edit the address panel or save and leave, depending on
        // status.
        activity.initTitle("我的资料", "完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickRight();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickLeft();
            }
        });
        // With no arguments set, getArguments() returns null and the resulting exception leaves
        // user_identity empty.
        try{
            user_identity = getArguments().getString("identity");
        }catch (Exception e){
            user_identity = "";
        }
        // Each row layout routes its taps to onClick here by view id, while its paired TextView
        // holds the value that is shown, validated and sent.
        rl_register_identity_choice = (RelativeLayout)view.findViewById(R.id.rl_register_identity_choice);
        rl_register_identity_choice.setOnClickListener(this);
        tv_register_identity_choice = (TextView)view.findViewById(R.id.tv_register_identity_choice);
        rl_register_sex = (RelativeLayout)view.findViewById(R.id.rl_register_sex);
        rl_register_sex.setOnClickListener(this);
        tv_register_sex = (TextView)view.findViewById(R.id.tv_register_sex);
        rl_register_provence = (RelativeLayout)view.findViewById(R.id.rl_register_provence);
        rl_register_provence.setOnClickListener(this);
        tv_register_provence = (TextView)view.findViewById(R.id.tv_register_provence);
        rl_register_city = (RelativeLayout)view.findViewById(R.id.rl_register_city);
        rl_register_city.setOnClickListener(this);
        tv_register_city = (TextView)view.findViewById(R.id.tv_register_city);
        rl_register_part = (RelativeLayout)view.findViewById(R.id.rl_register_part);
        rl_register_part.setOnClickListener(this);
        tv_register_part = (TextView)view.findViewById(R.id.tv_register_part);
        rl_register_detail = (RelativeLayout)view.findViewById(R.id.rl_register_detail);
        rl_register_detail.setOnClickListener(this);
        tv_register_detail = (TextView)view.findViewById(R.id.tv_register_detail);

        // Text field inside the address panel; it is filled from and copied back to
        // tv_register_detail.
        et_detial = (TextView) view.findViewById(R.id.et_detial);
        ll_register_et = (LinearLayout)view.findViewById(R.id.ll_register_et);
        // consume clicks so they don't reach the views below the input panel
        ll_register_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Runs after every view is bound, because the response callback writes straight into the
        // row text views.
        initData();
        return view;
    }

    /**
     * With the panel open, any typed text is discarded and tv_register_detail keeps its old value;
     * the keyboard and panel are hidden and status returns to 0. With the panel closed, the press
     * leaves the screen.
     */
    private void clickLeft(){
        if(status != 0){
            status = 0;
            et_detial.setText("");
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            ll_register_et.setVisibility(View.GONE);
        }else{
            activity.finish();
        }
    }
    /**
     * Acts by status: 2 commits the panel text into the address row, and 0 validates every row and
     * posts the profile.
     */
    private void clickRight(){


        if(status == 1){

        }else if(status == 2){
            // Empty panel text is refused with a toast, and the panel stays open with status still
            // 2.
            if(!et_detial.getText().toString().equals("")){
                status = 0;
                ll_register_et.setVisibility(View.GONE);
                tv_register_detail.setText(et_detial.getText().toString());
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                status = 0;
                et_detial.setText("");
            }else{
            ToastUtils.toastShow(activity, "请输入详细地址");
        }
        }else if(status == 0){
            // Rows are checked top to bottom and only the first missing one is reported; the
            // layout placeholders "省", "市" and "区/县" count as unset just like empty text.
            if (TextUtils.isEmpty(tv_register_sex.getText())){
                ToastUtils.toastShow(activity,"请选择性别");
            }else if (tv_register_provence.getText().toString().equals("省") || TextUtils.isEmpty(tv_register_provence.getText())){
                ToastUtils.toastShow(activity,"请选择省份");
            }else if (tv_register_city.getText().toString().equals("市") || TextUtils.isEmpty(tv_register_city.getText())){
                ToastUtils.toastShow(activity,"请选择市");
            }else if (tv_register_part.getText().toString().equals("区/县") || TextUtils.isEmpty(tv_register_part.getText())){
                ToastUtils.toastShow(activity,"请选择县/区");
            }else if (TextUtils.isEmpty(tv_register_detail.getText())){
                ToastUtils.toastShow(activity,"请输入详细地址");
            }else {
                // The token travels as a query parameter, and the profile fields go in the POST
                // form body.
                String url = UrlConstant.MODIFY_INFO_TWO + "?token=" + SPUtils.getToken(activity);
                String sex;
                // 女 is sent as "1" and anything else as "0", which matches initData showing 男 only
                // for "0".
                if(tv_register_sex.getText().toString().equals("女")){
                    sex = "1";
                }else{
                    sex = "0";
                }
                // The identity parameter is always "patient" here; other identities are edited in
                // EditDataFragment, which the identity popup switches to.
                OkHttpUtils.post().url(url)
                        .addParams("sex", sex)
                        .addParams("identity", "patient")
                        .addParams("province", tv_register_provence.getText().toString())
                        .addParams("city", tv_register_city.getText().toString())
                        .addParams("region", tv_register_part.getText().toString())
                        .addParams("address", tv_register_detail.getText().toString())
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int i) {
                                ToastUtils.toastShow(activity,"连接出现了问题，请稍后再试！");
                            }

                            @Override
                            public void onResponse(String s, int i) {
                                // Only a parsed result with status_code 200 shows the success
                                // toast and closes the activity; any other response leaves the
                                // screen open with no message.
                                Result result = GsonUtil.fromJson(s, Result.class);
                                if(result != null && result.status_code == 200){
                                    ToastUtils.toastShow(activity, "修改成功");
                                    activity.finish();
                                }
                            }
                        });
            }
        }

    }
    /**
     * Shows the progress dialog, GETs PC_ME with the token, and fills the address, identity and
     * sex rows from the profile in the response. The dialog is hidden in both callbacks.
     */
    private void initData() {
        showDialog();
        OkHttpUtils
                .get()
                .url(UrlConstant.PC_ME.concat("?token=").concat(SPUtils.getToken(mContext)))
                .build()
                .execute(new StringCallback() {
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
                        MineInfo mi = GsonUtil.fromJson(response, MineInfo.class);
                        // A response without data or profile is treated as an expired login, and
                        // the rows keep their layout defaults.
                        if (mi == null || mi.data == null || mi.data.profile == null) {
                            ToastUtils.toastShow(mContext, "登录已过期,请重新登录");
                            return;
                        }
                        // Province, city, district and street are copied as returned; the
                        // old_province and old_city values used by the popup are not seeded here.
                        tv_register_provence.setText(mi.data.profile.province);
                        tv_register_city.setText(mi.data.profile.city);
                        tv_register_part.setText(mi.data.profile.region);
                        tv_register_detail.setText(mi.data.profile.address);

                        try{
                            // patient maps to 其他, nurse to 护士 and medics to 卫生员, and any other
                            // value, including null, maps to 医生.
                            if("patient".equals(mi.data.profile.identity)){
                                tv_register_identity_choice.setText("其他");
                            }else if("nurse".equals(mi.data.profile.identity)){
                                tv_register_identity_choice.setText("护士");
                            }else if("medics".equals(mi.data.profile.identity)){
                                tv_register_identity_choice.setText("卫生员");
                            }else{
                                tv_register_identity_choice.setText("医生");
                            }
                        }catch (Exception e){

                        }
                        try{
                            // Only "0" shows 男; any other value, including a missing one, shows 女.
                            if("0".equals(mi.data.profile.sex)){
                                tv_register_sex.setText("男");
                            }else{
                                tv_register_sex.setText("女");
                            }
                        }catch (Exception e){

                        }
                       // Runs after the server mapping, so a "patient" argument wins over the
                       // identity from the server.
                       if(user_identity.equals("patient")){
                           tv_register_identity_choice.setText("其他");
                       }
                    }
                });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_register_identity_choice:
                ArrayList<String> list_identity_choice = new ArrayList<>();
                list_identity_choice.add("医生");
                list_identity_choice.add("护士");
                list_identity_choice.add("卫生员");
                list_identity_choice.add("其他");
                // The last argument is the list height in dp: 164 for four options and 82 for two
                // works out to 41 dp per entry, while the server-filled lists use a fixed 200.
                showPopupWindow(list_identity_choice, tv_register_identity_choice,164);
                break;
            case R.id.rl_register_sex:
                List<String> list = new ArrayList<String>();
                list.add("男");
                list.add("女");
                showPopupWindow(list,tv_register_sex,82);
                break;
            case R.id.rl_register_provence:
                // The province response is a JSON array of objects whose "name" strings form the
                // list. If parsing fails, the trace is only printed and no popup opens.
                activity.showDialog();
                OkHttpUtils.post().url(UrlConstant.GET_PROVENCE).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        activity.hideDialog();
                        ToastUtils.toastShow(activity, "网络连接超时");
                    }

                    @Override
                    public void onResponse(String s, int i) {
                        activity.hideDialog();
                        try {
                            JSONArray jsonArray = new JSONArray(s);
                            List<String> list = new ArrayList<String>();
                            for(int j=0;j<jsonArray.length();j++){
                                list.add(jsonArray.getJSONObject(j).getString("name"));
                            }
                            showPopupWindow(list,tv_register_provence,200);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case R.id.rl_register_city:
                // A city list needs a province first, using the same placeholder and empty checks
                // as clickRight.
                if(tv_register_provence.getText().toString().equals("省") || TextUtils.isEmpty(tv_register_provence.getText())){
                    ToastUtils.toastShow(activity,"请选择省份");
                }else{
                    activity.showDialog();
                    // Posts the chosen province as "name"; the response is a JSON array of plain
                    // strings.
                    OkHttpUtils.post().url(UrlConstant.GET_CITY).addParams("name",tv_register_provence.getText().toString()).build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            activity.hideDialog();
                            ToastUtils.toastShow(activity, "网络连接超时");
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            activity.hideDialog();
                            try {
                                List<String> list = new ArrayList<String>();
                                JSONArray jsonArray = new JSONArray(s);
                                for(int j=0;j<jsonArray.length();j++){
                                    list.add(jsonArray.getString(j));
                                }
                                showPopupWindow(list,tv_register_city,200);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;
            case R.id.rl_register_part:
                // A district list needs a city first, and the request posts the city as
                // "city_name".
                if(tv_register_city.getText().toString().equals("市") || TextUtils.isEmpty(tv_register_city.getText())){
                    ToastUtils.toastShow(activity,"请选择市");
                }else{
                    activity.showDialog();
                    OkHttpUtils.post().url(UrlConstant.GET_PART).addParams("city_name",tv_register_city.getText().toString()).build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            activity.hideDialog();
                            ToastUtils.toastShow(activity, "网络连接超时");
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            activity.hideDialog();
                            try {
                                List<String> list = new ArrayList<String>();
                                JSONArray jsonArray = new JSONArray(s);
                                for(int j=0;j<jsonArray.length();j++){
                                    list.add(jsonArray.getString(j));
                            }
                                showPopupWindow(list,tv_register_part,200);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;
            case R.id.rl_register_detail:
                // Opens the inline panel prefilled with the current address, and status 2 makes
                // the right title button commit it.
                status = 2;
                et_detial.setHint("详细地址");
                et_detial.setText(tv_register_detail.getText().toString());
                ll_register_et.setVisibility(View.VISIBLE);
                break;
        }
    }
    /**
     * Shows a focusable full-screen popup centred on rl_register_info. The entry matching the text
     * view's current text is preselected, taps only move the highlight, and the confirm button
     * writes the highlighted entry into the text view. The height argument sets the list height in
     * dp.
     */
    private void showPopupWindow(final List<String> list, final TextView textview, int height){
        final View popView = View.inflate(activity, R.layout.pop_list, null);
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);//使其聚焦
        popupWindow.setBackgroundDrawable(new ColorDrawable());//设置空的背景

        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);//动画效果
        popupWindow.showAtLocation((View) view.findViewById(R.id.rl_register_info), Gravity.CENTER, 0, 0);

        //点击外部关闭
        popView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int height = popView.findViewById(R.id.pop_layout).getTop();
                int height2 = popView.findViewById(R.id.pop_layout).getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height || y > height2) {
                        popupWindow.dismiss();
                        selectedPosition = 0;
                    }

                }
                return true;
            }
        });

        final ListView listView = (ListView) popView.findViewById(R.id.lv_pop_list);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView.getLayoutParams();
        params.height = DensityUtil.dip2px(activity, height);
        listView.setLayoutParams(params);
        //满足文本相同时选中
        selectedPosition = 0;
        for(int i=0;i<list.size();i++){
            if(list.get(i).equals(textview.getText().toString()))
                selectedPosition = i;
        }
        final PopAdapter adapter = new PopAdapter(list);
        listView.setAdapter(adapter);
        // Scrolls the list so the preselected entry is visible.
        listView.setSelection(selectedPosition);

        //        listview的点击监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the highlight moves; the target text view changes on confirm.
                selectedPosition = position;
                adapter.notifyDataSetChanged();
            }
        });

        //        确定按钮的点击监听
        popView.findViewById(R.id.tv_pop_commit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                textview.setText(list.get(selectedPosition));
                // Choosing 医生, 护士 or 卫生员 replaces this fragment with EditDataFragment, passing the
                // matching English identity key; choosing 其他 stays here.
                if(textview.getId() == R.id.tv_register_identity_choice){
                    String choice_identity = tv_register_identity_choice.getText().toString().trim();
                    LogUtils.i("tag", choice_identity);
                    if(!choice_identity.equals("其他") && !TextUtils.isEmpty(choice_identity)) {
                        Bundle bundle = new Bundle();
                        if(choice_identity.equals("医生")){
                            bundle.putString("identity", "doctor");
                        }else if(choice_identity.equals("卫生员")){
                            bundle.putString("identity", "medics");
                        }else if(choice_identity.equals("护士")){
                            bundle.putString("identity", "nurse");
                        }
                        EditDataFragment f = new EditDataFragment();
                        f.setArguments(bundle);
                        skip2FragmentWithoutBS(R.id.ll_edit_data_container_formal, f);
                    }
                }
                //        每次选择省或市后清空之后的数据
                if(textview.getId() == R.id.tv_register_provence){
                    if(!list.get(selectedPosition).equals(old_province)){
                        tv_register_city.setText("");
                        tv_register_part.setText("");
                        old_province = list.get(selectedPosition);
                    }
                }else if(textview.getId() == R.id.tv_register_city){
                    if(!list.get(selectedPosition).equals(old_city)){
                        tv_register_part.setText("");
                        old_city = list.get(selectedPosition);
                    }
                }
                // selectedPosition is shared by every popup, so it is reset to 0 before the next
                // one opens.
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
     * Last province and city confirmed in a popup; compared on confirm to decide whether to clear
     * the dependent rows.
     */
    private String old_province = "";
    private String old_city = "";
    /**
     * Highlighted index in the open popup; written by the popup listeners and read by
     * PopAdapter.getView. Only one popup shows at a time.
     */
    private int selectedPosition = 0;

    /**
     * List adapter for the popup. It inflates a fresh row on each getView and colours it by the
     * outer selectedPosition, so notifyDataSetChanged after a tap recolours every row.
     */
    class PopAdapter extends BaseAdapter{
        List<String> list = null;
        public PopAdapter(List<String> list){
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
            View v = View.inflate(activity, R.layout.item_pop_list, null);
            TextView textView = (TextView)v.findViewById(R.id.tv_item_pop_list);
            textView.setText(list.get(position));
            // The highlighted row is pink, and every other row is grey.
            if(selectedPosition != -1 && selectedPosition == position)
                textView.setTextColor(0xFFFB7DA6);
            else
                textView.setTextColor(0xFF999999);
            return v;
        }

    }
}
