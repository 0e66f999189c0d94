/*
 * Shows a paginated list of sign-up orders (request type 0) inside a SpringView with
 * pull-to-refresh and load-more. initView wires the layout and listeners, initData requests the
 * page held in page, and progressData parses the reply, replacing or extending mOrderList and
 * refreshing OrderAdapter. The is_Refresh and is_LoadMore flags record which gesture started the
 * request. They decide whether the full-screen loading overlay appears, whether results replace or
 * extend the list, and whether page rolls back on failure. current and total hold the server's
 * pagination and gate further load-more.
 */
package com.ixnotix.jicengyisheng.pager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.PatientHomepageActivity;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.Result;
import com.ixnotix.jicengyisheng.bean.OrderAllBean;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.ixnotix.jicengyisheng.view.CircleImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 全部页面，包括待审批和已审批
 */

public class OrderAllViewPager extends BasePager implements SpringView.OnFreshListener {
    private ListView lv_order_list_view;
    private SpringView sv_order_all;
    /**
     * Next page to request, starting at 1; onRefresh resets it to 1 and onLoadmore advances it
     * before calling initData.
     */
    private int page = 1;
    private boolean is_Refresh = false;
    private boolean is_LoadMore = false;
    /**
     * Both stay 0 until a non-empty page arrives, and onLoadmore reads 0/0 as nothing loaded yet.
     */
    private int current = 0;
    private int total = 0;

    public OrderAllViewPager(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.order_all_viewpager, null);
        // Retrying from the error text repeats the request with the current page and flags.
        initErrorAndLoading(view, new OnErrorListener() {
            @Override
            public void onClick() {
                initData();
            }
        });

        lv_order_list_view = (ListView) view.findViewById(R.id.lv_order_list_view);
        lv_order_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the patient homepage for the tapped row and passes the household owner's
                // id plus the order's status under the key contract_status.
                OrderAllBean.OrderAllData orderAllData = mOrderList.get(position);
                if (mOrderList != null && !mOrderList.isEmpty()){
                    //携带householder_user_id进入患者主页
                    Intent intent = new Intent(context, PatientHomepageActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("householder_user_id", orderAllData.family_info.householder_user_id);
                    bundle.putInt("contract_status",orderAllData.status);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });
        // Registering this pager as the listener routes pull-down to onRefresh and pull-up to
        // onLoadmore; every path through those must end in onFinishFreshAndLoad to close the
        // header or footer.
        sv_order_all = (SpringView) view.findViewById(R.id.sv_order_all);

        //设置header
        sv_order_all.setHeader(new AliHeader(context, true));
        //设置footer
        sv_order_all.setFooter(new AliFooter(context, true));
        //设置刷新模式为：FOLLOW
        sv_order_all.setType(SpringView.Type.FOLLOW);
        //设置监听
        sv_order_all.setListener(this);

