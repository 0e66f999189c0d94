/*
 * Shows one householder's profile page. onCreate reads the householder id and contract status from
 * the intent extras, initView binds the views and wires the clicks, and initData fetches the
 * profile by GET to fill the avatar, name, address and a grid of family members. The avatar field
 * is shared between that response callback and MyGridViewAdapter, which reuses it for the
 * householder's own cell. The send button opens a full-screen popup whose text sendNotification
 * POSTs to the same householder id. initView must run before initData because the response
 * callback writes into the view fields that initView assigns.
 */
package com.ixnotix.jicengyisheng.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.base.Result;
import com.ixnotix.jicengyisheng.base.SuperAdapter;
import com.ixnotix.jicengyisheng.bean.PatientHomepageBean;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.ixnotix.jicengyisheng.view.CircleImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * 患者主页
 */
public class PatientHomepageActivity extends BaseActivity implements View.OnClickListener {
    private CircleImageView civ_patient_homepage;
    private TextView tv_patient_homepage_name;
    private TextView tv_patient_homepage_content;
    private GridView gv_patient_homepage;

    /**
     * Householder avatar URL, set only when the profile response carries a non-empty one;
     * otherwise it stays null and the grid hands null to Glide for the householder cell.
     */
    private String avatar;
    /**
     * Read with getInt, so it is 0 when the key is absent; only the value 4 turns the send button
     * on in initView.
     */
    private int contract_status;
    /**
     * Used both as the query parameter of the profile fetch and as the recipient user_id of every
     * notification sent from the popup.
     */
    private String householder_user_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_homepage);
        // Without extras both fields keep their defaults, null and 0, and the profile request is
        // still started.
        if (getIntent() != null && getIntent().getExtras() != null) {
            householder_user_id = getIntent().getExtras().getString("householder_user_id");
            contract_status = getIntent().getExtras().getInt("contract_status");
            LogUtils.i("户主id", householder_user_id + "---" + contract_status);
        }
        initView();
        initData();
    }

    /**
     * Starts the profile request and returns at once; the callbacks run later and write straight
     * into the views bound by initView.
     */
    private void initData() {
        OkHttpUtils.get().url(UrlConstant.GET_PATIENT_INFO + TOKEN)
                .addParams("householder_user_id", householder_user_id)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.i("error", e.toString());
                ToastUtils.toastShow(mContext, "网络连接异常");
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.i("response", response);
                PatientHomepageBean phb = GsonUtil.fromJson(response, PatientHomepageBean.class);
                // A null bean or null data skips every update, so the page keeps the inflated
                // layout as it is.
                if (phb != null && phb.data != null) {
                    if (!TextUtils.isEmpty(phb.data.avatar)) {
                        Glide.with(mContext).load(phb.data.avatar).asBitmap().into(civ_patient_homepage);
                        avatar = phb.data.avatar;
                    }
                    String address;
                    // The province is dropped when it equals the city, so it is not repeated.
                    // Example: province X, city X, region Y, address Z gives XYZ; province P with
                    // city X gives PXYZ.
                    if (phb.data.province.equals(phb.data.city)) {
                        address = phb.data.city + phb.data.region + phb.data.address;
                    } else {
                        address = phb.data.province + phb.data.city + phb.data.region + phb.data.address;
                    }
                    tv_patient_homepage_content.setText(address);
                    tv_patient_homepage_name.setText(phb.data.name);
                    // A missing or empty member list leaves the grid with no adapter, so it shows
                    // nothing.
                    if (phb.data.member_list != null && !phb.data.member_list.isEmpty()) {
                        MyGridViewAdapter adapter = new MyGridViewAdapter(phb.data.member_list);
                        gv_patient_homepage.setAdapter(adapter);
                    }
                }
            }
        });
    }

    /**
     * The send button always gets the click listener, but its background and enabled state change
     * only when contract_status is 4; otherwise it keeps whatever the layout gives it.
     */
    private void initView() {
        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        civ_patient_homepage = (CircleImageView) findViewById(R.id.civ_patient_homepage);
        tv_patient_homepage_name = (TextView) findViewById(R.id.tv_patient_homepage_name);
        tv_patient_homepage_content = (TextView) findViewById(R.id.tv_patient_homepage_content);
        TextView tv_patient_homepage_send = (TextView) findViewById(R.id.tv_patient_homepage_send);
        tv_patient_homepage_send.setOnClickListener(this);
        if (contract_status == 4) {
            tv_patient_homepage_send.setBackgroundResource(R.drawable.button_all_corner);
            tv_patient_homepage_send.setEnabled(true);
        }
        gv_patient_homepage = (GridView) findViewById(R.id.gv_patient_homepage);
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the send button are registered with this listener, so these two
        // ids are the only cases.
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.tv_patient_homepage_send:
                showPopupWindow();
                break;
        }
    }

    /**
     * A new popup is built on each call; width and height are MATCH_PARENT, so it covers the whole
     * window.
     */
    private void showPopupWindow() {
        View popView = View.inflate(mContext, R.layout.pop_patient_homepage, null);
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so that the text field can take keyboard input and the back key reaches the
        // popup.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        // The address view is only the anchor that supplies the window; CENTER with zero offsets
        // puts the popup in the middle.
        popupWindow.showAtLocation(tv_patient_homepage_content, Gravity.CENTER, 0, 0);

        final EditText et_pop_patient_homepage = (EditText) popView.findViewById(R.id.et_pop_patient_homepage);
        TextView tv_pop_patient_homepage_send = (TextView) popView.findViewById(R.id.tv_pop_patient_homepage_send);
        tv_pop_patient_homepage_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_pop_patient_homepage.getText().toString();
                // Empty text keeps the popup open and shows a toast. Otherwise the request starts
                // and the popup closes at once, without waiting for the server's reply.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.toastShow(mContext, "发送内容不能为空");
                } else {
                    sendNotification(content);
                    popupWindow.dismiss();
                }
            }
        });
        ImageButton ib_pop_patient_homepage_close = (ImageButton) popView.findViewById(R.id.ib_pop_patient_homepage_close);
        ib_pop_patient_homepage_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Sends the text to the householder's user id. The server's message is toasted only when
     * status_code is 200; any other code, or a body that parses to null, shows nothing.
     */
    private void sendNotification(String content) {
        OkHttpUtils.post().url(UrlConstant.DOCTOR_SEND_NOTIFICATION + TOKEN)
                .addParams("user_id", householder_user_id)
                .addParams("content", content)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.i("error", e.toString());
                ToastUtils.toastShow(mContext, "发送失败");
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.i("response", response);
                Result result = GsonUtil.fromJson(response, Result.class);
                if (result != null && result.status_code == 200) {
                    ToastUtils.toastShow(mContext, result.message);
                }
            }
        });
    }

    /**
     * Holds the three child views of a grid cell in the cell's tag, so that recycled cells skip
     * findViewById.
     */
    private class ViewHolder {
        CircleImageView civ_item_patient_homepage;
        TextView tv_item_patient_identity;
        TextView tv_item_patient_name;
    }

    /**
     * Renders each family member as a relation label, a name and an avatar from the list that
     * SuperAdapter holds.
     */
    private class MyGridViewAdapter extends SuperAdapter<PatientHomepageBean.DataBean.MemberListBean> {
        private MyGridViewAdapter(List<PatientHomepageBean.DataBean.MemberListBean> list) {
            super(list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gv_patient_homepage, parent, false);
                holder = new ViewHolder();
                holder.civ_item_patient_homepage = (CircleImageView) convertView.findViewById(R.id.civ_item_patient_homepage);
                holder.tv_item_patient_identity = (TextView) convertView.findViewById(R.id.tv_item_patient_identity);
                holder.tv_item_patient_name = (TextView) convertView.findViewById(R.id.tv_item_patient_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_item_patient_identity.setText(list.get(position).relation);
            holder.tv_item_patient_name.setText(list.get(position).name);
            // The image comes from the member's own URL if it has one. If it is empty and the
            // relation equals "户主", the householder avatar field is used; otherwise the bundled
            // placeholder. Every branch loads into the view, so a recycled cell never keeps an
            // earlier member's image.
            if (TextUtils.isEmpty(list.get(position).avatar)) {
                if ("户主".equals(list.get(position).relation)) {
                    Glide.with(mContext).load(avatar).asBitmap().into(holder.civ_item_patient_homepage);
                } else {
                    Glide.with(mContext).load(R.drawable.fd_img_pat).asBitmap().into(holder.civ_item_patient_homepage);
                }
            } else {
                Glide.with(mContext).load(list.get(position).avatar).asBitmap().into(holder.civ_item_patient_homepage);
            }
            return convertView;
        }
    }
}
