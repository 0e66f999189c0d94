/*
 * Shows one video category as a pull-to-refresh list of videos, with a looping focus-image
 * carousel as the list header. Both are loaded over HTTP using the category id and position taken
 * from the fragment arguments. Loading is lazy: setUserVisibleHint and initView call initData,
 * which sends the carousel request and the paged list request only while the tab is visible and
 * hasLoadedOnce is false. The carousel is a 300-page PagerAdapter whose pages map onto the real
 * items by modulo, and a background thread advances it every three seconds by posting to the
 * handler. Tapping a carousel page or a list row opens ShipingPlayActivity with the chosen item as
 * a Parcelable extra.
 */
package com.ixnotix.jicengyisheng.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.ShipingPlayActivity;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseFragment;
import com.ixnotix.jicengyisheng.bean.ShiPingListBean;
import com.ixnotix.jicengyisheng.bean.VideoJiaoDianTu;
import com.ixnotix.jicengyisheng.utils.DensityUtil;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.ixnotix.jicengyisheng.view.MyViewPager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 视频列表页：焦点图轮播加视频列表
 */
public class ShipingFragment extends BaseFragment implements SpringView.OnFreshListener {

    private ListView lv_home;
    private MyViewPager vp_home;
    private SpringView sv_home;
    /**
     * Fragment argument "position"; only the value 1 makes the response callbacks cache raw JSON
     * in the "isFirst" preferences.
     */
    private int position;
    private ShiPingListBean shiPingListBean;
    private String xinnaoID;
    /**
     * Obtained only inside initData, before the first requests go out; the position 1 branches of
     * both callbacks write to it.
     */
    private SharedPreferences sp;
    /**
     * Set by onRefresh so that the next list response replaces video_list instead of appending to
     * it; it is cleared once used.
     */
    private boolean isRefresh = false;
    /**
     * Stops repeated carousel responses from starting a second loop thread; onDestroyView resets
     * it so a recreated view can start one again.
     */
    private boolean loopOnce = false;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arguments are read unconditionally, so the fragment must be created with a Bundle
        // holding "position" and "_id".
        position = getArguments().getInt("position");
        xinnaoID = getArguments().getString("_id");
        LogUtils.i("tagdd", xinnaoID);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads the first time the tab becomes visible with an empty list; the getActivity check
        // skips this before the fragment is attached.
        if (isVisibleToUser) {
            isVisible = true;
            if(video_list.size()<1 && getActivity() != null) {
                initData();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView();
    }

    private View initView() {
        View view = View.inflate(mContext, R.layout.fragment_shi_ping, null);
        // The retry action reissues both requests directly, bypassing the isVisible and
        // hasLoadedOnce checks in initData.
        initErrorAndLoading(view, new BaseFragment.OnErrorListener() {
            @Override
            public void onClick() {
                initForceList();
                initVideoList();
            }
        });
        lv_home = (ListView) view.findViewById(R.id.lv_home);
        // The header occupies ListView position 0, which is why the click handler reads video_list
        // at position - 1.
        lv_home.addHeaderView(initHeader());
        lv_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (video_list.size() > 0) {
                    Intent intent = new Intent(getActivity(), ShipingPlayActivity.class);
                    Bundle bundle = new Bundle();
                    // position - 1 skips the header row; tapping the first video gives position 1,
                    // which is index 0.
                    bundle.putParcelable("lv_video", video_list.get(position - 1));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    //本地将播放次数加一
                    video_list.get(position - 1).view_count = video_list.get(position - 1).view_count+1;
                }
            }
        });
        sv_home = (SpringView) view.findViewById(R.id.sv_home);
        sv_home.setHeader(new AliHeader(mContext, true));
        sv_home.setFooter(new AliFooter(mContext, true));
        sv_home.setType(SpringView.Type.FOLLOW);
        sv_home.setListener(this);


        // Re-enables the loop that onDestroyView switched off, because the fragment instance
        // outlives its view.
        isLoop = true;
        if (!hasLoadedOnce) {
            showLoading();
            initData();
        }


        // When the view is recreated after data was already loaded, the kept video_list and
        // forceList are bound to fresh adapters here instead of being fetched again.
        if (video_list.size() != 0) {
            myListAdapter = new MyListAdapter();
            lv_home.setAdapter(myListAdapter);
        }
        if(forceList.data != null && forceList.data.size()!=0) {
            vpAdapter = new MyAdapter();
            vp_home.setAdapter(vpAdapter);
            picLoop();
        }

        return view;
    }


    private View initHeader() {
        View header = View.inflate(mContext, R.layout.xinnao_head_lv_home, null);
        vp_home = (MyViewPager) header.findViewById(R.id.vp_home);
        vp_home.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch(View v) {

                if (forceList.data.size() != 0) {
                    Intent intent = new Intent(getActivity(), ShipingPlayActivity.class);
                    Bundle bundle = new Bundle();
                    //用currentitem%length
                    bundle.putParcelable("video", forceList.data.get(vp_home.getCurrentItem()%forceList.data.size()));
                    intent.putExtras(bundle);
                    startActivity(intent);

                }

            }
        });

        return header;
    }

    /**
     * Cleared in onDestroyView, so the running thread leaves its loop and the handler stops
     * advancing pages.
     */
    private boolean isLoop = true;
    private volatile int loopCount = 0;//每开一个轮播线程加一，旧的线程见到就停下
    /**
     * Virtual page count of the carousel; positions are mapped to real items with position % size.
     */
    private static final int LOOP_TIMES = 300;

    private void picLoop() {
        if(forceList.data != null && forceList.data.size()!=0){
        // Starts at the largest multiple of the item count not above 150, so the first shown page
        // maps to item 0. With 4 items, 150 % 4 = 2, so the pager starts at 148, and 148 % 4 = 0.
        int n = (LOOP_TIMES / 2) % forceList.data.size();
        int current_position = LOOP_TIMES / 2 - n;
        if (vp_home != null) {
            vp_home.setCurrentItem(current_position);
        }}
        // Each call takes a new generation number. A thread keeps looping only while its number is
        // still the latest, so an older thread ends at its next loop check.
        final int count = ++loopCount;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sleeping off the main thread and then messaging the handler keeps the pager
                // change on the handler's thread.
                while (isLoop && count == loopCount) {
                    // 睡眠3秒钟
                    SystemClock.sleep(3000);
                    // 让viewpager进行选中下一个
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    private boolean hasLoadedOnce = false;

    private void initData() {
        //网络请求强制列表
        if (isVisible) {
            // hasLoadedOnce is set only after a non-null carousel response, so until one arrives,
            // each call that gets this far sends both requests again.
            if (!hasLoadedOnce) {
                //网络请求的代码，也就是获取门户视频列表
                sp = getActivity().getSharedPreferences("isFirst", Context.MODE_PRIVATE);
                is_once = false;
                        initForceList();
                        initVideoList();
                    }
        }

    }

    private void initForceList() {
        OkHttpUtils.get().url(UrlConstant.SHIPING_JIAODIANTU).addParams("categories", xinnaoID).addParams("token", SPUtils.getToken(mContext)).build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The error view is shown only when there is no list content to keep on
                        // screen.
                        if (video_list.size() == 0) {
                            showError();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (response != null) {
                            LogUtils.i("tagd", "xinnaoID" + xinnaoID);
                            if (position == 1) {
                                hideErrorAndLoading();
                                // For position 1, the raw carousel JSON is cached under
                                // force_json; commit writes synchronously.
                                sp.edit().putString("force_json", response).commit();
                                if (!is_once) {
                                }

                            } else {
                                hideErrorAndLoading();
                            }

                            // A parse failure or a response without data keeps the previous
                            // forceList, so the carousel keeps its old items.
                            VideoJiaoDianTu jiaoDianTu = GsonUtil.fromJson(response, VideoJiaoDianTu.class);
                            if (jiaoDianTu != null && jiaoDianTu.data != null) {
                                forceList = jiaoDianTu;
                            }
                            if (forceList.data != null) {
                                LogUtils.i("tagd", "" + forceList.data.size());
                            }
                            // A new adapter is installed on every response that has data, but the
                            // loop thread is started only once per view because of loopOnce.
                            if (forceList.data != null) {
                                vpAdapter = new MyAdapter();
                                vp_home.setAdapter(vpAdapter);
                                if(!loopOnce) {
                                    picLoop();
                                    loopOnce = true;
                                }
                            }
                        // Set only here, so a failed carousel request leaves initData free to try
                        // again.
                        hasLoadedOnce = true;
                        }
                    }
                });

    }

    private int page = 1;
    private void initVideoList() {
        // Requests one page of videos; page starts at 1, onRefresh resets it and onLoadmore
        // advances it.
        OkHttpUtils.get().url(UrlConstant.XIN_NAO_LIE_BIAO).addParams("categories", xinnaoID).addParams("token", SPUtils.getToken(mContext)).addParams("page",String.valueOf(page)).build().
                execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The spring view is finished on failure too, so the refresh or load-more
                        // gesture ends.
                        ToastUtils.toastShow(getActivity(), "网络连接可能出现异常，请稍后重试");
                        sv_home.onFinishFreshAndLoad();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Runs on every response, including a null one, before anything is parsed.
                        hideErrorAndLoading();
                        if (position == 1) {
                            sp.edit().putString("list_json", response).commit();
                        }
                        if (response != null) {
                            shiPingListBean = GsonUtil.fromJson(response, ShiPingListBean.class);
                            if (shiPingListBean != null && shiPingListBean.data != null) {

                                // The old rows are cleared only when the new page has parsed. A
                                // failed refresh leaves the list as it was, with isRefresh still
                                // pending.
                                if(isRefresh) {
                                    video_list.clear();
                                    isRefresh = false;
                                }
                                video_list.addAll(shiPingListBean.data.data);
                                // The list adapter is created on the first parsed response and is
                                // only notified of changes after that.
                                if (myListAdapter == null) {
                                    myListAdapter = new MyListAdapter();
                                    lv_home.setAdapter(myListAdapter);
                                } else {
                                    LogUtils.i("tag", "adapter  notif");
                                    myListAdapter.notifyDataSetChanged();
                                }

                            }
                            sv_home.onFinishFreshAndLoad();
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Resetting hasLoadedOnce lets initData refetch both the carousel and page 1, and the list
        // response then replaces the old rows. While the tab is not visible, initData does
        // nothing.
        page = 1;
        isRefresh = true;
        hasLoadedOnce = false;
        initData();
    }

    @Override
    public void onLoadmore() {
        // A missing response or a last_page of 0 just ends the gesture. With last_page 3 and page
        // 1, the next two pulls fetch pages 2 and 3, and the third pull shows the no-more-data
        // toast.
        if (shiPingListBean!=null&&shiPingListBean.data!=null&&shiPingListBean.data.last_page > 0) {
            if(shiPingListBean.data.last_page > page) {
                page++;
                initVideoList();
            }else {
                ToastUtils.toastShow(getActivity(), "已经没有更多数据了");
                sv_home.onFinishFreshAndLoad();
            }
        } else {
            sv_home.onFinishFreshAndLoad();
        }
    }


    private boolean is_once = true;
    /**
     * Set true by setUserVisibleHint and never cleared here; initData does nothing until it is
     * set.
     */
    private boolean isVisible = false;
    /**
     * Carousel adapter that exposes LOOP_TIMES virtual pages over the focus items, so paging wraps
     * around by modulo.
     */
    class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return LOOP_TIMES;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            // With no focus items, no view is added and null is returned.
            if (forceList.data.size() > 0) {
                // Maps the virtual page to a real item; for example, page 149 with 4 items shows
                // item 1.
                int p = position % forceList.data.size();
                LogUtils.i("tagd", "p" + p);
                view = View.inflate(mContext, R.layout.item_xin_nao_content_vp, null);
                ImageView iv_home_header = (ImageView) view.findViewById(R.id.iv_home_header);
                LinearLayout ll_home = (LinearLayout) view.findViewById(R.id.ll_home);
                TextView tv_home_vp_title = (TextView) view.findViewById(R.id.tv_home_vp_title);


                Glide.with(mContext).load(forceList.data.get(p).focus_img)
                        .placeholder(R.drawable.xnpx).into(iv_home_header);
                tv_home_vp_title.setText(forceList.data.get(p).title);

                //把小红点添加进linearlayout
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int pad_dp = DensityUtil.dip2px(getActivity(), 5);
                params.setMargins(0, 0, pad_dp, 0);


                // Each page builds its own row of dots, one per item, and highlights the dot for
                // its own item, so the indicator follows the pages without a page-change listener.
                for (int i = 0; i < forceList.data.size(); i++) {
                    ImageView iv = new ImageView(getActivity());
                    iv.setLayoutParams(params);
                    iv.setBackgroundResource(R.drawable.btn_def);
                    ll_home.addView(iv);
                }
                //高亮当前页对应的小红点
                ll_home.getChildAt(p).setBackgroundResource(R.drawable.btn_act);
                // The inflated page is itself the key object that isViewFromObject compares by
                // identity and destroyItem removes.
                container.addView(view);

            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the loop thread and the handler's page changes while no view exists.
        isLoop = false;
        loopOnce = false;
    }

    /**
     * Kept across view recreation; it holds every page fetched so far, in order.
     */
    private List<ShiPingListBean.ShiPingData.SmallData> video_list = new ArrayList<>();
    private MyListAdapter myListAdapter;
    private MyAdapter vpAdapter;
    /**
     * Starts as an empty bean whose data may be null, and is replaced only by a parsed response
     * that has data.
     */
    private VideoJiaoDianTu forceList = new VideoJiaoDianTu();


    //ListView逻辑


    class MyListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return video_list.size();
        }

        @Override
        public Object getItem(int position) {
            return video_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse their ViewHolder, so only new rows are inflated and looked up.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_xin_nao_lv_record, null);
                holder = new ViewHolder();
                holder.iv_record_item = (ImageView) convertView.findViewById(R.id.iv_record_item);
                holder.tv_item_title = (TextView) convertView.findViewById(R.id.tv_item_title);
                holder.tv_record_date = (TextView) convertView.findViewById(R.id.tv_record_date);
                holder.tv_record_time = (TextView) convertView.findViewById(R.id.tv_record_time);
                holder.tv_record_times = (TextView) convertView.findViewById(R.id.tv_record_times);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ShiPingListBean.ShiPingData.SmallData smallData = video_list.get(position);

            Glide.with(mContext).load(smallData.thumbnail).into(holder.iv_record_item);
            holder.tv_item_title.setText(smallData.title);
            holder.tv_record_date.setText(smallData.updated_at);
            holder.tv_record_time.setText(smallData.duration);
            // Shows the count, including any increment the click handler made locally.
            holder.tv_record_times.setText(String.valueOf(smallData.view_count));
            return convertView;
        }

        class ViewHolder {
            ImageView iv_record_item;
            TextView tv_item_title;
            TextView tv_record_date;
            TextView tv_record_time;
            TextView tv_record_times;
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Redraws the rows on return, for example from the player, so a locally incremented view
        // count appears.
        if (myListAdapter != null) {
            LogUtils.i("tag", "adapter");
            myListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives the ticks from the loop thread; the default Handler constructor binds it to the
     * looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            //切换vp的页面了
            if( vp_home != null){
            // Each tick moves one virtual page forward; the check drops ticks that arrive after
            // onDestroyView.
            if (isLoop) {
                vp_home.setCurrentItem(vp_home.getCurrentItem() + 1);
           } }
       }
    };
}
