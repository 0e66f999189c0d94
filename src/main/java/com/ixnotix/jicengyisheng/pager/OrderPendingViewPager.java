/*
 * Shows a pull-to-refresh, paged list of entries from the sign-list endpoint requested with type
 * "3", where each row is marked as awaiting approval. initView sets up the list and row taps, and
 * it registers this pager for SpringView's refresh and load-more gestures. initData fetches the
 * current page, and progressData parses the reply, then either replaces or extends mOrderList and
 * stores pagination. The fields page, is_Refresh and is_LoadMore link these steps: they choose
 * whether to show the full-screen loader, whether to clear the list, and whether a failed
 * load-more steps the page back.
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

public class OrderPendingViewPager extends BasePager implements SpringView.OnFreshListener {

    private SpringView sv_order_all;
    private ListView lv_order_list_view;
    /**
     * Page number sent with each request. It is reset to 1 by onRefresh, raised by onLoadmore, and
     * lowered in onError when a load-more fails.
     */
    private int page=1;
    /**
     * Set by onRefresh and cleared when a reply or error arrives; while set, initData skips the
     * full-screen loader.
     */
    private boolean is_Refresh=false;
    /**
     * Set by onLoadmore; it makes progressData append the reply and makes onError restore the
     * previous page.
     */
    private boolean is_LoadMore=false;
    /**
     * Pagination counters from the last reply that had them. Both 0 means none has been received.
     */
    private int current=0;
    private int total=0;
    /**
     * Shared by the adapter and the row click handler.
     */
    private List<OrderAllBean.OrderAllData> mOrderList = new ArrayList<OrderAllBean.OrderAllData>();
    /**
     * Built lazily on the first non-empty reply.
     */
    private OrderPendingAdapter orderAdapter;
    public OrderPendingViewPager(Context mContext) {
        super(mContext);
    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.order_pending_viewpager,null);

        // The error view's retry calls initData again with the current page.
        initErrorAndLoading(view, new OnErrorListener() {
            @Override
            public void onClick() {
                initData();
            }
        });
        lv_order_list_view = view.findViewById(R.id.lv_order_list_view);

        lv_order_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mOrderList != null && !mOrderList.isEmpty()){
                    OrderAllBean.OrderAllData orderAllData = mOrderList.get(position);
                    if(mOrderList != null && !mOrderList.isEmpty()){

                        Intent intent = new Intent(context, PatientHomepageActivity.class);
                        Bundle mBundle = new Bundle();

                        mBundle.putString("householder_user_id", orderAllData.family_info.householder_user_id);
                        // Unlike the expiry list, this list also passes the entry's status to the
                        // patient page.
                        mBundle.putInt("contract_status", orderAllData.status);
                        intent.putExtras(mBundle);
                        context.startActivity(intent);
                    }
                }
            }
        });

        sv_order_all = view.findViewById(R.id.sv_order_all);
        sv_order_all.setHeader(new AliHeader(context,true));//这里第二个参数，是否显示上次刷新时间
        sv_order_all.setFooter(new AliFooter(context,true));
        sv_order_all.setType(SpringView.Type.FOLLOW);

        // Pull-down calls onRefresh, and pull-up calls onLoadmore.
        sv_order_all.setListener(this);

        return view;
    }

    @Override
    public void initData() {
        // The loader is shown only when no gesture is running; otherwise SpringView's own
        // indicator is enough.
        if (!is_Refresh&&!is_LoadMore){
            showLoading();
        }

        // The request uses type "3" with the saved token and the current page.
        OkHttpUtils.get().url(UrlConstant.SIGN_LIST).addParams("token",SPUtils.getToken(context))
                .addParams("type","3")
                .addParams("page",String.valueOf(page))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.i("error",e.toString());
                showError();
                if (is_LoadMore) {
                    // Restores the page that onLoadmore advanced. For example, a failed page 4
                    // returns page to 3.
                    page--;
                }
                is_LoadMore=false;
                is_Refresh=false;
                // Stops the gesture animation after any error.
                sv_order_all.onFinishFreshAndLoad();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.i("tag22",response);
                // Hidden first, so the no-data view set later in progressData is not overwritten.
                hideErrorAndLoading();
                if(response != null){
                    progressData(response);
                }
            }
        });
    }
    private void progressData(String datas) {
        // The reply is decoded twice: as the list bean and as Result for its status_code.
        OrderAllBean bean = GsonUtil.fromJson(datas, OrderAllBean.class);
        Result result = GsonUtil.fromJson(datas, Result.class);
        // On a 404, a toast is shown, the flags are cleared and the animation stops; the list
        // keeps its rows.
        if (result != null && result.status_code == 404){
            ToastUtils.toastShow(context, "404" );
            is_Refresh=false;
            is_LoadMore=false;
            sv_order_all.onFinishFreshAndLoad();
        }else {
            if(bean != null && bean.data !=null && !bean.data.isEmpty()){
                // A refresh or first load replaces the rows, while a load-more appends. For
                // example, 15 rows plus 15 more from page 2 gives 30.
                if (!is_LoadMore) {
                    mOrderList.clear();
                }
                mOrderList.addAll(bean.data);
                // The first successful reply attaches the adapter, and later replies only notify
                // it.
                if(orderAdapter == null) {

                    orderAdapter = new OrderPendingAdapter();
                    lv_order_list_view.setAdapter(orderAdapter);

                } else {
                    orderAdapter.notifyDataSetChanged();
                    LogUtils.i("tag22","notify");
                }
                if (bean !=null){
                    if (bean.data !=null){
                        // current and total are kept for onLoadmore to decide whether another page
                        // exists.
                        if (bean.meta.pagination!=null){
                            current= bean.meta.pagination.current_page;
                            total= bean.meta.pagination.total_pages;
                        }
                    }

                }
                is_Refresh=false;
                is_LoadMore=false;

            }else {
                // An empty or absent data array shows the no-data view.
                showNoData();
            }
            // Ends the header or footer animation whether rows arrived or not.
            sv_order_all.onFinishFreshAndLoad();
        }

    }
    @Override
    public void onRefresh() {
        // Starts again from page 1 and replaces the list once the reply arrives.
        is_Refresh=true;
        page=1;
        initData();
    }

    @Override
    public void onLoadmore() {
        // Nothing is requested until some pagination has arrived; the gesture just ends.
        if (current!=0||total!=0){
            // With current 1 and total 2, page 2 is loaded. With current 2 and total 2, only the
            // "no more data" toast appears.
            if (current < total){
                page++;
                is_LoadMore=true;
                initData();
            }else {
                ToastUtils.toastShow(context,"已经没有更多数据了");
                sv_order_all.onFinishFreshAndLoad();
            }
        } else {
            sv_order_all.onFinishFreshAndLoad();
        }

    }

    /**
     * Caches this row layout's child views and is reused through the row tag.
     */
    static class ViewHolder{
        CircleImageView iv_item_order_head;
        TextView tv_qianyue_order;//签约订单
        TextView tv_order_apply;//申请
        TextView tv_order_name;//户主姓名
        TextView tv_order_members;//家庭成员数
        TextView tv_order_dai_shenpi;//待审批
        TextView tv_order_time;
    }

    /**
     * Backed directly by mOrderList, and each item id is its position.
     */
    class OrderPendingAdapter extends BaseAdapter{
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflates the row layout only when no recycled view is passed in.
            if(convertView == null){

                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_order_all_type_first, parent, false);
                holder.iv_item_order_head = convertView.findViewById(R.id.iv_item_order_head);
                holder.tv_qianyue_order = convertView.findViewById(R.id.tv_qianyue_order);
                holder.tv_order_name = convertView.findViewById(R.id.tv_order_name);
                holder.tv_order_members = convertView.findViewById(R.id.tv_order_members);
                holder.tv_order_dai_shenpi = convertView.findViewById(R.id.tv_order_dai_shenpi);
                holder.tv_order_time = convertView.findViewById(R.id.tv_order_time);
                holder.tv_order_apply = convertView.findViewById(R.id.tv_order_apply);


                convertView.setTag(holder);

            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            OrderAllBean.OrderAllData orderDates = mOrderList.get(position);

            // Glide loads the avatar bitmap into the circular image and overwrites any image left
            // on a reused row.
            Glide.with(context).load(orderDates.family_info.head_url).asBitmap().into(holder.iv_item_order_head);
            holder.tv_qianyue_order.setText("签约订单:" + Long.toString(orderDates.contract_num));
            // The action and status texts are the same for every row here.
            holder.tv_order_apply.setText("申请");
            holder.tv_order_name.setText(orderDates.family_info.householder_name);
            holder.tv_order_members.setText(orderDates.family_info.member_count + "位家庭成员");
            holder.tv_order_dai_shenpi.setText("待审批");

            // Show the most recent confirmation time available, falling back to the submit time
            if (!orderDates.doctor_confirm_time.isEmpty()){
                holder.tv_order_time.setText(orderDates.doctor_confirm_time);
            }else if (!orderDates.hospital_confirm_time.isEmpty()){
                // Reached only when doctor_confirm_time is empty. With an empty doctor time and a
                // set hospital time, the row shows the hospital time.
                holder.tv_order_time.setText(orderDates.hospital_confirm_time);
            }else {
                // Used when both confirmation times are empty.
                holder.tv_order_time.setText(orderDates.submit_time);
            }
            return convertView;
        }
    }
}
