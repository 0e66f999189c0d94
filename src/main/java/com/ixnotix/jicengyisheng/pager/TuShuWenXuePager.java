package com.ixnotix.jicengyisheng.pager;

import android.content.Context;

/** The book tab's page 文学 (literature), chosen by rb_tu_shu_wenxue. */
public class TuShuWenXuePager extends TuShuCategoryPager {

    public TuShuWenXuePager(Context context) {
        super(context);
    }
}
