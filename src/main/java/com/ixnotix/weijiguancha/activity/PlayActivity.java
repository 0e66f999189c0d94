/*
 * Plays one video chosen through an Intent extra, shows a paged list of related entries from the
 * server, and lets a logged-in user favorite, share or queue a download of the current item. Every
 * per-video value lives in the eight-slot play_info array. initData fills it from the Intent, and
 * a tap on a list row overwrites it; setData, the favorite checkbox, share and download all read
 * from it. onCreate must run initData before initView, because initView ends by calling setData,
 * which sends play_info[1] to the server. Favorites and viewing records are mirrored into a local
 * xUtils SQLite database opened through saveToDB, and the related list grows page by page through
 * onLoadmore.
 */
package com.ixnotix.weijiguancha.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.widget.SpringView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.LoginActivity;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.application.PrimaryApplication;
import com.ixnotix.jicengyisheng.base.Result;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.ShareUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.ixnotix.weijiguancha.api.URLConstant;
import com.ixnotix.weijiguancha.base.BaseActivity;
import com.ixnotix.weijiguancha.base.SuperAdapter;
import com.ixnotix.weijiguancha.bean.DB_Collection;
import com.ixnotix.weijiguancha.bean.DB_Download;
import com.ixnotix.weijiguancha.bean.DB_Record;
import com.ixnotix.weijiguancha.bean.HandlerItem;
import com.ixnotix.weijiguancha.bean.HomeVideoList;
import com.ixnotix.weijiguancha.bean.PlayArticleList;
import com.ixnotix.weijiguancha.bean.VideoInfo;
import com.ixnotix.weijiguancha.utils.IPUtils;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.umeng.analytics.social.UMSocialService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import tcking.github.com.giraffeplayer.GiraffePlayer;

