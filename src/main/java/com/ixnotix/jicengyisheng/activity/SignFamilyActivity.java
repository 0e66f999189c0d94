/*
 * Loads the signed-family list page by page from SIGN_LIST into a pull-to-refresh ListView.
 * onCreate wires up the SpringView and the list, shows loading and requests page 1. onRefresh
 * resets page to 1, and onLoadmore advances it while it is below total. Each good reply either
 * replaces the list (page 1) or extends it, and FamilyAdapter, created with the fields, shares
 * that list. Tapping a row opens the member screen for that row's family_id.
 */
package com.ixnotix.jicengyisheng.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.base.SuperAdapter;
import com.ixnotix.jicengyisheng.bean.OrderAllBean;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.ixnotix.jicengyisheng.view.CircleImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 签约家庭：已签约（服务中）的家庭，点一家看它的成员
 */
public class SignFamilyActivity extends BaseActivity implements SpringView.OnFreshListener {

    private SpringView sv_sign_family;
    /**
     * Shared by the adapter and the click handler, so a row position indexes this list directly.
     */
    private List<OrderAllBean.OrderAllData> list = new ArrayList<>();
    private FamilyAdapter adapter = new FamilyAdapter(list);
    /**
     * The page being requested; onRefresh sets it back to 1.
     */
    private int page = 1;
    /**
     * Page count from the last good reply. It is 0 until one arrives, so a load-more before that
     * only shows the toast.
     */
    private int total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_family);
        initTitle("签约家庭", null, null);
        // Retry asks again for whatever page value was current when the request failed.
        initErrorAndLoading(new OnErrorListener() {
            @Override
            public void onClick() {
                initData();
            }
        });
        sv_sign_family = (SpringView) findViewById(R.id.sv_sign_family);
        sv_sign_family.setHeader(new AliHeader(this, true));
        sv_sign_family.setFooter(new AliFooter(this, true));
        sv_sign_family.setType(SpringView.Type.FOLLOW);
        sv_sign_family.setListener(this);
        ListView lv_sign_family = (ListView) findViewById(R.id.lv_sign_family);
        lv_sign_family.setAdapter(adapter);
        lv_sign_family.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("family_id", list.get(position).family_info.family_id);
                readyGo(SignEachFamilyActivity.class, bundle);
            }
        });
        showLoading();
        initData();
    }

    private void initData() {
        // Sends the token, a fixed type of 1 and the current page as query parameters.
        OkHttpUtils.get()
                .url(UrlConstant.SIGN_LIST)
                .addParams("token", SPUtils.getToken(mContext))
                .addParams("type", "1")
                .addParams("page", String.valueOf(page))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The refresh and load-more animations stop on both outcomes.
                        sv_sign_family.onFinishFreshAndLoad();
                        showError();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        sv_sign_family.onFinishFreshAndLoad();
                        OrderAllBean bean = GsonUtil.fromJson(response, OrderAllBean.class);
                        // A reply without data or meta is handled like a network error, and the
                        // current rows are kept.
                        if (bean == null || bean.data == null || bean.meta == null) {
                            showError();
                            return;
                        }
                        // Hidden before the empty check, so an empty page-1 reply still ends on
                        // the empty view.
                        hideErrorAndLoading();
                        if (page == 1) {
                            list.clear();
                        }
                        list.addAll(bean.data);
                        // Replaced on every good reply, so a shrinking list also lowers the
                        // load-more limit.
                        total = bean.meta.pagination.total_pages;
                        adapter.notifyDataSetChanged();
                        if (list.isEmpty()) {
                            showNoData();
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        page = 1;
        initData();
    }

    @Override
    public void onLoadmore() {
        // With page 1 and total 3, page 2 is fetched. At page 3 the toast shows and the footer is
        // closed here, because no request will close it.
        if (page < total) {
            page++;
            initData();
        } else {
            ToastUtils.toastShow(mContext, "已经没有更多数据了");
            sv_sign_family.onFinishFreshAndLoad();
        }
    }

    class FamilyAdapter extends SuperAdapter<OrderAllBean.OrderAllData> {

        FamilyAdapter(List<OrderAllBean.OrderAllData> list) {
            super(list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_sign_family, null);
            }
            // The householder name, member count and avatar all come from the row's family_info.
            OrderAllBean.FamilyInfo family = list.get(position).family_info;
            ((TextView) convertView.findViewById(R.id.tv_sign_name)).setText(family.householder_name);
            ((TextView) convertView.findViewById(R.id.tv_sign_num)).setText(family.member_count + "位家庭成员");
            // fd_img_pat shows until the head_url bitmap loads; asBitmap makes Glide decode a
            // still bitmap for the circular view.
            Glide.with(mContext).load(family.head_url).asBitmap().placeholder(R.drawable.fd_img_pat)
                    .into((CircleImageView) convertView.findViewById(R.id.iv_sign_header));
            return convertView;
        }
    }
}
