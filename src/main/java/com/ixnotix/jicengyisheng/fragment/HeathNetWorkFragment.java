/*
 * Shows a paged list of health network entries that the user can sort three ways (hot, newest,
 * distance) through a radio group, with pull-to-refresh and load-more from a SpringView. Each sort
 * keeps its own slot in the page, current and total arrays, its own backing list and its own
 * adapter, and shown() maps the checked radio ID to slot 0, 1 or 2. The hot sort is requested
 * while the view is built, and the other two are requested the first time their tab is checked.
 * Every request goes to the same endpoint with a different sort parameter, and every response goes
 * through parseListData, which replaces or appends to the list of whichever sort is selected when
 * the response arrives. Refresh and load-more set is_Refresh or is_LoadMore before calling
 * RefreshJudge, and the callbacks clear these flags again.
 */
package com.ixnotix.jicengyisheng.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.BasicHeathNetWorkActivity;
import com.ixnotix.jicengyisheng.activity.YellowDetailActivity;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseFragment;
import com.ixnotix.jicengyisheng.base.SuperAdapter;
import com.ixnotix.jicengyisheng.bean.HeathNetWorkBean;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.ixnotix.jicengyisheng.utils.ShareUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 健康网络列表页，可按人气、最新、距离排序，支持下拉刷新和加载更多
 */

public class HeathNetWorkFragment extends BaseFragment implements SpringView.OnFreshListener {

    private RadioGroup rg_order_radio_group;
    private RadioButton rb_heath_renqi;
    private RadioButton rb_heath_zuixin;
    private RadioButton rb_heath_zuijing;
    /**
     * AdapterAll creates each adapter on the first non-empty response for its sort, so each field
     * stays null until then.
     */
    private MyYellowAdapter mYellowAdapter;
    private MyYellowNewAdapter myYellowNewAdapter;
    private MyYellowDistanceAdapter myYellowDistanceAdapter;
    private SpringView sv_order_all;

    /**
     * Page to request next for each sort. onLoadmore raises it before the request, onError lowers
     * it again after a failed load-more, and onRefresh resets it to 1.
     */
    private int[] page = {1, 1, 1};//人气、最新、距离各自的页码
    private ListView lv_yellow_list_view;

    /**
     * Set by onRefresh and onLoadmore. While either is true the loading view is not shown, and a
     * failed request rolls the page back only when is_LoadMore is set. AdapterAll clears the list
     * only when is_Refresh is set. Both flags are cleared after a non-empty response or an error.
     */
    private boolean is_Refresh = false;
    private boolean is_LoadMore = false;
    /**
     * Pagination per sort, indexed like page and copied from meta.pagination of the last non-empty
     * response. Both stay 0 until then, which makes onLoadmore do nothing for that sort.
     */
    private int[] current = {0, 0, 0};
    private int[] total = {0, 0, 0};
    /**
     * Backing lists for hot, newest and distance, in the same order as the index slots.
     */
    private List<HeathNetWorkBean.HeathNetWorkData> mList = new ArrayList<>();
    private List<HeathNetWorkBean.HeathNetWorkData> mNewList = new ArrayList<>();
    private List<HeathNetWorkBean.HeathNetWorkData> mDistanceList = new ArrayList<>();
    /**
     * Last parsed response; parseListData sets it, and AdapterAll reads it right after.
     */
    private HeathNetWorkBean heathNetWorkBean;
    /**
     * Radio button IDs, recorded each time their tab is checked. Each stays 0 until that tab has
     * been checked once.
     */
    private int checkedIdHot;
    private int checkedIdNew;
    private int checkedIdDistance;
    /**
     * ID of the checked sort tab, 0 before any tab is checked. shown(), AdapterAll, RefreshJudge
     * and the item click handler all treat 0 and checkedIdHot as the hot sort.
     */
    private int currentCheckID = 0;
    /**
     * Hosting activity, cast in onCreateView and used as the context for views, requests and
     * sharing.
     */
    private BasicHeathNetWorkActivity mContext;

    /**
     * 记住每次的fragment的位子
     */
    private static final String ARG_POSITION = "position";
    private int position;
    /**
     * Coordinates taken from the arguments and sent only with the distance sort request.
     */
    private double latitude;
    private double longitude;

