/*
 * Shows the members of one family in a list. onCreate reads the family_id extra, then initView
 * shows the loading state and attaches FamilyAdapter over the shared list field. initData then
 * fetches members by GET with the stored token and family_id. A parsed response with data is
 * appended to list and the adapter redraws; a network failure, or a response that parses to
 * nothing or has no data, switches to the error view, whose click runs initData again.
 */
package com.ixnotix.jicengyisheng.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.bean.EachFamilyBean;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.ixnotix.jicengyisheng.view.CircleImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 家庭成员
 */

public class SignEachFamilyActivity extends BaseActivity {

    private ListView lv_count;
    private FamilyAdapter adapter;
    private String familyId;
    /**
     * Backing store for FamilyAdapter; it starts empty and grows only through addAll in
     * onResponse, so the list shows no rows until a response with data arrives.
     */
    private List<EachFamilyBean.DataBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_each_family);
        initTitle("家庭成员", null, null);
        // Read before initData, which sends it as the family_id parameter; getStringExtra yields
        // null if the caller supplied no such extra.
        familyId = getIntent().getStringExtra("family_id");
        initView();
        initData();
    }

    private void initData() {
        OkHttpUtils.get()
                .url(UrlConstant.SIGN_EACH_FAMILY)
                .addParams("token",SPUtils.getToken(mContext))
                .addParams("family_id",familyId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.toastShow(mContext, "网络连接异常");
                        hideErrorAndLoading();
                        showError();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The loading or error view is hidden first, so when showError follows,
                        // the error view is the only state left on screen.
                        hideErrorAndLoading();
                        Gson gson = new Gson();
                        EachFamilyBean familyBean = gson.fromJson(response, EachFamilyBean.class);
                        // A body that parses to null, or one whose data field is null, is handled
                        // the same way as a network failure.
                        if (familyBean == null || familyBean.data == null) {
                            showError();
                            return;
                        }
                        // Members are appended to any earlier ones rather than replacing them;
                        // notifyDataSetChanged makes the ListView call getCount and getView again.
                        list.addAll(familyBean.data);
                        adapter.notifyDataSetChanged();

                    }
                });
    }

    private void initView() {
        initErrorAndLoading(new OnErrorListener() {
            @Override
            public void onClick() {
                initData();
            }
        });
        showLoading();
        adapter = new FamilyAdapter();
        lv_count = (ListView) findViewById(R.id.lv_count);
        lv_count.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        lv_count.setAdapter(adapter);
    }

    class FamilyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count reads list directly, so it changes only after onResponse appends members
            // and notifies.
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
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(mContext, R.layout.item_sign_family, null);
                holder.iv_sign_header = (CircleImageView) convertView.findViewById(R.id.iv_sign_header);
                holder.tv_sign_num = (TextView) convertView.findViewById(R.id.tv_sign_num);
                holder.tv_sign_name = (TextView) convertView.findViewById(R.id.tv_sign_name);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // The member's relation is shown in the tv_sign_num field, below or beside the name as
            // the layout places it.
            holder.tv_sign_name.setText(list.get(position).name);
            holder.tv_sign_num.setText(list.get(position).relation);
            // An empty or null avatar gets the bundled fd_img_pat picture; loading it explicitly
            // also replaces any image left over from a recycled row.
            if (!TextUtils.isEmpty(list.get(position).avatar)) {
                Glide.with(mContext).load(list.get(position).avatar).asBitmap().into(holder.iv_sign_header);
            } else {
                Glide.with(mContext).load(R.drawable.fd_img_pat).asBitmap().into(holder.iv_sign_header);
            }
            return convertView;
        }
    }

    class Holder {
        CircleImageView iv_sign_header;
        TextView tv_sign_num;
        TextView tv_sign_name;
    }
}
