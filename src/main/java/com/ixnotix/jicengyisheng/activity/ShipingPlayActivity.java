/*
 * Plays one video and lists the related videos under the player, with paging. The video id comes
 * from an intent extra: "lv_video" carries full details and "video" carries only an id. The id
 * goes into slot 0 of play_Info, which every request reads. setData fetches the details for that
 * id and starts a GiraffePlayer. initListData fetches one page of the list from SHIPING_BOFANG and
 * appends it to mList. Tapping a list item swaps the current id, replays and reloads the list from
 * page 1. Pause, resume, destroy, back and configuration changes are forwarded to the player when
 * it exists.
 */
package com.ixnotix.jicengyisheng.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.widget.SpringView;
import com.lidroid.xutils.BitmapUtils;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.base.Result;
import com.ixnotix.jicengyisheng.bean.PlayBean;
import com.ixnotix.jicengyisheng.bean.ShiPingListBean;
import com.ixnotix.jicengyisheng.bean.VideoJiaoDianTu;
import com.ixnotix.jicengyisheng.bean.ViewPlay;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.ixnotix.weijiguancha.base.SuperAdapter;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.umeng.analytics.social.UMSocialService;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import tcking.github.com.giraffeplayer.GiraffePlayer;

/**
 * 视频播放
 */

public class ShipingPlayActivity extends BaseActivity implements View.OnClickListener, SpringView.OnFreshListener {

