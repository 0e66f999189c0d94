/*
 * Loads the video category list for the current token and builds one ViewPager tab per category,
 * each holding a ShipingFragment. Category names and ids are copied into the tab_name and tab_id
 * arrays. Only after that is the adapter attached and
 * the tab strip bound, because the adapter reads tab_name and the bean. A failed request shows the
 * error view, and its retry calls initData again. Title-bar buttons open search, go back or open
 * the user's video center.
 */
package com.ixnotix.jicengyisheng.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.bean.XinNaoPeiXunBean;
import com.ixnotix.jicengyisheng.fragment.ShipingFragment;
import com.ixnotix.jicengyisheng.utils.DensityUtil;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.ixnotix.jicengyisheng.view.PagerSlidingTabStrip;
import com.ixnotix.weijiguancha.activity.SearchActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 视频列表
 */

public class ShipingActivity extends BaseActivity implements View.OnClickListener {

    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    /**
     * Created in onCreate but set on the pager only after the data arrives, because getCount reads
     * tab_name, which is null until then.
     */
    private MyPagerAdapter adapter;
    /**
     * Holds the last parsed category response. The adapter reads category ids from it by page
     * position.
     */
    private XinNaoPeiXunBean xinNaoPeiXunBean;
    private long exitTime;

    private SharedPreferences sp;
    private String[] tab_name;
    private String[] tab_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shi_ping);
        initTitleBar();
        initErrorAndLoading(new OnErrorListener() {
            @Override
            public void onClick() {
                initData();
            }
        });
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // Text sizes are converted from dp to pixels first: 15dp for normal tabs and 16dp for the
        // selected tab.
        tabs.setTextSize(DensityUtil.dip2px(getApplicationContext(), 15));
        tabs.setSelectedTextSize(DensityUtil.dip2px(getApplicationContext(), 16));
        // A zero-height indicator leaves the selected tab marked only by its larger size and the
        // bookmark_bg text color.
        tabs.setIndicatorHeight(0);
        tabs.setUnderlineHeight(DensityUtil.dip2px(getApplicationContext(), 1));
        tabs.setSelectedTextColorResource(R.color.bookmark_bg);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.requestDisallowInterceptTouchEvent(true);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        sp = getSharedPreferences("isFirst", MODE_PRIVATE);
        sp.getString("tabs_name", "");
        sp.getString("tabs_id", "");
        // The loading view is shown only here. Retries from the error view call initData directly.
        showLoading();
        initData();
    }

    private void initTitleBar() {
        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        ImageButton ib_mine = (ImageButton) findViewById(R.id.ib_mine);
        ib_mine.setOnClickListener(this);
        ImageButton ib_screening = (ImageButton) findViewById(R.id.ib_screening);
        ib_screening.setOnClickListener(this);
        ImageButton ib_search = (ImageButton) findViewById(R.id.ib_search);
        // ib_screening also gets this listener, but onClick has no case for it, so tapping it does
        // nothing.
        ib_search.setOnClickListener(this);
    }

    private void initData() {
        LogUtils.i("tag", "ddd");
        OkHttpUtils.get().url(UrlConstant.SHI_PING_LAN_MU).addParams("token", SPUtils.getToken(mContext)).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showError();
                        LogUtils.i("tag", "ddderror");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Loading and error views are hidden on any successful callback, before
                        // the body is inspected.
                        hideErrorAndLoading();
                        if (response != null) {
                            LogUtils.i("tag", "dddaa");
                            xinNaoPeiXunBean = GsonUtil.fromJson(response, XinNaoPeiXunBean.class);
                            tab_name = new String[xinNaoPeiXunBean.data.size()];
                            tab_id = new String[xinNaoPeiXunBean.data.size()];
                            // One title and one id per category, in the same order as data, so the
                            // tab count always equals data size, whatever the names hold.
                            for (int i = 0; i < xinNaoPeiXunBean.data.size(); i++) {
                                tab_name[i] = xinNaoPeiXunBean.data.get(i).name;
                                tab_id[i] = xinNaoPeiXunBean.data.get(i)._id;
                            }
                            pager.setAdapter(adapter);
                            // A 4dp gap between pages, converted to pixels using the screen
                            // density.
                            final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                                                                                   getResources().getDisplayMetrics());
                            pager.setPageMargin(pageMargin);
                            // Binding the tab strip after setAdapter lets it read titles and count
                            // from the adapter.
                            tabs.setViewPager(pager);
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_search:
                startActivity(new Intent(getApplicationContext(), SearchActivity.class));
                break;
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.ib_mine:
                startActivity(new Intent(this, MyVideoCenterActivity.class));
                break;
        }
    }

    /**
     * Creates each page's fragment on demand. The fragment gets the category _id at the same
     * position as its tab title.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            ShipingFragment shipingFragment = new ShipingFragment();
            Bundle bundle = new Bundle();
            // The id is read from the bean by position, which matches tab_id because both come
            // from the same loop.
            bundle.putString("_id", xinNaoPeiXunBean.data.get(i)._id);
            shipingFragment.setArguments(bundle);
            return shipingFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title;
            // With more than one title the strip is made visible; with one, its visibility is left
            // as it was.
            if (tab_name.length > 1) {
                tabs.setVisibility(View.VISIBLE);
                title = tab_name[position];
            } else {
                title = tab_name[position];
            }
            return title;
        }

        @Override
        public int getCount() {
            // Both branches return tab_name.length, so there is one page per category.
            return tab_name.length > 1 ? tab_name.length : tab_name.length;
        }
    }


}
