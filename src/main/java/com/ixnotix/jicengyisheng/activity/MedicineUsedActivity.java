/*
 * Lists drugs from a paged server search, with a keyword box, pull-to-refresh and load-more, and
 * opens a detail screen for the tapped drug. Every load goes through initData, which posts the
 * token, the current page and the keyword. The shared fields page, totalPage, isLoadMore and
 * isFirst decide whether a response replaces or extends dataBeanList. Fresh loads (search key,
 * emptied box, pull-down) reset page to 1 first, and load-more sets isLoadMore before requesting.
 * Once any response arrives, isFirst is cleared and later failures show only a toast instead of
 * the full-screen error view.
 */
package com.ixnotix.jicengyisheng.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.bean.MedicineUsedBean;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 药物临床用药界面
 */
public class MedicineUsedActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ib_back;
    private RadioGroup rg_medicine;
    private ListView lv_medicine;
    private EditText et_medicine_search;
    private MedicineAdapter adapter;
    private SpringView sv_meidcine;

    /**
     * Set to UrlConstant.MEDICINE_LIST in onCreate, before the first initData call reads it.
     */
    private String url = "";
    /**
     * The adapter reads this list directly. It changes only in onResponse, where it is cleared for
     * a fresh load or appended to for load-more.
     */
    private List<MedicineUsedBean.DataBean> dataBeanList = new ArrayList<>();
    /**
     * page is the next page to request and advances after each successful response; totalPage
     * comes from the last response's pagination.
     */
    private int page = 1, totalPage = 1;
    /**
     * isLoadMore is true only while a load-more request is pending and is reset on response or
     * error. isFirst stays true until the first response arrives.
     */
    private boolean isLoadMore = false, isFirst = true;
    private ImageView iv_medicine_used_del;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_used);
        initView();
        adapter = new MedicineAdapter();
        lv_medicine.setAdapter(adapter);

        // Keeps the soft keyboard hidden when the screen opens, even though the search box is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        url = UrlConstant.MEDICINE_LIST;
        // The retry on the error view re-runs initData with the current page and keyword
        // unchanged.
        initErrorAndLoading(new OnErrorListener() {
            @Override
            public void onClick() {
                initData();
            }
        });
        if (isFirst) {
            showLoading();
        }
        initData();
    }
    class Holder{

        TextView tv_item_name;
    }
    /**
     * getItem returns null and getItemId returns 0, so the click listener indexes dataBeanList
     * itself.
     */
    class MedicineAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return dataBeanList.size();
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
            // Reuses a recycled row and its Holder from the view tag, and inflates a new row only
            // when none is supplied.
            Holder holder;
            if(convertView == null){
                holder = new Holder();
                convertView = View.inflate(MedicineUsedActivity.this,R.layout.item_medicine,null);
                holder.tv_item_name = (TextView) convertView.findViewById(R.id.tv_item_name);
                convertView.setTag(holder);
            }else{
                holder = (Holder) convertView.getTag();
            }
            holder.tv_item_name.setText(dataBeanList.get(position).showName);
            return convertView;
        }
    }

    private void initData() {
        OkHttpUtils.post().
                url(url).
                addParams("token", SPUtils.getToken(mContext)).
                addParams("page", page + "").
                addParams("keyword", et_medicine_search.getText().toString()).
                build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.toastShow(mContext, "网络连接异常");
                sv_meidcine.onFinishFreshAndLoad();
                isLoadMore = false;
                if (isFirst) {
                    showError();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                hideErrorAndLoading();
                isFirst = false;
                Gson gson = new Gson();
                MedicineUsedBean bean = gson.fromJson(response, MedicineUsedBean.class);
                //登录过期等没有分页数据的返回按请求失败处理
                if (bean == null || bean.meta == null) {
                    // Reuses the error handling. isFirst was already cleared above, so this path
                    // shows only the toast and ends the refresh, never the full-screen error view.
                    onError(null, null, id);
                    return;
                }
                totalPage = bean.meta.pagination.total_pages;
                // page advances after every successful response. For example, with total_pages 3,
                // pages 1, 2 and 3 load, then page becomes 4, and onLoadmore's check 4 <= 3 fails.
                page += 1;
                // A fresh load replaces the list and jumps to the top; load-more keeps the
                // existing rows.
                if (!isLoadMore) {
                    //防止是非加载更多条件时数据没有进行重置
                    dataBeanList.clear();
                    lv_medicine.setSelection(0);
                    sv_meidcine.scrollTo(0,0);
                }
                // The "no related information" toast appears only for a search with a keyword. The
                // no-data view appears whenever the combined list is empty.
                if (bean.data.size() == 0 && !TextUtils.isEmpty(et_medicine_search.getText())) {
                    ToastUtils.toastShow(mContext, "没有相关信息");
                }
                dataBeanList.addAll(bean.data);
                if (dataBeanList.size() == 0) {
                    showNoData();
                }
                adapter.notifyDataSetChanged();
                sv_meidcine.onFinishFreshAndLoad();
                // After load-more, the flag is cleared and the scroll position is kept. A fresh
                // load scrolls to the top again now that the new rows are bound.
                if (isLoadMore) {
                    isLoadMore = false;
                } else {
                    lv_medicine.setSelection(0);
                    sv_meidcine.scrollTo(0,0);
                }
            }
        });
    }

    private void initView() {
        ib_back = (ImageView) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);

        rg_medicine = (RadioGroup) findViewById(R.id.rg_medicine);
        // Both tabs only show a "not yet categorized" toast; switching tabs does not reload the
        // list.
        rg_medicine.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_west:
                        ToastUtils.toastShow(mContext,"目前未分类");
                        break;
                    case R.id.rb_east:
                        ToastUtils.toastShow(mContext,"目前未分类");
                        break;
                }
            }
        });

        lv_medicine = (ListView) findViewById(R.id.lv_medicine);
        lv_medicine.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // drugId is passed as a string together with the display name.
                bundle.putString("id", dataBeanList.get(position).drugId+"");
                bundle.putString("title",dataBeanList.get(position).showName);
                readyGo(MedicineUsedDetailActivity.class, bundle);
            }
        });

        et_medicine_search = (EditText) findViewById(R.id.et_medicine_search);
        et_medicine_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        iv_medicine_used_del = (ImageView) findViewById(R.id.iv_medicine_used_del);

        iv_medicine_used_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty box, which reloads the
                // unfiltered list from page 1.
                et_medicine_search.setText("");
                iv_medicine_used_del.setVisibility(View.GONE);
            }
        });

        et_medicine_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_medicine_search.setCursorVisible(true);
            }
        });

        et_medicine_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key triggers a keyword search. It hides the keyboard and
                // restarts from page 1, and isLoadMore stays false so the results replace the
                // list.
                if(actionId ==  EditorInfo.IME_ACTION_SEARCH) {
                    et_medicine_search.setCursorVisible(false);
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) v
                            .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    page = 1;
                    initData();
                    return true;
                }
                return false;
            }
        });

        et_medicine_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied box reloads the unfiltered list from page 1. Typing only shows the
                // clear icon and does not search.
                if (et_medicine_search.getText().toString().length() == 0) {
                    page=1;
                    initData();
                }else{
                    iv_medicine_used_del.setVisibility(View.VISIBLE);
                }
            }
        });

        sv_meidcine = (SpringView) findViewById(R.id.sv_meidcine);
        sv_meidcine.setHeader(new AliHeader(this,true));
        sv_meidcine.setFooter(new AliFooter(this,true));
        sv_meidcine.setType(SpringView.Type.FOLLOW);
        sv_meidcine.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down resets to page 1; isLoadMore is false, so the list is replaced.
                page = 1;
                initData();
            }

            @Override
            public void onLoadmore() {
                // Loads more only while page has not passed totalPage. Otherwise it shows a toast
                // and must still end the footer animation itself.
                if (page <= totalPage) {
                    isLoadMore = true;
                    initData();
                } else {
                    ToastUtils.toastShow(mContext, "已经没有更多数据了");
                    sv_meidcine.onFinishFreshAndLoad();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }
    }
}
