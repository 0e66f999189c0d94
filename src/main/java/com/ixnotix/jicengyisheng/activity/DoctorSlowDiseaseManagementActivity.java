/*
 * Hosts two fragment pages in a ViewPager, with a PagerSlidingTabStrip whose titles come from
 * TITLES. Fragments register a DoctorSlowPagerListener through setOnDoctorSlowPagerListener. Every
 * page change then calls PagerChanger on each registered listener, so each page can reset its own
 * tab selection. The listener list lives as long as the activity, and listeners are only ever
 * added to it.
 */
package com.ixnotix.jicengyisheng.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.fragment.DiabetesFragment;
import com.ixnotix.jicengyisheng.fragment.HighBloodFragment;
import com.ixnotix.jicengyisheng.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 慢病管理：高血压、糖尿病两页；换页时各页的选项卡回到第一项
 */
public class DoctorSlowDiseaseManagementActivity extends BaseActivity {

    private static final String[] TITLES = {"高血压", "糖尿病"};
    /**
     * Kept in registration order; a listener added twice is called twice on each change.
     */
    private List<DoctorSlowPagerListener> pagerListeners = new ArrayList<>();

    public interface DoctorSlowPagerListener {
        void PagerChanger();
    }

    /** 每个页面登记一个监听，换页时都会通知到 */
    public void setOnDoctorSlowPagerListener(DoctorSlowPagerListener listener) {
        pagerListeners.add(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_slow_disease);
        initTitle("慢病管理", null, null);
        ViewPager vp_slow_disease = (ViewPager) findViewById(R.id.vp_slow_disease);
        vp_slow_disease.setAdapter(new SlowDiseaseAdapter(getSupportFragmentManager()));
        vp_slow_disease.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (DoctorSlowPagerListener listener : pagerListeners) {
                    // Every listener runs on each change, including the one belonging to the newly
                    // selected page.
                    listener.PagerChanger();
                }
            }
        });
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.pt_slow_disease);
        // Tabs split the strip width equally instead of sizing to their text.
        tabs.setShouldExpand(true);
        tabs.setIndicatorColor(getResources().getColor(R.color.text_a74));
        tabs.setSelectedTextColor(getResources().getColor(R.color.text_a74));
        tabs.setViewPager(vp_slow_disease);
    }

    class SlowDiseaseAdapter extends FragmentPagerAdapter {

        SlowDiseaseAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is HighBloodFragment and any other position is DiabetesFragment; with
            // getCount at 2 that means position 1. FragmentPagerAdapter calls this only when it
            // has no fragment for a position yet.
            return position == 0 ? new HighBloodFragment() : new DiabetesFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            // The page count follows TITLES, so adding a title also needs a matching case in
            // getItem.
            return TITLES.length;
        }
    }
}