    /**
     * Reads the fragment arguments. The bundle must be present, because getInt is called on it
     * directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        position=bundle.getInt(ARG_POSITION);
        latitude=bundle.getDouble("latitude");
        longitude=bundle.getDouble("longitude");
    }

    /**
     * Each flag turns false after the first request for its sort. Switching back to that tab then
     * only swaps the adapter and does not fetch again.
     */
    private boolean first_new = true;
    private boolean first_distance = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is cast to BasicHeathNetWorkActivity, so this fragment only works when
        // attached to that activity.
        mContext = (BasicHeathNetWorkActivity) this.getActivity();
        //这是fragment的root
        View view = View.inflate(mContext, R.layout.fragment_heath_net_work, null);
        // Tapping the error view retries through onRefresh, which restarts the selected sort from
        // page 1.
        initErrorAndLoading(view, new OnErrorListener() {
            @Override
            public void onClick() {
                onRefresh();
            }
        });

        rg_order_radio_group = (RadioGroup) view.findViewById(R.id.rg_order_radio_group);
        rb_heath_renqi = (RadioButton) view.findViewById(R.id.rb_heath_renqi);
        rb_heath_zuixin = (RadioButton) view.findViewById(R.id.rb_heath_zuixin);
        rb_heath_zuijing = (RadioButton) view.findViewById(R.id.rb_heath_zuijing);
        lv_yellow_list_view = (ListView) view.findViewById(R.id.lv_yellow_list_view);

