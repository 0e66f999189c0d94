package com.ixnotix.jicengyisheng.pager;

import android.content.Context;

/** The book tab's third page, chosen by rb_tu_shu_shengcan. */
public class TuShuShengCanPager extends TuShuCategoryPager {

    public TuShuShengCanPager(Context context) {
        super(context);
    }
}
