package com.ixnotix.jicengyisheng.pager;

import android.content.Context;

/** The book tab's page 医学 (medicine), chosen by rb_tu_shu_yixue. */
public class TuShuYiXuePager extends TuShuCategoryPager {

    public TuShuYiXuePager(Context context) {
        super(context);
    }
}
