/*
 * Builds a tab row at run time and a pull-to-refresh article list under it. onCreate shows loading
 * and calls initTabs. When the tabs arrive, select colours the first tab, stores its category,
 * resets page to 1 and calls initData. The SpringView header and footer call onRefresh and
 * onLoadmore, which move page and call initData again. Each reply either replaces list (page 1) or
 * extends it, and the shared adapter redraws. The category, page and totalPage fields are the
 * state that every article request reads.
 */
package com.ixnotix.jicengyisheng.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.base.SuperAdapter;
import com.ixnotix.jicengyisheng.bean.NewsList;
import com.ixnotix.jicengyisheng.bean.NewsTab;
import com.ixnotix.jicengyisheng.utils.DensityUtil;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 资讯列表：栏目从调用方给的 url（NEWS_TAB?type=N）取，回答的 data 里以调用方给的 tab 为键；
 * 选中栏目的文章按它的 category 从 NEWS_LIST 分页取，点文章打开 AreaNewsDetialActivity
 */
public class AreaNewsActivity extends BaseActivity implements SpringView.OnFreshListener {
    /**
     * Holds one TextView per tab, in the order the server sent them; select walks these children
     * to recolour them.
     */
    private LinearLayout ll_news_tab;
    private SpringView sv_news;
    /**
     * The adapter and the click handler share this list, so a clicked position indexes the same
     * rows the ListView shows.
     */
    private final List<NewsList.DataBean> list = new ArrayList<>();
    private NewsAdapter adapter;
    /** 选中栏目的 category；栏目取到以前为 null */
    private String category;
    /**
     * The page being requested; select and onRefresh put it back to 1.
     */
    private int page = 1;
    /**
     * Page count from the last reply's pagination. It keeps its previous value when a reply has no
     * meta, and onLoadmore compares page against it.
     */
    private int totalPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_news);
        initTitle("资讯", "", null);
        ll_news_tab = (LinearLayout) findViewById(R.id.ll_news_tab);
        sv_news = (SpringView) findViewById(R.id.sv_news);
        sv_news.setHeader(new AliHeader(this, true));
        sv_news.setFooter(new AliFooter(this, true));
        sv_news.setType(SpringView.Type.FOLLOW);
        sv_news.setListener(this);
        ListView lv_news = (ListView) findViewById(R.id.lv_news);
        adapter = new NewsAdapter(list);
        lv_news.setAdapter(adapter);
        lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Passes the clicked row's id and a fixed title, which the detail screen reads
                // from its extras.
                bundle.putString("id", list.get(position).id);
                bundle.putString("text", "文章详情");
                readyGo(AreaNewsDetialActivity.class, bundle);
            }
        });
        // Retry repeats whichever step failed. A null category means the tab request never
        // succeeded, so the tabs are asked for again; otherwise the current page of articles is
        // fetched again.
        initErrorAndLoading(new OnErrorListener() {
            @Override
            public void onClick() {
                if (category == null) {
                    initTabs();
                } else {
                    initData();
                }
            }
        });
        // Loading stays up until a reply hides it or swaps it for the error or empty view.
        showLoading();
        initTabs();
    }

    private void initTabs() {
        OkHttpUtils.get()
                .url(getIntent().getStringExtra("url"))
                .addParams("token", SPUtils.getToken(mContext))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showError();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        NewsTab newsTab = GsonUtil.fromJson(response, NewsTab.class);
                        // The data map is looked up by the tab extra. An unparsable reply, a null
                        // data map or a missing key all leave tabs null and end on the empty view,
                        // so no article request is made.
                        List<NewsTab.Tab> tabs = newsTab == null || newsTab.data == null ? null
                                : newsTab.data.get(getIntent().getStringExtra("tab"));
                        if (tabs == null || tabs.isEmpty()) {
                            showNoData();
                            return;
                        }
                        for (NewsTab.Tab tab : tabs) {
                            TextView tv = new TextView(mContext);
                            tv.setText(tab.name);
                            // The category rides on the view as its tag, and select reads it back
                            // from there.
                            tv.setTag(tab.category);
                            tv.setGravity(Gravity.CENTER);
                            tv.setTextSize(15);
                            tv.setPadding(DensityUtil.dip2px(mContext, 14), 0, DensityUtil.dip2px(mContext, 14), 0);
                            tv.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    select((TextView) v);
                                }
                            });
                            ll_news_tab.addView(tv, new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        }
                        // Selecting child 0 starts the first article load; the list cannot be
                        // empty here because the empty case returned above.
                        select((TextView) ll_news_tab.getChildAt(0));
                    }
                });
    }

    /** 选中一个栏目：标出它，从第一页取它的文章 */
    private void select(TextView tab) {
        for (int i = 0; i < ll_news_tab.getChildCount(); i++) {
            TextView tv = (TextView) ll_news_tab.getChildAt(i);
            // The tapped tab gets bg_line and all others text_gray, matched by view identity.
            tv.setTextColor(ContextCompat.getColor(mContext, tv == tab ? R.color.bg_line : R.color.text_gray));
        }
        category = (String) tab.getTag();
        // A tab change always starts at page 1; the old rows stay on screen until the page-1 reply
        // clears them.
        page = 1;
        showLoading();
        initData();
    }

    /**
     * Category and page are read when the request is built, so callers set them before calling.
     */
    private void initData() {
        OkHttpUtils.post()
                .url(UrlConstant.NEWS_LIST + TOKEN)
                .addParams("category", category)
                .addParams("page", String.valueOf(page))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        sv_news.onFinishFreshAndLoad();
                        showError();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Stops both the header and the footer animation, whether the request came
                        // from a refresh, a load-more or a tab change.
                        sv_news.onFinishFreshAndLoad();
                        NewsList newsList = GsonUtil.fromJson(response, NewsList.class);
                        // Page 1 replaces the rows and later pages append; for example, page 2 of
                        // 3 adds its rows after those of page 1.
                        if (page == 1) {
                            list.clear();
                        }
                        if (newsList != null && newsList.data != null) {
                            list.addAll(newsList.data);
                            if (newsList.meta != null && newsList.meta.pagination != null) {
                                totalPage = newsList.meta.pagination.total_pages;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // An empty list shows the empty view. A later page that brings nothing
                        // keeps the earlier rows and just hides the loading view.
                        if (list.isEmpty()) {
                            showNoData();
                        } else {
                            hideErrorAndLoading();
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
        // With page 2 and totalPage 3, page becomes 3 and is fetched. At page 3 the toast shows
        // and the footer is closed here, because no request will close it.
        if (page < totalPage) {
            page++;
            initData();
        } else {
            ToastUtils.toastShow(mContext, "已经没有更多数据了");
            sv_news.onFinishFreshAndLoad();
        }
    }

    class NewsAdapter extends SuperAdapter<NewsList.DataBean> {

        NewsAdapter(List<NewsList.DataBean> list) {
            super(list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when there is no recycled row; a reused row has its image and texts
            // overwritten below.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_area_news, null);
            }
            NewsList.DataBean news = list.get(position);
            // Glide loads cover_url into the row image asynchronously.
            Glide.with(mContext).load(news.cover_url).into((ImageView) convertView.findViewById(R.id.iv_news_cover));
            ((TextView) convertView.findViewById(R.id.tv_news_title)).setText(news.title);
            ((TextView) convertView.findViewById(R.id.tv_news_author)).setText(news.author);
            return convertView;
        }
    }
}
