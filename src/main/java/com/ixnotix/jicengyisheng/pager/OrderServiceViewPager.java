/*
 * Shows a paged, pull-to-refresh list of sign orders fetched from UrlConstant.SIGN_LIST with type
 * 1, and opens a patient homepage when a row is tapped. initView builds the list and SpringView
 * and registers this pager as the refresh listener. onRefresh and onLoadmore set page and the two
 * mode flags, then call initData, which sends the GET and passes the response to progressData.
 * progressData either replaces or appends mOrderList depending on is_LoadMore, then refreshes the
 * adapter and records the pagination that the next load-more checks. The flags also decide whether
 * the full-screen loading view is shown, so they must be set before initData runs.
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

public class OrderServiceViewPager extends BasePager implements SpringView.OnFreshListener{


    private SpringView sv_order_service;
    /**
     * Page number sent as the "page" parameter: a refresh resets it to 1, a load-more raises it by
     * one, and a failed load-more lowers it again.
     */
    private int page =1;
    private boolean is_Refresh=false;//是否为下拉刷新
    private boolean is_LoadMore=false;//是否为上拉加载
    /**
     * Filled only from the response's pagination block; while both current and total are 0, a
     * pull-up just closes the footer without requesting anything.
     */
    private int current=0;//当前页
    private int total=0;//总页数
    /**
     * Shared by the adapter and the click handler, so a list position indexes this list directly.
     */
    private List<OrderAllBean.OrderAllData> mOrderList=new ArrayList<>();
    private ListView lv_order_list_view;
    private OrderServiceAdapter orderAdapter;

    public OrderServiceViewPager(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View view=View.inflate(context, R.layout.order_service_viewpager,null);
        // Retry from the error view re-runs the request with whatever page and flags are currently
        // set.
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
                // A tap's position is used as an index into mOrderList, so the tapped row's
                // householder id and contract status are passed to the patient homepage.
                if(mOrderList!=null&&!mOrderList.isEmpty()){
                    OrderAllBean.OrderAllData allData = mOrderList.get(position);
                    if(mOrderList!=null&&!mOrderList.isEmpty()){
                        Intent intent=new Intent(context,PatientHomepageActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putString("householder_user_id",allData.family_info.householder_user_id);
                        bundle.putInt("contract_status",allData.status);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                }
            }
        });
        sv_order_service = (SpringView) view.findViewById(R.id.sv_order_service);

        //初始化spring View
        sv_order_service.setHeader(new AliHeader(context, true));
        sv_order_service.setFooter(new AliFooter(context, true));
        sv_order_service.setType(SpringView.Type.FOLLOW);
        // With this pager as listener, a pull-down calls onRefresh and a pull-up calls onLoadmore.
        sv_order_service.setListener(this);

        return view;
    }

    @Override
    public void initData() {
        //不是刷新或加载更多才去显示加载页面
        if(!is_Refresh&&!is_LoadMore){
            showLoading();
        }
        // The token comes from stored preferences on every call, and the page value is read at
        // send time, so callers must update page before calling this.
        OkHttpUtils
                .get()
                .url(UrlConstant.SIGN_LIST)
                .addParams("token", SPUtils.getToken(context))
                .addParams("type","1")
                .addParams("page",String.valueOf(page))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("error",e.toString());
                        showError();
                        // This undoes the page++ from onLoadmore, so if loading page 3 fails, page
                        // drops back to 2 and the next pull-up asks for page 3 again.
                        if (is_LoadMore) {
                            page--;
                        }
                        is_LoadMore=false;
                        is_Refresh=false;
                        // Without this, the header or footer spinner would stay visible after a
                        // failed request.
                        sv_order_service.onFinishFreshAndLoad();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i("tag22",response);
                        // Loading and error views are hidden before parsing, so the no-data view
                        // that progressData may show is not covered.
                        hideErrorAndLoading();
                        if (response != null) {
                            progressData(response);
                        }
                    }
                });
    }


    private void progressData(String response) {
        LogUtils.i("tag22","zou  le .........");
        // The same body is parsed twice: once as the full order bean and once as Result, only to
        // read status_code.
        OrderAllBean orderAllBean = GsonUtil.fromJson(response, OrderAllBean.class);

        Result result = GsonUtil.fromJson(response, Result.class);
        // On a 404 status the toast is shown, the current list is left as it was, and only the
        // flags and spinner are reset.
        if(result != null && result.status_code == 404){
            ToastUtils.toastShow(context,"404");
            is_Refresh=false;
            is_LoadMore=false;
            sv_order_service.onFinishFreshAndLoad();

        }else{

            if(orderAllBean!=null &&orderAllBean.data!=null&&!orderAllBean.data.isEmpty()){

                // A first load or refresh replaces the list, while a load-more appends. For
                // example, 10 rows plus a 10-row page 2 gives 20 rows, but a refresh brings it
                // back to the 10 rows of page 1.
                if (!is_LoadMore) {
                    mOrderList.clear();
                }
                mOrderList.addAll(orderAllBean.data);

                // The adapter is created on the first non-empty result; later results only notify
                // it, because it reads mOrderList directly.
                if(orderAdapter==null){
                    orderAdapter = new OrderServiceAdapter();
                    lv_order_list_view.setAdapter(orderAdapter);
                }else{
                    orderAdapter.notifyDataSetChanged();
                    LogUtils.i("tag22","notify");

                }
                // Pagination is optional in the response; if it is missing, current and total keep
                // their previous values.
                if(orderAllBean.meta!=null &&orderAllBean.meta.pagination!=null){
                    current = orderAllBean.meta.pagination.current_page;
                    total = orderAllBean.meta.pagination.total_pages;
                }
                is_Refresh=false;
                is_LoadMore=false;
            }else{
                // An empty or unparsable data array shows the no-data view, whatever the request
                // mode.
                showNoData();
                LogUtils.i("tag22","nodata...");
            }

            sv_order_service.onFinishFreshAndLoad();
        }



    }

    @Override
    public void onRefresh() {
        is_Refresh=true;
        page=1;
        initData();
    }

    @Override
    public void onLoadmore() {
        // For example, current 2 and total 5 request page 3, while current 5 and total 5 show the
        // no-more-data toast and close the footer.
        if(current!=0 || total!=0 ){
            if(current<total){
                page++;
                is_LoadMore=true;
                initData();
            }else{
                ToastUtils.toastShow(context,"已经没有更多数据了");
                sv_order_service.onFinishFreshAndLoad();
            }

        } else {
            sv_order_service.onFinishFreshAndLoad();
        }

    }
    /**
     * Inner adapter that reads the pager's mOrderList live, so notifyDataSetChanged is enough
     * after the list changes.
     */
    class OrderServiceAdapter extends BaseAdapter{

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
            // The row id is just the position; it is not taken from the order data.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A recycled row reuses the holder stored in its tag, so findViewById runs only once
            // per inflated row.
            if(convertView==null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_order_all_type_two, parent,false);
                viewHolder.iv_item_order_head = (CircleImageView) convertView.findViewById(R.id.iv_item_order_head);
                viewHolder.tv_qianyue_order = (TextView) convertView.findViewById(R.id.tv_qianyue_order);
                viewHolder.tv_order_name = (TextView) convertView.findViewById(R.id.tv_order_name);
                viewHolder.tv_order_members = (TextView) convertView.findViewById(R.id.tv_order_members);
                viewHolder.tv_order_service_time = (TextView) convertView.findViewById(R.id.tv_order_service_time);
                viewHolder.tv_order_time = (TextView) convertView.findViewById(R.id.tv_order_time);
                viewHolder.tv_order_apply = (TextView) convertView.findViewById(R.id.tv_order_apply);
                convertView.setTag(viewHolder);
            }else{
                viewHolder= (ViewHolder) convertView.getTag();
            }

            final OrderAllBean.OrderAllData allData = mOrderList.get(position);
            // The avatar is loaded as a bitmap into the circular image view from the family's
            // head_url.
            Glide.with(context).load(allData.family_info.head_url).asBitmap().into(viewHolder.iv_item_order_head);

            viewHolder.tv_qianyue_order.setText("签约订单:"+Long.toString(allData.contract_num));
            viewHolder.tv_order_apply.setText("签约");
            viewHolder.tv_order_name.setText(allData.family_info.householder_name);
            viewHolder.tv_order_members.setText(allData.family_info.member_count+"位家庭成员");
            viewHolder.tv_order_time.setText(allData.audit_time);

            return convertView;
        }
    }
    /**
     * Static holder caching the row's child views between getView calls.
     */
    static class ViewHolder{

        CircleImageView iv_item_order_head;
        TextView tv_qianyue_order;
        TextView tv_order_name;
        TextView tv_order_members;
        TextView tv_order_service_time;
        TextView tv_order_time;
        TextView tv_order_apply;

    }
}
