/*
 * Shows a paged guide whose page count comes from the welcome_pages strings; each page is a
 * TextView over the matching PAGES drawable. One button moves the pager forward and changes its
 * label on the last page. From the last page it opens the login or main screen, depending on the
 * stored token, and finishes.
 */
package com.ixnotix.jicengyisheng.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.utils.SPUtils;

/**
 * 首次安装或新版本的引导页，看完后按是否已登录进入首页或登录页
 */
public class WelcomeActivity extends BaseActivity {
    /**
     * Indexed by page position, so welcome_pages must not have more entries than this array has
     * images.
     */
    private static final int[] PAGES = {R.drawable.welcome_1, R.drawable.welcome_2, R.drawable.welcome_3};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        final String[] texts = getResources().getStringArray(R.array.welcome_pages);
        final ViewPager vp_welcome = (ViewPager) findViewById(R.id.vp_welcome);
        final TextView tv_welcome_next = (TextView) findViewById(R.id.tv_welcome_next);
        vp_welcome.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The text array sets the page count, not PAGES.
                return texts.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is its own view, so a view matches only itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(mContext);
                page.setBackgroundResource(PAGES[position]);
                page.setGravity(Gravity.CENTER);
                page.setTextColor(0xFFFFFFFF);
                page.setTextSize(20);
                page.setText(texts[position]);
                // The pager relies on the view being added here and removed in destroyItem.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        vp_welcome.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The last page shows the start label and the others show next page; with three
                // texts that is position 2. The first page keeps the layout's label, since this
                // callback is not called for the initial page.
                tv_welcome_next.setText(position == texts.length - 1 ? "立即体验" : "下一页");
            }
        });
        tv_welcome_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three texts, positions 0 and 1 move one page on, and position 2 leaves.
                if (vp_welcome.getCurrentItem() < texts.length - 1) {
                    vp_welcome.setCurrentItem(vp_welcome.getCurrentItem() + 1);
                } else {
                    // A stored token of 0 counts as signed out and opens LoginActivity; finish
                    // drops the guide so that back does not return to it.
                    readyGo("0".equals(SPUtils.getToken(mContext)) ? LoginActivity.class : MainActivity.class);
                    finish();
                }
            }
        });
    }
}
