/*
 * Lists the doctors ranked for a vote, with pull-to-refresh, load-more paging and keyword search.
 * onCreate adds the inner layout built by initView, which wires up the one-time hint, the
 * SpringView and the search box, and fires the first ranking request. Ranking requests go through
 * initData and searches through initKeyWord. Both post the vote id read from SharedPreferences and
 * the page, and hand the JSON to a parser that fills mPaiHangList, builds or refreshes MyAdapter
 * and ends the SpringView animation. The isRefresh and isLoadMore flags and the current/total page
 * counters are shared across these callbacks and decide whether a response replaces the list and
 * whether load-more runs.
 */
package com.ixnotix.jicengyisheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.widget.SpringView;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.base.Result;
import com.ixnotix.jicengyisheng.bean.GoodDoctorAttentionBean;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.ixnotix.jicengyisheng.view.GoodDoctorAttentionListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Acts as its own SpringView listener, so pulling down calls onRefresh and pulling up calls
 * onLoadmore.
 */
public class GoodDoctorAttentionActivity extends BaseActivity implements SpringView.OnFreshListener {

    private RelativeLayout rl_good_doctor_content;

    private LinearLayout ll_good_doctor_attention_first;

    private EditText et_good_doctor_search;

    private ImageView iv_good_doctor_search_del;

    private SpringView sv_good_doctor;

    private GoodDoctorAttentionListView lv_attention_listView;

    /**
     * Backing list for MyAdapter. A load-more's response appends to it and any other response
     * replaces it; the index of each row also gives the rank shown for it.
     */
    private List<GoodDoctorAttentionBean.AttentionDataBean> mPaiHangList = new ArrayList<>();

    private MyAdapter myAdapter;

    //当前页
    private int current = 0;
    //总页数
    private int total = 0;
    //是否刷新
    private boolean isRefresh = false;
    //是否加载更多
    private boolean isLoadMore = false;

    /**
     * Page counter sent with each request: reset to 1 on refresh and on a new search, raised by one
     * on each load-more.
     */
    private int page = 1;

    /**
     * Extras key under which a copied AttentionDataBean is passed as a Parcelable to
     * DoctorShowActivity.
     */
    public static final String PAR_KEY = "com.good.doctor.par";

    /**
     * Loaded in initData; initKeyWord skips its request while this is still null.
     */
    private String registerID;