    private RelativeLayout   rl_container_play;
    private View             loading_page;
    private RelativeLayout   rl_play;
    private ImageButton      ib_back_play;
    private TextView         tv_title_play;
    private TextView         tv_times_play;
    private CheckBox         cb_collection_play;
    private ListView         lv_play;
    /**
     * Slots: 0 id, 1 url, 2 title, 3 view count as text, 4 thumbnail, 5 duration, 6 created_at.
     * Intent data, list taps and the detail response all write here.
     */
    private String[]         play_Info   = new String[7];
    /**
     * The 1-based list page to request next. onLoadmore raises it, and a list tap resets it to 1.
     */
    private int              page        = 1;
    private SpringView       sv_play;
    private MyPlayListAdapter adapter;
    private PlayBean          play_list;
    /**
     * Accumulates every loaded page. The adapter holds this same list, so appending and then
     * notifying shows the new rows.
     */
    private List<PlayBean.PlayData.ListData> mList        = new ArrayList<>();
    Handler handler = new Handler();
    /**
     * Replaced by a new instance on every successful detail response. It stays null until the
     * first one, which is why the lifecycle methods null-check it.
     */
    private GiraffePlayer player;
    UMSocialService mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shi_ping_play);
        // Runs first, because initView calls setData, which reads play_Info[0].
        initData();
        initView();
        // Runs after initView, because its callback uses the loading page, list view and
        // SpringView that initView sets up.
        initListData();
    }

    private void initData() {
        // If both extras are present, "video" overrides only the id, and slots 1 to 6 keep the
        // "lv_video" values. With neither extra, slot 0 stays null.
        if (getIntent().getParcelableExtra("lv_video") != null) {
            ShiPingListBean.ShiPingData.SmallData data = getIntent().getParcelableExtra("lv_video");
            play_Info[0] = data._id;
            play_Info[1] = data.url;
            play_Info[2] = data.title;
            play_Info[3] = String.valueOf(data.view_count);
            play_Info[4] = data.thumbnail;
            play_Info[5] = data.duration;
            play_Info[6] = data.created_at;
        }
        if (getIntent().getParcelableExtra("video") != null) {
            VideoJiaoDianTu.VideoData info = getIntent().getParcelableExtra("video");
            play_Info[0] = info.video_id;
        }

    }

    private void initListData() {
        // Sends the current id, page and token. A response appends its items to mList, so each
        // call adds one more page.
        OkHttpUtils.get().url(UrlConstant.SHIPING_BOFANG).addParams("video_id", play_Info[0]).addParams("page", String
                .valueOf(page)).addParams("token", SPUtils.getToken(mContext)).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // Ends the footer's load animation so it does not stay spinning after a failure,
                // and tells the user the network may be unavailable. A failed next page is not
                // counted, so the next pull asks for it again.
                sv_play.onFinishFreshAndLoad();
                if (page > 1) {
                    page--;
                }
                ToastUtils.toastShow(getApplicationContext(), "网络连接可能出现异常，请稍后重试");
            }

            @Override
            public void onResponse(String response, int i) {
                if (response != null) {
                    play_list = GsonUtil.fromJson(response, PlayBean.class);
                    // Each nested level is checked because any of them can be missing after
                    // parsing. Nothing is appended then, but the adapter is still created or
                    // refreshed.
                    if (play_list != null && play_list.data != null && play_list.data.data != null) {
                        mList.addAll(play_list.data.data);
                    }
                    // Removes the loading overlay that initView added, once the first response
                    // arrives.
                    rl_container_play.removeView(loading_page);
                    if (play_list != null) {
                        // The adapter is built once, on the first response; later pages only
                        // notify it.
                        if (adapter == null) {
                            adapter = new MyPlayListAdapter(mContext, mList);
                            lv_play.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    sv_play.onFinishFreshAndLoad();
                }
            }
        });

    }

    private void initView() {
        rl_container_play = (RelativeLayout) findViewById(R.id.rl_container_play);
        // The overlay covers the container until initListData gets a response.
        loading_page = View.inflate(getApplicationContext(), R.layout.loading_page, null);
        rl_container_play.addView(loading_page);
        rl_play = (RelativeLayout) findViewById(R.id.rl_play);
        ib_back_play = (ImageButton) findViewById(R.id.ib_back_play);
        ib_back_play.setOnClickListener(this);
        tv_title_play = (TextView) findViewById(R.id.tv_title_play);
        tv_times_play = (TextView) findViewById(R.id.tv_times_play);
        cb_collection_play = (CheckBox) findViewById(R.id.cb_collection_play);
        ImageButton ib_share_play = (ImageButton) findViewById(R.id.ib_share_play);
        ib_share_play.setOnClickListener(this);
        ImageButton ib_download_play = (ImageButton) findViewById(R.id.ib_download_play);
        ib_download_play.setOnClickListener(this);
        lv_play = (ListView) findViewById(R.id.lv_play);
        lv_play.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes mList directly, because the list has no header rows.
                PlayBean.PlayData.ListData data = mList.get(position);
                play_Info[0] = data._id;
                play_Info[1] = data.url;
                play_Info[2] = data.title;
                play_Info[3] = String.valueOf(data.view_count);
                play_Info[4] = data.thumbnail;
                play_Info[5] = data.duration;
                play_Info[6] = data.created_at;
                // setData fetches details for the new id and starts a fresh player with its URL.
                setData();
                // Paging restarts for the new video: page 1 and an emptied list, before
                // initListData requests again.
                page = 1;
                mList.clear();
                if (adapter != null) {
                    // Setting the same adapter again makes the ListView rebuild from the now-empty
                    // list until the new page arrives.
                    lv_play.setAdapter(adapter);
                }
                initListData();
            }

        });
        sv_play = (SpringView) findViewById(R.id.sv_play);
        // Only a footer is set, so pulling up triggers onLoadmore, and onRefresh is never needed.
        sv_play.setFooter(new AliFooter(this, true));
        sv_play.setType(SpringView.Type.FOLLOW);
        sv_play.setListener(this);
        // The first detail request, for the id taken from the intent.
        setData();
    }

    private void setData() {
        OkHttpUtils.get().url(UrlConstant.XIN_NAO_CENTER).addParams("token", SPUtils.getToken(mContext)).addParams
                ("video_id", play_Info[0]).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                LogUtils.i("tagd", "bofangdsdfsd");
            }

            @Override
            public void onResponse(String response, int i) {
                // The body is parsed only if its status_code is 200. Otherwise nothing is played
                // or shown.
                Result result = GsonUtil.fromJson(response, Result.class);
                if (result != null && result.status_code == 200) {
                    ViewPlay viewPlay = GsonUtil.fromJson(response, ViewPlay.class);
                    play_Info[1] = viewPlay.data.url;
                    play_Info[2] = viewPlay.data.title;
                    play_Info[3] = String.valueOf(viewPlay.data.view_count);
                    play_Info[4] = viewPlay.data.thumbnail;
                    play_Info[5] = viewPlay.data.duration;
                    play_Info[6] = viewPlay.data.created_at;
                    // A new player is built for each successful response and starts on the fetched
                    // URL.
                    player = new GiraffePlayer(ShipingPlayActivity.this);
                    player.play(play_Info[1]);
                    player.setTitle(play_Info[2]);
                    player.setShowNavIcon(true);
                    // The shown count includes the current play: a view_count of 41 displays "已播放
                    // 42 次".
                    tv_times_play.setText("已播放 " + (Integer.valueOf(play_Info[3]) + 1) + " 次");
                    tv_title_play.setText(play_Info[2]);
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
        // Lets the player adjust its layout, for example for fullscreen after rotation.
        if (player != null) {
            player.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadmore() {
        // Compares the server's last_page with the current page. With last_page 3 and page 2, page
        // becomes 3 and is fetched; at page 3 the user is told there is no more data and the
        // footer stops.
        if (play_list != null && play_list.data != null) {
            if (play_list.data.last_page > page) {
                page++;
                LogUtils.i("测试", page + "");
                initListData();
            } else {
                ToastUtils.toastShow(getApplicationContext(), "已经没有更多数据了");
                sv_play.onFinishFreshAndLoad();
            }
        } else {
            // No list came yet, or it failed: the pull ends with nothing to load.
            sv_play.onFinishFreshAndLoad();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back button has an action; share and download clicks fall to default and do
        // nothing.
        switch (view.getId()) {
            case R.id.ib_back_play:
                onBackPressed();
                break;

            default:
                break;
        }
    }


    /**
     * Shows a full-screen, focusable login prompt centered over the window. The confirm button
     * opens LoginActivity and closes the popup; cancel only closes it.
     */
    private void showLoginPopupWindow() {
        View popView = View.inflate(getApplicationContext(), R.layout.pop_islogin, null);
        final PopupWindow popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        // A focusable PopupWindow needs a background drawable to respond to the back key and to
        // touches outside it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.showAtLocation(cb_collection_play, Gravity.CENTER, 0, 0);
        TextView ensure = (TextView) popView.findViewById(R.id.tv_pop_true);
        TextView cancel = (TextView) popView.findViewById(R.id.tv_pop_false);
        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                popupWindow.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // When player.onBackPressed returns true, the player has used the key itself, so the
        // activity is not finished.
        if (player != null && player.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Binds each related video's thumbnail, title, updated_at date, duration and view count into
     * item_xin_nao_lv_record rows. It reads the inherited list, which is mList.
     */
    class MyPlayListAdapter extends SuperAdapter<PlayBean.PlayData.ListData> {

        private BitmapUtils bitmapUtils = new BitmapUtils(context);

        public MyPlayListAdapter(Context context, List<PlayBean.PlayData.ListData> list) {
            super(context, list);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated only when the ListView has none to recycle. Recycled rows reuse
            // the ViewHolder cached in their tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_xin_nao_lv_record, null);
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
            // Glide loads the thumbnail with the application context into the holder's image view.
            Glide.with(getApplicationContext()).load(list.get(position).thumbnail).into(holder.iv_record_item);
            holder.tv_item_title.setText(list.get(position).title);
            // The row shows updated_at, while the player area stores created_at from the same
            // item.
            holder.tv_record_date.setText(list.get(position).updated_at);
            holder.tv_record_time.setText(list.get(position).duration);
            holder.tv_record_times.setText(String.valueOf(list.get(position).view_count));

            return convertView;
        }
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView iv_record_item;
        TextView  tv_item_title;
        TextView  tv_record_date;
        TextView  tv_record_time;
        TextView  tv_record_times;
    }
}
