/*
 * Shows 服务计划 as a tabbed pager. initView finds and styles the PagerSlidingTabStrip, and initData
 * then loads the tab titles from the sign_service string array, attaches NewsAdapter to the
 * ViewPager and binds the strip to it. Each page is a new SignServiceFragment that receives a text
 * argument chosen by its position.
 */
package com.ixnotix.jicengyisheng.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.fragment.SignServiceFragment;
import com.ixnotix.jicengyisheng.utils.DensityUtil;
import com.ixnotix.jicengyisheng.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 服务计划
 */

public class SignServiceActivity extends BaseActivity {

    private ViewPager vp_area_news;
    private PagerSlidingTabStrip tabs;
    /**
     * Replaced in initData by a fixed-size list backed by the resource array; it sets both the
     * page count and the tab titles.
     */
    private List<String> serviceList = new ArrayList<>();
    private NewsAdapter newsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_service);
        initTitle("服务计划", null, null);
        initView();
        initData();
    }

    private void initData() {
        String[] sign_service = getResources().getStringArray(R.array.sign_service);
        serviceList = Arrays.asList(sign_service);
        newsAdapter = new NewsAdapter(getSupportFragmentManager());
        vp_area_news.setAdapter(newsAdapter);
        // setViewPager comes after setAdapter, so the pager already has its adapter when the strip
        // is bound to it.
        tabs.setViewPager(vp_area_news);
    }

    private void initView() {
        vp_area_news = (ViewPager) findViewById(R.id.vp_area_news);
        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setTextSize(DensityUtil.dip2px(getApplicationContext(), 15.0F));
        tabs.setIndicatorHeight(3);
        tabs.setIndicatorColor(Color.rgb(254, 75, 117));
        tabs.setTextColor(Color.DKGRAY);
        tabs.setSelectedTextColor(Color.rgb(254, 75, 117));
        tabs.setSelectedTextSize(DensityUtil.dip2px(getApplicationContext(), 16.0F));
        // 透明的白色
        tabs.setDividerColor(0x00FFFFFF);
        tabs.setTabPaddingLeftRight(DensityUtil.dip2px(getApplicationContext(), 0.0F));
        Display display = getWindowManager().getDefaultDisplay();
        // Height is 48dp converted to pixels and width is a third of the display width; for
        // example, a display 1080px wide gives tabs 360px wide.
        tabs.setTextHeightWidth(DensityUtil.dip2px(getApplicationContext(), 48.0F), display.getWidth() / 3);
    }

    class NewsAdapter extends FragmentPagerAdapter {

        public NewsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0, 1 and 2 map to the text arguments "", "1" and "2"; any other position
            // passes null, so a sign_service array with more than three entries would produce
            // pages whose text argument is null.
            SignServiceFragment serviceFragment = new SignServiceFragment();
            Bundle bundle = new Bundle();
            String text = null;
            if (position == 0) {
                text = "";
            } else if (position == 1) {
                text = "1";
            } else if (position == 2) {
                text = "2";
            }
            bundle.putString("text", text);
            serviceFragment.setArguments(bundle);
            return serviceFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // When the array has a single entry, no title is returned, so that lone page gets an
            // untitled tab.
            return serviceList.size() > 1 ? serviceList.get(position) : null;
        }

        @Override
        public int getCount() {
            return serviceList.size();
        }
    }
}
