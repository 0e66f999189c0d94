package com.ixnotix.jicengyisheng.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The pages of the health network's apps, one per title of heath_net_work_title, turned by swiping. */
public class HeathNetWorkPager extends ViewPager {

    public HeathNetWorkPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
