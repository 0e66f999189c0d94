/*
 * Shows a paged list of service plans for one status, read from the fragment arguments under
 * "text". The first load starts once the fragment is both visible and set up, from either
 * onCreateView or setUserVisibleHint; after that, loads come from the SpringView's pull-to-refresh
 * and load-more. Each request sends the status, token and pageIndex. onResponse appends the parsed
 * entries to the shared list, clearing it first when onRefresh is set, then notifies the inner
 * adapter. The adapter binds each entry into a recycled item_sign row through Holder. isFirst,
 * onRefresh, noData and pageIndex are shared between the request callbacks and the view setup.
 */
package com.ixnotix.jicengyisheng.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseFragment;
import com.ixnotix.jicengyisheng.bean.ServicePlanBean;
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
 * 签约服务的Fragment
 */
public class SignServiceFragment extends BaseFragment {

    private ListView lv_sign;
    private SpringView sv_news;
    private String text;
    private View view;
    /**
     * The adapter reads list directly, so notifyDataSetChanged after the list changes is what
     * redraws the rows.
     */
    private SignServiceAdapter signServiceAdapter = new SignServiceAdapter();
    private List<ServicePlanBean.DataBean> list = new ArrayList<>();

    /**
     * Next page to request: starts at 1, goes back to 1 on refresh and advances after a successful
     * response.
     */
    private int pageIndex = 1;
    /**
     * Set by pull-to-refresh so the next response replaces the list instead of appending to it;
     * both callbacks clear it.
     */
    private boolean onRefresh = false;
    /**
     * Stays true until the first successful response. It gates the automatic first load, the
     * loading indicator and the full error screen.
     */
    private boolean isFirst = true;
    /**
     * Remembers an empty result so a recreated view shows the no-data state again.
     */
    private boolean noData=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initView(inflater);
        //获取传递过来的参数
        Bundle arguments = getArguments();
        text = arguments.getString("text");
        // setUserVisibleHint may fire before the view exists, so this covers a fragment that is
        // already visible when its view is created; isFirst stops a reload when the view is
        // recreated.
        if (getUserVisibleHint() && isFirst) {
            initData();
        }
        return view;
    }

    /**
     * 获取网络数据
     */
    private void initData() {
        LogUtils.i("测试",text);
        OkHttpUtils.get().url(UrlConstant.SERVICE_PLAN)
                .addParams("status",text)
                .addParams("token", SPUtils.getToken(mContext))
                .addParams("page", "" + pageIndex)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.toastShow(mContext, "网络连接异常");
                        // The error screen appears only before any data has loaded; a later
                        // failure keeps the existing rows and shows just the toast.
                        if (isFirst) {
                            showError();
                        }
                        sv_news.onFinishFreshAndLoad();
                        // Reset so that a failed refresh does not clear the list on the next
                        // load-more response.
                        onRefresh = false;
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideErrorAndLoading();
                        sv_news.onFinishFreshAndLoad();
                        Gson gson = new Gson();
                        ServicePlanBean servicePlanBean = gson.fromJson(response, ServicePlanBean.class);
                        // The clear happens when new data arrives, not when the refresh starts, so
                        // the old rows stay visible until then.
                        if (onRefresh) {
                            list.clear();
                            onRefresh = false;
                        }
                        list.addAll(servicePlanBean.data);

                        // Checked on the combined list, so an empty later page does not switch to
                        // the no-data state while earlier rows exist.
                        if (list.size()==0) {
                            showNoData();
                            noData=true;
                        }else{
                            noData=false;
                        }
                        isFirst = false;
                        signServiceAdapter.notifyDataSetChanged();

                        //判断数据是否加载完全
                        if (servicePlanBean.meta.pagination.current_page <= servicePlanBean.meta.pagination.total_pages) {
                            // The page still advances when current_page equals total_pages. With 3
                            // total pages, the response for page 3 moves pageIndex to 4; the next
                            // load-more reports page 4 > 3, shows the toast and leaves pageIndex
                            // at 4.
                            pageIndex++;
                        } else {
                            ToastUtils.toastShow(mContext, "已经没有更多数据了");
                        }
                    }
                });
    }

    private View initView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_sign, null);

        // Retry re-runs initData with the current pageIndex and status.
        initErrorAndLoading(view, new OnErrorListener() {
            @Override
            public void onClick() {
                initData();
            }
        });

        sv_news = (SpringView) view.findViewById(R.id.sv_news);
        sv_news.setHeader(new AliHeader(mContext,true));
        sv_news.setFooter(new AliFooter(mContext,true));
        sv_news.setType(SpringView.Type.FOLLOW);
        sv_news.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Both flags are set before initData, so the response sees them.
                onRefresh = true;
                pageIndex = 1;
                initData();
            }

            @Override
            public void onLoadmore() {
                // Load-more reuses pageIndex, which the previous successful response has already
                // advanced.
                initData();
            }
        });

        lv_sign = (ListView) view.findViewById(R.id.lv_sign);
        lv_sign.setAdapter(signServiceAdapter);

        // Reapplies the loading or empty state when the view is rebuilt after data has already
        // been fetched.
        if (isFirst) {
            showLoading();
        }
        if (noData) {
            showNoData();
        }
        return view;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isAdded keeps a hint change before attachment from starting a load; that case is handled
        // by the check in onCreateView.
        if (isVisibleToUser&&isFirst&&isAdded()) {
            Bundle arguments = getArguments();
            text = arguments.getString("text");
            initData();
        }
    }

    class SignServiceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            // Rows read list by position directly, so getItem and getItemId are not used for
            // binding.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // A new row inflates item_sign and caches its views in a Holder tag; a recycled row
            // reuses that tag.
            Holder holder=null;
            if (convertView==null){
                holder=new Holder();
                convertView=View.inflate(mContext, R.layout.item_sign,null);

                holder.iv_sign_header = (CircleImageView) convertView.findViewById(R.id.iv_sign_header);
                holder.tv_sign_order = (TextView)convertView.findViewById(R.id.tv_sign_order);
                holder.tv_sign_name = (TextView)convertView.findViewById(R.id.tv_sign_name);
                holder.tv_sign_time  = (TextView)convertView.findViewById(R.id.tv_sign_time);
                holder.tv_sign_symptom = (TextView)convertView.findViewById(R.id.tv_sign_symptom);
                holder.tv_sign_phone = (TextView)convertView.findViewById(R.id.tv_sign_phone);

                convertView.setTag(holder);
            }else{
                holder=(Holder) convertView.getTag();
            }

            // The avatar comes from householder_info, while the name, time and phone come from
            // patient_info. The placeholder drawable shows until the image loads.
            Glide.with(mContext).load(list.get(i).householder_info.avatar).asBitmap().placeholder(R.drawable.fd_img_pat).into(holder.iv_sign_header);
            holder.tv_sign_order.setText(list.get(i).plan_num + "");
            holder.tv_sign_name.setText(list.get(i).patient_info.name);
            // The update time is shown followed by a fixed suffix.
            holder.tv_sign_time.setText(list.get(i).patient_info.updatedAt + "上门服务");
            holder.tv_sign_symptom.setText(list.get(i).content);
            holder.tv_sign_phone.setText(list.get(i).patient_info.mobile);
            return convertView;
        }
    }
    /**
     * Caches one row's view lookups; it is stored as the convertView tag.
     */
    class Holder{
        CircleImageView iv_sign_header;
        TextView tv_sign_order;
        TextView tv_sign_name;
        TextView tv_sign_time;
        TextView tv_sign_symptom;
        TextView tv_sign_phone;
    }
}