public class PlayActivity extends BaseActivity implements View.OnClickListener, SpringView.OnFreshListener {
    /**
     * Created only after the detail request returns status 200, so it stays null until then and
     * every lifecycle forwarder checks for null first.
     */
    private GiraffePlayer player;
    /**
     * Slot layout used throughout: 0 id, 1 article_id, 2 video url, 3 title, 4 browse count, 5
     * thumbnail, 6 duration, 7 creation time.
     */
    private String[] play_info = new String[8];
    /**
     * Last parsed page of the related list; onLoadmore reads last_page from it to decide whether
     * another page exists.
     */
    private PlayArticleList play_list;
    /**
     * One-based page of the related list; onLoadmore increments it before a request and the
     * failure callback steps it back.
     */
    private int page = 1;
    /**
     * Rows accumulated across pages. The adapter is built on this same list object, so addAll
     * followed by notifyDataSetChanged shows new rows without rebuilding the adapter.
     */
    private List<PlayArticleList.DataEntity.PlayList> list_play = new ArrayList<>();
    private MyPlayListAdapter adapter;
    private ListView lv_play;
    private RelativeLayout rl_play, rl_container_play;
    private TextView tv_title_play, tv_times_play;
    private ImageButton ib_back_play;
    private SpringView sv_play;
    private CheckBox cb_collection_play;
    /**
     * Placeholder added over the container in initView and removed once the first list response
     * succeeds.
     */
    private View loading_page;
    /**
     * 第三方分享的控制器
     */
    UMSocialService mController;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        // initData must come first so play_info is filled before initView triggers setData and
        // before initListData builds its URL.
        initData();
        initView();
        initListData();
    }

    /**
     * If both extras are present, the "lv_video" values win because they are copied second; if
     * neither is present every slot stays null.
     */
    private void initData() {
        if (getIntent().getParcelableExtra("video") != null) {
            VideoInfo.Info info = getIntent().getParcelableExtra("video");
            play_info[0] = info.getId();
            play_info[1] = info.getArticle_id();
            play_info[2] = info.getUrl();
            play_info[3] = info.getTitle();
            play_info[4] = info.getBrowse_count();
            play_info[5] = info.getThumbnail();
            play_info[6] = info.getDuration();
            play_info[7] = info.getCreated_at();
        }
        if (getIntent().getParcelableExtra("lv_video") != null) {
            HomeVideoList.DataEntity data = getIntent().getParcelableExtra("lv_video");
            play_info[0] = data.id;
            play_info[1] = data.article_id;
            play_info[2] = data.url;
            play_info[3] = data.title;
            play_info[4] = data.browse_count;
            play_info[5] = data.thumbnail;
            play_info[6] = data.duration;
            play_info[7] = data.create_time;
        }
    }

    private void initListData() {
        // The request URL carries the current article_id and page, so callers set page before
        // calling; for example, page 2 of article 15 requests article_id=15&page=2.
        processData(HttpRequest.HttpMethod.GET, UrlConstant.OBSERVSTION_PLAY_LIST + "?article_id=" + play_info[1] + "&page=" + page, null, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                Gson gson = new Gson();
                play_list = gson.fromJson(responseInfo.result.toString(), PlayArticleList.class);
                // Each level of the parsed response is checked because a missing field in the JSON
                // leaves it null after Gson parsing.
                if (play_list != null && play_list.data != null && play_list.data.data != null) {
                    list_play.addAll(play_list.data.data);
                }
                rl_container_play.removeView(loading_page);
                if (play_list != null) {
                    // The adapter is created on the first successful response only; later pages
                    // reuse it and just notify it of the appended rows.
                    if (adapter == null) {
                        adapter = new MyPlayListAdapter(getApplicationContext(), list_play);
                        lv_play.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
                // Stops the footer's loading animation; the failure path does the same so the
                // footer never stays spinning.
                sv_play.onFinishFreshAndLoad();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Rolls back the increment made in onLoadmore so the next pull asks for the same
                // page again; for example, if loading page 3 fails, page returns to 2 and the next
                // pull requests page 3 again. Page 1 is never lowered.
                if (page > 1) {
                    page--;
                }
                sv_play.onFinishFreshAndLoad();
                ToastUtils.toastShow(getApplicationContext(), "网络连接可能出现异常，请稍后重试");
            }
        });
    }

    private void initView() {
        rl_container_play = (RelativeLayout) findViewById(R.id.rl_container_play);
        loading_page = View.inflate(getApplicationContext(), R.layout.loading_page, null);
        rl_container_play.addView(loading_page);
        rl_play = (RelativeLayout) findViewById(R.id.rl_play);
        ib_back_play = ((ImageButton) findViewById(R.id.ib_back_play));
        ib_back_play.setOnClickListener(this);
        tv_title_play = (TextView) findViewById(R.id.tv_title_play);
        tv_times_play = (TextView) findViewById(R.id.tv_times_play);
        cb_collection_play = (CheckBox) findViewById(R.id.cb_collection_play);
        cb_collection_play.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A stored token longer than one character is treated as a logged-in session.
                if (SPUtils.getToken(getApplicationContext()).length() > 1) {
                    // isPressed separates real taps from programmatic setChecked calls, such as
                    // the favorite-status check in setData; without it those calls would send add
                    // or remove requests.
                    if (compoundButton.isPressed()) {
                        if (b) {
                            RequestParams params = new RequestParams();
                            params.addBodyParameter("article_id", play_info[1]);
                            params.addBodyParameter("user_id", SPUtils.getId(getApplicationContext()));
                            processData(HttpRequest.HttpMethod.POST, UrlConstant.OBSERVATION_ADD_FAVORITES + "?token=" + SPUtils.getToken(getApplicationContext()), params, new RequestCallBack<Object>() {
                                @Override
                                public void onSuccess(ResponseInfo<Object> responseInfo) {
                                    LogUtils.i("response", responseInfo.result.toString());
                                    try {
                                        JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
                                        String status_code = jsonObject.getString("status_code");
                                        String message = jsonObject.getString("message");
                                        // The status is compared as a string. On success the
                                        // article_id in the response data is stored as
                                        // collection_id, which the delete request later sends
                                        // back.
                                        if ("200".equals(status_code)) {
                                            String collection_id = jsonObject.getJSONObject("data").getString("article_id");
                                            // Arguments are reordered from the play_info slots to
                                            // match the addFavorite parameter order.
                                            addFavorite(play_info[0], play_info[1], play_info[5], play_info[3], play_info[6], play_info[4], play_info[2], play_info[7], collection_id);
                                            ToastUtils.toastShow(PlayActivity.this, "收藏成功");
                                        } else {
                                            ToastUtils.toastShow(PlayActivity.this, message);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {
                                    LogUtils.i("error", s);
                                }
                            });
                        } else {
                            // The local row is keyed by article_id, because addFavorite sets id to
                            // article_id. It supplies the collection_id that the delete request
                            // needs; if no local row exists, no request is sent.
                            DbUtils db = saveToDB(DB_Collection.class);
                            try {
                                DB_Collection db_collection = db.findById(DB_Collection.class, play_info[1]);
                                if (db_collection != null) {
                                    RequestParams params = new RequestParams();
                                    params.addBodyParameter("id", db_collection.collection_id);
                                    LogUtils.i("collection_id", db_collection.collection_id);
                                    processData(HttpRequest.HttpMethod.POST, UrlConstant.OBSERVATION_DEL_FAVORITES + "?token=" + SPUtils.getToken(getApplicationContext()), params, new RequestCallBack<Object>() {
                                        @Override
                                        public void onSuccess(ResponseInfo<Object> responseInfo) {
                                            LogUtils.i("response", responseInfo.result.toString());
                                            Result result = GsonUtil.fromJson(responseInfo.result.toString(), Result.class);
                                            // The local favorite row is deleted only after the
                                            // server confirms the delete with status 200.
                                            if (result != null && result.status_code == 200) {
                                                removeFavorite(play_info[1]);
                                                ToastUtils.toastShow(getApplicationContext(), "删除收藏成功");
                                            }
                                        }

                                        @Override
                                        public void onFailure(HttpException e, String s) {
                                            LogUtils.i("error", s);
                                        }
                                    });
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    // An anonymous user's tap is undone so the box does not show a favorite that
                    // was never saved, and the login prompt appears.
                    cb_collection_play.setChecked(false);
                    showLoginPopupWindow();
                }
            }
        });
        ImageButton ib_share_play = (ImageButton) findViewById(R.id.ib_share_play);
        ib_share_play.setOnClickListener(this);
        ImageButton ib_download_play = (ImageButton) findViewById(R.id.ib_download_play);
        ib_download_play.setOnClickListener(this);
        lv_play = ((ListView) findViewById(R.id.lv_play));
        lv_play.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped row becomes the current video: its fields replace play_info, the
                // detail and favorite state are reloaded, and the related list restarts from page
                // 1 for the new article.
                PlayArticleList.DataEntity.PlayList info = list_play.get(i);
                play_info[0] = info.id;
                play_info[1] = info.article_id;
                play_info[2] = info.url;
                play_info[3] = info.title;
                play_info[4] = info.browse_count;
                play_info[5] = info.thumbnail;
                play_info[6] = info.duration;
                play_info[7] = info.created_at;
                setData();
                page = 1;
                // The list is emptied before the new request, and setAdapter re-binds the adapter
                // to that emptied list, so rows from the previous video disappear while the new
                // page loads.
                list_play.clear();
                if (adapter != null) {
                    lv_play.setAdapter(adapter);
                }
                initListData();
            }
        });
        sv_play = (SpringView) findViewById(R.id.sv_play);
        sv_play.setFooter(new AliFooter(PlayActivity.this, true));
        sv_play.setType(SpringView.Type.FOLLOW);
        sv_play.setListener(this);
        // Called last because its callbacks write to tv_times_play, tv_title_play and
        // cb_collection_play, which must already be found.
        setData();
    }

    /**
     * Sends two independent requests for the current article: the detail check, and the
     * favorite-status query. Only a detail response with status 200 creates the player, starts
     * playback and writes the viewing record.
     */
    private void setData() {
        LogUtils.i("测试", play_info[1]);
        RequestParams params_2 = new RequestParams();
        params_2.addHeader("Accept", "application/x.countrydoctor.v2+json");
        processData(HttpRequest.HttpMethod.GET, UrlConstant.OBSERVSTION_PLAY_DETAIL + TOKEN + "&article_id=" + play_info[1], params_2, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                LogUtils.i("测试", responseInfo.result.toString());
                Result result = GsonUtil.fromJson(responseInfo.result.toString(), Result.class);
                if (result != null && result.status_code == 200) {

                    player = new GiraffePlayer(PlayActivity.this);
                    player.play(play_info[2]);
                    player.setTitle(play_info[3]);
                    player.setShowNavIcon(true);
                    addBrowse(play_info[0], play_info[1], play_info[5], play_info[3], play_info[6], play_info[4], play_info[2], play_info[7]);
                    // The shown count adds the current viewing to the server count; a browse count
                    // of "41" displays 42. browse_count must be a decimal string, because
                    // Integer.valueOf throws on null or non-numeric text.
                    tv_times_play.setText("已播放 " + (Integer.valueOf(play_info[4]) + 1) + " 次");
                    tv_title_play.setText(play_info[3]);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.i("测试", s);
            }
        });
        RequestParams params = new RequestParams();
        params.addBodyParameter("article_id", play_info[1]);
        params.addBodyParameter("user_id", SPUtils.getId(getApplicationContext()));
        // Status 200 means the article is already a favorite; any other status, or a failed
        // request, unchecks the box. These setChecked calls are not presses, so the checkbox
        // listener ignores them.
        processData(HttpRequest.HttpMethod.POST, UrlConstant.OBSERVATION_IS_FAVORITES + "?token=" + SPUtils.getToken(getApplicationContext()), params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                Result result = GsonUtil.fromJson(responseInfo.result.toString(), Result.class);
                if (result != null && result.status_code == 200) {
                    cb_collection_play.setChecked(true);
                } else {
                    cb_collection_play.setChecked(false);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                cb_collection_play.setChecked(false);
            }
        });
    }

    private void showLoginPopupWindow() {
        View popView = View.inflate(getApplicationContext(), R.layout.pop_islogin, null);
        // The popup fills the screen. Focus plus a background drawable let a touch outside or the
        // back key dismiss it.
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.showAtLocation(cb_collection_play, Gravity.CENTER, 0, 0);
        TextView ensure = (TextView) popView.findViewById(R.id.tv_pop_true);
        TextView cancel = (TextView) popView.findViewById(R.id.tv_pop_false);
        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the login screen and closes the popup; the checkbox state is not
                // re-queried afterwards.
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

    /**
     * Builds a report for the current article. Province, city and county are added only when
     * non-empty, and the county is sent under the key "region".
     */
    private void addLog(String province, String city, String county) {
        StringBuilder sb = new StringBuilder("?" + "article_id=" + play_info[1]);
        RequestParams params = new RequestParams();
        params.addBodyParameter("article_id", play_info[1]);
        if (!TextUtils.isEmpty(province)) {
            sb.append("&province=").append(province);
            params.addBodyParameter("province", province);
        }
        if (!TextUtils.isEmpty(city)) {
            sb.append("&city=").append(city);
            params.addBodyParameter("city", city);
        }
        if (!TextUtils.isEmpty(county)) {
            sb.append("&region=").append(county);
            params.addBodyParameter("region", county);
        }
        // On Wi-Fi the device's local address is reported; otherwise IPUtils.getIpAddress supplies
        // the value.
        if (IPUtils.isWifiConnected(getApplicationContext())) {
            sb.append("&ip=").append(IPUtils.getLocalIpAddress(getApplicationContext()));
            params.addBodyParameter("ip", IPUtils.getLocalIpAddress(getApplicationContext()));
        } else {
            sb.append("&ip=").append(IPUtils.getIpAddress());
            params.addBodyParameter("ip", IPUtils.getIpAddress());
        }
        // The stored user id, when present, is sent as anonymous_token.
        if (!TextUtils.isEmpty(SPUtils.getId(getApplicationContext()))) {
            sb.append("&anonymous_token=").append(SPUtils.getId(getApplicationContext()));
            params.addBodyParameter("anonymous_token", SPUtils.getId(getApplicationContext()));
        }
        // Fire and forget: both callbacks are empty, so a failed report is dropped silently.
        processData(HttpRequest.HttpMethod.POST, URLConstant.ADD_LOG, params, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * Stores or refreshes the viewing record for an article. The row is keyed by article_id, so
     * watching the same article again updates one row instead of adding another. play_date is
     * today's date in yyyy-MM-dd form.
     */
    public void addBrowse(String id, String article_id, String thumbnail, String title, String duration, String browse_count, String url, String date) {
        DB_Record record_info = new DB_Record();
        record_info.setId(article_id);
        record_info.setArticle_id(article_id);
        record_info.setImg_url(thumbnail);
        record_info.setTitle(title);
        record_info.setTime(duration);
        record_info.setTimes(browse_count);
        record_info.setDate(date);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String current_date = sdf.format(new Date());
        record_info.setPlay_date(current_date);
        record_info.setVideo_url(url);
        try {
            DbUtils db = saveToDB(DB_Collection.class);
            db.saveOrUpdate(record_info);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the favorite locally under article_id, together with the server's collection_id that
     * the delete request needs later. saveOrUpdate replaces an existing row for the same article.
     */
    public void addFavorite(String id, String article_id, String thumbnail, String title, String duration, String browse_count, String url, String date, String collection_id) {
        DB_Collection collection_info = new DB_Collection();
        collection_info.setId(article_id);
        collection_info.setArticle_id(article_id);
        collection_info.setImg_url(thumbnail);
        collection_info.setTitle(title);
        collection_info.setTime(duration);
        collection_info.setTimes(browse_count);
        collection_info.setVideo_url(url);
        collection_info.setDate(date);
        collection_info.setCollection_id(collection_id);
        try {
            DbUtils db = saveToDB(DB_Collection.class);
            db.saveOrUpdate(collection_info);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the row up first and deletes it only if it exists; database errors are printed and not
     * passed on.
     */
    public void removeFavorite(String id) {
        DbUtils db = saveToDB(DB_Collection.class);
        try {
            DB_Collection info = db.findById(DB_Collection.class, id);
            if (info != null) {
                db.deleteById(DB_Collection.class, id);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the "MineInfo_DB" database at version 1 and makes sure a table exists for the given
     * class. The handle is returned even if table creation throws, because that exception is only
     * printed.
     */
    public DbUtils saveToDB(Class clazz) {
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(PlayActivity.this);
        config.setDbName("MineInfo_DB");
        config.setDbVersion(1);
        // 打开或者创建数据库
        DbUtils db = DbUtils.create(config);
        try {
            db.createTableIfNotExist(clazz);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return db;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
        if (player != null) {
            player.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadmore() {
        // Requests the next page only while page is below the server's last_page. For example,
        // with last_page 3 and page 3, the user gets a "no more data" toast and the footer is
        // stopped.
        if (play_list != null && play_list.data != null && play_list.data.last_page > page) {
            page++;
            LogUtils.i("测试", page + "");
            initListData();
        } else {
            ToastUtils.toastShow(getApplicationContext(), "已经没有更多数据了");
            sv_play.onFinishFreshAndLoad();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back_play:
                onBackPressed();
                break;
            case R.id.ib_share_play:
                if (SPUtils.getToken(getApplicationContext()).length() > 1) {
                    // The article_id in slot 1, not the video id in slot 0, becomes the share
                    // link's id.
                    addShare(play_info[1], play_info[5], play_info[3], play_info[6], play_info[4], play_info[2], play_info[7]);
                } else {
                    showLoginPopupWindow();
                }
                break;
            case R.id.ib_download_play:
                if (SPUtils.getToken(getApplicationContext()).length() > 1) {
                    addDownload(play_info[0], play_info[5], play_info[3], play_info[6], play_info[4], play_info[2], play_info[7]);
                } else {
                    showLoginPopupWindow();
                }
                break;
            default:
                break;
        }
    }

    /**
     * When no thumbnail is set, the bundled app icon is shared instead. The share text is the
     * title followed directly by the link, and any exception from sharing is caught and ignored.
     */
    public void addShare(String id, String thumbnail, String title, String duration, String browse_count, String url, String date) {
        try {
            String shareUrl = "http://h5.example/wjgc/show.html?id=" + id;
            if (thumbnail == null || thumbnail.equals("")) {
                ShareUtils.share2(PlayActivity.this, title, title + shareUrl, shareUrl, R.drawable.icon);
            } else {
                ShareUtils.share(PlayActivity.this, title, title + shareUrl, shareUrl, thumbnail);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Queues a video download through the application-wide download service. The request is
     * refused when three or more downloads are already registered, or when a DB_Download row with
     * the same id already exists. Otherwise a row is saved, registered in the shared idList and
     * handlerList, handed to the service, and the thumbnail is fetched separately.
     */
    public void addDownload(final String id, String thumbnail, String title, String duration, String browse_count, String url, String date) {
        // The cap counts entries in the shared handlerList; with three downloads registered, a
        // fourth is refused.
        if (PrimaryApplication.getApplication().handlerList.size() >= 3) {
            Toast.makeText(getApplicationContext(), "同时下载个数超过上限", Toast.LENGTH_SHORT).show();
        } else {
            DbUtils db = PrimaryApplication.getApplication().loadService.db;
            List<DB_Download> list = null;
            try {
                // Duplicate detection uses the same database handle as the download service,
                // matched on the id column.
                list = db.findAll(Selector.from(DB_Download.class).where("id", "=", id));
            } catch (DbException e) {
                e.printStackTrace();
            }
            // Any existing row for this id counts as already downloaded, whatever the state of
            // that row.
            if (list.size() != 0) {
                Toast.makeText(getApplicationContext(), "您已下载过该视频", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // The thumbnail path is derived from the id, while the video file name comes
                    // from a random UUID, so two downloads never share a video file name.
                    DB_Download db_Download = new DB_Download(id, Environment.getExternalStorageDirectory().getAbsolutePath() + "/Jicengyisheng/Weijiguancha/img/" + id + ".png", thumbnail, title, duration, browse_count, false, 0, 100, Environment.getExternalStorageDirectory().getAbsolutePath() + "/Jicengyisheng/Weijiguancha/video/" + UUID.randomUUID() + ".mp4", url, date);
                    db.save(db_Download);
                    HandlerItem handlerItem = new HandlerItem();
                    handlerItem.setDb_Download(db_Download);
                    handlerItem.setIsStart(false);

                    // Both contains checks keep the shared lists free of duplicate entries when
                    // the same id is queued again.
                    if (!PrimaryApplication.getApplication().idList.contains(id)) {
                        PrimaryApplication.getApplication().idList.add(db_Download.id);
                    }
                    if (!PrimaryApplication.getApplication().handlerList.contains(handlerItem)) {
                        PrimaryApplication.getApplication().handlerList.add(handlerItem);
                    }
                    // Called only after the row is saved and the item is registered in both shared
                    // lists.
                    PrimaryApplication.getApplication().loadService.startLoad(db_Download.id);
                    HttpUtils httpUtils = new HttpUtils();
                    // The thumbnail goes to the row's local_image path with no callback, so
                    // whether it succeeds is not reported here.
                    httpUtils.download(db_Download.img_url, db_Download.local_image, true, true, null);
                    Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Configures a one-shot Baidu location request: on the first result the province and city are
     * passed to addLog with no county, and the client is stopped. The listener is registered just
     * after start().
     */
    private void initLocation() {
        final LocationClient mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setCoorType("bd09ll");//设置返回的定位结果坐标系
        option.setIsNeedAddress(true);//设置是否需要地址信息
        option.setOpenGps(true);//设置是否使用gps
        option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationPoiList(true);//设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位进程
        option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
        option.setEnableSimulateGps(false);//设置是否需要过滤GPS仿真结果
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                addLog(bdLocation.getProvince(), bdLocation.getCity(), null);
                LogUtils.i("bd", "location");
                mLocationClient.stop();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause, resume and destroy are forwarded only when a player exists, because it is created
        // late, in the detail callback.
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
        // The activity closes only when no player exists or the player reports that it did not
        // handle the back press itself.
        if (player == null || !player.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Renders related entries with the shared record row layout, reusing recycled rows through the
     * ViewHolder stored in each view's tag.
     */
    class MyPlayListAdapter extends SuperAdapter<PlayArticleList.DataEntity.PlayList> {
        private BitmapUtils bitmapUtils;

        public MyPlayListAdapter(Context context, List<PlayArticleList.DataEntity.PlayList> items) {
            super(context, items);
            bitmapUtils = new BitmapUtils(context);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is passed in; otherwise the cached
            // holder skips the findViewById lookups.
            if (view == null) {
                view = View.inflate(context, R.layout.item_lv_record, null);
                holder = new ViewHolder();
                holder.iv_record_item = ((ImageView) view.findViewById(R.id.iv_record_item));
                holder.tv_item_title = ((TextView) view.findViewById(R.id.tv_item_title));
                holder.tv_record_date = ((TextView) view.findViewById(R.id.tv_record_date));
                holder.tv_record_time = ((TextView) view.findViewById(R.id.tv_record_time));
                holder.tv_record_times = ((TextView) view.findViewById(R.id.tv_record_times));
                view.setTag(holder);
            } else {
                holder = ((ViewHolder) view.getTag());
            }
            // Glide loads the thumbnail with the application context into the row's image view;
            // the text fields are filled straight from the entry.
            Glide.with(getApplicationContext()).load(list.get(i).thumbnail).into(holder.iv_record_item);
            holder.tv_item_title.setText(list.get(i).title);
            holder.tv_record_date.setText(list.get(i).created_at);
            holder.tv_record_time.setText(list.get(i).duration);
            holder.tv_record_times.setText(list.get(i).browse_count);
            return view;
        }
    }

    /**
     * Caches a row's child views so repeated getView calls avoid findViewById.
     */
    class ViewHolder {
        ImageView iv_record_item;
        TextView tv_item_title, tv_record_date, tv_record_time, tv_record_times;
    }
}
