/*
 * Shows a paged list of credit log entries fetched with the stored token. onCreate shows the
 * loading view and requests the first page. Pull-down refresh resets the page and replaces the
 * list, while pull-up load more sets isLoadMore so the next response is appended instead. Every
 * successful response advances page and records total_pages, which onLoadmore checks before asking
 * for more. The shared list feeds CreditAdapter, which fills each row.
 */
package com.ixnotix.jicengyisheng.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.bean.CreditBean;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class CreditActivity extends BaseActivity implements SpringView.OnFreshListener {

    private SpringView sv_credit;
    private ListView lv_credit;
    private List<CreditBean.DataBean> list;
    private CreditAdapter adapter;
    /**
     * Next page number to request, starting at 1; it is bumped only after a successful response,
     * so after page 1 loads it holds 2.
     */
    private int page = 1;
    private int totalPage = 1;
    /**
     * Set by onLoadmore and cleared in onResponse or onError; it decides whether the response is
     * appended to list or replaces it.
     */
    private boolean isLoadMore = false;
    /**
     * Stays true until the first successful response, so only a failure before any data has
     * arrived brings up the full error view; later failures only toast.
     */
    private boolean isFirst = true;   //是否首次进入页面

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);
        initView();
        initTitle("积分", null, null);
        // The retry button in the error view requests the current page again.
        initErrorAndLoading(new OnErrorListener() {
            @Override
            public void onClick() {
                initData();
            }
        });
        showLoading();
        initData();
    }

    private void initData() {
        OkHttpUtils
                .get()
                .url(UrlConstant.CREDIT_LOG)
                .addParams("token", SPUtils.getToken(mContext))
                .addParams("page", page + "")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.toastShow(mContext, "网络连接异常");
                // Ends the SpringView refresh or load animation whichever request failed, and a
                // failed load more leaves the next refresh to replace the rows.
                sv_credit.onFinishFreshAndLoad();
                isLoadMore = false;
                hideErrorAndLoading();
                if (isFirst){
                    showError();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                hideErrorAndLoading();
                sv_credit.onFinishFreshAndLoad();
                Gson gson = new Gson();
                CreditBean bean = gson.fromJson(response, CreditBean.class);
                // An answer without a page, such as the one to an expired login, is a failed request
                // and leaves the rows shown.
                if (bean == null || bean.meta == null) {
                    onError(null, null, id);
                    return;
                }
                // A load-more response keeps the existing rows and consumes the flag, while a
                // first load or refresh clears them before adding.
                if (isLoadMore) {
                    isLoadMore = false;
                } else {
                    list.clear();
                }
                isFirst = false;
                // Total page count from the response's pagination block, which onLoadmore compares
                // page against.
                totalPage = bean.meta.pagination.total_pages;
                // Example: with total_pages 3, loading page 3 moves page to 4, and the next
                // pull-up sees 4 > 3 and toasts instead of requesting.
                page++;
                list.addAll(bean.data);
                // An empty result after a first load or refresh switches to the no-data view.
                if (list.size() == 0){
                    showNoData();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initView() {
        sv_credit = (SpringView) findViewById(R.id.sv_credit);
        sv_credit.setHeader(new AliHeader(this, true));
        sv_credit.setFooter(new AliFooter(this,true));
        sv_credit.setType(SpringView.Type.FOLLOW);
        sv_credit.setListener(this);
        lv_credit = (ListView) findViewById(R.id.lv_credit);
        list = new ArrayList<>();
        adapter = new CreditAdapter();
        lv_credit.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // Restarting at page 1 with isLoadMore still false makes the response clear the old rows.
        page = 1;
        initData();
    }

    @Override
    public void onLoadmore() {
        // page already points past the last loaded page, so this holds while unloaded pages
        // remain.
        if (page <= totalPage) {
            isLoadMore = true;
            initData();
        } else {
            ToastUtils.toastShow(mContext, "已经没有更多数据了");
            // No request is made here, so the footer animation must be stopped directly.
            sv_credit.onFinishFreshAndLoad();
        }
    }

    /**
     * Builds a month label from the first two characters, dropping a leading zero: "03-15" gives
     * "3月" and "11-02" gives "11月". Null or shorter input returns an empty string.
     */
    private String getMonth(String date) {
        String result = "";
        if (date != null && date.length() >= 2) {
            String time = date.substring(0, 2);
            LogUtils.i("exception", date);
            if (time.startsWith("0")) {
                time = time.replace("0", "");
            }
            result = time + "月";
        }
        return result;
    }

    class CreditAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Rows read list directly by position, so getItem always returns null and getItemId always
         * 0.
         */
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
            // Inflates a row only when no recycled view is given and caches its child views in a
            // Holder tag, so reused rows skip the findViewById calls.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(mContext, R.layout.item_credit, null);
                holder.tv_credit_month = (TextView) convertView.findViewById(R.id.tv_credit_month);
                holder.tv_credit_reason = (TextView) convertView.findViewById(R.id.tv_credit_reason);
                holder.tv_credit_score = (TextView) convertView.findViewById(R.id.tv_credit_score);
                holder.tv_credit_time = (TextView) convertView.findViewById(R.id.tv_credit_time);
                holder.rl_pc_credit_month = (RelativeLayout) convertView.findViewById(R.id.rl_pc_credit_month);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Each row shows the entry's short_date, reason and credit.
            holder.tv_credit_time.setText(list.get(position).short_date);
            holder.tv_credit_reason.setText(list.get(position).reason);
            holder.tv_credit_score.setText(list.get(position).credit);
            return convertView;
        }
    }

    class Holder {
        TextView tv_credit_month;
        TextView tv_credit_time;
        TextView tv_credit_reason;
        TextView tv_credit_score;
        RelativeLayout rl_pc_credit_month;
    }
}