    /**
     * Set when a keyword search starts and cleared after a ranking response is parsed; while it is
     * set, load-more asks for the next page of the search.
     */
    public boolean is_clear_data = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_doctor);

        rl_good_doctor_content = (RelativeLayout) findViewById(R.id.rl_good_doctor_content);

        // The screen content is a separately inflated layout placed under rl_good_doctor_content,
        // not the content view itself.
        rl_good_doctor_content.addView(initView());
    }

    private View initView() {
        View view = View.inflate(mContext, R.layout.activity_good_doctor_attention, null);
        ll_good_doctor_attention_first = (LinearLayout) view.findViewById(R.id.ll_good_doctor_attention_first);
        //第一次进来的时候显示，显示之后不在显示
        DoctorSpeakFirst();

        ImageButton ib_good_doctor_back = (ImageButton) view.findViewById(R.id.ib_good_doctor_back);
        ib_good_doctor_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sv_good_doctor = (SpringView) view.findViewById(R.id.sv_good_doctor);
        //设置加载更多的底部
        sv_good_doctor.setFooter(new AliFooter(mContext, true));
        //设置刷新类型
        sv_good_doctor.setType(SpringView.Type.FOLLOW);
        // Pull callbacks arrive in this activity's onRefresh and onLoadmore.
        sv_good_doctor.setListener(this);

        lv_attention_listView = (GoodDoctorAttentionListView) view.findViewById(R.id.lv_attention_listView);

        et_good_doctor_search = (EditText) view.findViewById(R.id.et_good_doctor_search);

        iv_good_doctor_search_del = (ImageView) view.findViewById(R.id.iv_good_doctor_search_del);

        // initData runs before the search listeners are attached, so registerID is loaded before
        // any search can reach initKeyWord.
        initData();

        searchKeyWord();
        return view;
    }

    //搜索关键字
    private void searchKeyWord() {
        // Shows a search key on the soft keyboard; the listener below reacts only to that action
        // and returns false for any other, so default handling still runs.
        et_good_doctor_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_good_doctor_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    //刷新数据
                    page = 1;
                    is_clear_data = true;
                    // The response replaces the list in progressKeyWordData, where the adapter is
                    // notified.
                    isRefresh = true;
                    initKeyWord();
                    return true;
                }
                return false;
            }
        });

        et_good_doctor_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String searchKey = et_good_doctor_search.getText().toString();
                // When the box becomes empty, the search is rerun with an empty keyword and the
                // delete icon and cursor are hidden; non-empty text only shows the delete icon,
                // because searching waits for the keyboard's search action.
                if (TextUtils.isEmpty(searchKey)) {
                    if (TextUtils.isEmpty(et_good_doctor_search.getText().toString())) {
                        page = 1;
                        is_clear_data = true;
                        isRefresh = true;
                        initKeyWord();
                        iv_good_doctor_search_del.setVisibility(View.GONE);
                        et_good_doctor_search.setCursorVisible(false);
                    }
                } else {
                    iv_good_doctor_search_del.setVisibility(View.VISIBLE);
                }
            }
        });


        // Tapping the box brings back the cursor that was hidden when the text was cleared.
        et_good_doctor_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_good_doctor_search.setCursorVisible(true);
            }
        });

        iv_good_doctor_search_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") fires the TextWatcher above, which runs initKeyWord; initData is then
                // called as well, so both a keyword request and a ranking request are sent, and
                // each answer replaces the list.
                et_good_doctor_search.setText("");
                iv_good_doctor_search_del.setVisibility(View.GONE);
                //刷新数据
                initData();
            }
        });
    }

    /**
     * Controls the one-time hint overlay with the SharedPreferences flag is_doctor_speak_first,
     * which defaults to true. On the first open the overlay stays until tapped, and the flag is
     * written false at once, so every later open hides it immediately even if it was never tapped.
     */
    private void DoctorSpeakFirst() {
        boolean is_open_first = SPUtils.getBoolean(mContext, "is_doctor_speak_first", true);

        if (is_open_first) {
            ll_good_doctor_attention_first.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ll_good_doctor_attention_first.setVisibility(View.GONE);
                }
            });

            SPUtils.putBoolean(mContext, "is_doctor_speak_first", false);
        } else {
            ll_good_doctor_attention_first.setVisibility(View.GONE);
        }
    }

    private void initData() {
        registerID = SPUtils.getString(mContext, "doctor_speakId", "");
        if (registerID != null) {
            LogUtils.i("tag1234", "2");
            // Fetches the ranking page for the vote id; progressDoctorPaiHangData then uses
            // isRefresh and isLoadMore to decide whether the result replaces mPaiHangList or
            // extends it.
            OkHttpUtils
                    .post()
                    .url(UrlConstant.GOOD_DOCTOR_PAI_HANG)
                    .addParams("vote_id", registerID)
                    .addParams("page", String.valueOf(page))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.toastShow(mContext, "出错啦。。。");
                            LogUtils.i("tag12345", "error");
                            //结束刷新
                            isRefresh = false;
                            if (isLoadMore) {
                                page--;
                            }
                            isLoadMore = false;
                            sv_good_doctor.onFinishFreshAndLoad();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // A body whose status_code is 404 is only toasted and never parsed.
                            Result result = GsonUtil.fromJson(response, Result.class);
                            if (result != null && result.status_code == 404) {
                                ToastUtils.toastShow(mContext, "404");
                            } else {
                                if (response != null) {
                                    progressDoctorPaiHangData(response);
                                }
                            }
                        }
                    });
        }
    }

    private void initKeyWord() {

        // The keyword is trimmed, so input made only of spaces searches with an empty keyword.
        String keyword = et_good_doctor_search.getText().toString().trim();
        if (keyword != null && registerID != null) {
            // Same request as initData plus the keyword; the results go to progressKeyWordData.
            OkHttpUtils.post()
                    .url(UrlConstant.GOOD_DOCTOR_SEARCH_KEY_WORD)
                    .addParams("vote_id", registerID)
                    .addParams("page", String.valueOf(page))
                    .addParams("keyword", keyword)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.toastShow(mContext, "出错了...");
                            sv_good_doctor.onFinishFreshAndLoad();
                            isRefresh = false;
                            if (isLoadMore) {
                                page--;
                            }
                            isLoadMore = false;
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Result result = GsonUtil.fromJson(response, Result.class);
                            if (result != null && result.status_code == 404) {
                                ToastUtils.toastShow(mContext, "404");
                            } else {
                                if (response != null) {
                                    progressKeyWordData(response);
                                }
                            }
                        }
                    });
        }
    }

    private void progressKeyWordData(String response) {
        // If parsing gives null, the list is left as it is, but the flags are still reset and the
        // animation is ended below.
        GoodDoctorAttentionBean goodDoctorAttentionBean = GsonUtil.fromJson(response, GoodDoctorAttentionBean.class);

        if (goodDoctorAttentionBean != null) {
            if (isRefresh || !isLoadMore) {
                mPaiHangList.clear();
            }

            // Rows are appended; only a load-more keeps the earlier rows, any other answer
            // replaces them.
            mPaiHangList.addAll(goodDoctorAttentionBean.getData());

            // The adapter is created on the first parsed response and only notified after that.
            if (myAdapter == null) {
                myAdapter = new MyAdapter();
                lv_attention_listView.setAdapter(myAdapter);
            } else {
                myAdapter.notifyDataSetChanged();
            }
        }
        // Pagination is copied only when it is present, so otherwise current and total keep their
        // earlier values for onLoadmore.
        if (goodDoctorAttentionBean != null && goodDoctorAttentionBean.meta != null
                && goodDoctorAttentionBean.meta.pagination != null) {
            current = goodDoctorAttentionBean.meta.pagination.current_page;
            total = goodDoctorAttentionBean.meta.pagination.total_pages;
        }
        isRefresh = false;
        isLoadMore = false;

        sv_good_doctor.onFinishFreshAndLoad();
    }

    /**
     * Parses the ranking response the same way as progressKeyWordData and also clears
     * is_clear_data; here isRefresh and isLoadMore are reset only when parsing succeeds.
     */
    private void progressDoctorPaiHangData(String response) {
        GoodDoctorAttentionBean goodDoctorAttentionBean = GsonUtil.fromJson(response, GoodDoctorAttentionBean.class);

        if (goodDoctorAttentionBean != null) {
            if (isRefresh || !isLoadMore) {
                mPaiHangList.clear();
            }

            mPaiHangList.addAll(goodDoctorAttentionBean.getData());

            if (myAdapter == null) {
                myAdapter = new MyAdapter();
                lv_attention_listView.setAdapter(myAdapter);
            } else {
                myAdapter.notifyDataSetChanged();
            }
            // Example: current_page 1 and total_pages 3 allow two more load-more pulls before the
            // end toast.
            if (goodDoctorAttentionBean.meta != null && goodDoctorAttentionBean.meta.pagination != null) {
                current = goodDoctorAttentionBean.meta.pagination.current_page;
                total = goodDoctorAttentionBean.meta.pagination.total_pages;
            }
            isRefresh = false;
            isLoadMore = false;
        }
        sv_good_doctor.onFinishFreshAndLoad();

        is_clear_data = false;
    }

    @Override
    public void onRefresh() {
        // Makes the next ranking response replace the list instead of appending to it.
        isRefresh = true;
        page = 1;
        initData();
    }

    @Override
    public void onLoadmore() {
        // Acts only once a response has set both counters. Example: current 2 and total 3 raise
        // page and request again (the keyword search while its results are shown); current 3 and
        // total 3 show the no-more toast and end the footer animation.
        if (current != 0 && total != 0) {
            if (current < total) {
                page++;
                isLoadMore = true;

                if (is_clear_data) {
                    initKeyWord();
                } else {
                    initData();
                }
            } else {
                ToastUtils.toastShow(mContext, "没有更多数据了");
                sv_good_doctor.onFinishFreshAndLoad();
            }
        }
    }

    /**
     * Binds rows of mPaiHangList to item_good_doctor_attention views and reuses the ViewHolder
     * stored in each recycled view's tag.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPaiHangList.size();
        }

        @Override
        public Object getItem(int position) {
            return mPaiHangList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they change when the list is cleared and refilled.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            // Only a fresh view looks up its children; a recycled view reuses the holder kept in
            // its tag.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_good_doctor_attention, null);
                viewHolder = new ViewHolder();
                viewHolder.iv_item_avatar = (ImageView) convertView.findViewById(R.id.iv_item_avatar);
                viewHolder.tv_mingci = (TextView) convertView.findViewById(R.id.tv_mingci);
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.tv_guan_zhu_du = (TextView) convertView.findViewById(R.id.tv_guan_zhu_du);

                viewHolder.item_tv_attention = (TextView) convertView.findViewById(R.id.item_tv_attention);
                viewHolder.item_tv_have_attention = (TextView) convertView.findViewById(R.id.item_tv_have_attention);

                viewHolder.item_tv_share = (TextView) convertView.findViewById(R.id.item_tv_share);
                viewHolder.item_tv_have_share = (TextView) convertView.findViewById(R.id.item_tv_have_share);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final GoodDoctorAttentionBean.AttentionDataBean attentionDataBean = mPaiHangList.get(position);

            // doctor id
            String doctor_vote_id = attentionDataBean._id;
            // Every bind overwrites this SharedPreferences value, so it holds the id of whichever
            // row was bound last.
            SPUtils.putString(mContext, "doctor_vote_id", doctor_vote_id);

            viewHolder.tv_name.setText(attentionDataBean.name);
            viewHolder.tv_guan_zhu_du.setText(attentionDataBean.vote_count + "关注");
            // The rank is the list position plus one: position 0 shows NO.1.
            viewHolder.tv_mingci.setText("NO." + (position + 1));
            Glide.with(mContext)
                    .load(attentionDataBean.avatar)
                    .into(viewHolder.iv_item_avatar);

            // The avatar opens DoctorShowActivity with a new bean that carries only the fields
            // copied below.
            viewHolder.iv_item_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, DoctorShowActivity.class);

                    GoodDoctorAttentionBean.AttentionDataBean attentionDataPcel = new GoodDoctorAttentionBean.AttentionDataBean();
                    attentionDataPcel.set_id(attentionDataBean._id);
                    attentionDataPcel.setName(attentionDataBean.name);
                    attentionDataPcel.setImage(attentionDataBean.image);
                    attentionDataPcel.setCity(attentionDataBean.city);
                    attentionDataPcel.setProvince(attentionDataBean.province);
                    attentionDataPcel.setContent(attentionDataBean.content);
                    attentionDataPcel.setAvatar(attentionDataBean.avatar);
                    attentionDataPcel.setPosition(attentionDataBean.position);
                    attentionDataPcel.vote_count = attentionDataBean.vote_count;

                    Bundle bundle = new Bundle();
                    bundle.putParcelable(PAR_KEY, attentionDataPcel);

                    intent.putExtras(bundle);

                    startActivity(intent);
                }
            });

            // The holder is copied into a final local so the anonymous listeners can capture it;
            // these clicks only swap which button is visible and send no request.
            final ViewHolder finalViewHolder = viewHolder;
            viewHolder.item_tv_attention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalViewHolder.item_tv_attention.setVisibility(View.GONE);
                    finalViewHolder.item_tv_have_attention.setVisibility(View.VISIBLE);
                }
            });

            viewHolder.item_tv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalViewHolder.item_tv_share.setVisibility(View.GONE);
                    finalViewHolder.item_tv_have_share.setVisibility(View.VISIBLE);
                }
            });

            // Server flags switch a row to its done state; a row without the flag shows the
            // buttons again, whatever its reused view showed before.
            if (attentionDataBean.is_tou_pian) {
                viewHolder.item_tv_attention.setVisibility(View.GONE);
                viewHolder.item_tv_have_attention.setVisibility(View.VISIBLE);
            } else {
                viewHolder.item_tv_attention.setVisibility(View.VISIBLE);
                viewHolder.item_tv_have_attention.setVisibility(View.GONE);
            }

            if (attentionDataBean.is_la_piao) {
                viewHolder.item_tv_share.setVisibility(View.GONE);
                viewHolder.item_tv_have_share.setVisibility(View.VISIBLE);
            } else {
                viewHolder.item_tv_share.setVisibility(View.VISIBLE);
                viewHolder.item_tv_have_share.setVisibility(View.GONE);
            }

            LogUtils.i("tag3356", "aaa");
            return convertView;
        }
    }

    /**
     * Caches one row's child views so that getView skips findViewById on recycled rows.
     */
    static class ViewHolder {
        TextView tv_name;
        ImageView iv_item_avatar;

        TextView tv_mingci;
        TextView tv_guan_zhu_du;

        TextView item_tv_attention;
        TextView item_tv_have_attention;

        TextView item_tv_share;
        TextView item_tv_have_share;
    }
}
