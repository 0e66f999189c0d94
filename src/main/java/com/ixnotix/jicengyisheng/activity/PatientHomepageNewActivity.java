/*
 * Shows one householder's profile page: the avatar, name, address and a grid of family members are
 * fetched by GET with the householder id from the intent. A popup POSTs notification text to that
 * same id. Below these sits a fixed three-row service list. Each row's detail section opens and
 * closes from its arrow icon, and the open or closed state per row is kept in the service_open array, so it
 * survives view recycling and redraws. initView must run before initData, because both the list
 * adapter attachment and the response callback use the views it binds.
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.base.Result;
import com.ixnotix.jicengyisheng.base.SuperAdapter;
import com.ixnotix.jicengyisheng.bean.PatientHomepageBean;
import com.ixnotix.jicengyisheng.utils.DensityUtil;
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
public class PatientHomepageNewActivity extends BaseActivity implements View.OnClickListener {
    private CircleImageView civ_patient_homepage;
    private TextView tv_patient_homepage_name;
    private TextView tv_patient_homepage_content;
    private GridView gv_patient_homepage;
    private TextView tv_patient_homepage_content_one;

    private TextView patient_home_history;
    private TextView patient_home_current;
    private TextView patient_home_medicine;
    /**
     * Backed by ListAdapter, so it always shows exactly three rows.
     */
    private ListView patient_home_service;


    /**
     * 签约状态
     */
    private int contract_status;
    /**
     * 户主id
     */
    private String householder_user_id;
    /**
     * One adapter instance is created with the activity. The row click handlers call
     * notifyDataSetChanged on this same field.
     */
    private ListAdapter adapter = new ListAdapter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_homepage_new);
        if (getIntent() != null && getIntent().getExtras() != null) {
            householder_user_id = getIntent().getExtras().getString("householder_user_id");
            // Read with getInt, so it is 0 when the key is absent; only the value 4 enables the
            // send button in initView.
            contract_status = getIntent().getExtras().getInt("contract_status");
            LogUtils.i("户主id", householder_user_id + "---" + contract_status);
        }
        initView();
        initData();
    }

    int height;
    /**
     * Open flag for each service row, indexed by adapter position: 0 hides the row's detail layout
     * and any other value shows it. It needs at least as many entries as ListAdapter.getCount
     * returns.
     */
    int[] service_open = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * The service list gets its adapter synchronously before the request starts, so its rows
     * appear even when the fetch fails. The profile fields are filled later by the callback.
     */
    private void initData() {
        height = DensityUtil.dip2px(getApplicationContext(), 40) * 10;
        patient_home_service.setAdapter(adapter);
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
                // layout.
                if (phb != null && phb.data != null) {
                    if (!TextUtils.isEmpty(phb.data.avatar)) {
                        Glide.with(mContext).load(phb.data.avatar).asBitmap().into(civ_patient_homepage);
                    }
                    String address;
                    // The province is dropped when it equals the city. Example: province X, city
                    // X, region Y, address Z gives XYZ; province P with city X gives PXYZ.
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

    private void initView() {
        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        civ_patient_homepage = (CircleImageView) findViewById(R.id.civ_patient_homepage);
        tv_patient_homepage_name = (TextView) findViewById(R.id.tv_patient_homepage_name);
        tv_patient_homepage_content = (TextView) findViewById(R.id.tv_patient_homepage_content);
        tv_patient_homepage_content_one = (TextView) findViewById(R.id.tv_patient_homepage_content_one);
        patient_home_history = (TextView) findViewById(R.id.patient_home_history);
        patient_home_current = (TextView) findViewById(R.id.patient_home_current);
        patient_home_medicine = (TextView) findViewById(R.id.patient_home_medicine);
        patient_home_service = (ListView) findViewById(R.id.patient_home_service);


        TextView tv_patient_homepage_send = (TextView) findViewById(R.id.tv_patient_homepage_send);
        tv_patient_homepage_send.setOnClickListener(this);
        // The send button always gets the click listener, but it is restyled and enabled only when
        // contract_status is 4; otherwise it keeps whatever the layout gives it.
        if (contract_status == 4) {
            tv_patient_homepage_send.setBackgroundResource(R.drawable.button_all_corner);
            tv_patient_homepage_send.setEnabled(true);
        }
        gv_patient_homepage = (GridView) findViewById(R.id.gv_patient_homepage);

        // Neither embedded list takes focus, which leaves focus to the other views on the page.
        gv_patient_homepage.setFocusable(false);
        patient_home_service.setFocusable(false);

    }

    @Override
    public void onClick(View v) {
        // Only the back button and the send button use this listener.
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
     * Builds a new full-screen popup on each call (MATCH_PARENT) and centres it in the
     * window; it is focusable so the text field can take input.
     */
    private void showPopupWindow() {
        View popView = View.inflate(mContext, R.layout.pop_patient_homepage, null);
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.showAtLocation(tv_patient_homepage_content, Gravity.CENTER, 0, 0);

        final EditText et_pop_patient_homepage = (EditText) popView.findViewById(R.id.et_pop_patient_homepage);
        TextView tv_pop_patient_homepage_send = (TextView) popView.findViewById(R.id.tv_pop_patient_homepage_send);
        tv_pop_patient_homepage_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_pop_patient_homepage.getText().toString();
                // Empty text keeps the popup open and shows a toast. Otherwise the request starts
                // and the popup closes without waiting for the reply.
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
     * The server's message is shown only when status_code is 200; any other code, or a body that
     * parses to null, shows nothing.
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
     * Caches a grid cell's child views in its tag, so recycled cells skip findViewById.
     */
    private class ViewHolder {
        CircleImageView civ_item_patient_homepage;
        TextView tv_item_patient_identity;
        TextView tv_item_patient_name;
    }

    /**
     * Sets only each member's relation and name. The cell's image view is never loaded here, so it
     * shows whatever the item layout gives it.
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
            return convertView;
        }
    }

    /**
     * Caches a service row's detail layout and its toggle arrow in the row's tag.
     */
    class Holder {
        LinearLayout ll_service;
        ImageView iv_service_down;
    }

    /**
     * A fixed-size adapter of three rows with no backing data, so getItem returns null and every
     * id is 0. Each row's content comes from the inflated layout plus its service_open flag.
     */
    class ListAdapter extends BaseAdapter {
        public int getCount() {
            return 3;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates with a null parent, so the layout params on the row's XML root are not applied.
         */
        public View getView(final int position, View view, ViewGroup parent) {
            final Holder holder;
            if (view == null) {
                holder = new Holder();
                view = View.inflate(mContext, R.layout.item_patient_home_service, null);
                holder.iv_service_down = (ImageView) view.findViewById(R.id.iv_service_down);
                holder.ll_service = (LinearLayout) view.findViewById(R.id.ll_service);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            // Visibility is reapplied from service_open on every bind, because a recycled row may still show
            // another position's state.
            if (service_open[position] == 0) {
                holder.ll_service.setVisibility(View.GONE);
            } else {
                holder.ll_service.setVisibility(View.VISIBLE);
            }

            // A fresh listener is set on each bind and captures this row's holder and position. A
            // tap flips both the detail layout and service_open[position], then rebinds all rows from service_open.
            // Example: tapping row 1 while it is closed sets service_open[1] to 1 and shows its section.
            holder.iv_service_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.ll_service.getVisibility() == View.VISIBLE) {
                        holder.ll_service.setVisibility(View.GONE);
                        service_open[position] = 0;
                        adapter.notifyDataSetChanged();
                    } else {
                        holder.ll_service.setVisibility(View.VISIBLE);
                        service_open[position] = 1;
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            return view;
        }
    }
}