        lv_yellow_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //取当前显示的排序对应的数据
                List<HeathNetWorkBean.HeathNetWorkData> shownList = mList;
                // Uses the same rule as shown(): an unchecked group or the hot tab means mList;
                // otherwise it is the newest or the distance list.
                if (currentCheckID != 0 && currentCheckID != checkedIdHot) {
                    shownList = currentCheckID == checkedIdNew ? mNewList : mDistanceList;
                }
                if (shownList != null && !shownList.isEmpty()) {
                    // Rows without an id open nothing.
                    if (shownList.get(position).id != null) {
                        Intent intent = new Intent(mContext, YellowDetailActivity.class);
                        Bundle bundle = new Bundle();
                        String HeathNetWorkDetailId = shownList.get(position).id;
                        bundle.putString("id", HeathNetWorkDetailId);
                        intent.putExtras(bundle);
                        LogUtils.i("测试", HeathNetWorkDetailId);
                        startActivity(intent, bundle);
                    }
                }
            }
        });

        sv_order_all = (SpringView) view.findViewById(R.id.sv_order_all);
        // The header and footer trigger onRefresh and onLoadmore through the listener set below.
        // Every callback path calls onFinishFreshAndLoad to end their animation.
        sv_order_all.setHeader(new AliHeader(mContext, true));
        sv_order_all.setFooter(new AliFooter(mContext, true));
        sv_order_all.setType(SpringView.Type.FOLLOW);
        sv_order_all.setListener(this);


        // initData must run after the SpringView and the list view are bound, because the
        // callbacks of the hot request use them.
        initData();

        return view;
    }

    /**
     * Sends the hot request first and then wires the radio group. The hot tab needs no request
     * when selected, because this first call already fills mList.
     */
    private void initData() {
        //一进来就请求第一页的人气数据
        initDataDefault();

        //为rg_order_radio_group设置监听事件
        rg_order_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_heath_renqi:
                        // The checked ID is read back from the group each time. checkedIdHot
                        // therefore stays 0 until hot is explicitly checked, and before that
                        // currentCheckID 0 keeps everything on the hot slot.
                        checkedIdHot = rg_order_radio_group.getCheckedRadioButtonId();
                        currentCheckID = checkedIdHot;
                        LogUtils.i("tag", "default ada");
                        //人气数据已在进入时请求过，直接切换Adapter
                        lv_yellow_list_view.setAdapter(mYellowAdapter);

                        break;
                    case R.id.rb_heath_zuixin:
                        //第一次选中时才请求最新数据
                        if (first_new) {
                            // The request is sent before currentCheckID is updated below.
                            // parseListData reads currentCheckID only when the response callback
                            // runs, so the data goes to whichever sort is selected at that time.
                            initDataNew();
                            first_new = false;
                        }
                        checkedIdNew = rg_order_radio_group.getCheckedRadioButtonId();
                        currentCheckID = checkedIdNew;
                        LogUtils.i("tag", "new ada");

                        // On the first selection myYellowNewAdapter is still null, so the list is
                        // empty until AdapterAll creates the adapter from the response.
                        lv_yellow_list_view.setAdapter(myYellowNewAdapter);
                        break;
                    case R.id.rb_heath_zuijing:
                        //第一次选中时才请求距离数据
                        if (first_distance) {
                            // Same order as the newest tab: the request goes out first, and the
                            // response is routed by the currentCheckID set below.
                            initDataDistance();
                            first_distance = false;
                        }
                        checkedIdDistance = rg_order_radio_group.getCheckedRadioButtonId();
                        currentCheckID = checkedIdDistance;
                        LogUtils.i("tag", "distance ada");

                        lv_yellow_list_view.setAdapter(myYellowDistanceAdapter);

                        break;
                }

            }
        });

    }

    /**
     * 初始化默认的第一次请求，也就是人气热门
     */
    private void initDataDefault() {

        // A refresh or load-more already shows the SpringView animation, so the full-screen
        // loading view appears only for a plain first request.
        if (!is_Refresh && !is_LoadMore) {
            //因为是第一次请求所以显示loading，这样用户体验更好
            showLoading();
        }
        // All three sorts use this endpoint. Only the sort parameter, the page slot and, for
        // distance, the coordinates differ.
        OkHttpUtils.get().url(UrlConstant.GET_YELLOW_HOT_LIST)
                .addParams("sort", "hot")
                .addParams("token", SPUtils.getToken(mContext))
                .addParams("page", String.valueOf(page[0]))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showError();
                        // onLoadmore raised page[0] before this request, so a failed load-more
                        // lowers it back. For example, if page 3 fails, the page returns to 2 and
                        // the next attempt asks for page 3 again.
                        if (is_LoadMore) {
                            page[0]--;
                        }
                        is_LoadMore = false;
                        is_Refresh = false;
                        sv_order_all.onFinishFreshAndLoad();

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The loading and error views are hidden before parsing, so parseListData
                        // can still show the no-data view.
                        hideErrorAndLoading();
                        if (response != null) {
                            LogUtils.i("tagqq", "default zou le ");
                            parseListData(response);
                        }
                    }
                });
    }

    /**
     * 解析列表的Json，并交给当前选中排序对应的Adapter
     *
     * @param response
     */
    private void parseListData(String response) {
        // A null result or an empty data list counts as no data and shows the no-data view.
        heathNetWorkBean = GsonUtil.fromJson(response, HeathNetWorkBean.class);
        if (heathNetWorkBean != null && heathNetWorkBean.data != null && !heathNetWorkBean.data.isEmpty()) {
            //如果请求数据不为空,则拿到数据
            AdapterAll();
            if (heathNetWorkBean != null && heathNetWorkBean.meta != null && heathNetWorkBean.meta.pagination != null) {
                // Stored in the slot of the sort selected now. For example, a hot response with
                // current_page 2 and total_pages 5 sets current[0]=2 and total[0]=5, so a later
                // load-more on hot asks for page 3.
                current[shown()] = heathNetWorkBean.meta.pagination.current_page;
                total[shown()] = heathNetWorkBean.meta.pagination.total_pages;
            }
            is_Refresh = false;
            is_LoadMore = false;

        } else {
            showNoData();
        }
        // Ends the pull animation on both the data path and the no-data path.
        sv_order_all.onFinishFreshAndLoad();

    }

    /**
     * Puts heathNetWorkBean.data into the list of the selected sort: a refresh replaces the list,
     * and anything else appends to it. The adapter for that sort is created and attached on its
     * first data, and after that it is only notified.
     */
    private void AdapterAll() {
        //if Current is not hot
        if (currentCheckID != 0 && currentCheckID != checkedIdHot) {
            if (currentCheckID == checkedIdNew) {
                LogUtils.i("tagbc", "1");
                if (is_Refresh) {
                    // The list is cleared only once the new page has arrived, so a failed refresh
                    // keeps the old rows.
                    mNewList.clear();
                }
                mNewList.addAll(heathNetWorkBean.data);
                //setAdapter

                if (myYellowNewAdapter == null) {
                    myYellowNewAdapter = new MyYellowNewAdapter(mNewList);
                    lv_yellow_list_view.setAdapter(myYellowNewAdapter);
                } else {
                    myYellowNewAdapter.notifyDataSetChanged();
                    LogUtils.i("tag", "notify new");
                }
            } else {
                LogUtils.i("tagbc", "2");
                if (is_Refresh) {
                    mDistanceList.clear();
                }
                mDistanceList.addAll(heathNetWorkBean.data);
                if (myYellowDistanceAdapter == null) {
                    myYellowDistanceAdapter = new MyYellowDistanceAdapter(mDistanceList);

                    lv_yellow_list_view.setAdapter(myYellowDistanceAdapter);

                } else {
                    myYellowDistanceAdapter.notifyDataSetChanged();
                    LogUtils.i("tag", "notify distance");
                }
            }

        } else {
            LogUtils.i("tagbc", "0");
            if (is_Refresh) {
                mList.clear();
            }
            mList.addAll(heathNetWorkBean.data);

            if (mYellowAdapter == null) {
                mYellowAdapter = new MyYellowAdapter(mList);
                lv_yellow_list_view.setAdapter(mYellowAdapter);
            } else {
                mYellowAdapter.notifyDataSetChanged();
                LogUtils.i("tag", "notify default");
            }
        }
    }

    /**
     * Requests the newest sort for page[1], following the same flow as initDataDefault but with
     * slot 1.
     */
    private void initDataNew() {
        if (!is_Refresh && !is_LoadMore) {
            //因为是第一次请求所以显示loading，这样用户体验更好
            showLoading();
        }
        OkHttpUtils.get().url(UrlConstant.GET_YELLOW_HOT_LIST)
                .addParams("sort", "new")
                .addParams("token", SPUtils.getToken(mContext))
                .addParams("page", String.valueOf(page[1]))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        showError();
                        if (is_LoadMore) {
                            page[1]--;
                        }
                        is_LoadMore = false;
                        is_Refresh = false;
                        sv_order_all.onFinishFreshAndLoad();

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideErrorAndLoading();
                        if (response != null) {

                            parseListData(response);
                        }
                    }
                });
    }

    /**
     * Requests the distance sort for page[2] and adds the latitude and longitude from the
     * arguments. Otherwise it follows the same flow as initDataDefault, with slot 2.
     */
    private void initDataDistance() {
        if (!is_Refresh && !is_LoadMore) {
            //因为是第一次请求所以显示loading，这样用户体验更好
            showLoading();
        }
        OkHttpUtils.get().url(UrlConstant.GET_YELLOW_HOT_LIST)
                .addParams("sort", "distance")
                .addParams("token", SPUtils.getToken(mContext))
                .addParams("page", String.valueOf(page[2]))
                .addParams("latitude", String.valueOf(latitude))
                .addParams("longitude", String.valueOf(longitude))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        showError();
                        if (is_LoadMore) {
                            page[2]--;
                        }
                        is_LoadMore = false;
                        is_Refresh = false;
                        sv_order_all.onFinishFreshAndLoad();

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        hideErrorAndLoading();
                        if (response != null) {

                            parseListData(response);
                        }
                    }
                });
    }

    //人气列表的Adapter
    class MyYellowAdapter extends SuperAdapter<HeathNetWorkBean.HeathNetWorkData> {

        /**
         * AdapterAll passes mList here and calls notifyDataSetChanged after it changes mList.
         */
        public MyYellowAdapter(List<HeathNetWorkBean.HeathNetWorkData> list) {
            super(list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated, and its views cached in a ViewHolder tag, only when the list
            // view offers no recycled row to reuse.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_yellow_pagers, parent, false);
                viewHolder.iv_app_head = (ImageView) convertView.findViewById(R.id.iv_app_head);
                viewHolder.tv_app_name = (TextView) convertView.findViewById(R.id.tv_app_name);
                viewHolder.tv_yellow_name = (TextView) convertView.findViewById(R.id.tv_yellow_name);
                viewHolder.tv_yellow_jieshao = (TextView) convertView.findViewById(R.id.tv_yellow_jieshao);
                viewHolder.tv_yellow_fenxiang = (TextView) convertView.findViewById(R.id.tv_yellow_fenxiang);
                viewHolder.tv_yellow_have_fenxiang = (TextView) convertView.findViewById(R.id.tv_yellow_have_fenxiang);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // position indexes the adapter's own list, the one it was built with.
            final HeathNetWorkBean.HeathNetWorkData heathNetWorkData = list.get(position);

            //加载图片
            Glide.with(mContext).load(heathNetWorkData.icon).asBitmap().placeholder(R.drawable.icon).into(viewHolder.iv_app_head);
            viewHolder.tv_app_name.setText(heathNetWorkData.name);
            viewHolder.tv_yellow_name.setText(heathNetWorkData.type_name);
            viewHolder.tv_yellow_jieshao.setText(heathNetWorkData.intro);
            //分享模块
            viewHolder.tv_yellow_fenxiang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //分享
                    yellowShare(heathNetWorkData);


                }
            });

            return convertView;
        }
    }

    //最新列表的Adapter
    class MyYellowNewAdapter extends SuperAdapter<HeathNetWorkBean.HeathNetWorkData> {

        /**
         * Built by AdapterAll with mNewList; it renders rows the same way as the hot adapter.
         */
        public MyYellowNewAdapter(List<HeathNetWorkBean.HeathNetWorkData> list) {
            super(list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_yellow_pagers, parent, false);
                viewHolder.iv_app_head = (ImageView) convertView.findViewById(R.id.iv_app_head);
                viewHolder.tv_app_name = (TextView) convertView.findViewById(R.id.tv_app_name);
                viewHolder.tv_yellow_name = (TextView) convertView.findViewById(R.id.tv_yellow_name);
                viewHolder.tv_yellow_jieshao = (TextView) convertView.findViewById(R.id.tv_yellow_jieshao);
                viewHolder.tv_yellow_fenxiang = (TextView) convertView.findViewById(R.id.tv_yellow_fenxiang);
                viewHolder.tv_yellow_have_fenxiang = (TextView) convertView.findViewById(R.id.tv_yellow_have_fenxiang);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final HeathNetWorkBean.HeathNetWorkData heathNetWorkData = list.get(position);

            //加载图片
            Glide.with(mContext).load(heathNetWorkData.icon).asBitmap().placeholder(R.drawable.icon).into(viewHolder.iv_app_head);
            viewHolder.tv_app_name.setText(heathNetWorkData.name);
            viewHolder.tv_yellow_name.setText(heathNetWorkData.type_name);
            viewHolder.tv_yellow_jieshao.setText(heathNetWorkData.intro);
            //分享模块
            viewHolder.tv_yellow_fenxiang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //分享
                    yellowShare(heathNetWorkData);


                }
            });

            return convertView;
        }
    }

    //距离列表的Adapter
    class MyYellowDistanceAdapter extends SuperAdapter<HeathNetWorkBean.HeathNetWorkData> {

        /**
         * Built by AdapterAll with mDistanceList; it renders rows the same way as the hot adapter.
         */
        public MyYellowDistanceAdapter(List<HeathNetWorkBean.HeathNetWorkData> list) {
            super(list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_yellow_pagers, parent, false);
                viewHolder.iv_app_head = (ImageView) convertView.findViewById(R.id.iv_app_head);
                viewHolder.tv_app_name = (TextView) convertView.findViewById(R.id.tv_app_name);
                viewHolder.tv_yellow_name = (TextView) convertView.findViewById(R.id.tv_yellow_name);
                viewHolder.tv_yellow_jieshao = (TextView) convertView.findViewById(R.id.tv_yellow_jieshao);
                viewHolder.tv_yellow_fenxiang = (TextView) convertView.findViewById(R.id.tv_yellow_fenxiang);
                viewHolder.tv_yellow_have_fenxiang = (TextView) convertView.findViewById(R.id.tv_yellow_have_fenxiang);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final HeathNetWorkBean.HeathNetWorkData heathNetWorkData = list.get(position);


            //加载图片
            Glide.with(mContext).load(heathNetWorkData.icon).asBitmap().placeholder(R.drawable.icon).into(viewHolder.iv_app_head);
            viewHolder.tv_app_name.setText(heathNetWorkData.name);
            viewHolder.tv_yellow_name.setText(heathNetWorkData.type_name);
            viewHolder.tv_yellow_jieshao.setText(heathNetWorkData.intro);
            //分享模块
            viewHolder.tv_yellow_fenxiang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //分享
                    yellowShare(heathNetWorkData);
                }
            });

            return convertView;
        }
    }


    /**
     * Keeps a row's views so getView can skip findViewById on recycled rows. Being static, it
     * holds no reference to the fragment.
     */
    static class ViewHolder {
        ImageView iv_app_head;
        TextView tv_app_name;
        TextView tv_yellow_name;
        TextView tv_yellow_jieshao;
        TextView tv_yellow_fenxiang;
        TextView tv_yellow_have_fenxiang;

    }

    /**
     * Restarts the selected sort at page 1. is_Refresh makes AdapterAll replace that sort's list
     * and stops the loading view from showing.
     */
    @Override
    public void onRefresh() {
        is_Refresh = true;
        page[shown()] = 1;
        RefreshJudge();
    }

    /**
     * 当前显示的排序：0 人气，1 最新，2 距离
     */
    private int shown() {
        // For example, with the newest tab checked currentCheckID equals checkedIdNew and the
        // result is 1, with distance checked it is 2, and with nothing or hot checked it is 0.
        if (currentCheckID != 0 && currentCheckID != checkedIdHot) {
            return currentCheckID == checkedIdNew ? 1 : 2;
        }
        return 0;
    }

    /**
     * Sends the request for the selected sort, using the same choice rule as shown(). Each request
     * reads its own page slot.
     */
    private void RefreshJudge() {
        //按当前选中的排序请求数据
        if (currentCheckID != 0 && currentCheckID != checkedIdHot) {
            if (currentCheckID == checkedIdNew) {

                initDataNew();

                LogUtils.i("tagb", "ne");

            } else {
                initDataDistance();

                LogUtils.i("tagb", "dis");

            }
        } else {
            initDataDefault();
            LogUtils.i("tagb", "def");

        }
    }

    @Override
    public void onLoadmore() {

        //加载下一页
        int i = shown();
        // If both values are zero, no paged response has been stored for this sort yet, and no
        // request is made.
        if (current[i] != 0 || total[i] != 0) {
            // For example, current 2 of total 5 asks for page 3, while current 5 of 5 shows the
            // no-more toast and stops the footer animation.
            if (current[i] < total[i]) {
                page[i]++;
                is_LoadMore = true;
                RefreshJudge();

            } else {
                ToastUtils.toastShow(mContext, "已经没有更多数据了");
                sv_order_all.onFinishFreshAndLoad();
            }
        }

    }

    private void yellowShare(HeathNetWorkBean.HeathNetWorkData heathNetWorkData) {
        // The share link is built from the entry id and appended to the intro to form the share
        // text.
        String url = "http://h5.example/wlyy/share.html?id=" + heathNetWorkData.id;

        // An entry with an icon URL shares that image through share; otherwise share2 uses the
        // bundled icon drawable.
        if (!TextUtils.isEmpty(heathNetWorkData.icon)) {
            ShareUtils.share(mContext, heathNetWorkData.name,


                    heathNetWorkData.intro + url, url, heathNetWorkData.icon);
        } else {
            ShareUtils.share2(mContext, heathNetWorkData.name,


                    heathNetWorkData.intro + url, url, R.drawable.icon);
        }
    }

    /**
     * Shares the given content: with a URL it calls share with the given image, and without one it
     * calls share2 with the bundled icon. Any exception thrown while sharing is printed and not
     * passed on.
     */
    public void addShare(String title, String text, String url, String image) {
        try {

            if (url != null) {
                ShareUtils.share(mContext, title, text + url, url, image);
            } else {
                ShareUtils.share2(mContext, title, text + url, url, R.drawable.icon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
