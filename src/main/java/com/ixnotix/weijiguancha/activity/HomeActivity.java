/*
 * Home screen that loads a list of columns from the server and shows one tab per column, each
 * holding a HomePageFragment. BaseActivity supplies the loading and error overlays, and tapping
 * the error overlay runs initData again. The request's success callback fills tab_name, tab_id and
 * hcl before the adapter is attached, because MyPagerAdapter reads all three. The title bar
 * buttons open the video centre or the search screen, or go back.
 */
package com.ixnotix.weijiguancha.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.MyVideoCenterActivity;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.utils.DensityUtil;
import com.ixnotix.jicengyisheng.view.PagerSlidingTabStrip;
import com.ixnotix.weijiguancha.base.BaseActivity;
import com.ixnotix.weijiguancha.bean.HomeColumnList;
import com.ixnotix.weijiguancha.fragment.HomePageFragment;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private MyPagerAdapter adapter;
    private String[] tab_name;
    private String[] tab_id;
    private SharedPreferences sp;
    private long exitTime;
    private HomeColumnList hcl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initTitleBar();
        // Retrying re-sends the same request, and a new success rebuilds the tab arrays and
        // reattaches the adapter.
        initErrorAndLoading(new OnErrorListener() {
            @Override
            public void onClick() {
                initData();
            }
        });
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // Sizes are converted from dp to pixels: 15dp for normal tabs and 16dp for the selected
        // tab.
        tabs.setTextSize(DensityUtil.dip2px(getApplicationContext(), 15));
        tabs.setSelectedTextSize(DensityUtil.dip2px(getApplicationContext(), 16));
        tabs.setIndicatorHeight(0);
        tabs.setUnderlineHeight(DensityUtil.dip2px(getApplicationContext(), 1));
        tabs.setSelectedTextColorResource(R.color.bookmark_bg);

        pager = (ViewPager) findViewById(R.id.pager);
        pager.requestDisallowInterceptTouchEvent(true);

        adapter = new MyPagerAdapter(getSupportFragmentManager());
        sp = getSharedPreferences("isFirst", Context.MODE_PRIVATE);
        sp.getString("tabs_name", "");
        sp.getString("tabs_id", "");
        showLoading();
        initData();
    }

    private void initData() {
        processData(HttpRequest.HttpMethod.GET, UrlConstant.OBSERVATION_COLUMN_LIST, null, new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                hideErrorAndLoading();
                Gson gson = new Gson();
                // hcl.data must be present, because the loop and the adapter read its size.
                hcl = gson.fromJson(responseInfo.result.toString(), HomeColumnList.class);
                StringBuilder sb_name = new StringBuilder();
                StringBuilder sb_id = new StringBuilder();
                // Names and ids are each joined with a trailing comma, then split: "A,B," splits
                // to ["A","B"] because trailing empty strings are dropped. The two arrays stay the
                // same length only if no name contains a comma.
                for (int i = 0; i < hcl.data.size(); i++) {
                    sb_name.append(hcl.data.get(i).getName()).append(",");
                    sb_id.append(hcl.data.get(i).getId()).append(",");
                }
                // With an empty list, "".split(",") gives [""], of length 1, which is why getCount
                // checks hcl.data.size() instead.
                tab_name = sb_name.toString().split(",");
                tab_id = sb_id.toString().split(",");
                // Attached only now because getCount and getItem read the arrays filled above.
                pager.setAdapter(adapter);

                // A 4dp gap between pages, converted to pixels for this screen.
                final int pageMargin = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
                pager.setPageMargin(pageMargin);
                // Bound after the adapter is set so the strip can read the page count and titles.
                tabs.setViewPager(pager);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Shows the error overlay, whose click handler calls initData again.
                showError();
            }
        });
    }

    private void initTitleBar() {
        ImageButton ib_back = (ImageButton)findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        ImageButton ib_mine = (ImageButton)findViewById(R.id.ib_mine);
        ib_mine.setOnClickListener(this);
        ImageButton ib_screening = (ImageButton)findViewById(R.id.ib_screening);
        ib_screening.setOnClickListener(this);
        ImageButton ib_search = (ImageButton)findViewById(R.id.ib_search);
        ib_search.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ib_mine:
                startActivity(new Intent(this, MyVideoCenterActivity.class));
                break;
            case R.id.ib_screening:
                break;
            case R.id.ib_search:
                startActivity(new Intent(getApplicationContext(), SearchActivity.class));
                break;
            case R.id.ib_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Builds pages from tab_id and titles from tab_name. Both are null until the first successful
     * response.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each id string comes from getId and must parse as an int, otherwise a
            // NumberFormatException is thrown.
            return HomePageFragment.newInstance(Integer.parseInt(tab_id[position]));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return hcl.data.size() > 0 ? tab_name[position] : null;
        }

        @Override
        public int getCount() {
            // Returns 0 for an empty column list, because tab_name would still have one empty
            // entry.
            return hcl.data.size() > 0 ? tab_name.length : 0;
        }

    }
}