        return view;
    }

    @Override
    public void initData() {
        // Gesture-driven requests already show the SpringView header or footer, so the full-screen
        // loading overlay appears only for the first load and for retries.
        if (!is_Refresh && !is_LoadMore) {
            showLoading();
        }
        OkHttpUtils.get()
                .url(UrlConstant.SIGN_LIST)
                .addParams("token", SPUtils.getToken(context))
                .addParams("type", "0")
                .addParams("page", String.valueOf(page))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("error", e.toString());
                        showError();
                        // A failed load-more gives back the page it claimed, so the next pull-up
                        // asks for the same page again; e.g. a failing request for page 3 returns
                        // page to 2.
                        if (is_LoadMore) {
                            page--;
                        }
                        is_LoadMore = false;
                        is_Refresh = false;
                        sv_order_all.onFinishFreshAndLoad();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i("tag22", response);
                        // Overlays are hidden before parsing; progressData shows the no-data state
                        // again if the page turns out empty.
                        hideErrorAndLoading();
                        if (response != null) {
                            progressData(response);
                        }
                    }
                });
    }

    private List<OrderAllBean.OrderAllData> mOrderList = new ArrayList<>();

    private void progressData(String response) {
        // The same body is parsed twice, once as the list bean and once as the generic Result, so
        // that a status_code of 404 carried in the body is caught before the list is used.
        OrderAllBean orderAllBean = GsonUtil.fromJson(response, OrderAllBean.class);
        Result result = GsonUtil.fromJson(response, Result.class);
        if (result != null && result.status_code == 404){
            ToastUtils.toastShow(context, "404");
            is_Refresh = false;
            is_LoadMore = false;
            sv_order_all.onFinishFreshAndLoad();
        }else {
            if (orderAllBean != null && orderAllBean.data != null && !orderAllBean.data.isEmpty()) {
                // A refresh or first load replaces the list, while load-more appends; e.g. 10 rows
                // followed by a 10-row second page gives 20 rows.
                if (!is_LoadMore) {
                    mOrderList.clear();
                }
                mOrderList.addAll(orderAllBean.data);
                LogUtils.i("tag33",mOrderList.size()+"mmm" );
                // The adapter is created only on the first non-empty page; after that, new data
                // only triggers a notify.
                if (orderAdapter == null) {
                    orderAdapter = new OrderAdapter();
                    lv_order_list_view.setAdapter(orderAdapter);
                } else {
                    orderAdapter.notifyDataSetChanged();
                    LogUtils.i("tag22", "notify");
                }

                //得到用于判断的page
                if (orderAllBean.data != null) {
                    // These values drive onLoadmore: with current_page 2 and total_pages 3, one
                    // more pull-up is allowed.
                    current = orderAllBean.meta.pagination.current_page;
                    total = orderAllBean.meta.pagination.total_pages;
                }

                is_Refresh = false;
                is_LoadMore = false;
            } else {
                // An empty or unparsable reply shows the no-data state, and the list and adapter
                // keep whatever they already held.
                showNoData();
            }
            sv_order_all.onFinishFreshAndLoad();
        }
    }

    private OrderAdapter orderAdapter;

    @Override
    public void onRefresh() {
        // Refresh restarts from page 1, and is_Refresh makes it skip the loading overlay and clear
        // the list on success.
        is_Refresh = true;
        page = 1;
        initData();
    }

    @Override
    public void onLoadmore() {
        // Until a page has loaded, pull-up only closes the footer. After that, current 2 of total
        // 3 requests page 3, while current 3 of 3 shows the end-of-data toast.
        if (current != 0 || total != 0) {//说明data有值了
            if (current < total) {
                page++;
                is_LoadMore = true;
                initData();
            } else {
                ToastUtils.toastShow(context, "已经没有更多数据了");
                sv_order_all.onFinishFreshAndLoad();
            }
        } else {
            sv_order_all.onFinishFreshAndLoad();
        }
    }

    /**
     * Adapter over mOrderList with three row layouts chosen by order status; each row's tag caches
     * the holder for its layout.
     */
    class OrderAdapter extends BaseAdapter {

        final int TYPE_1 = 0;
        final int TYPE_2 = 1;
        final int TYPE_3 = 2;

        @Override
        public int getCount() {
            return mOrderList.size();
        }

        @Override
        public Object getItem(int position) {
            return mOrderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Statuses up to 3 and any unlisted status, such as 5, use TYPE_3
            // (item_order_all_type_first); status 6 uses TYPE_2 (type_three) and status 4 uses
            // TYPE_1 (type_two). For example, status 6 returns 1.
            return mOrderList.get(position).status <= 3 ? TYPE_3 :
                    ((mOrderList.get(position).status == 6) ? TYPE_2 :
                            ((mOrderList.get(position).status == 4) ? TYPE_1 : TYPE_3));
        }

        @Override
        public int getViewTypeCount() {
            // The count must match the distinct values getItemViewType returns (0, 1, 2), so
            // ListView only recycles a row into a position of the same type.
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int type = getItemViewType(position);
            LogUtils.i("getView ", position + " " + convertView + " type = " + type);
            //复用性
            ViewHolder viewHolder = null;
            ViewHolder1 viewHolder1 = null;
            ViewHolder2 viewHolder2 = null;
            if (convertView == null) {
                switch (type) {
                    case TYPE_1:
                        viewHolder1 = new ViewHolder1();
                        convertView = LayoutInflater.from(context).inflate(R.layout.item_order_all_type_two, parent, false);
                        viewHolder1.iv_item_order_head = (CircleImageView) convertView.findViewById(R.id.iv_item_order_head);
                        viewHolder1.tv_qianyue_order = (TextView) convertView.findViewById(R.id.tv_qianyue_order);
                        viewHolder1.tv_order_name = (TextView) convertView.findViewById(R.id.tv_order_name);
                        viewHolder1.tv_order_members = (TextView) convertView.findViewById(R.id.tv_order_members);
                        viewHolder1.tv_order_service_time = (TextView) convertView.findViewById(R.id.tv_order_service_time);
                        viewHolder1.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
                        viewHolder1.tv_order_apply = (TextView) convertView.findViewById(R.id.tv_order_apply);
                        convertView.setTag(viewHolder1);
                        break;
                    case TYPE_2:
                        viewHolder2 = new ViewHolder2();
                        convertView = LayoutInflater.from(context).inflate(R.layout.item_order_all_type_three, parent, false);
                        viewHolder2.iv_item_order_head = (CircleImageView) convertView.findViewById(R.id.iv_item_order_head);
                        viewHolder2.tv_qianyue_order = (TextView) convertView.findViewById(R.id.tv_qianyue_order);
                        viewHolder2.tv_order_name = (TextView) convertView.findViewById(R.id.tv_order_name);
                        viewHolder2.tv_order_members = (TextView) convertView.findViewById(R.id.tv_order_members);
                        viewHolder2.tv_order_service_time = (TextView) convertView.findViewById(R.id.tv_order_service_time);
                        viewHolder2.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
                        viewHolder2.tv_order_apply = (TextView) convertView.findViewById(R.id.tv_order_apply);

                        viewHolder2.tv_order_contracts_expire = (TextView) convertView.findViewById(R.id.tv_order_contracts_expire);

                        convertView.setTag(viewHolder2);
                        break;
                    case TYPE_3:
                        viewHolder = new ViewHolder();
                        convertView = LayoutInflater.from(context).inflate(R.layout.item_order_all_type_first, parent, false);
                        viewHolder.iv_item_order_head = (CircleImageView) convertView.findViewById(R.id.iv_item_order_head);
                        viewHolder.tv_qianyue_order = (TextView) convertView.findViewById(R.id.tv_qianyue_order);
                        viewHolder.tv_order_name = (TextView) convertView.findViewById(R.id.tv_order_name);
                        viewHolder.tv_order_members = (TextView) convertView.findViewById(R.id.tv_order_members);
                        viewHolder.tv_order_dai_shenpi = (TextView) convertView.findViewById(R.id.tv_order_dai_shenpi);
                        viewHolder.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
                        viewHolder.tv_order_apply = (TextView) convertView.findViewById(R.id.tv_order_apply);
                        convertView.setTag(viewHolder);
                        break;
                }
            } else {
                // Because recycling is per type, the tag on a reused convertView is the holder
                // class created for this same type, so the cast matches.
                switch (type) {
                    case TYPE_1:
                        viewHolder1 = (ViewHolder1) convertView.getTag();
                        break;
                    case TYPE_2:
                        viewHolder2 = (ViewHolder2) convertView.getTag();
                        break;
                    case TYPE_3:
                        viewHolder = (ViewHolder) convertView.getTag();
                        break;
                }
            }

            final OrderAllBean.OrderAllData orderAllData = mOrderList.get(position);
            // TYPE_1 and TYPE_2 rows show audit_time and the label 签约; TYPE_2 adds the 合约到期 label,
            // and TYPE_3 rows show 申请 and 待审批 instead.
            switch (type) {
                case TYPE_1:
                    Glide.with(context).load(orderAllData.family_info.head_url).asBitmap().into(viewHolder1.iv_item_order_head);
                    viewHolder1.tv_qianyue_order.setText("签约订单:" + Long.toString(orderAllData.contract_num));
                    viewHolder1.tv_order_apply.setText("签约");
                    viewHolder1.tv_order_name.setText(orderAllData.family_info.householder_name);
                    viewHolder1.tv_order_members.setText(orderAllData.family_info.member_count + "位家庭成员");
                    viewHolder1.tv_order_time.setText(orderAllData.audit_time);
                    break;
                case TYPE_2:
                    Glide.with(context).load(orderAllData.family_info.head_url).asBitmap().into(viewHolder2.iv_item_order_head);
                    viewHolder2.tv_qianyue_order.setText("签约订单:" + Long.toString(orderAllData.contract_num));
                    viewHolder2.tv_order_apply.setText("签约");
                    viewHolder2.tv_order_name.setText(orderAllData.family_info.householder_name);
                    viewHolder2.tv_order_contracts_expire.setText("合约到期");
                    viewHolder2.tv_order_members.setText(orderAllData.family_info.member_count + "位家庭成员");

                    viewHolder2.tv_order_time.setText(orderAllData.audit_time);

                    break;
                case TYPE_3:
                    Glide.with(context).load(orderAllData.family_info.head_url).asBitmap().into(viewHolder.iv_item_order_head);
                    viewHolder.tv_qianyue_order.setText("签约订单:" + Long.toString(orderAllData.contract_num));
                    viewHolder.tv_order_apply.setText("申请");
                    viewHolder.tv_order_name.setText(orderAllData.family_info.householder_name);
                    viewHolder.tv_order_members.setText(orderAllData.family_info.member_count + "位家庭成员");
                    viewHolder.tv_order_dai_shenpi.setText("待审批");
                    // The shown time falls back from doctor_confirm_time to hospital_confirm_time
                    // to submit_time, skipping empty strings; e.g. an empty doctor time and a set
                    // hospital time shows the hospital time.
                    if (!orderAllData.doctor_confirm_time.isEmpty()){
                        viewHolder.tv_order_time.setText(orderAllData.doctor_confirm_time);
                    }else if (!orderAllData.hospital_confirm_time.isEmpty()){
                        viewHolder.tv_order_time.setText(orderAllData.hospital_confirm_time);
                    }else {
                        viewHolder.tv_order_time.setText(orderAllData.submit_time);
                    }
                    break;
            }
            return convertView;
        }
    }

    /**
     * Holder for TYPE_3 rows, the only layout with the 待审批 label.
     */
    static class ViewHolder {
        CircleImageView iv_item_order_head;
        TextView tv_qianyue_order;
        TextView tv_order_name;
        TextView tv_order_members;
        TextView tv_order_time;
        TextView tv_order_dai_shenpi;
        TextView tv_order_apply;
    }

    static class ViewHolder1 {
        CircleImageView iv_item_order_head;
        TextView tv_qianyue_order;
        TextView tv_order_name;
        TextView tv_order_members;
        TextView tv_order_time;
        TextView tv_order_apply;
        TextView tv_order_service_time;
    }

    /**
     * Holder for TYPE_2 rows: the TYPE_1 fields plus the contract-expiry label.
     */
    static class ViewHolder2 {
        CircleImageView iv_item_order_head;
        TextView tv_qianyue_order;
        TextView tv_order_name;
        TextView tv_order_members;
        TextView tv_order_time;
        TextView tv_order_apply;
        TextView tv_order_service_time;
        TextView tv_order_contracts_expire;
    }

}
