/*
 * Shows a paged, pull-to-refresh list of guide articles fetched by POST, filtered either by a time
 * type or by the search box keyword, and opens the article detail screen when an item is tapped.
 * The two loaders, initKeywordData and initScreenData, share page, list_screen, the one adapter
 * and the refresh flags. Each successful response either replaces or extends list_screen, records
 * the current and total page counts, and sets is_keyword_screen. Refresh, load-more and the error
 * retry then repeat whichever kind of query last succeeded. The first load uses time "all", and a
 * result carrying RECOMMEND_CODE swaps the time type and reloads.
 */
package com.ixnotix.jicengyisheng.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.DoctorGuideArticleDetailActivity;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseFragment;
import com.ixnotix.jicengyisheng.base.SuperAdapter;
import com.ixnotix.jicengyisheng.bean.DoctorGuideSpecialBean;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 描述：医生指导内部的专题Fragment
 */

public class DoctorGuideSpecialFragment extends BaseFragment implements SpringView.OnFreshListener {
    private SpringView sv_guide_recommend;
    /**
     * One-based page number sent as "page". It goes back to 1 for every new query or refresh and
     * is raised by one in onLoadmore.
     */
    private int page = 1;
    private ListView lv_guide_recommend;
    /**
     * Rows shown by the list. The adapter is built from this list and is notified after every
     * clear or addAll.
     */
    private List<DoctorGuideSpecialBean.DataBean> list_screen = new ArrayList<>();
    private MyListViewAdapter adapter_screen;
    /**
     * True while a pull-down or pull-up is in progress, so the loaders skip the full-screen
     * loading view. Both flags are reset after a successful page or an error.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    private EditText et_doctor_guide_search;
    private ImageView iv_doctor_guide_used_del;
    /**
     * Set true by a keyword response and false by a time response. It chooses which loader is
     * called by refresh, load-more and error retry.
     */
    private boolean is_keyword_screen = false;
    /**
     * True after a time response, so the next keyword response replaces the list instead of
     * appending to it.
     */
    private boolean is_time_screen = false;
    /**
     * Checked against the result code in onActivityResult, not against the request code.
     */
    private static final int RECOMMEND_CODE = 10086;
    /**
     * Set when the search action fires or the box is emptied, so the next keyword response
     * replaces the rows. Every keyword response resets it.
     */
    private boolean is_clear = false;
    /**
     * Taken from the response pagination. Both stay 0 until a response carries pagination, and
     * onLoadmore does nothing in that state.
     */
    private int current = 0;
    private int total = 0;
    /**
     * Value sent as "type" to the time query. It stays "all" until a result with RECOMMEND_CODE
     * supplies a new one.
     */
    private String time = "all";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_recommend, container, false);
        // Retry repeats the last mode that succeeded, so a failed keyword search is retried as a
        // keyword search.
        initErrorAndLoading(view, new OnErrorListener() {
            @Override
            public void onClick() {
                if (is_keyword_screen){
                    initKeywordData();
                }else{
                    initScreenData(time);
                }
            }
        });
        initView(view);//加载内容数据
        return view;
    }

    private void initView(View view) {
        sv_guide_recommend = (SpringView) view.findViewById(R.id.sv_guide_recommend);
        sv_guide_recommend.setHeader(new AliHeader(mContext, true));
        sv_guide_recommend.setFooter(new AliFooter(mContext, true));
        sv_guide_recommend.setType(SpringView.Type.FOLLOW);
        sv_guide_recommend.setListener(this);
        lv_guide_recommend = (ListView) view.findViewById(R.id.lv_guide_recommend);
        lv_guide_recommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against taps while the list is empty, such as during a reload.
                if (list_screen == null || list_screen.isEmpty()) {
                    return;
                } else {
                    Bundle bundle = new Bundle();
                    // The detail screen receives the article id plus a fixed title text.
                    bundle.putString("id", list_screen.get(position).id);
                    bundle.putString("text", "文章详情");
                    readyGo(DoctorGuideArticleDetailActivity.class, bundle);//跳转到文章详情页面
                }
            }
        });
        et_doctor_guide_search = (EditText) view.findViewById(R.id.et_doctor_guide_search);
        et_doctor_guide_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);//设置软键盘的搜索按钮
        //点击键盘搜索回调
        et_doctor_guide_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for the search action, so other editor actions keep their
                // default handling.
                boolean isSoft = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // A new search restarts at page 1 and empties the visible list first. is_clear
                    // makes the response replace the rows rather than append them.
                    page = 1;
                    is_clear = true;
                    list_screen.clear();
                    if (adapter_screen != null) {
                        adapter_screen.notifyDataSetChanged();
                    }
                    initKeywordData();
                    isSoft = true;
                }
                return isSoft;
            }
        });
        //搜索框编辑内容监听
        et_doctor_guide_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //内容为空时恢复原来的状态$$隐藏删除按钮
                if (TextUtils.isEmpty(et_doctor_guide_search.getText().toString())) {
                    page = 1;
                    is_clear = true;
                    list_screen.clear();
                    if (adapter_screen != null) {
                        adapter_screen.notifyDataSetChanged();
                    }
                    initKeywordData();
                    iv_doctor_guide_used_del.setVisibility(View.GONE);
                    et_doctor_guide_search.setCursorVisible(false);
                } else {
                    iv_doctor_guide_used_del.setVisibility(View.VISIBLE);
                }
            }
        });

        //搜索框点击
        et_doctor_guide_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cursor is hidden whenever the box is emptied and is shown again only on a
                // tap.
                et_doctor_guide_search.setCursorVisible(true);
            }
        });

        //搜索框删除按钮
        iv_doctor_guide_used_del = (ImageView) view.findViewById(R.id.iv_doctor_guide_used_del);
        iv_doctor_guide_used_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which then does the keyword reload.
                // The delete icon therefore needs no reload of its own.
                et_doctor_guide_search.setText("");
                iv_doctor_guide_used_del.setVisibility(View.GONE);
            }
        });

        // The first load is always the time query, so is_keyword_screen stays false until a search
        // succeeds.
        initScreenData(time);//默认加载全部时间
    }

    /**
     * 定义ListView适配器
     */
    class MyListViewAdapter extends SuperAdapter<DoctorGuideSpecialBean.DataBean> {

        public MyListViewAdapter(List<DoctorGuideSpecialBean.DataBean> list) {
            super(list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view recycling: the row is inflated and its child views looked up only
            // once, then reused through the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_guide_special, parent, false);
                holder = new ViewHolder();
                holder.iv_guide_special = (ImageView) convertView.findViewById(R.id.iv_guide_special);
                holder.tv_guide_special_title = (TextView) convertView.findViewById(R.id.tv_guide_special_title);
                holder.tv_guide_special_name = (TextView) convertView.findViewById(R.id.tv_guide_special_name);
                holder.tv_guide_special_times = (TextView) convertView.findViewById(R.id.tv_guide_special_times);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            holder.tv_guide_special_title.setText(list.get(position).title);
            holder.tv_guide_special_times.setText(list.get(position).view_count);
            holder.tv_guide_special_name.setText(list.get(position).author);

            // Glide is bound to the fragment, so loads follow the fragment lifecycle.
            Glide.with(DoctorGuideSpecialFragment.this).load(list.get(position).cover_url).
                    into(holder.iv_guide_special);


            return convertView;
        }
    }

    class ViewHolder {
        ImageView iv_guide_special;
        TextView tv_guide_special_title;
        TextView tv_guide_special_name;
        TextView tv_guide_special_times;

    }

    private void initKeywordData() {
        // A full-screen loading view appears only for a fresh query. During a pull gesture the
        // spring header or footer shows progress instead.
        if (!isRefresh && !isLoadMore) {
            showLoading();
        }
        LogUtils.i("keyword", et_doctor_guide_search.getText().toString());
        // The page number and the current box text are posted. The keyword is read again here, so
        // it is whatever the box holds when the request is sent.
        OkHttpUtils.post().url(UrlConstant.DOCTOR_GUDIE_SCREEN_KEYWORD + TOKEN).addParams("page", String.valueOf(page))
                .addParams("keyword", et_doctor_guide_search.getText().toString())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.i("error", e.toString());
                showError();
                sv_guide_recommend.onFinishFreshAndLoad();
                isRefresh = false;
                isLoadMore = false;
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.i("response", response);
                hideErrorAndLoading();
                DoctorGuideSpecialBean dgsb = GsonUtil.fromJson(response, DoctorGuideSpecialBean.class);
                // An unparsable or empty page shows the no-data state and leaves list_screen and
                // the page counts as they were.
                if (dgsb == null || dgsb.data == null || dgsb.data.isEmpty()) {
                    showNoData();

                } else {
                    // Example: after the time list, a keyword search on page 1 has is_time_screen
                    // true, so the old rows are cleared. A load-more for page 2 has none of the
                    // three flags set, so its rows are appended.
                    if (isRefresh || is_time_screen || is_clear) {
                        list_screen.clear();
                    }
                    list_screen.addAll(dgsb.data);

                    // The adapter is created on the first non-empty page. Later pages only notify
                    // it.
                    if (adapter_screen == null) {
                        adapter_screen = new MyListViewAdapter(list_screen);
                        lv_guide_recommend.setAdapter(adapter_screen);
                    } else {

                        adapter_screen.notifyDataSetChanged();
                    }


                    // Example: current_page 2 and total_pages 5 let the next load-more ask for
                    // page 3.
                    if (dgsb.meta != null && dgsb.meta.pagination != null) {
                        current = dgsb.meta.pagination.current_page;
                        total = dgsb.meta.pagination.total_pages;
                    }
                    isRefresh = false;
                    isLoadMore = false;

                }
                // Stops the spring animation whatever the outcome, then marks keyword mode as the
                // one that last succeeded.
                sv_guide_recommend.onFinishFreshAndLoad();
                is_keyword_screen = true;
                is_time_screen = false;
                is_clear = false;
            }
        });

    }

    @Override
    public void onRefresh() {
        // Refresh restarts at page 1. isRefresh makes the response replace the list instead of
        // appending.
        isRefresh = true;
        page = 1;
        if (is_keyword_screen) {
            initKeywordData();
        } else {
            initScreenData(time);
        }

    }

    @Override
    public void onLoadmore() {
        // No pagination has been received yet, so there is nothing to page through. The spring
        // footer is not finished on this path.
        if (current == 0 && total == 0) {
            return;
        } else if (current < total) {
            page++;
            isLoadMore = true;
            if (is_keyword_screen) {
                initKeywordData();
            } else {
                initScreenData(time);
            }
        } else {
            ToastUtils.toastShow(mContext, "已经没有更多数据了");
            sv_guide_recommend.onFinishFreshAndLoad();
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The choice is made on resultCode, so any request returning RECOMMEND_CODE triggers this
        // reload.
        switch (resultCode) {
            case RECOMMEND_CODE:
                // The new time type comes from the "data" extra and is used by later refreshes and
                // load-mores as well.
                time = data.getStringExtra("data");
                page = 1;
                // Clearing here lets the response append onto an empty list even though isRefresh
                // is false.
                list_screen.clear();
                if (adapter_screen != null) {
                    adapter_screen.notifyDataSetChanged();
                }
                initScreenData(time);
                break;
            default:
                break;
        }
    }

    private void initScreenData(String time) {
        if (!isRefresh && !isLoadMore) {
            showLoading();
        }
        // Sends the page number and the time type passed in. Every call passes the field time.
        OkHttpUtils.post().url(UrlConstant.DOCTOR_GUIDE_SCREEN_TIME + TOKEN).addParams("page", String.valueOf(page))
                .addParams("type", time)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showError();
                LogUtils.i("error", e.toString());
                sv_guide_recommend.onFinishFreshAndLoad();
                isRefresh = false;
                isLoadMore = false;
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.i("response", response);
                hideErrorAndLoading();
                DoctorGuideSpecialBean dgsb = GsonUtil.fromJson(response, DoctorGuideSpecialBean.class);
                if (dgsb == null || dgsb.data == null || dgsb.data.isEmpty()) {
                    showNoData();

                } else {
                    // Rows are replaced on refresh or when switching from keyword mode. Otherwise
                    // a load-more page is appended.
                    if (isRefresh || is_keyword_screen) {
                        list_screen.clear();
                    }
                    list_screen.addAll(dgsb.data);

                    if (adapter_screen == null) {

                        adapter_screen = new MyListViewAdapter(list_screen);
                        lv_guide_recommend.setAdapter(adapter_screen);
                    } else {

                        adapter_screen.notifyDataSetChanged();
                    }

                    if (dgsb.meta != null && dgsb.meta.pagination != null) {
                        current = dgsb.meta.pagination.current_page;
                        total = dgsb.meta.pagination.total_pages;
                    }
                    isRefresh = false;
                    isLoadMore = false;
                }

                sv_guide_recommend.onFinishFreshAndLoad();
                // Time mode is now the last one that succeeded. is_time_screen makes the next
                // keyword response replace these rows.
                is_keyword_screen = false;
                is_time_screen = true;

            }
        });

    }

}
