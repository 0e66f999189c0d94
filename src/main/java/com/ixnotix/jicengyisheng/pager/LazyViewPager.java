package com.ixnotix.jicengyisheng.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** A ViewPager whose pages load their data when they are selected (their owner calls initData then). */
public class LazyViewPager extends ViewPager {

    /** Told which page is selected: the moment a page loads its data. */
    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
