/*
 * Shows the contract tabs in a ViewPager with a PagerSlidingTabStrip above it, and the four pagers
 * supply their root views to the adapter in the order of TITLES. Each pager loads its data only
 * the first time its page is selected, which is tracked in loaded. load(0) covers the first page,
 * because it is on screen before any page change is reported.
 */
package com.ixnotix.jicengyisheng.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.base.BaseFragment;
import com.ixnotix.jicengyisheng.pager.BasePager;
import com.ixnotix.jicengyisheng.pager.OrderAllViewPager;
import com.ixnotix.jicengyisheng.pager.OrderContractsExpireViewPager;
import com.ixnotix.jicengyisheng.pager.OrderPendingViewPager;
import com.ixnotix.jicengyisheng.pager.OrderServiceViewPager;
import com.ixnotix.jicengyisheng.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的合约：全部、服务中、合约到期、待审批四个页面，选中哪页就加载哪页的数据
 */
public class OrderManagementFragment extends BaseFragment {

    private static final String[] TITLES = {"全部", "服务中", "合约到期", "待审批"};
    private List<BasePager> mOrderPagers = new ArrayList<>();
    /**
     * One flag per page, indexed like mOrderPagers and TITLES, so a new page has to be added to
     * all three in the same position.
     */
    private boolean[] loaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_management, container, false);
        // Cleared because onCreateView can run again when the view is rebuilt; fresh pagers and a
        // fresh loaded array then start over, so every page loads again on first selection.
        mOrderPagers.clear();
        loaded = new boolean[TITLES.length];
        mOrderPagers.add(new OrderAllViewPager(getActivity()));
        mOrderPagers.add(new OrderServiceViewPager(getActivity()));
        mOrderPagers.add(new OrderContractsExpireViewPager(getActivity()));
        mOrderPagers.add(new OrderPendingViewPager(getActivity()));

        ViewPager vp_order = (ViewPager) view.findViewById(R.id.vp_order);
        vp_order.setAdapter(new OrderPagerAdapter());
        vp_order.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                load(position);
            }
        });
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.pt_order_tabs);
        tabs.setShouldExpand(true);
        tabs.setIndicatorColor(getResources().getColor(R.color.title_bar));
        tabs.setSelectedTextColor(getResources().getColor(R.color.title_bar));
        // setViewPager reads the adapter's count and titles, so it must come after setAdapter; the
        // strip adds its own page listener beside the one above, and both receive each selection.
        tabs.setViewPager(vp_order);
        load(0);
        return view;
    }

    /** 每页第一次选中时加载，之后由下拉刷新、上拉加载 */
    private void load(int position) {
        // Example: swiping to 服务中 (position 1) calls initData once; returning to it later finds
        // loaded[1] true and leaves the page as it is.
        if (!loaded[position]) {
            loaded[position] = true;
            mOrderPagers.get(position).initData();
        }
    }

    class OrderPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mOrderPagers.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each pager keeps a single root view, which is added here and removed in destroyItem.
            // That same view is returned as the key that isViewFromObject compares.
            View view = mOrderPagers.get(position).getRootView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
